/*
 * Creates a full-size overlay view in a session container and switches its touch handling between
 * two modes. While inactive, touches go to a ContextHost gesture detector fitted with handset or
 * tablet gesture handlers. While active, touches go to a hotkey listener that wraps the
 * multi-touch slot listener, and the zoom controller is held in fit-inside mode. setSession must
 * come before init, because init hands the session it holds at that moment to the listeners it
 * builds. init must come before setTouchListener and setActive, because both use the overlay.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import app.gesture.ContextHost;
import app.zoom.FitInsideStrategy;
import app.zoom.ZoomController;
import app.zoom.ZoomFitStrategy;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.input.HotkeyTouchListener;
import com.galsario.remote.session.input.MotionEventTranslator;
import com.galsario.remote.session.input.StylusTouchListener;
import com.galsario.remote.utils.DisplayUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the touch layer and the gesture handling of a session view.
 */
public class SessionViewController {
    private static final Logger log = LoggerFactory.getLogger("ST-View");

    /* data */
    private boolean active = false;

    /* components */
    private ZoomFitStrategy modeToken;
    /**
     * Built in init and installed on the overlay while the controller is inactive.
     */
    private ContextHost gestureDetector;
    /**
     * The most recently installed wrapper.
     */
    private StylusTouchListener listenerWrapper;

    /* listeners */
    private TrackpadModeListener trackpadListener = new TrackpadModeListener(this);
    /**
     * Lets another view feed its touches into the overlay.
     */
    private final View.OnTouchListener passthroughListener = new ForwardingTouchListener(this);
    /**
     * Built in init and installed on the overlay while the controller is active.
     */
    private View.OnTouchListener touchListener;

    /* models */
    private ZoomController session;

    /* internals */
    Handler handler;
    View overlay;

    public void setTouchListener(View.OnTouchListener listener) {
        listenerWrapper = new StylusTouchListener(listener);
        // Each listener installed here gets a fresh StylusTouchListener wrapper before it reaches
        // the overlay.
        overlay.setOnTouchListener(listenerWrapper);
    }

    public boolean isActive() {
        return active;
    }

    public void init(RelativeLayout container, Handler eventHandler, ServerInfoBean server) {
        final Context context = container.getContext();

        // add the touch listening layer
        overlay = new View(context);
        // Index 0 places the overlay beneath the container's existing children.
        container.addView(overlay, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // save the event handler instance
        this.handler = eventHandler;

        // prepare the touch listener to host session
        touchListener = new HotkeyTouchListener(new MetroTouchListener(), session);

        // prepare the listener to test for trackpad mode
        gestureDetector = new ContextHost(context);
        ContextHost view = gestureDetector;
        view.setLongPressEnabled(true);
        view.setHoverEnabled(false);

        MotionEventTranslator.resetInstance();

        // With this preference set, taps the detector reports post a trackpad-mode message to the
        // handler saved above, so the handler must be assigned before this point.
        if (new AppPreferences(context).get2FingerSwitchTrackpad()) {
            view.setTapListener(trackpadListener);
        }

        setTouchListener(gestureDetector);

        // Tablet handling needs both a tablet-sized display and API level 11 or higher; otherwise
        // the handset handler is used.
        if (DisplayUtils.isTablet(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TabletGestureHandler gestureHandler = new TabletGestureHandler(context, server);
            gestureHandler.setSession(session);
            gestureHandler.attachTo(view);
        } else {
            HandsetGestureHandler gestureHandler = new HandsetGestureHandler(context, server);
            gestureHandler.setSession(session);
            gestureHandler.attachTo(view);
        }
    }

    public void setActive(boolean newState) {
        // A call with the current state does nothing, so the saved strategy is never overwritten
        // by a repeated activation.
        if (active == newState) return;
        // The field is updated and tested in one step. On activation, the value returned by
        // setStrategy is kept, and it is passed back to setStrategy on deactivation.
        if (active = newState) {
            modeToken = session.setStrategy(new FitInsideStrategy());
        } else {
            session.setStrategy(modeToken);
        }
        session.refresh();
        setTouchListener(newState ? touchListener : gestureDetector);
    }

    public void setSession(ZoomController session) {
        this.session = session;
    }

    public View.OnTouchListener getPassthroughListener() {
        return passthroughListener;
    }
}
