/*
 * Maps handler message codes to actions on the owning whiteboard context. Codes 4 to 7 change the
 * toolbar and page navigation only while gestures are on and annotation is active; 8 passes the
 * message's two int arguments to the spotlight pinch toggle; 9 and 10 show and hide the keyboard;
 * 2 activates the whiteboard; any other code is ignored.
 */
package com.galsario.remote.whiteboard;

import android.os.Message;

class ControllerHandler extends WhiteboardHandler {
    final WhiteboardContext owner;

    ControllerHandler(WhiteboardContext owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage( Message msg )
    {
        switch(msg.what)
        {
            case 4:
                // If either flag is off, the message is dropped with no effect.
                if (this.owner.gestureOn && this.owner.isAnnotating())
                    this.owner.showMinimizedToolbar();
                break;
            case 5:
                if (this.owner.gestureOn && this.owner.isAnnotating())
                    this.owner.showToolbarOnly();
                break;
            case 6:
                if (this.owner.gestureOn && this.owner.isAnnotating())
                    this.owner.showPageNavigation();
                break;
            case 7:
                if (this.owner.gestureOn && this.owner.isAnnotating())
                    this.owner.hidePageNavigation();
                break;
            case 8:
                // arg1 and arg2 are handed over unchanged.
                this.owner.toggleSpotlightPinch( msg.arg1, msg.arg2 );
                break;
            case 9:
                this.owner.requestKeyboardShow();
                break;
            case 10:
                this.owner.requestKeyboardHide();
                break;
            case 2:
                this.owner.activate();
                break;
        }

    }

}
