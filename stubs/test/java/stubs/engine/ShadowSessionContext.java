package stubs.engine;

import com.galsario.remote.SessionContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the instance natives of com.galsario.remote.SessionContext (the engine's session
 * object): a Robolectric shadow. The stand-in decodes to a Canvas only, so the render type is 1
 * (Canvas) and the decoder 1 (common); the render object is non-zero while a session runs.
 */
@Implements(value = SessionContext.class, isInAndroidSdk = false)
public class ShadowSessionContext {

    @RealObject
    private SessionContext realContext;

    private static long nextHandle = 0x5C000000L;

    @Implementation
    protected int realize(int option) {
        Engine.set(realContext, "pSessionObject", ++nextHandle);
        return 0;
    }

    @Implementation
    protected long getRenderObject() {
        return Engine.renderObject();
    }

    @Implementation
    protected int getRenderType() {
        return 1;
    }

    @Implementation
    protected int getDecoderType() {
        return 1;
    }

    @Implementation
    protected boolean isSupportResize() {
        return true;
    }

    /** The stand-in keeps drawing to a Canvas whatever mode is asked for. */
    @Implementation
    protected void configRuntimeVideoMode(int mode) {
        Engine.log(3, "runtime video mode " + mode + " asked; staying on Canvas");
    }

    @Implementation
    protected void _setZoom(float zoom, float pointX, float pointY) {
    }
}
