/*
 * Adds a stream-based HTTP exchange on top of SsgSocket. connect(path) opens the gateway
 * connection through the base class, caches the socket's streams and sends a HEAD request for the
 * path, reading its reply. It then sends a GET for the same path without reading it, leaving that
 * response for the caller to pull with read(). read() and write() work on the cached streams until
 * disconnect() closes the base connection and drops them. Before connect or after disconnect, they
 * report failure instead of throwing.
 */
package com.galsario.remote.soliton;

import android.support.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSGSocketWrapper extends SsgSocket {
    private static final Logger logger = LoggerFactory.getLogger("ST-Soliton");

    private OutputStream outputStream;
    private InputStream inputStream;

    @Keep
    public SSGSocketWrapper(String host, int port) {
        super(host, port);
    }

    @Keep
    public ErrorCode connect(String path) {
        logger.trace("+ url:{}", path);

        // The returned code reflects only this gateway connection; errors in the HTTP exchange
        // below are printed and do not change it.
        ErrorCode errorCode = this.connect(true, false);
        if (ErrorCode.SSGSOCKET_ERR_NOERROR == errorCode) {
            try {
                outputStream = getSocket().getOutputStream();
                inputStream = getSocket().getInputStream();
                final String request1 = "HEAD " + path + " HTTP/1.1\r\nConnection: keep-alive\r\n\r\n";
                byte[] response = sendAndReceive(outputStream, inputStream, request1.getBytes());
                if (response != null) {
                    logger.trace("response:{}", new String(response));
                    // The GET goes out only if the HEAD reply arrived and the server left the
                    // connection open.
                    if (!getSocket().isClosed()) {
                        final String request2 = "GET " + path + " HTTP/1.1\r\n\r\n";
                        outputStream.write(request2.getBytes());
                        outputStream.flush();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The streams stay open for read() and write(); disconnect() closes them.
        }

        logger.trace("- result:{}", errorCode);
        return errorCode;
    }

    @Override
    @Keep
    public void disconnect() {
        logger.trace("");
        // Both streams are set to null so that later read() and write() calls fall into their
        // not-connected branches.
        super.disconnect();

        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Keep
    public boolean isClosed() {
        logger.trace("result:{}", getSocket().isClosed());
        return getSocket().isClosed();
    }

    @Keep
    public int read(byte[] buffer) {
        logger.trace("+ buffer:{}, length:{}", buffer, buffer.length);

        // maxRetry counts timed-out attempts: two timeouts in a row end the loop and return 0. A
        // byte count, or -1 at end of stream, ends it at once. An I/O error also ends it,
        // returning the last size seen, which is 0.
        final int maxRetry = 2;
        int retryCount = 0;
        int size = 0;
        do {
            try {
                size = inputStream.read(buffer);
            } catch (SocketTimeoutException e) {
                retryCount++;
                logger.warn("timeout and retry:{}/{}", retryCount, maxRetry);
            } catch (IOException e) {
                logger.error("failed:{}", e);
                break;
            } catch (NullPointerException e) {
                logger.error("not connected");
                break;
            }
        } while (size == 0 && retryCount < maxRetry);

        logger.trace("- size:{}", size);
        return size;
    }

    @Keep
    public boolean write(byte[] buffer, int size) {
        logger.trace("+ buffer:{}, size:{}", buffer, size);
        boolean result = false;
        try {
            // Sends the first size bytes of buffer and flushes, so nothing stays held in the
            // stream's buffer.
            outputStream.write(buffer, 0, size);
            outputStream.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            logger.error("not connected");
        }
        logger.trace("- result:{}", result);
        return result;
    }

    /**
     * Wraps an already-open socket; the cached streams stay null until connect(path) runs, so
     * read() and write() report not connected before then.
     */
    @Keep
    public SSGSocketWrapper(Socket socket) {
        super(socket);
    }
}
