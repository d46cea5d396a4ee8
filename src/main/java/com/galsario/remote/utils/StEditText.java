/*
 * An EditText subclass that adds no behaviour; each constructor passes its arguments straight to
 * the framework one.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, named in the account layouts.
 */
public class StEditText extends EditText
{
    public StEditText(Context context)
    {
        super(context);
    }

    /**
     * Layout inflation calls this form, with the attributes written in the XML.
     */
    public StEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
