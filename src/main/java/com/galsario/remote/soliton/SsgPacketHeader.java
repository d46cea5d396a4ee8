/*
 * Builds the 28-byte packet header for the gateway, which toBytes serialises big-endian in a fixed
 * order. The order is magic, length, version, message type, subtype, status, four reserved bytes,
 * platform, client flags, client status and a four-byte client address. The constructor fills in
 * the magic, platform 0x1F, the length and the IPv4 address of a local interface. The other
 * package-private fields are left for callers to set before serialising.
 */
package com.galsario.remote.soliton;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.apache.http.conn.util.InetAddressUtils;

public class SsgPacketHeader {
    byte[] magic = new byte[4];
    int headerLength;
    byte version;
    byte messageType;
    byte subType;
    byte status;
    byte reserved0;
    byte reserved1;
    byte reserved2;
    byte reserved3;
    int platform;
    byte[] clientFlags = new byte[2];
    byte[] clientStatus = new byte[2];
    byte[] clientAddress = new byte[4];
    String hostName = null;
    
    SsgPacketHeader() {
        magic[0] = 'S';
        magic[1] = 'l';
        magic[2] = 'S';
        magic[3] = 'P';
        platform = 0x1F;
        
        // 4+4+1+1+4+8+4+2 sums to 28, matching the bytes toBytes writes.
        headerLength = 4 + 4 + 1 + 1 + 4 + 8 + 4 + 2;
        try {
            byte[] found = findAddress(true);
            // If no non-loopback IPv4 address is found, clientAddress keeps its four zero bytes.
            if (found != null) {
                clientAddress = found;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public byte[] toBytes() {
        // Fixed at 28 bytes, so clientAddress must stay four bytes long to fit exactly.
        ByteBuffer buffer = ByteBuffer.allocate(28);
        buffer.put(magic);
        buffer.putInt(headerLength);
        buffer.put(version);
        buffer.put(messageType);
        buffer.put(subType);
        buffer.put(status);
        buffer.put(reserved0);
        buffer.put(reserved1);
        buffer.put(reserved2);
        buffer.put(reserved3);
        buffer.putInt((int)platform);
        buffer.put(clientFlags);
        buffer.put(clientStatus);
        buffer.put(clientAddress);
        
        return buffer.array();
    }
    
    public void clearFlags() {
        this.clientFlags[0] = 0;
        this.clientFlags[1] = 0;
        this.clientStatus[0] = 0;
        this.clientStatus[1] = 0;
    }

    public void setLocalFlags() {
        this.clientFlags[0] = 0;
        // Sets only the low flag byte to 0x02 and zeroes both status bytes, while clearFlags
        // zeroes all four.
        this.clientFlags[1] = (byte)0x02;
        this.clientStatus[0] = 0;
        this.clientStatus[1] = 0;
    }
    
    private byte[] findAddress(boolean findLocal) {
        byte[] retAddress = null;
        try {
            // Scans every interface and keeps the last matching non-loopback address rather than
            // the first, so with two IPv4 interfaces the later one in enumeration order wins. An
            // enumeration failure is printed, and whatever was found so far is returned.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing only changes IPv6 hex digits; IPv4 text reaches the check
                        // unchanged.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (findLocal && isIPv4) {
                            retAddress = addr.getAddress();
                        } else if (!findLocal && !isIPv4) {
                            retAddress = addr.getAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        
        return retAddress;
    }
}
