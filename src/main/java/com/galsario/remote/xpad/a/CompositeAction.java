/*
 * Fans press and release out to several actions, pressing in array order and releasing in reverse,
 * so the first pressed is released last.
 */
package com.galsario.remote.xpad.a;

public class CompositeAction extends Action {
    final Action[] actions;

    public CompositeAction(Action[] actions) {
        this.actions = actions;
    }

    @Override
    public void press() {
        for (int i = 0; i < actions.length; ++i) {
            actions[i].press();
        }
    }

    @Override
    public void release() {
        for (int i = actions.length - 1; i >= 0; --i) {
            actions[i].release();
        }
    }
}
