/*
 * Drives the app through its real screens under Robolectric, from Splash to MainActivity, Options,
 * Change_Ringtone, PasswordDialogCkeck and the services. Each test begins as a fresh process with
 * wiped statics and a fake microphone. The fake microphone feeds the recorder a sine tone chosen
 * per frame, so DetectorThread hears real whistles, chirps or silence. Helpers open the next
 * started screen, return to the main screen through pause and resume so that onResume applies the
 * option flags, and poll the main looper until detection threads start or stop.
 */
package com.mivovan.mob_android_finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntToDoubleFunction;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used as the whistle tone that the detector is expected to accept.
     */
    private static final double WHISTLE_HZ = 2000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts the frames read from the fake microphone. This count is the frame number passed to
     * tone.
     */
    private final AtomicInteger frames = new AtomicInteger();
    /** The microphone hears this tone (0 is silence) in the frame of the given number. */
    private volatile IntToDoubleFunction tone = frame -> 0;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps statics between tests, so they are reset here as at a process start.
        newProcess();
        // Every media source reports a 5000 ms duration, so prepared rings can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // The counter advances on every read, so a tone can be switched at an exact frame.
                int frame = frames.getAndIncrement();
                double hz = tone.applyAsDouble(frame);
                for (int i = 0; i < size / 2; i++) {
                    // The sample index continues across frames, so the sine has no jump between
                    // them. With 2048 bytes per read there are 1024 samples per frame, and frame 3
                    // starts at sample 3072. The amplitude of 10000 fits a short.
                    short sample = (short) (10000 * Math.sin(2 * Math.PI * hz * (frame * size / 2 + i) / RecorderThread.SAMPLE_RATE));
                    // Little-endian 16-bit PCM, low byte first: 10000 is 0x2710, so the bytes are
                    // 0x10 then 0x27.
                    data[offset + 2 * i] = (byte) sample;
                    data[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                // A full read is reported, which getFrameBytes needs in order to return the frame
                // rather than null.
                return size;
            }
        });
    }

    @After
    public void stopDetection() throws InterruptedException {
        // Stops any detector still running, so it does not read from the next test's microphone.
        // Each join waits up to 2 s.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DetectorThread) {
                ((DetectorThread) thread).stopDetection();
                thread.join(2000);
            }
        }
    }

    /** powerOff ends the process: the statics start over. */
    private void newProcess() throws IllegalAccessException {
        // Every public static field of MyBoolean is reset: booleans to false, ints to 0 and all
        // others to null.
        for (Field field : MyBoolean.class.getFields()) {
            field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? (Object) 0 : null);
        }
        // Restores the one initializer that is not a default value, so the first onResume loads
        // the saved ringtone.
        MyBoolean.returnSongName = true;
        MainActivity.ring = null;
    }

    private MainActivity launch() {
        // Starts at the launcher and checks that it opens MainActivity, as a real launch would.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // setup runs create, start and resume, so the main screen is fully shown.
        main = Robolectric.buildActivity(MainActivity.class, opened).setup();
        return main.get();
    }

    /** Opens the screen that the activity started, found by its action as Android finds it. */
    private Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Resolves through the package manager, so action-only intents find their screen as they
        // do on a device.
        String name = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Back on the main screen from another one. */
    private void back() {
        // Pausing and resuming runs MainActivity.onResume, which applies the flags left by the
        // other screen.
        main.pause().resume();
    }

    private Options switchOption(MainActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // The number is typed for every option, but only the password option reads it.
        Options options = (Options) next(activity);
        ((EditText) options.findViewById(R.id.PasswordField)).setText("1234");
        options.findViewById(R.id.Switch).performClick();
        back();
        // The returned screen still shows the state it had before the switch.
        return options;
    }

    private void grantMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 × 20 ms, about 10 s, and runs main-thread work on each pass so
        // posted callbacks fire.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private boolean detecting() {
        // True while any detector thread, from any start, is alive.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DetectorThread && t.isAlive());
    }

    private int icon(Activity activity, int id) {
        // The resource id the button's drawable was loaded from, which tells the on icon from the
        // off one.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private SharedPreferences options() {
        return app.getSharedPreferences("options", Context.MODE_PRIVATE);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private String scheduledClass() {
        // The class that the next scheduled alarm would open.
        return shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void launchFromSplashShowsTheMainScreenWithTheSavedOptionsAndAsksForTheMicrophone() {
        // Saved before launch, so the repeat icon must come from the stored options.
        options().edit().putBoolean("option_repeat_key", true).commit();
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Power_On).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Power_Off).getVisibility());
        assertEquals(R.drawable.custom_repeat_on, icon(activity, R.id.Repeat_Song));
        assertEquals(R.drawable.custom_call, icon(activity, R.id.Call));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Every permission is refused, which should bring up the microphone error toast.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertEquals(activity.getString(R.string.error_ar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void powerOnNotifiesStartsDetectionAndSaves() throws Exception {
        grantMicrophone();
        // The last process was killed while it listened.
        options().edit().putBoolean("is_start_record_and_detect_on", true).commit();
        MainActivity activity = launch();
        activity.findViewById(R.id.Power_On).performClick();
        // Waits until the recorder has produced a frame and a detector thread is alive.
        assertTrue(waitFor(() -> frames.get() > 0 && detecting()));
        assertEquals(activity.getString(R.string.activated),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Power state is saved so that a relaunch can restore it.
        assertTrue(options().getBoolean("power_on_var", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Power_Off).getVisibility());
    }

    @Test
    public void aWhistleRingsAtTheMaximumMusicVolume() throws Exception {
        grantMicrophone();
        // A steady whistle on every frame reaches the required run of five frames.
        tone = frame -> WHISTLE_HZ;
        launch().findViewById(R.id.Power_On).performClick();
        assertTrue(waitFor(() -> MainActivity.ring.isPlaying()));
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        // The ring is expected to raise the music stream to its maximum.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void silenceAHumAndAShortChirpDoNotRing() throws Exception {
        grantMicrophone();
        launch().findViewById(R.id.Power_On).performClick();
        int chirp = 300;
        // The whistle covers only frames 300 to 302. Three frames are fewer than five, so the run
        // resets. After frame 600 a 100 Hz hum follows, which must not count as a whistle either.
        tone = frame -> frame >= chirp && frame < chirp + 3 ? WHISTLE_HZ : frame > 600 ? 100 : 0;
        // Frame 900 is well after both the chirp and the start of the hum.
        assertTrue(waitFor(() -> frames.get() > 900));
        assertFalse(MainActivity.ring.isPlaying());
    }

    @Test
    public void theFloatingHeadStopsTheRing() throws Exception {
        // No microphone permission is granted here, so whistles are raised by direct calls.
        MainActivity activity = launch();
        activity.findViewById(R.id.Power_On).performClick();
        activity.onWhistleDetected();
        // A second of main-looper time lets the ring start the head service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyHeadService.class.getName(), started.getComponent().getClassName());
        ServiceController<MyHeadService> service = Robolectric.buildService(MyHeadService.class, started).create();
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        // Finds the head among the overlay windows by its type.
        View head = windowManager.getViews().stream().filter(view -> view instanceof ImageView).findFirst().get();
        head.performClick();
        assertFalse(MainActivity.ring.isPlaying());
        // After the pause, the main screen is expected to stop the head service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MyHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service must take the head off the screen.
        assertFalse(windowManager.getViews().contains(head));

        activity.onWhistleDetected();
        idle();
        // With the ring playing again, a tap on a main-screen button also stops it.
        activity.findViewById(R.id.Screen).performClick();
        assertFalse(MainActivity.ring.isPlaying());
    }

    @Test
    public void powerOffStopsDetectionRemovesTheNotificationAndCloses() throws Exception {
        grantMicrophone();
        MainActivity activity = launch();
        activity.findViewById(R.id.Power_On).performClick();
        assertTrue(waitFor(this::detecting));
        activity.findViewById(R.id.Power_Off).performClick();
        // The notification, power flag and toast are checked at once. The detector and the
        // activity may take longer.
        assertTrue(notifications().isEmpty());
        assertEquals(activity.getString(R.string.deactivated), ShadowToast.getTextOfLatestToast());
        assertFalse(options().getBoolean("power_on_var", true));
        assertTrue(waitFor(() -> !detecting()));
        // The activity is expected to finish within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSetPasswordGuardsPowerOff() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.Power_On).performClick();
        activity.findViewById(R.id.Password).performClick();
        Options options = (Options) next(activity);
        // The first switch has an empty field, so it must fail and keep the screen open.
        options.findViewById(R.id.Switch).performClick();
        assertEquals(activity.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(options.isFinishing());
        ((EditText) options.findViewById(R.id.PasswordField)).setText("1234");
        options.findViewById(R.id.Switch).performClick();
        back();
        assertEquals(R.drawable.custom_password_on, icon(activity, R.id.Password));

        activity.findViewById(R.id.Power_Off).performClick();
        PasswordDialogCkeck check = (PasswordDialogCkeck) next(activity);
        EditText field = check.findViewById(R.id.PasswordField);
        // A wrong number and then empty text must each keep the dialog open with a matching toast.
        for (String typed : new String[]{"99", ""}) {
            field.setText(typed);
            check.findViewById(R.id.Ok).performClick();
            assertEquals(check.getString(typed.isEmpty() ? R.string.password_empty : R.string.password_wrong), ShadowToast.getTextOfLatestToast());
            assertFalse(check.isFinishing());
        }
        // Returning after wrong attempts must leave power on, so the notification stays.
        back();
        assertEquals(1, notifications().size());
        field.setText("1234");
        check.findViewById(R.id.Ok).performClick();
        assertTrue(check.isFinishing());
        // Only now does onResume see PasswordRight and power off.
        back();
        assertTrue(notifications().isEmpty());
        assertFalse(options().getBoolean("power_on_var", true));
    }

    @Test
    public void thePickedSongOrThePoliceSoundRings() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.Change_Ringtone).performClick();
        Activity screen = next(activity);
        screen.findViewById(R.id.Song).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // A cancelled pick must save nothing.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertFalse(app.getSharedPreferences("song", Context.MODE_PRIVATE).contains("song_number"));

        // Any audio content Uri serves, because the fake media player accepts every source.
        Uri song = Uri.parse("content://media/external/audio/media/7");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(song));
        assertTrue(screen.isFinishing());
        back();
        activity.onWhistleDetected();
        idle();
        assertTrue(MainActivity.ring.isPlaying());
        // The ring must play the picked Uri.
        assertEquals(DataSource.toDataSource(activity, song), shadowOf(MainActivity.ring).getDataSource());

        activity.findViewById(R.id.Change_Ringtone).performClick();
        next(activity).findViewById(R.id.Police).performClick();
        back();
        activity.onWhistleDetected();
        idle();
        // The police choice maps to the bundled raw resource.
        assertEquals(DataSource.toDataSource(activity, Uri.parse("android.resource://com.mivovan.mob_android_finder/raw/police")),
                shadowOf(MainActivity.ring).getDataSource());
    }

    @Test
    public void theButtonsWorkWhileTheAdsStandInServesNoAd() throws Exception {
        MainActivity activity = launch();
        // The ad view must stay empty and log that no ad was served, while the buttons still open
        // their screens.
        assertEquals(0, ((AdView) activity.findViewById(R.id.adView)).getChildCount());
        assertTrue(ShadowLog.getLogsForTag("Main_Activity").stream().anyMatch(log -> log.msg.equals("No ad is served")));
        activity.findViewById(R.id.Screen).performClick();
        assertTrue(next(activity) instanceof Options);
    }

    @Test
    public void theAppKeepsRunning() throws Exception {
        MainActivity activity = launch();
        // Back is consumed and sends the user home instead of closing the app.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.Power_On).performClick();
        // Tapping the notification must reopen the main screen.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        // Destroying the main screen must schedule a relaunch through Splash and remove the
        // notification.
        main.pause().stop().destroy();
        assertEquals(Splash.class.getName(), scheduledClass());
        assertTrue(notifications().isEmpty());
        newProcess();
        // After the relaunch, the saved power state shows Power off and posts the notification
        // again.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.Power_Off).getVisibility());
        assertEquals(1, notifications().size());
    }

    @Test
    public void eachOptionSwitchedOnShowsItsIconAndSurvivesARelaunch() throws Exception {
        // Notification access is connected first, so the notification option can turn on.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        MainActivity activity = launch();
        // Each pair holds a button and the icon it must show once its option is on.
        int[][] buttons = {{R.id.Repeat_Song, R.drawable.custom_repeat_on}, {R.id.HeadPhone, R.drawable.custom_headphone_on},
                {R.id.Password, R.drawable.custom_password_on}, {R.id.Notification, R.drawable.custom_notification_on},
                {R.id.Screen, R.drawable.custom_screen_on}, {R.id.Call, R.drawable.custom_call_on}};
        for (int[] button : buttons) {
            // Every option starts off, so each switch turns it on.
            Options options = switchOption(activity, button[0]);
            assertTrue(((TextView) options.findViewById(R.id.OptionText)).getText().toString().endsWith(": off"));
            assertEquals(button[1], icon(activity, button[0]));
        }
        // The call option restarts the app.
        assertEquals(Splash.class.getName(), scheduledClass());

        // The wiped statics include the access flag, so the listener connects again, as the system
        // would reconnect it.
        newProcess();
        listener.onListenerConnected();
        MainActivity relaunched = launch();
        // Every icon must come back from the saved options.
        for (int[] button : buttons) {
            assertEquals(button[1], icon(relaunched, button[0]));
        }
    }

    @Test
    public void repeatMakesTheAlarmLoop() throws Exception {
        MainActivity activity = launch();
        activity.onWhistleDetected();
        idle();
        // Without the repeat option the ring plays once. With it, the ring loops.
        assertFalse(MainActivity.ring.isLooping());
        switchOption(activity, R.id.Repeat_Song);
        activity.onWhistleDetected();
        idle();
        assertTrue(MainActivity.ring.isLooping());
    }

    @Test
    public void theScreenOptionListensOnlyWhileTheScreenIsOff() throws Exception {
        grantMicrophone();
        MainActivity activity = launch();
        switchOption(activity, R.id.Screen);
        activity.findViewById(R.id.Power_On).performClick();
        // Three seconds let any delayed start run, and detection must still not begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The screen option registers the activity's receiver twice, which the test expects for
        // screen off and screen on.
        assertEquals(2, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver == activity.mybroadcast).count());
        assertFalse(detecting());
        // Detection runs only between screen off and screen on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(waitFor(this::detecting));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(waitFor(() -> !detecting()));
    }

    @Test
    public void aCallPausesTheRingAndDetectionUntilItEnds() throws Exception {
        grantMicrophone();
        // Saved before launch, so the call option is on when the main screen is created.
        options().edit().putBoolean("option_call_key", true).commit();
        MainActivity activity = launch();
        activity.findViewById(R.id.Power_On).performClick();
        assertTrue(waitFor(this::detecting));
        activity.onWhistleDetected();
        idle();
        TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
        // A ringing call must stop both detection and the ring. Going back to idle must resume
        // detection.
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(waitFor(() -> !detecting()));
        assertFalse(MainActivity.ring.isPlaying());
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(waitFor(this::detecting));
    }

    @Test
    public void aNotificationPausesDetectionForAboutFiveSecondsOnlyWithAccess() throws Exception {
        grantMicrophone();
        MainActivity activity = launch();
        Options options = switchOption(activity, R.id.Notification);
        // Without access the switch opens the access settings, and the icon stays off.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(options).getNextStartedActivity().getAction());
        assertEquals(R.drawable.custom_notification, icon(activity, R.id.Notification));

        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        // This switch runs with access connected.
        switchOption(activity, R.id.Notification);
        activity.findViewById(R.id.Power_On).performClick();
        assertTrue(waitFor(this::detecting));
        listener.onNotificationPosted(null);
        assertTrue(waitFor(() -> !detecting()));
        // Two seconds into the first pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A second notification pauses for its own five seconds.
        listener.onNotificationPosted(null);
        // Four seconds after the second notification, six after the first, detection is still
        // paused. The first pause alone would have ended after five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(detecting());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Five seconds after the second notification, detection resumes.
        assertTrue(waitFor(this::detecting));
    }

    @Test
    public void theHeadphoneOptionRoutesTheSoundToTheSpeaker() throws Exception {
        MainActivity activity = launch();
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        // With a wired headset reported, the headphone option must turn on the speakerphone at
        // power on.
        audioManager.setWiredHeadsetOn(true);
        switchOption(activity, R.id.HeadPhone);
        activity.findViewById(R.id.Power_On).performClick();
        idle();
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void resetWipesTheSavedOptions() throws Exception {
        MainActivity activity = launch();
        switchOption(activity, R.id.Repeat_Song);
        assertTrue(options().getBoolean("option_repeat_key", false));
        switchOption(activity, R.id.Reset);
        // Reset must clear every saved option and schedule a relaunch through Splash.
        assertTrue(options().getAll().isEmpty());
        assertEquals(Splash.class.getName(), scheduledClass());
    }
}
