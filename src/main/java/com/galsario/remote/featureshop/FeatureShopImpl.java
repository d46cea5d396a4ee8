/*
 * Gives FeatureShop a concrete class that initialize can create.
 */
package com.galsario.remote.featureshop;

import android.content.Context;

public class FeatureShopImpl extends FeatureShop {

    public FeatureShopImpl(Context context) {
        super(context);
    }

}
