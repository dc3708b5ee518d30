/*
 * Runs the screen where the user records, plays back, deletes and renames custom voice clips, one
 * audio file per pair of voice slot and interval. CreateSoundSource turns the two spinner choices
 * into a path on external storage, and each record, play or delete action calls it first so the
 * path matches the current choice. The RecordStatus and PlayStatus strings switch the record and
 * play buttons between start and stop. While either one runs, the other buttons and both spinners
 * are disabled; StopRecording, the playback completion listener or the play button's stop branch
 * turns them back on. Back navigation and onDestroy release any live recorder or player.
 */
package com.lorberia.talkingtimerplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecordingAudioActivity extends AppCompatActivity {

    /**
     * Default preferences, read for max_file_length, confirm_overwrite and the Custom1 to Custom8
     * slot names, and written by the rename dialog.
     */
    SharedPreferences SP;
    /**
     * Set once by getScreenSize in onCreate to LARGE, NORMAL, SMALL or UNKNOWN, before both
     * spinner populate methods read it to pick item layouts.
     */
    String screenSize;
    /**
     * RecordTimerObj is built anew for each recording and cancelled and nulled in StopRecording,
     * so it is non-null only while a recording runs.
     */
    CountDownTimer RecordTimerObj, TimerObjPause;
    /**
     * Position of the selected voice entry, copied by the voice listener before it is mapped to a
     * file prefix.
     */
    int spinIntVoice;
    /**
     * Voice position saved by the rename dialog so it can be selected again after the spinner is
     * rebuilt.
     */
    int pos;
    Spinner intervalSpin, voiceSpin;
    ArrayAdapter adapter;
    Button bRecord, bPlay, bDelete, bRename;
    /**
     * Non-null only from RecordAudio until StopRecording; onBackPressed and onDestroy use the null
     * test to tell whether a recording is live.
     */
    MediaRecorder Recorder1;
    int maxRecordTime;
    Toolbar toolbar;
    /**
     * Three-character file-name prefix for the chosen voice slot, set by the voice listener
     * (position 0 gives "cu1").
     */
    Object voiceItem;
    /**
     * Number of leading voice entries that can be chosen; entries at this position or later are
     * disabled and dimmed by the voice adapters.
     */
    int disableWhichSpinnerItemsCus;
    Object intervalItem;
    /**
     * Holds "stopped" or "started" and decides whether the record button starts or stops a
     * recording.
     */
    String RecordStatus = "stopped";
    ArrayAdapter<String> adapterCus;
    /**
     * Non-null only while a clip is playing; it is cleared by StopAudio, by the completion
     * listener or by the failure path in PlayAudio.
     */
    MediaPlayer Player1;
    String PlayStatus = "stopped";
    TextView PlaytextView, RecordtextView, TimerText;
    /**
     * File used by record, play and delete; CreateSoundSource rebuilds it from voiceItem and
     * interval, so each action calls that method before reading it.
     */
    String audioFilePath;
    List<String> customArrayCus;
    /**
     * Interval code used in the file name: the interval in seconds padded to five digits, with a
     * "u" suffix for the count-up variant.
     */
    String interval;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_audio);
        toolbar = findViewById(R.id.toolbar);
        // Preferences are loaded here because PopulateVoiceSpinnerCustom, called below, reads and
        // seeds the slot names through SP.
        SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        SetfullVersion();
        setSupportActionBar(toolbar);
        //This is used to show an icon next to the title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //Enables back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Hides the timer text until a recording starts
        TimerText = findViewById(R.id.TimerText);
        TimerText.setVisibility(View.INVISIBLE);

        RecordtextView = findViewById(R.id.RecordtextView);
        PlaytextView = findViewById(R.id.Playtextview);
        bPlay = findViewById(R.id.bPlay);
        bRecord = findViewById(R.id.bRecord);
        bDelete = findViewById(R.id.bDelete);
        bRename = findViewById(R.id.bRename);
        bRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenameVoice();
            }
        });

        bRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartStopRecord();
            }
        });


        bPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartStopPlay();
            }
        });

        bDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteAudioFile();
            }
        });

        intervalSpin = findViewById(R.id.intervalSpinnerRecording);
        voiceSpin = findViewById(R.id.voiceSpinnerRecording);
        // Order matters: screenSize must be set before the populate methods pick layouts, and the
        // spinners need their adapters before CreateSoundSource attaches the selection listeners.
        getScreenSize();
        PopulateVoiceSpinnerCustom();
        PopulateIntervalSpinner();
        CreateSoundSource();
    }


    /**
     * Reads the static fullVersion flag on MainActivity to set how many voice slots can be chosen;
     * the adapters read the count each time they draw or test an entry.
     */
    public void SetfullVersion() {
        if (MainActivity.fullVersion == false) {
            disableWhichSpinnerItemsCus = 1; // Only the first custom voice is enabled.
        } else if (MainActivity.fullVersion == true) {
            disableWhichSpinnerItemsCus = 8; // Disables no audio
        }
    }


    /**
     * Each call registers both selection listeners again and builds audioFilePath from whatever
     * voiceItem and interval hold at that moment. The listeners fill those fields after a
     * selection, so the path always reflects the last choice they handled.
     */
    public void CreateSoundSource() {
        intervalSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The interval is matched by label text from RecordingSpinnerIntervalArray; a
                // label not in this chain leaves interval at its previous value.
                intervalItem = intervalSpin.getSelectedItem();
                if (intervalItem.equals("Final")) {
                    // Each code is the interval in seconds padded to five digits, for example "2
                    // Min" is 120 seconds and gives "00120".
                    interval = "00000";
                } else if (intervalItem.equals("10 Sec (Count Down)")) {
                    interval = "00010";
                } else if (intervalItem.equals("10 Sec (Count Up)")) {
                    // Count-up and count-down both last 10 seconds, so the "u" suffix keeps their
                    // files apart: "00010" and "00010u".
                    interval = "00010u";
                } else if (intervalItem.equals("20 Sec")) {
                    interval = "00020";
                } else if (intervalItem.equals("30 Sec")) {
                    interval = "00030";
                } else if (intervalItem.equals("40 Sec")) {
                    interval = "00040";
                } else if (intervalItem.equals("50 Sec")) {
                    interval = "00050";
                } else if (intervalItem.equals("1 Min")) {
                    interval = "00060";
                } else if (intervalItem.equals("2 Min")) {
                    interval = "00120";
                } else if (intervalItem.equals("3 Min")) {
                    interval = "00180";
                } else if (intervalItem.equals("4 Min")) {
                    interval = "00240";
                } else if (intervalItem.equals("5 Min")) {
                    interval = "00300";
                } else if (intervalItem.equals("6 Min")) {
                    interval = "00360";
                } else if (intervalItem.equals("7 Min")) {
                    interval = "00420";
                } else if (intervalItem.equals("8 Min")) {
                    interval = "00480";
                } else if (intervalItem.equals("9 Min")) {
                    interval = "00540";
                } else if (intervalItem.equals("10 Min")) {
                    interval = "00600";
                } else if (intervalItem.equals("20 Min")) {
                    interval = "01200";
                } else if (intervalItem.equals("30 Min")) {
                    interval = "01800";
                } else if (intervalItem.equals("40 Min")) {
                    interval = "02400";
                } else if (intervalItem.equals("50 Min")) {
                    interval = "03000";
                } else if (intervalItem.equals("1 Hour")) {
                    interval = "03600";
                } else if (intervalItem.equals("2-24 Hours")) {
                    // The whole 2 to 24 hour range shares one recording, keyed by the 7200-second
                    // code.
                    interval = "07200";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        voiceSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The voice is mapped by position and not by label because RenameVoice lets the
                // user change the labels.
                spinIntVoice = voiceSpin.getSelectedItemPosition();

                if (spinIntVoice == 0) {
                    voiceItem = "cu1";
                } else if (spinIntVoice == 1) {
                    voiceItem = "cu2";
                } else if (spinIntVoice == 2) {
                    voiceItem = "cu3";
                } else if (spinIntVoice == 3) {
                    voiceItem = "cu4";
                } else if (spinIntVoice == 4) {
                    voiceItem = "cu5";
                } else if (spinIntVoice == 5) {
                    voiceItem = "cu6";
                } else if (spinIntVoice == 6) {
                    voiceItem = "cu7";
                } else if (spinIntVoice == 7) {
                    voiceItem = "cu8";
                } else if (spinIntVoice == 8) {
                    voiceItem = "cu9";
                } else if (spinIntVoice == 9) {
                    voiceItem = "c10";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Example: voice position 2 and "30 Sec" give "cu3" + "00030", so the path ends in
        // "/TalkingTimer/cu300030.mp4".
        audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/"
                + voiceItem + interval + ".mp4";
    }

    /**
     * Starts the on-screen countdown and then the recorder, using the same max_file_length setting
     * (seconds, stored as a string, default "10") that RecordAudio reads.
     */
    public void createTimerAndStartRecording() {

        String maxTime = SP.getString("max_file_length", "10");
        TimerText.setText(maxTime);

        // Runs for the full allowed length, ticking every 100 ms; with "10" it runs for 10000 ms.
        RecordTimerObj = new CountDownTimer(Integer.parseInt(maxTime) * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // One second is added so the display rounds up instead of down: at 9950 ms left it
                // shows toSeconds(10950) = "10", and at 950 ms it shows "01".
                TimerText.setText("" + String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished + 1000)));

                if (millisUntilFinished < (maxRecordTime * 1000) - 300) {
                    bRecord.setEnabled(true);
                }

            }

            public void onFinish() {
                // When the countdown ends it stops the recorder through the same path the stop
                // button uses, so the buttons and spinners are restored as well.
                StopRecording();

            }
        };

        // The timer starts before the recorder; if RecordAudio fails, its catch calls
        // StopRecording, which cancels this timer and hides the text again.
        RecordTimerObj.start();
        TimerText.setVisibility(View.VISIBLE);
        RecordAudio();

    }

    private void StartStopRecord() {

        // Defaults to true, so with no saved setting an existing recording blocks a new one.
        Boolean confirmOverwrite = SP.getBoolean("confirm_overwrite", true);


        if (RecordStatus == "stopped") {

            if (confirmOverwrite == true) {
                // Refreshes the path so the existence check below tests the file for the current
                // voice and interval.
                CreateSoundSource();
                // An existing file stops the recording from starting; the user must delete it
                // first.
                if ((new File(audioFilePath)).exists()) {

                    Toast.makeText(getApplicationContext(), "There appears to be a previous recording, please" +
                            " press the delete button before continuing (you can disable this prompt in the settings section).", Toast.LENGTH_LONG).show();

                } else {

                    RecordStatus = "started";

                    // The other buttons are locked while recording, and DisableSpinners keeps
                    // voiceItem and interval, and so the path, fixed until StopRecording.
                    bPlay.setEnabled(false);
                    bDelete.setEnabled(false);
                    bRename.setEnabled(false);
                    bRecord.setBackgroundResource(R.mipmap.ic_record_180_red_foreground);
                    RecordtextView.setTextColor(getResources().getColor(R.color.recordButtonRed));
                    RecordtextView.setText("STOP");

                    Toast.makeText(getApplicationContext(), "Recording started", Toast.LENGTH_LONG).show();
                    DisableSpinners();
                    createTimerAndStartRecording();
                }
            } else {
                // With the setting off, the existence check is skipped and recording goes to the
                // same path whether or not a file is there.
                RecordStatus = "started";

                bPlay.setEnabled(false);
                bDelete.setEnabled(false);
                bRename.setEnabled(false);
                bRecord.setBackgroundResource(R.mipmap.ic_record_180_red_foreground);
                RecordtextView.setTextColor(getResources().getColor(R.color.recordButtonRed));
                RecordtextView.setText("STOP");

                Toast.makeText(getApplicationContext(), "Recording started", Toast.LENGTH_LONG).show();
                DisableSpinners();
                createTimerAndStartRecording();
            }

        } else {
            // The button is disabled before stopping; StopRecording turns it back on as its last
            // UI step.
            bRecord.setEnabled(false);
            StopRecording();
        }

    }

    /**
     * Builds and starts the MediaRecorder that writes to audioFilePath. On any setup failure it
     * shows a toast naming the exception type and undoes the UI through StopRecording.
     */
    public void RecordAudio() {

        // The spinners are already disabled at this point, so this rebuild gives the same path
        // that StartStopRecord checked.
        CreateSoundSource();
        String maxTime = SP.getString("max_file_length", "10");
        // Seconds converted to milliseconds for setMaxDuration, for example "10" gives 10000.
        int maxTimeInt = Integer.parseInt(maxTime) * 1000;

        try {
            // MediaRecorder must have its source set before its output format, and its format
            // before its encoder, and must be prepared before it starts; the calls follow that
            // order to record mono AAC at 64 kbit/s into an MPEG-4 file.
            Recorder1 = new MediaRecorder();
            Recorder1.setAudioSource(MediaRecorder.AudioSource.MIC);
            Recorder1.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            Recorder1.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            Recorder1.setMaxDuration(maxTimeInt);
            Recorder1.setAudioSamplingRate(16000);
            Recorder1.setAudioEncodingBitRate(64000);
            Recorder1.setAudioSamplingRate(44100);
            Recorder1.setAudioChannels(1);
            Recorder1.setOutputFile(audioFilePath);
            Recorder1.prepare();
            Recorder1.start();

        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "IllegalStateException - Hmm... there seemed to have been a problem.", Toast.LENGTH_LONG).show();
            StopRecording();
        } catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), "IllegalArgumentException - Hmm... there seemed to have been a problem.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            StopRecording();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "IOException - Hmm... there seemed to have been a problem.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            StopRecording();
        }

    }

    /**
     * Common end of a recording, reached from the stop button, the timer's onFinish, a recorder
     * setup failure, back navigation and onDestroy.
     */
    private void StopRecording() {
        try {
            Recorder1.stop();
        } catch (RuntimeException e) {
            // Nothing was captured (stopped at once after starting) or the recorder never started.
            e.printStackTrace();
        }
        // The recorder is released even when stop threw, and then nulled so the null checks in
        // onBackPressed and onDestroy do not release it twice.
        Recorder1.release();
        Recorder1 = null;
        Toast.makeText(getApplicationContext(), "Recording stopped", Toast.LENGTH_LONG).show();
        bRecord.setBackgroundResource(R.mipmap.ic_record_180_foreground);
        RecordtextView.setTextColor(getResources().getColor(R.color.recordButtonGreen));
        RecordtextView.setText("RECORD");
        bPlay.setEnabled(true);
        bDelete.setEnabled(true);
        bRename.setEnabled(true);
        EnableSpinners();
        // The null check lets this run safely a second time, because the timer is nulled after it
        // is cancelled.
        if (RecordTimerObj != null) {
            RecordTimerObj.cancel();
            RecordTimerObj = null;
            TimerText.setVisibility(View.INVISIBLE);
        }
        bRecord.setEnabled(true);
        // Status is reset last, after the UI is back in its idle state, so the next press starts a
        // new recording.
        RecordStatus = "stopped";
    }


    /**
     * Toggles playback of the current voice and interval file, showing a toast and changing
     * nothing when the file does not exist.
     */
    private void StartStopPlay() {
        // Refreshes the path so the file checked and played matches the current spinner choice.
        CreateSoundSource();
        if ((new File(audioFilePath)).exists()) {

            if (PlayStatus == "stopped") {

                PlayStatus = "started";
                bPlay.setBackgroundResource(R.mipmap.ic_play_180_red_foreground);
                PlaytextView.setText("STOP");
                PlaytextView.setTextColor(getResources().getColor(R.color.recordButtonRed));
                bRecord.setEnabled(false);
                bDelete.setEnabled(false);
                bRename.setEnabled(false);
                DisableSpinners();
                // The UI is switched to its playing state first; if PlayAudio fails, its catch
                // puts the UI back in the idle state.
                PlayAudio();

            } else {
                PlayStatus = "stopped";
                bPlay.setBackgroundResource(R.mipmap.ic_play_180_foreground);
                PlaytextView.setText("PLAY");
                PlaytextView.setTextColor(getResources().getColor(R.color.recordButtonGreen));
                bRecord.setEnabled(true);
                bDelete.setEnabled(true);
                bRename.setEnabled(true);
                // Releases the player before the spinners are re-enabled, so the path cannot
                // change while a clip is loaded.
                StopAudio();
                EnableSpinners();
            }

        } else {
            Toast.makeText(getApplicationContext(), voiceSpin.getSelectedItem().toString() + " - " + intervalItem + " Sorry, no file to play!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Plays audioFilePath with a new MediaPlayer; prepare is the synchronous form, so the file is
     * loaded before start returns control.
     */
    public void PlayAudio() {
        CreateSoundSource();
        try {
            Player1 = new MediaPlayer();
            Player1.setDataSource(audioFilePath);
            Player1.prepare();
            Player1.start();

            // On natural end, the listener does the same UI reset as the stop branch of
            // StartStopPlay and also releases the finished player.
            Player1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {

                    Player1.release();
                    // Nulling the player keeps onBackPressed and onDestroy from stopping or
                    // releasing it again.
                    Player1 = null;

                    PlayStatus = "stopped";
                    bPlay.setBackgroundResource(R.mipmap.ic_play_180_foreground);
                    PlaytextView.setText("PLAY");
                    PlaytextView.setTextColor(getResources().getColor(R.color.recordButtonGreen));
                    bRecord.setEnabled(true);
                    bDelete.setEnabled(true);
                    bRename.setEnabled(true);
                    EnableSpinners();


                }
            });


        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // An empty or unreadable file: say so, and put the screen back as the completion
            // listener does.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), voiceSpin.getSelectedItem().toString() + " - " + intervalItem + " Sorry, this file can't be played!", Toast.LENGTH_LONG).show();
            Player1.release();
            Player1 = null;
            PlayStatus = "stopped";
            bPlay.setBackgroundResource(R.mipmap.ic_play_180_foreground);
            PlaytextView.setText("PLAY");
            PlaytextView.setTextColor(getResources().getColor(R.color.recordButtonGreen));
            bRecord.setEnabled(true);
            bDelete.setEnabled(true);
            bRename.setEnabled(true);
            EnableSpinners();
        }


    }

    /**
     * Stops, releases and clears the player; onBackPressed and onDestroy call it only when Player1
     * is non-null, and StartStopPlay calls it only in its stop branch.
     */
    public void StopAudio() {
        Player1.stop();
        Player1.release();
        Player1 = null;
    }

    /**
     * Asks for confirmation before removing the file for the current voice and interval; when no
     * file exists it only shows a toast.
     */
    public void DeleteAudioFile() {
        CreateSoundSource();
        if ((new File(audioFilePath)).exists()) {
            CreateSoundSource();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to delete "
                    + voiceSpin.getSelectedItem().toString() + " - " + intervalItem + "?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The file is removed only on Yes; No or dismissing the dialog leaves it in
                    // place.
                    new File(audioFilePath).delete();
                    Toast.makeText(getApplicationContext(), voiceSpin.getSelectedItem().toString() + " - " + intervalItem +
                            " deleted.", Toast.LENGTH_LONG).show();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });


            builder.create().show();
        } else {
            Toast.makeText(getApplicationContext(), voiceSpin.getSelectedItem().toString() + " - " + intervalItem +
                    " Sorry, no file to delete!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renames only the label of the selected voice slot; recordings keep their position-based file
     * names, so existing files stay linked to the renamed slot.
     */
    public void RenameVoice() {
        //Create alert dialog that asks for the new name of the selected voice.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText EditTextWindow = new EditText(this);
        EditTextWindow.setInputType(InputType.TYPE_CLASS_TEXT);
        EditTextWindow.setText(voiceSpin.getSelectedItem().toString());
        EditTextWindow.setSelectAllOnFocus(true);
        EditTextWindow.requestFocus();
        // Names are capped at 36 characters.
        EditTextWindow.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(36)
        });
        builder.setView(EditTextWindow);
        builder.setMessage("Rename " + voiceSpin.getSelectedItem() + " to:");
        builder.setCancelable(true);
        builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = SP.edit();
                Toast.makeText(getApplicationContext(), voiceSpin.getSelectedItem() + " has been renamed to: "
                        + EditTextWindow.getText().toString() + ".", Toast.LENGTH_LONG).show();

                //The position is kept so the voice spinner can be reset to show the new name.
                pos = voiceSpin.getSelectedItemPosition();
                // The slot key is one-based: position 2 is stored under "Custom3", the same key
                // PopulateVoiceSpinnerCustom reads for that entry.
                editor.putString("Custom" + (pos + 1), EditTextWindow.getText().toString());
                editor.apply();

                // The spinner gets a new adapter holding the saved name, and then position pos is
                // selected again.
                PopulateVoiceSpinnerCustom();
                voiceSpin.setSelection(pos);
                dialog.cancel();

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();

        // Opens the soft keyboard together with the dialog so the selected name can be typed over
        // at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

    }


    /**
     * Builds the voice spinner from the eight saved slot names, first seeding default names when
     * none exist yet.
     */
    private void PopulateVoiceSpinnerCustom() {
        customArrayCus = new ArrayList<>();


        SharedPreferences.Editor editor = SP.edit();
        // Only Custom1 is tested, so the defaults are written once and renamed slots are never
        // overwritten.
        if (SP.getString("Custom1", null) == null) {
            editor.putString("Custom1", "Custom 1");
            editor.putString("Custom2", "Custom 2");
            editor.putString("Custom3", "Custom 3");
            editor.putString("Custom4", "Custom 4");
            editor.putString("Custom5", "Custom 5");
            editor.putString("Custom6", "Custom 6");
            editor.putString("Custom7", "Custom 7");
            editor.putString("Custom8", "Custom 8");
            // apply updates the in-memory preferences at once, so the reads below see the defaults
            // written in the same call.
            editor.apply();
        }

        customArrayCus.add(SP.getString("Custom1", null));
        customArrayCus.add(SP.getString("Custom2", null));
        customArrayCus.add(SP.getString("Custom3", null));
        customArrayCus.add(SP.getString("Custom4", null));
        customArrayCus.add(SP.getString("Custom5", null));
        customArrayCus.add(SP.getString("Custom6", null));
        customArrayCus.add(SP.getString("Custom7", null));
        customArrayCus.add(SP.getString("Custom8", null));

        // LARGE and UNKNOWN screens use the larger item layout, and NORMAL and SMALL use the
        // platform layouts.
        if (screenSize != "NORMAL" && screenSize != "SMALL") {
            adapterCus = new ArrayAdapter<String>(this, R.layout.large_spinner_items, customArrayCus) {
                @Override
                public boolean isEnabled(int position) {
                    // With a count of 1, only position 0 can be chosen; with 8, all eight slots
                    // can.
                    if (position < disableWhichSpinnerItemsCus) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View result = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) result;

                    // Disabled entries are drawn at 30% opacity so they look unavailable as well
                    // as being unselectable.
                    if (position >= disableWhichSpinnerItemsCus) {
                        // Dim the disabled items
                        tv.setAlpha(.3f);
                    } else {
                        tv.setAlpha(1f);
                    }
                    return result;
                }
            };

            adapterCus.setDropDownViewResource(R.layout.large_spinner_items);
            voiceSpin.setAdapter(adapterCus);
        } else {

            // Same enable and dim rules as the large layout branch, with the platform spinner
            // layouts.
            adapterCus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, customArrayCus) {
                @Override
                public boolean isEnabled(int position) {
                    if (position < disableWhichSpinnerItemsCus) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View result = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) result;

                    if (position >= disableWhichSpinnerItemsCus) {
                        // Dim the disabled items
                        tv.setAlpha(.3f);
                    } else {
                        tv.setAlpha(1f);
                    }
                    return result;
                }
            };

            adapterCus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            voiceSpin.setAdapter(adapterCus);
        }
    }

    /**
     * Fills the interval spinner from a resource array, picking item layouts by screen size the
     * same way as the voice spinner.
     */
    private void PopulateIntervalSpinner() {
        if (screenSize != "NORMAL" && screenSize != "SMALL") {
            adapter = ArrayAdapter.createFromResource(this, R.array.RecordingSpinnerIntervalArray, R.layout.large_spinner_items);
            adapter.setDropDownViewResource(R.layout.large_spinner_items);
            intervalSpin.setAdapter(adapter);

        } else {

            adapter = ArrayAdapter.createFromResource(this, R.array.RecordingSpinnerIntervalArray, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            intervalSpin.setAdapter(adapter);
        }
    }

    /**
     * Keeps the selection, and so audioFilePath, fixed while a recording or a playback runs.
     */
    private void DisableSpinners() {
        voiceSpin.setEnabled(false);
        intervalSpin.setEnabled(false);
    }

    private void EnableSpinners() {
        voiceSpin.setEnabled(true);
        intervalSpin.setEnabled(true);
    }

    /**
     * Sends toolbar Up through onBackPressed so any live recorder or player is released before the
     * screen closes.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    //getScreenSize is used to detect the screen size of the device, so we can use
    //suitably sized spinner layouts.
    private void getScreenSize() {
        // The size bits are masked out of screenLayout; XLARGE and undefined sizes fall through to
        // "UNKNOWN", which both populate methods handle like LARGE.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {

            screenSize = "LARGE";

        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

            screenSize = "NORMAL";

        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

            screenSize = "SMALL";
        } else {
            screenSize = "UNKNOWN";
        }
    }

    /**
     * Releases any live recorder or player before the activity closes; because both are nulled
     * here, the checks in onDestroy find nothing left to release.
     */
    @Override
    public void onBackPressed() {
        if (Recorder1 != null) {
            StopRecording();

        }
        if (Player1 != null) {
            StopAudio();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The recorder and player are also released when the screen goes away otherwise (a
        // rotation, the system).
        if (Recorder1 != null) {
            // StopRecording also cancels the countdown, so no tick or onFinish runs against the
            // closing screen.
            StopRecording();
        }
        if (Player1 != null) {
            StopAudio();
        }
        super.onDestroy();
    }


}
