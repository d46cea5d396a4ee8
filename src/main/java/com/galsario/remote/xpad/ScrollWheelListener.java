/*
 * Sends each wheel change as a scroll through InputHelper.sendWheel, with the count multiplied by
 * the owner's sensitivityScale.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.session.scrollbar.OnChangingListener;
import com.galsario.remote.session.scrollbar.WheelView;
import com.galsario.remote.utils.InputHelper;

class ScrollWheelListener implements OnChangingListener {

    final ScrollWheelController owner;

    ScrollWheelListener(ScrollWheelController owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(WheelView wheel, int oldCount) {
        // The scale is read on each call and the product is truncated. A count of 3 at scale 0.4
        // gives 1.2, which becomes 1.
        InputHelper.sendWheel(0, (int)(oldCount*owner.sensitivityScale));
    }

}
