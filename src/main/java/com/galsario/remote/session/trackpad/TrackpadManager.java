/*
 * Coordinates the trackpad overlay. attach inflates the layout into a host view, builds the
 * cursor, gesture controller, mouse button panel and settings popup, applies the stored settings
 * and leaves the overlay hidden; the other methods use the fields it sets, so it must run first.
 * enable and disable switch visibility, a native option, the cursor and the panel, notify the
 * listener and store the enabled flag that restoreState reads. Transparency, sensitivity,
 * acceleration and layout are kept in SharedPreferences and applied to the panel or controller.
 * Bottom margins for each panel are summed into the controller's padding and published to
 * layoutStore.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.gesture.ContextHost;
import app.zoom.ZoomController;
import app.zoom.ZoomState;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.hotkey.PointerState;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.input.StylusTouchListener;
import com.galsario.remote.session.message.DataMessageReceiver;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.SparseSumCounter;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadManager implements TrackpadSettingsPopup.SettingsHandler {
    private static final Logger log = LoggerFactory.getLogger("ST-Trackpad");

    /**
     * Bottom margins keyed by panel id. The entry under key 1 is subtracted from the controller
     * padding and used as the popup offset.
     */
    private final SparseIntArray bottomMargins = new SparseIntArray();

    Handler handler;
    private ZoomController surfaceMetrics;
    private SharedPreferences settings;
    TrackpadController gestureController;
    private TrackpadSettingsPopup settingsPopup;
    private TrackpadStateListener listener;

    /**
     * Key 0 receives the mouse panel's left offset, and other keys receive each panel's bottom
     * margin.
     */
    private SparseSumCounter layoutStore;

    RelativeLayout trackpadLayout;
    private TrackpadCursor cursor;
    private MousePanel mousePanel;
    private View padView;

    /**
     * When true, transparency changes are debounced through the handler instead of being applied
     * at once.
     */
    private boolean transparencyPending = false;
    private Runnable transparencyRunnable = null;

    public TrackpadManager(Handler handler) {
        this.handler = handler;
    }

    /**
     * Order matters here: surfaceMetrics is set before TrackpadCursor reads it through
     * getCoordinateMapper. The layout is inflated before the cursor looks up its image in it, and
     * gestureController and mousePanel exist before the apply methods use them.
     */
    public void attach(RelativeLayout view, ServerInfoBean serverInfo, ZoomController surfaceMetrics, SparseSumCounter layoutStore) {
        log.trace("Trackpad::onCreate");

        this.surfaceMetrics = surfaceMetrics;
        this.layoutStore = layoutStore;

        Context context = view.getContext();
        this.settings = AppConfig.getPreferences(context);
        AppPreferences appPreferences = new AppPreferences(context);

        trackpadLayout = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.trackpad, view, false);
        view.addView(trackpadLayout, trackpadLayout.getLayoutParams());
        padView = trackpadLayout.findViewById(R.id.trackpad_pad);

        cursor = new TrackpadCursor(context, trackpadLayout, this);

        ContextHost contextHost = new ContextHost(context);
        contextHost.setPinchEnabled(false);
        contextHost.setScrollEnabled(false);
        // The two-finger mode listener is installed only when that preference is on.
        if (appPreferences.get2FingerSwitchTrackpad()) {
            contextHost.setModeListener(new TouchModeListener(this));
        }

        gestureController = new TrackpadController(context, serverInfo, this);
        gestureController.registerListeners(contextHost);

        // Touches on the pad go to the contextHost, whose gesture listeners gestureController
        // registered above.
        padView.setOnTouchListener(new StylusTouchListener(contextHost));

        applyAcceleration();
        applySensitivity();

        // Init the mousePanel
        int panelLayout = getMouseLayout();
        MousePanel.MousePanelLayout layout = MousePanel.MousePanelLayout.values()[panelLayout];
        mousePanel = new MousePanel(trackpadLayout, this, layout);
        mousePanel.inflate();
        mousePanel.setEventListener(new MousePanelEventForwarder(this));
        applyTransparency();

        // Hidden until enabled
        trackpadLayout.setVisibility(View.GONE);
        // Clearing the margins means a repeated attach starts with no stale panel margins.
        bottomMargins.clear();

        settingsPopup = new TrackpadSettingsPopup(context, this);

        // The layout is GONE at this point, so this stores the trackpad as disabled.
        saveEnabledState();
    }

    public void restoreState() {
        // Re-enables the trackpad only if the last saved state was enabled; otherwise it stays
        // hidden as attach left it.
        boolean enabled = settings.getBoolean("TRACKPAD_ENABLED", false);
        if (enabled) {
            enable();
        }
    }

    public void disable() {
        // Hides the trackpad and stores the disabled state.
        disable(true);
    }

    public void onDestroy() {
        log.trace("Trackpad::onDestroy");
        mousePanel.destroy();
        cursor.release();
    }

    public void setSurfaceSize(int width, int height) {
        log.trace("Trackpad::setSurfaceSize w:" + width + " h:" + height);
        cursor.setSurfaceSize(width, height);
        gestureController.setSurfaceSize(width, height);
        // The popup is repositioned only while it is showing, using the margin stored under key 1
        // (0 if none).
        if (settingsPopup.isShowing()) {
            int panelBottomMargin = bottomMargins.get(1, 0);
            settingsPopup.updateOffset(panelBottomMargin);
        }
    }

    public void enable() {
        log.trace("Trackpad::enable");

        // Show the trackpad
        JNILib.nativeSetOption(6, 1);

        // The panel is shown before its left offset is read, because that offset feeds both
        // layoutStore and the controller padding.
        trackpadLayout.setVisibility(View.VISIBLE);

        // Show the mouse panel
        mousePanel.show();
        layoutStore.putValue(0, mousePanel.getLeftOffset());

        gestureController.centerCursor();
        gestureController.setMousePanelPadding(mousePanel.getLeftOffset());
        cursor.show();

        if (listener != null) {
            listener.onStateChanged(true, mousePanel.getAccelerator());
        }
        // Runs after the layout is made visible, so the stored flag reflects the new state.
        saveEnabledState();
    }

    public boolean isTrackpadShown() {
        // isShown is also false when any ancestor is not visible.
        return trackpadLayout.isShown();
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public void toggleSettings(View panel) {
        if (settingsPopup.isShowing()) {
            settingsPopup.dismiss();
        } else {
            settingsPopup.show(panel);
        }
    }

    public void setLayout(TrackpadStateListener listener) {
        this.listener = listener;
    }

    /**
     * Values are clamped to 0..100: 150 is stored as 100 and -5 as 0. commit writes synchronously
     * before the setting is applied.
     */
    @Override
    public void setSetting(SettingType type, int value) {
        if (settings == null) {
            log.warn("mSettings null Pointer");
            return;
        }

        if (value > 100) {
            value = 100;
        }

        if (value < 0) {
            value = 0;
        }

        if (type == SettingType.TRANSPARENCY) {
            settings.edit().putInt("SP_KEY_TRACKPAD_MOUSE_BUTTON_TRANSPARENCY", value).commit();

            if (transparencyPending) {
                // Removing the earlier post means that, of changes arriving within 50 ms of each
                // other, only the last one is applied.
                if (transparencyRunnable == null) {
                    transparencyRunnable = new DelayedRunnable(this);
                } else {
                    handler.removeCallbacks(transparencyRunnable);
                }

                handler.postDelayed(transparencyRunnable, 50);
            } else {
                applyTransparency();
            }
        } else if (type == SettingType.SENSITIVITY) {
            settings.edit().putInt("SP_KEY_TRACKPAD_MOUSE_SENSITIVITY", value).commit();
            applySensitivity();
        } else if (type == SettingType.ACCELERATION) {
            settings.edit().putInt("SP_KEY_TRACKPAD_MOUSE_ACCELERATION", value).commit();
            applyAcceleration();
        } else {
            // Any other type is logged and neither stored nor applied.
            log.warn("To be implemented");
        }
    }

    @Override
    public int getSetting(SettingType type) {
        int value = 0;

        if (settings == null) {
            log.warn("mSettings null Pointer");
            return value;
        }

        switch (type) {
            case SENSITIVITY:
                value = settings.getInt("SP_KEY_TRACKPAD_MOUSE_SENSITIVITY", 50);
                break;
            case ACCELERATION:
                value = settings.getInt("SP_KEY_TRACKPAD_MOUSE_ACCELERATION", 50);
                break;
            case TRANSPARENCY:
                value = settings.getInt("SP_KEY_TRACKPAD_MOUSE_BUTTON_TRANSPARENCY", 0);
                break;
            default:
                log.warn("Unsupported type");
                break;
        }

        return value;
    }

    @Override
    public void setMouseLayout(int mouseLayout) {
        // The value is committed only after the index is checked. An out-of-range value is logged
        // and not applied.
        try {
            MousePanel.MousePanelLayout layout = MousePanel.MousePanelLayout.values()[mouseLayout];
            settings.edit().putInt("SP_KEY_TRACKPAD_MOUSE_LAYOUT", mouseLayout).commit();
            // Applied after the new index is stored, so getMouseLayout already returns it while
            // the panel updates.
            setPanelLayout(layout);
        } catch (ArrayIndexOutOfBoundsException e) {
            log.warn("Trackpad::setTrackpadMouseLayout", e);
        }
    }

    @Override
    public int getMouseLayout() {
        return settings.getInt("SP_KEY_TRACKPAD_MOUSE_LAYOUT", 0);
    }

    /**
     * With save false, the trackpad is hidden without overwriting the stored flag, so restoreState
     * can still re-enable it. With save true, the layout is already GONE, so false is stored.
     */
    public void disable(boolean save) {
        log.trace("Trackpad::disable");

        // Hide the trackpad
        JNILib.nativeSetOption(6, 0);
        trackpadLayout.setVisibility(View.GONE);
        mousePanel.hide();
        // The hidden panel no longer takes space, so its published offset and the controller
        // padding drop to 0.
        layoutStore.putValue(0, 0);
        gestureController.setMousePanelPadding(0);

        cursor.hide();

        if (listener != null) {
            listener.onStateChanged(false, mousePanel.getAccelerator());
        }

        if (save) {
            saveEnabledState();
        }
    }

    /**
     * Padding is the panel's left offset plus all bottom margins minus the margin under key 1.
     * Example: margins {1: 40, 2: 30} and left offset 100 give 100 + 70 - 40 = 130.
     */
    public void setPanelLayout(MousePanel.MousePanelLayout layout) {
        mousePanel.setLayout(layout);
        layoutStore.putValue(0, mousePanel.getLeftOffset());

        if (listener != null) {
            listener.onStateChanged(isTrackpadShown(), layout);
        }

        int panelBottomMargin = bottomMargins.get(1, 0);
        int margin = 0;
        for (int i = 0; i < bottomMargins.size(); ++i) {
            margin = margin + bottomMargins.get(bottomMargins.keyAt(i));
        }

        gestureController.setMousePanelPadding(mousePanel.getLeftOffset() + margin - panelBottomMargin);
    }

    /**
     * The panel receives the total of every margin, including key 1, while the controller padding
     * excludes key 1. The single margin is published under panelId, and layoutStore key 0 also
     * receives the panel's left offset.
     */
    public void setBottomMargin(int panelId, int margin) {
        log.debug("Trackpad::setBottomMargin viewId:" + panelId + " value:" + margin);
        bottomMargins.put(panelId, margin);

        int panelBottomMargin = bottomMargins.get(1, 0);
        int totalMargin = 0;
        for (int i = 0; i < bottomMargins.size(); ++i) {
            totalMargin = totalMargin + bottomMargins.get(bottomMargins.keyAt(i));
        }

        mousePanel.setBottomMargin(totalMargin);
        gestureController.setMousePanelPadding(mousePanel.getLeftOffset() + totalMargin - panelBottomMargin);
        layoutStore.putValue(panelId, margin);
    }

    /**
     * Stores the layout's current visibility rather than a passed flag, so callers must change
     * visibility first.
     */
    private void saveEnabledState() {
        settings.edit().putBoolean("TRACKPAD_ENABLED", isTrackpadShown()).commit();
    }

    public int getPanelX() {
        return mousePanel.getLeftOffset();
    }

    public int getPanelY() {
        return mousePanel.getRightOffset();
    }

    public void showCursor() {
        cursor.show();
    }

    public void hideCursor() {
        cursor.hide();
    }

    public void resetTouch() {
        gestureController.centerCursor();
    }

    public void setSessionData(DataMessageReceiver receiver) {
        cursor.setSessionData(receiver);
    }

    /**
     * Read by TrackpadCursor's constructor during attach.
     */
    protected ZoomController getCoordinateMapper() {
        return surfaceMetrics;
    }

    protected float getPointerSensitivity() {
        return gestureController.getCursorX();
    }

    protected float getPointerAcceleration() {
        return gestureController.getCursorY();
    }

    protected boolean isPanelEnabled() {
        return mousePanel.isPanelShown();
    }

    protected void moveCursor(int x, int y) {
        // Coordinates are passed through unchanged; TrackpadCursor subtracts the hotspot and
        // handles the edges.
        cursor.updateCursorPosition(x, y);
    }

    public void dispatchTap(int x, int y) {
        // Converts the screen point to content coordinates through the current zoom state and
        // stores it in the shared PointerState.
        ZoomState zoomState = surfaceMetrics.getZoomState();
        PointerState.getInstance().setPosition(zoomState.screenToContent((float) x, (float) y));
    }

    /**
     * Example: a stored value of 50 gives (100 - 50) * 0.9 / 100 + 0.1 = 0.55, and 100 gives 0.1.
     * A value of 0 or less keeps alpha 1. Returns early if called before attach creates the panel.
     */
    final void applyTransparency() {
        if (mousePanel == null) {
            log.warn("mMousePanel null Pointer");
            return;
        }

        int value = getSetting(SettingType.TRANSPARENCY);
        float alpha = 1f;

        if (value > 0) {
            // Map transparency 0..100 to alpha 1.0..0.1
            float scaled = (100f - value) * .9f / 100f + .1f;
            if (!(scaled > 1f)) {
                alpha = scaled;
            }
        }

        mousePanel.setAlpha(alpha);
    }

    private void applySensitivity() {
        int value = getSetting(SettingType.SENSITIVITY);
        // Maps 0..100 to 0.5..1.5, with the default 50 giving 1.0.
        float scale = (value - 50) / 100f + 1f;
        gestureController.setSensitivity(scale);
    }

    private void applyAcceleration() {
        int value = getSetting(SettingType.ACCELERATION);
        // value * 4 is computed in integers before dividing, so 50 gives 2.0, 100 gives 4.0 and 0
        // gives 0.
        float scale = value * 4 / 100f;
        gestureController.setAcceleration(scale);
    }

    /**
     * Built once at construction, so getTouchListener returns the same instance every time.
     */
    private final View.OnTouchListener touchListener = new TouchDispatchListener(this);

    /**
     * Told whether the trackpad is enabled, along with a mouse panel layout, after enable, disable
     * and layout changes.
     */
    public interface TrackpadStateListener {
        void onStateChanged(boolean enabled, MousePanel.MousePanelLayout layout);
    }
}
