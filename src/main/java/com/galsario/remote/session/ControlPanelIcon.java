/*
 * Puts a small icon panel in the bottom-right corner of a RelativeLayout and lets the user drag it
 * along a horizontal strip, saving where it was dropped. The constructor inflates the panel and
 * adds a full-size DropBackground over the root view. It also gives the three icons shared click
 * and long-click listeners. startDrag passes this object as the drag's local state, and
 * DropBackground reacts only to drags carrying it. DropBackground snaps each drag location into
 * its SnapRegion, reports the snapped centre to the position listener, and stores that centre as
 * fractions in preferences when the drag ends. A posted DropBackgroundUpdater rebuilds the strip
 * whenever the view size, the icon size or the summed bottom margins change.
 */
package com.galsario.remote.session;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Build;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.utils.AppConfig;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlPanelIcon
{
	static final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * Full-screen drop target that paints the allowed strip while a drag is running and turns the
     * last snapped position into saved fractions.
     */
    class DropBackground extends View {
    	private boolean					dragging	= false;
    	/**
    	 * Snapped centre of the last drag location; -1 on both axes marks that no position from
    	 * this panel's drag was captured.
    	 */
    	private float					dragX		= -1;
    	private float					dragY		= -1;
    	private Paint					paint		= new Paint();
    	PositionListener				listener;
    	int				iconWidth;
    	int				iconHeight;
    	private int						boundaryWidth;
    	private int						boundaryHeight;
    	
    	/**
    	 * Area the icon may occupy; rebuilt by DropBackgroundUpdater and painted by onDraw.
    	 */
    	SnapRegion 		region = new SnapRegion();
    	
    	private Rect		regionRect = new Rect();
    	
    	/**
    	 * Posted instead of run directly, so the region is built from this view's laid-out width
    	 * and height.
    	 */
    	private Runnable	updateTask = new DropBackgroundUpdater(DropBackground.this);
    	
    	// Owning icon, read by DropBackgroundUpdater for the bottom offset
    	final ControlPanelIcon controlPanel = ControlPanelIcon.this;
    	
    	public DropBackground(Context context) {
			super(context);
			paint.setColor(0x88FF6C00);
    	}

    	@Override
    	public boolean onDragEvent(DragEvent event) {
        	final int action = event.getAction();
        	switch (action) {
        	case DragEvent.ACTION_DRAG_STARTED:		
        		// Only drags started by startDrag carry this icon as local state; any other drag
        		// is refused and the captured position is cleared, so its end event saves nothing.
        		if (!ControlPanelIcon.this.equals(event.getLocalState())) {
        			log.trace("DropBackground::onDragEvent ignore");
        			dragX = -1;
        			dragY = -1;
        			return false;
        		}
        		dragging = true;
        		invalidate();
        		break;
        		
        	case DragEvent.ACTION_DRAG_LOCATION:
        		// Builds an icon-sized rect centred on the finger, then moves it into the region
        		// so the reported and stored centre is always a snapped one.
        		Rect rect = rectAt((int) event.getX(), (int) event.getY());
        		region.offsetToNearest(rect);
        		if (listener != null) {
        			listener.onPositionChanged(rect.centerX(), rect.centerY());
        		}
        		dragX = rect.centerX();
        		dragY = rect.centerY();
        		break;

        	case DragEvent.ACTION_DRAG_ENDED:
    			dragging = false;
    			invalidate();

    			// no update if dragging not capture.
        		if (dragX < 0 && dragY < 0) break;

        		// Maps the centre to a 0..1 fraction of the free travel; for a 1000-pixel width
        		// and a 100-pixel icon, a centre at 550 gives (550 - 50) / 900 = 0.5.
        		float horizontalPosition = (dragX - iconWidth/2) / (float)(getWidth() - iconWidth);
        		float verticalPosition = (dragY - iconHeight/2) / (float)(getHeight() - iconHeight);
        		AppConfig.getPreferences(getContext())
        		.edit()
        		.putFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", horizontalPosition)
        		.putFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", verticalPosition)
        		.commit();
        		break;
        	}
    		return true;
    	}
    	
    	@Override
    	protected void onDraw(Canvas canvas) {
    		log.trace("DropBackground::onDraw width:"+canvas.getWidth()+" height:"+canvas.getHeight());
    		// The strip is shown only between drag start and drag end; each region rectangle gets
    		// the semi-transparent fill.
    		if (dragging) {
            	final RegionIterator iterator = new RegionIterator(region);
            	while (iterator.next(regionRect)) {
            		canvas.drawRect(regionRect, paint);
            	}
    		}
    		super.onDraw(canvas);
    	}
    	
    	@Override
    	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    		log.trace("DropBackground::onSizeChanged w:"+w+" h:"+h+" oldw:"+oldw+" oldh:"+oldh);
    		// Width and height feed the region, so a resize has to rebuild it.
    		scheduleUpdate();
    		super.onSizeChanged(w, h, oldw, oldh);
    	}

    	/**
    	 * The rect is centred on (x, y); odd icon sizes lose one pixel to integer halving.
    	 */
    	final Rect rectAt(int x, int y) {
    		final int w = iconWidth/2;
    		final int h = iconHeight/2;
    		return new Rect(x-w, y-h, x+w, y+h);
    	}

    	/**
    	 * Each call queues one more run on the view's message queue; every run rebuilds the region
    	 * from scratch, so extra runs only repeat work.
    	 */
    	public void scheduleUpdate()
    	{
    		post(updateTask);
    	}
    	
    	public void setBoundary(int w, int h) {
    		// These sizes are read by rectAt and by the updater, so a rebuild is queued after they
    		// change.
    		iconWidth = w;
    		iconHeight = h;
    		boundaryWidth = iconWidth - w/2;
    		boundaryHeight = iconHeight - h/2;
    		log.trace("DropBackground::setBoundary width:"+w+" height:"+h+" mBoundaryWidth:"+boundaryWidth+" mBoundaryHeight:"+boundaryHeight);
    		scheduleUpdate();
    	}
    	
    	public void setPositionListener(PositionListener listener) {
    		this.listener = listener;
    	}
    }
    
	/**
	 * Receives the snapped icon centre in the drop background's pixel coordinates.
	 */
	public interface PositionListener
	{
		public void onPositionChanged(int x, int y);
	}

    /**
     * Bottom margin reported by each source, keyed by that source's id; setBottomMargin sums them
     * into bottomOffset.
     */
    private final SparseIntArray bottomMargins = new SparseIntArray();
    
    private final Context		context;
    SizeObserverableLinearLayout panel;
    DropBackground dropBackground;
    Handler handler;
    /**
     * Distance the drop strip is raised above the bottom edge; read by DropBackgroundUpdater.
     */
    int bottomOffset;
    
    private View.OnClickListener			clickListener = new ControlIconClickListener(this);
    private View.OnLongClickListener		longClickListener = new ControlIconLongClickListener(this);
    private PositionListener		positionListener = new ToolBarLayoutListener(this);

    public ControlPanelIcon(Context context, RelativeLayout rootView, Handler handler) {
    	this.context = context;
    	this.handler = handler;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		panel = (SizeObserverableLinearLayout)inflater.inflate(R.layout.session_controlpanel_icon, null);
		panel.setOnSizeChangeListener(new ControlIconSizeListener(this));
		// The panel starts anchored bottom-right at its natural size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootView.addView(panel, params);
		
		// The drop background is added after the panel, so it lies above it; show() brings the
		// panel back to the front.
		dropBackground = new DropBackground(context);
		dropBackground.setPositionListener(positionListener);
		RelativeLayout.LayoutParams dropParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rootView.addView(dropBackground, dropParams);
		
		int [] icons = {R.id.controlicon_trackpad_settings, R.id.controlicon_control, R.id.controlicon_keyboard};
		for (int i=0; i < icons.length; i++) {
	    	View v = panel.findViewById(icons[i]);
	    	v.setOnClickListener(clickListener);
	    	v.setOnLongClickListener(longClickListener);
		}
		// The settings icon stays hidden until changeMode asks for it.
		showSettingsIcon(false);
    }

	public void startDrag() {
    	// The drag-and-drop API used here starts at Honeycomb; older systems simply get no drag.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		log.info("ControlPanelIcon::doStartDrag drag not supported");
    		return;
    	}

    	// No clip data is needed because DropBackground identifies the drag through the local
    	// state passed below.
    	ClipData dragData = null;
    	View.DragShadowBuilder shadowBuilder = new LinearLayout.DragShadowBuilder(panel);
        panel.startDrag(dragData, shadowBuilder, this, 0);
	}
	
	public void hide() {
		final Animation out = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
		panel.startAnimation(out);
		panel.setVisibility(View.GONE);
	}

	public void show() {
		final Animation in = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
		panel.startAnimation(in);
		panel.setVisibility(View.VISIBLE);
		panel.bringToFront();
	}

	/**
	 * The trackpad's margin is stored under the trackpad layout id, replacing any earlier value
	 * for that key.
	 */
	public void changeMode(boolean isShowConfig, int marginBottom) {
		log.trace("ControlPanelIcon::changeMode isShowConfig:"+isShowConfig
				+" marginBottom:"+marginBottom);
		showSettingsIcon(isShowConfig);
		setBottomMargin(R.layout.trackpad, marginBottom);
	}

	public void setBottomMargin(final int key, final int bottomMargin) {
		// A repeated key overwrites its old margin, and the offset is the sum of all stored
		// margins; margins of 100 and 50 give an offset of 150, lifting the strip by that much.
		bottomMargins.put(key, bottomMargin);
		int maxBottomMargin = 0;
		for(int i=0; i < bottomMargins.size(); i++) {
			int margin = bottomMargins.get(bottomMargins.keyAt(i));
			maxBottomMargin += margin;
		}
		bottomOffset = maxBottomMargin;
		dropBackground.scheduleUpdate();
	}
	
	private void showSettingsIcon(boolean isShow) {
		log.trace("ControlPanelIcon::showSettingsIcon isShow:"+isShow);
		final View v = panel.findViewById(R.id.controlicon_trackpad_settings);
		v.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}	
	
	public static class SnapRegion extends Region
	{
		/**
		 * Shifts r in place into the nearest region rectangle and returns whether it moved; an
		 * empty region leaves it untouched and returns false.
		 */
		public boolean offsetToNearest(final Rect r) {
			boolean d = false;
			
			// quickContains is true only for a single-rectangle region that fully holds r, which
			// is then left as it is.
			if (quickContains(r)) {
				return d;
			}
			
		    final RegionIterator iterator = new RegionIterator(this);
		    final Rect rect = new Rect();
		    int dx = 0, dy = 0, dd = -1;
		    while (iterator.next(rect)) {
		        int tx = 0;
		        int ty = 0;
		        // Per axis, the shift that lines up the overrun edge; for a region rect
		        // (0,640,1000,700) and r (980,600,1040,660), tx = -40 and ty = 40.
		        if (r.left < rect.left) tx = rect.left - r.left;
		        if (r.right > rect.right) tx = rect.right - r.right;
		        if (r.top < rect.top) ty = rect.top - r.top;
		        if (r.bottom > rect.bottom) ty = rect.bottom - r.bottom;
		        final int td = tx*tx + ty*ty;
		        // Keeps the shift with the smallest squared length, so r goes to the closest
		        // rectangle; ties keep the first one found.
		        if (dd == -1 || td < dd) {
		        	dx = tx; dy = ty; dd = td;
		        }
		    }
			r.offset(dx, dy);
			if (dx != 0 || dy != 0) d = true;
			return d;
		}
	}
}
