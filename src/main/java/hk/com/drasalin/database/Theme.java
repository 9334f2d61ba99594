/*
 * Defines the stored theme catalogue: each Theme is an ActiveAndroid row in table "theme" holding
 * a display name, a numeric type, a mode (sports or sleep), a background image suffix and four
 * colour strings. Every theme is written as two rows, one per mode, and getThemeByType picks one
 * row by the pair of type and mode. prepareThemesIfNeed fills the table only when it is empty, by
 * calling a fixed sequence of private save methods that build and save rows one at a time.
 * Separately, getCustomThemeFile and initCustomThemePlaceholder manage a placeholder image in the
 * app's private storage and set a shared flag in Util when they write it.
 */
package hk.com.drasalin.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import hk.com.drasalin.R;
import hk.com.drasalin.utils.ImageUtils;
import hk.com.drasalin.utils.Util;

import java.io.File;
import java.util.Date;
import java.util.List;

@Table(name = "theme")
public class Theme extends Model {

	private static final String TAG = "Theme";

	/**
	 * Joined with a suffix it spells a drawable name: "activity_bg" + "_album_placeholder" gives
	 * activity_bg_album_placeholder, the resource decoded in initCustomThemePlaceholder.
	 */
	public static final String DEFAULT_BG_IMAGE_PREFIX = "activity_bg";
	/**
	 * File name with no extension inside the private "archon" directory; the same string goes to
	 * ImageUtils.saveToInternalStorage, with "png" passed as a separate argument.
	 */
	public static final String FILENAME_CUSTOM_THEME_PLACEHOLDER = "custom_theme_placeholder";

	/**
	 * Stored in theme_mode; each seeded theme has one row for each of these values, so a lookup
	 * needs both the type and one mode.
	 */
	public static final int MODE_SPORTS = 0;
	public static final int MODE_SLEEP = 1;

	/**
	 * Values stored in theme_type. The older types run from 0 to 11, and the themes saved by
	 * saveNewThemes_20220513 use 100 to 109, except Dog, which keeps 1.
	 */
	public static final int THEME_MOUNTAIN = 0;
	public static final int THEME_DOG = 1;
	public static final int THEME_HERO = 2;
	public static final int THEME_LAKE = 3;
	public static final int THEME_NIGHT = 4;
	public static final int THEME_FLOWER = 5;
	public static final int THEME_KITTEN = 6;
	public static final int THEME_PUPPY = 7;
	public static final int THEME_CITY = 8;
	public static final int THEME_POCARI = 9;
	public static final int THEME_POW_CULT = 10;
	public static final int THEME_AMAZING_SNOW = 11;
	public static final int THEME_HKJC = 1;
	public static final int THEME_CUSTOM = 100;

	public static final int THEME_BALLOON = 101;
	public static final int THEME_MOUNTAIN_3 = 102;
	public static final int THEME_COASTLINE_3 = 103;
	public static final int THEME_FRUIT = 104;
	public static final int THEME_VEGETABLE_2 = 105;
	public static final int THEME_DOG_AND_CAT_2 = 106;
	public static final int THEME_CAT_2 = 107;
	public static final int THEME_BEACH = 108;
	public static final int THEME_FLOWER_3 = 109;

	/**
	 * Display names repeat across constants (three hold "Mountain", and "City", "Lake", "Flowers"
	 * and "Coastline" each appear twice), so a name does not identify a theme; the lookup here
	 * goes by theme_type.
	 */
	public static final String NAME_THEME_MOUNTAIN = "Mountain";
	public static final String NAME_THEME_DOG = "Dog";
	public static final String NAME_THEME_CITY = "City";
	public static final String NAME_THEME_CITY_2 = "City";
	public static final String NAME_THEME_HERO = "HERO";
	public static final String NAME_THEME_LAKE = "Lake";
	public static final String NAME_THEME_LAKE_2 = "Lake";
	public static final String NAME_THEME_NIGHT = "Night";
	public static final String NAME_THEME_FLOWER = "Flower";
	public static final String NAME_THEME_FLOWER_2 = "Flowers";
	public static final String NAME_THEME_FLOWER_3 = "Flowers";
	public static final String NAME_THEME_KITTEN = "Kitten";
	public static final String NAME_THEME_PUPPY = "Puppy";
	public static final String NAME_THEME_VEGETABLE_2 = "Vegetable";
	public static final String NAME_THEME_MOUNTAIN_2 = "Mountain";
	public static final String NAME_THEME_MOUNTAIN_3 = "Mountain";
	public static final String NAME_THEME_COASTLINE_2 = "Coastline";
	public static final String NAME_THEME_COASTLINE_3 = "Coastline";
	public static final String NAME_THEME_FRUIT = "Fruit";
	public static final String NAME_THEME_RECIPE_2 = "Recipe";
	public static final String NAME_THEME_POCARI = "Pocari";
	public static final String NAME_THEME_POW_CULT = "Powered By Cult";
	public static final String NAME_THEME_AMAZING_SNOW = "Amazing Snow In Asia";
	public static final String NAME_THEME_HKJC = "HKJC";
	public static final String NAME_THEME_CUSTOM = "Select from album";

	public static final String NAME_THEME_BALLOON = "Balloon";
	public static final String NAME_THEME_DOG_AND_CAT_2 = "Dog and Cat";
	public static final String NAME_THEME_CAT_2 = "Cat";
	public static final String NAME_THEME_BEACH = "Beach";

	/**
	 * Each value lands in image_name_suffix. Hero and HKJC have separate sports and sleep
	 * suffixes, City's two mode constants hold the same "_city", and every other theme uses one
	 * suffix for both modes.
	 */
	public static final String IMAGE_NAME_SUFFIX_THEME_DOG = "_dog";
	public static final String IMAGE_NAME_SUFFIX_THEME_CITY_SLEEP = "_city";
	public static final String IMAGE_NAME_SUFFIX_THEME_CITY_SPORTS = "_city";
	public static final String IMAGE_NAME_SUFFIX_THEME_CITY_2 = "_city2";
	public static final String IMAGE_NAME_SUFFIX_THEME_HERO_SPORTS = "_hero_hua_sports";
	public static final String IMAGE_NAME_SUFFIX_THEME_HERO_SLEEP = "_hero_hua_sleep";
	public static final String IMAGE_NAME_SUFFIX_THEME_LAKE = "_lake";
	public static final String IMAGE_NAME_SUFFIX_THEME_LAKE_2 = "_lake2";
	public static final String IMAGE_NAME_SUFFIX_THEME_NIGHT = "_night";
	public static final String IMAGE_NAME_SUFFIX_THEME_FLOWER = "_flower";
	public static final String IMAGE_NAME_SUFFIX_THEME_FLOWER_2 = "_flowers2";
	public static final String IMAGE_NAME_SUFFIX_THEME_FLOWER_3 = "_flowers3";
	public static final String IMAGE_NAME_SUFFIX_THEME_KITTEN = "_kitten";
	public static final String IMAGE_NAME_SUFFIX_THEME_MOUNTAIN = "_mountain";
	public static final String IMAGE_NAME_SUFFIX_THEME_MOUNTAIN_2 = "_mountain2";
	public static final String IMAGE_NAME_SUFFIX_THEME_MOUNTAIN_3 = "_mountain3";
	public static final String IMAGE_NAME_SUFFIX_THEME_PUPPY = "_puppy";
	public static final String IMAGE_NAME_SUFFIX_THEME_VEGETABLE_2 = "_vegetable2";
	public static final String IMAGE_NAME_SUFFIX_THEME_COASTLINE_2 = "_coastline2";
	public static final String IMAGE_NAME_SUFFIX_THEME_COASTLINE_3 = "_coastline3";
	public static final String IMAGE_NAME_SUFFIX_THEME_FRUIT = "_fruit";
	public static final String IMAGE_NAME_SUFFIX_THEME_RECIPE_2 = "_recipe2";
	public static final String IMAGE_NAME_SUFFIX_THEME_POCARI = "_pocari";
	public static final String IMAGE_NAME_SUFFIX_THEME_POW_CULT = "_pow_cult";
	public static final String IMAGE_NAME_SUFFIX_THEME_AMAZING_SNOW = "_amazing_snow";
	public static final String IMAGE_NAME_SUFFIX_THEME_HKJC_SPORTS = "_horse_racing_sports";
	public static final String IMAGE_NAME_SUFFIX_THEME_HKJC_SLEEP = "_horse_racing_sleep";
	public static final String IMAGE_NAME_SUFFIX_THEME_CUSTOM = "_album_placeholder";

	public static final String IMAGE_NAME_SUFFIX_THEME_BALLOON = "_balloon";
	public static final String IMAGE_NAME_SUFFIX_THEME_BEACH = "_beach";
	public static final String IMAGE_NAME_SUFFIX_THEME_DOG_AND_CAT_2 = "_dog_and_cat2";
	public static final String IMAGE_NAME_SUFFIX_THEME_CAT_2 = "_cat2";
	
	/**
	 * Colours are "#RRGGBB" strings saved as text. For HKJC, Hero and City the sports and sleep
	 * values are equal, though each mode row is assigned from its own constant.
	 */
	public static final String TEXT_COLOR_THEME_HKJC_SPORTS = "#006934";
	public static final String TEXT_COLOR_THEME_HKJC_SLEEP = "#006934";

	public static final String TEXT_COLOR_THEME_HERO_SPORTS = "#C30D23";
	public static final String TEXT_COLOR_THEME_HERO_SLEEP = "#C30D23";

	public static final String TEXT_COLOR_THEME_CITY_SPORTS = "#9FA0A0";
	public static final String TEXT_COLOR_THEME_CITY_SLEEP = "#9FA0A0";

	public static final String GRAPH_COLOR_1_THEME_HKJC_SPORTS = "#DBC9B2";
	public static final String GRAPH_COLOR_2_THEME_HKJC_SPORTS = "#C9A063";
	public static final String GRAPH_COLOR_3_THEME_HKJC_SPORTS = "#7F4F21";
	public static final String GRAPH_COLOR_1_THEME_HKJC_SLEEP = "#DBC9B2";
	public static final String GRAPH_COLOR_2_THEME_HKJC_SLEEP = "#C9A063";
	public static final String GRAPH_COLOR_3_THEME_HKJC_SLEEP = "#7F4F21";

	public static final String GRAPH_COLOR_1_THEME_HERO_SPORTS = "#FFD399";
	public static final String GRAPH_COLOR_2_THEME_HERO_SPORTS = "#F39800";
	public static final String GRAPH_COLOR_3_THEME_HERO_SPORTS = "#AA5D00";
	public static final String GRAPH_COLOR_1_THEME_HERO_SLEEP = "#FFD399";
	public static final String GRAPH_COLOR_2_THEME_HERO_SLEEP = "#F39800";
	public static final String GRAPH_COLOR_3_THEME_HERO_SLEEP = "#AA5D00";

	/**
	 * The City set is also the one most save methods borrow, including every row made by
	 * saveNewThemes_20220513; only the HKJC and Hero methods use other colours.
	 */
	public static final String GRAPH_COLOR_1_THEME_CITY_SPORTS = "#ABE1FF";
	public static final String GRAPH_COLOR_2_THEME_CITY_SPORTS = "#2EA7E0";
	public static final String GRAPH_COLOR_3_THEME_CITY_SPORTS = "#0079A8";
	public static final String GRAPH_COLOR_1_THEME_CITY_SLEEP = "#ABE1FF";
	public static final String GRAPH_COLOR_2_THEME_CITY_SLEEP = "#2EA7E0";
	public static final String GRAPH_COLOR_3_THEME_CITY_SLEEP = "#0079A8";

	@Column(name = "name")
	public String name;

	/**
	 * Matched, together with theme_mode, by the query in getThemeByType.
	 */
	@Column(name = "theme_type")
	public int theme_type;

	/**
	 * The Java field is themeMode but the column is theme_mode, and the query string has to use
	 * the column name.
	 */
	@Column(name = "theme_mode")
	public int themeMode;

	/**
	 * Holds only the suffix, starting with an underscore, such as "_lake"; the "activity_bg"
	 * prefix is not stored.
	 */
	@Column(name = "image_name_suffix")
	public String image_name_suffix;

	@Column(name = "text_color")
	public String text_color;

	@Column(name = "graph_color_1")
	public String graph_color_1;

	@Column(name = "graph_color_2")
	public String graph_color_2;

	@Column(name = "graph_color_3")
	public String graph_color_3;

	/**
	 * Neither date column is assigned anywhere in this class, the seeding methods included.
	 */
	@Column(name = "created_at")
	public Date created_at;

	@Column(name = "updated_at")
	public Date updated_at;

	/**
	 * ActiveAndroid builds the objects for rows it reads through this no-argument constructor, and
	 * the save methods use it before filling fields by hand.
	 */
	public Theme() {
		super();
	}

	/**
	 * Filters on both columns and returns a single Theme. For each type that prepareThemesIfNeed
	 * saves there is exactly one row per mode, so (THEME_POCARI, MODE_SLEEP) = (9, 1) selects just
	 * the Pocari sleep row.
	 */
	public static Theme getThemeByType(int theme_type, int theme_mode) {
		return new Select().from(Theme.class).where("theme_type = ?", Integer.valueOf(theme_type)).and("theme_mode = ?", Integer.valueOf(theme_mode)).executeSingle();
	}

	public static File getCustomThemeFile(Context context) {
		// getDir creates the "archon" directory if needed (Android places it as app_archon under
		// the app's data directory), but no file is created here, so callers test exists() as
		// initCustomThemePlaceholder does.
		ContextWrapper cw = new ContextWrapper(context);
		File dir = cw.getDir("archon", Context.MODE_PRIVATE);
		File customThemePlaceholderFile = new File(dir, FILENAME_CUSTOM_THEME_PLACEHOLDER);
		return customThemePlaceholderFile;
	}

	public static void initCustomThemePlaceholder(Context context, boolean isForce) {
		// The resource is decoded on every call, even when the file already exists and nothing
		// gets written.
		Bitmap customThemePlaceHolderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.activity_bg_album_placeholder);
		// isForce overwrites an existing placeholder; without it the write happens only when the
		// file is absent, as on first run or after it was deleted.
		if (isForce || !getCustomThemeFile(context).exists()) {
			ImageUtils.saveToInternalStorage(context, customThemePlaceHolderBitmap, FILENAME_CUSTOM_THEME_PLACEHOLDER, "png");
			// The static flag is set only when a write took place and is never cleared in this
			// class.
			Util.isUpdatedCustomThemeImage = true;
		}
	}

	/**
	 * Seeds only when the table has no rows at all: a single existing row of any type skips every
	 * save call. All rows are loaded just to read the list size.
	 */
	public static void prepareThemesIfNeed() {
		List<Theme> themes = new Select().from(Theme.class).execute();
		if (themes.size() == 0) {

			// The calls run in this order and insert 2 + 2 + 2 + 22 = 28 rows, each saved on its
			// own with no surrounding transaction.
			savePocariTheme();
			savePowCultTheme();
			saveAmazingSnowTheme();
			saveNewThemes_20220513();
		}
	}

	/**
	 * Saves the Amazing Snow pair, type 11, one sports and one sleep row, both with
	 * "_amazing_snow" and the City colours.
	 */
	private static void saveAmazingSnowTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_AMAZING_SNOW;
		theme.theme_type = THEME_AMAZING_SNOW;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_AMAZING_SNOW;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_AMAZING_SNOW;
		theme.theme_type = THEME_AMAZING_SNOW;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_AMAZING_SNOW;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}

	/**
	 * Saves a City pair of type 8, with the suffix "_city" for both modes and the City colours.
	 */
	private static void saveCityTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_CITY;
		theme.theme_type = THEME_CITY;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_CITY_SPORTS;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_CITY;
		theme.theme_type = THEME_CITY;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_CITY_SLEEP;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}

	/**
	 * Saves a Flower pair of type 5, with "_flower" for both modes and the City colours.
	 */
	private static void saveFlowerTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_FLOWER;
		theme.theme_type = THEME_FLOWER;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_FLOWER;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_FLOWER;
		theme.theme_type = THEME_FLOWER;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_FLOWER;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}

	/**
	 * One of the two pairs with mode-specific suffixes ("_horse_racing_sports" and
	 * "_horse_racing_sleep") and colours from its own HKJC constants; both rows carry type 1.
	 */
	private static void saveHKJCTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_HKJC;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_HKJC_SPORTS;
		theme.theme_type = THEME_HKJC;
		theme.themeMode = MODE_SPORTS;
		theme.text_color = TEXT_COLOR_THEME_HKJC_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_HKJC_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_HKJC_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_HKJC_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_HKJC;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_HKJC_SLEEP;
		theme.theme_type = THEME_HKJC;
		theme.themeMode = MODE_SLEEP;
		theme.text_color = TEXT_COLOR_THEME_HKJC_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_HKJC_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_HKJC_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_HKJC_SLEEP;
		theme.save();
	}

	/**
	 * Saves the Hero pair of type 2 with separate suffixes "_hero_hua_sports" and
	 * "_hero_hua_sleep" and the HERO text and graph colours.
	 */
	private static void saveHeroTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_HERO;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_HERO_SPORTS;
		theme.theme_type = THEME_HERO;
		theme.themeMode = MODE_SPORTS;
		theme.text_color = TEXT_COLOR_THEME_HERO_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_HERO_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_HERO_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_HERO_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_HERO;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_HERO_SLEEP;
		theme.theme_type = THEME_HERO;
		theme.themeMode = MODE_SLEEP;
		theme.text_color = TEXT_COLOR_THEME_HERO_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_HERO_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_HERO_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_HERO_SLEEP;
		theme.save();
	}

	/**
	 * Saves a Kitten pair of type 6, with "_kitten" for both modes and the City colours.
	 */
	private static void saveKittenTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_KITTEN;
		theme.theme_type = THEME_KITTEN;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_KITTEN;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_KITTEN;
		theme.theme_type = THEME_KITTEN;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_KITTEN;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}

	/**
	 * Saves a Lake pair of type 3, with "_lake" for both modes and the City colours.
	 */
	private static void saveLakeTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_LAKE;
		theme.theme_type = THEME_LAKE;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_LAKE;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_LAKE;
		theme.theme_type = THEME_LAKE;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_LAKE;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}

	/**
	 * Saves a Mountain pair of type 0, with "_mountain" for both modes and the City colours.
	 */
	private static void saveMountainTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_MOUNTAIN;
		theme.theme_type = THEME_MOUNTAIN;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_MOUNTAIN;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_MOUNTAIN;
		theme.theme_type = THEME_MOUNTAIN;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_MOUNTAIN;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}

	/**
	 * Saves the 11 themes described by the three parallel arrays as 22 rows, a sports and a sleep
	 * row per index. Entry i of each array must describe the same theme: i = 0 gives "Select from
	 * album", 100 and "_album_placeholder", and i = 10 gives "Dog", 1 and "_dog".
	 */
	private static void saveNewThemes_20220513() {
		Theme theme;

		String[] themeNames = new String[] { NAME_THEME_CUSTOM, NAME_THEME_BALLOON, NAME_THEME_MOUNTAIN_3, NAME_THEME_COASTLINE_3, NAME_THEME_FRUIT, NAME_THEME_VEGETABLE_2, NAME_THEME_DOG_AND_CAT_2, NAME_THEME_CAT_2, NAME_THEME_BEACH, NAME_THEME_FLOWER_3, NAME_THEME_DOG,
		};

		int[] themeTypes = new int[] { THEME_CUSTOM, THEME_BALLOON, THEME_MOUNTAIN_3, THEME_COASTLINE_3, THEME_FRUIT, THEME_VEGETABLE_2, THEME_DOG_AND_CAT_2, THEME_CAT_2, THEME_BEACH, THEME_FLOWER_3, THEME_DOG,
		};

		String[] image_name_suffixs = new String[] { IMAGE_NAME_SUFFIX_THEME_CUSTOM, IMAGE_NAME_SUFFIX_THEME_BALLOON, IMAGE_NAME_SUFFIX_THEME_MOUNTAIN_3, IMAGE_NAME_SUFFIX_THEME_COASTLINE_3, IMAGE_NAME_SUFFIX_THEME_FRUIT, IMAGE_NAME_SUFFIX_THEME_VEGETABLE_2, IMAGE_NAME_SUFFIX_THEME_DOG_AND_CAT_2, IMAGE_NAME_SUFFIX_THEME_CAT_2, IMAGE_NAME_SUFFIX_THEME_BEACH, IMAGE_NAME_SUFFIX_THEME_FLOWER_3, IMAGE_NAME_SUFFIX_THEME_DOG,
		};

		// Hard-coded to the array length. Adding a theme means extending all three arrays and this
		// count together, and a count larger than any array throws ArrayIndexOutOfBoundsException.
		int size = 11;
		for (int i = 0; i < size; i++) {

			// A new Theme is made for each row because calling save again on an object that
			// already has a row id updates that row instead of inserting a second one.
			theme = new Theme();
			theme.name = themeNames[i];
			theme.theme_type = themeTypes[i];
			theme.themeMode = MODE_SPORTS;
			theme.image_name_suffix = image_name_suffixs[i];
			theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
			theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
			theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
			theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
			theme.save();

			theme = new Theme();
			theme.name = themeNames[i];
			theme.theme_type = themeTypes[i];
			theme.themeMode = MODE_SLEEP;
			theme.image_name_suffix = image_name_suffixs[i];
			theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
			theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
			theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
			theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
			theme.save();
		}
	}

	/**
	 * Saves a Night pair of type 4, with "_night" for both modes and the City colours.
	 */
	private static void saveNightTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_NIGHT;
		theme.theme_type = THEME_NIGHT;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_NIGHT;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_NIGHT;
		theme.theme_type = THEME_NIGHT;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_NIGHT;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}

	/**
	 * Saves the Pocari pair of type 9, first of the seeded themes, with "_pocari" for both modes
	 * and the City colours.
	 */
	private static void savePocariTheme() {
		Theme theme;
		theme = new Theme();
		theme.name = NAME_THEME_POCARI;
		theme.theme_type = THEME_POCARI;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_POCARI;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_POCARI;
		theme.theme_type = THEME_POCARI;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_POCARI;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}

	/**
	 * Saves the Powered By Cult pair of type 10, with "_pow_cult" for both modes and the City
	 * colours.
	 */
	private static void savePowCultTheme() {
		Theme theme = new Theme();
		theme.name = NAME_THEME_POW_CULT;
		theme.theme_type = THEME_POW_CULT;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_POW_CULT;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_POW_CULT;
		theme.theme_type = THEME_POW_CULT;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_POW_CULT;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}

	/**
	 * Saves a Puppy pair of type 7, with "_puppy" for both modes and the City colours.
	 */
	private static void savePuppyTheme() {
		Theme theme;
		theme = new Theme();
		theme.name = NAME_THEME_PUPPY;
		theme.theme_type = THEME_PUPPY;
		theme.themeMode = MODE_SPORTS;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_PUPPY;
		theme.text_color = TEXT_COLOR_THEME_CITY_SPORTS;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SPORTS;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SPORTS;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SPORTS;
		theme.save();

		theme = new Theme();
		theme.name = NAME_THEME_PUPPY;
		theme.theme_type = THEME_PUPPY;
		theme.themeMode = MODE_SLEEP;
		theme.image_name_suffix = IMAGE_NAME_SUFFIX_THEME_PUPPY;
		theme.text_color = TEXT_COLOR_THEME_CITY_SLEEP;
		theme.graph_color_1 = GRAPH_COLOR_1_THEME_CITY_SLEEP;
		theme.graph_color_2 = GRAPH_COLOR_2_THEME_CITY_SLEEP;
		theme.graph_color_3 = GRAPH_COLOR_3_THEME_CITY_SLEEP;
		theme.save();
	}
}
