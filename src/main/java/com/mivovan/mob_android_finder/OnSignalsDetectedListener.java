/*
 * DetectorThread calls this on its own thread after consecutive whistle frames.
 */
package com.mivovan.mob_android_finder;

public interface OnSignalsDetectedListener {
    void onWhistleDetected();
}
