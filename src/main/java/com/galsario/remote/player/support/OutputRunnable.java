/*
 * Drains decoded frames from the shared decoder and renders each one to the surface, on the thread
 * that InputRunnable starts after the decoder starts and joins before stopping it. The loop ends
 * when endOfStream is set, an end-of-stream buffer arrives, the decoder is no longer usable or an
 * unknown status comes back. On an output format change it works out the visible picture size from
 * the crop keys and reports it to the size listener.
 */
package com.galsario.remote.player.support;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

class OutputRunnable implements Runnable {
    final VideoRenderMediaCodec codec;

    OutputRunnable(VideoRenderMediaCodec codec) {
        this.codec = codec;
    }

    @TargetApi(16)
    @Override
    public void run() {
        // Reused for every dequeue; the decoder fills it with the flags of each returned buffer.
        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (!codec.endOfStream) {
            int index;
            try {
                // The timeout is in microseconds, so 1000000 is one second, which bounds how late
                // the endOfStream flag is noticed.
                index = codec.codec.dequeueOutputBuffer(bufferInfo, 1000000);
            } catch (IllegalStateException e) {
                VideoRenderMediaCodec.LOG.error("dequeue output buffer index:{}, error:{}", -1, e);
                break;
            }
            if (index >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                    VideoRenderMediaCodec.LOG.debug("EOS received, exit output loop");
                    // The end-of-stream buffer carries no picture, so it is returned without
                    // rendering.
                    codec.codec.releaseOutputBuffer(index, false);
                    break;
                }
                // Passing true renders this frame to the surface given at configure time.
                codec.codec.releaseOutputBuffer(index, true);
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // ignore, no need to handle
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outputFormat = codec.codec.getOutputFormat();
                String mime = outputFormat.getString(MediaFormat.KEY_MIME);

                int width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                // Crop bounds are inclusive, so crop-left 0 and crop-right 1919 give width 1920.
                // Likewise, a padded height of 1088 with crop-top 0 and crop-bottom 1079 gives
                // 1080.
                if (outputFormat.containsKey("crop-left") && outputFormat.containsKey("crop-right")) {
                    width = outputFormat.getInteger("crop-right") + 1 - outputFormat.getInteger("crop-left");
                }
                if (outputFormat.containsKey("crop-top") && outputFormat.containsKey("crop-bottom")) {
                    height = outputFormat.getInteger("crop-bottom") + 1 - outputFormat.getInteger("crop-top");
                }

                if (codec.sizeListener != null) {
                    codec.sizeListener.onSizeChanged(width, height);
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // ignore, no need to handle
            } else {
                // Any other negative status is logged and stops draining.
                VideoRenderMediaCodec.LOG.error("unexpected return value:{}", index);
                break;
            }
        }
    }
}
