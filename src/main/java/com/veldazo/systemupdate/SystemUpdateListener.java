package com.veldazo.systemupdate;

import java.util.ArrayList;

/**
 * What an application implements to hear from SystemUpdateManager; every call arrives on the main
 * thread.
 */
public interface SystemUpdateListener {
    void onReadUpdateInfo(String revision, String checksum, boolean isFOTA, float filesize);

    void onReadReleaseNote(String info);

    void onReadVersionList(ArrayList<String> totalVersionList, ArrayList<String> availableVersionList);

    void onChangeDownloadProgress(int current, int total);
}
