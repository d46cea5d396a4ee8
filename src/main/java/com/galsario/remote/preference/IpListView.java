/*
 * ListView that owns an IpListAdapter and forwards reload, addDevice and release to it. The
 * adapter is created only inside setOnSizeChangeListener, so that method must be called before the
 * other three. Calling it again replaces the adapter with a new, empty Vector-backed one.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galsario.remote.bean.ServerAddress;

import java.util.Vector;

import jp.co.soliton.securedesktop.client.R;

public class IpListView extends ListView {
	
	private IpListAdapter adapter;

	public IpListView(Context context) {
		super(context);
	}
	
	public void setOnSizeChangeListener(IpListAdapter.OnSizeChangeListener listener) {
		adapter = new IpListAdapter(IpListView.this.getContext(), R.layout.ip_list_items, new Vector<ServerAddress>());
		adapter.setOnSizeChangeListener(listener);		
		this.setAdapter(adapter);		
	}
	
	public void release(){
		adapter.release();
	}

	public IpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IpListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void reload() {
		adapter.reload();		
	}
	
	public boolean addDevice(ServerAddress serverAddress) {
		return adapter.addDevice(serverAddress);				
	}

}
