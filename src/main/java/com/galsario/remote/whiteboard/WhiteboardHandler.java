/*
 * An empty Handler subclass that adds no fields or behavior.
 */
package com.galsario.remote.whiteboard;

import android.os.Handler;

public class WhiteboardHandler extends Handler {
}
