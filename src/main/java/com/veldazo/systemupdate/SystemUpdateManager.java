/*
 * Wraps a remote system update service on the client side. Each online check or update first runs
 * a local environment check (user restriction, battery level, network) under a shared lock, then
 * forwards the call over Binder and returns the service's status code. External updates are
 * checked here instead: update_info.txt, an optional versionlist.txt and update.zip from a folder
 * are validated, copied into /data/otapackage/ and checksum-verified, then passed to the service's
 * reboot-update call. Service callbacks arrive on Binder threads in ListenerTransport, which
 * repackages them as Bundles and replays them on the registering thread's Looper.
 */
package com.veldazo.systemupdate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import com.veldazo.systemupdate.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemUpdateManager {
	
	private static final String TAG = "SystemUpdateManager";
	/**
	 * Every operation except completeDownload reaches the service through this binder. A
	 * RemoteException is only logged, so each caller falls back to its local default return value.
	 */
	private final ISystemUpdateManagerService mService;
	private final Context mContext;
	/**
	 * Maps each app listener to the one Binder transport sent to the service, so
	 * unregisterListener can hand back the exact same object the service registered.
	 */
	private HashMap<SystemUpdateListener, ListenerTransport> mListeners = new HashMap<SystemUpdateListener, ListenerTransport>();
	private static final boolean DEBUG = true;
	private UserManager mUm;	
	public static final float MIN_SPACE_SIZE = 1000.0f;
	/**
	 * Written by doExternalUpdateCheck and read by doExternalUpdate, which compares it with the
	 * copied package. Both run under mExternalUpdateLock, so one check's value cannot be swapped
	 * mid-update.
	 */
	private String externalChecksum = "";
	
	/**
	 * Compared with the raw EXTRA_LEVEL value from the battery broadcast: 49 fails the environment
	 * check and 50 passes.
	 */
	private static final int LOW_BATTERY_LEVEL = 50;
	
	private static final boolean NO_CHECK_SERIAL = true;
	
	private final Object mLock = new Object();
	
	/**
	 * Serializes the online check/update calls, doGetFotaCount and doRebootUpdate, so only one
	 * environment check plus remote call runs at a time.
	 */
	private final Object mUpdateLock = new Object();
	
	/**
	 * Held by the external check and update. doExternalUpdate takes mUpdateLock inside it through
	 * doRebootUpdate, so code that takes both locks must keep this order: external first, then
	 * update.
	 */
	private final Object mExternalUpdateLock = new Object();

    /**
     * Bundle keys shared by the producer and consumer sides of ListenerTransport. A key must match
     * on both sides or the listener receives null or 0.
     */
    public static final String	EXTRA_DOWNLOAD_CURRENT 	= "current";
    public static final String	EXTRA_DOWNLOAD_TOTAL 	= "total";
    public static final String	EXTRA_UPDATE_REVISION	= "revision";
    public static final String	EXTRA_UPDATE_CHECKSUM 	= "checksum";
    public static final String	EXTRA_UPDATE_FOTA 		= "fota";
    public static final String	EXTRA_UPDATE_FILE_SIZE 	= "fileSize";
    public static final String	EXTRA_UPDATE_RELEASENOTE= "releasenote";
	
	
	public SystemUpdateManager(Context context, ISystemUpdateManagerService service) {
		mContext = context;
		mService = service;		
		// Kept for the no_ota_upgrade user restriction, which checkUpdateEnviroment reads before
		// any other condition.
		mUm = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
		
		if(DEBUG)Log.d(TAG,"SystemUpdateManager CREATE");
	}	
	private void setExternalChecksum(String chkSum){
		externalChecksum = chkSum;
	}
	private String getExternalChecksum(){
		return externalChecksum;
	}
	/***
	 * Wrap all listener callbacks, unleashing them from other process, onto the application handlers  
	 * @param listener Listener instance to wrap
	 * @return Returns a wrapped listener instance
	 */
	private ListenerTransport wrapListener(SystemUpdateListener listener)
	{
		if(listener == null){
			return null;
		} else {
			ListenerTransport transport;
			// Returns the existing transport if this listener was wrapped before, so the service
			// always sees one Binder per listener. A newly built transport binds its Handler to
			// the calling thread's Looper.
			synchronized (mListeners) {
				transport = mListeners.get(listener);
				if(transport == null){
					transport = new ListenerTransport(listener);
				}
				mListeners.put(listener, transport);
				return transport;
			}
		}
	}
	
	public void registerListener(SystemUpdateListener listener){
		if(listener == null){
			return;
		}
		// A listener that is already mapped returns early, so the service never gets a second
		// registration for it.
		if(mListeners.containsKey(listener)){
			return;
		}
		// The transport is built on this thread, and its no-argument Handler needs a Looper here
		// or construction throws. Callbacks are later delivered on this thread.
		ListenerTransport transport = wrapListener(listener);		
		try {
			mService.registerListener(transport);
		} catch (RemoteException e) {
			Log.d(TAG,"Unable to contact the remote BarcodeManagerService");
		}		
	}
	
	public void unregisterListener(SystemUpdateListener listener){
		if(listener == null){
			return;
		}
		if(!mListeners.containsKey(listener)){
			return;
		}
		
		ListenerTransport transport;
		
		synchronized (mListeners) {
			// The local mapping is removed before the remote call, so it is gone even if the
			// service cannot be reached.
			transport = mListeners.remove(listener);
		}
		
		if(transport == null){
			return;
		}
		
		try {
			// Passes the same transport instance that was registered, so the service can match it.
			mService.unregisterListener(transport);
		} catch (RemoteException e){
			Log.d(TAG,"Unable to contact the remote BarcodeManagerService");
		}
		
	}
	
	private boolean getAvailableInternalMemorySize(float fileSize) {	
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Free bytes on the data partition are available blocks times block size, then divided by
		// 1024 twice to give MiB.
		long blockSize = stat.getBlockSize();	
		float availableMemory = (float) stat.getAvailableBlocks() * blockSize;
		
		float remainSize = availableMemory;

		remainSize = remainSize/1024.0f/1024.0f;
		
		// Requires a 10% margin over the package size, in the same unit as remainSize. Example:
		// fileSize 500 needs more than 550 MiB free; exactly 550 fails because the test below is
		// strict.
		float requiredSize =  (float) ( fileSize * 1.1 );
		

		if(DEBUG) {
			Log.d(TAG,path + " : REMAIN SIZE : " + remainSize);
			Log.d(TAG,path + " : REQUIRE MINIMUM SIZE : " + fileSize);
			Log.d(TAG,path + " : " + "TOTAL REQUIRE SIZE : " + requiredSize);
		}		
		
		if (remainSize > requiredSize) {
			return true;
		} else {		
			return false;
		}		
	}	
	
	private boolean checkBatteryStatus() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver returns the current sticky battery broadcast without registering
		// anything.
		Intent batteryStatus = mContext.registerReceiver(null, ifilter);		
		// If the extra is missing the level is -1, which is below LOW_BATTERY_LEVEL, so the check
		// fails.
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		
		if (level < LOW_BATTERY_LEVEL) {
			return false;
		} else {
			return true;
		}
	}
	
	private boolean checkBatteryCharge() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = mContext.registerReceiver(null, ifilter);
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Only BATTERY_STATUS_CHARGING counts. Full, discharging or unknown status all return
		// false.
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
	    
		if (isCharging == true) {
			return true;
		} else {
			return false;
		}
	}	
	
	private boolean getNetworkStatus() {
		boolean retVal = false;
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNI = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNI = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				
		// When this global setting is 1, a connected mobile network also qualifies. When it is 0
		// or absent, only a connected Wi-Fi network does.
		boolean data_network = Settings.Global.getInt(mContext.getContentResolver(), 
			    "ota_data_network_state", 0) == 1;
		
		if (data_network == true) {
			if(   (wifiNI.isAvailable()==true && wifiNI.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
			   || (mobileNI != null && mobileNI.isAvailable()==true && mobileNI.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) ) {
				retVal = true;
			}		    	
		} else {
			if(wifiNI.isAvailable()== true && wifiNI.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	private int checkUpdateEnviroment(boolean isExternal) {
		int ret = SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS;
		
		// The user restriction is checked first and short-circuits, so a disallowed user gets
		// DISALLOW even with low battery or no network.
		boolean flag = mUm.hasUserRestriction("no_ota_upgrade"); 
		if(flag) {
			ret = SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_DISALLOW;
			return ret;
		}
 		     
		// isMatchSerialtoModel returns true on both branches, so the INVALID_SERIAL result is
		// never produced.
		if(isMatchSerialtoModel() == true) {
						
			if(checkBatteryStatus() == true) {
				// External updates read local files, so the network test is skipped for them.
				if(isExternal || getNetworkStatus() == true) {
					ret = SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS;
				} else {
					ret = SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_FAIL_WIFI_OFF;
				}
			} else {
				ret = SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_FAIL_LOW_BATTERY;
			}
		} else {
			ret = SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_FAIL_INVALID_SERIAL;
		}
		
		return ret;
	}

	/**
	 * Returns every line in order, an empty list for an empty file, and null on any open or read
	 * error. The reader is closed in finally on every path.
	 */
	private ArrayList<String> readFile(File file) {
		Log.d(TAG, file.getAbsolutePath());
		ArrayList<String> list = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				Log.d(TAG, "String : " + line);
				list.add(line);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	public int doUpdateCheck(String rootURL) {
		//It will cover policy and environment limitation
		synchronized(mUpdateLock) {
			int ret = checkUpdateEnviroment(false);
			
			if(DEBUG)Log.d(TAG, "[ doUpdateCheck ] rootURL = " + rootURL);
			
			// A non-success environment code is returned to the caller unchanged, without
			// contacting the service.
			if(ret != SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS) return ret;
			try {
				// If the call throws RemoteException, ret still holds the environment success
				// code, which is what the caller receives.
				ret = mService.doCustomUpdateCheck(rootURL);
			} catch (RemoteException e) {
				Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
			}
			
			return ret;
	    }
	}
	
	public int doUpdateCheck() {
		//It will cover policy and environment limitation
		synchronized(mUpdateLock) {
			int ret = checkUpdateEnviroment(false);
			
			if(DEBUG)Log.d(TAG, "[ doUpdateCheck ]");
			
			if(ret != SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS) return ret;
			try {
				// Same environment gate as the rootURL variant, but the service picks its default
				// location.
				ret = mService.doUpdateCheck();
			} catch (RemoteException e) {
				Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
			}
			
			return ret;
		}
	}

	public int doUpdate() {
		//It will cover policy and environment limitation
		synchronized(mUpdateLock) {
			int ret = checkUpdateEnviroment(false);
			
			if(DEBUG)Log.d(TAG, "[ doUpdate ]");
			
			if(ret != SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS) return ret;
			try {
				// The environment check is repeated here, so conditions are checked again at
				// download time, not only when checking for updates.
				ret = mService.doUpdate();
			} catch (RemoteException e) {
				Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
			}
			
			return ret;
		}
	}

	public void doCancel() {
		if(DEBUG)Log.d(TAG, "[ doCancel ]");
		try {
			// Runs without mUpdateLock, so it can reach the service while another thread is
			// blocked inside a locked check or update call.
			mService.doCancel();
		} catch (RemoteException e) {
			Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
		}
	}

	public boolean doClearUpdate() {
		if(DEBUG)Log.d(TAG, "[ doClearUpdate ]");
		boolean ret = false;
		try {
			ret = mService.doClearUpdate();
		} catch (RemoteException e) {
			Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
		}
		
		return ret;
	}
	
	public boolean doIsUpdateRun() {
		if(DEBUG)Log.d(TAG, "[ doIsUpdateRun ]");
		boolean ret = false;
		try {
			ret = mService.doIsUpdateRun();
		} catch (RemoteException e) {
			Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
		}
		
		return ret;
	}

	public int doGetDownloadRatio() {
		if(DEBUG)Log.d(TAG, "[ doGetDownloadRatio ]");
		// -1 is returned only when the service cannot be reached. Otherwise the service's value
		// passes through.
		int ret = -1;
		try {
			ret = mService.doGetDownloadRatio();
		} catch (RemoteException e) {
			Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
		}
		
		return ret;
	}

	public int doExternalUpdateCheck(String rootPath) {	
		synchronized(mExternalUpdateLock) {
			int ret = checkUpdateEnviroment(true);  //policy and env
			if(ret != SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS) {
				return ret;
			}
			int caller = Binder.getCallingPid();
			int uid = Binder.getCallingUid();
			
			// Cleared first so a check that fails early cannot leave an older checksum for
			// doExternalUpdate to use.
			setExternalChecksum("");
			
			Log.d(TAG,"PID : " + caller + " , UID : " + uid );
			
			String versionlistPath = makePath(rootPath, "versionlist.txt");
			String updateinfoPath = makePath(rootPath, "update_info.txt");
			String updateZipPath = makePath(rootPath, "update.zip");
			String releasenotePath = makePath(rootPath, "releasenote.txt");
			
			// Fixed staging directory. Package files are copied here unless the package already
			// lives here.
			String internalVersionlistPath = makePath("/data/otapackage/", "versionlist.txt");
			String internalUpdateinfoPath = makePath("/data/otapackage/", "update_info.txt");
			String internalUpdateZipPath = makePath("/data/otapackage/", "update.zip");
			String internalReleasenotePath = makePath("/data/otapackage/", "releasenote.txt");
			
			Log.d(TAG,"versionlistPath : " + versionlistPath);
			Log.d(TAG,"updateinfoPath : " + updateinfoPath);
			Log.d(TAG,"updateZipPath : " + updateZipPath);
			Log.d(TAG,"releasenotePath : " + releasenotePath);
			
			Log.d(TAG,"internalVersionListPath : " + internalVersionlistPath);
			Log.d(TAG,"internalUpdateinfoPath : " + internalUpdateinfoPath);
			Log.d(TAG,"internalUpdateZipPath : " + internalUpdateZipPath);
			Log.d(TAG,"internalReleasenotePath : " + internalReleasenotePath);
			
			File updateZip = new File(updateZipPath);
			File updateinfo = new File(updateinfoPath);
			File versionlist = new File(versionlistPath);
			File releasenote = new File(releasenotePath);
			
			File iUpdateZip = new File(internalUpdateZipPath);
			File iUpdateinfo = new File(internalUpdateinfoPath);
			File iVersionlist = new File(internalVersionlistPath);
			File iReleasenote = new File(internalReleasenotePath);
			
			// Failure codes are picked in file order: a missing update.zip is reported before a
			// missing update_info.txt.
			if(updateZip.exists() == true) {
				
				if(updateinfo.exists() == true) {
					
					// This is an exact string comparison, so the copy is skipped only when
					// rootPath is literally /data/otapackage/ with the trailing slash.
					if(rootPath.equals("/data/otapackage/") == false) {
						//when internal update, It will skip file copy
						if(FileUtils.copyFile(updateinfo, iUpdateinfo) == true) {
							Log.d(TAG,"File Copy Success [updateinfo]");
						} else {
							Log.d(TAG,"File Copy Fail [updateinfo]");
							ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_FILE_COPY_ERROR;
							
							return ret;
						}
					}
					
						// Always reads the staged copy, so internal and external packages are
						// parsed from the same place.
						ArrayList<String> infos = Utils.doReadFile(iUpdateinfo);
						
						if(infos != null) {
							
							// update_info holds revision, checksum, update type and file size
							if(infos.size() > 3) {
								
								// Line layout: revision, checksum, type ("fota" or anything else
								// for full) and size. For example, the four lines R2, ab12, fota,
								// 512.5 give a FOTA package of 512.5 that needs more than 563.75
								// MiB free.
								String revision = infos.get(0);
								String checksum = infos.get(1);
								float filesize;
								try {
									// A non-numeric size line makes the whole check fail with the
									// generic external error.
									filesize = Float.valueOf(infos.get(3));
								} catch (NumberFormatException e) {
									ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL;
									return ret;
								}
								boolean isFota = infos.get(2).equalsIgnoreCase("fota");
								
								// The space check comes before the checksum is saved, so a
								// low-space result leaves the checksum empty.
								if (getAvailableInternalMemorySize(filesize) != true) {
									ret = SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_FAIL_LOW_SPACE;
									return ret;
								}
								
								setExternalChecksum(checksum); //external checksum backup
								
								if(isFota)
								{
									// A FOTA package also needs versionlist.txt, which is staged
									// the same way as update_info.txt.
									if(versionlist.exists() == true) {
									    
										if(rootPath.equals("/data/otapackage/") == false) {
											//when internal update, It will skip file copy
										    
											if(FileUtils.copyFile(versionlist, iVersionlist) == true) {
												Log.d(TAG,"File Copy Success [versionList]");
											} else {
												Log.d(TAG,"File Copy Fail [versionList]");
												ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_FILE_COPY_ERROR;
												
												return ret;
											}
										}
										
										ArrayList<String> contents = Utils.doReadFile(iVersionlist);
										
										// The running build's display ID must appear in the
										// version list, otherwise this delta package does not
										// apply to the device.
										if(contents.contains(Build.DISPLAY)) {
											
											// The first entry left after filtering must match the
											// package revision, ignoring case. An empty result
											// means the device is already up to date.
											contents = Utils.revisionCheckFota(contents);
											if(contents.size() > 0)
											{
												if(contents.get(0).equalsIgnoreCase(revision))
												{												
													ret = SystemUpdate.BBUPDATE_EXTERNAL_UPDATE_AVAILABLE;
													Log.d(TAG,"BBUPDATE_EXTERNAL_UPDATE_AVAILABLE");
												}
												else{
													ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_DIFFERENT_FOTA_VERSION;
													Log.d(TAG,"BBUPDATE_EXTERNAL_FAIL_DIFFERENT_FOTA_VERSION");
												}
											}
											else
											{
												ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_UPDATE_NEWEST;
												Log.d(TAG,"BBUPDATE_EXTERNAL_FAIL_UPDATE_NEWEST");
											}
										} else {
											ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_FOTA_NOT_SUPPORT_VERSION;
											
											Log.d(TAG,"BBUPDATE_EXTERNAL_FAIL_FOTA_NOT_SUPPORT_VERSION");
										}
									} else {
										ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_VERSIONLISTFILE_NOT_FOUND;
										
										Log.d(TAG,"BBUPDATE_EXTERNAL_FAIL_VERSIONLISTFILE_NOT_FOUND");
									}
								}
								else
								{								
									// A full package needs no version list, only a revision test
									// against the running build.
									if(Utils.revisionCheck(revision))
									{
										ret = SystemUpdate.BBUPDATE_EXTERNAL_UPDATE_AVAILABLE;
										Log.d(TAG,"BBUPDATE_EXTERNAL_UPDATE_AVAILABLE FULL");
									}
									else
									{
										ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_UPDATE_NEWEST;
										Log.d(TAG,"BBUPDATE_EXTERNAL_FAIL_UPDATE_NEWEST FULL");
									}
								}							
							} else {
								ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL;
							}
						} else {
							ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL;
						}
				} else {
					ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_INFOFILE_NOT_FOUND;
				}
			} else {
				ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_UPDATEFILE_NOT_FOUND;
				Log.d(TAG,"Update Zip Not Exist");
			}
			return ret;
		}
		
	}

public int doExternalUpdate(String rootPath) {
		synchronized(mExternalUpdateLock) {
			
			// Java monitors are reentrant, so calling the check while holding mExternalUpdateLock
			// does not block. The checksum it saves is the one used below.
			int ret = doExternalUpdateCheck(rootPath);			
			if(ret == SystemUpdate.BBUPDATE_EXTERNAL_UPDATE_AVAILABLE) {
				
				// Stays the result if checksum verification fails on either branch.
				ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL_CHECKSUM_NOT_MATCH;
				
				String updateZipPath = makePath(rootPath, "update.zip");
				// The copy goes to a temporary name, so an interrupted copy never replaces a
				// complete update.zip.
				String internalUpdateZipPath = makePath("/data/otapackage/", "update.zip.downloading");
				
				File updateZip = new File(updateZipPath);
				File iUpdateZip = new File(internalUpdateZipPath);

				if(rootPath.equals("/data/otapackage/") == false) {
					//when internal update, It will skip file copy
					if(FileUtils.copyFile(updateZip, iUpdateZip) == true) {
						Log.d(TAG,"File Copy Success [update.zip]");
					} else {
						return SystemUpdate.BBUPDATE_EXTERNAL_FAIL_FILE_COPY_ERROR;
					}
					
					// The source zip is deleted only when it lies under the shared storage
					// directory, and only after a successful copy.
					if(updateZip.exists() == true && isInternalStorage(rootPath) == true) {
						updateZip.delete();
					}
					
					// Verifies the staged copy against the checksum read from update_info.txt, not
					// the source file.
					if(Utils.checkFile(iUpdateZip, getExternalChecksum())) {
				
						if(isInternalStorage(rootPath) == true) {
							clearSourceFile(rootPath);
						}
						ret = SystemUpdate.BBUPDATE_EXTERNAL_SUCCESS;
						// Moves the verified temporary file to update.zip before asking the
						// service to reboot into the update.
						completeDownload();
						if(doRebootUpdate() == true) {
							ret = SystemUpdate.BBUPDATE_EXTERNAL_SUCCESS;
						} else {
							ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL;
						}				
					} 
				}
				else
				{
					// An already-staged package is verified in place and never copied or renamed.
					if(Utils.checkFile(updateZip, getExternalChecksum())) {
						
						if(doRebootUpdate() == true) {
							ret = SystemUpdate.BBUPDATE_EXTERNAL_SUCCESS;
						} else {
							ret = SystemUpdate.BBUPDATE_EXTERNAL_FAIL;
						}				
					} 
				}
				
			}
			return ret;
		}
	}
	
	/**
	 * Replaces update.zip with update.zip.downloading. Nothing happens if no temporary file
	 * exists, so a second call does nothing.
	 */
	public static void completeDownload() {

		Log.d(TAG,"[ completeDownload ]");
		File file = new File("/data/otapackage/update.zip.downloading");
		
		if(file.exists() == true) {			
			File ubz = new File("/data/otapackage/update.zip");
			
			if(ubz.exists() == true) {
				ubz.delete();
			}
			file.renameTo(ubz);
		}
	}	
	/**
	 * Deletes only the text files. The source zip was already removed by doExternalUpdate.
	 */
	private void clearSourceFile(String rootPath) {
		
		String versionlistPath = makePath(rootPath, "versionlist.txt");
		String updateinfoPath = makePath(rootPath, "update_info.txt");
		String releasenotePath = makePath(rootPath, "releasenote.txt");
		
		File updateinfo = new File(updateinfoPath);
		File versionlist = new File(versionlistPath);
		File releasenote = new File(releasenotePath);
		
		if (updateinfo.exists() == true) updateinfo.delete();
		if (versionlist.exists() == true) versionlist.delete();
		if (releasenote.exists() == true) releasenote.delete();
	}


	private boolean isInternalStorage(String rootPath) {
		
		// Matches by substring. For example, if this returns /storage/emulated/0, then
		// /storage/emulated/0/ota counts as internal and a removable card path does not.
		String internalStorage = Environment.getExternalStorageDirectory().toString();

		if(rootPath.contains(internalStorage)) {
			return true;
		}		
		return false;
	}

	public int customUpdateCheckFota(String rootURL) {
		//It will cover policy and environment limitation
		synchronized(mUpdateLock) {
			int ret = checkUpdateEnviroment(false);
			
			if(ret != SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS) return ret;
			try {
				// Same pattern as doUpdateCheck: environment gate first, then the service call
				// limited to FOTA packages from rootURL.
				ret = mService.doCustomUpdateCheckFota(rootURL);
			} catch (RemoteException e) {
				Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
			}
			
			return ret;
	    }
	}
	
	public int customUpdateCheckFull(String rootURL) {
		//It will cover policy and environment limitation
		synchronized(mUpdateLock) {
			int ret = checkUpdateEnviroment(false); 
			
			if(ret != SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS) return ret;
			try {
				// Same environment gate, then the service call limited to full packages from
				// rootURL.
				ret = mService.doCustomUpdateCheckFull(rootURL);
			} catch (RemoteException e) {
				Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
			}
			
			return ret;
	    }
	}
	
	public int updateCheckFota() {
		//It will cover policy and environment limitation
		
		synchronized(mUpdateLock) {
			
			int ret = checkUpdateEnviroment(false); 
				
			if(ret != SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS) return ret;
			
			try {
				// Same gate for a FOTA-only check at the service's default location.
				ret = mService.doUpdateCheckFota();
			} catch (RemoteException e) {
				Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
			}
			
			return ret;
		}
	} 

	public int updateCheckFull() {
		//It will cover policy and environment limitation		
		
		synchronized(mUpdateLock) {
			
			int ret = checkUpdateEnviroment(false);
			
			if(ret != SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_SUCCESS) return ret;
			try {
				// Same gate for a full-package check at the service's default location.
				ret = mService.doUpdateCheckFull();
			} catch (RemoteException e) {
				Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
			}
			
			return ret;
		}
	}
	
	public int doGetFotaCount() {
		synchronized(mUpdateLock) {
			// Returns -1 when the service cannot be reached. No environment check is made because
			// nothing is downloaded.
			int counter = -1;
			try {				
				counter = mService.doGetFotaCount();
			} catch (RemoteException e) {
				Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
			}
			return counter;	
		}
	}
	
	private boolean doRebootUpdate() {
	    	boolean ret = false;
	    	// Taken inside mExternalUpdateLock when called from doExternalUpdate, which fixes the
	    	// lock order described at mExternalUpdateLock.
	    	synchronized(mUpdateLock) {
			try {
				ret =mService.doRebootUpdate();
			} catch (RemoteException e) {
				Log.d(TAG,"Unable to contact the remote SystemUpdateManagerService");
			}
	    	}
	    	return ret;
	}
	
	private String makePath(String rootPath, String fileName) {
		
		String makePath = "";

		String separator = File.separator;
		
		// Adds a separator only when missing. For example, /sdcard and /sdcard/ both give
		// /sdcard/update.zip.
		if(!rootPath.endsWith(separator)) {
			rootPath = rootPath + separator;
		}
			
		makePath = rootPath + fileName;
		
		return makePath;
	}
	
	private boolean isMatchSerialtoModel() {
		
		if (NO_CHECK_SERIAL) {
			return true;
		} else {
			return true;
		}
	}	
	
	/**
	 * The service calls these methods on Binder threads. Each method only builds a message, so app
	 * code never runs on a Binder thread.
	 */
	private class ListenerTransport extends ISystemUpdateListener.Stub {

		private SystemUpdateListener mListener;
		private static final int MSG_ON_READ_UPDATE_INFO = 0;
		private static final int MSG_ON_READ_RELEASENOT = 1;
		private static final int MSG_ON_READ_VERSIONLIST = 2;
		private static final int MSG_ON_CHANGE_PROGRESS = 3;
		private final Handler mListenerHandler;	
		
		public ListenerTransport(SystemUpdateListener listener){
			mListener= listener;
			// Created without a Looper argument, so it is bound to the thread that built the
			// transport, which is the one that called registerListener.
			mListenerHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					_handleMessage(msg);
					
				}					
			};
		}
		
		private void _handleMessage(Message msg){
			int msgWhat = msg.what;
			Bundle bundle = (Bundle) msg.obj;
			// Message codes 0 to 3 come from the four callbacks below. Any other code is ignored.
			switch (msgWhat) {
			case MSG_ON_READ_UPDATE_INFO:
				String revision = bundle.getString(EXTRA_UPDATE_REVISION);
				String checksum = bundle.getString(EXTRA_UPDATE_CHECKSUM);
				// The literal keys "isFOTA", "info" and the version-list keys must stay equal to
				// the ones the callbacks put into the Bundle.
				boolean isFOTA = bundle.getBoolean("isFOTA");
				float filesize = bundle.getFloat(EXTRA_UPDATE_FILE_SIZE);
				
				mListener.onReadUpdateInfo(revision, checksum, isFOTA, filesize);
				
				break;
			case MSG_ON_READ_RELEASENOT:
				String info = bundle.getString("info");
				
				mListener.onReadReleaseNote(info);
				
				break;
			case MSG_ON_READ_VERSIONLIST:
				ArrayList<String> totalVersionList = bundle.getStringArrayList("totalVersionList");
				ArrayList<String> availableVersionList = bundle.getStringArrayList("availableVersionList");
				
				mListener.onReadVersionList(totalVersionList, availableVersionList);
				
				break;
			case MSG_ON_CHANGE_PROGRESS:
				int current = bundle.getInt(EXTRA_DOWNLOAD_CURRENT);
				int total = bundle.getInt(EXTRA_DOWNLOAD_TOTAL);
				
				mListener.onChangeDownloadProgress(current, total);		
				break;
			}
		}


		@Override
		public void onReadUpdateInfo(String revision, String checksum, boolean isFOTA, float filesize)
				throws RemoteException {
			// Arguments are copied into a Bundle and posted, so the remote call returns at once
			// and the listener runs later on the Handler thread.
			Message msg = Message.obtain();
			msg.what = MSG_ON_READ_UPDATE_INFO;
			Bundle bundle = new Bundle();
			
			bundle.putString(EXTRA_UPDATE_REVISION, revision);
			bundle.putString(EXTRA_UPDATE_CHECKSUM, checksum);
			bundle.putBoolean("isFOTA", isFOTA);
			bundle.putFloat(EXTRA_UPDATE_FILE_SIZE, filesize);
			msg.obj = bundle;
			mListenerHandler.sendMessage(msg);			
			
		}
		@Override
		public void onReadReleaseNote(String info) throws RemoteException {
			Message msg = Message.obtain();
			msg.what = MSG_ON_READ_RELEASENOT;
			Bundle bundle = new Bundle();
			bundle.putString("info", info);
			msg.obj = bundle;
			mListenerHandler.sendMessage(msg);
			
		}
		@Override
		public void onReadVersionList(List<String> totalVersionList,
				List<String> availableList) throws RemoteException {
			Message msg = Message.obtain();
			msg.what = MSG_ON_READ_VERSIONLIST;
			Bundle bundle = new Bundle();
			// The lists are stored by reference in the Bundle and unpacked again in
			// _handleMessage.
			bundle.putStringArrayList("totalVersionList", (ArrayList<String>) totalVersionList);
			bundle.putStringArrayList("availableVersionList", (ArrayList<String>) availableList);
			msg.obj = bundle;
			mListenerHandler.sendMessage(msg);	
			
		}
		@Override
		public void onChangeDownloadProgress(int current, int total)
				throws RemoteException {
			Message msg = Message.obtain();
			msg.what = MSG_ON_CHANGE_PROGRESS;
			Bundle bundle = new Bundle();
			// The raw current and total counts are passed through unchanged. Any ratio is left to
			// the listener.
			bundle.putInt(EXTRA_DOWNLOAD_CURRENT, current);
			bundle.putInt(EXTRA_DOWNLOAD_TOTAL, total);
			msg.obj = bundle;
			mListenerHandler.sendMessage(msg);
			
		}
	}

}
