/*
 * Holds the state shared by every wizard page: its inflated view, layout id, the widget being
 * built, result code, listener, button, handler and an optional dialog. A host creates the page,
 * then sets the listener, step count, handler and button, calls bind, and finally calls
 * setWidgetAndRefresh. The host reads getWidget and getResultCode, and calls release when the page
 * goes away, after which view, widget and listener are null.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.galsario.remote.xpad.DrawableResolver;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * Base class for all wizard pages.
 */
public abstract class WizardPage {
    protected int layoutId;
    protected int resultCode;

    public View view;
    public WidgetInfo widget;
    public PageListener listener;
    public DrawableResolver resources;
    protected int stepCount;
    
    protected Button button;
    protected Handler handler;

    protected Dialog dialog;

    public WizardPage(View aView, int layout, PageListener listener, Context context) {
        view = aView;
        layoutId = layout;
        // Result code 0 and step count 5 are the defaults a subclass keeps unless it changes them.
        resultCode = 0;
        this.listener = listener;
        this.resources = new DrawableResolver(context);
        widget = null;
        stepCount = 5;
        button = null;
        handler = null;
        dialog = null;
    }

    public void setListener(PageListener l) {
        listener = l;
    }

    protected abstract void bind(Context aContext);

    /**
     * Pages pass validation by default; a subclass overrides this to block navigation to the next
     * page.
     */
    protected boolean isValid() {
        return true;
    }

    /**
     * A dialog opened by the page is dismissed only if it is still showing, then dropped.
     * System.gc is only a request to the runtime.
     */
    public void release() {
        view = null;
        resources = null;
        widget = null;
        listener = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        System.gc();
    }

    /**
     * The layout Id of this page for identifying it from other pages.
     * 
     * @return The layout resource id of this page.
     */
    public int getLayoutId() {
        return layoutId;
    }
    
    /**
     * Interface for listening for page change. 
     * 
     */
    public interface PageListener {
        void onNavigate(int pageNumber);
    }

    // Sends message 507 to the handler, if one is set.
    public void notifyUpdate() {
        if (handler != null) {
            // The message is queued to the handler's looper rather than handled inline.
            Message msg = handler.obtainMessage(507);
            handler.sendMessage(msg);
        }
    }
    
    protected WidgetInfo getWidget() {
        return widget;
    }
    
    public int getResultCode() {
        return resultCode;
    }
    
    protected void setWidget(WidgetInfo aWidget) {
        widget = aWidget;
    }
    
    /**
     * The refresh hook runs only when anUpdate is true, and the base refresh does nothing.
     */
    protected void setWidgetAndRefresh(WidgetInfo aWidget, boolean anUpdate) {
    	widget = aWidget;
    	if (anUpdate) {
    		refresh();
    	}
    }

	protected void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}
    
    protected void setButton(Button button) {
		this.button = button;
	}

    public void setHandler(Handler aHandler) {
    	handler = aHandler;
    }
    
    protected void refresh() {}
}
