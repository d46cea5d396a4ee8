/*
 * Shows which of two extra events a button carries, using an icon inside a host view. The
 * constructor looks up the icon and its container once from the given component. updateVisibility
 * then shows or hides both views and sets the image. updateIcon only changes the image, the
 * activation state and the tag, and only when one of the events is present. Both methods check the
 * primary event first, so a button that carries both events shows the primary icon.
 */
package com.galsario.remote.xpad.component.binding;

import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

public class EventIndicator {
    private final EventCode primaryEvent;
    private final EventCode secondaryEvent;

    private final int primaryIcon;
    private final int secondaryIcon;

    private final ImageView icon;
    private final View container;

    public EventIndicator(EventCode primaryEvent, EventCode secondaryEvent,
                          int primaryIcon, int secondaryIcon,
                          View component, int iconId, int containerId) {
        this.icon = (ImageView) component.findViewById(iconId);
        this.container = component.findViewById(containerId);

        this.primaryEvent = primaryEvent;
        this.secondaryEvent = secondaryEvent;
        this.primaryIcon = primaryIcon;
        this.secondaryIcon = secondaryIcon;
    }

    public void updateVisibility(EditorButtonInfo widget) {
        // 0 stands for no event, so both icon ids passed to the constructor must be nonzero for an
        // event to show.
        final int resId;
        if (widget.hasExtraEvent(primaryEvent) == true) {
            resId = this.primaryIcon;
        }
        else if (widget.hasExtraEvent(secondaryEvent) == true) {
            resId = this.secondaryIcon;
        }
        else {
            resId = 0;
        }

        this.container.setVisibility((resId == 0) ? View.GONE : View.VISIBLE);
        this.icon.setVisibility((resId == 0) ? View.GONE : View.VISIBLE);
        if (resId != 0) {
            this.icon.setImageResource(resId);
        }
    }

    public void updateIcon(EditorButtonInfo widget) {
        final int resId;
        if (widget.hasExtraEvent(primaryEvent) == true) {
            resId = this.primaryIcon;
        }
        else if (widget.hasExtraEvent(secondaryEvent) == true) {
            resId = this.secondaryIcon;
        }
        else {
            resId = 0;
        }

        // With neither event present, the image, activation and tag keep whatever they held
        // before; the tag is true only when the chosen icon equals the primary icon.
        if (resId != 0) {
            icon.setImageResource(resId);
            icon.setActivated(true);
            icon.setTag((resId == this.primaryIcon) ? true : false);
        }
    }
}
