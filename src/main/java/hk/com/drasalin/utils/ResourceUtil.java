/*
 * Picks a bike icon drawable for a compass bearing, with one icon for each 45-degree sector and
 * another for an unknown bearing.
 */
package hk.com.drasalin.utils;

import hk.com.drasalin.R;

public class ResourceUtil {
    /**
     * Dividing the degree values by 45 gives sector indexes 0 through 7, which match the truncated
     * bearing/45 below.
     */
    private static final int DIRECTION_N = 0/45;
    private static final int DIRECTION_NE = 45/45;
    private static final int DIRECTION_E = 90/45;
    private static final int DIRECTION_SE = 135/45;
    private static final int DIRECTION_S = 180/45;
    private static final int DIRECTION_SW = 225/45;
    private static final int DIRECTION_W = 270/45;
    private static final int DIRECTION_NW = 315/45;
    private static final String TAG = "ResourceUtil";


    public static int imageResFromBearing(float newBearing, boolean hasBearing){
        if(!hasBearing) {
            return R.drawable.bike_unknow;
        } else {
            // Truncation makes each sector start at its compass point instead of centring on it:
            // 100 degrees gives 2 (E) and 44.9 gives 0 (N). Bearings of 360 or more, and all
            // negative ones, end up with the N icon through default or case 0.
            int directionCalculated = (int)(newBearing/45);
            switch (directionCalculated) {
                case DIRECTION_NE:
                    return R.drawable.bike_ne_01;
                case DIRECTION_E:
                    return R.drawable.bike_e_01;
                case DIRECTION_SE:
                    return R.drawable.bike_se_01;
                case DIRECTION_S:
                    return R.drawable.bike_s_01;
                case DIRECTION_SW:
                    return R.drawable.bike_sw_01;
                case DIRECTION_W:
                    return R.drawable.bike_w_01;
                case DIRECTION_NW:
                    return R.drawable.bike_nw_01;
                default:
                case DIRECTION_N:
                    return R.drawable.bike_n_01;
            }
        }
    }

}
