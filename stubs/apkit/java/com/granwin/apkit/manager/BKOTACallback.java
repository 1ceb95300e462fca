// Stand-in for the BK OTA kit (com.granwin.apkit), which no registry serves: only what OtaActivity calls.
package com.granwin.apkit.manager;

public interface BKOTACallback {
    void onStart();

    /**
     * The share of the image sent, in percent, as text.
     */
    void onProgress(String percent);

    void onError(int code);

    void onEnd();
}
