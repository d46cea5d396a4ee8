/*
 * Shows a profile's title in a centred toast. The constructor builds an icon container and a text
 * container with the same toast background, each holding one centred child. show passes a
 * ProfileManager item's data to showProfile, which puts the title in the text container and
 * displays it, and does nothing for null data.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import jp.co.soliton.securedesktop.client.R;

public class ToastHelper {
    private final RelativeLayout iconContainer;
    private final RelativeLayout textContainer;
    private final Toast toast;
    private ImageView icon;
    private TextView label;

    public ToastHelper(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        iconContainer = new RelativeLayout(context);
        iconContainer.setBackgroundResource(R.drawable.gamepad_toast_bg);

        textContainer = new RelativeLayout(context);
        textContainer.setBackgroundResource(R.drawable.gamepad_toast_bg);

        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

        icon = new ImageView(context);
        iconContainer.addView(icon, params);

        label = new TextView(context);
        textContainer.addView(label, params);
        label.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the TextView default unit.
        label.setTextSize(32);
    }

    public void show(ProfileManager.ProfileItem item) {
        showProfile(item.getData());
    }

    private void showProfile(ProfileInfo profileInfo) {
        if (null == profileInfo) {
            return;
        }

        label.setText(profileInfo.getTitle());
        toast.setView(textContainer);
        toast.show();
    }

}
