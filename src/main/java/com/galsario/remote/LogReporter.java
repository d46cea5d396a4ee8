/*
 * Builds and launches an email holding a diagnostic report. sendLog asks buildEmailIntent for an
 * ACTION_SEND intent shown through a chooser; if that throws, it rebuilds the intent with
 * ACTION_SENDTO, and shows a toast if that fails too. buildEmailIntent takes the recipient from
 * the product policy, formats the subject with the app name, takes the body from buildLogContent
 * plus the caller's text, and attaches the app's log file through a FileProvider when the file
 * exists. buildLogContent gathers labelled device, storage, network, proxy, locale and account
 * values into an ordered map and renders them as lines.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.galsario.remote.policy.ProductPolicy.PolicyProvider;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.soliton.SsgProxyInfo;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StorageStats;
import com.galsario.remote.utils.SystemInfo;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class to send log via email
 */
public class LogReporter {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    public static void sendLog(final Context context, final String content) {
        //Try intent of ACTION SEND first, then try ACTION_SENDTO if failed
        try {
            Intent intent = buildEmailIntent(context, Intent.ACTION_SEND, content);
            // The message/rfc822 type limits the chooser to apps that handle email content.
            intent.setType("message/rfc822");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_log_text)));
        } catch (Exception ex) {
            // Any exception from building or starting the first intent ends up here, including one
            // from buildLogContent or the file provider, so the second attempt repeats the whole
            // build.
            logger.warn("will try ACTION_SENDTO\n", ex);
            try {
                context.startActivity(buildEmailIntent(context, Intent.ACTION_SENDTO, content));
            } catch (Exception ex1) {
                logger.warn("both ACTION_SENDTO and ACTION_SEND are failed:\n", ex1);
                // Both attempts failed; the user sees only a long toast and nothing is rethrown.
                Toast.makeText(context, R.string.app_not_avaliable, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Generate a mail intent based on intent type
     * @param action   Intent action
     * @param content  Addition text added to email
     * @return  Email intent
     * @throws java.lang.IllegalArgumentException if action is empty
     */
    private static Intent buildEmailIntent(final Context context, final String action, final String content) {
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("Must provide valid action");
        }
        String appname = context.getResources().getString(PolicyProvider.getPolicy().getAppNameRes());
        // The subject resource is a format string, and the app name fills its placeholder.
        final String subject = String.format(context.getResources().getString(R.string.contact_mail_subject), appname);

        final Intent result = new Intent(action);
        result.putExtra(Intent.EXTRA_EMAIL, new String[]{ PolicyProvider.getPolicy().getSupportEmail() });
        result.putExtra(Intent.EXTRA_SUBJECT, subject);
        String body = buildLogContent(context);
        // The caller's text follows a blank line only when it is non-empty; null or empty leaves
        // the generated body as it is.
        if (!TextUtils.isEmpty(content)) {
            body += "\n\n";
            body += content;
        }
        result.putExtra(Intent.EXTRA_TEXT, body);
        File logFile = ((RemoteApp) context.getApplicationContext()).getLogFile();
        // The cast assumes the application context is a RemoteApp; the attachment is skipped when
        // it has no log file or the file is not on disk.
        if (logFile != null && logFile.exists()) {
            // The authority is the package name plus .provider, which must match a FileProvider
            // declared by the app, or getUriForFile throws and sendLog falls back.
            Uri uri = FileProvider.getUriForFile(
                    context.getApplicationContext(),
                    context.getApplicationInfo().packageName + ".provider",
                    logFile);
            result.putExtra(Intent.EXTRA_STREAM, uri);
        }
        result.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return result;
    }

    private static String buildLogContent(final Context context) {
        // use linkedhashmap to keep insert orders
        LinkedHashMap <Integer, String> info = new LinkedHashMap<Integer, String> ();
        // Keys are string resource ids used as labels; a null value renders as nothing after its
        // label.
        info.put(R.string.log_client_ver, "1.4.2.2");
        info.put(R.string.log_sys_time, SystemInfo.getCurrentTime());
        // For example, manufacturer M, model X, release 10, product p, device d and hardware h
        // give "M X/10 p (d - h)".
        String deviceDetails = Build.MANUFACTURER + " " + Build.MODEL + "/" +
                Build.VERSION.RELEASE + " " + Build.PRODUCT + " (" + Build.DEVICE + " - " + Build.HARDWARE + ")";
        info.put(R.string.log_hw_model, deviceDetails);
        String osVersion = Build.VERSION.RELEASE;
        info.put(R.string.log_os_version, context.getString(R.string.log_android_version) + " " + osVersion);
        String carrier = SystemInfo.getNetworkOperator(context);
        info.put(R.string.log_carrier_name, (TextUtils.isEmpty(carrier))? context.getString(R.string.not_available) : carrier);
        info.put(R.string.log_fs_size,  String.valueOf(StorageStats.getTotalStorage()));
        info.put(R.string.log_fs_free, String.valueOf(StorageStats.getAvailableStorage()));
        NetworkUtils.InterfaceAddress addr = NetworkUtils.getFirstAddress();
        // Stays null when no first interface address is found, which leaves the IP line blank.
        String ipaddr = null;
        if (addr != null && addr.address != null) {
            ipaddr = addr.address.getHostAddress();
        }
        info.put(R.string.log_ip_addr, ipaddr);
        info.put(R.string.log_ssg_config, null);

        // The node, host and port entries are added only when the proxy is enabled.
        if (SsgProxyInfo.getInstance().isEnabled()) {
            info.put(R.string.log_ssg_node, null);
            info.put(R.string.log_ssg_host, SsgProxyInfo.getInstance().getHost());
            info.put(R.string.log_ssg_port, String.valueOf(SsgProxyInfo.getInstance().getPort()));
        }

        info.put(R.string.log_sys_language, Locale.getDefault().getLanguage());
        String location = context.getResources().getConfiguration().locale.getDisplayCountry();
        info.put(R.string.log_location, location);

        // Starts empty, so a failure reading preferences is swallowed and still yields a blank
        // account line.
        String userAccount = "";
        try {
            userAccount = (new AppPreferences(context)).getCloudEmail();
        } catch (Exception e) {
        }

        info.put(R.string.log_user_account, userAccount);

        final StringBuffer sb = new StringBuffer();
        for (Map.Entry<Integer,String> entry : info.entrySet()) {
            int key = entry.getKey();
            String value = entry.getValue();

            // Each entry renders as "[label]: value" plus a newline; for example, an empty carrier
            // value gives "[label]: " alone.
            sb.append("[" + context.getString(key) + "]");
            // The node entry alone prints "[label]" with no colon.
            if (R.string.log_ssg_node != key) {
                sb.append(": ");
            }

            if (!TextUtils.isEmpty(value)) {
                sb.append(value);
            }

            sb.append("\n");
        }

        sb.append("\n\n");
        sb.append(context.getString(R.string.log_problem_desc) + ":\n");
        sb.append("<" + context.getString(R.string.log_problem_desc_detail) + ">");
        sb.append("\n\n\n");

        return sb.toString();
    }
}
