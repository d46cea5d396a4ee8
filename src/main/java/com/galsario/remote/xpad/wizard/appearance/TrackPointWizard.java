/*
 * Wizard page for a track point widget. bind looks up the views, shows a red preview on the base
 * background, hooks up the skin listeners and fills the mode spinner. setWidgetAndRefresh loads
 * the name, preview, mode and sensitivity from the widget, and getWidget writes the name and
 * sensitivity back. The mode is written by the spinner listener when the selection changes, not in
 * getWidget. bind must run first.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackPointWizard extends WizardPage 
{
	private static final Logger 	logger = LoggerFactory.getLogger("ST-Xpad");
	
	private TextView 				titleView;
	private TextView 				nameView;
	private Spinner  				combinationSpinner;
	private SeekBar 				sensitivitySeekBar;
	/**
	 * Package-private so the skin click listeners can set its image.
	 */
	ImageView 						previewImage;
	private ImageView				defaultColorView;
	private ImageView				blueColorView;
	
	public TrackPointWizard(View container, int id, WizardPage.PageListener listener, Context context) 
	{
		super(container, id, listener, context);
	}

	private void bindViews(Context context) 
	{
		titleView 		= (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
		nameView 		= (TextView) view.findViewById(R.id.editor_component_name);
		previewImage 	= (ImageView) view.findViewById(R.id.editor_component_preview_key);
		defaultColorView= (ImageView) view.findViewById(R.id.editor_default_color);
		blueColorView	= (ImageView) view.findViewById(R.id.editor_blue_color);
		sensitivitySeekBar = (SeekBar) view.findViewById(R.id.editor_scrollbar_sens_seekbar);
		
		combinationSpinner = (Spinner) view.findViewById(R.id.editor_component_combination_selector);
		
		titleView.setText(R.string.xpad_wizard_define);
		
		// Preview shown before any widget is loaded; setWidgetAndRefresh later replaces the
		// foreground, while the base background stays.
		previewImage.setImageResource(R.drawable.csg_trackpoint_red);
		previewImage.setBackgroundResource(R.drawable.csg_trackpoint_base);
		
		// The default color view gets the red listener, so the default skin on this page is red.
		defaultColorView.setOnClickListener(new TrackPointRedClickListener(this));
		blueColorView.setOnClickListener(new TrackPointBlueClickListener(this));
		
		// Item positions in this array are passed as mode numbers by TrackPointModeListener.
		String[] combinationTexts = context.getResources().getStringArray(R.array.xpad_wizard_trackpoint_combination_texts);
		ArrayAdapter<String> 	combinationAdapter = new ArrayAdapter<String>(context, 
																		   android.R.layout.simple_spinner_item, 
																		   combinationTexts);
		
		combinationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		combinationSpinner.setAdapter(combinationAdapter);
		combinationSpinner.setOnItemSelectedListener(new TrackPointModeListener(this));
		
	}
	
	@Override
	protected void bind(Context context) 
	{
		bindViews(context);
	}
	
	@Override
	protected void refresh() 
	{
		titleView.setText(R.string.xpad_wizard_edit);
	}
	
	@Override
	protected WidgetInfo getWidget() 
	{
		// Only a TrackPointInfo is updated; a null or other widget is handed to the superclass
		// unchanged.
		if(this.widget instanceof TrackPointInfo)
			applyToTrackPoint((TrackPointInfo) this.widget);
		return super.getWidget();
	}

	@Override
	protected void setWidgetAndRefresh(WidgetInfo widget, 
			boolean sc_geometryChanged) 
	{
		super.setWidgetAndRefresh(widget, sc_geometryChanged);

		if(widget == null) 
			return;

		String sc_type 	= view.getResources().getString(R.string.xpad_wizard_define_trackpoint);
		
		// Unconditional cast, so a widget that is not a TrackPointInfo throws here.
		TrackPointInfo tmp= (TrackPointInfo) this.widget;
		String name			= tmp.getName();
		float sensitivity 	= tmp.getSensitivity();
		
		
		if(!sc_geometryChanged)
		{
			// When the geometry flag is false, the button label is rebuilt as the add text plus
			// the type; otherwise the label is kept, but the button is still enabled.
			button.setText(R.string.xpad_wizard_add);
			button.append(" " + sc_type);
		}
		button.setEnabled(true);
		titleView.append(" " + sc_type);
		
		// An empty or null name falls back to the type label.
		if(!TextUtils.isEmpty(name))
			this.nameView.setText(name);
		else
			this.nameView.setText(sc_type);

		// Looks up the drawable id for the widget's foreground-up resource name.
		previewImage.setImageResource(resources.getDrawableId(tmp.getForegroundUp()));
		
		// If this changes the selected item, the mode listener writes the same value back to the
		// widget.
		this.combinationSpinner.setSelection(tmp.getTpmode());
		// Sensitivity 1.0 to 2.0 maps to progress 0 to 100, one step per 0.01, e.g. 1.5 gives 50.
		// Values outside are clamped, and the result is rounded to the nearest step.
		if(1.0f > sensitivity)
		{
			sensitivitySeekBar.setProgress(0);
		}
		else if(2.0f < sensitivity) 
		{
			sensitivitySeekBar.setProgress(100);
		}
		else
		{
			// Example of rounding: 1.234 gives 23.4, which becomes 23.
			sensitivitySeekBar.setProgress(Math.round((sensitivity - 1.0f) * 100));
		}
	}

	private void applyToTrackPoint(TrackPointInfo target)
	{
		if(target == null)
			return;
		
		// The name comes from the view, which may hold the type-label fallback, so an unnamed
		// widget is saved under that label.
		target.setName(this.nameView.getText().toString());
		// Inverse of the load mapping: progress 50 gives 1.5. A loaded 1.234 comes back as 1.23,
		// and values outside 1.0 to 2.0 come back clamped.
		target.setSensitivity((sensitivitySeekBar.getProgress() / 100.0f + 1.0f));
	}
}
