/*
 * Replaces the trackpad cursor's image with a decoded bitmap when run. The cursor's data listener
 * posts it to a handler, so the view is changed on that handler's thread.
 */
package com.galsario.remote.session.trackpad;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class CursorImageUpdater implements Runnable {
    final TrackpadCursor owner;
    final Bitmap bitmap;

    CursorImageUpdater(TrackpadCursor owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // This must come first: clearBitmap recycles whatever bitmap the view currently holds, so
        // calling it after the next line would recycle the new bitmap.
        owner.clearBitmap();
        owner.cursorImage.setImageDrawable(new BitmapDrawable(owner.cursorImage.getResources(), bitmap));
    }
}
