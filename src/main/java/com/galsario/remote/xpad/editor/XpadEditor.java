/*
 * Runs the on-screen profile editor: a full-size overlay where the widgets of one gamepad profile
 * are placed, dragged, configured and then saved, saved as new, cancelled or deleted. bindProfile
 * loads a profile into the shared XpadContext and builds one EditorWidget per supported widget.
 * show then picks which bar buttons apply, and bar clicks go through onClick to confirmation
 * dialogs whose listeners call cancelEditing, deleteProfile or saveProfile. Each of these clears
 * the widgets, reports through the EditorCallback and hides the overlay. Widget infos pass through
 * copyWidgetInfo, which builds a new editor-side info object before a widget or wizard uses it.
 */
package com.galsario.remote.xpad.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.xpad.GamepadUtil;
import com.galsario.remote.xpad.XpadContext;
import com.galsario.remote.xpad.dialog.WizardDialog;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.view.GridDrawable;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editing overlay that is inflated once into parentLayout and stays hidden until show. The
 * widgets list must mirror the widget views in contentLayout, and profileHolder holds the profile
 * being edited, or null after save, cancel or delete.
 */
public class XpadEditor implements OnClickListener {

    final static Logger        logger = LoggerFactory.getLogger("ST-Xpad");

    private FrameLayout        parentLayout;
    final Context              context;
    /**
     * Set by bindProfile and read by show to hide the save and delete buttons for built-in
     * profiles.
     */
    private boolean            builtIn;
    /**
     * Set by show; passed to onSave to tell a new profile from an edited one, and written by
     * saveState.
     */
    boolean                    addProfile;

    private View.OnTouchListener     touchListener;
    private View.OnDragListener      rootDragListener;

    private FrameLayout              editorView;
    private final LinearLayout       barLayout;
    private final ImageView          addButton;
    RelativeLayout                   contentLayout;
    final EditText                   nameEdit;
    private List<EditorWidget>       widgets = new ArrayList<EditorWidget>();
    private int                      gridSize;
    private EditorCallback           callback;
    /**
     * Every EditorWidget is attached with this holder, and saveProfile requires that it still
     * holds a profile.
     */
    private final XpadContext                profileHolder;
    private OnFocusChangeListener    nameFocusListener = new EditorFocusListener(this);

    private final OnClickListener    addButtonClickListener = new EditorAddClickListener(this);
    private final OnDragListener     addButtonDragListener  = new EditorDropListener(this);
    /**
     * Last wizard opened; relayoutWidgets shows it again and saveState dismisses it.
     */
    private WizardDialog            currentDialog;
    private Handler                 handler;

    /**
     * Instantiate a {@link XpadEditor}.
     * 
     * @param parentLayout the parent view that this editor will be add to
     */
    public XpadEditor(Context context, FrameLayout parentLayout, EditorCallback callback, Handler handler, int gridSize) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.callback = callback;
        this.gridSize = gridSize;
        this.touchListener = new EditorTouchListener(this);
        this.rootDragListener = new EditorDragListener(this);

        this.handler = handler;

        profileHolder = new XpadContext(this.context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with the parent but not attached to it, so the parent's layout params are
        // produced for the addView call below.
        editorView = (FrameLayout) inflater.inflate(R.layout.xpad_editor, this.parentLayout, false);

        contentLayout = (RelativeLayout) editorView.findViewById(R.id.xpad_editor_content);

        barLayout = (LinearLayout) editorView.findViewById(R.id.xpad_editor_bar);
        addButton = (ImageView) editorView.findViewById(R.id.xpad_editor_button_add);

        barLayout.setOnTouchListener(touchListener);
        editorView.setOnDragListener(rootDragListener);

        // Grid lines use the snap size, so the visible grid matches the positions widgets snap to.
        GridDrawable gridDrawable = new GridDrawable(0x6666FFFF, getSnapSize(), getSnapSize());
        editorView.findViewById(R.id.xpad_editor_bg_grid).setBackgroundDrawable(gridDrawable);

        contentLayout.setOnTouchListener(touchListener);

        bindAddButton();

        this.parentLayout.addView(editorView, editorView.getLayoutParams());

        // Starts hidden; only show makes the editor visible.
        hide();

        // All four bar buttons go to onClick, which tells them apart by view id.
        barLayout.findViewById(R.id.editor_saveas).setOnClickListener(this);
        barLayout.findViewById(R.id.editor_save).setOnClickListener(this);
        barLayout.findViewById(R.id.editor_cancel).setOnClickListener(this);
        barLayout.findViewById(R.id.editor_delete).setOnClickListener(this);

        nameEdit = (EditText) barLayout.findViewById(R.id.editor_name);
        nameEdit.setOnFocusChangeListener(nameFocusListener);

    }

    public interface EditorCallback {
        void onShown();

        void onSave(ProfileInfo profile, boolean addNew, Bitmap thumbnail);

        void onDeleted();

        void cancel();
    }

    /**
     * The widgets are cleared before the callback runs, so the callback sees an empty editor with
     * no profile bound.
     */
    final void cancelEditing() {
        clearWidgets();
        callback.cancel();

        hide();
    }

    /**
     * Removes each view and empties the list together, keeping widgets and contentLayout in step;
     * unbinding the profile makes saveProfile fail until bindProfile runs again.
     */
    private void clearWidgets() {
        for (EditorWidget widget : widgets) {
            contentLayout.removeView(widget.getView());
        }

        widgets.clear();

        profileHolder.setProfile(null);
    }

    final void deleteProfile() {

        clearWidgets();

        callback.onDeleted();

        hide();
    }

    /**
     * Borders are hidden only while the content is drawn, so the thumbnail shows the widgets
     * without editor frames.
     */
    private Bitmap captureThumbnail() {
        for (EditorWidget widget : widgets) {
            widget.setBorderVisible(false);
        }

        Bitmap bmp = GamepadUtil.getViewBitmap(contentLayout);

        for (EditorWidget widget : widgets) {
            widget.setBorderVisible(true);
        }
        return bmp;
    }

    private void bindAddButton() {

        addButton.setOnDragListener(addButtonDragListener);
        addButton.setOnClickListener(addButtonClickListener);
    }

    /**
     * Back is routed through the cancel button so it gets the same confirmation dialog; returning
     * true marks the key as handled only while the editor is visible.
     */
    public boolean onBackPressed() {
        logger.trace("Editor::onBackPressed");
        if (isShown()) {
            ((ImageView) barLayout.findViewById(R.id.editor_cancel)).performClick();
            return true;
        }
        return false;
    }

    /**
     * A wizard with no existing widget is the flow for adding a new one; bind is called after
     * show.
     */
    public void showAddWidget() {
        currentDialog = new WizardDialog(context, this, handler);
        currentDialog.show();
        currentDialog.bind(null);
    }

    /**
     * Undoes the constructor's wiring: it drops the bar and name listeners and the callback,
     * removes every widget view, and removes the overlay from its parent.
     */
    public void destroy() {
        barLayout.setOnTouchListener(null);
        nameEdit.setOnFocusChangeListener(null);

        this.callback = null;
        contentLayout.removeAllViews();
        parentLayout.removeView(editorView);
        parentLayout = null;
    }

    /**
     * Lets each widget recompute its size into its current params and sets them back, so the view
     * is measured again. An open wizard is shown again first.
     */
    public void relayoutWidgets() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.show();
        }
        for (EditorWidget widget : widgets) {
            View v = widget.getView();
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            widget.layout(params);
            v.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {

        // The save choice depends on the name field: a non-empty name leads to the named save (2),
        // an empty one to the unnamed save (3).
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // action ids: 1 save as new, 2 save named, 3 save unnamed, 4 cancel, 5 delete
        switch (v.getId()) {
            case R.id.editor_cancel:
                logger.debug("Editor::onClick CANCEL");
                showActionDialog(v.getId(), 4);

                break;

            case R.id.editor_save: {
                logger.debug("Editor::onClick SAVE");
                String profileName = nameEdit.getText()
                                             .toString();
                if (!TextUtils.isEmpty(profileName)) {
                    showActionDialog(v.getId(), 2);
                } else {
                    showActionDialog(v.getId(), 3);
                }
            }
                break;

            case R.id.editor_saveas:
                logger.debug("Editor::onClick SAVEAS");
                showActionDialog(v.getId(), 1);
                break;

            case R.id.editor_delete:
                logger.debug("Editor::onClick DELETE");
                showActionDialog(v.getId(), 5);
                break;

        }

        // The soft keyboard is hidden after any bar click, including clicks that match no case.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

    }

    /**
     * The widget goes into the list and the layout in the same call, keeping both in step.
     * WRAP_CONTENT params are replaced by the widget's own layout before the view is added.
     */
    private void addWidgetView(WidgetInfo info) {
        info = copyWidgetInfo(info);
        EditorWidget w = new EditorWidget(this, contentLayout);
        w.attach(profileHolder, info);
        widgets.add(w);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        w.layout(params);
        contentLayout.addView(w.getView(), params);
    }

    public int getGridSize() {
        return gridSize;
    }

    public void hide() {
        logger.trace("EditorBar::hide");
        editorView.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return editorView.isShown();
    }

    /**
     * Builds a new info of the editor type matching the device type; any other type throws.
     * bindProfile only passes these six types, so profiles loaded there never reach the default
     * branch.
     */
    private WidgetInfo copyWidgetInfo(WidgetInfo src) {
        WidgetInfo dest = null;

        switch (src.getDeviceType()) {
            case NUMERICKEYPAD:
                dest = new EditorNumericKeypadInfo((NumericKeypadInfo) src);
                break;
            case BUTTON:
                dest = new EditorButtonInfo((ButtonInfo) src);
                break;
            case JOYSTICK:
                dest = new EditorJoystickInfo((JoystickInfo) src);
                break;
            case SCROLLBAR:
                dest = new EditorScrollbarInfo((ScrollbarInfo) src);
                break;
            case SCROLLWHEEL:
                dest = new EditorScrollWheelInfo((ScrollWheelInfo) src);
                break;
            case TRACKPOINT:
                dest = new TrackPointInfo((TrackPointInfo) src);
                break;
            default:
                throw new IllegalArgumentException("invalid widget type: " + src.getDeviceType());
        }
        return dest;
    }

    /**
     * Requires bindProfile to have run, since builtIn, the name and the widgets come from it and
     * onShown is called here.
     */
    public void show(boolean addProfile) {
        logger.trace("EditorBar::show");

        SharedPreferences prefs = AppConfig.getPreferences(context);

        // On the first show only, a message is sent to the handler and the flag is stored, so
        // later shows skip it.
        if (prefs.getBoolean("XPAD_EDIT_FIRST_RUN", true)) {
            Message edit_message = handler.obtainMessage(508);
            edit_message.arg1 = 3;
            edit_message.arg2 = 0;
            handler.sendMessage(edit_message);

            prefs.edit()
                 .putBoolean("XPAD_EDIT_FIRST_RUN", false)
                 .commit();
        }

        // The overlay is made visible and moved above its siblings before the callback, so onShown
        // sees the editor on top.
        editorView.setVisibility(View.VISIBLE);
        contentLayout.requestFocus();
        // force to bring this view to front
        editorView.bringToFront();
        callback.onShown();

        this.addProfile = addProfile;

        // A new profile can only be saved or cancelled, since save-as and delete make no sense
        // before a first save. The name field gets focus and the keyboard so a name can be typed
        // straight away.
        if (addProfile) {
            ((ImageView) barLayout.findViewById(R.id.editor_save)).setVisibility(View.VISIBLE);
            ((ImageView) barLayout.findViewById(R.id.editor_saveas)).setVisibility(View.GONE);
            ((ImageView) barLayout.findViewById(R.id.editor_cancel)).setVisibility(View.VISIBLE);
            ((ImageView) barLayout.findViewById(R.id.editor_delete)).setVisibility(View.GONE);
            nameEdit.setEnabled(true);

            nameEdit.requestFocus();
            // emulate users pop up the keyboard by tapping an EditText to let user able to type a
            // name immediately
            InputMethodManager imm = (InputMethodManager) nameEdit.getContext()
                                                                  .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameEdit, 0);
        } else {

            // builtIn comes from bindProfile, so bindProfile must run before show. A built-in
            // profile cannot be saved over, deleted or renamed; only save-as and cancel remain.
            if (builtIn) {
                ((ImageView) barLayout.findViewById(R.id.editor_save)).setVisibility(View.GONE);
                ((ImageView) barLayout.findViewById(R.id.editor_delete)).setVisibility(View.GONE);
                nameEdit.setEnabled(false);
            } else {
                ((ImageView) barLayout.findViewById(R.id.editor_save)).setVisibility(View.VISIBLE);
                ((ImageView) barLayout.findViewById(R.id.editor_delete)).setVisibility(View.VISIBLE);
                nameEdit.setEnabled(true);
            }

            ((ImageView) barLayout.findViewById(R.id.editor_saveas)).setVisibility(View.VISIBLE);
            ((ImageView) barLayout.findViewById(R.id.editor_cancel)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does not clear earlier widgets, so it relies on the previous session ending through save,
     * cancel or delete. The profile must be non-null, because its title and widget list are read.
     */
    public void bindProfile(ProfileInfo p, boolean builtIn) {
        logger.trace("Editor::bindProfile");
        this.profileHolder.setProfile(p);
        this.builtIn = builtIn;

        nameEdit.setText(p.getTitle());
        for (WidgetInfo c : p.getWidgetList()) {
            switch (c.getDeviceType()) {
                case BUTTON:
                case JOYSTICK:
                case NUMERICKEYPAD:
                case SCROLLBAR:
                case SCROLLWHEEL:
                case TRACKPOINT:
                    addWidgetView(c);
                    break;
                default:
                    // Unsupported widget types are logged and left out, so saving afterwards drops
                    // them from the profile.
                    logger.info("Editor::bindProfile widget dropped:" + c);
                    break;
            }
        }

    }

    /**
     * Keeps the widget object, and so its place in widgets, but rebuilds its view from the new
     * info in the old position. The size is recomputed and then clamped, so a widget that grew
     * stays inside the content area.
     */
    public void replaceWidget(EditorWidget w, WidgetInfo info) {
        View old = w.getView();
        contentLayout.removeView(old);

        RelativeLayout.LayoutParams params = (LayoutParams) old.getLayoutParams();
        w.destroy();
        w.attach(profileHolder, info);
        old = w.getView();
        w.layout(params);
        w.clampToParent(params, contentLayout);
        contentLayout.addView(old, params);
    }

    public void addWidgetInfo(WidgetInfo info) {
        logger.trace("Editor::addWidgetInfo v:" + info);
        addWidgetView(info);
    }

    /**
     * The widget is told it is hidden before its view is removed, and the list entry is removed
     * with the view to keep both in step.
     */
    public void removeWidget(EditorWidget widget) {
        widget.onHide(profileHolder);
        contentLayout.removeView(widget.getView());

        widgets.remove(widget);
    }

    /**
     * The button id picks the dialog. For save and save-as, actionId decides the title, message
     * and whether the name field is shown, and it is passed on to the save listener.
     */
    private void showActionDialog(int id, int actionId) {

        AlertDialog.Builder builder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        AlertDialog mAlertDialog;

        switch (id) {

            case R.id.editor_cancel:

                builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                       .setTitle(R.string.xpad_editor_cancel_dlg_title)
                       .setMessage(R.string.xpad_editor_cancel_dlg_content)
                       .setPositiveButton(R.string.ok_button, new ConfirmCancelListener(this))
                       .setNegativeButton(R.string.cancel_button, new KeepEditingListener(this));

                mAlertDialog = builder.create();
                mAlertDialog.show();
                break;

            case R.id.editor_delete:

                builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                       .setTitle(R.string.xpad_profile_delete_this_dialg)
                       .setPositiveButton(R.string.xpad_profile_delete_dialg_btnDelete, new ConfirmDeleteListener(this))
                       .setNegativeButton(R.string.xpad_profile_delete_dialg_btnCancel, new KeepProfileListener(this));

                mAlertDialog = builder.create();
                mAlertDialog.show();

                break;

            case R.id.editor_saveas:
            case R.id.editor_save:
                View view = inflater.inflate(R.layout.xpad_editor_save_dialog, null);
                EditText editText = (EditText) view.findViewById(R.id.profile_name);
                ImageView imageView = (ImageView) view.findViewById(R.id.profile_thumbnail);

                editText.setFilters(GamepadUtil.createNameFilters());

                // The thumbnail is captured before the dialog opens; the same bitmap goes to the
                // save listener and to the dismiss listener.
                Bitmap bitmap = captureThumbnail();
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

                AlertDialog dialog = new AlertDialog.Builder(context).create();

                switch (actionId) {
                    // For a named save the field is filled but hidden, so the save listener still
                    // reads the current name without asking for one.
                    case 2:
                        editText.setText(nameEdit.getText()
                                                 .toString());
                        editText.setVisibility(View.GONE);
                        dialog.setTitle(R.string.xpad_edit_profile_name_dialog_title);
                        break;
                    case 1:
                        dialog.setTitle(R.string.xpad_edit_profile_name_dialog_title_new);
                        dialog.setMessage(dialog.getContext()
                                                .getString(R.string.xpad_edit_profile_name_dialog_desc_new));
                        break;

                    case 3:
                        dialog.setTitle(R.string.xpad_edit_profile_name_dialog_title);
                        dialog.setMessage(dialog.getContext()
                                                .getString(R.string.xpad_edit_profile_name_dialog_desc_new));
                        break;
                }

                dialog.setView(view);

                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                 dialog.getContext()
                                       .getString(R.string.xpad_edit_profile_name_dialog_btnsave),
                                 new EditorTextDialogListener(this, actionId, editText, bitmap));

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                 dialog.getContext()
                                       .getString(R.string.cancel_button),
                                 new EditorDialogCancelListener(this));

                dialog.setOnDismissListener(new EditorDismissListener(this, bitmap, imageView));
                dialog.setOnShowListener(new EditorShowListener(this, editText));
                // Disables saving whenever the dialog's name field becomes empty.
                editText.addTextChangedListener(new ProfileNameWatcher(this, editText, dialog));
                dialog.show();

                break;
        }
    }

    /**
     * The wizard works on a copy, so changes made in the dialog stay out of the widget's own info.
     */
    public void editWidget(EditorWidget w) {
        WidgetInfo info = copyWidgetInfo(w.getInfo());
        openWidgetDialog(w, info);
    }

    public void openWidgetDialog(EditorWidget w, WidgetInfo info) {
        currentDialog = new WizardDialog(context, this, w, info, handler);
        currentDialog.show();
        currentDialog.bind(null);
    }

    /**
     * Replaces the profile's content with the current widgets and the screen size in dp, marks it
     * version 3.0, and sets the title from the name field.
     */
    void saveProfile(Bitmap thumb) {
        if (profileHolder.getProfile() == null) {
            throw new AssertionError();
        }

        // Kept in a local because clearWidgets below unbinds it from the holder.
        ProfileInfo profile = profileHolder.getProfile();

        profile.clearContent();

        DisplayMetrics displayMetrics = context.getResources()
                                               .getDisplayMetrics();
        profile.setVersion(3.0F);
        profile.setWidth(DisplayUtils.toDp(displayMetrics, displayMetrics.widthPixels));
        profile.setHeight(DisplayUtils.toDp(displayMetrics, displayMetrics.heightPixels));
        for (EditorWidget w : widgets) {
            // Layout is applied first so each info carries the widget's latest position when it is
            // added.
            w.applyLayout();
            profile.addDevice(w.getInfo());
        }

        clearWidgets();
        profile.setTitle(nameEdit.getText()
                                 .toString());

        callback.onSave(profile, addProfile, thumb);
        hide();
    }

    /**
     * An open wizard is dismissed instead of being saved. The bound profile is copied and the
     * current widget infos are added under the keys below.
     */
    public void saveState(Bundle outState) {
        logger.trace("Editor::onSaveInstanceState");
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        ProfileInfo current = new ProfileInfo(profileHolder.getProfile());
        for (EditorWidget w : widgets) {
            current.addDevice(w.getInfo());
        }

        outState.putSerializable("mCurrentProfileInfo", current);
        outState.putBoolean("isShown", isShown());
        outState.putBoolean("isAddProfile", addProfile);
        outState.putBoolean("mCurrentProfileBuiltIn", builtIn);
    }

    /**
     * Fixed at 60 px, independent of gridSize; used for both the background grid and position
     * snapping.
     */
    public int getSnapSize() {
        return 60;
    }
}
