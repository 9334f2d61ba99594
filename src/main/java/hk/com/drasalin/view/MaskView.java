/*
 * Shows the game background and cuts a transparent hole in it: a rectangle with square top corners
 * and rounded bottom corners, placed by setRectLocation. The paint uses CLEAR, so each shape
 * erases pixels instead of painting white.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.FrameLayout;

import hk.com.drasalin.R;

public class MaskView extends FrameLayout {
	private Paint mPaint;
	private float mX = 0;
	private float mY = 0;
	private float mHeight = 0;
	private float mWidth = 0;
	private float mRadius = 0;

	public MaskView(Context context) {
		super(context);
		init();
	}

	//初始化画笔
	private void init() {
		// With a background set, the FrameLayout draws itself and onDraw runs.
		setBackgroundResource(R.drawable.game_bg);
		// Set once here: setting it again in onDraw would invalidate the view on every draw.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		PorterDuffXfermode porterduffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setXfermode(porterduffXfermode);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Resources resource = this.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(resource, R.drawable.game_bg);
		if(mPaint == null) return;
		canvas.drawBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), mPaint);
		//绘制横向的大矩形
		//x,y为要绘制的矩形在布局中左上角坐标点的x,y坐标
		canvas.drawRect(mX, mY, mX + mWidth, mHeight - mRadius + mY, mPaint);
		// 绘制底部的圆形矩形
		canvas.drawRoundRect(mX, mHeight - mRadius * 2 + mY, mX + mWidth, mHeight + mY, mRadius, mRadius, mPaint);
	}
	
	/**
	 * In onDraw the plain rectangle stops one radius above the bottom and the round rectangle
	 * starts two radii above it, so they overlap by one radius and only the bottom corners are
	 * rounded: y 100, height 200 and radius 20 give 100 to 280 and 260 to 300.
	 */
	public void setRectLocation(float x, float y, float width, float height, float radius){
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mRadius = radius;
		invalidate();
	}
}
