/*
 * Static helpers for the gamepad layer: name input filters, dp-to-pixel conversion, PNG saving,
 * thumbnail capture of a view, button drawable composition, and the factory that turns profile
 * widget entries into widgets. ButtonWidget calls createButtonDrawable, which checks the icon
 * against KeyIcon and then has createKeyDrawable layer a modifier overlay named by
 * getKeyCombineName. GamepadView calls createWidget for each widget entry, and each widget is
 * attached to the host before it is returned.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.xpad.b.KeyIcon;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.view.CirclePadView;
import com.galsario.remote.xpad.view.RotationView;

import java.io.File;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GamepadUtil {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Xpad");
    /**
     * Strings that ForbiddenCharFilter rejects in names, newline included; a match anywhere in the
     * inserted text rejects the whole insertion.
     */
    static String[] FORBIDDEN_CHARS = {
            "\\",
            "/",
            ":",
            "*",
            "?",
            "\"",
            "<",
            ">",
            "|",
            ";",
            "\n"
    };
    private static int nameMaxLength = 20;
    
    /**
     * The filters run in array order, so the length cap applies before the character check.
     */
    public static InputFilter[] createNameFilters() {
        return new InputFilter[] {
                new MaxLengthFilter(nameMaxLength), new ForbiddenCharFilter()
        };
    }

    /**
     * At TV density dp is returned as is; otherwise it is dp times density, truncated, so 10 dp at
     * density 1.5 gives 15 px.
     */
    public static int dpToPx(float dp) {
        final DisplayMetrics metrics = AppConfig.getDisplayMetrics();
        if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
            return (int) dp;
        }
        return (int) (dp * metrics.density);
    }

    /**
     * Deletes any existing file first. Exceptions are only logged at trace level and a false
     * compress result is ignored, so the caller cannot tell whether the file was written.
     */
    public static void saveBitmap(Bitmap cBitmap , String fullPathName) {
        LOG.trace("GamepadUtil::saveBitmap fileName:"+fullPathName);
        File imagePath = new File(fullPathName);
        if (imagePath.exists()){
            imagePath.delete();
        } 
        FileOutputStream fos = null;
        try {  
            fos = new FileOutputStream(imagePath);
            if( cBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
            }
        } catch (Exception e) {
            LOG.trace("GamepadUtil::saveBitmap exception:"+e.toString());
        } finally {
            // The stream is closed whether or not the write failed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    LOG.trace("GamepadUtil::saveBitmap close exception:"+e.toString());
                }
            }
        }
       
    } 
    private static final int DEFAULT_THUMBNAIL_SIZE = 180;
    
    /**
     * Scales the view to a thumbnail 180 px high: a 600 x 400 view gives a factor of 0.45 and a
     * 270 x 180 bitmap. RGB_565 has no alpha, so white is drawn first as the backdrop.
     */
    public static Bitmap getViewBitmap(View cView) {
        LOG.debug("GamepadUtil::getViewBitmap+");
        float shrinkAlgin = (float)DEFAULT_THUMBNAIL_SIZE/cView.getHeight();
        Bitmap returnBitmap = Bitmap.createBitmap((int)(cView.getWidth() * shrinkAlgin), DEFAULT_THUMBNAIL_SIZE, Bitmap.Config.RGB_565);
      
        Canvas canvas = new Canvas(returnBitmap);
        canvas.scale(shrinkAlgin, shrinkAlgin);
        canvas.setDensity(cView.getResources().getDisplayMetrics().densityDpi);
        canvas.drawColor(Color.WHITE);
        cView.draw(canvas);
        LOG.debug("GamepadUtil::getViewBitmap-");
        return returnBitmap; 
    }

    /**
     * Layers the modifier drawable named by getKeyCombineName over the base. If that name has no
     * drawable, only the base is returned; a zero base gives null. Both layers have zero insets,
     * so they fill the same bounds.
     */
    public static Drawable createKeyDrawable(int baseDrawableId,EditorButtonInfo editorInfo, View renderer) {
        DrawableResolver resolver = new DrawableResolver(renderer.getContext());
        int combineDrawableId = resolver.getDrawableId(getKeyCombineName(editorInfo));

        if(0 == combineDrawableId || 0 == baseDrawableId) {
            return 0 != baseDrawableId ? renderer.getResources().getDrawable(baseDrawableId) : null;
        }

        Drawable[] composeDrawables = {renderer.getResources().getDrawable(baseDrawableId),renderer.getResources().getDrawable(combineDrawableId)};
        LayerDrawable retDrawable = new LayerDrawable(composeDrawables);
        retDrawable.setLayerInset(0, 0, 0, 0, 0);
        retDrawable.setLayerInset(1, 0, 0, 0, 0);
        return retDrawable;
    }

    public static String getKeyCombineName(EditorButtonInfo editorInfo) {
        // systemInfo 3 gives the csg_m_ prefix and any other value gives csg_w_.
        String ret = (3 == editorInfo.getSystemInfo() )?"csg_m_combine_":"csg_w_combine_";
        int ctrlValue = 0;
        int altValue = 0;
        int shiftValue = 0;
        int winValue = 0;
        int sign = 0;

        ctrlValue = (editorInfo.hasExtraEvent(EventCode.KEYCODE_LEFT_CTRL)||
                editorInfo.hasExtraEvent(EventCode.KEYCODE_RIGHT_CTRL))?2:0;

        altValue = (editorInfo.hasExtraEvent(EventCode.KEYCODE_LEFT_ALT)||
                editorInfo.hasExtraEvent(EventCode.KEYCODE_RIGHT_ALT)||
                editorInfo.hasExtraEvent(EventCode.KEYCODE_OPTION))?5:0;

        shiftValue = (editorInfo.hasExtraEvent(EventCode.KEYCODE_LEFT_SHIFT)||
                editorInfo.hasExtraEvent(EventCode.KEYCODE_RIGHT_SHIFT))?9:0;

        winValue = (editorInfo.hasExtraEvent(EventCode.KEYCODE_MAC) ||
                editorInfo.hasExtraEvent(EventCode.KEYCODE_LEFT_WIN))?13:0;

        // The weights 2, 5, 9 and 13 give a distinct sum for each of the 16 modifier combinations:
        // Ctrl+Alt gives 7, Ctrl+Shift 11, and all four 29.
        sign = ctrlValue + altValue + shiftValue + winValue;
        // Writing the tens and units digits separately keeps a leading zero, so 7 becomes 07.
        ret += ((sign / 10) +""+ (sign % 10));

        return ret;
    }

    /**
     * JOYSTICK and TRACKPOINT share one controller. Each cast must match the device type or it
     * throws ClassCastException, and any other type throws IllegalArgumentException.
     */
    public static GamepadWidget createWidget(GamepadHost host, WidgetInfo wInfo) {
        switch (wInfo.getDeviceType()) { 
        case BUTTON: {
            BaseWidget<ImageView, ButtonInfo> retV = new ButtonWidget();
            retV.attach(host, (ButtonInfo) wInfo);
            return retV;
        }

        case JOYSTICK:
        case TRACKPOINT: {
            BaseWidget<CirclePadView, JoystickInfo> retV = new JoystickViewController();
            retV.attach(host, (JoystickInfo) wInfo);
            return retV;
        }

        case SCROLLBAR: {
            BaseWidget<RotationView, ScrollbarInfo> retV = new ScrollbarWidget();
            retV.attach(host, (ScrollbarInfo) wInfo);
            return retV;
        }
        case SCROLLWHEEL: {
            BaseWidget<View, ScrollWheelInfo> retV = new ScrollWheelController();
            retV.attach(host, (ScrollWheelInfo) wInfo);
            return retV;
        }

        case NUMERICKEYPAD: {
            BaseWidget<View, NumericKeypadInfo> retV = new NumericKeypadViewController();
            retV.attach(host, (NumericKeypadInfo) wInfo);
            return retV;
        }

        default:  
            throw new IllegalArgumentException("unknown widget: " + wInfo.getDeviceType());
        }
    }

    public static GamepadWidget unsupportedDevice(Context ctx, DeviceInfo dInfo) {
        switch (dInfo.getDeviceType()) {
        case BUTTON:
        case JOYSTICK:
        case SCROLLBAR:
        case TRACKPOINT:
        case SCROLLWHEEL:
        case NUMERICKEYPAD:
        default:
            throw new IllegalArgumentException("unknown device: " + dInfo.getDeviceType());
        }
    }

    /**
     * Caps the total length at maxLength and counts the span an edit replaces as already removed.
     */
    private static class MaxLengthFilter implements InputFilter {
        private int maxLength;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // Room left after the replaced span: with max 20, 18 chars present, none replaced and
            // 5 typed, keep is 2, so only the first 2 are inserted. Zero or less rejects the edit,
            // and enough room keeps it unchanged.
            int keep = maxLength - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }

    /**
     * Returns null when the icon is not the KeyIcon for the primary event, which sends
     * ButtonWidget to its plain background fallback; otherwise returns the background with the
     * modifier overlay.
     */
    public static Drawable createButtonDrawable(int iconDrawableId, int backGroundId, ButtonInfo info, View renderer) {
        final EditorButtonInfo editorInfo = new EditorButtonInfo(info);
        final Drawable drawable;

        if(iconDrawableId != KeyIcon.iconFor(editorInfo.getPrimaryEvent().eCode)) {
            return null;
        }

        drawable = createKeyDrawable(backGroundId, editorInfo, renderer);
        return drawable;
    }
}
