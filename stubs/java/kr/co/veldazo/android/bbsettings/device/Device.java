/*
 * Stand-in for the scanner device around the app (not part of the app): the seed profile under
 * /system/etc, the /data/barcode folder, the external storage at /mnt/sdcard (emptied), the
 * hardware model property and the barcode service, which answers BARCODE_SETTING_CHANGED with
 * BARCODE_DB_SETTING_COMPLETE. Tests and the start runner call install() before the app starts;
 * they run as root in the working directory /, as the device's system does.
 */
package kr.co.veldazo.android.bbsettings.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Device {
    public static final String MODEL_PROPERTY = "ro.vendor.bluebird.hardware.model";
    private static final String SEED = System.getProperty("device.seed", "stubs/device/BBProfile.json");
    public static final File SDCARD = new File("/mnt/sdcard");

    private Device() {
    }

    /** model "0" gives the EM3296 module, any other the SE4710. */
    public static void install(String model) throws IOException {
        ShadowSystemProperties.override(MODEL_PROPERTY, model);
        File etc = new File("/system/etc");
        etc.mkdirs();
        for (String name : new String[]{"BBProfile.json", "NewLandConfig.json"}) {
            Files.copy(new File(SEED).toPath(), new File(etc, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File data = new File("/data/barcode");
        data.mkdirs();
        for (File f : data.listFiles()) {
            delete(f);
        }
        delete(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.sendBroadcast(new Intent("kr.co.veldazo.android.bbapi.action.BARCODE_DB_SETTING_COMPLETE"));
            }
        }, new IntentFilter("kr.co.veldazo.android.bbapi.action.BARCODE_SETTING_CHANGED"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
