package stubs.engine;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Resets the engine stand-in (Engine.reset) as Robolectric sets up each test, before the
 * application is created, so no session, discovery or option of an earlier test leaks in. It also
 * gives the host the default keyboard that a device always has (Robolectric has none).
 * Registered in META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class EngineResetPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Engine.reset();
        Settings.Secure.putString(null, Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
    }
}
