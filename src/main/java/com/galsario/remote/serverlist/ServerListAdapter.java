/*
 * Displays server items as list rows, on top of the filtering and sorting in FilteredAdapter. The
 * constructor picks the sort order from the product policy. getView reuses or creates a
 * ServerItemView, marks whether it is the last row and binds it to the item at that position. Each
 * row wires its buttons to listener objects that read the row's owner, item and position fields.
 * collapseOthers clears the flag on every row but one and pushes a change through the shared
 * observable so the list is filtered, sorted and redrawn again.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.database.DataSetObservable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.policy.ProductPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListAdapter extends FilteredAdapter<ServerListItem> {
	/**
	 * Package-visible so the listener classes in this package log under the same tag.
	 */
	static final Logger LOG = LoggerFactory.getLogger("ST-Probe");

	/**
	 * Same collection handed to the superclass as its source, kept here for collapseOthers.
	 */
	Collection<ServerListItem> items;

	public interface OnItemEditListener {
		void onItemEdit(int position);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Package-visible because ServerItemEditClickListener calls it directly; while null, edits are
	 * not reported.
	 */
	OnItemEditListener positionListener;
	private OnRefreshListener refreshListener;

	public ServerListAdapter(Context ctx, Collection<ServerListItem> serverItems, DataSetObservable ds ) {
		super(ctx, serverItems, ds);
		// The policy decides the sort: online-first under the policy checked here, name order
		// otherwise. FilteredAdapter applies it on each source change that leaves items visible.
		if (ProductPolicy.PolicyProvider.isSte()) {
			setComparator(new ServerListItem.OnlineFirstComparator());
		}
		else
			setComparator(new ServerListItem.NameComparator());
		items = serverItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ServerItemView w = null;
		// The cast holds because this method only ever returns ServerItemView instances.
		if( convertView == null ) {
			w = new ServerItemView(getContext());
		} else {
			w = (ServerItemView)convertView;
		}

		// Only the last row counts as editing: with 5 rows, position 4 gives 4+1 == 5, true. bind
		// uses this to hide the bottom shadow of an expanded last row.
		boolean editable = (position+1) == getCount();

		// setEditing and setPosition run before bind because bind reads the editing flag and the
		// listeners read the position. A failure is logged and the row is still returned.
		try {
			w.setEditing(editable);
			w.setPosition( position );
			w.bind( this, getItem( position ));
		} catch( Exception e ) {
			LOG.error("ServerListAdapter::getView position:"+ position, e);
		}
		return w;
	}

	class ServerItemView extends LinearLayout {

		private final ImageView icon;
		private final TextView titleText;
		private final ImageView editButton;
		/**
		 * editLayout and innerRightShadow are package-visible for ServerItemTouchListener, which
		 * restyles them on touch.
		 */
		final LinearLayout editLayout;
		final ImageView innerRightShadow;
		private final ImageView innerBottomShadow;
		private final ViewGroup wakeOnLanLayout;
		private final TextView wakeOnLanSummary;
		private final Button rmsrsButton;
		private final Button clearOscButton;

		/**
		 * owner, item and position are set on each getView call and read by the listener objects
		 * when a button is used.
		 */
		ServerListAdapter owner;
		ServerListItem item;
		private boolean editing;
		int position;
		/**
		 * Resolution entries in spinner order; each map holds the stored key under ItemIndex and
		 * the display string under ItemText.
		 */
		final List<Map<String, String>> resolutionValues;

		/**
		 * Field initializers run after super(context) and before the constructor body, so these
		 * listeners exist when the constructor attaches them.
		 */
		private OnClickListener editClickListener = new ServerItemEditClickListener(this);

	    /**
	     * Runs the wake request for the bound item off the UI thread and shows the given progress
	     * bar meanwhile. One second after the request it hides the bar and calls the adapter's
	     * refresh listener.
	     */
	    class WakeOnLanTask extends AsyncTask<Void, Void, Void> {
	        private ProgressBar progressBar;

	        public WakeOnLanTask(ProgressBar pb) {
	            progressBar = pb;
	        }

	        @Override
	        protected Void doInBackground(Void... params) {
	            item.wakeUp(getContext());

	            /*
	             * Wait 1 sec before notifying refresh listener.
	             */
	            try {
	                // An interrupt or other exception only cuts the wait short; the task still
	                // completes and triggers the refresh.
	                Thread.sleep(1000);
	            } catch (Exception e) {

	            }

	            return null;
	        }

	        @Override
	        protected void onPreExecute() {
	            progressBar.setVisibility(View.VISIBLE);
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            // Runs on the UI thread. refreshListener is the adapter's field, and an exception
	            // here is printed instead of propagating.
	            try {
	                progressBar.setVisibility(View.GONE);
	                if (refreshListener != null)
	                    refreshListener.onRefresh();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    private OnTouchListener touchListener = new ServerItemTouchListener(this);

		private OnClickListener wakeOnLanClickListener = new WakeOnLanClickListener(this);

		private OnClickListener rmsrsClickListener = new DeleteClickListener(this);

		private OnClickListener clearOscClickListener = new ClearOscClickListener(this);

		private AdapterView.OnItemSelectedListener resolutionSelectedListener = new ResolutionSelectedListener(this);

		private final Spinner resolutionSpinner;

		public ServerItemView(Context context) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent, then added below with explicit full-width, wrap-height
			// parameters.
			View view = inflater.inflate(R.layout.server_list_items, null);
			icon = (ImageView)view.findViewById(R.id.item_image);
			titleText = (TextView)view.findViewById(R.id.item_title);
			editButton = (ImageView)view.findViewById(R.id.item_btn);
			editLayout = (LinearLayout)view.findViewById(R.id.server_list_item_edit_layout);
			innerRightShadow = (ImageView)view.findViewById(R.id.server_list_item_shadow_inner_right);
			innerBottomShadow = (ImageView)view.findViewById(R.id.server_list_item_shadow_inner_bottom);
			wakeOnLanLayout = (ViewGroup)view.findViewById(R.id.server_list_item_wake_on_lan_button);
			wakeOnLanSummary = (TextView)view.findViewById(R.id.server_list_item_wake_on_lan_summary);
			rmsrsButton = (Button)view.findViewById(R.id.server_list_item_rmsrs_button);
			clearOscButton = (Button)view.findViewById(R.id.server_list_item_clear_osc);

			editButton.setOnClickListener(editClickListener);
			editButton.setOnTouchListener( touchListener );
			wakeOnLanLayout.setOnClickListener( wakeOnLanClickListener );
			rmsrsButton.setOnClickListener( rmsrsClickListener );
			clearOscButton.setOnClickListener( clearOscClickListener );

			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			addView(view, lp);

			// Starts from three entries and inserts client_native before the last one. The lists
			// have size 3, so index 2 is used, giving 800_600, 1024_768, client_native,
			// server_native.
			List<Integer> resolutionValuesId = Arrays.asList(R.string.resolution_800_600, R.string.resolution_1024_768, R.string.resolution_server_native);
			List<String> resolutionChoices = Arrays.asList("800_600", "1024_768", "server_native");
			List<Integer> ids = new ArrayList<Integer>(resolutionValuesId);
			List<String> ress = new ArrayList<String>(resolutionChoices);
			ids.add(ids.size()-1, R.string.resolution_client_native);
			ress.add(ress.size()-1, "client_native");
			resolutionValues = new ArrayList<Map<String, String>>();
			for (int i=0; i<ids.size(); i++) {
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("ItemIndex", ress.get(i));
				tempMap.put("ItemText", context.getResources().getString(ids.get(i)));

				resolutionValues.add(tempMap);
			}

			// Labels are copied in the same order, so a spinner position is also an index into
			// resolutionValues, which bind relies on.
			String[] resolutionValueNames = new String[resolutionValues.size()];
			for (int i = 0; i < resolutionValues.size(); i++) {
				resolutionValueNames[i] = resolutionValues.get(i).get("ItemText");
			}

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
					context, R.layout.server_list_spinner, resolutionValueNames);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			resolutionSpinner = (Spinner)view.findViewById(R.id.server_list_item_resolution_spinner);
			resolutionSpinner.setAdapter(spinnerAdapter);
			resolutionSpinner.setOnItemSelectedListener(resolutionSelectedListener);
		}
		/**
		 * Fills the row from the item's best server. It picks an icon from the group flag, online
		 * state and type codes, then shows or hides the Wake-on-LAN, delete and clear-osc controls
		 * and the expanded panel, and selects the stored resolution.
		 */
		public void bind( ServerListAdapter ownr, ServerListItem value ) {
			item = value;
			owner = ownr;
			ServerBean sb = value.getBestServer();
			titleText.setText( sb.getName() );
			sb.isOnline();
			int imageRes = R.drawable.lite_rdp_cad;
			// Groups start from the group icon and switch on the RDP type; a code not listed, such
			// as 7, keeps lite_pc_group.
			if(sb.isGroup()){
				imageRes = R.drawable.lite_pc_group;
				switch (sb.getRdpType()) {
					case 1:
						imageRes = R.drawable.lite_rdp_group;
						break;
					case 2:
						imageRes = R.drawable.lite_rdp_app;
						break;
					case 3:
						imageRes = R.drawable.lite_rdp_ie;
						break;
					case 4:
						imageRes = R.drawable.lite_rdp_word;
						break;
					case 5:
						imageRes = R.drawable.lite_rdp_excel;
						break;
					case 6:
						imageRes = R.drawable.lite_rdp_ppt;
						break;
					case 10:
						imageRes = R.drawable.lite_rdp_cad;
						break;
				}
				// disable wake on
				wakeOnLanLayout.setVisibility(View.GONE);
				wakeOnLanSummary.setVisibility(View.GONE);
			} else if (sb.isOnline()) {
				// Under this policy, an RDP type above zero picks an application icon; the default
				// label shares case 1, so code 7 gives lite_rdp. Other online servers get a PC
				// icon.
				if (ProductPolicy.PolicyProvider.isSte()
						&& sb.getRdpType() > 0) {
						switch (sb.getRdpType()) {
							default:
							case 1:
								imageRes = R.drawable.lite_rdp;
								break;
							case 2:
								imageRes = R.drawable.lite_rdp_app;
								break;
							case 3:
								imageRes = R.drawable.lite_rdp_ie;
								break;
							case 4:
								imageRes = R.drawable.lite_rdp_word;
								break;
							case 5:
								imageRes = R.drawable.lite_rdp_excel;
								break;
							case 6:
								imageRes = R.drawable.lite_rdp_ppt;
								break;
							case 10:
								imageRes = R.drawable.lite_rdp_cad;
								break;
						}
					}
				else {
					// Work type 2 selects the WAN icon set, anything else the LAN set. Server
					// types 3, 4 and 5 pick the mac, linux or windows drawable; other values keep
					// the generic icon.
					if (2 == sb.getWorkType()) {
						// Wan
						imageRes = R.drawable.lite_pc_wan;
						switch (sb.getServerType()) {
							case 3:
								imageRes = R.drawable.lite_pc_mac_wan;
								break;
							case 4:
								imageRes = R.drawable.lite_pc_linux_wan;
								break;
							case 5:
								imageRes = R.drawable.lite_pc_windows_wan;
								break;
						}
					} else {
						// Lan
						imageRes = R.drawable.lite_pc_default;
						switch (sb.getServerType()) {
							case 3:
								imageRes = R.drawable.lite_pc_mac;
								break;
							case 4:
								imageRes = R.drawable.lite_pc_linux;
								break;
							case 5:
								imageRes = R.drawable.lite_pc_windows;
								break;
						}
					}
				}
				wakeOnLanLayout.setVisibility(View.GONE);
				wakeOnLanSummary.setVisibility(View.GONE);
			} else {
				// Offline
				imageRes = R.drawable.lite_pc_disable;
				// Offline items keep the disabled icon unless hasOfflineServer is true; then the
				// Wake-on-LAN button and summary appear and the icon becomes lite_pc_wol.
				if( !value.hasOfflineServer() ) {
					wakeOnLanLayout.setVisibility(View.GONE);
					wakeOnLanSummary.setVisibility(View.GONE);
				} else {
					wakeOnLanLayout.setVisibility(View.VISIBLE);
					wakeOnLanSummary.setVisibility(View.VISIBLE);
					imageRes = R.drawable.lite_pc_wol;
				}
			}
			icon.setImageResource(imageRes);

			// Matches the item's resolution key against ItemIndex values. If none matches,
			// setSelection is not called and the spinner keeps its current selection.
			for (int i = 0; i < resolutionValues.size(); i++) {
				String itemIndex = resolutionValues.get(i).get("ItemIndex");
				if (itemIndex.equals(value.getResolution())) {
					resolutionSpinner.setSelection(i);
					break;
				}
			}

			// A flagged item shows the edit layout and the expanded button image. Its bottom
			// shadow shows only when the row is not the last: position 2 of 5 shows it, position 4
			// of 5 hides it.
			if( value.isFlagged()) {
				editButton.setImageResource(R.drawable.server_list_item_edit_o);
				editLayout.setVisibility(View.VISIBLE);
				innerBottomShadow.setVisibility(editing ? View.GONE : View.VISIBLE);
			} else {
				editButton.setImageResource(R.drawable.server_list_item_edit_d);
				editLayout.setVisibility(View.GONE);
				innerBottomShadow.setVisibility(View.GONE);
			}

			// Display the "DELETE" button only for an offline server that is not a group
			boolean shouldShowDeleteButton = false;
			// Delete shows only for a non-group server with both isOnline and isServerOnline
			// false.
			if (!sb.isGroup() && !sb.isOnline() && !sb.isServerOnline()) {
				shouldShowDeleteButton = true;
			}
			if (shouldShowDeleteButton) {
				rmsrsButton.setVisibility(View.VISIBLE);
			} else {
				rmsrsButton.setVisibility(View.GONE);
			}

			// Display "CLEAR OSC" button if support Osc v3
			if (value.isV3Enabled()) {
				clearOscButton.setVisibility(View.VISIBLE);
			} else {
				clearOscButton.setVisibility(View.GONE);
			}
		}

		public void setEditing(boolean edt) {
			editing = edt;
		}

		public void setPosition(int val) {
			position = val;
		}
	}

	public void setPositionListener(OnItemEditListener editListener) {
		positionListener = editListener;
	}

	public void setRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * This method ensures that only one server may have focus, and returns true if any other
	 * servers were disabled in the process.  The item argument is preserved if it does have
	 * focus.
	 * @param item the item to keep as it is, or null to collapse all items
	 * @return true if any other item was collapsed
	 */
	public boolean collapseOthers( ServerListItem item ) {
		// Items are compared by identity, so only the exact instance passed in is skipped; with
		// null nothing is skipped.
		boolean found = false;
		// Locks the same monitor the source observer holds while copying the collection, so flag
		// clearing and snapshotting do not interleave.
		synchronized( items ) {
			Iterator<ServerListItem> list = items.iterator();
			while( list.hasNext() ) {
				ServerListItem next = list.next();
				if( item == next  ) continue;
				if( next.isFlagged() ) {
					next.setEnabled(false);
					found = true;
				}
			}
		}
		// notifyDataSetChanged goes to the shared observable, so the source observer re-filters,
		// sorts and redraws. A null argument with nothing collapsed sends no notice, which lets
		// ServerListView treat a false return as an ordinary tap.
		if( found || item != null ) {
			notifyDataSetChanged();
		}
		return found;
	}
}
