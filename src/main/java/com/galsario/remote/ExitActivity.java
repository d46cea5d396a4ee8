/*
 * Ends the app's visible task. startExitActivity launches this activity into a fresh, cleared task
 * with no animation and no recents entry, and onCreate immediately finishes it; on API 21 and
 * later, finishing also removes the task.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExitActivity extends Activity {
    private static final Logger logger= LoggerFactory.getLogger("ST-Main");
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask();
        else
            finish();
    }

    public static void startExitActivity(Context context) {
        logger.trace("");
        try {
            Intent intent = new Intent(context, ExitActivity.class);
            int flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.addFlags(flags);
            context.startActivity(intent);
        } catch (Exception e) {
            logger.error("exitApplication exception:\n", e);
        }
    }
}
