/*
 * Stores one int per key, and on each putValue sets the inherited bottom margin to the sum of all
 * stored values.
 */
package com.galsario.remote.utils;

import android.util.SparseIntArray;

import app.zoom.ZoomController;
import app.zoom.ZoomControllerDelegate;

public class SparseSumCounter extends ZoomControllerDelegate {

    private final SparseIntArray valuesByKey = new SparseIntArray();

    public SparseSumCounter(ZoomController zoomController) {
        super(zoomController);
    }

    public void putValue(int key, int value) {
        // Putting an existing key replaces its value, so each key counts only once in the sum.
        valuesByKey.put(key, value);
        int sum = 0;
        for (int i = 0; i < valuesByKey.size(); i++) {
            sum += valuesByKey.get(valuesByKey.keyAt(i));
        }
        setMarginBottom(sum);
    }

}
