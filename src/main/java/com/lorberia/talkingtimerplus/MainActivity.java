/*
 * Runs a talking timer that counts down or up on one screen. The time buttons build up clockMils,
 * and Start wraps it in a CountDownTimer that ticks every 100 ms. On each tick the clock is
 * redrawn, a vibration pattern is chosen, and a worker thread picks a voice clip named from
 * voiceCode plus a five-digit interval suffix. The onPause flag, the mode switch and the
 * enable/disable helpers keep the buttons, spinners and switch in step with whether a timer runs,
 * and a partial wake lock is held meanwhile. A fullVersion flag, stored in preferences by the
 * billing listener, sets the menu, the selectable spinner items and a recurring upgrade dialog on
 * Start.
 */
package com.lorberia.talkingtimerplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * The one player shared by the sound helpers. PlaySound, PlayFinalSound and StopPlaying
     * release any player still held before they replace or clear it, and the completion listener
     * from ReleaseMedia nulls it after playback ends.
     */
    MediaPlayer mp;
    /**
     * clockMils is the time on screen in milliseconds: the time left when counting down and the
     * time elapsed when counting up. Every sound and vibration choice reads it. clockMilsPaused is
     * set from clockMils on each start, pause and cancel.
     */
    long clockMilsPaused, 	clockMils;
    /**
     * Replaced by CreateTimerCountDown or CreateTimerCountUp on every start or resume. Pause and
     * cancel call cancel() on whichever instance is current.
     */
    CountDownTimer TimerObj;
    /**
     * Holds the newest per-tick sound thread of the countdown. It is overwritten on every tick and
     * never joined.
     */
    Thread createSoundThread;
    /**
     * Fetched again on every CreateVibrate call. The pause and cancel paths null-check it before
     * cancelling, because no tick may have run yet.
     */
    Vibrator vibSound;
    PowerManager pm;
    /**
     * Partial wake lock created once in onCreate. Each start acquires it with a timeout, and every
     * stop path releases it only after an isHeld() check.
     */
    PowerManager.WakeLock wl;
    /**
     * PlaySoundCheck refreshes screenLocked and soundWhenLockedCheck on every sound.
     * typeSwitchResult mirrors the mode switch, where true means counting up, and it chooses the
     * Start, Cancel and vibration behaviour.
     */
    boolean screenLocked, typeSwitchResult, soundWhenLockedCheck;
    /**
     * True whenever no timer is running, so the Start button starts or resumes. False while a
     * timer runs, so the same button pauses.
     */
    boolean onPause = true;
    /**
     * TimerText shows hh:mm:ss and Millis shows the single tenths-of-a-second digit; ShowClock
     * writes both.
     */
    TextView TimerText, Millis;
    Button bStart, b10min, b1min, b10sec, b1sec, bCancel;
    /**
     * The sound-choosing methods write fileName, filePath and rawPath together, and PlaySound and
     * PlayFinalSound read them, so each branch sets all three before it plays. voiceCode is the
     * clip-name prefix, and only the voice spinner listener assigns it.
     */
    String fileName = null, filePath = null, rawPath = null, voiceCode, screenSize;
    /**
     * Category positions 0, 1 and 2 select which list fills voiceSpin. The pair of selected
     * positions is what the voice listener maps to voiceCode.
     */
    Spinner voiceSpin, categorySpin;
    SwitchCompat typeSwitch;
    /**
     * CheckfullVersion sets the disableWhichSpinnerItems counts. Positions below a count can be
     * selected and the rest are greyed. timesUsedThreshold is the TimesUsed value at which Start
     * shows the upgrade dialog instead of starting the timer.
     */
    int spinIntVoice, spinIntCatergory, disableWhichSpinnerItemsStd, disableWhichSpinnerItemsCus, disableWhichSpinnerItemsNew, disableWhichSpinnerItemsCat, timesUsedThreshold = 13;
    SharedPreferences SP;
    Toolbar toolbar;
    /**
     * Nothing assigns this before onCreate reads it. So the first-run branch in onCreate runs for
     * every new activity instance.
     */
    Integer spinnerPosition;
    /**
     * Each Populate method builds a new adapter and its backing list, then swaps it into its
     * spinner. Only one voice adapter is attached at a time.
     */
    ArrayAdapter<String> adapterStd, adapterCus, adapterNew, adapterCat;
    List<String> customArrayStd, customArrayCus, customArrayNew, customArrayCat;
    /**
     * Built by InitializeBilling during CheckfullVersion in onCreate. BuyFull and Consume use it
     * later without further setup.
     */
    BillingClient mBillingClient;
    /**
     * Static, so every instance shares it. CheckfullVersion loads it from preferences, and the
     * menu choice, ReminderCount and the spinner limits read it.
     */
    public static boolean fullVersion;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onCreate calls CheckfullVersion, which loads the flag used here to choose between the
        // two menu resources.
        if (fullVersion == true) {
            getMenuInflater().inflate(R.menu.menu_main_full, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main_demo, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and About both start with request code 0. The custom-voice item only asks for
        // permissions, and onRequestPermissionsResult opens the recorder once they are granted.
        switch (item.getItemId()) {
            case R.id.settingItem:
                Intent Setting = new Intent(this, SettingsActivity.class);
                startActivityForResult(Setting, 0);
                break;
            case R.id.customItem:
                PromtpForMicrophonePermission();
                break;
            case R.id.aboutItem:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivityForResult(aboutIntent, 0);
                break;
            case R.id.website:
                Intent webSiteIntent = new Intent(Intent.ACTION_VIEW);
                webSiteIntent.setData(Uri.parse("http://www.timermaker.example"));
                startActivity(webSiteIntent);
                break;
            case R.id.buy:
                // The outcome of the purchase arrives later in the PurchasesUpdatedListener set up
                // in InitializeBilling, not here.
                BuyFull();
                break;
            case R.id.consume:
                // There is no break here, so this case falls through into default, which only
                // breaks.
                Consume();
            default:
                break;
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Initialization
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BackGround");
        // SP must be assigned before CheckfullVersion reads the fullVersion flag. GetScreenSize
        // must run before any Populate method chooses between the large and standard item layouts.
        SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        CheckfullVersion();
        GetScreenSize();
        //Set up toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setLogo(R.drawable.ic_timer_phone7_36x_blank);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        //Set up the timer itself

        TimerText = findViewById(R.id.TimerText);
        // The tenths digit is shown in a separate view so the main clock stays hh:mm:ss.
        Millis = findViewById(R.id.Millis);//Shows deciseconds

        bCancel = findViewById(R.id.Cancel);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel acts on the current mode. Both paths stop the timer, sound and vibration
                // and set clockMils to 0, and then the mode switch is unlocked again.
                if (typeSwitchResult == true) {
                    CancelTimerCountUp();
                } else {
                    CancelTimerCountDown();
                }
                //Reseting
                typeSwitch.setEnabled(true);
            }
        });

        bStart = findViewById(R.id.Start);
        bStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start doubles as Pause: each mode method reads onPause to decide which. The mode
                // switch is locked after every press, including one that only paused or only
                // showed the upgrade dialog.
                if (typeSwitchResult == true) {
                    StartPauseTimerCountUp();
                } else {
                    StartPauseTimerCountDown();
                }
                //Lock mode switch while running
                typeSwitch.setEnabled(false);

            }
        });

        b10min = findViewById(R.id.button10min);
        // Each time button hands its click handler to RepeatListener as a touch listener, with 400
        // and 100 as arguments. Every call goes through an Add method, which enforces the 24-hour
        // cap.
        b10min.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add10min();
            }
        }));

        b1min = findViewById(R.id.button1min);
        b1min.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add1min();
            }
        }));

        b10sec = findViewById(R.id.button10sec);
        b10sec.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add10sec();
            }
        }));

        b1sec = findViewById(R.id.button1sec);
        b1sec.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add1sec();
            }
        }));
        // Start begins with the Start label. The start/pause paths and the finish paths swap it
        // between the Start and Pause strings.
        bStart.setText(R.string.StartButtonString);

        //Voice spinner
        voiceSpin = findViewById(R.id.voiceSpinner);

        //Catergory spinner
        categorySpin = findViewById(R.id.categorySpinner);

        //Check if spinnerPosition exists (if spinnerPosition == null then populate as if first run)
        if (spinnerPosition == null) {
            // Saves position 0 and fills the category list and the Standard voice list, so both
            // spinners have items before their listeners are attached below.
            spinnerPosition = 0;
            SP.edit().putInt(("spinnerPositionsSP"), spinnerPosition).apply();
            PopulateCatergorySpinner();
            PopulateVoiceSpinnerStandard();
        }
        //Start Timer, Clock, Disables and buttons
        CreateTimerCountDown();
        ShowClock();
        DisableStartButtons();
        EnableTimeButtons();

        //Catergory Spinner
        categorySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen category under the catergoryPosition key. Each branch then
                // replaces the voice spinner's adapter with a freshly built list for that
                // category.
                int selectedPosition = categorySpin.getSelectedItemPosition();
                //Save spinner position
                SP.edit().putInt("catergoryPosition", selectedPosition).apply();

                //Populate voice spinner on category selected
                if (selectedPosition == 0) {
                    // Position 0 is Standard, 1 is Custom and 2 is NEW!. This matches the order
                    // PopulateCatergorySpinner adds them in.
                    PopulateVoiceSpinnerStandard();
                } else if (selectedPosition == 1) {
                    PopulateVoiceSpinnerCustom();
                } else if (selectedPosition == 2) {
                    PopulateVoiceSpinnerNew();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Voice spinner
        voiceSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the pair (category, voice position) to a three-letter prefix for clip
                // names. Any pair not listed falls back to def. For example, category 0 with voice
                // 1 gives roc, so the countdown's 10-second clip is named roc00010. On booleans, &
                // evaluates both sides but gives the same result as &&.
                spinIntCatergory = categorySpin.getSelectedItemPosition();
                spinIntVoice = voiceSpin.getSelectedItemPosition();

                if (spinIntCatergory == 0 & spinIntVoice == 0) {
                    voiceCode = "def";
                } else if (spinIntCatergory == 0 & spinIntVoice == 1) {
                    voiceCode = "roc";
                } else if (spinIntCatergory == 0 & spinIntVoice == 2) {
                    voiceCode = "can";
                } else if (spinIntCatergory == 0 & spinIntVoice == 3) {
                    voiceCode = "fre";
                } else if (spinIntCatergory == 0 & spinIntVoice == 4) {
                    voiceCode = "dar";
                } else if (spinIntCatergory == 0 & spinIntVoice == 5) {
                    voiceCode = "hau";
                } else if (spinIntCatergory == 0 & spinIntVoice == 6) {
                    voiceCode = "alv";
                } else if (spinIntCatergory == 0 & spinIntVoice == 7) {
                    voiceCode = "bat";
                } else if (spinIntCatergory == 1 & spinIntVoice == 0) {
                    voiceCode = "cu1";
                } else if (spinIntCatergory == 1 & spinIntVoice == 1) {
                    voiceCode = "cu2";
                } else if (spinIntCatergory == 1 & spinIntVoice == 2) {
                    voiceCode = "cu3";
                } else if (spinIntCatergory == 1 & spinIntVoice == 3) {
                    voiceCode = "cu4";
                } else if (spinIntCatergory == 1 & spinIntVoice == 4) {
                    voiceCode = "cu5";
                } else if (spinIntCatergory == 1 & spinIntVoice == 5) {
                    voiceCode = "cu6";
                } else if (spinIntCatergory == 1 & spinIntVoice == 6) {
                    voiceCode = "cu7";
                } else if (spinIntCatergory == 1 & spinIntVoice == 7) {
                    voiceCode = "cu8";
                } else if (spinIntCatergory == 1 & spinIntVoice == 8) {
                    voiceCode = "cu9";
                } else if (spinIntCatergory == 1 & spinIntVoice == 9) {
                    // Category 1 maps ten positions, but PopulateVoiceSpinnerCustom adds only
                    // eight names. So only cu1 to cu8 can be reached from the list.
                    voiceCode = "c10";
                } else if (spinIntCatergory == 2 & spinIntVoice == 0) {
                    voiceCode = "tur";
                } else if (spinIntCatergory == 2 & spinIntVoice == 1) {
                    voiceCode = "dem";
                } else {
                    voiceCode = "def";
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //typeSwitch for changing mode between upwards or downwards
        typeSwitch = findViewById(R.id.typeSwitch);
        typeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Count-up mode needs no preset time, so the time buttons are disabled and Start
                // is enabled. clockMils becomes 1, so ShowClock shows 00:00:00 and ticks then give
                // 101, 201 and so on. The 99th tick gives 9901, which falls inside the 10-second
                // window [9900, 10000]; the next gives 10001, which does not.
                typeSwitchResult = isChecked;
                if (typeSwitchResult == true) {
                    DisableTimeButtons();
                    EnableStartButtons();
                    clockMils = 1;

                    ShowClock();

                } else {
                    // Switching back to countdown leaves clockMils unchanged but disables Start
                    // and Cancel until a time button is pressed.
                    EnableTimeButtons();
                    DisableStartButtons();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Alert box to confirm exit
        new AlertDialog.Builder(this).setTitle("Exit Talking Countdown Timer").setMessage("This will stop any currently running timers.  Do you want to proceed?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Release wakelock if held
                        if (wl.isHeld()) {
                            wl.release();
                        }
                        //Kill all process
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                }).setNegativeButton("No", null).show();
    }

    //Refresh custom voice names when returning to this screen
    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreate's first fill and on every return to this screen. Only the Custom
        // category is rebuilt, because its names are re-read from preferences on each fill. The
        // earlier position is restored afterwards because attaching a new adapter resets the
        // spinner's selection.
        if (adapterStd != null & spinIntCatergory == 1) {
            int spinPositionCus = voiceSpin.getSelectedItemPosition();
            PopulateVoiceSpinnerCustom();
            voiceSpin.setSelection(spinPositionCus);
        }
    }
//Start countdown timer subs

    private void CreateTimerCountDown() {
        //Code using CountDownTimer
        TimerObj = new CountDownTimer(clockMils, 100) {
            public void onTick(long millisUntilFinished) {
                //When timer is running decrease  and show clock
                clockMils = millisUntilFinished;
                ShowClock();
                CreateVibrate();

                // A new thread starts on every tick, about ten a second, even when no window
                // matches. It keeps the file checks and MediaPlayer setup off the main thread.
                // CreateSoundCountDown is synchronized, so these threads run it one at a time.
                createSoundThread = new Thread(new Runnable() {
                    public void run() {
                        CreateSoundCountDown();
                    }
                });
                createSoundThread.start();
            }
            //When finished put clocks (and pauses) to 0, show clock and set onPause to true so mode can be switched
            public void onFinish() {
                // Zeroing clockMils first makes CreateVibrate and CreateSoundCountDown below take
                // their 00:00:00 branch. So the final buzz and PlayFinalSound happen here on the
                // main thread.
                clockMils = 0;
                clockMilsPaused = 0;
                ShowClock();
                CreateVibrate();
                //Reset buttons
                DisableStartButtons();
                EnableTimeButtons();
                EnableSpinners();
                typeSwitch.setEnabled(true);
                // This runs after the buttons are reset because PlayFinalSound may lock them again
                // for a looping alarm, leaving only Cancel usable.
                CreateSoundCountDown();
                onPause = true;
                bStart.setText(R.string.StartButtonString);
                //Release wakelock if held
                if (wl.isHeld()) {
                    wl.release();
                }
            }
        };
    }

    /**
     * The time buttons and spinners are disabled on every press, including a pause and a press
     * that only shows the upgrade dialog. They stay disabled until Cancel or onFinish enables them
     * again.
     */
    private void StartPauseTimerCountDown() {
        //Disable buttons while running
        DisableTimeButtons();
        DisableSpinners();

        //Start or resume timer check
        if (onPause == true) {
            //Check how many times used and if its at the threshold show advert
            ReminderCount();
            // ReminderCount has already stepped TimesUsed, so this sees the new value. When it
            // equals the threshold, the dialog is shown and the timer is not started, and onPause
            // stays true so the next press tries again.
            if (SP.getInt("TimesUsed", 0) == timesUsedThreshold) {

                ShowAdvertTimer();
            } else {
                onPause = false;
                bStart.setText(R.string.PauseButtonString);
                clockMilsPaused = clockMils;
                // A fresh CountDownTimer is needed because its length is fixed when it is built.
                // Building it from the current clockMils is what resumes a paused countdown.
                CreateTimerCountDown();
                TimerObj.start();

                //Wake lock to keep the CPU running
                wl.acquire(clockMils);

                //start mp if media player exist
                if (mp != null) {
                    // Resumes a clip that the pause branch below paused.
                    mp.start();
                }
            }
        } else {
            // Pause keeps clockMils, so the next press resumes from it. The vibrator is cancelled
            // too, in case a long pattern such as the 10-second pulses is still running.
            onPause = true;
            bStart.setText(R.string.StartButtonString);
            clockMilsPaused = clockMils;
            TimerObj.cancel();
            //Release wakelock if held
            if (wl.isHeld()) {
                wl.release();
            }
            if (mp != null) {
                mp.pause();
            }
            if (vibSound != null) {
                vibSound.cancel();
            }
        }
    }

    private void CancelTimerCountDown() {
        // StopPlaying also ends a looping final alarm. Start and Cancel are disabled because
        // clockMils becomes 0, and a countdown needs time added first.
        onPause = true;
        bStart.setText(R.string.StartButtonString);
        StopPlaying();
        DisableStartButtons();
        EnableTimeButtons();
        EnableSpinners();
        //stop timer and vibrate
        TimerObj.cancel();
        if (vibSound != null) {
            vibSound.cancel();
        }
        //Release wakelock if held
        if (wl.isHeld()) {
            wl.release();
        }
        // Zeroing here means the next countdown starts only from time added after the cancel.
        clockMils = 0;
        clockMilsPaused = 0;
        ShowClock();

    }

    /**
     * Picks at most one clip for the current clockMils. The first matching branch wins; it needs
     * clockMils inside its 100 ms window and its countdown_interval preference set, which defaults
     * to true. The suffix is the mark in seconds, padded to five digits. For example, voiceCode
     * def at clockMils 29950 gives fileName def00030, filePath TalkingTimer/def00030.mp4 under
     * external storage, and a raw resource URI ending in /raw/def00030.
     */
    private synchronized void CreateSoundCountDown() {
        if (clockMils == 0 & SP.getBoolean("countdown_interval_00000", true))////Alert for 00:00:00
        {
            fileName = voiceCode + "00000";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            // Only the zero case goes to PlayFinalSound, which can loop. Every other mark plays
            // once through PlaySound.
            PlayFinalSound();
        } else if (clockMils >= 9900 & clockMils <= 10000 & SP.getBoolean("countdown_interval_00010", true))//Alert for 00:00:10
        {
            fileName = voiceCode + "00010";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 19900 & clockMils <= 20000 & SP.getBoolean("countdown_interval_00020", true))//Alert for 00:00:20
        {

            fileName = voiceCode + "00020";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 29900 & clockMils <= 30000 & SP.getBoolean("countdown_interval_00030", true))//Alert for 00:00:30
        {
            fileName = voiceCode + "00030";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 39900 & clockMils <= 40000 & SP.getBoolean("countdown_interval_00040", true))//Alert for 00:00:40
        {
            fileName = voiceCode + "00040";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 49900 & clockMils <= 50000 & SP.getBoolean("countdown_interval_00050", true))//Alert for 00:00:50
        {
            fileName = voiceCode + "00050";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 59900 & clockMils <= 60000 & SP.getBoolean("countdown_interval_00060", true))//Alert for 00:01:00
        {
            // Past the 50-second mark the spacing changes: the windows are whole minutes up to
            // ten, then every ten minutes up to an hour.
            fileName = voiceCode + "00060";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 119900 & clockMils <= 120000 & SP.getBoolean("countdown_interval_00120", true))//Alert for 00:02:00
        {
            fileName = voiceCode + "00120";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 179900 & clockMils <= 180000 & SP.getBoolean("countdown_interval_00180", true))//Alert for 00:03:00
        {
            fileName = voiceCode + "00180";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 239900 & clockMils <= 240000 & SP.getBoolean("countdown_interval_00240", true))//Alert for 00:04:00
        {
            fileName = voiceCode + "00240";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 299900 & clockMils <= 300000 & SP.getBoolean("countdown_interval_00300", true))//Alert for 00:05:00
        {
            fileName = voiceCode + "00300";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 359900 & clockMils <= 360000 & SP.getBoolean("countdown_interval_00360", true))//Alert for 00:06:00
        {
            fileName = voiceCode + "00360";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 419900 & clockMils <= 420000 & SP.getBoolean("countdown_interval_00420", true))//Alert for 00:07:00
        {
            fileName = voiceCode + "00420";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 479900 & clockMils <= 480000 & SP.getBoolean("countdown_interval_00480", true))//Alert for 00:08:00
        {
            fileName = voiceCode + "00480";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 539900 & clockMils <= 540000 & SP.getBoolean("countdown_interval_00540", true))//Alert for 00:09:00
        {
            fileName = voiceCode + "00540";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 599900 & clockMils <= 600000 & SP.getBoolean("countdown_interval_00600", true))//Alert for 00:10:00
        {
            fileName = voiceCode + "00600";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 1199900 & clockMils <= 1200000 & SP.getBoolean("countdown_interval_01200", true))//Alert for 00:20:00
        {
            fileName = voiceCode + "01200";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 1799900 & clockMils <= 1800000 & SP.getBoolean("countdown_interval_01800", true))//Alert for 00:30:00
        {
            fileName = voiceCode + "01800";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 2399900 & clockMils <= 2400000 & SP.getBoolean("countdown_interval_02400", true))//Alert for 00:40:00
        {
            fileName = voiceCode + "02400";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 2999900 & clockMils <= 3000000 & SP.getBoolean("countdown_interval_03000", true))//Alert for 00:50:00
        {
            fileName = voiceCode + "03000";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 3599900 & clockMils <= 3600000 & SP.getBoolean("countdown_interval_03600", true))//Alert for 01:00:00
        {
            fileName = voiceCode + "03600";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if ((clockMils >= 7199900 & clockMils <= 7200000 |
                clockMils >= 10799900 & clockMils <= 10800000 |
                clockMils >= 14399900 & clockMils <= 14400000 |
                clockMils >= 17999900 & clockMils <= 18000000 |
                clockMils >= 21599900 & clockMils <= 21600000 |
                clockMils >= 25199900 & clockMils <= 25200000 |
                clockMils >= 28799900 & clockMils <= 28800000 |
                clockMils >= 32399900 & clockMils <= 32400000 |
                clockMils >= 35999900 & clockMils <= 36000000 |
                clockMils >= 39599900 & clockMils <= 39600000 |
                clockMils >= 43199900 & clockMils <= 43200000 |
                clockMils >= 46799900 & clockMils <= 46800000 |
                clockMils >= 50399900 & clockMils <= 50400000 |
                clockMils >= 53999900 & clockMils <= 54000000 |
                clockMils >= 57599900 & clockMils <= 57600000 |
                clockMils >= 61199900 & clockMils <= 61200000 |
                clockMils >= 64799900 & clockMils <= 64800000 |
                clockMils >= 68399900 & clockMils <= 68400000 |
                clockMils >= 71999900 & clockMils <= 72000000 |
                clockMils >= 75599900 & clockMils <= 75600000 |
                clockMils >= 79199900 & clockMils <= 79200000 |
                clockMils >= 82799900 & clockMils <= 82800000 |
                clockMils >= 86399900 & clockMils <= 86400000) & SP.getBoolean("countdown_interval_07200", true))//Alert every hour from 02:00:00
        {
            fileName = voiceCode + "07200";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        }
    }

//Start count up timer subs
    private void CreateTimerCountUp() {
        //Code using CountDownTimer
        TimerObj = new CountDownTimer(86400000, 100) {
            public void onTick(long millisUntilFinished) {
                //When timer is running increase and show clock
                clockMils = clockMils + 100;
                ShowClock();
                CreateVibrate();
                // A local thread per tick. CreateSoundCountUp is synchronized, so these threads
                // run it one after another.
                Thread createSoundThread = new Thread(new Runnable() {
                    public void run() {
                        CreateSoundCountUp();
                    }
                });
                createSoundThread.start();
            }
            //When finished reset buttons and set onPause to true so mode can be switched
            public void onFinish() {
                // Reached 24 hours after the latest start or resume. clockMils keeps its counted
                // value, so the final ShowClock and the sound and vibration checks below use it.
                TimerObj.cancel();
                //Reset buttons
                DisableStartButtons();
                EnableTimeButtons();
                EnableSpinners();
                typeSwitch.setEnabled(true);
                CreateSoundCountUp();
                onPause = true;
                bStart.setText(R.string.StartButtonString);
                ShowClock();
                CreateVibrate();
                //Release wakelock if held
                if (wl.isHeld()) {
                    wl.release();
                }
            }
        };
    }

    /**
     * Unlike the countdown version, this leaves the time buttons alone, because the mode switch
     * already disabled them.
     */
    private void StartPauseTimerCountUp() {
        //Disable buttons  while running
        DisableSpinners();
        //Start or resume timer check
        if (onPause == true) {
            //Check how many times used and if its at the threshold show advert
            ReminderCount();
            // Uses the same TimesUsed counter and threshold as the countdown, so starts in both
            // modes count toward the dialog.
            if (SP.getInt("TimesUsed", 0) == timesUsedThreshold) {

                ShowAdvertTimer();
            } else {
                onPause = false;
                bStart.setText(R.string.PauseButtonString);
                clockMilsPaused = clockMils;
                CreateTimerCountUp();
                TimerObj.start();

                //Wake lock to keep the CPU running
                wl.acquire(86400000);
                //start mp if media player exist
                if (mp != null) {
                    mp.start();
                }
            }
        } else {
            // Pause keeps clockMils, so the next start builds a new 24-hour timer that keeps
            // adding to it.
            onPause = true;
            bStart.setText(R.string.StartButtonString);
            clockMilsPaused = clockMils;
            TimerObj.cancel();
            //Release wakelock if held
            if (wl.isHeld()) {
                wl.release();
            }
            if (mp != null) {
                mp.pause();
            }
        }
    }

    private void CancelTimerCountUp() {
        // Start and Cancel stay enabled and the time buttons stay disabled, because count-up mode
        // can start from 0 without added time. Restarting from 0 gives ticks at 100, 200 and so
        // on, so both the 9900 and the 10000 ticks fall inside the 10-second window.
        onPause = true;
        bStart.setText(R.string.StartButtonString);
        StopPlaying();
        EnableStartButtons();
        DisableTimeButtons();
        EnableSpinners();

        //stop timer and vibrate
        TimerObj.cancel();
        if (vibSound != null) {
            vibSound.cancel();
        }
        //Release wakelock if held
        if (wl.isHeld()) {
            wl.release();
        }
        clockMils = 0;
        clockMilsPaused = 0;
        ShowClock();
    }

    /**
     * Uses the same window-and-preference scheme as CreateSoundCountDown, but keyed by
     * countup_interval preferences. There is no zero branch, and only the 10-second mark uses its
     * own clip, whose name ends with a u.
     */
    private synchronized void CreateSoundCountUp() {
        if (clockMils >= 9900 & clockMils <= 10000 & SP.getBoolean("countup_interval_00010", true))//Alert for 00:00:10
        {
            fileName = voiceCode + "00010u";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 19900 & clockMils <= 20000 & SP.getBoolean("countup_interval_00020", true))//Alert for 00:00:20
        {

            // From 20 seconds on, count-up uses the same clip names as the countdown for each
            // mark.
            fileName = voiceCode + "00020";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 29900 & clockMils <= 30000 & SP.getBoolean("countup_interval_00030", true))//Alert for 00:00:30
        {
            fileName = voiceCode + "00030";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 39900 & clockMils <= 40000 & SP.getBoolean("countup_interval_00040", true))//Alert for 00:00:40
        {
            fileName = voiceCode + "00040";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 49900 & clockMils <= 50000 & SP.getBoolean("countup_interval_00050", true))//Alert for 00:00:50
        {
            fileName = voiceCode + "00050";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 59900 & clockMils <= 60000 & SP.getBoolean("countup_interval_00060", true))//Alert for 00:01:00
        {
            fileName = voiceCode + "00060";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 119900 & clockMils <= 120000 & SP.getBoolean("countup_interval_00120", true))//Alert for 00:02:00
        {
            fileName = voiceCode + "00120";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if (clockMils >= 179900 & clockMils <= 180000 & SP.getBoolean("countup_interval_00180", true))//Alert for 00:03:00
        {
            fileName = voiceCode + "00180";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 239900 & clockMils <= 240000 & SP.getBoolean("countup_interval_00240", true))//Alert for 00:04:00
        {
            fileName = voiceCode + "00240";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 299900 & clockMils <= 300000 & SP.getBoolean("countup_interval_00300", true))//Alert for 00:05:00
        {
            fileName = voiceCode + "00300";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 359900 & clockMils <= 360000 & SP.getBoolean("countup_interval_00360", true))//Alert for 00:06:00
        {
            fileName = voiceCode + "00360";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 419900 & clockMils <= 420000 & SP.getBoolean("countup_interval_00420", true))//Alert for 00:07:00
        {
            fileName = voiceCode + "00420";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 479900 & clockMils <= 480000 & SP.getBoolean("countup_interval_00480", true))//Alert for 00:08:00
        {
            fileName = voiceCode + "00480";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 539900 & clockMils <= 540000 & SP.getBoolean("countup_interval_00540", true))//Alert for 00:09:00
        {
            fileName = voiceCode + "00540";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 599900 & clockMils <= 600000 & SP.getBoolean("countup_interval_00600", true))//Alert for 00:10:00
        {
            fileName = voiceCode + "00600";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 1199900 & clockMils <= 1200000 & SP.getBoolean("countup_interval_01200", true))//Alert for 00:20:00
        {
            fileName = voiceCode + "01200";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 1799900 & clockMils <= 1800000 & SP.getBoolean("countup_interval_01800", true))//Alert for 00:30:00
        {
            fileName = voiceCode + "01800";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 2399900 & clockMils <= 2400000 & SP.getBoolean("countup_interval_02400", true))//Alert for 00:40:00
        {
            fileName = voiceCode + "02400";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 2999900 & clockMils <= 3000000 & SP.getBoolean("countup_interval_03000", true))//Alert for 00:50:00
        {
            fileName = voiceCode + "03000";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        } else if (clockMils >= 3599900 & clockMils <= 3600000 & SP.getBoolean("countup_interval_03600", true))//Alert for 01:00:00
        {
            fileName = voiceCode + "03600";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();

        } else if ((clockMils >= 7199900 & clockMils <= 7200000 |
                clockMils >= 10799900 & clockMils <= 10800000 |
                clockMils >= 14399900 & clockMils <= 14400000 |
                clockMils >= 17999900 & clockMils <= 18000000 |
                clockMils >= 21599900 & clockMils <= 21600000 |
                clockMils >= 25199900 & clockMils <= 25200000 |
                clockMils >= 28799900 & clockMils <= 28800000 |
                clockMils >= 32399900 & clockMils <= 32400000 |
                clockMils >= 35999900 & clockMils <= 36000000 |
                clockMils >= 39599900 & clockMils <= 39600000 |
                clockMils >= 43199900 & clockMils <= 43200000 |
                clockMils >= 46799900 & clockMils <= 46800000 |
                clockMils >= 50399900 & clockMils <= 50400000 |
                clockMils >= 53999900 & clockMils <= 54000000 |
                clockMils >= 57599900 & clockMils <= 57600000 |
                clockMils >= 61199900 & clockMils <= 61200000 |
                clockMils >= 64799900 & clockMils <= 64800000 |
                clockMils >= 68399900 & clockMils <= 68400000 |
                clockMils >= 71999900 & clockMils <= 72000000 |
                clockMils >= 75599900 & clockMils <= 75600000 |
                clockMils >= 79199900 & clockMils <= 79200000 |
                clockMils >= 82799900 & clockMils <= 82800000 |
                clockMils >= 86399900 & clockMils <= 86400000)
                        & SP.getBoolean("countup_interval_07200", true))//Alert every hour from 02:00:00
        {
            fileName = voiceCode + "07200";
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/" + fileName + ".mp4";
            rawPath = "android.resource://" + getPackageName() + "/raw/" + fileName;
            PlaySound();
        }
    }

//Universal subs
    private void ShowClock() {
        //Format to hours minutes and seconds
        String time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(clockMils), TimeUnit.MILLISECONDS.toMinutes(clockMils) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(clockMils)), TimeUnit.MILLISECONDS.toSeconds(clockMils) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(clockMils)));
        TimerText.setText("" + time);
        //Put deciseconds under
        String strDeci = String.valueOf(clockMils / 100);
        char msValue = strDeci.charAt(strDeci.length() - 1);
        Millis.setText("" + msValue);
    }

    /**
     * Returns false only when the keyguard is in restricted input mode and sound_when_locked is
     * off, which is its default. On an unlocked screen it always returns true.
     */
    private boolean PlaySoundCheck() {
        //Load shared prefstuff
        soundWhenLockedCheck = SP.getBoolean("sound_when_locked", false);
//If phone is locked don't play any sounds unless allowed in settings
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {

            screenLocked = true;
        } else {
            screenLocked = false;
        }
        return !(!soundWhenLockedCheck & screenLocked);
    }

    /**
     * Plays the clip named by fileName from up to two sources. One is a raw resource of that name
     * bundled with the app, found when getIdentifier returns non-zero. The other is a recorded
     * file at filePath. Each is checked on its own, so when both exist both are started and mp
     * ends up holding the file player.
     */
    private void PlaySound() {

        if (!PlaySoundCheck()) {
            return;
        }
        //Close mp if it is open to be safe then open and play sound depending on settings
        if (mp != null) {
            // Any player still held from an earlier clip is released here, cutting that clip off
            // before the next one is created.
            mp.release();
            mp = null;
        }

        //Check if using built in or custom sound and play
        if (getResources().getIdentifier(fileName, "raw", getPackageName()) != 0) {
            //File exists
            mp = MediaPlayer.create(getApplicationContext(), Uri.parse(rawPath));
            mp.start();
            ReleaseMedia();
        }

        File checkFile = new File(filePath);
        if (checkFile.exists()) {
            //file exists
            mp = new MediaPlayer();
            try {
                mp.setDataSource(filePath);
                mp.prepare();
                mp.start();
                ReleaseMedia();
            } catch (IOException e) {
                // An IOException from the file source drops that player and leaves mp null, so
                // later calls start clean.
                e.printStackTrace();
                mp.release();
                mp = null;
            }
        }
    }

    /**
     * Uses the same source checks as PlaySound, plus the repeat_alarm setting. When it is on, the
     * player loops and the screen is locked down to the Cancel button. The alarm then repeats
     * until Cancel calls StopPlaying.
     */
    private void PlayFinalSound() {
        Boolean repeatAlarm = SP.getBoolean("repeat_alarm", false);
        if (!PlaySoundCheck()) {
            return;
        }
        //Close mp if it is open to be safe then open and play sound depending on settings
        if (mp != null) {
            mp.release();
            mp = null;
        }
        //Check if using built in or custom sound and play
        if (getResources().getIdentifier(fileName, "raw", getPackageName()) != 0) {
            //File exists
            mp = MediaPlayer.create(getApplicationContext(), Uri.parse(rawPath));
            if (repeatAlarm) {
                mp.setLooping(true);
                // These view changes are safe to make here because onFinish calls this path on the
                // main thread with clockMils at 0.
                DisableSpinners();
                DisableTimeButtons();
                bCancel.setEnabled(true);
                bCancel.setBackgroundResource(R.drawable.buttonshapeshadowdark);
                bStart.setEnabled(false);
                bStart.setBackgroundResource(R.drawable.buttonshapeshadowlight);
                typeSwitch.setEnabled(false);
            }
            mp.start();
            ReleaseMedia();
        }
        File checkFile = new File(filePath);
        if (checkFile.exists()) {
            //file exists
            mp = new MediaPlayer();
            try {
                mp.setDataSource(filePath);
                // Looping is set before prepare and start, so the first playback already repeats.
                if (repeatAlarm) {
                    mp.setLooping(true);
                    DisableSpinners();
                    DisableTimeButtons();
                    bCancel.setEnabled(true);
                    bCancel.setBackgroundResource(R.drawable.buttonshapeshadowdark);
                    bStart.setEnabled(false);
                    bStart.setBackgroundResource(R.drawable.buttonshapeshadowlight);
                    typeSwitch.setEnabled(false);
                }
                mp.prepare();
                mp.start();
                ReleaseMedia();
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            }
        }
    }

    /**
     * Registers a completion listener on the current player. When playback ends it releases and
     * nulls the mp field as it stands at that moment. A looping player does not complete, so a
     * repeated alarm stays held until StopPlaying.
     */
    private void ReleaseMedia() {
        //Close media after finished
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mp.release();
                    mp = null;
                }
            });
        }
    }

    /**
     * Synchronized on the activity like the two sound-choosing methods. So it waits while a tick
     * thread is inside them and cannot release a player they are setting up.
     */
    private synchronized void StopPlaying() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }

    }

//Buttonsubs
    private void Add1sec() {
        // Adds time only if the result stays within 86400000 ms (24 hours), the same length the
        // count-up timer and wake lock use. For example, at 23:55:00 (86100000) a 10-minute step
        // would give 86700000 and is ignored, while a 1-minute step to 86160000 is taken.
        if (clockMils + 1000 > 86400000) {
            return;
        }
        clockMils += 1000;
        // Any added time makes Start and Cancel usable, which the countdown path needs before it
        // can start.
        EnableStartButtons();
        ShowClock();
    }

    private void Add10sec() {
        // Same 24-hour cap with a 10-second step: at 86395000 the step would reach 86405000 and is
        // skipped.
        if (clockMils + 10000 > 86400000) {
            return;
        }
        clockMils += 10000;
        EnableStartButtons();

        ShowClock();
    }

    private void Add1min() {
        // Same 24-hour cap with a 1-minute step.
        if (clockMils + 60000 > 86400000) {
            return;
        }
        clockMils += 60000;
        EnableStartButtons();

        ShowClock();
    }

    private void Add10min() {
        // Same 24-hour cap with a 10-minute step, the first step to be refused as the total nears
        // 24 hours.
        if (clockMils + 600000 > 86400000) {
            return;
        }
        clockMils += 600000;
        EnableStartButtons();

        ShowClock();
    }

    /**
     * The enabled state and the background drawable change together: dark marks a usable button
     * and light an unusable one. PlayFinalSound repeats this pairing by hand for its lockdown.
     */
    private void EnableStartButtons() {
        bStart.setEnabled(true);
        bCancel.setEnabled(true);
        bStart.setBackgroundResource(R.drawable.buttonshapeshadowdark);
        bCancel.setBackgroundResource(R.drawable.buttonshapeshadowdark);
    }

    private void DisableStartButtons() {
        bStart.setEnabled(false);
        bCancel.setEnabled(false);
        bStart.setBackgroundResource(R.drawable.buttonshapeshadowlight);
        bCancel.setBackgroundResource(R.drawable.buttonshapeshadowlight);
    }

    /**
     * Uses the same dark-means-usable pairing for the four time buttons.
     */
    private void EnableTimeButtons() {
        b10min.setEnabled(true);
        b1min.setEnabled(true);
        b10sec.setEnabled(true);
        b1sec.setEnabled(true);
        b10min.setBackgroundResource(R.drawable.buttonshapeshadowdark);
        b1min.setBackgroundResource(R.drawable.buttonshapeshadowdark);
        b10sec.setBackgroundResource(R.drawable.buttonshapeshadowdark);
        b1sec.setBackgroundResource(R.drawable.buttonshapeshadowdark);
    }

    private void DisableTimeButtons() {
        b10min.setEnabled(false);
        b1min.setEnabled(false);
        b10sec.setEnabled(false);
        b1sec.setEnabled(false);
        b10min.setBackgroundResource(R.drawable.buttonshapeshadowlight);
        b1min.setBackgroundResource(R.drawable.buttonshapeshadowlight);
        b10sec.setBackgroundResource(R.drawable.buttonshapeshadowlight);
        b1sec.setBackgroundResource(R.drawable.buttonshapeshadowlight);

    }

    /**
     * Only the voice spinner sets voiceCode, so disabling both spinners keeps the clip prefix
     * fixed while a timer runs.
     */
    private void DisableSpinners() {
        voiceSpin.setEnabled(false);
        categorySpin.setEnabled(false);

    }

    private void EnableSpinners() {
        categorySpin.setEnabled(true);
        voiceSpin.setEnabled(true);

    }

    /**
     * Three fixed categories whose positions 0, 1 and 2 are the ones the category listener and the
     * voice-code table test. With the demo limit of 2, NEW! is greyed and cannot be selected; the
     * full limit of 3 enables all three.
     */
    private void PopulateCatergorySpinner() {
        customArrayCat = new ArrayList<>();
        customArrayCat.add("Standard");

        customArrayCat.add("Custom");
        customArrayCat.add("NEW!");

//Large spinner items unless the screen is normal or small
        if ((screenSize != "NORMAL") && (screenSize != "SMALL")) {
            adapterCat = new ArrayAdapter<String>(this, R.layout.large_spinner_items, customArrayCat) {
                @Override
                public boolean isEnabled(int position) {
                    // The overrides read disableWhichSpinnerItemsCat on every call, so they use
                    // whatever limit CheckfullVersion set last, not a copy taken here.
                    return position < disableWhichSpinnerItemsCat;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position >= disableWhichSpinnerItemsCat) {
                        // Disabled items are faded to 30% opacity, while isEnabled above is what
                        // actually blocks selecting them.
                        tv.setAlpha((float) 0.3);
                    } else {
                        tv.setAlpha((float) 1);
                    }
                    return view;
                }
            };
            adapterCat.setDropDownViewResource(R.layout.large_spinner_items);
            categorySpin.setAdapter(adapterCat);
        }
        //else normal or small size device
        else {
            adapterCat = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, customArrayCat) {
                @Override
                public boolean isEnabled(int position) {
                    return position < disableWhichSpinnerItemsCat;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position >= disableWhichSpinnerItemsCat) {
                        tv.setAlpha((float) 0.3);
                    } else {
                        tv.setAlpha((float) 1);
                    }
                    return view;
                }
            };
            adapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpin.setAdapter(adapterCat);
        }
    }

    /**
     * Eight voices whose order must match positions 0 to 7 in the voice-code table. The demo limit
     * of 2 leaves only the first two selectable, and the full limit of 8 covers all of them.
     */
    private void PopulateVoiceSpinnerStandard() {
        customArrayStd = new ArrayList<>();

        //Read from arry and display in voice spinner
        customArrayStd.add("Default");
        customArrayStd.add("Rocket Launch");
        customArrayStd.add("Canadian");
        customArrayStd.add("French");
        customArrayStd.add("Dalek");
        customArrayStd.add("Haunted");
        customArrayStd.add("Alvin");
        customArrayStd.add("Batman");

//Large spinner items unless the screen is normal or small
        if ((screenSize != "NORMAL") && (screenSize != "SMALL")) {
            adapterStd = new ArrayAdapter<String>(this, R.layout.large_spinner_items, customArrayStd) {
                @Override
                public boolean isEnabled(int position) {
                    return position < disableWhichSpinnerItemsStd;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position >= disableWhichSpinnerItemsStd) {
                        tv.setAlpha((float) 0.3);
                    } else {
                        tv.setAlpha((float) 1);
                    }
                    return view;
                }
            };
            adapterStd.setDropDownViewResource(R.layout.large_spinner_items);
            voiceSpin.setAdapter(adapterStd);
        }
        //else normal or small size device
        else {
            adapterStd = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, customArrayStd) {
                @Override
                public boolean isEnabled(int position) {
                    return position < disableWhichSpinnerItemsStd;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position >= disableWhichSpinnerItemsStd) {
                        tv.setAlpha((float) 0.3);
                    } else {
                        tv.setAlpha((float) 1);
                    }
                    return view;
                }
            };
            adapterStd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            voiceSpin.setAdapter(adapterStd);
        }
    }
    /**
     * Only the presence of Custom1 is tested. When it is absent, all eight default names are
     * written in one edit and then all eight are read back. The read-back works because apply
     * updates the in-memory preferences at once.
     */
    private void PopulateVoiceSpinnerCustom() {
        customArrayCus = new ArrayList<>();
        SharedPreferences.Editor editor = SP.edit();
//Check if on first run
        if (SP.getString("Custom1", null) == null) {
            //defult custom voice names
            editor.putString("Custom1", "Custom 1");
            editor.putString("Custom2", "Custom 2");
            editor.putString("Custom3", "Custom 3");
            editor.putString("Custom4", "Custom 4");
            editor.putString("Custom5", "Custom 5");
            editor.putString("Custom6", "Custom 6");
            editor.putString("Custom7", "Custom 7");
            editor.putString("Custom8", "Custom 8");
            editor.apply();

        }
        //Read from arry and display in voice spinner
        customArrayCus.add(SP.getString("Custom1", null));
        customArrayCus.add(SP.getString("Custom2", null));
        customArrayCus.add(SP.getString("Custom3", null));
        customArrayCus.add(SP.getString("Custom4", null));
        customArrayCus.add(SP.getString("Custom5", null));
        customArrayCus.add(SP.getString("Custom6", null));
        customArrayCus.add(SP.getString("Custom7", null));
        customArrayCus.add(SP.getString("Custom8", null));

//Large spinner items unless the screen is normal or small
        if ((screenSize != "NORMAL") && (screenSize != "SMALL")) {
            adapterCus = new ArrayAdapter<String>(this, R.layout.large_spinner_items, customArrayCus) {
                @Override
                public boolean isEnabled(int position) {
                    //Disable certain items if not fulversion
                    return position < disableWhichSpinnerItemsCus;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position >= disableWhichSpinnerItemsCus) {
                        //Fade the disabled item
                        tv.setAlpha((float) 0.3);
                    } else {

                        //Show the enabled item fully
                        tv.setAlpha((float) 1);
                    }
                    return view;
                }
            };
            adapterCus.setDropDownViewResource(R.layout.large_spinner_items);
            voiceSpin.setAdapter(adapterCus);
        }
        //else normal or small size device
        else {
            // The standard-size variant greys disabled items by text colour rather than by
            // opacity.
            adapterCus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, customArrayCus) {
                @Override
                public boolean isEnabled(int position) {
                    return position < disableWhichSpinnerItemsCus;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position >= disableWhichSpinnerItemsCus) {
                        tv.setTextColor(Color.GRAY);
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            adapterCus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            voiceSpin.setAdapter(adapterCus);
        }
    }

    /**
     * Two voices matching positions 0 and 1 of category 2 in the voice-code table. The demo limit
     * of 0 disables both. The full limit of 8 exceeds the list size, so both are enabled.
     */
    private void PopulateVoiceSpinnerNew() {
        customArrayNew = new ArrayList<String>();
        //Read from arry and display in voice spinner
        customArrayNew.add("Turtle");
        customArrayNew.add("Demon " + new String(Character.toChars(0x1F479)));

//Large spinner items unless the screen is normal or small
        if ((screenSize != "NORMAL") && (screenSize != "SMALL")) {
            adapterNew = new ArrayAdapter<String>(this, R.layout.large_spinner_items, customArrayNew) {
                @Override
                public boolean isEnabled(int position) {
                    return position < disableWhichSpinnerItemsNew;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position >= disableWhichSpinnerItemsNew) {
                        tv.setAlpha((float) 0.3);
                    } else {
                        tv.setAlpha((float) 1);
                    }
                    return view;
                }
            };
            adapterNew.setDropDownViewResource(R.layout.large_spinner_items);
            voiceSpin.setAdapter(adapterNew);
        }
        //else normal or small size device
        else {
            adapterNew = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, customArrayNew) {
                @Override
                public boolean isEnabled(int position) {
                    return position < disableWhichSpinnerItemsNew;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position >= disableWhichSpinnerItemsNew) {
                        tv.setAlpha((float) 0.3);
                    } else {
                        tv.setAlpha((float) 1);
                    }
                    return view;
                }
            };
            adapterNew.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            voiceSpin.setAdapter(adapterNew);
        }
    }

    /**
     * Asks for all three permissions together. Request code 1 is the one
     * onRequestPermissionsResult handles.
     */
    public void PromtpForMicrophonePermission() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Runs on the main thread on every tick and picks at most one pattern; the first match wins.
     * It uses the same 100 ms windows as the sound methods, with vibe_interval preferences that
     * default to true. Patterns alternate wait and buzz lengths in milliseconds, starting with a 0
     * ms wait, and -1 means no repeat.
     */
    private void CreateVibrate() {
        vibSound = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (clockMils == 0 & SP.getBoolean("vibe_interval_00000", true)) ////00:00:00
        {
            // 2 seconds
            vibSound.vibrate(new long[]{0, 2000}, -1);
        } else if (clockMils >= 9900 & clockMils <= 10000 & SP.getBoolean("vibe_interval_00010", true) & !typeSwitchResult)//Alert for 00:00:10
        {
            //10 x 200ms pulses
            vibSound.vibrate(new long[]{0, 200, 800, 200, 800, 200, 800, 200, 800, 200, 800, 200, 800, 200, 800, 200, 800, 200, 800, 200, 800},
                    -1);
        } else if (clockMils >= 9900 & clockMils <= 10000 & SP.getBoolean("vibe_interval_00010", true) & typeSwitchResult)//Alert for 00:00:10 when counting up
        {
            vibSound.vibrate(new long[]{0, 200}, -1);
        } else if (clockMils >= 19900 & clockMils <= 20000 & SP.getBoolean("vibe_interval_00020", true))//Alert for 00:00:20
        {
            // The number of 200 ms buzzes follows the tens of seconds: two here, then three, four
            // and five at 30, 40 and 50 seconds.
            vibSound.vibrate(new long[]{0, 200, 200, 200, 200}, -1);
        } else if (clockMils >= 29900 & clockMils <= 30000 & SP.getBoolean("vibe_interval_00030", true))//Alert for 00:00:30
        {
            vibSound.vibrate(new long[]{0, 200, 200, 200, 200, 200, 200}, -1);
        } else if (clockMils >= 39900 & clockMils <= 40000 & SP.getBoolean("vibe_interval_00040", true))//Alert for 00:00:40
        {
            vibSound.vibrate(new long[]{0, 200, 200, 200, 200, 200, 200, 200, 200}, -1);
        } else if (clockMils >= 49900 & clockMils <= 50000 & SP.getBoolean("vibe_interval_00050", true))//Alert for 00:00:50
        {
            vibSound.vibrate(new long[]{0, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200}, -1);
        } else if (clockMils >= 59900 & clockMils <= 60000 & SP.getBoolean("vibe_interval_00060", true))//Alert for 00:01:00
        {
            // Minutes 1 to 5 get one 500 ms buzz, minutes 6 to 50 get one 1000 ms buzz, and the
            // hour marks get one 2000 ms buzz. The trailing number in each pattern is a wait.
            vibSound.vibrate(new long[]{0, 500, 500}, -1);
        } else if (clockMils >= 119900 & clockMils <= 120000 & SP.getBoolean("vibe_interval_000120", true))//Alert for 00:02:00
        {
            vibSound.vibrate(new long[]{0, 500, 500}, -1);
        } else if (clockMils >= 179900 & clockMils <= 180000 & SP.getBoolean("vibe_interval_000180", true))//Alert for 00:03:00
        {
            vibSound.vibrate(new long[]{0, 500, 500}, -1);
        } else if (clockMils >= 239900 & clockMils <= 240000 & SP.getBoolean("vibe_interval_00240", true))//00:04:00
        {
            vibSound.vibrate(new long[]{0, 500, 500}, -1);
        } else if (clockMils >= 299900 & clockMils <= 300000 & SP.getBoolean("vibe_interval_00300", true))//Alert for 00:05:00
        {
            vibSound.vibrate(new long[]{0, 500, 500}, -1);
        } else if (clockMils >= 359900 & clockMils <= 360000 & SP.getBoolean("vibe_interval_00360", true))//Alert for 00:06:00
        {
            vibSound.vibrate(new long[]{0, 1000, 500}, -1);
        } else if (clockMils >= 419900 & clockMils <= 420000 & SP.getBoolean("vibe_interval_00420", true))//Alert for 00:07:00
        {
            vibSound.vibrate(new long[]{0, 1000, 500}, -1);
        } else if (clockMils >= 479900 & clockMils <= 480000 & SP.getBoolean("vibe_interval_00480", true))//Alert for 00:08:00
        {
            vibSound.vibrate(new long[]{0, 1000, 500}, -1);
        } else if (clockMils >= 539900 & clockMils <= 540000 & SP.getBoolean("vibe_interval_00540", true))//Alert for 00:09:00
        {
            vibSound.vibrate(new long[]{0, 1000, 500}, -1);
        } else if (clockMils >= 599900 & clockMils <= 600000 & SP.getBoolean("vibe_interval_00600", true))//Alert for 00:10:00
        {
            vibSound.vibrate(new long[]{0, 1000, 500}, -1);
        } else if (clockMils >= 1199900 & clockMils <= 1200000 & SP.getBoolean("vibe_interval_01200", true))//Alert for 00:20:00
        {
            vibSound.vibrate(new long[]{0, 1000, 500}, -1);
        } else if (clockMils >= 1799900 & clockMils <= 1800000 & SP.getBoolean("vibe_interval_01800", true))//Alert for 00:30:00
        {
            vibSound.vibrate(new long[]{0, 1000, 500}, -1);
        } else if (clockMils >= 2399900 & clockMils <= 2400000 & SP.getBoolean("vibe_interval_02400", true))//Alert for 00:40:00
        {
            vibSound.vibrate(new long[]{0, 1000, 500}, -1);
        } else if (clockMils >= 2999900 & clockMils <= 3000000 & SP.getBoolean("vibe_interval_03000", true))//Alert for 00:50:00
        {
            vibSound.vibrate(new long[]{0, 1000, 500}, -1);
        } else if (clockMils >= 3599900 & clockMils <= 3600000 & SP.getBoolean("vibe_interval_03600", true))//Alert for 01:00:00
        {
            vibSound.vibrate(new long[]{0, 2000, 500}, -1);
        } else if ((clockMils >= 7199900 & clockMils <= 7200000 |
                clockMils >= 10799900 & clockMils <= 10800000 |
                clockMils >= 14399900 & clockMils <= 14400000 |
                clockMils >= 17999900 & clockMils <= 18000000 |
                clockMils >= 21599900 & clockMils <= 21600000 |
                clockMils >= 25199900 & clockMils <= 25200000 |
                clockMils >= 28799900 & clockMils <= 28800000 |
                clockMils >= 32399900 & clockMils <= 32400000 |
                clockMils >= 35999900 & clockMils <= 36000000 |
                clockMils >= 39599900 & clockMils <= 39600000 |
                clockMils >= 43199900 & clockMils <= 43200000 |
                clockMils >= 46799900 & clockMils <= 46800000 |
                clockMils >= 50399900 & clockMils <= 50400000 |
                clockMils >= 53999900 & clockMils <= 54000000 |
                clockMils >= 57599900 & clockMils <= 57600000 |
                clockMils >= 61199900 & clockMils <= 61200000 |
                clockMils >= 64799900 & clockMils <= 64800000 |
                clockMils >= 68399900 & clockMils <= 68400000 |
                clockMils >= 71999900 & clockMils <= 72000000 |
                clockMils >= 75599900 & clockMils <= 75600000 |
                clockMils >= 79199900 & clockMils <= 79200000 |
                clockMils >= 82799900 & clockMils <= 82800000 |
                clockMils >= 86399900 & clockMils <= 86400000)
                        & SP.getBoolean("vibe_interval_07200", true))//Alert every hour from 02:00:00

        {
            vibSound.vibrate(new long[]{0, 2000}, -1);
        }
    }

    /**
     * Masks the size bits of screenLayout. Any size other than large, normal or small, such as
     * extra large, becomes UNKNOWN, which the Populate methods treat like LARGE.
     */
    private void GetScreenSize() {
        //Classify the screen size
        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            screenSize = "LARGE";
        } else if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            screenSize = "NORMAL";
        } else if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            screenSize = "SMALL";
        } else {
            screenSize = "UNKNOWN";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result, for RECORD_AUDIO, is checked. On grant the recorder opens
                // and the TalkingTimer directory is created if absent; PlaySound and
                // PlayFinalSound read recorded clips from that same directory. An empty result
                // array, as on a cancelled request, takes the Toast branch.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent customIntent = new Intent(this, RecordingAudioActivity.class);
                    startActivityForResult(customIntent, 0);
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTimer/";
                    File f = new File(path);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Unfortuantely, Talking Countdown Timer needs access " +
                            "to these features in order to record audio. " +
                            "Feel free to use Built in voices, though!", Toast.LENGTH_SHORT).show();// If request is cancelled, the result arrays are empty.
                }
            }
        }
    }

//Adverts subs

    public void ShowAdvertTimer() {

        // Builds a dialog that cannot be cancelled. Its positive button starts the purchase flow,
        // and its negative button only closes it once the lockout below ends.
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("AD Free and only 59p!!")
                .setMessage("\n" +
                        "  !!NEW Demon voice!!\n" +
                        "(Just in time for Halloween)\n" +
                        "\n" +
                        "\n" +
                        "A Big Thanks for using Talking Timer Plus!\n" +
                        "\n" +
                        "If you do find it useful please help keep it 'sans ADs' by downloading the full version!\n\n" +
                        "Enjoy!\n" +
                        "\n" +
                        "The Timer Maker! Team\n" +
                        "\n" +
                        "Web:       http://timermaker.example\n" +
                        "Twitter:   @timermaker\n")
                .setPositiveButton("Upgrade me!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BuyFull();
                    }
                }).setNegativeButton(" Keep on Demo'in!", null).setCancelable(false).create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            private static final int AUTO_DISMISS_MILLIS = 5000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final AlertDialog alert = (AlertDialog) dialog;
                // The negative button stays disabled for AUTO_DISMISS_MILLIS while its label
                // counts down, so the dialog cannot be dismissed sooner. The original label is
                // kept so it can be restored when the count ends.
                final Button defaultButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                final CharSequence negativeButtonText = defaultButton.getText();
                //Keep the negative button locked until the countdown ends
                defaultButton.setEnabled(false);
                defaultButton.setAllCaps(false);
                defaultButton.setAlpha((float) 0.8);
                Button bp = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                bp.setAllCaps(false);
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // toSeconds truncates, so adding 1 rounds up to the next whole second:
                        // 4900 ms left shows (5) and 900 ms shows (1).
                        defaultButton.setText(String.format(
                                "%s (%d)",
                                negativeButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        defaultButton.setAlpha((float) 1);
                        defaultButton.setEnabled(true);
                        defaultButton.setText(negativeButtonText);
                    }
                }.start();
            }
        });
        alertDialog.show();
    }

    /**
     * In the demo, steps TimesUsed and wraps it to 0 once it passes the threshold. From 0, the
     * 13th start reaches 13 and shows the dialog, and the 14th reaches 14 and is reset to 0. So
     * the dialog returns every 14 presses. The full version resets it to 0 each time, so 13 is
     * never reached.
     */
    public void ReminderCount() {
        SharedPreferences.Editor editor = SP.edit();
        if (fullVersion != true) {
            editor.putInt("TimesUsed", SP.getInt("TimesUsed", 0) + 1);
            editor.apply();
            // This read sees the value just applied, because apply updates the in-memory
            // preferences at once.
            if (SP.getInt("TimesUsed", 0) > timesUsedThreshold) {
                editor.putInt("TimesUsed", 0);
                editor.apply();
            }
        } else {
            editor.putInt("TimesUsed", 0);
            editor.apply();
        }
    }

//Billing subs
    public void CheckfullVersion() {
        // Loads the flag and starts the billing connection so later purchases can change the flag.
        // The limits are counts of selectable positions; the full-version values are at least the
        // list sizes of 3, 8, 8 and 2 items, so nothing is greyed.
        fullVersion = SP.getBoolean("fullVersion", false);
        InitializeBilling();
        //Disable the spinner voice items if Full version is not installed
        if (fullVersion == true) {
            disableWhichSpinnerItemsCat = 3;
            disableWhichSpinnerItemsStd = 8;
            disableWhichSpinnerItemsCus = 8;
            disableWhichSpinnerItemsNew = 8;

        } else {
            disableWhichSpinnerItemsCat = 2;
            disableWhichSpinnerItemsStd = 2;
            disableWhichSpinnerItemsCus = 1;
            disableWhichSpinnerItemsNew = 0;

        }
    }

    public void InitializeBilling() {
        // Maps purchase results: OK and ITEM_ALREADY_OWNED both store the full flag and relaunch,
        // while a cancel or any other code only logs. The connection listener's callbacks do
        // nothing.
        mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List purchases) {

                Log.e("Billing", responseCode + "");
                if (responseCode == BillingClient.BillingResponse.OK) {
                    AfterFullPurchase();
                } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                    AlreadyUnlocked();
                }
                else if (responseCode == BillingClient.BillingResponse.USER_CANCELED){
                    Log.e("USER_CANCELED", "OK");
                }

                else{
                    Log.e("At least it ran!", "OK");
                }
            }

        }).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void AfterFullPurchase() {
        // The flag is stored before the relaunch, so CheckfullVersion reads true in the next
        // onCreate. That unlocks the full menu and every spinner item. The launch intent gets
        // FLAG_ACTIVITY_CLEAR_TOP, and a web page is opened after it.
        SP.edit().putBoolean("fullVersion", true).apply();
        Log.e("Billing", "OK, purchased - set to Full");
        //Restart app
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
//Also open the app's web page
        Intent reviewSiteIntent = new Intent(Intent.ACTION_VIEW);
        reviewSiteIntent.setData(Uri.parse("http://timermaker.example/talking-timer-plus"));
        startActivity(reviewSiteIntent);
    }

    public void AlreadyUnlocked() {
        // Takes the same path as AfterFullPurchase for a product already owned: the flag is
        // stored, a Toast is shown and the app relaunches, with no web page.
        SP.edit().putBoolean("fullVersion", true).apply();
        Toast.makeText(this, "Looks like you've already unlocked the Full version (Lucky you!)  Just going to restart...", Toast.LENGTH_SHORT).show();
        Log.e("Billing", "Already owned - set to Full");
        //Restart app
        Intent AlreadyhadIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        AlreadyhadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(AlreadyhadIntent);
    }

    public void BuyFull() {
        // Launches the in-app purchase flow for the full_version product. The result arrives in
        // onPurchasesUpdated, set up in InitializeBilling.
        String sku = "full_version";
        String skuType = BillingClient.SkuType.INAPP;
        BillingFlowParams buyFullparam = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
        mBillingClient.launchBillingFlow(this, buyFullparam);
    }
//Consumes the static test purchase so it can be bought again
    public void Consume() {
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
            }
        };

        // Builds the token from the package name. The result listener is empty, so the outcome is
        // not acted on here.
        String purchaseToken = "inapp:" + getPackageName() + ":android.test.purchased";
        mBillingClient.consumeAsync(purchaseToken, consumeResponseListener);
    }
}
