/*
 * First wizard page, where the user picks which kind of component to add: each of its two images
 * gets a click listener that asks the page listener to open the keys page or the numeric keypad
 * page. The page holds no widget of its own, so getWidget yields null and setWidgetAndRefresh only
 * disables the page button.
 */
package com.galsario.remote.xpad.component.binding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import jp.co.soliton.securedesktop.client.R;

public class ComponentSelectDialog extends WizardPage {

    public ComponentSelectDialog(View nrm, int pageResultCode, PageListener listener, Context context) {
        super(nrm, pageResultCode, listener, context);
    }

    @Override
    protected void bind(Context context) {
        // Resolved by name at run time; a result of zero or below means no such drawable, and both
        // images then keep their layout backgrounds.
        int selector =  DisplayUtils.getDrawableId("grid_selector_background");

        ImageView keysView = (ImageView) view.findViewById(R.id.component_keys);
        if (selector > 0) {
            keysView.setBackgroundResource(selector);
        }
        ((ImageView) view.findViewById(R.id.component_keys)).setOnClickListener(new KeysClickListener(this));

        ImageView numericView = (ImageView) view.findViewById(R.id.component_numeric);
        if (selector > 0) {
            numericView.setBackgroundResource(selector);
        }

        ((ImageView) view.findViewById(R.id.component_numeric)).setOnClickListener(new NumericClickListener(this));

        resultCode = R.layout.xpad_wizard_keys_combination_page;
    }

    @Override
    public void setWidgetAndRefresh(WidgetInfo wi, boolean newWidgetInfo) {
        button.setEnabled(false);
    }

    @Override
    protected WidgetInfo getWidget() {
        return null;
    }
}
