/*
 * Tests the launch path: the splash plays its intro video only on the first launch, and on every
 * launch it starts MainActivity and finishes; MainActivity then shows three tabs. StartApp reuses
 * launch and tabTitles, and TopTenTest reuses resetAppSingletons. launch returns the started
 * intent, so the caller can build the next activity from it.
 */
package com.zenlanex.mytvepisode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches SplashActivity; ends the intro video as the host would when it plays. */
    static Intent launch(boolean videoExpected) {
        // setup() takes the activity through create, start and resume, so whatever the splash does
        // when first shown has already happened here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.splashVideoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        if (videoExpected) {
            assertEquals(View.VISIBLE, video.getVisibility());
            // While the video is showing, the splash must not have started anything yet; it waits
            // for the video to end.
            assertNull(shadowOf(splash).getNextStartedActivity());
            // Robolectric plays no video, so completion is fired by hand with a null MediaPlayer;
            // this works only while the splash's listener ignores that argument.
            shadowVideo.getOnCompletionListener().onCompletion(null);
        } else {
            // On a later launch the video must be neither visible nor started.
            assertTrue(video.getVisibility() != View.VISIBLE && shadowVideo.getCurrentVideoState() != ShadowVideoView.START);
        }
        // getNextStartedActivity removes the intent it returns, so the null check above consumed
        // nothing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(splash.isFinishing());
        return next;
    }

    /** A new process: drops the app's static singletons, which otherwise outlive Robolectric's fresh app per test. */
    static void resetAppSingletons() throws ReflectiveOperationException {
        // Each entry is a class path relative to the app package followed by a static field name;
        // for example "util.CouchBaseLiteHelper.database" splits at its last dot into class
        // com.zenlanex.mytvepisode.util.CouchBaseLiteHelper and field database.
        for (String field : new String[]{"util.SharedPrefsHelper.instance", "util.CouchBaseLiteHelper.manager", "util.CouchBaseLiteHelper.database"}) {
            int dot = field.lastIndexOf('.');
            java.lang.reflect.Field f = Class.forName("com.zenlanex.mytvepisode." + field.substring(0, dot)).getDeclaredField(field.substring(dot + 1));
            f.setAccessible(true);
            // The receiver is null because the fields are static.
            f.set(null, null);
        }
    }

    /**
     * Sets the default time zone for one test. ShadowAlarmManager restores the zone of its first use
     * after each test, so it is loaded first, while the zone is still the JVM's own.
     */
    static void setDefaultZone(java.util.TimeZone zone) {
        org.robolectric.shadows.ShadowAlarmManager.reset();
        java.util.TimeZone.setDefault(zone);
    }

    static List<String> tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.mainTabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab must have a custom view that is a TextView; otherwise this cast or the call
            // on the custom view throws.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        return titles;
    }

    @Test
    public void firstLaunchPlaysVideoThenOpensTabsAndSecondLaunchSkipsVideo() {
        Intent main = launch(true);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(List.of("Favorites", "Top Ten", "Settings"), tabTitles(activity));

        // The second launch runs within the same test, so anything the first launch recorded is
        // still present, and launch(false) asserts that the video neither shows nor starts.
        Intent again = launch(false);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
    }
}
