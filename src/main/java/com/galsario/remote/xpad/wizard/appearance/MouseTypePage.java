/*
 * Wizard page that offers six mouse widget types in a single-row grid. A click reads the item
 * stored in the cell's tag, builds a matching widget with preset size, position and skin, and asks
 * the listener to navigate: the trackpoint cell goes to the trackpoint appearance page, the two
 * scroll cells to the scrollbar appearance page, and the three mouse buttons to this page's result
 * code. Setting a widget from outside disables the page button, and a pick enables it again.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.editor.EditorScrollWheelInfo;
import com.galsario.remote.xpad.editor.EditorScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.Arrays;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MouseTypePage extends WizardPage implements
		AdapterView.OnItemClickListener {
	private static final Logger logger = LoggerFactory
			.getLogger("ST-Xpad");
	/**
	 * Static, so all instances share the layout ids last assigned in bind; onItemClick navigates
	 * with them.
	 */
	private static int scrollbarLayoutRes;
	private static int trackpointLayoutRes;

	/**
	 * valueOne and valueTwo are always 0 and become the two extra values of a plain button's
	 * primary event.
	 */
	private class MouseTypeItem {
		public final int      imageRes;
		public final EventCode   eventCode;
		public final int      valueOne;
		public final int      valueTwo;

		public MouseTypeItem( int needImage, EventCode eventCode ) {
			super();
			this.imageRes = needImage;
			this.eventCode = eventCode;
			valueOne = 0;
			valueTwo = 0;
		}
	}

	/**
	 * Order matters: onItemClick chooses the widget kind by position, 3 and 4 being the scroll
	 * items and 5 the trackpoint, and the grid gets one column per entry.
	 */
	private MouseTypeItem[] mouseButtons = {
			new MouseTypeItem( R.drawable.xpad_mouse_left,
					EventCode.LEFT_BUTTON_CLICK ),
			new MouseTypeItem( R.drawable.xpad_mouse_center,
					EventCode.MIDDLE_BUTTON_CLICK ),
			new MouseTypeItem( R.drawable.xpad_mouse_right,
					EventCode.RIGHT_BUTTON_CLICK ),
			new MouseTypeItem( R.drawable.xpad_scroll_bar,
					EventCode.MOUSE_WHEEL ),
			new MouseTypeItem( R.drawable.xpad_real_scroll_bar,
					EventCode.MOUSE_WHEEL ),
			new MouseTypeItem( R.drawable.xpad_trackpoint,
					EventCode.MOUSE_MOVE_OFFSET )
	} ;
	
	public MouseTypePage( View view, int resultCode, PageListener listener,
			Context cxt ) {
		super( view, resultCode, listener, cxt );
	}

	@Override
	protected void bind( Context cxt ) {
		// The layout ids are assigned here, before the grid exists, so every click finds them set.
		resultCode = R.layout.xpad_wizard_mouse_combination_page;
		scrollbarLayoutRes = R.layout.xpad_wizard_scrollbar_appearance_page;
		trackpointLayoutRes = R.layout.xpad_wizard_trackpoint_appearance_page;
		initGrid( cxt );
	}

	protected void initGrid( Context cxt ) {
		GridView grid = (GridView) view.findViewById( R.id.xpad_mouse_type_tab );
		MouseTypeAdapter adapter = new MouseTypeAdapter( cxt, 0,
				Arrays.asList( mouseButtons ) );
		grid.setAdapter( adapter );
		grid.setOnItemClickListener( this );
		grid.setNumColumns( mouseButtons.length );
	}

	@Override
	protected boolean isValid() {
		return widget != null;
	}

	@Override
	protected WidgetInfo getWidget() {
		return super.getWidget();
	}

	private class MouseTypeAdapter extends ArrayAdapter< MouseTypeItem > {
		public MouseTypeAdapter( Context context, int resource,
				List< MouseTypeItem > objects ) {
			super( context, resource, objects );
		}

		/**
		 * Recycled views are reused, but both branches set the image and the tag, and the tag is
		 * what onItemClick reads back as the chosen item.
		 */
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			ImageView imageView = null;
			if ( convertView == null ) {
				imageView = new ImageView( getContext() );
				imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
				imageView.setLayoutParams( new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT ) );
				MouseTypeItem type = getItem( position );

				imageView.setImageResource( type.imageRes );
				imageView.setTag( getItem( position ) );
			} else {
				imageView = (ImageView) convertView;
				imageView.setImageResource( getItem( position ).imageRes );
				imageView.setTag( getItem( position ) );
			}
			return imageView;
		}
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position,
			long id ) {
		logger.trace( "XpadWizardMouseSelectType::onItemClick position:"
				+ position + " id:" + id );
		// The item comes from the cell's tag, not the position; a null tag skips widget creation,
		// but the navigation below still happens.
		MouseTypeItem type = (MouseTypeItem) view.getTag();
		if (5 == position){
			createTrackPoint( type, position );
			if ( listener != null ){
				listener.onNavigate( trackpointLayoutRes );
			}
		}
		else if (3 == position || 4 == position){
			createScrollWidget( type, position );
			if ( listener != null ){
				listener.onNavigate( scrollbarLayoutRes );
			}
		}
		else{
			createButtonWidget( type );
			if ( listener != null )
				listener.onNavigate( getResultCode() );
		}
		button.setEnabled(true);
	}

	/**
	 * Both kinds share gravity, a 200/0/200/0 layout, sensitivity 5 and a gray skin; they differ
	 * only in type and height, 320 for the scrollbar and 120 for the wheel. Any earlier widget is
	 * replaced.
	 */
	private void createScrollWidget(MouseTypeItem type, int position) {
		if(type == null)
			return;
		if (4 == position){
			widget = new EditorScrollbarInfo();
			EditorScrollbarInfo scrollbarInfo = (EditorScrollbarInfo) widget;
			scrollbarInfo.setSize(60, 320);
			scrollbarInfo.setGravity( LayoutGravity.LEFT_TOP );
			scrollbarInfo.setLayout(200, 0, 200, 0);
			scrollbarInfo.setSensitivity(5f);
			scrollbarInfo.setSkin("csg_scrollbar_nub", null, "csg_scrollbar_gray", null);
		}
		else{
			widget = new EditorScrollWheelInfo();
			EditorScrollWheelInfo scrollBarInfo = (EditorScrollWheelInfo) widget;
			scrollBarInfo.setSize(60, 120);
			scrollBarInfo.setGravity( LayoutGravity.LEFT_TOP );
			scrollBarInfo.setLayout(200, 0, 200, 0);
			scrollBarInfo.setSensitivity(5f);
			scrollBarInfo.setSkin("csg_scrollwheel_calibration", null, "csg_scrollwheel_gray", null);
		}
	}

	/**
	 * Builds a fresh trackpoint with fixed presets, replacing any earlier widget; its size is a
	 * single value, unlike the width and height given to buttons and scroll widgets.
	 */
	private void createTrackPoint(MouseTypeItem type, int position) {
		if(type == null)
			return;
		
		widget = new TrackPointInfo();
		TrackPointInfo trackPointInfo = (TrackPointInfo) widget;
		
		trackPointInfo.setGravity( LayoutGravity.LEFT_TOP );
		trackPointInfo.setLayout(200, 0, 200, 0);
		trackPointInfo.setSkin("csg_trackpoint_red", null, "csg_trackpoint_base", null);
		trackPointInfo.setSize(80);
		trackPointInfo.setAppearance(30f,20f);
		trackPointInfo.setNubMotionRange(20f,20f,20f);
		trackPointInfo.setRepeatPolicy(DeviceInfo.RepeatMode.DOWN, 200,50);
		trackPointInfo.setSensitivity(1f);
	}

	/**
	 * An existing button widget is reused and given the new primary event, position, 80x80 size
	 * and a cleared name; any other widget type is replaced by a new button.
	 */
	private void createButtonWidget(MouseTypeItem type) {
		if (type == null) return;
		if (widget == null || !(widget instanceof EditorButtonInfo)) {
			widget = new EditorButtonInfo();
		}
		final EditorButtonInfo button = (EditorButtonInfo) widget;
		button.setPrimaryEvent( new ActionInfo.Event(type.eventCode, type.valueOne,
				type.valueTwo) );

		button.setGravity( LayoutGravity.LEFT_TOP );
		button.setLayout(200, 0, 200, 0);
		button.setSize(80, 80);
		button.setName( null );

		int qickTitle  = getButtonIcon( type.imageRes );
		String swipeTitle = getButtonLabel( type.imageRes );

		// Only the three mouse images map to an icon; for anything else getButtonIcon returns 0
		// and the appearance fields keep their values. The icon is stored by its full resource
		// name.
		if ( qickTitle > 0 ) {
			String quckTitleName = resources.getResourceName( qickTitle );
			button.setDefaultIcon( quckTitleName );
			button.setOriginalBackground( "", "" );
			button.setForeground( quckTitleName );
			button.setTitle( swipeTitle );
			button.setBGColor( 0 );
		}
		button.applyEdits();
	}

	/**
	 * Stores the widget without the parent's refresh path and disables the page button until a
	 * type is clicked.
	 */
	@Override
	protected void setWidgetAndRefresh(WidgetInfo widget, boolean animate) {
		super.setWidget(widget);
		button.setEnabled(false);
	}

	/**
	 * Maps a grid image id to a button icon; unmatched ids give 0, which createButtonWidget treats
	 * as no icon.
	 */
	private int getButtonIcon( int type ) {
		int defaultIcon = 0;
		switch ( type ) {
		case R.drawable.xpad_mouse_left:
			defaultIcon = R.drawable.csg_mouse_left;
			break;
		case R.drawable.xpad_mouse_right:
			defaultIcon = R.drawable.csg_mouse_right;
			break;
		case R.drawable.xpad_mouse_center:
			defaultIcon = R.drawable.csg_mouse_middle;
			break;
		}
		return defaultIcon;
	}

	/**
	 * Same mapping for the button title; unmatched ids give null.
	 */
	private String getButtonLabel( int type ) {
		String mouseTitle = null;
		
		switch ( type ) {
		case R.drawable.xpad_mouse_left:
			mouseTitle = "M_LEFT";
			break;
		case R.drawable.xpad_mouse_right:
			mouseTitle = "M_RIGHT";
			break;
		case R.drawable.xpad_mouse_center:
			mouseTitle = "M_MIDDLE";
			break;
		}
		return mouseTitle;
	}
}
