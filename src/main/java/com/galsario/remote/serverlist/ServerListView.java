/*
 * Shows the server list with a header and footer and turns row taps into server clicks, after
 * first collapsing any expanded row. In the release configuration the header is also a
 * pull-to-refresh area. onTouchEvent feeds drags to updatePull, which stretches the header and
 * moves refreshState through 1 (reset), 2 (pull) and 3 (release). finishPull sends message 1028 to
 * the handler when the finger lifts in state 3. initialize must run before touches, clicks or
 * applyMargins, since it creates the header, footer, animations and base height they use.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.utils.AppConfig;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListView extends ListView implements AdapterView.OnItemClickListener {

	private static final Logger LOG = LoggerFactory.getLogger("ST-View");
    private ServerClickListener serverClickListener;
    private ServerListAdapter serverAdapter;
    private View footerView;
    private View headerView;
    Handler handler;

    private RelativeLayout headerLayout;
    private TextView pullText;
    private ImageView pullArrow;
    /**
     * Natural header height measured in initialize; a reset header returns to it.
     */
    private int headerHeight;
    /**
     * Y of the touch down, moved to the point where a pull starts so pull distance is measured
     * from there.
     */
    private int touchStartY;
    private boolean pullingDown;
    private int refreshState;
    private TextView updatedAtText;
    private RotateAnimation flipUpAnimation,flipDownAnimation;
    /**
     * Set once the finger moves more than 5 px up from its start, which blocks a pull for the rest
     * of that gesture.
     */
    private boolean scrollCancelled = false;

    private void resetHeader() {
        // Skips the work when already reset; otherwise shrinks the header to its base height and
        // hides the text and arrow.
        if (refreshState != 1) {
            refreshState = 1;
            updateHeaderHeight();
            pullText.setText("");
            pullText.setVisibility(View.GONE);
            pullArrow.setImageResource(R.drawable.pull_arrow);
            pullArrow.clearAnimation();
            pullArrow.setVisibility(View.GONE);
        }
    }

    private void updateHeaderHeight() {
        ViewGroup.LayoutParams layoutParams = headerLayout
                .getLayoutParams();
        layoutParams.height = headerHeight;
        headerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Release builds get the pull-to-refresh header, others a static one; both are non-selectable.
     * Header and footer are added before setAdapter, which older Android versions require.
     */
    public void initialize(ServerListAdapter sla, Handler handler) {
        serverAdapter = sla;
        this.handler = handler;

        if(AppConfig.isRelease()) {
        	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerLayout = (RelativeLayout) inflater.inflate(R.layout.serverlist_pull_to_refresh_head, this, false);
            headerView = headerLayout;
            pullText = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_text);
            pullArrow = (ImageView) headerLayout.findViewById(R.id.pull_to_refresh_image);
            updatedAtText = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_updated_at);
            addHeaderView(headerLayout, null, false);
        } else {
        	headerView = LayoutInflater.from(getContext()).inflate(R.layout.server_list_headerview, null);
            addHeaderView(headerView, null, false);
        }

        footerView = LayoutInflater.from(getContext()).inflate(R.layout.server_list_footerview, null);
        addFooterView(footerView, null, false);
        setAdapter(serverAdapter);

        setOnItemClickListener(this);

        if(AppConfig.isRelease()){
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	            setOverScrollMode(OVER_SCROLL_NEVER);
	        }
	
	        // Each arrow flip rotates 180 degrees about its centre in 250 ms and keeps its end
	        // angle through fillAfter, so the arrow stays turned between states.
	        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	        flipUpAnimation.setInterpolator(new LinearInterpolator());
	        flipUpAnimation.setDuration(250);
	        flipUpAnimation.setFillAfter(true);
	
	        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	        flipDownAnimation.setInterpolator(new LinearInterpolator());
	        flipDownAnimation.setDuration(250);
	        flipDownAnimation.setFillAfter(true);
	
	        refreshState = 1;
	
	        // Measured before layout so headerHeight holds the natural height that pulls add to.
	        measureHeader(headerLayout);
	        headerHeight = headerLayout.getMeasuredHeight();
        }
    }

    public ServerListView(Context context) {
        super(context);
    }

    public View getFooterView() {
    	return footerView;
    }

    public View getHeaderView() {
    	return headerView;
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		LOG.trace("ServerListView::onItemClick position:"+ position + " id:"+id);
		// collapseOthers(null) clears every expanded row. If any was expanded the tap only
		// collapses; the click listener is called only when none was. Positions come from
		// getAdapter, which counts the header row.
		if( !serverAdapter.collapseOthers(null) && serverClickListener != null) {
			ServerListItem sli = (ServerListItem)getAdapter().getItem( position );
			if( sli != null ) {
				serverClickListener.onServerClicked(sli);
			}
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Pull tracking runs only in release builds; every event is still passed to ListView
    	// afterwards.
    	if(AppConfig.isRelease()){
	        final int y = (int) event.getY();
	
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            touchStartY = y;
	            pullingDown = false;
	            scrollCancelled = false;
	            break;
	        case MotionEvent.ACTION_UP:
	            finishPull(true);
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if (!scrollCancelled) {
	                updatePull(event);
	            }
	
	            // While pulling, the list is pinned to the first row so the drag stretches the
	            // header instead of scrolling.
	            if (pullingDown) {
	                this.setSelection(0);
	            } else if (touchStartY - event.getY() > 5) {
	                // keep track of scrolls, so that when the finger comes back
	                // up, it doesn't trigger a pull immediately
	                scrollCancelled = true;
	            }
	
	            break;
	        }
    	}

        return super.onTouchEvent(event);
    }

    public static interface ServerClickListener {
		public void onServerClicked(ServerListItem serverBean);
    }

	/**
	 * Needs the release header from initialize; null hides the updated-at text.
	 */
	void setLastUpdated(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            updatedAtText.setVisibility(View.VISIBLE);
            updatedAtText.setText(lastUpdated);
        } else {
            updatedAtText.setVisibility(View.GONE);
        }
    }

	public void setServerClickListener(ServerClickListener serverClickListener) {
		this.serverClickListener = serverClickListener;
	}

	public ServerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ServerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Requires margin layout params on this view. It sets the side margins, the static header
	 * image's top margin in non-release builds and the footer image's bottom margin. It then ends
	 * any pull without requesting a refresh.
	 */
	public void applyMargins() {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)getLayoutParams();
		mlp.setMargins((int)getResources().getDimension(R.dimen.server_list_margin_left), 0, (int)getResources().getDimension(R.dimen.server_list_margin_right), 0 );
		if(!AppConfig.isRelease()){
			mlp = (ViewGroup.MarginLayoutParams)getHeaderView().findViewById(R.id.list_header_img).getLayoutParams();
			mlp.topMargin = (int)getResources().getDimension(R.dimen.server_list_margin_top);
		}
		mlp = (ViewGroup.MarginLayoutParams)getFooterView().findViewById(R.id.list_footer_img).getLayoutParams();
		mlp.bottomMargin = (int)getResources().getDimension(R.dimen.server_list_margin_top);
		finishPull( false );
	}

	private void finishPull( boolean userRelease ) {
	    // Only a finger lift in state 3 sends the refresh message. A call from applyMargins, or a
	    // lift in state 2, just resets the header and scrolls back to the top.
	    if (pullingDown) {
	        if (userRelease && refreshState == 3) {
				handler.sendEmptyMessage(1028);
	        }
	        resetHeader();
	        smoothScrollToPosition(0);
	        pullingDown = false;
	    }
	    scrollCancelled = false;
	}

	private void updatePull(MotionEvent event) {
        // A pull starts only when the header sits at the top, the first row is visible and the
        // finger has moved more than 5 px down. The start point then resets to the current Y.
        if ((!pullingDown) && (headerLayout.getTop() == 0)
                && getFirstVisiblePosition() == 0
                && (event.getY() - touchStartY) > 5) {

            // begin pull !
            pullingDown = true;
            touchStartY = (int) event.getY();
        }

        if (pullingDown) {
            // The header grows by half the finger travel: 200 px of travel gives a pull of 100.
            // Upward travel is clamped to 0, which returns to state 1.
            int pull = (int) ((event.getY() - touchStartY) / 2.0);

            if (pull < 0)
                pull = 0;

            ViewGroup.LayoutParams layoutParams = headerLayout
                    .getLayoutParams();
            layoutParams.height = headerHeight + pull;
            headerLayout.setLayoutParams(layoutParams);

            // The threshold is the base header height, but at least 50. With an 80 px header, a
            // pull over 80 (travel over 160) reaches state 3; a 30 px header still needs a pull
            // over 50.
            int minimumRefreshHeight = headerHeight > 50 ? headerHeight : 50;

            if (pull > minimumRefreshHeight) { // pull threshold has been reached
                setRefreshState(3);

            } else if (pull > 0 ) {
                setRefreshState(2);
            } else {
                setRefreshState(1);
            }
        }
	}

	private void setRefreshState(int state) {
        // Repeating the current state returns early, so the arrow animation is not restarted on
        // every move.
        if (refreshState == state)
            return; // no need for updating any text/arrow

        switch (state) {
        case 1: // RESET
			resetHeader();
            break;

        case 2: // PULL_DOWN_TO_REFRESH
            pullArrow.setVisibility(View.VISIBLE);
            pullText.setText(R.string.pull_to_refresh);
            pullText.setVisibility(View.VISIBLE);
            // The arrow flips back down only when coming from state 3, since the early return
            // rules out state 2 and state 1 needs no flip.
            if (refreshState != 1) {
                pullArrow.clearAnimation();
                pullArrow.startAnimation(flipDownAnimation);
            }
            break;

        case 3: // RELEASE_TO_REFRESH
            pullArrow.setVisibility(View.VISIBLE);
            pullText.setText(R.string.release_to_refresh);
            pullText.setVisibility(View.VISIBLE);

            pullArrow.clearAnimation();
            pullArrow.startAnimation(flipUpAnimation);

            break;
        }

        refreshState = state;
    }

	/**
	 * Measures with an unspecified height unless the layout params fix one, and with a width from
	 * getChildMeasureSpec on an empty parent spec. getMeasuredHeight then gives the natural height
	 * before layout.
	 */
	private void measureHeader(View pv) {
	    ViewGroup.LayoutParams p = pv.getLayoutParams();
	    if (p == null) {
	        p = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
	    }

	    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 , p.width);
	    int lpHeight = p.height;
	    int childHeightSpec;
	    if (lpHeight > 0) {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
	    } else {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    }
	    pv.measure(childWidthSpec, childHeightSpec);
	}

}
