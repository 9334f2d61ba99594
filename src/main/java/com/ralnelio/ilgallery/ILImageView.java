/*
 * An image view that loads its bitmap through a shared ImageLoader, fits that bitmap into its
 * parent when a gallery page is selected, and tells the pager whether it can still pan sideways.
 * All three loadBitmap overloads that take a filename lead to the three-argument one. Its callback
 * stores the bitmap and rebuilds imgState, then queues resizeForMode and the caller's Runnable on
 * the UI thread. onPageSelected and canScrollH read imgState, so both do nothing useful until a
 * load has completed.
 */
package com.ralnelio.ilgallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ralnelio.ILLog;
import com.ralnelio.baseview.imageview.ILImageViewBase;
import com.ralnelio.imageloader.ImageLoader;
import com.ralnelio.imageloader.ImageLoaderCallbackInfo;
import com.ralnelio.util.ImageState;

public class ILImageView extends ILImageViewBase
        implements ILViewPager.NestedScroll, ILGallery.onILGalleryPageChangeListener, ILGallery.GalleryContentReloadDelegate
{

    /**
     * Holds this view so the anonymous callbacks can pass it to the loader and compare it with the
     * view named in the callback info.
     */
    private ILImageView imgv;
    /**
     * Static, so one loader is shared by every instance, and each construction fetches it again
     * and calls init with that view's context.
     */
    private static ImageLoader imageLoader;

    static final private String logTag = "ILImageView - ImgView";

    public ILImageView(Context context) {
        super(context);

        init(context);

    }

    public ILImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ILImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context)
    {
        imgv = this;
        ILLog.d(logTag, "ILIMAGEVIEW:  " + this);
        imageLoader = ImageLoader.getImageLoader();
        imageLoader.init(context);
    }

    @Override
    public boolean canScrollH(int dx)
    {
        // Before any load finishes, imgState is null and the pager is told the image cannot pan.
        if (imgState == null)
            return false;

        // For example, with left -200 and right 1400 in a 1080-wide parent, the image overhangs
        // both sides, so both flags are true.
        boolean canScrollRight = imgState.getRight() > parentRect.width();
        boolean canScrollLeft = imgState.getLeft() < 0f;
        ILLog.d(logTag, "ILImageView canScrollH currentImgPos leftedge:  " + imgState.getLeft() + "  rightedge:  " + imgState.getRight());

        // negative dx checks the right edge, positive dx the left edge; zero is always scrollable
        boolean scrollable = true;
        if (dx < 0)
            scrollable = canScrollRight;
        else if (dx > 0)
            scrollable = canScrollLeft;

        ILLog.d(logTag, "ILImageView canScrollH dx:  " + dx + "  scrollable:  " + scrollable);
        return scrollable;
    }

    public void loadBitmap(String filename)
    {
        loadBitmap(filename, false);
    }

    public void loadBitmap(String filename, boolean forceReload, final Runnable callback)
    {
        // The same 2000 by 2000 bounds are passed again to getBitmap when the image arrives.
        ImageLoaderCallbackInfo imgInfo = new ImageLoaderCallbackInfo(filename, imgv, 2000, 2000,
                new ImageLoader.BitmapLoadedCallback() {
                    @Override
                    public void bitmapLoaded(ImageLoaderCallbackInfo cbi) {
                        ILLog.d(logTag, "IMAGE LOADED!");
                        ILLog.d(logTag, "ID:  " + imgv + "   INFO ID:  " + cbi.imgView);

                        if (cbi.imgView != imgv) //this isn't the image that we want
                            return;

                        ILLog.d(logTag, "Get Image!:   " + cbi.url);
                        bitmap = imageLoader.getBitmap(cbi.url, 2000, 2000, true);

                        ILLog.d(logTag, "BITMAP:   WIDTH: " + bitmap.getWidth() + "   HEIGHT:  " + bitmap.getHeight());
                        imageLoader.setBitmap(bitmap, imgv);

                        // Rebuilt after setBitmap so that canScrollH and onPageSelected measure
                        // the new image rather than the previous one.
                        imgState = new ImageState(imgv);


                        ILLog.d(logTag, "DOING RESIZE");

                        // The view's context is cast to Activity, so a view built with any other
                        // kind of Context throws ClassCastException here.
                        Activity act = (Activity) imgv.getContext();
                        // runOnUiThread runs at once on the UI thread and posts otherwise, so
                        // resizeForMode only ever touches the view from the UI thread.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ILLog.d("orientationtest", "DO resizeForMode");
                                resizeForMode(initMode);
                            }
                        });

                        // Queued after the resize in either case, so the caller's callback always
                        // sees the image already sized.
                        if (callback != null)
                            act.runOnUiThread(callback);
                    }
                }, forceReload);
        imageLoader.loadBitmap(imgInfo);
    }

    @Override
    public void loadBitmap(String filename, boolean forceReload)
    {
        loadBitmap(filename, forceReload, null);
    }



    @Override
    //called whenever new page is selected in iviewpager
    public void onPageSelected(int position) //called when selecting a new page
    {
            ILLog.d(logTag, "ILImageView - onPageSelected");
            // No bitmap has been loaded yet, so there is nothing to fit.
            if (bitmap == null)
                return;

            float ratio = getAspectRatio();
            boolean landscapeRatio = compareAspectRatio(ratio);

            float scaleAmt = getBitmapScalingFactor(ratio, initMode, landscapeRatio);


            // The current matrix is copied, but setScale then replaces its contents with a pure
            // scale, which drops any earlier pan or zoom.
            Matrix matrix = new Matrix(getImageMatrix());
            matrix.setScale(scaleAmt, scaleAmt);

            // imgState is updated before centering so that getWidth and getHeight return the
            // scaled size.
            imgState.update(matrix);

            // A landscape image is centered horizontally: in a 1080-wide parent, a 900-wide scaled
            // image is shifted right by 90. Otherwise the leftover height is split the same way.
            if (landscapeRatio)
            {
                matrix.postTranslate((parentRect.width()-imgState.getWidth())/2f, 0);

            }
            else
            {
                matrix.postTranslate(0, (parentRect.height()-imgState.getHeight())/2f);
            }


            // Updated again so the stored state matches the translated matrix applied below.
            imgState.update(matrix);
            imgState.logState("setOriginalView");

            setImageMatrix(matrix);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void loadBitmap(Drawable drawable)
    {

    }


}
