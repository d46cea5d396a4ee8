/*
 * Builds a read-only dialog listing, for each built-in profile from ProfileManager, the icon and
 * name of every BUTTON-type widget in it. onCreate walks the profiles, turns each button into an
 * IconLabel and hands one Section per profile to addSection. addSection inflates a titled table
 * for the section and appends it to shortcutList. shortcutList is only assigned in onCreate, so
 * addSection must not run before it.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.remote.xpad.DrawableResolver;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.b.IconLabel;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

public class DefaultShortcutsDialog extends AlertDialog {
    public DefaultShortcutsDialog(Context context) {
        super(context);

        // Resolves the drawable ids of the buttons' foreground-up resource names later in
        // onCreate.
        resources = new DrawableResolver(context);
    }

    private LinearLayout shortcutList;
    private DrawableResolver resources;

    /**
     * One titled group of shortcuts, whose items keep the order in which the widgets were read.
     */
    class Section {
        public String title;
        public IconLabel[] items;

        public Section(String aTitle, IconLabel[] aItems) {
            title = aTitle;
            items = aItems;
        }
    }

    private void addSection(Section aSection) {
        View sectionView = getLayoutInflater().inflate(R.layout.xpad_default_shortcuts_view_layout, null);

        ((TextView) sectionView.findViewById(R.id.profile_title)).setText(aSection.title);

        TableLayout shortcutTable = (TableLayout) sectionView.findViewById(R.id.profile_shortcuts_table);

        int shortcutCount = aSection.items.length;
        // Lays items out two per row. With 5 items, i takes 0, 2 and 4, giving rows (0,1), (2,3)
        // and (4) alone. An empty array yields the title with no rows.
        for (int i = 0; i < shortcutCount; i += 2) {
            TableRow row = new TableRow(getContext());

            LinearLayout rowView = (LinearLayout) getLayoutInflater().inflate(R.layout.xpad_default_shortcuts_row_layout, null);

            ((ImageView) rowView.findViewById(R.id.shortcut_left_icon)).setImageResource(aSection.items[i].iconRes);
            ((TextView) rowView.findViewById(R.id.shortcut_left_text)).setText(aSection.items[i].label);

            // With an odd count the last item has no partner, so the right icon and text are set
            // to GONE rather than left blank.
            if ((i + 1) < shortcutCount) {
                ((ImageView) rowView.findViewById(R.id.shortcut_right_icon)).setImageResource(aSection.items[i + 1].iconRes);
                ((TextView) rowView.findViewById(R.id.shortcut_right_text)).setText(aSection.items[i + 1].label);
            } else {
                ((ImageView) rowView.findViewById(R.id.shortcut_right_icon)).setVisibility(View.GONE);
                ((TextView) rowView.findViewById(R.id.shortcut_right_text)).setVisibility(View.GONE);
            }

            row.addView(rowView);
            shortcutTable.addView(row);
        }

        shortcutList.addView(sectionView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View contentView = getLayoutInflater().inflate(R.layout.gamepad_default_shortcuts_dialog, null);

        shortcutList = (LinearLayout) contentView.findViewById(R.id.xpad_default_profile_shortcuts_list);

        for (ProfileManager.ProfileItem item : ProfileManager.getBuiltinItems()) {
            List<IconLabel> buttonNames = new ArrayList<IconLabel>();

            for (WidgetInfo button : item.getData().getWidgetList()) {
                // Only BUTTON widgets are listed; other device types in the profile are skipped.
                if (DeviceInfo.DeviceType.BUTTON == button.getDeviceType()) {
                    String resourceName = button.getForegroundUp();
                    buttonNames.add(new IconLabel(resources.getDrawableId(resourceName), button.getName()));
                }
            }

            addSection(new Section(item.getData().getTitle(), buttonNames.toArray(new IconLabel[buttonNames.size()])));
        }

        // setView is called before super.onCreate, where AlertDialog lays out its content.
        setView(contentView);

        super.onCreate(savedInstanceState);
    }
}
