/*
 * Base for on-screen gamepad controls that bind a profile entry to an Android view and convert its
 * stored geometry to and from screen pixels. attach stores the host and profile data, creates the
 * DrawableResolver on first use, asks the subclass for its view through createView and installs a
 * WidgetTouchListener. That listener filters out downs outside the view before calling onTouch.
 * layout turns the stored dp size and margins into RelativeLayout parameters, and applyPosition
 * writes edited parameters back to the profile data pinned to the top-left. destroy runs the
 * subclass hook, then drops the host, data and view.
 */
package com.galsario.remote.xpad;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseWidget<T extends View, V extends WidgetInfo> implements GamepadWidget, View.OnTouchListener {
  private static final  Logger LOG = LoggerFactory.getLogger("ST-Xpad");

  /**
   * Created once per widget and set on each new view; it forwards downs to onTouch only when they
   * land inside the view.
   */
  private final View.OnTouchListener touchListener = new WidgetTouchListener(this);
  private GamepadHost host;
  private T view;


  /**
   * Resolves resources and drawable ids; it is built on the first attach and kept through destroy.
   */
  protected DrawableResolver density;
  protected V info;

  protected abstract T createView(V info);


  @Override
  public final T getView() {
    return view;
  }

  @Override
  public final void onShow(GamepadHost context) {
    onDetached();
  }

  @Override
  public final void onHide(GamepadHost context) {
    onAttached();
  }

  public final void attach(GamepadHost host, DeviceInfo info) {
    // A widget attaches only once until destroy clears info; a second attach throws.
    if (this.info != null)
      throw new IllegalStateException();
    this.host = host;
    // Unchecked cast, so a profile object of the wrong type fails later, where V is used.
    this.info = (V) info;
    if (null == density)
      density = new DrawableResolver(host.getContext());
    view = createView(this.info);
    view.setOnTouchListener(touchListener);
  }

  public final V getInfo() {
    return info;
  }

  public final void destroy() {
    onDestroy();
    info = null;
    host = null;
    view = null;
  }

  @Deprecated
  protected GamepadHost getHost() {
    return host;
  }


  protected void onDetached() {
  }

  protected void onAttached() {
  }

  protected void onDestroy() {
  }

  protected final int toPx(float dp) {
    DisplayMetrics metrics = density.getResources().getDisplayMetrics();
    // Truncates toward zero: 48 dp at density 1.5 gives 72 px, and 10.5 dp gives 15 px.
    return (int) (dp * metrics.density);
  }

  protected final int toDp(float px) {
    DisplayMetrics metrics = density.getResources().getDisplayMetrics();
    // Also truncates: 100 px at density 1.5 gives 66 dp.
    return (int) (px / metrics.density);
  }

  protected final int mapRange(int val, int sourceStart, int sourceEnd, int targetStart, int targetEnd) {
    return val * (targetStart - sourceStart) / (targetEnd - sourceEnd);
  }

  private final int mapRangeInverse(int val, int sourceStart, int sourceEnd, int targetStart, int targetEnd) {
    return val * (targetEnd - sourceEnd) / (targetStart - sourceStart);
  }

  private final int layoutWidth(int pos, int fromEnd, int toEnd) {
    DisplayMetrics metrics = density.getResources().getDisplayMetrics();
    int baseWidth = host.getProfile().getWidth();
    // A stored width of zero means the profile has no design width, so the screen width converted
    // to dp is used instead.
    if (0 == baseWidth)
      baseWidth = (int) (metrics.widthPixels / metrics.density);
    return mapRange(pos, fromEnd, toEnd, baseWidth, metrics.widthPixels);
  }

  private final int layoutHeight(int pos, int fromEnd, int toEnd) {
    DisplayMetrics metrics = density.getResources().getDisplayMetrics();
    int baseHeight = host.getProfile().getHeight();
    if (0 == baseHeight)
      baseHeight = (int) (metrics.heightPixels / metrics.density);
    return mapRange(pos, fromEnd, toEnd, baseHeight, metrics.heightPixels);
  }

  protected final int scaleWidth(int pos, int fromEnd, int toEnd) {
    DisplayMetrics metrics = density.getResources().getDisplayMetrics();
    int baseWidth = host.getProfile().getWidth();
    if (0 == baseWidth)
      baseWidth = (int) (metrics.widthPixels / metrics.density);
    return mapRangeInverse(pos, fromEnd, toEnd, baseWidth, metrics.widthPixels);
  }

  protected final int scaleHeight(int pos, int fromEnd, int toEnd) {
    DisplayMetrics metrics = density.getResources().getDisplayMetrics();
    int baseHeight = host.getProfile().getHeight();
    if (0 == baseHeight)
      baseHeight = (int) (metrics.heightPixels / metrics.density);
    return mapRangeInverse(pos, fromEnd, toEnd, baseHeight, metrics.heightPixels);
  }

  protected final int parseDimension(String value) {
    return density.getDrawableId(value);
  }

  protected final int resolveDimension(String dimen) {
    int id = parseDimension(dimen);
    // An id of 0 means the name did not resolve, so the empty icon's id is returned in its place.
    if (0 == id)
      id = density.getEmptyIconId();
    return id;
  }

  protected final Drawable loadDrawable(String resource) {
    return density.getResources().getDrawable(density.getDrawableId(resource));
  }

  protected final Drawable loadDrawable(int id) {
    return density.getResources().getDrawable(id);
  }

  protected boolean isInside(float touchX, float touchY) {
    // Coordinates are view-local and the right and bottom edges are exclusive, so an x equal to
    // the width counts as outside.
    return (0 <= touchX && 0 <= touchY && touchX < view.getWidth() && touchY < view.getHeight());
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // By default nothing is consumed; subclasses override this to react to the touches that
    // WidgetTouchListener lets through.
    return false;
  }

  public void applyPosition(RelativeLayout.LayoutParams params) {
    int vw = toDp(params.width);
    int vh = toDp(params.height);

    // Gravity is forced to LEFT_TOP so the stored margins always count from the top-left corner,
    // which matches the ALIGN_PARENT rules that layout adds.
    info.setGravity(LayoutGravity.LEFT_TOP);
    info.setSize(vw, vh);
    // The size is stored in dp first; the margins are then converted against the profile's base
    // size.
    int px = layoutWidth(params.leftMargin, vw, params.width);
    int py = layoutHeight(params.topMargin, vh, params.height);
    info.setPosition(px, py);
  }

  @Override
  public void layout(RelativeLayout.LayoutParams params) {
    int vw = info.getWidth();
    int vh = info.getHeight();
    // Stored sizes are in dp, so 60x40 at density 2.0 becomes 120x80 px.
    params.width = toPx(vw);
    params.height = toPx(vh);

    int px = info.getMarginLeft();
    int py = info.getMarginTop();
    // Margins pass through scaleWidth and scaleHeight, which fall back to the screen size the same
    // way applyPosition does.
    params.leftMargin = scaleWidth(px, vw, params.width);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    params.topMargin = scaleHeight(py, vh, params.height);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
  }

}
