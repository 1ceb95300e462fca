// Stand-in for the BK OTA kit (com.granwin.apkit), which no registry serves: only what OtaActivity calls.
package com.granwin.apkit.manager;

public interface BKConnectCallback {
    void onResult(boolean connected);
}
