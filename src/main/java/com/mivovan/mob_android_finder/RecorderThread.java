package com.mivovan.mob_android_finder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records 16-bit mono PCM from the microphone. DetectorThread takes each frame through
 * getFrameBytes.
 */
public class RecorderThread extends Thread {
    public static final int SAMPLE_RATE = 44100;
    public static final int FRAME_BYTE_SIZE = 2048;
    private final AudioRecord audioRecord;
    private boolean isStopped;

    public RecorderThread(Context context) {
        int bufferSize = Math.max(FRAME_BYTE_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    @Override
    public synchronized void run() {
        if (!isStopped) {
            audioRecord.startRecording();
        }
    }

    /**
     * This reads the next frame from the microphone, or gives null while not recording.
     */
    public synchronized byte[] getFrameBytes() {
        byte[] frame = new byte[FRAME_BYTE_SIZE];
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
                && audioRecord.read(frame, 0, FRAME_BYTE_SIZE) == FRAME_BYTE_SIZE) {
            return frame;
        }
        return null;
    }

    public synchronized void stopRecording() {
        isStopped = true;
        // release() stops the recording first.
        audioRecord.release();
    }
}
