/*
 * Forwards press and release to one wrapped action; moveTo stays Action's empty default.
 */
package com.galsario.remote.xpad.a;

public class DelegatingAction extends Action {
    final Action action;

    public DelegatingAction(Action action) {
        this.action = action;
    }

    @Override
    public void press() {
        action.press();
    }

    @Override
    public void release() {
        action.release();
    }
}
