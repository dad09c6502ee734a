package com.veldazo.systemupdate;

import com.veldazo.systemupdate.ISystemUpdateListener;

/** The device's system-update service, as SystemUpdateManager calls it. */
interface ISystemUpdateManagerService {
    void registerListener(ISystemUpdateListener listener);
    void unregisterListener(ISystemUpdateListener listener);
    int doUpdateCheck();
    int doCustomUpdateCheck(String rootURL);
    int doUpdateCheckFota();
    int doUpdateCheckFull();
    int doCustomUpdateCheckFota(String rootURL);
    int doCustomUpdateCheckFull(String rootURL);
    int doUpdate();
    void doCancel();
    boolean doClearUpdate();
    boolean doIsUpdateRun();
    int doGetDownloadRatio();
    int doGetFotaCount();
    boolean doRebootUpdate();
}
