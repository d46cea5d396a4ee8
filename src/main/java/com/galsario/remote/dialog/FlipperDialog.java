/*
 * Base for a paged dialog whose pages sit in a ViewFlipper, with a row of indicator dots and
 * optional next and previous buttons. In dynamic mode a subclass registers page layout ids through
 * addFlipperPage from onAddSubContent, and the flipper holds only the current page. Each step
 * inflates the neighbouring page and removes the old one. In static mode the pages are the
 * flipper's own children from the layout. onCreate sets the content, which triggers
 * onContentChanged to look up views, collect pages and build indicators; bind then fills the
 * content and shows pageIndex.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FlipperDialog extends Dialog implements View.OnTouchListener
{
  static final Logger logger = LoggerFactory.getLogger("ST-Main");

  /**
   * DYNAMIC_MODE inflates pages from pageLayoutIds one at a time; STATIC_MODE flips among the
   * children already present in the layout's ViewFlipper.
   */
  public static enum Mode
  {
    STATIC_MODE, DYNAMIC_MODE,
  }

  protected abstract int getLayoutResId();

  protected abstract void bindContent(Bundle args);

  private ViewFlipper flipper;
  private View defaultContentView;
  private LinearLayout indicatorContainer;
  private List<View> indicatorViews = new ArrayList<View>();
  private View nextButton;
  private View previousButton;
  /**
   * Used only in dynamic mode; it is cleared and refilled on every content change.
   */
  private List<Integer> pageLayoutIds = new ArrayList<Integer>();

  /**
   * Zero-based index of the page on screen; it is kept across dismiss resets to 0 and saved with
   * the instance state.
   */
  private int pageIndex = 0;
  private int pageCount = 0;
  /**
   * setMode must run before the content is set, because onContentChanged reads the mode to count
   * the pages.
   */
  private Mode mode = Mode.DYNAMIC_MODE;
  private GestureDetector.OnGestureListener gestureListener = new FlingGestureListener(
                                                                this);
  private View.OnClickListener clickListener = new PageClickListener(this);
  /**
   * Field initialisers run after the super constructor, so getContext() is already available here.
   */
  private GestureDetector gestureDetector = new GestureDetector(getContext(),
                                                               gestureListener);

  private final Animation fadeIn;
  private final Animation fadeOut;
  private final Animation pushLeftIn;
  private final Animation pushLeftOut;
  private final Animation pushRightIn;
  private final Animation pushRightOut;

  /**
   * Hook for subclasses to register dynamic pages with addFlipperPage; it runs on every content
   * change, after the id list is cleared.
   */
  protected void onAddSubContent()
  {
  }

  private void addSubContentView()
  {
    logger.trace("FlipperDialog::addSubContentView");
    pageLayoutIds.clear();
    onAddSubContent();
  }

  /**
   * Rebuilds one indicator image per page, each with 2-pixel side margins. The page count comes
   * from the id list in dynamic mode or from the flipper's children in static mode, and the row is
   * hidden when there are fewer than two pages.
   */
  private void initIndicatorView()
  {
    logger.trace("FlipperDialog::initIndicatorView mMode:" + mode);
    indicatorViews.clear();
    indicatorContainer.removeAllViews();
    if (Mode.DYNAMIC_MODE == mode)
    {
      pageCount = pageLayoutIds.size();
    }
    else if (Mode.STATIC_MODE == mode)
    {
      pageCount = flipper.getChildCount();
    }

    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                      LinearLayout.LayoutParams.WRAP_CONTENT);
    p.leftMargin = 2;
    p.rightMargin = 2;
    p.gravity = Gravity.CENTER;

    for (int i = 0; i < pageCount; i++)
    {
      ImageView iv = new ImageView(getContext());
      iv.setImageResource(getIndicatorResId());
      indicatorViews.add(iv);
      indicatorContainer.addView(iv, p);
    }

    indicatorContainer.setVisibility(pageCount < 2 ? View.GONE : View.VISIBLE);
    logger.trace("FlipperDialog::initIndicatorView mViewCount:" + pageCount);
  }

  public View getDefaultContentView()
  {
    return this.defaultContentView;
  }

  public int getIndicatorResId()
  {
    return R.drawable.indicator_black_selector;
  }

  /**
   * Inflates the layout for pageIndex, not for index, and inserts it at flipper position index,
   * where -1 appends. Callers therefore move pageIndex first.
   */
  protected void showFlipperPage(int index)
  {
    logger.trace("FlipperDialog::showFlipperPage index:" + index + " mViewIndex:"
                 + pageIndex);
    
    LayoutInflater inflater = getLayoutInflater();
    View pageView = inflater.inflate(pageLayoutIds.get(pageIndex), null);
    flipper.addView(pageView, index);
  }

  /**
   * Disables every indicator and enables only the one at index; an index out of range is just
   * logged. Previous hides on the first page and next on the last, each fading only when its
   * visibility actually changes. For example, with 3 pages, index 2 hides next and shows previous.
   */
  public void switchIndicator(int index)
  {
    logger.trace("FlipperDialog::switchIndicator index:" + index + " size:"
                 + indicatorViews.size());
    for (View v : indicatorViews)
    {
      v.setEnabled(false);
    }

    try
    {
      indicatorViews.get(index).setEnabled(true);
    }
    catch (IndexOutOfBoundsException e)
    {
      logger.error("FlipperDialog::switchIndicator ex:" + e.toString());
    }

    if (nextButton != null && previousButton != null)
    {
      if (index == 0)
      {
        if (previousButton.isShown())
        {
          previousButton.startAnimation(fadeOut);
          previousButton.setVisibility(View.INVISIBLE);
        }
      }
      else
      {
        if (!previousButton.isShown())
        {
          previousButton.startAnimation(fadeIn);
          previousButton.setVisibility(View.VISIBLE);
        }
      }

      if (index == indicatorViews.size() - 1)
      {
        if (nextButton.isShown())
        {
          nextButton.startAnimation(fadeOut);
          nextButton.setVisibility(View.INVISIBLE);
        }
      }
      else
      {
        if (!nextButton.isShown())
        {
          nextButton.startAnimation(fadeIn);
          nextButton.setVisibility(View.VISIBLE);
        }
      }
    }

    onPageSwitched(index, indicatorViews.size());
  }

  @Override
  public void dismiss()
  {
    // Resets to the first page. Only inflated pages (dynamic mode) are removed; in static mode
    // the pages are the layout's own children and must stay for the next show.
    super.dismiss();
    logger.trace("FlipperDialog::dismiss");
    pageIndex = 0;
    if (Mode.DYNAMIC_MODE == mode)
    {
      flipper.removeAllViews();
    }
    // Drops views that are still running an exit animation so none of them linger into the next
    // showing.
    flipper.clearDisappearingChildren();
  }

  protected int getPageIndex()
  {
    return pageIndex;
  }

  protected int getPageCount()
  {
    return pageCount;
  }

  public void setDefaultContentView()
  {
    logger.trace("FlipperDialog::setDefaultContentView");
    defaultContentView = getLayoutInflater().inflate(getLayoutResId(), null);
    defaultContentView.setOnTouchListener(this);
    setContentView(defaultContentView);
  }

  /**
   * Does nothing on the last page. In dynamic mode the single page A is joined by the appended
   * page B, giving [A, B]. showNext displays B with a left push, and removing position 0 leaves
   * [B].
   */
  protected void switchNextPage()
  {
    logger.trace("FlipperDialog::switchNextPage");
    if (pageIndex < pageCount - 1)
    {
      pageIndex++;
      flipper.setInAnimation(pushLeftIn);
      flipper.setOutAnimation(pushLeftOut);
      if (Mode.DYNAMIC_MODE == mode)
      {
        showFlipperPage(-1);
        flipper.showNext();
        flipper.removeViewAt(0);
      }
      else if (Mode.STATIC_MODE == mode)
      {
        flipper.showNext();
      }
      switchIndicator(pageIndex);
    }
  }

  /**
   * Does nothing on the first page. In dynamic mode, with [B] displayed at 0, index -1 appends A,
   * giving [B, A]. showPrevious wraps from 0 to 1 to display A, and removing position 0 drops B,
   * leaving [A].
   */
  protected void switchPreviousPage()
  {
    logger.trace("FlipperDialog::switchPreviousPage");
    if (pageIndex > 0)
    {
      pageIndex--;
      flipper.setInAnimation(pushRightIn);
      flipper.setOutAnimation(pushRightOut);
      if (Mode.DYNAMIC_MODE == mode)
      {
        int displayedIndex = flipper.getDisplayedChild();
        showFlipperPage(displayedIndex - 1);
        flipper.showPrevious();
        flipper.removeViewAt(displayedIndex);
      }
      else if (Mode.STATIC_MODE == mode)
      {
        flipper.showPrevious();
      }
      switchIndicator(pageIndex);
    }
  }

  /**
   * Runs on each setContentView, from onCreate and changeOrientation. It looks up the flipper, the
   * indicator row and the optional page buttons in the new view, then collects the pages again and
   * rebuilds the indicators.
   */
  @Override
  public void onContentChanged()
  {
    logger.trace("FlipperDialog::onContentChanged");
    indicatorContainer = (LinearLayout) getDefaultContentView().findViewById(getIndicatorContainerId());
    flipper = (ViewFlipper) getDefaultContentView().findViewById(getFlipperResId());
    nextButton = getDefaultContentView().findViewById(R.id.page_next);
    previousButton = getDefaultContentView().findViewById(R.id.page_previous);

    if (nextButton != null)
    {
      nextButton.setOnClickListener(clickListener);
    }

    if (previousButton != null)
    {
      previousButton.setOnClickListener(clickListener);
    }
    
    addSubContentView();
    initIndicatorView();
    super.onContentChanged();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    logger.trace("FlipperDialog::onCreate");
    // Requested before setDefaultContentView, since window features cannot be added after content
    // is set.
    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    setDefaultContentView();
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onRestoreInstanceState(Bundle bundle)
  {
    logger.trace("FlipperDialog::onRestoreInstanceState");
    // Only the index is restored; bind uses it to choose which page to show.
    pageIndex = bundle.getInt("mViewIndex");
    super.onRestoreInstanceState(bundle);
  }

  @Override
  public Bundle onSaveInstanceState()
  {
    logger.trace("FlipperDialog::onSaveInstanceState");
    Bundle outBundle = super.onSaveInstanceState();
    outBundle.putInt("mViewIndex", pageIndex);
    return outBundle;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Feeds every touch on the content view to the gesture detector and consumes it only when the
    // detector reports it handled.
    return gestureDetector.onTouchEvent(event);
  }

  protected int getIndicatorContainerId()
  {
    return R.id.page_indicator;
  }

  protected int getFlipperResId()
  {
    return R.id.ViewFlipper01;
  }

  public void setMode(Mode mode)
  {
    logger.trace("FlipperDialog::setMode mode:" + mode);
    this.mode = mode;
  }

  /**
   * The orientation value is only logged. Re-setting the content rebuilds the pages and
   * indicators, and in dynamic mode the new flipper holds no page until bind runs again.
   */
  public void changeOrientation(int orientation)
  {
    logger.trace("FlipperDialog::changeOrientation orientation:" + orientation);
    setDefaultContentView();
  }

  /**
   * Lets the subclass fill its content, then shows the page at pageIndex. Dynamic mode rebuilds
   * the flipper with that page alone, and static mode selects that child.
   */
  public void bind(Bundle args)
  {
    logger.trace("FlipperDialog::bind args:" + args + " mMode:" + mode);
    bindContent(args);

    if (nextButton != null)
    {
      // Both buttons are made invisible first, so switchIndicator fades in only the ones this page
      // needs.
      nextButton.setVisibility(View.INVISIBLE);
    }

    if (previousButton != null)
    {
      previousButton.setVisibility(View.INVISIBLE);
    }
    
    switch (mode)
    {
      case DYNAMIC_MODE:
        flipper.removeAllViews();
        showFlipperPage(0);
        break;
      case STATIC_MODE:
        flipper.setDisplayedChild(pageIndex);
        break;
    }
    switchIndicator(pageIndex);
  }

  public void addFlipperPage(int id)
  {
    logger.trace("FlipperDialog::addFlipperPage id:" + id);
    pageLayoutIds.add(id);
  }

  /**
   * Hook called after every indicator update with the current index and the indicator count.
   */
  protected void onPageSwitched(int index, int length)
  {
  }

  /**
   * The six animations are loaded once here and reused by every page switch and button fade.
   */
  public FlipperDialog(Context context, int theme)
  {
    super(context, theme);
    fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    pushLeftIn = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
    pushLeftOut = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
    pushRightIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
    pushRightOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
  }
}
