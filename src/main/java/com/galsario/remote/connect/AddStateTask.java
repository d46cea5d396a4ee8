/*
 * Registers a ConnState with its ConnectManager, keyed by the state's simple class name, and runs
 * it. If a state of that class is already registered, the new one is dropped. The existing one is
 * run again only if it is busy and not canceled.
 */
package com.galsario.remote.connect;

class AddStateTask implements Runnable {

    final ConnectManager owner;
    final ConnectManager.ConnState state;

    AddStateTask(ConnectManager owner, ConnectManager.ConnState state) {
        this.owner = owner;
        this.state = state;
    }

    public void run() {
        String className = state.getClass().getSimpleName();
        if (owner.connections.containsKey(className)) {
            ConnectManager.LOG.warn("already contain such ConnState:" + className);

            ConnectManager.ConnState template = owner.connections
                    .get(className);
            if (!template.isCanceled() && template.isBusy()) {
                template.run(owner);
            }
        } else {
            owner.connections.put(className, state);
            state.run(owner);
        }
    }
}
