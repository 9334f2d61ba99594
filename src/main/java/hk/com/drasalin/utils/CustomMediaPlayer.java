/*
 * Extends MediaPlayer with a record of its preparation state. start and seekTo, when called after
 * a data source is set but before preparation finishes, are held and replayed once it completes.
 * Each setDataSource overload marks the player as preparing. The internal prepared listener clears
 * that, applies the pending seek or seeks to 0, runs any deferred start, then forwards to the
 * listener set through setOnPreparedListener. reset drops pending requests.
 */
package hk.com.drasalin.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

public class CustomMediaPlayer extends MediaPlayer {
	private static final String TAG = "CustomMediaPlayer";
	
	/**
	 * MediaPlayer's Context constructor exists only from this API level.
	 */
	@RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
	public CustomMediaPlayer(@NonNull Context context) {
		super(context);
		init();
	}

	public CustomMediaPlayer() {
		init();
	}

	/**
	 * The seek is applied before the deferred start, so playback begins at the requested position.
	 */
	private OnPreparedListener onPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			isPreparing = false;
			isPrepared = true;
			
			if(hasPendingSeek) {
				hasPendingSeek = false;
				seekTo(pendingSeekMsec, pendingSeekMode);
			} else {
				// With no pending seek the player is placed at 0.
				seekTo(0);
			}

			if(startCalledBeforePrepared) {
				startCalledBeforePrepared = false;
				start();
			}

			if(customOnPreparedListener != null) {
				customOnPreparedListener.onPrepared(mp);
			}
		}
	};


	private boolean isPrepared = false;
	private boolean isPreparing = false;
	private boolean paused = false;

	private boolean startCalledBeforePrepared = false;

	private boolean hasPendingSeek = false;
	private long pendingSeekMsec = 0;
	private int pendingSeekMode = SEEK_PREVIOUS_SYNC;


	private OnPreparedListener customOnPreparedListener;

	/**
	 * Registers through super because this class's setOnPreparedListener only stores the caller's
	 * listener. Field initializers run before the constructor body, so onPreparedListener is
	 * already set here.
	 */
	private void init() {
		super.setOnPreparedListener(onPreparedListener);
	}

	private void onDataSourceSet() {
		isPrepared = false;
		isPreparing = true;
	}
	

	public boolean isPrepared() {
		return isPrepared;
	}

	@Override
	public void pause() {
		super.pause();
		this.paused = true;
	} 


	@Override
	public void reset() {
		// Clearing the pending start and seek keeps anything requested for the old source from
		// being replayed after the next prepare.
		super.reset();
		this.isPrepared = false;
		this.isPreparing = false;
		this.startCalledBeforePrepared = false;
		this.hasPendingSeek = false;
	}

	@Override
	public void prepareAsync() {
		this.isPrepared = false;
		this.isPreparing = true;
		super.prepareAsync();
	}


	@Override
	public void seekTo(long msec, int mode) {
		// Example: seekTo(5000, mode) after setDataSource but before onPrepared only stores 5000
		// and the mode, and onPrepared then seeks there. When neither prepared nor preparing, the
		// call goes straight to MediaPlayer.
		if(!isPrepared) {
			Log.w(TAG, "start: not prepared");
			if(isPreparing) {
				this.pendingSeekMsec = msec;
				this.pendingSeekMode = mode;
				this.hasPendingSeek = true;
				return;
			} else {
				super.seekTo(msec, mode);
				return;
			}
		} 
		
		super.seekTo(msec, mode);
	}


	@Override
	public void setDataSource(String path) throws IOException {
		super.setDataSource(path);
		onDataSourceSet();
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		customOnPreparedListener = listener;
	}


	@Override
	public void start() {
		// Same split as seekTo: while preparing, the start is only flagged for onPrepared;
		// otherwise it goes to MediaPlayer.
		if(!isPrepared) {
			Log.w(TAG, "start: not prepared");
			if(isPreparing) {
				this.startCalledBeforePrepared = true;
				return;
			} else {
				super.start();
				this.paused = false;
				return;
			}
		} 

		super.start();
		this.paused = false;
	}


	@Override
	public void stop() {
		// isPreparing stays false here, so later start or seekTo calls pass straight through until
		// prepareAsync or a new data source marks preparation again.
		this.isPrepared = false;
		super.stop();
		this.paused = false;
	}

	@Override
	public void setDataSource(@NonNull Context context, @NonNull Uri uri) throws IOException {
		super.setDataSource(context, uri);
		onDataSourceSet();
	}

	@Override
	public void setDataSource(@NonNull Context context, @NonNull Uri uri, @Nullable Map<String, String> headers, @Nullable List<HttpCookie> cookies) throws IOException {
		super.setDataSource(context, uri, headers, cookies);
		onDataSourceSet();
	}

	@Override
	public void setDataSource(@NonNull Context context, @NonNull Uri uri, @Nullable Map<String, String> headers) throws IOException {
		super.setDataSource(context, uri, headers);
		onDataSourceSet();
	}

	@Override
	public void setDataSource(@NonNull AssetFileDescriptor afd) throws IOException {
		super.setDataSource(afd);
		onDataSourceSet();
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException {
		super.setDataSource(fd);
		onDataSourceSet();
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		super.setDataSource(fd, offset, length);
		onDataSourceSet();
	}


	@Override
	public void setDataSource(MediaDataSource dataSource) {
		super.setDataSource(dataSource);
		onDataSourceSet();
	}
}
