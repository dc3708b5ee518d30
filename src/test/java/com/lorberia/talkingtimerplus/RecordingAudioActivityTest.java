/*
 * Opens RecordingAudioActivity as a user does, from the Custom menu of a launched MainActivity
 * with the permission answer fed back, and drives its record, play, delete and rename buttons
 * against files in the TalkingTimer folder on external storage. DeviceRecorder replaces the
 * recorder's shadow, so recording can fail on a missing folder, a start before prepare or a stop
 * at the same instant. Empty files made with createNewFile stand for existing voices, and
 * lifecycle tests check that leaving or recreating the screen releases the recorder or player.
 */
package com.lorberia.talkingtimerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** Custom voices: the permission flow, then record, play, delete and rename. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceRecorder.class)
public class RecordingAudioActivityTest {
    /**
     * The three permissions each test answers; the request may ask for more, as only containment
     * is checked.
     */
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Menu Custom on the main screen, with the permissions granted or refused. */
    static void custom(MainActivity a, int answer) {
        shadowOf(a).clickMenuItem(R.id.customItem);
        // The test reads the recorded request back and answers it itself through
        // onRequestPermissionsResult with the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(PERMISSIONS)));
        int[] answers = new int[PERMISSIONS.length];
        // Every permission gets the same answer: all granted or all refused.
        Arrays.fill(answers, answer);
        a.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, answers);
    }

    /** Opens the custom voice screen from a main screen, as a user does. */
    static RecordingAudioActivity open(MainActivity a) {
        custom(a, PackageManager.PERMISSION_GRANTED);
        // The screen is built from the intent the main screen started, so it opens as it would
        // from that menu.
        RecordingAudioActivity r = Robolectric.buildActivity(RecordingAudioActivity.class,
                ScreensTest.started(a, RecordingAudioActivity.class)).setup().get();
        // Runs the tasks queued during setup before any button is pressed.
        App.idle(0);
        return r;
    }

    static File file(String name) {
        // Built the same way as the expected recorder output path, so tests can create, check or
        // delete a voice's file.
        return new File(Environment.getExternalStorageDirectory(), "TalkingTimer/" + name + ".mp4");
    }

    static void assertIdle(RecordingAudioActivity r) {
        assertNull(r.Recorder1);
        assertEquals("RECORD", r.RecordtextView.getText().toString());
        assertTrue(r.bPlay.isEnabled() && r.bDelete.isEnabled() && r.bRename.isEnabled() && r.bRecord.isEnabled());
        assertTrue(r.voiceSpin.isEnabled() && r.intervalSpin.isEnabled());
    }

    @Test
    public void recordsIntoTheChosenFileUntilStopOrTheLimit() {
        // Stored as a string of seconds; the recorder's maximum duration comes out as 5 × 1000 =
        // 5000 ms.
        App.prefs().edit().putString("max_file_length", "5").apply();
        RecordingAudioActivity r = open(App.launch());
        // The second interval entry changes the expected output file from cu100000 to cu100010.
        r.intervalSpin.setSelection(1);
        App.idle(0);
        r.bRecord.performClick();
        ShadowMediaRecorder recorder = shadowOf(r.Recorder1);
        assertEquals(file("cu100010").getAbsolutePath(), recorder.getOutputPath());
        assertEquals(5000, recorder.getMaxDuration());
        // DeviceRecorder refuses start before prepare, so the recording state shows both were
        // called in that order.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals("STOP", r.RecordtextView.getText().toString());
        assertFalse(r.bPlay.isEnabled() || r.voiceSpin.isEnabled() || r.intervalSpin.isEnabled());
        App.idle(2000);
        assertEquals("04", r.TimerText.getText().toString());
        // Two seconds have passed, so DeviceRecorder lets this stop through and the screen goes
        // back to rest.
        r.bRecord.performClick();
        assertIdle(r);
        r.bRecord.performClick();
        // No stop press this time: reaching the five-second limit alone returns the screen to
        // rest.
        App.idle(5000);
        assertIdle(r);
    }

    @Test
    public void anExistingFileBlocksRecordingUnlessConfirmOverwriteIsOff() throws Exception {
        RecordingAudioActivity r = open(App.launch());
        // With the default overwrite prompt an existing file blocks recording and no recorder is
        // made.
        assertTrue(file("cu100000").createNewFile());
        r.bRecord.performClick();
        assertNull(r.Recorder1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There appears to be a previous recording"));
        // Turning confirm_overwrite off lets the same press record over the file.
        App.prefs().edit().putBoolean("confirm_overwrite", false).apply();
        r.bRecord.performClick();
        assertEquals(file("cu100000").getAbsolutePath(), shadowOf(r.Recorder1).getOutputPath());
    }

    @Test
    public void playsAndStopsTheChosenFile() throws Exception {
        RecordingAudioActivity r = open(App.launch());
        r.bPlay.performClick();
        assertEquals("Custom 1 - Final Sorry, no file to play!", ShadowToast.getTextOfLatestToast());
        // An empty file is enough, since the media info provider set in App.launch answers for
        // every source.
        assertTrue(file("cu100000").createNewFile());
        r.bPlay.performClick();
        MediaPlayer player = r.Player1;
        assertTrue(player.isPlaying());
        assertEquals("STOP", r.PlaytextView.getText().toString());
        assertFalse(r.bRecord.isEnabled() || r.voiceSpin.isEnabled());
        // A second press stops playback, drops the player and unlocks the record button and
        // spinner.
        r.bPlay.performClick();
        assertNull(r.Player1);
        assertEquals("PLAY", r.PlaytextView.getText().toString());
        assertTrue(r.bRecord.isEnabled() && r.voiceSpin.isEnabled());
    }

    @Test
    public void aPlaybackOrRecordingThatFailsPutsTheScreenBack() throws Exception {
        RecordingAudioActivity r = open(App.launch());
        assertTrue(file("cu100000").createNewFile());
        // Makes the player throw IOException when handed this file, so playback fails at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file("cu100000").getAbsolutePath()), new IOException("empty"));
        r.bPlay.performClick();
        assertNull(r.Player1);
        assertEquals("PLAY", r.PlaytextView.getText().toString());
        assertIdle(r);
        // The folder can only be removed once its file is gone; with it missing, DeviceRecorder's
        // prepare throws FileNotFoundException, an IOException, which brings the toast below.
        assertTrue(file("cu100000").delete() && file("cu100000").getParentFile().delete());
        r.bRecord.performClick();
        assertTrue(ShadowToast.showedToast("IOException - Hmm... there seemed to have been a problem."));
        assertIdle(r);
        assertEquals(View.INVISIBLE, r.TimerText.getVisibility());
    }

    @Test
    public void deletesTheChosenFileOnlyOnYes() throws Exception {
        RecordingAudioActivity r = open(App.launch());
        r.bDelete.performClick();
        assertEquals("Custom 1 - Final Sorry, no file to delete!", ShadowToast.getTextOfLatestToast());
        assertTrue(file("cu100000").createNewFile());
        r.bDelete.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the chosen voice; No leaves the file, and Yes removes it.
        assertEquals("Do you want to delete Custom 1 - Final?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle(0);
        assertTrue(file("cu100000").exists());
        r.bDelete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle(0);
        assertFalse(file("cu100000").exists());
    }

    @Test
    public void aRenamedVoiceShowsHereAndOnTheMainScreen() {
        App.prefs().edit().putBoolean("fullVersion", true).apply();
        // Built directly and kept as a controller so the main screen can later be taken from pause
        // back to resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        // With the second category chosen, position 2 of the main voice list is the entry checked
        // at the end.
        a.categorySpin.setSelection(1);
        App.idle(0);
        RecordingAudioActivity r = open(a);
        // Position 2 is the third voice, whose name is stored under the key Custom3.
        r.voiceSpin.setSelection(2);
        App.idle(0);
        r.bRename.performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Kitchen");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle(0);
        assertEquals("Kitchen", App.prefs().getString("Custom3", null));
        assertEquals("Kitchen", r.voiceSpin.getSelectedItem());
        // The main screen is taken off screen and back, and after that its list shows the new
        // name.
        main.pause().stop().restart().start().resume();
        App.idle(0);
        assertEquals("Kitchen", a.voiceSpin.getItemAtPosition(2));
    }

    @Test
    public void theDemoOffersOnlyTheFirstCustomVoice() {
        RecordingAudioActivity demo = open(App.launch());
        // The demo leaves only position 0 usable; after storing fullVersion a fresh screen also
        // offers position 7.
        assertTrue(demo.adapterCus.isEnabled(0));
        assertFalse(demo.adapterCus.isEnabled(1));
        App.prefs().edit().putBoolean("fullVersion", true).apply();
        RecordingAudioActivity full = open(App.launch());
        assertTrue(full.adapterCus.isEnabled(7));
    }

    @Test
    public void backUpOrTurningTheScreenStopsARecordingOrAPlayback() throws Exception {
        RecordingAudioActivity r = open(App.launch());
        r.bRecord.performClick();
        MediaRecorder recorder = r.Recorder1;
        // Back right after starting must still release the recorder and close the screen.
        r.onBackPressed();
        assertNull(r.Recorder1);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(r.isFinishing());
        assertTrue(file("cu100000").createNewFile());
        RecordingAudioActivity p = open(App.launch());
        p.bPlay.performClick();
        MediaPlayer player = p.Player1;
        p.onSupportNavigateUp();
        assertNull(p.Player1);
        // Released, as on a device, where a released player can't even be asked if it plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(p.isFinishing());
        // Built without an intent, then recreated as a rotation would, first with a player and
        // then with a recorder running.
        ActivityController<RecordingAudioActivity> turned = Robolectric.buildActivity(RecordingAudioActivity.class).setup();
        turned.get().bPlay.performClick();
        player = turned.get().Player1;
        turned.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Removed so the default overwrite prompt doesn't block the recording below.
        assertTrue(file("cu100000").delete());
        turned.get().bRecord.performClick();
        // Lets time pass after start, since DeviceRecorder refuses a stop at the same instant.
        App.idle(1000);
        recorder = turned.get().Recorder1;
        turned.recreate();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void customMenuOpensThisScreenOnlyWithPermission() {
        MainActivity a = App.launch();
        // Refused: a toast explains and the custom voice screen is not opened.
        custom(a, PackageManager.PERMISSION_DENIED);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unfortuantely, Talking Countdown Timer needs access"));
        // Only the permission request itself was started.
        assertNull(shadowOf(a).getNextStartedActivity().getComponent());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Granted this time, which opens the screen and leaves the TalkingTimer folder in place.
        open(a);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TalkingTimer").isDirectory());
    }
}
