/*
 * ListView that shows SettingItem rows through a PreferenceListAdapter, which serves as both the
 * row adapter and the item-click handler and passes value changes to a listener supplied by the
 * caller.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galsario.remote.bean.SettingItem;

import java.util.List;

import jp.co.soliton.securedesktop.client.R;

public class PreferenceListView extends ListView {

    /**
     * Row layout handed to the adapter; setListItemRes affects only later setItems calls, so call
     * it first.
     */
    private int mListItemRes = R.layout.settings_general_list_item;

    public PreferenceListView(Context context) {
        super(context);
    }

    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItems(
            List<SettingItem> items,
            PreferenceListAdapter.PreferenceChangeListener preferenceChangeListener
    ) {
        // Each call builds a new adapter, so any earlier adapter and its change listener are
        // dropped from the view.
        PreferenceListAdapter adapter = new PreferenceListAdapter(getContext(), mListItemRes, items);
        setAdapter(adapter);
        setOnItemClickListener(adapter);
        adapter.setOnPreferenceChangeListener(preferenceChangeListener);
    }

    public void setListItemRes(int res) {
        mListItemRes = res;
    }

}
