/*
 * Downloads a URL into a local file with HttpURLConnection, resuming from the file's current
 * length through a Range header, checking free space on the data partition first, broadcasting
 * progress once per whole-percent gain and optionally checking an MD5 checksum through
 * Utils.checkFile. Only one download runs per instance: doDownload claims isRunning under the
 * instance lock, and stop or abort clear it from another thread so the read loop ends. Every
 * return after that claim goes through close, either called directly or from the finally block,
 * which releases the connection, stream and file and resets all counters so the instance can be
 * reused. Results are the BBUPDATE_DOWNLOAD_* codes.
 */
package com.veldazo.systemupdate.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.veldazo.systemupdate.SystemUpdate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
	public static final int BBUPDATE_DOWNLOAD_UNKNOWN = 200;
	public static final int BBUPDATE_DOWNLOAD_SUCCESS = 201;
	public static final int BBUPDATE_DOWNLOAD_FAIL_WEB_FILE_INVALID = 202;
	public static final int BBUPDATE_DOWNLOAD_FAIL_FILE = 203;
	public static final int BBUPDATE_DOWNLOAD_FAIL_HTTP = 204;
	public static final int BBUPDATE_DOWNLOAD_FAIL_CHECKSUM_NOT_MATCH = 205;
	public static final int BBUPDATE_DOWNLOAD_FAIL_RUNNING_DOWNLOAD = 206;
	public static final int BBUPDATE_DOWNLOAD_FAIL_CANCEL = 207;
	public static final int BBUPDATE_DOWNLOAD_FAIL_URL_INVALID = 208;
	public static final int BBUPDATE_DOWNLOAD_FAIL_WEB_FILE_NOT_EXIST = 209;
	public static final int BBUPDATE_DOWNLOAD_FAIL_LOW_SPACE = 210;
	
	private static final boolean DEBUG = true;
	private static final String TAG = "FileDownloader";
	/**
	 * Besides the read chunk size, 1024 is the divisor used for the kilobyte counters and the
	 * megabyte space check.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Applied separately to connecting and to each read, so a stalled read fails after 30 seconds.
	 */
	private static final int DEFAULT_TIMEOUT = 30 * 1000;
	
	private final Context mContext;
	/**
	 * Held as fields rather than locals so close can release whichever of them was opened before a
	 * return.
	 */
	private HttpURLConnection mConnection = null;
	private InputStream mInputStream = null;
	private RandomAccessFile mRandomAccessFile = null;
	
	/**
	 * Volatile so that stop or abort, writing from another thread, is seen by the read loop on its
	 * next iteration.
	 */
	private volatile boolean isRunning = false;
	private volatile boolean isAbort = false;
	/**
	 * Kilobyte counts, rounded down, used for the progress broadcast and getDownloadRatio.
	 */
	private int totalFileSizeK = 0;
	private int currentFileSizeK = 0;
	private int downloadRatio = 0;
	/**
	 * The last broadcast percentage; a broadcast goes out only when the new percentage is larger.
	 */
	private int preDownloadRatio = 0;
	
	public FileDownloader(Context context){
		mContext = context;
	}
	
	//download start
	public int download(String strURL, String strDestFilePath, String checksum) {
		return doDownload(strURL, strDestFilePath, checksum);
	}
	/**
	 * An empty checksum switches verification off.
	 */
	public int download(String strURL, String strDestFilePath) {
		return doDownload(strURL, strDestFilePath, "");
	}
	
	private int doDownload(String strURL, String strDestFilePath, String checksum){
		Log.d(TAG, "URL : " + strURL);
		Log.d(TAG, "DEST : " + strDestFilePath);
		Log.d(TAG, "CHECKSUM : " + checksum);
		// Checksum must not be null, since equals is called on it.
		boolean useChecksum = checksum.equals("")?false:true;
		// Check and set under one lock so two concurrent calls cannot both start; the second
		// returns FAIL_RUNNING_DOWNLOAD without calling close, leaving the first run's state
		// untouched.
		synchronized (this) {
			if(isRunning == true) { //이미 다운로드가 진행중이다.
				return BBUPDATE_DOWNLOAD_FAIL_RUNNING_DOWNLOAD;
			}
			isRunning = true;
		}
		isAbort = false;
		totalFileSizeK = 0;
		currentFileSizeK = 0;
		downloadRatio = 0;
		preDownloadRatio = 0;
		
		File fDest = new File(strDestFilePath);
		
		File fDirectory = new File(SystemUpdate.FILE_ROOT_PATH);
		// make destination file.
		if(fDest.exists() == false) {
			if(fDirectory.exists() == false)
				fDirectory.mkdir();
			
			try {
				// create destination file.
				if (!fDest.createNewFile()) {
					close();
					return BBUPDATE_DOWNLOAD_FAIL_FILE;
				}
			} catch (IOException e) {
				close();
				return BBUPDATE_DOWNLOAD_FAIL_FILE;
			}
		}
		
		long currentFileSize = 0;
		// Open destination file and move to its end to resume.
		try {
			// Mode "rw" keeps existing bytes, so the length is what an earlier run already stored;
			// for example 5000 bytes on disk means seeking to 5000 and requesting "bytes=5000-".
			mRandomAccessFile = new RandomAccessFile(fDest.getAbsolutePath(), "rw");
			currentFileSize = mRandomAccessFile.length();
			mRandomAccessFile.seek(currentFileSize);
		} catch (FileNotFoundException e) {
			if(DEBUG)Log.d(TAG, "FileNotFoundException");
			close();
			return BBUPDATE_DOWNLOAD_FAIL_FILE;
		} catch (IOException e) {
			if(DEBUG)Log.d(TAG, "IOException");
			close();
			return BBUPDATE_DOWNLOAD_FAIL_FILE;
		}
		
		byte[] buffer = new byte[BUFFER_SIZE];
		int ret = 0;
		int nRead = 0;
		
		//set url
		URL url = null;
		try {
			url = new URL(strURL);
		} catch (MalformedURLException e) {
			if(DEBUG)Log.d(TAG, "MalformedURLException");
			close();
			return BBUPDATE_DOWNLOAD_FAIL_URL_INVALID;
		}
		
		try {
			// This is a process-wide Java networking property, so it turns off keep-alive for
			// every HttpURLConnection made afterwards, not just this one.
			System.setProperty("http.keepAlive", "false");
			
			mConnection = (HttpURLConnection) url.openConnection();
			if(mConnection != null) {
				// Asking for the identity encoding keeps the body bytes equal to the file bytes,
				// so Content-Length and the Range offset count the same thing.
				mConnection.setRequestProperty("Accept-Encoding", "identity");
				mConnection.setRequestProperty("Range", "bytes=" + currentFileSize + "-");
				mConnection.setConnectTimeout(DEFAULT_TIMEOUT);
				mConnection.setReadTimeout(DEFAULT_TIMEOUT);
				mConnection.setDoOutput(false);
				
				mConnection.connect();
				
				if(mConnection == null) {
					if(DEBUG)Log.d(TAG, "HttpUrlConnection NULL1");
					return BBUPDATE_DOWNLOAD_FAIL_HTTP;
				}
				// the server sent the whole file, not the requested range: start the file again
				if (currentFileSize > 0 && mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					mRandomAccessFile.setLength(0);
					currentFileSize = 0;
				}
				long remainFileSize = 0;
				try {
					// Returns -1 when the server sends no length; with nothing on disk the total
					// then becomes -1 and the check below returns FAIL_WEB_FILE_INVALID.
					remainFileSize = mConnection.getContentLengthLong();
				} catch (Exception e) {
					if(DEBUG)Log.d(TAG, "Remain Exception");
					return BBUPDATE_DOWNLOAD_FAIL_HTTP;
				}
				long totalFileSize = remainFileSize + currentFileSize;
				// For example 3,500,000 bytes gives 3417 K.
				totalFileSizeK = (int) (totalFileSize/BUFFER_SIZE);
				if(DEBUG)Log.d(TAG, "currentFileSize = " + currentFileSize + " ,totalFileSize = " + totalFileSize + " , remainFileSize = " + remainFileSize );
				
				File path = Environment.getDataDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				
				// sizes in MB; require 10% more than the remaining download
				float remainInternalStorageSize = (float)availableBlocks * blockSize /BUFFER_SIZE / BUFFER_SIZE;
				float checkSize = (float)remainFileSize/BUFFER_SIZE/BUFFER_SIZE * 1.1f;
				
				if(DEBUG)Log.d(TAG, path + " : REMAIN INTERNAL STORAGE SIZE: " + remainInternalStorageSize);
				if(DEBUG)Log.d(TAG, path + " : REQUIRE MINIMUM SIZE : " +  checkSize);
				
				if(remainInternalStorageSize < checkSize) {
					return BBUPDATE_DOWNLOAD_FAIL_LOW_SPACE;
				}
				
				// Equal only when the remaining size is 0; then nothing is read and the file goes
				// straight to the cancel and checksum steps.
				if (currentFileSize != totalFileSize) {
					// 이어 받을 파일의 크기가, 기존 다운로드 받은 파일사이즈 이하로는 불가능.
					if (currentFileSize >= totalFileSize) {
						if(DEBUG)Log.d(TAG, "BBUPDATE_DOWNLOAD_FAIL_WEB_FILE_INVALID");
						return BBUPDATE_DOWNLOAD_FAIL_WEB_FILE_INVALID;
					}
					
					if (mConnection != null) {
						// On an error status such as 404 or 416, getInputStream throws
						// IOException, which the outer catch turns into FAIL_HTTP.
						mInputStream = mConnection.getInputStream();
					}
					
					if (mInputStream != null) {
						try {
							//write file
							while (isRunning && -1 != (nRead = mInputStream.read(buffer))) {
								if (mRandomAccessFile != null) {
									mRandomAccessFile.write(buffer, 0, nRead);
									// Because writing started at the end of the file, its length
									// is the total number of bytes received so far.
									currentFileSize = mRandomAccessFile.length();
									currentFileSizeK = (int) (currentFileSize/BUFFER_SIZE);
									sendDownloadProgress(currentFileSizeK, totalFileSizeK);
								}
							}
							
						} catch (IOException e) {
							if(DEBUG)Log.d(TAG, "Read Inputstream Fail");
							return BBUPDATE_DOWNLOAD_FAIL_HTTP;
						}
					}
					else {
						if(DEBUG)Log.d(TAG, "mInputStream is Null");
						return BBUPDATE_DOWNLOAD_FAIL_HTTP;
					}
				}
			}
			
			// Both stop and abort end here, because each clears isRunning; the partial file stays
			// on disk, so the next call resumes from its length.
			if(isAbort || !isRunning) {
				return BBUPDATE_DOWNLOAD_FAIL_CANCEL;
			}
			
			// Start from mismatch so only an explicit pass below reports success.
			ret = BBUPDATE_DOWNLOAD_FAIL_CHECKSUM_NOT_MATCH;
			if(!useChecksum) {
				ret = BBUPDATE_DOWNLOAD_SUCCESS;
			}
			else if(Utils.checkFile(fDest, checksum)) {
				ret = BBUPDATE_DOWNLOAD_SUCCESS;
				if(DEBUG)Log.d(TAG, "BBUPDATE_DOWNLOAD_SUCCESS");
			} else {
				if(DEBUG)Log.d(TAG, "BBUPDATE_DOWNLOAD_FAIL_CHECKSUM_NOT_MATCH");
			}
		} catch (IOException ioe) {
			if(DEBUG)Log.d(TAG, "Error");
			return BBUPDATE_DOWNLOAD_FAIL_HTTP;
		} finally {
			close();
		}
		return ret;
	}
	
	/**
	 * Each resource is set to null after closing and close errors are ignored, so repeated calls
	 * only reset the fields again.
	 */
	public void close() {
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
			}
			mInputStream = null;
		}
		
		if (mRandomAccessFile != null) {
			try {
				mRandomAccessFile.close();
			} catch (IOException e) {
			}
			mRandomAccessFile = null;
		}
	
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		
		// Clearing isRunning here is what allows the next doDownload call to claim the instance.
		isRunning = false;
		isAbort = false;
		totalFileSizeK = 0;
		currentFileSizeK = 0;
		preDownloadRatio = 0;
		downloadRatio = 0;
	}
	
	/**
	 * Unlike close, this releases nothing itself; doDownload notices the cleared flag, returns
	 * FAIL_CANCEL and then runs close.
	 */
	public void stop() {
		isRunning = false;
		isAbort = false;
	}

	public void abort() {
		isRunning = false;
		isAbort = true;
	}
	
	/**
	 * True from the moment doDownload claims the instance until close runs.
	 */
	public boolean getDownloadStatus() {
		return isRunning;
	}
	
	/**
	 * Integer percentage rounded down; for example 1500 of 3417 K gives 43, and 0 is returned when
	 * the total is not known or after close has reset it.
	 */
	public int getDownloadRatio() {
		Log.d(TAG, "currentFileSizeK : "+currentFileSizeK );
		Log.d(TAG, "totalFileSizeK : "+totalFileSizeK );
		int ratio = 0;
		if (totalFileSizeK == 0) {
			ratio = 0;
		} else {
			ratio = (currentFileSizeK * 100 / totalFileSizeK);
		}
		return ratio;
	}
	
	/**
	 * With a total of 3417 K, 34 K gives 0 percent and sends nothing, while 35 K gives 1 percent
	 * and sends the first broadcast, with "current" and "total" in kilobytes.
	 */
	private void sendDownloadProgress(int nCurrent, int nTotal) {
		Intent i = new Intent("android.intent.action.DOWNLOAD_PROGRESS");
		
		if (nTotal != 0) {
			downloadRatio = (nCurrent * 100 / nTotal);
			if(downloadRatio > preDownloadRatio) {
				preDownloadRatio = downloadRatio;
				
				i.putExtra("current", nCurrent);
				i.putExtra("total", nTotal);
				
				mContext.sendBroadcast(i);
				
			}
		}
	}
}
