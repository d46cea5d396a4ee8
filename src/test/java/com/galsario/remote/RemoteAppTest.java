/*
 * Checks, under Robolectric, what starting the application leaves behind. It expects a log file
 * that receives both app and engine output, with rolled files kept beside it, and ACRA installed
 * as the default uncaught-exception handler. It also expects the engine option set from the
 * platform, tracking off, and an idle detector in its ACTIVE state. All checks run in one test
 * against the single RemoteApp that Robolectric created, so they see exactly what startup
 * produced.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.utils.SystemInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

import stubs.engine.Engine;

/** The process start: the manifest's application, with the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAppTest {

    @Test
    public void startSetsUpLogCrashReportsEngineAndIdleDetector() throws Exception {
        // Robolectric builds and starts the application from the manifest before the test runs, so
        // this cast holds only if the manifest names RemoteApp.
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();

        // log file under <external files>/log, written as the app logs
        File logFile = app.getLogFile();
        assertEquals(new File(app.getExternalFilesDir(null), "log"), logFile.getParentFile());
        // The marker carries this instance's hash so the read below can tell this run's line from
        // older text in the same file; the file is read right after this call, so the line must
        // already be on disk when info returns.
        LoggerFactory.getLogger("ST-Main").info("marker {}", app.hashCode());
        String text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Version:"));
        assertTrue(text, text.contains("marker " + app.hashCode()));
        assertTrue(text, text.contains("[engine]")); // the engine's log sink, StLogger2

        // rolled files go beside the active one
        Logger root = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(Logger.ROOT_LOGGER_NAME);
        String pattern = null;
        // Walks the root logger's appenders for the rolling one whose active file is the app's log
        // file and keeps its name pattern; the cast assumes a time-based policy and would throw on
        // any other kind.
        for (Iterator<Appender<ILoggingEvent>> it = root.iteratorForAppenders(); it.hasNext(); ) {
            Appender<ILoggingEvent> appender = it.next();
            if (appender instanceof RollingFileAppender
                    && logFile.getAbsolutePath().equals(((RollingFileAppender<ILoggingEvent>) appender).getFile())) {
                pattern = ((TimeBasedRollingPolicy<ILoggingEvent>)
                        ((RollingFileAppender<ILoggingEvent>) appender).getRollingPolicy()).getFileNamePattern();
            }
        }
        assertNotNull(pattern);
        // Only the pattern's directory is compared, so whatever tokens its file-name part holds do
        // not matter.
        assertEquals(logFile.getParent(), new File(pattern).getParent());

        // crash reports: ACRA catches uncaught exceptions
        assertTrue(ACRA.isInitialised());
        // assertSame means the handler must be ACRA's reporter object itself, not an object
        // wrapping it.
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());

        // engine: not a genuine install; platform option set
        assertFalse(app.isNativeReady());
        // Option 21 must hold the value SystemInfo.getPlatform reports, boxed to Integer so it
        // compares equal to what Engine.option returns.
        assertEquals(Integer.valueOf(SystemInfo.getPlatform()), Engine.option(21));

        // tracking stays off; the app-wide idle detector is there, not running
        assertFalse(TrackingAgent.isEnabled());
        assertNotNull(app.getSession());
        assertEquals(IdleDetector.IdleState.ACTIVE, app.getSession().getState());
    }
}
