/*
 * Renders video by decoding it in Java with MediaCodec onto an Android surface. A created surface
 * starts the native renderer and a CodecInput thread running InputRunnable, which in turn starts
 * the CodecOutput thread. A destroyed surface stops the native renderer and waits for the input
 * thread to end. The package-private fields hold the state the two runnables share, and the two
 * native read methods supply formats and frame data.
 */
package com.galsario.remote.player.support;

import android.media.MediaCodec;
import android.support.annotation.Keep;
import android.view.Surface;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.PlayerListeners;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoRenderMediaCodec extends VideoRenderBase {
    static final Logger LOG = LoggerFactory.getLogger("ST-Video");

    @Keep
    public class VideoBufferInfo {
        public int offset;
        public int size;
        public long pts;
    }

    @Keep
    public static class VideoFormat {
        public int width;
        public int height;
    }

    public interface ErrorListener {
        void onError(String bookmark);
    }

    private Thread inputThread;
    private final Runnable inputRunnable = new InputRunnable(this);

    MediaCodec codec;
    Surface surface;

    /**
     * Written by the input thread and polled by the output loop to tell it to stop.
     */
    boolean endOfStream;
    Thread outputThread;
    final Runnable outputRunnable = new OutputRunnable(this);

    PlayerListeners.SizeListener sizeListener;

    ErrorListener errorListener;

    public VideoRenderMediaCodec(SessionContext session) {
        super(session);
    }

    @Override
    public void onSurfaceCreated(Surface surface) {
        this.surface = surface;
        // The native renderer is started before the input thread, which begins reading formats
        // from it right away.
        start();

        inputThread = new Thread(inputRunnable);
        inputThread.setName("CodecInput");
        inputThread.start();
    }

    @Override
    public void onSurfaceChanged(Surface surface, int format, int width, int height) {

    }

    @Override
    public void onSurfaceDestroyed(Surface surface) {
        // The input thread ends only when readFormat returns false or decoder setup fails, so the
        // native renderer is stopped before the join.
        stop();

        // Joining is retried after an interrupt, so this returns only once the input thread is
        // gone. Clearing the field makes a second destroy skip the join.
        while (true) {
            try {
                if (inputThread != null) {
                    inputThread.join();
                    inputThread = null;
                }
                break;
            } catch (InterruptedException e) {
                LOG.warn(e.toString());
            }
        }
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setSizeListener(PlayerListeners.SizeListener listener) {
        sizeListener = listener;
    }

    final native boolean readFormat(VideoFormat videoFormat);

    final native long readBuffer(ByteBuffer buf, VideoBufferInfo info);
}
