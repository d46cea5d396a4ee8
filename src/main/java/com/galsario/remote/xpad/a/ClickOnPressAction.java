/*
 * Turns a press into a full press-then-release of the wrapped action and ignores release.
 */
package com.galsario.remote.xpad.a;

public class ClickOnPressAction extends DelegatingAction {
    public ClickOnPressAction(Action action) {
        super(action);
    }

    @Override
    public void press() {
        super.press();
        super.release();
    }

    @Override
    public void release() {}
}
