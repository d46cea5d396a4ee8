/*
 * Reads network facts from Android system services and java.net: the Wi-Fi MAC address as text or
 * bytes, whether any network is connected, and the usable addresses of active interfaces.
 * getMacBytes passes getMacAddress's result to hexToBytes. getFirstAddress takes the head of the
 * list built by getNetworkAddresses, which filters each interface through addInterfaceAddresses.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils {

    /**
     * Any exception while querying the Wi-Fi service, such as a null manager or connection info,
     * is printed and swallowed; a null MAC from either path returns defaultMac.
     */
    public static String getMacAddress(Context context,String defaultMac){
        String mac = null;
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            mac = wifiInf.getMacAddress();
        }catch(Exception e){
            e.printStackTrace();
        }
        return mac==null?defaultMac:mac;
    }

    /**
     * Strips colons and decodes the hex, so "aa:bb:cc:dd:ee:ff" becomes six bytes, 0xAA through
     * 0xFF; with no address the result is null.
     */
    public static byte[] getMacBytes(Context ctx) {
        String s = getMacAddress(ctx, null);
        if (s == null){
            return null;
        }
        return hexToBytes(s.replaceAll("[:]",""));

    }
    /**
     * @param context Context to be queried
     * @return true if any network reports itself as connected
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfoList = cm.getAllNetworkInfo();
            if (netInfoList != null) {
                for (NetworkInfo netInfo : netInfoList) {
                    if (netInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Follows the filtered interface order and returns null when no address passes the filters.
     */
    public static InterfaceAddress getFirstAddress() {
        List<InterfaceAddress> list = getNetworkAddresses();

        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * A SocketException from one interface skips only that interface; one from the enumeration
     * itself ends the scan with an empty list.
     */
    public static List<InterfaceAddress> getNetworkAddresses() {
        List<InterfaceAddress> ips = new ArrayList<InterfaceAddress>();
        try {
            Enumeration<NetworkInterface> enumNi = NetworkInterface.getNetworkInterfaces();
            while (enumNi.hasMoreElements()) {
                try {
                    addInterfaceAddresses(ips, enumNi.nextElement());
                } catch (SocketException x) {
                    // Ignore
                }
            }
        } catch (SocketException x) {
            // Ignore
        }
        return ips;

    }

    /**
     * Skips interfaces that are down, loopback, or whose display name starts with "dummy", and
     * drops loopback and link-local addresses such as 169.254.x.x or fe80::. Every kept address of
     * one interface shares the same hardware-address array, and the interface name is used when
     * there is no display name.
     */
    private static void addInterfaceAddresses(List<InterfaceAddress> ips, NetworkInterface networkInterface)
            throws SocketException {
        if (!networkInterface.isUp())
            return;
        if (networkInterface.isLoopback())
            return;

        String displayName = networkInterface.getDisplayName();
        if (displayName != null && displayName.startsWith("dummy"))
            return;
        if (displayName == null)
            displayName = networkInterface.getName();
        byte[] hardwareAddress = networkInterface.getHardwareAddress();
        Enumeration<InetAddress> ipEnum = networkInterface.getInetAddresses();
        while (ipEnum.hasMoreElements()) {
            InetAddress addr = ipEnum.nextElement();
            if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                ips.add(new InterfaceAddress(addr, hardwareAddress, displayName));
            }
        }
    }

    public static class InterfaceAddress {
        public byte[] hardwareAddress;
        public String displayName;
        public InetAddress address;

        public InterfaceAddress(InetAddress a, byte[] h, String d) {
            address = a;
            hardwareAddress = h;
            displayName = d;
        }
    }

    public static long ipToLong(String strIp){
        long ip_value = 0;
        try{
            String[] ipSlices = strIp.split("\\.");//将每个.之间的字符串存入数组
            for(int i = ipSlices.length-1; i >=0; i--){
                ip_value = (ip_value << 8) + Integer.parseInt(ipSlices[i]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ip_value;
    }
    /**
     * Null or empty input gives null. Case is folded, so "0a1F" gives {0x0A, 0x1F}, and a trailing
     * odd character is ignored because len rounds down.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        int len = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return bytes;
    }

    /**
     * Returns the character's position in the uppercase digit string, or -1 for any other
     * character.
     */
    protected static byte hexCharToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
