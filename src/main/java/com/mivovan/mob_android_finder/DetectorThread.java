package com.mivovan.mob_android_finder;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

/**
 * This tests each frame of the recorder for a whistle, and calls the listener once whistles are
 * heard on WHISTLE_FRAMES frames in a row, so that a single click does not ring.
 */
public class DetectorThread extends Thread {
    private static final int WHISTLE_FRAMES = 5;
    private final RecorderThread recorderThread;
    private final WhistleApi whistleApi;
    private volatile boolean isDetecting = true;
    private OnSignalsDetectedListener onSignalsDetectedListener;

    public DetectorThread(RecorderThread recorderThread) {
        this.recorderThread = recorderThread;
        WaveHeader waveHeader = new WaveHeader();
        waveHeader.setChannels(1);
        waveHeader.setBitsPerSample(16);
        waveHeader.setSampleRate(RecorderThread.SAMPLE_RATE);
        whistleApi = new WhistleApi(waveHeader);
    }

    public void setOnSignalsDetectedListener(OnSignalsDetectedListener listener) {
        onSignalsDetectedListener = listener;
    }

    public void stopDetection() {
        isDetecting = false;
    }

    @Override
    public void run() {
        int whistles = 0;
        while (isDetecting) {
            byte[] frame = recorderThread.getFrameBytes();
            if (frame == null) {
                // Recording has not started yet, or it has stopped.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            whistles = whistleApi.isWhistle(frame) ? whistles + 1 : 0;
            if (whistles == WHISTLE_FRAMES) {
                whistles = 0;
                onSignalsDetectedListener.onWhistleDetected();
            }
        }
    }
}
