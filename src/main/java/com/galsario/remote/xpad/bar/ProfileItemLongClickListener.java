/*
 * Long-pressing any profile item, whatever its position, switches the adapter into delete mode,
 * and returning true marks the long press as handled.
 */
package com.galsario.remote.xpad.bar;

import android.view.View;
import android.widget.AdapterView;

class ProfileItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ProfileBar profileBar;

    ProfileItemLongClickListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ProfileBar.logger.trace("ProfileBar::onItemLongClick position:" + position + " id:" + id);
        profileBar.profileAdapter.setDeleteVisible(true);
        return true;
    }
}
