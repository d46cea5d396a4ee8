/*
 * Owns the widget container in the full-screen view and rebuilds its widgets from a profile.
 * setProfile clears the old widgets, stores the profile in the XpadContext that serves as every
 * widget's host, builds one widget and view per entry, then shows the layer. show and hide forward
 * onShow and onHide to the widgets only when the visible flag changes, so repeated calls do
 * nothing. The stored widget visibility is applied to views built later.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GamepadView {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Xpad");

    private final XpadContext profileHolder;
    /**
     * Whether show has run since the last hide; it starts false so the first show notifies the
     * widgets.
     */
    private boolean visible = false;
    private RelativeLayout container;
    private View background;
    /**
     * Last value given to setWidgetsVisibility; it is applied to the container and to each view
     * whenever widgets are rebuilt.
     */
    private int widgetVisibility = View.VISIBLE;
    /**
     * Null before the first build and after clearWidgets, which is why the setters check it.
     */
    private ArrayList<GamepadWidget> widgets;

    public GamepadView(View fullScreen) {
        profileHolder = new XpadContext(fullScreen.getContext());

        this.container = (RelativeLayout) fullScreen.findViewById(R.id.gamepad_widget_container);
        this.background = container.findViewById(R.id.gamepad_widget_container_bg);
    }

    /**
     * A null profile still clears the old widgets and shows the empty container.
     */
    public void setProfile(ProfileInfo profile, float alpha) {
        clearWidgets();
        profileHolder.setProfile(profile);
        if(profile != null) {
            LOG.debug("GamepadView::setProfile name:" + profile.getName() + " title:" + profile.getTitle());

            buildWidgets(alpha);
        }

        show();
    }

    public int getWidgetVisibility() {
        return widgetVisibility;
    }

    public boolean isShown() {
        return visible;
    }

    public void show() {
        if(! visible) {
            container.setVisibility(View.VISIBLE);
            if(null != widgets) 	{
                for(GamepadWidget widget : widgets) {
                    widget.onShow(profileHolder);
                }
            }

            visible = true;
        }
    }

    public void hide() {
        if(visible) {
            if(null != widgets) {
                for(GamepadWidget widget : widgets) {
                    widget.onHide(profileHolder);
                }
            }
            container.setVisibility(View.INVISIBLE);
            visible = false;
        }
    }

    private void buildWidgets(float alphaValue) {
        Context ctx = container.getContext();

        RelativeLayout.LayoutParams lp;
        widgets = new ArrayList<GamepadWidget>();
        // Applying the stored visibility keeps widgets hidden across a profile change if they were
        // hidden before it.
        container.setVisibility(widgetVisibility);
        ProfileInfo profile = profileHolder.getProfile();
        for(WidgetInfo wInfo : profile.getWidgetList()) {
            GamepadWidget view = GamepadUtil.createWidget(profileHolder, wInfo);
            widgets.add(view);

            View vv = view.getView();
            vv.setAlpha(alphaValue);
            // Each widget sets its own size and margins on fresh wrap-content params.
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            view.layout(lp);
            container.addView(vv, lp);
            vv.setVisibility(widgetVisibility);
        }

        for(DeviceInfo dInfo : profile.getDeviceList()) {
            GamepadWidget view = GamepadUtil.unsupportedDevice(ctx, dInfo);
            widgets.add(view);
        }
    }

    public void setWidgetsVisibility(int visible) {
        if (this.widgets == null ) {
            LOG.warn("GamepadView::hideWidgets gamepad not initialized");
            return;
        }

        for(GamepadWidget ww : widgets) {
            View vv = ww.getView();
            if(vv != null) {
                vv.setVisibility(visible);
            }
        }
        // Saved for later builds; the early return above leaves the saved value unchanged.
        widgetVisibility = visible;
    }

    /**
     * Alpha is not stored, so widgets built later take the alpha passed to setProfile.
     */
    public void setWidgetsAlpha(float alphaValue) {
        if (this.widgets == null ) {
            LOG.warn("GamepadView::hideWidgets gamepad not initialized");
            return;
        }

        for(GamepadWidget ww : widgets) {
            View vv = ww.getView();
            if(vv != null) {
                vv.setAlpha(alphaValue);
            }
        }
    }

    public void clearWidgets() {
        hide();
        // Child 0 is kept; only the views after it are removed. Removing a touched view cancels
        // its touch, which releases a held widget.
        container.removeViews(1, container.getChildCount()-1);
        // The old widgets are destroyed, so a later show() does not press their keys again.
        if (null != widgets) {
            for (GamepadWidget widget : widgets) {
                widget.destroy();
            }
            widgets = null;
        }
    }

    /**
     * The widget layer is hidden while the editor is up.
     */
    public void onEditorShown() {
        hide();
    }

    /**
     * Shows the layer again; widgets get onShow only if the layer had been hidden.
     */
    public void onEditorClosed() {
        show();
    }
}
