/*
 * Screen that lists and manages profile JSON files in the profile directory. onCreate lists
 * Constants.PROFILE_FILE_PATH into mFileArray, which backs the list adapter. getFileList updates
 * mCurPath and the path label, and refreshFileList rebuilds the entries with ".." when below
 * Constants.mRoot. The menu creates profiles, a long press renames or deletes one, and a tap
 * applies one: it records the profile in static fields and in the "SelectedProfileName"
 * preferences and passes its path to JsonManager. The static context is set in onCreate, so
 * setProfileInfo relies on an earlier onCreate.
 */
package kr.co.veldazo.android.bbsettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.data.Constants;
import kr.co.veldazo.android.bbsettings.data.JsonManager;

public class ProFileActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    /**
     * Directory currently listed. It starts empty, only getFileList changes it, and
     * getAbsolutePath builds paths from it.
     */
    String mCurPath = "";

    TextView mCurPathTextView;
    ListView mFileListView;
    /**
     * Adapter backing list; a click position indexes it directly, so index 0 may be "..".
     */
    ArrayList<String> mFileArray;

    JsonManager mJsonManager;

    /**
     * Application context kept statically so the static preference writer works without an
     * instance; it stays null until onCreate runs.
     */
    static Context mProfileContext;
    /**
     * In-memory selected path and name, shared by every instance in the process.
     */
    static String mSelProfilePath;
    static String mSelProfileName;

    private BBSettingsActivity mMainActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJsonManager = JsonManager.getInstance();
        // Set the layout
        setContentView(R.layout.activity_profile);

        mCurPathTextView = findViewById(R.id.textMessage);

        // Must run before the listing below, because it creates mFileArray and the adapter;
        // getFileList also needs mCurPathTextView, which is found just above.
        initListView();

        String[] list = getFileList(Constants.PROFILE_FILE_PATH);
        refreshFileList(list);

        mProfileContext = getApplicationContext();

        mMainActivity = new BBSettingsActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_newProFile) {

            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_popup, null);

            AlertDialog.Builder newDlgBuilder = new AlertDialog.Builder(this);
            newDlgBuilder.setTitle(R.string.newProfile);
            newDlgBuilder.setView(dialogView);
            newDlgBuilder.setPositiveButton(R.string.Ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            EditText edit = dialogView.findViewById(R.id.dialog_edit);
                            String curName = "";
                            // The raw text must be non-empty, and ".json" is then added, so "a"
                            // becomes "a.json". An existing file only shows a toast; otherwise the
                            // name goes to JsonManager and the directory is listed again so the
                            // new entry appears.
                            if(edit.getText().toString().equals("") ) {
                                BBSettingsActivity.showToast("file name is empty", false);
                            } else {
                                curName = edit.getText().toString() + ".json";
                                String filePath = Constants.PROFILE_FILE_PATH + File.separator + curName;

                                File file = new File(filePath);
                                if (file.exists()) {
                                    // 파일이 존재하는 경우
                                    BBSettingsActivity.showToast("Already file is exist. please rename.", false);
                                } else {
                                    // 파일이 존재하는 않는 경우
                                    mJsonManager.multiProfileToSdcard(curName);
                                    String[] list = getFileList(Constants.PROFILE_FILE_PATH);
                                    refreshFileList(list);
                                }
                            }
                        }
                    });
            newDlgBuilder.setNegativeButton(R.string.Cancle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

            AlertDialog newAlert = newDlgBuilder.create();
            // The dialog can be dismissed only through its buttons.
            newAlert.setCanceledOnTouchOutside(false);
            newAlert.show();

            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves path and name with commit(), which writes synchronously. Any exception, including a
     * null mProfileContext, is printed and swallowed.
     */
    private static void setProfilePref(String path, String name){
        try {
            SharedPreferences pref = mProfileContext.getSharedPreferences("SelectedProfileName", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("ProfilePath", path);
            edit.putString("ProfileName", name);
            edit.commit();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the in-memory fields first, then the stored preferences, so both agree after the
     * call.
     */
    public static void setProfileInfo(String path, String name) {
        setProfilePath(path);
        setProfileName(name);
        setProfilePref(path, name);
    }

    public static void setProfilePath(String path){
        mSelProfilePath = path;
    }

    public static String getProfilePath(){
        return mSelProfilePath;
    }

    public static void setProfileName(String name){
        mSelProfileName = name;
    }

    public static String getProfileName(){
        return mSelProfileName;
    }

    public void initListView(){
        mFileArray = new ArrayList<String>();

        // The adapter wraps mFileArray itself, so clearing and adding to the list and then calling
        // notifyDataSetChanged updates the view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mFileArray);

        mFileListView = findViewById(R.id.listFile);
        mFileListView.setAdapter(adapter);
        mFileListView.setOnItemClickListener(this);
        mFileListView.setOnItemLongClickListener(this);

    }

    private void renameProfile(final String fileName){

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_popup, null);

        AlertDialog.Builder newDlgBuilder = new AlertDialog.Builder(this);
        newDlgBuilder.setTitle(getResources().getString(R.string.renameProfile) + "\n  - " + fileName);
        newDlgBuilder.setView(dialogView);
        newDlgBuilder.setPositiveButton(R.string.Ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        EditText edit = dialogView.findViewById(R.id.dialog_edit);

                        // The ".json" name is built before the emptiness check, which tests the
                        // raw text.
                        String editName = edit.getText().toString()+".json";

                        if(edit.getText().toString().equals("") ) {
                            BBSettingsActivity.showToast("file name is empty", false);
                        } else {
                            File curFile = new File(Constants.PROFILE_FILE_PATH + File.separator + fileName);
                            File editFile = new File(Constants.PROFILE_FILE_PATH + File.separator + editName);

                            Debug.logI("fileName = " + fileName + " / editName = " + edit);

                            // An existing target name is refused with a toast; a missing source
                            // file makes the OK button do nothing.
                            if (editFile.exists()) {
                                // 파일이 존재하는 경우
                                BBSettingsActivity.showToast("Already file is exist. please rename.", false);
                            } else {
                                // 파일이 존재하는 않는 경우
                                if (curFile.exists()) {
                                    // The result of renameTo is not checked here; success is
                                    // judged below by whether editFile exists.
                                    curFile.renameTo(editFile);

                                    new MediaScanning(getApplicationContext(), curFile);
                                    new MediaScanning(getApplicationContext(), editFile);

                                    if (editFile.exists()) {
                                        if (curFile.exists()) {
                                            curFile.delete();
                                        }

                                        String curProfileName = "";
                                        try{
                                            // Reads the applied profile name; an unset value
                                            // yields "Current profile", and a failure leaves it as
                                            // "".
                                            SharedPreferences pref = BBSettingsActivity.myActivity.getSharedPreferences("SelectedProfileName", Context.MODE_PRIVATE);
                                            curProfileName = pref.getString("ProfileName", "Current profile");
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }

                                        Debug.logW("getProfileName = " + curProfileName);
                                        // When the renamed file was the applied profile, the saved
                                        // path and name follow it, so the delete guard still
                                        // recognises it.
                                        if(curProfileName.equals(fileName)){
                                            setProfileInfo(editFile.getPath(), editName);
                                        }

                                        mJsonManager.multiProfileToSdcard(editName);

                                        String[] list = getFileList(Constants.PROFILE_FILE_PATH);
                                        refreshFileList(list);
                                    } else {
                                        BBSettingsActivity.showToast("Rename failed", false);
                                    }
                                }
                            }
                        }
                    }
                });
        newDlgBuilder.setNegativeButton(R.string.Cancle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        AlertDialog newAlert = newDlgBuilder.create();
        newAlert.setCanceledOnTouchOutside(false);
        newAlert.show();
    }

    private void deleteProfile(final String fileName){

        AlertDialog.Builder deleteDlgBuilder = new AlertDialog.Builder(this);
        deleteDlgBuilder.setTitle(getResources().getString(R.string.deleteProfile) + "\n  - " + fileName);
        deleteDlgBuilder.setMessage(R.string.deleteProfile_msg);
        deleteDlgBuilder.setPositiveButton(R.string.Ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The applied profile is matched by bare file name against the saved name
                        // and cannot be deleted; other files are deleted if present and the list
                        // is redrawn.
                        File fileToDelete = new File(Constants.PROFILE_FILE_PATH + File.separator + fileName);

                        String curProfileName = "";
                        try{
                            SharedPreferences pref = BBSettingsActivity.myActivity.getSharedPreferences("SelectedProfileName", Context.MODE_PRIVATE);
                            curProfileName = pref.getString("ProfileName", "Current profile");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        Debug.logW("getProfileName = " + curProfileName);

                        if(curProfileName.equals(fileName)){
                            BBSettingsActivity.showToast("Cannot delete applied profiles.", false);
                        } else {
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                                String[] list = getFileList(Constants.PROFILE_FILE_PATH);
                                refreshFileList(list);
                            }
                        }
                    }
                });
        deleteDlgBuilder.setNegativeButton(R.string.Cancle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        AlertDialog newAlert = deleteDlgBuilder.create();
        newAlert.setCanceledOnTouchOutside(false);
        newAlert.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // The popup is anchored to the pressed row and aligned to the right.
        PopupMenu popup = new PopupMenu(this, view, Gravity.RIGHT);
        getMenuInflater().inflate(R.menu.profile_attr, popup.getMenu());

        final String fileName = (String) parent.getItemAtPosition(position);
        Debug.logD("fileName = " + fileName);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.rename:
                        Debug.logD("rename");
                        renameProfile(fileName);
                        break;
                    case R.id.delete:
                        Debug.logD("delete");
                        deleteProfile(fileName);
                        break;
                }
                return true;
            }
        });
        popup.show();
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, final int position, long id) {
        Debug.logD("position = " + position + ", id = " + id);

        // Position 0 is ignored. Below Constants.mRoot it holds "..", but at the root it holds the
        // first listed file.
        if(position == 0){
            return;
        }
        String selectedName = mFileArray.get(position);

        AlertDialog.Builder newDlgBuilder = new AlertDialog.Builder(this);
        newDlgBuilder.setTitle(getResources().getString(R.string.selectProfile) + "\n  - " + selectedName);
        newDlgBuilder.setMessage(R.string.selectProfile_msg);
        newDlgBuilder.setPositiveButton(R.string.Ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String selectedName;
                    selectedName = mFileArray.get(position);

                    // For a file, getFileList returns null and refreshFileList changes nothing.
                    // For a directory, the listing moves into it, but the activity still finishes
                    // below.
                    String selectedPath = getAbsolutePath(selectedName);
                    String[] list = getFileList(selectedPath);
                    refreshFileList(list);

                    // Only paths inside the profile directory are applied. For example, with
                    // mCurPath equal to PROFILE_FILE_PATH, "a.json" gives
                    // PROFILE_FILE_PATH/a.json, which contains the prefix and is saved and sent to
                    // JsonManager.
                    if(selectedPath.contains(Constants.PROFILE_FILE_PATH + File.separator)) {

                        BBSettingsActivity.showToast(selectedName + " is selected.", false);
                        setProfileInfo(selectedPath, selectedName);
                        mJsonManager.multiProfileToSystem(selectedPath);
                    }
                    finish();
                }
            });
        newDlgBuilder.setNegativeButton(R.string.Cancle,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

        AlertDialog newAlert = newDlgBuilder.create();
        newAlert.setCanceledOnTouchOutside(false);
        newAlert.show();
    }

    /**
     * ".." drops the last path segment, so "/x/y" becomes "/x"; any other name is joined with "/",
     * so "a.json" gives "/x/y/a.json". The ".." entry added in refreshFileList is the same string
     * literal, so the == comparison matches it.
     */
    public  String getAbsolutePath(String fileName) {
        String filePath;
		/* parentName(디렉토리 이름) 이 ".." 이라면 상위 디렉토리로 올라간다. */
        if(fileName == "..") {
            int pos = mCurPath.lastIndexOf("/");
            filePath = mCurPath.substring(0, pos);
        } else {
            filePath = mCurPath + "/" + fileName;
        }
        return filePath;
    }
    /**
     * Returns false and shows a toast unless external storage reports MEDIA_MOUNTED.
     */
    public  boolean isSdCard() {
		/* SD카드 유뮤 */
        if( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED )) {
            Toast.makeText(this, "SD Card does not exist", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * A path that is not a directory returns null and leaves mCurPath and the label unchanged.
     * Otherwise it moves to the path and returns the names in File.list order, which is not
     * sorted.
     */
    public String[] getFileList(String path) {
        File curDir = new File(path);
        if(!curDir.isDirectory())
            return null;
        else {
            mCurPath = path;
            mCurPathTextView.setText(mCurPath);
            return curDir.list();
        }
    }

    /**
     * Returns every entry of rootDir and logs the count and each name under the "Files" tag.
     */
    public File[] getFileListOther(String rootDir) {
        File[] allFiles;

        File f = new File(rootDir);
        allFiles = f.listFiles();
        Log.d("Files", "Size: "+ allFiles.length);
        int cnt;
        for (cnt=0; cnt < allFiles.length; cnt++)
        {
            Log.d("Files", "FileName:" + allFiles[cnt].getName());
        }
        return allFiles;
    }

    public void refreshFileList(String[] list) {
        // A null list leaves the current entries shown.
        if(list == null)
             return;

        mFileArray.clear();

        /* Root 디렉토리에서는 ".."를 추가하지 않는다. */
        if(Constants.mRoot.length() < mCurPath.length()) {
            mFileArray.add("..");
        }

        for(int i = 0 ; i < list.length ; i++) {
            Debug.logD(list[i]);
            mFileArray.add(list[i]);
        }
        ArrayAdapter<String> adapter = (ArrayAdapter<String>)mFileListView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Overwrites the file with text in the default charset; an IOException is rethrown as a
     * RuntimeException, so the method never returns false.
     */
    public boolean WriteTextFile(String filePath, String text) {
        File file = new File(filePath);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(text.getBytes());

            return true;
        } catch(IOException e) {
            throw new RuntimeException(e);
        }

    }

    public String ReadTextFile(String filePath) {
        File file = new File(filePath);
        /* 파일 읽어들이기 */
        try (FileInputStream fis = new FileInputStream(file)) {
            // Reads the file with one call into a buffer sized from available(), then decodes it
            // with the default charset.
            byte[] readBuffer = new byte[fis.available()];
            fis.read(readBuffer);

            return new String(readBuffer);
        } catch(IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Deletes depth first: files and subdirectories go before the directory itself, since a
     * directory must be empty to be deleted.
     */
    void deleteDirectory(String path) {
        File f = new File(path);
        File[] subFile = f.listFiles();
        for( File file : subFile ) {
            if(file.isDirectory()) {
                deleteDirectory(file.getAbsolutePath());
            }
            else file.delete();
        }
        f.delete();
    }
}
