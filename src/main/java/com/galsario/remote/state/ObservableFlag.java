package com.galsario.remote.state;

/**
 * Holds a boolean derived from values of type R through evaluate.
 */
public abstract class ObservableFlag<V, R> implements StateDispatcher.Listener<V> {
    private boolean state;
    private StateDispatcher listener;

    public ObservableFlag(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }

    /**
     * Re-evaluates the state from the given value. If the state changed,
     * calls {@link #onStateChanged(boolean)} and notifies the dispatcher.
     *
     * @param newParam the current value to evaluate
     */
    protected void update(R newParam) {
        // The old value is captured before evaluate overwrites state, so the comparison sees the
        // previous result.
        final boolean oldState = getState();

        state = evaluate(newParam);

        // Fires only on an actual change, so repeated updates that give the same result notify
        // nothing. onStateChanged runs before the dispatcher.
        if (state != oldState) {
            onStateChanged(state);
            if (listener != null) {
                listener.notifyChanged(this, state);
                throw null;
            }
        }
    }

    /**
     * Called when the evaluated state changes.
     *
     * @param state the state returned from {@link #evaluate(Object)}
     */
    protected abstract void onStateChanged(boolean state);

    /**
     * Derives the state from the given value.
     *
     * @param values the current value to evaluate
     * @return the deduced state
     */
    protected abstract boolean evaluate(R values);

}
