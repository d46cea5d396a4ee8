/*
 * Runs an action in the owner activity of a ProxyAuthDialog, chosen by the dialog's type field.
 * ProxyAuthDialog posts it after saving the proxy credentials. Each handled case casts the owner
 * activity to one screen class and calls a method on it, so the owner must be that class or the
 * cast throws.
 */
package com.galsario.remote.dialog;

import com.galsario.remote.cloud.portal.ActivateDeviceActivity;
import com.galsario.remote.cloud.portal.CreateAccountActivity;
import com.galsario.remote.cloud.portal.InitPasswordActivity;
import com.galsario.remote.cloud.portal.OOBELoginActivity;
import com.galsario.remote.cloud.portal.ResetPwdActivity;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.utils.AppConfig;

class OwnerActivityDispatcher implements Runnable {
    final ProxyAuthDialog owner;

    OwnerActivityDispatcher(ProxyAuthDialog d) {
        owner = d;
    }

    @Override
    public void run() {
        // Types 0 and 3 do nothing, and so does any unlisted value, including the field's initial
        // 4.
        switch (owner.type) {
            default:
                break;

            case 8:
                ((ActivateDeviceActivity) owner.getOwnerActivity()).triggerActivation();
                break;

            case 7:
                ((InitPasswordActivity) owner.getOwnerActivity()).clickInitButton();
                break;

            case 6:
                ((ResetPwdActivity) owner.getOwnerActivity()).triggerSend();
                break;

            case 0:
                break;

            case 1:
                ((CreateAccountActivity) owner.getOwnerActivity()).clickCreateButton();
                break;

            case 3:
                break;

            case 2:
                // For type 2 the build configuration picks the screen: enterprise builds call
                // clickSignIn on STELoginActivity, and other builds call triggerSignIn on
                // OOBELoginActivity.
                if (AppConfig.isEnterprise()) {
                    ((STELoginActivity) owner.getOwnerActivity()).clickSignIn();
                } else {
                    ((OOBELoginActivity) owner.getOwnerActivity()).triggerSignIn();
                }
                break;
        }
    }
}
