/*
 * Checks DeviceInfo's model, region and feature answers against vendor system properties
 * overridden through the shadow. Each test first asserts the answers with nothing set, then sets
 * keys and checks how the answers change. The assertions show which property values map to which
 * model and which features count as supported.
 */
package com.veldazo.system.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** DeviceInfo's answers from the system properties, set through Robolectric's shadow. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * Adds the shared vendor prefix, so callers give only the tail of the key.
     */
    private static void set(String key, String value) {
        ShadowSystemProperties.override("ro.vendor.bluebird." + key, value);
    }

    @Test
    public void modelAndRegion() {
        // With no model property set, getModel reports ERROR rather than any model.
        assertEquals(DeviceInfo.ModelInfo.ERROR, DeviceInfo.ModelInfo.getModel());
        set("hardware.model", "3");
        set("hardware.type", "A");
        // Model 3 with type A maps to EF401, and that pairing answers true for isSKT and isKorea.
        assertEquals(DeviceInfo.ModelInfo.EF401, DeviceInfo.ModelInfo.getModel());
        assertTrue(DeviceInfo.ModelInfo.isSKT());
        assertFalse(DeviceInfo.ModelInfo.isKT());
        assertTrue(DeviceInfo.ModelInfo.isKorea());
        assertFalse(DeviceInfo.ModelInfo.isAPQModel());
        assertFalse(DeviceInfo.isOemWifi());
        set("hardware.model", "6");
        assertFalse(DeviceInfo.ModelInfo.isKorea()); // VF550 has no carrier variants
        // Model 6 is an APQ model and answers true for isOemWifi, unlike model 3.
        assertTrue(DeviceInfo.ModelInfo.isAPQModel());
        assertTrue(DeviceInfo.isOemWifi());
    }

    @Test
    public void featuresAndTheirDefaults() {
        // The defaults with no key set: barcode and camera off, GPS and RF on.
        assertFalse(DeviceInfo.isSupportBarcode());
        assertTrue(DeviceInfo.isSupportGps());
        assertFalse(DeviceInfo.isSupportCamera());
        assertTrue(DeviceInfo.isSupportRF());
        set("barcode", "2");
        set("sam", "2");
        set("frontcam.type", "8M");
        assertTrue(DeviceInfo.isSupportBarcode());
        // The value 2 means supported for barcode but not for sam, so the two keys are read by
        // different rules.
        assertFalse(DeviceInfo.isSupportSam());
        // A front camera type alone is enough for isSupportCamera.
        assertTrue(DeviceInfo.isSupportCamera());
        // With all four radios at 0, isSupportNetwork turns false. isSupportRF also turns false
        // while nfc is still unset.
        for (String radio : new String[]{"modem", "wifi", "gps", "bluetooth"}) set(radio, "0");
        assertFalse(DeviceInfo.isSupportNetwork());
        assertFalse(DeviceInfo.isSupportRF());
        set("nfc", "1");
        // NFC alone brings isSupportRF back to true.
        assertTrue(DeviceInfo.isSupportRF());
    }
}
