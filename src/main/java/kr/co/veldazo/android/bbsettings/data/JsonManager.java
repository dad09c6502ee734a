/*
 * Keeps a barcode settings profile as JSON files on disk and converts it to and from lists of
 * SettingListItem. The lazily created singleton fixes three paths in its constructor: a seed file
 * under /system/etc, a default copy and a current copy. It chooses them from the SDK level, the
 * device model or a system property. Loaders read the whole current file into a JSONArray and
 * build one item per object; savers serialize lists with getJSONString and write them to the
 * current path, external storage or the profile directory. The default file's text is cached in a
 * static string that getProfile clears, and setDefaultCurrentProfile copies that text over the
 * current profile.
 */
package kr.co.veldazo.android.bbsettings.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.SystemProperties;

import com.veldazo.system.hardware.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.BBSettingsActivity;
import kr.co.veldazo.android.bbsettings.Debug;
import kr.co.veldazo.android.bbsettings.MediaScanning;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonManager {
	private static final String HONEYWELL_DEFAULT_PROFILE_NAME = "HoneyWellConfigDefault.json";
	private static final String HONEYWELL_CURRENT_PROFILE_NAME = "HoneyWellConfig.json";
    private static final String NEWLAND_DEFAULT_PROFILE_NAME = "NewLandConfigDefault.json";
	private static final String NEWLAND_CURRENT_PROFILE_NAME = "NewLandConfig.json";
    private static final String DEFAULT_PROFILE_NAME = "BBProfileDefault.json";
	/**
	 * Not final: setCurrentProfileName changes it, but CURRENT_PROFILE_PATH is built from it only
	 * in the constructor. Later changes therefore reach only the external-storage file names and
	 * getOnlyCurrentProfileName until destroy lets a new instance rebuild the paths.
	 */
	private static String CURRENT_PROFILE_NAME = "BBProfile.json";
	
	/**
	 * Created on the first getInstance call and dropped by destroy; the path fields below are
	 * static and outlive it.
	 */
	private static JsonManager mInstance;
	
	/**
	 * These stay null when no constructor branch assigns them, for example a barcode type property
	 * other than "1", "2" or "3". File opens on a null path then throw, and the callers catch that
	 * and return false.
	 */
	private static String SYSTEM_ETC_PATH;
	private static String DEFAULT_PROFILE_PATH;
	private static String CURRENT_PROFILE_PATH;
	private static String DEFAULT_PROFILE_STR_DATA;
	/**
	 * Fixed at false, so the constructor normally selects paths from the device. When true, it
	 * uses the Newland file names under /backup.
	 */
	private static boolean DEBUGGING = false;
	
	public static JsonManager getInstance() {
		if(mInstance == null)
			mInstance = new JsonManager();
		return mInstance;
	}
	
	/**
	 * constructor 
	 */
	private JsonManager() {
		// Only the older-SDK branch fills this in, so on SDK 27 and later the log line prints an
		// empty id.
		String barcodeModuleId = "";
		
		if(!DEBUGGING) {
			// SDK 27 and later keep profiles under /data/barcode. SDK 27 always uses the Newland
			// names; later levels use them only when DeviceInfo reports model 0, and otherwise use
			// the BBProfile names.
			if(Build.VERSION.SDK_INT > 26) {
				if(Build.VERSION.SDK_INT == 27) {
					SYSTEM_ETC_PATH = "/system" + File.separator + "etc" + File.separator + NEWLAND_CURRENT_PROFILE_NAME;
			        DEFAULT_PROFILE_PATH = "/data/barcode" + File.separator + NEWLAND_DEFAULT_PROFILE_NAME;
			        CURRENT_PROFILE_PATH = "/data/barcode" + File.separator + NEWLAND_CURRENT_PROFILE_NAME;
				} else {
					if(DeviceInfo.ModelInfo.getModel() == 0) {
						SYSTEM_ETC_PATH = "/system" + File.separator + "etc" + File.separator + NEWLAND_CURRENT_PROFILE_NAME;
						DEFAULT_PROFILE_PATH = "/data/barcode" + File.separator + NEWLAND_DEFAULT_PROFILE_NAME;
						CURRENT_PROFILE_PATH = "/data/barcode" + File.separator + NEWLAND_CURRENT_PROFILE_NAME;
					} else {
						SYSTEM_ETC_PATH = "/system" + File.separator + "etc" + File.separator + CURRENT_PROFILE_NAME;
				        DEFAULT_PROFILE_PATH = "/data/barcode" + File.separator + DEFAULT_PROFILE_NAME;
				        CURRENT_PROFILE_PATH = "/data/barcode" + File.separator + CURRENT_PROFILE_NAME;
					}
				}
			} else {
				// Below SDK 27 the property picks the file set under /backup: "1" gives BBProfile,
				// "2" gives HoneyWell and "3" gives NewLand.
				barcodeModuleId = SystemProperties.get("ro.bluebird.barcode.type");
		        
		        if(barcodeModuleId != null && barcodeModuleId.equals("1")) {
		        	SYSTEM_ETC_PATH = "/system" + File.separator + "etc" + File.separator + CURRENT_PROFILE_NAME;
		            DEFAULT_PROFILE_PATH = "/backup" + File.separator + DEFAULT_PROFILE_NAME;
		            CURRENT_PROFILE_PATH = "/backup" + File.separator + CURRENT_PROFILE_NAME;
		        } else if(barcodeModuleId != null && barcodeModuleId.equals("2")) {
		        	SYSTEM_ETC_PATH = "/system" + File.separator + "etc" + File.separator + HONEYWELL_CURRENT_PROFILE_NAME;
		            DEFAULT_PROFILE_PATH = "/backup" + File.separator + HONEYWELL_DEFAULT_PROFILE_NAME;
		            CURRENT_PROFILE_PATH = "/backup" + File.separator + HONEYWELL_CURRENT_PROFILE_NAME;
		        } else if(barcodeModuleId != null && barcodeModuleId.equals("3")) {
		        	SYSTEM_ETC_PATH = "/system" + File.separator + "etc" + File.separator + NEWLAND_CURRENT_PROFILE_NAME;
		        	DEFAULT_PROFILE_PATH = "/backup" + File.separator + NEWLAND_DEFAULT_PROFILE_NAME;
		        	CURRENT_PROFILE_PATH = "/backup" + File.separator + NEWLAND_CURRENT_PROFILE_NAME;
		        }
			}
	        
	        Debug.logD("Barcode module ID: " + barcodeModuleId);
		} else {
			if(DEBUGGING) {
	        	SYSTEM_ETC_PATH = "/system" + File.separator + "etc" + File.separator + NEWLAND_CURRENT_PROFILE_NAME;
	            DEFAULT_PROFILE_PATH = "/backup" + File.separator + NEWLAND_DEFAULT_PROFILE_NAME;
	            CURRENT_PROFILE_PATH = "/backup" + File.separator + NEWLAND_CURRENT_PROFILE_NAME;
	        }
		}
	}

	/**
	 * The result of getProfile is ignored. Its lasting effect is clearing the cached default text,
	 * so the next setDefaultCurrentProfile call reads the default file again.
	 */
	public void initialize() {
		// 저장된 프로파일을 확인함.
		getProfile();
	}
	
	public void setCurrentProfileName(String profileName) {
		// Stores the name with its extension, e.g. "Store" becomes "Store.json".
		CURRENT_PROFILE_NAME = profileName + ".json";
	}
	
	public String getCurrentProfileName() {
		return CURRENT_PROFILE_NAME;
	}
	
	public String getOnlyCurrentProfileName() {
		// Drops the last five characters, the ".json" suffix, e.g. "Store.json" gives "Store".
		return CURRENT_PROFILE_NAME.substring(0, CURRENT_PROFILE_NAME.length() - 5);
	}
	
	/**
	 * 현재 프로파일 파일을 열 수 있는지 확인합니다.
	 */
	private boolean getProfile()	{
		FileInputStream fis = null;
		// Clearing the cache on every call means each load also forces setDefaultCurrentProfile to
		// re-read the default file.
		DEFAULT_PROFILE_STR_DATA = "";
		try {
			Debug.logD("load CURRENT_PROFILE_NAME : " + CURRENT_PROFILE_PATH);
			
		    // Opens the file only to prove it can be read. The return happens before finally
		    // closes the stream.
		    fis = new FileInputStream(CURRENT_PROFILE_PATH);
		    return true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		    try {
		    	if (null != fis) fis.close();
		    } catch(IOException e) {
		    	e.printStackTrace();
		    }
		}
		
		return false;
	}
	
	public boolean checkProfileExist() {
		Debug.logD("checkProfileExist");
		File profileFile = new File(CURRENT_PROFILE_PATH);
		File profileFileDefault = new File(DEFAULT_PROFILE_PATH);
		File systemEtcProfile = new File(SYSTEM_ETC_PATH);
		
		// Seeds the files only when both the current and default files are missing. It returns
		// true in that case and false whenever either file already exists.
		if(!profileFile.exists() && !profileFileDefault.exists()) {
			FileUtils.copyFile(systemEtcProfile, profileFile);
			FileUtils.copyFile(systemEtcProfile, profileFileDefault);
			
			Debug.logI(" - success");
			// The stored profile name is removed because the freshly seeded profile replaces
			// whatever was selected before.
			removeProfileNamePref();
			return true;
		}
		
		Debug.logI(" - fail");
		return false;
	}
	
	
	private void removeProfileNamePref() {
		// Relies on the static BBSettingsActivity.myActivity being set. commit writes the removal
		// synchronously.
		SharedPreferences prefs = BBSettingsActivity.myActivity.getSharedPreferences("SelectedProfileName", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.remove("ProfileName");
		edit.commit();
	}
	
	/**
	 * 현재 프로파일로부터 itemList로 읽어들입니다.
	 * 
	 * @param itemList UI에서 사용할 itemList.
	 * @param defltItemList 기본값 설정할 itemList.
	 */
	public boolean loadFromProfile(ArrayList<SettingListItem> itemList, ArrayList<SettingListItem> defltItemList) {
		boolean ret = false;
		
		if(null == itemList || null == defltItemList) return ret;
		// Returns false without touching either list when the current profile cannot be opened.
		if(!getProfile()) return ret;
		
		FileInputStream fis = null;
		try {
		    // If this second open fails, fis stays null. The available() call below then throws,
		    // and the outer catch turns that into a false result.
		    fis = new FileInputStream(CURRENT_PROFILE_PATH);
		} catch(Exception e) {
			
		}
		
		try {
			// Sizes the buffer from available() and reads the file in one call. new String uses
			// the platform default charset.
			byte[] buffer = new byte[fis.available()];
			if(fis.read(buffer) != -1){
		        String json = new String(buffer);
				JSONArray contents = new JSONArray(json);
				
				loadFromString(itemList, contents);
				if(itemList.size() > 0) {
					// The defaults are replaced only when parsing produced at least one item. Each
					// entry is added as a clone, not as the same object held in itemList.
					defltItemList.clear();
					
					for (SettingListItem item : itemList) {
						defltItemList.add((SettingListItem)item.clone());
					}
					
					ret = true;
				}	        	
		    } else {
		    	if (null != fis) fis.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		    try {
		    	if (null != fis) fis.close();
		    } catch(IOException e) {
		    	e.printStackTrace();
		    }
		}
		
		return ret;
	}
	
	public boolean loadFromProfileInSdcard(ArrayList<SettingListItem> itemList) {
		boolean ret = false;
		
		if(null == itemList) return ret;
		// Checks that the internal current profile opens, but then reads a file named
		// CURRENT_PROFILE_NAME at the external storage root. The default list is not touched here.
		if(!getProfile()) return ret;
		
		FileInputStream fis = null;
		try {
			String profilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CURRENT_PROFILE_NAME;
	        File profileFile = new File(profilePath);
		    fis = new FileInputStream(profileFile);
		    
			byte[] buffer = new byte[fis.available()];
			if(fis.read(buffer) != -1){
		        String json = new String(buffer);
				JSONArray contents = new JSONArray(json);
				
				loadFromString(itemList, contents);
				if(itemList.size() > 0) {
					ret = true;
				}	        	
		    } else {
		    	if (null != fis) fis.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		    try {
		    	if (null != fis) fis.close();
		    } catch(IOException e) {
		    	e.printStackTrace();
		    }
		}
		
		return ret;
	}
	
	/**
	 * Json String으로부터 itemList를 읽어들입니다.
	 */
	private void loadFromString(ArrayList<SettingListItem> itemList, JSONArray contents) {
		// Clears the list first. Every object must have all ten keys; a missing key or wrong type
		// throws, is caught, and leaves only the items parsed before it. Each item's id is its
		// array index, e.g. the third object gets 2.
		if(null == itemList || null == contents) return;
		
		try {
			itemList.clear();
			
			for (int i = 0; i < contents.length(); i++) {
				JSONObject c = contents.getJSONObject(i);
				
			    int type = c.getInt("type");
			    String name = c.getString("name");
			    String value = c.getString("value");
			    int optionInt1 = c.getInt("optionInt1");
			    int optionInt2 = c.getInt("optionInt2");
			    int optionInt3 = c.getInt("optionInt3");
			    int optionInt4 = c.getInt("optionInt4");
			    String optionStr1 = c.getString("optionStr1");
			    String optionStr2 = c.getString("optionStr2");
			    
			    SettingListItem settingListItem = new SettingListItem(i, type, name, value, optionInt1, optionInt2, optionInt3, optionInt4, optionStr1, optionStr2);
			    itemList.add(settingListItem);
		   }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * SettingListItem 이로부터 profile을 작성합니다.
	 */
	public boolean saveToProfile(ArrayList<SettingListItem> itemList) {
		boolean ret = false;
		
		if(null == itemList) return ret;
		
		FileOutputStream os = null;
		
		try {
			Debug.logD("saveToProfile itemList.size() : " + itemList.size());
			// The text is built before the file is opened, so a failure in getJSONString leaves
			// the current profile untouched. Opening with FileOutputStream then truncates the
			// file.
			String content = getJSONString(itemList);
			Debug.logD(content);
			
		    os = new FileOutputStream(CURRENT_PROFILE_PATH);
		    os.write(content.getBytes());
		    
		    Debug.logD("saveToProfile CURRENT_PROFILE_NAME : " + CURRENT_PROFILE_NAME);
		    
		    ret = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		    try {
		        if (null != os) os.close();
		    } catch(IOException e) {
		        e.printStackTrace();
		    }
		}
		
		return ret;
	}

	public boolean exportProfileToSdcard(Context context, ArrayList<SettingListItem> itemList) {
		boolean ret = false;
		
		if(null == itemList) return ret;
		
		FileOutputStream os = null;
		
		try {
			String content = getJSONString(itemList);
			
			String profilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CURRENT_PROFILE_NAME;
	        File profileFile = new File(profilePath);
	        profileFile.setReadable(true);
	        
	        // The old export is deleted and recreated. If createNewFile fails, the method returns
	        // false without writing.
	        if(profileFile.exists()) {
	        	profileFile.delete();
	        }
	        
	        if(!profileFile.createNewFile()) {
	        	return ret;
	        }
	        
	        os = new FileOutputStream(profileFile);
		    os.write(content.getBytes());
		    
		    // Passes the newly written file to MediaScanning along with the caller's context.
		    new MediaScanning(context, profileFile);
            
		    ret = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		    try {
		        if (null != os) os.close();
		    } catch(IOException e) {
		        e.printStackTrace();
		    }
		}
		
		return ret;
	}
	
	public boolean multiProfileToSdcard(ArrayList<SettingListItem> itemList, String profileName) {
		boolean ret = false;
		
		if(null == itemList) return ret;
		
		FileOutputStream os = null;
		
		try {
			String content = getJSONString(itemList);
			
			// Makes sure the profile directory exists, although the write below goes to
			// profileName as a full path.
			File profile = new File(Constants.PROFILE_FILE_PATH);
			if(!profile.exists()) {
				profile.mkdirs();
			}
			
			File profileFile = new File(profileName);
			// Only overwrites a profile file that already exists; a missing file gives false.
			if(!profileFile.exists()) {
				return ret;
			}
	        
	        os = new FileOutputStream(profileName);
		    os.write(content.getBytes());
		    
		    ret = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		    try {
		        if (null != os) os.close();
		    } catch(IOException e) {
		        e.printStackTrace();
		    }
		}
		
		return ret;
	}
	
	/**
	 * Creates or replaces a file named profileName inside the profile directory, holding a raw
	 * copy of the default profile's bytes. ret starts as true and is set to false only by an
	 * exception.
	 */
	public boolean multiProfileToSdcard(String profileName) {
		boolean ret = true;
		
		FileInputStream fis = null;
		FileOutputStream os = null;
		
		try {
			File profile = new File(Constants.PROFILE_FILE_PATH);
			if(!profile.exists()) {
				profile.mkdirs();
			}
			
			fis = new FileInputStream(DEFAULT_PROFILE_PATH);
			
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			String content = new String(buffer);
			
			String profilePath = Constants.PROFILE_FILE_PATH + File.separator + profileName;
	        File profileFile = new File(profilePath);
	        profileFile.setReadable(true);
	        profileFile.setWritable(true);
	        
	        if(profileFile.exists()) {
	        	profileFile.delete();
	        }
	        
	        if(!profileFile.createNewFile()) {
	        	return ret;
	        }
	        
	        os = new FileOutputStream(profilePath);
		    os.write(content.getBytes());
		} catch(Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
		    try {
		    	if (fis != null) fis.close();
		        if (null != os) os.close();
		    } catch(IOException e) {
		        e.printStackTrace();
		    }
		}
		
		return ret;
	}
	
	/**
	 * Copies the file at path profileName over the current profile, unparsed. Any exception, such
	 * as a missing source, gives false.
	 */
	public boolean multiProfileToSystem(String profileName) {
		boolean ret = true;
		
		FileInputStream fis = null;
		FileOutputStream os = null;
		
		try {
			fis = new FileInputStream(profileName);
			
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			String content = new String(buffer);
			
			File profile = new File(Constants.PROFILE_FILE_PATH);
			if(!profile.exists()) {
				profile.mkdirs();
			}
	        
	        os = new FileOutputStream(CURRENT_PROFILE_PATH);
		    os.write(content.getBytes());
		} catch(Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
		    try {
		    	if (fis != null) fis.close();
		        if (null != os) os.close();
		    } catch(IOException e) {
		        e.printStackTrace();
		    }
		}
		
		return ret;
	}
	
	public boolean setDefaultCurrentProfile(String profileName) {
		// The default text is loaded lazily and kept in the static cache until getProfile clears
		// it.
		if(DEFAULT_PROFILE_STR_DATA == null || DEFAULT_PROFILE_STR_DATA.equals("")) {
			FileInputStream fis = null;
			try {
				// If this open fails, fis is null and the next block's exception is caught. The
				// cache then keeps its empty or null value.
				fis = new FileInputStream(DEFAULT_PROFILE_PATH);
			} catch(Exception e) {
				
			}
			
			try {
				byte[] buffer = new byte[fis.available()];
				while(fis.read(buffer) != -1){
			    }
				DEFAULT_PROFILE_STR_DATA = new String(buffer);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
			    try {
			    	if (null != fis) fis.close();
			    } catch(IOException e) {
			    	e.printStackTrace();
			    }
			}
		}
		
		// flag is true only for a non-null path that names an existing regular file.
		boolean flag = profileName != null && new File(profileName).isFile();
		
		FileOutputStream os = null;
		
		try {
			// Both branches write the cached default text to the current profile. The only
			// difference is that an existing profileName file also creates the profile directory.
			if(profileName == null || !flag) {
				os = new FileOutputStream(CURRENT_PROFILE_PATH);
			    // When the cache is empty the current profile is truncated to empty. When the
			    // cache is null, getBytes throws after the file was already opened for writing,
			    // and the method returns false.
			    os.write(DEFAULT_PROFILE_STR_DATA.getBytes());
			} else {
				File profile = new File(Constants.PROFILE_FILE_PATH);
				if(!profile.exists()) {
					profile.mkdirs();
				}
				
				os = new FileOutputStream(CURRENT_PROFILE_PATH);
			    os.write(DEFAULT_PROFILE_STR_DATA.getBytes());
			}
			
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		    try {
		        if (null != os) os.close();
		    } catch(IOException e) {
		    	e.printStackTrace();
		    }
		}
		
		return false;
	}
	
	/**
	 * Restores the current profile from the default file's text, using the same lazy cache as the
	 * overload above.
	 */
	public boolean setDefaultCurrentProfile() {
		if(DEFAULT_PROFILE_STR_DATA == null || DEFAULT_PROFILE_STR_DATA.equals("")) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(DEFAULT_PROFILE_PATH);
			} catch(Exception e) {
				
			}
			
			try {
				byte[] buffer = new byte[fis.available()];
				while(fis.read(buffer) != -1){
			    }
				DEFAULT_PROFILE_STR_DATA = new String(buffer);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
			    try {
			    	if (null != fis) fis.close();
			    } catch(IOException e) {
			    	e.printStackTrace();
			    }
			}
		}
		
		FileOutputStream os = null;
		
		try {            
            os = new FileOutputStream(CURRENT_PROFILE_PATH);
            os.write(DEFAULT_PROFILE_STR_DATA.getBytes());
            Debug.logD("setDefaultCurrentProfile CURRENT_PROFILE_NAME : " + CURRENT_PROFILE_NAME);
	        return true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		    try {
		        if (null != os) os.close();
		    } catch(IOException e) {
		    	e.printStackTrace();
		    }
		}
		
		return false;
	}
	
	/**
	 * SettingListItem으로부터 JSON String 리턴
	 */
	public String getJSONString(ArrayList<SettingListItem> itemList) {
		// Builds the array text by hand: two items give "[\n\tA,\n\tB\n]" and an empty list gives
		// "[\n]". A null list throws, so callers check for null first.
		StringBuilder contents = new StringBuilder();
		
		contents.append("[");
		for (int i=0; i<itemList.size(); i++) {
			// getRealItemValue may change the item's value in place, so the caller's list holds
			// the converted values afterwards.
			SettingListItem item = getRealItemValue(itemList.get(i));
			String contentsJson = item.getJSONString();
			contents.append("\n\t" + contentsJson);
			if(i < itemList.size() - 1) {
				contents.append(",");
			}
			Debug.logD("[" + i + "]" + contentsJson);
		}
		contents.append("\n]");
		
		return contents.toString();
	}
	
	private SettingListItem getRealItemValue(SettingListItem item) {
		int optInt = item.mOptionInt1;
		// Items whose optionInt1 is below 500 are returned unchanged.
		if(optInt < 500) {
			return item;
		}
		
		// Only these optionInt1 codes have their value replaced with CustomDataManager's reverse
		// text. Because the change is made in place, serializing the same list twice converts it
		// twice.
		if(optInt == 500 || optInt == 501 || optInt == 543 || optInt == 544 || optInt == 582) {
			item.mValue = CustomDataManager.getInstance().getReverseRealText(item.mValue);
		}
		
		return item;
	}
	
	public static void destroy()	{
		// The next getInstance builds a new instance and recomputes the paths from the current
		// CURRENT_PROFILE_NAME. The cached default text is static and is not cleared here.
		mInstance = null;
	}
	
	
}
