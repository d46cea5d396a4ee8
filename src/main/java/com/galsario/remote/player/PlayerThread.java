package com.galsario.remote.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.utils.NamedThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The session's audio thread. MainActivity.launchDesktop starts it with the session, and
 * onActivityResult interrupts and joins it when the session ends.
 *
 * Engine contract: nativeAudioInit fills the format (frameSize = samples per chunk, 16-bit PCM);
 * nativeAudioGetShortArray(buffer, length) fills up to length samples and returns false when none
 * came in a short wait; nativeAudioCheck then tells whether the engine's audio is still open;
 * nativeAudioClose releases it.
 */
public class PlayerThread extends NamedThread {
    private static final Logger log = LoggerFactory.getLogger("ST-Audio");

    /**
     * Relayed (work type 2) sessions buffer more audio to ride out network jitter.
     */
    private boolean rdpMode = false;

    public void setRdpMode(boolean rdpMode) {
        this.rdpMode = rdpMode;
    }

    @Override
    public void run() {
        AudioFormatBean format = new AudioFormatBean();
        if (!JNILib.nativeAudioInit(format)) {
            log.warn("audio init failed");
            return;
        }
        log.debug("rate:{}, channels:{}, frame:{}, rdp:{}", format.getSampleRate(),
                format.getChannels(), format.getFrameSize(), rdpMode);

        AudioTrack track = null;
        try {
            int channelConfig = format.getChannels() == 1
                    ? AudioFormat.CHANNEL_OUT_MONO
                    : AudioFormat.CHANNEL_OUT_STEREO;
            int bufferSize = AudioTrack.getMinBufferSize(format.getSampleRate(), channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (rdpMode) {
                bufferSize *= 4;
            }
            track = new AudioTrack(AudioManager.STREAM_MUSIC, format.getSampleRate(), channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();

            short[] buffer = new short[format.getFrameSize()];
            while (!isInterrupted()) {
                if (JNILib.nativeAudioGetShortArray(buffer, buffer.length)) {
                    track.write(buffer, 0, buffer.length);
                } else if (!JNILib.nativeAudioCheck()) {
                    break;
                }
            }
        } catch (Exception e) {
            log.error("audio playback failed", e);
        } finally {
            if (null != track) {
                track.release();
            }
            JNILib.nativeAudioClose();
        }
    }
}
