/*
 * Forwards a view click to the owning key component wizard's event-click handler.
 */
package com.galsario.remote.xpad.component.binding;

import android.view.View;

class EventClickListener implements View.OnClickListener {
    final KeyComponentWizard owner;

    EventClickListener(KeyComponentWizard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.handleEventClick();
    }
}
