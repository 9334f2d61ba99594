/*
 * Copies data between streams, files and bundled Android assets. Each public entry point funnels
 * into the stream copier at the bottom, which moves bytes in 1 KB chunks and leaves closing to its
 * callers. The asset path lists the entries under a folder and writes the first one that opens and
 * copies without error into the output. Most I/O failures on the asset path are logged rather than
 * thrown.
 */
package com.ralnelio.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralnelio.ILLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	// ===========================================================
	// Constants
	// ===========================================================

	private final static String logTag =  "Util - FileUtil";

	// ===========================================================
	// Public Methods
	// ===========================================================

	public static void copyAssets( Context context, File destFile, String assetFilePath ) throws FileNotFoundException {
		// Only creating this stream can throw, because copy failures inside the delegate are
		// logged and swallowed.
		OutputStream outputStream = new FileOutputStream(destFile);
		try {
			copyAssets(context, outputStream, assetFilePath);
		} finally {
			try {
				outputStream.close();
			} catch ( IOException e ) {
				// A close failure is only logged. This is also reached after the delegate has
				// already closed the stream.
				ILLog.d(logTag, "Failed to close output file." + e);
			}
		}
	}
	
	/**
	 * Both streams are always closed; on success the output is flushed first.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		InputStream inputStream = new FileInputStream(sourceFile);
		try {
			// The nested try makes sure the input is closed even if opening the destination fails.
			OutputStream outputStream = new FileOutputStream(destFile);
			try {
				copyFile( inputStream, outputStream );
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	public static void copyAssets( Context context, OutputStream outputStream, String assetFilePath ) {
		AssetManager assetManager = context.getAssets();
		String[] filenames = null;
		try {
			// An empty path lists the asset root. A failed or null listing returns without writing
			// anything.
			filenames = assetManager.list(assetFilePath);
		} catch ( IOException e ) {
			ILLog.d(logTag, "Failed to get asset file list." + e);
		}
		if (filenames == null) {
			return;
		}
		for (String filename : filenames) {
			InputStream inputStream = null;
			try {
				// An empty folder path uses the bare name, so no leading slash is added.
				inputStream = assetManager.open(assetFilePath.isEmpty() ? filename : assetFilePath + "/" + filename);
				copyFile( inputStream, outputStream );
				outputStream.flush();
				// The caller's stream is closed after the first successful copy, and the break
				// means at most one asset is written. If a copy fails, the next listed name is
				// tried on the same stream.
				outputStream.close();
				outputStream = null;
				break;
			} catch (IOException e) {
				ILLog.d(logTag, "Failed to copy asset file: " + filename + "." + e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						ILLog.d(logTag, "Failed to close asset file: " + filename + "." + e);
					}
				}
			}
		}
	}

	public static void copyFile( InputStream inputStream, OutputStream outputStream )
			throws IOException {
		// Reading stops when read returns -1. Neither stream is closed here.
		byte[] buffer = new byte[1024];
		int read;
		while ( (read = inputStream.read(buffer)) != -1 ) {
			outputStream.write(buffer, 0, read);
		}
	}

}
