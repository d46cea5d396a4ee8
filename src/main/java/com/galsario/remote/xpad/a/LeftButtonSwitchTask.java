/*
 * Release handler installed by LocalSwitchButtonAction.setContext; each run logs a trace through
 * the owner class's shared logger, then calls the host's getEventSink.
 */
package com.galsario.remote.xpad.a;

import com.galsario.remote.xpad.GamepadHost;

class LeftButtonSwitchTask implements Runnable {

    final LocalSwitchButtonAction  owner;
    final GamepadHost pad;

    LeftButtonSwitchTask(LocalSwitchButtonAction owner, GamepadHost pad) {
        this.owner = owner;
        this.pad   = pad;
    }

    @Override
    public void run() {
        LocalSwitchButtonAction.log.trace("LocalEventButtonActor::setContext switch to left button based touch");
        pad.getEventSink();
    }
}
