/*
 * Copies the selected spinner position straight into the owner's TrackPointInfo as its mode, so
 * item order must match the mode numbers. Other widget types, and an empty selection, are ignored.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.view.View;
import android.widget.AdapterView;

import com.galsario.remote.xpad.profile.dao.TrackPointInfo;

class TrackPointModeListener implements AdapterView.OnItemSelectedListener
{
	final TrackPointWizard  	owner;
	
	TrackPointModeListener(TrackPointWizard target) 
	{
		owner = target;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> listView, View itemView, int pos, long id) 
	{
		if(owner.widget == null || !(owner.widget instanceof TrackPointInfo))
			return;
		
		((TrackPointInfo)owner.widget).setTpmode(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}
	
}
