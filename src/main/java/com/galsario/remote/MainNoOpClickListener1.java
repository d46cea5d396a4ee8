/*
 * Click handler that runs no code when a button is chosen; it only keeps the main activity given
 * at construction.
 */
package com.galsario.remote;

import android.content.DialogInterface;

class MainNoOpClickListener1 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainNoOpClickListener1(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton)
    {
        /* Actually a no-op */
    }
}
