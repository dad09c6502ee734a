/*
 * Example (not a test): SystemUpdateManager on the update service stand-in, as a caller uses it.
 * Run: mvn -q test -Dtest=SystemUpdateExample
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.veldazo.systemupdate.ISystemUpdateManagerService;
import com.veldazo.systemupdate.SystemUpdateListener;
import com.veldazo.systemupdate.SystemUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.veldazo.android.bbsettings.device.SystemUpdateService;

/**
 * Robolectric provides the sticky broadcasts, connectivity state and main looper set up below, all
 * under the run's control.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemUpdateExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // Build.DISPLAY holds the running revision that update candidates are compared against. It
        // is final, so it is set by reflection.
        ReflectionHelpers.setStaticField(android.os.Build.class, "DISPLAY", "A20230101_R1.2.0");
        // A sticky battery broadcast at 80%; the environment check reads this level, and
        // SystemUpdateManagerTest shows that 49% is refused and 50% passes.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // Marks Wi-Fi as available and connected. Online checks return a Wi-Fi-off code when it is
        // not.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The info lines are revision, checksum, type and size in MB, followed by a release note
        // and the full version list. The newer revision together with the type "full" makes an
        // update available.
        SystemUpdateService service = new SystemUpdateService(Arrays.asList("A20230301_R1.3.0", "ABC", "full", "2.0"),
                "Fixes", Arrays.asList("A20230101_R1.2.0", "A20230301_R1.3.0"));

        // Stub.asInterface hands the manager the service object through its AIDL interface.
        SystemUpdateManager manager = new SystemUpdateManager(context, ISystemUpdateManagerService.Stub.asInterface(service));
        // The manager posts listener calls to the main looper, so nothing prints until the looper
        // is idled.
        manager.registerListener(new SystemUpdateListener() {
            public void onReadUpdateInfo(String revision, String checksum, boolean isFOTA, float filesize) {
                System.out.println("update info: " + revision + " checksum " + checksum + " fota " + isFOTA + " " + filesize + " MB");
            }
            public void onReadReleaseNote(String info) {
                System.out.println("release note: " + info);
            }
            public void onReadVersionList(ArrayList<String> total, ArrayList<String> available) {
                System.out.println("versions: " + total + ", available " + available);
            }
            public void onChangeDownloadProgress(int current, int total) {
                System.out.println("progress: " + current + "/" + total);
            }
        });
        // The result code returns at once. The info, note and version-list callbacks wait, queued
        // on the main thread.
        System.out.println("doUpdateCheck: " + manager.doUpdateCheck());
        System.out.println("doUpdate: " + manager.doUpdate());
        // Idling runs every queued callback: update info, release note, version lists and download
        // progress, in that order.
        shadowOf(Looper.getMainLooper()).idle();
        // A new sticky broadcast replaces the 80% one. At 20% the check is expected to stop at the
        // battery test.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20));
        System.out.println("doUpdateCheck at 20% battery: " + manager.doUpdateCheck());
    }
}
