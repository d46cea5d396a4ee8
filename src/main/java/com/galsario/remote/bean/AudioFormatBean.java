/*
 * Read-only holder of frame size, sample rate, sample bits and channel count; it has no setters,
 * and sampleBits has no getter.
 */
package com.galsario.remote.bean;

import android.support.annotation.Keep;

public class AudioFormatBean {

	@Keep
	private int frameSize;
	@Keep
	private int sampleRate;
	@Keep
	private int sampleBits;
	@Keep
	private int channels;
	
	public int getFrameSize() {
		return frameSize;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getChannels() {
		return channels;
	}
}
