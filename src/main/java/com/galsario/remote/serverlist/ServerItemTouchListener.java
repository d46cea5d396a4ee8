/*
 * Swaps the edit button's image between pressed and released drawables as a finger goes down and
 * then lifts or is cancelled. It also swaps the inner right shadow while the row's edit layout is
 * showing, so the expanded panel's edge follows the press.
 */
package com.galsario.remote.serverlist;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.soliton.securedesktop.client.R;

class ServerItemTouchListener implements View.OnTouchListener {
	final ServerListAdapter.ServerItemView owner;

	ServerItemTouchListener(ServerListAdapter.ServerItemView sv) {
		owner = sv;
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (owner.editLayout.isShown()) {
                owner.innerRightShadow.setBackgroundResource(R.drawable.server_list_item_shadow_inner_right_pressed);
            }
            ((ImageView) v).setImageResource(R.drawable.server_list_item_edit_p);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (owner.editLayout.isShown()) {
                owner.innerRightShadow.setBackgroundResource(R.drawable.server_list_item_shadow_inner_right_expanded);
                ((ImageView) v).setImageResource(R.drawable.server_list_item_edit_o);
            } else {
                ((ImageView) v).setImageResource(R.drawable.server_list_item_edit_d);
            }
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs and the edit click listener still receives the tap.
        return false;
    }
};
