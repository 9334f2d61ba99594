/*
 * Loads bitmaps for ImageViews from app assets, local files or the web, keeping a memory cache and
 * a disk cache in front of the network. Callers get the singleton and call init once with a
 * Context. After that, displayImage and loadBitmap record which url each view wants, try the
 * memory cache, and otherwise queue a PhotosLoader on a fixed thread pool; getBitmap decodes
 * synchronously instead. Worker threads run loadBitmapInternal, which picks a source by url
 * prefix, saves web images into the disk cache file before decoding, and posts results to the UI
 * thread through BitmapDisplayer. imageViewMapping is shared by caller and worker threads, and
 * each step checks it to drop work once a view has been bound to another url.
 */
package com.ralnelio.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ralnelio.ILLog;
import com.ralnelio.cache.FileCache;
import com.ralnelio.cache.MemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader 
{
	private static final String logTag = "ImageLoader - RalneLio";
	private Context context;
	
	/**
	 * Static, so every caller of getImageLoader shares this one instance and its caches and pool.
	 */
	private static ImageLoader imageLoader;
	/**
	 * Static guard that makes init run once per process; later init calls are ignored, even with
	 * another Context.
	 */
	private static boolean isInit = false;
		
	private MemoryCache memoryCache;
	private FileCache fileCache;
	private Map<ImageView, String> imageViewMapping;
	private ExecutorService executorService;	
	/**
	 * Read only when init builds the pool, so a value set after init has no effect.
	 */
	private static int NUM_OF_THREAD = 5;
	
	private ImageLoader()
	{
	}
	
	/**
	 * Must be called before init to change the pool size; afterwards the pool is already built.
	 */
	public static void setThreadNum(int num_of_thread)
	{
		NUM_OF_THREAD = num_of_thread; 
	}
	

    // Singleton design
	public static ImageLoader getImageLoader()
	{
		// Double-checked: the unsynchronized test skips the lock once the instance exists, and the
		// second test inside the lock stops two racing threads from each creating one.
		if (imageLoader == null)
		{
			synchronized(ImageLoader.class)
			{
				if (imageLoader == null)
					imageLoader = new ImageLoader();
			}
		}
		return imageLoader;
	}
	
	/**
	 * Needs init to have run first, since both caches are created there and are null before it.
	 */
	public void clearCache()
	{
		memoryCache.clear();
		fileCache.clear();
	}
	
	//call this from an activity/view/service with context to init the library
	public void init(Context context)
	{
		// The guard means the first Context passed is kept for asset access for the life of the
		// process.
		if (!isInit)
		{
			this.context = context;
			
			memoryCache = new MemoryCache();
			
			try
			{
				// If this throws, the trace is printed and fileCache stays null, and init still
				// completes and marks itself done.
				fileCache = FileCache.getFileCache();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// The pool size comes from NUM_OF_THREAD, which defaults to 5 unless setThreadNum ran
			// earlier.
			executorService = Executors.newFixedThreadPool(NUM_OF_THREAD);
			// Weak keys let views that are no longer referenced drop out of the map. The
			// synchronized wrapper is needed because worker threads read the map while callers
			// write it.
			imageViewMapping = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
			
			isInit = true;
		}
	}
	
	/*
	 * call this to decode a specific bitmap from a file with an arbitrary size, DO NOT USE IN THE MAIN THREAD, 
	 * this works with using both synchronous file loading
	 */
	public Bitmap decodeFile(File f)
	{
		return decodeFile(f, -1, -1, false);
	}	
	
	public Bitmap decodeFile(File f, int targetWidth, int targetHeight)
	{
		return decodeFile(f, targetWidth, targetHeight, false);
	}	
	
	/**
	 * Returns null when the file is missing, cannot be decoded, or runs out of memory without a
	 * retry; I/O errors are printed, not thrown.
	 */
	public Bitmap decodeFile(File f, int targetWidth, int targetHeight, boolean resizeIfOutOfMemory)
	{
		ILLog.d(logTag, "DECODE FILE WITH targetWidth: "+targetWidth+" targetHeight: "+targetHeight);

		Bitmap bmp = null;
		InputStream is = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();

		try {
		    is = new FlushedInputStream(new FileInputStream(f));
		    // Both sizes at or below zero means decode at full size in one pass. If only one is
		    // positive, the other sample factor stays 0.
		    if (targetWidth <= 0 && targetHeight <= 0)
		    {
		    	ILLog.d(logTag, "Without target Size decode");
		 	    bmp = BitmapFactory.decodeStream(is);
		 	    is.close();
		 	    return bmp;
		    }
		    else
		    {
			    //decode only the bounds
			    ILLog.d(logTag, "With target Size decode");
			    // The bounds pass fills outWidth and outHeight without allocating pixels. The
			    // stream is used up by it, so the loop below reopens the file.
			    opts.inJustDecodeBounds = true;		    
			    bmp = BitmapFactory.decodeStream(is, null, opts);
		    }
		    is.close();

			ILLog.d(logTag, "DECODE BITMAP: OPTS_WIDTH:  " + opts.outWidth + "  OPTS_HEIGHT: " + opts.outHeight);
			int widthSampleSize = 0;
			int heightSampleSize = 0;
			// Example: a 1000x800 image with target 300x400 gives floor(1000/300)=3 and
			// floor(800/400)=2.
			if (targetWidth > 0) widthSampleSize = (int)Math.floor((float)opts.outWidth / (float)targetWidth);
			if (targetHeight > 0) heightSampleSize = (int)Math.floor((float)opts.outHeight / (float)targetHeight);

		    // The smaller factor is used so neither side ends up below its target; for the example
		    // above the sample size is 2.
		    opts.inSampleSize = Math.min(widthSampleSize, heightSampleSize);
		    boolean sizeOK;
		    // Each pass reopens the file and decodes with the current sample size. An
		    // OutOfMemoryError raises the size by one and retries, but only when
		    // resizeIfOutOfMemory is true.
		    do
		    {
		    	sizeOK = true;
			    try {
					//decode full image pre-resized
					if (is != null) is.close();
					is = new FlushedInputStream(new FileInputStream(f));
				    ILLog.d(logTag, "DECODE BITMAP - SAMPLE SIZE: " + opts.inSampleSize);
					opts.inJustDecodeBounds = false;		    
				    bmp = BitmapFactory.decodeStream(is, null, opts);

				    //output image
				    if (bmp != null)
				    	ILLog.d(logTag, "DECODE BITMAP: " + bmp.getWidth() + "," + bmp.getHeight());
				    else
				    	ILLog.d(logTag, "A null file is output after decoded");
			    }
			    catch (OutOfMemoryError o) 
			    {
			    	// Without a retry, bmp keeps the null from the bounds pass, so the method
			    	// returns null.
			    	ILLog.d(logTag, "Out of Memory error!");
			    	opts.inSampleSize++;
			    	sizeOK = false;
			    }
		    }
		    while(sizeOK == false && resizeIfOutOfMemory == true);

		    // The stream from the last loop pass is still open here and is closed once the loop
		    // ends.
		    if (is != null) {
		    	is.close();
		    	is = null;
		    }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	

	    return bmp;
	}

	
	/*
	 * the following 4 public methods are used to interact with the image loading calls, you should 
	 * always invoke the function with the same parameters because the cache is based on the aforementioned params
	 */	
	//1
	public void loadBitmap(ImageLoaderCallbackInfo info)
	{
		loadBitmap(info, false);
	}	

	//2
	public void displayImage(ImageLoaderCallbackInfo info)
	{
		loadBitmap(info, true);
	}	

	//3
	public Bitmap getBitmap(String url)
	{
		return getBitmap(url, -1, -1, false);
	}	
	
	//4
	public Bitmap getBitmap(String url, int targetWidth, int targetHeight)
	{
		return getBitmap(url, targetWidth, targetHeight, false);
	}	

		
    public interface BitmapLoadedCallback
	{
		void bitmapLoaded(ImageLoaderCallbackInfo callbackInfo);
	}

	//Internal

    // true when the view has since been bound to another url
    private boolean imageViewReused(ImageLoaderCallbackInfo photoToLoad)
    {
        // A missing entry also counts as reused: a view that was never mapped, or has been
        // collected, is treated as no longer wanting this url.
        String tag = imageViewMapping.get(photoToLoad.imgView);
        ILLog.d(logTag, "imageViewReused:   "+tag+","+photoToLoad.url);
        if(tag != null && tag.equals(photoToLoad.url))
        {
        	ILLog.d(logTag, "imageViewReused: FALSE");
            return false;
        }
    	ILLog.d(logTag, "imageViewReused: TRUE");
    	return true;
    }
    
    private void loadBitmap(ImageLoaderCallbackInfo info, boolean displayBitmap)
    {
    	// The url is recorded before any check, so imageViewReused stays false for this request
    	// until a later call binds the same view to a different url.
    	imageViewMapping.put(info.imgView, info.url);
    	ILLog.d(logTag, "loadBitmap - targetWidth : " + info.targetWidth + "targetHeight : " + info.targetHeight);
    	
    	// The memory cache is looked up by url and target size, so the same url requested at
    	// another size misses it.
    	Bitmap bmp = memoryCache.get(info.url, info.targetWidth, info.targetHeight);
	    if(bmp != null)
	    {
	    	if (displayBitmap)
	    	{
				// On a hit, display and callback are each skipped if the view has been rebound to
				// another url; display runs first.
				if(imageViewReused(info))
					return;
				setBitmap(bmp, info.imgView);
	    	}
	    	
	    	if (info.callback != null)
	    	{
	        	ILLog.d(logTag, "CallbackNotNull1");
				if(imageViewReused(info))
					return;
				info.callback.bitmapLoaded(info);
	    	}

	    }
	    else
	    {
            // skip queueing if the view no longer wants this url
			if(imageViewReused(info))
				return;
	    	// A miss moves the work onto the pool; the result reaches the view or callback later,
	    	// from a worker thread.
	    	queueBitmap(info, displayBitmap);
	    }
    }
    
    private void queueBitmap(ImageLoaderCallbackInfo info, boolean displayBitmap)
    {
    	ILLog.d(logTag, "queueBitmap");
    	executorService.submit(new PhotosLoader(info, displayBitmap));
    }
 

    /**
     * Runs on a pool thread and chooses the source by url prefix: an asset url, then any other
     * file url, then the disk cache, and finally the web. Any exception is printed and the request
     * ends silently.
     */
    private void loadBitmapInternal(ImageLoaderCallbackInfo info, boolean displayBitmap)
    {
    	Bitmap bmp = null;
    	String imgPath = info.url;
	    try
	    {
	    	ILLog.d(logTag, "loadBitmapInternal");
	    	
            if (imgPath.startsWith("file:///android_asset/"))
            {
            	ILLog.d(logTag, "from asset");
            	
    	    	// In both file branches, the callback fires before anything is decoded. When
    	    	// displayBitmap is false, nothing is decoded and nothing is cached.
    	    	if (info.callback != null)
    	    	{
    	        	ILLog.d(logTag, "CallbackNotNull1");
    				if(imageViewReused(info))
    					return;
    				info.callback.bitmapLoaded(info);
    	    	}
    	    	
    			if (displayBitmap)
    			{
    				imgPath = imgPath.substring(22);
    				InputStream is = null;

    				try {
    					is = context.getAssets().open(imgPath);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				bmp = BitmapFactory.decodeStream(is);
    				if (is != null) is.close();
    			
    				if(imageViewReused(info))
    					return;
    				setBitmap(bmp, info.imgView);
    			}
            }
            else if (imgPath.startsWith("file://"))
            {
            	ILLog.d(logTag, "from local storage");
            	
    	    	if (info.callback != null)
    	    	{
    	        	ILLog.d(logTag, "CallbackNotNull1");
    				if(imageViewReused(info))
    					return;
    				
    				info.callback.bitmapLoaded(info);
    	    	}
    	    	
    			if (displayBitmap)
    			{
    				imgPath = imgPath.substring(7);
    				File f = new File(imgPath);
            		ILLog.d(logTag, "loadBitmapInternal - from local storage - DECODE FILE WITH targetWidth: "+info.targetWidth+" targetHeight: "+info.targetHeight);
    				// Target sizes and the out-of-memory retry are used only when both sizes are
    				// positive; otherwise the file is decoded at full size.
    				if (info.targetWidth > 0 && info.targetHeight > 0)
    					bmp = decodeFile(f, info.targetWidth, info.targetHeight, info.resizeIfOutOfMemory);
    				else
    					bmp = decodeFile(f);
    				
    				if(imageViewReused(info))
    					return;

    				setBitmap(bmp, info.imgView);
    			}
            }
            else
            {
            	ILLog.d(logTag, "info : "+info);
            	ILLog.d(logTag, "try to get from fileCache : "+info.url);
            	
	            // The cache file is looked up for the url whether or not it exists yet. A missing
	            // file makes decodeFile return null, which leads to the download below.
	            File f = fileCache.getFile(info.url);
        		ILLog.d(logTag, "loadBitmapInternal - from file cache - DECODE FILE WITH targetWidth: "+info.targetWidth+" targetHeight: "+info.targetHeight);
	            if (info.targetWidth > 0 && info.targetHeight > 0)
	            	bmp = decodeFile(f, info.targetWidth, info.targetHeight, info.resizeIfOutOfMemory);
	            else
	            	bmp = decodeFile(f);
	            
	            ILLog.d(logTag, "bmp : "+bmp);
	            
	            // A disk cache hit displays first and then calls back, the opposite order from the
	            // web branch.
	            if(bmp != null)
	            {
		        	ILLog.d(logTag, "from FileCache");
		        	
	    			if (displayBitmap)
	    			{
	    				if(imageViewReused(info))
	    					return;
	    				setBitmap(bmp, info.imgView);
	    			}

	    	    	if (info.callback != null)
	    	    	{
	    	        	ILLog.d(logTag, "CallbackNotNull1");
	    				if(imageViewReused(info))
	    					return;
	    				info.callback.bitmapLoaded(info);
	    	    	}
	            }
	            else
	            {
	            	ILLog.d(logTag, "from Web : "+info.url);
	            	
		            // Follows redirects and uses 30-second connect and read timeouts. The body is
		            // written to the cache file f, so the next request finds it on disk.
		            URL imageUrl = new URL(info.url);
		            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
		            conn.setConnectTimeout(30000);
		            conn.setReadTimeout(30000);
		            conn.setInstanceFollowRedirects(true);
		            InputStream is = null;
		            OutputStream os = null;
		            try {
		                is = conn.getInputStream();
		                os = new FileOutputStream(f);
		                // The copy swallows read and write errors, so a failed download can leave
		                // a partial file in the disk cache.
		                Utils.CopyStream(is, os);
		            } finally {
		                try {
		                    if (os != null) os.close();
		                    if (is != null) is.close();
		                } finally {
		                    conn.disconnect();
		                }
		            }
		            
	    	    	// The callback fires once the file is saved and before it is decoded, so it
	    	    	// gets the request info, not a bitmap.
	    	    	if (info.callback != null)
	    	    	{
	    	        	ILLog.d(logTag, "CallbackNotNull1");
	    				if(imageViewReused(info))
	    					return;
	    				info.callback.bitmapLoaded(info);
	    	    	}
		            
        			if (displayBitmap)
        			{
        				ILLog.d(logTag, "will display");
        				ILLog.d(logTag, "loadBitmapInternal - from Web - DECODE FILE WITH targetWidth: "+info.targetWidth+" targetHeight: "+info.targetHeight);
        				// Here the targets are passed as given. decodeFile still falls back to a
        				// full-size decode when both are at or below zero.
        				bmp = decodeFile(f, info.targetWidth, info.targetHeight, info.resizeIfOutOfMemory);
        				if(imageViewReused(info))
        					return;
        				if (bmp == null)
        					ILLog.d(logTag, "bmp is null after getting from web");
        				setBitmap(bmp, info.imgView);	
        			}

	            }
            }
            
            // Only decoded bitmaps are cached. Requests that only called back leave bmp null and
            // add nothing to the memory cache.
            if (bmp != null)
            	memoryCache.put(info.url, info.targetWidth, info.targetHeight, bmp);
	    }
	    catch(Exception e){ e.printStackTrace(); }
    }
    
    /**
     * The reuse check is repeated on the worker thread because the view may have been rebound
     * while this task waited in the queue.
     */
    public class PhotosLoader implements Runnable 
    {
        ImageLoaderCallbackInfo info;
        boolean willDisplay;
        public PhotosLoader(ImageLoaderCallbackInfo photoToLoad, boolean willdisplay)
        {
            this.info = photoToLoad;
            this.willDisplay = willdisplay;
        }
        
        @Override
        public void run() 
        {     
        	ILLog.d(logTag, "RUN");

        	if(imageViewReused(info))
                return;
            loadBitmapInternal(info, willDisplay);
        }
    }
    
    /**
     * Runs synchronously on the calling thread and never uses the network. A disk cache miss
     * returns null, and results are not added to the memory cache.
     */
    public Bitmap getBitmap(String url, int targetWidth, int targetHeight, boolean resizeIfOutOfMemory)
    {
    	Bitmap bmp = memoryCache.get(url, targetWidth, targetHeight);
		if(bmp != null)
		{
			ILLog.d(logTag, "obtainBitmap: got from mem cache for url: "+url);
		}
	        
		if(bmp == null)
		{
			// load from disk cache
            //first decide correct path
            if (url.startsWith("file:///android_asset/"))
            {
				// Strips the 22-character asset prefix. If opening the asset fails, a null stream
				// goes to decodeStream, which then returns null.
				String  imgPath = url.substring(22);
				InputStream is = null;

				try {
					is = context.getAssets().open(imgPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The asset path ignores resizeIfOutOfMemory, since decodeStream has no retry.
				bmp = decodeStream(is, targetWidth, targetHeight);
            }
            else if (url.startsWith("file://"))
            {
				String  imgPath = url.substring(7);
				File f = new File(imgPath);
        		ILLog.d(logTag, "getBitmap - from local storage - DECODE FILE WITH targetWidth: "+targetWidth+" targetHeight: "+targetHeight);
				bmp = decodeFile(f, targetWidth, targetHeight, resizeIfOutOfMemory);
            }
            else
            {
            	try
	            {
		            // An exception here, such as fileCache being null after a failed init, is
		            // printed and leaves bmp null.
		            File f = fileCache.getFile(url);
		            ILLog.d(logTag, "!!!!!!!!! - Get From FileCache : "+url);
            		ILLog.d(logTag, "getBitmap - from file cache - DECODE FILE WITH targetWidth: "+targetWidth+" targetHeight: "+targetHeight);
		            bmp = decodeFile(f, targetWidth, targetHeight, resizeIfOutOfMemory);
	            }
	            catch(Exception e)
	            {
	            	e.printStackTrace();
	            }
            }
		}

		ILLog.d(logTag, "getBitmap"+bmp);
		return bmp;
    }
    
    /**
     * The view's context must be an Activity, or the cast throws. The bitmap is posted to that
     * activity's UI thread because views may only be changed there.
     */
    public void setBitmap(Bitmap bmp, ImageView imgView)
    {
		// posts the bitmap to the UI thread of the view's activity
	    ((Activity)imgView.getContext()).runOnUiThread(new BitmapDisplayer(bmp, imgView));
    }

	/**
	 * Uses the same sample size rule as decodeFile, but reads one stream twice through mark and
	 * reset instead of reopening a file. Any failure, including a null stream, returns null.
	 */
	private Bitmap decodeStream(InputStream is, int targetWidth, int targetHeight) 
	{
		ILLog.d(logTag, "DECODE STREAM WITH targetWidth: "+targetWidth+" targetHeight: "+targetHeight);

		Bitmap bmp = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();

		try {
	 	     // decode the file
		    if (targetWidth <= 0 && targetHeight <= 0)
		    {
		 	    bmp = BitmapFactory.decodeStream(is);
		 	    is.close();
		 	    return bmp;
		    }

		    opts.inJustDecodeBounds = true;		    
		    // The bounds pass reads the stream; the mark lets the full decode read it again.
		    is.mark(Integer.MAX_VALUE);
		    bmp = BitmapFactory.decodeStream(is, null, opts);
		    // Rewinds to the mark so the full decode starts from the first byte again.
		    is.reset();
		    
			ILLog.d(logTag, "DECODE BITMAP: OPTS_WIDTH:  " + opts.outWidth + "  OPTS_HEIGHT: " + opts.outHeight);
			int widthSampleSize = 0;
			int heightSampleSize = 0;
			if (targetWidth > 0) widthSampleSize = (int)Math.floor((float)opts.outWidth / (float)targetWidth);
			if (targetHeight > 0) heightSampleSize = (int)Math.floor((float)opts.outHeight / (float)targetHeight);

		    // With one target at or below zero, that side's factor stays 0, and min then gives 0.
		    opts.inSampleSize = Math.min(widthSampleSize, heightSampleSize);
		    ILLog.d(logTag, "DECODE BITMAP - SAMPLE SIZE: " + opts.inSampleSize);
			opts.inJustDecodeBounds = false;		    
		    bmp = BitmapFactory.decodeStream(is, null, opts);

		    //output image
		    if (bmp != null)
		    	ILLog.d(logTag, "DECODE BITMAP: " + bmp.getWidth() + "," + bmp.getHeight());
		    else
		    	ILLog.d(logTag, "DecodeStream : A null file is output after decoded");

		    is.close();
		} catch (OutOfMemoryError e) {
			// Out of memory returns null right away, with no retry at a larger sample size.
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	    return bmp;
	}
	
    /**
     * Runs on the UI thread once setBitmap posts it.
     */
    public class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        ImageView imgView;
        
        public BitmapDisplayer(Bitmap b, ImageView imageView)
        {
        	bitmap = b;
        	imgView = imageView;
        }
        
        public void run()
        {        	
            // A null bitmap leaves whatever the view already shows.
            if(bitmap != null)
            	imgView.setImageBitmap(bitmap);
        }
    }
}
