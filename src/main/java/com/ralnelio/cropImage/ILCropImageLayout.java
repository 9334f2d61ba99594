/*
 * Stacks a boundary overlay view and a pannable image view in one RelativeLayout, and saves the
 * part of the image under the boundary's clipped frame as a PNG file. initLayout creates the
 * boundary view, adds it to the layout and asks it to load the boundary image. The boundary's
 * callback stores the visible and cropped frames, then builds the ILCropImageView and inserts it
 * at index 0. cropImage combines those stored frames with the image view's current matrix. It can
 * therefore only run after the callback has fired and the image has loaded.
 */
package com.ralnelio.cropImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnelio.ILLog;
import com.ralnelio.albumAccessor.AlbumIOFactory;
import com.ralnelio.cropImage.ILBoundaryImageView.BoundaryBitmapLoadedCallback;
import com.ralnelio.cropImage.ILBoundaryImageView.ILRect;
import com.ralnelio.cropImage.ILBoundaryImageView.ILRectP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Combines an ILCropImageView with an ILBoundaryImageView
 */
public class ILCropImageLayout extends RelativeLayout {
	private static final String logTag = "ILCropImageLayout - cropImgView";
	
	protected ILBoundaryImageView cropView;
	protected ILCropImageView ilImgView;
	/**
	 * Every constructor casts its Context to Activity, so building this layout from any other
	 * Context throws ClassCastException.
	 */
	private Activity context;
	/**
	 * Holds this instance so the anonymous load callbacks can set the frame fields and call
	 * addView on the outer layout.
	 */
	private ILCropImageLayout layout;
	String imgUrl_init;
	/**
	 * Null until the boundary callback runs; cropImage dereferences both frames without checking.
	 */
	private ILBoundaryImageView.ILRect visibleFrame;
	private ILBoundaryImageView.ILRect croppedFrame;
	/**
	 * Set only by the Drawable overload of initLayout.
	 */
	Bitmap borderBitmap;
	private ILBoundaryImageView.ILRect visibleFrame_init;
	private ILBoundaryImageView.ILRect croppedFrame_init;

	
	public ILCropImageLayout(Context c) {
		super(c);
		context = (Activity)c;
		layout = this;
	}
	
	/*
	 * Crops the current image
	 */
	public File cropImage() throws IOException {
		ILLog.d(logTag, "cropView : " + cropView + "  width:  " + cropView.getWidth() + "  height: " + cropView.getHeight());
		
		// Store the current translation matrix in 'Essentials'
		Matrix matrix = ilImgView.getBitmapMatrix();

		// Android's 3x3 matrix values in row order: index 0 is the X scale, 4 the Y scale, and
		// MTRANS_X and MTRANS_Y are the translations.
		float [] Essentials = new float [9];
		matrix.getValues (Essentials);
		ILLog.d(logTag, "Matrix [0]: " + Essentials[0] + " [1]: " + Essentials[1] + " [2]: " + Essentials[2]);
		ILLog.d(logTag, "Matrix [3]: " + Essentials[3] + " [4]: " + Essentials[4] + " [5]: " + Essentials[5]);
		ILLog.d(logTag, "Matrix [6]: " + Essentials[6] + " [7]: " + Essentials[7] + " [8]: " + Essentials[8]);
		
		// Adjust the visibleViewPort by the translations contained in the current translation matrix.
		float left = visibleFrame.x - Essentials[Matrix.MTRANS_X] + croppedFrame.x;
		float top = visibleFrame.y - Essentials[Matrix.MTRANS_Y] + croppedFrame.y;
		// Width and height, not edge coordinates, because Bitmap.createBitmap takes x, y, width,
		// height.
		float right = croppedFrame.width;
		float bottom = croppedFrame.height;
		
		// create and fill rect to act as reference area for crop (right and bottom hold the crop size)
		RectF visibleViewPort = new RectF(left * 1, top * 1, right * 1, bottom * 1);

		// Adjust each value for the current Scale
		visibleViewPort.left /= Essentials[0];
		// Dividing by the scale turns view pixels into bitmap pixels, e.g. left 170 at X scale 2
		// becomes 85, and a crop width of 300 becomes 150.
		visibleViewPort.top /= Essentials[4];
		visibleViewPort.right /= Essentials[0];
		visibleViewPort.bottom /= Essentials[4];
		
		// Casts truncate toward zero; createBitmap throws IllegalArgumentException if the region
		// reaches past the bitmap's edges. A null matrix means no extra transform.
		Bitmap cropped = Bitmap.createBitmap(ilImgView.getBitmap(),(int)visibleViewPort.left,  (int)visibleViewPort.top, (int)(visibleViewPort.right), (int)visibleViewPort.bottom, null, false);
		
		// Write the new image to storage.		
		// Write the File
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()); 
		// The file name gets a timestamp prefix and a .png suffix.
		File newFile = AlbumIOFactory.createCameraFile("IMG_" + timeStamp + "_", ".png");
		
		FileOutputStream out = new FileOutputStream(newFile);
		// PNG is lossless, so the quality value 100 has no effect.
		cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		
		return newFile;
	}
	
	/**
	 * Passes null for both bounds to the full overload.
	 */
	public void initLayout(Context c, String url, String orig_url) {
		initLayout(c, url, orig_url, null, null);
	}
	
	/**
	 * Passes null for the clipped bounds.
	 */
	public void initLayout(Context c, String url, String orig_url, ILRectP visibleBounds) {
		initLayout(c, url, orig_url, visibleBounds, null);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ILLog.d(logTag, "onSizeChanged");
		// Dereferences cropView, so initLayout must have run before the first size change.
		ILLog.d(logTag, "cropView : " + cropView + "  width:  " + cropView.getWidth() + "  height: " + cropView.getHeight() + "  x: " + cropView.getLeft() + "  y :" + cropView.getTop());
		ILLog.d(logTag, "layout : " + layout + "  width:  " + layout.getWidth() + "  height: " + layout.getHeight() + "  x: " + layout.getLeft() + "  y :" + layout.getTop());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Returning false means the layout never consumes touches that reach it itself.
		return false;
	}
	
	public ILCropImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity)context;
		layout = this;
	}
	
	public ILCropImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = (Activity)context;
		layout = this;
	}
	
	/**
	 * The url argument names the boundary image and orig_url the image to be cropped. The new
	 * String copy throws NullPointerException if orig_url is null.
	 */
	public void initLayout(Context c, String url, String orig_url, ILRectP visibleBounds, ILRectP clippedBounds) {
		final Context context = c;
		
		// Keep a copy of the original URL.
		imgUrl_init = new String(orig_url);
		
		// Makes the layout fill its parent.
		LayoutParams listParams = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(listParams);
		
		/*************************************************************************
		 * Create and add the boundary view
		 *************************************************************************/
		cropView = new ILBoundaryImageView(context);
		
		// Initialize the cropView with the specific boundary
		cropView.loadBoundaryBitmap(url, visibleBounds, clippedBounds, new BoundaryBitmapLoadedCallback() {

			// Copies the frames before creating the image view so cropImage has them. Inserting
			// the image view at index 0 puts it behind cropView whenever cropView is already
			// attached, so the boundary draws on top.
			@Override
			public void bitmapLoaded(ILRect visibleFrame, ILRect clippedFrame) {
				// Fill the frames
				layout.visibleFrame = new ILRect(visibleFrame);
				layout.croppedFrame = new ILRect(clippedFrame);
			
				// Create the image view
				ilImgView = new ILCropImageView(context);
				ilImgView.setInitMode(-4);
				ilImgView.setMinMode(-4);
				ilImgView.loadBitmap(orig_url, true);
				
				LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);
					
				ILLog.d(logTag, "ILLIBDEBUG visibleFrame x: " + visibleFrame.x + "  y: " + visibleFrame.y 
						+ "  width:" + visibleFrame.width + "  height: " + visibleFrame.height);
				
				// Turns x, y, width, height into edges, e.g. x 10 and width 200 give left 10 and
				// right 210.
				RectF visibleRegion = new RectF(visibleFrame.x, visibleFrame.y, visibleFrame.x + visibleFrame.width, visibleFrame.y + visibleFrame.height);
				
				ilImgView.init(listParams, visibleRegion);

				layout.addView(ilImgView, 0);
				// Hands the boundary to the image view; pinchUp still reads it from the parent
				// layout itself.
				ilImgView.setBoundaryView(cropView);
			}
		});

		// Index 0 places the boundary behind any child views already present.
		layout.addView(cropView, 0);
	}
	
	// Init layout with the border already set
	public void initLayout(Context c, Drawable d, String orig_url, ILRectP visibleBounds, ILRectP clippedBounds) {
		final Context context = c;
		
		// Keep a copy of the original URL.
		imgUrl_init = new String(orig_url);
		
		LayoutParams listParams = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(listParams);
		
		/*************************************************************************
		 * Create and add the boundary view
		 *************************************************************************/
		cropView = new ILBoundaryImageView(context);

		// Initialize the cropView with the specific boundary
		BitmapDrawable bd = (BitmapDrawable)d;
		borderBitmap = bd.getBitmap();
		
		cropView.loadBoundaryBitmap((BitmapDrawable)d, visibleBounds, clippedBounds, new BoundaryBitmapLoadedCallback() {

			// Same steps as the URL overload's callback: store the frames, then build and insert
			// the image view beneath the boundary.
			@Override
			public void bitmapLoaded(ILRect visibleFrame, ILRect clippedFrame) {				
				// Fill the frames
				layout.visibleFrame = new ILRect(visibleFrame);
				layout.croppedFrame = new ILRect(clippedFrame);
			
				// Create the image view
				ilImgView = new ILCropImageView(context);
				ilImgView.setInitMode(-4);
				ilImgView.setMinMode(-4);
				ilImgView.loadBitmap(orig_url, true);
				
				LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);
					
				ILLog.d(logTag, "visibleFrame x: " + visibleFrame.x + "  y: " + visibleFrame.y 
						+ "  width:" + visibleFrame.width + "  height: " + visibleFrame.height);
				
				RectF visibleRegion = new RectF(visibleFrame.x, visibleFrame.y, visibleFrame.x + visibleFrame.width, visibleFrame.y + visibleFrame.height);
				
				ilImgView.init(listParams, visibleRegion);

				layout.addView(ilImgView, 0);
				ilImgView.setBoundaryView(cropView);
			}
		});

		layout.addView(cropView, 0);
	}

}
