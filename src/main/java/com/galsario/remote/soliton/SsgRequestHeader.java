/*
 * Serialises the gateway request header. It has a 16-byte fixed part: magic, int length, type,
 * three reserved bytes and two short lengths. The host name and user name bytes follow when both
 * are set. type and reserved have no setters and are written as zeros.
 */
package com.galsario.remote.soliton;

import java.nio.ByteBuffer;

public class SsgRequestHeader {
    private byte[] magic = new byte[4];
    private int headerLength;
    private byte type;
    private byte[] reserved = new byte[3];
    private short hostNameLength;
    private short userNameLength;
    private String hostName;
    private String userName;

    SsgRequestHeader() {
        magic[0] = 'S';
        magic[1] = 'l';
        magic[2] = 'S';
        magic[3] = 'P';
        headerLength = 4 + 4 + 1 + 3 + 2 + 2;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public byte[] toBytes() {
        // Only when both names are non-empty: lengths are byte counts in the platform default
        // charset, so host "gw" and user "bob" give 2 + 16 + 3 = 21 bytes.
        if (this.hostName != null && !this.hostName.isEmpty() && this.userName != null && !this.userName.isEmpty()) {
            this.hostNameLength = (short) this.hostName.getBytes().length;
            this.userNameLength = (short) this.userName.getBytes().length;
            this.headerLength = hostNameLength + 16 + userNameLength;
        } else {
            // Without both names, only the 16-byte fixed part is written.
            this.headerLength = 4 + 4 + 1 + 3 + 2 + 2;
        }

        ByteBuffer buffer = ByteBuffer.allocate(headerLength);
        buffer.put(magic);
        buffer.putInt(headerLength);
        buffer.put(type);
        buffer.put(reserved);
        buffer.putShort(hostNameLength);
        buffer.putShort(userNameLength);
        if (this.hostName != null && !this.hostName.isEmpty() && this.userName != null && !this.userName.isEmpty()) {
            buffer.put(hostName.getBytes());
            buffer.put(userName.getBytes());
        }
        return buffer.array();
    }
}
