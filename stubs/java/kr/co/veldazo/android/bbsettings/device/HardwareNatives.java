/*
 * Stand-in for the device's hardware natives that HardwareControl calls (linked by the device, not
 * part of this project): a Robolectric shadow of those native methods, named in
 * robolectric.properties with com.veldazo.system.hardware instrumented. It keeps small state: the
 * touch and GPS configs last applied, the battery capacity, the restricted-charging start level and
 * the USB path mode; the hotswap mode is read from the /dev/hotswap node that HardwareControl
 * writes. Configs the driver does not know give -1; others give 0.
 */
package kr.co.veldazo.android.bbsettings.device;

import com.veldazo.system.hardware.HardwareControl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(HardwareControl.class)
public class HardwareNatives {
    /** native USB path mode for each HardwareControl USB_* value, as getUsbPathControl reads it */
    private static final int[] UPC_MODES = {0, 4, 3, 7};

    public static int touchConfig = 501;
    public static boolean gpsOn = true;
    public static int batteryCapacity = 100;
    public static int chargingStartLevel = -1;
    public static int upcMode = 0;

    @Resetter
    public static void reset() {
        touchConfig = 501;
        gpsOn = true;
        batteryCapacity = 100;
        chargingStartLevel = -1;
        upcMode = 0;
    }

    @Implementation
    protected static int native_ctrl_touch(int config) {
        if (config < 501 || config > 503) return -1;
        touchConfig = config;
        return 0;
    }

    @Implementation
    protected static int native_ctrl_gps(int config) {
        if (config != 601 && config != 602) return -1;
        gpsOn = config == 601;
        return 0;
    }

    @Implementation
    protected static int native_get_batt_cap() {
        return batteryCapacity;
    }

    @Implementation
    protected static int native_get_hotswap_mode() {
        try {
            return Integer.parseInt(new String(Files.readAllBytes(Paths.get("/dev/hotswap"))).trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    @Implementation
    protected static int native_is_hotswap_running() {
        return native_get_hotswap_mode() == HardwareControl.HOTSWAP_NORMAL_MODE ? 1 : 0;
    }

    @Implementation
    protected static int native_restricted_charging(int battery) {
        if (battery < 0 || battery > 100) return -1;
        chargingStartLevel = battery;
        return 0;
    }

    @Implementation
    protected static int native_usb_path_control(int config) {
        if (config < 0 || config >= UPC_MODES.length) return -1;
        upcMode = UPC_MODES[config];
        return 0;
    }

    @Implementation
    protected static int native_get_upc_mode() {
        return upcMode;
    }
}
