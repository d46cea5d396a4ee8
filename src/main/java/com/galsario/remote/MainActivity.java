/*
 * This activity is the home screen that lists servers found by discovery, keeps that list
 * refreshed, and connects to the server the user picks. Probe results come back through update()
 * from ServerListProbe. RefreshScheduler repeats probes by queuing message 1030 on uiHandler,
 * while scheduleRefresh posts a separate pendingRefresh runnable. connectToServer packs the chosen
 * servers and flags into message 1 for uiHandler. onProgressStart takes such a bundle, shows
 * progress dialog 100 and starts the ConnectManager, and handleError turns each result code into a
 * dialog, a toast, a desktop launch or cleared credentials. Lifecycle callbacks register and
 * unregister receivers and observers in pairs, and the auto-connect flags survive recreation
 * through the saved instance state.
 */
package com.galsario.remote;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.bean.ConnectionFlags;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.cloud.portal.FulongUserHolder;
import com.galsario.remote.cloud.xml.FulongInfo;
import com.galsario.remote.cloud.xml.FulongNotification;
import com.galsario.remote.cloud.xml.FulongOptions;
import com.galsario.remote.cloud.xml.FulongUser;
import com.galsario.remote.connect.ConnectManager;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.connect.ProgressHandler;
import com.galsario.remote.connect.WakeOnLanAgent;
import com.galsario.remote.dialog.ConnectionProgressDialog;
import com.galsario.remote.dialog.CredentialDialog;
import com.galsario.remote.dialog.LoginErrorDialog;
import com.galsario.remote.dialog.PasswordDialog;
import com.galsario.remote.dialog.PersonalCodeDialog;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.SocialAlertDialog;
import com.galsario.remote.dialog.TrackpadHintDialog;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.PlayerThread;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.AutoConnectPrefs;
import com.galsario.remote.preference.RemoteMorePreference;
import com.galsario.remote.preference.pad.PreferenceMore;
import com.galsario.remote.preference.pad.PreferenceSettings;
import com.galsario.remote.serverlist.ServerListAdapter;
import com.galsario.remote.serverlist.ServerListItem;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.serverlist.ServerListView;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.dialog.WizardDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an Observer of ServerListProbe in onCreate and removed in onDestroy; update()
 * branches on the kind of payload each notification carries.
 */
public class MainActivity extends Activity implements Observer {
    final static Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * NetworkReceiver's memory of the last connectivity result. It stays UNKNOWN until the first
     * broadcast arrives, and FALSE marks a drop so that the next connected event can trigger an
     * immediate probe.
     */
    private enum NetworkStatus {
        NT_STATUS_UNKNOWN, NT_STATUS_TRUE, NT_STATUS_FALSE
    }

    private LinearLayout notificationLayout;

    /**
     * Most recent task started by wakeUpAndConnect; resetConnectionState cancels it with
     * interruption allowed.
     */
    private WakeUpTask wakeUpTask;

    ServerListView serverListView = null;
    ServerListAdapter serverListAdapter = null;
    private ServerListProbe serverListManager = null;
    /**
     * Hides offline servers. onStart enables it when the preferences say offline servers should
     * not be shown. Under the Ste policy it is wrapped inside filterCallback, so both filters
     * apply together.
     */
    private ServerListItem.OfflineFilter listSelectionCallback = null;

    private ServerListItem.ModeFilter filterCallback = null;

    /**
     * True while a probe round is running. refreshMenuState and onPrepareOptionsMenu use it to
     * swap the refresh button for a spinner, and onRefreshTick clears it when "probe-finished"
     * arrives.
     */
    boolean refreshing = false;

    /**
     * 3 * 60 * 1000 = 180000 ms. scheduleRefresh uses this delay when it is passed -1.
     */
    private final int refreshTimeoutMs = 3 * 60 * 1000;

    private final int hintStepCount = 5;

    private final SessionContext.VideoMode sessionContext = new SessionContext.VideoMode(1, 1);
    /**
     * Allows the rating check once per activity instance. showRatingIfNeeded clears it after its
     * first run, and it is saved as "bShowRatingDlg" so a recreated activity does not ask again.
     */
    private boolean showRatingDialog = true;

    private ImageButton refreshButton;
    private ProgressBar progressBar;
    private ImageButton notificationButton;

    private MenuItem filterMenuItem;

    /**
     * In this class it is only written to and read from the saved instance state, under
     * "mLoginState".
     */
    LoginState.LoginStatus loginState;

    /**
     * A ProgressHandler built from uiCallback in initHandlers. It carries message 1030 for
     * periodic refresh and message 1 for connection requests, and it runs the posted runnables
     * (pendingRefresh, the wake timeout, dialog tasks).
     */
    Handler uiHandler;
    /**
     * Given to the credential, password and personal-code dialogs in onPrepareDialog so they can
     * send their input back through serviceCallback.
     */
    private CallbackHandler serviceHandler;

    ConnectManager serverSession;
    /**
     * The server the activity is waiting for. autoConnectToUuid sets a bean holding only a uid,
     * and wakeUpAndConnect stores a clone of the item's best server. onServerProbed connects once
     * a probed online server has the same uid.
     */
    ServerBean selectedServer;
    /**
     * List item of the most recent connection attempt. handleError and reconnectLastServer work on
     * it, and it stays set after the desktop session returns so that a reconnect can reuse it.
     */
    ServerListItem connectingServer;
    private ConnectionFlags connectOption;
    private PlayerThread playerThread;
    private LinearLayout refreshLayout;
    /**
     * Set to true by exitApp. From then on loginIfNeeded returns without starting a cloud login.
     */
    private Boolean loggingOut = false;

    private CloudAccess accountStore;

    private RelativeLayout mainLayout = null;
    private AppPreferences preferences = null;
    private AutoConnectPrefs autoConnectStore = null;
    private WakeOnLanAgent wakeConnection = null;

    /**
     * True while the activity waits for a woken server. setFastRefresh keeps it in step with the
     * 30 s probe interval, and onServerProbed only reacts to probe results while it or
     * autoConnecting is set.
     */
    boolean fastRefresh = false;
    /**
     * Set by autoConnectToUuid. It is cleared either when onServerProbed finds the target online
     * or when a probe round ends without a match, in which case onRefreshTick shows dialog 103.
     */
    boolean autoConnecting = false;
    /**
     * Starts true. onCreate narrows it to the "IS_AUTO_SIGNIN" intent extra, and every onResume
     * sets it to false at the end, so a stored auto-connect target is tried only on the first
     * resume that still has it set.
     */
    private boolean autoConnectEnabled = true;

    /**
     * 120 * 1000 = 120000 ms, the normal gap between periodic probe rounds.
     */
    private final int defaultRefreshMs = 120 * 1000;

    /**
     * Set only under the Ste policy in onCreate. onCreateOptionsMenu either restores the checked
     * filter item or hides and disables the filter menu depending on this flag.
     */
    private boolean filterEnabled = false;

    private boolean windowFocused = false;
    /**
     * Records that a reconnect was asked for while the window lacked focus. onWindowFocusChanged
     * carries out the reconnect and clears the flag once focus returns.
     */
    private boolean autoConnectOnFocus = false;

    /**
     * Holds the periodic probe timer, which is message 1030 on uiHandler. It is separate from
     * pendingRefresh, which scheduleRefresh manages.
     */
    RefreshScheduler refreshScheduler = new RefreshScheduler();

    /**
     * Set by scheduleRefresh and cleared by cancelRefreshTimer.
     */
    boolean refreshPending = false;

    private LoginManager cloudManager;
    /**
     * The runnable that scheduleRefresh posts with a delay and cancelRefreshTimer removes. Because
     * it is a single instance, removeCallbacks can find it again.
     */
    private Runnable pendingRefresh = new MainActivityCallTask(this);
    private DataSetObserver dataObserver = new ServerListDataObserver(this);
    /**
     * Posted 120 s after a wake request by scheduleWakeTimeout, and removed by cancelWakeTimeout
     * when the connection attempt is reset.
     */
    private Runnable wakeTimeoutRunnable = new ConnectTimeoutTask(this);
    /**
     * Registered in onResume and unregistered in onPause and again in onDestroy. The second
     * unregister lands in the catch inside unregisterNetworkReceiver.
     */
    protected NetworkReceiver networkReceiver = new NetworkReceiver();
    private LoginManager.LoginObserver cloudListener = new ActivityStateHandler(this);
    private Observer sessionObserver = new SessionErrorObserver(this);
    private Handler.Callback uiCallback = new MainMessageHandler(this);
    private Handler.Callback serviceCallback = new CredentialMessageHandler(this);
    private Observer sessionStateObserver = new SessionStateObserver(this);

    public MainActivity() {
    }

    /**
     * Inner class, so it reads and writes the activity's refreshing, autoConnecting and uiHandler
     * directly. refreshDue records whether a finished probe round should queue the next one.
     */
    class RefreshScheduler {
        final MainActivity activity = MainActivity.this;
        private HintPanel hintView;
        /**
         * 刷新时间隔离时间（120秒）
         */
        private int refreshIntervalMs = defaultRefreshMs;

        private boolean refreshDue = false;

        /**
         * Clearing refreshDue stops onRefreshTick from queuing another round, and removing message
         * 1030 drops any round already waiting. Both steps are needed to stop the cycle.
         */
        void cancelPendingRefresh() {
            logger.trace("");
            refreshDue = false;
            uiHandler.removeMessages(1030);
        }

        /**
         * Rescheduling needs both a pending request and a policy whose showsHelp() is true. Under
         * a policy that returns false, each probe round ends the cycle.
         */
        private boolean isRefreshDue() {
            return refreshDue && ProductPolicy.PolicyProvider.getPolicy().showsHelp();
        }

        /**
         * Runs when ServerListProbe reports "probe-finished". It ends the refreshing state, may
         * trigger a relogin, queues the next round, and resolves a pending auto-connect as failed.
         */
        private void onRefreshTick() {
            if (refreshing) {
                refreshing = false;
                refreshMenuState();
                if (ProductPolicy.PolicyProvider.isSte()) {
                    CloudAccess accessor = CloudAccess.getInstance(getApplicationContext());
                    FulongOptions options = accessor.getOptions();
                    // Under the Ste policy, a relogin option equal to 1 posts a ReloadTask after
                    // each finished probe round that was marked as refreshing.
                    if (null != options && 1 == options.getRelogin()) {
                        uiHandler.post(new ReloadTask(this));
                    }
                }
            }
            // Queues the next round after refreshIntervalMs, which is 120000 ms normally or 30000
            // ms while fastRefresh is on.
            if (isRefreshDue()) {
                scheduleRefreshIn(-1);
            }
            // If auto-connect is still pending when a round ends, onServerProbed never matched the
            // target, so the progress dialog 100 gives way to the failure dialog 103. Each call is
            // wrapped because dismissDialog throws when that dialog was never shown.
            if (autoConnecting) {
                try {
                    dismissDialog(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    showDialog(103);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                autoConnecting = false;
            }
        }

        private void setHintView(HintPanel hintView) {
            this.hintView = hintView;
        }

        private void setRefreshInterval(int millis) {
            refreshIntervalMs = millis;
        }

        /**
         * A delay of -1 means refreshIntervalMs. If message 1030 is already queued, the call
         * returns without shortening or extending it, so callers that want a sooner run call
         * cancelPendingRefresh first, as refreshServers and WakeUpTask.onPostExecute do. Example:
         * with a 120000 ms message pending, scheduleRefreshIn(10000) alone changes nothing.
         */
        void scheduleRefreshIn(long delayTime) {
            logger.trace("delayTime:{}", delayTime);
            // a refresh is already pending, do not queue another one
            if (uiHandler.hasMessages(1030)) {
                logger.trace("exist a pending refresh message, skip");
                return;
            }
            refreshDue = true;
            if (delayTime == -1) {
                delayTime = refreshIntervalMs;
            }
            uiHandler.removeMessages(1030);
            uiHandler.sendEmptyMessageDelayed(1030, delayTime);
        }

        /**
         * Drops to onNetworkLost if connectivity is gone. Otherwise it shows the loading hint,
         * marks refreshing, starts probes, and stamps lastEventTime, so NetworkReceiver measures
         * its 5 s gap from this moment.
         */
        final void onNetworkRestored() {
            logger.trace("+");
            if (!NetworkUtils.isNetworkConnected(MainActivity.this)) {
                onNetworkLost();
                return;
            }
            // showEmpty calls the state's onFailed. From HiddenState or EmptyState this moves to
            // RefreshingState, which shows only the loading hint; from the other states nothing
            // changes.
            hintView.showEmpty();
            refreshing = true;
            // The flag from LoginManager.isLoginNeeded() tells the probe which set of probes to
            // start.
            serverListManager.startProbes(LoginManager.isLoginNeeded());
            networkReceiver.lastEventTime = new Date().getTime();
            refreshMenuState();
            logger.trace("-");
        }

        /**
         * true calls showRefreshing, which fires onRefreshEnd: RefreshingState and ListShownState
         * move to EmptyState. false calls showDisconnected, which fires onRefreshStart:
         * HiddenState, EmptyState and RefreshingState move to ListShownState.
         */
        void showRefreshState(boolean refreshing) {
            if (refreshing)
                hintView.showRefreshing();
            else
                hintView.showDisconnected();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
     * onPause and onDestroy both call this, so the exception is expected and caught.
     */
    private void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 11 and above it invalidates the options menu so that onPrepareOptionsMenu redraws the
     * spinner and the notification icon. Below that it updates the custom title views directly;
     * each findViewById result is null-checked before use.
     */
    final void refreshMenuState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        } else {
            if (!refreshing) {
                if (null != refreshButton)
                    refreshButton.setVisibility(View.VISIBLE);
                if (null != progressBar)
                    progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (null != refreshButton)
                    refreshButton.setVisibility(View.INVISIBLE);
                if (null != progressBar)
                    progressBar.setVisibility(View.VISIBLE);
            }
            if (null != notificationLayout && null != notificationButton) {
                if (FulongUserHolder.hasNotification()) {
                    notificationLayout.setVisibility(View.VISIBLE);
                    notificationButton
                            .setImageResource(R.drawable.user_notification_hint);
                } else {
                    notificationLayout.setVisibility(View.GONE);
                }
                // Checked after the notification test so that the fatal icon wins when both
                // conditions hold.
                if (LoginManager.isLoginNeeded()) {
                    notificationLayout.setVisibility(View.VISIBLE);
                    notificationButton
                            .setImageResource(R.drawable.user_notification_hint_fatal);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.trace("requestCode:{}, resultCode:{}", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                // Counts finished sessions; showRatingIfNeeded compares this count against
                // multiples of 5.
                preferences.setTimes(preferences.getTimes() + 1);
                serverSession.stop();
                try {
                    // Stops the PlayerThread and waits for it to end. Setting the field to null in
                    // finally lets the next launchDesktop create a new thread even if join was
                    // interrupted.
                    playerThread.interrupt();
                    playerThread.join();
                } catch (Exception e) {
                    // ignore error if any
                } finally {
                    playerThread = null;
                }

                if (!AppConfig.isProductionServer()) {
                    ProfileManager.setNeedUpgrade(this, true);
                }

                // Stores the uid of the server just used so that a later start with auto-connect
                // can find it. A missing selected server surfaces as the NullPointerException
                // caught here.
                try {
                    ServerBean bean = serverSession.getSelectedServer();
                    String uuid = bean.getUid();
                    autoConnectStore.setAutoConnectUuid(uuid);
                } catch (NullPointerException e) {
                    logger.error("save ServerBean for auto connect failed", e);
                }
                // A TouchMode passed back by the desktop is stored on the item, and that item's
                // best server is probed again.
                if (data != null) {
                    SessionEventHandler.TouchMode touchMode = (SessionEventHandler.TouchMode) data.getExtras()
                            .getSerializable("TouchMode");
                    if (touchMode != null) {
                        try {
                            connectingServer.setTouchMode(touchMode, getApplicationContext());
                            serverListManager.probeServer(connectingServer.getBestServer());
                        } catch (Exception e) {
                            logger.warn("MainActivity::onActivityResult exception:\n", e);
                        }
                    }
                }

                if (null != this.connectingServer)
                    this.connectingServer.clearPassword();
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                    // eat exception
                }

                // 1 offers dialog 12 only when a network is present. 2 falls through to 3 except
                // under the Ste policy. 3 reconnects now, or waits for focus through
                // autoConnectOnFocus. 4 exits to login with logout. 5 shows the idle timeout
                // toast.
                switch (resultCode) {
                    default:
                        break;
                    case 0:
                        break;
                    case 1:
                        if (NetworkUtils.isNetworkConnected(this))
                            showDialog(12);
                        break;
                    case 2:
                        if (ProductPolicy.PolicyProvider.isSte()) {
                            break;
                        }
                        // fall through
                    case 3:
                        if (windowFocused) {
                            reconnectLastServer();
                            autoConnectOnFocus = false;
                        } else {
                            autoConnectOnFocus = true;
                        }
                        break;
                    case 4:
                        exitApp(true, false);
                        break;
                    case 5:
                        logger.debug("Session terminated due to idle timeout...");
                        Toast.makeText(this,
                                getString(R.string.idle_timeout_notification),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case 1:
                // A settings result of 1 returns to the login screen with logout; any other result
                // reapplies the connection options the user may have changed.
                if (resultCode == 1) {
                    AppConfig.launchLogin(this, true, false);
                } else {
                    ConnectManager.applyOptions(getApplicationContext());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The list's margins depend on the screen, so they are applied again after rotation or
        // resize.
        serverListView.applyMargins();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        logger.trace("+");
        super.onCreate(savedInstanceState);
        JNILib.nativeDiscoveryInit();
        {
            accountStore = CloudAccess.getInstance(getApplicationContext());
            preferences = new AppPreferences(getApplicationContext());
            // Auto-connect data is kept per cloud client id, so each account has its own stored
            // target.
            autoConnectStore = new AutoConnectPrefs(
                    getApplicationContext(),
                    accountStore.getClientId());
            final DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            AppConfig.setDisplayMetrics(metric);
            logDensity(metric);
            final Display display = getWindowManager().getDefaultDisplay();
            DisplayUtils.applyDisplayMetrics(display, this.getApplicationContext());
        }
        // When the intent has no extras, getExtras() returns null and the resulting exception is
        // swallowed, which leaves autoConnectEnabled true.
        try {
            if (this.autoConnectEnabled) {
                this.autoConnectEnabled = getIntent().getExtras().getBoolean("IS_AUTO_SIGNIN", false);
            }
        } catch (Exception e) {
        }

        // API 11 and above use the action bar. Older versions need requestWindowFeature before
        // setContentView, which Android requires, and then set the custom title layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setContentView(R.layout.main);

            final ActionBar actionBar = this.getActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            DisplayUtils.styleActionBar(this, actionBar);
            DisplayUtils.setupActionBar(this, actionBar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                actionBar.setHomeButtonEnabled(false);
            }
        } else {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            this.setContentView(R.layout.main);
            this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title);
        }

        this.cloudManager = LoginManager.getInstance(getApplicationContext());
        this.serverListManager = ServerListProbe.getInstance(getApplicationContext());
        this.serverListManager.addObserver(this);
        this.listSelectionCallback = new ServerListItem.OfflineFilter();
        this.serverListAdapter = new ServerListAdapter(this, this.serverListManager.getProbes(),
                this.serverListManager.getDataSetObservable());
        this.serverListAdapter.registerDataSetObserver(this.dataObserver);
        this.serverListAdapter.setRefreshListener(new ServerListRefreshListener(this));
        // Under the Ste policy the offline filter sits inside a ModeFilter, so server type and
        // offline state filter the list together.
        if (ProductPolicy.PolicyProvider.isSte()) {
            this.filterCallback = new ServerListItem.ModeFilter(this.listSelectionCallback);
            this.filterEnabled = true;
            this.serverListAdapter.setFilter(this.filterCallback);
        } else {
            this.serverListAdapter.setFilter(this.listSelectionCallback);
        }
        this.serverListAdapter.setPositionListener(new ActivityPoster(this));
        this.serverSession = ConnectManager.getInstance();
        this.initHandlers();
        this.initViews();
        this.initListeners();

        ConnectManager.applyOptions(getApplicationContext());
        ConnectManager.initTracking(getApplicationContext());

        // When LoginManager.isLoginNeeded() returns true, this posts pendingRefresh with no delay.
        this.refreshIfLoggedIn();
        logger.trace("-");
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            default:
                break;
            case 3:
                dialog = new PasswordDialog(this);
                break;

            case 5:
                dialog = new CredentialDialog(this);
                break;

            case 6:
                dialog = new PersonalCodeDialog(this);
                break;

            case 10:
            case 23:
                // Ids 10 and 23 share one dialog class, which receives the id so it can tell them
                // apart.
                dialog = new SocialAlertDialog(this, this, id);
                break;

            case 12:
                return new AlertDialog.Builder(this).setTitle(R.string.app_soliton)
                        .setMessage(R.string.connection_lost)
                        .setCancelable(false)
                        .setPositiveButton(R.string.connection_lost_positive,
                                new ShareRequestClickListener(this))
                        .setNegativeButton(R.string.connection_lost_negative,
                                new MainNoOpClickListener2(this)).create();

            case 15: {
                String targetUrl = "http://www.vendor.example";
                String tmp = String.format(getResources().getString(
                        R.string.prompt_streamer_need_upgrade_content), targetUrl);
                return new AlertDialog.Builder(this).setTitle(R.string.prompt_streamer_need_upgrade_title)
                        .setMessage(tmp)
                        .setNegativeButton(R.string.cancel_button, new MainNoOpClickListener3(this))
                        .create();
            }

            case 27:
                dialog = new LoginErrorDialog(this, id);
                break;

            case 29:
                dialog = new ConfirmDialogClickListener(this, this);
                break;

            case 100:
                dialog = new ConnectionProgressDialog(this);
                dialog.setOnCancelListener(new MainCancelListener(this));
                dialog.setOnDismissListener(new MainDismissListener(this));
                return dialog;

            case 101:
                return new AlertDialog.Builder(this).setTitle(R.string.prompt_streamer_occupied_title)
                        .setMessage(R.string.prompt_streamer_occupied_content)
                        .setNegativeButton(R.string.ok_button, new MainNoOpClickListener1(this))
                        .create();

            case 102:
                dialog = new SessionHintsDialog(this, true);
                dialog.setOnDismissListener(new MainRemoveDialogListener(this));
                break;

            case 103:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.auto_connect_failed_message)
                        .setPositiveButton(R.string.ok_button, new MainNoOpClickListener6(this))
                        .create();

            case 104:
                dialog = new TrackpadHintDialog(this);
                break;

            case 106:
                dialog = new WizardDialog(this);
                break;

            case 108:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.wakeup_and_connect)
                        .setPositiveButton(R.string.ok_button, new MainRetryClickListener(this))
                        .setNegativeButton(R.string.cancel_button, new MainNoOpClickListener4(this))
                        .create();

            case 109:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.wakeup_and_connect_failed)
                        .setPositiveButton(R.string.ok_button, new MainNoOpClickListener5(this))
                        .create();

            case 110: {
                int messageId = AppConfig.isEnterprise()
                        ? R.string.oobe_login_diag_network_err_text
                        : R.string.oobe_login_diag_err_text;
                return new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.cloud_access_timeout_title))
                        .setMessage(getString(messageId))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new MainNoOpClickListener7(this))
                        .create();
            }

            case 111:
            case 112:
                // Ids 111 and 112 share one alert. For 111 the user's notification text replaces
                // the default message when that text is non-empty; for 112 onPrepareDialog can
                // replace the title and message under the Ste policy.
                String alertMessage = getString(
                        R.string.oobe_logintimeout_firsttime_diag_err_desc);
                // only the notification dialog shows the portal's notification text
                if (id == 111) {
                    FulongUser user = FulongUserHolder.getUser();
                    if (null != user) {
                        FulongNotification notification = user.getNotification();
                        if (null != notification) {
                            FulongInfo info = notification
                                    .getInfo();
                            String reminderText = null;
                            if (null != info) {
                                reminderText = info.getText();
                                if (null != reminderText && !TextUtils.isEmpty(reminderText)) {
                                    alertMessage = reminderText;
                                }
                            }
                        }
                    }
                }

                args.getInt("taskstate", -1);
                int diagTitle = 0;
                if (ProductPolicy.PolicyProvider.isSte()) {
                    diagTitle = R.string.cloud_access_timeout_title;
                } else {
                    diagTitle = R.string.oobe_logintimeout_diag_title;
                }
                AlertDialog alert = new AlertDialog.Builder(this).setTitle(getString(diagTitle))
                        .setMessage(alertMessage)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button),
                                new MainNoOpClickListener8(this))
                        .create();
                // Every dismissal of 111 or 112 runs this listener with false.
                alert.setOnDismissListener(new MainDismissWithFlagListener(this, false));
                dialog = alert;
                break;

            case 113:
                int title = R.string.oobe_logintimeout_diag_title;
                if (ProductPolicy.PolicyProvider.isSte()) {
                    title = R.string.cloud_access_timeout_title;
                }
                dialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(getString(R.string.oobe_login_diag_not_allow_text))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.ok_button),
                                new MainDismissClickListener(this)).create();
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final MenuInflater inflater = this.getMenuInflater();
            inflater.inflate(ProductPolicy.PolicyProvider.getPolicy().getMenuRes(), menu);
            {
                final MenuItem menuItem = menu.findItem(R.id.menu_refresh);
                final View actionView = menuItem.getActionView();
                actionView.setOnClickListener(new SecondaryClickListener(this));
            }
            if (ProductPolicy.PolicyProvider.isSte()) {
                filterMenuItem = menu.findItem(R.id.menu_filter);
                if (filterEnabled) {
                    final int filterState = this.preferences.getSteListFilter();

                    switch (filterState) {
                        default:
                            break;
                        case 0:
                            menu.findItem(R.id.filter_all).setChecked(true);
                            break;
                        case 1:
                            menu.findItem(R.id.filter_computer).setChecked(true);
                            break;
                        case 2:
                            menu.findItem(R.id.filter_group).setChecked(true);
                            break;
                        case 3:
                            menu.findItem(R.id.filter_rdp).setChecked(true);
                            break;
                        case 4:
                            menu.findItem(R.id.filter_rds).setChecked(true);
                            break;
                    }
                } else {
                    filterMenuItem.setVisible(false);
                    filterMenuItem.setEnabled(false);
                }
            }
        } else {
            final MenuInflater inflater = this.getMenuInflater();
            inflater.inflate(R.menu.option_main_menu, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        logger.debug("+, isFinishing:{}", this.isFinishing());
        if (null != this.serverListManager) {
            this.serverListManager.deleteObserver(this);
        }
        this.unregisterNetworkReceiver();
        if (this.isFinishing()) {
            this.cloudManager.logout();
        }
        this.serverSession.deleteObservers();
        cancelRefreshTimer();
        JNILib.nativeDiscoveryClose(this.isFinishing());
        logger.debug("-");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.serverListAdapter.collapseOthers(null);

        switch (item.getItemId()) {
            default:
                break;

            case R.id.menu_refresh:
                this.refreshServers();
                break;

            case R.id.menu_contact:
                openContact();
                break;

            case R.id.menu_settings:
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent = new Intent(MainActivity.this, PreferenceSettings.class);
                } else {
                    intent = new Intent(MainActivity.this,
                            com.galsario.remote.preference.PreferenceSettings.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForResult(intent, 1);
                break;

            case R.id.menu_notification:
                // Opens the settings screen for this API level with "showNotification" set.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    intent = new Intent(MainActivity.this,
                            com.galsario.remote.preference.PreferenceSettings.class);
                } else {
                    intent = new Intent(MainActivity.this, PreferenceSettings.class);
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("showNotification", true);
                intent.putExtras(bundle);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForResult(intent, 1);
                break;

            case R.id.menu_more:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent = new Intent(MainActivity.this, PreferenceMore.class);
                } else {
                    intent = new Intent(MainActivity.this, RemoteMorePreference.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                break;

            // Each filter item persists its index, 0 for all through 4, through setFilter. It
            // checks itself so that the radio group shows the choice at once.
            case R.id.filter_all:
                item.setChecked(true);
                setFilter(0);
                break;
            case R.id.filter_computer:
                item.setChecked(true);
                setFilter(1);
                break;
            case R.id.filter_group:
                item.setChecked(true);
                setFilter(2);
                break;
            case R.id.filter_rdp:
                item.setChecked(true);
                setFilter(3);
                break;
            case R.id.filter_rds:
                item.setChecked(true);
                setFilter(4);
                break;

            case R.id.menu_share_this:
                shareApp();
                break;

        }
        return true;
    }

    @Override
    protected void onPause() {
        logger.trace("+");

        JNILib.nativeSetOption(11, 1);

        this.unregisterNetworkReceiver();
        refreshScheduler.cancelPendingRefresh();
        logger.trace("-");

        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
            case 100:
                ((ConnectionProgressDialog) dialog).prepareDialog(args);
                break;
            case 5:
                ((CredentialDialog) dialog).bind(args, serviceHandler);
                break;
            case 3:
                ((PasswordDialog) dialog).configure(args, serviceHandler);
                break;
            case 6:
                ((PersonalCodeDialog) dialog).configure(args, this.serviceHandler);
                break;
            // Turns any addresses or numbers in the not-allowed text into tappable links each time
            // it is shown.
            case 113: {
                TextView tvMessage = (TextView) dialog.findViewById(android.R.id.message);
                if (tvMessage != null) {
                    Linkify.addLinks(tvMessage, Linkify.ALL);
                    tvMessage.setAutoLinkMask(Linkify.ALL);
                }
            }
            break;
            case 112:
                // Only under the Ste policy and with args present: the title becomes the
                // certificate warning, and a non-empty "errMsg" replaces the message.
                if (ProductPolicy.PolicyProvider.isSte()) {
                    if (null != args) {
                        AlertDialog alert = (AlertDialog) dialog;
                        alert.setTitle(R.string.ssl_certificate_warning_title);
                        String errMsg = args.getString("errMsg", "");
                        if (!TextUtils.isEmpty(errMsg)) {
                            alert.setMessage(errMsg);
                        }
                    }
                }
                break;

            case 106:
                ((WizardDialog) dialog).bindArguments(args);
                break;

            case 102:
                ((SessionHintsDialog) dialog).restoreState(args);
                break;

            case 104:
                ((TrackpadHintDialog) dialog).bindContent(args);
                break;
            case 17:
                ((ProxyAuthDialog) dialog).prepare(args);
                break;
            // Resets the title and message on every show, replacing the message chosen in
            // onCreateDialog with cloud_access_timeout_text2.
            case 110: {
                AlertDialog alert = (AlertDialog) dialog;
                alert.setTitle(getString(
                        R.string.cloud_access_timeout_title));
                alert.setMessage(getString(R.string.cloud_access_timeout_text2));

            }
            break;
            case 29: {
                if (args != null) {
                    String message = args.getString("Message");
                    // A null or empty Message shows the dialog's general text, not the last one.
                    ((AlertDialog) dialog).setMessage(TextUtils.isEmpty(message)
                            ? getString(R.string.api_err_diag_desc) : message);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ProductPolicy.PolicyProvider.getPolicy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!refreshing) {
                menu.findItem(R.id.menu_refresh).getActionView()
                        .findViewById(R.id.f_progressbar).setVisibility(View.INVISIBLE);
                menu.findItem(R.id.menu_refresh).getActionView()
                        .findViewById(R.id.f_refresh).setVisibility(View.VISIBLE);
            } else {
                menu.findItem(R.id.menu_refresh).getActionView()
                        .findViewById(R.id.f_progressbar).setVisibility(View.VISIBLE);
                menu.findItem(R.id.menu_refresh).getActionView()
                        .findViewById(R.id.f_refresh).setVisibility(View.INVISIBLE);
            }

            if (FulongUserHolder.hasNotification()) {
                menu.findItem(R.id.menu_notification)
                        .setIcon(R.drawable.user_notification_hint);
                menu.findItem(R.id.menu_notification).setVisible(true);
            } else {
                menu.findItem(R.id.menu_notification).setVisible(false);
            }
            if (LoginManager.isLoginNeeded()) {
                menu.findItem(R.id.menu_notification)
                        .setIcon(R.drawable.user_notification_hint_fatal);
                menu.findItem(R.id.menu_notification).setVisible(true);
            }
        }
        if (!AppConfig.isGooglePlay() || AppConfig.isEnterprise()) {
            menu.findItem(R.id.menu_share_this).setVisible(false);
        }
        if (AppConfig.isEnterprise()) {
            menu.findItem(R.id.menu_contact).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        this.selectedServer = (ServerBean) savedInstanceState.getSerializable("serverbean");
        this.showRatingDialog = savedInstanceState.getBoolean("bShowRatingDlg");
        this.autoConnectEnabled = savedInstanceState.getBoolean("mAutoConnectModeEnable");
        this.windowFocused = savedInstanceState.getBoolean("mWindowHasFocus");
        this.autoConnectOnFocus = savedInstanceState.getBoolean("mAutoConnectWhenHasFocus");
        this.loginState = (LoginState.LoginStatus) savedInstanceState.getSerializable("mLoginState");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.trace("+");

        registerNetworkReceiver(false);
        if (LoginManager.isLoginNeeded()) {
            // Same immediate pendingRefresh as refreshIfLoggedIn, repeated on each resume.
            scheduleRefresh(0L);
        }

        JNILib.nativeSetOption(11, 0);

        if (!NetworkUtils.isNetworkConnected(this) && AppConfig.isEnterprise()) {
            exitApp(false, false);
        } else if (ProductPolicy.PolicyProvider.isSte()) {
            ((RemoteApp) this.getApplicationContext()).getSession().stop();
        } else if (!AppConfig.isEnterprise()) {
            this.showRatingIfNeeded();
        }
        // Auto-connect needs the user preference, the one-shot flag and a stored uid. Clearing the
        // flag afterwards keeps later resumes from reconnecting.
        if (preferences.getAutoConnect() && autoConnectEnabled) {
            final String uuid = autoConnectStore.getAutoConnectUuid();
            if (!TextUtils.isEmpty(uuid)) {
                this.autoConnectToUuid(uuid);
            }
        }
        autoConnectEnabled = false;
        logger.trace("-");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("serverbean", this.selectedServer);
        outState.putBoolean("bShowRatingDlg", this.showRatingDialog);
        outState.putBoolean("mAutoConnectModeEnable", this.autoConnectEnabled);
        outState.putBoolean("mWindowHasFocus", this.windowFocused);
        outState.putBoolean("mAutoConnectWhenHasFocus", autoConnectOnFocus);
        outState.putSerializable("mLoginState", this.loginState);
        logger.trace("outState:{}", outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.trace("+");
        this.serverListManager.startProbe();
        boolean shouldEnableOfflineFilter = !preferences
                .getShowOffline();
        this.listSelectionCallback.setEnabled(shouldEnableOfflineFilter);

        if (ProductPolicy.PolicyProvider.isSte() && null != this.filterCallback) {
            final int filterState = this.preferences.getSteListFilter();
            this.filterCallback.setMode(filterState);
            // Mode 0 shows every server, so the mode filter is switched off in that case.
            this.filterCallback.setEnabled(filterState != 0);
        }

        this.serverListAdapter.refreshIfNotEmpty();

        this.cloudManager.addObserver(cloudListener);
        this.serverSession.addObserver(sessionObserver);
        IdleDetector session = ((RemoteApp) getApplicationContext())
                .getSession();
        if (null != session) {
            session.addObserver(sessionStateObserver);
        }

        logger.trace("-");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("+");

        this.serverListManager.stopProbe();

        this.cloudManager.removeObserver(this.cloudListener);
        this.serverSession.deleteObserver(this.sessionObserver);

        IdleDetector session = ((RemoteApp) getApplicationContext())
                .getSession();
        if (null != session) {
            session.deleteObserver(sessionStateObserver);
        }

        logger.trace("-");
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        Rect rect = new Rect();
        this.serverListView.getHitRect(rect);

        if (!rect.contains((int) pEvent.getX(), (int) pEvent.getY()))
            this.serverListAdapter.collapseOthers(null);
        return super.onTouchEvent(pEvent);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        logger.trace("");
        if (ProductPolicy.PolicyProvider.isSte()) {
            ((RemoteApp) this.getApplicationContext()).getSession().restart();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.windowFocused = hasFocus;
        if (hasFocus && autoConnectOnFocus) {
            reconnectLastServer();
            autoConnectOnFocus = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof String) {
            if (((String) data).equals("probe-finished")) {
                refreshScheduler.onRefreshTick();
            }
        } else if (data instanceof ServerListItem) {
            this.onServerProbed((ServerListItem) data);
        } else if (data instanceof Task.TaskStatus) {
            this.onTaskEvent((Task.TaskStatus) data);
        }
    }

    /**
     * Stops only the pendingRefresh timer. The periodic 1030 timer is stopped by
     * RefreshScheduler.cancelPendingRefresh.
     */
    final void cancelRefreshTimer() {
        this.refreshPending = false;
        this.uiHandler.removeCallbacks(this.pendingRefresh);
    }

    private void cancelWakeTimeout() {
        logger.trace("");
        this.uiHandler.removeCallbacks(this.wakeTimeoutRunnable);
    }

    private void refreshIfLoggedIn() {
        if (LoginManager.isLoginNeeded()) {
            scheduleRefresh(0L);
        }
    }

    private void openContact() {
        LogReporter.sendLog(this, null);
    }

    /**
     * Example: with askRatingLater 0, times 10 passes 10 >= (0 + 1) * 5, so dialog 10 appears and
     * askRatingLater becomes 10 / 5 - 1 = 1, which raises the next threshold to 10. The store, the
     * one-shot flag and the ask preference are tested first, so times is read only when those all
     * pass.
     */
    private boolean showRatingIfNeeded() {
        boolean shownRatingDlg = false;
        int times;
        if (AppConfig.isSupportedStore() && this.showRatingDialog && this.preferences.getAskRating()
                && (times = this.preferences.getTimes())
                >= (this.preferences.getAskRatingLater() + 1) * 5) {
            this.preferences.setAskRatingLater(times / 5 - 1);

            shownRatingDlg = true;
            showDialog(10);
        }
        this.showRatingDialog = false;

        return shownRatingDlg;
    }

    /**
     * The list starts invisible and HintPanel starts in HiddenState, so all three areas stay
     * hidden until the first state change. The empty-view stub is inflated with the enterprise or
     * the standard layout.
     */
    private void initViews() {
        this.mainLayout = (RelativeLayout) this.findViewById(R.id.main_layout);
        this.progressBar = (ProgressBar) this.findViewById(R.id.title_scan);

        this.refreshButton = (ImageButton) this.findViewById(R.id.b_refresh);
        this.notificationButton = (ImageButton) this.findViewById(R.id.b_notification);
        this.refreshLayout = (LinearLayout) this.findViewById(R.id.l_refresh);
        notificationLayout = (LinearLayout) this.findViewById(R.id.l_notification);

        this.serverListView = (ServerListView) this.findViewById(R.id.list_view);
        serverListView.setVisibility(View.INVISIBLE);
        TextView refreshingHint = (TextView) this.findViewById(R.id.refreshing_hint);
        ViewStub emptyStub = (ViewStub) this.findViewById(R.id.empty_view);
        int layoutResId = AppConfig.isEnterprise()
                ? R.layout.server_list_empty_ste
                : R.layout.server_list_empty;
        emptyStub.setLayoutResource(layoutResId);
        View emptyArea = emptyStub.inflate();
        this.refreshScheduler.setHintView(new HintPanel(emptyArea, refreshingHint, serverListView));

        // Non-enterprise layouts contain a help line; its context string is inserted into the
        // title and styled as a link in the configured color.
        if (!AppConfig.isEnterprise()) {
            Resources resources = getResources();
            String context1 = resources.getString(R.string.home_page_hints_1_context);
            String title1 = resources.getString(R.string.home_page_hints_1_title, context1);
            TextView help1TextView = (TextView) emptyArea
                    .findViewById(R.id.home_page_hints_1_text);
            int linkColor = resources.getColor(R.color.empty_server_list_link);
            DisplayUtils.linkifyHint(help1TextView, title1, context1, linkColor);
        }
    }

    /**
     * Both handlers must exist before initListeners and any dialog preparation use them.
     */
    private void initHandlers() {
        this.uiHandler = new ProgressHandler(this.uiCallback);
        this.serviceHandler = new CallbackHandler(this.serviceCallback);
    }

    /**
     * The notification button follows the same rule as refreshMenuState: the plain icon when a
     * notification exists, and the fatal icon overriding it when login is needed.
     */
    private void initListeners() {
        this.serverListView.initialize(this.serverListAdapter, this.uiHandler);
        this.serverListView.setServerClickListener(new ServerSelectListener(this));

        if (null != this.refreshLayout) {
            this.refreshLayout.setClickable(true);
            this.refreshLayout.setOnClickListener(new ActionClickListener(this));
        }

        if (null != this.notificationLayout) {
            this.notificationLayout.setClickable(true);
            this.notificationLayout.setOnClickListener(new NavigationClickListener(this));
            if (FulongUserHolder.hasNotification()) {
                notificationLayout.setVisibility(View.VISIBLE);
                this.notificationButton
                        .setImageResource(R.drawable.user_notification_hint);
            } else {
                notificationLayout.setVisibility(View.GONE);
            }
            if (LoginManager.isLoginNeeded()) {
                notificationLayout.setVisibility(View.VISIBLE);
                this.notificationButton
                        .setImageResource(R.drawable.user_notification_hint_fatal);
            }
        }

    }

    /**
     * Removes first so that only one timeout is pending; a second wake request restarts the full
     * 120000 ms.
     */
    private void scheduleWakeTimeout() {
        logger.trace("");
        this.uiHandler.removeCallbacks(this.wakeTimeoutRunnable);
        this.uiHandler.postDelayed(this.wakeTimeoutRunnable, 120000L);
    }

    /**
     * Clears probe results and the periodic timer; enterprise builds also return to the login
     * screen.
     */
    private void onNetworkLost() {
        logger.trace("");
        serverListManager.clearProbes();
        refreshScheduler.cancelPendingRefresh();
        if (AppConfig.isEnterprise()) {
            exitApp(false, false);
        }
    }

    /**
     * Marks refreshing and cancels the periodic timer before choosing a path. If no login is
     * needed, or the policy shows the discovery section, a probe round is queued at once through
     * message 1030; otherwise pendingRefresh is posted and the menu is redrawn.
     */
    final void refreshServers() {
        this.serverListAdapter.collapseOthers(null);
        this.refreshing = true;
        this.refreshScheduler.cancelPendingRefresh();
        if (!LoginManager.isLoginNeeded() ||
                ProductPolicy.PolicyProvider.getPolicy().showsDiscoverySection()) {
            this.refreshScheduler.scheduleRefreshIn(0L);
        } else {
            scheduleRefresh(0L);
            this.refreshMenuState();
        }
    }

    /**
     * Undoes everything that a wake or auto-connect attempt set up: the task, the wake agent, the
     * timeout, fast refresh and the auto-connect flag. It then sends native option -1 the value 1
     * through setDiscoveryEnabled(false) and stops the session.
     */
    final void resetConnectionState() {
        if (null != this.wakeUpTask) {
            this.wakeUpTask.cancel(true);
        }
        if (null != this.wakeConnection) {
            this.wakeConnection.cancel();
            this.wakeConnection = null;
        }
        this.cancelWakeTimeout();
        this.setFastRefresh(false);

        this.autoConnecting = false;
        this.setDiscoveryEnabled(false);

        this.serverSession.stop();
    }

    /**
     * Opens the pre-Honeycomb settings class with "showNotification" set, whatever the API level.
     * The result arrives as request 1.
     */
    final void openSettings() {
        Intent intent = new Intent(MainActivity.this,
                com.galsario.remote.preference.PreferenceSettings.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("showNotification", true);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, 1);
    }

    /**
     * Passes the server name and both beans under their canonical class names. A PlayerThread is
     * created only when none exists, in RDP mode when workType is 2. The desktop's result returns
     * as request 0.
     */
    private void launchDesktop() {
        final Bundle bundle = new Bundle();
        final ServerInfoBean serverInfo = this.serverSession.getServerInfo();
        final ServerBean serverBean = this.serverSession.getSelectedServer();
        bundle.putString("server_name", serverBean.getName());

        bundle.putSerializable(ServerInfoBean.class.getCanonicalName(), serverInfo);
        bundle.putSerializable(ServerBean.class.getCanonicalName(), serverBean);

        final Intent intent = new Intent(this, DesktopActivity.class);
        intent.putExtras(bundle);

        JNILib.nativeSessionStart();
        if (null == this.playerThread) {
            this.playerThread = new PlayerThread();
            this.playerThread.setRdpMode(serverBean.getWorkType() == 2);
            this.playerThread.start();
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        this.startActivityForResult(intent, 0);
    }

    /**
     * Clears the stored password and asks for a delayed connection to the last item; with no
     * previous item it only logs.
     */
    private void reconnectLastServer() {
        if (null == this.connectingServer) {
            logger.warn("failed, no peer to reconnect");
        } else {
            final ConnectionFlags option = new ConnectionFlags();
            option.needDelay = true;

            this.connectingServer.clearPassword();
            this.connectToServer(this.connectingServer, option);
        }
    }

    /**
     * No connection starts here. The placeholder bean holds only the uid, and onServerProbed
     * connects when a probe reports that uid online. Otherwise onRefreshTick shows the failure
     * dialog once the round ends.
     */
    private void autoConnectToUuid(String uuid) {
        if (null == uuid) {
            return;
        }
        logger.debug("uuid:{}", uuid);

        selectedServer = new ServerBean();
        selectedServer.setUid(uuid);
        this.autoConnecting = true;
        Bundle bundle = new Bundle();
        bundle.putBoolean("AutoConnect", true);
        try {
            this.showDialog(100, bundle);
        } catch (Exception e) {
            logger.error("doAutoConnectToServer exception:\n", e);
        }
    }

    /**
     * Builds the share text from the policy's app name and the store details address, and lets the
     * user pick the sending app.
     */
    public void shareApp() {
        final String appName = this.getResources().getString(ProductPolicy.PolicyProvider.getPolicy().getAppNameRes());
        final String downloadUrl = AppConfig.getDetailsUrl(this.getApplicationContext());
        String content = String
                .format(this.getString(R.string.share_this_content),
                        appName, downloadUrl);
        final String chooserTitle = String.format(this.getString(R.string.share_this_chooser_title),
                appName);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,
                String.format(this.getString(R.string.share_this_subject), appName));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Logs the display's density bucket, falling back to the raw dpi for buckets not listed,
     * followed by the pixel size.
     */
    private void logDensity(DisplayMetrics metrics) {
        logger.debug("density:{}", metrics.density);
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                logger.debug("DENSITY_LOW");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                logger.debug("DENSITY_MEDIUM");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                logger.debug("DENSITY_HIGH");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                logger.debug("DENSITY_XHIGH");
                break;
            case DisplayMetrics.DENSITY_TV:
                logger.debug("DENSITY_TV");
                break;
            default:
                logger.debug("densityDpi:{}", metrics.densityDpi);
                break;
        }
        logger.debug("width:{}, height:{}", metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 30000 ms while waiting for a woken server, otherwise 120000 ms. The new interval applies the
     * next time scheduleRefreshIn is called with -1.
     */
    private void setFastRefresh(boolean enable) {
        logger.debug("flag:{}", enable);
        this.fastRefresh = enable;
        refreshScheduler.setRefreshInterval(enable
                ? 30 * 1000
                : defaultRefreshMs);
    }

    /**
     * Once exitApp has set loggingOut, no login starts; otherwise the cloud login runs only when
     * LoginManager reports that one is needed.
     */
    protected void loginIfNeeded() {
        logger.trace("+");
        synchronized (loggingOut) {
            if (loggingOut) {
                logger.trace("- Logout Skip");
                return;
            }

            if (LoginManager.isLoginNeeded()) {
                cloudManager.login();
                logger.trace("-");
                return;
            }
        }
        logger.trace("- Logging Skip");
    }

    /**
     * Acts only during fast refresh or auto-connect, and only for an online server whose uid
     * matches selectedServer. Example: auto-connect to uid X, and a probe reports X online:
     * autoConnecting clears, fast refresh ends, any saved resolution is applied, and a connection
     * starts with default flags.
     */
    private void onServerProbed(ServerListItem item) {
        if (item == null) {
            return;
        }

        ServerBean probed = item.getBestServer();
        if (!this.fastRefresh && !this.autoConnecting) {
            return;
        }

        if (!probed.isOnline()) {
            return;
        }

        final boolean sameServer = probed.hasSameUid(this.selectedServer);
        if (!sameServer) {
            return;
        }

        logger.debug("MATCH mb:{}", probed.describe());

        if (this.autoConnecting) {
            this.autoConnecting = false;
        }
        this.setFastRefresh(false);
        if (null != this.selectedServer.getResolutionKey()) {
            item.setResolution(this.selectedServer.getResolutionKey(), getApplicationContext());
        }
        this.connectToServer(item, new ConnectionFlags());
    }

    /**
     * A value of -1 means 180000 ms. Any pending run is replaced, and LoadingStartTask is posted
     * at once on every call.
     */
    void scheduleRefresh(long millis) {
        this.refreshPending = true;

        if (millis == -1) {
            millis = refreshTimeoutMs;
        }

        uiHandler.removeCallbacks(this.pendingRefresh);
        this.uiHandler.postDelayed(this.pendingRefresh, millis);
        this.uiHandler.post(new LoadingStartTask(this));
    }

    /**
     * The choice is saved even without a mode filter. When one exists, mode 0 disables it and 1 to
     * 4 enable it, and the adapter redraws if it has rows.
     */
    private void setFilter(int pos) {
        this.preferences.setSteListFilter(pos);
        if (null != this.filterCallback) {
            this.filterCallback.setMode(pos);
            if (pos != 0)
                this.filterCallback.setEnabled(true);
            else
                this.filterCallback.setEnabled(false);
            this.serverListAdapter.refreshIfNotEmpty();
        }
    }

    /**
     * Passing false also subscribes to "BC_BE_BASE_AUTH_FAILED", which broadcastAuthFailed sends,
     * so NetworkReceiver handles both connectivity and authentication failures.
     */
    private void registerNetworkReceiver(boolean skipAuthFailed) {
        IntentFilter intent = new IntentFilter();
        intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (!skipAuthFailed) {
            intent.addAction("BC_BE_BASE_AUTH_FAILED");
        }
        try {
            // From API 33 a receiver for a non-system action needs an export flag, or this throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(this.networkReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(this.networkReceiver, intent);
            }
        } catch (Exception e) {
            logger.error("registerBroadcasts exception:\n", e);
        }
    }

    /**
     * true sends 0 and false sends 1 to native option -1. A null Boolean fails on unboxing.
     */
    void setDiscoveryEnabled(Boolean flag) {
        final int value = flag ? 0 : 1;
        JNILib.nativeSetOption(-1, value);
    }

    /**
     * Records the item and flags, reloads the item's stored settings, and sends message 1 with the
     * server list. Without handshakeRequired the list holds only the best server; with it, the
     * item's full server list goes.
     */
    void connectToServer(ServerListItem item, ConnectionFlags option) {
        if (item != null) {
            logger.debug("clickConnectToServer object:" + item.hashCode() + " item:" + item);

            logger.debug("clickConnectToServer option:" + option.toString());

            this.connectingServer = item;
            this.connectOption = option;
            this.connectingServer.loadFromStorage(this.getApplicationContext());

            Message message = this.uiHandler.obtainMessage(1);
            Bundle args = new Bundle();
            List<ServerBean> serverList = new ArrayList<ServerBean>();
            if (null == option || !option.handshakeRequired) {
                final ServerBean bestServer = this.connectingServer.getBestServer();
                serverList.addAll(Arrays.asList(bestServer));
            } else {
                serverList = this.connectingServer.getServerList();
            }
            args.putSerializable(ServerBean.class.getCanonicalName(), (Serializable) serverList);
            args.putSerializable(ConnectionFlags.class.getCanonicalName(), option);
            message.setData(args);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Sent application-wide; the registered NetworkReceiver turns it into message dialog 29
     * carrying "Message".
     */
    protected void broadcastAuthFailed(String message) {
        logger.trace("msg:{}", message);

        Intent intent = new Intent("BC_BE_BASE_AUTH_FAILED");
        Bundle bundle = new Bundle();
        bundle.putString("Message", message);

        intent.putExtras(bundle);
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Targets a clone of the best server so that later probe updates do not change it. The wake
     * runs off the UI thread, the progress dialog is shown with "WakeConnect", probing speeds up
     * to 30 s, and the 120 s timeout starts.
     */
    void wakeUpAndConnect(final ServerListItem item) {

        if (item != null && item.getBestServer() != null) {
            selectedServer = (ServerBean) item.getBestServer().clone();
            wakeUpTask = new WakeUpTask();
            wakeUpTask.execute(item);

            Bundle bundle = new Bundle();
            bundle.putBoolean("WakeConnect", true);
            try {
                showDialog(100, bundle);
            } catch (Exception e) {
                logger.error("clickWakeUpAndConnectToServer exception:\n", e);
            }

            this.setFastRefresh(true);
            this.scheduleWakeTimeout();
        }
    }

    /**
     * loggingOut is set first so loginIfNeeded() skips from here on. finish() leads to onDestroy with
     * isFinishing() true, which logs the cloud manager out.
     */
    protected void exitApp(boolean doLogout, boolean isOffline) {
        this.loggingOut = true;
        AppConfig.launchLogin(this, doLogout, isOffline);
        this.finish();
    }

    /**
     * State 1 is ignored, and ids other than 3 are logged and dropped. States 2 and 5 post
     * ShowErrorRunnable. Any other state logs out, then Ste shows dialog 110 for state 6 or dialog
     * 112 for apiState 423, 403 or 404; Stb posts its dialog task; other policies refresh and post
     * ShowMainRunnable.
     */
    public void onTaskEvent(Task.TaskStatus task) {
        if (task.taskState == 1) {
            return;
        }
        if (task.taskId != 3) {
            logger.warn("Illegal taskId:{}", task.taskId);
            return;
        }
        if (2 != task.taskState && 5 != task.taskState) {
            logger.info("ERROR: On FULONG error. " + task.taskState + ", task="
                    + task.taskId + ", api=" + task.apiId);
            this.cloudManager.logout();
            if (ProductPolicy.PolicyProvider.isSte()) {
                if (task.taskId == 3) {
                    if (6 == task.taskState) {
                        uiHandler.post(new ShowDialog110Runnable(this));
                    } else if (423 == task.apiState || 403 == task.apiState || 404 == task.apiState) {
                        uiHandler.post(new ShowDialog112Runnable(this, task));
                    }
                }
            } else if (ProductPolicy.PolicyProvider.isStb()) {
                uiHandler.post(new ShowDialogTaskRunnable(this, task));
                if (!ProductPolicy.PolicyProvider.getPolicy().showsDiscoverySection()) {
                    refreshScheduler.cancelPendingRefresh();
                }
            } else {
                scheduleRefresh(0L);
                uiHandler.post(new ShowMainRunnable(this));
            }
        } else {
            uiHandler.post(new ShowErrorRunnable(this, task));
        }
    }


    /**
     * Broadcasts "BC_OFFLINE_MODE" with the flag under "OfflineMode".
     */
    protected void broadcastOfflineMode(boolean enable) {
        logger.trace("isEnabled:{}", enable);

        Intent intent = new Intent("BC_OFFLINE_MODE");
        Bundle bundle = new Bundle();
        bundle.putBoolean("OfflineMode", enable);

        intent.putExtras(bundle);
        this.sendBroadcast(intent);
    }

    /**
     * An empty or null message passes a null bundle, so onPrepareDialog for id 29 leaves the
     * dialog's text unchanged.
     */
    protected void showMessageDialog(String message) {
        Bundle bundle = null;
        if (!TextUtils.isEmpty(message)) {
            bundle = new Bundle();
            bundle.putString("Message", message);
        }
        this.showDialog(29, bundle);
    }

    /**
     * A null bundle is ignored. The server list and flags are read from the keys connectToServer
     * writes, and the progress dialog is shown without args. The list, flags and session info must
     * all be set on ConnectManager before start().
     */
    void onProgressStart(Bundle bundle) {
        logger.trace("bundle:{}", bundle);
        if (null == bundle) {
            return;
        }
        final ConnectionFlags options = (ConnectionFlags) bundle
                .getSerializable(ConnectionFlags.class.getCanonicalName());
        List<ServerBean> serverList = (List<ServerBean>) bundle
                .getSerializable(ServerBean.class.getCanonicalName());

        try {
            showDialog(100, null);
        } catch (Exception e) {
            logger.error("onProgressStart exception:\n", e);
        }

        this.serverSession.setServerList(serverList);
        this.serverSession.setConnectOptions(options);
        this.serverSession.setSessionInfo(this.accountStore);
        this.serverSession.start();
    }

    /**
     * Failed starts true, and success or prompting codes clear it. Example: -94 with a server
     * flagged by isForceAuthFlagFour gives hintType 3, shows password dialog 3 and leaves the
     * progress dialog open; the session is not stopped, but the password is cleared because the
     * error is non-zero.
     */
    void handleError(int error, String message) {
        logger.debug("error:{}({} message:{})",
                ConnectManager.errorToString(error), error, message);
        // Without a current item there is nothing to prompt for, so the progress dialog is closed
        // and the session stopped.
        if (null == this.connectingServer) {
            logger.error("empty serverList item, session context error:{}({} message:{})",
                    ConnectManager.errorToString(error), error, message);
            try {
                this.dismissDialog(100);
            } catch (Exception e) {
                logger.warn("dismissDialog exception:\n", e);
            }
            this.serverSession.stop();
            return;
        }

        this.serverSession.getSelectedServer();
        this.serverSession.getConnectOptions();

        boolean ViaGroup = false;
        boolean Failed = true;
        boolean EmptyPWD = false;

        switch (error) {

            // 0 means connected: the progress dialog closes, V3 credentials are cleared, and
            // DesktopActivity opens.
            case 0:
                Failed = false;
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                    // just drop it
                }
                if (null != this.connectingServer)
                    this.connectingServer.clearV3Credentials(getBaseContext());
                this.launchDesktop();
                break;

            case -98:
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                }
                this.showDialog(15);
                break;

            case -21:
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                }
                Toast.makeText(this, this.getString(R.string.prompt_streamer_occupied_title),
                        Toast.LENGTH_LONG).show();
                break;

            // -2 closes the progress dialog without a toast and, because Failed is false, does not
            // stop the session.
            case -2:
                Failed = false;
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                }
                break;

            // These three codes ask for a password through the ViaGroup branch below.
            case 23:
            case 1:
            case -93:
                ViaGroup = true;
                Failed = false;
                break;

            // Shows the credential dialog over the progress dialog without stopping the session.
            case -71: {
                Failed = false;
                Bundle bundle = new Bundle();
                bundle.putSerializable(ServerListItem.class.getSimpleName(), this.connectingServer);
                this.showDialog(5, bundle);
            }
            break;

            case -70:
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                }
                Toast.makeText(this, this.getString(R.string.connect_failed), Toast.LENGTH_LONG).show();
                break;

            case 2:
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                }

                this.showDialog(101);
                break;

            case 9:
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {

                }
                Toast.makeText(this, this.getString(R.string.connect_user_cancel), Toast.LENGTH_LONG).show();
                break;

            case 10:
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                }
                Toast.makeText(this, this.getString(R.string.connect_user_timeout), Toast.LENGTH_LONG).show();
                break;

            // 12 and 13 both use hintType 13 but open different dialogs: credentials (5) and
            // personal code (6).
            case 12: {
                Failed = false;
                Bundle bundle = new Bundle();
                bundle.putInt("hintType", 13);
                bundle.putSerializable(ServerListItem.class.getSimpleName(), this.connectingServer);
                this.showDialog(5, bundle);
            }
            break;

            case 13: {
                Failed = false;
                Bundle bundle = new Bundle();
                bundle.putInt("hintType", 13);
                bundle.putSerializable(ServerListItem.class.getSimpleName(), this.connectingServer);
                this.showDialog(6, bundle);
            }
            break;

            case -96:
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {

                }
                showMessageDialog(null);
                break;

            case -95:
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                }
                break;

            case -94:
                EmptyPWD = true;
                Failed = false;
                break;

            default:
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {
                }
                Toast.makeText(this, this.getString(R.string.connect_failed), Toast.LENGTH_LONG).show();
                break;

        }

        // hintType 2 closes the progress dialog before the password prompt, while hintType 4
        // leaves it open. V3 credentials are cleared in both cases.
        if (ViaGroup) {
            Bundle bundle = new Bundle();

            int hintType = 2;
            try {
                ServerBean chosenBean = connectingServer.getBestServer();
                if (chosenBean.isForceAuthFlagFour()) {
                    hintType = 4;
                }
            } catch (Exception e) {
            }

            if (2 == hintType) {
                try {
                    this.dismissDialog(100);
                } catch (Exception e) {

                }
            }
            bundle.putInt("hintType", hintType);
            bundle.putSerializable(ServerListItem.class.getSimpleName(), this.connectingServer);
            int dialogId = 3;

            this.showDialog(dialogId, bundle);

            if (null != this.connectingServer)
                this.connectingServer.clearV3Credentials(getBaseContext());

        } else if (EmptyPWD) {
            Bundle bundle = new Bundle();
            int hintType = 1;
            try {
                ServerBean chosenBean = connectingServer.getBestServer();
                if (chosenBean.isForceAuthFlagFour()) {
                    hintType = 3;
                }
            } catch (Exception e) {
                logger.warn("handle ERROR_EMPTY_PWD exception:\n", e);
            }
            bundle.putInt("hintType", hintType);
            bundle.putSerializable(ServerListItem.class.getSimpleName(), this.connectingServer);
            int dialogId = 3;
            this.showDialog(dialogId, bundle);
        }

        if (Failed) {
            this.serverSession.stop();
            if (null != this.connectingServer)
                this.connectingServer.clearV3Credentials(getBaseContext());
            if (ProductPolicy.PolicyProvider.isSte()) {
                TrackingAgent
                        .recordEvent(getApplicationContext(), "Error", "Activate Fail", "Connect Failed");
            }
        }

        // Any error other than success drops the stored password; after a success,
        // onActivityResult clears it once the session returns.
        if (error != 0) {
            if (null != this.connectingServer) {
                this.connectingServer.clearPassword();
            }
        }

    }

    /**
     * Handles connectivity changes and the authentication-failure broadcast. Its state decides
     * whether a reconnect should probe at once, later, or not at all.
     */
    protected class NetworkReceiver extends BroadcastReceiver {

        private NetworkStatus networkStatus = NetworkStatus.NT_STATUS_UNKNOWN;
        public long lastEventTime = 0;

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            final String action = pIntent.getAction();
            logger.trace("intent.action:{}", action);

            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if (!NetworkUtils.isNetworkConnected(pContext)) {
                        MainActivity.this.onNetworkLost();
                        this.networkStatus = NetworkStatus.NT_STATUS_FALSE;
                    } else {
                        long currentTime = new Date().getTime();
                        // Example: lastEventTime starts at 0, so the gap is the whole epoch time
                        // in ms, far above 5000. The first connected event therefore counts as
                        // stoppedTooLong and as primary. The field is updated only in
                        // onNetworkRestored.
                        boolean isPrimary = (lastEventTime == 0);
                        boolean stoppedTooLong = (currentTime - lastEventTime > 5000);
                        logger.trace("mNetworkStatus:{},  stoppedTooLong:{}",
                                this.networkStatus, stoppedTooLong);
                        if (this.networkStatus == NetworkStatus.NT_STATUS_FALSE
                                || stoppedTooLong) {
                            if (isPrimary) {
                                refreshing = true;
                            }
                            // When LoginManager.isLoginNeeded() returns false: coming back from a
                            // recorded drop probes at once, and a long quiet period probes after
                            // 10 s. When it returns true, no probe is queued here.
                            if (!LoginManager.isLoginNeeded()) {
                                if (this.networkStatus == NetworkStatus.NT_STATUS_FALSE) {
                                    logger.trace("switch from OFFLINE mode, cloud discovery immediately.");
                                    refreshScheduler.scheduleRefreshIn(0L);
                                } else if (stoppedTooLong) {
                                    refreshScheduler.scheduleRefreshIn(10000L);
                                }
                            }
                        }
                        this.networkStatus = NetworkStatus.NT_STATUS_TRUE;
                    }
                    break;
                // Shows dialog 29 with the sender's message; an intent without extras is ignored.
                case "BC_BE_BASE_AUTH_FAILED":
                    Bundle extras = pIntent.getExtras();
                    if (null != extras) {
                        String message = extras.getString("Message");
                        showMessageDialog(message);
                    }
                    break;
            }
        }
    }

    /**
     * doInBackground runs on a worker thread and stores the wake agent in wakeConnection, which
     * resetConnectionState later reads on the UI thread to cancel it.
     */
    class WakeUpTask extends AsyncTask<ServerListItem, Void, Void> {
        @Override
        protected Void doInBackground(ServerListItem... param) {
            ServerListItem item = param[0];
            wakeConnection = item.wakeUp(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Requests a probe 10 s after wakeUp returns, ahead of a queued periodic one.
            refreshScheduler.cancelPendingRefresh();
            refreshScheduler.scheduleRefreshIn(10000L);
        }
    }

    // Encapsulate the policy to display proper hint items among:
    // [mail layout, loading hint, server list]
    private class HintPanel {
        /**
         * Transitions: Hidden and Empty move to ListShown on onRefreshStart and to Refreshing on
         * onFailed. Refreshing moves to ListShown on onRefreshStart and to Empty on onRefreshEnd.
         * ListShown moves to Empty on onRefreshEnd. Every other event keeps the current state.
         */
        private HintState state;
        private View emptyView;
        private View refreshingHint;
        private View serverList;

        /**
         * Starting in HiddenState hides all three views as soon as the panel is built.
         */
        public HintPanel(View emptyView, final View refreshingHint, final View serverList) {
            this.emptyView = emptyView;
            this.refreshingHint = refreshingHint;
            this.serverList = serverList;

            this.setState(new HiddenState());
        }

        /**
         * The public names map onto these events: showDisconnected fires onRefreshStart,
         * showRefreshing fires onRefreshEnd, and showEmpty fires onFailed.
         */
        public void showDisconnected() { this.state.onRefreshStart(this); }

        public void showRefreshing() { this.state.onRefreshEnd(this); }

        public void showEmpty() { this.state.onFailed(this); }

        /**
         * When the empty area is shown in a non-enterprise layout, its extra offline hint appears
         * only while login is needed. The lookup assumes the standard empty layout contains that
         * view.
         */
        public void setContainerVisibility(int visibility) {
            if (visibility == View.VISIBLE && !AppConfig.isEnterprise()) {
                LinearLayout extraHOS = (LinearLayout) emptyView
                        .findViewById(R.id.hint_extra_offline);

                if (LoginManager.isLoginNeeded()) {
                    extraHOS.setVisibility(View.VISIBLE);
                } else {
                    extraHOS.setVisibility(View.GONE);
                }
            }

            this.emptyView.setVisibility(visibility);
        }

        public void setHintVisibility(int visibility) {
            this.refreshingHint.setVisibility(visibility);
        }

        public void setListVisibility(int visibility) {
            this.serverList.setVisibility(visibility);
        }

        /**
         * Applying the views on every switch keeps the three visibilities consistent with the
         * current state.
         */
        public void setState(final HintState state) {
            this.state = state;
            this.state.applyViews(this);
        }

        private class ListShownState extends HintState {
            @Override
            public void applyViews(HintPanel panel) {
                panel.setContainerVisibility(View.INVISIBLE);
                panel.setListVisibility(View.VISIBLE);
                panel.setHintVisibility(View.INVISIBLE);
            }

            public void onRefreshStart(HintPanel panel) {
                // do nothing
            }

            public void onRefreshEnd(HintPanel panel) {
                panel.setState(new EmptyState());
            }

            public void onFailed(HintPanel panel) {
                // do nothing
            }

        }

        private class EmptyState extends HintState {
            @Override
            public void applyViews(HintPanel panel) {
                panel.setContainerVisibility(View.VISIBLE);
                panel.setListVisibility(View.INVISIBLE);
                panel.setHintVisibility(View.INVISIBLE);
            }

            public void onRefreshStart(HintPanel panel) {
                panel.setState(new ListShownState());
            }

            public void onRefreshEnd(HintPanel panel) {
                // do nothing
            }

            public void onFailed(HintPanel panel) {
                panel.setState(new RefreshingState());
            }

        }

        private class RefreshingState extends HintState {
            @Override
            public void applyViews(HintPanel panel) {
                panel.setContainerVisibility(View.INVISIBLE);
                panel.setListVisibility(View.INVISIBLE);
                panel.setHintVisibility(View.VISIBLE);
            }

            public void onRefreshStart(HintPanel panel) {
                panel.setState(new ListShownState());
            }

            public void onRefreshEnd(HintPanel panel) {
                panel.setState(new EmptyState());
            }

            public void onFailed(HintPanel panel) {
                // do nothing
            }

        }

        private class HiddenState extends HintState {
            @Override
            public void applyViews(HintPanel panel) {
                panel.setContainerVisibility(View.INVISIBLE);
                panel.setListVisibility(View.INVISIBLE);
                panel.setHintVisibility(View.INVISIBLE);
            }

            public void onRefreshStart(HintPanel panel) {
                panel.setState(new ListShownState());
            }

            public void onRefreshEnd(HintPanel panel) {
                // do nothing
            }

            public void onFailed(HintPanel panel) {
                panel.setState(new RefreshingState());
            }

        }

        /**
         * Each state sets all three visibilities in applyViews and chooses the next state for each
         * event, so adding a state means deciding every transition.
         */
        private abstract class HintState {
            public abstract void applyViews(HintPanel panel);

            public abstract void onRefreshStart(HintPanel panel);

            public abstract void onRefreshEnd(HintPanel panel);

            public abstract void onFailed(HintPanel panel);
        }

    }
}
