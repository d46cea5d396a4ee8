/*
 * Policy for the STB edition. It hides device adding, discovery, multi-monitor and sharing, turns
 * off cloud accounts and enables the setup wizard. Three answers depend on AppConfig.isEnterprise.
 */
package com.galsario.remote.policy;

import com.galsario.remote.utils.AppConfig;

import jp.co.soliton.securedesktop.client.R;

public class StbPolicy extends ProductPolicy {

    protected StbPolicy() {}

    @Override
    public boolean allowsCloudAccount() {
        // hasCloudLogin is inherited as true, so isPrivateOnly stays false even though cloud
        // accounts are off.
        return false;
    }

    @Override
    public int getAppNameRes() {
        return R.string.app_STB;
    }

    @Override
    public int getDiscoveryLayoutRes() {
        return R.layout.fragment_help_discovery_stb;
    }

    @Override
    public String getSupportUrl() {
        return "http://support-business.example/categories/20063409";
    }

    @Override
    public int getStreamerLayoutRes() {
        return R.layout.fragment_help_streamer_stb;
    }

    @Override
    public String getTicketUrl() {
        return "http://support-business.example/tickets/new";
    }

    @Override
    public int getMenuRes() {
        return R.menu.option_actionbar_menu_stb;
    }

    @Override
    public String getSupportEmail() {
        return "support-business@vendor.example";
    }

    @Override
    public boolean hasStbFeatures() {
        // Splits on the enterprise flag: non-enterprise builds get the STB features and the
        // upgrade option, and enterprise builds get the purchase option instead.
        return !(AppConfig.isEnterprise());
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
    public boolean showsPurchase() {
        // True only for enterprise builds, which is the opposite of showsUpgrade, so a build never
        // offers both.
        if (AppConfig.isEnterprise()) {
            return true;
        }
        return false;
    }

    /**
     * @return true if not Enterprise.
     */
    @Override
    public boolean showsUpgrade() {
        return !(AppConfig.isEnterprise());
    }

    @Override
    public boolean showsSharing() {
        return false;
    }

    @Override
    public boolean supportsSetupWizard() {
        return true;
    }
}
