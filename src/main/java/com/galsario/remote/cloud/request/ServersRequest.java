/*
 * Requests the server list, sending device identity as query parameters. A 200 body is read with
 * Simple XML; its options are stored in the shared CloudAccess, and its servers, plus groups for
 * STE, become beans for the response bundle. Error statuses either parse an error list or reset or
 * clear the user state in FulongUserHolder. It never retries.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.cloud.portal.FulongUserHolder;
import com.galsario.remote.cloud.xml.FulongStreamers;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.FulongXmlParser;
import com.galsario.remote.utils.NetworkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServersRequest extends CloudRequest {


    public ServersRequest(CloudAccess cloudAccount) {
        super(cloudAccount);
        this.requestCode = 7;
        this.maxRetries = 1;
        setMethod(HttpMethod.GET);
        setSucceeded(true);
        setPathSuffix("servers.xml");
        setContentType("servers");


        String device_name = cloudAccount.getDeviceName();
        String dev_uuid = cloudAccount.getDeviceUuid();
        String version = cloudAccount.getAppVersion();
        String platform = "android/" + cloudAccount.getOsRelease();

        String macaddr = NetworkUtils.getMacAddress(cloudAccount.getContext(), "00:00:00:00:00:00");
        macaddr = macaddr.replaceAll("[:]", "");

        int enc = 0x00;

        this.addQueryParam("name", device_name);
        this.addQueryParam("uuid", dev_uuid);
        this.addQueryParam("dev_uuid", dev_uuid);
        // Formats the value as hex with upper-case digits in the US locale; with enc 0 the
        // parameter is sent as 0x0.
        this.addQueryParam("enc", String.format(Locale.US, "0x%X", enc));
        this.addQueryParam("version", version);
        this.addQueryParam("platform", platform);
        this.addQueryParam("macaddr", macaddr);

    }


    @Override
    public boolean shouldRetry(int status) {
        return false;
    }

    @Override
    public void parseResponse(InputStream inputStream, int statusCode) {

        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                FulongStreamers streamers = null;
                Serializer serializer = new Persister();
                try {
                    // With strict set to false, the body may hold elements that FulongStreamers
                    // does not map, and reading still succeeds.
                    streamers = serializer.read(FulongStreamers.class, inputStream, false);
                    // Options go to the process-wide instance from getInstance, while the servers
                    // are built with this request's own CloudAccess. These are the same object
                    // only when the request was built with the shared instance.
                    CloudAccess cloudAccount = CloudAccess.getInstance(null);
                    cloudAccount.setOptions(streamers.getOptions());

                    this.servers = FulongXmlParser.toServerBeans(streamers.getServers(), getCloudAccount());
                    if (ProductPolicy.PolicyProvider.isSte()) {
                        this.groups = FulongXmlParser.toGroupBeans(streamers.getGroups());

                    }

                } catch (Exception e) {
                    // A read failure is only printed. Servers stay null, and CloudRequest still
                    // records the response as a success, because the status was 200.
                    e.printStackTrace();

                }

                break;

            case HttpURLConnection.HTTP_FORBIDDEN:
            case HttpURLConnection.HTTP_NOT_FOUND:
                this.errors = FulongXmlParser.parseErrors(inputStream, getCloudAccount());
                break;

            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                // Reset Fulong User Status
                FulongUserHolder.resetUserState();
                break;

            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                // Clear & Reset Fulong User Status
                FulongUserHolder.clearUser();
                break;

            // 401 and 423 are handled like 403 and 404: the body is parsed into errors.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case 423:
                this.errors = FulongXmlParser.parseErrors(inputStream, getCloudAccount());
                break;

            default:
                break;
        }

        super.parseResponse(inputStream, statusCode);

    }

}
