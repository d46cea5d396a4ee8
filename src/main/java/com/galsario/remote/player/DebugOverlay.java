package com.galsario.remote.player;

import android.graphics.Color;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.BenchmarkBean;

/**
 * Debug statistics over the remote picture, refreshed once a second from the engine's benchmark.
 */
class DebugOverlay implements Runnable {
    private final Handler handler = new Handler();
    private TextView textView;
    private RelativeLayout parent;
    private SessionContext.VideoMode videoMode;

    void attach(DesktopActivity activity, SessionContext session, DesktopLayoutRoot root) {
        parent = root;
        videoMode = session.getCurrentVideoMode();
        textView = new TextView(activity);
        textView.setTextColor(Color.GREEN);
        textView.setBackgroundColor(0x80000000);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        root.addView(textView, lp);
        handler.post(this);
    }

    void detach() {
        handler.removeCallbacks(this);
        if (parent != null && textView != null)
            parent.removeView(textView);
        textView = null;
        parent = null;
    }

    @Override
    public void run() {
        if (textView == null)
            return;
        BenchmarkBean bm = new BenchmarkBean();
        JNILib.nativeGetBenchmark(bm, 1000);
        textView.setText(videoMode
                + "\nfps " + bm.m_fps + " (" + bm.m_fps_min + "-" + bm.m_fps_max + ")"
                + "\nbps " + bm.m_bps + " rtt " + bm.m_rtt + " ping " + bm.m_ping
                + "\ndecode " + bm.m_decode + " recv " + bm.m_recv + " render " + bm.m_render
                + "\nconn " + bm.m_conn_type + " cpu " + bm.m_cpu);
        handler.postDelayed(this, 1000);
    }
}
