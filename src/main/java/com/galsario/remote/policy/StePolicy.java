/*
 * Policy for the STE edition. It forces private-only, password-required, secure sessions and hides
 * most optional UI. It also holds mutable frame-rate, session-idle and save-password settings that
 * applyPolicy fills from a server policy and resetSettings clears. The provider shares one
 * instance, so these settings are global.
 */
package com.galsario.remote.policy;

import com.galsario.remote.cloud.xml.FulongPolicy;

import jp.co.soliton.securedesktop.client.R;

public class StePolicy extends ProductPolicy {
    /**
     * A value of 0 is both the default and the value after reset, and it matches FulongPolicy's
     * value when there is no setting element.
     */
    private int frameRate = 0;
    private int sessionIdle = 0;
    private boolean savePassword = true;

    @SuppressWarnings("unused")
    private boolean customized = false;
    @SuppressWarnings("unused")
    private boolean locked = false;

    protected StePolicy() {}

    @Override
    public boolean allowsAutoSave() {
        return true;
    }

    @Override
    public boolean allowsCloudAccount() {
        return false;
    }

    @Override
    public boolean allowsGuestMode() {
        return true;
    }

    @Override
    public boolean allowsWakeOnLan() {
        return false;
    }

    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public int getAppNameRes() {
        return R.string.app_STE;
    }

    @Override
    public int getMenuRes() {
        return R.menu.option_actionbar_menu_ste;
    }

    @Override
    public String getSupportEmail() {
        return "";
    }

    public int getSessionIdle() {
        return sessionIdle;
    }

    @Override
    public boolean hasCloudLogin() {
        return false;
    }

    @Override
    public boolean isPrivateOnly() {
        // Overridden because guest mode is allowed here, so the base formula would give false.
        return true;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    @Override
    public boolean showsSessionHistory() {
        return false;
    }

    @Override
    public boolean requiresPassword() {
        return true;
    }

    @Override
    public boolean showsAddDevice() {
        return false;
    }

    @Override
    public boolean showsDiscoverySection() {
        return false;
    }

    @Override
    public boolean showsFileTransfer() {
        return true;
    }

    @Override
    public boolean showsMultiMonitor() {
        return false;
    }

    @Override
    public boolean showsOnboarding() {
        return false;
    }

    @Override
    public boolean showsPurchase() {
        return false;
    }

    @Override
    public boolean showsRelayOption() {
        return false;
    }

    @Override
    public boolean showsSharing() {
        return false;
    }

    @Override
    public boolean usesSecureSession() {
        return true;
    }

    /**
     * Passing true keeps the current save-password choice. Frame rate and session idle always go
     * back to 0.
     */
    public void resetSettings(boolean keepSetting) {
        if (!keepSetting) {
            savePassword = true;
        }
        customized = false;
        locked = false;
        frameRate = 0;
        sessionIdle = 0;
    }

    /**
     * policy must not be null. The save flag must be exactly 1 to allow saving, so a missing
     * security element gives true and 0 gives false.
     */
    public void applyPolicy(FulongPolicy policy) {
        savePassword = policy.getSavePassword() == 1;
        frameRate = policy.getFrameRate();
        sessionIdle = policy.getSessionIdle();
    }
}
