/*
 * Defers the wrapped action's full press-then-release to button release; press itself does
 * nothing.
 */
package com.galsario.remote.xpad.a;

public class ClickOnReleaseAction extends DelegatingAction {
    public ClickOnReleaseAction(Action action) {
        super(action);
    }

    @Override
    public void release() {
        super.press();
        super.release();
    }

    @Override
    public void press() {}
}
