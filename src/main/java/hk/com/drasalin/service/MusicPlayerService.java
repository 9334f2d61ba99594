/*
 * Plays a playlist of Song objects through one MediaPlayer, running as both a bound service and a
 * foreground service. At creation it restores the saved selection and index from
 * MusicPlayerPreferences and prepares that song. previous and next wrap around the list, and both
 * go through moveToCurrentSong, which sets the data source, prepares synchronously, saves the
 * index and announces the change. Song, list and play-state changes go out as local broadcasts.
 * The notification's buttons send broadcasts that the registered receiver maps back onto
 * togglePlayPause, next, previous or leaving foreground. The songs list, currentSongIndex and
 * mPlayer are shared by all of these paths.
 */
package hk.com.drasalin.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hk.com.drasalin.R;
import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.model.MusicPlayerPreferences;
import hk.com.drasalin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

public class MusicPlayerService extends Service {
	private static final String TAG = "MusicPlayerService";

	/**
	 * Each action is put on a notification button's PendingIntent in addNotification and added to
	 * the receiver's IntentFilter in onCreate, so these constants tie a button to its handler.
	 */
	private static final String NOTIFICATION_TOGGLE_PLAY = "archon_notifplaypause";
	private static final String NOTIFICATION_NEXT = "archon_notifnext";
	private static final String NOTIFICATION_PREV = "archon_notifprev";
	private static final String NOTIFICATION_STOP_FOREGROUND = "archon_notifstop";

	private MediaPlayer mPlayer;
	/**
	 * Set true in onBind and onRebind, false in onUnbind.
	 */
	public boolean bound = false;

	private ArrayList<Song> songs = new ArrayList<Song>();
	/**
	 * Position in songs of the loaded song; it is saved after each successful prepare and restored
	 * in onCreate.
	 */
	private int currentSongIndex = 0;

	LocalBroadcastManager broadcastManager;
	

	/**
	 * When a song finishes, isPlaying already reads false, so next(true) is needed to start the
	 * following song; next() would load it without playing.
	 */
	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {	

		public void onCompletion(MediaPlayer mp) {
			next(true);
		}
	};

	MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		public boolean onInfo(MediaPlayer mp, int what, int extra) {

			return false;
		}
	};
	
	/**
	 * Handles the notification button broadcasts; the close action pauses and leaves foreground,
	 * and passing true also removes the notification.
	 */
	private BroadcastReceiver musicNotificationListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(NOTIFICATION_TOGGLE_PLAY.equals(action)) {
				togglePlayPause();
			} else if(NOTIFICATION_NEXT.equals(action)) {
				next();
			} else if(NOTIFICATION_PREV.equals(action)) {
				previous();
			} else if(NOTIFICATION_STOP_FOREGROUND.equals(action)) {
				changePlayingState(false);
				stopForeground(true);
			}
		} 
	};
	

	/**
	 * Hands bound clients the service object itself, so they call its methods directly.
	 */
	public class BaseBinder extends Binder {
		private Service service;

		public BaseBinder(Service s) {
			this.service = s;
		}

		public Service getService() {
			return this.service;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// onUnbind returns true, so later binds arrive through onRebind, which sets this flag as
		// well.
		this.bound = true;
		return new BaseBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mPlayer = new MediaPlayer();
		mPlayer.reset();
		mPlayer.setOnCompletionListener(mCompletionListener);

		// Must be assigned before setSongs, which broadcasts through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		MusicPlayerPreferences prefs = MusicPlayerPreferences.getInstance(this);

		ArrayList<Song> previousSongs = prefs.loadSelection();
		// setSongs also resets the player, which leaves it idle for the setDataSource call in
		// moveToCurrentSong.
		this.setSongs(previousSongs);

		this.currentSongIndex = prefs.loadPreviousSongIndex();

		moveToCurrentSong();

		IntentFilter notificationIntentFilter = new IntentFilter(NOTIFICATION_NEXT);
		notificationIntentFilter.addAction(NOTIFICATION_PREV);
		notificationIntentFilter.addAction(NOTIFICATION_TOGGLE_PLAY);
		notificationIntentFilter.addAction(NOTIFICATION_STOP_FOREGROUND);

		// From API 33 the registerReceiver overload that takes a flags argument is used.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(musicNotificationListener, notificationIntentFilter, 4);
		} else {
			registerReceiver(musicNotificationListener, notificationIntentFilter);
		}
	}
	
	@Override
	public void onRebind(Intent intent) {
		this.bound = true;
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start intent with a true "close" extra pauses and leaves foreground; any other start
		// intent only reaches the default return value.
		if (intent != null && intent.getBooleanExtra("close", false)) {
			changePlayingState(false);
			stopForeground(true);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		this.bound = false;
		return true;
	}

	public void pause() {
		mPlayer.pause();
		updateNotification();
	}

	public void play() {
		mPlayer.start();
		updateNotification();
	}

	public void previous() {
		if(this.songs.size() == 0) {
			return;
		}

		// Read before reset, because reset stops the player and isPlaying would then be false; the
		// new song is started only if the old one was playing.
		boolean playing = this.mPlayer.isPlaying();
		reset();
		--this.currentSongIndex;

		// Wraps from first to last: with 3 songs, index 0 becomes -1 and then 2.
		if (this.currentSongIndex < 0) {
			this.currentSongIndex = this.songs.size() - 1;
		}

		moveToCurrentSong();

		if (playing) {
			this.play();
		}

		// the list may have been emptied when missing songs were removed
		if (!this.songs.isEmpty()) {
			String debugSongName = "previous: " + this.songs.get(this.currentSongIndex).title;
		}
	}

	public void stop() {
		this.mPlayer.stop();
	}

	/**
	 * Callers reset the player first, since a new data source is accepted only by an idle player.
	 * On success it broadcasts "songChanged" with the Song, saves the index and refreshes the
	 * notification.
	 */
	private void moveToCurrentSong() {
		if (this.songs.isEmpty()) {
			return;
		}
		Song currentSong = this.songs.get(this.currentSongIndex);
		
		try {
			this.mPlayer.setDataSource(currentSong.path);
			this.mPlayer.prepare();
		} catch (IOException e) {
			Toast.makeText(this, "Error : song not found, remove from playlist", Toast.LENGTH_LONG).show();
			songs.remove(currentSong);
			setSongs(songs);
			MusicPlayerPreferences.getInstance(this).saveSelection(songs);
			this.next();
			e.printStackTrace();
			return;
		}
		
	
		Intent songChangeIntent = new Intent("songChanged");
		songChangeIntent.putExtra("song", currentSong);
		broadcastManager.sendBroadcast(songChangeIntent);
		MusicPlayerPreferences.getInstance(this).saveCurrentSongIndex(this.currentSongIndex);
		updateNotification();
	}


	public void next() {
		// Keeps the playing state: the following song starts only if the current one was playing.
		next(this.mPlayer.isPlaying());
	}

	private void next(boolean advance) {
		if(this.songs.size() == 0) {
			return;
		}

		reset();
		++this.currentSongIndex;

		// Wraps from last to first: with 3 songs, index 2 becomes 3 and then 0.
		if (this.currentSongIndex >= this.songs.size()) {
			this.currentSongIndex = 0;
		}

		moveToCurrentSong();

		if (advance) {
			this.play();
		}

		// the list may have been emptied when missing songs were removed
		if (!this.songs.isEmpty()) {
			String debugSongName = "next: " + this.songs.get(this.currentSongIndex).title;
		}
	}

	public void reset() {
		this.mPlayer.reset();
	}

	/**
	 * Keeps the given list itself and resets the player. It then broadcasts "songlistChanged" with
	 * "empty?" set to true when the list has no songs. currentSongIndex is left unchanged.
	 */
	public void setSongs(ArrayList<Song> songs) {
		this.songs = songs;
		this.reset();
		boolean empty = this.songs.size() == 0;
		Intent songListChanged = new Intent("songlistChanged");
		songListChanged.putExtra("empty?", empty);
		broadcastManager.sendBroadcast(songListChanged);
	}

	public Song getCurrentSong() {
		// An empty list gives null rather than a Song.
		if (this.songs.isEmpty()) {
			return null;
		}
		return this.songs.get(this.currentSongIndex);
	}

	public void moveToFirstItem() {
		this.currentSongIndex = 0;
		this.moveToCurrentSong();
	}

	public void togglePlayPause() {
		// With no songs this does nothing; otherwise it inverts the player's current isPlaying
		// state.
		if (this.songs.size() == 0) 
			return;

		boolean newPlayingState = !this.getPlaying();
		this.changePlayingState(newPlayingState);
	}

	public void changePlayingState(boolean newPlayingState) {
		if (newPlayingState) {
			this.play();
		} else {
			this.pause();
		}

		Intent intent = new Intent("playstatechanged");
		// The extra carries isPlaying as read after play or pause, not the requested state.
		intent.putExtra("newstate", this.getPlaying());
		broadcastManager.sendBroadcast(intent);
		updateNotification();
	}
	
	private void updateNotification() {
		Song song = null;
		// With no songs no notification is built.
		if (songs.size() == 0) {
			return;
		}

		song = songs.get(this.currentSongIndex);
		addNotification(song);
	}
	
	public void removeNotification() {
		NotificationManager m = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same id 32 that addNotification posts under.
		m.cancel(32);
		stopForeground(true);
	}
	
	public void addNotification(Song song) {
		
		if(song == null) {
			return;
		}
		 
		// Builds a notification from the notif_music layout. Tapping its body brings up
		// ArchonActivity, and each of the four buttons sends one action broadcast. The play/pause
		// icon reflects isPlaying at the moment of building.
		RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.notif_music);
		Intent notificationIntent = new Intent(this, ArchonActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(notificationIntent);
		int requestID = 100001;   
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent contentIntent = stackBuilder.getPendingIntent(requestID, flags);



		String notificationChannelID = "1250015";
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelID);
		builder.setContent(rv)							
		.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
		.setSmallIcon(R.mipmap.ic_launcher) 
		.setContentIntent(contentIntent);
		
		int flagImmutable = PendingIntent.FLAG_IMMUTABLE;  
		int pausePlayDrawable = this.mPlayer.isPlaying() ? R.drawable.btn_pause : R.drawable.btn_play;
		rv.setImageViewResource(R.id.notif_playpause, pausePlayDrawable);
		
		rv.setTextViewText(R.id.notif_title, song.title);
		rv.setTextViewText(R.id.notif_content, song.artistName);
		
		 
		Intent closeIntent = new Intent(NOTIFICATION_STOP_FOREGROUND);  
		// All four PendingIntents share request code 100001 but differ in action, so PendingIntent
		// treats them as distinct and each button keeps its own action.
		PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 100001, closeIntent, flagImmutable);  
		rv.setOnClickPendingIntent(R.id.notif_close, closePendingIntent);

		Intent prevIntent = new Intent(NOTIFICATION_PREV);
		PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this, 100001, prevIntent, flagImmutable);
		rv.setOnClickPendingIntent(R.id.notif_prev, prevPendingIntent);

		Intent nextIntent = new Intent(NOTIFICATION_NEXT);
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 100001, nextIntent, flagImmutable);  
		rv.setOnClickPendingIntent(R.id.notif_next, nextPendingIntent);

		Intent playPauseIntent = new Intent(NOTIFICATION_TOGGLE_PLAY);
		PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(this, 100001, playPauseIntent, flagImmutable);  
		rv.setOnClickPendingIntent(R.id.notif_playpause, playPausePendingIntent);

		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(32, notification);
		// Posted and then made the foreground notification under the same id, so one notification
		// serves both.
		startForeground(32,notification);
	}

	public boolean getPlaying() {
		return this.mPlayer.isPlaying();
	}

}
