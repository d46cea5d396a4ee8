package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import app.zoom.ZoomController;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.hotkey.SoftKeyboard;
import com.galsario.remote.session.gesture.SessionViewController;

/**
 * Root view of the session screen. It holds the render view and the touch layer of the gesture
 * controller, takes the soft keyboard's input connection and reports its size changes (message
 * 103) to the session handler.
 */
class DesktopLayoutRoot extends RelativeLayout {
    private ZoomController zoomController;
    private SessionViewController gesturePad;
    private SoftKeyboard softKeyboard;
    private Handler handler;

    DesktopLayoutRoot(Context context) {
        super(context);
    }

    void setZoomControl(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    /**
     * Builds the gesture controller over the zoom controller set before.
     */
    void setup(ServerInfoBean serverInfo, Handler handler) {
        this.handler = handler;
        gesturePad = new SessionViewController();
        gesturePad.setSession(zoomController);
        gesturePad.init(this, handler, serverInfo);
    }

    /**
     * Win8 mode sends each finger to the remote instead of interpreting gestures.
     */
    void setWin8Mode(boolean enabled) {
        gesturePad.setActive(enabled);
    }

    SessionViewController getGesturePad() {
        return gesturePad;
    }

    void setSoftkeyboard(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    void saveInstanceState(Bundle outState) {
        outState.putBoolean("mWin8Mode", gesturePad != null && gesturePad.isActive());
    }

    void restoreInstanceState(Bundle savedInstanceState) {
        if (gesturePad != null)
            gesturePad.setActive(savedInstanceState.getBoolean("mWin8Mode"));
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return softKeyboard != null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (softKeyboard == null)
            return super.onCreateInputConnection(outAttrs);
        return softKeyboard.createInputConnection(this, outAttrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (handler == null)
            return;
        Message msg = handler.obtainMessage(103);
        Bundle b = new Bundle();
        b.putInt("w", w);
        b.putInt("h", h);
        b.putInt("oldw", oldw);
        b.putInt("oldh", oldh);
        msg.setData(b);
        msg.sendToTarget();
    }
}
