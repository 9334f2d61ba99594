/*
 * Shows one bitmap and works out two pixel rectangles from fractional ones. visibleFrame is a
 * region of the bitmap, scaled and centred into the view through the image matrix. croppedFrame is
 * a region measured against the visible frame's size. The bitmap arrives through ImageLoader or
 * directly from a drawable, and layout can finish before or after it. The flags bitmapLoaded and
 * onSizeChanged make resizeBitmap run only once both have happened. That run clears both flags and
 * hands the frames to the optional callback. The view never consumes touch events.
 */
package com.ralnelio.cropImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnelio.ILLog;
import com.ralnelio.imageloader.ImageLoader;
import com.ralnelio.imageloader.ImageLoaderCallbackInfo;

public class ILBoundaryImageView extends ImageView {

    /**
     * Rectangle in absolute units (bitmap or view pixels), given as origin plus size.
     */
    public static class ILRect {
        float x, y, width, height;

        public ILRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public ILRect(ILRect rect) {
            this.x = rect.x;
            this.y = rect.y;
            this.width = rect.width;
            this.height = rect.height;
        }

        /**
         * Scales fractions by a reference size. Example: x 0.25 and width 0.5 against 800 give x
         * 200 and width 400.
         */
        public ILRect(ILRectP percentageRect, float width, float height) {
            this.x = percentageRect.x*width;
            this.y = percentageRect.y*height;
            this.width = percentageRect.width*width;
            this.height = percentageRect.height*height;
        }

        /**
         * True when the given rectangle lies wholly inside this one; shared edges still count as
         * inside.
         */
        public boolean contains(ILRect rect) {
            if (x > rect.x)
                return false;
            if (y > rect.y)
                return false;
            if (x+width < rect.x+rect.width)
                return false;
            if (y+height < rect.y+rect.height)
                return false;

            return true;
        }

        /**
         * True only when all four edges match exactly. checkVisibleFrame uses this to skip scaling
         * when the frame already fills the view.
         */
        public boolean fit(ILRect rect) {

            if (x==rect.x && y==rect.y && x+width==rect.x+rect.width && y+height==rect.y+rect.height)
                return true;

            return false;
        }

        /**
         * Same conversion as the fractional constructor, but it overwrites this instance in place.
         */
        public void getRect(ILRectP percentageRect, float width, float height) {
            this.x = percentageRect.x*width;
            this.y = percentageRect.y*height;
            this.width = percentageRect.width*width;
            this.height = percentageRect.height*height;
        }

        public boolean isEqualTo(ILRect rect) {
            if (x != rect.x)
                return  false;
            if (y != rect.y)
                return  false;
            if (width != rect.width)
                return  false;
            if (height != rect.height)
                return  false;

            return true;
        }

        public void setFrame(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public void setFrame(ILRect rect) {
            this.x = rect.x;
            this.y = rect.y;
            this.width = rect.width;
            this.height = rect.height;
        }
    }

    /**
     * Rectangle in fractions of some reference width and height; no range is enforced.
     */
    public static class ILRectP {
        float x, y, width, height;

        public ILRectP(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public ILRectP(ILRectP rect) {
            this.x = rect.x;
            this.y = rect.y;
            this.width = rect.width;
            this.height = rect.height;
        }

        public void setFrame(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public void setFrame(ILRectP rect) {
            this.x = rect.x;
            this.y = rect.y;
            this.width = rect.width;
            this.height = rect.height;
        }
    }

    private final static String logTag = "ILBoundaryImageView - cropImgView";

    /**
     * Points at this view, so the anonymous callback and Runnable can reach the outer instance.
     */
    private ILBoundaryImageView ilBoundaryImageView;
    private ILRect visibleFrame, croppedFrame;
    private ILRectP croppedFramePercentage;
    /**
     * Static, so every instance shares it; each init fetches it again and calls init on it.
     */
    private static ImageLoader imageLoader;

    private BoundaryBitmapLoadedCallback callback;

    private Activity context;
    /**
     * onSizeChanged means the layout size is known, and bitmapLoaded means a bitmap and
     * visibleFrame are ready. resizeBitmap needs both.
     */
    protected boolean onSizeChanged = false, bitmapLoaded = false;
    private Bitmap borderBitmap;

    public interface BoundaryBitmapLoadedCallback {
        public void bitmapLoaded(ILRect visibleFrame, ILRect croppedFrame);
    }

    public ILBoundaryImageView(Context context) {
        super(context);

        init(context);
    }

    public ILBoundaryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ILBoundaryImageView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        ILLog.d(logTag, "onSizeChanged");

        // If the bitmap came first, finish the layout now; otherwise the load path calls
        // resizeBitmap.
        onSizeChanged = true;
        if (bitmapLoaded)
            ilBoundaryImageView.resizeBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns false, so touches pass on to other handlers.
        return false;
    }

    private void init(Context context) {

        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The context must be an Activity, because resizeBitmap posts its work to that Activity's
        // UI thread.
        this.context = (Activity)context;

        ilBoundaryImageView = this;

        imageLoader = ImageLoader.getImageLoader();
        imageLoader.init(context);
    }

    /**
     * The visible frame must lie inside the bitmap and have a positive size. Example: on a
     * 1000-wide bitmap, x 600 with width 500 reaches 1100 and throws.
     */
    private void validateVisibleFrame() throws Exception {

        float w = borderBitmap.getWidth();
        float h = borderBitmap.getHeight();

        if (w < visibleFrame.x + visibleFrame.width ||
                visibleFrame.x < 0 ||
                visibleFrame.width <= 0)
            throw new Exception("Invalid visibleFrame");

        if (h < visibleFrame.y + visibleFrame.height ||
                visibleFrame.y < 0 ||
                visibleFrame.height <= 0)
            throw new Exception("Invalid visibleFrame");

    }

    /**
     * Checked against the visible frame's width and height only, not its origin, so croppedFrame
     * is relative to the visible frame.
     */
    private void validateCroppedFrame() throws Exception {

        if (visibleFrame.width < croppedFrame.x + croppedFrame.width ||
                croppedFrame.x < 0 ||
                croppedFrame.width <= 0)
            throw new Exception("Invalid croppedFrame");

        if (visibleFrame.height < croppedFrame.y + croppedFrame.height ||
                croppedFrame.y < 0 ||
                croppedFrame.height <= 0)
            throw new Exception("Invalid croppedFrame");

    }

    /**
     * Null means the whole bitmap, in bitmap pixels.
     */
    private void setVisibleFrame(ILRectP visibleFramePercentage) {
        if (visibleFramePercentage != null) {
            visibleFrame = new ILRect(visibleFramePercentage, borderBitmap.getWidth(), borderBitmap.getHeight());
        }

        else {
            visibleFrame = new ILRect(0, 0, borderBitmap.getWidth(), borderBitmap.getHeight());
        }
    }

    /**
     * Null means the whole visible frame. The result is in whatever units visibleFrame currently
     * has.
     */
    private void setCroppedFrame(ILRectP croppedFramePercentage) {
        if (croppedFramePercentage != null) {
            croppedFrame = new ILRect(croppedFramePercentage, visibleFrame.width, visibleFrame.height);
        }

        else {
            croppedFrame = new ILRect(0, 0, visibleFrame.width, visibleFrame.height);
        }
    }

    public synchronized void resizeBitmap() {

        // Does nothing unless both the bitmap and the layout size are ready.
        if (bitmapLoaded && onSizeChanged) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // A failed check only prints a stack trace, and the work below still runs.
                        validateVisibleFrame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    checkVisibleFrame();

                    // Both flags are cleared, so a later size change alone does not redo this
                    // until a new bitmap load sets bitmapLoaded again.
                    onSizeChanged = false;
                    bitmapLoaded = false;

                    // Recomputed after checkVisibleFrame has scaled visibleFrame, so croppedFrame
                    // ends up in view pixels.
                    ilBoundaryImageView.setCroppedFrame(croppedFramePercentage);

                    try {
                        validateCroppedFrame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ILLog.d(logTag, "visibleFrame:   WIDTH: " + ilBoundaryImageView.visibleFrame.width + "   HEIGHT:  " + ilBoundaryImageView.visibleFrame.height);
                    ILLog.d(logTag, "croppedFrame:   WIDTH: " + ilBoundaryImageView.croppedFrame.width + "   HEIGHT:  " + ilBoundaryImageView.croppedFrame.height);

                    // Exceptions from the callback are caught so they do not break the UI thread.
                    if (callback != null)
                        try {
                            callback.bitmapLoaded(ilBoundaryImageView.visibleFrame, ilBoundaryImageView.croppedFrame);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            });

        }
    }

    // scales the visible frame to fit the view and centers it
    private void checkVisibleFrame() {

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        ILLog.d(logTag, "ImgView width: " + viewWidth + " height: " + viewHeight);

        ILRect viewSize = new ILRect(0, 0, viewWidth, viewHeight);
        // When the frame already matches the view exactly, the image matrix is left as it is.
        if (!visibleFrame.fit(viewSize)) {

            ILLog.d(logTag, "visibleFrame x: " + visibleFrame.x + "  y: " + visibleFrame.y + "  width:" + visibleFrame.width + "  height: " + visibleFrame.height );

            float xScale = viewWidth / visibleFrame.width;
            float yScale = viewHeight / visibleFrame.height;
            // Taking the smaller scale keeps the whole frame inside the view. Example: view
            // 1080x1920 and frame 2000x1000 at 0,0 give scales 0.54 and 1.92, so 0.54 is used. The
            // frame becomes 1080x540, dx is 0 and dy is 960-270 = 690.
            float scale = Math.min(xScale, yScale);

            visibleFrame.x *= scale;
            visibleFrame.y *= scale;
            visibleFrame.width *= scale;
            visibleFrame.height *= scale;

            float dx = viewWidth / 2 - (visibleFrame.x + visibleFrame.width / 2);
            float dy = viewHeight / 2 - (visibleFrame.y + visibleFrame.height / 2);

            visibleFrame.x += dx;
            visibleFrame.y += dy;

            Matrix matrix = new Matrix();

            // Scales first, then translates, the same order applied to visibleFrame above, so the
            // bitmap and the frame line up on screen.
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }

    }

    public ILRect getVisibleFrame() {
        // Returns the live rectangle, so a caller's changes affect this view's state.
        return visibleFrame;
    }

    public void loadBoundaryBitmap (String imgUrl, ILRectP visibleFramePercentage) {
        // The shorter overloads pass null for the cropped fractions and/or the callback.
        loadBoundaryBitmap(imgUrl, visibleFramePercentage, null, null);
    }
    public void loadBoundaryBitmap (String imgUrl, ILRectP visibleFramePercentage, ILRectP croppedFramePercentage) {
        loadBoundaryBitmap(imgUrl, visibleFramePercentage, croppedFramePercentage, null);
    }
    public void loadBoundaryBitmap (String imgUrl, ILRectP visibleFramePercentage, BoundaryBitmapLoadedCallback callback) {
        loadBoundaryBitmap(imgUrl, visibleFramePercentage, null, callback);
    }

    public void loadBoundaryBitmap(String imgUrl, final ILRectP visibleFramePercentage, final ILRectP croppedFramePercentage, BoundaryBitmapLoadedCallback callback) {

        // Stored here because resizeBitmap reads both later, possibly after the asynchronous load
        // has finished.
        this.callback = callback;
        this.croppedFramePercentage = croppedFramePercentage;

        ImageLoaderCallbackInfo info = new ImageLoaderCallbackInfo(imgUrl, ilBoundaryImageView, new ImageLoader.BitmapLoadedCallback() {
            @Override
            public void bitmapLoaded(ImageLoaderCallbackInfo info) {

                ILLog.d(logTag, "IMAGE LOADED!");
                ILLog.d(logTag, "ID:  " + String.valueOf(ilBoundaryImageView) + "   INFO ID:  " + String.valueOf(info.imgView));
                // Ignores load results that belong to a different view.
                if (info.imgView != ilBoundaryImageView)
                    return;

                ILLog.d(logTag, "Get Image!:   " + info.url);
                // Fetches the loaded bitmap by URL from the shared loader.
                borderBitmap = imageLoader.getBitmap(info.url);

                ILLog.d(logTag, "BITMAP:   WIDTH: " + borderBitmap.getWidth() + "   HEIGHT:  " + borderBitmap.getHeight() +
                        "\n url: " + info.url);

                bitmapLoaded = true;

                // The visible frame is taken from the unscaled bitmap size; checkVisibleFrame
                // scales it later.
                ilBoundaryImageView.setVisibleFrame(visibleFramePercentage);

                imageLoader.setBitmap(borderBitmap, ilBoundaryImageView);

                // If layout is already done, finish now; otherwise onSizeChanged triggers it.
                if (bitmapLoaded && onSizeChanged)
                    ilBoundaryImageView.resizeBitmap();
            }
        });

        // Starts the load; the callback above runs when it completes.
        imageLoader.loadBitmap(info);
    }

    /**
     * Synchronous variant. It replaces croppedFramePercentage, so resizeBitmap recomputes
     * croppedFrame from the value passed here.
     */
    public void loadBoundaryBitmap(BitmapDrawable bitmapDrawable, final ILRectP visibleFramePercentage, final ILRectP croppedFramePercentage, BoundaryBitmapLoadedCallback callback) {
        this.callback = callback;
        this.croppedFramePercentage = croppedFramePercentage;

        borderBitmap = bitmapDrawable.getBitmap();

        bitmapLoaded = true;

        setVisibleFrame(visibleFramePercentage);

        // Computed against the unscaled visible frame; resizeBitmap later replaces it with a value
        // in view pixels.
        setCroppedFrame(croppedFramePercentage);

        setImageBitmap(borderBitmap);

        // Same ordering rule as the asynchronous path: resize now only if the view size is already
        // known.
        if (bitmapLoaded && onSizeChanged)
            ilBoundaryImageView.resizeBitmap();
    }
}
