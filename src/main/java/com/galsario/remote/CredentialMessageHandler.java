/*
 * Applies credentials from dialogs, chosen by message code. Codes 100, 103 and 104 copy a value
 * onto activity.connectingServer, onto the session's selected server and onto every server in the
 * session's list, then call serverSession.cancel(). Code 100 stores a text value as password and
 * remark. Code 103 stores an OS account, password and domain. Code 104 stores a SHA-1 hash of a
 * personal code. Code 105 clears saved credentials, closes dialog 100 and calls
 * serverSession.stop(). Every message is reported as handled.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.crypto.HashUtil;

import java.util.Iterator;
import java.util.List;

class CredentialMessageHandler implements Handler.Callback {

    final MainActivity activity;

    CredentialMessageHandler(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        // Only case 104 assigns a hash. In case 103 this is still null when it reaches
        // setCredentials and setPersonalCode.
        byte[] hashedCred = null;
        switch (msg.what) {
            // Unknown codes change nothing but still return true.
            default:
                break;
            case 100:
                // msg.obj must be a String or null; any other type throws ClassCastException here.
                String totpCode = (String) msg.obj;
                if (activity.connectingServer != null) {
                    // The same value is the connecting server's password and, below, the remark of
                    // the selected server and of every listed server.
                    activity.connectingServer.setPassword(totpCode);
                }

                ServerBean selectedServer = activity.serverSession.getSelectedServer();
                if (selectedServer != null) {
                    selectedServer.setRemark(totpCode);
                }

                List<ServerBean> allServers = activity.serverSession.getServerList();
                if (allServers != null) {
                    // Every element of the list is updated, not only the selected server.
                    Iterator it = allServers.iterator();

                    while (it.hasNext()) {
                        ServerBean curServer = (ServerBean) it.next();
                        curServer.setRemark(totpCode);
                    }
                }

                activity.serverSession.cancel();
                break;
            case 103:
                String username = data.getString("User");
                String encodedPassword = data.getString("Password");
                String domain = data.getString("Domain");
                // Bundle.getBoolean returns false for a missing key, so a message without
                // SaveCredential takes the clearing branch.
                Boolean saveCredential = Boolean.valueOf(data.getBoolean("SaveCredential"));
                // Unlike the other cases, connectingServer has no null check here, so it must be
                // set before code 103 arrives.
                activity.connectingServer.setV3Enabled(saveCredential);
                // When saving, the setters that take a Context are used. Otherwise stored
                // credentials are cleared first and the values are set with the setters that take
                // no Context.
                if (saveCredential) {
                    activity.connectingServer.setOsAccount(username, activity.getBaseContext());
                    activity.connectingServer.setOsPassword(encodedPassword, activity.getBaseContext());
                    activity.connectingServer.setOsDomain(domain, activity.getBaseContext());
                } else {
                    activity.connectingServer.clearV3Credentials(activity.getBaseContext());
                    activity.connectingServer.setOsAccountName(username);
                    activity.connectingServer.setOsPassword(encodedPassword);
                    activity.connectingServer.setOsDomainName(domain);
                }

                activity.connectingServer.setCredentials(hashedCred);

                ServerBean selectedServer1 = activity.serverSession.getSelectedServer();
                if (selectedServer1 != null) {
                    selectedServer1.setOsAcct(username);
                    selectedServer1.setOsPwd(encodedPassword);
                    selectedServer1.setOsDomain(domain);
                    selectedServer1.setPersonalCode(hashedCred);
                }

                List<ServerBean> allServers1 = activity.serverSession.getServerList();
                if (allServers1 != null) {
                    Iterator it1 = allServers1.iterator();

                    while (it1.hasNext()) {
                        ServerBean curServer1 = (ServerBean) it1.next();
                        curServer1.setOsAcct(username);
                        curServer1.setOsPwd(encodedPassword);
                        curServer1.setOsDomain(domain);
                        curServer1.setPersonalCode(hashedCred);
                    }
                }

                activity.serverSession.cancel();

                break;
            case 104:
                // The cast is outside the try, so a non-String obj throws. A null obj fails inside
                // the try and leaves hashedCred null.
                String personalCode = (String) msg.obj;

                try {
                    // getBytes uses the platform default charset. Any exception is printed, and
                    // the null hash is still stored on every server below.
                    hashedCred = HashUtil.sha1(personalCode.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (activity.connectingServer != null) {
                    activity.connectingServer.setCredentials(hashedCred);
                }

                ServerBean selectedServer2 = activity.serverSession.getSelectedServer();
                if (selectedServer2 != null) {
                    selectedServer2.setPersonalCode(hashedCred);
                }

                List<ServerBean> allServers2 = activity.serverSession.getServerList();
                if (allServers2 != null) {
                    Iterator it2 = allServers2.iterator();

                    while (it2.hasNext()) {
                        ServerBean curServer2 = (ServerBean) it2.next();
                        curServer2.setPersonalCode(hashedCred);
                    }
                }
                activity.serverSession.cancel();
                break;
            case 105:
                if (activity.connectingServer != null) {
                    activity.connectingServer.clearV3Credentials(activity.getBaseContext());
                }

                // Activity.dismissDialog throws IllegalArgumentException when dialog 100 was never
                // shown through showDialog. The exception is swallowed so stop() still runs.
                try {
                    activity.dismissDialog(100);
                } catch (Exception e) {
                }

                activity.serverSession.stop();
        }

        return true;
    }
}
