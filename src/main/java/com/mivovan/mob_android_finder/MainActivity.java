/*
 * Arms a sound detector that starts a ringtone when it fires, and keeps the detector off while the
 * phone is in use. Option flags live in static MyBoolean fields and persist in the "options"
 * preferences. powerOn registers a local "Msg" receiver, starts a one-second loop that registers
 * screen receivers and starts or stops MyHeadService, posts an ongoing notification, listens to
 * call state and lets checkScreenOption start or stop the detector threads. powerOff undoes this
 * and kills the process after one second. onResume acts on flags left by other screens, including
 * scheduling a delayed relaunch through Splash.
 */
package com.mivovan.mob_android_finder;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Implements OnSignalsDetectedListener so startRecordAndDetect can register the activity on each
 * new DetectorThread; onWhistleDetected is the callback it receives.
 */
public class MainActivity extends Activity implements OnSignalsDetectedListener {

    private static final String TAG = "Main_Activity";
    /**
     * Request code for the single RECORD_AUDIO request made by startRecordAndDetect; onCreate's
     * bulk request uses 1, and onRequestPermissionsResult tells the two apart by these codes.
     */
    private static final int REQUEST_CODE = 1911;
    //ads
    private InterstitialAd interstitialAd;
    //initial value
    ImageView Reset, Power_On, Power_Off, Change_Ringtone, Repeat_Song, HeadPhone, Password, Notification, Screen, Call;
    AudioManager audioManager;
    CountDownTimer CountDownTimer;
    NotificationManagerCompat notificationManager;
    Animation Appear, Click;
    SharedPreferences options;
    /**
     * Shared alert player; until getSongName, play or the fallback in onWhistleDetected assigns
     * it, it is null, so every use here sits inside a try block that absorbs the resulting
     * exception.
     */
    public static MediaPlayer ring;
    MediaPlayer click_1;
    /**
     * Tick count for runnable_start_timer; onNotice sets it to 0 before each new chain, and the
     * runnable resets it to 0 when it reaches 50.
     */
    private int counter = 0;
    PhoneStateListener phoneStateListener;
    /**
     * Set by the phone state listener: true for ringing or off-hook, false for idle.
     */
    private boolean isPhoneCalling = false;
    /**
     * Both thread fields are replaced on every successful start, so a stopped pair is never
     * reused.
     */
    private DetectorThread detectorThread;
    private RecorderThread recorderThread;
    /**
     * Guard shared by startRecordAndDetect and stopRecordAndDetect: it is set only after both
     * threads have started, so repeated starts do nothing and stops run only while threads exist.
     */
    private boolean isStartRecordAndDetectOn;
    /**
     * True while armed; checkScreenOption does nothing while it is false, so no code path here
     * starts detection before powerOn.
     */
    private boolean powerOnVar;
    /**
     * Set in onDestroy while armed and saved through powerOff; the next onResume sees it, powers
     * on again and goes to the home screen.
     */
    private boolean isOnDestroyCalled;
    /**
     * Set in onResume before a scheduled restart while armed, so the relaunched activity's
     * onResume calls powerOn once and then clears it.
     */
    private boolean reStartConfiguration;
    /**
     * False until the first tick of runnableForEver after powerOn, which registers the screen
     * receivers and then sets it true. It is saved under the key "your_int_key", and onCreate uses
     * it to choose between the Power_On and Power_Off buttons.
     */
    private boolean isMyServiceOn;
    /**
     * Each of the three handlers drives one runnable, so removeCallbacks on one loop never cancels
     * another; they take the looper of the thread that builds the activity.
     */
    private Handler handler_start_timer = new Handler();
    private Handler handler = new Handler();
    private Handler handlerForEver = new Handler();
    /**
     * Mirrors whether MyHeadService was started by runnableForEver, so the service is started once
     * when ring begins playing and stopped once when it stops.
     */
    private boolean isPopUpShow = false;
    /**
     * Used both as the notification id and as the request code of its content PendingIntent.
     */
    int notificationId = 545024;
    /**
     * Starts true and is updated only by mybroadcast; checkScreenOption reads it when the screen
     * option is on.
     */
    boolean isScreenOn = true;
    /**
     * Registered in powerOn through LocalBroadcastManager for the "Msg" action. When the
     * notification option is on, each message pauses the ringtone and stops detection for a while,
     * then re-arms it: the first tick runs at once and the rest follow every 100 ms, so tick 50
     * comes after about 49 × 100 ms ≈ 4.9 s.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyBoolean.isOptionNotificationOn) {
                // A new message restarts the pause, so timer chains don't share the counter.
                handler_start_timer.removeCallbacks(runnable_start_timer);
                counter = 0;
                handler_start_timer.post(runnable_start_timer);
            }
        }

    };
    /**
     * Receives screen on and off broadcasts once runnableForEver registers it; it does nothing
     * unless the screen option is on.
     */
    BroadcastReceiver mybroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyBoolean.isOptionScreenOn) {
                // Detection is stopped first for both actions, so screen off always restarts the
                // detector threads from a stopped state.
                stopRecordAndDetect();
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    isScreenOn = true;

                    try {
                        if (ring.isPlaying()) {
                            ring.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        stopRecordAndDetect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // With isScreenOn false, checkScreenOption takes its start branch while armed,
                    // so with this option the detector runs only while the screen is off.
                    isScreenOn = false;
                    try {
                        checkScreenOption();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Loop posted by powerOn that reschedules itself every 1000 ms until powerOff removes it. Each
     * tick handles headset routing and shows or hides MyHeadService according to whether ring is
     * playing.
     */
    private Runnable runnableForEver = new Runnable() {
        @Override
        public void run() {
            try {
                // Only the first run after powerOn, which clears isMyServiceOn, registers.
                if (!isMyServiceOn) {
                    registerReceiver(mybroadcast, new IntentFilter(Intent.ACTION_SCREEN_ON));
                    registerReceiver(mybroadcast, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after the attempt, so only the first tick after powerOn (which cleared the flag)
            // tries to register the receivers, and later ticks skip it.
            isMyServiceOn = true;

            try {
                if (MyBoolean.isOptionHeadphoneOn) {
                    // While the headphone option is on and a wired headset is plugged in, each
                    // tick switches to communication mode with speakerphone on and shows the toast
                    // again, once a second, for as long as the headset stays in.
                    if(audioManager.isWiredHeadsetOn()){
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setSpeakerphoneOn(true);
                        Toast.makeText(MainActivity.this, "Option Headphone = True " + "&"+" isWiredHeadsetOn = true", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If ring is null, isPlaying throws, the catch absorbs it and neither branch runs,
                // so the service state stays as it was.
                if (ring.isPlaying()) {
                    if (!isPopUpShow) {
                        isPopUpShow = true;
                        startService(new Intent(MainActivity.this, MyHeadService.class));

                    }
                } else if (!ring.isPlaying()) {
                    if (isPopUpShow) {
                        isPopUpShow = false;
                        stopService(new Intent(MainActivity.this, MyHeadService.class));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposting from inside run keeps the loop alive; powerOff's removeCallbacks is what
            // ends it.
            handlerForEver.postDelayed(this, 1000);
        }
    };
    /**
     * Posted by the phone listener when a call rings or is answered. Every 10 ms it pauses the
     * ringtone and stops detection, so neither can resume during a call; the listener removes it
     * on idle, and powerOff removes it too.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (ring.isPlaying()) {
                    ring.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                stopRecordAndDetect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(this, 10);
        }
    };
    /**
     * Pause chain started by onNotice: each 100 ms tick pauses ring and stops detection. On the
     * 50th tick it resets counter, calls checkScreenOption to re-arm detection, and returns
     * without reposting.
     */
    private final Runnable runnable_start_timer = new Runnable() {
        @Override
        public void run() {
            counter++;
            try {
                if (counter == 50) {
                    counter = 0;
                    checkScreenOption();
                    // Clears any other pending post of this runnable, so no second chain keeps
                    // running after this one finishes.
                    handler_start_timer.removeCallbacks(runnable_start_timer);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (ring.isPlaying()) {
                    ring.pause();
                }
                stopRecordAndDetect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler_start_timer.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the ads SDK once per creation; the completion listener is empty, so the banner
        // and interstitial loads don't wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView();
        Click = AnimationUtils.loadAnimation(this, R.anim.click);
        Appear = AnimationUtils.loadAnimation(this, R.anim.appear);
        click_1 = MediaPlayer.create(this, R.raw.click_1);
        Reset = findViewById(R.id.Reset);
        Power_On = findViewById(R.id.Power_On);
        Power_Off = findViewById(R.id.Power_Off);
        Change_Ringtone = findViewById(R.id.Change_Ringtone);
        Repeat_Song = findViewById(R.id.Repeat_Song);
        Notification = findViewById(R.id.Notification);
        Call = findViewById(R.id.Call);
        Screen = findViewById(R.id.Screen);
        Password = findViewById(R.id.Password);
        HeadPhone = findViewById(R.id.HeadPhone);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Runtime permissions exist only from API 23. If any one of the five is missing, all five
        // are requested together under code 1.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                if (this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || this.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED
                        || this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must run before the call-option check below and before the isMyServiceOn check that sets
        // the power buttons, since both read the values it loads.
        getOptionsActivation();
        /**Power On-------------------------------------------*/

        Power_On.setOnClickListener(v -> powerOn());

        /**Power Off------------------------------------------*/
        Power_Off.setOnClickListener(v -> checkPasswordAndClose());

        /**Change Ringtone------------------------------------*/

        Change_Ringtone.setOnClickListener(v -> {
            // Each option button follows the same order: pause the ringtone, stop the detector,
            // open the target screen by its action string, then show the interstitial if one is
            // loaded. A null ad makes show throw, and that exception is only logged.
            pauseRingSound();
            pauseSoundAndStopRecord();

            try {startActivity(new Intent("com.mivovan.mob_android_finder.Change_Ringtone"));} catch (Exception e) {Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();}
            try {
                interstitialAd.show(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }


        });

        /**Repeat Song-----------------------------------------*/
        Repeat_Song.setOnClickListener(v -> {
            // Sets the shared OptionName before opening the Options action; each option button
            // below repeats this with its own key.
            MyBoolean.OptionName = "repeat";

            pauseRingSound();
            pauseSoundAndStopRecord();
            try {
                startActivity(new Intent("com.mivovan.mob_android_finder.Options"));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
            }
            try {
                interstitialAd.show(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        HeadPhone.setOnClickListener(v -> {
            MyBoolean.OptionName = "headphone";

            pauseRingSound();
            pauseSoundAndStopRecord();
            try {
                startActivity(new Intent("com.mivovan.mob_android_finder.Options"));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
            }
            try {
                interstitialAd.show(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        /***----Password*/

        Password.setOnClickListener(v -> {
            MyBoolean.OptionName = "password";

            pauseRingSound();
            pauseSoundAndStopRecord();
            try {
                startActivity(new Intent("com.mivovan.mob_android_finder.Options"));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
            }
            try {
                interstitialAd.show(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        Notification.setOnClickListener(v -> {
            MyBoolean.OptionName = "notification";

            pauseRingSound();
            pauseSoundAndStopRecord();
            try {
                startActivity(new Intent("com.mivovan.mob_android_finder.Options"));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
            }
            try {
                interstitialAd.show(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        Screen.setOnClickListener(v -> {
            MyBoolean.OptionName = "screen";

            pauseRingSound();
            pauseSoundAndStopRecord();
            try {
                startActivity(new Intent("com.mivovan.mob_android_finder.Options"));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
            }
            try {
                interstitialAd.show(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        Call.setOnClickListener(v -> {
            MyBoolean.OptionName = "call";

            pauseRingSound();
            pauseSoundAndStopRecord();
            try {
                startActivity(new Intent("com.mivovan.mob_android_finder.Options"));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
            }
            try {
                interstitialAd.show(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        Reset.setOnClickListener(v -> {
            MyBoolean.OptionName = "reset";

            pauseRingSound();
            pauseSoundAndStopRecord();
            try {
                startActivity(new Intent("com.mivovan.mob_android_finder.Options"));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
            }
            try {
                interstitialAd.show(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        /*Call------------------------------------------------*/
        if (MyBoolean.isOptionCallOn) {
            // Built only when the call option is on at creation; powerOn hands this field to
            // TelephonyManager.listen.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        isPhoneCalling = true;
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        isPhoneCalling = false;
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        isPhoneCalling = true;
                    }
                    // Idle ends the 10 ms loop and lets checkScreenOption re-arm detection;
                    // ringing or off-hook stops detection and starts the loop.
                    if ((!isPhoneCalling)) {
                        checkScreenOption();
                        try {
                            handler.removeCallbacks(runnable);
                            checkScreenOption();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isPhoneCalling) {
                        stopRecordAndDetect();
                        try {
                            handler.post(runnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Forwards to PhoneStateListener's own handling after this listener's work.
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
        }

        /***----*initial values*/
        try {
            // Restores the visible power button from the persisted isMyServiceOn loaded by
            // getOptionsActivation.
            if (!isMyServiceOn) {
                Power_On.setVisibility(View.VISIBLE);
                Power_Off.setVisibility(View.INVISIBLE);

            } else if (isMyServiceOn) {
                Power_On.setVisibility(View.INVISIBLE);
                Power_Off.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked; for code 1 that is RECORD_AUDIO, the first
                // entry of onCreate's array, so the other four can be denied without a toast.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_ar), Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_CODE:

                // A grant retries startRecordAndDetect, the method that made this request and
                // returned early.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecordAndDetect();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error_ar), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Posts an ongoing notification that can't be swiped away; tapping it opens the MainActivity
     * action string. powerOff removes it with cancelAll.
     */
    public void notifyActivated() {

        try {
            PendingIntent intentNot = PendingIntent.getActivity(MainActivity.this, notificationId, new Intent("com.mivovan.mob_android_finder.MainActivity"), PendingIntent.FLAG_IMMUTABLE);
            // here we set all the notification details
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.android_head)
                    .setColor(Color.parseColor("#8a8a8a"))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.activated))
                    .setOngoing(true)
                    .setContentIntent(intentNot);

            //finally we display the notification
            notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(notificationId, builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onWhistleDetected() {
        // runOnUiThread runs the volume and player calls on the main thread, whatever thread
        // invokes the callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //play alert sound
                try {
                    //set maximum volume
                    // The music stream is raised to its maximum before playing. Flags 0 shows no
                    // volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    // Looping is set right after start and decides whether playback repeats once
                    // the current run ends.
                    ring.start();
                    //check if repeat bollean true
                    try {
                        if (MyBoolean.isOptionRepeatOn) {
                            ring.setLooping(true);
                        } else {
                            ring.setLooping(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    // Fallback when starting the current player throws, for example while ring is
                    // null: a new player from the raw "police" resource is created at full volume
                    // and started, and this path leaves looping unset.
                    ring = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://com.mivovan.mob_android_finder/raw/police"));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    ring.start();

                }

            }
        });

    }

    /**
     * Rebuilds ring from saved preferences. A "song_number" of 1 in "song" plays the URI stored
     * under "song" through play; any other value, including the default 0, loads the raw resource
     * named by the "ringtone" preference, which defaults to "police". An exception from the outer
     * block also falls back to "police".
     */
    public void getSongName() {

        try {
            if (ring.isPlaying()) {
                ring.pause();
            }
            // The player is replaced below, so the old one is released.
            ring.release();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            MyBoolean.settings_song = getSharedPreferences("song", MODE_PRIVATE);
            int song_n = (MyBoolean.settings_song.getInt("song_number", 0));
            if (song_n == 1) {

                // The preference object is fetched again before the URI is read; the value is the
                // same as the one fetched above.
                MyBoolean.settings_song = getSharedPreferences("song", MODE_PRIVATE);
                MyBoolean.uriSound = Uri.parse(MyBoolean.settings_song.getString("song", "uri"));

                play(this,MyBoolean.uriSound);

            } else try {
                MyBoolean.settings_ringtone = getSharedPreferences("ringtone", MODE_PRIVATE);
                MyBoolean.MySongName = MyBoolean.settings_ringtone.getString("ringtone", "police");
                ring = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://com.mivovan.mob_android_finder/raw/" + MyBoolean.MySongName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            ring = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://com.mivovan.mob_android_finder/raw/" + "police"));

        }
    }

    /**
     * Builds and prepares a player synchronously for a URI; if setting the source or preparing
     * fails, ring is replaced by the raw "police" player, so callers don't handle the error.
     */
    private void play(Context context, Uri uri) {
        try {
            ring = new MediaPlayer();
            ring.setDataSource(context, uri);
            ring.prepare();
        } catch (Exception e) {
            ring = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://com.mivovan.mob_android_finder/raw/" + "police"));
        }

    }

    /**
     * Creates the recorder first because the detector is built around it, and registers the
     * listener before starting the detector. Without RECORD_AUDIO it asks for it and returns, and
     * onRequestPermissionsResult calls back here on a grant. Below API 23 nothing is requested and
     * it just returns.
     */
    public void startRecordAndDetect() {
        try {
            if (!isStartRecordAndDetectOn) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
                    }
                    return;
                }
                recorderThread = new RecorderThread(this);
                recorderThread.start();
                detectorThread = new DetectorThread(recorderThread);
                detectorThread.setOnSignalsDetectedListener(MainActivity.this);
                detectorThread.start();
                // Set last, so if any step above throws, the flag stays false and a later call
                // tries again from the start.
                isStartRecordAndDetectOn = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops recording and then detection, and clears the guard so the next start builds new
     * threads.
     */
    public void stopRecordAndDetect() {
        try {
            if (isStartRecordAndDetectOn) {
                recorderThread.stopRecording();
                detectorThread.stopDetection();
                isStartRecordAndDetectOn = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses instead of stopping, so the player stays prepared and a later start resumes it.
     */
    public void pauseRingSound() {
        //stop if ring was run
        try {
            if (ring.isPlaying()) {
                ring.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decision table while armed: screen option off starts detection; screen option on starts it
     * only when isScreenOn is false and stops it otherwise. For example, armed with the option on
     * and the screen off, it starts. When not armed, it does nothing.
     */
    public void checkScreenOption() {
        try {
            if (powerOnVar) {
                if (MyBoolean.isOptionScreenOn) {
                    if (!isScreenOn) {
                        startRecordAndDetect();
                    } else {
                        stopRecordAndDetect();
                    }
                } else {
                    startRecordAndDetect();
                }
            }
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Syncs each option button's icon with its MyBoolean flag; onResume calls it so changes made
     * on other screens show up on return.
     */
    public void optionsSetActivateOrDeactivate() {
        try {
            if (MyBoolean.isOptionRepeatOn) {

                Repeat_Song.setImageResource(R.drawable.custom_repeat_on);
            } else {

                Repeat_Song.setImageResource(R.drawable.custom_repeat);
            }
            if (MyBoolean.isOptionHeadphoneOn) {

                HeadPhone.setImageResource(R.drawable.custom_headphone_on);
            } else {

                HeadPhone.setImageResource(R.drawable.custom_headphone);
            }
            if (MyBoolean.isOptionPasswordOn) {

                Password.setImageResource(R.drawable.custom_password_on);
            } else {

                Password.setImageResource(R.drawable.custom_password);
            }
            if (MyBoolean.isOptionNotificationOn) {

                Notification.setImageResource(R.drawable.custom_notification_on);
            } else {
                Notification.setImageResource(R.drawable.custom_notification);

            }
            if (MyBoolean.isOptionScreenOn) {

                Screen.setImageResource(R.drawable.custom_screen_on);
            } else {

                Screen.setImageResource(R.drawable.custom_screen);
            }
            if (MyBoolean.isOptionCallOn) {

                Call.setImageResource(R.drawable.custom_call_on);
            } else {
                Call.setImageResource(R.drawable.custom_call);

            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Writes every option flag plus the activity's power and restart flags; commit writes
     * synchronously, so the values are stored before powerOff ends the process.
     */
    public void saveOptionsActivation() {
        try {
            options = getSharedPreferences("options", MODE_PRIVATE);
            SharedPreferences.Editor editor = options.edit();
            editor.putBoolean("option_reset_key", MyBoolean.isResetOn);
            editor.putBoolean("option_repeat_key", MyBoolean.isOptionRepeatOn);
            editor.putBoolean("option_headphone_key", MyBoolean.isOptionHeadphoneOn);
            editor.putBoolean("option_password_key", MyBoolean.isOptionPasswordOn);
            editor.putBoolean("option_notification_key", MyBoolean.isOptionNotificationOn);
            editor.putBoolean("option_screen_key", MyBoolean.isOptionScreenOn);
            editor.putBoolean("option_call_key", MyBoolean.isOptionCallOn);
            editor.putBoolean("set_password_boolean", MyBoolean.SetPasswordBoolean);
            editor.putBoolean("password_right_key", MyBoolean.PasswordRight);
            editor.putInt("app_password", MyBoolean.AppPassword);
            editor.putBoolean("is_start_record_and_detect_on", isStartRecordAndDetectOn);
            editor.putBoolean("power_on_var", powerOnVar);
            editor.putBoolean("is_on_destroy_called", isOnDestroyCalled);
            editor.putBoolean("restart_configuration", reStartConfiguration);
            // The key name doesn't match its content: it holds the isMyServiceOn boolean, and
            // getOptionsActivation reads it back under the same key.
            editor.putBoolean("your_int_key", isMyServiceOn);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the same keys saveOptionsActivation writes; a missing key gives false, or 0 for the
     * password, so a fresh install starts with every option off and unarmed.
     */
    public void getOptionsActivation() {
        try {
            options = getSharedPreferences("options", MODE_PRIVATE);
            MyBoolean.isResetOn = options.getBoolean("option_reset_key", false);
            MyBoolean.isOptionRepeatOn = options.getBoolean("option_repeat_key", false);
            MyBoolean.isOptionHeadphoneOn = options.getBoolean("option_headphone_key", false);
            MyBoolean.isOptionPasswordOn = options.getBoolean("option_password_key", false);
            MyBoolean.isOptionNotificationOn = options.getBoolean("option_notification_key", false);
            MyBoolean.isOptionScreenOn = options.getBoolean("option_screen_key", false);
            MyBoolean.isOptionCallOn = options.getBoolean("option_call_key", false);
            MyBoolean.SetPasswordBoolean = options.getBoolean("set_password_boolean", false);
            MyBoolean.PasswordRight = options.getBoolean("password_right_key", false);
            MyBoolean.AppPassword = options.getInt("app_password", 0);
            // The threads don't outlive the process, so a saved true counts only while they exist.
            isStartRecordAndDetectOn = options.getBoolean("is_start_record_and_detect_on", false) && recorderThread != null;
            powerOnVar = options.getBoolean("power_on_var", false);
            isOnDestroyCalled = options.getBoolean("is_on_destroy_called", false);
            reStartConfiguration = options.getBoolean("restart_configuration", false);
            isMyServiceOn = options.getBoolean("your_int_key", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: powerOnVar must be true before checkScreenOption, or that call does nothing.
     * Clearing isMyServiceOn makes the first runnableForEver tick register the screen receivers.
     * Saving comes after the state changes so the stored copy is armed.
     */
    public void powerOn() {
        try {
            moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        powerOnVar = true;
        isMyServiceOn = false;
        try {
            click_1.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Power_On.setVisibility(View.INVISIBLE);
        Power_Off.setVisibility(View.VISIBLE);
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(onNotice
                    , new IntentFilter("Msg"));
            // The first tick runs right away; later ticks follow every second.
            handlerForEver.post(runnableForEver);
            Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.activated), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
        }

        try {
            notifyActivated();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkScreenOption();
        saveOptionsActivation();
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyMgr != null) {
                // Starts call-state callbacks on phoneStateListener, which onCreate built only if
                // the call option was on then.
                TelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * A password dialog is shown only when the password option is on and a password has been set;
     * otherwise it powers off at once. After a correct entry, onResume finds PasswordRight true
     * and calls powerOff.
     */
    public void checkPasswordAndClose() {
        if (MyBoolean.isOptionPasswordOn) {
            if (MyBoolean.SetPasswordBoolean) {
                try {
                    startActivity(new Intent("com.mivovan.mob_android_finder.PasswordDialogCkeck"));
                } catch (Exception e1) {
                    Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
                }
            } else {
                powerOff();
            }
        } else {
            powerOff();
        }
    }

    /**
     * Tears down in order: hides the head service, clears the flags, stops detection, saves, moves
     * to the background, removes notifications and cancels all three loops. It then clears
     * preferences if a reset is pending and ends the process after one second.
     */
    public void powerOff() {
        try {
            stopService(new Intent(this, MyHeadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        powerOnVar = false;
        isMyServiceOn = false;
        stopRecordAndDetect();
        saveOptionsActivation();
        try {
            moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This removes the ongoing notification posted by notifyActivated.
        try {
            ((NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            handlerForEver.removeCallbacks(runnableForEver);
            handler.removeCallbacks(runnable);
            handler_start_timer.removeCallbacks(runnable_start_timer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // saveOptionsActivation above assigned options, so it is set here. Clearing after the
            // save wipes everything just written, including reStartConfiguration, so a reset
            // relaunch starts unarmed.
            if (MyBoolean.isResetOn) {
                MyBoolean.isResetOn = false;
                options.edit().clear().commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
        try {
            // if click on Power_Off
            CountDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    try {
                        click_1.release();
                        ring.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    finish();
                    // Ending the process drops all static state, including MyBoolean and ring; the
                    // next launch rebuilds it from the "options" preferences.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pause as pauseRingSound, followed by stopping the detector threads.
     */
    public void pauseSoundAndStopRecord() {
        try {
            if (ring.isPlaying()) {
                ring.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopRecordAndDetect();
    }

    @Override
    protected void onResume() {

        super.onResume();

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loads a new interstitial on every resume; the reference is cleared when the ad is
            // dismissed or fails to show, so each loaded ad is shown at most once.
            InterstitialAd.load(this,getString(R.string.admob_full), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    MainActivity.this.interstitialAd = interstitialAd;
                    Log.i(TAG,"onAdLoaded");
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Code to be executed when the ad is dismissed from full screen content.
                            MainActivity.this.interstitialAd = null;
                            Log.d("TAG", "The ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Code to be executed when the ad failed to show full screen content.
                            MainActivity.this.interstitialAd = null;
                            Log.d("TAG", "The ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Code to be executed when the ad is shown and showing full screen content.
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i(TAG,loadAdError.getMessage());
                    interstitialAd = null;

                }
            });
        } catch (Exception e) {

        }
        try {
            // If notification access is off while the notification option is on, the option is
            // turned off, its icon updated and the change saved.
            if (!MyBoolean.isNotificationAccessEnabled && MyBoolean.isOptionNotificationOn) {
                MyBoolean.isOptionNotificationOn = false;
                optionsSetActivateOrDeactivate();
                saveOptionsActivation();// to ckeck notification and save it / for restart or launch
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A pending reset takes priority here; otherwise the flag is cleared and the app powers
        // off.
        if (MyBoolean.PasswordRight && (!MyBoolean.isResetOn)) {
            MyBoolean.PasswordRight = false;
            powerOff();
        }
        // for re apply the new configuration permission or etc..
        if (reStartConfiguration) {
            // Called before the flag is cleared; powerOn saves once and the save below stores the
            // cleared flag.
            powerOn();// power on, and make the boolean false
            reStartConfiguration = false;
            saveOptionsActivation();
        }

        // for apply reset configuration permission or etc..
        if (isOnDestroyCalled) {
            // Re-arms after a destroy while armed, then sends the user home, so the relaunch stays
            // in the background.
            powerOn();
            // Switch to launcher
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // return false boolean
            isOnDestroyCalled = false;
            saveOptionsActivation();

        }


        // Consumes a one-shot request: the current state is saved, then checkScreenOption starts
        // or stops detection to match the options.
        if (MyBoolean.stopAndStartRecordAndDetect) {
            try {
                saveOptionsActivation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyBoolean.stopAndStartRecordAndDetect = false;
            checkScreenOption();
        }
        // One-shot request to reload the ringtone choice into ring.
        if (MyBoolean.returnSongName) {
            MyBoolean.returnSongName = false;
            getSongName();
        }

        optionsSetActivateOrDeactivate();
        // On a restart or reset request, a Splash launch is scheduled 5000 ms ahead with an RTC
        // alarm, and powerOff ends the process about a second later. With a restart while armed,
        // reStartConfiguration is saved as true, and the relaunched onResume powers on.
        if (MyBoolean.reStart || MyBoolean.isResetOn) {
            if (powerOnVar) {
                reStartConfiguration = true;
            }
            MyBoolean.reStart = false;
            Intent mStartActivity = new Intent(MainActivity.this, Splash.class);
            // This request code differs from the one in onDestroy, so the two alarms use separate
            // PendingIntents.
            int mPendingIntentId = 7812846;
            PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mPendingIntent);
            // stop activity and notificaiton
            powerOff();

        }
    }

    /**
     * Saves state; if still armed, it schedules a Splash launch 5000 ms later and sets
     * isOnDestroyCalled before powerOff, so powerOff's save stores true and the next onResume
     * re-arms.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            saveOptionsActivation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (powerOnVar) {
            try {
                Intent mStartActivity = new Intent(MainActivity.this, Splash.class);
                int mPendingIntentId = 7852846;
                PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mPendingIntent);
                isOnDestroyCalled = true;
                powerOff();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a fresh banner request into the adView from the layout; if the view is missing or the
     * load throws, it is only logged.
     */
    public void adView() {
        try {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first back press opens the home screen and consumes the key, so the activity isn't
     * finished and its loops keep running; repeated events and other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return true;
            }
        } catch (Exception e) {

        }
        return super.onKeyDown(keyCode, event);
    }
}
