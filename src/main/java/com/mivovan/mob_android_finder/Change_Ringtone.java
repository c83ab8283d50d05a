package com.mivovan.mob_android_finder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The ring is the bundled police sound or a song picked from storage. The choice is saved where
 * MainActivity.getSongName reads it.
 */
public class Change_Ringtone extends Activity {
    private static final int PICK_SONG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_ringtone);
        // The main screen's button stopped detection: going back re-applies the listening rules.
        MyBoolean.stopAndStartRecordAndDetect = true;
        findViewById(R.id.Police).setOnClickListener(v -> {
            getSharedPreferences("song", MODE_PRIVATE).edit().putInt("song_number", 0).commit();
            getSharedPreferences("ringtone", MODE_PRIVATE).edit().putString("ringtone", "police").commit();
            MyBoolean.returnSongName = true;
            finish();
        });
        findViewById(R.id.Song).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), PICK_SONG));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_SONG && resultCode == RESULT_OK && data != null && data.getData() != null) {
            getSharedPreferences("song", MODE_PRIVATE).edit().putInt("song_number", 1)
                    .putString("song", data.getData().toString()).commit();
            MyBoolean.returnSongName = true;
            finish();
        }
    }
}
