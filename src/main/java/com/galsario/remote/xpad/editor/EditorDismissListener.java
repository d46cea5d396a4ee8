/*
 * When a dialog is dismissed, recycles the bitmap passed at construction (if there is one) and
 * clears the preview image view.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

class EditorDismissListener implements DialogInterface.OnDismissListener 
{
	final XpadEditor  			owner;
	final Bitmap 				bitmap;
	final ImageView				previewView;

	EditorDismissListener(
			XpadEditor 	target, 
			Bitmap 		bitmap,
			ImageView 	view) 
	{
		owner = target;
		this.bitmap = bitmap;
		this.previewView = view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		if (bitmap != null)
			bitmap.recycle();
		// Runs even when the bitmap is null, so the view drops any drawable it still shows.
		previewView.setImageDrawable(null);
	}
}
