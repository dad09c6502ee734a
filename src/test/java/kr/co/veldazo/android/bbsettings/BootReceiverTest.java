/*
 * Sends broadcasts through the application and idles the looper, so BootReceiver handles them
 * before the assertions run. Each test starts from Device.install("1") with "[current]" written to
 * /data/barcode/BBProfile.json. The tests check what the receiver copies into or out of that
 * profile, whether it sends the CHANGED broadcast, and which toast it shows.
 */
package kr.co.veldazo.android.bbsettings;

import static kr.co.veldazo.android.bbsettings.EditAndSaveTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kr.co.veldazo.android.bbsettings.device.Device;

/** BootReceiver as the manifest registers it, broadcasts sent through the system. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /**
     * The profile the receiver treats as current; its content is reset before every test.
     */
    private static final Path CURRENT = Paths.get("/data/barcode/BBProfile.json");
    /**
     * Action of the broadcast that announces a changed profile; changedSent looks for it.
     */
    private static final String CHANGED = "kr.co.veldazo.android.bbapi.action.BARCODE_SETTING_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() throws Exception {
        Device.install("1");
        Files.write(CURRENT, "[current]".getBytes());
    }

    private void send(Intent intent) {
        // sendBroadcast only queues delivery. idle runs the receiver before any result is checked.
        app.sendBroadcast(intent);
        idle();
    }

    private boolean changedSent() {
        // True if any intent the application has sent so far has the CHANGED action.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> CHANGED.equals(i.getAction()));
    }

    @Test
    public void bootCopiesCustomProfileOnceAndAnnouncesIt() throws Exception {
        // With no custom profile present, a boot broadcast neither sends CHANGED nor shows a
        // toast.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(changedSent());
        assertNull(ShadowToast.getLatestToast());

        File custom = new File("mnt/sdcard/BBCustomProfile.json"); // relative, as the receiver names it
        Files.write(custom.toPath(), "[custom]".getBytes());
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // On boot the custom profile replaces the current one and the source is deleted, so the
        // copy happens only once. CHANGED is then sent and a toast confirms the copy.
        assertArrayEquals("[custom]".getBytes(), Files.readAllBytes(CURRENT));
        assertFalse(custom.exists());
        assertTrue(changedSent());
        assertEquals("Complete profile setup", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setProfileCopiesTheGivenFile() throws Exception {
        // The source is written under Device.SDCARD and named to the receiver through the path
        // extra.
        File source = new File(Device.SDCARD, "mine.json");
        Files.write(source.toPath(), "[mine]".getBytes());
        send(new Intent("com.bluebirdcorp.action.BARCODE_SET_PROFILE").putExtra("path", source.getPath()));
        assertArrayEquals("[mine]".getBytes(), Files.readAllBytes(CURRENT));
        assertTrue(changedSent());
    }

    @Test
    public void createProfileWritesIntoProfileFolderOnly() throws Exception {
        // The name extra becomes Profile/Shop.json under Device.SDCARD, holding a copy of the
        // current profile.
        send(new Intent("com.bluebirdcorp.action.BARCODE_CREATE_PROFILE").putExtra("name", "Shop"));
        assertArrayEquals("[current]".getBytes(), Files.readAllBytes(new File(Device.SDCARD, "Profile/Shop.json").toPath()));
        // A name containing ../ must not land outside Profile. The check looks where it would
        // land, at SDCARD/escape.json.
        send(new Intent("com.bluebirdcorp.action.BARCODE_CREATE_PROFILE").putExtra("name", "../escape"));
        assertFalse(new File(Device.SDCARD, "escape.json").exists());
    }
}
