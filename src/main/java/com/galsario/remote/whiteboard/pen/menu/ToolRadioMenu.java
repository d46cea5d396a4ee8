/*
 * Keeps a pen color chosen in one radio group and maps each color name in the resource table to
 * its drawing value and toolbar pen icon. The constructor builds the options once into a map keyed
 * by name. bind attaches a ToolCheckListener that updates selectedIndex. load reads the index from
 * preferences and applies its color to the shape. refresh checks the matching button and sets the
 * toolbar icon, and save writes the index back.
 */
package com.galsario.remote.whiteboard.pen.menu;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

public class ToolRadioMenu extends RadioMenu {

	/**
	 * Keyed by color name, so two equal names share one entry.
	 */
	protected HashMap<String, ToolOption> options;

	public ToolRadioMenu(Resources resources, String prefKey, int defaultIndex) {
		super(resources, prefKey, defaultIndex);
		buildOptions();
	}

	ToolOption findOption(String colorName) {
		// The zero placeholder is returned only while options is unset; otherwise the map result
		// replaces it, which is null for an unknown name.
		ToolOption result = new ToolOption(0, 0);
		if (options != null) {
			result = options.get(colorName);
		}
		return result;
	}

	public class ToolOption {
		public int colorValue;

		public int iconRes;

		public ToolOption(int mColorValue, int mIconRes) {
			this.colorValue = mColorValue;
			this.iconRes = mIconRes;
		}
	}

	private void buildOptions() {

		if (options != null)
			return;

		options = new HashMap<String, ToolOption>();

		int index = 0;
		for (String name : colorNames()) {
			// For example, the fourth name takes entry 3 of both the value and icon tables.
			index = colorNames().indexOf(name);
			options.put(name, new ToolOption(colorValues().get(index),
					toolIcons().get(index)));
		}
	}

	/**
	 * Five pen icons, one per color, in the same order as the color name table.
	 */
	protected List<Integer> toolIcons() {
		return toIntList(new int[] {
				R.drawable.wb_toolbar_pen_red_selector,
				R.drawable.wb_toolbar_pen_yellow_selector,
				R.drawable.wb_toolbar_pen_blue_selector,
				R.drawable.wb_toolbar_pen_green_selector,
				R.drawable.wb_toolbar_pen_black_selector });
	}

	protected List<String> colorNames() {
		String[] colorNames = resources
				.getStringArray(R.array.wb_pen_color_name_table);
		return new SafeArrayList<String>(Arrays.asList(colorNames));
	}

	protected List<Integer> colorValues() {
		return toIntList(resources
				.getIntArray(R.array.wb_pen_color_value_table));
	}

	/**
	 * Linear search; returns 0 when no name matches.
	 */
	final int indexOfTool(String boxValue) {
		int result = 0;
		for (int i = 0; i < colorNames().size(); i++) {
			if (colorNames().get(i).equals(boxValue)) {
				result = i;
				break;
			}
		}
		return result;
	}

	@Override
	public void bind(RadioGroup group, Shape model, WBMenuPreview wbPreview,
			BaseToolMenu wbMenu) {

		radioGroup = group;

		if (radioGroup == null)
			return;

		radioGroup.setOnCheckedChangeListener(new ToolCheckListener(this, model,
				wbPreview, model, wbMenu, wbPreview));
	}

	@Override
	public int getSelectedValue() {
		// Returns the pen icon resource for the selected color.
		return findOption(colorNames().get(selectedIndex)).iconRes;
	}

	@Override
	public void refresh(BaseToolMenu wbMenu) {
		// radioGroup must already be bound here; findIdByTag returns 0 when no button matches.
		radioGroup.check(findIdByTag(radioGroup,
				colorNames().get(selectedIndex)));
		wbMenu.updateToolIcon(this.getSelectedValue());
	}

	@Override
	public void save(SharedPreferences prefs) {
		// Skips saving when bind never received a group.
		if (radioGroup == null || prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(prefKey, selectedIndex);

		editor.commit();
	}

	@Override
	public void load(SharedPreferences prefs, Shape model) {
		if (prefs == null || model == null)
			return;

		selectedIndex = prefs.getInt(prefKey, defaultIndex);

		// A stored index outside the table, such as 7 with five names, falls back to defaultIndex.
		if (this.isIndexOutOfBounds(colorNames().size(), selectedIndex)) {
			selectedIndex = defaultIndex;
		}

		model.setColor(findOption(colorNames().get(selectedIndex)).colorValue);
	}

}
