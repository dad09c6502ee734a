/*
 * Example (not a test): HardwareControl over the device natives' stand-in.
 * Run: mvn -q test -Dtest=HardwareControlExample
 */
package examples;

import com.veldazo.system.hardware.HardwareControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Under Robolectric, HardwareControl's static calls reach HardwareNatives, whose public fields
 * HardwareControlTest reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareControlExample {

    @Test
    public void run() {
        // Each setter's status code is printed as it is. HardwareControlTest expects 0 from both
        // of these setters.
        System.out.println("touch mode Rain: " + HardwareControl.setTouchMode(HardwareControl.TYPE_RAIN));
        System.out.println("GPS on: " + HardwareControl.setGPSConfig(true));
        // The return value of setHotSwapEnabled is ignored here. The mode and the running state
        // are read back instead.
        HardwareControl.setHotSwapEnabled(HardwareControl.HOTSWAP_NORMAL_MODE);
        System.out.println("hotswap mode " + HardwareControl.getHotSwapMode() + ", running " + HardwareControl.isHotswapRunning());
        // Enabling with 40 stores 40 as the start level; disabling would return 1 and store -1, as
        // HardwareControlTest shows.
        System.out.println("restricted charging from 40%: " + HardwareControl.RestrictedCharging(true, 40));
        // getUsbPathControl maps the native mode back to these constants, so the printed path
        // equals the constant printed beside it.
        HardwareControl.setUsbPathControl(HardwareControl.USB_CRADLE_VIA_HUB);
        System.out.println("USB path: " + HardwareControl.getUsbPathControl() + " (USB_CRADLE_VIA_HUB is "
                + HardwareControl.USB_CRADLE_VIA_HUB + ")");
        System.out.println("battery capacity: " + HardwareControl.getBatteryChemicalCapacity());
    }
}
