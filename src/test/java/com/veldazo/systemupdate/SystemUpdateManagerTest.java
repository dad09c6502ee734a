/*
 * Drives SystemUpdateManager against a SystemUpdateService built in-process from fixed info lines,
 * a release note and a version list. Before each test the device gets a current revision, 80%
 * battery, connected Wi-Fi and free space on the data directory. The tests cover online checks and
 * updates with their listener calls, environment refusals, and the external path that reads update
 * folders into /data/otapackage. The last test covers how Utils.revisionCheck orders revision
 * strings. Heard records listener calls, and they show up only once the main looper is idled.
 */
package com.veldazo.systemupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.UserManager;

import com.veldazo.systemupdate.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.veldazo.android.bbsettings.device.SystemUpdateService;

/** SystemUpdateManager on the update service stand-in, and the revision rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SystemUpdateManagerTest {

    /**
     * The running revision, written into Build.DISPLAY before each test: a letter, an eight-digit
     * date, _R and a dotted version.
     */
    private static final String CURRENT = "A20230101_R1.2.0";
    /**
     * Later than CURRENT in both date and minor version, so revisionCheck accepts it.
     */
    private static final String NEWER = "A20230301_R1.3.0";
    private final Application app = RuntimeEnvironment.getApplication();

    /** What a listener heard, in order. */
    static class Heard implements SystemUpdateListener {
        /**
         * Each callback becomes one string, so both order and arguments can be compared as a
         * single list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Starts true and is ANDed with each call's thread check, so one call off the main thread
         * leaves it false for good.
         */
        boolean onMain = true;

        private void add(String call) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            calls.add(call);
        }

        public void onReadUpdateInfo(String revision, String checksum, boolean isFOTA, float filesize) {
            add("info " + revision + " " + checksum + " " + isFOTA + " " + filesize);
        }

        public void onReadReleaseNote(String info) {
            add("note " + info);
        }

        public void onReadVersionList(ArrayList<String> total, ArrayList<String> available) {
            add("versions " + total + " " + available);
        }

        public void onChangeDownloadProgress(int current, int total) {
            add("progress " + current + "/" + total);
        }
    }

    /**
     * Restores the baseline before each test, since the tests below change the revision, battery
     * level, Wi-Fi state and free space.
     */
    @Before
    public void device() {
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", CURRENT);
        battery(80);
        wifi(NetworkInfo.DetailedState.CONNECTED);
        // 100000 blocks with 50000 free and 50000 available, enough room for the space checks to
        // pass.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    private void battery(int level) {
        // Sticky, so a later lookup of battery state gets this level at once. Each call replaces
        // the previous level.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    private void wifi(NetworkInfo.DetailedState state) {
        // Connected is true only for the CONNECTED state, so passing DISCONNECTED makes Wi-Fi look
        // down.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
    }

    /**
     * The info lines are revision, checksum "ABC", type and size "2.0". They are followed by the
     * note "notes" and a version list of CURRENT and NEWER.
     */
    private static SystemUpdateService service(String revision, String type) {
        return new SystemUpdateService(Arrays.asList(revision, "ABC", type, "2.0"), "notes",
                Arrays.asList(CURRENT, NEWER));
    }

    private SystemUpdateManager manager(SystemUpdateService service) {
        return new SystemUpdateManager(app, ISystemUpdateManagerService.Stub.asInterface(service));
    }

    @Test
    public void checkAndUpdateCallListenersBackOnTheMainThread() {
        SystemUpdateManager manager = manager(service(NEWER, "full"));
        Heard heard = new Heard();
        manager.registerListener(heard);
        // NEWER passes revisionCheck and the type is full, so the check reports an update as
        // available.
        assertEquals(SystemUpdate.BBUPDATE_UPDATE_AVAILABLE, manager.doUpdateCheck());
        assertTrue(heard.calls.isEmpty()); // posted, not called from the service's thread
        // Idling runs the three posted callbacks in order: info, note, versions.
        shadowOf(Looper.getMainLooper()).idle();
        // isFOTA is false for type full, and 2.0 is the fourth info line. The available list keeps
        // only NEWER, the one version past CURRENT.
        assertEquals(Arrays.asList("info " + NEWER + " ABC false 2.0", "note notes",
                "versions [" + CURRENT + ", " + NEWER + "] [" + NEWER + "]"), heard.calls);

        // doUpdate returns success at once; its progress arrives later, through the looper.
        assertEquals(SystemUpdate.BBUPDATE_UPDATE_SUCCESS, manager.doUpdate());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the final progress call is checked. Current equals total there, which matches the
        // ratio of 100 below.
        assertEquals("progress 2048/2048", heard.calls.get(heard.calls.size() - 1));
        // doGetDownloadRatio reports a percentage, which is 100 once progress has reached its
        // total.
        assertEquals(100, manager.doGetDownloadRatio());
        // Every callback so far ran on the main looper.
        assertTrue(heard.onMain);

        // Once the listener is unregistered, a new check delivers nothing to it, so the count
        // stays the same after idling.
        manager.unregisterListener(heard);
        int heardBefore = heard.calls.size();
        manager.doUpdateCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heardBefore, heard.calls.size());
    }

    @Test
    public void policyBatteryAndNetworkAreCheckedBeforeTheService() {
        SystemUpdateManager manager = manager(service(NEWER, "full"));
        Heard heard = new Heard();
        manager.registerListener(heard);
        UserManager users = (UserManager) app.getSystemService(Context.USER_SERVICE);
        // The no_ota_upgrade restriction yields DISALLOW even with battery and network fine. It is
        // lifted again so the later checks can reach their own refusals.
        users.setUserRestriction("no_ota_upgrade", true);
        assertEquals(SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_DISALLOW, manager.doUpdate());
        users.setUserRestriction("no_ota_upgrade", false);
        // 49% fails the battery check and 50% passes it, so the limit lies between them.
        battery(49);
        assertEquals(SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_FAIL_LOW_BATTERY, manager.updateCheckFull());
        battery(50);
        // With 50% passing, the disconnected Wi-Fi is what refuses the custom FOTA check.
        wifi(NetworkInfo.DetailedState.DISCONNECTED);
        assertEquals(SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_FAIL_WIFI_OFF, manager.customUpdateCheckFota("http://127.0.0.1/"));
        // Refused calls post no callbacks, so the listener is still empty after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.calls.isEmpty());
        // an external update needs no network
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_FAIL_UPDATEFILE_NOT_FOUND, manager.doExternalUpdateCheck("/nowhere"));
    }

    /**
     * Makes a temporary folder holding an update.zip that contains "zip" and an update_info.txt of
     * revision, checksum, type and "1". versionlist.txt, with CURRENT and NEWER, is added only
     * when versionList is true.
     */
    private static File folder(String revision, String type, boolean versionList, String checksum) throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        Files.write(new File(dir, "update.zip").toPath(), "zip".getBytes());
        // A null checksum means the real one: the MD5 of "zip" as upper-case hex, zero-padded to
        // 32 digits by %032X.
        if (checksum == null) {
            checksum = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("zip".getBytes())));
        }
        Files.write(new File(dir, "update_info.txt").toPath(), Arrays.asList(revision, checksum, type, "1"));
        if (versionList) Files.write(new File(dir, "versionlist.txt").toPath(), Arrays.asList(CURRENT, NEWER));
        return dir;
    }

    @Test
    public void externalUpdateCopiesChecksAndRebootsIntoTheUpdate() throws Exception {
        SystemUpdateService service = service(NEWER, "full");
        SystemUpdateManager manager = manager(service);
        // A full update with the correct checksum and no version list, which a full update does
        // not need.
        File dir = folder(NEWER, "full", false, null);
        // The check copies update_info.txt into /data/otapackage, which the next assertion
        // compares byte for byte.
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_UPDATE_AVAILABLE, manager.doExternalUpdateCheck(dir.getPath()));
        assertArrayEquals(Files.readAllBytes(new File(dir, "update_info.txt").toPath()),
                Files.readAllBytes(new File("/data/otapackage/update_info.txt").toPath()));
        // The update copies update.zip beside the info file and asks the service to reboot, which
        // rebootRequested records.
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_SUCCESS, manager.doExternalUpdate(dir.getPath()));
        assertArrayEquals("zip".getBytes(), Files.readAllBytes(new File("/data/otapackage/update.zip").toPath()));
        assertTrue(service.rebootRequested);

        // A fota folder is accepted when its version list holds both the device's revision and the
        // target.
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_UPDATE_AVAILABLE,
                manager.doExternalUpdateCheck(folder(NEWER, "fota", true, null).getPath()));

        // files already in the internal package folder are checked there, not copied
        for (File file : folder(NEWER, "full", false, null).listFiles()) {
            // Places the package files directly in /data/otapackage, which then becomes the source
            // folder given to doExternalUpdate.
            Files.copy(file.toPath(), new File("/data/otapackage", file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Cleared so the next assertion sees only this second update's reboot request.
        service.rebootRequested = false;
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_SUCCESS, manager.doExternalUpdate("/data/otapackage/"));
        assertTrue(service.rebootRequested);
    }

    @Test
    public void externalUpdateRefusals() throws Exception {
        SystemUpdateManager manager = manager(service(NEWER, "full"));
        File dir = folder(NEWER, "full", false, null);
        // With no update_info.txt, the check stops at INFOFILE_NOT_FOUND.
        new File(dir, "update_info.txt").delete();
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_FAIL_INFOFILE_NOT_FOUND, manager.doExternalUpdateCheck(dir.getPath()));
        // The same revision as the device fails revisionCheck and yields UPDATE_NEWEST.
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_FAIL_UPDATE_NEWEST,
                manager.doExternalUpdateCheck(folder(CURRENT, "full", false, null).getPath()));
        // A fota type with no versionlist.txt is refused before any version is compared.
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_FAIL_VERSIONLISTFILE_NOT_FOUND,
                manager.doExternalUpdateCheck(folder(NEWER, "fota", false, null).getPath()));
        // A target that passes revisionCheck but is missing from the version list gives
        // DIFFERENT_FOTA_VERSION.
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_FAIL_DIFFERENT_FOTA_VERSION,
                manager.doExternalUpdateCheck(folder("A20230201_R1.2.5", "fota", true, null).getPath()));
        // A device revision missing from the version list makes FOTA unsupported. DISPLAY is
        // restored right after for the remaining checks.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "A20221201_R1.1.0");
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_FAIL_FOTA_NOT_SUPPORT_VERSION,
                manager.doExternalUpdateCheck(folder(NEWER, "fota", true, null).getPath()));
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", CURRENT);
        // No free blocks on the data directory gives LOW_SPACE. The roomy stats are registered
        // again afterward.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        assertEquals(SystemUpdate.BBUPDATE_ENVIRONMENT_CHECK_FAIL_LOW_SPACE,
                manager.doExternalUpdateCheck(folder(NEWER, "full", false, null).getPath()));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        // A checksum that differs from the zip's MD5 makes doExternalUpdate fail at the
        // comparison.
        File wrong = folder(NEWER, "full", false, "00000000000000000000000000000000");
        assertEquals(SystemUpdate.BBUPDATE_EXTERNAL_FAIL_CHECKSUM_NOT_MATCH, manager.doExternalUpdate(wrong.getPath()));
        // A failed comparison leaves no .downloading file behind in /data/otapackage.
        assertFalse(new File("/data/otapackage/update.zip.downloading").exists());
    }

    @Test
    public void revisionCheckComparesAgainstBuildDisplay() {
        // CURRENT carries date 20230101 and version 1.2.0. The version decides first and the date
        // only breaks a tie, which is why a 2024 date cannot rescue 1.1.9 below.
        assertTrue(Utils.revisionCheck("A20230101_R1.3.0"));       // minor up
        assertTrue(Utils.revisionCheck("A20230101_R1.2.1"));       // patch up
        assertTrue(Utils.revisionCheck("A20230102_R1.2.0"));       // same version, later date
        assertFalse(Utils.revisionCheck("A20230101_R1.2.0"));      // same
        assertFalse(Utils.revisionCheck("A20240101_R1.1.9"));      // minor down
        assertFalse(Utils.revisionCheck("A20240101_R2.0.0"));      // major change on other models
        assertFalse(Utils.revisionCheck("A20240101_R13"));         // no dot
        assertFalse(Utils.revisionCheck("A20240101-1.3.0"));       // no _R
        // Build.MODEL set to EF500 is what lets the major step to 2.0.0 pass.
        ShadowBuild.setModel("EF500");
        assertTrue(Utils.revisionCheck("A20240101_R2.0.0"));       // major up allowed there
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "A20230101_R1.2.0_test");
        assertTrue(Utils.revisionCheck("A20200101_R0.1.0"));       // test builds take anything
        // doReadFile returns null, not empty content, for a missing file.
        assertNull(Utils.doReadFile("/nowhere/versionlist.txt"));
    }
}
