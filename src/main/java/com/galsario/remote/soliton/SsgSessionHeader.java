/*
 * Parses the gateway session header. Its 28-byte fixed part holds magic, int length, type,
 * subtype, short flags, int session id, an 8-byte session key and an int checksum. Any extra bytes
 * the length announces follow.
 */
package com.galsario.remote.soliton;

import java.nio.ByteBuffer;

public class SsgSessionHeader {
    private byte[] magic = new byte[4];
    private int headerLength;
    private byte type;
    private byte subType;
    private short flags;
    private int sessionId;
    private byte[] sessionKey = new byte[8];
    private int checksum;
    private byte[] extra;

    SsgSessionHeader() {
        magic[0] = 'S';
        magic[1] = 'l';
        magic[2] = 'S';
        magic[3] = 'P';
        headerLength = 4 + 4 + 1 + 1 + 2 + 4 + 8 + 4;
    }

    public boolean isResponse(byte[] sessionHeader) {
        ByteBuffer buffer = ByteBuffer.wrap(sessionHeader);
        // skip Magic (4 bytes), Length (4 bytes), Type (1 byte).
        byte type = buffer.get(4 + 4 + 1);

        // Checks offset 9, which parse stores as subType, for the value 1.
        return (type == (byte) 1);
    }

    public byte[] getSessionKey() {
        // Returns the internal array, so callers see, and can change, the parsed key directly.
        return sessionKey;
    }

    public void parse(byte[] sessionHeader) {
        ByteBuffer buffer = ByteBuffer.wrap(sessionHeader);
        buffer.get(magic, 0, 4);
        headerLength = buffer.getInt();
        type = buffer.get();
        subType = buffer.get();
        flags = buffer.getShort();
        sessionId = buffer.getInt();
        buffer.get(sessionKey, 0, 8);
        checksum = buffer.getInt();

        // Bytes beyond the fixed 28 go into extra: a length of 36 copies the next 8 bytes. The
        // input must hold that many bytes, or get throws BufferUnderflowException.
        if (headerLength > 28) {
            extra = ByteBuffer.allocate(headerLength - 28).array();
            buffer.get(extra, 0, headerLength - 28);
        }
    }
    public int getSessionId() {
        return sessionId;
    }
}
