/*
 * Runs one test that launches the activity named by the app's launch intent and draws its window
 * into target/screen.png. It then prints the title and a walk of the visible widgets. The media
 * info provider is set first, so sounds played at launch have a length.
 */
package com.lorberia.talkingtimerplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * The start: brings up the app in its host here, Robolectric, as a launcher would, then writes
 * target/screen.png and prints what the first screen shows. The default test run skips it; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The host's part: the device's media player would read the sound files; here every
        // data source is said to hold a short sound.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(250, 0));
        Context context = RuntimeEnvironment.getApplication();
        // Comes from the manifest's launcher entry; if there is none, the result is null and the
        // next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The decor view was laid out by setup(). A width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class is what lets this draw real pixels.
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getTitle());
        print(screen);
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * CompoundButton extends Button, which extends TextView, so the checks go from most to least
     * specific. A Spinner is a ViewGroup, so it is matched before the group walk, and its children
     * are not visited. Hidden views are skipped together with their children, and a TextView with
     * empty text falls through to the later checks.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String state = view.isEnabled() ? "enabled" : "disabled";
        if (view instanceof CompoundButton) {
            CompoundButton b = (CompoundButton) view;
            System.out.println("Switch '" + b.getText() + "': " + (b.isChecked() ? "on" : "off") + ", " + state);
        } else if (view instanceof Button) {
            System.out.println("Button '" + ((Button) view).getText() + "': " + state);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof Spinner) {
            System.out.println("Spinner: " + ((Spinner) view).getSelectedItem() + ", " + state);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
