/*
 * Dispatches UI-thread messages, keyed by msg.what, to the desktop activity to change touch mode,
 * keyboard, game pad bar, whiteboard, stream, dialogs and session lifecycle. Messages arrive
 * through the activity's uiHandler, and some cases feed it again: 106 posts 101, and the profile
 * upgrade task is handed a 109 message. Most cases read and replace state kept in activity fields
 * such as touchMode, xpadBar and whiteboard, so the result of a message depends on what earlier
 * messages left there. The game pad bar and the whiteboard are created lazily, and opening either
 * one tears the other down first.
 */
package com.galsario.remote.player;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.galsario.remote.cloud.portal.FeatureChecker;
import com.galsario.remote.hotkey.PointerState;
import com.galsario.remote.hotkey.SoftKeyboard;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardRoot;
import com.galsario.remote.xpad.bar.ProfileBar;
import com.galsario.remote.xpad.bar.ProfileManager;

import jp.co.soliton.securedesktop.client.R;

import app.zoom.ZoomState;

class SessionMessageHandler extends SessionEventHandler {
    final DesktopActivity activity;

    SessionMessageHandler(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void handleMessage(Message msg) {
        DisplayMetrics dm;
        switch (msg.what) {
            case 100:
                activity.showGestureHintDialog(false);
                activity.hotkeyHandler.dismissKeyboard();
                break;

            case 101: // SESSION_EVENT_SWITCH_MODE
                // An arg1 above 0 requests the touch-mode hint. obtainMessage(what, obj) leaves
                // arg1 at 0, so the switch posted by case 106 shows no hint.
                boolean showHint = msg.arg1 > 0 ? true : false;
                activity.touchMode = (TouchMode) msg.obj;
                activity.sessionHandler.setTouchMode(activity.touchMode);
                DesktopActivity.log.debug("DesktopActivity::handleMessage SESSION_EVENT_SWITCH_MODE: Mode="
                        + activity.touchMode.toString());

                // Only trackpad mode enables sessionEventHandler, and only Win8 mode turns on the
                // Win8 layout; a mode with no case here, such as UNDEFINED_MODE, leaves both as
                // they were.
                switch (activity.touchMode) {
                    case GESTURE_MODE:
                        activity.sessionEventHandler.disable();
                        activity.layoutRoot.setWin8Mode(false);
                        break;
                    case TRACKPAD_MODE:
                        activity.sessionEventHandler.enable();
                        activity.layoutRoot.setWin8Mode(false);
                        break;
                    case WIN8_MODE:
                        activity.sessionEventHandler.disable();
                        activity.layoutRoot.setWin8Mode(true);
                        break;
                }
                activity.updateGestureListener();

                activity.hotkeyHandler.dismissKeyboard();
                if (showHint) activity.showTouchModeHint();
                break;

            case 102:
                activity.hotkeyHandler.toggleKeyboard();
                break;

            case 117: // SESSION_EVENT_SWITCH_SHARP_SMOOTH
                DesktopActivity.log.debug("DesktopActivity::handleMessage SESSION_EVENT_SWITCH_SHARP_SMOOTH, to " + (msg.arg1 > 0 ? "Smooth" : "Sharp"));
                activity.isSmoothVideo = (msg.arg1 > 0);
                break;

            case 123:
                // The cast to DesktopVideoView holds only for renderType 3, so other renderers
                // ignore this message.
                if (activity.renderInfo.renderType == 3)
                    ((DesktopVideoView) activity.renderView).resetConnType(msg.arg1, msg.arg2);
                break;

            case 106: // SESSION_EVENT_DETECT_WIN8
                DesktopActivity.log.debug("DesktopActivity::handleMessage SESSION_EVENT_DETECT_WIN8");
                // The switch to Win8 happens only when serverBean holds no touch mode, so a
                // defined stored mode is kept.
                if (activity.serverBean.getTouchMode() == TouchMode.UNDEFINED_MODE) {
                    activity.uiHandler.obtainMessage(101, TouchMode.WIN8_MODE).sendToTarget();
                }
                break;
            case 200:
                // exitCode is recorded even while paused, when finishWithResult is not called
                // here.
                activity.exitCode = msg.arg1;
                if (! activity.paused)
                    activity.finishWithResult(msg.arg1, msg.arg2);
                break;
            case 504:
                // arg1 0 only leaves whiteboard mode, and arg1 1 restarts the stream by stopping
                // and then starting it; any other value does nothing.
                switch (msg.arg1) {
                    case 0:
                        activity.sessionHandler.exitWhiteboardMode();
                        break;
                    case 1:
                        activity.sessionHandler.stopStream();
                        activity.sessionHandler.startStream();
                        break;
                }
                break;
            case 105:
                activity.showDialog(100);
                break;
            case 120: // network lost
                activity.showDialog(103);
                break;
            case 111: // SESSION_EVENT_SHOW_KEYBOARD
                final int mode = msg.arg1;
                DesktopActivity.log.info("DesktopActivity::handleMessage SESSION_EVENT_SHOW_KEYBOARD arg1:" + msg.arg1 + " arg2:" + msg.arg2);
				// Show and hide requests are ignored while the configuration reports a hardware
				// QWERTY keyboard.
				if (activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_QWERTY) {
                    // arg1 0 selects MODE_BOTH and any other value selects MODE_KEYBOARD.
                    SoftKeyboard.InputMode im = (mode == 0) ?
                            SoftKeyboard.InputMode.MODE_BOTH : SoftKeyboard.InputMode.MODE_KEYBOARD;
                    activity.hotkeyHandler.showKeyboard((SoftKeyboard.KeyboardType) msg.obj, im);
                } else {
					DesktopActivity.log.trace("DesktopActivity::handleMessage SESSION_EVENT_SHOW_KEYBOARD ignored");
				}
                break;
            case 112: // SESSION_EVENT_HIDE_KEYBOARD
                DesktopActivity.log.trace("DesktopActivity::handleMessage SESSION_EVENT_HIDE_KEYBOARD");
				if (activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_QWERTY) {
                    activity.hotkeyHandler.dismissKeyboard();
				} else {
					DesktopActivity.log.trace("DesktopActivity::handleMessage SESSION_EVENT_HIDE_KEYBOARD ignored");
				}
                break;
            case 113:
                View cview = (View)msg.obj;
                activity.sessionEventHandler.toggleSettings(cview);
                break;
            case 202: // SESSION_EVENT_QUIT_MEDIACODEC_ERROR
            	DesktopActivity.log.warn("SESSION_EVENT_QUIT_MEDIACODEC_ERROR");
            	// A failing toast is caught, so recreateRenderer below still runs.
            	try {
            		Toast.makeText(activity, activity.getString(R.string.prompt_streamer_resolution_exceeded_content), Toast.LENGTH_LONG).show();
            	} catch (Exception e) {
                    e.printStackTrace(); // NOSONAR
                }
            	activity.recreateRenderer();
                break;
            case 122: // SESSION_EVENT_VIDEO_SHOWN_UP
                DesktopActivity.log.trace("SESSION_EVENT_VIDEO_SHOWN_UP, shown:{}", msg.arg1);
                break;

            case 103: { // SESSION_EVENT_VISIBLE_RECT_CHANGED
                Bundle b = msg.getData();
                final int w = b.getInt("w");
                final int h = b.getInt("h");
                b.getInt("oldw");
                final int oh = b.getInt("oldh");

                DesktopActivity.log.debug("DesktopActivity::handleMessage SESSION_EVENT_VISIBLE_RECT_CHANGED w:"+w + " h:"+h);
                if (activity.hotkeyHandler != null) {
                    activity.hotkeyHandler.onViewSizeChanged(w, h);
                }

                dm = new android.util.DisplayMetrics();

                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // On API 17 and up, with the layout set to hide navigation, the real metrics give
                // the full panel height, so the gap computed below is measured against the whole
                // screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && (activity.layoutRoot.getSystemUiVisibility() &
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0) {
                    activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                }

                // This is the screen height not covered by the visible rect, clamped at 0. For
                // example, a display 1920 tall with a visible h of 1100 gives 820, while h above
                // the display height gives 0.
                int nbHeight = (dm.heightPixels - h) > 0 ? (dm.heightPixels - h) : 0;

                // A height smaller than before is taken as the soft keyboard opening; an equal or
                // larger height takes the else branch.
                boolean isKeyboardShown = h < oh;

                // The same bottom margin goes to the event handler, the session handler and, in
                // both branches below, the zoom gesture helper.
                activity.sessionEventHandler.setBottomMargin(1, nbHeight);
                activity.sessionHandler.updateBottomMargin(1, nbHeight);
                activity.sessionEventHandler.setSurfaceSize(w, h);

                if (isKeyboardShown) {
                    activity.zoomGestureHelper.putValue(1, nbHeight);

                    // This computes a pan that brings the pointer back toward the centre of the
                    // visible area when it has left the screen.
                    ZoomState zoomState = activity.zoomController.getZoomState();
                    PointF hotkeyPosition = PointerState.getInstance().getPosition();
                    // With no pointer position the point (-1,-1) is used, and the null checks
                    // below then stop any pan.
                    PointF screenPosition = hotkeyPosition != null ? zoomState.contentToScreen(hotkeyPosition.x, hotkeyPosition.y) : new PointF(-1, -1);
                    // w / 2 is integer division. Each axis takes the smaller of the shift that
                    // centres the pointer and the largest allowed shift; for example, 860 and 300
                    // give 300, which leads to panBy(-300, ...).
                    float shiftUpLeft = screenPosition.x - w / 2;
                    float maxShiftDownRight = dm.widthPixels - w - zoomState.getOverflowX();
                    float shiftUpUp = screenPosition.y - h / 2;
                    float maxShiftDownDown = dm.heightPixels - h - zoomState.getOverflowY();
                    float dx = 0;
                    float dy = 0;
                    if (hotkeyPosition != null && (screenPosition.x < 0 || screenPosition.x > dm.widthPixels)) {
                        dx = Math.min(shiftUpLeft, maxShiftDownRight);
                    }
                    // The horizontal test uses the display width, but the vertical test uses the
                    // visible height h, so a pointer hidden under the keyboard counts as off
                    // screen.
                    if (hotkeyPosition != null && (screenPosition.y < 0 || screenPosition.y > h)) {
                        dy = Math.min(shiftUpUp, maxShiftDownDown);
                    }
                    if (dx != 0 || dy != 0) {
                        activity.zoomController.panBy(-dx, -dy);
                    }
                } else {
                    // With the keyboard closed, the system UI is hidden again before the margin is
                    // stored.
                    activity.hideSystemUi();
                    activity.zoomGestureHelper.putValue(1, nbHeight);
                }
                break;
            }
            case 104: {
                activity.sessionEventHandler.resetTouch();
                break;
            }
            case 108:
                activity.sessionHandler.toggle();
                break;
            case 109: { // SESSION_EVENT_TOGGLE_XPAD
                DesktopActivity.log.debug("DesktopActivity::handleMessage SESSION_EVENT_TOGGLE_XPAD");
                // The game pad is the licensed "xpad" feature: without access it does not open
                if ((activity.xpadBar == null || !activity.xpadBar.isVisible())
                        && !FeatureChecker.getInstance().hasFeatureAccess()) {
                    break;
                }
                // Toggling the pad first tears down a shown whiteboard toolbar along with its
                // channel registrations.
                if (activity.whiteboard != null && activity.whiteboard.isToolbarShown()) {
                    activity.whiteboard.reset();
                    activity.whiteboard.unregisterCommands(activity.cmdChannel);
                    activity.whiteboard.unregisterDataListener(activity.dataChannel);
                }
                // When profiles need upgrading, the upgrade task receives a new 109 message whose
                // obj is false, and this toggle stops here.
                if (ProfileManager.isNeedUpgrade(activity)) {
                    activity.new XpadProfileUpgradeTask().execute(activity.uiHandler.obtainMessage(109, false));
                    break;
                }
                if (activity.xpadBar == null) {
                    activity.xpadBar = new ProfileBar(activity, activity.layoutRoot,
                            activity.uiHandler, activity.serverInfo);

                    activity.widgets.bringToFront();
                    // desktop touches beside the controls go on to the session, on the first run too
                    activity.updateGestureListener();

                    // commit() writes the flag synchronously, so the next 109 already reads false
                    // and goes on to init the bar.
                    if (activity.sharedPrefs.getBoolean("XPAD_FIRST_RUN", true)) {
                        activity.sharedPrefs.edit().putBoolean("XPAD_FIRST_RUN", false).commit();
                        activity.showXpadNextItem();
                        // the first run only shows the introduction
                        break;
                    }
                }

                // The bar toggles: a hidden bar is initialised and a visible one is deinitialised.
                if (! activity.xpadBar.isVisible()) {
                    activity.xpadBar.init();
                } else {
                    activity.xpadBar.deinit();
                }

                activity.hotkeyHandler.dismissKeyboard();

                break;
            }
            case 501: // SESSION_EVENT_XPAD_MODE
                DesktopActivity.log.trace("DesktopActivity::handleMessage SESSION_EVENT_XPAD_MODE "+ msg.obj);
                // An obj of false destroys the bar and clears the field, so the next 109 builds a
                // new ProfileBar.
                if (!(Boolean) msg.obj) {
                    activity.xpadBar.onDestroy();
                    activity.xpadBar = null;
                }
                break;
            case 110: {
                // Opening or closing the whiteboard first closes a visible game pad bar.
                if (activity.xpadBar != null && activity.xpadBar.isVisible())
                    activity.xpadBar.deinit();

                // The whiteboard is attached once to the layout, widgets, server info and zoom
                // controller, then reused by later toggles.
                if (activity.whiteboard == null) {
                    activity.whiteboard = new WhiteboardRoot();
                    activity.whiteboard.attach(activity.layoutRoot, activity.widgets,
                                                activity.serverInfo, activity.zoomController);
                    activity.whiteboard.setHandler(activity.uiHandler);
                }

                if (! activity.whiteboard.isToolbarShown()) {
                    if (activity.needsStreamerUpgrade()) {
                        // Returning, unlike break, also skips the keyboard dismissal at the end of
                        // this case.
                        return;
                    }
                    // The listeners registered here are unregistered again by the close branch
                    // below, by case 109 and by 602/605/606.
                    activity.whiteboard.registerCommands(activity.cmdChannel);
                    activity.whiteboard.registerDataListener(activity.dataChannel);

                    activity.whiteboard.stop();
                    if (WBCommands.enabled) {
                        activity.showDialog(300);
                    }
                } else {
                    try {
                        // dismissDialog throws when dialog 300 was never shown, so the exception
                        // is caught.
                        if (WBCommands.enabled) {
                            activity.dismissDialog(300);
                        }
                    } catch (Exception e) {};
                    activity.whiteboard.reset();
                    activity.whiteboard.unregisterCommands(activity.cmdChannel);
                    activity.whiteboard.unregisterDataListener(activity.dataChannel);
                    // After teardown, the session leaves whiteboard mode and refreshes its state.
                    activity.sessionHandler.exitWhiteboardMode();
                    activity.sessionHandler.refreshState();
                }

                activity.hotkeyHandler.dismissKeyboard();
                break;
            }
            case 114:
                activity.showTrackpadHelpDialog();
                break;
            case 115:
                if (msg.arg1 > 0) {
                    activity.enableAutoKeyboard();
                } else {
                    activity.disableAutoKeyboard();
                }
                break;

            case 602:
            case 605:
            case 606: {

                // Any of these three codes closes an open whiteboard toolbar before reporting the
                // problem.
                if (activity.whiteboard != null && activity.whiteboard.isToolbarShown()) {
                    try {
                        if (WBCommands.enabled) {
                            activity.dismissDialog(300);
                        }
                    } catch (Exception e) {};

                    activity.whiteboard.reset();
                    activity.whiteboard.unregisterCommands(activity.cmdChannel);
                    activity.whiteboard.unregisterDataListener(activity.dataChannel);
                }

                // 602 keeps the default text, and 605 and 606 replace it; the text reaches dialog
                // 302 in the bundle under "WBMSG".
                Bundle b = new Bundle();

                String msg_str = activity.getString(R.string.wb_streamer_not_support_text);
                switch (msg.what) {
                case 605:
                    msg_str = activity.getString(R.string.wb_streamer_no_work_now_text);
                    break;
                case 606:
                    msg_str = activity.getString(R.string.wb_streamer_no_response_text);
                    break;
                }
                b.putString("WBMSG", msg_str);
                activity.showDialog(302, b);
                break;
            }
            case 601:
                // The stream is stopped before setWhiteboardMode(true) and started after it, so
                // the new stream begins in whiteboard mode.
                activity.sessionHandler.stopStream();
                activity.sessionHandler.setWhiteboardMode(true);
                activity.sessionHandler.startStream();

                if (WBCommands.enabled) {
                    activity.dismissDialog(300);
                }
                activity.showWBHelpDialog(true);
                break;
            case 600:
                if (WBCommands.enabled) {
                    activity.showDialog(300);
                }
                break;
            case 607: {
                if (!AppConfig.isEnterprise()) {
                    activity.showDialog(303);
                }
                break;
            }
            case 603: {
                activity.showWBHelpDialog(false);
                break;
            }

            case 402: {
                activity.showIdleHint();
                break;
            }
            case 403: {
                activity.removeIdleHintView();
                // On timeout, the idle hint is removed and the activity finishes with result code
                // 5.
                activity.setResult(5);
                activity.finish();
                break;
            }
            case 404: {
                activity.removeIdleHintView();
                break;
            }
            case 505: {
                activity.showXpadHelpDialog();
                break;
            }
            case 506: {
                activity.showXpadSettingsDialog();
                break;
            }
            case 507: {
                activity.showXpadProfileDialog();
                break;
            }
            case 508: {
                activity.showXpadHelpItemDialog(msg.arg1, msg.arg2);
                break;
            }
            case 509: {
                String name = msg.getData().getString("PROFILE_NAME");
                activity.shareProfileByEmail(name);
                break;
            }
            case 604: {
                activity.shareWBEmail();
                break;
            }
            case 510: {
                activity.showXpadIconUpdateDialog();
                break;
            }

            // Unknown codes are only logged, with no further action.
            default:
                DesktopActivity.log.warn("DesktopActivity::handleMessage unsupport msg:"+msg.what);
                break;
        }
    }
}
