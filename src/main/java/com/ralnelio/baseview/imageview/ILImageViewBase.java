package com.ralnelio.baseview.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralnelio.ILLog;
import com.ralnelio.animation.ILImageAnimation;
import com.ralnelio.gesture.CustomOnGestureListener;
import com.ralnelio.util.ImageState;

/*******************
 * super class of all interactive view provided by RalneLio.
 * Basically it provides code facilitate standard interaction. So we don't need to implement it.
 * 
 */
public abstract class ILImageViewBase extends ImageView{

	public static final int FIT_SCREEN = -1; //resize to fit
	public static final int FIT_SCREEN2	= -2;
	public	static final int FILL_SCREEN = -3;
	public	static final int CENTER_CROP = -4;
	
	protected static final int maxWidth = 2000;
	protected static final int maxHeight = 2000;
	
	protected RectF parentRect;
	protected int initMode;
	private int minMode;
	private int maxMode;
	private float maxScale;
	private float minScale;
	protected Bitmap bitmap;
	private	CustomOnGestureListener imageGestureListener;
	private static final String logTag = "ILImageViewBase - ImgView";
	private ILImageViewBase imgv;
	protected ImageState imgState;
	
	private PointF mid = new PointF();
	private Matrix matrix = new Matrix();
	
	protected PointF translateDelta = new PointF();
	
	public ILImageViewBase(Context context) {
		super(context);
		init(context);
	}

	public ILImageViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/*
	 * initialize all attribute of this class
	 * this initialization should be default one.
	 */
	private void init(Context context){
		ILLog.d(logTag, "ILIMAGEVIEW:  " + this);
		imgv = this;
		setCustomOnGestureListener(context);
		// The image matrix is only used in MATRIX scale type, so every setImageMatrix here depends
		// on this.
		setScaleType(ScaleType.MATRIX);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		initMode = -1;
		minMode = -1;
		// A positive mode is a plain scale factor, so the maximum starts at 40 times densityDpi
		// and is then capped by the 2000 px rule in getBitmapScalingFactor. minMode -1 is
		// FIT_SCREEN.
		maxMode = 40 * dm.densityDpi;
	}
	public ILImageViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/******************** Key public method *************************************************/
	/*
	 * initialize all native view components, using the display size as the viewport
	 * - so it can be called after its view(layout & view size) have been defined
	 */
	public void init(ViewGroup.LayoutParams layoutParams){
		
		setLayoutParams(layoutParams);
		setScaleType(ScaleType.MATRIX);
		invalidateMid();
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		// Uses the full display size as the viewport, not the view's own bounds.
		parentRect = new RectF(0,0,wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getHeight());
	}

	/*
	 * initialize all native view components, using the given size as the viewport
	 * 
	 */
	public void init(ViewGroup.LayoutParams layoutParams, float width, float height){
		
		setLayoutParams(layoutParams);
		setScaleType(ScaleType.MATRIX);
		invalidateMid();
		
		parentRect = new RectF(0,0,width,height);
	}
	
	/*
	 * initialize all native view components, using the given rectangle as the viewport
	 * 
	 */
	public void init(ViewGroup.LayoutParams layoutParams, RectF rectf){
		
		setLayoutParams(layoutParams);
		setScaleType(ScaleType.MATRIX);
		invalidateMid();
		
		// A copy is taken, so later changes to the caller's rectangle do not move the viewport.
		parentRect = new RectF(rectf);
	}

	/**
	 * Initialize gesture detector.
	 * 
	 * @param context
	 *            context
	 */
	private void setCustomOnGestureListener(Context context) {
		imageGestureListener = new CustomOnGestureListener(context,
				new CustomOnGestureListener.CustomGestureListener() {

					public void onPinch(PointF p1, PointF p2, PointF p3,
							PointF p4) {
						pinch(p1, p2, p3, p4);
					}

					public void onPinchUp() {
						pinchUp();
					}

					public void onDrag(float x1, float y1, float x2, float y2) {
						drag(x1, y1, x2, y2);
					}

					public void onDragUp() {
						dragUp();
					}

					public void onSwipe(int direction) {
						swipe(direction);
					}
				});
	}

	public abstract void loadBitmap(String url, boolean circle);
	public abstract void loadBitmap(Drawable drawable);

	/**
	 * Compare the image aspect ratio with the aspect ratio of the parent viewport.
	 * 
	 * 
	 * @return true if the image aspect ratio is smaller than the parent's, false otherwise
	 */
	public boolean compareAspectRatio(float imageAspectRatio) {
		// True only when the image is relatively taller than the viewport, so height is the
		// limiting side; equal ratios return false.
		return !(imageAspectRatio >= (parentRect.width() / parentRect.height()));
	}

	/**
	 * Distance between two points.
	 */
	private float spacing(PointF p1, PointF p2) {
		float x = p1.x - p2.x;
		float y = p1.y - p2.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Reset mid point of 2 touch points so it is recalculated.
	 */
	public void invalidateMid() {
		// -1 marks the midpoint as stale; midPoint recomputes only while a coordinate is negative,
		// so one pinch keeps the same anchor until pinchUp clears it.
		mid.x = -1f;
		mid.y = -1f;
	}

	/**
	 * Set midpoint.
	 * 
	 * @param point
	 *            mid point to set
	 * @param p1
	 *            first touch point
	 * @param p2
	 *            second touch point
	 */
	private void midPoint(PointF point, PointF p1, PointF p2) {
		/*
		 *  recalculate mid point only when
		 *  it has been invalidated
		 */
		if(point.x < 0 || point.y < 0){
			float x = Math.abs(p1.x - p2.x);
			float y = Math.abs(p1.y - p2.y);
			// Example: p1 (100,200) and p2 (300,100) give (200/2+100, 100/2+100) = (200,150).
			point.set((x / 2 + Math.min(p1.x, p2.x)), (y / 2 + Math.min(p1.y, p2.y)));
		}
	}

	//// GESTURE HANDLING ////
	/**
	 * Pinch in or out.
	 * 
	 * @param sp1
	 *            first start touch point
	 * @param sp2
	 *            second start touch point
	 * @param ep1
	 *            first end touch point
	 * @param ep2
	 *            second end touch point
	 */
	public void pinch(PointF sp1, PointF sp2, PointF ep1, PointF ep2) {
		ILLog.d(logTag, "onPinch");

		// imgState stays null until a subclass sets it, and gestures are ignored until then.
		if(imgState == null)
			return;
		
		float sd = spacing(sp1, sp2);
		float ed = spacing(ep1, ep2);
		//dont do anything if distance of two touch point is too small
		if (sd > 10f && ed > 10f) {
			float scale = ed / sd;
			float widthReference = imgState.getWidth();
			float heightReference = imgState.getHeight();
			midPoint(mid, sp1, sp2);
			//calculate scale
			matrix.set(imgv.getImageMatrix());
			matrix.postScale(scale, scale);
			checkMinMaxScale();
			//get new bitmap position after scaling
			imgState.update(matrix);
			imgState.logState("onPinchS");
			//get mid points in the actual image
			float midRatioX = mid.x / widthReference;
			float midRatioY = mid.y / heightReference;
			//check final position should be relative to mid point by ratio
			float diffWidth = (imgState.getWidth()-widthReference) * midRatioX;
			float diffHeight = (imgState.getHeight()-heightReference) * midRatioY;
			// translateDelta is shared, and pinch, drag and animateToCenter each overwrite it.
			translateDelta.set(-diffWidth,-diffHeight);
			
			ILLog.d("imageviewbase11111"," Delta: "+diffWidth +","+diffHeight);
			//translate to the exact position
			matrix.postTranslate(translateDelta.x, translateDelta.y);
			// Refreshed after the translation so pinchUp tests the edges of the final matrix.
			imgState.update(matrix);
			imgState.logState("onPinchT");
			imgv.setImageMatrix(matrix);
		}
	}
	public void pinchUp(){
		if(imgState == null)
			return;
		
		// Cleared here so the next pinch picks a new anchor.
		invalidateMid();
		//now we should check if we move out of the boundary
		if(checkBoundaryForAnimation()){
			ILLog.d("animation", "animation");
			animateToCenter();
		}
	}
	
	/**
	 * move this imageview to the center of its parent
	 * 
	 * 
	 */
	private void animateToCenter(){
		// Example: a viewport 1080 wide and an image 600 wide give 240, so the delta moves the
		// left edge to parentRect.left + 240.
		float newcenterx = (parentRect.width() - imgState.getWidth())/2;
		float newcentery = (parentRect.height() - imgState.getHeight())/2;
		translateDelta.set(newcenterx - imgState.getLeft() + parentRect.left, newcentery - imgState.getTop() + parentRect.top);
		ILImageAnimation animation = new ILImageAnimation();
		animation.translate(this,translateDelta.x,translateDelta.y,150L);
	}
	

	/**
	 * Drag image.
	 * 
	 * @param sx
	 *            start x
	 * @param sy
	 *            start y
	 * @param ex
	 *            end x
	 * @param ey
	 *            end y
	 */
	public void drag(float sx, float sy, float ex, float ey) {
		if(imgState == null)
			return;
		
		ILLog.d(logTag, "onDrag");

		// A local matrix is used so the pinch field and its min/max clamp are left untouched.
		Matrix matrix = new Matrix(imgv.getImageMatrix());
		float deltaX = ex - sx;
		float deltaY = ey - sy;
		ILLog.d(logTag, "onDrag delta:  " + deltaX);
		
		translateDelta.set(deltaX,deltaY);
		checkBoundaryForTranslation(translateDelta);
		ILLog.d(logTag, "ILImageView onDrag AFTER dragDeltaX:  " + translateDelta.x + "  dragDeltaY:  " + translateDelta.y);
		matrix.postTranslate(translateDelta.x,translateDelta.y);
		imgState.update(matrix);
		imgState.logState("onDrag");
		imgv.setImageMatrix(matrix);
	}

	public void dragUp(){
		
	}

	/**
	 * Swipe.
	 * 
	 * @param direction
	 *            direction of the swiping
	 */
	public void swipe(int direction) {

	}
	public void reload(){
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		parentRect.set(0, 0, wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getHeight());
		// Back to identity so resizeForMode scales from the raw bitmap size. The other reload
		// variants do the same.
		setImageMatrix(new Matrix());
		resizeForMode(initMode);
	}
	public void reload(float width, float height){
		parentRect.set(0,0,width,height);
		setImageMatrix(new Matrix());
		resizeForMode(initMode);
	}
	public void reload(RectF rectf){
		parentRect.set(rectf);
		setImageMatrix(new Matrix());
		resizeForMode(initMode);
	}

	/**
	 * Limit the scale.
	 */
	private void checkMinMaxScale() {
		//get current scale
		float scale = 1f;
		float[] values = new float[9];
		matrix.getValues(values);
		// Only MSCALE_X is read, so this holds while scaling stays uniform and unrotated.
		scale = values[Matrix.MSCALE_X];
		
		if (scale < minScale) {
			// A post-scale by the ratio sets the scale exactly to the limit. Example: scale 0.25
			// with minScale 0.5 posts 2. A scale equal to maxScale also lands here and posts 1.
			scale = minScale / scale;
			matrix.postScale(scale, scale);
		} else if(scale >= minScale && scale < maxScale){
		} else {
			scale = maxScale / scale;
			
			matrix.postScale(scale, scale);
		} 
	}



	/**
	 * Obtain the aspect ratio of this Bitmap. Aspect ratio is defined as
	 * Width/Height
	 * 
	 * @return aspect ratio of this bitmap
	 */
	public float getAspectRatio() {
		// Needs a loaded bitmap. Callers here check it first through resizeForMode.
		return (float) bitmap.getWidth() / (float) bitmap.getHeight();
	}

	public void setMaxMode(int maxMode){
		this.maxMode = maxMode;
	}
	
	public void setInitMode(int initMode){
		this.initMode = initMode;
	}
	
	public void setMinMode(int minMode){
		this.minMode = minMode;
	}
	

	/*
	 * it will return scaling factor to fit [width or height]
	 * a positive mode is used as a scale, limited by the maximum bitmap size
	 */
	
	public float getBitmapScalingFactor(float imageAspectRatio, int mode, boolean scaleHeight){
		float scalingFactor = 1.0f;
		switch(mode){
			case FIT_SCREEN:
				if(scaleHeight){
					scalingFactor = parentRect.height() / bitmap.getHeight();
				}
				else{
					scalingFactor	= parentRect.width() / bitmap.getWidth();
				}
				break;
			case FIT_SCREEN2:
				if(scaleHeight){
					scalingFactor = parentRect.height() / bitmap.getHeight();
				}
				else{
					scalingFactor	= parentRect.width() / bitmap.getWidth();
				}
				// Same as FIT_SCREEN, except the image is never enlarged above its own size.
				scalingFactor = scalingFactor > 1.0f ? 1.0f : scalingFactor;
				break;
			case FILL_SCREEN:
				// Chosen by the image's own ratio, not the viewport's: a landscape or square image
				// fits height.
				if(imageAspectRatio >= 1.0f){
					scalingFactor = parentRect.height() / bitmap.getHeight();
				}
				else{
					scalingFactor = parentRect.width() / bitmap.getWidth();
				}
				break;
			case CENTER_CROP:
				// The opposite side from FIT_SCREEN is used, so the scaled image covers the whole
				// viewport.
				if(scaleHeight){
					scalingFactor = parentRect.width() / bitmap.getWidth();
				}
				else{
					scalingFactor = parentRect.height() / bitmap.getHeight();
				}
				break;
			default:
				// Positive modes are capped so the longer side stays within 2000 px. Example: a
				// 1000x500 bitmap caps at 2, so mode 3 gives 2. Mode 0 gives 0.
				float maxScaleWidth = 2000f / (float)bitmap.getWidth();
				float maxScaleHeight = 2000f/ (float)bitmap.getHeight();
				float mMaxScale = Math.min(maxScaleWidth, maxScaleHeight);
				scalingFactor = Math.min(mMaxScale, mode);
				break;
		}
		return scalingFactor;
	}
	
	public void resizeForMode(int resizeMode){
		if(bitmap != null){
			float mImageAspectRatio = getAspectRatio();
			boolean imageHasBoundaryInHeight = compareAspectRatio(mImageAspectRatio);
			float scaleFactor = getBitmapScalingFactor(mImageAspectRatio, resizeMode, imageHasBoundaryInHeight);
			minScale = getBitmapScalingFactor(mImageAspectRatio, minMode, imageHasBoundaryInHeight);
			maxScale = getBitmapScalingFactor(mImageAspectRatio, maxMode, imageHasBoundaryInHeight);
			// With FIT_SCREEN as the start mode, zooming out stops at the fitted size.
			if(resizeMode == FIT_SCREEN)
				minScale = scaleFactor;
			Matrix imgViewMatrix = new Matrix(getImageMatrix());
			imgViewMatrix.postScale(scaleFactor, scaleFactor);
			imgState.update(imgViewMatrix);
			
			float centerx0 = (imgState.getLeft() + imgState.getWidth() / 2);
			float centery0 = (imgState.getTop() + imgState.getHeight() / 2);
			imgViewMatrix.postTranslate(parentRect.centerX() - centerx0, parentRect.centerY() - centery0);
			imgState.update(imgViewMatrix);
			imgState.logState("resizeToFitScreen");
			
			this.setImageMatrix(imgViewMatrix);
		}
	}
	
	
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	
/*************************************** INTERACTIVE METHODS *************************************
=========================================================================================================================
=========================================================================================================================
=========================================================================================================================

/**************************************** INTERACTIVE METHODS *******************************************/
	
	/*
	 * Check whether any edge of the image lies inside the viewport
	 */
	public boolean checkBoundaryForAnimation(){
		boolean outofbound = false;
		//if current position of edges are outside of viewport, we should change the translation of the view
		if(imgState.getLeft() > 0){
			outofbound = true;
		}
		else if (imgState.getRight() < parentRect.width()){
			outofbound = true;
		}
		else if (imgState.getTop()> 0){
			outofbound = true;
		}
		else if (imgState.getBottom() < parentRect.height()){
			outofbound = true;
		}
		return outofbound;
	}
	
	/*
	 * check if the boundary of this ILImageviewbase is not beyond the screen - it will limit the translation of this
	 * view.
	 * it will change translatedelta value based on interactive boundary of this view to the border of parent
	 * 
	 */
	public void checkBoundaryForTranslation(PointF translateDelta){
		// Edits the given delta in place. If an edge is already inside the viewport, motion on
		// that axis becomes 0. Otherwise the delta is clamped so the edge stops at the border.
		// Example: right 1200, width 1080, dx -200 becomes -120.
		ILLog.d(logTag, "ILImageView checkBoundary BEFORE deltaX:  " + translateDelta.x + "  deltaY:  " + translateDelta.y);
		
		//translation on x orientation
		if(translateDelta.x < 0){ //moving left - check if right edge of this view is going beyond the border of parent
			//if current position of edge(s) are inside viewport - should do nothing
			if(imgState.getRight() <=parentRect.width()){
				translateDelta.x = 0;
			}//if current position of edge(s) are outside of viewport, we should change the translation of the view
			//so the exactly position is location of the edge with change by translation
			//the exactly position is brought by translation.x
			else{
				if(imgState.getRight() + translateDelta.x <= parentRect.width() + parentRect.left){
					translateDelta.x = parentRect.width() + parentRect.left - imgState.getRight();
				}
				ILLog.d(logTag, "ILImageView checkBoundary rightedgepos:  " + (imgState.getRight() + translateDelta.x));
			}
		}
		//moving right - check the left edge
		else{
			//if current position of edge(s) are inside viewport - should do nothing
			if(imgState.getLeft() >= parentRect.left){
				translateDelta.x = 0;
			}
			//if current position of edge(s) are outside of viewport, we should change the translation of the view
			//so the exactly position is location of the edge with change by translation
			//the exactly position is brought by translation.x
			else{
				if(imgState.getLeft() + translateDelta.x >= parentRect.left){
					translateDelta.x = parentRect.left - imgState.getLeft();
				}
				ILLog.d(logTag, "ILImageView checkBoundary leftedgepos:  " + (imgState.getLeft() + translateDelta.x));
			}
		}
		//translation on y orientation
		if(translateDelta.y< 0){ //moving up - check if bottom edge of this view is going beyond the border of parent
			//if current position of edge(s) are inside viewport - should do nothing
			if(imgState.getBottom() <=parentRect.height()){
				translateDelta.y = 0;
			}//if current position of edge(s) are outside of viewport, we should change the translation of the view
			//so the exactly position is location of the edge with change by translation
			//the exactly position is brought by translation.y
			else{
				if(translateDelta.y + imgState.getBottom() <= parentRect.height() + parentRect.top){
					translateDelta.y = parentRect.height() + parentRect.top - imgState.getBottom();
				}
				ILLog.d(logTag, "ILImageView checkBoundary bottomedgepos:  " + (translateDelta.y + imgState.getBottom()));
			}
		}
		else{
			//if current position of edge(s) are inside viewport - should do nothing
			if(imgState.getTop() >= parentRect.top){
				translateDelta.y = 0;
			}
			//if current position of edge(s) are outside of viewport, we should change the translation of the view
			//so the exactly position is location of the edge with change by translation
			//the exactly position is brought by translation.y
			else{
				if(imgState.getTop() + translateDelta.y >= parentRect.top){
					translateDelta.y = parentRect.top - imgState.getTop();
				}
				ILLog.d(logTag, "ILImageView checkBoundary topedgepos:  " + (imgState.getTop() + translateDelta.y));
			}
		}
		
		ILLog.d(logTag, "ILImageView checkBoundary AFTER deltaX:  " + translateDelta.x + "  deltaY:  " + translateDelta.y);
		
	}
	
	//call the onTouchEvent of the gesturedetector, which responsible to detect the gesture of the view
	public boolean onTouchEvent(MotionEvent event) {
		ILLog.d(logTag, "ILImageView onTouchEvent is called");
		// All touch handling goes to the gesture listener, and its result is returned as-is.
		boolean returnValue = imageGestureListener.onTouchEvent(event);
		ILLog.d(logTag,"ILImageView onTouchEvent:  " + returnValue );
		return returnValue;
	}

}
