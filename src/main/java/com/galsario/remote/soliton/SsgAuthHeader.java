/*
 * Models a 16-byte gateway authentication reply: four magic bytes, an int length, type and subtype
 * bytes, two reserved bytes and an int code, read big-endian in ByteBuffer's default order.
 */
package com.galsario.remote.soliton;

import java.nio.ByteBuffer;

public class SsgAuthHeader {
    private byte[] magic = new byte[4];
    private int headerLength;
    private byte type;
    private byte subType;
    private byte[] reserved = new byte[2];
    private int code;

    SsgAuthHeader() {
        magic[0] = 'S';
        magic[1] = 'l';
        magic[2] = 'S';
        magic[3] = 'P';
        headerLength = 4 + 4 + 1 + 1 + 2 + 4;
    }
    
    public boolean isSuccess(byte[] authHeader) {
        ByteBuffer buffer = ByteBuffer.wrap(authHeader);
        // skip Magic (4 bytes), Length (4 bytes), Type (1 byte).
        byte code = buffer.get(4 + 4 + 1);

        // Offset 9 is where parse stores subType; a zero byte there counts as success, and any
        // other value as failure.
        return (code == (byte)0);
    }
    
    public void parse(byte[] authHeader) {
        ByteBuffer buffer = ByteBuffer.wrap(authHeader);
        // Needs at least 16 bytes, or ByteBuffer throws BufferUnderflowException.
        buffer.get(magic, 0, 4);
        headerLength = buffer.getInt();
        type = buffer.get();
        subType = buffer.get();
        buffer.get(reserved, 0, 2);
        code = buffer.getInt();
    }
    public int getCode() {
        return code;
    }
}
