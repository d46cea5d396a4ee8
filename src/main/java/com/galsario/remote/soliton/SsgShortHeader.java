/*
 * Parses the 12-byte short gateway header of magic, int length and int session id, copying into
 * payload the bytes beyond 12 that the length announces.
 */
package com.galsario.remote.soliton;

import java.nio.ByteBuffer;

public class SsgShortHeader {
    private byte[] magic = new byte[4];
    private int headerLength;
    private int sessionId;
    private byte[] payload;

    SsgShortHeader() {
        magic[0] = 'S';
        magic[1] = 'l';
        magic[2] = 'S';
        magic[3] = 'P';
        headerLength = 4 + 4 + 4;
    }
    
    public void parse(byte[] shortHeader) {
        ByteBuffer buffer = ByteBuffer.wrap(shortHeader);
        buffer.get(magic, 0, 4);
        headerLength = buffer.getInt();
        sessionId = buffer.getInt();
        // A length of 20 copies 8 payload bytes; a length of 12 or less leaves payload unchanged.
        if (headerLength > 12) {
            payload = ByteBuffer.allocate(headerLength - 12).array();
            buffer.get(payload, 0, headerLength - 12);
        }
    }
}
