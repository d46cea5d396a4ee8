package stubs.engine;

import com.galsario.remote.utils.SystemInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native com.galsario.remote.utils.SystemInfo.getProperty (system property read
 * by the engine library): a Robolectric shadow of that one method, answering from
 * android.os.SystemProperties; the rest of SystemInfo runs as written.
 */
@Implements(value = SystemInfo.class, isInAndroidSdk = false)
public class ShadowSystemInfo {

    @Implementation
    protected static String getProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
