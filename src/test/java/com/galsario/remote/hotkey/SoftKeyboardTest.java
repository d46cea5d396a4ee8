/*
 * Checks DesktopActivity's soft keyboard under Robolectric. setUp opens a session to the "office"
 * computer through StandInSession, clicks the keyboard icon and keeps the popup's content view as
 * the hotkey bar that the tests tap. Key traffic comes back from the peer RemoteComputer as "type
 * code scan" strings through keys(), and text through typedText(). Typing goes through an
 * InputConnection from the focused editor view, and settings are changed through the bar's
 * settings popup list. tearDown closes the session, which also resets the Engine.
 */
package com.galsario.remote.hotkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.RemoteComputer;

/** The keyboard icon opens the soft keyboard with the hotkey bar above it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class SoftKeyboardTest {
    /**
     * Kept for tearDown, which pauses, stops and destroys the activity unless it is already
     * destroyed.
     */
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity activity;
    /**
     * The peer computer whose recorded inputs and typed text the assertions read.
     */
    private RemoteComputer pc;
    /**
     * Content view of the popup that opened after the keyboard icon click; each hotkey is looked
     * up inside it by id.
     */
    private View bar;

    @Before
    public void setUp() {
        controller = StandInSession.open("office");
        activity = controller.get();
        pc = StandInSession.peer();
        activity.findViewById(R.id.controlicon_keyboard).performClick();
        // Runs the main looper so the work left by the click finishes before the popup is fetched
        // and checked.
        StandInSession.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // setUp fails here if the keyboard popup did not open, so no test runs against a closed
        // bar.
        assertTrue(popup.isShowing());
        bar = popup.getContentView();
    }

    @After
    public void tearDown() {
        StandInSession.close(controller);
    }

    /** The keyboard events that reached the computer, as "type code scan" strings. */
    private List<String> keys() {
        List<String> keys = new ArrayList<String>();
        // Only inputs recorded under "key" are read, and each entry joins the first three args
        // with spaces. The list keeps the order in which the computer received them, which the
        // exact-order assertions rely on.
        for (RemoteComputer.Input in : pc.inputs("key")) {
            keys.add(in.args[0] + " " + in.args[1] + " " + in.args[2]);
        }
        return keys;
    }

    private InputConnection imeConnection() {
        // Any view in the window leads to the root; the focused view under it is the editor the
        // soft keyboard types into.
        View root = activity.findViewById(R.id.controlicon_keyboard).getRootView();
        View focused = root.findFocus();
        // Focus must be on a text editor, because a plain View's onCreateInputConnection returns
        // null and the later commit calls would throw.
        assertTrue(focused.onCheckIsTextEditor());
        return focused.onCreateInputConnection(new EditorInfo());
    }

    @Test
    public void hotkeyBarSendsCtrlAltDelAndTypedTextArrives() {
        // A touch at 5,5 lands inside the key's own bounds. contains only checks that the "66 1 0"
        // entry was recorded, not where it sits in the list.
        StandInSession.touch(bar.findViewById(R.id.key_ctrl_alt_del), 5, 5);
        assertTrue(keys().contains("66 1 0"));

        InputConnection ic = imeConnection();
        // commitText delivers the whole word at once, and the computer's typedText shows it
        // unchanged.
        ic.commitText("Hello", 1);
        assertEquals("Hello", pc.typedText());
    }

    @Test
    public void delWithCtrlAndAltLatchedIsReleasedBeforeTheMacro() {
        // Ctrl and Alt are tapped first so they are held, and the Del tap then runs the macro.
        StandInSession.touch(bar.findViewById(R.id.key_ctrl), 5, 5);
        StandInSession.touch(bar.findViewById(R.id.key_alt_or_opt), 5, 5);
        StandInSession.touch(bar.findViewById(R.id.key_del), 5, 5);
        // Del goes up before the Ctrl+Alt+Del macro, so it is not left held on the remote
        assertEquals("[1 113 -1, 1 57 -1, 1 112 -1, 2 112 -1, 66 1 0, 2 113 -1, 2 57 -1]", keys().toString());
    }

    @Test
    public void deleteWhileComposingShortensTheShownText() {
        InputConnection ic = imeConnection();
        // The composing text goes into the DesktopInputComposingTextView. The DEL down and up pair
        // removes its last character, so "abc" becomes "ab".
        ic.setComposingText("abc", 1);
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // The composing view is searched for from the decor view, not held in a field.
        assertEquals("ab", composingView(activity.getWindow().getDecorView()).getText().toString());
    }

    /**
     * Depth-first search that returns the first DesktopInputComposingTextView in child order, or
     * null when the tree has none.
     */
    private static DesktopInputComposingTextView composingView(View v) {
        if (v instanceof DesktopInputComposingTextView) {
            return (DesktopInputComposingTextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DesktopInputComposingTextView found = composingView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void latchedCtrlCombinesWithTheNextLetter() {
        // With Ctrl held, the uppercase "C" is sent as key events rather than text: Ctrl down, the
        // letter's down and up, then Ctrl up.
        StandInSession.touch(bar.findViewById(R.id.key_ctrl), 5, 5);
        imeConnection().commitText("C", 1);
        List<String> keys = keys();
        assertEquals("[1 113 -1, 1 31 -1, 2 31 -1, 2 113 -1]", keys.toString());
        // typedText holds only "c". This shows the earlier "C" was not sent as text and that the
        // hold ended after one letter.
        imeConnection().commitText("c", 1);
        assertEquals("c", pc.typedText());
    }

    @Test
    public void hardwareKeysReachTheRemoteAndMenuTogglesThePanel() {
        View screen = activity.getWindow().getDecorView();
        // Hardware keys dispatched on the decor view reach the computer as a down entry and an up
        // entry; KEYCODE_A shows as code 29.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("[1 29 -1, 2 29 -1]", keys().toString());

        // MENU is handled on the phone. It shows the control panel, and the key count stays at the
        // two entries from the A key.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        StandInSession.idle();
        assertTrue(activity.findViewById(R.id.controlpanel_disconnect).isShown());
        assertEquals(2, keys().size());
    }

    /** Taps an item of the keyboard settings that the bar's settings key opens. */
    private void toggleKeyboardSetting(int position) {
        // The settings key opens a second popup, and position is the row index in its pref_list.
        StandInSession.touch(bar.findViewById(R.id.key_settings), 5, 5);
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) settings.getContentView().findViewById(R.id.pref_list);
        // populateItems makes the ListView create its child views under Robolectric; without it,
        // getChildAt(position) has no child to click.
        shadowOf(list).populateItems();
        // Clicking the row toggles a stored boolean, which the callers read back through AppConfig
        // preferences.
        list.performItemClick(list.getChildAt(position), position, position);
        StandInSession.idle();
    }

    @Test
    public void typingWorksWithWordPredictionTurnedOff() {
        // Row 1 is word prediction. The flag defaults to true, so reading false proves the tap
        // stored a change.
        toggleKeyboardSetting(1);
        assertFalse(AppConfig.getPreferences(activity).getBoolean("SP_KEY_IME_PREDICTION", true));

        View root = activity.findViewById(R.id.controlicon_keyboard).getRootView();
        // onCreateInputConnection fills a fresh EditorInfo, so its inputType shows the flags the
        // editor now requests.
        EditorInfo attr = new EditorInfo();
        InputConnection ic = root.findFocus().onCreateInputConnection(attr);
        assertTrue((attr.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0);
        ic.commitText("Hi", 1);
        assertEquals("Hi", pc.typedText());
    }

    @Test
    public void remoteTextFieldBringsTheKeyboardWhenAutoPopupIsOn() throws Exception {
        // keyboard settings from the bar: turn on "pop up with the remote's text fields"
        toggleKeyboardSetting(0);
        // The default of false makes a true read a real change stored by the row 0 tap.
        assertTrue(AppConfig.getPreferences(activity).getBoolean("SP_KEY_AUTO_POPUP_KEYBOARD", false));

        // close the keyboard, then click into the remote window's text area
        StandInSession.touch(bar.findViewById(R.id.key_keyboard), 5, 5);
        // The key_keyboard touch hides the popup. Keeping this instance lets the wait below
        // require a different, newly shown popup.
        final PopupWindow closed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(closed.isShowing());
        // 320,150 lies in the middle region of the 640x400 screen.
        StandInSession.touch(activity.getWindow().getDecorView(), 320, 150);
        // Waits out the double-tap time so the tap counts as a single click.
        StandInSession.afterTap();
        // The wait passes only for a new popup that is showing and contains the Ctrl+Alt+Del key,
        // so it must be the hotkey bar again.
        StandInSession.until(() -> {
            PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return latest != closed && latest.isShowing()
                    && latest.getContentView().findViewById(R.id.key_ctrl_alt_del) != null;
        });
    }
}
