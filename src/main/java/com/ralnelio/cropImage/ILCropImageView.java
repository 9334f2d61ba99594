/*
 * Shows an image loaded by URL through the shared ImageLoader and fits it to its initMode. After a
 * pinch it animates the image back so it fully covers the boundary's visible frame. loadBitmap
 * queues a request tagged with this view. Its callback ignores results for other views, fetches
 * the bitmap and, on the UI thread, installs it and builds a fresh ImageState. pinchUp, dragUp and
 * getBitmapMatrix all read that ImageState.
 */
package com.ralnelio.cropImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralnelio.ILLog;
import com.ralnelio.animation.ILImageAnimation;
import com.ralnelio.baseview.imageview.ILImageViewBase;
import com.ralnelio.imageloader.ImageLoader;
import com.ralnelio.imageloader.ImageLoaderCallbackInfo;
import com.ralnelio.util.ImageState;

public class ILCropImageView extends ILImageViewBase {
	private static final String logTag = "ILCropImageView - ImgView";

	/**
	 * Static, so all instances share one loader, which each constructor fetches again and
	 * re-initializes.
	 */
	private static ImageLoader imageLoader;
    /**
     * Self reference used inside the anonymous classes and as the identity that loader callbacks
     * are matched against.
     */
    private ILCropImageView imgv;
    private ILBoundaryImageView boundary;

    public ILCropImageView(Context c) {
        super(c);
        init(c);
    }

    public ILCropImageView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init(c);
    }

    public ILCropImageView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init(c);
    }

    private void init(Context c) {
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
        		WindowManager.LayoutParams.MATCH_PARENT,
        		WindowManager.LayoutParams.MATCH_PARENT);

        setLayoutParams(listParams);

        imgv = this;
        
        /************************************************************************
         * Initialize class members
         ************************************************************************/
        imageLoader = ImageLoader.getImageLoader();
        imageLoader.init(c);
    }
    
    /*
     * Gets the current translation matrix of the bounded bitmap.
     */
    public Matrix getBitmapMatrix() {
    	// The crop layout reads translation and scale from this matrix to map the crop frame onto
    	// the bitmap.
    	return imgState.getMatrix();
    }
    
    public ImageState getImgstate(){
    	return imgState;
    }
    
    // Ignore drawables; the bitmap is loaded by url directly into "imgv"
    @Override
    public void loadBitmap(Drawable bmp) { };
    
    public void setBoundaryView(ILBoundaryImageView boundary) {
    	this.boundary = boundary;
    }
    
    @Override
	public void pinchUp() {
		// imgState is only created once a bitmap has loaded, so gestures before then do nothing.
		if (imgState == null) return;
		
		// Cache off the boundary
		boundary = ((ILCropImageLayout)getParent()).cropView;
		
		// Cache off the boundary frame to keep the image bounded to it like a cookie
		ILBoundaryImageView.ILRect boundFrame = boundary.getVisibleFrame();
		float boundTop = boundFrame.y;
		float boundBot = boundFrame.y + boundFrame.height;
		float boundLeft = boundFrame.x;
		float boundRight = boundFrame.x + boundFrame.width;
		
		// Corrections add up, so an image narrower or shorter than the frame can cancel out: with
		// boundTop 100 and boundBot 500, an image spanning 120 to 480 gets -20 + 20 = 0.
		float moveX = 0F, moveY = 0F;
		
		// bring the top into bounds
		if (imgState.getTop() > boundTop) {
			moveY = 0 - (imgState.getTop() - boundTop);
		}
	
		// Bring the left into bounds
		if (imgState.getLeft() > boundLeft) {
			moveX = 0 - (imgState.getLeft() - boundLeft);
		}
	
		// bring the bottom into bounds
		if (imgState.getBottom() < boundBot) {
			moveY += boundBot - imgState.getBottom();
		}
		
		// bring the right into bounds
		if (imgState.getRight() < boundRight) {
			moveX += boundRight - imgState.getRight();	
		}
		
		translateDelta.set(moveX, moveY);
		
		ILImageAnimation a = new ILImageAnimation();
		// Animates the correction over 150 ms.
		a.translate(this, translateDelta.x, translateDelta.y, 150L);		
	}
    
	@Override
	public void dragUp() {
		if (imgState == null) return;
		ILLog.d("animation", "animation (drag) Left: " + imgState.getLeft() + " Top: " + imgState.getTop() + " Right: " + imgState.getRight() + " Bot: " + imgState.getBottom());
	}
    
    @Override
    public void loadBitmap(String bmp, boolean cached) {
    	ImageLoader.BitmapLoadedCallback callBack = new ImageLoader.BitmapLoadedCallback() {

			@Override
			public void bitmapLoaded(ImageLoaderCallbackInfo info) {
				ILLog.d("ILCropImageView - ImgView", "IMAGE LOADED!");
				ILLog.d("ILCropImageView - ImgView", "ID:  " + imgv + "   INFO ID:  " + info.imgView);

				// Callbacks can arrive for other views sharing the loader, so only this view's
				// request is handled.
				if (info.imgView != imgv)
					return;
				
				ILLog.d(logTag, "Get Image!:   " + info.url);
				// Requests the bitmap capped at 2000 by 2000, matching the request below.
				bitmap = imageLoader.getBitmap(info.url, 2000, 2000, true);
				ILLog.d(logTag, "BITMAP:   WIDTH: " + bitmap.getWidth() + "   HEIGHT:  " + bitmap.getHeight());
				
				// Resize the image appropriately for the current context.
				ILLog.d(logTag, "DOING RESIZE");
				
				Activity a = (Activity)imgv.getContext();
		        // Setting the bitmap must happen on the UI thread. ImageState is rebuilt after
		        // setImageBitmap so it measures the new bitmap before resizeForMode applies
		        // initMode.
		        a.runOnUiThread(new Runnable() {
	
		            @Override
		            public void run() {					
		            	// Reset the bitmap and appropriately fit it to the new container view.
						imgv.setImageBitmap(bitmap);
						imgState = new ImageState(imgv);
		            	resizeForMode(initMode);
					}
		        });
			}	
    	};
    	
    	ImageLoaderCallbackInfo info = new ImageLoaderCallbackInfo(bmp, imgv, 2000, 2000, callBack, cached);
    	imageLoader.loadBitmap(info);
    }
}
