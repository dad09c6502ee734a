/*
 * Offers static controls for touch mode, GPS power, hotswap, charging limits and USB path routing,
 * where most calls pass an integer code to a native method and return its result. Hotswap mode is
 * handled differently: it is written as text to a device node through the writeValue helper, and
 * setHotSwapEnabled also keeps a 0/1 copy in a data file. writeValue logs failures rather than
 * throwing them. This class does not load a library itself, so the natives must already be linked
 * before first use or the call throws UnsatisfiedLinkError.
 */
package com.veldazo.system.hardware;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;

public class HardwareControl {
    private static final String TAG = "HardwareControl";
    /**
     * These USB_* and MODEM_* values are what getUsbPathControl returns; setUsbPathControl passes
     * its mode to native code without translating it.
     */
    public static final int USB_TYPEC_ONLY = 0;
    public static final int USB_CRADLE_ONLY = 1;
    public static final int USB_TYPEC_VIA_HUB = 2;
    public static final int USB_CRADLE_VIA_HUB = 3;
    public static final int MODEM_TO_HUB = 4;
    public static final int MODEM_TO_DEBUG = 5;
    /**
     * Hotswap modes written as decimal text to the device node; any other mode value is written as
     * DEFAULT_DATA, "0".
     */
    public static final int HOTSWAP_NOT_INSTALLED = 0;
    public static final int HOTSWAP_NORMAL_MODE = 1;
    public static final int HOTSWAP_DEVCHECK_MODE = 2;
    public static final int DEFAULT_DATA = 0;
    public static final String TYPE_DEFAULT = "Default";
    public static final String TYPE_GLOVE = "Glove";
    public static final String TYPE_RAIN = "Rain";
    private static final int DEFAULT_TOUCH_CONFIG = 501;
    private static final int GLOVE_TOUCH_CONFIG = 502;
    private static final int RAIN_TOUCH_CONFIG = 503;
    private static final int GPS_POWER_ON_CONFIG = 601;
    private static final int GPS_POWER_OFF_CONFIG = 602;
    private static final String HOTSWAP_CONFIG_PATH = "/dev/hotswap";
    private static final String HOTSWAP_BACKUP_FILE_PATH = "/data/hotswap/data";

    /**
     * Matching is exact and case-sensitive, so "glove" or any unknown string falls back to the
     * default config 501. A null argument throws NullPointerException because equals is called on
     * it.
     */
    public static int setTouchMode(String touch_mode)
    {
        if(touch_mode.equals(HardwareControl.TYPE_DEFAULT))
            return native_ctrl_touch(DEFAULT_TOUCH_CONFIG);
        else if(touch_mode.equals(HardwareControl.TYPE_GLOVE))
            return native_ctrl_touch(GLOVE_TOUCH_CONFIG);
        else if(touch_mode.equals(HardwareControl.TYPE_RAIN))
            return native_ctrl_touch(RAIN_TOUCH_CONFIG);

        return native_ctrl_touch(DEFAULT_TOUCH_CONFIG);
    }

    public static int setGPSConfig(boolean enable)
    {
        return enable?native_ctrl_gps(GPS_POWER_ON_CONFIG):native_ctrl_gps(GPS_POWER_OFF_CONFIG);
    }

    /**
     * Writes only the device node, without touching the backup file. It returns -1 whatever the
     * write outcome, because writeValue reports no result.
     */
    public static int setHotSwapShutdown(int hotswapConfig)
    {
        if(hotswapConfig == HardwareControl.HOTSWAP_NORMAL_MODE)
            writeValue(HOTSWAP_CONFIG_PATH, String.valueOf(HOTSWAP_NORMAL_MODE));
        else if(hotswapConfig == HardwareControl.HOTSWAP_DEVCHECK_MODE)
            writeValue(HOTSWAP_CONFIG_PATH, String.valueOf(HOTSWAP_DEVCHECK_MODE));
        else
            writeValue(HOTSWAP_CONFIG_PATH, String.valueOf(DEFAULT_DATA));

        return -1;
    }

    public static int setHotSwapEnabled(int mode)
    {
        if(mode == HardwareControl.HOTSWAP_NORMAL_MODE)
            writeValue(HOTSWAP_CONFIG_PATH, String.valueOf(HOTSWAP_NORMAL_MODE));
        else if(mode == HardwareControl.HOTSWAP_DEVCHECK_MODE)
            writeValue(HOTSWAP_CONFIG_PATH, String.valueOf(HOTSWAP_DEVCHECK_MODE));
        else
            writeValue(HOTSWAP_CONFIG_PATH, String.valueOf(DEFAULT_DATA));

        // The backup holds "1" only for normal mode; devcheck mode is stored as "0", like
        // disabled. Example: mode 2 writes "2" to the node but "0" to the backup.
        writeValue(HOTSWAP_BACKUP_FILE_PATH, mode==HardwareControl.HOTSWAP_NORMAL_MODE?"1":"0");
        return -1;
    }

    public static int getHotSwapMode()
    {
        return native_get_hotswap_mode();
    }

    public static int getBatteryChemicalCapacity()
    {
        return native_get_batt_cap();
    }

    public static int isHotswapRunning()
    {
        return native_is_hotswap_running();
    }

    /**
     * When disabled, this returns 1 without calling native code, and start_battery is ignored;
     * otherwise the native result is returned.
     */
    public static int RestrictedCharging(boolean enable, int start_battery)
    {
        if(!enable)
            return 1;

        return native_restricted_charging(start_battery);
    }

    public static int setUsbPathControl(int mode)
    {
        return native_usb_path_control(mode);
    }

    public static int getUsbPathControl()
    {
        // maps the native path mode to a USB_* / MODEM_* value
        int[] array = {0,0,0,2,1,0,0,3};
        int ret = native_get_upc_mode();

        // Negative native results map to -1. Otherwise, for example, native 3 gives 2
        // (USB_TYPEC_VIA_HUB), 4 gives 1 (USB_CRADLE_ONLY), 7 gives 3 (USB_CRADLE_VIA_HUB), and
        // the other values 0 to 7 give 0.
        return ret >= 0 ?array[ret]:-1;
    }

    private static native int native_ctrl_touch(int config);

    private static native int native_ctrl_gps(int config);

    private static native int native_get_batt_cap();

    private static native int native_get_hotswap_bat_capacity();

    private static native int native_get_hotswap_mode();

    private static native int native_get_hotswap_status();

    private static native int native_get_upc_mode();

    private static native int native_hotswap_hotswap_disable();

    private static native int native_hotswap_hotswap_enable();

    private static native int native_is_hotswap_running();

    private static native int native_restricted_charging(int battery);

    private static native int native_usb_path_control(int config);

    /**
     * Creates one missing parent directory level and the file if needed, then writes the value's
     * bytes in the platform default charset. Every IOException and RuntimeException is caught and
     * logged, so callers cannot tell whether the write happened.
     */
    private static void writeValue(String filename, String value) {
        File f = new File(filename);
        FileOutputStream out = null;

        try {
            File parentFile = f.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdir();
            }

            if (!f.exists()) {
                f.createNewFile();
            }

            // Append is false, so the file is truncated and holds only the latest value.
            out = new FileOutputStream(f, false);
            out.write(value.getBytes());
            out.flush();
        } catch (FileNotFoundException e) {
            Log.w(TAG, "file " + filename + " not found: " + e);
        } catch (SyncFailedException e) {
            Log.w(TAG, "file " + filename + " sync failed: " + e);
        } catch (IOException e) {
            Log.w(TAG, "IOException trying to sync " + filename + ": " + e);
        } catch (RuntimeException e) {
            Log.w(TAG, "exception while syncing file: ", e);
        } finally {
            // The stream is closed, and the written value logged, only if it was opened; a failure
            // before opening leaves just the warning from the catch block.
            if (out != null) {
                try {
                    Log.w(TAG, "file " + filename + ": " + value);
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException while closing synced file: ", e);
                } catch (RuntimeException e) {
                    Log.w(TAG, "exception while closing file: ", e);
                }
            }
        }

    }
}
