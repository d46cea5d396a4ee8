/*
 * List preference that shows the label of its selected entry in a text view in its widget area.
 * The value lives in currentValue: onSetInitialValue sets it from the persisted or default value,
 * ListPreferenceChangeListener updates it on each accepted change, and onBindView redraws it.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusListPreference extends EnhancedListPreference {
    static final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * Captured as a string in setDefaultValue, because onSetInitialValue ignores the default it is
     * passed and uses this one instead.
     */
    private String defaultValue;
    private String currentValue;
    private TextView valueView;

    private void updateStatusView(String statusText) {
        log.trace("STListPreference::updateStatusView");
        valueView.setText(statusText);
    }

    public StatusListPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_stlist);
        setOnPreferenceChangeListener(new ListPreferenceChangeListener(this));
    }

    @Override
    protected void onBindView(View view) {
        log.trace("STListPreference::onBindView Value=" + currentValue);
        super.onBindView(view);
        valueView = (TextView) view.findViewById(R.id.rib_value);
        // Redraws from currentValue on each bind, since the text view is recreated with the row.
        updateStatus(currentValue);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        log.trace("STListPreference::onSetInitialValue");
        super.onSetInitialValue(restore, defaultValue);
        // With restore true, the persisted string is used, falling back to the stored default when
        // nothing is saved.
        if (restore)
            currentValue = getPersistedString(this.defaultValue);
        else
            currentValue = this.defaultValue;

    }

    @Override
    public void setDefaultValue(Object o) {
        log.trace("STListPreference::setDefaultValue");
        super.setDefaultValue(o);
        defaultValue = o.toString();
    }

    /**
     * Records the value, then searches entryValues for it and shows the entry at the same index;
     * for example, entryValues {"0","1"} and entries {"Off","On"} with value "1" give "On". When
     * nothing matches, the previous text stays.
     */
    final void updateStatus(String value) {
        log.trace("STListPreference::updateStatus");
        currentValue = value;

        CharSequence[] entryValues = getEntryValues();
        CharSequence[] entries = getEntries();
        String newStatus = "";
        boolean found = false;

        for (int j = 0; j < entryValues.length; j++) {
            if (value.equals(entryValues[j])) {
                newStatus = entries[j].toString();
                found = true;
                break;
            }
        }

        if (found)
            updateStatusView(newStatus);
    }
}
