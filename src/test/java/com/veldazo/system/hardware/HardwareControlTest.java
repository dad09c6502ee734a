/*
 * Calls HardwareControl's static setters, then reads the outcome from HardwareNatives' static
 * fields and from the hotswap files under /dev and /data. Each assertion therefore checks both the
 * returned code and the state the call left behind. The last test also writes a native USB mode
 * directly, to check how an unmapped value reads back.
 */
package com.veldazo.system.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import kr.co.veldazo.android.bbsettings.device.HardwareNatives;

/** HardwareControl over the device natives' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HardwareControlTest {

    /**
     * Reads a whole file as a string in the platform charset. The hotswap files checked here hold
     * a single digit.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void touchGpsAndCharging() {
        // TYPE_GLOVE returns 0 and stores native touch config 502; any other string, lower-case
        // glove among them, stores 501.
        assertEquals(0, HardwareControl.setTouchMode(HardwareControl.TYPE_GLOVE));
        assertEquals(502, HardwareNatives.touchConfig);
        HardwareControl.setTouchMode("glove"); // case matters: back to the default
        assertEquals(501, HardwareNatives.touchConfig);
        // Turning GPS off returns 0 and leaves HardwareNatives.gpsOn false.
        assertEquals(0, HardwareControl.setGPSConfig(false));
        assertFalse(HardwareNatives.gpsOn);
        // Disabling returns 1 and stores -1 as the start level. Enabling with 30 returns 0 and
        // stores 30.
        assertEquals(1, HardwareControl.RestrictedCharging(false, 30));
        assertEquals(-1, HardwareNatives.chargingStartLevel);
        assertEquals(0, HardwareControl.RestrictedCharging(true, 30));
        assertEquals(30, HardwareNatives.chargingStartLevel);
        assertEquals(100, HardwareControl.getBatteryChemicalCapacity());
    }

    @Test
    public void hotswapWritesNodeAndBackup() throws Exception {
        // DEVCHECK mode returns -1 yet still writes 2 to /dev/hotswap and 0 to the backup file,
        // and the running check reads 0.
        assertEquals(-1, HardwareControl.setHotSwapEnabled(HardwareControl.HOTSWAP_DEVCHECK_MODE));
        assertEquals("2", read("/dev/hotswap"));
        assertEquals("0", read("/data/hotswap/data"));
        assertEquals(2, HardwareControl.getHotSwapMode());
        assertEquals(0, HardwareControl.isHotswapRunning());
        // Normal mode writes 1 to the backup, after which isHotswapRunning returns 1.
        HardwareControl.setHotSwapEnabled(HardwareControl.HOTSWAP_NORMAL_MODE);
        assertEquals("1", read("/data/hotswap/data"));
        assertEquals(1, HardwareControl.isHotswapRunning());
        // Shutdown writes 0 to the device node but leaves the backup at 1, so the saved mode
        // outlives the shutdown.
        HardwareControl.setHotSwapShutdown(7);
        assertEquals("0", read("/dev/hotswap"));
        assertEquals("1", read("/data/hotswap/data"));
    }

    @Test
    public void usbPathMapsNativeModes() {
        // Each of the four constants must survive a set followed by a get, which shows that the
        // mapping to native modes and the mapping back agree.
        int[] modes = {HardwareControl.USB_TYPEC_ONLY, HardwareControl.USB_CRADLE_ONLY,
                HardwareControl.USB_TYPEC_VIA_HUB, HardwareControl.USB_CRADLE_VIA_HUB};
        for (int mode : modes) {
            assertEquals(0, HardwareControl.setUsbPathControl(mode));
            assertEquals(mode, HardwareControl.getUsbPathControl());
        }
        // A native mode outside the mapped set reads back as -1.
        HardwareNatives.upcMode = -5;
        assertEquals(-1, HardwareControl.getUsbPathControl());
    }
}
