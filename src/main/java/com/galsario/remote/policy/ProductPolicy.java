/*
 * Describes what each product edition shows and allows. PolicyProvider reads the edition from
 * AppConfig once and hands out one shared policy object per edition. The base class holds the
 * defaults, which StpPolicy uses unchanged, and StbPolicy and StePolicy override single answers.
 * Callers should ask getPolicy for the policy and should not branch on the edition themselves.
 */
package com.galsario.remote.policy;

import com.galsario.remote.utils.AppConfig;

import jp.co.soliton.securedesktop.client.R;

public class ProductPolicy {

    public static class PolicyProvider {
        /**
         * These three objects live for the life of the process, so StePolicy's mutable settings
         * are shared by every caller.
         */
        static ProductPolicy personalPolicy = new StpPolicy();
        static ProductPolicy stbPolicy = new StbPolicy();
        static ProductPolicy stePolicy = new StePolicy();

        private static AppConfig.ProductEdition productLine = null;

        /**
         * Returns the STP, STB or STE object, in that order of checks, and throws for any other
         * edition, including null.
         */
        public static ProductPolicy getPolicy() {
            if (isStp()) {
                return personalPolicy;
            } else if (isStb()) {
                return stbPolicy;
            } else if (isSte()) {
                return stePolicy;
            }
            throw new IllegalStateException("No policy defined for current product line.");
        }

        public static final AppConfig.ProductEdition getProductLine() {
            // Reads the edition lazily on the first call and then caches it; setting null through
            // setProductLine makes the next call read it again.
            if (productLine == null) {
                productLine = AppConfig.getEdition();
            }
            return productLine;
        }

        public static final boolean isStb() {
            return getProductLine() == AppConfig.ProductEdition.STB;
        }

        public static final boolean isSte() {
            return getProductLine() == AppConfig.ProductEdition.STE;
        }

        public static final boolean isStp() {
            return getProductLine() == AppConfig.ProductEdition.STP;
        }

        /**
         * Overrides the cached edition, which changes what getPolicy returns from then on.
         */
        public static final void setProductLine(AppConfig.ProductEdition line) {
            productLine = line;
        }
    }

    /**
     * Protected so that only subclasses and this package create instances.
     */
    protected ProductPolicy() {}

    public boolean allowsAutoSave() {
        return false;
    }

    public boolean allowsCloudAccount() {
        return true;
    }

    public boolean allowsGuestMode() {
        return true;
    }

    public boolean allowsWakeOnLan() {
        return true;
    }

    public int getAppNameRes() {
        return R.string.app_STP;
    }

    public int getDiscoveryLayoutRes() {
        return R.layout.fragment_help_discovery;
    }

    public String getSupportUrl() {
        return "https://support-personal.example/categories/20046452";
    }

    public int getStreamerLayoutRes() {
        return R.layout.fragment_help_streamer;
    }

    public String getSupportEmail() {
        return "support-personal@vendor.example";
    }

    public String getTicketUrl() {
        return "https://support-personal.example/tickets/new";
    }

    public int getMenuRes() {
        return R.menu.option_actionbar_menu;
    }

    public boolean hasCloudLogin() {
        return true;
    }

    public boolean hasStbFeatures() {
        return false;
    }

    /**
     * Whether the whiteboard may prompt for a streamer upgrade when a tool needs a newer server.
     */
    public boolean isCaptureEnabled() {
        return true;
    }

    public boolean isPrivateOnly() {
        // With the defaults here both values are true, so this gives false; it is true only when a
        // subclass turns off guest mode and cloud login together.
        return !allowsGuestMode() && !hasCloudLogin();
    }

    public boolean requiresPassword() {
        return false;
    }

    public boolean showsAddDevice() {
        return true;
    }

    public boolean showsDiscoverySection() {
        return true;
    }

    public boolean showsFileTransfer() {
        return true;
    }

    public boolean showsHelp() {
        return true;
    }

    public boolean showsMultiMonitor() {
        return true;
    }

    public boolean showsOnboarding() {
        return true;
    }

    public boolean showsPurchase() {
        return false;
    }

    public boolean showsRelayOption() {
        return false;
    }

    public boolean showsSessionHistory() {
        return true;
    }

    public boolean showsSharing() {
        return true;
    }

    public boolean showsUpgrade() {
        return false;
    }

    public boolean supportsSetupWizard() {
        return false;
    }

    public boolean usesSecureSession() {
        return false;
    }
}
