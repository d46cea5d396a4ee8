package stubs.engine;

import com.galsario.remote.player.support.VideoRenderJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives start()/stop() of com.galsario.remote.player.support.VideoRenderJNI
 * (the engine's renderer bound to pRenderObject): a Robolectric shadow; a stopped renderer hands
 * out no picture until started again.
 */
@Implements(value = VideoRenderJNI.class, isInAndroidSdk = false)
public class ShadowVideoRenderJNI {

    boolean stopped;

    @Implementation
    protected void start() {
        stopped = false;
    }

    @Implementation
    protected void stop() {
        stopped = true;
    }
}
