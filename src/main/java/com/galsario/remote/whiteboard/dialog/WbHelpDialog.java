/*
 * Multi-page help dialog for the whiteboard. Eight page layouts are added to a flipper, and
 * previous, next and close buttons step through them or dismiss the dialog. Each page switch hides
 * the previous button on the first page and relabels the next button; the last page's label
 * depends on whether the close button is shown. Both flags are taken when content is bound and
 * carried through the instance-state bundle on save and restore. A shared preference, true by
 * default, records whether help should pop up automatically, and static helpers read and clear it.
 */
package com.galsario.remote.whiteboard.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galsario.remote.dialog.FlipperDialog;
import com.galsario.remote.utils.AppConfig;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WbHelpDialog extends FlipperDialog implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-WB");
    private boolean mIsAutoPopupDialog = true;
    private boolean mIsShowCloseButton = true;

    public WbHelpDialog(Context context) {
        super(context, R.style.ThemeLightDialog);
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        setOwnerActivity((Activity) context);
    }

    @Override
    protected void onPageSwitched(int index, int count) {
        logger.trace("WBHelpDialog::onSwitchPage index:" + index + " count:" + count);

        Button button4PrevPage = (Button) findViewById(R.id.wb_help_previous);
        Button button4Done = (Button) findViewById(R.id.wb_help_next);

        // With eight pages: index 0 hides previous and shows the next label, and index 7 shows
        // previous with the done or start label. Indexes 1 to 6 show previous with the next label.
        // With a single page, index 0 matches this first branch, so the last-page label is never
        // applied.
        if (index == 0) {
            button4PrevPage.setVisibility(View.INVISIBLE);
            button4Done.setText(R.string.next_button);
        } else if (index == count - 1) {
            button4PrevPage.setVisibility(View.VISIBLE);
            if (mIsShowCloseButton) {
                button4Done.setText(R.string.xpad_wizard_edit_done);
            } else {
                button4Done.setText(R.string.start_button);
            }
        } else {
            button4PrevPage.setVisibility(View.VISIBLE);
            button4Done.setText(R.string.next_button);
        }
    }

    @Override
    protected void bindContent(Bundle args) {
        logger.trace("WBHelpDialog::onBind args:" + args);

        // With null args both flags keep their current values, which start as true.
        if (args != null) {
            mIsShowCloseButton = args.getBoolean("CLOSEBUTTON_SHOW");
            // The auto-popup flag comes from the shared preference, not from args, and is true
            // when the preference was never written.
            mIsAutoPopupDialog = AppConfig.getPreferences(getContext()).getBoolean("WB_AUTO_POPUP_HELP", true);
        }

        logger.trace("WBHelpDialog::onBind mIsShowCloseButton:" + mIsShowCloseButton + " mIsAutoPopupDialog:" + mIsAutoPopupDialog);

        View button4Close = findViewById(R.id.wb_help_close);
        // INVISIBLE rather than GONE keeps the close button's space in the layout.
        button4Close.setVisibility(mIsShowCloseButton ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onAddSubContent() {
        super.onAddSubContent();

        logger.trace("WBHelpDialog::onAddSubContentView");

        addFlipperPage(R.layout.wb_help_view0);
        addFlipperPage(R.layout.wb_help_view1);
        addFlipperPage(R.layout.wb_help_view2);
        addFlipperPage(R.layout.wb_help_view3);
        addFlipperPage(R.layout.wb_help_view4);
        addFlipperPage(R.layout.wb_help_view5);
        addFlipperPage(R.layout.wb_help_view6);
        addFlipperPage(R.layout.wb_help_view7);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wb_help_close: {
            dismiss();
        }

        break;

        case R.id.wb_help_previous: {
            switchPreviousPage();
        }

        break;

        case R.id.wb_help_next: {
            // On the last page, for example index 7 of 8, the next button dismisses the dialog
            // instead of switching pages. This matches the done or start label set in
            // onPageSwitched.
            if (getPageIndex() < getPageCount() - 1) {
                switchNextPage();
            } else {
                dismiss();
            }
        }

        break;
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        logger.trace("WBHelpDialog::onContentChanged");
        // Listeners are attached again whenever the content changes, so the buttons in the current
        // default content view route to onClick.
        getDefaultContentView().findViewById(R.id.wb_help_next).setOnClickListener(this);
        getDefaultContentView().findViewById(R.id.wb_help_previous).setOnClickListener(this);
        getDefaultContentView().findViewById(R.id.wb_help_close).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("WBHelpDialog::onCreate");
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        logger.trace("WBHelpDialog::onRestoreInstanceState savedInstanceState:" + savedInstanceState);
        // Reads back the keys written in onSaveInstanceState; a missing key yields false. The
        // flags are set before the superclass restores its own state.
        mIsAutoPopupDialog = savedInstanceState.getBoolean("mIsAutoPopupDialog");
        mIsShowCloseButton = savedInstanceState.getBoolean("mIsShowCloseButton");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        logger.trace("WBHelpDialog::onSaveInstanceState");
        Bundle outState = super.onSaveInstanceState();
        outState.putBoolean("mIsAutoPopupDialog", mIsAutoPopupDialog);
        outState.putBoolean("mIsShowCloseButton", mIsShowCloseButton);
        return outState;
    }

    public static void disableAutoPopup(Context context) {
        // commit writes the preference synchronously, so isAutoPopup returns false right after
        // this call.
        AppConfig.getPreferences(context).edit().putBoolean("WB_AUTO_POPUP_HELP", false).commit();
    }

    public static boolean isAutoPopup(Context context) {
        // Defaults to true, so help pops up automatically until disableAutoPopup has been called.
        return AppConfig.getPreferences(context).getBoolean("WB_AUTO_POPUP_HELP", true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wb_help_dialog;
    }

    @Override
    protected int getFlipperResId() {
        return R.id.wb_help_flipper;
    }

    @Override
    protected int getIndicatorContainerId() {
        return R.id.wb_help_indicator;
    }
}
