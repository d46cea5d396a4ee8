/*
 * Builds the list of hint pages for the hints dialog and wires its header, footer, checkbox and
 * confirm button. getItems fills the page list once, choosing layouts by device type and SDK
 * level, win8Supported and the enterprise setting, and records the index at which each touch
 * mode's page sits. restoreBundle uses those indexes to open the page for a saved touch mode, then
 * sets the checkbox and button from the bundle and the saved preference. hintsEnabled is shared
 * with the two listener classes: the checkbox writes it, and the confirm button stores it and
 * dismisses the dialog.
 */
package com.galsario.remote.session.hints;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.viewpager.BaseViewPagerController;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionHintsPager extends BaseViewPagerController {
    private static final Logger logger = LoggerFactory.getLogger( "ST-View" );

    /**
     * Overwritten in restoreBundle. A bundle without CHKBOX_SHOW yields false, which hides the
     * checkbox and gives the button the close label.
     */
    private boolean showCheckbox = true;

    private boolean win8Supported = false;

    /**
     * Positions of each mode's page in pages, set by getItems. They stay 0 until getItems runs,
     * and win8PageIndex stays 0 when win8Supported is false, so WIN8_MODE then opens the first
     * page.
     */
    private int win8PageIndex = 0;
    private int trackpadPageIndex = 0;
    private int gesturePageIndex = 0;

    /**
     * Set through setDialog. The confirm listener dismisses it, so it must be set before the
     * button can be clicked.
     */
    Dialog dialog;

    /**
     * Built once by getItems and then reused; subclasses may clear and refill it.
     */
    protected List<Object> pages = null;
    /**
     * Working copy of the hint preference: restoreBundle reloads it from preferences and the
     * checkbox listener updates it.
     */
    boolean hintsEnabled = true;

    public SessionHintsPager(final Context context, final boolean win8Supported) {
        super(context);

        this.win8Supported = win8Supported;
    }

    @Override
    protected List<Object> getItems() {
        // Only the first call builds the list. Later calls return the same list even if the device
        // or settings would now give a different one.
        if ( pages == null ) {
            pages = new ArrayList<Object>();
            // Tablets at HONEYCOMB or later get the tablet gesture layout and all other devices
            // the handset layout; both land at index 0.
            if ( DisplayUtils.isTablet( context )
                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
                pages.add(
                        new HintPage(
                                R.layout.session_hints_frame_item,
                                R.layout.session_hints_desktop_gesture_tablet_pager,
                                R.string.gesture_mode ) );
            } else {
                pages.add(
                        new HintPage(
                                R.layout.session_hints_frame_item,
                                R.layout.session_hints_desktop_gesture_handset_pager,
                                R.string.gesture_mode ) );

            }
            gesturePageIndex = 0;

            pages.add( new HintPage(
                    R.layout.session_hints_frame_item,
                    R.layout.session_hints_trackpad_gesture_pager,
                    R.string.trackpad_mode ) );
            trackpadPageIndex = 1;

            // Gives 5 pages with win8Supported (gesture, trackpad, win8, switch, tools) and 3
            // without (gesture, trackpad, legacy tools). The enterprise check only swaps layout
            // variants, not the count or the order.
            if ( win8Supported ) {
                pages.add(
                        new HintPage(
                                R.layout.session_hints_frame_item,
                                R.layout.session_hints_win8_gesture_pager,
                                R.string.win8_mode ) );
                win8PageIndex = 2;
                if(AppConfig.isEnterprise()){
                    pages.add(
                            new HintPage(
                                    R.layout.session_hints_frame_item,
                                    R.layout.session_hints_gesture_switch_pager_ste,
                                    R.string.win8_mode ) );
                    pages.add(
                            new HintPage(
                                    R.layout.session_hints_frame_item,
                                    R.layout.session_hints_controlbar_tools_pager_ste,
                                    R.string.session_controlbar_tools ) );
                }else{
                    pages.add(
                            new HintPage(
                                    R.layout.session_hints_frame_item,
                                    R.layout.session_hints_gesture_switch_pager,
                                    R.string.win8_mode ) );
                    pages.add(
                            new HintPage(
                                    R.layout.session_hints_frame_item,
                                    R.layout.session_hints_controlbar_tools_pager,
                                    R.string.session_controlbar_tools ) );
                }

            } else {
                if(AppConfig.isEnterprise()){
                    pages.add(
                            new HintPage(
                                    R.layout.session_hints_frame_item,
                                    R.layout.session_hints_controlbar_tools_legacy_pager_ste,
                                    R.string.session_controlbar_tools ) );
                }else{
                    pages.add(
                            new HintPage(
                                    R.layout.session_hints_frame_item,
                                    R.layout.session_hints_controlbar_tools_legacy_pager,
                                    R.string.session_controlbar_tools ) );
                }

            }
        }

        return pages;
    }

    @Override
    protected void restoreBundle( final Bundle bundle ) {
        super.restoreBundle( bundle );
        // CheckBox hint
        if( bundle != null ) {
            showCheckbox = bundle.getBoolean( "CHKBOX_SHOW" );
            final SessionEventHandler.TouchMode touchMode = (SessionEventHandler.TouchMode)bundle.getSerializable( "GESTURE_PAGE_INDEX" );

            if ( touchMode != null ) {
                int targetPageIndex = 0;
                switch( touchMode ) {
                    case GESTURE_MODE:
                        targetPageIndex = gesturePageIndex;
                        break;
                    case TRACKPAD_MODE:
                        targetPageIndex = trackpadPageIndex;
                        break;
                    case WIN8_MODE:
                        targetPageIndex = win8PageIndex;
                        break;
                    // Any other mode leaves targetPageIndex at 0, so the first page is shown.
                    default:

                }
                setCurrentPage( targetPageIndex );
            }
        }

        // Runs even for a null bundle. hintsEnabled is reloaded from saved preferences, discarding
        // unsaved checkbox changes, and contentView must already exist because the checkbox and
        // button are used without null checks.
        hintsEnabled = isHintsEnabled( super.context );
        final CheckBox checkbox = (CheckBox)contentView.findViewById( R.id.hint_checkbox );
        checkbox.setVisibility( showCheckbox ? View.VISIBLE : View.GONE );
        checkbox.setChecked( hintsEnabled );

        final Button confirmBtn = (Button)contentView.findViewById( R.id.hint_button );
        confirmBtn.setText( showCheckbox ? R.string.continue_button : R.string.close_button );
    }

    public void setDialog(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onViewReady( final View view, final Context context ) {
        super.onViewReady( view, context );

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        final ViewGroup headerView = (ViewGroup)view.findViewById( R.id.viewpagerHeader );
        headerView.addView( inflater.inflate( R.layout.session_hints_frame_header, null ) );

        // init footer
        final ViewGroup footerView = (ViewGroup)view.findViewById( R.id.viewpagerFooter );
        final View footer = inflater.inflate( R.layout.session_hints_frame_footer, null );
        footerView.addView( footer );

        // customize footer component
        final Button confirmBtn = (Button)footer.findViewById( R.id.hint_button );
        confirmBtn.setOnClickListener( new HintsConfirmClickListener( this, context ) );

        // The btn_check drawable is applied only when DisplayUtils returns a positive id;
        // otherwise the checkbox keeps its default button.
        final int drawableId = DisplayUtils.getDrawableId( "btn_check" );
        if ( drawableId > 0 ) {
            final CheckBox checkbox = (CheckBox)footer.findViewById( R.id.hint_checkbox );
            checkbox.setButtonDrawable( drawableId );
        }

        final CheckBox checkbox = (CheckBox)footer.findViewById( R.id.hint_checkbox );
        checkbox.setOnCheckedChangeListener( new HintsCheckListener( this ) );
    }

    @Override
    public View createEntryView( final int position ) {
        final List<Object> items = pages;

        final HintPage item = (HintPage)items.get( position );
        return item == null ? null : HintPage.createPageView( inflater, item );
    }

    @Override
    public void destroyEntryView( final View view, final int position ) {
        final ViewGroup vg = (ViewGroup)view;
        vg.removeAllViews();
    }

    @Override
    protected int getIndicatorIcon() {
        return R.drawable.indicator_white_selector;
    }

    /**
     * Reads the saved hint flag, which is the value restoreBundle loads into hintsEnabled.
     */
    public static boolean isHintsEnabled( final Context context ) {
        return new AppPreferences( context ).getHintCheck();
    }

    /**
     * Holds three resource ids: the outer frame layout, the inner page layout and the title
     * string.
     */
    protected static class HintPage {
        public int frameLayoutId;
        public int pagerLayoutId;
        public int titleStringId;

        public HintPage( final int frameLayoutId, final int pagerLayoutId, final int titleStringId ) {
            this.frameLayoutId = frameLayoutId;
            this.pagerLayoutId = pagerLayoutId;
            this.titleStringId = titleStringId;
        }

        /**
         * Returns null if the inflater or page is null. Otherwise it inflates the frame, sets the
         * title only if the frame has a title view, and inflates the inner layout into the frame's
         * container. The container, unlike the title, is required: a frame without it throws.
         */
        public static View createPageView( final LayoutInflater inflater, final HintPage hintPage ) {
            if ( inflater == null || hintPage == null ) {
                return null;
            }

            final View itemView = inflater.inflate( hintPage.frameLayoutId, null );
            final TextView titleView = (TextView) itemView.findViewById( getTitleId() );
            if ( titleView != null ) {
                titleView.setText( hintPage.titleStringId );
            }

            final int containerId = getContainerId();
            final ViewGroup container = ( ViewGroup )itemView.findViewById( containerId );
            container.addView( inflater.inflate( hintPage.pagerLayoutId, null ) );

            return itemView;
        }

        public static int getContainerId() {
            return R.id.frame_item_container;
        }

        public static int getTitleId() {
            return R.id.frame_item_title;
        }
    }
}
