/*
 * Example (not a test): DeviceInfo's answers on a device whose properties the shadow sets.
 * Run: mvn -q test -Dtest=DeviceInfoExample
 */
package examples;

import com.veldazo.system.hardware.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Robolectric's runner supplies the Android classes here, so the ShadowSystemProperties overrides
 * below take effect for the length of run.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExample {

    @Test
    public void run() {
        // Each override replaces the value of one full property key for this run. Keys not
        // overridden here keep whatever the shadow returns for an unset property.
        ShadowSystemProperties.override("ro.vendor.bluebird.hardware.model", "1");
        ShadowSystemProperties.override("ro.vendor.bluebird.hardware.type", "c");
        ShadowSystemProperties.override("ro.vendor.bluebird.barcode", "1");
        ShadowSystemProperties.override("ro.vendor.bluebird.rearcam.type", "13M");
        // Every call is static on the nested ModelInfo class, so no DeviceInfo instance is needed.
        // Each answer is printed as it is returned.
        System.out.println("model " + DeviceInfo.ModelInfo.getModel() + ", KT " + DeviceInfo.ModelInfo.isKT()
                + ", Korea " + DeviceInfo.ModelInfo.isKorea() + ", APQ " + DeviceInfo.ModelInfo.isAPQModel());
        // The feature answers are printed with nothing asserted, so this output is only for
        // reading, unlike DeviceInfoTest.
        System.out.println("barcode " + DeviceInfo.isSupportBarcode() + ", camera " + DeviceInfo.isSupportCamera()
                + ", NFC " + DeviceInfo.isSupportNfc() + ", RF " + DeviceInfo.isSupportRF());
    }
}
