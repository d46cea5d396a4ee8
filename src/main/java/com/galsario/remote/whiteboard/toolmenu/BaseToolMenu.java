/*
 * Base for the whiteboard's popup tool menus: it builds a content view and a PopupWindow lazily on
 * the first show, and reuses them afterwards. Before each display, subclasses refresh their
 * controls through onSelected. Hiding a visible menu saves preferences through savePreferences.
 * Subclasses override inflateMenuView to add their own content to toolView, and may hold a drawing
 * Shape that getTool returns. The dismiss listener is kept in a field so it can be set before or
 * after the popup exists.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.Shape;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseToolMenu
{
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-WB");

    protected PopupWindow.OnDismissListener onDismissListener;

    protected WhiteboardContext host;
    protected Shape tool;
    protected ViewGroup toolView;
    protected WBMenuPreview preview;
    protected View contentView;
    protected ImageView iconView;

    protected PopupWindow popupWindow;

    public BaseToolMenu(WhiteboardContext host)
    {
        this.host = host;
    }


    /**
     * inflate menu view
     */
    public void inflateMenuView()
    {
        toolView = (ViewGroup) host.inflateView(R.layout.wb_base_menu);
        preview = (WBMenuPreview) toolView.findViewById(R.id.wb_menu_preview);
    }

    /**
     * call when user selected and menu displayed
     */
    protected void onSelected()
    {
    }

    /**
     * update tool's icon
     */
    public void updateToolIcon(int resId)
    {
    }

    /**
     * save preferences when settings changed
     */
    protected void savePreferences()
    {
    }


    /**
     * show menu
     */
    public void show(int x, int y)
    {
        // Inflation happens once; later calls reuse the same view and popup.
        if (toolView == null)
        {
            inflateMenuView();
        }
        if (popupWindow == null)
        {
            popupWindow = new PopupWindow(toolView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // Runs before showAtLocation so subclasses can sync their controls with saved state before
        // the menu becomes visible.
        this.onSelected();

        popupWindow.setOnDismissListener(onDismissListener);
        popupWindow.showAtLocation(host.getRootView(), Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * dismiss menu
     */
    public boolean hide()
    {
        // Preferences are saved only when the popup was actually showing. Returning false lets
        // callers tell that nothing was closed.
        if (isShowing())
        {
            popupWindow.dismiss();
            savePreferences();
            return true;
        }
        return false;
    }

    public boolean isShowing()
    {
        if (popupWindow != null)
        {
            return popupWindow.isShowing();
        }
        else
        {
            return false;
        }

    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener)
    {
        this.onDismissListener = onDismissListener;
        if(popupWindow != null)
        {
            popupWindow.setOnDismissListener(this.onDismissListener);
        }
    }

    public Shape getTool()
    {
        return tool;
    }

    /**
     * icon resource of the current tool, 0 if none
     */
    public int getIconResource()
    {
        return 0;
    }
}
