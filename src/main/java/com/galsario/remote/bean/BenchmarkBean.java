/*
 * Public counters for streaming statistics: fps, bps, wave, rtt, ping, decode, recv and render,
 * each with current, min, max and average values, plus CPU load, bandwidth, connection type and
 * first frame. Callers read and write the public @Keep fields directly.
 */
package com.galsario.remote.bean;

import android.support.annotation.Keep;

public class BenchmarkBean {

	@Keep
	public int m_fps = 0;

	/**
	 * -1 marks a minimum that has not been set yet. The decode, recv and render minimums have no
	 * initializer and start at 0.
	 */
	@Keep
	public int m_fps_min = -1;

	@Keep
	public int m_fps_max = 0;

	@Keep
	public int m_fps_avg = 0;

	@Keep
	public int m_bps = 0;

	@Keep
	public int m_bps_min = -1;

	@Keep
	public int m_bps_max = 0;

	@Keep
	public int m_bps_avg = 0;

	@Keep
	public int m_wave = 0;

	@Keep
	public int m_wave_min = -1;

	@Keep
	public int m_wave_max = 0;

	@Keep
	public int m_wave_avg = 0;

	@Keep
	public int m_rtt = 0;

	@Keep
	public int m_rtt_min = -1;

	@Keep
	public int m_rtt_max = 0;

	@Keep
	public int m_rtt_avg = 0;

	@Keep
	public int m_ping = 0;

	@Keep
	public int m_ping_min = -1;

	@Keep
	public int m_ping_max = 0;

	@Keep
	public int m_ping_avg = 0;

	@Keep
	public double m_cpu = 0.0;

	@Keep
	public int m_bandwidth = -1;

	@Keep
	public int m_conn_type = -1;

	@Keep
	public int m_decode;

	@Keep
	public int m_decode_min;

	@Keep
	public int m_decode_max;

	@Keep
	public int m_decode_avg;

	@Keep
	public int m_recv;

	@Keep
	public int m_recv_min;

	@Keep
	public int m_recv_max;

	@Keep
	public int m_recv_avg;

	@Keep
	public int m_render;

	@Keep
	public int m_render_min;

	@Keep
	public int m_render_max;

	@Keep
	public int m_render_avg;

	@Keep
	public long m_first_frame;

}
