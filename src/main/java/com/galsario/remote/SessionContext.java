/*
 * Java side of a native session object. The constructor calls native realize, and the native
 * getters report the current render object's decoder, renderer and resize support. Static
 * configVideoMode chooses a decoder and renderer for the device through chooseVideoMode. For some
 * platforms it then drops MediaCodec rendering to native rendering when the stream resolution is
 * too high, and it passes the result to the native layer as options 13 and 0. softwareMode is
 * static and shared, so setSoftwareMode changes every later configVideoMode call. Width, height
 * and videoMode are plain holders that the Java code sets.
 */
package com.galsario.remote;

import android.os.Build;
import android.support.annotation.Keep;

import com.galsario.remote.utils.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionContext {

    static private final Logger logger = LoggerFactory.getLogger("ST-Session");
    static private boolean softwareMode = false;
    @Keep
    private long pSessionObject;
    private int height;
    private int width;
    private VideoMode videoMode;

    /**
     * The int goes to native realize, and its return value is discarded; create() passes 0.
     */
    protected SessionContext(int o) {
        realize(o);
    }

    public static SessionContext create() {
        return new SessionContext(0);
    }

    @Keep
    public static void configVideoMode(int width, int height, boolean baseline) {
        logger.trace("width:{}, height{}, baseline:{}", width, height, baseline);
        boolean hw = false;
        VideoMode mode = new VideoMode();
        // chooseVideoMode sets only renderType and decoderType; smoothVideoSupported keeps its
        // default.
        chooseVideoMode(mode, softwareMode);
        // Resolution limits apply only when MediaCodec rendering was chosen. Any other choice is
        // sent unchanged.
        if (mode.renderType == VideoMode.RENDER_TYPE_MEDIACODEC) hw = true;
        if (hw) {
            // For example, 1920x1080 is swapped to 1080x1920 and classified as 1080P.
            VideoResolution resolution = resolveResolution(width, height);

            // When a fallback render type is computed, it replaces the chosen mode
            int type1;
            switch (SystemInfo.getPlatform()) {
                // Keeps MediaCodec only at 720P, or at 1080P with baseline. For example, 1080P
                // without baseline, or 2160P, falls back to native.
                case 2:
                    if (resolution == VideoResolution.VIDEO_RESOLUTION_720P
                            || (resolution == VideoResolution.VIDEO_RESOLUTION_1080P && baseline)) {
                        type1 = mode.renderType;
                    } else {
                        type1 = VideoMode.RENDER_TYPE_NATIVE;
                    }
                    break;
                // These platforms keep MediaCodec up to 1080P; 2160P and MAX fall back.
                case 4:
                case 5:
                case 7:
                case 9:
                case 11:
                case 12:
                    if (resolution.ordinal() > VideoResolution.VIDEO_RESOLUTION_1080P.ordinal()) {
                        type1 = VideoMode.RENDER_TYPE_NATIVE;
                    } else {
                        type1 = mode.renderType;
                    }
                    break;
                // These platforms keep MediaCodec only at 720P.
                case 6:
                case 10:
                    if (resolution.ordinal() > VideoResolution.VIDEO_RESOLUTION_720P.ordinal()) {
                        type1 = VideoMode.RENDER_TYPE_NATIVE;
                    } else {
                        type1 = mode.renderType;
                    }
                    break;
                // Only MAX falls back on this platform.
                case 8:
                    if (resolution.ordinal() > VideoResolution.VIDEO_RESOLUTION_2160P.ordinal()) {
                        type1 = VideoMode.RENDER_TYPE_NATIVE;
                    } else {
                        type1 = mode.renderType;
                    }
                    break;
                // Other platforms never fall back.
                default:
                    type1 = mode.renderType;
                    break;
            }


            // The decoder is reset together with the renderer. For example, MediaCodec with
            // Hardware becomes Native with Common.
            if (type1 != mode.renderType) {
                logger.trace("fall  back to render type:{}", type1);
                mode.renderType = type1;
                mode.decoderType = VideoMode.DECODER_TYPE_COMMON;
            }
        }
        // Applies mode, including any fallback computed above.
        JNILib.nativeSetOption(13, mode.decoderType);
        JNILib.nativeSetOption(0, mode.renderType);
    }

    public static void setSoftwareMode(boolean enable) {
        softwareMode = enable;
    }

    /**
     * Gives display names for toString; any unlisted value gives Unknown.
     */
    static public final String decoderTypeName(int p_id) {
        switch (p_id)
        {
            case VideoMode.DECODER_TYPE_COMMON:
                return "Common";
            case VideoMode.DECODER_TYPE_HW:
                return "Hardware";

            default:
                return "Unknown";
        }

    }

    static public final String renderTypeName(int p_id) {
        switch (p_id) {
            case VideoMode.RENDER_TYPE_CANVAS:
                return "Canvas";
            case VideoMode.RENDER_TYPE_GL:
                return "GL";
            case VideoMode.RENDER_TYPE_NATIVE:
                return "Native";
            case VideoMode.RENDER_TYPE_MEDIACODEC:
                return "MediaCodec";
            default:
                return "Unknown";
        }
    }

    /**
     * Snapshots the native renderer's current mode into videoMode, then asks the native side to
     * switch to p_id. getVideoMode therefore returns the mode that was in effect before the
     * switch.
     */
    public void applyRuntimeMode(int p_id) {
        logger.trace("");
        VideoMode mode = getCurrentVideoMode();
        logger.trace("last mode:{}", mode.toString());
        setVideoMode(mode);
        configRuntimeVideoMode(p_id);
    }

    public native long getRenderObject();

    public VideoMode getCurrentVideoMode() {
        // -1/-1 marks an unknown mode. It is returned unchanged when getRenderObject() is 0, and
        // both names then print as Unknown.
        VideoMode currentVM = new VideoMode(-1, -1);
        if (getRenderObject() != 0L) {
            currentVM.decoderType = getDecoderType();
            currentVM.renderType = getRenderType();
            currentVM.smoothVideoSupported = isSupportResize();
        }
        return currentVM;
    }

    private native int getRenderType();

    private native int getDecoderType();

    private native boolean isSupportResize();


    private native void configRuntimeVideoMode(int p_id);

    private native void _setZoom(float zoom, float pointX, float pointY);

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    private native int realize(int option);

    /**
     * Mutable pair of decoder and render constants plus a resize flag. The no-arg constructor
     * gives Canvas rendering with the common decoder.
     */
    public static class VideoMode {
        static final int DECODER_TYPE_COMMON = 1;
        static final int DECODER_TYPE_HW = 2;

        static final int RENDER_TYPE_CANVAS = 1;
        static final int RENDER_TYPE_GL = 2;
        static final int RENDER_TYPE_NATIVE = 3;
        static final int RENDER_TYPE_MEDIACODEC = 4;
        public int renderType = RENDER_TYPE_CANVAS;
        public int decoderType = DECODER_TYPE_COMMON;
        public boolean smoothVideoSupported = true;

        public VideoMode() {
        }

        public VideoMode(int renderType, int decoderType) {
            this.renderType = renderType;
            this.decoderType = decoderType;
            this.smoothVideoSupported = true;
        }

        @Override
        public String toString() {
            return "VideoMode{" +
                    "mDecoderType=" + decoderTypeName(decoderType) +
                    ", mRenderType=" + renderTypeName(renderType) +
                    ", mSupportSmoothVideo=" + smoothVideoSupported +
                    '}';
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoMode(VideoMode mode) {
        this.videoMode = mode;
    }

    public VideoMode getVideoMode() {
        return videoMode;
    }

    /**
     * Later checks overwrite earlier ones. Outside software mode, the GPU type picks Canvas or GL.
     * API 14+ switches to Native. API 18+ switches to MediaCodec, and below 18 the decoder drops
     * to Common. The manufacturer check on platform 9 forces Native/Common. Last, x86 CPUs replace
     * MediaCodec with Native/Common. For example, an ARM device on API 21 ends with MediaCodec and
     * the Hardware decoder.
     */
    private static void chooseVideoMode(VideoMode mode, boolean softwareFirst) {
        int decoderType;
        int renderType;
        int productor = SystemInfo.getPlatform();
        int gpuType = SystemInfo.getGpuType();
        SystemInfo.getCpuCoreCount();
        if (softwareFirst) {
            decoderType = VideoMode.DECODER_TYPE_COMMON;
            renderType = VideoMode.RENDER_TYPE_CANVAS;
        } else {
            decoderType = VideoMode.DECODER_TYPE_HW;
            if (gpuType != 2 && gpuType != 3) {
                renderType = VideoMode.RENDER_TYPE_CANVAS;
            } else {
                renderType = VideoMode.RENDER_TYPE_GL;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                renderType = VideoMode.RENDER_TYPE_NATIVE;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                renderType = VideoMode.RENDER_TYPE_MEDIACODEC;
            } else {
                decoderType = VideoMode.DECODER_TYPE_COMMON;
            }

            if (Build.MANUFACTURER.equals("Amazon") && 9 == productor) {
                decoderType = VideoMode.DECODER_TYPE_COMMON;
                renderType = VideoMode.RENDER_TYPE_NATIVE;
            }
        }

        // Applies to both branches. It changes something only when MediaCodec was picked, which
        // the software branch never does.
        if (SystemInfo.CpuArch.X86 == SystemInfo.getCpuArch() && VideoMode.RENDER_TYPE_MEDIACODEC == renderType) {
            decoderType = VideoMode.DECODER_TYPE_COMMON;
            renderType = VideoMode.RENDER_TYPE_NATIVE;
        }

        mode.renderType = renderType;
        mode.decoderType = decoderType;
    }

    /**
     * Keep the constants in ascending size order, because configVideoMode compares ordinal()
     * values.
     */
    static enum VideoResolution {
        VIDEO_RESOLUTION_720P,
        VIDEO_RESOLUTION_1080P,
        VIDEO_RESOLUTION_2160P,
        VIDEO_RESOLUTION_MAX,

        ;
    }

    /**
     * Picks the smallest tier that fits both sides. For example, 2560x1440 becomes 1440x2560,
     * fails 1080P because 1440 > 1080, and is 2160P. 5000x3000 gives MAX.
     */
    private static VideoResolution resolveResolution(int width, int height) {
        int w = width;
        int h = height;

        if (w > h) {
            // XOR swap, so w is the shorter side; equal sides skip it because the test is strict.
            w ^= h;
            h ^= w;
            w ^= h;
        }
        if (w <= 720 && h <= 1280) {
            return SessionContext.VideoResolution.VIDEO_RESOLUTION_720P;
        } else if (w <= 1080 && h <= 1920) {
            return SessionContext.VideoResolution.VIDEO_RESOLUTION_1080P;
        } else if (w <= 2160 && h <= 4096) {
            return SessionContext.VideoResolution.VIDEO_RESOLUTION_2160P;
        } else {
            return SessionContext.VideoResolution.VIDEO_RESOLUTION_MAX;
        }
    }

}
