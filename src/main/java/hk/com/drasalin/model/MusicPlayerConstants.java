/*
 * Shared keys and ids for the music player: broadcast action names with their extra keys, the
 * picker request code and its result key, the preference file with its saved-index key, and a
 * notification id.
 */
package hk.com.drasalin.model;

public class MusicPlayerConstants {
    public final static String ACTION_PLAYER_STATE_CHANGED = "playstatechanged";
    public final static String EXTRA_PLAYING = "newstate";
    public final static String ACTION_SONG_CHANGED = "songChanged";
    public final static String EXTRA_SONG = "song";
    public final static String ACTION_SONG_LIST_CHANGED = "songlistChanged";
    public final static String EXTRA_IS_LIST_EMPTY = "empty?";
    public static final int PICKER_REQUEST = 36;
    public final static String PICKER_SELECTION_KEY = "selection";
    /**
     * Name of the one preference file that MusicPlayerPreferences opens, both for the saved song
     * selection and for the current song index.
     */
    public final static String MUSIC_PLAYER_PREFERENCE = "playerpref";
    public final static String PLAYER_CURRENT_INDEX_KEY = "currentindexkey";
    public static final int NOTIF_ID = 32;
}
