package stubs.engine;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Resets the engine stand-in (Engine.reset) as Robolectric sets up each test, before the
 * application is created, so no session, discovery or option of an earlier test leaks in.
 * Registered in META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class EngineResetPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Engine.reset();
    }
}
