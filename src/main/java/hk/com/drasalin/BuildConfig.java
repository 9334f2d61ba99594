package hk.com.drasalin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hk.com.drasalin.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 461;
  public static final String VERSION_NAME = "6.38.461";
  public static final boolean BIKE_AND_ROPE_JUMPING = true;
  public static final boolean ENABLE_FD_CHALLENGE = true;
  public static final boolean LogCatToFile = true;
  public static final String SERVER_URL = "https://server.example/app";
  public static final boolean SKIP_IP_DETECTION = false;
  public static final boolean TESTING_HERO_GAME = false;
  public static final String WEATHER_API_URL = "https://api.worldweatheronline.com/premium/v1/weather.ashx?key=YOUR_WEATHER_API_KEY";
  public static final boolean CLEAR_DATA_AFTER_SYNC = true;
  public static final boolean HKJC = false;
  public static final boolean LAI_YUN = false;
  public static final boolean NEW_UI = true;
  public static final boolean SIMULATE_SYNC_SLEEP_RECS = false;
  public static final boolean TESTING = false;
  public static final String gcmProjectId = "YOUR_GCM_PROJECT_ID";
}
