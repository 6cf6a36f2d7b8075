/*
 * Draws a compass: a base dial, swapped for a pressed variant while touched, and a needle image
 * rotated about the view center. setAnimateRotate sets a target angle, taking the short way round.
 * update advances a 300 ms eased rotation and posts a message to a Handler, whose handleMessage
 * calls invalidate on the Handler's thread. The view always measures itself to the base dial
 * bitmap.
 */
package jp.dordetia.android.visittoyama.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.dordetia.android.visittoyama.R;
import jp.dordetia.android.visittoyama.util.EaseUtil;

public class CompasView extends View {

	private static final int ROTATE_ANIMATE_MILISEC = 300;
	private static final int ROTATE_MIN_ANGLE = 5;

	private Bitmap mBitmapJisyaku1;
	private Bitmap mBitmapJisyaku1Pressed;
	private Bitmap mBitmapJisyaku2;
	private boolean mIsHeadingUpMode = false;

	/**
	 * Angles in degrees: the one drawn, the animation start and the target; during an animation
	 * they can pass 360.
	 */
	private int mRotateAngle = 0;
	private int mRotateAngleOld = 0;
	private int mRotateAngleNew = 0;
	private int mBaseAngle = 0;
	private long mRotateAnimateStartTime;
	private boolean mIsPressed;

	private Handler mHandler = new Handler();

	public CompasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CompasView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	private void init(Context context) {
		initBitmapResource(context);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				invalidate();
			}
		};

	}

	private void initBitmapResource(Context context) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inScaled off the images keep their pixel size, whatever the screen density.
		opt.inScaled = false;

		mBitmapJisyaku1 = BitmapFactory.decodeResource(super.getResources(), R.drawable.jisyaku1, opt);
		mBitmapJisyaku2 = BitmapFactory.decodeResource(super.getResources(), R.drawable.jisyaku2, opt);
		mBitmapJisyaku1Pressed = BitmapFactory.decodeResource(super.getResources(), R.drawable.jisyaku1_pressed, opt);
	}

	/**
	 * ヘディングアップモードのベース角度を設定します。
	 * 
	 * @param angle 角度です。
	 */
	public void setBaseAngle(int angle) {
		this.mBaseAngle = angle;
		// Rotates toward minus the base angle, as if the compass read 0.
		this.setAnimateRotate(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (mBitmapJisyaku1 != null && mBitmapJisyaku2 != null && mBitmapJisyaku1Pressed != null) {

			Bitmap compassBaseBitmap;
			if (mIsPressed) {
				compassBaseBitmap = mBitmapJisyaku1Pressed;
			} else {
				compassBaseBitmap = mBitmapJisyaku1;
			}
			// The base dial's bounds serve as source and destination for both images, drawing them
			// unscaled at the top-left.
			Rect rect = new Rect(0, 0, compassBaseBitmap.getWidth(), compassBaseBitmap.getHeight());
			canvas.drawBitmap(compassBaseBitmap, rect, rect, null);
			Matrix matrix = new Matrix();
			matrix.postRotate(mRotateAngle, this.getWidth() / 2, this.getHeight() / 2);
			canvas.concat(matrix);
			canvas.drawBitmap(mBitmapJisyaku2, rect, rect, null);
		}
	}

	/**
	 * 回転アニメーションの開始
	 * 
	 * @param compassAngle コンパス角
	 */
	public void setAnimateRotate(int compassAngle) {
		// Targets less than 5 degrees from the current angle are ignored, so small sensor jitter
		// does not restart the animation.
		int rotateAngle = compassAngle - mBaseAngle;
		if (Math.abs(rotateAngle - mRotateAngle) >= ROTATE_MIN_ANGLE) {
			mRotateAngleNew = rotateAngle;
			// Short-way example: from 350 to 10 the target becomes 370, a 20-degree turn; from 10
			// to 350 the current angle becomes 370, then turns down to 350.
			if (mRotateAngleNew < mRotateAngle && Math.abs(mRotateAngle - mRotateAngleNew) > 180) {
				mRotateAngleNew += 360;
			}
			if (mRotateAngle < mRotateAngleNew && Math.abs(mRotateAngleNew - mRotateAngle) > 180) {
				mRotateAngle += 360;
			}
			// The start is taken after the adjustment, so the easing runs the short way too.
			mRotateAngleOld = mRotateAngle;
			mRotateAnimateStartTime = System.currentTimeMillis();
		}
	}

	/**
	 * 回転アニメーションの計算
	 */
	private void rotateAnimate() {
		if (isRotateAnimating()) {
			long time = System.currentTimeMillis() - mRotateAnimateStartTime;
			// Once 300 ms have passed the angle snaps to the target modulo 360, so 370 settles as
			// 10.
			if (time >= ROTATE_ANIMATE_MILISEC) {
				stopRotateAnimate();
			} else {
				mRotateAngle = (int) EaseUtil.outQuad(mRotateAngleOld, mRotateAngleNew, ROTATE_ANIMATE_MILISEC, time);
			}
		}
	}

	/**
	 * コンパスの描画を更新します。
	 */
	public final void update() {
		rotateAnimate();
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * 回転アニメーション中かを判定
	 * 
	 * @return
	 */
	private boolean isRotateAnimating() {
		// Comparing modulo 360 treats 370 and 10 as the same angle, so a finished animation reads
		// as idle.
		return (mRotateAngle % 360) != (mRotateAngleNew % 360);
	}

	/**
	 * 回転アニメーションの終了
	 */
	private void stopRotateAnimate() {
		mRotateAngle = mRotateAngleNew % 360;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The measure specs are ignored; the size always equals the base dial bitmap.
		super.setMeasuredDimension(mBitmapJisyaku1.getWidth(), mBitmapJisyaku1.getHeight());

	}

	/**
	 * ヘディングアップモードのオンとオフを切り替えます。
	 * 
	 * @param flag trueの場合はオン、falseの場合はオフです。
	 */
	public void setHeadingUpMode(boolean flag) {
		mIsHeadingUpMode = flag;

		// Turning heading-up on changes nothing here; turning it off rotates the needle back
		// toward minus the base angle.
		if (mIsHeadingUpMode == false) {
			setAnimateRotate(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the pressed flag changes here; the pressed dial appears on the next redraw.
			mIsPressed = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsPressed = false;
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

}
