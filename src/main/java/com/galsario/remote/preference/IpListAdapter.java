/*
 * Backs a list of manually added server addresses, each row showing host and port with a delete
 * button. The adapter shares its list object with ArrayAdapter, so reload and addDevice change the
 * displayed rows directly. Changes are stored through DatabaseHelper, which reload opens for the
 * current client id and release closes. Every successful change posts NotifySizeChangeRunnable to
 * the adapter's Handler. That runnable is built with this adapter, so it can reach the listener
 * set through setOnSizeChangeListener.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.bean.ServerAddress;
import com.galsario.remote.serverlist.DatabaseHelper;

import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpListAdapter extends ArrayAdapter<ServerAddress> {
	final static Logger logger=LoggerFactory.getLogger("ST-View");	
	/**
	 * List item view
	 */
    class IpItemView extends LinearLayout {
        private final TextView titleView;
        private final Button deleteButton;
        ServerAddress device;
        
        /**
         * The delete listener receives this row, so it can reach the bound address through device
         * and the adapter through getAdapter.
         */
        private View.OnClickListener deleteListener = new IpListItemDeleteListener(IpItemView.this);

        public IpItemView(Context context) {
            super(context);

            // Inflated without a parent, so the LayoutParams passed to addView below set the full
            // width and wrapped height.
            View advancedListItemView = LayoutInflater.from(context).inflate(R.layout.ip_list_items, null);

            titleView = (TextView)advancedListItemView.findViewById(R.id.ip_item_title);
            deleteButton = (Button)advancedListItemView.findViewById(R.id.advanced_del_btn);

            deleteButton.setOnClickListener(deleteListener);

            addView(advancedListItemView, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        }

        IpListAdapter getAdapter() {
            return IpListAdapter.this;
        }

        public void bind(IpListAdapter listAdapter, ServerAddress serverIp) {
            device = serverIp;
            String format = "[%s]:[%d]";
            String ipInfo = String.format(format, serverIp.getHost(), serverIp.getPort());
            titleView.setText(ipInfo);
        }
    }
    
    public interface OnSizeChangeListener {
    	public void onSizeChanged(int size);
    }
    
    OnSizeChangeListener sizeChangeListener = null;
    
    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
    	logger.trace("IpListAdapter::setOnSizeChangeListener listener:"+listener);
    	sizeChangeListener = listener;
    }
    
    final DatabaseHelper dbHelper = new DatabaseHelper();
    List<ServerAddress> items;
    /**
     * The Handler is bound to the looper of the thread that builds the adapter, so posted updates
     * run on that thread.
     */
    private final Handler handler = new Handler();
    private Runnable updateRunnable = new NotifySizeChangeRunnable(this);

	public IpListAdapter(Context context, int textViewResourceId, List<ServerAddress> objects) {
		super(context, textViewResourceId, objects);
		
		// Keeps the same list reference that ArrayAdapter displays, so edits to items are what the
		// list shows.
		items = objects;
	}
    
    /**
     * Recycled rows are reused as IpItemView; if bind throws, the error is logged and the row
     * keeps its previous text.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        IpItemView view;
        
        if (convertView == null){
        	view = new IpItemView(getContext());
        } else {
            view = (IpItemView)convertView;
        }
        
        try {
            view.bind(this, getItem(position));
        } catch (Exception e) {
        	logger.error("IpListAdapter::getView bind failed",e);
        }
            
        return view;
    }
    
    final void updateListView() {
    	logger.trace("IpListAdapter::updateListView");
    	handler.post(updateRunnable);
    }

	public void reload() {		
		logger.trace("IpListAdapter::onStart");
		
		// Cleared first so that repeated reloads do not duplicate rows.
		items.clear();	

		CloudAccess account = CloudAccess.getInstance(getContext());
		// No client id yet (not signed in): use the helper's own default account "".
		String clientId = account.getClientId();
		// The database is opened per client id, so each account sees only its own saved addresses.
		dbHelper.open(getContext(),	clientId != null ? clientId : "");
		List<ServerAddress> addresses = dbHelper.getAddedIps();
		// When the helper returns null, the list stays empty and no update is posted.
		if (addresses != null) {
			for (ServerAddress addr : addresses)
				items.add(addr);

			updateListView();
		}
	}
	
	public void release() {
		logger.trace("IpListAdapter::onStop");
		dbHelper.close();
	}

	/**
	 * Returns false for a null address or one that isSameAddress matches against the in-memory
	 * list; otherwise it stores, appends, posts an update and returns true.
	 */
	public boolean addDevice(ServerAddress serverAddress) {
		if (serverAddress == null)
			return false;

		for (ServerAddress addr : items) {
			if (addr.isSameAddress(serverAddress))
				return false;
		}

		// The address is written to the database before it joins the in-memory list.
		dbHelper.addAddedIp(serverAddress.getHost(), serverAddress.getPort());

		items.add(serverAddress);
		updateListView();
		
		return true;
	}

}
