/*
 * Declares a Listener marker interface and a notifyChanged method taking a listener and its new
 * state.
 */
package com.galsario.remote.state;

public class StateDispatcher {
    public void notifyChanged(Listener<?> observableFlag, boolean newState) {
        throw null;
    }

    public interface Listener<V> {

    }
}
