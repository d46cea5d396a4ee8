package stubs.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the engine's decoded video and cursor shape: a plain generated picture of the
 * remote desktop (background in the computer's colour, a window, a task bar, one dark block per
 * typed character and the pointer), and a small arrow cursor as PNG.
 */
final class ScreenPicture {

    private ScreenPicture() {
    }

    /** Draws the w x h remote screen scaled into px (bw x bh, ARGB). */
    static void draw(int[] px, int bw, int bh, int w, int h, int color, int pointerX, int pointerY, int typed) {
        int winL = w / 6;
        int winR = w * 5 / 6;
        int winT = h / 6;
        int winB = h * 2 / 3;
        int title = Math.max(1, h / 24);
        int bar = h - Math.max(1, h / 20);
        int cw = Math.max(2, w / 80);
        int ch = Math.max(2, h / 40);
        int perRow = Math.max(1, (winR - winL - cw) / (cw + cw / 2));
        int titleColor = 0xFF000000 | ((color >> 1) & 0x7F7F7F);
        for (int y = 0; y < bh; y++) {
            int ry = (int) ((long) y * h / bh);
            for (int x = 0; x < bw; x++) {
                int rx = (int) ((long) x * w / bw);
                int c = color;
                if (ry >= bar) {
                    c = 0xFF202020;
                } else if (rx >= winL && rx < winR && ry >= winT && ry < winB) {
                    if (ry < winT + title) {
                        c = titleColor;
                    } else {
                        c = 0xFFFFFFFF;
                        int lx = rx - winL - cw;
                        int ly = ry - winT - title - ch;
                        if (lx >= 0 && ly >= 0 && lx % (cw + cw / 2) < cw && ly % (ch + ch / 2) < ch) {
                            int col = lx / (cw + cw / 2);
                            int index = (ly / (ch + ch / 2)) * perRow + col;
                            if (col < perRow && index < typed) {
                                c = 0xFF333333;
                            }
                        }
                    }
                }
                if (pointerX >= 0 && Math.abs(rx - pointerX) <= w / 160 + 1 && Math.abs(ry - pointerY) <= w / 160 + 1) {
                    c = (Math.abs(rx - pointerX) <= w / 320 && Math.abs(ry - pointerY) <= w / 320) ? 0xFF000000 : 0xFFFFFFFF;
                }
                px[y * bw + x] = c;
            }
        }
    }

    /** Whether a point of the w x h remote screen lies in the window's text area. */
    static boolean inTextArea(int x, int y, int w, int h) {
        return x >= w / 6 && x < w * 5 / 6 && y >= h / 6 + Math.max(1, h / 24) && y < h * 2 / 3;
    }

    /** Cursor shape data (0,255): a 72-byte header, then a 12 x 19 arrow as PNG. */
    static byte[] cursorData() {
        int w = 12;
        int h = 19;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // a right triangle along the left edge, outlined in white
                if (x <= y && x < w && y < 17) {
                    boolean edge = x == 0 || x == y || y == 16;
                    argb[y * w + x] = edge ? 0xFFFFFFFF : 0xFF000000;
                }
            }
        }
        byte[] png = png(w, h, argb);
        byte[] data = new byte[72 + png.length];
        System.arraycopy(png, 0, data, 72, png.length);
        return data;
    }

    /** A minimal RGBA PNG encoder (no filtering). */
    static byte[] png(int w, int h, int[] argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int c = argb[y * w + x];
                    raw.write(c >> 16);
                    raw.write(c >> 8);
                    raw.write(c);
                    raw.write(c >>> 24);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] { 8, 6, 0, 0, 0 });
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
