package com.mivovan.mob_android_finder;

import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The options and flags shared between the screens. Killing the process resets them, so the
 * options are saved by MainActivity.saveOptionsActivation.
 */
public class MyBoolean {
    public static boolean isOptionRepeatOn, isOptionHeadphoneOn, isOptionPasswordOn,
            isOptionNotificationOn, isOptionScreenOn, isOptionCallOn;
    public static boolean isResetOn, SetPasswordBoolean, PasswordRight, reStart,
            stopAndStartRecordAndDetect, isNotificationAccessEnabled;
    // The first onResume after a launch loads the saved ringtone.
    public static boolean returnSongName = true;
    public static String OptionName, MySongName;
    public static int AppPassword;
    public static SharedPreferences settings_song, settings_ringtone;
    public static Uri uriSound;
}
