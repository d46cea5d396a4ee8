/*
 * Shows boolean settings as rows with a title, an optional summary and a check box, and stores
 * their values in the app's SharedPreferences. getView binds each box from the stored value,
 * defaulting to the item's own value, and makes the box unclickable. Changes therefore come only
 * through onItemClick, which flips the box while this adapter is briefly its change listener.
 * onCheckedChanged then commits the new value and tells the optional PreferenceChangeListener.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsario.remote.bean.SettingItem;
import com.galsario.remote.utils.AppConfig;

import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceListAdapter extends ArrayAdapter<SettingItem> implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
	private final static Logger logger = LoggerFactory.getLogger("ST-Main");
	
	private SharedPreferences sharedPreferences;
	private LayoutInflater inflater;
	private int layoutResId;
	private PreferenceChangeListener changeListener = null;
	
	public PreferenceListAdapter(Context context, int textViewResourceId,
			List<SettingItem> objects) {
		super(context, textViewResourceId, objects);
		
		layoutResId = textViewResourceId;

		sharedPreferences = AppConfig.getPreferences(getContext());
			
		inflater = LayoutInflater.from(context);
	}	
	
	public void setOnPreferenceChangeListener(PreferenceChangeListener listener) {
		changeListener = listener; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PreferenceViewHolder holder = null;
		SettingItem item = getItem(position);
		
		if (convertView == null){
			holder=new PreferenceViewHolder();
			convertView=inflater.inflate(layoutResId, null);
			holder.titleView=(TextView)convertView.findViewById(R.id.prefTitle);
			holder.summaryView=(TextView)convertView.findViewById(R.id.prefSummary);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.prefCheckbox);
			convertView.setTag(holder);
		}else{
			holder=(PreferenceViewHolder) convertView.getTag();
		}
		// bind the data
		holder.checkBox.setTag(item);
        try {
		    holder.titleView.setText(item.index);
		    if( holder.summaryView != null)
			    holder.summaryView.setText(item.level);
		    // item.value must be a Boolean; any other type throws here, and the exception is
		    // caught below.
		    holder.checkBox.setChecked(sharedPreferences.getBoolean(item.name, (Boolean)item.value));
			holder.checkBox.setClickable(false);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A box without a tag is ignored. With one, the value is committed synchronously under
		// item.name and passed to the listener.
		SettingItem item = (SettingItem) buttonView.getTag();
		if (item == null)
			return;	
		sharedPreferences.edit().putBoolean(item.name, isChecked).commit();
		if(changeListener != null)
			changeListener.onPreferenceChanged(item.name, isChecked);
	}

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
            long id) {
    	// ArrayAdapter's item id is the position, so the id serves as the index.
    	int pos = (int)id;
		PreferenceViewHolder holder = null;
        try {
            SettingItem item = this.getItem(pos);
            if (item != null) {
                item.toggleValue();
                holder=(PreferenceViewHolder)view.getTag();
                // The adapter listens only around this flip, so the setChecked calls in getView
                // during rebinding never write preferences. For example, a checked box becomes
                // false, onCheckedChanged commits false, and the listener is removed.
                holder.checkBox.setOnCheckedChangeListener(this);
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                holder.checkBox.setOnCheckedChangeListener(null);
            }
        } catch (Exception ex){
        	logger.error("PreferenceListAdapter:"+ex.toString());
        }
    }
    
    private static class PreferenceViewHolder{
    	TextView titleView;
		TextView summaryView;
		CheckBox checkBox;
    }    
       
    public interface PreferenceChangeListener {
    	public void onPreferenceChanged(String key, Object value);
    }

}
