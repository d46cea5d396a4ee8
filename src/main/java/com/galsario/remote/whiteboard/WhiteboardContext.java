/*
 * Drives the whiteboard annotation overlay of a remote session. It shows and hides the canvas,
 * toolbars and page widgets according to an integer mode, and exchanges toolbar commands with the
 * remote side through JNILib. Outgoing requests are built as SessionCmdBean objects in
 * sendSessionCmd or sendPluginHotswap. Incoming commands arrive through dispatchAnnoCommand, which
 * changes the mode and the UI and then turns off session input in non-drawing modes.
 * enableWhiteboard marks the context enabled and asks for authorization; the acknowledgement,
 * delivered as session type 0 with diff 32768, calls activate, which observes the ZoomController
 * and restores the last painter tool.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.hotkey.SoftKeyboard;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.session.gesture.TouchGestureHandler;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.whiteboard.WBCommands.DesktopCmdType;
import com.galsario.remote.whiteboard.WBCommands.PluginFeatures;
import com.galsario.remote.whiteboard.WBCommands.PluginHotswapType;
import com.galsario.remote.whiteboard.WBCommands.ToolbarCmd;
import com.galsario.remote.whiteboard.WBCommands.WBCommandBase;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;
import com.galsario.remote.whiteboard.tool.AbstractTool;
import com.galsario.remote.whiteboard.tool.HighlightTool;
import com.galsario.remote.whiteboard.tool.ImageTool;
import com.galsario.remote.whiteboard.tool.LaserTool;
import com.galsario.remote.whiteboard.tool.PenTool;
import com.galsario.remote.whiteboard.tool.RectTool;
import com.galsario.remote.whiteboard.tool.ShapeTool;

import java.util.Observable;
import java.util.Observer;

import app.gesture.ContextHost;
import app.zoom.ZoomController;
import app.zoom.ZoomState;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callers supply the message Handler through setHandler; until then the keyboard requests and
 * acknowledgement messages that check for null are dropped.
 */
public class WhiteboardContext implements Observer {
    private static final Logger logger = LoggerFactory.getLogger("ST-WB");
    private Context context;
    private ServerInfoBean serverInfo;
    /**
     * Set by enableWhiteboard and restoreState and cleared by disableWhiteboard; activate and
     * setAnnoState read it under enabledLock, so a show request is dropped once the whiteboard is
     * off.
     */
    private Boolean enabled = false;
    private final Object enabledLock = new Object();

    // Canvas and session related fields
    ZoomController annoSession;
    private TouchGestureHandler sessionController;
    private TouchGestureHandler.TouchEventCallback sessionListener;
    ContextHost inputDispatcher;
    /**
     * Forced false while a message box is shown and reread from the ISGESTUREON preference
     * (default true) when it closes.
     */
    boolean gestureOn = false;
    private SharedPreferences settingsPrefs = null;

    // Whiteboard parameters
    private boolean pageNavEnabled = false;// nav widget
    private boolean msgBoxShown = false;
    /**
     * Current UI mode: 0 annotation, 256 and 257 from setCanvasMode, 512, 513 and 514 from
     * setModeTransition, 768 paused, 1024 hidden. savedMode keeps the mode in effect before a
     * pause or hide so that a resume can return to it.
     */
    private int mode = 0x0000, savedMode = 0x0000;

    // UI related fields
    View rootView;
    WBCanvasView canvasView;
    private ViewGroup widgetFrame;
    private ViewGroup toolbar, minimizedToolbar, galleryToolbar;
    private ImageView selectedToolView;
    private SharedPreferences paintStatePrefs;
    private ToolbarBinder toolController;//The UI binder can bind an arbitrary AbstractTool to a toolbar button;

    /**
     * currentTool is whatever setCurrentTool last received, null included; painterTool changes
     * only through selectTool and is the tool that restoreLastPainterTool reapplies.
     */
    AbstractTool currentTool;
    private AbstractTool painterTool;//The latest painting tool being used;
    MinimizedToolbar navigator;
    private ImageView minimizedIcon;


    private Handler handler;

    // Events handling
    private View.OnTouchListener touchListener = new CanvasTouchListener(this);
    private Handler uiHandler = new ControllerHandler(this);

    /**
     * initSession runs after the field initializers, so uiHandler already exists when it is handed
     * to the gesture handler. minimizedIcon is looked up before initCanvas because initCanvas
     * attaches its click listener.
     */
    public WhiteboardContext(View rootView, ZoomController connection, ServerInfoBean serverInfo) {
        this.rootView = rootView;
        this.annoSession = connection;
        this.context = rootView.getContext();
        this.serverInfo = serverInfo;
        canvasView = (WBCanvasView) rootView.findViewById(R.id.wb_canvas);
        widgetFrame = (ViewGroup) rootView.findViewById(R.id.wb_widget_frame);
        toolbar = (ViewGroup) rootView.findViewById(R.id.wb_toolbar);
        minimizedToolbar = (ViewGroup) rootView.findViewById(R.id.wb_minimized_toolbar);
        galleryToolbar = (ViewGroup) rootView.findViewById(R.id.wb_gallery_readonly_toolbar);
        initSession(context, annoSession);
        minimizedIcon = (ImageView) minimizedToolbar.findViewById(R.id.wb_minimizedToolbar_lastPicked);
        paintStatePrefs = context.getSharedPreferences("paint_state_share_file", Context.MODE_PRIVATE);
        initCanvas();
        // Initialize the pref var for gesture check
        settingsPrefs = AppConfig.getPreferences(context);
        gestureOn = settingsPrefs.getBoolean("ISGESTUREON", true);

        toolController = new ToolbarBinder(rootView, this);

        // Add navigator
        navigator = new MinimizedToolbar(this);
    }

    /**
     * Returns false for exactly the five modes whose entry code sets the canvas to GONE (257, 512,
     * 514, 768, 1024); 0, 256 and 513 count as annotating.
     */
    final boolean isAnnotating() {
        return mode != 257
                && mode != 512
                && mode != 514
                && mode != 768
                && mode != 1024;
    }

    /**
     * Stores a name for the class of painterTool, which restoreLastPainterTool passes to
     * ToolbarBinder to find the button and listener. The instanceof checks run in this order, so a
     * tool matching several gets the first name. A tool matching none stores null, which removes
     * the key, so the next restore falls back to "pen". commit writes synchronously.
     */
    private void saveLastPainterTool() {
        if (painterTool == null) {
            return;
        }
        String fileName = null;
        if (painterTool instanceof RectTool) {
            fileName = "pen";
        } else if (painterTool instanceof HighlightTool) {
            fileName = "highlighter";
        } else if (painterTool instanceof ShapeTool) {
            fileName = "shapes";
        } else if (painterTool instanceof ImageTool) {
            fileName = "text";
        } else if (painterTool instanceof PenTool) {
            fileName = "eraser";
        } else if (painterTool instanceof LaserTool) {
            fileName = "laser";
        }
        paintStatePrefs.edit().putString("wb_last_painter_tool", fileName).commit();
    }

    /**
     * When no painter tool has been picked yet, the stored name (default "pen") is resolved
     * through toolController to a toolbar view and listener. The minimized icon shows the tool
     * menu's icon, or the laser drawable when a laser tool has no menu, and selectTool marks the
     * tool. In every case the tool's current Shape is then pushed to the canvas and reported back
     * through onResult, with a laser getting a null shape.
     */
    private void restoreLastPainterTool() {
        AbstractTool shapePicker = painterTool;
        if (shapePicker == null) {
            String name = paintStatePrefs.getString("wb_last_painter_tool", "pen");
            // Example: a saved "laser" on a server whose version is below
            // AppConfig.getLaserMinServerVersion() is replaced by "pen".
            if (!isToolSupported(name)) name = "pen";
            // "text" is the name stored for ImageTool, which needs session input; the else-if
            // below does the same for an ImageTool that is already picked.
            if (name.equalsIgnoreCase("text")) {
                setSessionInputEnabled(true);
            }
            ImageView toolToPick = (ImageView) findViewById(toolController.getToolId(name));
            shapePicker = toolController.getListenerByName(name);
            final BaseToolMenu menu = shapePicker.getCurrentMode();
            if ((menu == null) && name.equalsIgnoreCase("laser")) {
                minimizedIcon.setImageResource(R.drawable.wb_toolbar_laser_d);
            } else {
                menu.getTool();
                final int iconResId = menu.getIconResource();
                minimizedIcon.setImageResource(iconResId);
            }
            selectTool(shapePicker, toolToPick);
        } else if (shapePicker instanceof ImageTool) {
            setSessionInputEnabled(true);
        }

        // Failures while reading the tool's mode or shape are caught and logged, so the mode
        // change that called this still completes.
        try {
            if (shapePicker instanceof LaserTool) {
                setCanvasTool(null);
                shapePicker.onResult(null);
            } else {
                Shape tool = shapePicker.getCurrentMode().getTool();
                if (tool != null) {
                    setCanvasTool(tool);
                    shapePicker.onResult(tool);
                }
            }
        } catch (Exception e) {
            logger.error("WBContext::restoreLastPickedTool exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Shows the canvas and the main toolbar with its flipchart and snapshot buttons, hides the
     * other toolbars, restores the painter tool and only then records mode 0.
     */
    private void enterAnnotationMode() {
        // Make canvas and tool bar visible
        canvasView.setVisibility(View.VISIBLE);
        widgetFrame.setVisibility(View.VISIBLE);
        setToolbarVisible(true);
        setMinimizedToolbarVisible(false);
        setGalleryToolbarVisible(false);
        setToolbarButtonsVisible(false);

        restoreLastPainterTool();
        mode = 0;
    }

    /**
     * Same UI as enterPausedMode; only the mode value differs, 1024 here against 768 there, and
     * dispatchAnnoCommand's type 4 or type 3 chooses between them.
     */
    private void enterHiddenMode() {
        canvasView.setVisibility(View.GONE);
        widgetFrame.setVisibility(View.GONE);
        setToolbarVisible(false);
        setMinimizedToolbarVisible(false);
        setGalleryToolbarVisible(false);
        mode = 1024;
    }

    private void enterPausedMode() {
        canvasView.setVisibility(View.GONE);
        widgetFrame.setVisibility(View.GONE);
        setToolbarVisible(false);
        setMinimizedToolbarVisible(false);
        setGalleryToolbarVisible(false);
        mode = 768;
    }

    /**
     * Both canvas requests send a ToolbarCmd with state 1 as session type 0; only the lparam
     * differs, 4 here and 3 in requestAnnoCanvasClose.
     */
    private void requestAnnoCanvasOpen() {
        ToolbarCmd cmd = new ToolbarCmd();
        cmd.state = 1;
        sendSessionCmd(0, (WBCommandBase) cmd, 4);
    }

    private void requestAnnoCanvasClose() {
        ToolbarCmd cmd = new ToolbarCmd();
        cmd.state = 1;
        sendSessionCmd(0, (WBCommandBase) cmd, 3);
    }

    /**
     * Called from handleAnnoModeAck after the remote side accepts. It registers as observer before
     * refreshing, attaches the canvas touch listener and enables the input dispatcher that
     * initSession left disabled.
     */
    final void activate() {
        synchronized (enabledLock) {
            if (enabled) {
                // Make canvas and tool bar visible
                annoSession.addObserver(this);
                annoSession.refresh();
                rootView.setVisibility(View.VISIBLE);
                setToolbarVisible(true);
                rootView.setOnTouchListener(touchListener);
                inputDispatcher.setEnabled(true);

                restoreLastPainterTool();
            }
        }
    }

    private void initCanvas() {
        canvasView.initPaint();
        minimizedIcon.setOnClickListener(new ToolClickListener(this));
    }

    public boolean isToolActive() {
        if (currentTool != null)
            return currentTool.isModeActive();
        else
            return false;
    }

    /**
     * Posts 111 with a normal keyboard type and arg1 1. requestKeyboardHide posts 112 with the
     * same extras.
     */
    public void requestKeyboardShow() {
        if (handler != null) {
            Message msg = handler.obtainMessage(111);
            msg.obj = SoftKeyboard.KeyboardType.KEYBOARD_TYPE_NORMAL;
            msg.arg1 = 1;
            msg.sendToTarget();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A drag of the minimized toolbar closes any open tool popup.
     */
    void onToolbarDragStarted() {
        isToolActive();
    }

    public void showToolbarOnly() {
        isToolActive();
        setToolbarVisible(true);
        setMinimizedToolbarVisible(false);
    }

    /**
     * Tags the minimized icon with painterTool only when a tool view is selected, swaps the
     * toolbars, then posts ToolbarWidthUpdater to uiHandler so it runs after this call returns
     * rather than inline.
     */
    public void showMinimizedToolbar() {
        isToolActive();
        if (selectedToolView != null) {
            minimizedIcon.setTag(painterTool);
        }
        setMinimizedToolbarVisible(true);
        setToolbarVisible(false);
        uiHandler.post(new ToolbarWidthUpdater(this));
    }

    public void requestRemoteCapture() {
        if (ProductPolicy.PolicyProvider.getPolicy().isCaptureEnabled()) {
            handler.sendEmptyMessage(607);
        }
    }

    public void hidePageNavigation() {
        sendPageNavCommand(false);
    }

    public void showPageNavigation() {
        sendPageNavCommand(true);
    }

    /**
     * The button's activated flag mirrors the widget's visibility, because
     * setPageNavigationVisible sets both; inverting it toggles locally. Example: activated true
     * hides the widget and clears pageNavEnabled. Nothing is sent to the remote side.
     */
    public void togglePageNavigation() {
        // Get current state, 1 - pressed, 0 - not pressed
        setPageNavigationVisible(Boolean.valueOf(!rootView.findViewById(R.id.wb_toolbar_pageNavigation).isActivated()));
    }

    /**
     * The lparam carries the auto_clear_switch preference: 1 when it is on or unset, 0 when it is
     * off. No payload is attached.
     */
    public void sendAutoClearSetting() {
        sendSessionCmd(2,
                null,
                settingsPrefs.getBoolean("auto_clear_switch", true) ? 1 : 0);
    }


    public void startAnnoCanvas() {
        requestAnnoCanvasOpen();
    }

    /**
     * Sets a white background at alpha 153 of 255, about 60 percent opaque, and plays the platform
     * fade-out over 100 ms; BackgroundFadeListener receives the animation callbacks.
     */
    public void fadeOutCanvas() {
        int transparent = Color.argb(153, 255, 255, 255);
        canvasView.setBackgroundColor(transparent);
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        animation.setDuration(100L);
        animation.setAnimationListener(new BackgroundFadeListener(this));
        canvasView.startAnimation(animation);
    }

    /**
     * Every ZoomController notification clears the drawing canvas, whatever data it carries.
     */
    @Override
    public void update(Observable observable, Object data) {
        ZoomState state = (ZoomState) observable;
        canvasView.clearCanvas();
    }

    public void startAnnoMode() {
        requestAnnoCanvasClose();
    }

    public void requestKeyboardHide() {
        if (handler != null) {
            Message msg = handler.obtainMessage(112);
            msg.obj = SoftKeyboard.KeyboardType.KEYBOARD_TYPE_NORMAL;
            msg.arg1 = 1;
            msg.sendToTarget();
        }
    }

    /**
     * Sends type 19 with lparam 1 and no payload, then posts the keyboard-show message.
     */
    public void resetToolbar() {
        sendSessionCmd(19, null, 1);
        requestKeyboardShow();
    }

    /**
     * The gesture handler is created only on tablets at API 11 or higher. Elsewhere
     * sessionController stays null and every use of it is guarded. The input dispatcher starts
     * disabled and is enabled on activation.
     */
    private void initSession(Context context, ZoomController connection) {
        if (DisplayUtils.isTablet(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sessionController = new TouchGestureHandler(context);
            sessionController.setCanvas(connection);
            sessionController.setHandler(uiHandler);
        }

        inputDispatcher = new ContextHost(context);
        inputDispatcher.setEnabled(false);
        // StreamerTouchListener receives gesture events only when a gesture handler was created.
        sessionListener = new StreamerTouchListener(this);

        // The gesture handler only exists on tablets
        if (sessionController != null) {
            sessionController.setEventListener(sessionListener);
            sessionController.registerListeners(inputDispatcher);
        }
    }

    /**
     * canvasMode 0 shows the canvas, the toolbar, the flipchart switch and page navigation and
     * sets mode 256; any other value hides them all and sets 257. Both branches end by restoring
     * the painter tool.
     */
    private void setCanvasMode(int canvasMode) {
        if (canvasMode == 0) {
            canvasView.setVisibility(View.VISIBLE);
            widgetFrame.setVisibility(View.VISIBLE);
            setToolbarVisible(true);
            setMinimizedToolbarVisible(false);
            setGalleryToolbarVisible(false);
            setToolbarButtonsVisible(false);
            setFlipchartSwitchVisible(true);
            setPageNavigationVisible(Boolean.valueOf(true));
            mode = 256;
        } else {
            canvasView.setVisibility(View.GONE);
            widgetFrame.setVisibility(View.GONE);
            setMinimizedToolbarVisible(false);
            setGalleryToolbarVisible(false);
            setToolbarVisible(false);
            setToolbarButtonsVisible(false);
            setFlipchartSwitchVisible(false);
            mode = 257;
        }
        restoreLastPainterTool();
    }

    /**
     * While a box is shown every widget is hidden and gestures are off. On close only the widgets
     * of the current mode come back. Example: mode 512 calls setModeTransition(1, 2), so closing
     * the box moves the mode to 513 and restores the painter tool. Modes 257, 768 and 1024 bring
     * nothing back.
     */
    private void applyMsgBoxState(boolean show) {
        if (show) {
            // The gallery toolbar is shown only in mode 514, so only that mode needs it hidden.
            if (mode == 514) {
                setGalleryToolbarVisible(false);
            }
            // Toggle off any active widgets
            setToolbarVisible(false);
            setMinimizedToolbarVisible(false);
            setFlipchartSwitchVisible(false);
            gestureOn = false;
            if (pageNavEnabled) {
                setNavWidgetVisible(false);
            }

            msgBoxShown = true;

        } else {
            // Bring back the widgets of the current mode
            switch (mode) {
                case 0:
                    setToolbarVisible(true);
                    break;
                case 256:
                    setFlipchartSwitchVisible(true);
                    setToolbarVisible(true);
                    break;
                case 512:
                    setModeTransition(1, 2);
                    break;
                case 513:
                    setToolbarVisible(true);
                    break;
                case 514:
                    setGalleryToolbarVisible(true);
                    break;
                default:
                    break;
            }
            gestureOn = settingsPrefs.getBoolean("ISGESTUREON", true);
            if (pageNavEnabled) {
                setNavWidgetVisible(true);
            }
            msgBoxShown = false;
        }
    }

    /**
     * Sends type 16 with lparam 2 to show page navigation and 3 to hide it; no payload is
     * attached.
     */
    private void sendPageNavCommand(boolean show) {
        sendSessionCmd(16,
                null,
                show ? 2 : 3);
        requestKeyboardShow();
    }

    /**
     * Inflates without a parent, so layout params declared on the XML root are not applied until
     * the caller adds the view to a parent.
     */
    public View inflateView(int resId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(resId, null);
        return v;
    }

    public void setSessionInputEnabled(boolean enable) {
        if (null != sessionController)
            sessionController.setInteractive(enable);
    }

    public void setMinimizedIcon(int resId) {
        minimizedIcon.setImageResource(resId);

    }

    public Resources getResources() {
        return context.getResources();
    }

    public View getRootView() {
        return rootView;
    }

    public MinimizedToolbar getNavigator() {
        return this.navigator;
    }

    public ToolbarBinder getToolController() {
        return toolController;
    }

    /**
     * Returns early when the bar is already in the requested state, so the slide animation plays
     * only on a real change. Any visibility other than VISIBLE counts as hidden. The minimized and
     * main toolbar setters below use the same guard.
     */
    private void setGalleryToolbarVisible(boolean show) {
        if ((show && (galleryToolbar.getVisibility() == View.VISIBLE))
                || (!show && (galleryToolbar.getVisibility() != View.VISIBLE))) {
            return;
        }
        galleryToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        Animation animation = AnimationUtils.loadAnimation(
                context,
                show ? R.anim.push_bottom_in : R.anim.push_top_out);
        galleryToolbar.startAnimation(animation);
    }

    /**
     * true switches the toolbar to gallery editing, showing close and save for the gallery edit
     * and hiding flipchart and snapshot; false does the reverse.
     */
    private void setToolbarButtonsVisible(boolean show) {
        rootView.findViewById(R.id.wb_toolbar_flipchart).setVisibility(show ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.wb_toolbar_snapshot).setVisibility(show ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.wb_toolbar_close_gallery_edit).setVisibility(show ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.wb_toolbar_save_gallery_edit).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setMinimizedToolbarVisible(boolean show) {
        if ((show && (minimizedToolbar.getVisibility() == View.VISIBLE))
                || (!show && (minimizedToolbar.getVisibility() != View.VISIBLE))) {
            return;
        }
        minimizedToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        Animation animation = AnimationUtils.loadAnimation(
                context,
                show ? R.anim.push_bottom_in : R.anim.push_top_out);
        minimizedToolbar.startAnimation(animation);
    }

    private void setToolbarVisible(boolean show) {
        if ((show && (toolbar.getVisibility() == View.VISIBLE))
                || (!show && (toolbar.getVisibility() != View.VISIBLE))) {
            return;
        }
        toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        Animation animation = AnimationUtils.loadAnimation(
                context,
                show ? R.anim.push_bottom_in : R.anim.push_top_out);
        toolbar.startAnimation(animation);
    }


    /**
     * Only sends a request with the opposite of the switch's current visibility. The switch itself
     * is hidden when the remote side answers with type 1, state 0 and subMode 0.
     */
    public void toggleFlipchartList() {
        if (rootView.findViewById(R.id.wb_flipchart_list_switch).getVisibility() == View.VISIBLE)
            sendFlipchartListSwitch(false);
        else
            sendFlipchartListSwitch(true);
    }


    public SharedPreferences getPaintStatePrefs() {
        return paintStatePrefs;
    }

    /**
     * Ignores null and state 0. Only toolbar 1 enters annotation mode; other toolbar values do
     * nothing.
     */
    private void applyStateCmd(ToolbarCmd cmd) {

        if (cmd == null) return;
        if (cmd.state == 0) return;

        if (cmd.toolbar == 1) {
            enterAnnotationMode();
        }
    }

    /**
     * A show request is dropped while disabled, but a hide is always sent; disableWhiteboard uses
     * the hide.
     */
    public void setAnnoState(boolean show) {
        synchronized (enabledLock) {
            if (show && !enabled) {
                return;
            }
            ToolbarCmd stCmd = new ToolbarCmd();
            stCmd.state = (byte) (show ? 1 : 0);
            sendSessionCmd(0, (WBCommandBase) stCmd, 0);
        }
    }

    /**
     * Sends type 0 with lparam 1 and subMode 0, the same subMode that dispatchAnnoCommand's type 1
     * uses for the flipchart switch.
     */
    private void sendFlipchartListSwitch(boolean show) {
        ToolbarCmd stCmd = new ToolbarCmd();
        stCmd.state = (byte) (show ? 1 : 0);
        stCmd.subMode = 0;
        sendSessionCmd(0, (WBCommandBase) stCmd, 1);
    }

    /**
     * From 1 to 2 gives 513 (canvas plus the gallery-edit buttons), and from 1 to 3 gives 514
     * (gallery toolbar only). From 1 to any other value leaves the UI and mode as they were. Any
     * other from hides everything and gives 512. Only 513 has a visible canvas, so only it
     * restores the painter tool.
     */
    private void setModeTransition(int from, int to) {
        if (from == 1) {
            if (to == 2) {
                // Show everything including buttons
                canvasView.setVisibility(View.VISIBLE);
                widgetFrame.setVisibility(View.VISIBLE);
                setToolbarVisible(true);
                setMinimizedToolbarVisible(false);
                setGalleryToolbarVisible(false);
                setToolbarButtonsVisible(true);
                setFlipchartSwitchVisible(false);
                mode = 513;
            } else if (to == 3) {
                // Show gallery mode toolbar only
                canvasView.setVisibility(View.GONE);
                widgetFrame.setVisibility(View.VISIBLE);
                setGalleryToolbarVisible(true);
                setToolbarVisible(false);
                setMinimizedToolbarVisible(false);
                setToolbarButtonsVisible(false);
                setFlipchartSwitchVisible(false);
                mode = 514;
            }
        } else {
            canvasView.setVisibility(View.GONE);
            widgetFrame.setVisibility(View.GONE);
            setToolbarVisible(false);
            setMinimizedToolbarVisible(false);
            setGalleryToolbarVisible(false);
            setToolbarButtonsVisible(false);
            setFlipchartSwitchVisible(false);
            mode = 512;
        }

        if (mode == 513) {
            restoreLastPainterTool();
        }
    }

    /**
     * Unlike sendSessionCmd this targets plugin id 0 with the hotswap message type. The payload
     * carries the required and optional feature bits, and option is a PluginHotswapType ordinal,
     * such as CHECK_AUTH from enableWhiteboard.
     */
    public void sendPluginHotswap(int option) {
        SessionCmdBean sessionCmdBean = new SessionCmdBean();
        PluginFeatures pluginFeatures = new PluginFeatures();
        // Supported plugin features
        pluginFeatures.featureMust |= 2;
        pluginFeatures.featureOpt |= 0xe200020;

        sessionCmdBean.setPluginId((short) 0);
        sessionCmdBean.setMsgType((short) DesktopCmdType.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal());
        sessionCmdBean.setWparam(option);
        sessionCmdBean.setLparam(1);
        sessionCmdBean.setRes(pluginFeatures.toBytes());
        JNILib.nativeSessionCmdSend(sessionCmdBean);
    }

    public View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Returns screen coordinates moved down by the toolbar's height. Example: a view at (40, 1000)
     * under a 120-pixel toolbar gives (40, 1120).
     */
    public int[] getToolbarLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        location[1] += toolbar.getHeight();
        return location;
    }

    public void setCanvasTool(Shape tool) {
        canvasView.setPaintState(tool);
    }

    /**
     * A refusal is posted as handler message 110, both when state is 0 and when the first payload
     * byte is 0. Otherwise message 601 is queued and activate runs, which shows the whiteboard
     * only if enableWhiteboard set enabled.
     */
    private void handleAnnoModeAck(ToolbarCmd cmd) {
        if (null == cmd) return;
        if (cmd.state == 0) {
            logger.warn("WBContext::handAnnoModeAck: State = off, Streamer not support WB");
            if (handler != null) {
                handler.sendEmptyMessage(110);
            }
        } else {
            byte[] data = cmd.payload;
            // With state non-zero but no payload the acknowledgement is ignored, and no message is
            // posted.
            if (null == data) return;
            if (data[0] == 0) {
                logger.warn("WBContext::handAnnoModeAck: Ext = 0, Streamer not support WB");
                if (handler != null) {
                    handler.sendEmptyMessage(110);
                }
            } else {
                // App can activate whiteboard mode
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(601, 0L);
                }
                activate();
            }
        }
    }

    /**
     * The flipchart button's activated flag follows the switch's visibility; nothing changes if
     * either view is absent from the layout.
     */
    private void setFlipchartSwitchVisible(boolean show) {
        View sw = rootView.findViewById(R.id.wb_flipchart_list_switch);
        ImageView btn = (ImageView) rootView.findViewById(R.id.wb_toolbar_flipchart);
        if (null == sw || null == btn) return;
        sw.setVisibility(show ? View.VISIBLE : View.GONE);
        btn.setActivated(show);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * mSessionType selects the command family, and stCmd's state, subMode and toolbar bytes supply
     * its arguments. Type 0 with diff 0 is a state command and with diff 32768 an acknowledgement.
     * Types 1 and 2 change the canvas mode and transitions, 3 pauses and 4 hides, each restoring
     * the saved mode when state returns to 0, and 5 shows or closes a message box.
     */
    public void dispatchAnnoCommand(int mSessionType, ToolbarCmd stCmd, int diff) {
        switch (mSessionType) {
            case 0:
                if (diff == 0) {
                    applyStateCmd(stCmd);
                } else if (32768 == diff) {
                    handleAnnoModeAck(stCmd);
                }
                break;
            case 1:
                if (stCmd.state == 0) {
                    if (stCmd.subMode == 0) {
                        setFlipchartSwitchVisible(false);
                    } else if (stCmd.subMode == 1) {
                        setCanvasMode(0);
                    }
                } else {
                    setCanvasMode(stCmd.subMode);
                    annoSession.refresh();
                }
                break;
            case 2:
                if (stCmd.state != 0) {
                    setModeTransition(stCmd.subMode, stCmd.toolbar);
                    annoSession.refresh();
                }
                break;
            case 3:
                if (stCmd.state == 0) {
                    if (null != sessionController)
                        sessionController.setMultiTouchEnabled(false);
                    // Only saved modes 0, 513 and 256 are restored. Example: pausing from 513
                    // saves 513 and enters 768, and state 0 then calls setModeTransition(1, 2) to
                    // return to 513. Any other saved mode leaves the paused UI in place.
                    if (savedMode == 0) {
                        enterAnnotationMode();
                    } else if (513 == savedMode) {
                        setModeTransition(1, 2);
                    } else if (256 == savedMode) {
                        setCanvasMode(0);
                    }
                } else {
                    // savedMode is taken before enterPausedMode overwrites mode. Multi-touch is
                    // turned on while paused and off again on resume.
                    savedMode = mode;
                    enterPausedMode();
                    annoSession.refresh();
                    if (null != sessionController)
                        sessionController.setMultiTouchEnabled(true);
                }
                break;
            case 4:
                if (stCmd.state == 0) {
                    if (savedMode == 0) {
                        enterAnnotationMode();
                    } else if (513 == savedMode) {
                        setModeTransition(1, 2);
                    } else if (256 == savedMode) {
                        setCanvasMode(0);
                    }
                } else {
                    savedMode = mode;
                    enterHiddenMode();
                    annoSession.refresh();
                }
                break;
            case 5:
                // Closing restores the painter tool first, which can turn session input back on
                // for the text tool, then brings back the widgets.
                if (stCmd.state == 0) {
                    restoreLastPainterTool();
                    applyMsgBoxState(false);
                } else {
                    setSessionInputEnabled(false);
                    applyMsgBoxState(true);
                    annoSession.refresh();
                }
                break;
            default:
                break;
        }

        // No session input while the canvas is not shown for drawing
        if (mode == 514
                || mode == 512
                || mode == 257
                || mode == 768
                || mode == 1024) {
            setSessionInputEnabled(false);
        }
    }

    /**
     * Ignored when the view is null, the tool is null or unselected, or the view is the minimized
     * icon, so the icon never becomes selectedToolView. painterTool and selectedToolView are
     * assigned only here and always together, so the null check on painterTool also covers
     * selectedToolView. Session input is on only for ImageTool, and the choice is saved.
     */
    private void selectTool(AbstractTool shapePicker, View aView) {
        if (aView == null) return;
        if (shapePicker != null) {
            if (!shapePicker.isSelected()) return;
        } else {
            return;
        }
        if (aView == this.minimizedIcon) return;
        if (painterTool != null) selectedToolView.setSelected(false);
        painterTool = shapePicker;
        selectedToolView = (ImageView) aView;
        selectedToolView.setSelected(true);
        if (painterTool instanceof ImageTool) {
            setSessionInputEnabled(true);
        } else {
            setSessionInputEnabled(false);
        }
        saveLastPainterTool();
    }

    public void setNavWidgetVisible(boolean show) {
        rootView.findViewById(R.id.wb_nav_widget).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void enableWhiteboard() {
        synchronized (enabledLock) {
            // Send check auth first, the toolbar is activated on the auth ack
            enabled = true;
            sendPluginHotswap(PluginHotswapType.PLUGIN_HOTSWAP_CHECK_AUTH.ordinal());
        }
    }

    /**
     * The keys must match the ones restoreState reads.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean("mMsgBoxShown", msgBoxShown);
        outState.putBoolean("isPagNavEnable", pageNavEnabled);
        outState.putInt("mCurrentWBMode", mode);
    }

    /**
     * currentTool is replaced even by null; only a selected tool goes on to selectTool and becomes
     * painterTool.
     */
    public void setCurrentTool(AbstractTool anno, View aView) {
        if (anno != currentTool) {
            isToolActive();
        }
        currentTool = anno;
        if (currentTool != null)
            if (currentTool.isSelected()) selectTool(currentTool, aView);
    }

    public void setPageNavigationVisible(Boolean show) {
        View widget = rootView.findViewById(R.id.wb_nav_widget);
        ImageView btn = (ImageView) rootView.findViewById(R.id.wb_toolbar_pageNavigation);
        if (null != widget && null != btn) {
            widget.setVisibility(show ? View.VISIBLE : View.GONE);
            btn.setActivated(show);
        }
        // pageNavEnabled is updated even when either view is absent; applyMsgBoxState reads it to
        // decide whether to hide and reshow the widget.
        pageNavEnabled = show;
    }

    public void disableWhiteboard() {
        synchronized (enabledLock) {
            annoSession.refresh();
            annoSession.removeObserver(this);
            rootView.setVisibility(View.GONE);
            rootView.setOnTouchListener(null);
            // The hide is sent inside the same lock and before enabled is cleared, after a final
            // refresh and the observer's removal.
            setAnnoState(false);
            enabled = false;
        }
    }

    public void setGestureOn(boolean gestureOn) {
        this.gestureOn = gestureOn;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * ByteUtils.intToBytes splits pinchScale into four bytes carried in state, subMode, toolbar
     * and the first payload byte. actionType is sent as the lparam, with type 61435.
     */
    public void toggleSpotlightPinch(int actionType, int pinchScale) {
        logger.debug("WBContext::toggleSpotlightPinch:action:" + actionType);
        ToolbarCmd cmd = new ToolbarCmd();
        byte[] inArray = ByteUtils.intToBytes(pinchScale);
        cmd.state = inArray[0];
        cmd.subMode = inArray[1];
        cmd.toolbar = inArray[2];
        cmd.payload[0] = inArray[3];
        sendSessionCmd(61435, (WBCommandBase) cmd, actionType);
    }

    /**
     * All whiteboard commands go out as plugin 16, message type 1, with the command family as
     * wparam and a per-command value as lparam. The serialized command is attached only when cmd
     * is non-null; e.g. sendAutoClearSetting sends type 2 with lparam 1 and no payload.
     */
    public void sendSessionCmd(int type, WBCommandBase cmd, int cmdVersion) {
        SessionCmdBean sessionCmd = new SessionCmdBean();
        sessionCmd.setPluginId((short) 16);
        sessionCmd.setMsgType((short) 1);
        sessionCmd.setWparam(type);
        sessionCmd.setLparam(cmdVersion);
        if (null != cmd)
            sessionCmd.setRes(cmd.toBytes());
        JNILib.nativeSessionCmdSend(sessionCmd);
    }


    /**
     * Re-enables without enableWhiteboard's authorization round trip, then rebuilds the UI from
     * the saved mode. A missing mode key reads as 0 and enters annotation mode.
     */
    public void restoreState(Bundle savedState) {
        annoSession.addObserver(this);

        rootView.setVisibility(View.VISIBLE);
        rootView.setOnTouchListener(touchListener);
        inputDispatcher.setEnabled(true);
        enabled = true;
        mode = savedState.getInt("mCurrentWBMode");

        // Restore UI states
        switch (mode) {
            case 0:
                enterAnnotationMode();
                break;
            case 768:
                enterPausedMode();
                break;
            case 1024:
                enterHiddenMode();
                break;
            case 256:
                setCanvasMode(0);
                break;
            case 257:
                setCanvasMode(1);
                break;
            case 512:
                // Any from value other than 1 yields mode 512.
                setModeTransition(0, 0);
                break;
            case 513:
                setModeTransition(1, 2);
                break;
            case 514:
                setModeTransition(1, 3);
                break;
            default:
                break;
        }

        pageNavEnabled = savedState.getBoolean("isPagNavEnable");
        setPageNavigationVisible(Boolean.valueOf(pageNavEnabled));

        msgBoxShown = savedState.getBoolean("mMsgBoxShown");
        // Skipped for mode 512 with no box shown, because applyMsgBoxState(false) would move 512
        // to 513 through setModeTransition(1, 2).
        if (msgBoxShown || mode != 512) {
            applyMsgBoxState(msgBoxShown);
        }
    }

    /**
     * Only "laser" can be rejected: it needs a server version of at least
     * AppConfig.getLaserMinServerVersion(). Every other name is accepted.
     */
    public boolean isToolSupported(String name) {
        if (name.equalsIgnoreCase("laser")) {
            if (AppConfig.getLaserMinServerVersion() > serverInfo.getVersion()) {
                return false;
            }
        }
        return true;
    }

}
