/*
 * Base dialog that steps through a list of page layouts inside a ViewFlipper, keeping only the
 * current page inflated. Subclasses supply the frame layout and register page layout ids. bind
 * runs the subclass's bindArguments and then inflates the page at pageIndex. The next and previous
 * switches move pageIndex, insert the neighbouring page beside the shown child, animate to it and
 * remove the old child. dismiss clears the page list and resets the index, so pages have to be
 * registered again before the next bind.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FlipperDialog extends Dialog {
    private static final Logger log = LoggerFactory.getLogger("ST-View");

    private View contentView;
    private ViewFlipper flipper;
    /**
     * Layout resource ids in display order; pageIndex indexes this list, not the flipper's
     * children.
     */
    private List<Integer> pageIds = new ArrayList<Integer>();
    private int pageIndex = 0;

    public FlipperDialog(Context context, int theme) {
        super(context, theme);
    }

    protected View getContentView() {
        return contentView;
    }

    protected void addFlipperPage(int pageId) {
        log.trace("FlipperDialog::addFlipperPage id:" + pageId);
        this.pageIds.add(Integer.valueOf(pageId));
    }

    /**
     * Uses the int overload of List.remove, so the entry at position pageIndex is removed;
     * pageIndex itself is left as it is.
     */
    protected void removeFlipperPage() {
        log.trace("FlipperDialog::removeFlipperPage id:" + pageIndex);
        this.pageIds.remove(pageIndex);
    }

    @Override
    public void dismiss() {
        log.trace("FlipperDialog::dismiss");

        super.dismiss();

        // Clearing happens after the window is closed, so the next bind starts again from page 0.
        pageIds.clear();

        pageIndex = 0;
    }

    protected abstract int getLayoutId();

    public void setDefaultContentView() {
        log.trace("FlipperDialog::setDefaultContentView");
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
    }

    /**
     * With one child shown at slot 0, the next page is inflated into slot 1, shown, and then slot
     * 0 is removed, which leaves the new page as the only child at 0.
     */
    protected void switchNextPage() {
        log.trace("FlipperDialog::switchNextPage");

        int pageCount = this.pageIds.size();

        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_top_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_top_out));

        // On the last page the index and the children stay unchanged; only the animations are
        // replaced.
        if (pageIndex < pageCount - 1) {
            ++pageIndex;
            showFlipperPage(pageIndex, flipper.getDisplayedChild() + 1);
            flipper.showNext();
            flipper.removeViewAt(0);
        }
    }

    protected void switchPreviousPage() {
        log.trace("FlipperDialog::switchPreviousPage");

        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out));

        // Mirrors the next-page switch: the new page is inserted before the shown child, shown,
        // and then the old child, now at slot displayedChild, is removed.
        if (pageIndex > 0) {
            --pageIndex;
            int displayedChild = flipper.getDisplayedChild();
            showFlipperPage(pageIndex, displayedChild - 1);
            flipper.showPrevious();
            flipper.removeViewAt(displayedChild);
        }
    }

    @Override
    public void onContentChanged() {
        log.trace("FlipperDialog::onContentChanged");

        // setContentView triggers this callback, and contentView is assigned just before that
        // call, so the lookup finds the flipper in the new layout.
        flipper = (ViewFlipper) getContentView().findViewById(R.id.ViewFlipper01);

        super.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.trace("FlipperDialog::onCreate");

        // A window feature must be requested before content is set, which is why this comes before
        // setDefaultContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setDefaultContentView();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        log.trace("FlipperDialog::onRestoreInstanceState");

        // Only the page position is restored from the Bundle.
        pageIndex = savedInstanceState.getInt("Index");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        log.trace("FlipperDialog::onSaveInstanceState");

        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt("Index", pageIndex);

        return bundle;
    }

    @Override
    protected void onStart() {
        log.trace("FlipperDialog::onStart");

        super.onStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Consume touches that land inside the dialog's own window
        Rect r = new Rect();
        getWindow().getDecorView().getHitRect(r);
        // Touches outside the window's rectangle fall through to Dialog's own handling.
        if (r.contains((int)event.getX(), (int)event.getY())) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * The flipper must already be found, so bind works only after onCreate. bindArguments runs
     * before inflating, so pageIds must hold an entry at pageIndex by the time the page is shown.
     */
    public void bind(Bundle args) {
        log.trace("FlipperDialog::bind args:" + args);

        bindArguments(args);

        // Every child is dropped, so the bound page becomes the flipper's only child, at slot 0.
        flipper.removeAllViews();

        showFlipperPage(pageIndex, 0);
    }

    protected abstract void bindArguments(Bundle args);

    protected int getFlipperPageCount() {
        return this.pageIds.size();
    }

    protected void showFlipperPage(int index, int childIndex) {
        log.trace("FlipperDialog::showFlipperPage " + "View index:"
                + index + "Flipper index:" + childIndex);

        // An index outside pageIds fails here with an IndexOutOfBoundsException.
        View view = getLayoutInflater().inflate(pageIds.get(index), null);
        flipper.addView(view, childIndex);

        // Hook for subclasses to wire up the view that was just inflated, together with its layout
        // id.
        onFlipperPageShown(view, pageIds.get(index));
    }

    protected void onFlipperPageShown(View view, int id) {
    }
}
