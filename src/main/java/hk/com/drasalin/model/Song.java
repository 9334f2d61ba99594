/*
 * Carries one device song's title, artist, album title, file path and album id, and moves it
 * between components through Android's Parcelable protocol: writeToParcel flattens the five fields
 * and CREATOR rebuilds a Song from the same sequence.
 */
package hk.com.drasalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song on the device, as listed by MusicPickerActivity. Passed in intents ("song") and stored
 * as JSON in MusicPlayerPreferences.
 */
public class Song implements Parcelable {

    public String title;
    public String artistName;
    public String albumTitle;
    public String path;
    public int albumId;

    public Song() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one place requires the same change in the other.
     */
    protected Song(Parcel in) {
        title = in.readString();
        artistName = in.readString();
        albumTitle = in.readString();
        path = in.readString();
        albumId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(albumTitle);
        dest.writeString(path);
        dest.writeInt(albumId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
