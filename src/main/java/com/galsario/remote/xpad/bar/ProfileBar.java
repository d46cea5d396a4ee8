/*
 * Drives the gamepad overlay: a full toolbar, a compact toolbar held by ProfileBarIcon, a
 * horizontal profile list and popup menus for help, settings and sharing. The constructor inflates
 * the overlay into the parent layout, binds the buttons and the list, and leaves it hidden; init()
 * shows it, deinit() hides it again and onDestroy() tears it down. Clicks arrive in onClick and
 * codes 1 to 6 in MessageHandler, and both route to the same toggle methods. Selecting a profile
 * swaps the widgets in GamepadView, while mainHandler is told when the overlay opens or closes
 * (501) and when the editor opens (504).
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.xpad.GamepadView;
import com.galsario.remote.xpad.ToastHelper;
import com.galsario.remote.xpad.editor.XpadEditor;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.HashMap;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileBar implements View.OnClickListener {
    static final Logger logger = LoggerFactory.getLogger("ST-Xpad");
    /**
     * Bound to the looper of the thread that constructs ProfileBar; it is handed to ProfileBarIcon
     * and also receives the delayed code 4 from toggleProfileList.
     */
    private MessageHandler handler = new MessageHandler();
    ProfileManagerAdapter profileAdapter;
    private ProfileManager profileManager;
    HorizontalListView profileListView;
    /**
     * Created with the field, but attached to the adapter only between init() and deinit().
     */
    ProfileManagerAdapter.SelectionListener profileSelectListener = new ProfileLoadedHandler(this);
    /**
     * Null until a profile is selected, and set back to null by init(); the edit, add and
     * configuration paths check for null.
     */
    ProfileManager.ProfileItem currentProfile;
    /**
     * The three popups are created lazily on their first toggle and then reused.
     */
    PopupWindow helpMenu;
    private PopupWindow settingMenu;
    PopupWindow shareMenu;
    /**
     * Both maps are keyed by view id, filled once in the constructor and walked by
     * setButtonsEnabled.
     */
    private HashMap<Integer, View> indicatorViews;
    private HashMap<Integer, View> toolbarViews;
    private XpadEditor.EditorCallback editorListener = new ProfileEditHandler(this);
    final Context context;
    private final RelativeLayout parentLayout;
    /**
     * Owner's handler; it gets 501 with a Boolean for overlay shown or hidden, 504 with arg1 1
     * when the editor opens, and 510 for the icon update hint.
     */
    final Handler mainHandler;
    private ServerInfoBean serverInfo;
    private final ToastHelper xpadSettings;

    private final XpadEditor editor;
    private final ProfileBarIcon controlPanel;
    private final LinearLayout toolbarScrollPanel;
    final LinearLayout toolbar;
    final LinearLayout profileListBar;
    final SharedPreferences prefs;
    final GamepadView widgetLayer;
    private final FrameLayout gamepadFrame;
    private final RelativeLayout rootLayout;
    View.OnTouchListener touchListener;

    public ProfileBar(Context c, RelativeLayout fv, Handler h, ServerInfoBean info) {
        logger.trace("ProfileBar::constructor");
        this.context = c;
        this.parentLayout = fv;
        this.mainHandler = h;
        this.serverInfo = info;
        xpadSettings = new ToastHelper(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so the parent's layout params apply, then added to the parent
        // explicitly two lines below.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.xpad_root, parentLayout, false);
        rootLayout.findViewById(R.id.gamepad_widget_container_bg).setOnTouchListener(new ProfileBarTouchListener(this));
        parentLayout.addView(rootLayout);
        gamepadFrame = (FrameLayout) rootLayout.findViewById(R.id.gamepad_frame);
        // The panel must exist before bindIndicatorButtons looks up its views, and the toolbar
        // views must be found before bindToolbarButtons runs.
        controlPanel = new ProfileBarIcon(context, rootLayout, handler);
        toolbar = (LinearLayout) gamepadFrame.findViewById(R.id.xpad_toolbar);
        profileListBar = (LinearLayout) gamepadFrame.findViewById(R.id.xpad_profile_list_bar);
        toolbarScrollPanel = (LinearLayout) gamepadFrame.findViewById(R.id.xpad_toolbar_scrollpanel);
        toolbarScrollPanel.setOnTouchListener(new ProfileBarOutsideTouchListener(this));

        bindToolbarButtons(toolbar);
        bindIndicatorButtons(controlPanel);
        // Needs profileListBar, which is found above.
        initProfileList(context, serverInfo.getType());
        prefs = AppConfig.getPreferences(context);
        widgetLayer = new GamepadView(gamepadFrame);
        editor = new XpadEditor(context, gamepadFrame, editorListener, mainHandler, serverInfo.getType());

        // The overlay starts hidden until init() is called.
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * Posts 510 to mainHandler when the current profile has a button whose up foreground is the
     * empty icon; it returns early for builtin profiles (bShow false) or when the never-show
     * preference is set. currentProfile must be non-null here.
     */
    private void showIconUpdateHint(final boolean bShow) {
        if (false == bShow)
            return;

        if (true == this.prefs.getBoolean("XPAD_NEVERSHOW_ICON_UPDATE", false))
            return;

        for (WidgetInfo item : this.currentProfile.getData().getWidgetList()) {
            if (DeviceInfo.DeviceType.BUTTON == item.getDeviceType()) {
                if ("csg_icon_empty".equalsIgnoreCase(item.getForegroundUp())) {
                    this.mainHandler.obtainMessage(510).sendToTarget();
                    // One matching button is enough, so at most one message is sent per call.
                    break;
                }
            }
        }
    }

    private void unloadProfile() {
        logger.trace("ProfileBar::unloadProfile+");
        // The preference is subtracted as a percentage from 0.9; for example a stored 30 gives 0.9
        // - 0.30 = 0.6 and a stored 0 gives 0.9.
        float alpha = 0.9f - (float) prefs.getInt("PREFS_WIDGET_ALPHA", 0) / 100.f;
        // A null profile clears the widgets from the layer.
        widgetLayer.setProfile(null, alpha);

        logger.trace("ProfileBar::unloadProfile-");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.xpad_exit:
                logger.trace("ProfileBar::onClick EXIT");
                deinit();
                break;
            case R.id.xpad_toolbar_indicator:
                toggleProfileToolbar();
                break;
            // Fold closes the profile list first when it is open; only with the list closed does
            // it toggle the toolbar.
            case R.id.xpad_toolbar_fold:
                logger.trace("ProfileBar::onClick FOLD");
                if (profileListBar.isShown()) {
                    setProfileListVisible(View.GONE, true);
                } else {
                    toggleProfileToolbar();
                }
                break;
            // The full toolbar and the compact toolbar each have an eye button, and both end in
            // the same toggle.
            case R.id.xpad_allKeys:
                logger.debug("ProfileBar::onClick SHOW HIDE ALL KEYS");
                toggleAllKeys();
                break;
            case R.id.xpad_toolbar_allkeys:
                toggleAllKeys();
                break;
            case R.id.xpad_addnewprofile:
                logger.trace("ProfileBar::onClick PROFILE ADD");
                // The new profile's grid is the screen width and height in pixels, converted by
                // DisplayUtils.toDp.
                DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
                int cols = DisplayUtils.toDp(metrics, metrics.widthPixels);
                int rows = DisplayUtils.toDp(metrics, metrics.heightPixels);

                // A new profile takes the builtin flag of the current profile, or false when none
                // is selected.
                editor.bindProfile(new ProfileInfo(cols, rows), null != this.currentProfile ? this.currentProfile.builtin : false);
                editor.show(true);
                // arg1 1 with code 504 tells the owner the editor is now open.
                Message msg = mainHandler.obtainMessage(504);
                msg.arg1 = 1;
                mainHandler.sendMessage(msg);

                // All three bars are hidden while the editor covers the frame.
                setProfileListVisible(View.GONE, true);
                setToolbarVisible(View.GONE, true);
                setMiniToolbarVisible(View.GONE);
                break;
            case R.id.xpad_browseprofiles:
                toggleProfileList();

                break;
            case R.id.xpad_edit:
                logger.trace("ProfileBar::onClick PROFILE EDIT");
                // Without a selected profile, only a toast is shown and the bars stay as they are.
                if (currentProfile != null && currentProfile.getData() != null) {
                    // The editor works on a new ProfileInfo built from the current data, not on
                    // the data object itself.
                    editor.bindProfile(new ProfileInfo(currentProfile.getData()), currentProfile.builtin);
                    editor.show(false);
                    Message msg2 = mainHandler.obtainMessage(504);
                    msg2.arg1 = 1;
                    mainHandler.sendMessage(msg2);
                    setProfileListVisible(View.GONE, true);
                    setToolbarVisible(View.GONE, true);
                    setMiniToolbarVisible(View.GONE);
                } else {
                    Toast.makeText(context, context.getString(R.string.xpad_prompt_select_profile), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.xpad_help:
                logger.trace("ProfileBar::onClick HELP");
                toggleHelpMenu(v);
                break;
            case R.id.xpad_config:
                toggleSettingMenu(v);
                break;
            case R.id.xpad_share:
                toggleShareMenu(v);
                break;
        }

    }

    /**
     * Codes: 1 toggles the toolbar, 2 toggles all keys, 3 toggles the list, 4 shows the deletion
     * hint, 5 hides the list and 6 deinitialises; any other code is ignored.
     */
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    toggleProfileToolbar();
                    break;
                case 2:
                    toggleAllKeys();
                    break;
                case 3:
                    toggleProfileList();
                    break;
                case 4:
                    showProfileDeletionPopup();
                    break;
                case 5:
                    setProfileListVisible(View.GONE, true);
                    break;
                case 6:
                    deinit();
                    break;
            }
        }
    }

    /**
     * Shows a hint popup anchored to the list's selected item, shifted right by half its width and
     * up by half its height, and lets DismissPopupRunnable close it 3000 ms later on mainHandler.
     * The list must have a selected view when this runs.
     */
    private void showProfileDeletionPopup() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.xpad_oobe_profile_deletion, null, false);

        final PopupWindow popWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets a focusable PopupWindow close on an outside touch and on
        // back.
        popWindow.setBackgroundDrawable(new BitmapDrawable());

        View anchorView = profileListView.getSelectedView();
        popWindow.showAsDropDown(anchorView, anchorView.getWidth() / 2, -anchorView.getHeight() / 2);

        mainHandler.postDelayed(new DismissPopupRunnable(this, popWindow), 3000);
    }

    private void toggleProfileList() {
        if (null == profileListBar)
            return;

        // isShown is false when any ancestor is hidden, so a list inside a hidden overlay counts
        // as closed and gets opened.
        if (profileListBar.isShown()) {
            setProfileListVisible(View.GONE, true);
        } else {
            setProfileListVisible(View.VISIBLE, true);
            // Each opening resets the list view before the optional hint is scheduled.
            profileListView.reset();
            if (prefs.getBoolean("XPAD_FIRST_ADD_PROFILE", false)) {
                // The flag is cleared with a synchronous commit before the popup is scheduled, so
                // the hint appears only once per time the flag is set.
                prefs.edit().putBoolean("XPAD_FIRST_ADD_PROFILE", false).commit();
                // delay to show deleting popup
                handler.sendEmptyMessageDelayed(4, 300);
            }
        }
    }

    /**
     * Builds the help popup with one click listener per help topic; toggleHelpMenu calls this only
     * when helpMenu is still null.
     */
    protected void createHelpMenu() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.xpad_help_menu_dialog, null, false);
        helpMenu = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        helpMenu.setBackgroundDrawable(new BitmapDrawable());
        root.findViewById(R.id.help_basics).setOnClickListener(new HelpBasicsClickListener(this));
        root.findViewById(R.id.help_faultshortcuts).setOnClickListener(new HelpShortcutsClickListener(this));
        root.findViewById(R.id.help_triggermode).setOnClickListener(new HelpDefaultShortcutsClickListener(this));
    }

    protected void createSettingMenu() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.xpad_menu_setting, null, false);
        this.settingMenu = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.settingMenu.setBackgroundDrawable(new BitmapDrawable());
        SeekBar seekbar = (SeekBar) root.findViewById(R.id.xpad_setting_seekBar);
        // The seek bar starts at the saved alpha preference, the same value loadProfile and
        // unloadProfile read, and WidgetAlphaSeekListener handles its changes.
        seekbar.setProgress(prefs.getInt("PREFS_WIDGET_ALPHA", 0));
        seekbar.setOnSeekBarChangeListener(new WidgetAlphaSeekListener(this));
    }

    protected void createShareMenu() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.xpad_menu_share, null, false);
        this.shareMenu = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.shareMenu.setBackgroundDrawable(new BitmapDrawable());
        ImageView button = (ImageView) root.findViewById(R.id.share_by_email);
        button.setOnClickListener(new ProfileRenameClickListener(this));
    }

    public boolean isVisible() {
        return rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes one layer per back press in a fixed order: list, then toolbar, then whatever the
     * editor handles. Only when nothing consumed the press does it call
     * ProfileCache.setEnabled(true) and return false, so the caller goes on with its own back
     * handling.
     */
    public boolean handleBackPress() {
        if (profileListBar.isShown()) {
            setProfileListVisible(View.GONE, true);
            return true;
        }
        if (toolbar.isShown()) {
            setToolbarVisible(View.GONE, true);
            return true;
        }
        if (editor.onBackPressed()) {
            return true;
        }
        ProfileCache.setEnabled(true);
        return false;
    }

    /**
     * Teardown to call once at the end; profileListView is null afterwards, so no method that uses
     * the list may run after this.
     */
    public void onDestroy() {
        logger.trace("ProfileBar::onDestroy");

        rootLayout.setOnTouchListener(null);
        parentLayout.removeView(rootLayout);

        profileListView.setAdapter(null);
        profileListView.setOnItemClickListener(null);
        profileListView.setOnAuxiliaryStateChangeListener(null);
        profileListView = null;
        profileAdapter.clearItems();
        controlPanel.release();
        toolbarScrollPanel.setOnTouchListener(null);
        editor.destroy();

        System.gc();
    }

    public void toggleProfileToolbar() {
        logger.trace("ProfileBar::toogleProfileToolbar");
        if (null == toolbar)
            return;

        // A toolbar inside a hidden overlay reports not shown, so this branch opens it.
        if (toolbar.isShown()) {
            setToolbarVisible(View.GONE, true);
        } else {
            setToolbarVisible(View.VISIBLE, true);
        }
    }

    /**
     * Any state other than VISIBLE is treated as hidden and switched to VISIBLE. INVISIBLE keeps
     * the widgets' layout space, and both eye icons are updated so the two toolbars agree.
     */
    public void toggleAllKeys() {
        if (this.widgetLayer.getWidgetVisibility() == View.VISIBLE) {
            this.widgetLayer.setWidgetsVisibility(View.INVISIBLE);
            ((ImageView) toolbar.findViewById(R.id.xpad_allKeys)).setImageResource(R.drawable.profilebar_icon_eye_close);
            ((ImageView) controlPanel.findToolbarView(R.id.xpad_toolbar_allkeys)).setImageResource(R.drawable.profilebar_icon_eye_close);
        } else {
            this.widgetLayer.setWidgetsVisibility(View.VISIBLE);
            ((ImageView) toolbar.findViewById(R.id.xpad_allKeys)).setImageResource(R.drawable.profilebar_icon_eye_open);
            ((ImageView) controlPanel.findToolbarView(R.id.xpad_toolbar_allkeys)).setImageResource(R.drawable.profilebar_icon_eye_open);
        }
    }

    /**
     * Disables every bound button at half alpha, except the two browse-profile buttons so the list
     * can still be closed. On enable, share is checked again, because a builtin current profile
     * keeps share disabled even after the loop enabled it.
     */
    private void setButtonsEnabled(boolean enabled) {
        for (final View view : toolbarViews.values()) {
            if (view.getId() == R.id.xpad_browseprofiles)
                continue;

            view.setEnabled(enabled);
            view.setClickable(enabled);
            view.setAlpha(enabled ? 1.0f : 0.5f);
        }
        for (final View view : indicatorViews.values()) {
            if (view.getId() == R.id.xpad_toolbar_browseprofiles)
                continue;

            view.setEnabled(enabled);
            view.setClickable(enabled);
            view.setAlpha(enabled ? 1.0f : 0.5f);
        }
        if (null != currentProfile && enabled) {
            setShareEnabled(!currentProfile.builtin);
        }
    }

    private void setShareEnabled(final boolean enabled) {
        final View view = toolbar.findViewById(R.id.xpad_share);
        view.setEnabled(enabled);
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * IDs missing from the layout are skipped, so the map holds only the views that exist; each
     * view found sends its clicks to onClick.
     */
    private void bindToolbarButtons(ViewGroup v) {
        toolbarViews = new HashMap<>();

        final int[] IDS = new int[]{R.id.xpad_toolbar_fold,
                R.id.xpad_browseprofiles, R.id.xpad_addnewprofile, R.id.xpad_edit,
                R.id.xpad_share, R.id.xpad_allKeys,
                R.id.xpad_config, R.id.xpad_help, R.id.xpad_exit
        };

        for (int i = 0; i < IDS.length; i++) {
            final View view = v.findViewById(IDS[i]);
            if (null != view) {
                view.setOnClickListener(this);
                toolbarViews.put(view.getId(), view);
            }
        }
    }

    private void toggleShareMenu(View v) {
        if (this.shareMenu == null) {
            createShareMenu();
        }
        if (this.shareMenu.isShowing()) {
            this.shareMenu.dismiss();
        } else {
            this.shareMenu.showAsDropDown(v);
        }
    }

    /**
     * Indicator views are only recorded for setButtonsEnabled; no click listener is set on them
     * here.
     */
    private void bindIndicatorButtons(ProfileBarIcon icon) {
        this.indicatorViews = new HashMap<>();

        final int[] IDS = new int[]{R.id.xpad_toolbar_indicator,
                R.id.xpad_toolbar_allkeys, R.id.xpad_toolbar_browseprofiles};
        for (int i = 0; i < IDS.length; i++) {
            final View view = icon.findToolbarView(IDS[i]);
            if (null != view) {
                this.indicatorViews.put(view.getId(), view);
            }
        }
    }

    /**
     * Shows the overlay with no profile selected and both bars closed without animation. It then
     * attaches the selection listener and posts 501 with true.
     */
    public void init() {
        logger.trace("ProfileBar::init+");

        rootLayout.setVisibility(View.VISIBLE);

        // clean up current profile
        currentProfile = null;
        setProfileListVisible(View.GONE, false);
        // Hiding the full toolbar also makes the compact toolbar visible.
        setToolbarVisible(View.GONE, false);

        profileAdapter.setSelectionListener(profileSelectListener);
        mainHandler.obtainMessage(501, Boolean.valueOf(true)).sendToTarget();

        logger.trace("ProfileBar::init-");
    }

    private void toggleSettingMenu(View v) {
        if (this.settingMenu == null) {
            createSettingMenu();
        }
        if (this.settingMenu.isShowing()) {
            this.settingMenu.dismiss();
        } else {
            this.settingMenu.showAsDropDown(v);
        }
    }

    /**
     * On show it hides the compact toolbar, animates the toolbar in only if it was not already
     * visible, and hides the list at once without animation. On hide, the animated path leaves
     * setting GONE to HideSecondViewAnimationListener, and the compact toolbar is shown in both
     * cases.
     */
    final void setToolbarVisible(int visibility, boolean showAnimation) {
        logger.trace("ProfileBar::toogleProfileToolbar");
        if (null == toolbar)
            return;

        if (View.VISIBLE == visibility) {
            setMiniToolbarVisible(View.GONE);
            // Skipping a toolbar that is already visible keeps the slide-in from replaying.
            if (toolbar.getVisibility() != View.VISIBLE) {
                if (showAnimation)
                    toolbar.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.push_bottom_in));
                toolbar.setVisibility(View.VISIBLE);
            }
            profileListBar.setVisibility(View.GONE);
        } else {
            if (View.GONE != toolbar.getVisibility()) {
                if (showAnimation) {
                    Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.push_top_out);
                    anim.setAnimationListener(new HideSecondViewAnimationListener(this));
                    toolbar.startAnimation(anim);
                } else {
                    toolbar.setVisibility(View.GONE);
                }
            }
            setMiniToolbarVisible(View.VISIBLE);
        }
    }

    /**
     * Wires the list to a ProfileManagerAdapter for the given xpad type, with item click,
     * long-click and scroll-indicator listeners that call back into this bar.
     */
    private void initProfileList(Context c, int xpadType) {
        profileListView = (HorizontalListView) profileListBar.findViewById(R.id.profile_list_view);
        profileManager = new ProfileManager(c);
        profileAdapter = new ProfileManagerAdapter(c, profileManager, xpadType);
        profileListView.setAdapter(profileAdapter);
        profileListView.setOnItemLongClickListener(new ProfileItemLongClickListener(this));
        profileListView.setOnItemClickListener(new ProfileItemClickListener(this));
        profileListView.setOnAuxiliaryStateChangeListener(new ScrollIndicatorListener(this));
    }

    /**
     * Order matters: the old widgets are cleared first, then loadProfile reads the new
     * currentProfile. item must be non-null, since its data and builtin flag are read.
     */
    void setCurrentProfile(ProfileManager.ProfileItem item) {
        logger.trace("ProfileBar::setCurrentProfile+ profile:" + item);

        unloadProfile();
        currentProfile = item;
        loadProfile();
        xpadSettings.show(currentProfile);

        profileAdapter.setCurrentProfile(currentProfile);
        // Selects the row the adapter reports for this profile, keeping the list in step with the
        // loaded profile.
        profileListView.setSelection(profileAdapter.indexOf(currentProfile));
        setShareEnabled(!currentProfile.builtin);
        showIconUpdateHint(!currentProfile.builtin);

        logger.trace("ProfileBar::setCurrentProfile-");
    }

    /**
     * Undoes init: it closes both bars with animation, hides the overlay, detaches the selection
     * listener, hides the widget layer if it is shown, and posts 501 with false. currentProfile is
     * kept until the next init().
     */
    public void deinit() {
        logger.trace("ProfileBar::deinit+");

        setProfileListVisible(View.GONE, true);
        setToolbarVisible(View.GONE, true);
        rootLayout.setVisibility(View.GONE);
        profileAdapter.setSelectionListener((ProfileManagerAdapter.SelectionListener) null);
        if (widgetLayer.isShown()) {
            widgetLayer.hide();
        }
        mainHandler.obtainMessage(501, Boolean.valueOf(false)).sendToTarget();

        logger.trace("ProfileBar::deinit-");
    }

    private void toggleHelpMenu(View v) {
        if (this.helpMenu == null) {
            createHelpMenu();
        }
        if (this.helpMenu.isShowing()) {
            this.helpMenu.dismiss();
        } else {
            this.helpMenu.showAsDropDown(v);
        }
    }

    public void setWidgetAlpha(float alpha) {
        this.widgetLayer.setWidgetsAlpha(alpha);
    }

    /**
     * On show it animates in only when the list was hidden, disables the other buttons and puts
     * the list's top margin at the compact toolbar's height. On hide, the animated path leaves
     * setting GONE to HideFirstViewAnimationListener, and buttons are enabled again even if the
     * list was already gone.
     */
    void setProfileListVisible(int visibility, boolean showAnimation) {
        if (null == profileListBar)
            return;

        if (View.VISIBLE == visibility) {
            if (profileListBar.getVisibility() != View.VISIBLE) {
                if (showAnimation)
                    profileListBar.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.push_bottom_in));

                profileListBar.setVisibility(View.VISIBLE);
            }

            setButtonsEnabled(false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) profileListBar.getLayoutParams();
            // The margin is written into the list's existing LayoutParams object.
            params.topMargin = controlPanel.getToolbarHeight();
        } else {
            if (View.GONE != profileListBar.getVisibility()) {
                if (showAnimation) {
                    Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.push_top_out);
                    anim.setAnimationListener(new HideFirstViewAnimationListener(this));
                    profileListBar.startAnimation(anim);
                } else {
                    profileListBar.setVisibility(View.GONE);
                }
            }

            setButtonsEnabled(true);
        }
    }

    private void setMiniToolbarVisible(int visibility) {
        logger.trace("ProfileBar::toogleProfileMinToolBar");
        if (null == controlPanel)
            return;

        // The compact toolbar's visibility is held by ProfileBarIcon; this only forwards the
        // value.
        controlPanel.setToolbarVisibility(visibility);
    }

    /**
     * Needs a non-null currentProfile. It shows the profile's widgets at the alpha from the
     * preference, as in unloadProfile, and puts the profile title on the toolbar.
     */
    private void loadProfile() {
        logger.trace("ProfileBar::loadProfile+");
        ProfileInfo profile = currentProfile.getData();
        logger.trace("ProfileBar::loadProfile name:" + profile.getName() + " title:" + profile.getTitle());
        float alpha = 0.9f - (float) prefs.getInt("PREFS_WIDGET_ALPHA", 0) / 100.f;
        widgetLayer.setProfile(profile, alpha);

        ((TextView) toolbar.findViewById(R.id.profile_name)).setText(profile.getTitle());
        logger.trace("ProfileBar::loadProfile-");
    }

    /**
     * Only editor state is saved, marked by isInEditor; the open bars and the selected profile are
     * not written to the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        logger.trace("ProfileBar::onSaveInstanceState");
        if (editor.isShown()) {
            outState.putBoolean("isInEditor", true);
            editor.saveState(outState);
        }
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * While the editor is shown only its widgets are laid out again. Otherwise the widgets are
     * rebuilt for the current profile, or simply cleared when none is selected, and then the
     * control panel gets the new configuration.
     */
    public void applyConfiguration(Configuration config) {
        if (null != editor && editor.isShown()) {
            editor.relayoutWidgets();
        } else {
            unloadProfile();
            if (null != currentProfile)
                loadProfile();
        }
        if (null != controlPanel) {
            controlPanel.onRotation(config);
        }
    }
}
