/*
 * Hosts a multi-page wizard that either adds a new widget to an XpadEditor or edits an existing
 * one, showing one WizardPage per flipper page. bindArguments picks the first page layout from the
 * mode and, when editing, from the widget's device type. Each time a page is shown,
 * WizardPageFactory builds the matching page object, which receives the current widget, the
 * editor's grid size and the handler, and the navigation buttons are set from the page's result
 * code. Moving forward or back first copies the page's widget into the dialog's widget field, and
 * saveWidget hands that widget to the editor as an addition or a replacement.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsario.remote.xpad.editor.EditorWidget;
import com.galsario.remote.xpad.editor.XpadEditor;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.ChooserWizardPage;
import com.galsario.remote.xpad.wizard2.JoystickWizard;
import com.galsario.remote.xpad.wizard2.JoystickWizardPage;
import com.galsario.remote.xpad.component.binding.ButtonIconDialog;
import com.galsario.remote.xpad.component.binding.ComponentSelectDialog;
import com.galsario.remote.xpad.component.binding.KeyComponentWizard;
import com.galsario.remote.xpad.component.binding.NumericKeypadDialog;
import com.galsario.remote.xpad.component.binding.XpadWizardKeysChooseCombination;
import com.galsario.remote.xpad.wizard.appearance.KeyCombinationPage;
import com.galsario.remote.xpad.wizard.appearance.MouseAppearancePage;
import com.galsario.remote.xpad.wizard.appearance.MouseTypePage;
import com.galsario.remote.xpad.wizard.appearance.ScrollWidgetWizard;
import com.galsario.remote.xpad.wizard.appearance.TrackPointWizard;

import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WizardDialog extends FlipperDialog implements WizardPage.PageListener {

    private final static Logger log = LoggerFactory.getLogger("ST-View");

    private Button cancelButton = null;
    Button nextButton = null;
    private Button backButton = null;
    
    /**
     * Layout id of the first page chosen in bindArguments; the page with this id gets no Back
     * button. It is 0 when no start page was chosen.
     */
    private int initialLayoutId;
    
    public static class WizardPageFactory {
        /**
         * Maps a page layout id to the page class that drives it. An id not listed returns null,
         * and onFlipperPageShown then leaves the dialog with no current page. Each page starts
         * with a null listener, which the dialog sets afterwards.
         */
        public static WizardPage create(View aContentView, int aLayoutId, Context aContext) {

            WizardPage wizardPage = null;

            switch (aLayoutId) {
                case R.layout.xpad_wizard_select_component:
                    wizardPage = new ChooserWizardPage(aContentView, aLayoutId, null, aContext);
                    break;
                
                case R.layout.xpad_wizard_mouse_choose:
                    wizardPage = new MouseTypePage(aContentView, aLayoutId, null, aContext);
                    break;
                case R.layout.xpad_wizard_joystick_choose:
                    wizardPage = new JoystickWizardPage(aContentView, aLayoutId, null, aContext);
                    break;

                case R.layout.xpad_wizard_mouse_appearance_page:
                    wizardPage = new MouseAppearancePage(aContentView, aLayoutId, null, aContext);
                    break;

                case R.layout.xpad_wizard_keys_icon_page:
                    wizardPage = new ButtonIconDialog(aContentView, aLayoutId, null, aContext);
                    break;
                    
                case R.layout.xpad_wizard_select_key_numeric:
                    wizardPage = new ComponentSelectDialog(aContentView, aLayoutId, null, aContext);
                    break;
                case R.layout.xpad_wizard_joystick_appearance_page:
                    wizardPage = new JoystickWizard(aContentView, aLayoutId, null, aContext);
                    break;
                case R.layout.xpad_wizard_keys_appearance_page:
                    wizardPage = new KeyComponentWizard(aContentView, aLayoutId, null, aContext);
                    break;

                case R.layout.xpad_wizard_keys_combination_page:
                    wizardPage = new XpadWizardKeysChooseCombination(aContentView, aLayoutId, null, aContext);
                    break;

                case R.layout.xpad_wizard_mouse_combination_page:
                    wizardPage = new KeyCombinationPage(aContentView, aLayoutId, null, aContext);
                    break;
                case R.layout.xpad_wizard_numeric_appearance_page:
                    wizardPage = new NumericKeypadDialog(aContentView, aLayoutId, null, aContext);
                    break;
                case R.layout.xpad_wizard_trackpoint_appearance_page:
                    wizardPage = new TrackPointWizard(aContentView, aLayoutId, null, aContext);
                    break;
                case R.layout.xpad_wizard_scrollbar_appearance_page:
                    wizardPage = new ScrollWidgetWizard(aContentView, aLayoutId, null, aContext);
                    break;
            }

            return wizardPage;
        }
    }

    public enum WizardMode {
        ADD_WIZARD, EDIT_WIZARD,
    };
    private WizardMode mode = WizardMode.ADD_WIZARD;

    /** 
     * indicating the component to edit for a EDIT mode; null for ADD mode. 
     */
    private WidgetInfo widget;

    /**
     * The editor's on-screen widget that the edited result replaces; null in ADD mode.
     */
    private EditorWidget sourceWidget;
    
    /**
     * Null when the dialog is built with the one-argument constructor. In that case saveWidget
     * does nothing and pages keep their default step count.
     */
    private final XpadEditor editor;

    /**
     * The page object for the flipper page now shown; it is released and replaced on each page
     * change and on dismiss.
     */
    private WizardPage page;
    private Context context;    
    /**
     * Passed to every page so that notifyUpdate can post to it.
     */
    private Handler handler;
    
    public WizardDialog(Context context) {
        this(context, null, null);
    }

    public WizardDialog(Context aContext, XpadEditor aEditor, Handler aHandler) {
        super(aContext, R.style.ThemeLightDialog);
        // The context must be an Activity because it is cast to set the owner activity; any other
        // Context throws ClassCastException.
        this.setOwnerActivity((Activity) aContext);
        
        editor = aEditor;
        context = aContext;
        
        widget = null;
        mode = WizardMode.ADD_WIZARD;
        sourceWidget = null;
        handler = aHandler;
    }

    /**
     * Opens in EDIT mode for aComponent. aComponent must not be null, because bindArguments reads
     * its device type to pick the first page.
     */
    public WizardDialog(Context aContext, XpadEditor aEditor, EditorWidget aInput, WidgetInfo aComponent, Handler aHandler) {
        super(aContext, R.style.ThemeLightDialog);
        this.setOwnerActivity((Activity) aContext);
        
        editor = aEditor;
        context = aContext;
        
        widget = aComponent;
        mode = WizardMode.EDIT_WIZARD;
        sourceWidget = aInput;
        handler = aHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.xpad_wizard_frame;
    }

    /**
     * Runs from onContentChanged, so the buttons are found before any page is shown. All three
     * stay hidden until setupButtons decides which ones to show.
     */
    private void findButtons() {
        cancelButton = (Button) getContentView().findViewById(R.id.btn_cancel);
        nextButton = (Button) getContentView().findViewById(R.id.btn_next);
        backButton = (Button) getContentView().findViewById(R.id.btn_back);

        cancelButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    //
    // WizardDialog itself doesn't have any page specific input component to
    // validate. Let the page do it.
    //
    private boolean isPageValid() {
        return page.isValid();
    }

    /**
     * Pulls the page's widget into the dialog so that the next page, or saveWidget, works with the
     * latest edits. With no current page the field keeps its value.
     */
    private void syncWidget() {
        if (page == null) {
        	return;
        }
        
        widget = page.getWidget();
    }

    private void applyWindowSize() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current attributes so that only the width and height change.
        params.copyFrom(getWindow().getAttributes());
        
        int orientation = getContext().getResources().getConfiguration().orientation;
        
        int paramWidth = (int) getContext().getResources().getDimension(R.dimen.oobe_bg_width);
        int paramHeight = (int) getContext().getResources().getDimension(R.dimen.oobe_bg_height);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Clamps the dimension resources to the display. If oobe_bg_width resolves to 800 px on a
        // screen 720 px wide, the dialog gets 720.
        if (paramWidth > width)
            paramWidth = width;

        if (paramHeight > height)
            paramHeight = height;

        params.width = paramWidth;
        params.height = paramHeight;
        
        getWindow().setAttributes(params);
    }
    
    private void showInvalidItemWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Warning").setCancelable(false).setMessage("Please choose a valid item!")
                .setNegativeButton("ok", new ButtonEditorCancelListener(this));
        builder.create().show();
    }

    //
    // Actions on user interaction with the wizard dailog : switch page,
    // finish, cancel
    //

    /**
     * Show a subordinate wizard page.
     * 
     * @param pageLayoutId
     *            The layout id of the page to show in the editor wizard dialog.
     */
    final void showPage(int pageLayoutId) {

        //
        // A page could only pass validation or no page.
        //
        if (isPageValid()) {
            // The widget is taken from the current page before the new page is added, so the page
            // shown next is given the updated widget.
            syncWidget();

            addFlipperPage(pageLayoutId);
            switchNextPage();
        } else {
            showInvalidItemWarning();
        }
    }

    /**
     * Save current widget into layer.
     * 
     * This function assumes current page is valid.
     */
    final void saveWidget() {
        // Takes the last page's widget first. Nothing is saved when there is no widget or no
        // editor.
        syncWidget();
        
        if (null == widget || null == editor) {
            return;
        }

        // ADD appends the widget to the editor, while EDIT swaps it in for sourceWidget.
        if (WizardMode.ADD_WIZARD == mode) {
            editor.addWidgetInfo(widget);
        } else if (WizardMode.EDIT_WIZARD == mode) {
            editor.replaceWidget(sourceWidget, widget);
        }
    }

    /**
     * Remove the current page and go back to the previous one.
     */
    final void finishEdit() {
        // Syncing before the page is removed keeps the edits made on the page being left.
        syncWidget();
        
        removeFlipperPage();
        switchPreviousPage();
    }

    @Override
    public void dismiss() {
        // Releases the current page, which also dismisses any dialog that page still shows, before
        // the wizard closes.
        if (page != null) {
            page.release();
        }
        super.dismiss();
    }
    
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        log.trace("SessionHintDialog::onContentChanged");

        findButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("SessionHintDialog::onCreate");

        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        log.trace("SessionHintDialog::onStart");
        // The title is the same for every page and is set each time the dialog starts, before
        // super.onStart.
        TextView titleView = (TextView)findViewById(R.id.wizzard_title);
        titleView.setText(R.string.xpad_wizard_select_title);
        super.onStart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        log.trace("SessionHintDialog::onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        log.trace("SessionHintDialog::onSaveInstanceState");
        return super.onSaveInstanceState();
    }

    @Override
    public void show() {
        super.show();
        // Sizing runs after super.show, once the window exists.
        applyWindowSize();
    }

    @Override
    public void bindArguments(Bundle aArguments) {
        log.trace("SessionHintDialog::onBind args:" + aArguments);

        int startPageId = 0;

        // The first page is only built when the flipper is empty, so a later call on a populated
        // wizard changes nothing.
        if (getFlipperPageCount() == 0) {
            if (WizardMode.ADD_WIZARD == mode) {
                startPageId = R.layout.xpad_wizard_select_component;
            } else if (WizardMode.EDIT_WIZARD == mode) {
                // Edit mode opens on the appearance or choice page for the widget's type. A type
                // outside these cases leaves startPageId at 0.
                switch (widget.getDeviceType()) {
                    case NUMERICKEYPAD:
                    	startPageId = R.layout.xpad_wizard_numeric_appearance_page;
                        break;
                    case BUTTON:
                        // for checking the keys action is mouse action or not
                        startPageId = R.layout.xpad_wizard_keys_combination_page;
                        // A BUTTON whose actions include any mouse event opens on the mouse
                        // combination page instead of the keys combination page.
                        if(true == hasMouseAction(widget))
                        {
                        	startPageId = R.layout.xpad_wizard_mouse_combination_page;
                        }
                        break;
                    case JOYSTICK:
                        startPageId = R.layout.xpad_wizard_joystick_choose;
                        break;
                    case TRACKPOINT:
                    	startPageId = R.layout.xpad_wizard_trackpoint_appearance_page;
                        break;
                    case SCROLLWHEEL:
                    case SCROLLBAR:
                    	startPageId = R.layout.xpad_wizard_scrollbar_appearance_page;
                        break;
                }
            }

            // With startPageId at 0 no page is added, but initialLayoutId is still set to 0.
            if (startPageId > 0)
            {
                addFlipperPage(startPageId);
            }
            initialLayoutId = startPageId;
        }

    }

    @Override
    protected void onFlipperPageShown(View aPageView, int aPageSequence) {
        super.onFlipperPageShown(aPageView, aPageSequence);

        if (page != null) {
            page.release();
        }
        // The old page is released before a new one is looked up, so page is null whenever the
        // shown layout has no page class.
        page = null;

         if (aPageView != null) {
            // The value delivered as aPageSequence is used as the layout id that selects the page
            // class.
            WizardPage wizardPage = WizardPageFactory.create(aPageView, aPageSequence, context);
            if (wizardPage != null) {
                page = wizardPage;
            	page.setListener(this);
            	
            	//Add Step Count from Editor Component Size
	        	 if(null != editor)
                {
	        		// The step count defaults to 5 in WizardPage and is replaced with the editor's
	        		// grid size only when an editor exists.
	        		page.setStepCount(editor.getGridSize());
                }
	        	 
	        	page.setHandler(handler);
	        	page.bind(getContext());
	        	setupButtons(page);
        	 	
	        	// The widget is set after bind and setupButtons. The refresh flag is true only in
	        	// EDIT mode, so only an edited widget is redrawn into the page.
	        	page.setWidgetAndRefresh(widget, (mode == WizardMode.EDIT_WIZARD));
            }
        }
    }

    private void setupButtons(WizardPage aPage) {
        if (aPage == null)
            return;

        // The page's result code picks the button set. Any value other than -1 or 0 is handed to
        // ButtonEditorItemListener as the target for Next.
        int rc = aPage.getResultCode();

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new ButtonEditorDismissListener(this));
        // Back always gets the apply listener, even when it is hidden below.
        backButton.setOnClickListener(new ButtonEditorApplyListener(this));

        // -1: no navigation buttons, 0: last page, anything else: another page follows
        switch (rc) {
            case -1:
                nextButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                break;
            case 0:
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                // On the last page Next acts as the save button. It is labelled as adding keys in
                // ADD mode and as done in EDIT mode.
                if(WizardMode.ADD_WIZARD == mode) {
                	nextButton.setText(nextButton.getResources().getString(R.string.xpad_wizard_add)
						+ " "
						+ nextButton.getResources().getString(R.string.xpad_component_keys));
                } else {
                	nextButton.setText(R.string.xpad_wizard_edit_done);
                }
                nextButton.setOnClickListener(new ButtonEditorSaveListener(this));
                break;
            default:
                nextButton.setText(R.string.button_next);
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                nextButton.setOnClickListener(new ButtonEditorItemListener(this, rc));
                break;
        }

        // The first page of this wizard has no Back button, whatever its result code.
        if(page.getLayoutId() == initialLayoutId)
        {
            backButton.setVisibility(View.GONE);
        }
        
        // The page receives Next only when Next is visible, so a page with result code -1 is never
        // given it.
        if (nextButton.getVisibility() == View.VISIBLE) {
            aPage.setButton(nextButton);
        }
    }

    private boolean hasMouseAction(WidgetInfo aComponent) {
        boolean rtn = false;
        
        if (null == aComponent) {
            return rtn;
        }
        List<ActionInfo> actionListTmp = aComponent.getActionList();
        if(null != actionListTmp)
        {
            // Returns true at the first event whose code kind is MOUSE. A null component or a null
            // action list counts as having no mouse action.
            for(ActionInfo item : actionListTmp)
            {
            	ActionInfo.Event[] events = item.getEvents();
                for(int i = 0; i < events.length; i++) {
                	
                    if(events[i].eCode.kind == EventCode.Kind.MOUSE)
                    {
                        return true;
                    }
                }
            }
        }
        return rtn;
    }
    //
    // WizardPage.PageListener implementation
    //
    @Override
    public void onNavigate(int pageNumber) {
        // Pages request navigation with a layout id, which goes through the same validity check
        // and widget sync as showPage.
        showPage(pageNumber);
    }
}
