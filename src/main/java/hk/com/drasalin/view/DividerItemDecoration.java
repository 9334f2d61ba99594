/*
 * Adds a divider after each RecyclerView item, using the theme's android:listDivider drawable.
 * getItemOffsets reserves the divider's intrinsic height below each item in vertical mode, or its
 * intrinsic width to the right in horizontal mode. onDraw paints the drawable into that gap across
 * the parent's padded width or height. RecyclerView reaches both methods through the default
 * State-taking overloads of ItemDecoration.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    private static final int[] ATTRS = { android.R.attr.listDivider, };
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context mContext, int mOrientation) {
        // recycle returns the TypedArray to its pool, so the drawable must be fetched first; index
        // 0 is listDivider, the only entry in ATTRS.
        final TypedArray ta = mContext.obtainStyledAttributes(ATTRS);
        mDivider = ta.getDrawable(0);
        ta.recycle();
        setOrientation(mOrientation);
    }

    public void drawHorizontal(Canvas comment, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the right margin, where getItemOffsets reserves exactly
            // its intrinsic width, so it fills that gap; the last child gets one too.
            int left = child.getRight() + params.rightMargin;
            int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(comment);
        }
    }

    /**
     * 画分割线，ItemDecoration的绘制方法
     *
     *            ItemDecoration的draw方法，item是否带有margin都会执行，即便没有设置item
     *            offsets.也就是说即使设置了outRect.set(0, 0, 0, 0)，该方法都会执行。 对于LinearLayoutManager
     *            是这样，对于GridLayoutManager又是另一种方式。
     */
    public void drawVertical(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child with bottom 100, bottomMargin 8 and a divider 2 pixels high
            // gets a divider from y 108 to 110, spanning the parent between its left and right
            // padding.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }

    /**
     * ItemDecoration的getItemOffsets()获取到的指定条目的outRect值会为该item设置偏移量。
     * <p/>
     * 每一个ItemDecoration都可以设置outRect。所有ItemDecoration 的getItemOffsets()获取到的
     * 设定的outRect叠加后，才得到这一个条目对应的outRect。
     * <p/>
     * 但是，每一个outRect只能用来设置一个偏移量。
     * <p/>
     * 也就是说，当你想的是在一个条目之前插入一个条目的时候，你只能在之前插或者之后插。
     * <p/>
     * 当ItemDecoration计算后，会将偏移量动态的设置给对应的每一个条目。所有用来设置的outRect
     * 参数都是传过来的值，所以你只能在一个条目的基础上增加或者减少一部分，而不能增加条目。
     * <p/>
     * <p/>
     * 如果有增加条目的需求，通常用RecycleView的adpater的onCreateViewHolder来实现
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas comment, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(comment, parent);
        } else {
            drawHorizontal(comment, parent);
        }

    }

    public void setOrientation(int orientation) {
        // Any value other than 0 or 1 throws, and because the constructor calls this, a bad
        // orientation makes construction fail.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }
}
