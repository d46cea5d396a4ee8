/*
 * Static, paged trackpad hint dialog built on FlipperDialog. Its checkbox records whether the hint
 * should pop up automatically. That flag is read from preferences through isAutoPopupNeeded and
 * written back only when the hint button is clicked. onContentChanged wires the checkbox and
 * button and picks tablet or handset images. bindContent and onStart both push the showCheckbox
 * and autoPopupEnabled fields into the views, and both fields survive recreation through the saved
 * instance state. switchIndicator also retitles the dialog for the first two pages.
 */
package com.galsario.remote.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.soliton.securedesktop.client.R;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.DisplayUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadHintDialog extends FlipperDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final Logger		logger				= LoggerFactory.getLogger("ST-Main");

	/*
	 * Fields for members
	 */
	/** Whether caller need this dialog to popup before it opens any time. */
	private boolean	autoPopupEnabled	= true;
	/** Define whether there is a check box occurs in the layout */
	private boolean	showCheckbox = true;

	/*
	 * Constructors
	 */

	public TrackpadHintDialog(Context context) {
		super(context, R.style.ThemeLightDialog);
		setMode(Mode.STATIC_MODE);
	}

	/*
	 * Public methods
	 */

	public static boolean isAutoPopupNeeded(Context context) {
		logger.trace("TrackpadHintDialog::isNeedAutoPopupDlg");
		final AppPreferences pref = new AppPreferences(context);
		return pref.getHintCheck();
	}

	/**
	 * the layout resource ID to be inflated to the dialog box view.
	 * 
	 * @return the ID of resource to be inflated to the dialog box view.
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.trackpad_hints;
	}

	/**
	 * Handle the initialization to the dialog.
	 * 
	 * @param args
	 *            should contain "CHKBOX_SHOW" to indicate whether the check box is shown.
	 */
	@Override
	public void bindContent(Bundle args) {
		logger.trace("TrackpadHintDialog::onBind args:" + args);
		if (args != null) {
			// A missing CHKBOX_SHOW key reads as false and hides the checkbox. The auto-popup flag
			// is reloaded from preferences only for a non-null Bundle, so a null Bundle keeps the
			// current field values.
			showCheckbox = args.getBoolean("CHKBOX_SHOW");
			autoPopupEnabled = isAutoPopupNeeded(getContext());
		}
		final CheckBox checkbox = (CheckBox) this.findViewById(R.id.hint_checkbox);
		checkbox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
		// Once onContentChanged has attached the listener, a state change here fires
		// onCheckedChanged, which only writes the same value back.
		checkbox.setChecked(autoPopupEnabled);

		final Button hintButton = (Button) this.findViewById(R.id.hint_button);
		// With the checkbox shown the button reads continue, otherwise close; either way onClick
		// saves the flag and dismisses.
		hintButton.setText(showCheckbox ? R.string.continue_button : R.string.close_button);
		logger.trace("TrackpadHintDialog::onBind mIsShowCheckbox:" + showCheckbox + " mIsAutoPopupDialog:" + autoPopupEnabled);
	}

	@Override
	public void switchIndicator(int indexOfPage) {
		super.switchIndicator(indexOfPage);
		logger.trace("TrackpadHintDialog::switchIndicator id:" + indexOfPage);
		//
		// Update the dialog title
		//
		TextView view = (TextView) this.findViewById(R.id.title);
		// Only pages 0 and 1 have titles; any other index keeps the previous title.
		switch (indexOfPage) {
			case 0: {
				view.setText(R.string.trackpad_mode);
				break;
			}
			case 1: {
				view.setText(R.string.tap_to_toggle);
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		logger.trace("TrackpadHintDialog::onCheckedChanged isChecked:" + isChecked);
		// Kept in memory only; the preference is written on the hint button click, so closing the
		// dialog any other way discards the change.
		autoPopupEnabled = isChecked;
	}

	@Override
	public void onClick(View view) {
		logger.trace("TrackpadHintDialog::onClick mIsAutoPopupDialog:" + autoPopupEnabled);
		//
		// Perform actions after clicking the button
		//
		final AppPreferences pref = new AppPreferences(getContext());
		pref.setHintCheck(autoPopupEnabled);
		dismiss();
	}

	/*
	 * Overriding implementation
	 */

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		logger.trace("TrackpadHintDialog::onContentChanged");
		// Both pages contain a view with the hint_img id, so each image is looked up inside its
		// own page rather than from the dialog root.
		final View p1 = this.getDefaultContentView().findViewById(R.id.trackpad_page_gesture);
		final View p2 = this.getDefaultContentView().findViewById(R.id.trackpad_page_switch);

		final ImageView i1 = (ImageView) p1.findViewById(R.id.hint_img);
		final ImageView i2 = (ImageView) p2.findViewById(R.id.hint_img);
		if (DisplayUtils.isTablet(getContext())) {
			i1.setImageResource(R.drawable.trackpade_gesture);
			i2.setImageResource(R.drawable.switch_to_trackpad);
		} else {
			i1.setImageResource(R.drawable.trackpade_gesture_handset);
			i2.setImageResource(R.drawable.switch_to_trackpad_handset);
		}
		final CheckBox checkbox = (CheckBox) this.getDefaultContentView().findViewById(R.id.hint_checkbox);
		checkbox.setOnCheckedChangeListener(this);
		final Button hintButton = (Button) this.getDefaultContentView().findViewById(R.id.hint_button);
		hintButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.trace("TrackpadHintDialog::onCreate");
		//
		// Disable the cancel mechanism by touch
		//
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		logger.trace("TrackpadHintDialog::onRestoreInstanceState");
		// Missing keys read as false, which would hide the checkbox and clear auto-popup.
		autoPopupEnabled = savedInstanceState.getBoolean("mIsAutoPopupDialog");
		showCheckbox = savedInstanceState.getBoolean("mIsShowCheckbox");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Bundle onSaveInstanceState() {
		logger.trace("TrackpadHintDialog::onSaveInstanceState");
		// Adds to the superclass's state Bundle instead of replacing it, so whatever the
		// superclass saved is kept.
		Bundle state = super.onSaveInstanceState();
		state.putBoolean("mIsAutoPopupDialog", autoPopupEnabled);
		state.putBoolean("mIsShowCheckbox", showCheckbox);
		return state;
	}

	@Override
	protected void onStart() {
		logger.trace("TrackpadHintDialog::onStart");

		// Reapplies the fields each time the dialog starts, so restored values and changes made
		// since bindContent reach the checkbox and button.
		final CheckBox checkbox = (CheckBox) this.findViewById(R.id.hint_checkbox);
		checkbox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
		checkbox.setChecked(autoPopupEnabled);

		final Button hintButton = (Button) this.findViewById(R.id.hint_button);
		hintButton.setText(showCheckbox ? R.string.continue_button : R.string.close_button);
		super.onStart();
	}
}
