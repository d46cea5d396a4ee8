/*
 * Key picker dialog that shows four tabs of key icons: letters, digits, function keys and arrow
 * keys. Each tab is a GridView filled from a KeyIcon array. The adapter stores each KeyIcon in its
 * cell's tag. A tap reads the tag back and reports it, together with the index set through
 * setSelectedIndex, to the ButtonSelectListener, and then the dialog closes. setSelectedIndex
 * therefore has to be called with a nonzero value before showing, or no selection is reported.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import java.util.Arrays;
import java.util.List;

import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.xpad.b.KeyIcon;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class JoystickKeyMapDialog extends AlertDialog implements
        AdapterView.OnItemClickListener {
    private final static Logger log = LoggerFactory.getLogger("ST-Xpad");

    private TabHost tabHost;
    /**
     * Receives the chosen key; it may be null, in which case a pick only closes the dialog.
     */
    protected ButtonSelectListener buttonSelectListener;
    private View tabHostView;
    /**
     * The slot the chosen key is reported for; 0 is treated as unset and suppresses the callback.
     */
    private int selectedIndex = 0;

    public interface ButtonSelectListener {
        public void onButtonSelected(int index, KeyIcon icon);
    }

    public JoystickKeyMapDialog(Context context, ButtonSelectListener listener) {
        super(context, R.style.ThemeLightDialog);
        this.buttonSelectListener = listener;
    }

    /**
     * Grid adapter that draws each KeyIcon as an image. It passes resource 0 to ArrayAdapter
     * because getView builds the views itself.
     */
    private class GridIconAdapter extends ArrayAdapter<KeyIcon> {

        public GridIconAdapter(Context context, int resource, List<KeyIcon> objects) {
            super(context, resource, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            log.trace("GamepadEditorButtonAddDialog::GridIconAdapter::getView position:" + position + " convertView:" + convertView);

            View view = null;
            // Fresh cells get a fixed scale type, wrap-content size and the released-button
            // background, plus the icon and the KeyIcon tag.
            if (convertView == null) {

                ImageView imageView = new ImageView(getContext());
                view = imageView;

                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setBackgroundResource(R.drawable.std_gp_bg_released);
                imageView.setImageResource(getItem(position).iconRes);
                imageView.setTag(getItem(position));
                
                // The joystick nub icon is drawn without the button background.
                if (getItem(position).iconRes == R.drawable.csg_joystick_nub) {
                    imageView.setBackgroundResource(0);
                }

            } else {
                // A recycled cell only gets its icon and tag replaced; the background and layout
                // stay as they were.
                view = (ImageView) convertView;
                ((ImageView) view).setImageResource(getItem(position).iconRes);
                view.setTag(getItem(position));
            }

            return view;

        }

    }

    private void setupTabs() {
        tabHost = (TabHost) tabHostView.findViewById(R.id.editor_key_button_tabhost);
        // setup must run before addTab on a TabHost that is not hosted by a TabActivity.
        tabHost.setup();

        tabHost.addTab(tabHost.newTabSpec("Alphabet").setIndicator(
                getContext().getString(R.string.xpad_editor_add_dlg_tab_a_z))
                .setContent(R.id.editor_button_add_tab_a_z));
        // Each grid is the content view of the tab just added, so content ids and grid ids match.
        GridView tabA_Z = (GridView) tabHostView.findViewById(R.id.editor_button_add_tab_a_z);
        tabA_Z.setAdapter(new GridIconAdapter(getContext(), 0, Arrays
                .asList(KeyIcon.letterKeys)));
        tabA_Z.setOnItemClickListener(this);

        tabHost.addTab(tabHost.newTabSpec("Number").setIndicator(
                getContext().getString(R.string.xpad_editor_add_dlg_tab_0_9))
                .setContent(R.id.editor_button_add_tab_0_9));
        GridView tab0_9 = (GridView) tabHostView.findViewById(R.id.editor_button_add_tab_0_9);
        tab0_9
                .setAdapter(new GridIconAdapter(getContext(), 0, Arrays
                        .asList(KeyIcon.digitKeys)));
        tab0_9.setOnItemClickListener(this);

        tabHost.addTab(tabHost.newTabSpec("Function").setIndicator(
                getContext().getString(R.string.xpad_editor_add_dlg_tab_f1_f12))
                .setContent(R.id.editor_button_add_tab_f1_f12));
        GridView tabF1_F12 = (GridView) tabHostView.findViewById(R.id.editor_button_add_tab_f1_f12);
        tabF1_F12.setAdapter(new GridIconAdapter(getContext(), 0, Arrays
                .asList(KeyIcon.functionKeys)));
        tabF1_F12.setOnItemClickListener(this);

        tabHost.addTab(tabHost.newTabSpec("Others").setIndicator(
                getContext().getString(R.string.xpad_editor_add_dlg_tab_others))
                .setContent(R.id.editor_button_add_tab_others));
        GridView tabOthers = (GridView) tabHostView.findViewById(R.id.editor_button_add_tab_others);
        tabOthers.setAdapter(new GridIconAdapter(getContext(), 0, Arrays
                .asList(KeyIcon.arrowKeys)));
        tabOthers.setOnItemClickListener(this);

        // The cancel button is looked up in the dialog's whole content, not inside the tab host
        // view.
        Button btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new KeyMapCancelListener(this));

        DisplayUtils.setTabTextSize(tabHost, 24f);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        log.trace("XpadJoystickKeyMapDialog::onCreate");

        // The content must be set before tabHostView and the grids are looked up in setupTabs.
        setContentView(R.layout.xpad_wizard_joystick_frame);
        tabHostView = findViewById(R.id.editor_key_button_tabhost);
        
        // A touch outside closes the dialog without reporting a key.
        this.setCanceledOnTouchOutside(true);

        setupTabs();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        log.trace("GamepadEditorButtonAddDialog::onItemClick position:" + position + " id:" + id);

        // The KeyIcon comes from the cell's tag, as set by the adapter, not from the position.
        KeyIcon info = (KeyIcon) view.getTag();

        if (buttonSelectListener != null && selectedIndex != 0) {
            buttonSelectListener.onButtonSelected(selectedIndex, info);
        }

        // The dialog closes after every tap, even when nothing was reported.
        dismiss();
    }
    
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
