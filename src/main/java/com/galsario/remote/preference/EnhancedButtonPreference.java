/*
 * A preference whose layout holds a button that shows the preference title. The button's
 * visibility and click listener are kept in fields and applied on every bind, so they survive the
 * view being rebound. The setters also apply them at once when a button is already bound.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnhancedButtonPreference extends EnhancedPreference {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-View");

    private Button button;
    /**
     * Until setButtonVisibility is called, the button is shown.
     */
    private int visibility = View.VISIBLE;
    private View.OnClickListener clickListener;

    public EnhancedButtonPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The lookup gives null when the bound layout has no pref_btn, and the stored settings
        // then wait for a later bind.
        button = (Button) view.findViewById(R.id.pref_btn);
        if (button != null) {
            button.setText(getTitle());
            button.setVisibility(visibility);
            button.setOnClickListener(clickListener);
        }
    }

    /** Kept for the next bind and applied at once to a bound button. */
    public void setButtonVisibility(int visibility) {
        this.visibility = visibility;
        if (button != null)
            button.setVisibility(visibility);
    }

    /**
     * Follows the same store-then-apply rule as setButtonVisibility, so a listener set before
     * binding is attached on the next bind.
     */
    public void setOnButtonClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (button != null)
            button.setOnClickListener(clickListener);
    }

    public EnhancedButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
