package com.ralnelio.animation;

import android.graphics.Matrix;
import android.os.Handler;
import android.widget.ImageView;

import com.ralnelio.ILLog;

/**
 * Moves an ImageView's image by a distance over a duration, taking one step every TIME_INTERVAL ms
 * on the Handler's thread.
 */
public class ILImageAnimation{

    private static final String logTag = "ILImageAnimation - ImgView";
    private static final int TIME_INTERVAL = 20;
    private long startTime;  // время начала
    private long duration;  // полная длительность анимации
    private long timeDiff;  // текущее значение времени пройденное с момента начала
    private long remainingDuration;

    private float deltaX;  // расстояние, которое изображение переместится по оси X за указанное время duration
    private float deltaY;  // расстояние, которое изображение переместится по оси Y за указанное время duration
    private float remainingX;
    private float remainingY;
    public interface ILImageAnimationListener {
        public void onAnimationStart();
        public void onAnimationEnd();
    }
    private ILImageAnimationListener listener = null;
    private ImageView imgView;
    private Matrix matrix;
    private Handler handler;
    private ILImageAnimation animation;

    /**
     * Constructor
     */
    public ILImageAnimation() {
        timeDiff = 0;
        matrix = new Matrix();
        // The Handler binds to the constructing thread's Looper, so construct this on a thread
        // that has one, such as the UI thread.
        handler = new Handler();
        animation = this;
    }

    private void translationAnimation(ImageView imgView, final float distX, final float distY, final long remainingDuration) {
        long prevTimeDiff = timeDiff;
        timeDiff = System.currentTimeMillis() - startTime;  //считаем время прошедшее с момента начала
        // Distance due so far minus what has already been applied. For example, deltaX 100, half
        // the duration gone and distX (remaining) 70 gives 50 - 30 = 20 for this step. With less
        // than TIME_INTERVAL left, the whole remainder is applied so the image lands exactly.
        final float currDist = remainingDuration < TIME_INTERVAL ? distX : ((float)timeDiff / (float)duration) * deltaX - (deltaX - distX); //рассчитываем на сколько нам нужно переместить
        final float currDist2 = remainingDuration < TIME_INTERVAL ? distY : ((float)timeDiff / (float)duration) * deltaY - (deltaY - distY);
        ILLog.d(logTag, "TIMEDIFF:  " + timeDiff + "   DURATION:  " + duration + "   REMAININGDURATION:  " + this.remainingDuration);
        ILLog.d(logTag, "DISTX:  " + currDist + "  DELTAX:    " + deltaX +  "     REMAININGX:         " + remainingX);
        ILLog.d(logTag, "DISTY:  " + currDist2 + "  DELTAY:    " + deltaY +  "     REMAININGY:         " + remainingY);
        // Starts from the view's current matrix, so each step adds to the earlier translation
        // instead of replacing it.
        matrix.set(imgView.getImageMatrix());
        matrix.postTranslate(currDist, currDist2);
        this.imgView.setImageMatrix(matrix);
        remainingX = distX - currDist;
        remainingY = distY - currDist2;
        // Subtracts the real time elapsed since the last step, not TIME_INTERVAL, so a late
        // Handler does not stretch the run.
        this.remainingDuration = remainingDuration - (timeDiff - prevTimeDiff);  //рассчитываем оставшееся время, которое нам понадобится
        // The posted step reads the updated remaining fields, not this call's arguments.
        if (remainingDuration > 0)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animation.translationAnimation(animation.imgView, animation.remainingX, animation.remainingY, animation.remainingDuration);    /*рекурсивно вызываем саму себя ,
                                                                                             если рассчитанное нами время еще не вышло, а так же,
                                                                                             передаем оставшееся кол-во времени и расстояния, которое нам нужно пробежать */

                }
            }, TIME_INTERVAL);
        else if (listener != null)
            listener.onAnimationEnd();
    }

    public void setILImageAnimationListener(ILImageAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * A duration under TIME_INTERVAL moves the whole distance in one step, so a zero duration
     * never reaches the division.
     */
    public void translate(ImageView imgView, float distX, float distY, long duration) {
        this.duration = duration;
        this.deltaX = distX;
        this.deltaY = distY;
        this.imgView = imgView;
        this.remainingX = distX;
        this.remainingY = distY;
        this.remainingDuration = duration;
        this.timeDiff = 0;
        this.startTime = System.currentTimeMillis();
        if (this.listener != null) {
            listener.onAnimationStart();
        }
        translationAnimation(this.imgView, this.remainingX, this.remainingY, this.remainingDuration);
    }
}
