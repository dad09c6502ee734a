/*
 * Reports the device's hardware model and optional features by reading Android system properties
 * on every call, with nothing cached. ModelInfo turns the numeric model property and the type
 * string into model and region checks. The outer methods turn single feature properties into
 * booleans, and the composite checks (camera, network, RF) OR those single checks together.
 * Because each call rereads the properties, results always reflect the current property values.
 */
package com.veldazo.system.hardware;

import android.os.SystemProperties;

public class DeviceInfo {

    /**
     * Model codes are compared with the integer in the hardware model property; ERROR equals the
     * -1 that getModel returns when that property is not set.
     */
    public static class ModelInfo{
        public static final int ERROR = -1;
        public static final int RT080 = 0;
        public static final int EF501 = 1 ;
        public static final int RP350 = 2 ;
        public static final int EF401 = 3 ;
        public static final int EF501_APQ = 4 ;
        public static final int EF501_MIMO = 5;
        public static final int VF550 = 6 ;
        public static final int EF401_APQ = 7 ;
        public static final int HF550 = 8;

        public static int getModel(){
            return SystemProperties.getInt("ro.vendor.bluebird.hardware.model", ERROR);
        }

        public static String getBoard(){
            return SystemProperties.get("ro.vendor.bluebird.hardware.board", "");
        }

        public static String getType(){
            return SystemProperties.get("ro.vendor.bluebird.hardware.type", "");
        }

        public static String getExtend(){
            return SystemProperties.get("persist.vendor.bluebird.hardware.ext", "");
        }

        /**
         * Rereads the model property for each comparison; true for exactly four codes: VF550,
         * EF501_APQ, EF401_APQ and HF550.
         */
        public static boolean isAPQModel(){
            return ((getModel() == VF550) || (getModel() == EF501_APQ) || (getModel() == EF401_APQ) || (getModel() == HF550));
        }
        /**
         * Only EF501 and EF401 can yield true, when the type property equals "a" ignoring case;
         * every other model, including ERROR, falls through to false. Example: model 3 with type
         * "A" gives true.
         */
        public static boolean isSKT(){
            switch (getModel()){
                case ModelInfo.EF501: return getType().equalsIgnoreCase("a");
                case ModelInfo.EF401: return getType().equalsIgnoreCase("a");
                case ModelInfo.VF550:
                case ModelInfo.HF550:
                    return false;
            }
            return false;
        }

        /**
         * Same shape as isSKT, but matches type "b" on EF501 or EF401.
         */
        public static boolean isLGU(){
            switch (getModel()){
                case ModelInfo.EF501: return getType().equalsIgnoreCase("b");
                case ModelInfo.EF401: return getType().equalsIgnoreCase("b");
                case ModelInfo.VF550:
                case ModelInfo.HF550:
                    return false;
            }
            return false;
        }

        /**
         * Same shape as isSKT, but matches type "c" on EF501 or EF401.
         */
        public static boolean isKT(){
            switch (getModel()){
                case ModelInfo.EF501: return getType().equalsIgnoreCase("c");
                case ModelInfo.EF401: return getType().equalsIgnoreCase("c");
                case ModelInfo.VF550:
                case ModelInfo.HF550:
                    return false;
            }
            return false;
        }

        /**
         * Since the three checks match different type letters, at most one of them is true for a
         * given device.
         */
        public static boolean isKorea(){
            return isSKT() || isKT() || isLGU();
        }
    }


    /**
     * Any nonzero value counts here, while sam and nfc need exactly 1; a value of 2 reads as
     * supported for barcode but not for sam. A missing property defaults to 0, meaning
     * unsupported.
     */
    public static boolean isSupportBarcode(){
        return SystemProperties.getInt("ro.vendor.bluebird.barcode", 0) != 0;
    }

    public static boolean isSupportSam(){
        return SystemProperties.getInt("ro.vendor.bluebird.sam", 0) == 1;
    }

    public static boolean isSupportNfc(){
        return SystemProperties.getInt("ro.vendor.bluebird.nfc", 0) == 1;
    }

    /**
     * Defaults to 1, so a missing property means supported; only an explicit value other than 1
     * turns it off.
     */
    public static boolean isSupportGps(){
        return SystemProperties.getInt("ro.vendor.bluebird.gps", 1) == 1;
    }

    public static boolean isSupportModem(){
        return SystemProperties.getInt("ro.vendor.bluebird.modem", 1) == 1;
    }

    /**
     * A camera is considered present when its type property holds anything other than "/"; the "/"
     * default makes a missing property mean no camera.
     */
    public static boolean isSupportRearCamera(){
        return !SystemProperties.get("ro.vendor.bluebird.rearcam.type", "/").equals("/");
    }

    public static boolean isSupportFrontCamera(){
        return !SystemProperties.get("ro.vendor.bluebird.frontcam.type", "/").equals("/");
    }

    public static boolean isSupportCamera(){
        return DeviceInfo.isSupportRearCamera() || DeviceInfo.isSupportFrontCamera();
    }

    public static boolean isSupportWifi(){
        return SystemProperties.getInt("ro.vendor.bluebird.wifi", 1) == 1;
    }

    public static boolean isSupportBluetooth(){
        return SystemProperties.getInt("ro.vendor.bluebird.bluetooth", 1) == 1;
    }

    public static boolean isSupportNetwork(){
        return isSupportModem() || isSupportWifi();
    }

    public static boolean isSupportRF(){
        return isSupportNetwork() || isSupportGps() || isSupportNfc() || isSupportBluetooth();
    }

    public static boolean isSupportMIC(){
        return SystemProperties.getInt("ro.vendor.bluebird.mic", 1) == 1;
    }

    /**
     * Unlike isAPQModel, this set includes plain EF501 but not EF401, so the two checks are not
     * interchangeable.
     */
    public static boolean isOemWifi(){

        return (ModelInfo.getModel() == ModelInfo.VF550 || ModelInfo.getModel() == ModelInfo.EF501 || ModelInfo.getModel() == ModelInfo.EF501_APQ || ModelInfo.getModel() == ModelInfo.EF401_APQ || ModelInfo.getModel() == ModelInfo.HF550);
    }

}
