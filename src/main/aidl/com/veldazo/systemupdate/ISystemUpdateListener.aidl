package com.veldazo.systemupdate;

/** Callbacks from the device's system-update service; SystemUpdateManager posts each to the main thread. */
oneway interface ISystemUpdateListener {
    void onReadUpdateInfo(String revision, String checksum, boolean isFOTA, float filesize);
    void onReadReleaseNote(String info);
    void onReadVersionList(in List<String> totalVerisonList, in List<String> availableList);
    void onChangeDownloadProgress(int current, int total);
}
