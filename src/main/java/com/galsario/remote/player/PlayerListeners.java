package com.galsario.remote.player;

/**
 * Listener types the renderers call back with.
 */
public class PlayerListeners {

    /**
     * Called from a decoder thread with the decoded picture size.
     */
    public interface SizeListener {
        void onSizeChanged(int w, int h);
    }
}
