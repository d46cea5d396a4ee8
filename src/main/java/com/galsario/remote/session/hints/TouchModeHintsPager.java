/*
 * Narrows the hints to the one page for a single touch mode. restoreBundle reads the mode from the
 * ToastTouchMode key and reloads before the base restore runs. With a mode set, getItems rebuilds
 * pages to hold only that mode's page. Without one, it returns the current list, which stays null
 * because the base class's page building is replaced.
 */
package com.galsario.remote.session.hints;

import android.content.Context;
import android.os.Bundle;

import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

public class TouchModeHintsPager extends SessionHintsPager {
    /**
     * Null until a bundle supplies a mode.
     */
    private SessionEventHandler.TouchMode touchMode=null;
    public TouchModeHintsPager(final Context context, final boolean win8Supported) {
        super(context, win8Supported);
    }
    @Override
    protected void restoreBundle( final Bundle bundle ) {
        // The mode is set before this.reload() and super.restoreBundle, so any getItems call they
        // make already sees it.
        if(bundle!=null) {
            touchMode= (SessionEventHandler.TouchMode) bundle.getSerializable("ToastTouchMode");
            if(touchMode!=null)
             this.reload();
        }
        super.restoreBundle(bundle);
    }
    @Override
    protected List<Object> getItems() {
        // Without a mode, the list is returned as it is, and no pages are built.
        if(touchMode==null)
            return this.pages;
        final List<Object> items=this.pages;
        if(items==null)
            this.pages=new ArrayList<Object>();
        else
            items.clear();
        // For example, TRACKPAD_MODE yields a one-element list holding the trackpad page. The base
        // index fields are never set here, so the base restoreBundle jumps to page 0, the only
        // page.
        switch (touchMode){
            case GESTURE_MODE:
                    if (DisplayUtils.isTablet(context)
                            && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        this.pages.add(
                                new HintPage(
                                        R.layout.session_hints_frame_item,
                                        R.layout.session_hints_desktop_gesture_tablet_pager,
                                        R.string.gesture_mode));
                    } else {
                        this.pages.add(
                                new HintPage(
                                        R.layout.session_hints_frame_item,
                                        R.layout.session_hints_desktop_gesture_handset_pager,
                                        R.string.gesture_mode));                    }
                break;
            case TRACKPAD_MODE:
                this.pages.add(
                        new HintPage(
                                R.layout.session_hints_frame_item,
                                R.layout.session_hints_trackpad_gesture_pager,
                                R.string.trackpad_mode));
                break;
            case WIN8_MODE:
                this.pages.add(
                        new HintPage(
                                R.layout.session_hints_frame_item,
                                R.layout.session_hints_win8_gesture_pager,
                                R.string.win8_mode));
                break;
            // Any other mode leaves the list empty.
            default:
                break;
        }
        return this.pages;
    }
}
