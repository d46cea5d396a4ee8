package com.galsario.remote.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galsario.remote.bean.ScreenMetrics;

import jp.co.soliton.securedesktop.client.R;

/**
 * Screen size checks, unit conversion and the common look of action bars, windows and settings
 * panes.
 */
public class DisplayUtils {
    // Set by the tablet settings screens (PreferenceActivity.isMultiPane)
    private static boolean multiPane = false;

    private DisplayUtils() {
    }

    /** Smallest width of 600dp or more. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletPortrait(Context context) {
        return isTablet(context) && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Whether the settings screens show headers and content side by side. */
    public static boolean isTablet() {
        return multiPane;
    }

    public static void setMultiPane(boolean isMultiPane) {
        multiPane = isMultiPane;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toDp(DisplayMetrics metrics, int px) {
        return Math.round(px / metrics.density);
    }

    /** Keeps AppConfig's display metrics in step with the given display. */
    public static void applyDisplayMetrics(Display display, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        AppConfig.setDisplayMetrics(metrics);
    }

    public static void applyDisplaySettings(Activity activity) {
        applyDisplayMetrics(activity.getWindowManager().getDefaultDisplay(), activity);
    }

    public static ScreenMetrics getScreenMetrics(Display display, Context context) {
        DisplayMetrics app = new DisplayMetrics();
        DisplayMetrics real = new DisplayMetrics();
        display.getMetrics(app);
        display.getRealMetrics(real);
        ScreenMetrics sm = new ScreenMetrics();
        sm.landscapeOrientation = Configuration.ORIENTATION_LANDSCAPE;
        sm.longSide = Math.max(real.widthPixels, real.heightPixels);
        sm.shortSide = Math.min(real.widthPixels, real.heightPixels);
        Resources res = context.getResources();
        int statusBar = res.getIdentifier("status_bar_height", "dimen", "android");
        sm.topInset = statusBar > 0 ? res.getDimensionPixelSize(statusBar) : 0;
        // what the navigation bar takes from the app's area
        sm.bottomInset = Math.max(0, Math.max(real.heightPixels - app.heightPixels,
                real.widthPixels - app.widthPixels));
        return sm;
    }

    /** The app icon as the action bar logo. */
    public static void setupActionBar(Activity activity, ActionBar bar) {
        if (bar == null) {
            return;
        }
        bar.setLogo(activity.getApplicationInfo().icon);
    }

    /** The app's action bar colour. */
    public static void styleActionBar(Activity activity, ActionBar bar) {
        if (bar == null) {
            return;
        }
        bar.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.actionbar_background)));
    }

    /** Input windows resize for the soft keyboard and open without it. */
    public static void setupWindow(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** A settings pane shown alone on the screen gets side margins. */
    public static void applyLayout(View layout, Activity activity) {
        if (layout == null || multiPane) {
            return;
        }
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.settings_pane_padding);
        layout.setPadding(padding, layout.getPaddingTop(), padding, layout.getPaddingBottom());
    }

    /** The header list of a settings screen, laid out like its panes. */
    public static void applyHeaderLayout(PreferenceActivity activity) {
        setMultiPane(activity.isMultiPane());
        applyLayout(activity.getListView(), activity);
    }

    /** Id of a framework drawable that the SDK does not publish; 0 when absent. */
    public static int getDrawableId(String name) {
        return Resources.getSystem().getIdentifier(name, "drawable", "android");
    }

    /** Id of a framework view id that the SDK does not publish; 0 when absent. */
    public static int getViewId(String name) {
        return Resources.getSystem().getIdentifier(name, "id", "android");
    }

    public static void setTabTextSize(TabHost tabHost, float size) {
        TabWidget tabs = tabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View title = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            if (title instanceof TextView) {
                ((TextView) title).setTextSize(size);
            }
        }
    }

    /** Sets text with linkText inside it coloured and underlined. */
    public static void linkifyHint(TextView view, String text, String linkText, int color) {
        SpannableString span = new SpannableString(text);
        int start = linkText == null ? -1 : text.indexOf(linkText);
        if (start >= 0) {
            int end = start + linkText.length();
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
    }

    /** Underlines a clickable text. */
    public static void applyLinkStyle(TextView view) {
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
