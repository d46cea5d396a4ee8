/*
 * Builds the settings PreferenceScreen from a table of SettingItem entries keyed by title string
 * resource id. createPreferenceScreen first refills that table through initSettingItems, whose
 * entries and defaults depend on the STE product policy and the enterprise flag. It then looks up
 * each key with findSettingItem and turns the entry into a checkbox or list preference. A key
 * absent from the table yields a null preference, which the builder tests for only with the
 * trackpad and tracking items. Some preferences also get change listeners that receive this
 * factory.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.galsario.remote.bean.SettingItem;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.AppConfig;

import java.util.HashMap;

import jp.co.soliton.securedesktop.client.R;

public class SettingsPreferenceFactory implements PreferenceHost {

	/**
	 * Preference keys for the hint screen and auto-lock checkboxes; the other keys are written
	 * inline in initSettingItems.
	 */
	private static final String HINTCHECK 			= "HINTCHECK";
	private static final String AUTOLOCK 			= "AUTOLOCK";

	
	/**
	 * Maps a title string resource id to its SettingItem; null until the first initSettingItems
	 * call, then kept and refilled on each later call.
	 */
	private HashMap<Integer, SettingItem> settingItems;
	
	
	/**
	 * Synchronized so two screen builds cannot interleave clear and put on the shared map. Each
	 * SettingItem is built as key, title resource, summary resource, default value; a summary of 0
	 * means none.
	 */
	private synchronized void initSettingItems(Context context) {

		// Clearing drops entries from an earlier build, such as the other run-background variant,
		// while keeping the same map object.
		if (settingItems != null) 
			settingItems.clear();
		else
			settingItems = new HashMap<Integer, SettingItem>();
		
		settingItems.put(R.string.settings_showhintscreen, new SettingItem(HINTCHECK, 			R.string.settings_showhintscreen, 		R.string.settings_showhintscreen_summary, 			true));
		settingItems.put(R.string.settings_allowautolock, new SettingItem(AUTOLOCK, 			R.string.settings_allowautolock, 		R.string.settings_allowautolock_summary, 			false));
		
		
		// Entry values of the run-background list; read before the branch but used only as the
		// non-STE default.
		String[] mArray = context.getResources().getStringArray(R.array.entryvalues_list_run_background_pref);		
		
		// STE builds store run-in-background as a boolean under their own key. Other builds store
		// a list value whose default is mArray[1], so the array needs at least two entries or an
		// ArrayIndexOutOfBoundsException follows.
		if(ProductPolicy.PolicyProvider.isSte()) {
			settingItems.put(R.string.settings_run_background, new SettingItem("SP_KEY_RUN_BACKGROUND_STE", 
					R.string.settings_run_background, R.string.settings_run_background_summary_ste, 			false));
		} else {
			// the second entry value is the default
			settingItems.put(R.string.settings_run_background, new SettingItem("SP_KEY_RUN_BACKGROUND", 
					R.string.settings_run_background, R.string.settings_run_background_summary,
					mArray[1]));
		}
		settingItems.put(R.string.settings_auto_connect, new SettingItem("SP_KEY_AUTO_CONNECT", 
				R.string.settings_auto_connect, R.string.settings_auto_connect_summary, false));
		// Same default as AppPreferences.getShowOffline: the policy's showsHelp.
		boolean defaultOfflineDevicesVisibility = ProductPolicy.PolicyProvider.getPolicy().showsHelp();
        settingItems.put( R.string.settings_show_offline, new SettingItem("SP_KEY_SHOW_OFFLINE", R.string.settings_show_offline, R.string.settings_show_offline_summary, defaultOfflineDevicesVisibility));
        // Both branches use the SP_KEY_COMPATIBLE_MODE key and default false, and differ only in
        // summary text.
        if (AppConfig.isEnterprise()) {
        	settingItems.put( R.string.settings_compatible_mode, new SettingItem("SP_KEY_COMPATIBLE_MODE", R.string.settings_compatible_mode, R.string.settings_compatible_mode_summary_ste, false));
        } else {
        	settingItems.put( R.string.settings_compatible_mode, new SettingItem("SP_KEY_COMPATIBLE_MODE", R.string.settings_compatible_mode, R.string.settings_compatible_mode_summary, false));
        }        
        // Both variants share one preference key and differ only in map key, which
        // createPreferenceScreen picks with the same flag. Default true, as in
        // AppPreferences.getNetworkDegradation.
        if (AppConfig.isEnterprise()) {
        	settingItems.put( R.string.settings_optimize_network_ste, new SettingItem("SP_KEY_NETWORK_DEGRADATION", R.string.settings_optimize_network_ste, R.string.settings_optimize_network_summary, true));
        } else {
        	settingItems.put( R.string.settings_optimize_network, new SettingItem("SP_KEY_NETWORK_DEGRADATION", R.string.settings_optimize_network, R.string.settings_optimize_network_summary, true));
        }
        // The two-finger trackpad toggle is added only in enterprise builds; its summary id of 0
        // makes the create methods skip setSummary.
        if (AppConfig.isEnterprise()) {
        	settingItems.put( R.string.settings_enable_2finger_switch_trackpad, new SettingItem("SP_KEY_2FINGER_SWITCH_TRACKPAD", R.string.settings_enable_2finger_switch_trackpad, 0, true));
        }
	}
	
	/**
	 * Returns null for a null key or a key missing from the map; otherwise a StatusListPreference
	 * whose title, key, optional summary and default come from the item.
	 */
	private ListPreference createListPreference(Context context, Object mKey) {
		
		if (mKey == null)
			return null;
		
		ListPreference p = null;
		SettingItem stItem = findSettingItem(mKey);
		if (stItem != null) {
			p = new StatusListPreference(context);
			p.setTitle(stItem.index);
			p.setKey(stItem.name);
			// A level of 0 marks an item with no summary resource, as with the trackpad entry.
			if (stItem.level != 0) {
				p.setSummary(stItem.level);
			}
			p.setDefaultValue(stItem.value);
		}
		return p;
	}
	
	/**
	 * Requires initSettingItems to have run; before that settingItems is null and this call throws
	 * NullPointerException.
	 */
	private SettingItem findSettingItem(Object mKey) {
		return settingItems.get(mKey);
	}

	
	/**
	 * Same mapping as createListPreference but builds an EnhancedCheckBoxPreference; every
	 * checkbox item in the table carries a boolean default.
	 */
	private CheckBoxPreference createCheckBoxPreference(Context context, Object mKey) {
		
		if (mKey == null)
			return null;
		
		CheckBoxPreference p = null;
		SettingItem stItem = findSettingItem(mKey);
		if (stItem != null) {
			p = new EnhancedCheckBoxPreference(context);
			p.setTitle(stItem.index);
			p.setKey(stItem.name);
			if (stItem.level != 0) {
				p.setSummary(stItem.level);
			}
			p.setDefaultValue(stItem.value);
		}
		return p;
	}
	
	/**
	 * Returns null when either argument is null. Otherwise rebuilds the item table and adds
	 * preferences in this fixed order: hint screen, auto-lock, run in background, auto connect,
	 * show offline, compatible mode, network optimization, then the optional trackpad and tracking
	 * items.
	 */
	public PreferenceScreen createPreferenceScreen(Context context, PreferenceManager pm) {
		
		if (context == null || pm == null)
			return null;
		
		// Must come before every create call, because those calls look items up in the map this
		// fills.
		initSettingItems(context);
		
		
		PreferenceScreen screen = pm.createPreferenceScreen(context);
		  
		CheckBoxPreference engManagMode = createCheckBoxPreference(context, R.string.settings_showhintscreen);
		screen.addPreference(engManagMode);
		
		CheckBoxPreference allowAutoLock = createCheckBoxPreference(context, R.string.settings_allowautolock);
		screen.addPreference(allowAutoLock);

		// Uses the same isSte test as initSettingItems. The STE item is read as a checkbox; the
		// other is a list whose entry values come from the array that supplied its default.
		if(ProductPolicy.PolicyProvider.isSte()) {
			CheckBoxPreference RunBackground = createCheckBoxPreference(context, R.string.settings_run_background);
			screen.addPreference(RunBackground);
		}
		else {
			ListPreference RunBackground_listpref = createListPreference(context, R.string.settings_run_background);
			
			// Entries are the display labels and entry values are the stored strings, matched
			// index by index.
			RunBackground_listpref.setEntries(R.array.entry_list_run_background_pref);
			RunBackground_listpref.setEntryValues(R.array.entryvalues_list_run_background_pref);
			
			RunBackground_listpref.setDialogTitle(R.string.settings_run_background);
			
			screen.addPreference(RunBackground_listpref);
		}
		
		CheckBoxPreference AutoConnect = createCheckBoxPreference(context, R.string.settings_auto_connect);
        screen.addPreference( AutoConnect );
        
        CheckBoxPreference showOfflineSetting = createCheckBoxPreference( context, R.string.settings_show_offline );
        screen.addPreference( showOfflineSetting );
        // OfflineVisibilityListener gets the context as well as this factory.
        showOfflineSetting.setOnPreferenceChangeListener(new OfflineVisibilityListener(this, context));
        
        CheckBoxPreference contextSetting = createCheckBoxPreference(context, R.string.settings_compatible_mode);
		screen.addPreference( contextSetting );
		contextSetting.setOnPreferenceChangeListener(new SessionContextListener(this));
		
		CheckBoxPreference switchPref2 = AppConfig.isEnterprise()  ? 
				createCheckBoxPreference(context, R.string.settings_optimize_network_ste)
				:createCheckBoxPreference(context, R.string.settings_optimize_network);
			screen.addPreference( switchPref2 );
			switchPref2.setOnPreferenceChangeListener(new NativeOptionListener(this));
		
		CheckBoxPreference trackpadSwitchPref = createCheckBoxPreference(context, R.string.settings_enable_2finger_switch_trackpad);
		// Null outside enterprise builds, where initSettingItems adds no trackpad item.
		if(trackpadSwitchPref != null) {
			screen.addPreference( trackpadSwitchPref );			
		}

		// Added, with a NoOpChangeListener, only when the table holds an item for this key.
		CheckBoxPreference trackingPref = createCheckBoxPreference(context, R.string.settings_allowusertracking);
		if(trackingPref != null) {
			screen.addPreference( trackingPref );
			trackingPref.setOnPreferenceChangeListener(new NoOpChangeListener(this));
		}
		
		return screen;
	}
}
