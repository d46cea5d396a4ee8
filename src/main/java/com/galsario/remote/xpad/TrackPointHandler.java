/*
 * Forwards track point movement as relative mouse moves, optionally holding a mouse button down
 * for the whole drag. The first move after idle sends the button-down event, and each move sends a
 * scaled delta. A move to exactly (0,0) sends the button-up and arms the next press. tpmode 1 uses
 * the left button, 2 the right, and other values send moves only.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.session.NativeInputSender;
import com.galsario.remote.xpad.a.Action;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackPointHandler extends Action {
  private static final Logger LOG = LoggerFactory.getLogger("ST-Xpad");

  private final NativeInputSender session;
  private float sensitivity;
  private boolean pressPending = true;
  private EventCode pressEvent;
  private EventCode releaseEvent;

  public TrackPointHandler(GamepadHost context, TrackPointInfo info) {
    this.session = context.getSession();
    this.sensitivity = info.getSensitivity();
    switch (info.getTpmode()) {
      case 1:
        this.pressEvent = EventCode.LEFT_BUTTON_DOWN;
        this.releaseEvent = EventCode.LEFT_BUTTON_UP;
        break;
      case 2:
        this.pressEvent = EventCode.RIGHT_BUTTON_DOWN;
        this.releaseEvent = EventCode.RIGHT_BUTTON_UP;
        break;
      default:
        this.pressEvent = null;
        this.releaseEvent = null;
        break;
    }
  }

  @Override
  public void moveTo(float x, float y) {
    // The position is truncated to a whole number before scaling: x 25.7 with sensitivity 4 gives
    // 25 * 4 / 10 = 10.
    int dx = (int) ((long)x * sensitivity / 10);
    int dy = (int) ((long)y * sensitivity / 10);
    if (pressPending && null != pressEvent) {
      session.sendMouseEvent(pressEvent.data, 0L, 0L);
      pressPending = false;
    }
    session.sendMouseMove(dx, dy);

    // The zero move is still sent before the button-up, so the release lands at the last position.
    if (0 == x && 0 == y && null != releaseEvent) {
      pressPending = true;
      session.sendMouseEvent(releaseEvent.data, 0L, 0L);
    }
  }

}
