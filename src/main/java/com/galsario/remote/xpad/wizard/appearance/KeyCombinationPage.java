/*
 * Wizard page that attaches Windows or Mac modifier keys to a button widget. Two rows of four key
 * views are kept in step: switching panels copies each key's activated state to the other row by
 * index. When the widget is read back, syncKeysWithMode clears the hidden row and writes both rows
 * into the widget's extra events and system info. The widget arrives through setWidgetAndRefresh,
 * which shows its primary event icon and picks the panel from the stored system info; bind must
 * run first because it looks up the views and creates the gesture detector.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.xpad.b.KeyIcon;
import com.galsario.remote.xpad.component.binding.EventIndicator;
import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyCombinationPage extends WizardPage implements View.OnTouchListener{
	private static final Logger logger = LoggerFactory
			.getLogger("ST-Xpad");
	ImageView winButton;
	private ImageView macButton;
	private ImageView eventImage;
	private LinearLayout winKeysLayout;
	private LinearLayout macKeysLayout;

	/**
	 * Index i of both arrays is the same key role: 0 Win or Cmd, 1 Ctrl, 2 Shift, 3 Alt or Opt.
	 * The panel switches and the sync loops depend on initViews filling them in this order.
	 */
	private ImageView[] macKeyViews;
	private ImageView[] winKeyViews;
	
	private GestureDetector gestureDetector;

	public KeyCombinationPage(View view, int resultCode,
			WizardPage.PageListener listener, Context context) {
		super(view, resultCode, listener, context);
	}

	/**
	 * Builds one indicator per Mac key from left and right event codes, left and right icons, the
	 * key view id and its concat view id, then lets each update from the widget. Cmd and Opt pass
	 * one code for both sides, and every Mac key passes one icon for both.
	 */
	private void setupMacKeys() {
		EventIndicator macCmd = new EventIndicator(EventCode.KEYCODE_MAC,
				EventCode.KEYCODE_MAC, R.drawable.csg_icon_mac,
				R.drawable.csg_icon_mac, view, R.id.key_mac,
				R.id.key_combination_cmd_concat);

		EventIndicator macCtrl = new EventIndicator(
				EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL,
				R.drawable.csg_icon_ctrl_mac, R.drawable.csg_icon_ctrl_mac,
				view, R.id.key_mac_ctrl, R.id.key_combination_ctrl_concat);

		EventIndicator macShift = new EventIndicator(
				EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT,
				R.drawable.csg_icon_shift_mac, R.drawable.csg_icon_shift_mac,
				view, R.id.key_mac_shift, R.id.key_combination_shift_concat);

		EventIndicator macOpt = new EventIndicator(EventCode.KEYCODE_OPTION,
				EventCode.KEYCODE_OPTION, R.drawable.csg_icon_opt,
				R.drawable.csg_icon_opt, view, R.id.key_mac_opt,
				R.id.key_combination_opt_concat);

		macCmd.updateIcon((EditorButtonInfo) widget);
		macCtrl.updateIcon((EditorButtonInfo) widget);
		macShift.updateIcon((EditorButtonInfo) widget);
		macOpt.updateIcon((EditorButtonInfo) widget);
	}

	/**
	 * Windows counterpart of setupMacKeys: Ctrl, Shift and Alt carry distinct left and right codes
	 * and icons, while the Win key uses the left Win code for both.
	 */
	private void setupWinKeys() {
		EventIndicator winKey = new EventIndicator(EventCode.KEYCODE_LEFT_WIN,
				EventCode.KEYCODE_LEFT_WIN, R.drawable.csg_icon_win,
				R.drawable.csg_icon_win, view, R.id.key_win,
				R.id.key_combination_win_concat);

		EventIndicator winCtrl = new EventIndicator(
				EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL,
				R.drawable.csg_icon_ctrl_l, R.drawable.csg_icon_ctrl_r, view,
				R.id.key_win_ctrl, R.id.key_combination_ctrl_concat);

		EventIndicator winShift = new EventIndicator(
				EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT,
				R.drawable.csg_icon_shift_l, R.drawable.csg_icon_shift_r,
				view, R.id.key_win_shift, R.id.key_combination_shift_concat);

		EventIndicator winAlt = new EventIndicator(EventCode.KEYCODE_LEFT_ALT,
				EventCode.KEYCODE_RIGHT_ALT, R.drawable.csg_icon_alt_l,
				R.drawable.csg_icon_alt_r, view, R.id.key_win_alt,
				R.id.key_combination_alt_concat);

		winKey.updateIcon((EditorButtonInfo) widget);
		winCtrl.updateIcon((EditorButtonInfo) widget);
		winShift.updateIcon((EditorButtonInfo) widget);
		winAlt.updateIcon((EditorButtonInfo) widget);
	}

	/**
	 * With no widget nothing changes; otherwise the stored system info picks the visible row and
	 * the indicators to refresh.
	 */
	private void updateModeLayout() {
		if (widget == null) {
			return;
		}
		// system info 3 marks the Mac key layout, anything else the Windows one
		if (3 == ((EditorButtonInfo) widget
				).getSystemInfo()) {
			showMacPanel();
			setupMacKeys();
		} else {
			showWinPanel();
			setupWinKeys();
		}
	}

	/**
	 * Copying activation from the Windows row keeps the chosen modifiers across a switch; for
	 * example an active Windows Ctrl at index 1 makes Mac Ctrl active.
	 */
	final void showMacPanel() {
		macKeysLayout.setVisibility(View.VISIBLE);
		winKeysLayout.setVisibility(View.GONE);
		winButton.setActivated(false);
		macButton.setActivated(true);

		for (int i = 0; i < 4; i++) {
			macKeyViews[i].setActivated(winKeyViews[i].isActivated());
		}
	}

	/**
	 * Mirror of showMacPanel; for example an active Mac Opt at index 3 makes Windows Alt active.
	 */
	final void showWinPanel() {
		macKeysLayout.setVisibility(View.GONE);
		winKeysLayout.setVisibility(View.VISIBLE);
		winButton.setActivated(true);
		macButton.setActivated(false);

		for (int i = 0; i < 4; i++) {
			winKeyViews[i].setActivated(macKeyViews[i].isActivated());
		}
	}

	/**
	 * Syncs the key views into the widget before handing it out, so the result reflects the
	 * visible panel.
	 */
	@Override
	protected WidgetInfo getWidget() {
		syncKeysWithMode();
		return super.getWidget();
	}

	/**
	 * The Mac button's activated state decides the mode, stored as 3 for Mac and 5 otherwise. For
	 * each index the hidden row is cleared and written first, then the visible row, because Ctrl
	 * and Shift share event codes: with Mac Ctrl active, the Windows Ctrl write sets LEFT_CTRL
	 * false and the Mac Ctrl write then sets it true; the reverse order would leave it false.
	 */
	protected void syncKeysWithMode() {
		if (macButton.isActivated()) {
			setModeInfo(3);
			for (int i = 0; i < 4; i++) {
				winKeyViews[i].setActivated(false);
				updateKeyState(winKeyViews[i]);
				updateKeyState(macKeyViews[i]);
			}
		} else {
			setModeInfo(5);
			
			for (int i = 0; i < 4; i++) {
				macKeyViews[i].setActivated(false);
				updateKeyState(macKeyViews[i]);
				updateKeyState(winKeyViews[i]);
			}
		}
	}



	/**
	 * Consumes every touch on a key view. Pressed is set on down and cleared on up, other actions
	 * leave it unchanged, and the event's source is replaced with the view's id before the gesture
	 * detector sees it.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		event.setSource(view.getId());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			view.setPressed(false);
			break;
		}
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Must run before the panel, sync and touch methods, which all use these fields. It registers
	 * this page as touch listener for all eight keys, gives the panel buttons their own listeners,
	 * shows the Mac panel only when resultCode is 3, and creates the gesture detector last.
	 */
	private void initViews(Context cxt) {
		eventImage = (ImageView) view.findViewById(R.id.button_event_img);
		macKeysLayout = (LinearLayout) view
				.findViewById(R.id.key_combonation_mac_keys);
		winKeysLayout = (LinearLayout) view
				.findViewById(R.id.key_combonation_win_keys);

		winButton = (ImageView) view.findViewById(R.id.win_button);
		macButton = (ImageView) view.findViewById(R.id.mac_button);
		macKeyViews = new ImageView[4];
		winKeyViews = new ImageView[4];

		macKeyViews[0] = (ImageView) view.findViewById(R.id.key_mac);
		macKeyViews[1] = (ImageView) view.findViewById(R.id.key_mac_ctrl);
		macKeyViews[2] = (ImageView) view.findViewById(R.id.key_mac_shift);
		macKeyViews[3] = (ImageView) view.findViewById(R.id.key_mac_opt);
		winKeyViews[0] = (ImageView) view.findViewById(R.id.key_win);
		winKeyViews[1] = (ImageView) view.findViewById(R.id.key_win_ctrl);
		winKeyViews[2] = (ImageView) view.findViewById(R.id.key_win_shift);
		winKeyViews[3] = (ImageView) view.findViewById(R.id.key_win_alt);

		for (int i = 0; i < 4; ++i) {
			macKeyViews[i].setOnTouchListener(this);
			winKeyViews[i].setOnTouchListener(this);
		}
		winButton.setOnTouchListener(new WinButtonTouchListener(this));
		macButton.setOnTouchListener(new MacButtonTouchListener(this));
		if (3 == resultCode) {
			showMacPanel();
		} else {
			showWinPanel();
		}
		gestureDetector = new GestureDetector(new KeyGestureListener(this,cxt));
	}

	/**
	 * The page can advance once a widget exists; updateKeyState and setKeyImage create one when it
	 * is missing.
	 */
	@Override
	protected boolean isValid() {
		return widget != null;
	}

	@Override
	protected void refresh() {
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(this.view.getResources().getString(
				R.string.xpad_wizard_select_mouse_combination_edit));
	}

	@Override
	protected void bind(Context cxt) {
		// resultCode is set before any view lookups.
		resultCode = R.layout.xpad_wizard_mouse_appearance_page;
		initViews(cxt);
	}

	/**
	 * Set key state for each key when it's pressed or released
	 */
	private void updateKeyState(View v) {
		// Null views are ignored, and a missing widget is created so the key state is always
		// recorded somewhere.
		if (v == null)
			return;
		if (widget == null) {
			widget = new EditorButtonInfo();
		}
		EditorButtonInfo buttonInfo = ((EditorButtonInfo) widget);
		switch (v.getId()) {
		case R.id.key_mac:
			buttonInfo.setExtraEvent(EventCode.KEYCODE_MAC, v.isActivated());
			break;
		// Mac Ctrl and Shift record only the left code and clear the right one, so a right side
		// chosen on the Windows row does not survive in Mac mode.
		case R.id.key_mac_ctrl:
			buttonInfo.setExtraEvent(EventCode.KEYCODE_LEFT_CTRL,
					v.isActivated());
			buttonInfo.setExtraEvent(EventCode.KEYCODE_RIGHT_CTRL, false);
			break;
		case R.id.key_mac_opt:
			buttonInfo.setExtraEvent(EventCode.KEYCODE_OPTION, v.isActivated());
			break;
		case R.id.key_mac_shift:
			buttonInfo.setExtraEvent(EventCode.KEYCODE_LEFT_SHIFT,
					v.isActivated());
			buttonInfo.setExtraEvent(EventCode.KEYCODE_RIGHT_SHIFT, false);
			break;
		case R.id.key_win:
			buttonInfo.setExtraEvent(EventCode.KEYCODE_LEFT_WIN, v.isActivated());
			break;
		// The Windows modifiers take their side from the tag set by setKeyImage, left when no tag
		// exists; an active Alt tagged false sets LEFT_ALT false and RIGHT_ALT true. An inactive
		// key clears both sides.
		case R.id.key_win_alt:
			if (v.isActivated()) {
				boolean leftKey = (v.getTag() == null) ? true
						: ((Boolean) v.getTag()).booleanValue();
				buttonInfo.setExtraEvent(EventCode.KEYCODE_LEFT_ALT, leftKey);
				buttonInfo.setExtraEvent(EventCode.KEYCODE_RIGHT_ALT, !leftKey);
			} else {
				buttonInfo.setExtraEvent(EventCode.KEYCODE_LEFT_ALT, false);
				buttonInfo.setExtraEvent(EventCode.KEYCODE_RIGHT_ALT, false);
			}
			break;
		case R.id.key_win_ctrl:
			if (v.isActivated()) {
				boolean leftKey = (v.getTag() == null) ? true
						: ((Boolean) v.getTag()).booleanValue();
				buttonInfo.setExtraEvent(EventCode.KEYCODE_LEFT_CTRL, leftKey);
				buttonInfo.setExtraEvent(EventCode.KEYCODE_RIGHT_CTRL,
						!leftKey);
			} else {
				buttonInfo.setExtraEvent(EventCode.KEYCODE_LEFT_CTRL, false);
				buttonInfo.setExtraEvent(EventCode.KEYCODE_RIGHT_CTRL, false);
			}
			break;
		case R.id.key_win_shift:
			if (v.isActivated()) {
				boolean leftKey = (v.getTag() == null) ? true
						: ((Boolean) v.getTag()).booleanValue();
				buttonInfo.setExtraEvent(EventCode.KEYCODE_LEFT_SHIFT, leftKey);
				buttonInfo.setExtraEvent(EventCode.KEYCODE_RIGHT_SHIFT,
						!leftKey);
			} else {
				buttonInfo.setExtraEvent(EventCode.KEYCODE_LEFT_SHIFT, false);
				buttonInfo.setExtraEvent(EventCode.KEYCODE_RIGHT_SHIFT, false);
			}
			break;
		}
	}

	/**
	 * syncKeysWithMode stores 3 for Mac and 5 otherwise; updateModeLayout reads the value back to
	 * choose the panel.
	 */
	private void setModeInfo(int deviceAgentType) {
		((EditorButtonInfo) widget).setSystemInfo(deviceAgentType);
	}

	// Shows the left or right variant of a Windows modifier key and
	// remembers the choice in the view's tag.
	void setKeyImage(ImageView v, boolean leftKey) {
		if (v == null) {
			return;
		}
		if (widget == null) {
			widget = new EditorButtonInfo();
		}
		EditorButtonInfo buttonInfo = (EditorButtonInfo) widget;
		if (leftKey) {
			switch (v.getId()) {
			case R.id.key_win_alt:
				v.setImageResource(R.drawable.csg_icon_alt_l);
				break;
			case R.id.key_win_ctrl:
				v.setImageResource(R.drawable.csg_icon_ctrl_l);
				break;
			case R.id.key_win_shift:
				v.setImageResource(R.drawable.csg_icon_shift_l);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.key_win_alt:
				v.setImageResource(R.drawable.csg_icon_alt_r);
				break;
			case R.id.key_win_ctrl:
				v.setImageResource(R.drawable.csg_icon_ctrl_r);
				break;
			case R.id.key_win_shift:
				v.setImageResource(R.drawable.csg_icon_shift_r);
				break;
			}
		}
		// Views other than the three Windows modifiers keep their image but still get the tag,
		// which updateKeyState reads to pick the left or right code.
		v.setTag(Boolean.valueOf(leftKey));
	}
	
	/**
	 * A non-null widget enables the page button and shows the icon for its primary event code. Any
	 * exception from the cast, the icon lookup or the image call is only logged, and the key rows
	 * are still laid out from the widget.
	 */
	@Override
	protected void setWidgetAndRefresh(WidgetInfo widget, boolean animate) {
		super.setWidgetAndRefresh(widget, animate);
		if(widget == null)
			return;
		button.setEnabled(true);
		try {
			int imgRes = KeyIcon.iconFor(((EditorButtonInfo) this.widget).getPrimaryEvent().eCode);
			eventImage.setImageResource(imgRes);
		} catch (Exception e) {
			 logger.error("XpadWizardKeysChooseCombination::bind error: "
					 + e.toString());
		}
		updateModeLayout();
	}

}
