package kr.co.veldazo.android.bbsettings;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kr.co.veldazo.android.bbsettings";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "NewKey";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.3.4";
}
