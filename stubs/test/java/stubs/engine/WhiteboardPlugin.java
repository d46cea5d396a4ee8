package stubs.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the streamer's whiteboard (annotation) plugin on the remote computer: answers the
 * plugin hot-swap check (0,21) and the annotation commands (16,1). The check is a licence check:
 * it answers no-license (the app shows 605) unless a test's own call licensed the computer
 * (RemoteComputer.grantWhiteboardLicence). The computer's "whiteboard" setting may still refuse:
 * no-auth (602), no-license (605) or no-run (606).
 */
final class WhiteboardPlugin {

    private WhiteboardPlugin() {
    }

    /** Replies the remote sends for a command from the app (none for most). */
    static List<Engine.Cmd> answer(RemoteComputer pc, Engine.Cmd c) {
        List<Engine.Cmd> out = new ArrayList<Engine.Cmd>();
        if (c.pluginId == 0 && c.msgType == 21) {
            if (c.wparam == 0) {
                // CHECK_AUTH
                if (!pc.whiteboardLicensed() || "no-license".equals(pc.whiteboard)) {
                    out.add(new Engine.Cmd(0, 21, 0, 1, features(132, 0)));
                } else if ("no-auth".equals(pc.whiteboard)) {
                    out.add(new Engine.Cmd(0, 21, 0, 1, features(0, 0)));
                } else {
                    out.add(new Engine.Cmd(0, 21, 0, 1, features(0x0E200020, 2)));
                }
            } else if (c.wparam == 1) {
                // DO_RUN
                out.add(new Engine.Cmd(0, 21, 1, 1, features(0x0E200020, "no-run".equals(pc.whiteboard) ? 0 : 2)));
            }
        } else if (c.pluginId == 16 && c.msgType == 1) {
            byte state = c.res != null && c.res.length > 0 ? c.res[0] : 0;
            if (c.wparam == 0 && c.lparam == 0) {
                // Annotation on: ack with state, toolbar and ext set, then the mode push. Off: no reply.
                if (state != 0) {
                    out.add(new Engine.Cmd(16, 1, 0x8000, 0, new byte[] { 1, 0, 1, 1 }));
                    out.add(new Engine.Cmd(16, 1, 0, 0, new byte[] { 1, 0, 1 }));
                }
            } else if (c.wparam == 0) {
                // Other modes (flipchart list, spotlight, cover): acknowledged as asked.
                out.add(new Engine.Cmd(16, 1, 0x8000, c.lparam, c.res));
            } else if (c.wparam < 0x8000) {
                // Tools, pages, undo/redo, save, clear: acknowledged (0x8001, 0x8010-0x8013).
                out.add(new Engine.Cmd(16, 1, 0x8000 | c.wparam, c.lparam, null));
            }
        }
        return out;
    }

    /** PluginFeatures reply: short pluginId (LE), featureOpt (big-endian), featureMust (LE). */
    private static byte[] features(int featureOpt, int featureMust) {
        return new byte[] { 0, 0,
                (byte) (featureOpt >> 24), (byte) (featureOpt >> 16), (byte) (featureOpt >> 8), (byte) featureOpt,
                (byte) featureMust, (byte) (featureMust >> 8), (byte) (featureMust >> 16), (byte) (featureMust >> 24) };
    }
}
