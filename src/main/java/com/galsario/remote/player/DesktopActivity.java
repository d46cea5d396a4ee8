/*
 * Runs one remote desktop session on screen. onCreate reads the server description from the intent
 * extras, sizes a native session context, picks a render view from the context's video mode, and
 * wires the zoom controller, layout root, touch, key, gamepad and motion input, and the command
 * and data receiver threads. onResume and onPause start and stop rendering, native audio and the
 * idle timer, and onDestroy detaches listeners and interrupts the threads. WaitCloseThread blocks
 * on the native session status and posts message 200 to uiHandler, and finishWithResult returns
 * the exit code and touch mode to the caller. Dialogs are managed by numeric id, with their
 * arguments passed in Bundles to onPrepareDialog.
 */
package com.galsario.remote.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zoom.FitCropStrategy;
import app.zoom.FitInsideStrategy;
import app.zoom.ZoomController;
import app.zoom.ZoomState;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.connect.ConnectManager;
import com.galsario.remote.dialog.LoginErrorDialog;
import com.galsario.remote.dialog.RefreshProgressDialog;
import com.galsario.remote.dialog.TrackpadHintDialog;
import com.galsario.remote.hotkey.PointerState;
import com.galsario.remote.hotkey.SoftKeyboard;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.policy.StePolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.ControlPanel;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.session.hints.SessionHintsPager;
import com.galsario.remote.session.hints.TouchModeHintsDialog;
import com.galsario.remote.session.input.GenericMotionHandler;
import com.galsario.remote.session.input.IdleTimer;
import com.galsario.remote.session.input.KeyEventHandler;
import com.galsario.remote.session.input.TrackballSupport;
import com.galsario.remote.xpad.input.gamepad.DefaultGamepadMapper;
import com.galsario.remote.xpad.input.gamepad.GamepadInputMapper;
import com.galsario.remote.session.message.CmdMessageReceiver;
import com.galsario.remote.session.message.DataMessageReceiver;
import com.galsario.remote.session.trackpad.TrackpadManager;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.CenterToast;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.InputHelper;
import com.galsario.remote.utils.NamedThread;
import com.galsario.remote.utils.SparseSumCounter;
import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardRoot;
import com.galsario.remote.whiteboard.dialog.ConnectionProgressDialog;
import com.galsario.remote.whiteboard.dialog.WbHelpDialog;
import com.galsario.remote.xpad.bar.ProfileBar;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.dialog.DefaultShortcutsDialog;
import com.galsario.remote.xpad.dialog.EditorHelpDialog;
import com.galsario.remote.xpad.dialog.EditorHelpFitDialog;
import com.galsario.remote.xpad.dialog.HelpDialog;
import com.galsario.remote.xpad.dialog.ToolsHelpDialog;
import com.galsario.remote.xpad.dialog.TriggerModeDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopActivity extends Activity {
    /**
     * Static, so the nested static WaitCloseThread can log through it too.
     */
    static final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * Static and shared by every instance: onResume cancels whatever timer is here before
     * installing a new one, and onPause cancels and clears it, so at most one CenterTapTask
     * schedule survives across instances.
     */
    private static Timer timer = null;
    /**
     * Command keys are built from channel 0, a desktop command type ordinal and a parameter, 1 for
     * show and 0 for hide; enableAutoKeyboard registers all four and disableAutoKeyboard removes
     * them.
     */
    private static final String keyboardShowCmd = SessionCmdBean.buildKey(
            (short) 0,
            (short) WBCommands.DesktopCmdType.CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD.ordinal(),
            1);
    private static final String keyboardHideCmd = SessionCmdBean.buildKey(
            (short) 0,
            (short) WBCommands.DesktopCmdType.CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD.ordinal(),
            0);

    /**
     * Same show and hide pair for the second virtual keyboard command type; both versions map to
     * the same handler codes 111 and 112.
     */
    private static final String keyboardV2ShowCmd = SessionCmdBean.buildKey(
            (short) 0,
            (short) WBCommands.DesktopCmdType.CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD_V2.ordinal(),
            1);
    private static final String keyboardV2HideCmd = SessionCmdBean.buildKey(
            (short) 0,
            (short) WBCommands.DesktopCmdType.CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD_V2.ordinal(),
            0);

    /**
     * Dialog instances are stored when onCreateDialog builds them, so onConfigurationChanged can
     * test whether each one is showing and rebuild it.
     */
    TrackpadHintDialog trackpadHintDialog;
    private TouchModeHintsDialog gestureToastDialog;
    HelpDialog xpadHelpDialog;
    private android.app.AlertDialog xpadItemDialog;
    WbHelpDialog wbHelpDialog;

    ZoomController zoomController;
    /**
     * Wraps zoomController and is handed to TrackpadManager.attach together with it in onCreate.
     */
    SparseSumCounter zoomGestureHelper;
    private AppPreferences prefs;

    /**
     * Both receivers are threads: listeners are added by key before start() and removed before
     * interrupt() in onDestroy.
     */
    DataMessageReceiver dataChannel;
    CmdMessageReceiver cmdChannel;
    CenterToast centerToast;

    /**
     * Replaced by recreateRenderer, which removes the old observer from zoomController before
     * adding the new one, so a discarded view gets no more zoom updates.
     */
    private RenderViewObserver renderCallback;

    ServerInfoBean serverInfo;
    ServerBean serverBean;
    DesktopLayoutRoot layoutRoot;
    RenderView renderView;
    SoftKeyboard hotkeyHandler;
    ControlPanel sessionHandler;
    private SessionContext sessionContext;
    /**
     * renderType picks the render view class, and smoothVideoSupported sets the control panel's
     * scale mode check.
     */
    SessionContext.VideoMode renderInfo;
    TrackpadManager sessionEventHandler;
    ProfileBar xpadBar;
    WhiteboardRoot whiteboard;
    DesktopLayoutWidgets widgets;
    android.app.Dialog gestureHintDialog;

    /**
     * Compared with the new configuration so dialogs are rebuilt only on a real orientation
     * change, not on every configuration change.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * True from onPause until the end of the next onResume; onResume reads it before clearing it,
     * so a pending exit code only finishes the activity when it comes back from the background.
     */
    boolean paused = false;
    /**
     * Nonzero means the session has already ended with this code; onResume turns -3 into result 1
     * and any other nonzero value into result 2.
     */
    int exitCode = 0;

    /**
     * Overwritten from serverBean in onCreate, saved and restored with instance state, and
     * returned to the caller by finishWithResult.
     */
    SessionEventHandler.TouchMode touchMode = TouchMode.GESTURE_MODE;
    /**
     * Set when onPrepareDialog prepares dialog 101, so onResume stops posting the hints again; it
     * is saved in instance state.
     */
    private boolean sessionHintShown = false;
    /**
     * Limits the automatic trackpad hints to once per activity instance; it is not saved, so a
     * recreated activity may show them again.
     */
    private boolean trackpadHintShown = false;
    private boolean clipboardSyncEnabled = true;
    private TrackballSupport trackballHandler = new TrackballSupport();
    private View.OnGenericMotionListener motionListener = null;
    // forwards a physical game controller's buttons and sticks to the remote
    private final GamepadInputMapper gamepadMapper = new DefaultGamepadMapper();
    SharedPreferences sharedPrefs = null;
    /**
     * Started once in onCreate, after its reply message is set; interrupting it in onDestroy makes
     * it return without posting.
     */
    private WaitCloseThread waitCloseThread = new WaitCloseThread();
    private final DebugOverlay debugHelper = new DebugOverlay();
    /**
     * Key for the clipboard data message type 253 on channel 0; ClipboardDataHandler is registered
     * under it and removed in onDestroy.
     */
    private final String clipboardDataKey = SessionDataBean.buildKey(0, 253);

    /**
     * Becomes true only when the multitouch streamer command arrives or when restored from
     * instance state; it then picks the gesture toast over the trackpad hints and is passed to the
     * hint dialogs.
     */
    private boolean isWin8Streamer = false;
    /**
     * Read by ZoomObserver to choose how the input scale is derived.
     */
    boolean isSmoothVideo = false;

    /**
     * Started in onResume only when idleTimeoutMillis is positive, for example 15 policy minutes
     * giving 900000 ms, and stopped in onPause; user interaction resets it.
     */
    IdleTimer idleTimer = null;
    private int idleTimeoutMillis = 0;

    /**
     * Built only when the policy sets a session idle limit; showIdleHint returns at once while
     * these stay null.
     */
    private TextView mIdleHintView = null;
    private LinearLayout mIdleHintLayout = null;

    boolean active = true;

    /**
     * The streamer request command whose third key part is the multitouch request type;
     * Win8StreamerHandler listens under this key.
     */
    private final String multitouchCmd = SessionCmdBean.buildKey(
            (short) 0,
            (short) WBCommands.DesktopCmdType.CMD_DESKTOP_TYPE_STREAMER_REQUEST.ordinal(),
            WBCommands.StreamerReqType.STREAMER_REQ_TYPE_MULTITOUCH.ordinal());

    /**
     * These listeners are built with the instance and each one holds a reference to this activity.
     */
    private ControlPanel.ControlPanelListener sessionEventListener = new DesktopSessionEventListener(this);
    Handler uiHandler = new SessionMessageHandler(this);
    private NetworkStateMonitor networkMonitor = new NetworkStateMonitor();
    private ZoomObserver zoomObserver = new ZoomObserver();
    private ConnectManager.ConnectListener sessionStateListener = new SessionStateListener(this);

    /**
     * Registration here is paired with unregister in onDetachedFromWindow, so the monitor lives
     * exactly as long as the window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        networkMonitor.register(this);
    }

    /**
     * Back is consumed by the first of these that handles it: the soft keyboard, then the control
     * panel, then the xpad bar; only if none does is the quit confirmation, dialog 100, shown.
     */
    @Override
    public void onBackPressed() {
        if (hotkeyHandler.dismissKeyboard()) {
            return;
        }

        if (sessionHandler.minimize()) {
            return;
        }

        if (xpadBar != null && xpadBar.handleBackPress()) {
            return;
        }
        showDialog(100);
    }

    /**
     * The keyboard and gesture menu are dismissed on every configuration change; dialogs are
     * refreshed only when the orientation actually changed. Each dialog has its own try block so a
     * failure in one does not skip the rest.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log.trace("DesktopActivity::onConfigurationChanged");

        if (hotkeyHandler != null) {
            hotkeyHandler.dismissKeyboard();
        }

        if (sessionHandler != null) {
            sessionHandler.dismissGestureMenu();
        }

        log.trace("DesktopActivity::onConfigurationChanged orientation:" + newConfig.orientation + " mOrientation:" + mOrientation);
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            // Calling showDialog again with the id of a managed dialog reuses it and runs
            // onPrepareDialog once more, so the refreshed pages are shown for the new orientation.
            try { //show dialog again
                if (gestureHintDialog != null && gestureHintDialog.isShowing()) {
                    ((SessionHintsDialog) gestureHintDialog)
                            .refreshPages();
                    showDialog(101);
                }
            } catch (Exception ex) {
            }
            try {
                if (gestureToastDialog != null && gestureToastDialog.isShowing()) {
                    gestureToastDialog.refreshPages();
                    showDialog(104);
                }
            } catch (Exception ex) {
            }

            try {
                if (trackpadHintDialog != null && trackpadHintDialog.isShowing()) {
                    trackpadHintDialog.changeOrientation(newConfig.orientation);
                    showDialog(102);
                }
            } catch (Exception ex) {
                log.error("DesktopActivity::onConfigurationChanged", ex);
            }

            try {
                if (wbHelpDialog != null && wbHelpDialog.isShowing()) {
                    wbHelpDialog.changeOrientation(newConfig.orientation);
                    showDialog(301);
                }
            } catch (Exception ex) {
                log.error("DesktopActivity::onConfigurationChanged", ex);
            }

            // Dialog 205 is removed so the next showDialog builds a fresh instance for the new
            // orientation; a showing one is dismissed, removed and shown again at once, a hidden
            // one is only removed.
            try {
                if (xpadItemDialog != null) {
                    if (xpadItemDialog.isShowing()) {
                        dismissDialog(205);
                        removeDialog(205);
                        showDialog(205);
                    }
                    else {
                        removeDialog(205);
                    }
                }
            } catch (Exception ex) {
                log.error("DesktopActivity::onConfigurationChanged ex:", ex);
            }
        }

        // The xpad bar and whiteboard get every configuration change, not only orientation
        // changes.
        try {
            if (xpadBar != null && xpadBar.isVisible()) {
                xpadBar.applyConfiguration(newConfig);
            }
        } catch (Exception ex) {
        }

        try {
            if (whiteboard != null) {
                whiteboard.onConfigurationChanged(newConfig);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.trace("DesktopActivity::onCreate+");
        super.onCreate(savedInstanceState);

        // The extras must hold a ServerBean and a ServerInfoBean serialized under their canonical
        // class names, plus the server_name string read further down.
        Bundle t = getIntent().getExtras();

        serverBean = (ServerBean) t
                .getSerializable(ServerBean.class.getCanonicalName());
        serverInfo = (ServerInfoBean) t
                .getSerializable(ServerInfoBean.class.getCanonicalName());

        // A server entry with an undefined touch mode falls back to gesture mode.
        touchMode = serverBean.getTouchMode();
        log.debug("DesktopActivity::onCreate TouchMode=" + touchMode.toString());
        if (TouchMode.UNDEFINED_MODE == touchMode)
            touchMode = TouchMode.GESTURE_MODE;

        mOrientation = getResources().getConfiguration().orientation;
        sharedPrefs = AppConfig.getPreferences(getApplicationContext());
        prefs = new AppPreferences(getApplicationContext());
        // Turn off the window's title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The screen is kept on when auto lock is off or the system screen-off timeout is -1; 3000
        // is used if the setting is missing.
        boolean autoLock = prefs.getAutoLock();
        int sysTimeout = Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 3000);
        if (!autoLock || -1 == sysTimeout)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        log.info("DesktopActivity::onCreate server_info version:"
                        + serverInfo.getVersionString() + " type:"
                        + AppConfig.getPlatformName(serverInfo.getType())
                        + " resolution:" + serverInfo.getWidth() + "x"
                        + serverInfo.getHeight()
        );

        // Clears the pointer position kept in the shared PointerState instance before the new
        // session starts.
        PointerState.getInstance().clearPosition();

        // The native context is sized to the server's reported resolution.
        SessionContext context = SessionContext.create();
        context.setSize(serverInfo.getWidth(), serverInfo.getHeight());
        this.sessionContext = context;

        renderInfo = context.getCurrentVideoMode();
        // Render type 1 uses a surface view, 2 a GL view, 3 and 4 a video view, and only type 4
        // gets uiHandler; -1 finishes the activity before anything else is built, which is why
        // onDestroy checks its fields for null.
        switch (renderInfo.renderType) {
            case 1:
                renderView = new DesktopSurfaceView(this, context);
                break;
            case 2:
                renderView = new DesktopGLView(this, context);
                break;
            case 3:
                renderView = new DesktopVideoView(this, context, 3, null);
                break;
            case 4:
                renderView = new DesktopVideoView(this, context, 4, uiHandler);
                break;
            case -1:
                log.error("DesktopActivity::onCreate native context recreated");
                finish();
                return;
            default:
                throw new IllegalArgumentException("invalid render type: " + renderInfo.renderType);
        }
        renderCallback = new RenderViewObserver(renderView);

        // Tablets use the fit-inside strategy and phones the fit-crop strategy for the initial
        // zoom.
        zoomController = new ZoomController(DisplayUtils.isTablet(this)
                ? new FitInsideStrategy() : new FitCropStrategy());
        zoomController.setVideoSize(serverInfo.getWidth(), serverInfo.getHeight());
        zoomController.addObserver(renderCallback);
        zoomController.addObserver(zoomObserver);
        zoomGestureHelper = new SparseSumCounter(zoomController);

        // The render view reports its surface and video sizes to the zoom controller through
        // ZoomCallback.
        renderView.setCallback(new ZoomCallback(zoomController));

        layoutRoot = new DesktopLayoutRoot(this);
        // The render view is placed into layoutRoot filling the whole parent.
        renderView.setTargetView(
                layoutRoot,
                new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.FILL_PARENT
                ));

        layoutRoot.setBackgroundColor(0xff000000);
        layoutRoot.setZoomControl(zoomController);
        layoutRoot.setFocusable(true);
        layoutRoot.setFocusableInTouchMode(true);
        layoutRoot.requestFocus();
        layoutRoot.setup(serverInfo, uiHandler);
        // Generic motion events are only handled from API 12 on, and the gamepad mapper wraps the
        // listener so controller input is handled alongside the plain motion handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            motionListener = new GenericMotionHandler();
            layoutRoot.setOnGenericMotionListener(gamepadMapper.wrapMotionListener(motionListener));
        }

        // The trackpad manager posts its events through uiHandler and uses the zoom controller and
        // gesture counter.
        sessionEventHandler = new TrackpadManager(uiHandler);
        sessionEventHandler.attach(layoutRoot, serverInfo, zoomController, zoomGestureHelper);

        widgets = new DesktopLayoutWidgets(this);
        sessionHandler = new ControlPanel(this, widgets, uiHandler);
        sessionHandler.setScaleModeChecked(renderInfo.smoothVideoSupported);
        sessionHandler.setSession(sessionEventHandler);
        sessionHandler.setListener(sessionEventListener);
        sessionHandler.setWin8Streamer(isWin8Streamer);

        setContentView(layoutRoot);
        hotkeyHandler = new SoftKeyboard(this, layoutRoot, serverBean.macServerType, uiHandler);
        hotkeyHandler.attachZoomControl(zoomController);
        // Key listeners are nested innermost first: the soft keyboard, the control panel's
        // wrapper, KeyEventHandler, then the gamepad mapper outermost.
        layoutRoot.setOnKeyListener(gamepadMapper.wrapKeyListener(new KeyEventHandler(sessionHandler.wrapKeyListener(hotkeyHandler))));
        layoutRoot.setSoftkeyboard(hotkeyHandler);

        // The debug overlay is attached when the server name starts with dvmtest in any letter
        // case, or when network debugging is on.
        String server_name = t.getString("server_name");
        if (server_name.toLowerCase().startsWith("dvmtest") || AppConfig.isNetworkDebug()) {
            debugHelper.attach(this, context, layoutRoot);
        }

        layoutRoot.addView(widgets, widgets.getDefaultLayoutParams());

        // The reply message must be set before start so the thread has a target; the
        // lost-connection dialog flag is set only for STE policy RDP sessions.
        waitCloseThread.setReplyMessage(uiHandler.obtainMessage(200));
        waitCloseThread.setShowLostDialog(ProductPolicy.PolicyProvider.isSte() && isRDPSession());
        waitCloseThread.start();
        // The network monitor posts message 120 when it raises an alert.
        networkMonitor.setAlertMessage(uiHandler.obtainMessage(120));
        // Listeners are added before the receiver threads start, including the four auto keyboard
        // listeners when that preference is on.
        cmdChannel = new CmdMessageReceiver();
        cmdChannel.addListener(multitouchCmd, new Win8StreamerHandler());
        if (sharedPrefs.getBoolean("SP_KEY_AUTO_POPUP_KEYBOARD", false)) {
            enableAutoKeyboard();
        }
        cmdChannel.start();
        dataChannel = new DataMessageReceiver();
        dataChannel.addListener(clipboardDataKey, new ClipboardDataHandler());
        // Gives the trackpad manager access to the data channel.
        sessionEventHandler.setSessionData(dataChannel);
        dataChannel.start();
        centerToast = new CenterToast(this);

        // Posted rather than handled inline, so the touch mode message is processed after onCreate
        // returns.
        uiHandler.obtainMessage(101, touchMode).sendToTarget();

        idleTimer = new SessionCallbackListener(this);
        // STE policy only: builds the idle hint panel when a session idle limit is set, and caches
        // connection details in AppConfig.
        if (ProductPolicy.PolicyProvider.isSte()) {
            StePolicy policy = (StePolicy)ProductPolicy.PolicyProvider.getPolicy();
            if(policy.getSessionIdle()>0){
                mIdleHintLayout = new LinearLayout(this);
                mIdleHintLayout.setOrientation(LinearLayout.VERTICAL);
                mIdleHintLayout.setBackgroundColor(R.color.darker_gray);
                mIdleHintLayout.setBackgroundResource(R.drawable.button_gray_d);
                mIdleHintLayout.setPadding(10, 10, 10, 10);
                mIdleHintView = new TextView(this);
                mIdleHintView.setPadding(2, 12, 2, 12);
                mIdleHintView.setTextSize(20);
                Button mIdleHintBtn = new Button(this);
                mIdleHintBtn.setTextSize(26);
                mIdleHintBtn.setText(R.string.idle_timeout_button);
                mIdleHintBtn.setOnClickListener(new ToolbarClickListener(this));

                mIdleHintLayout.addView(mIdleHintView);
                mIdleHintLayout.addView(mIdleHintBtn);
                idleTimeoutMillis = policy.getSessionIdle() * 60 * 1000; // policy value is in minutes
                log.debug("Policy session_idle start -- timeout:" + idleTimeoutMillis);
            }

            // Connection type 6 is labelled RELAY, 8 LAN SSL, and 1 or any other value keeps LAN.
            BenchmarkBean bm = new BenchmarkBean();
            JNILib.nativeGetBenchmark(bm, 1000);
            String connType = "LAN";
            switch (bm.m_conn_type) {
                case 6:
                    connType = "RELAY";
                    break;
                case 1:
                    connType = "LAN";
                    break;
                case 8:
                    connType = "LAN SSL";
                    break;
            }

            // The device id cache gets the server version string only when rdpType is below 1, and
            // a platform name of Unknown in any case is stored as an empty string.
            AppConfig.cachedToken = connType;
            AppConfig.cachedDeviceId = (serverBean.getRdpType() < 1) ? serverInfo.getVersionString() : "";
            AppConfig.cachedSession = AppConfig.getPlatformName(serverBean.macServerType);
            if (AppConfig.cachedSession.equalsIgnoreCase("Unknown")) {
               AppConfig.cachedSession = "";
            }
        }

        // Cleared in onDestroy so the connect manager stops calling into a destroyed activity.
        ConnectManager.getInstance().setListener(sessionStateListener);

        log.trace("DesktopActivity::onCreate-");
    }

    /**
     * Builds each managed dialog by id on first show; several are kept in fields for later checks,
     * and an unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case 100:
                return new AlertDialog.Builder(this)
                        .setIcon(
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB	?
                                R.drawable.ic_dialog_alert_holo_light :
                                    android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.session_quit_title)
                        .setMessage(R.string.session_quit_message)
                        .setPositiveButton(
                                R.string.ok_button,
                                new QuitConfirmListener(this)
                        )
                        .setNegativeButton(
                                R.string.cancel_button,
                                new NoOpDialogClickListener(this)
                        )
                        .create();
            case 101:
                // Its dismiss listener is attached here once, since the instance is reused by
                // later showDialog calls.
                gestureHintDialog = new SessionHintsDialog(this, isWin8Streamer);
                gestureHintDialog
                        .setOnDismissListener(new GestureHintDismissListener(this));
                return gestureHintDialog;
            case 104:
                gestureToastDialog = new GestureToastDialog(
                        this, this, isWin8Streamer);

                return gestureToastDialog;
            case 102:
                trackpadHintDialog = new TrackpadHintDialog(this);
                trackpadHintDialog.setOnDismissListener(new TrackpadHintDismissListener(this));
                return trackpadHintDialog;
            case 103:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.session_network_title)
                        .setMessage(R.string.session_network_message)
                        .setNegativeButton(
                                R.string.cancel_button,
                                new NetworkCancelListener(this)
                        )
                        .create();
            case 27:
                return new LoginErrorDialog(this, id);
            case 29:
                return new MessageAlertDialog(this, this);
            case 200: // xpad help
                xpadHelpDialog = new HelpDialog(this, uiHandler);
                xpadHelpDialog.setOnDismissListener(new XpadHelpDismissListener(
                        this));
                return xpadHelpDialog;
            case 201:
                return new DefaultShortcutsDialog(this);
            case 202:
                return new TriggerModeDialog(this);
            case 203:
                return new EditorHelpDialog(this, uiHandler);
            case 204:
                return new ToolsHelpDialog(this, uiHandler);
            case 205:
                // Kept in xpadItemDialog so onConfigurationChanged can rebuild it after
                // removeDialog.
                return xpadItemDialog = new EditorHelpFitDialog(this, uiHandler);
            case 206:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.xpad_icon_update_dialog_title)
                        .setMessage(R.string.xpad_icon_update_dialog_context)
                        .setNegativeButton(
                                R.string.ok_button,
                                new NoOpDialogClickListener(this)).setPositiveButton(
                                R.string.xpad_icon_update_dialog_never_show,
                                new IconUpdateNeverShowListener(this)).create();
            case 300:
                // Cancelling the connection progress dialog is handled by WbConnectCancelListener.
                Dialog d = new ConnectionProgressDialog(this);
                d.setOnCancelListener(new WbConnectCancelListener(
                        this));
                return d;
            case 301:
                wbHelpDialog = new WbHelpDialog(this);
                wbHelpDialog.setOnDismissListener(new WbHelpDismissListener(this));
                return wbHelpDialog;
            case 302:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.wb_streamer_auth_fail_title)
                        .setMessage(R.string.wb_streamer_not_support_text)
                        .setNegativeButton(
                                R.string.ok_button,
                                new WbNotSupportListener(this)).create();
            // The resource string is a format with one placeholder filled with the upgrade
            // address.
            case 303: { // prompt for Streamer need upgrade
                String msg = String
                        .format(getResources()
                                        .getString(
                                                R.string.wb_streamer_need_upgrade_text),
                                "http://www.streamer-vendor.example");
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.wb_streamer_auth_fail_title)
                        .setMessage(msg)
                        .setNegativeButton(
                                R.string.ok_button,
                                new NoOpDialogClickListener(this)).create();
            }
            case 304: { // prompt user to re-install Streamer as it too old
                String msg = String.format(getResources()
                                .getString(
                                        R.string.prompt_streamer_need_upgrade_content),
                        "http://www.streamer-vendor.example"
                );
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.prompt_streamer_need_upgrade_title)
                        .setMessage(msg)
                        .setNegativeButton(
                                R.string.ok_button,
                                new NoOpDialogClickListener(this)).create();
            }
        }
        return null;
    }

    /**
     * Teardown keeps the order listeners removed, then thread interrupted, for each receiver; the
     * idle timer and render view are handled in onPause instead.
     */
    @Override
    protected void onDestroy() {
        log.trace("DesktopActivity::onDestroy+");
        super.onDestroy();
        if (debugHelper != null) debugHelper.detach();
        if (sessionEventHandler != null) sessionEventHandler.onDestroy();
        if (hotkeyHandler != null) hotkeyHandler.detach();

        if (xpadBar != null) {
            xpadBar.onDestroy();
            xpadBar = null;
        }

        if (cmdChannel != null) {
            cmdChannel.removeListener(multitouchCmd);
            disableAutoKeyboard();
            cmdChannel.interrupt();
        }
        if (dataChannel != null) {
            dataChannel.removeListener(clipboardDataKey);
            dataChannel.interrupt();
        }
        if (zoomController != null) {
            zoomController.removeObserver(zoomObserver);
        }
        waitCloseThread.interrupt();

        ConnectManager.getInstance().setListener(null);
        log.trace("DesktopActivity::onDestroy-");
    }

    @Override
    public void onDetachedFromWindow() {
        networkMonitor.unregister();
        super.onDetachedFromWindow();
    }

    /**
     * Native option 11 is set to 1 here and back to 0 in onResume, around pausing rendering and
     * stopping audio.
     */
    @Override
    protected void onPause() {
        log.trace("DesktopActivity::onPause+");
        super.onPause();
        paused = true;
        renderView.pause();
        hotkeyHandler.dismissKeyboard();
        JNILib.nativeSetOption(11, 1);
        JNILib.nativeAudioStop();

        if (ProductPolicy.PolicyProvider.isSte())
            idleTimer.stop();

        // The shared static timer is cancelled and cleared so no CenterTapTask runs while paused.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        log.trace("DesktopActivity::onPause-");
    }

    /**
     * Copies the Bundle passed to showDialog into the dialog each time it is shown; for 29 and 302
     * a non-empty message replaces the text built in onCreateDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 29:
            {
                if (args != null) {
                    String msg = args.getString("Message");
                    if (!TextUtils.isEmpty(msg))
                        ((android.app.AlertDialog) dialog).setMessage(msg);
                }
            }
            break;
            case 302: {
                if (args != null) {
                    String msg = args.getString("WBMSG");
                    if (!TextUtils.isEmpty(msg))
                        ((android.app.AlertDialog) dialog).setMessage(msg);
                }
            }
            break;
            // Marking the session hints as shown here is what keeps onResume from queueing them
            // again.
            case 101:
                ((SessionHintsDialog) dialog).restoreState(args);
                sessionHintShown = true;
                break;
            case 104:
                ((TouchModeHintsDialog) dialog).restoreState(args);
                break;
            case 102:
                ((TrackpadHintDialog) dialog).bind(args);
                break;
            case 204:
                ((ToolsHelpDialog) dialog).loadArguments(args);
                break;
            case 203:
                ((EditorHelpDialog) dialog).loadArguments(args);
                break;
            case 301:
                ((WbHelpDialog) dialog).bind(args);
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * Runs after onCreate when the activity is recreated, so all views already exist and are
     * updated from the saved Bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        log.trace("DesktopActivity::onRestoreInstanceState");
        sessionHintShown = savedInstanceState.getBoolean("mSessionHintAlreadyShow");
        isWin8Streamer = savedInstanceState.getBoolean("mIsWin8Streamer");
        isSmoothVideo = savedInstanceState.getBoolean("mIsSmoothVideo");
        touchMode = (TouchMode) savedInstanceState.getSerializable("mTouchMode");

        layoutRoot.restoreInstanceState(savedInstanceState);
        widgets.restoreInstanceState(savedInstanceState);
        sessionHandler.restoreInstanceState(savedInstanceState);

        // Posts the restored touch mode again so the message handler applies it after restoring.
        uiHandler.obtainMessage(101, touchMode).sendToTarget();

        // The xpad bar is rebuilt only if it was visible when saved, and the widgets are brought
        // to the front so the new bar does not cover them.
        if (savedInstanceState.getBoolean("isXPadEnable", false)) {
            if (xpadBar == null) {
                xpadBar = new ProfileBar(this, layoutRoot, uiHandler, serverInfo);
                widgets.bringToFront();
            }
            xpadBar.init();
        }

        // The whiteboard is rebuilt only if its toolbar was shown; message 601 is posted with no
        // delay before its state is restored.
        if (savedInstanceState.getBoolean("isWBEnable", false)) {
            if (whiteboard == null) {
                whiteboard = new WhiteboardRoot();
                whiteboard.attach(layoutRoot, widgets, serverInfo, zoomController);
                whiteboard.setHandler(uiHandler);
                whiteboard.registerCommands(cmdChannel);
                whiteboard.registerDataListener(dataChannel);
            }

            uiHandler.sendEmptyMessageDelayed(601, 0);
            whiteboard.restoreState(savedInstanceState);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Example: an exit code of -3 gives result 1 and -5 gives result 2, and the activity finishes
     * only when returning from onPause; with no exit code the hints are queued 100 ms later if
     * enabled and not yet shown.
     */
    @Override
    protected void onResume() {
        log.trace("DesktopActivity::onResume+");
        super.onResume();
        renderView.resume();
        JNILib.nativeSetOption(11, 0);


        // The local clipboard is pushed to the server on each resume.
        if (clipboardSyncEnabled) {
            syncClipboardToServer();
        }

        // Audio restarts only when the control panel is not muted.
        if (!sessionHandler.isMuted()) {
            JNILib.nativeAudioStart();
        }

        if (0 != exitCode) {
            int resultCode = -3 == exitCode ? 1 : 2;

            if (paused) {
                finishWithResult(exitCode, resultCode);
            }
        } else {
            if (SessionHintsPager.isHintsEnabled(this)
                    && !sessionHintShown) {
                new Handler().postDelayed(
                        new DelayedActivityTask(this),
                        100
                );
            }
        }
        paused = false;

        // STE only: a fresh static timer runs CenterTapTask once after 1000 ms, and the idle timer
        // starts with the policy timeout and 10000 ms as its second argument.
        if (ProductPolicy.PolicyProvider.isSte()) {
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            timer.schedule(new CenterTapTask(this), 1000);
            if (idleTimeoutMillis > 0)
                idleTimer.start(idleTimeoutMillis, 10000L);
        }

        log.trace("DesktopActivity::onResume-");
    }

    /**
     * Keys written here must match the ones read in onRestoreInstanceState; xpad and whiteboard
     * flags are written only when those are visible.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        log.trace("DesktopActivity::onSaveInstanceState");
        outState.putBoolean("mSessionHintAlreadyShow", sessionHintShown);
        outState.putBoolean("mIsWin8Streamer", isWin8Streamer);
        outState.putBoolean("mIsSmoothVideo", isSmoothVideo);
        outState.putSerializable("mTouchMode", touchMode);
        layoutRoot.saveInstanceState(outState);
        widgets.saveInstanceState(outState);
        sessionHandler.saveInstanceState(outState);
        if (xpadBar != null && xpadBar.isVisible()) {
            outState.putBoolean("isXPadEnable", true);
            xpadBar.onSaveInstanceState(outState);
        }
        if (whiteboard != null && whiteboard.isToolbarShown()) {
            outState.putBoolean("isWBEnable", true);
            whiteboard.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // System UI is hidden again on every start.
        hideSystemUi();
        log.trace("DesktopActivity::onStart+");
        log.trace("DesktopActivity::onStart-");
    }

    @Override
    public void onStop() {
        super.onStop();
        log.trace("DesktopActivity::onStop+");
        log.trace("DesktopActivity::onStop-");
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // The trackball support gets the event first; only if it does not consume it does the
        // default handling run.
        return trackballHandler.onTrackballEvent(event)
                || super.onTrackballEvent(event);
    }

    @Override
    public void onUserInteraction() {
        log.trace("DesktopActivity::onUserInteraction");
        // Every touch or key interaction restarts the idle countdown.
        idleTimer.reset();
        super.onUserInteraction();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        log.debug("onWindowFocusChanged, hasFocus:" + hasFocus);

        // Reapplies the hidden system UI whenever the window regains focus.
        if (hasFocus)
            hideSystemUi();
    }

    final void removeIdleHintView() {
        if (mIdleHintLayout != null && mIdleHintLayout.isShown())
            layoutRoot.removeView(mIdleHintLayout);
    }

    /**
     * Removes the four auto keyboard listeners; it is also called from onDestroy before the
     * command thread is interrupted.
     */
    final void disableAutoKeyboard() {
        log.debug("DesktopActivity::onDisableAutoKbd");

        if (cmdChannel == null)
            return;

        cmdChannel.removeListener(keyboardShowCmd);
        cmdChannel.removeListener(keyboardHideCmd);
        cmdChannel.removeListener(keyboardV2ShowCmd);
        cmdChannel.removeListener(keyboardV2HideCmd);
    }

    final void enableAutoKeyboard() {
        log.debug("DesktopActivity::onEnableAutoKbd");
        // Does nothing until onCreate has set both the preferences and the command channel.
        if (sharedPrefs == null || cmdChannel == null) {
            return;
        }

        // 111 shows and 112 hides the virtual keyboard
        cmdChannel.addListener(keyboardShowCmd, new KeyboardCmdHandler(111));
        cmdChannel.addListener(keyboardHideCmd, new KeyboardCmdHandler(112));
        cmdChannel.addListener(keyboardV2ShowCmd, new KeyboardCmdHandler(111));
        cmdChannel.addListener(keyboardV2HideCmd, new KeyboardCmdHandler(112));
    }

    /**
     * On API 11 and up the content ClipboardManager is used, earlier the text one; an empty
     * clipboard returns null text, and the exception is swallowed so nothing is sent.
     */
    private void syncClipboardToServer() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                JNILib.nativeSendClipboardData(clipBoard.getText().toString());
            } else {
                android.text.ClipboardManager clipBoard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                JNILib.nativeSendClipboardData(clipBoard.getText().toString());
            }
        } catch (Exception ex) {
        }
    }

    final void showXpadSettingsDialog() {
        showDialog(201);
    }

    /**
     * Adds the hint panel centered once; the text shows the timeout in minutes, for example 900000
     * ms / 1000 / 60 = 15.
     */
    final void showIdleHint() {
        if (mIdleHintView == null) return;

        if (!mIdleHintView.isShown()) {
            RelativeLayout.LayoutParams p;
            p = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutRoot.addView(mIdleHintLayout, p);

            String hit = getResources().getString(R.string.idle_timeout_hint, idleTimeoutMillis / 1000 / 60);
            mIdleHintView.setText(hit);
        }
    }

    /**
     * With hints enabled the touch mode dialog 104 is shown with its checkbox; otherwise the mode
     * name appears in a centered toast.
     */
    private void showGestureToast() {
        if (SessionHintsPager.isHintsEnabled(this)) {
            Bundle data = new Bundle();
            data.putSerializable("ToastTouchMode", touchMode);
            data.putBoolean("CHKBOX_SHOW", true);
            try {
                showDialog(104, data);
            } catch (Exception ex) {
                log.error("DesktopActivity::showSessionGestureToastNewDialog:" + ex.toString());
                ex.printStackTrace();
            }
        } else {
            centerToast.showMessage(
                    touchMode.toString(this),
                    R.drawable.session_toast_bg
            );
        }
    }

    /**
     * Shown at most once per instance and only when the dialog says auto popup is needed; the
     * checkbox visibility comes from the stored hint preference.
     */
    private void showTrackpadHints() {
        if (!trackpadHintShown && TrackpadHintDialog.isAutoPopupNeeded(this)) {
            log.trace("DesktopActivity::showTrackpadHintsDialog");
            trackpadHintShown = true;
            boolean chk = prefs.getHintCheck();
            final Bundle data = new Bundle();
            data.putBoolean("CHKBOX_SHOW", chk);
            try {
                showDialog(102, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opened from help, so the do-not-show-again checkbox is hidden.
     */
    final void showTrackpadHelpDialog() {
        Bundle data = new Bundle();
        data.putBoolean("CHKBOX_SHOW", false);
        try {
            showDialog(102, data);
        } catch (Exception e) {
        }
    }

    final void showXpadIconUpdateDialog() {
        showDialog(206);
    }

    final void showXpadHelpDialog() {
        log.trace("DesktopActivity::showXpadHelpDialog");
        showDialog(200);
    }

    /**
     * Opens the first xpad help item with its next-item button.
     */
    final void showXpadNextItem() {
        showXpadHelpItemDialog(1, 1);
    }

    final void showXpadProfileDialog() {
        showDialog(202);
    }

    /**
     * A Win8 streamer always gets the gesture toast; otherwise hints appear only in trackpad mode.
     */
    final void showTouchModeHint() {
        if (isWin8Streamer) {
            showGestureToast();
        } else {
            if (TouchMode.TRACKPAD_MODE == touchMode) {
                showTrackpadHints();
            }
        }
    }

    /**
     * Detaches and pauses the old view, switches the native context to runtime mode 3, and builds
     * a new view with the same render type choices as onCreate, including finishing on -1.
     */
    final void recreateRenderer() {
        if (renderView != null) {
            if (renderCallback != null)
                zoomController.removeObserver(renderCallback);
            renderView.setCallback(null);
            renderView.removeFromView(layoutRoot);
            renderView.pause();
        }

        sessionContext.applyRuntimeMode(3);
        renderInfo = sessionContext.getCurrentVideoMode();
        switch (renderInfo.renderType) {
            case 1:
                renderView = new DesktopSurfaceView(this, sessionContext);
                break;
            case 2:
                renderView = new DesktopGLView(this, sessionContext);
                break;
            case 3:
                renderView = new DesktopVideoView(this, sessionContext, 3, null);
                break;
            case 4:
                renderView = new DesktopVideoView(this, sessionContext, 4, uiHandler);
                break;
            case -1:
                log.error("native context recreated");
                finish();
                return;
            default:
                throw new IllegalArgumentException("invalid render type: " + renderInfo.renderType);
        }
        renderCallback = new RenderViewObserver(renderView);

        zoomController.addObserver(renderCallback);
        renderView.setCallback(new ZoomCallback(zoomController));
        renderView.setTargetView(layoutRoot, new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT
        ));
    }

    /**
     * While the trackpad is shown the xpad bar forwards touches to the trackpad listener,
     * otherwise to the gesture pad's passthrough listener.
     */
    final void updateGestureListener() {
        if (xpadBar == null)
            return;

        View.OnTouchListener tl = sessionEventHandler.isTrackpadShown()
                ? sessionEventHandler.getTouchListener()
                : layoutRoot.getGesturePad().getPassthroughListener();

        xpadBar.setTouchListener(tl);
    }

    /**
     * Shows dialog 304 and returns true when the server version is below the configured streamer
     * minimum.
     */
    final boolean needsStreamerUpgrade() {
        if (AppConfig.getStreamerMinServerVersion() > serverInfo.getVersion()) {
            showDialog(304);
            return true;
        } else {
            return false;
        }
    }

    /**
     * KitKat and later get immersive sticky full screen with hidden navigation; older versions
     * only dim the bars with low profile.
     */
    final void hideSystemUi() {
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = ((
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN)
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        layoutRoot.setSystemUiVisibility(flag);
    }

    /**
     * Shares image.jpg from the external storage root through the FileProvider authority package
     * name plus .provider; if that fails, a chooser opens with a plain octet-stream intent that
     * carries no attachment.
     */
    protected void shareWBEmail() {
        log.debug("DesktopActivity::shareWBemail");
        try {
            final Intent intent = new Intent(
                    android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Whiteboard Attachment");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // handed out through the FileProvider, as file:// links are refused since API 24
            intent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this, getPackageName() + ".provider",
                            new File(Environment.getExternalStorageDirectory(), "image.jpg")));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            startActivity(intent);
        } catch (Exception ex) {
            log.warn("DesktopActivity::shareWBemail " + ex.toString()
                    + " will try ACTION_SEND");
            final Intent intent = new Intent(
                    android.content.Intent.ACTION_SEND);
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Whiteboard Attachment");
            startActivity(Intent.createChooser(intent,
                    getString(R.string.send_log_text)));
        }
    }

    /**
     * Used only for logging; RESULT_CANCELED is 0 and RESULT_OK is -1 as defined by Activity.
     */
    private static String resultName(int result) {
        switch (result) {
            case RESULT_CANCELED:
                return "RESULT_CANCELED";
            case RESULT_OK:
                return "RESULT_OK";
            case 2:
                return "RESULT_FORCE_RECONNECT";
            case 3:
                return "RESULT_FORCE_RECONNECT_LOGIN";
            case 1:
                return "RESULT_CONNECTION_LOST";
            case 4:
                return "RESULT_AUTH_FAILED";
            case 5:
                return "RESULT_IDLE_TIMEOUT";
        }
        return "RESULT_UNKNOWN";
    }

    /**
     * Returns exit_code and the touch mode to the caller, stops the connect manager and finishes;
     * a second call while finishing returns early so the stop is not repeated.
     */
    final void finishWithResult(int exit_code, int result) {
        log.trace("result:{}({}), IsPause:{}, exitCode:{}",
            new Object[] {
                    resultName(result),
                    result,
                    paused,
                    exit_code
            }
        );

        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("exit_code", exit_code);
        b.putSerializable("TouchMode", touchMode);
        intent.putExtras(b);
        this.setResult(result, intent);
        ConnectManager.getInstance().stop();
        finish();
    }

    /**
     * Same FileProvider sharing as the whiteboard image, as text/plain and with no fallback;
     * failures are only logged.
     */
    protected void shareProfileByEmail(String path) {
        log.debug("DesktopActivity::shareProfileByEmail");
        try {
            final Intent intent = new Intent(
                    android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "CSG Attachment");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // handed out through the FileProvider, as file:// links are refused since API 24
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("text/plain");
            startActivity(intent);
        } catch (Exception ex) {
            log.warn("DesktopActivity::shareProfileByEmail " + ex.toString());
        }

    }

    /**
     * Failures are swallowed, so text that cannot be stored is dropped.
     */
    public void copyToClipboard(String text) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipBoard.setText(text);
            } else {
                android.text.ClipboardManager clipBoard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipBoard.setText(text);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opened from help it shows a close button; as an automatic popup it appears only while auto
     * popup is enabled and then turns that off, so it appears once.
     */
    void showWBHelpDialog(boolean autoPop) {
        if (!autoPop) {
            log
                    .trace("DesktopActivity::showWBHelpDialog show as help");
            Bundle data = new Bundle();
            data.putBoolean("CLOSEBUTTON_SHOW", true);
            showDialog(301, data);
        } else {
            if (WbHelpDialog.isAutoPopup(this)) {
                log
                        .trace("DesktopActivity::showWBHelpDialog show as oobe");
                Bundle data = new Bundle();
                data.putBoolean("CLOSEBUTTON_SHOW", false);
                showDialog(301, data);
                WbHelpDialog.disableAutoPopup(this);
            }
        }
    }

    /**
     * The Win8 gesture page is preselected only for the automatic form with the checkbox.
     */
    final void showGestureHintDialog(boolean showChkBox) {
        final Bundle data = new Bundle();
        data.putBoolean("CHKBOX_SHOW", showChkBox);
        if (showChkBox && isWin8Streamer) {
            data.putSerializable("GESTURE_PAGE_INDEX",
                    TouchMode.WIN8_MODE);
        }
        try {
            showDialog(101, data);
        } catch (Exception e) {
        }
    }

    /**
     * Item 1 opens dialog 203 and item 2 dialog 204, each with a flag that is true when nAct is 1;
     * item 3 opens 205 with no arguments.
     */
    final void showXpadHelpItemDialog(int nItem, int nAct) {
        switch (nItem) {
            case 1: {
                Bundle data = new Bundle();
                data.putBoolean("SHOW_NEXT_ITEM", (1 == nAct));
                showDialog(203, data);
            }
            break;
            case 2: {
                Bundle data = new Bundle();
                data.putBoolean("HELP_HINT_FINISH", (1 == nAct));
                showDialog(204, data);
            }
            break;
            case 3: {
                showDialog(205);
            }
            break;
            default:
                log.error("showXpadHelpItemDialog:: No this item");
                break;
        }
    }

    /**
     * An RDP session is one whose rdpType is above 0; with no server bean the answer is false.
     */
    public boolean isRDPSession() {
        if (serverBean == null)
            return false;
        log.debug("DesktopActivity::isRDPSession -- rdpType="
                + serverBean.getRdpType());

        return (serverBean.getRdpType() > 0);
    }

    /**
     * Forwards the render view's surface and video sizes to the zoom controller.
     */
    static class ZoomCallback implements RenderView.SizeListener {
        final ZoomController zoomController;

        public ZoomCallback(ZoomController zoomController) {
            this.zoomController = zoomController;
        }

        @Override
        public void onSurfaceSize(int w, int h) {
            zoomController.setSurfaceSize(w, h);
        }

        @Override
        public void onVideoSize(int w, int h) {
            zoomController.setVideoSize(w, h);
        }

    }

    /**
     * On each zoom change it copies the pan into InputHelper and sets the input scale. Without
     * smooth video it records the largest video width and height seen; with smooth video and a
     * smaller current video, the scale is reduced by the width ratio.
     */
    private class ZoomObserver implements Observer {
        private int storedWidth = 0;
        private int storedHeight = 0;

        private int lastWidth = 0;
        private int lastHeight = 0;

        @Override
        public void update(Observable observable, Object data) {
            ZoomState state = (ZoomState) observable;
            InputHelper.setOffset(state.getPanX(), state.getPanY());

            float scaleLocal = state.getScale();
            if (isSmoothVideo) {
                if (storedWidth > state.getVideoWidth() && storedHeight > state.getVideoHeight()) {
                    if (lastWidth != state.getVideoWidth())
                        lastWidth = state.getVideoWidth();
                    if (lastHeight != state.getVideoHeight())
                        lastHeight = state.getVideoHeight();
                    // Example: a stored width of 1920, a current width of 960 and a scale of 2.0
                    // give 2.0 × 960 / 1920 = 1.0.
                    scaleLocal = state.getScale() * lastWidth / storedWidth;
                }
            } else {
                if (lastWidth < state.getVideoWidth() && lastHeight < state.getVideoHeight()) {
                    if (storedWidth < state.getVideoWidth()) storedWidth = state.getVideoWidth();
                    if (storedHeight < state.getVideoHeight()) storedHeight = state.getVideoHeight();
                }
            }

            InputHelper.setScale(scaleLocal);
        }

    }

    /**
     * Blocks on the native session status on its own thread and reports the outcome to the UI
     * handler with the status in arg1 and the result code in arg2.
     */
    private static class WaitCloseThread extends NamedThread {

        private boolean showLostDialog;
        private Message replyMessage;

        @Override
        public void run() {
            log.info("DesktopActivity::WaitCloseThread::run+");
            // Blocks until the native session ends; an interrupt from onDestroy makes it return
            // without posting.
            final int ret = JNILib.nativeSessionStatusWait();

            if (isInterrupted())
                return;

            // Result defaults to 2; -3 gives 1, or RESULT_CANCELED when the lost dialog is shown;
            // -5 gives 3; -2, -4 and other values keep 2.
            int resultCode = 2;

            switch(ret) {
                case -2:
                    log.info("DesktopActivity::WaitCloseThread::run ret=<CANCEL>");
                    break;
                case -3:
                    resultCode = !showLostDialog ?
                            1 :
                            RESULT_CANCELED;
                    log.info("DesktopActivity::WaitCloseThread::run ret=<DROP>, show connection lost dialog");
                    break;
                case -4:
                    log.info("DesktopActivity::WaitCloseThread::run ret=<PAUSE>, need reconnect antomatically");
                    break;
                case -5:
                    resultCode = 3;
                    log.info("DesktopActivity::WaitCloseThread::run ret=<SWITCH_USER>, need waiting user login");
                    break;
            }

            Message msg;

            try {
                synchronized (this) {
                    // Copies target and what from the reply message; a null reply message throws
                    // here and the result is dropped.
                    msg = Message.obtain(replyMessage);
                }
                msg.arg1 = ret;
                msg.arg2 = resultCode;
                msg.sendToTarget();
            } catch(NullPointerException ex) {
            }
            log.info("DesktopActivity::WaitCloseThread::run-");
        }

        /**
         * Synchronized because it is set on the UI thread and read on this thread.
         */
        public void setReplyMessage(Message replyMessage) {
            synchronized (this) {
                this.replyMessage = replyMessage;
            }
        }

        public void setShowLostDialog(boolean showLostDialog) {
            this.showLostDialog = showLostDialog;
        }
    }

    /**
     * Posts its own code, 111 or 112, with the keyboard type to uiHandler; the wparam show flag is
     * only logged.
     */
    class KeyboardCmdHandler implements CmdMessageReceiver.CmdListener {
        private int keyboardCmdType;
        public KeyboardCmdHandler(int keyboardCmdType) {
            this.keyboardCmdType = keyboardCmdType;
        }

        @Override
        public void onCommand(SessionCmdBean cmd) {
            boolean show = (cmd.getWparam() == 1);
            // lparam indexes the KeyboardType values, so it must be a valid ordinal.
            SoftKeyboard.KeyboardType type = SoftKeyboard.KeyboardType.values()[cmd.getLparam()];
            log.trace("Softkeyboard::VirtualKBDEventHandler::doCmdHandler show:"
                    + show + " type:" + type);

            uiHandler.sendMessage(uiHandler.obtainMessage(keyboardCmdType,
                    type));
        }
    }

    /**
     * Upgrades the xpad profiles off the UI thread behind a non-cancelable progress dialog, then
     * resends a copy of the message passed as its first argument.
     */
    class XpadProfileUpgradeTask extends AsyncTask<Message, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Message pendingMessage;

        @Override
        protected void onPreExecute() {
            log.trace("DesktopActivity::XpadProfileUpgradeThread::onPreExecute");
            progressDialog =  new RefreshProgressDialog(DesktopActivity.this);
            progressDialog.setMessage(getText(R.string.initpassword_diag_title));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Message... message) {
            log.trace("DesktopActivity::XpadProfileUpgradeThread::doInBackground+");

            pendingMessage = message[0];

            ProfileManager.doUpgradeProfiles(DesktopActivity.this);

            log.trace("DesktopActivity::XpadProfileUpgradeThread::doInBackground-");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            log.trace("DesktopActivity::XpadProfileUpgradeThread::onPostExecute+ result:" + result);
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }

            // A cancelled task still dismisses the dialog but does not send the pending message.
            if (isCancelled()) {
                return;
            }

            if (pendingMessage != null) {
                Message.obtain(pendingMessage).sendToTarget();
            }
        }
    }

    /**
     * Marks the server as a Win8 streamer, posts message 106 and tells the control panel.
     */
    class Win8StreamerHandler implements CmdMessageReceiver.CmdListener {

        @Override
        public void onCommand(SessionCmdBean cmd) {
            isWin8Streamer = true;
            uiHandler.sendEmptyMessage(106);
            sessionHandler.setWin8Streamer(isWin8Streamer);
        }
    }

    /**
     * Reads exactly the announced number of bytes from the native data channel, drops the message
     * if fewer or more come back, and copies the UTF-8 text after the header to the local
     * clipboard.
     */
    class ClipboardDataHandler implements DataMessageReceiver.DataListener {

        @Override
        public void onData(SessionDataBean data) {
            try {
                int dataSize = data.getDatasize();

                log.debug("ReadDataThread::run msgType clipboard "+ data.getMsgType());
                byte[] buf = new byte[dataSize];

                // A size smaller than the header makes the String constructor throw, and the catch
                // drops that message too.
                if (dataSize != JNILib.nativeGetDataChannel(buf, dataSize)) {
                    return;
                }
                // skip the 136-byte header before the clipboard text
                String ss = new String(buf, 8 * 17, dataSize - 8 * 17, StandardCharsets.UTF_8);
                log.trace("ReadDataThread::run msgType clipboard string " + ss);
                copyToClipboard(ss);
            } catch (Exception ee) {
                return;
            }
        }
    }
}
