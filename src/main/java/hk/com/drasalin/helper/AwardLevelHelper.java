/*
 * Maps a star count to a level, a level to its star range, and a level to an animal and a
 * sublevel, then builds drawable names from those numbers and looks them up by name. level() and
 * rangeOfStars() both read STARS_REQUIRED, and animal() and subLevel() split a level into groups
 * of nine. Most drawable lookups fall back to a fixed drawable when a name has no resource.
 */
package hk.com.drasalin.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import hk.com.drasalin.R;

@SuppressLint("DefaultLocale")
public class AwardLevelHelper {

    /**
     * Ascending thresholds, 54 entries in six rows of nine; entry i is the fewest stars that reach
     * level i+1, so the array length is also the top level.
     */
    public static int[] STARS_REQUIRED = {
            0,   4,   7,  11,  15,  20,  25,  31,  37,
            44,  49,  54,  60,  66,  73,  80,  88,  96,
            105, 111, 117, 124, 131, 139, 147, 156, 165,
            175, 182, 190, 198, 206, 215, 224, 234, 244,
            255, 263, 271, 280, 289, 299, 309, 320, 331,
            343, 352, 361, 371, 381, 400, 411, 423, 435
    }; // 9 sublevels per animal
    public static int MAX_STARS = 10000;

    /**
     * Returns the index of the first threshold above stars: 0 stars gives 1, 5 stars gives 2 (5 <
     * 7 at index 2), and 435 or more gives 54. A negative count gives 0.
     */
    public static int level(int stars) {
        for (int i=0; i < STARS_REQUIRED.length; i++) {
            if (stars < STARS_REQUIRED[i]) {
                return i;
            }
        }
        return STARS_REQUIRED.length;
    }

    // range[0]: inclusive lower limit
    // range[1]: inclusive upper limit
    public static int[] rangeOfStars(int level) {
        // Levels below 1 are treated as level 1, so level 0 returns {0, 3}.
        if (level < 1) level = 1;
        // For levels 1 to 53 the upper limit is one below the next threshold, e.g. level 2 gives
        // {4, 6}; level 54 and above give {435, MAX_STARS}.
        if (level < STARS_REQUIRED.length) {
            int[] range = {
                    STARS_REQUIRED[level - 1],
                    STARS_REQUIRED[level] - 1,
            };
            return range;

        } else {
            int[] range = {
                    STARS_REQUIRED[STARS_REQUIRED.length - 1],
                    MAX_STARS,
            };
            return range;
        }
    }

    public static int animal(int level) {
        // Level 9 gives animal 1, level 10 gives 2, level 54 gives 6; division truncates toward
        // zero, so level 0 also gives 1.
        int animal = (level-1)/9 + 1;
        if (animal < 1) animal = 1;
        // Caps the animal at 54 / 9 = 6, so levels past 54 reuse the last animal.
        if (animal > STARS_REQUIRED.length / 9) {
            animal = STARS_REQUIRED.length / 9;
        }
        return animal;
    }

    public static int subLevel(int level) {
        // Level 10 gives 1 and level 18 gives 9; for level 0 or below the remainder is zero or
        // negative, which the clamp turns into 1.
        int subLevel = ((level-1)%9)+1;
        if (subLevel < 1) subLevel = 1;
        return subLevel;
    }

    public static boolean animalIsVideo(int animal) {
        return (animal >= 3);
    }

    /**
     * getIdentifier returns 0 for an unknown name and getDrawable then throws, so a missing animal
     * image becomes s_placeholder_m instead of an error.
     */
    private static Drawable getAnimalDrawable(Context context, String fileFullName) {
        Resources resources = context.getResources();
        Drawable drawable = null;
        try {
            int animalResId = resources.getIdentifier(fileFullName, "drawable", context.getPackageName());
            drawable  = resources.getDrawable(animalResId, context.getTheme());
        } catch (Exception e) {
            e.printStackTrace();
            drawable  = resources.getDrawable(R.drawable.s_placeholder_m, context.getTheme());
        }
        return drawable;
    }

    /**
     * Unlike the drawable getters this has no fallback, so callers get 0 when no such drawable
     * exists.
     */
    public static int getAnimalDrawableResId_High(Context context, int animal, int subLevel) {
        String fileFullName = String.format("lv_%d_%d", animal, subLevel);
        Resources resources = context.getResources();
        return resources.getIdentifier(fileFullName, "drawable", context.getPackageName());
    }

    public static Drawable getAnimalDrawable_High(Context context, int animal, int subLevel) {
        String fileFullName = String.format("lv_%d_%d", animal, subLevel);
        return getAnimalDrawable(context, fileFullName);
    }

    /**
     * Unselected images add an "s_" prefix: animal 2, sublevel 3, unselected gives "s_lv_2_3_m".
     */
    public static Drawable getAnimalDrawable_Medium(Context context, int animal, int subLevel, boolean selected) {
        String fileFullName = String.format("%slv_%d_%d_m", selected ? "" : "s_", animal, subLevel);
        return getAnimalDrawable(context, fileFullName);
    }

    public static Drawable getAnimalDrawable_Small(Context context, int animal, int subLevel) {
        String fileFullName = String.format("lv_%d_%d_s", animal, subLevel);
        return getAnimalDrawable(context, fileFullName);
    }

    public static int getBackgroundDrawableResId(Context context, int bgId) {
        Resources resources = context.getResources();
        String fileFullName = "bg_" + bgId;
        return resources.getIdentifier(fileFullName, "drawable", context.getPackageName());
    }

    /**
     * An unknown bgId yields id 0, which makes getDrawable throw and selects bg_1.
     */
    public static Drawable getBackgroundDrawble(Context context, int bgId) {
        Resources resources = context.getResources();
        Drawable bg = null;
        try {
            bg = resources.getDrawable(getBackgroundDrawableResId(context, bgId), context.getTheme());
        } catch (Exception e) {
            e.printStackTrace();
            bg = resources.getDrawable(R.drawable.bg_1, context.getTheme());
        }
        return bg;
    }

    public static Drawable getMedalDrawable(Context context, int animal) {
        Resources resources = context.getResources();
        String fileFullName = "medal" + animal;

        Drawable medal = null;
        try {
            int animalResId = resources.getIdentifier(fileFullName, "drawable", context.getPackageName());
            medal = resources.getDrawable(animalResId, context.getTheme());
        } catch (Exception e) {
            e.printStackTrace();
            medal = resources.getDrawable(R.drawable.medal1, context.getTheme());
        }
        return medal;
    }

    public static Drawable getTrainingGifDrawable(Context context, int trainingId) {
        Resources resources = context.getResources();
        Drawable action = null;
        try {
            int resId = resources.getIdentifier("ai_sport_move" + trainingId, "drawable", context.getPackageName());
            action = resources.getDrawable(resId, context.getTheme());
        } catch (Exception e) {
            e.printStackTrace();
            action = resources.getDrawable(R.drawable.ai_sport_move1, context.getTheme());
        }
        return action;
    }
}
