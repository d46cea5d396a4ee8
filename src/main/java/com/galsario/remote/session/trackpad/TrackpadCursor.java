/*
 * Draws a cursor image over the trackpad surface, places it with layout margins and swaps its
 * bitmap when cursor shape data arrives. show and hide fade the image in or out, and show installs
 * the default bitmap resource. updateCursorPosition places the image so that its hotspot sits at
 * the given point. setSessionData registers a listener under a fixed key. Each message gives
 * hotspot offsets and image bytes, which are read through the native data channel, decoded and
 * posted to the handler as a CursorImageUpdater. The hotspot offsets are shared state: the
 * listener writes them, show resets them and updateCursorPosition reads them. release removes the
 * listener.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.zoom.ZoomController;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.session.message.DataMessageReceiver;

import java.io.ByteArrayInputStream;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadCursor {
    private static final Logger log = LoggerFactory.getLogger("ST-Trackpad");

    private final Context context;
    private final View surfaceView;

    /**
     * Package-visible so that CursorImageUpdater can set its drawable; it is looked up inside the
     * surface view's hierarchy.
     */
    ImageView cursorImage;
    private ZoomController surfaceMetrics;
    private TrackpadManager trackpad;
    private DataMessageReceiver sessionData;

    /**
     * Hotspot offsets in pixels, subtracted from the target point so that the hotspot, not the
     * image corner, lands there.
     */
    private int cursorOffsetX = 1;
    private int cursorOffsetY = 1;

    /**
     * Overwritten from the view's current size on every updateCursorPosition call, so values from
     * the constructor or setSurfaceSize last only until the next move.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object; decoded
     * bitmaps are posted to it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * setSessionData and unregisterSession use the same key, so release undoes the registration.
     */
    private final String sessionKey = SessionDataBean.buildKey(0, 255);

    public TrackpadCursor(Context context, View surfaceView, TrackpadManager trackpad) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.trackpad = trackpad;
        this.surfaceMetrics = this.trackpad.getCoordinateMapper();

        // This reads 0 if the view has not been laid out yet; updateCursorPosition reads the size
        // again anyway.
        surfaceWidth = this.surfaceView.getWidth();
        surfaceHeight = this.surfaceView.getHeight();

        cursorImage = (ImageView) surfaceView.findViewById(R.id.trackpad_cursor_image);
        log.trace("TrackpadCursor::constructor mSurfaceWidth:" + surfaceWidth + " mSurfaceHeight:" + surfaceHeight);
    }

    private void unregisterSession() {
        if (sessionData != null) {
            sessionData.removeListener(sessionKey);
        }
    }

    /**
     * Any exception, such as a drawable that is not a BitmapDrawable, is swallowed so that the
     * image is still cleared below. Dropping the callback detaches the drawable from the view
     * before its bitmap is recycled.
     */
    final void clearBitmap() {
        try {
            BitmapDrawable drawable = (BitmapDrawable) cursorImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
                drawable.getBitmap().recycle();
            }
        } catch (Exception e) {
            // do nothing
        }
        // Runs whether or not recycling succeeded, so the view always ends up with no image.
        cursorImage.setImageBitmap(null);
    }

    public void release() {
        unregisterSession();
    }

    public void setSurfaceSize(int width, int height) {
        log.trace("TrackpadCursor::setSurfaceSize width:" + width + " height:" + height);
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void show() {
        log.trace("");

        // Recycles any previously received cursor bitmap and resets the hotspot, so a received
        // hotspot is not applied to the default image.
        clearBitmap();
        cursorOffsetX = 1;
        cursorOffsetY = 1;

        // Set the image to a bitmap resource
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        cursorImage.setImageDrawable(drawable);

        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // Fades in only when the image is not already shown, so repeated calls do not restart the
        // animation.
        if (!cursorImage.isShown()) {
            cursorImage.startAnimation(fadeIn);
            cursorImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The left and top margins put the hotspot at (x, y). Near the right or bottom edge of the
     * usable area the opposite margin goes negative. Example: usable width 1000, cursor width 32
     * and x 980 give maxRight 968 and a right margin of -12.
     */
    public void updateCursorPosition(int x, int y) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        surfaceWidth = surfaceView.getWidth();
        surfaceHeight = surfaceView.getHeight();

        // These locals shadow the fields and exclude the zoom controller's margins from the usable
        // area.
        int surfaceWidth = this.surfaceWidth - (surfaceMetrics.getMarginLeft() + surfaceMetrics.getMarginRight());
        int surfaceHeight = this.surfaceHeight - (surfaceMetrics.getMarginBottom() + surfaceMetrics.getMarginTop());

        int cursorWidth = cursorImage.getWidth();
        int cursorHeight = cursorImage.getHeight();
        int marginRight = 0;
        int marginBottom = 0;
        int leftOffset = this.cursorOffsetX;
        int topOffset = this.cursorOffsetY;

        // A size of zero or less, as before layout, skips the edge adjustment and leaves that
        // margin at 0.
        if (surfaceWidth > 0) {
            int maxRight = surfaceWidth - cursorWidth;
            if (x >= maxRight) {
                marginRight = maxRight - x;
            }
        }

        if (surfaceHeight > 0) {
            int maxBottom = surfaceHeight - cursorHeight;
            if (y >= maxBottom) {
                marginBottom = maxBottom - y;
            }
        }

        layoutParams.setMargins(x - leftOffset, y - topOffset, marginRight, marginBottom);
        cursorImage.setLayoutParams(layoutParams);
    }

    public void hide() {
        log.trace("");

        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        if (cursorImage.isShown()) {
            cursorImage.startAnimation(fadeOut);
            cursorImage.setVisibility(View.GONE);
        }

        clearBitmap();
    }

    private float toPixels(int dp) {
        Resources r = context.getResources();
        return dp * r.getDisplayMetrics().density;
    }

    class CursorDataReceiver implements DataMessageReceiver.DataListener {
        @Override
        public void onData(SessionDataBean sessionDataBean) {
            try {
                // Hotspot values are converted from dp to pixels and truncated by the cast. They
                // are stored before the size checks, so a rejected message still changes the
                // offsets.
                cursorOffsetX = (int) toPixels(sessionDataBean.getHotspotX());
                cursorOffsetY = (int) toPixels(sessionDataBean.getHotspotY());

                // Image data starts after a 72-byte header
                int offset = 72;

                int dataSize = sessionDataBean.getDatasize();
                // Sizes that leave no image bytes after the header are rejected before any buffer
                // is allocated.
                if (dataSize <= offset) {
                    log.info("skip invalid data size:" + dataSize);
                    return;
                }
                byte[] dataBuffer = new byte[dataSize];
                int length = JNILib.nativeGetDataChannel(dataBuffer, dataSize);

                // A short read from the native channel leaves the current image unchanged.
                if (dataSize != length) {
                    return;
                }

                ByteArrayInputStream stream = new ByteArrayInputStream(dataBuffer, offset, dataSize - offset);

                // Update the cursor image
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bitmap is scaled by densityDpi/160, the same factor toPixels uses for the
                // hotspot. For example, a 32-pixel image on a 320 dpi screen decodes to 64 pixels,
                // and a hotspot of 10 becomes 20.
                options.inDensity = 160;
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;
                Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
                stream.close();
                if (bitmap == null) {
                    log.info("skip null bitmap");
                    return;
                }

                // The ImageView is changed on the handler's thread, and the updater recycles the
                // bitmap it replaces.
                mainHandler.post(new CursorImageUpdater(TrackpadCursor.this, bitmap));
            } catch (Exception e) {
                log.error(e.toString());
            }
        }
    }

    /**
     * Registers a new listener on the receiver under sessionKey; a null receiver throws here.
     */
    public void setSessionData(DataMessageReceiver receiver) {
        sessionData = receiver;
        sessionData.addListener(sessionKey, new CursorDataReceiver());
    }
};
