/*
 * Shows a title-less prompt from one layout with Yes, No and Remind-me-later buttons, filled in as
 * a rating request for id 10 or a share request for id 23. Each case sets the texts and installs a
 * dismiss listener that counts postponements. It also sets one click listener per button, each of
 * which updates preferences and dismisses. Any other id shows the layout with its own texts and
 * sets no listeners here.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsario.remote.utils.AppConfig;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocialAlertDialog extends AlertDialog {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * 10 selects the rating variant and 23 the share variant; any other value gets neither.
     */
    private int dialogId;

    /**
     * The Yes listeners use this owner activity: the rating one starts the store intent from it,
     * and the share one casts it to MainActivity.
     */
    public SocialAlertDialog(Context context, Activity parentActivity, int id) {
        super(context);
        this.setOwnerActivity(parentActivity);
        dialogId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("SimpleAlertDialog::onCreate+ id:" + dialogId);
        // The no-title feature must be requested before super.onCreate creates the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setInverseBackgroundForced(true);
        final LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.social_dialog, null);
        Button btnNegative = (Button) textEntryView.findViewById(R.id.no_btn);
        Button btnPositive = (Button) textEntryView.findViewById(R.id.yes_btn);
        Button btnRemindMeLater = (Button) textEntryView.findViewById(R.id.remind_btn);
        TextView title = (TextView) textEntryView.findViewById(R.id.dialogTitle);
        TextView message = (TextView) textEntryView.findViewById(R.id.message);
        // Zero spacing on all sides lets the custom layout fill the dialog frame.
        this.setView(textEntryView, 0, 0, 0, 0);
        switch (dialogId) {
            case 10:
                // The store name from AppConfig fills the format argument of rating_message.
                String str = String.format(getContext().getString(R.string.rating_message), AppConfig.getStoreName());
                // Each view is null-checked, so a layout that lacks one still shows the dialog
                // with the rest set up.
                if (message != null) {
                    message.setText(str);
                }
                if (title != null) {
                    title.setText(R.string.rating_title);
                }
                if (btnPositive != null) {
                    btnPositive.setText(R.string.rating_yes);
                }
                if (btnNegative != null) {
                    btnNegative.setText(R.string.rating_no);
                }
                if (btnRemindMeLater != null) {
                    btnRemindMeLater.setText(R.string.rating_remind_me_later);
                }
                // The dismiss listener runs on every close, so choosing Yes or No also increments
                // the later counter.
                setOnDismissListener(new RatingDismissListener(this));
                if (btnNegative != null) {
                    btnNegative.setOnClickListener(new RatingNoClickListener(this));
                }
                if (btnRemindMeLater != null) {
                    btnRemindMeLater.setOnClickListener(new RatingCloseListener(this));
                }
                if (btnPositive != null) {
                    btnPositive.setOnClickListener(new RatingYesClickListener(this));
                }
                break;

            case 23:
                if (message != null) {
                    message.setText(R.string.share_message);
                }
                if (title != null) {
                    title.setText(R.string.app_soliton);
                }
                if (btnPositive != null) {
                    btnPositive.setText(R.string.share_yes);
                }
                if (btnNegative != null) {
                    btnNegative.setText(R.string.rating_no);
                }
                if (btnRemindMeLater != null) {
                    btnRemindMeLater.setText(R.string.rating_remind_me_later);
                }
                this.setOnDismissListener(new ShareDismissListener(this));
                if (btnNegative != null) {
                    btnNegative.setOnClickListener(new ShareNoClickListener(this));
                }
                if (btnRemindMeLater != null) {
                    btnRemindMeLater.setOnClickListener(new ShareRemindClickListener(this));
                }
                if (btnPositive != null) {
                    btnPositive.setOnClickListener(new ShareYesClickListener(this));
                }
                break;
        }
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the window keeps this wrap-content size.
        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        logger.trace("SimpleAlertDialog::onCreate-");
    }
}
