/*
 * Reacts to three broadcasts that manage barcode profile JSON files. On boot it installs a custom
 * profile from external storage into the barcode configuration location. On a set-profile
 * broadcast it copies a caller-supplied file to that location. On a create-profile broadcast it
 * saves a copy of the active profile under a new name in the profile directory. Both install paths
 * delete the destination first, copy through fileCopy and send ACTION_SETTING_CHANGED on success
 * so listeners reload the settings. The destination depends on the SDK level, and for the boot
 * case also on the device model value or a system property.
 */
package kr.co.veldazo.android.bbsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.widget.Toast;

import com.veldazo.system.hardware.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.veldazo.android.bbsettings.data.Constants;

public class BootReceiver extends BroadcastReceiver {

    private static final String ACTION_BOOT_COMPLETED = android.content.Intent.ACTION_BOOT_COMPLETED;
    /**
     * Broadcast sent after a profile file has been replaced at its destination.
     */
    private static final String ACTION_SETTING_CHANGED = "kr.co.veldazo.android.bbapi.action.BARCODE_SETTING_CHANGED";
    private static final String ACTION_SET_PROFILE = "com.bluebirdcorp.action.BARCODE_SET_PROFILE";
    private static final String ACTION_CREATE_PROFILE = "com.bluebirdcorp.action.BARCODE_CREATE_PROFILE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The three action checks are independent ifs, but an action string can match only one of
        // them, so at most one branch runs per broadcast.
        if(action.equals(ACTION_BOOT_COMPLETED)) {
            Debug.logD("ACTION_BOOT_COMPLETED !!!!!");
            String dest;
            String source;

            // SDK 27 always gets NewLandConfig.json under /data/barcode. SDK 28 and above pick
            // NewLandConfig.json when the model value is 0 and BBProfile.json otherwise. SDK 26
            // and below use /backup and choose by the system property, whose default is "1". For
            // example, SDK 29 with model 1 gives /data/barcode/BBProfile.json.
            if(Build.VERSION.SDK_INT > 26) {
                if (Build.VERSION.SDK_INT == 27)
                    dest = "/data/barcode/" + "NewLandConfig.json";
                else {
                    if ((DeviceInfo.ModelInfo.getModel() == 0)) {
                        dest = "/data/barcode/" + "NewLandConfig.json";
                    }else
                        dest = "/data/barcode/" + "BBProfile.json";
                }
            }else {
                if(SystemProperties.get("ro.bluebird.barcode.type","1").equals("3")){
                    dest = "/backup/" + "NewLandConfig.json";
                }else{
                    dest = "/backup/" + "BBProfile.json";
                }
            }

            Debug.logI("dest = " + dest);

            // Fixed external-storage file that is installed on boot when present.
            source = "mnt/sdcard/BBCustomProfile.json";

            File file = new File(source);
            File file2 = new File(dest);

            if (file.exists()) {
                // The old destination is removed before copying, so if the copy then fails the
                // destination is left missing or partial.
                file2.delete();
                boolean result = fileCopy(source, dest);
                if (result) {
                    Debug.logI("fileCopy Success");
                    // The source is deleted only after a successful copy, so each supplied file is
                    // installed once; after a failure it stays and is tried again at the next
                    // boot.
                    file.delete();
                    context.sendBroadcast(new Intent(ACTION_SETTING_CHANGED));
                    Toast.makeText(context, "Complete profile setup", Toast.LENGTH_LONG).show();
                } else{
                    Debug.logE("fileCopy error");
                }
            } else {
                Debug.logW("customProfile does not exist");
            }
        }

        if(action.equals(ACTION_SET_PROFILE)) {
            Debug.logD(ACTION_SET_PROFILE);
            String dest;
            String source;
            // The source path comes from the "path" extra. Unlike the boot case, the destination
            // name here is always BBProfile.json, whatever the model.
            source = intent.getStringExtra("path");

            if(Build.VERSION.SDK_INT > 26) {
                dest = "/data/barcode/" + "BBProfile.json";
            }else {
                dest = "/backup/" + "BBProfile.json";
            }

            // A null or empty path only logs a warning and copies nothing.
            if (source != null && !source.equals("")) {
                File file = new File(source);
                File file2 = new File(dest);
                if (file.exists()) {
                    file2.delete();
                    boolean result = fileCopy(source, dest);
                    if (result) {
                        Debug.logI("fileCopy Success");
                        context.sendBroadcast(new Intent(ACTION_SETTING_CHANGED));
                    } else{
                        Debug.logE("fileCopy error");
                    }
                } else {
                    Debug.logW("userProfile does not exist");
                }
            }else {
                Debug.logW("profile path does not exist");
            }

        }

        if(action.equals(ACTION_CREATE_PROFILE)) {
            Debug.logD(ACTION_CREATE_PROFILE);
            String curName = intent.getStringExtra("name");

            if (curName != null && !curName.equals("")) {
                // ".json" is appended unless it already appears anywhere in the name: "scan"
                // becomes "scan.json", while "a.json.bak" is kept unchanged.
                if (!curName.contains(".json")) {
                    curName = curName + ".json";
                }
                if (multiProfileToSdcard(curName)) {
                    Debug.logD("multiProfileToSdcard :: " + curName);
                } else {
                    Debug.logE("multiProfileToSdcard failed");
                }
            }else {
                Debug.logW("profile name is empty");
            }
        }
    }

    /**
     * Reads the whole active profile from its SDK-dependent location into a string and writes it
     * to Constants.PROFILE_FILE_PATH/curName, replacing any file of that name. It returns false
     * when any exception occurs, such as a missing source or a name that resolves outside the
     * profile directory.
     */
    public static boolean multiProfileToSdcard(String curName){

        String profilePath = Constants.PROFILE_FILE_PATH;
        FileInputStream fis = null ;
        FileOutputStream fos = null ;
        boolean result = true;

        try {
            File curDir = new File(profilePath);
            if(!curDir.exists()){
                curDir.mkdirs();
            }

            String profileMainPath;
            if(Build.VERSION.SDK_INT > 26) {
                profileMainPath = "/data/barcode/" + "BBProfile.json";
            }else {
                profileMainPath = "/backup/" + "BBProfile.json";
            }

            fis = new FileInputStream(profileMainPath) ;
            // The buffer is sized from available() and filled by a single read call.
            byte[] readBuffer = new byte[fis.available()];
            fis.read(readBuffer);

            // The bytes are decoded with the platform default charset and re-encoded the same way
            // when written.
            String jsonString = new String(readBuffer) ;

            String filePath = profilePath + File.separator + curName;

            File file = new File(filePath);
            // Comparing canonical paths rejects names that leave the directory; "../x.json" fails
            // here, and the IOException is caught below so the method returns false.
            if (!file.getCanonicalPath().startsWith(curDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid profile name: " + curName);
            }
            file.setReadable(true);
            file.setWritable(true);
            // Any existing file is deleted so createNewFile can succeed. If createNewFile still
            // returns false, nothing is written and result stays true.
            if(file.exists()){
                file.delete();
            }

            if(file.createNewFile()){
                fos = new FileOutputStream(filePath);
                fos.write(jsonString.getBytes());
            }
        }catch (Exception e){
            result = false;
            e.printStackTrace();
        } finally {
            // Both streams are closed here; a failure while closing is printed but does not change
            // the returned result.
            try{
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();

            }catch (IOException e){
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Copies source to dest one byte at a time over unbuffered streams, creating or truncating
     * dest. It returns true once end of file is reached and false on any IOException, for example
     * a missing source or an unwritable destination. Try-with-resources closes both streams on
     * either path.
     */
    public static boolean fileCopy(String source,String dest)
    {
        Debug.logD("fileCopy");
        try (FileInputStream finput = new FileInputStream(source);
             FileOutputStream foutput = new FileOutputStream(dest))
        {
            int reg;
            Debug.logD("copying");
            while((reg = finput.read()) != -1)
                foutput.write(reg);
            Debug.logD("................~~~~~");
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

    }
}
