/*
 * Lets the user pick songs from the device's external audio library and save that choice as the
 * music player service's playlist. After the layout is bound, the activity binds to
 * MusicPlayerService, registers a local broadcast receiver and checks storage permission. Once
 * permission is granted, a CursorLoader queries MediaStore and onLoadFinished rebuilds the songs
 * list and reloads the saved selection. The inner adapter draws one row per song and ticks rows
 * whose path matches a selected song, and row clicks toggle that membership. Save persists the
 * selection and hands it to the service; cancel asks for confirmation once anything was toggled.
 */
package hk.com.drasalin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.R;
import hk.com.drasalin.model.MusicPlayerPreferences;
import hk.com.drasalin.model.Song;
import hk.com.drasalin.service.MusicPlayerService;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MusicPickerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Loader id; onCreateLoader builds a cursor only for this id and returns null for any other.
     */
    private static final int MUSIC_LOADER = 33;
    private ArrayList<Song> songs = new ArrayList<>();
    /**
     * Songs the user has ticked, matched to rows by path rather than by object identity; replaced
     * wholesale by the saved selection each time the loader delivers.
     */
    private ArrayList<Song> selectedSongs = new ArrayList<>();
    /**
     * Set on the first row click and never reset, so toggling a song on and back off still makes
     * cancel ask for confirmation.
     */
    private boolean hasChanged = false;
    private MusicPlayerService mService;
    private static final String TAG = "MusicPickerActivity";
    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    SongAdapter songAdapter;
    private LocalBroadcastManager manager;

    /**
     * Projection for the MediaStore query. onLoadFinished reads columns by index, so 0 is ALBUM, 1
     * ARTIST, 2 TITLE, 3 DATA (stored as the song's path) and 4 ALBUM_ID; reordering this array
     * changes which value lands in which Song field.
     */
    String[] columns = new String[] { MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.ALBUM_ID, };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Takes the service object out of the returned binder; mService stays null until this
            // callback runs, and the save handler calls into it.
            mService = (MusicPlayerService) ((MusicPlayerService.BaseBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Action strings must match those added to the IntentFilter in onCreate; a
            // "songChanged" broadcast carries the song as a parcelable extra and leads to a redraw
            // through setUIForSong.
            if (intent.getAction().equals("songChanged")) {

                Song song = intent.getParcelableExtra("song");

                setUIForSong(song);


            }
            else if (intent.getAction().equals("songlistChanged")) {

                boolean isEmpty = intent.getBooleanExtra("empty?", false);


            }
            else if (intent.getAction().equals("playstatechanged")) {

                boolean newstate = intent.getBooleanExtra("newstate", false);

            }

        }

    };

    private Bitmap getCoverArt(int albumId) throws FileNotFoundException {

        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);

        InputStream inputStream = getContentResolver().openInputStream(contentUri);

        return (BitmapFactory.decodeStream(inputStream));
    }

    /**
     * The match relies on songs.contains and thus on Song's equality; when it matches, the whole
     * list is rebound rather than one row.
     */
    private void setUIForSong(Song song) {

        if (songs.contains(song))
            songAdapter.notifyDataSetChanged();
    }


    /**
     * Runs only with both storage permissions, reached through the generated dispatcher either
     * straight from onCreate or after the user grants the request; initLoader reuses an existing
     * loader with the same id instead of starting a new query.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void initLoader() {
        getLoaderManager().initLoader(MUSIC_LOADER, null, this);

    }

    @OnClick(R.id.cancel_button)
    public void onCancelButtonClicked() {

        // With no toggles, cancel closes at once; otherwise a dialog asks before discarding the
        // changes, and its negative button only dismisses it, keeping the activity open.
        if (hasChanged == false) {
            finish();
        } else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle(R.string.song_list);
            alertDialog.setMessage(R.string.give_up_modification);

            alertDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();

                }
            });
            alertDialog.setNegativeButton(R.string.alert_dialog_cancel,null);

            alertDialog.show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_picker);
        // Must come before recyclerView is used, since the field is null until ButterKnife fills
        // it.
        ButterKnife.bind(this);

        songAdapter = new SongAdapter();
        recyclerView.setAdapter(songAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // BIND_AUTO_CREATE creates the service if it is not running; the connection is released in
        // onDestroy.
        bindService(new Intent(this, MusicPlayerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        manager = LocalBroadcastManager.getInstance(this);

        IntentFilter filter = new IntentFilter("songChanged");
        filter.addAction("songlistChanged");
        filter.addAction("playstatechanged");

        // Registered with the local broadcast manager, so only broadcasts sent through that
        // manager within this process reach the receiver.
        manager.registerReceiver(mReceiver, filter);

        // Starts the query only once permission is in hand; otherwise the system prompt appears
        // and the answer comes back through onRequestPermissionsResult.
        MusicPickerActivityPermissionsDispatcher.initLoaderWithPermissionCheck(this);


    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;
        if (id == MUSIC_LOADER) {

            // Queries every row of the external audio table with no selection, arguments or sort
            // order, so rows come in the provider's default order.
            cursorLoader = new CursorLoader(this, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, null);

        }
        return cursorLoader;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onDestroy() {

        // Undoes the receiver registration and service binding made in onCreate.
        manager.unregisterReceiver(mReceiver);

        unbindService(mServiceConnection);

        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        Cursor musicCursor = (Cursor) data;
        // Positions on the first row; for an empty cursor getCount is 0, so the loop below never
        // reads.
        musicCursor.moveToFirst();

        songs.clear();
        selectedSongs.clear();

        // Replaces the in-memory selection with the persisted one, so toggles not yet saved are
        // lost whenever the loader delivers again.
        selectedSongs = MusicPlayerPreferences.getInstance(this).loadSelection();

        // Each pass reads the current row and then advances; the isLast check stops the cursor
        // from stepping past the final row and the count bounds the loop. With 3 rows, the passes
        // read rows 0, 1 and 2, moving only after the first two.
        for (int i = 0; i < musicCursor.getCount(); i++) {

            String album = musicCursor.getString(0);
            String artist = musicCursor.getString(1);
            String songName = musicCursor.getString(2);
            String path = musicCursor.getString(3);
            int albumId = musicCursor.getInt(4);

            new StringBuilder().append("album : ").append(album);

            new StringBuilder().append("artist : ").append(artist);

            new StringBuilder().append("song : ").append(songName);
            new StringBuilder().append("path : ").append(path);

            if (musicCursor.isLast() == false) {

                musicCursor.moveToNext();
            }

            Song song = new Song();
            song.albumTitle = album;
            song.artistName = artist;
            song.title = songName;
            song.path = path;
            song.albumId = albumId;

            songs.add(song);



        }
        // Redraws all rows, including ticks from the reloaded selection.
        songAdapter.notifyDataSetChanged();


    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can run initLoader or one of the denial handlers.
        MusicPickerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnClick(R.id.save_button)
    public void onSaveButtonClicked() {

        // Persists first, then reads the selection back from preferences for the service, so the
        // service gets what was stored; the service then moves to its first item before the
        // activity closes.
        MusicPlayerPreferences.getInstance(this).saveSelection(selectedSongs);

        mService.setSongs(MusicPlayerPreferences.getInstance(getApplication()).loadSelection());
        mService.moveToFirstItem();
        finish();
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE,  Manifest.permission.READ_EXTERNAL_STORAGE})
    public void showDeniedForCalendar() {
        // Shown when the user denies storage access but may still be asked again.
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();

    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE,  Manifest.permission.READ_EXTERNAL_STORAGE})
    public void showNeverAskForCalendar() {
        // Shown when the system will no longer show the storage prompt; the dialog's only button
        // just dismisses it.
        new AlertDialog.Builder(this)
            .setMessage(R.string.never_ask_storage)
            .setPositiveButton(R.string.confirm, null)
            .show();
    }

    /**
     * One list row holding the title, album text and a tick image that marks selection; the holder
     * itself is the row's click listener.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.song_title)
        TextView title;

        @Bind(R.id.album_title)
        TextView album;

        @Bind(R.id.tick_image)
        ImageView tickImage;

        public SongViewHolder(View itemView) {

            super(itemView);
            // The generated binder fills the fields from the inflated row; they are null before
            // this call.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {

            if (hasChanged == false)
                hasChanged = true;

            boolean found = false;
            // Current position of this row in the adapter, used to index songs.
            int position = getAdapterPosition();

            Song song = songs.get(position);

            // Toggle selection: remove the song if already selected, otherwise add it
            for (Song selection: selectedSongs) {

                if (selection.path.equals(song.path)) {

                    found = true;
                    // The break right after remove is required, because continuing the for-each
                    // over a list just changed would make its iterator throw
                    // ConcurrentModificationException.
                    selectedSongs.remove(selection);

                    tickImage.setVisibility(View.INVISIBLE);
                    break;
                }
            }

            // The song was not selected, so it is added and the tick is shown directly on this row
            // without a rebind.
            if (found == false) {
                selectedSongs.add(song);
                tickImage.setVisibility(View.VISIBLE);

            }


        }
    }

    /**
     * Adapter over the activity's songs list; ticks are recomputed from selectedSongs on every
     * bind.
     */
    public class SongAdapter extends RecyclerView.Adapter<SongViewHolder> {


        @Override
        public int getItemCount() {
            return songs.size();
        }

        @Override
        public void onBindViewHolder(SongViewHolder holder, int position) {

            Song song = songs.get(position);


            holder.title.setText(song.title);
            holder.album.setText(song.albumTitle);
            // Reset first because holders are recycled; without it, a row reused for an unselected
            // song would keep the tick from its previous song.
            holder.tickImage.setVisibility(View.INVISIBLE);

            for (Song songs: selectedSongs) {
                if (songs.path.equals(song.path)) {

                    holder.tickImage.setVisibility(View.VISIBLE);
                }
            }


        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches the row view itself.
            SongViewHolder songViewHolder = new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_song_items, parent, false));
            return  songViewHolder;
        }
    }
}
