package stubs.engine;

import com.galsario.remote.player.support.VideoRenderMediaCodec;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives readFormat/readBuffer of
 * com.galsario.remote.player.support.VideoRenderMediaCodec (the engine's H.264 feed): a Robolectric
 * shadow. The stand-in sends no encoded stream (it renders to a Canvas), so the input ends at once.
 */
@Implements(value = VideoRenderMediaCodec.class, isInAndroidSdk = false)
public class ShadowVideoRenderMediaCodec extends ShadowVideoRenderJNI {

    @Implementation
    protected boolean readFormat(VideoRenderMediaCodec.VideoFormat videoFormat) {
        return false;
    }

    @Implementation
    protected long readBuffer(ByteBuffer buf, VideoRenderMediaCodec.VideoBufferInfo info) {
        return -1;
    }
}
