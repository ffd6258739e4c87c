/*
 * Runs the app's launcher activity inside Robolectric and prints what it shows. The package
 * manager gives the manifest's launch intent, and the class it names is built and set up with that
 * intent. The main looper is then idled so posted work runs. Last, the text of every visible
 * TextView is printed, followed by any activity the screen started.
 */
package com.dravator.indian.girls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README), not a test: Robolectric is the host. It resolves the manifest's
 * MAIN/LAUNCHER intent, launches that activity in the Application the manifest names, and prints
 * the texts on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + context.getClass().getSimpleName() + " started " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
        // Only the next started activity is reported, not every one the screen may have started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== it opened " + next.getComponent().getShortClassName());
        }
    }

    private static void print(View view) {
        // Only each TextView's own visibility is checked; every ViewGroup is walked depth-first in
        // child order, whatever its own visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
