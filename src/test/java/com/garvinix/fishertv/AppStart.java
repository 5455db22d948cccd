/*
 * Drives the splash screen, the screen it opens and the live channel grid in a Robolectric run
 * against ReplacementServer. It prints what each screen shows rather than asserting. Background
 * work gets real time through sleeping, and the main looper is then idled so that posted results
 * reach the UI.
 */
package com.garvinix.fishertv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.TV_EntryMinerActivity;
import com.garvinix.fishertv.activity.TV_MainMinerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/**
 * Starts the app as a user would (mvn -q test -Dtest=AppStart): the splash, the main screen and the live tab,
 * with every request going to the replacement server, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        try {
            Activity splash = Robolectric.buildActivity(TV_EntryMinerActivity.class).setup().get();
            System.out.println("== Splash: " + ((TextView) splash.findViewById(R.id.txtversiton)).getText());
            Intent next = null;
            // Polls up to 300 times at 100 ms each, about 30 seconds, until the splash starts
            // another activity. Idling runs the callbacks posted by the splash's background work.
            for (int i = 0; i < 300 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            System.out.println("splash opens " + next.getComponent().getClassName());
            // The next screen is built from the started intent's own class and extras, as the
            // system would launch it.
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("== Main screen tabs:");
            printTexts(main.findViewById(R.id.radio_group1), "  ");
            Activity live = Robolectric.buildActivity(TV_MainMinerActivity.class).setup().get();
            String toast = null;
            // The live screen reports its load with a toast, so the toast's arrival marks the grid
            // as filled.
            for (int i = 0; i < 300 && toast == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                toast = ShadowToast.getTextOfLatestToast();
            }
            System.out.println("== Live tab: " + toast);
            GridView grid = (GridView) live.findViewById(R.id.gridviewtv);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // getView with no recycled view builds each cell afresh for printing.
                printTexts(grid.getAdapter().getView(i, null, grid), "  ");
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view, String indent) {
        // Tested before ViewGroup: visible TextViews, including subclasses such as Button, print
        // their text. Hidden ones are skipped, and groups are walked depth-first.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
