/*
 * Keeps a stroke width tied to a SeekBar and stored as an int in SharedPreferences. load reads the
 * width and sets it on the shape. bind sets the bar's maximum and attaches a WidthSeekListener,
 * which copies each progress change to the shape, the preview and value. refresh moves the bar to
 * value, and save writes value back.
 */
package com.galsario.remote.whiteboard.pen.menu;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SliderMenu {

	private static final Logger logger = LoggerFactory.getLogger("ST-WB");
	
	protected SeekBar seekBar;
	
	protected String prefKey;
	
	/**
	 * Current width, set by load and WidthSeekListener and read by refresh and save.
	 */
	protected int value;
	
	protected int defaultValue;
	
	/**
	 * Upper limit of the bar's range, applied to the bar in bind.
	 */
	protected int max;
	
	public SliderMenu(String prefKey, int defaultValue, int max) {
		this.prefKey = prefKey;
		this.defaultValue = defaultValue;
		this.max = max;
	}
	
	public void bind(SeekBar seekBar, Shape model, WBMenuPreview wbPreview, BaseToolMenu wbMenu) {		
		this.seekBar = seekBar;
		
		if (this.seekBar == null)
			return;
			
		this.seekBar.setMax(max);
		this.seekBar.setOnSeekBarChangeListener(new WidthSeekListener(this, model, wbPreview));
	}
	
	/**
	 * Unlike the radio menus, this saves even when bind received no SeekBar.
	 */
	public void save(SharedPreferences prefs) {
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(prefKey, value);
		
		editor.commit();
	}
	
	public void refresh(BaseToolMenu wbMenu) {
		// bind must have run first; a changed progress also reaches the listener, which passes the
		// width on to the shape and preview.
		seekBar.setProgress(value);
	}
	
	public void load(SharedPreferences prefs, Shape model) {
		if (prefs == null || model == null)
			return;
		
		value = prefs.getInt(prefKey, defaultValue);
		model.setStrokeWidth(value);
	}
	
	/**
	 * Applies each progress value as the shape's stroke width and redraws the preview; touch start
	 * and stop are ignored.
	 */
	protected class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
		
		private Shape model;
		private WBMenuPreview preview;
	
		public ProgressSeekListener(Shape model, WBMenuPreview preview) {
			this.model = model;
			this.preview = preview;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			model.setStrokeWidth(progress);
			preview.setPaintState(model);
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}	
	}

}
