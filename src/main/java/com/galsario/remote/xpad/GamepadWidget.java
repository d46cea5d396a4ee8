/*
 * The contract GamepadView relies on for each widget: layout, show and hide notices with the host,
 * its view, and destroy when widgets are cleared.
 */
package com.galsario.remote.xpad;

import android.view.View;
import android.widget.RelativeLayout;

public interface GamepadWidget {
    void layout(RelativeLayout.LayoutParams params);
    void onShow(GamepadHost host);
    void onHide(GamepadHost host);
    View getView();
    void destroy();
}
