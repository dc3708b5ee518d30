package com.lorberia.talkingtimerplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test helpers: the host's part (what the media player reads) and the moves that a user makes. */
final class App {
    /** Every data source that a media player was handed, in order. */
    static final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());

    private App() {
    }

    /** Starts the app as a launcher does, through the manifest's launcher intent. */
    static MainActivity launch() {
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(250, 0);
        });
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertTrue(launch.getComponent().getClassName().endsWith(".MainActivity"));
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The data source of a built-in sound, as the app names it. */
    static DataSource raw(String name) {
        return DataSource.toDataSource("android.resource://" + context().getPackageName() + "/raw/" + name);
    }

    /** Whether a player was handed this source, waiting up to 5 s for a sound thread. */
    static boolean heard(DataSource source) throws InterruptedException {
        for (int i = 0; i < 100 && !played.contains(source); i++) {
            Thread.sleep(50);
        }
        return played.contains(source);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    static void press(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** A short press: finger down, then up. */
    static void tap(View view) {
        press(view, MotionEvent.ACTION_DOWN);
        press(view, MotionEvent.ACTION_UP);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Moves a count down on by millis, a tick at a time, letting each tick's sound thread end. */
    static void run(MainActivity activity, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            idle(100);
            if (activity.createSoundThread != null) {
                activity.createSoundThread.join();
            }
        }
    }
}
