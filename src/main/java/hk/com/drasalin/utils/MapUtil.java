/*
 * Decides which map provider the app uses from the stored PersonalInfo map setting, and falls back
 * to a region check.
 */
package hk.com.drasalin.utils;

import android.util.Log;

import hk.com.drasalin.database.PersonalInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MapUtil {
    private static final String TAG = "MapUtil";

    public static final String GAODE_MAP_TAG = "Gaode_Map";
    public static final String GOOGLE_MAP_TAG = "Google_Map";

    @Retention(RetentionPolicy.SOURCE)
    public @interface mapChoice {}

    public static final int USING_GOOGLE_MAP = 0;
    public static final int USING_GAODE_MAP = 1;

    @mapChoice
    public static int getMapChoice(){
        // mapSetting 1 gives USING_GOOGLE_MAP and 2 gives USING_GAODE_MAP. For 0, and for any
        // other value after it is logged and falls through, USING_GAODE_MAP is chosen when
        // Util.isCN() is true and USING_GOOGLE_MAP otherwise.
        int mapSetting = PersonalInfo.getPersonInfo().mapSetting;
        switch(mapSetting){
            case 1:
                return USING_GOOGLE_MAP;

            case 2:
                return USING_GAODE_MAP;

            default:
                Log.e(TAG, "getMapChoice: invalid PersonalInfo mapSetting " + mapSetting);
                //no break
            case 0:
                if(Util.isCN()){
                    return USING_GAODE_MAP;
                }else{
                    return USING_GOOGLE_MAP;
                }
        }
    }
}
