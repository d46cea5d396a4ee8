/*
 * Application subclass that sets up process-wide services before any activity runs.
 * attachBaseContext starts ACRA crash reporting, which mails reports to the policy's support
 * address with the tail of the app log. onCreate then adds a daily rolling logback file appender
 * to the root logger, hands the base context and options to the native library, and initializes
 * features and SystemInfo. It also creates the IdleDetector that other code reads through
 * getSession. getLogFile provides the one log path that logging and crash reporting share. When it
 * returns null, neither sets a path.
 */
package com.galsario.remote;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.galsario.remote.build.BuildConfig;
import com.galsario.remote.featureshop.FeatureShop;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.SystemInfo;

import java.io.File;

import jp.co.soliton.securedesktop.client.R;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraDialog;
import org.acra.annotation.AcraToast;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.MailSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AcraCore(buildConfigClass = BuildConfig.class,
        deleteOldUnsentReportsOnApplicationStart = false, deleteUnapprovedReportsOnApplicationStart = false,
        reportContent = {ReportField.REPORT_ID,
                ReportField.APP_VERSION_NAME, ReportField.APP_VERSION_CODE, ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL, ReportField.BRAND, ReportField.PRODUCT, ReportField.STACK_TRACE,
                ReportField.LOGCAT, ReportField.APPLICATION_LOG},
        reportFormat = StringFormat.KEY_VALUE_LIST)
@AcraDialog(resCommentPrompt = R.string.crash_dialog_comment_prompt, resIcon = R.drawable.ic_dialog_alert_holo_light,
        resPositiveButtonText = R.string.crash_dialog_ok_toast, resText = R.string.crash_dialog_text,
        resTitle = R.string.crash_dialog_title)
@AcraToast(resText = R.string.crash_toast_text)
public class RemoteApp extends Application {
    private final Logger log = LoggerFactory.getLogger("ST-Main");
    // Holds the result of JNILib.nativeSetContext in onCreate; it stays false until then.
    private boolean nativeReady = false;
    // Starts true and is cleared only when System.loadLibrary fails for OpenSLES.
    private boolean openSlesAvailable = true;
    // Cached by getLogFile. It stays null while external storage is unavailable, so every call
    // retries the lookup.
    private File logFile;
    // Created in onCreate, so getSession returns null before that.
    private IdleDetector session;

    private void loadOpenSles() {
        try {
            System.loadLibrary("OpenSLES");
        } catch (UnsatisfiedLinkError e) {
            openSlesAvailable = false;
        }
    }

    private void configureLogging() {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger rootLogger = context.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
        // Loggers without their own level inherit INFO, so their trace and debug calls write
        // nothing.
        rootLogger.setLevel(Level.INFO);

        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();
        rollingFileAppender.setContext(context);
        rollingFileAppender.setAppend(true);
        File file = getLogFile();
        if (file != null) {
            // A false result from mkdirs is only logged; the appender still gets the path.
            if (!file.getParentFile().mkdirs()) {
                log.error("log directory not created");
            }
            rollingFileAppender.setFile(file.getAbsolutePath());
        }

        TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
        rollingPolicy.setContext(context);
        // Rolled files go beside the active one.
        rollingPolicy.setFileNamePattern((file != null ? file.getParent() + File.separator : "")
                + "examplecorp.enterprise.%d{yyyy-MM-dd}.log");
        // The yyyy-MM-dd date in the pattern rolls the file once a day, and maxHistory keeps the 6
        // most recent rolled files.
        rollingPolicy.setMaxHistory(6);
        // The policy needs its parent appender before start(). The appender itself is started only
        // after the policy and the encoder are attached.
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.start();

        rollingFileAppender.setRollingPolicy(rollingPolicy);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%date %level/%logger [%thread] %class{0}::%method %msg%n");
        encoder.start();

        rollingFileAppender.setEncoder(encoder);
        rollingFileAppender.start();

        // With default additivity, events from every logger reach this file through the root
        // logger.
        rootLogger.addAppender(rollingFileAppender);
    }

    private void initCrashReporter() {
        final CoreConfigurationBuilder config = new CoreConfigurationBuilder(this);
        File file = getLogFile();
        if (file != null) {
            config.setApplicationLogFile(file.getAbsolutePath());
            // A report carries only the last 200 lines of the log file.
            config.setApplicationLogFileLines(200);
        }

        // Reports go out by e-mail to the edition's support address, in the mail body.
        MailSenderConfigurationBuilder pluginConfig = config.getPluginConfigurationBuilder(MailSenderConfigurationBuilder.class);
        // The recipient comes from the active ProductPolicy when the reporter is initialized.
        pluginConfig.setMailTo(ProductPolicy.PolicyProvider.getPolicy().getSupportEmail());
        pluginConfig.setReportAsFile(false);
        pluginConfig.setEnabled(true);
        ACRA.init(this, config);
    }

    public IdleDetector getSession() {
        return session;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so crashes during onCreate are already reported.
        // At this point logging is not yet configured.
        initCrashReporter();
    }

    public File getLogFile() {
        String logName = getString(R.string.file_log_name);
        if (logFile == null) {
            // getExternalFilesDir returns null when shared storage is unavailable. The null is
            // returned without being cached, so a later call can succeed.
            File extDir = getExternalFilesDir(null);
            if (extDir == null) {
                log.error("unable to store log file in external storage");
                return null;
            }
            // Resolves to <external files dir>/log/<name>; configureLogging creates the log
            // directory.
            logFile = new File(extDir, "log/" + logName);
        }

        return logFile;
    }

    public boolean isNativeReady() {
        return nativeReady;
    }

    public boolean isOpenSlesAvailable() {
        return openSlesAvailable;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // StrictMode logs network use on the main thread, but only when the server is not the
        // production one.
        if (!AppConfig.isProductionServer() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectNetwork().penaltyLog().build());
        }

        configureLogging();
        log.info("App {} version {}", this.hashCode(), "1.4.2.2");
        // isNativeReady later reports the boolean this returns.
        nativeReady = JNILib.nativeSetContext(getBaseContext());
        loadOpenSles();
        FeatureShop.initialize(getApplicationContext());
        // Option 21 is set to 1 here. It is overwritten with SystemInfo.getPlatform() below, after
        // SystemInfo.init has run.
        JNILib.nativeSetOption(21, 1);
        SystemInfo.init(getApplicationContext());
        log.info("Version:{}", SystemInfo.getAppVersionName(this));
        TrackingAgent.setEnabled(false);
        JNILib.nativeSetOption(21, SystemInfo.getPlatform());

        session = new IdleDetector();
        session.setTimeouts(10L, 300000L);
    }
}
