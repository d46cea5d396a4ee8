/*
 * Runnable that closes its owner SsgSocket's socket field when run, printing any IOException
 * instead of throwing it.
 */
package com.galsario.remote.soliton;

import java.io.IOException;

class SocketCloser implements Runnable {
    final SsgSocket owner;

    SocketCloser(SsgSocket pOwner) {
        owner = pOwner;
    }

    @Override
    public void run() {
        try {
            owner.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
