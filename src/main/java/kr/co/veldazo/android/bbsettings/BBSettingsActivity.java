/*
 * Runs the barcode settings screen. On each resume it sends a close request to the scanner, picks
 * the scanner module type and loads the setting list from the JSON profile. It keeps only the
 * entries that module supports and passes them to CustomDataManager for display in a SettingView.
 * Tab 2 swaps that view for a CustomSettingDialog fragment. The static onSetParameter stores
 * edits, clamping some values, and marks the profile changed so that back press asks for
 * confirmation. START and END broadcasts bracket the resumed period, and a DB-complete broadcast
 * ends a save.
 */
package kr.co.veldazo.android.bbsettings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.veldazo.system.hardware.DeviceInfo;

import java.io.File;
import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.data.Constants;
import kr.co.veldazo.android.bbsettings.data.CustomDataManager;
import kr.co.veldazo.android.bbsettings.data.JsonManager;
import kr.co.veldazo.android.bbsettings.data.SettingListItem;
import kr.co.veldazo.android.bbsettings.dialog.CustomSettingDialog;
import kr.co.veldazo.android.bbsettings.dialog.DialogManager;
import kr.co.veldazo.android.bbsettings.settinglist.SettingView;

@SuppressWarnings("deprecation")
public class BBSettingsActivity extends AppCompatActivity {

    /**
     * DEBUGGING is read only in initialize, where true forces one fixed module type instead of
     * detecting it.
     */
    private static boolean DEBUGGING = false;
    public static final String ACTION_BBSETTINGS_END = "kr.co.veldazo.android.bbapi.action.BBSETTINGS_END";
    public static final String ACTION_BBSETTINGS_START = "kr.co.veldazo.android.bbapi.action.BBSETTINGS_START";
    public static final String ACTION_BARCODE_REAL_CLOSE = "kr.co.veldazo.android.bbapi.action.BARCODE_REAL_CLOSE";

    /**
     * Set in initialize rather than onCreate; the static onSetParameter and showToast read it, so
     * they need onResume to have run at least once.
     */
    private static BBSettingsActivity mInstance;
    /**
     * Set in onCreate, which is earlier than mInstance is set.
     */
    public static Activity myActivity;
    
    private TabHost mTabHost;
    private FrameLayout mBaseLayout;
    private Button mProfileSaveBtn;
    private SettingView mBarcodeSettingView;
    private TextView selProfileName;

    /**
     * Numeric module id from getCurrentBarcodeModuleId; checkBarcodeModule compares each item's
     * module list against it.
     */
    private int mBarcodeModule; 
    /**
     * Set true only by onSetParameter when a value really changes. It is cleared in initialize, by
     * the DB-complete broadcast and by the discard button, and onBackPressed reads it.
     */
    private boolean mIsChangeProfile = false;
    private JsonManager mJsonManager;
    /**
     * Every setting from the JSON profile, and the list that save and export write. mCurrentDB
     * holds references to these same objects, so edits made through onSetParameter are written
     * here too.
     */
    private ArrayList<SettingListItem> mItemList;
    private ArrayList<SettingListItem> mDefaultItemList;
    /**
     * Type 2 items whose module list includes mBarcodeModule, kept in mItemList order. The indexes
     * createProfile passes to CustomDataManager are positions in this list, not in mItemList.
     */
    private ArrayList<SettingListItem> mCurrentDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.logW("#onCreate");

		// The layout must be set before createTabHost and createBtnPannel, which look up views
		// inside it.
		setContentView(R.layout.activity_bbsetting);
        createTabHost();
        createBtnPannel();
        
        selProfileName = findViewById(R.id.selProfileName);
        myActivity = this;        
	}

    @Override
	protected void onResume() {
		Debug.logW("#onResume");
		// The close request goes out first, before initialize picks the module and the profile is
		// loaded.
		closeBarcode();
        initialize();
        registerReceiver();
        setTabFocus(0);
        // false clears both lists and reloads them from the stored profile; on failure the
        // activity shows a toast and finishes.
        initDBFromProfile(false);
                
        String profileName = getProfileNamePref();
        /* check if profileName is valid or not */
        File profileFile = new File(Constants.PROFILE_FILE_PATH + File.separator + profileName);
        // When the remembered profile file no longer exists, clearing the prefs makes
        // getProfileNamePref fall back to its default "Current profile".
        if(!profileFile.exists()) {
        	SharedPreferences selectedProfileNamePref = getSharedPreferences("SelectedProfileName", MODE_PRIVATE);
        	SharedPreferences.Editor selectedProfileNames = selectedProfileNamePref.edit();
			selectedProfileNames.clear();
			selectedProfileNames.commit();
			Debug.logW("#reset multi profile pref");
			
			profileName = getProfileNamePref();
        }
        
        if(profileName != null) {
        	selProfileName.setText("[ "+ profileName+ " ] is applied.");
        } else {
        	selProfileName.setText("Current profile");
        }
        // Pairs with the END broadcast in onPause, so the two bracket the time the screen is
        // resumed.
        sendBroadcast(new Intent(ACTION_BBSETTINGS_START));
        Debug.logW("onResume#");
		super.onResume();
	}

	@Override
	protected void onPause() {
		sendBroadcast(new Intent(ACTION_BBSETTINGS_END));
		// Registering in onResume and unregistering here keeps the receiver live only while
		// resumed. The mIsRegisterReceiver flag makes repeated calls to either method harmless.
		unregisterReceiver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both singletons are released here; the next onResume rebuilds them through initialize.
		DialogManager.getInstance().destroyAll();
		JsonManager.destroy();
		super.onDestroy();
	}

	private void initialize() {
        mInstance = this;

        String moduleType = "";
        // SDK 27 always gets one fixed type, and above 27 DeviceInfo's model number decides. On 26
        // or below a system property is read, where "1", "2" and "3" each map to a type and any
        // other value leaves CustomDataManager's type as it was.
        if (!DEBUGGING) {
            if (Build.VERSION.SDK_INT > 26) {
                if (Build.VERSION.SDK_INT == 27) {
                    CustomDataManager.getInstance().setModuleType("EM3296");
                } else {
                    /* model 0 uses the EM3296 module */
                    if (DeviceInfo.ModelInfo.getModel() == 0) {
                        CustomDataManager.getInstance().setModuleType("EM3296");
                    } else {
                        CustomDataManager.getInstance().setModuleType("SE4710");
                    }
                }
            } else {
                moduleType = SystemProperties.get("ro.bluebird.barcode.type");
                if(moduleType.equals("1")) {
                    CustomDataManager.getInstance().setModuleType("SE4710");
                } else if(moduleType.equals("2")) {
                    CustomDataManager.getInstance().setModuleType("N6603");
                } else if(moduleType.equals("3")) {
                    CustomDataManager.getInstance().setModuleType("EM3296");
                }
            }
        } else {
            if (DEBUGGING) {
                CustomDataManager.getInstance().setModuleType("EM3296");
            }
        }

        Debug.logD("Barcode module ID: " + moduleType);
        mJsonManager = JsonManager.getInstance();
		mJsonManager.initialize();
        DialogManager.getInstance().initialize(this);
        // Each resume starts a new session with no unsaved changes.
        mIsChangeProfile = false;      
        
        mBaseLayout = findViewById(R.id.listlayout);

        // The handlers passed to the check-save dialog act only when DialogManager reports dialog
        // 0 showing. The save-as handlers act only for dialog 1.
        DialogManager.getInstance().createCheckSaveDialog(mBtn1ClickListener, mBtn2ClickListener, mCancelListener);
        DialogManager.getInstance().createSaveAsDialog(mBtn1ClickListener2, mBtn2ClickListener2, mCancelListener);
	}

	private void closeBarcode() {
		Debug.logD("closeBarcode");
        Intent intent = new Intent();
        intent.setAction(ACTION_BARCODE_REAL_CLOSE);
        // Broadcast with EXTRA_HANDLE 0; onResume sends it before any settings are loaded.
        intent.putExtra("EXTRA_HANDLE", 0);
        sendBroadcast(intent);
    }
    
	@SuppressWarnings("unused")
	private String getVersion() {
		String version = "";
		try {
			 version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}catch (Exception e) {
			 e.printStackTrace();
		}
	    return version;
	}

	private boolean mIsRegisterReceiver = false;
    private static final String ACTION_BARCODE_DB_SETTING_COMPLETE = "kr.co.veldazo.android.bbapi.action.BARCODE_DB_SETTING_COMPLETE";

    private void registerReceiver() {
		if(mIsRegisterReceiver) return;

		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BARCODE_DB_SETTING_COMPLETE);
        registerReceiver(mReceiver, intentFilter);
        mIsRegisterReceiver = true;
	}

	private void unregisterReceiver() {
		if(!mIsRegisterReceiver) return;
		
		unregisterReceiver(mReceiver);
		mIsRegisterReceiver = false;
	}

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent i) {
			// The save button leaves progress shown and itself disabled; this broadcast is what
			// undoes both and marks the profile unchanged.
			if(i.getAction().equals(ACTION_BARCODE_DB_SETTING_COMPLETE)) {
				DialogManager.getInstance().showProgressDialog(false);
				setSaveBtnEnable(true);
                mIsChangeProfile = false;
				showToast(c.getString(R.string.profile_setting_complete), false);
			}
			
		}
	};

    private boolean mIsLastSymbology = false;

    private void createBtnPannel() {
		mProfileSaveBtn = findViewById(R.id.btn_save_init);

		mProfileSaveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled before saving so another tap cannot start a second save while progress
				// shows. The DB-complete receiver or a later list refresh enables it again.
				setSaveBtnEnable(false);
				DialogManager.getInstance().showProgressDialog(true);
				save(false);						
			}
		});

	}

	private void setSaveBtnEnable(boolean isEnable) {
		if(mProfileSaveBtn != null) {
			mProfileSaveBtn.setEnabled(isEnable);
		}
	}

	private void initDBFromProfile(boolean isLoaded) {
		CustomDataManager.getInstance().setIsDataLoadComplete(false);
		
		// true means the caller has already refilled mItemList, as the SD-card import does, so
		// only the filtered list is rebuilt. false clears both lists in place and reloads them
		// from the stored profile.
		if(isLoaded) {
			createProfile();			
			onDataSettingComplete();
		} else {
			if(mItemList == null) {
				mItemList = new ArrayList<SettingListItem>();
			} else {
				mItemList.clear();
			}

			if(mDefaultItemList == null) {
				mDefaultItemList = new ArrayList<SettingListItem>();
			} else {
				mDefaultItemList.clear();
			}

			mJsonManager.checkProfileExist();
			if(mJsonManager.loadFromProfile(mItemList, mDefaultItemList)) {
				createProfile();				
				onDataSettingComplete();
			} else {
				showToast(getString(R.string.failed_to_load), false);
				finish();
			}
		}
	}

	private void onDataSettingComplete() {
		Debug.logD("onDataSettingComplete");
		refreshCurrentList();
	}
    
    private void setTabFocus(int mPrevIndex) {
    	if(mTabHost != null) {
    		// Selects the first tab and scrolls the tab strip back to its left edge.
    		mTabHost.setCurrentTab(0);
    		HorizontalScrollView tabScroll = findViewById(R.id.tabscroll);
    		tabScroll.setScrollX(0);
    	}
    }

    public int getCurrentBarcodeModuleId(String currentModuleType) {
    	// Maps a module-type string to the id used in item module lists. Any string not listed
    	// gets 3; for example, the type set when the system property is "1" is not listed, so it
    	// maps to 3.
    	int moduleId = 3;
        if(currentModuleType.equals("N5600")) {
        	moduleId = 1;
        } else if(currentModuleType.equals("SE950")) {
        	moduleId = 2;
        } else if(currentModuleType.equals("SE4500")) {
        	moduleId = 0;
        } else if(currentModuleType.equals("N6603")) {
        	moduleId = 4;
        } else if(currentModuleType.equals("EM3296")) {
            moduleId = 5;
        } else {
        	moduleId = 3;
        }
        return moduleId;
    }

    private void createProfile() {
    	// Rebuilds mCurrentDB from mItemList, then reinitializes CustomDataManager and feeds it
    	// every entry. It needs mItemList loaded and the module type already set.
    	if(mCurrentDB != null) {
			mCurrentDB.clear();
		}
    	
    	String moduleType = CustomDataManager.getInstance().getModuleType();
    	mBarcodeModule = getCurrentBarcodeModuleId(moduleType);
    	mCurrentDB = new ArrayList<SettingListItem>();

        Debug.logD("module Type : " + moduleType);

        mIsLastSymbology = false;

		for (int i = 0; i < mItemList.size(); i++) {
			SettingListItem settingItem = mItemList.get(i);
			// For example, an item of type 2 with module list "0^5" is kept when mBarcodeModule is
			// 5 and dropped when it is 3.
			if(settingItem.mType == Constants.TYPE_BARCODE) {
				if(checkBarcodeModule(settingItem)) {
					mCurrentDB.add(settingItem);
					Debug.logV("["+i+"]"+settingItem.mName +" / "+settingItem.mIndex);
				}
			}
		}
		
		CustomDataManager.getInstance().initialize();
        //SE4710 only
        if(moduleType.equals("SE4710")) {
        	ArrayList<Integer> wandIndex = new ArrayList<Integer>();
        	wandIndex.add(140);
        	wandIndex.add(141);
        	wandIndex.add(151);
        	
        	for (int i = 0; i < wandIndex.size(); i++) {
        		SettingListItem item = mCurrentDB.get(wandIndex.get(i));
        		CustomDataManager.getInstance().createNewSymbolChild(item);
 			}
        }

		// create barcode data from the Database
		for (int i = 0; i < mCurrentDB.size(); i++) {

			SettingListItem item = mCurrentDB.get(i);

			// symIndex is the mOptionInt1 that switches on the last-symbology flag. It depends on
			// the module, and 500 is used for every other type.
			int symIndex = 500;
			if(moduleType.equals("SE4710"))
				symIndex = 173;
			else if(moduleType.equals("EM3296"))
				symIndex = 172;

			// Once an item whose mOptionInt1 equals symIndex is reached, the flag stays true for
			// that item and every later one. If that item sits at position 40, items 0 to 39 are
			// created with false and 40 onward with true.
			if(!mIsLastSymbology) {
				if(i < mCurrentDB.size()) {
					if(mCurrentDB.get(i).mOptionInt1 == symIndex) {
						mIsLastSymbology = true;
					}
				}
			}
			
			if(item != null) {
				CustomDataManager.getInstance().createBarcodeData(i, item, mIsLastSymbology);
			}
			
			if(i >= mCurrentDB.size() - 1) {
				CustomDataManager.getInstance().setIsDataLoadComplete(true);
			}
		}
	}
	
	private boolean checkBarcodeModule(SettingListItem item) {
		// mOptionStr2 holds module ids joined by '^'. "3" alone matches only module 3, while
		// "0^3^5" matches 0, 3 or 5. Any part that is not an integer makes parseInt throw
		// NumberFormatException.
		String[] moduleIds = item.mOptionStr2.split("\\^");
		
		if(moduleIds.length == 1) {
			if(Integer.parseInt(moduleIds[0]) != mBarcodeModule) {
				return false;
			} else {
				return true;
			}
		}
		
		boolean isSettingModule = false;
		for (int i = 0; i < moduleIds.length; i++) {
			if(Integer.parseInt(moduleIds[i]) == mBarcodeModule) {
				isSettingModule = true;
			}
		}
		
		if(!isSettingModule) {
			return false;
		}
		
		return true;
	}
	
	private void createTabHost() {
		HorizontalScrollView tabScroll = findViewById(R.id.tabscroll); 
		tabScroll.setHorizontalScrollBarEnabled(false); 
		
		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// Each tab's id is its index as a string, which the change listener parses back to an int.
		// The list shown for a tab goes into mBaseLayout rather than into the tab's own content.
		for (int i = 0; i < Constants.TAB_TITLE_NAMES.length; i++) {
			String tabName = Constants.TAB_TITLE_NAMES[i];
			TabHost.TabSpec spec = mTabHost.newTabSpec(String.valueOf(i));
			spec.setIndicator(tabName);
			spec.setContent(new DummyTabContent(getBaseContext()));
			mTabHost.addTab(spec);
		}

		mTabHost.setOnTabChangedListener(mTabChangeListener);
	}
	
	TabHost.OnTabChangeListener mTabChangeListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			int currentTab = Integer.valueOf(tabId);
			// tab 2 shows the custom setting fragment
			if (currentTab != 2) {
				// Leaving tab 2 removes the fragment and empties mBaseLayout, so
				// refreshCurrentList re-adds the setting view. The tab index is stored in
				// CustomDataManager before that refresh.
				if(mUsersetting != null) {
					mBaseLayout.removeAllViews();
					FragmentManager fragmentManager = mInstance.getFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.remove(mUsersetting);
					transaction.commit();
					mUsersetting = null;
				}
				CustomDataManager.getInstance().setCurrentState(currentTab);
				refreshCurrentList();
			} else {
				showCustomSetting();
			}
		}
	};

	private void createSettingView() {
		Debug.logD("create SettingView~");
    	// The view is created once; later calls return here.
    	if(mBarcodeSettingView != null) return;

		mBarcodeSettingView = new SettingView(this);
		mBaseLayout.addView(mBarcodeSettingView);
	}

	Fragment mUsersetting;
    protected static final Fragment mContext = null;

    protected void showCustomSetting() {
		// Emptying mBaseLayout is why refreshCurrentList re-adds the setting view when it finds no
		// children. Save stays disabled while the fragment is shown, until the next refresh
		// enables it.
		mBaseLayout.removeAllViews();
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
        mUsersetting = new CustomSettingDialog();
        
        transaction.add(R.id.listlayout, mUsersetting, "usetsetting");
        transaction.commit();
        setSaveBtnEnable(false);
    }
 
	private void refreshCurrentList() {
    	// The first call only creates and attaches the view, without refreshing or enabling save.
    	// Later calls re-attach the view if it was removed, enable save and refresh its list.
    	if(mBarcodeSettingView == null) {
    		createSettingView();
    	} else {

			if(mBaseLayout.getChildCount() == 0) {
				mBaseLayout.addView(mBarcodeSettingView);
			}
			setSaveBtnEnable(true);
    		mBarcodeSettingView.refreshList();   		
			Debug.logD("Refresh complete");
    	}
	}

	public static void onSetParameter(int type, int paramCode, String value) {
		Debug.logD("onSetParameter type : " + type + " / paramCode : " + paramCode + " / value : " + value);
		// Updates the first mCurrentDB item whose mOptionInt1 equals paramCode and whose value
		// differs, then stops; matching items with an equal value are passed over. It needs
		// mInstance set and mCurrentDB built.
		for (int i = 0; i < mInstance.mCurrentDB.size(); i++) {			
			SettingListItem item = mInstance.mCurrentDB.get(i);
			if(item.mOptionInt1 == paramCode) {
				if(!item.mValue.equals(value)) {
					int tempValue = -1;
					// param 506
					if(paramCode == 506 && value.length() > 0) {
						// 506 is held to 500..10000: "200" becomes "500" and "20000" becomes
						// "10000". A non-numeric string makes parseInt throw, while an empty value
						// skips every clamp and is stored as is.
						tempValue = Integer.parseInt(value);						
						if(tempValue < Constants.MIN_DECODE_TIMEOUT) {
							value = String.valueOf(Constants.MIN_DECODE_TIMEOUT);
						} else if(tempValue > Constants.MAX_DECODE_TIMEOUT) {
							value = String.valueOf(Constants.MAX_DECODE_TIMEOUT);
						}
						Debug.logD("real value : " + value);
					} else if(paramCode == 548 && value.length() > 0){
						// param 548. picklist parameter setting
						if( value.equals("1")) {
							// For 548, "1" is stored as "2" and every other value passes through.
							value = "2";
						}
						Debug.logD("PickList value : " + value);
					}else if(paramCode == 573 && value.length() > 0){
						// param 573. number of multi barcodes to read
						tempValue = Integer.parseInt(value);						
						// 573 is held to 1..10: "0" becomes "1" and "12" becomes "10".
						if(tempValue < Constants.MIN_MULTI_BARCODE_TO_READ) {
							value = String.valueOf(Constants.MIN_MULTI_BARCODE_TO_READ);
						} else if(tempValue > Constants.MAX_MULTI_BARCODE_TO_READ) {
							value = String.valueOf(Constants.MAX_MULTI_BARCODE_TO_READ);
						}
						Debug.logD("multi barcode to read value : " + value);
					}else if(paramCode == 580 && value.length() > 0){
						// param 580. inter character delay
						tempValue = Integer.parseInt(value);
						// 580 is capped at 1000 and has no lower bound; "1500" becomes "1000".
						if(tempValue > Constants.MAX_INTER_CHARACTER_DELAY) {
							value = String.valueOf(Constants.MAX_INTER_CHARACTER_DELAY);
						}
						Debug.logD("inter character delay value : " + value);
					} else if (paramCode == 581 && value.length() > 0) {
						// param 581
						tempValue = Integer.parseInt(value);
						// 581 is capped at 3000 with no lower bound.
						if(tempValue > Constants.MAX_SCAN_INTERVAL_TIME) {
							value = String.valueOf(Constants.MAX_SCAN_INTERVAL_TIME);
						}
						Debug.logD("scan interval time value : " + value);
					}
					item.mValue = value;
					
					// onBackPressed reads this flag and asks before leaving with unsaved edits.
					mInstance.mIsChangeProfile = true;
					break;
				}
			}
		}
	}

	private String getProfilePathPref() {
		// Both prefs live in the "SelectedProfileName" file. After onResume clears it, the path
		// falls back to Constants.PROFILE_FILE_PATH and the name to "Current profile"; null comes
		// back only if reading throws.
		String profilePath = null;
		try {
			SharedPreferences multiProfilePathPref = getSharedPreferences("SelectedProfileName", MODE_PRIVATE);
            profilePath = multiProfilePathPref.getString("ProfilePath", Constants.PROFILE_FILE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return profilePath;	
	}

    private String getProfileNamePref() {
		String savedProfileName = null;
		try {
			SharedPreferences multiProfilePathPref = getSharedPreferences("SelectedProfileName", MODE_PRIVATE);
            savedProfileName = multiProfilePathPref.getString("ProfileName", "Current profile");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedProfileName;	
	}

	@Override
	public void onBackPressed() {
		Debug.logD("onBackPressed mIsChangeProfile : "+ mIsChangeProfile);
		// With unsaved changes, back press shows dialog 0. Its confirm button clears the flag and
		// calls onBackPressed again, which then leaves through super.
		if(mIsChangeProfile) {
            DialogManager.getInstance().showDialog(DialogManager.ID_CHECK_SAVE_DIALOG);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_barcode_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_export_profile_to_sdcard:
				// Exports mItemList, the full list, not the filtered mCurrentDB.
				if (mJsonManager.exportProfileToSdcard(this, mItemList)) {
					showToast("Exported to sdcard", false);
				} else {
					showToast("Failed to export to sdcard", false);
				}
				break;
				
			case R.id.menu_load_profile_from_sdcard:
				if (mJsonManager.loadFromProfileInSdcard(mItemList)) {
					// The SD-card load has already refilled mItemList, so true rebuilds only the
					// filtered list from it.
					initDBFromProfile(true);
					showToast("Load profile from SDCard", false);
				} else {
					showToast("Failed to load from sdcard", false);
				}
				break;
				
			case R.id.menu_set_default_profile:
				String profilePath = getProfilePathPref();
				Debug.logE("=======================================> profilePath =" + profilePath);
				// After the default is restored, the lists are reloaded and the global
				// barcode_enable_switch setting is set to 0. Then the first tab is selected and
				// the result is saved, which also broadcasts the change on success.
				if(mJsonManager.setDefaultCurrentProfile(profilePath)) {
					showToast("Load Default Profile", false);
					mJsonManager.loadFromProfile(mItemList, mDefaultItemList);
					initDBFromProfile(false);

					Settings.Global.putInt(getContentResolver(), "barcode_enable_switch",0);
					Debug.logD("###profilePath : " + profilePath);

					setTabFocus(0);
					save(false);
				} else {
					showToast("Failed to set default", false);
				}
				break;

			case R.id.menu_set_multi_profile:
				// On return from that activity, onResume reloads the profile and checks the stored
				// profile name again.
				startActivity(new Intent(this, ProFileActivity.class));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only saveToProfile's result decides the toast and the BARCODE_SETTING_CHANGED broadcast. The
	 * copy to the preference path is made whenever that path is non-null, whatever the save
	 * returned.
	 */
	private void save(boolean isSaveAs) {
		/* Save to system profile */
		boolean saveSuccess = mJsonManager.saveToProfile(mItemList);

		String profilePath = getProfilePathPref();
		String savedProfileName = getProfileNamePref();
		if(savedProfileName != null) {
			selProfileName.setText("[ "+ savedProfileName+ " ] is applied.");
		}
		if(profilePath != null) {
			/* for Multi Profile */
			mJsonManager.multiProfileToSdcard(mItemList, profilePath);
		}

		if(saveSuccess) {
			sendBroadcast(new Intent("kr.co.veldazo.android.bbapi.action.BARCODE_SETTING_CHANGED"));
			showToast(getString(R.string.save_complete), false);
		} else {
			showToast(getString(R.string.Failed_to_save), false);
		}
	}

	DialogInterface.OnClickListener mBtn1ClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Discard: the flag is cleared first, so the repeated onBackPressed goes straight to
			// super and leaves.
			if(DialogManager.getInstance().getShowingDialog() == DialogManager.ID_CHECK_SAVE_DIALOG) {
                mIsChangeProfile = false;
                onBackPressed();
			}
		}
	};

	DialogInterface.OnClickListener mBtn2ClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Keep editing: the dialog closes and the unsaved flag stays set.
			if(DialogManager.getInstance().getShowingDialog() == DialogManager.ID_CHECK_SAVE_DIALOG) {
                DialogManager.getInstance().hideDialog();
			}
		}
	};

	View.OnClickListener mBtn1ClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(DialogManager.getInstance().getShowingDialog() == DialogManager.ID_SAVEAS_DIALOG) {
                // Only the first input value is used, as the profile name handed to onSaveAsEvent.
                String[] fileName = DialogManager.getInstance().getDialogInputValues();
                for(int i=0; i<fileName.length; i++) {
                    Debug.logD("fileName["+i+"] : "+fileName[i]);
                }
                DialogManager.getInstance().hideDialog();
                onSaveAsEvent(fileName[0]);
			}
		}
	};

	View.OnClickListener mBtn2ClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(DialogManager.getInstance().getShowingDialog() == DialogManager.ID_SAVEAS_DIALOG) {
                Debug.logD("Prefix cancel");
                DialogManager.getInstance().hideDialog();
			}
		}
	};

	DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
            Debug.logD("Dialog cancel id : " + DialogManager.getInstance().getLastShowingDialog());
            DialogManager.getInstance().getLastShowingDialog();
		}
	};

	private void onSaveAsEvent(String profileName) {
		// The name is set in JsonManager before the save runs.
		mJsonManager.setCurrentProfileName(profileName);

        save(true);
	}

    /**
     * Static so any class can show a toast. It uses mInstance as the Context, so it needs
     * initialize to have run.
     */
    public static void showToast(String text, boolean longToast) {
		if(longToast) {
			Toast.makeText(mInstance, text, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mInstance, text, Toast.LENGTH_SHORT).show();
		}
    }

}
