/*
 * Takes a snapshot of an image view's bitmap and matrix and derives the image's on-screen bounds
 * from the matrix scale and translation. The constructor runs the update right away, so the
 * getters are valid at once. Calling update later with a new matrix refreshes all bounds together.
 * The logging method prints these cached values with a caller-supplied label.
 */
package com.ralnelio.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ralnelio.ILLog;
import com.ralnelio.baseview.imageview.ILImageViewBase;

public class ImageState {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String logTag = "ImageState - ImgView";

	// ===========================================================
	// Fields
	// ===========================================================

	private float[] values = new float[9];
	/**
	 * These are in view coordinates and stay stale until update is called again.
	 */
	private float left, top, right, bottom, width, height;

	private Matrix matrix = null;
	private Bitmap bitmap = null;
	private ILImageViewBase imgView = null;

	// ===========================================================
	// Constructors
	// ===========================================================

	public ImageState(ILImageViewBase imgView) {
		// The bitmap is captured once, and update reads its dimensions, so it must be non-null at
		// construction.
		this.bitmap = imgView.getBitmap();
		this.matrix = imgView.getImageMatrix();
		this.imgView = imgView;
		update(matrix);
	}

	// ===========================================================
	// Public Methods
	// ===========================================================

	public float getBottom() {
		return bottom;
	}

	public float getHeight() {
		return height;
	}

	public float getLeft() {
		return left;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public float getWidth() {
		return width;
	}

	public void logState(String commentStr) {

		ILLog.d(logTag, imgView.getClass().getName() + " " + commentStr +
				" imgState.left:  " + getLeft() +
				"  right:  " + getRight() );
		
		ILLog.d(logTag, imgView.getClass().getName() + " " + commentStr +
				" imgState.top:  " + getTop() +
				"  bottom:  " + getBottom() );

		ILLog.d(logTag, imgView.getClass().getName() + " " + commentStr +
				" imgState.width:  " + getWidth() +
				"  height:  " + getHeight() );

	}

	public void update(Matrix matrix) {
		// The matrix's nine entries are copied into a reused array, so no allocation happens per
		// call.
		matrix.getValues(values);

		/*
		m00 m01 m02
		m10 m11 m12
		m20 m21 m22

		left [2]
		top [5]
		right [2] + width
		bottom [5] + (bitmap.getHeight() * [0])
		width [0] * bitmap.getWidth()
		height [0] * bitmap.getHeight()
		*/

		width = values[Matrix.MSCALE_X] * bitmap.getWidth();
		// Height is scaled by the X factor as well. The Y scale and skew entries are never read.
		// Example: with scale 2, translation (10,20) and a 100x50 bitmap, width=200, height=100,
		// left=10, right=210, top=20, bottom=120.
		height = values[Matrix.MSCALE_X] * bitmap.getHeight();

		top = values[Matrix.MTRANS_Y];
		bottom = top + height;

		left = values[Matrix.MTRANS_X];
		right = left + width;

		// The passed matrix is stored so that getMatrix returns the one last used for the bounds.
		this.matrix = matrix;		
	}

}
