package com.galsario.remote.tmpx;

import android.app.Activity;
import android.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogProbeTest {
    @Test
    public void probe() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog d = new AlertDialog.Builder(a).setMessage("x").create();
        d.show();
        System.out.println("PROBE " + ShadowDialog.getLatestDialog() + " showing=" + d.isShowing()
            + " shadow=" + org.robolectric.shadow.api.Shadow.extract(d).getClass());
    }
}
