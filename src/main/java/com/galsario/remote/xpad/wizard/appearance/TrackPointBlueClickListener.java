/*
 * On click, if the owner's widget is a TrackPointInfo, calls setSkin with the blue and base
 * resource names (the other two arguments null) and shows the blue drawable in the owner's preview
 * image.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.view.View;

import com.galsario.remote.xpad.profile.dao.TrackPointInfo;

import jp.co.soliton.securedesktop.client.R;

class TrackPointBlueClickListener implements View.OnClickListener
{
	final TrackPointWizard  	owner;

	TrackPointBlueClickListener(TrackPointWizard target)  
	{
		owner = target;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(owner.widget != null && owner.widget instanceof TrackPointInfo)
		{
			((TrackPointInfo)owner.widget).setSkin
			(
				"csg_trackpoint_blue", 
				null, 
				"csg_trackpoint_base", 
				null
				);
			owner.previewImage.setImageResource(R.drawable.csg_trackpoint_blue);
		}
	}

}
