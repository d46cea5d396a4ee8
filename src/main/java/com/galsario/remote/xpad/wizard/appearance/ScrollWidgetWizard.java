/*
 * Wizard page for a scrollbar or scroll wheel widget. setWidgetAndRefresh loads the widget's name,
 * sensitivity and skin into the views, and getWidget writes the name and sensitivity back before
 * returning it. The kind is decided only by whether the widget is an EditorScrollbarInfo; anything
 * else is treated as an EditorScrollWheelInfo. bind must run first, because it looks up every view
 * the other methods use.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorScrollWheelInfo;
import com.galsario.remote.xpad.editor.EditorScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollWidgetWizard extends WizardPage 
{
	private static final Logger 	logger = LoggerFactory.getLogger("ST-Xpad");
	
	private TextView 				titleView;
	private TextView 				nameView;
	private SeekBar 				sensitivitySeekBar;
	/**
	 * Package-private so listeners in this package can change the preview.
	 */
	ImageView 						previewImage;
	private ImageView				defaultColorView;
	private ImageView				blueColorView;
	
	public ScrollWidgetWizard(View container, int id, WizardPage.PageListener listener, Context context) 
	{
		super(container, id, listener, context);
	}

	private void bindViews(Context context) 
	{
		titleView 		= (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
		nameView 		= (TextView) view.findViewById(R.id.editor_component_name);
		sensitivitySeekBar = (SeekBar) view.findViewById(R.id.editor_scrollbar_sens_seekbar);
		previewImage 	= (ImageView) view.findViewById(R.id.editor_component_preview_key);
		defaultColorView= (ImageView) view.findViewById(R.id.editor_default_color);
		blueColorView	= (ImageView) view.findViewById(R.id.editor_blue_color);
		
		// Starts with the define text; refresh switches it to the edit text, and
		// setWidgetAndRefresh appends the type label to whichever is current.
		titleView.setText(R.string.xpad_wizard_define);
		
		defaultColorView.setOnClickListener(new DefaultSkinListener(this));
		blueColorView.setOnClickListener(new BlueSkinListener(this));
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
		// A null widget takes the wheel branch, where the null check returns at once. Any other
		// non-scrollbar type would fail the cast.
		if(this.widget instanceof EditorScrollbarInfo)
			applyToScrollbar((EditorScrollbarInfo) this.widget);
		else
			applyToScrollWheel((EditorScrollWheelInfo)this.widget);
		return super.getWidget();
	}

	@Override
	protected void setWidgetAndRefresh(
			WidgetInfo widget, 
			boolean sc_geometryChanged) 
    {
		super.setWidgetAndRefresh(widget, sc_geometryChanged);
		
		if(widget == null)
			return;
		
		// Default values; both branches below overwrite the type label, name, sensitivity and
		// skin.
		String sc_type 	= view.getResources().getString(R.string.xpad_wizard_define_wheel);
		String name 	= "";
		float sensitivity = 1.0f;

		int skinID = 0;
		String backgroundUp = "";
		if(this.widget instanceof EditorScrollbarInfo)
		{
			sc_type 	= view.getResources().getString(R.string.xpad_wizard_define_scrollbar);
			
			EditorScrollbarInfo tmp = (EditorScrollbarInfo)this.widget;
			name			= tmp.getName();
			sensitivity  	= tmp.getSensitivity();
			backgroundUp 	= tmp.getBackgroundUp();
			// The skin is chosen by a case-insensitive match on the up-background name:
			// "CSG_SCROLLBAR_BLUE" gives blue, while null, empty or any other name gives the
			// default drawable.
			if(!TextUtils.isEmpty(backgroundUp) && ("csg_scrollbar_blue".equalsIgnoreCase(backgroundUp)))
			{
				skinID = R.drawable.csg_scrollbar_bg_blue;
			}
			else
			{
				skinID = R.drawable.csg_scrollbar_bg_default;
			}
		}
		else
		{
			sc_type =  view.getResources().getString(R.string.xpad_wizard_define_wheel);
			
			EditorScrollWheelInfo tmp =  (EditorScrollWheelInfo)this.widget;
			sensitivity 	= tmp.getSensitivity();
			name			=  tmp.getName();
			backgroundUp	= tmp.getBackgroundUp();
			
			if(!TextUtils.isEmpty(backgroundUp) && "csg_scrollwheel_blue".equalsIgnoreCase(backgroundUp))
			{
				skinID = R.drawable.csg_scrollwheel_bg_blue;
			}
			else
			{
				skinID = R.drawable.csg_scrollwheel_bg_default;
			}
		}
		
		// When the geometry flag is false, the button label is rebuilt as the add text plus the
		// type. When it is true, the label is kept, but the button is still enabled.
		if(!sc_geometryChanged)
		{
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
		
		// Sensitivity 1.0 to 10.0 maps to progress 0 to 90, one step per 0.1, e.g. 2.5 gives 15.
		// Values outside are clamped, and values in range round to the nearest step.
		if(1.0f > sensitivity)
		{
			sensitivitySeekBar.setProgress(0);
		}
		else if(10.0f < sensitivity) 
		{
			sensitivitySeekBar.setProgress(90);
		}
		else
		{
			// Example of rounding: 3.14 gives 21.4, which becomes 21.
			sensitivitySeekBar.setProgress(Math.round((sensitivity - 1.0f) * 10));
		}
		
		this.previewImage.setImageResource(skinID);
	}

	
	private void applyToScrollbar(EditorScrollbarInfo target)
	{
		if(target == null)
			return;
		
		// The name comes from the view, which may hold the type-label fallback, so an unnamed
		// widget is saved under that label.
		target.setName(this.nameView.getText().toString());
		// Inverse of the load mapping: progress 15 gives 2.5. A loaded 3.14 therefore comes back
		// as 3.1, and values outside 1.0 to 10.0 come back clamped.
		target.setSensitivity(sensitivitySeekBar.getProgress() / 10.0f + 1.0f);
		
	}
	
	private void applyToScrollWheel(EditorScrollWheelInfo target)
	{
		if(target == null)
			return;
		
		target.setName(this.nameView.getText().toString());
		// Same mapping as the scrollbar: progress 0 gives 1.0 and progress 90 gives 10.0.
		target.setSensitivity(sensitivitySeekBar.getProgress() / 10.0f + 1.0f);
	}

}
