/*
 * A ViewPager that lets a child implementing NestedScroll keep a horizontal drag, so that a panned
 * image scrolls before the pager turns the page. The pager's canScroll check asks customCanScroll,
 * which consults the child only while the pager rests exactly on a page. The touch overrides only
 * log and defer to ViewPager.
 */
package com.ralnelio.ilgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ralnelio.ILLog;

public class ILViewPager extends ViewPager
{
    final static private String logTag = "ILViewPager - ImgView";

    private NestedScroll ns = null;

    public ILViewPager(Context context) {
        super(context);
    }
    public ILViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scans the direct children in order and returns the first one whose tag under key equals
     * match, or null if none does. match must not be null.
     */
    public View findViewWithKey(int key, Object match)
    {
        int count = getChildCount();
        ILLog.d(logTag, "COUNT:  " + count + "," + match);

        for (int i = 0; i < count; i++)
        {
            View v = getChildAt(i);
            ILLog.d(logTag, "FINDING:  " + v.getTag(key));
            if (match.equals(v.getTag(key)))
                return v;
        }
        return null;
    }

    private boolean isSnapped() {
        // True when the scroll offset is a whole number of page widths, e.g. scrollX 2160 with
        // width 1080 is settled on page 2.
        return getScrollX() % getWidth() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        ILLog.d(logTag, "OnIntercept: " + (ev.getAction()));
        boolean ret = super.onInterceptTouchEvent(ev);
        ILLog.d(logTag, "OnIntercept: return:" + ret);

        return ret;
    }

    /**
     * Mid-swipe the pager is not snapped, so it keeps the drag no matter what the child reports.
     */
    public boolean customCanScroll(View v, int dx) {
        if(isSnapped() && ( v instanceof ILViewPager.NestedScroll))
        {
            return ((ILViewPager.NestedScroll) v).canScrollH(dx);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev)
    {
      boolean ret = super.dispatchTouchEvent(ev);
      ILLog.d(logTag, "ILViewPager dispatchTouchEvent: " + ret);
      return ret;
    }

    @Override
    public boolean canScroll (View v, boolean checkV, int dx, int x, int y)
    {
        ILLog.d(logTag, "ViewPager canScroll view: " + v.getClass().getName() + ",checkV:" + checkV + ",dx:" + dx);
        // ViewPager calls this on itself with checkV false and then on the children under the
        // touch point with checkV true, so only children are asked through customCanScroll.
        boolean ret = super.canScroll(v, checkV, dx, x, y) || (checkV && customCanScroll(v, dx));
        ILLog.d(logTag, "ViewPager canScroll return: " + ret);
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        ILLog.d(logTag, "ViewPager OnTouchEvent:" + ev.getAction());
        boolean ret = super.onTouchEvent(ev);
        ILLog.d(logTag, "ViewPager OnTouchEvent return " + ret);
        return ret;
    }


    public interface NestedScroll {
        /**
         * dx follows ViewPager's sign: negative asks about moving toward the right edge, positive
         * toward the left.
         */
        boolean canScrollH(int x);
    }

    public void setNestedScroll(NestedScroll ns) {this.ns = ns;}

}
