/*
 * Draws a white disc inside a ring of 72 short white tick arcs, plus a white arc that grows
 * clockwise from the top as the animation runs. setDegree stores the target. refresh posts
 * AnimationRunnable after 100 ms, and its run resets the arc to zero and queues one message per
 * degree, 3 ms apart, on its own handler. Each message sets animationDegree and invalidates the
 * view, so onDraw redraws the arc one degree longer. pause cancels only the delayed start posted
 * by refresh.
 */
package hk.com.drasalin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class LargePercentCircleView extends View {
	private Paint paint;// 画笔对象
	private RectF oval;// 矩形
	private float calorie = 0f;// 热量
	private int degree = 0;// 角度
	private int ring_width;// 圆环宽
	private int circle_width;// 圆内白色圆宽度
	private int inner_radius;// 内圆半径
	private int screen_width;// 屏幕宽
	private int screen_height;// 屏幕高
	private Context context;
	private int animationDegree = 0;

	public LargePercentCircleView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
		init();
	}

	public LargePercentCircleView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	// 初始化
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);// 设置画笔为抗锯齿
		// The context must be an Activity, because the screen size is read from its window
		// manager; any other context fails this cast.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		oval = new RectF();
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive input to the nearest pixel: 10 dip at
		// density 1.5 gives 15.5, stored as 15.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int pix2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public float getCalorie() {
		return calorie;
	}

	public int getDegree() {
		return degree;
	}

	/**
	 * 绘制
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Sizes are taken in dip, reduced by 10 dip, halved and turned back into pixels. The
		// integer halving drops the remainder, so 395 dip at density 2.0 gives 192 dip and a 384
		// px radius.
		int width = pix2dip(context, this.getWidth());
		int height = pix2dip(context, this.getHeight());
		int ringWidth;
		int innerRadius;
		if (width > height) {
			int newRadus = dip2px(context, (height - 10) / 2);
			// Takes 2% of the pixel radius, truncated: a 190 px radius gives 3 px.
			ringWidth = (int) (newRadus * 0.02);
			innerRadius = newRadus - ringWidth / 2;
			circle_width = (int) (newRadus * 0.01);
		} else {
			int newRadus = dip2px(context, (width - 10) / 2);
			ringWidth = (int) (newRadus * 0.02);
			innerRadius = newRadus - ringWidth / 2;
			circle_width = (int) (newRadus * 0.01);

		}
		int centX = this.getWidth() / 2;// 圆心X
		int centY = this.getHeight() / 2;// 圆心Y
		// 实心原点
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(255, 255, 255, 255);
		// This width also applies to the tick and progress arcs below, since nothing resets it
		// when the style changes to STROKE.
		paint.setStrokeWidth(ringWidth + 3);
		// The disc stops 10 px inside innerRadius while the arc rectangle sits 10 px outside it,
		// leaving a 20 px gap between disc and ring.
		canvas.drawCircle(centX, centY, innerRadius - 10, paint);

		paint.setStyle(Paint.Style.STROKE);
		// 定义一个矩形
		oval.set(centX - innerRadius - 10, centY - innerRadius - 10, centX
				+ innerRadius + 10, centY + innerRadius + 10);
		paint.setColor(Color.WHITE);
		for (int i = 0; i < 360 / 5; i++) {
			canvas.drawArc(oval, i * 5, 1.5f, false, paint); // 绘制第i个起始角度
		}
		// Angle 0 is at three o'clock and angles grow clockwise, so a start of -89.5 puts the
		// progress arc just past twelve o'clock.
		canvas.drawArc(oval, -89.5f, animationDegree, false, paint);
		// Reached only when animationDegree is 360 or more, which needs a degree of at least 361
		// because messages stop at degree - 1.
		if (animationDegree >= 360) {
			canvas.drawArc(oval, -110, 30, false, paint);

		}
		super.onDraw(canvas);
	}

	/**
	 * 暂停
	 */
	public void pause() {
		handler.removeCallbacks(animationRunnable);
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		handler.removeCallbacks(animationRunnable);
		handler.postDelayed(animationRunnable, 100);
	}

	/**
	 * 复位
	 */
	public void resetCircle() {
		animationDegree = 0;
		this.postInvalidate();
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	Handler handler = new Handler();
	AnimationRunnable animationRunnable = new AnimationRunnable();

	// 动画任务
	public class AnimationRunnable implements Runnable {
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				animationDegree = msg.arg1;// 获取角度
				postInvalidate();
			}
		};

		public void run() {
			resetCircle();
			// One message per whole degree, delayed by 3 ms times its index: a degree of 180
			// finishes 537 ms after run.
			for (int i = 0; i < degree; i++) {
				Message msg = new Message();
				msg.arg1 = i;
				handler.sendMessageDelayed(msg, 3 * i);
			}

		}

	}
}
