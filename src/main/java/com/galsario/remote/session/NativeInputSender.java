package com.galsario.remote.session;

import com.galsario.remote.JNILib;
import com.galsario.remote.xpad.profile.dao.EventCode;

public class NativeInputSender
{

	public void sendKeyDown(EventCode event) {
		JNILib.nativeSendKeyboardEvent(1, event.data, -1);
	}

	public void sendKeyUp(EventCode event) {
		JNILib.nativeSendKeyboardEvent(2, event.data, -1);
	}
	
	public void sendMouseEvent(int event, long x, long y) {
		JNILib.nativeSendMouseEventX(event, x, y);
	}
	
	public void sendMouseWheel(int dx, int dy) {
		// Packs dx into the low 16 bits and dy into the high 16 bits, e.g. dx=-1, dy=2 gives
		// 0x0002FFFF. Larger values keep only their low 16 bits.
		dx &= 0xFFFF;
		dy = (dy << 16) & 0xFFFF0000;
		// 11 is the wheel code, with the packed deltas as the third argument.
		JNILib.nativeSendMouseEventX(11, 0, dx | dy);
	}
	
    public void sendMouseMove(int x, int y) {
        x &= 0xFFFF;
        // Same 16/16 packing as the wheel; 138 is the relative move, with the packed offset as the
        // second argument.
        y = (y << 16) & 0xFFFF0000;
        JNILib.nativeSendMouseEventX(138, x | y, 0);
    }
}
