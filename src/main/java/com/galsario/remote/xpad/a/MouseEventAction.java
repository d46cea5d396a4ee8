/*
 * Maps one mouse event code to codes and parameters sent through the host's session: the
 * constructor fixes a press code, a release code and two parameters, and press and release pass
 * them to sendCode. Clicks send on both press and release, while moves, wheel and special events
 * never send on release.
 */
package com.galsario.remote.xpad.a;

import com.galsario.remote.session.NativeInputSender;
import com.galsario.remote.xpad.GamepadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class MouseEventAction extends Action {

    /**
     * Private and never reassigned in this class, so data values reach sendMouseWheel and
     * sendMouseMove unscaled, only cast to int.
     */
    private float scale = 1.0f;

    private final NativeInputSender session;

    private final ActionInfo.Event event;

    private final int pressCode;

    private final int releaseCode;

    private final long param1;
    private final long param2;

    public MouseEventAction(GamepadHost pad, ActionInfo.Event event) {
        this.event = event;
        this.session = pad.getSession();
        switch(this.event.eCode) {
            case LEFT_BUTTON_CLICK:
                // Each click uses a fixed pair of codes with zero parameters, the first sent by
                // press, the second by release.
                pressCode  = 5;
                releaseCode = 6;
                param1 = 0;
                param2 = 0;
                break;
            case RIGHT_BUTTON_CLICK:
                pressCode  = 8;
                releaseCode = 9;
                param1 = 0;
                param2 = 0;
                break;
            case MIDDLE_BUTTON_CLICK:
                pressCode  = 14;
                releaseCode = 15;
                param1 = 0;
                param2 = 0;
                break;
            case MOUSE_MOVE_TO:
            case MOUSE_MOVE_OFFSET:
                // Taken from the event code's own data, so sendCode makes the wheel or move call
                // only if this value is 11 or 138; other positive values go to sendMouseEvent with
                // the packed param2.
                pressCode  = this.event.eCode.data;
                releaseCode = -1;
                // Example for param2: data1 = 3, data2 = 5 gives 0x00030005; a value of 0x12345
                // would keep only 0x2345.
                param1 = 0;
                // data1 in the high 16 bits, data2 in the low 16 bits
                param2 = ((this.event.data1 << 16) & 0xFFFF0000)
                        | (this.event.data2 & 0xFFFF);
                break;
            case MOUSE_WHEEL:
                pressCode  = this.event.eCode.data;
                releaseCode = -1;
                // Halves swapped against the move case: data1 = 3, data2 = 5 gives 0x00050003.
                param1 = 0;
                // data2 in the high 16 bits, data1 in the low 16 bits
                param2 = ((this.event.data2 << 16) & 0xFFFF0000)
                        | (this.event.data1 & 0xFFFF);
                break;
            case SPECIAL_EVENT:
                pressCode  = 96;
                releaseCode = -1;
                param1 = this.event.data1;
                param2 = this.event.data2;
                break;

            default:
                // Any other event code, keyboard codes included, fails construction here.
                throw new IllegalArgumentException("invalid mouse event: " + this.event.eCode);
        }
    }

    @Override
    public void press() {
        if (pressCode > 0) sendCode(pressCode);
    }

    @Override
    public void release() {
        // Release codes of -1 fail this check, so only clicks send anything on release.
        if (releaseCode > 0) sendCode(releaseCode);
    }

    // codes 11 and 138 take scaled coordinates, all others the precomputed params
    private void sendCode(int code) {
        switch (code) {

            // 11 is the wheel, 138 the relative move (InputHelper.mouseMsgToString)
            case 11:
                this.session.sendMouseWheel(
                        (int)(event.data1 * scale),
                        (int)(event.data2 * scale));
                break;

            case 138:
                this.session.sendMouseMove(
                        (int)(event.data1 * scale),
                        (int)(event.data2 * scale));
                break;

            default:
                session.sendMouseEvent(code, param1, param2);
                break;
        }
    }
}
