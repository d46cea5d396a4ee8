package common.network.util.inet.address.validator;

/**
 * Stand-in for an outside library that isn't available: only the member that the app calls.
 */
public class IpAddressValidator {

    /**
     * True for a dotted-quad IPv4 literal such as "192.168.0.1" (four decimal parts, 0-255).
     */
    public static boolean isIpv4Address(String address) {
        if (address == null) {
            return false;
        }
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() == 0 || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c < '0' || c > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
