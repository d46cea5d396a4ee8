/*
 * Shows one gamepad button from a ButtonInfo as an ImageView and turns its touches into press and
 * release calls on an Action. createView must run first. It builds the Action from the first
 * action entry with the trigger and repeat policy, reads toggle mode, and sets background and
 * foreground state-list drawables. onTouch, onAttached and onDetached then share the Action and
 * the pressed flag, which records whether a toggle button is latched down. layout sizes and places
 * the view from the profile's logical size and margins.
 */
package com.galsario.remote.xpad;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DrawableStateHelper;
import com.galsario.remote.xpad.a.Action;
import com.galsario.remote.xpad.a.LocalSwitchButtonAction;
import com.galsario.remote.xpad.b.KeyIcon;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonWidget extends BaseWidget<ImageView, ButtonInfo> {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Latch state for toggle mode; only the toggle branch of onTouch changes it, so in normal mode
     * it stays false.
     */
    private boolean pressed = false;
    private boolean toggleMode;
    /**
     * Set in createView and null before it, so the touch and attach callbacks depend on createView
     * having run.
     */
    private Action actionHandler;

    public ButtonWidget() {
    }

    /**
     * Looks up the KeyIcon icon for the primary event code and returns that resource's name;
     * createView uses it as the up foreground when the profile gives none.
     */
    private String getKeyName(ButtonInfo info) {
        EditorButtonInfo editorInfo = new EditorButtonInfo(info);
        int keyIconRes = KeyIcon.iconFor(editorInfo.getPrimaryEvent().eCode);
        String keyName = density.getResourceName(keyIconRes);
        return keyName;
    }

    /**
     * Compares the title to the three mouse names, ignoring case; a match selects mouse
     * backgrounds and skips the composed key drawable.
     */
    private boolean isMouseButton(String keyName) {
        if ("M_LEFT".equalsIgnoreCase(keyName)) {
            return true;
        } else if ("M_RIGHT".equalsIgnoreCase(keyName)) {
            return true;
        } else if ("M_MIDDLE".equalsIgnoreCase(keyName)) {
            return true;
        }
        return false;
    }

    private void onPressAction() {
        actionHandler.press();
    }

    private void onReleaseAction() {
        actionHandler.release();
    }

    @Override
    protected void onDestroy() {

    }


    @Override
    protected void onDetached() {
        // A LocalSwitchButtonAction is handed the current host when the widget detaches.
        if (actionHandler instanceof LocalSwitchButtonAction) {
            ((LocalSwitchButtonAction) actionHandler).setContext(this.getHost());
        }

        // A latched toggle button sends another press here.
        if (pressed) {
            onPressAction();
        }
    }

    @Override
    protected void onAttached() {
        // A latched toggle button sends a release here, but pressed itself stays set.
        if (pressed) {
            actionHandler.release();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();

        // Toggle example: the first DOWN sets pressed and presses, and its UP sends nothing; the
        // second DOWN clears pressed without a press, and its UP releases. In normal mode each
        // DOWN presses and each UP or CANCEL releases.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (toggleMode) {
                    pressed = !pressed;
                    if (pressed) {
                        onPressAction();
                    }
                } else {
                    onPressAction();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (toggleMode) {
                    if(!pressed) {
                        onReleaseAction();
                    }
                } else {
                    onReleaseAction();
                }
                break;
            }
        }

        // Returns false, so the event is never reported as consumed by this listener.
        return false;
    }

    @Override
    public ImageView createView(ButtonInfo info) {
        // Only the first entry of the action list is used; an empty list makes get(0) throw.
        actionHandler = new ActionFactory(getHost()).create(info.getTrigger(), (ActionInfo) info.getActionList().get(0), info.getRepeatPolicy());
        toggleMode = info.getToggleMode();

        int colorScheme = info.getBGColor();
        int upBackgroundRes;
        int downBackgroundRes;
        // The title picks the mouse or standard background set, and the colour scheme picks light
        // blue or default within either set.
        if (isMouseButton(info.getTitle())) {
            upBackgroundRes = getMouseBackgroundRes(colorScheme, true);
            downBackgroundRes = getMouseBackgroundRes(colorScheme, false);
        } else {
            upBackgroundRes = getBackgroundRes(colorScheme, true);
            downBackgroundRes = getBackgroundRes(colorScheme, false);
        }

        String upForeground = info.getForegroundUp();
        // A null or empty up foreground falls back to the name derived from the key icon.
        String keyName = !TextUtils.isEmpty(upForeground) ? upForeground : getKeyName(info);
        int upForegroundRes = resolveDimension(keyName);

        String downForeground = info.getForegroundDown();
        int downForegroundRes = parseDimension(downForeground);

        // When no down foreground resolves to a non-zero id, the pressed state reuses the up
        // foreground.
        if (downForegroundRes == 0) {
            downForegroundRes = upForegroundRes;
        }
        Drawable downBmp = null;
        Drawable upBmp = null;
        ImageView v = new ImageView(getHost().getContext());
        v.setClickable(true);

        // Each call returns null unless its foreground id equals the key icon for the primary
        // event, so a custom or mismatched icon takes the fallback below.
        upBmp = GamepadUtil.createButtonDrawable(upForegroundRes, upBackgroundRes, info, v);
        downBmp = GamepadUtil.createButtonDrawable(downForegroundRes, downBackgroundRes, info, v);

        // Fallback to the default drawable if we failed to generate the drawable.
        // Or the target button is a Mouse button
        if (isMouseButton(info.getTitle()) || null == downBmp || null == upBmp) {
            upBmp = loadDrawable(upBackgroundRes);
            downBmp = loadDrawable(downBackgroundRes);
        }

        // Pressed is added before default because a StateListDrawable uses the first entry whose
        // states match.
        StateListDrawable backgroundBmp = new StateListDrawable();
        DrawableStateHelper.addPressedState(backgroundBmp, downBmp);
        DrawableStateHelper.addDefaultState(backgroundBmp, upBmp);

        StateListDrawable foregroundBmp = new StateListDrawable();
        DrawableStateHelper.addPressedState(foregroundBmp, loadDrawable(downForegroundRes));
        DrawableStateHelper.addDefaultState(foregroundBmp, loadDrawable(upForegroundRes));

        v.setBackgroundDrawable(backgroundBmp);
        v.setImageDrawable(foregroundBmp);
        // Padding is reset after the background is set, since setting a background can apply the
        // drawable's own padding.
        v.setPadding(0, 0, 0, 0);
        return v;
    }


    @Override
    public void layout(RelativeLayout.LayoutParams params) {
        final DisplayMetrics metrics = density.getResources().getDisplayMetrics();
        final int w = metrics.widthPixels;
        final int h = metrics.heightPixels;
        // Smallest screen side in dp; for example, 1080 x 1920 px at density 3 gives round(1080 /
        // 3) = 360.
        final int sw = Math.round((w >= h ? h : w) / metrics.density);
        // True when that smallest width is under 600 dp, as in the 360 example.
        final boolean sw600dp = sw < 600;
        int width = info.getWidth();
        int height = info.getHeight();
        
        // On those screens, with AppConfig.forceUpdate set, 36 by 36 replaces the profile's width
        // and height.
        if ( sw600dp && AppConfig.forceUpdate) {
             width = 36;
             height = 36;
        }
      
        params.width = toPx(width);
        params.height = toPx(height);
        // Margins are scaled from both the logical size and its pixel result, so they follow
        // whichever size the view actually got.
        params.leftMargin = scaleWidth(info.getMarginLeft(), width, params.width);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.topMargin = scaleHeight(info.getMarginTop(), height, params.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    }

    private int getBackgroundRes(int colorScheme, boolean isUpState) {
        // Scheme 1 selects the light blue set; any other value selects the default set.
        if (1 == colorScheme) {
            // light blue
            return isUpState ? R.drawable.std_gp_bg_released_light_blue
                    : R.drawable.std_gp_bg_pressed_light_blue;
        } else {
            return isUpState ? R.drawable.std_gp_bg_released
                    : R.drawable.std_gp_bg_pressed;
        }
    }
    
    private int getMouseBackgroundRes(int colorScheme, boolean isUpState) {
        if (1 == colorScheme) {
            // light blue
            return isUpState ? R.drawable.std_mouse_bg_released_light_blue
                    : R.drawable.std_mouse_bg_pressed_light_blue;
        } else {
            return isUpState ? R.drawable.std_mouse_bg_released
                    : R.drawable.std_mouse_bg_pressed;
        }
    }
    
}
