/*
 * Implements a wizard page where the user picks one key from a tabbed grid, plus any modifier keys
 * to combine with it, and writes the choice into the bound EditorButtonInfo. bind builds the three
 * key tabs and finds the Windows and Mac modifier rows. Clicking a grid cell sets the primary
 * event and enables the page button, while touches on modifier views go to a GestureDetector. Only
 * one modifier row is shown at a time, and switching rows copies the four activation states
 * across. The widget is synced from the views when getWidget is called; this stores system info 3
 * or 5, the extra modifier events and a combined name.
 */
package com.galsario.remote.xpad.component.binding;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.xpad.GamepadUtil;
import com.galsario.remote.xpad.b.KeyIcon;
import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the item click listener of all three grids and as the touch listener of the eight
 * modifier views.
 */
public class XpadWizardKeysChooseCombination extends WizardPage implements AdapterView.OnItemClickListener, View.OnTouchListener {
	 
	 private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");
	 /**
	  * Created at the end of initViews; onTouch forwards every event to it, so it must exist
	  * before any modifier view is touched.
	  */
	 private GestureDetector gestureDetector;
	 TabHost tabHost;
	 /**
	  * One grid per tab, in the order setupTabs adds them: letters, then digits with function
	  * keys, then the others.
	  */
	 List<GridView> gridViews;
	 
	 ImageView winButton;
	 private ImageView macButton;
	 /**
	  * Slot order is Windows key, Ctrl, Shift, Alt; macKeyViews uses the same slots for the Mac
	  * key, Ctrl, Shift and Option, so the two rows can be paired by index.
	  */
	 private ImageView[] winKeyViews;
	 private ImageView[] macKeyViews;

	 private LinearLayout winKeysLayout;
	 private LinearLayout macKeysLayout;

	 private ImageView eventImage;
	 
	 /**
	  * No views are looked up here; bind must run before any method that reads tabHost, the grids
	  * or the key views.
	  */
	 public XpadWizardKeysChooseCombination(final View v, final int initialResult, final PageListener listener, final Context context) {
			super(v, initialResult, listener, context);		
	 }
	 
	 /**
	  * Builds an indicator for each Mac modifier and has each one update from the widget; the Mac
	  * key and Option pass the same code and icon twice, while Ctrl and Shift pass left and right
	  * codes with a single icon.
	  */
	 private void addMacKeys() {
	
		 EventIndicator macIndicator = new EventIndicator(EventCode.KEYCODE_MAC,
				 										  EventCode.KEYCODE_MAC, 
				 										  R.drawable.csg_icon_mac, 
				 										  R.drawable.csg_icon_mac, 
				 										  view, R.id.key_mac, R.id.key_combination_cmd_concat);
		 
		 EventIndicator ctrlIndicator = new EventIndicator(EventCode.KEYCODE_LEFT_CTRL, 
				 										  EventCode.KEYCODE_RIGHT_CTRL,
				 										  R.drawable.csg_icon_ctrl_mac,
				 										  R.drawable.csg_icon_ctrl_mac, 
				 										  view, R.id.key_mac_ctrl, R.id.key_combination_ctrl_concat);
		 
		 EventIndicator shiftIndicator = new EventIndicator(EventCode.KEYCODE_LEFT_SHIFT, 
				 											EventCode.KEYCODE_RIGHT_SHIFT, 
				 											R.drawable.csg_icon_shift_mac, 
				 											R.drawable.csg_icon_shift_mac,
				 											view, R.id.key_mac_shift, R.id.key_combination_shift_concat);
		 
		 EventIndicator optIndicator = new EventIndicator(EventCode.KEYCODE_OPTION, 
				 										  EventCode.KEYCODE_OPTION, 
				 										  R.drawable.csg_icon_opt,
				 										  R.drawable.csg_icon_opt, 
				 										  view, R.id.key_mac_opt, R.id.key_combination_opt_concat);
		 
		 macIndicator.updateIcon((EditorButtonInfo)widget);
		 ctrlIndicator.updateIcon((EditorButtonInfo)widget);
		 shiftIndicator.updateIcon((EditorButtonInfo)widget);
		 optIndicator.updateIcon((EditorButtonInfo)widget);
	 }
	 
	
	 /**
	  * Windows counterpart of addMacKeys; here Ctrl, Shift and Alt get distinct left and right
	  * icons, the same images that setWinKeyImage assigns.
	  */
	 private void addWinKeys() {

		 EventIndicator winIndicator = new EventIndicator(EventCode.KEYCODE_LEFT_WIN,
				 										  EventCode.KEYCODE_RIGHT_WIN, 
				 										  R.drawable.csg_icon_win,
				 										  R.drawable.csg_icon_win, 
				 										  view, R.id.key_win, R.id.key_combination_win_concat);
		 
		 EventIndicator ctrlIndicator = new EventIndicator(EventCode.KEYCODE_LEFT_CTRL,
				 										   EventCode.KEYCODE_RIGHT_CTRL, 
				 										   R.drawable.csg_icon_ctrl_l,
				 										   R.drawable.csg_icon_ctrl_r,
				 										   view, R.id.key_win_ctrl, R.id.key_combination_ctrl_concat);
		 
		 EventIndicator shiftIndicator = new EventIndicator(EventCode.KEYCODE_LEFT_SHIFT, 
				 											EventCode.KEYCODE_RIGHT_SHIFT, 
				 											R.drawable.csg_icon_shift_l,
				 											R.drawable.csg_icon_shift_r, 
				 											view, R.id.key_win_shift, R.id.key_combination_shift_concat);
		 
		 EventIndicator altIndicator = new EventIndicator(EventCode.KEYCODE_LEFT_ALT, 
				 										  EventCode.KEYCODE_RIGHT_ALT, 
				 										  R.drawable.csg_icon_alt_l,
				 										  R.drawable.csg_icon_alt_r, 
				 										  view, R.id.key_win_alt, R.id.key_combination_alt_concat);
			
		 winIndicator.updateIcon((EditorButtonInfo)widget);
		 ctrlIndicator.updateIcon((EditorButtonInfo)widget);
		 shiftIndicator.updateIcon((EditorButtonInfo)widget);
		 altIndicator.updateIcon((EditorButtonInfo)widget);
	 }
	 
	 /**
	  * Syncs the current tab and the visible modifier row from the bound widget, and does nothing
	  * when no widget is bound.
	  */
	 private void refreshKeys() {
		 
		 if (widget == null) {
			 return;
		 }
		 
		 EditorButtonInfo buttonInfo = (EditorButtonInfo)widget;
		 ActionInfo.Event primaryEvent = buttonInfo.getPrimaryEvent();
		 
		 if (primaryEvent != null) {
			 // The category is used directly as a tab index, so it must follow the tab order built
			 // in setupTabs.
			 int tabIndex = KeyIcon.categoryOf(primaryEvent.eCode);
			 tabHost.setCurrentTab(tabIndex);
		 }
		 
		 // system info 3 selects the Mac key layout
		 if (3 == buttonInfo.getSystemInfo()) {	
			 // The show call runs before the indicators are built, so the slot-by-slot copy from
			 // the other row happens first and the indicators' updateIcon calls come after it.
			 showMacKeys();
			 addMacKeys();
		 } else {
			 showWinKeys();
			 addWinKeys();
		 }
	 }
	
	 /**
	  * Makes the Mac row the visible one and carries each Windows slot's activation across; for
	  * example, an active Windows Ctrl in slot 1 leaves Mac Ctrl active.
	  */
	 final void showMacKeys() {
		 
		macKeysLayout.setVisibility(View.VISIBLE);
		winKeysLayout.setVisibility(View.GONE);
		winButton.setActivated(false);
		macButton.setActivated(true);
		
		// The fixed bound of 4 matches the array length set in initViews.
		for (int i = 0; i < 4; i++) {
			macKeyViews[i].setActivated(winKeyViews[i].isActivated());
		}
	 }
	 
	 /**
	  * Mirror of showMacKeys: shows the Windows row and copies each Mac slot's activation into the
	  * matching Windows slot.
	  */
	 final void showWinKeys() {

		 macKeysLayout.setVisibility(View.GONE);
		 winKeysLayout.setVisibility(View.VISIBLE);
		 winButton.setActivated(true);
		 macButton.setActivated(false);
		 
		 for (int i = 0; i < 4; i++) {
			 winKeyViews[i].setActivated(macKeyViews[i].isActivated());
		 }
	 }

	  /**
	   * Selects the clicked key as the primary event and shows its icon
	   */
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	  logger.trace("GamepadEditorButtonAddDialog::onItemClick position:" + position + " id:" + id);
    	  // Each cell's KeyIcon was stored in its view tag by getView and is read back here.
    	  final KeyIcon keyIcon = (KeyIcon)view.getTag();
    	  
    	  final KeyCombinationAdapter adapter = ((KeyCombinationAdapter)parent.getAdapter());
    	  // Recording the current tab lets getView highlight the cell only while that same tab is
    	  // showing.
    	  adapter.setSelection(position, tabHost.getCurrentTab());

    	  eventImage.setImageResource(keyIcon.iconRes);
    	  applyKeyIcon(keyIcon);
    	  // A primary event now exists, so the page button can be enabled.
    	  button.setEnabled(true);
      }

      
      /**
       * Draws each KeyIcon as an image cell and highlights at most one position.
       */
      class KeyCombinationAdapter extends ArrayAdapter<KeyIcon> {
    	  private int selectedIndex = -1;
    	  /**
    	   * Tab that was current when the selection was made; clearSelection leaves it as is,
    	   * because resetting the index to -1 already removes the highlight.
    	   */
    	  private int selectedTab = -1;

    	  public KeyCombinationAdapter(final Context context, final int textViewResourceId, final List<KeyIcon> list) {
    		  super(context, textViewResourceId, list);
    	  }

    	  public void setSelection(final int position, final int tabIndex) {              
    		  selectedIndex = position;
    		  selectedTab = tabIndex;
    		  notifyDataSetChanged();
    	  }

    	  public void clearSelection() {      
    		  selectedIndex = -1;
    		  notifyDataSetChanged();
    	  }
    	  
    	  @Override
    	  public View getView(final int position, final View convertView, final ViewGroup parent) {
    		  ImageView view;
    		  // A new ImageView is built only when there is no view to recycle; a recycled view
    		  // gets its tag and icon rebound, because it may have shown another key before.
    		  if (convertView == null) {
    			  view = new ImageView(getContext());
			      view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			      view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			      view.setBackgroundResource(R.drawable.gamepad_editor_widget_selector);
			      view.setImageResource(getItem(position).iconRes);
			      view.setTag(getItem(position));
    		  } else {
    			  view = (ImageView) convertView;
    			  view.setTag(getItem(position));
    			  view.setImageResource(getItem(position).iconRes);
    		  }
		      // Every other position is deactivated explicitly, because a recycled view can still
		      // carry an old activated state.
		      if (position != selectedIndex) {
			      view.setActivated(false);
		      } else {
			      // The selected cell stays unhighlighted when the grid is drawn while another tab
			      // is current.
			      view.setActivated(selectedTab == tabHost.getCurrentTab());
		      }
		      return view;
    	  }
      }
		
      @Override
      public boolean onTouch(View v, MotionEvent event) {
      	event.setSource(v.getId());
      	// Only down and up change the pressed look; every action, including these two, still
      	// reaches the gesture detector.
      	switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				break;
				
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				break;
      	}
      
    	gestureDetector.onTouchEvent(event);
          // Returning true consumes the touch, so the view gets no regular click handling; any tap
          // handling has to come from the gesture listener.
          return true;
      }
      
      /**
       * Writes the system info only when a widget is bound.
       */
      private void applySystemInfo(final int systemInfo) {
    	  
    	  if (widget == null) {
    		  return;
    	  }
    	  ((EditorButtonInfo)widget).setSystemInfo(systemInfo);
      }

	  private void initViews(final Context context) {

		  eventImage = (ImageView)view.findViewById(R.id.button_event_img);
		  macKeysLayout = (LinearLayout) view.findViewById(R.id.key_combonation_mac_keys);
		  winKeysLayout = (LinearLayout) view.findViewById(R.id.key_combonation_win_keys);
		  winButton = (ImageView) view.findViewById(R.id.win_button);
		  macButton = (ImageView) view.findViewById(R.id.mac_button);
		  
		  // Slots 0 to 3 pair the two rows by index; showMacKeys, showWinKeys and
		  // applyKeySelection all rely on this pairing.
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

		  // Both arrays have length 4, so one loop wires both rows to onTouch.
		  for (int i = 0; i < macKeyViews.length; i++) {
			  macKeyViews[i].setOnTouchListener(this);
			  winKeyViews[i].setOnTouchListener(this);
		  }

		  // The two row toggle buttons get their own listeners instead of onTouch.
		  winButton.setOnTouchListener(new ButtonTouchDownListener(this));
		  macButton.setOnTouchListener(new ButtonTouchUpListener(this));

		  // A stepCount of 3 starts on the Mac row and any other value on the Windows row;
		  // refreshKeys may switch rows later from the widget's system info.
		  if (3 == this.stepCount) {
			  this.showMacKeys();
		  } else {
			  this.showWinKeys();
		  }
		  // Built last; onTouch depends on it being non-null.
		  gestureDetector = new GestureDetector(new KeyGestureListener(this, context));
	  }
	  
	  @Override
	  protected void refresh() {
		  ((TextView)view.findViewById(R.id.dialog_title)).setText(view.getResources().getString(R.string.xpad_wizard_select_combination_edit));
	  }

	  /**
	   * Flushes the view state into the widget first, so callers get the current modifier
	   * selection.
	   */
	  @Override
	  protected WidgetInfo getWidget() {
		  
		  applyKeySelection();	  
		  return super.getWidget();
	  }
	  
	  /**
	   * Chooses system info 3 when the Mac toggle is active and 5 otherwise, deactivates the other
	   * row's views and writes both rows into the widget's extra events.
	   */
	  protected void applyKeySelection() {
		  
		  if (widget == null) {
			  return;
		  }
		  
		  if (macButton.isActivated()) {
			  applySystemInfo(3);
			  
			  // The deactivated row is written before the chosen one because both rows map Ctrl
			  // and Shift to the same event codes. Clearing Windows Ctrl sets left and right Ctrl
			  // false, and Mac Ctrl then sets left Ctrl from its own state; in the reverse order
			  // the cleared row would overwrite the choice.
			  for (int i = 0; i < 4; i++) {
				  winKeyViews[i].setActivated(false);
				  updateKeyState(winKeyViews[i]);
				  updateKeyState(macKeyViews[i]);
			  }
		  } else {
			  applySystemInfo(5);
			  
			  for (int i = 0; i < 4; i++) {
				  macKeyViews[i].setActivated(false);
				  updateKeyState(macKeyViews[i]);
				  updateKeyState(winKeyViews[i]);
			  }
		  }
		  
		  EditorButtonInfo buttonInfo = (EditorButtonInfo)widget;
		  // The combined name is passed as both arguments of setOriginalBackground.
		  String combineName = GamepadUtil.getKeyCombineName(buttonInfo);
		  buttonInfo.setOriginalBackground(combineName, combineName);
	  }
	  
	  /**
	   * Sets the page's result code to the layout resource, then builds the tabs and the views;
	   * the grids, key views and detector exist only after this.
	   */
	  @Override
	  protected void bind(final Context context) {
		  resultCode = R.layout.xpad_wizard_keys_icon_page;
		  setupTabs(context);
		  initViews(context);
	  }

      /**
       * Establishes the tabs and their icons/text
       * @param context
       */
      protected void setupTabs(final Context context) {

              gridViews = new ArrayList<GridView>();
              tabHost   = (TabHost) view.findViewById(R.id.editor_key_button_tabhost);
              // A TabHost found in a layout needs setup before addTab can be called.
              tabHost.setup();


              tabHost.addTab(tabHost.newTabSpec("Alphabet")
                              .setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_a_z)) 
                              .setContent(R.id.editor_button_add_tab_a_z));
              GridView alphabetGrid = (GridView) view.findViewById(R.id.editor_button_add_tab_a_z);
              alphabetGrid.setAdapter(new KeyCombinationAdapter(context, 0, Arrays.asList(KeyIcon.letterKeys)));
              alphabetGrid.setOnItemClickListener(this);
              // Grids are appended in tab order, so gridViews index i matches tab i.
              gridViews.add(alphabetGrid);
  
              tabHost.addTab(tabHost.newTabSpec("Number")
                              .setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_0_9) + "/" + context.getString(R.string.xpad_editor_add_dlg_tab_f1_f12)) 
                              .setContent(R.id.editor_button_add_tab_0_9_f1_f12));
              GridView numGrid = (GridView) view.findViewById(R.id.editor_button_add_tab_0_9_f1_f12);
              List<KeyIcon> list0 = Arrays.asList(KeyIcon.digitKeys);
              List<KeyIcon> list1 = Arrays.asList(KeyIcon.functionKeys);
              // Digits come first, so positions in this grid count the digit keys before the
              // function keys.
              List<KeyIcon> list = new ArrayList<KeyIcon>();
              list.addAll(list0);
              list.addAll(list1);
              numGrid.setAdapter(new KeyCombinationAdapter(context, 0, list));
              numGrid.setOnItemClickListener(this);
              gridViews.add(numGrid);
      
              tabHost.addTab(tabHost.newTabSpec("Others")
                              .setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_others)) 
                              .setContent(R.id.editor_button_add_tab_others));
              GridView otherGrid = (GridView) view.findViewById(R.id.editor_button_add_tab_others);
              list0 = Arrays.asList(KeyIcon.specialKeys);
              list1 = Arrays.asList(KeyIcon.arrowKeys);
              // Special keys come before arrow keys in the third grid.
              list = new ArrayList<KeyIcon>();
              list.addAll(list0);
              list.addAll(list1);
              otherGrid.setAdapter(new KeyCombinationAdapter(context, 0, list));
              otherGrid.setOnItemClickListener(this);
              gridViews.add(otherGrid);
              
              tabHost.setOnTabChangedListener(new TabChangeListener(this));
              DisplayUtils.setTabTextSize(tabHost, 24f);
      }
	  
      /**
       * Maps one modifier view's activation onto extra events, creating an empty EditorButtonInfo
       * if none is bound; ids other than the eight modifier views change nothing.
       */
      private void updateKeyState(View selectedView) {
    	  
    	  if (selectedView == null) {
    		  return;
    	  }
    	  
    	  if (widget == null) {
    		  widget = new EditorButtonInfo();
    	  }
    	  
    	  EditorButtonInfo widget = (EditorButtonInfo) this.widget;
    	 
    	  switch (selectedView.getId()) {	  
    	  case R.id.key_mac_opt:
    		  widget.setExtraEvent(EventCode.KEYCODE_OPTION, selectedView.isActivated());
    		  break;
    	  case R.id.key_mac:
    		  widget.setExtraEvent(EventCode.KEYCODE_MAC, selectedView.isActivated());
    		  break;
    	  case R.id.key_win:
    		  widget.setExtraEvent(EventCode.KEYCODE_LEFT_WIN, selectedView.isActivated());
    		  break;
    	  case R.id.key_win_alt:
    		  if (selectedView.isActivated()) {
    			  // The side comes from the tag that setWinKeyImage set, and no tag means left.
    			  // For example, an active right-side Ctrl has tag false, so LEFT_CTRL becomes
    			  // false and RIGHT_CTRL becomes true.
    			  Boolean isLeft = selectedView.getTag() == null ? true : ((Boolean)selectedView.getTag());
    			  widget.setExtraEvent(EventCode.KEYCODE_LEFT_ALT, isLeft);
    			  widget.setExtraEvent(EventCode.KEYCODE_RIGHT_ALT, !isLeft);
    		  } else {
    			  widget.setExtraEvent(EventCode.KEYCODE_LEFT_ALT, false);
    			  widget.setExtraEvent(EventCode.KEYCODE_RIGHT_ALT, false);
    		  }
    		  break;
    	  case R.id.key_win_ctrl:
    		  if (selectedView.isActivated()) {
    			  Boolean isLeft = selectedView.getTag() == null ? true : ((Boolean)selectedView.getTag());
    			  widget.setExtraEvent(EventCode.KEYCODE_LEFT_CTRL, isLeft);
    			  widget.setExtraEvent(EventCode.KEYCODE_RIGHT_CTRL, !isLeft);
    		  } else {
    			  widget.setExtraEvent(EventCode.KEYCODE_LEFT_CTRL, false);
    			  widget.setExtraEvent(EventCode.KEYCODE_RIGHT_CTRL, false);
    		  }
    		  break;
    	  case R.id.key_win_shift:
    		  if (selectedView.isActivated()) {
    			  Boolean isLeft = selectedView.getTag() == null ? true : ((Boolean)selectedView.getTag());
    			  widget.setExtraEvent(EventCode.KEYCODE_LEFT_SHIFT, isLeft);
    			  widget.setExtraEvent(EventCode.KEYCODE_RIGHT_SHIFT, !isLeft);
    		  } else {
    			  widget.setExtraEvent(EventCode.KEYCODE_LEFT_SHIFT, false);
    			  widget.setExtraEvent(EventCode.KEYCODE_RIGHT_SHIFT, false);
    		  }
    		  break;    	  
    	  // Mac Ctrl and Shift always use the left code and clear the right one.
    	  case R.id.key_mac_ctrl:    	
    		  widget.setExtraEvent(EventCode.KEYCODE_LEFT_CTRL, selectedView.isActivated());
    		  widget.setExtraEvent(EventCode.KEYCODE_RIGHT_CTRL, false);
    		  break;
    	  case R.id.key_mac_shift:
    		  widget.setExtraEvent(EventCode.KEYCODE_LEFT_SHIFT, selectedView.isActivated());
    		  widget.setExtraEvent(EventCode.KEYCODE_RIGHT_SHIFT, false);
    		  break;
    	  }
      }
      
      /**
       * Sets the left or right icon on a Windows Ctrl, Shift or Alt view and records the side in
       * its tag for updateKeyState; for any other id only the tag changes.
       */
      void setWinKeyImage(ImageView selectedView, boolean isLeft) {
    	  
    	  if (selectedView == null) {
    		  return;
    	  }
    	
    	  if (widget == null) {
    		  widget = new EditorButtonInfo();
    	  }

    	  if (isLeft) {
    		  switch (selectedView.getId()) {
    		  case R.id.key_win_alt:
    			  selectedView.setImageResource(R.drawable.csg_icon_alt_l);
    			  break;    	  
    		  case R.id.key_win_ctrl:
    			  selectedView.setImageResource(R.drawable.csg_icon_ctrl_l);
    			  break;
    		  case R.id.key_win_shift:
    			  selectedView.setImageResource(R.drawable.csg_icon_shift_l);
    			  break;	
    		  }
    	  } else {
    		  switch (selectedView.getId()) {
    		  case R.id.key_win_alt:
    			  selectedView.setImageResource(R.drawable.csg_icon_alt_r);
    			  break;    	  
    		  case R.id.key_win_ctrl:
    			  selectedView.setImageResource(R.drawable.csg_icon_ctrl_r);
    			  break;
    		  case R.id.key_win_shift:
    			  selectedView.setImageResource(R.drawable.csg_icon_shift_r);
    			  break;	
    		  }
    	  }  
    	  selectedView.setTag(isLeft);
      }
      
	  private void applyKeyIcon(final KeyIcon keyIcon) {

		 // With no widget bound, a new one is created with left-top gravity, layout 200, 0, 200,
		 // 0, size 60 by 60 and an empty foreground.
		 if (widget == null) {
			 widget = new EditorButtonInfo();		 
			 ((EditorButtonInfo)widget).setGravity(LayoutGravity.LEFT_TOP);
			 ((EditorButtonInfo)widget).setLayout(200, 0, 200, 0);
			 ((EditorButtonInfo)widget).setSize(60, 60);		
			 ((EditorButtonInfo)widget).setForeground("");
		 }
		
		 // The key's event code, modifiers and flags form the new primary event, which replaces
		 // any earlier one.
		 final ActionInfo.Event updatedEvent = new ActionInfo.Event(keyIcon.eventCode, keyIcon.modifiers, keyIcon.flags);
		 ((EditorButtonInfo)widget).setPrimaryEvent( updatedEvent );
		 // Without a label, the code name minus its prefix becomes the title; for example,
		 // KEYCODE_F1 gives F1.
		 final String title = keyIcon.label != null ? keyIcon.label : updatedEvent.eCode.toString().replace("KEYCODE_", "");
		 ((EditorButtonInfo)widget).setTitle( title );
		 ((EditorButtonInfo)widget).applyEdits();
	 }

	
	 /**
	   * Binds the widget and shows the icon of its primary event
	   *
	   * @param widget the widget
	   * @param refresh passed on to the page
	   */
	 @Override
	public void setWidgetAndRefresh(final WidgetInfo widget, final boolean refresh) {	

		super.setWidgetAndRefresh(widget, refresh);

		if (widget == null) {
			// With no widget, the icon, tab and key rows are left as they are.
			button.setEnabled(false);
			return;
		}
	      
		// A missing primary event or a widget that is not an EditorButtonInfo is logged here. The
		// icon is then cleared and the button disabled, and the key rows are still refreshed below.
		try {
			// Reads the field rather than the parameter, and casts it to EditorButtonInfo.
			final int res = KeyIcon.iconFor(((EditorButtonInfo)this.widget).getPrimaryEvent().eCode);
			eventImage.setImageResource(res);
			button.setEnabled(true);
		} catch (Exception e) {
			logger.error("XpadWizardKeysChooseCombination::bind error: " + e.toString());
			eventImage.setImageDrawable(null);
			button.setEnabled(false);
		}

		// Runs whether or not the icon lookup failed.
		refreshKeys();
    }
}
