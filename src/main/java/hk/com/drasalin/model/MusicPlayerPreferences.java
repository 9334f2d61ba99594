/*
 * Persists the music player's chosen song list and its current song index in one private
 * preference file. The single instance is built lazily by the synchronized getInstance and keeps
 * the first Context it receives. Each call looks up the file again and commits synchronously. The
 * song list is stored as one Gson JSON string.
 */
package hk.com.drasalin.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MusicPlayerPreferences {
    static MusicPlayerPreferences _shared;

    private Context mContext;

    /**
     * Only the first call's context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized MusicPlayerPreferences getInstance(
            Context context) {
        if (_shared == null) {
            _shared = new MusicPlayerPreferences(context);
        }
        return _shared;
    }

    private MusicPlayerPreferences(Context context) {
        mContext = context;
    }

    public void saveSelection(ArrayList<Song> selection) {
        // Mode 0 is Context.MODE_PRIVATE, the same mode that every other method here uses on this
        // file.
        SharedPreferences settings = mContext.getSharedPreferences(
                MusicPlayerConstants.MUSIC_PLAYER_PREFERENCE, 0);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(selection);

        editor.putString(MusicPlayerConstants.PICKER_SELECTION_KEY, json);
        editor.commit();
    }

    public ArrayList<Song> loadSelection() {
        SharedPreferences settings = mContext.getSharedPreferences(
                MusicPlayerConstants.MUSIC_PLAYER_PREFERENCE, 0);
        Gson gson = new Gson();
        String json = settings.getString(
                MusicPlayerConstants.PICKER_SELECTION_KEY, "");
        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();

        // The result is never null. With nothing saved, the default "" makes Gson return null, so
        // the method returns an empty list.
        ArrayList<Song> result = new ArrayList<Song>();

        ArrayList<Song> parsedResult = gson.fromJson(json, type);
        if (parsedResult != null) {
            result.addAll(parsedResult);
        }
        return result;
    }

    public void saveCurrentSongIndex(int index) {
        SharedPreferences settings = mContext.getSharedPreferences(
                MusicPlayerConstants.MUSIC_PLAYER_PREFERENCE, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(MusicPlayerConstants.PLAYER_CURRENT_INDEX_KEY, index);
        editor.commit();
    }

    public int loadPreviousSongIndex() {
        SharedPreferences settings = mContext.getSharedPreferences(
                MusicPlayerConstants.MUSIC_PLAYER_PREFERENCE, 0);
        // Returns 0 until an index has been saved, so the first song is the fallback.
        int index = settings.getInt(
                MusicPlayerConstants.PLAYER_CURRENT_INDEX_KEY, 0);
        return index;
    }
}
