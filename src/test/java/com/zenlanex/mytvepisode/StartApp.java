package com.zenlanex.mytvepisode;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The README's start command (not part of the test run): starts the stand-ins with the sample
 * data, launches the app as on a first launch and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServers.serveApiData(Files.readString(Path.of("stubs/api-server/sample-data.json")));
        TestServers.seedFirebaseTopTen("{}");
        Intent main = StartTest.launch(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs the tasks already queued on the main looper so that startup layout and posted work
        // appear in the printout; callbacks still under way on other threads are not waited for.
        shadowOf(getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.mainViewPager);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.println("Tabs: " + StartTest.tabTitles(activity));
        System.out.println("Selected tab: " + StartTest.tabTitles(activity).get(pager.getCurrentItem()));
        print(pager.getChildAt(pager.getCurrentItem()));
    }

    /**
     * Walks the tree depth first, printing each visible TextView (buttons included, as TextView
     * subclasses) that has text; an invisible or gone view is skipped together with its whole
     * subtree, and an empty TextView prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
