/*
 * Constants shared by the update code: file names kept under one root directory, and integer
 * status codes in separate numeric groups. The groups here are -1 to 10 (external update), 100 to
 * 105 (environment check) and 300 to 307 (update), while FileDownloader holds its own 200 to 210
 * download codes, so no two groups overlap. The class has no behaviour; callers compare results
 * against these values.
 */
package com.veldazo.systemupdate;

public class SystemUpdate {
	/**
	 * FileDownloader creates this directory with a single mkdir when the destination file does not
	 * yet exist, so only its last level is made.
	 */
	public static final String FILE_ROOT_PATH = "/data/otapackage/";
	public static final String FILE_NAME_UPDATE_URL = "url.txt";
	public static final String FILE_NAME_PRE_UPDATE_INFO = "pre_update_info.txt";
	public static final String FILE_NAME_UPDATE_INFO = "update_info.txt";
	public static final String FILE_NAME_UPDATE_RELEASENOTE = "releasenote.txt";
	public static final String FILE_NAME_UPDATE_VERSION_LIST = "versionlist.txt";
	public static final String FILE_NAME_UPDATE_ZIP = "update.zip";
	public static final String FILE_NAME_UPDATE_ZIP_TEMP = "update.zip.downloading";
	public static final String FILE_NAME_EXTERNAL_UPDATE_ZIP = "external_update.zip";
	
	/**
	 * Codes run from -1 for unknown up to 10; -1 is the only negative value among the status codes
	 * here.
	 */
	public static final int BBUPDATE_EXTERNAL_UNKNOWN = -1;
	public static final int BBUPDATE_EXTERNAL_UPDATE_AVAILABLE = 0;
	public static final int BBUPDATE_EXTERNAL_SUCCESS = 1;
	public static final int BBUPDATE_EXTERNAL_FAIL = 2;
	public static final int BBUPDATE_EXTERNAL_FAIL_UPDATEFILE_NOT_FOUND = 3;
	public static final int BBUPDATE_EXTERNAL_FAIL_INFOFILE_NOT_FOUND = 4;
	public static final int BBUPDATE_EXTERNAL_FAIL_VERSIONLISTFILE_NOT_FOUND = 5;
	public static final int BBUPDATE_EXTERNAL_FAIL_DIFFERENT_FOTA_VERSION = 6;
	public static final int BBUPDATE_EXTERNAL_FAIL_UPDATE_NEWEST = 7;
	public static final int BBUPDATE_EXTERNAL_FAIL_FOTA_NOT_SUPPORT_VERSION = 8;
	public static final int BBUPDATE_EXTERNAL_FAIL_FILE_COPY_ERROR = 9;
	public static final int BBUPDATE_EXTERNAL_FAIL_CHECKSUM_NOT_MATCH = 10;
	
	/**
	 * The update group starts at 300, so its codes cannot collide with the external or environment
	 * groups.
	 */
	public static final int BBUPDATE_UPDATE_UNKNOWN = 300;
	public static final int BBUPDATE_UPDATE_AVAILABLE = 301;
	public static final int BBUPDATE_UPDATE_SUCCESS = 302;
	public static final int BBUPDATE_UPDATE_FAIL = 303;
	public static final int BBUPDATE_UPDATE_FAIL_INVALID_FILE = 304;
	public static final int BBUPDATE_UPDATE_FAIL_NEWEST_VERSION = 305;
	public static final int BBUPDATE_UPDATE_FAIL_TIME_OUT = 306;
	public static final int BBUPDATE_UPDATE_CONFIRM_FOTA = 307;
	
	
	/**
	 * Environment check results sit in the 100 range, between the external codes and
	 * FileDownloader's 200 range.
	 */
	public static final int BBUPDATE_ENVIRONMENT_CHECK_SUCCESS = 100;
	public static final int BBUPDATE_ENVIRONMENT_CHECK_FAIL_LOW_SPACE = 101;
	public static final int BBUPDATE_ENVIRONMENT_CHECK_FAIL_LOW_BATTERY = 102;
	public static final int BBUPDATE_ENVIRONMENT_CHECK_FAIL_INVALID_SERIAL = 103;
	public static final int BBUPDATE_ENVIRONMENT_CHECK_FAIL_WIFI_OFF = 104;
	public static final int BBUPDATE_ENVIRONMENT_CHECK_DISALLOW = 105;
	
}
