/*
 * Stand-in for the device's system-update service (a host part, not part of this project): it
 * implements ISystemUpdateManagerService.Stub, keeps its listeners and answers each call from its
 * state. It is given the update-info lines (revision, checksum, "fota" or "full", size in MB, as in
 * update_info.txt), a release note and a version list; a check calls the listeners back with them,
 * an update reports download progress, and a reboot request is granted when
 * /data/otapackage/update.zip is there. It downloads and installs nothing.
 */
package kr.co.veldazo.android.bbsettings.device;

import com.veldazo.systemupdate.ISystemUpdateListener;
import com.veldazo.systemupdate.ISystemUpdateManagerService;
import com.veldazo.systemupdate.SystemUpdate;
import com.veldazo.systemupdate.utils.Utils;

import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemUpdateService extends ISystemUpdateManagerService.Stub {

    private final List<ISystemUpdateListener> mListeners = new ArrayList<>();
    private final List<String> mUpdateInfo;
    private final String mReleaseNote;
    private final ArrayList<String> mVersionList;
    private boolean mAvailable;
    private boolean mRunning;
    private int mRatio;
    /** Set once a reboot into the update was asked for. */
    public boolean rebootRequested;

    public SystemUpdateService(List<String> updateInfo, String releaseNote, List<String> versionList) {
        mUpdateInfo = updateInfo;
        mReleaseNote = releaseNote;
        mVersionList = new ArrayList<>(versionList);
        new File(SystemUpdate.FILE_ROOT_PATH).mkdirs();
    }

    @Override
    public void registerListener(ISystemUpdateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(ISystemUpdateListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public int doUpdateCheck() throws RemoteException {
        return check(mUpdateInfo.size() > 2 && mUpdateInfo.get(2).equalsIgnoreCase("fota"));
    }

    @Override
    public int doCustomUpdateCheck(String rootURL) throws RemoteException {
        return doUpdateCheck();
    }

    @Override
    public int doUpdateCheckFota() throws RemoteException {
        return check(true);
    }

    @Override
    public int doUpdateCheckFull() throws RemoteException {
        return check(false);
    }

    @Override
    public int doCustomUpdateCheckFota(String rootURL) throws RemoteException {
        return check(true);
    }

    @Override
    public int doCustomUpdateCheckFull(String rootURL) throws RemoteException {
        return check(false);
    }

    private int check(boolean fota) throws RemoteException {
        mAvailable = false;
        if (mUpdateInfo.size() < 4) return SystemUpdate.BBUPDATE_UPDATE_FAIL_INVALID_FILE;
        String revision = mUpdateInfo.get(0);
        ArrayList<String> available = Utils.revisionCheckFota(mVersionList);
        for (ISystemUpdateListener listener : mListeners) {
            listener.onReadUpdateInfo(revision, mUpdateInfo.get(1), fota, Float.parseFloat(mUpdateInfo.get(3)));
            listener.onReadReleaseNote(mReleaseNote);
            listener.onReadVersionList(mVersionList, available);
        }
        mAvailable = fota ? available.contains(revision) : Utils.revisionCheck(revision);
        return mAvailable ? SystemUpdate.BBUPDATE_UPDATE_AVAILABLE : SystemUpdate.BBUPDATE_UPDATE_FAIL_NEWEST_VERSION;
    }

    /** Reports progress in steps of a tenth of the update's size, then succeeds. */
    @Override
    public int doUpdate() throws RemoteException {
        if (!mAvailable) return SystemUpdate.BBUPDATE_UPDATE_FAIL_NEWEST_VERSION;
        int total = Math.round(Float.parseFloat(mUpdateInfo.get(3)) * 1024);
        mRunning = true;
        for (int step = 1; step <= 10 && mRunning; step++) {
            mRatio = step * 10;
            for (ISystemUpdateListener listener : mListeners) {
                listener.onChangeDownloadProgress(total * step / 10, total);
            }
        }
        boolean done = mRunning;
        mRunning = false;
        return done ? SystemUpdate.BBUPDATE_UPDATE_SUCCESS : SystemUpdate.BBUPDATE_UPDATE_FAIL;
    }

    @Override
    public void doCancel() {
        mRunning = false;
    }

    @Override
    public boolean doClearUpdate() {
        mRatio = 0;
        mAvailable = false;
        new File(SystemUpdate.FILE_ROOT_PATH, SystemUpdate.FILE_NAME_UPDATE_ZIP).delete();
        return true;
    }

    @Override
    public boolean doIsUpdateRun() {
        return mRunning;
    }

    @Override
    public int doGetDownloadRatio() {
        return mRatio;
    }

    @Override
    public int doGetFotaCount() {
        return Utils.revisionCheckFota(mVersionList).size();
    }

    @Override
    public boolean doRebootUpdate() {
        rebootRequested = new File(SystemUpdate.FILE_ROOT_PATH, SystemUpdate.FILE_NAME_UPDATE_ZIP).exists();
        return rebootRequested;
    }
}
