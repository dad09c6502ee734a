package kr.co.veldazo.android.bbsettings;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to scan one file, so that a profile written to external storage shows up
 * over MTP.
 */
public class MediaScanning {
    public MediaScanning(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
