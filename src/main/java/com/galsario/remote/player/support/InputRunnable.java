/*
 * Runs the H.264 decode sessions on its own thread. For each format the native reader reports, it
 * announces the size, then creates and starts a decoder that draws onto the renderer's surface. It
 * then starts the output thread and feeds native frames into decoder input buffers until the
 * reader returns no data. At that point it queues end of stream, tears the decoder down and waits
 * for the next format. The decoder, surface, endOfStream flag and output thread are all fields of
 * the shared VideoRenderMediaCodec, which OutputRunnable reads at the same time.
 */
package com.galsario.remote.player.support;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

class InputRunnable implements Runnable {
    final VideoRenderMediaCodec codec;

    InputRunnable(VideoRenderMediaCodec codec) {
        this.codec = codec;
    }

    @TargetApi(16)
    @Override
    public void run() {
        VideoRenderMediaCodec.LOG.info("VideoRenderMediaCodec::start polling raw data for MediaCodec");

        // Both holders are reused for every format and frame; VideoBufferInfo is an inner class,
        // so it needs the codec instance to be created.
        final VideoRenderMediaCodec.VideoFormat videoFormat = new VideoRenderMediaCodec.VideoFormat();
        final VideoRenderMediaCodec.VideoBufferInfo videoInfo = codec.new VideoBufferInfo();

        // Each true return starts a new session with the size written into videoFormat; a false
        // return ends the thread.
        while (codec.readFormat(videoFormat)) {
            if (codec.sizeListener != null) {
                codec.sizeListener.onSizeChanged(videoFormat.width, videoFormat.height);
            }
            try {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoFormat.width, videoFormat.height);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // This key only exists from KitKat on; it makes the decoder send blank frames
                    // to the surface when stopped, clearing the last picture.
                    format.setInteger(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);
                }
                try {
                    codec.codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    codec.codec.configure(format, codec.surface, null, 0);
                    codec.codec.start();
                } catch (Exception error) {
                    error.printStackTrace();
                    VideoRenderMediaCodec.LOG.error("MediaCodec configure or start error, {}", error.toString());
                    if (codec.codec != null) {
                        codec.codec.release();
                        codec.codec = null;
                    }

                    if (codec.errorListener != null) {
                        codec.errorListener.onError(null);
                    }
                    return;
                }

                // Cleared before the output thread starts so its loop runs; releaseDecoder sets it
                // again to stop that thread.
                codec.endOfStream = false;

                codec.outputThread = new Thread(codec.outputRunnable);
                codec.outputThread.setName("CodecOutput");
                codec.outputThread.start();

                // The indexes from dequeueInputBuffer select entries of this array.
                ByteBuffer[] inputBuffers = codec.codec.getInputBuffers();
                int inputBufIndex;
                while (true) {
                    // A timeout of -1 blocks until a buffer is free, so a negative index is not
                    // expected here.
                    inputBufIndex = codec.codec.dequeueInputBuffer(-1);
                    if (inputBufIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inputBufIndex];

                        // readBuffer fills the buffer and sets offset, size and pts; a result of
                        // zero or less ends the stream. The buffer just dequeued stays held for
                        // the end-of-stream marker below.
                        long size = codec.readBuffer(buffer, videoInfo);
                        if (size <= 0) {
                            break;
                        }

                        codec.codec.queueInputBuffer(inputBufIndex, videoInfo.offset,
                                videoInfo.size, videoInfo.pts, 0);
                    } else {
                        throw new AssertionError("dequeueInputBuffer failed: " + inputBufIndex);
                    }
                }
                // The held, unfilled buffer goes back empty with the end-of-stream flag, which
                // lets the output loop see that flag and exit.
                codec.codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                releaseDecoder();
            } catch (Exception e) {
                e.printStackTrace();
                releaseDecoder();
            }
        }

        VideoRenderMediaCodec.LOG.info("VideoRenderMediaCodec::read format failed, exiting");
    }

    // Ends the output thread, then stops and releases the decoder, after a stream or a failure.
    private void releaseDecoder() {
        // The output loop checks this flag between dequeues, which time out after one second, so
        // the join below does not wait forever on an idle decoder.
        codec.endOfStream = true;
        // Joining is retried after an interrupt, so the output thread has surely stopped touching
        // the codec before it is stopped and released.
        while (codec.outputThread != null && codec.outputThread.isAlive()) {
            try {
                codec.outputThread.join();
            } catch (InterruptedException error) {
                VideoRenderMediaCodec.LOG.error("join output thread", error);
            }
        }
        if (codec.codec != null) {
            try {
                // A stop failure is only printed, and the decoder is still released and cleared.
                codec.codec.stop();
            } catch (Exception stopError) {
                stopError.printStackTrace();
            }
            codec.codec.release();
            codec.codec = null;
        }
    }
}
