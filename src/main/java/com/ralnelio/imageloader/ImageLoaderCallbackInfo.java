/*
 * Plain mutable holder for one image request: the url, the target view, target sizes, the callback
 * and the out-of-memory retry flag. ImageLoader reads it, and the same object is handed back to
 * the callback. Every constructor sets both placeholder ids to -1 unless they are passed in.
 * Target sizes default to 0, which the loader treats as "decode at full size".
 */
package com.ralnelio.imageloader;

import android.graphics.PointF;
import android.widget.ImageView;

import com.ralnelio.imageloader.ImageLoader.BitmapLoadedCallback;

public class ImageLoaderCallbackInfo
{
	public String url;
	public ImageView imgView;
	public int targetWidth;
	public int targetHeight;
	public int loadingPlaceholder;
	public int errorLoadingPlaceholder;
	public PointF decodedSize;
	public PointF originalSize;
	public String absolutePath;

	public boolean resizeIfOutOfMemory;
	public BitmapLoadedCallback callback;
	
	/**
	 * Copies each field by assignment, so the view, callback and PointF objects are shared with
	 * the source, not duplicated.
	 */
	public void set(ImageLoaderCallbackInfo info)
	{
		url = info.url;
		imgView = info.imgView;
		targetWidth = info.targetWidth;
		targetHeight = info.targetHeight;
		loadingPlaceholder = info.loadingPlaceholder;
		errorLoadingPlaceholder = info.errorLoadingPlaceholder;
		decodedSize = info.decodedSize;
		originalSize = info.originalSize;
		absolutePath = info.absolutePath;
		resizeIfOutOfMemory = info.resizeIfOutOfMemory;
		callback = info.callback;
	}
	
	/**
	 * resizeIfOutOfMemory keeps Java's default false in every constructor that does not take it.
	 */
	public ImageLoaderCallbackInfo()
	{
		this.targetWidth = 0;
		this.targetHeight = 0;
		loadingPlaceholder = -1;
		errorLoadingPlaceholder = -1;
	}

	public ImageLoaderCallbackInfo(String url, ImageView imgView, BitmapLoadedCallback callback)
	{
		this.targetWidth = 0;
		this.targetHeight = 0;
		loadingPlaceholder = -1;
		errorLoadingPlaceholder = -1;
		this.url = url;
		this.imgView = imgView;
		this.callback = callback;
	}

	/**
	 * The loader uses these sizes only when both are positive, so 0 in either one still means a
	 * full-size decode in the file branches.
	 */
	public ImageLoaderCallbackInfo(String url, ImageView imgView, int targetWidth, int targetHeight, BitmapLoadedCallback callback)
	{
		loadingPlaceholder = -1;
		errorLoadingPlaceholder = -1;
		this.url = url;
		this.imgView = imgView;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.callback = callback;
	}

	public ImageLoaderCallbackInfo(String url, ImageView imgView, int targetWidth, int targetHeight, int loadingPlaceholderID, int errorOnLoadingPlaceholderID, BitmapLoadedCallback callback)
	{
		this.url = url;
		this.imgView = imgView;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.loadingPlaceholder = loadingPlaceholderID;
		this.errorLoadingPlaceholder = errorOnLoadingPlaceholderID;
		this.callback = callback;
	}
	
	public ImageLoaderCallbackInfo(String url, ImageView imgView, BitmapLoadedCallback callback, boolean resizeIfOutOfMemory)
	{
		this.targetWidth = 0;
		this.targetHeight = 0;
		loadingPlaceholder = -1;
		errorLoadingPlaceholder = -1;
		this.url = url;
		this.imgView = imgView;
		this.resizeIfOutOfMemory = resizeIfOutOfMemory;
		this.callback = callback;
	}

	public ImageLoaderCallbackInfo(String url, ImageView imgView, int targetWidth, int targetHeight, BitmapLoadedCallback callback, boolean resizeIfOutOfMemory)
	{
		loadingPlaceholder = -1;
		errorLoadingPlaceholder = -1;
		this.url = url;
		this.imgView = imgView;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.resizeIfOutOfMemory = resizeIfOutOfMemory;
		this.callback = callback;
	}

	public ImageLoaderCallbackInfo(String url, ImageView imgView, int targetWidth, int targetHeight, int loadingPlaceholderID, int errorOnLoadingPlaceholderID, BitmapLoadedCallback callback, boolean resizeIfOutOfMemory)
	{
		this.url = url;
		this.imgView = imgView;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.loadingPlaceholder = loadingPlaceholderID;
		this.errorLoadingPlaceholder = errorOnLoadingPlaceholderID;
		this.resizeIfOutOfMemory = resizeIfOutOfMemory;
		this.callback = callback;
	}
}
