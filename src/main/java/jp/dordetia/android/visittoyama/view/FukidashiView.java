/*
 * Draws a speech bubble: a rounded rectangle that fills the view's first measured size, with a
 * downward triangle beneath it pointing at one of five equal slots across the width. The first
 * window focus records that width and height as the rectangle. setColumnWidth sizes the triangle.
 * setPosition reads both of those values, grows the layout height by the triangle height, places
 * the triangle just under the rectangle, and asks for a redraw. onDraw paints nothing until a
 * column width and a position have been set.
 */
package jp.dordetia.android.visittoyama.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.dordetia.android.visittoyama.R;

/**
 * 吹出しView.
 * 
 */
public class FukidashiView extends LinearLayout {
	// クラス変数
	private int mColumnWidth;
	private int mTriangleWidth;
	private int mTriangleHeight;
	private int mDefaultHeight;
	private int mColorCode;
	private int mDrawPosition;

	private Paint mPaintBaloon;
	private RectF mRectBaloon;
	private Point mTrianglePoint;
	private Point[] mTriangleCornerPoints;
	/**
	 * Makes the size capture in onWindowFocusChanged run only once, so later focus changes keep
	 * the rectangle at its first height.
	 */
	private boolean mIsFirstWindowFocused = false;	// フォーカスが移ったかどうか

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 */
	public FukidashiView(Context context) {
		this(context, null);
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 * @param attrs
	 */
	public FukidashiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTriangleCornerPoints = new Point[3];
		init(context);
	}

	/**
	 * 初期化.
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// LinearLayout is a ViewGroup, and a ViewGroup skips onDraw by default; this turns drawing
		// back on.
		setWillNotDraw(false);
		mColorCode = context.getResources().getColor(R.color.clear_white);
		mPaintBaloon = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintBaloon.setColor(mColorCode);
	}

	/**
	 * カラム幅設定.
	 * 　吹出しの左端を表示位置と合わせるために必要.
	 * 
	 * @param width
	 */
	public void setColumnWidth(int width) {
		mColumnWidth = width;
		// The triangle is relative to its own origin. For a width of 40 it is 20 wide and 10 tall,
		// with corners (0,0), (20,0) and its tip at (10,10).
		mTriangleWidth = width/2;
		mTriangleHeight = mTriangleWidth/2;
		mTriangleCornerPoints[0] = new Point(0, 0);
		mTriangleCornerPoints[1] = new Point(mTriangleWidth, 0);
		mTriangleCornerPoints[2] = new Point(mTriangleWidth/2, mTriangleHeight);
	}

	/**
	 * 描画位置設定.
	 * 　吹出しに含まれた画像の左から何番目に吹出しを表示するかを指定.
	 * 
	 * @param position
	 */
	public void setPosition(int position) {
		mDrawPosition = position;

		// 高さをArrowがViewより高い位置に行くように調整
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
		// Extra room below the rectangle so the triangle fits inside the view.
		lp.height = mDefaultHeight + mTriangleHeight;
		setLayoutParams(lp);

		// The triangle's top edge sits on the rectangle's bottom edge, at y = mDefaultHeight.
		mTrianglePoint = new Point(getTriangleDrawStartX(), mDefaultHeight);
		invalidate();
	}

	/**
	 * 吹出しの左端の座標X取得.
	 * @return triangleDrawStartX
	 */
	private int getTriangleDrawStartX() {
		// getWidth()/5 is integer-divided first. For width 500, position 2 and column 40: 100*2 -
		// (20+10) = 170.
		return getWidth() / 5 * mDrawPosition - (mColumnWidth/2 + mTriangleWidth/2);
	}

	/**
	 * 図形描画.
	 * @param canvas
	 */
	private void drawShape(Canvas canvas) {
		float maxX = 0;
		float maxY = 0;
		Path path = new Path();
		// Tracks the largest x and y so the PathShape's base size matches the path's extent.
		for(int i=0; i<mTriangleCornerPoints.length; i++) {
			int x = mTriangleCornerPoints[i].x;
			int y = mTriangleCornerPoints[i].y;
			if(i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			if(maxX < x) maxX = x;
			if(maxY < y) maxY = y;
		}
		path.close();

		ShapeDrawable shape = new ShapeDrawable(new PathShape(path, maxX, maxY));
		shape.getPaint().setColor(mColorCode);
		// Bounds equal to that extent draw the path at 1:1, shifted to mTrianglePoint.
		shape.setBounds(mTrianglePoint.x, mTrianglePoint.y, mTrianglePoint.x + (int)maxX, mTrianglePoint.y + (int)maxY);
		shape.draw(canvas);
	}

	/* (非 Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
  }

	/* (非 Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 座標を設定した後に見えるようにするため、座標が0の時は何もしない
		if(mColumnWidth != 0 && mDrawPosition != 0) {
			// 5 px corner radius on both axes.
			canvas.drawRoundRect(mRectBaloon , 5 , 5 , mPaintBaloon);
			drawShape(canvas);
		}
	}

	/* (非 Javadoc)
	 * @see android.view.View#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// 初回のフォーカス変更の時(xml指定による高さから変更できる状態)のみ実行
		if (!mIsFirstWindowFocused) {
			// Captures the size from the XML layout, before setPosition enlarges the height.
			mDefaultHeight = getHeight();
			mRectBaloon = new RectF(0, 0, getWidth(), mDefaultHeight);
			mIsFirstWindowFocused = true;
		}
	}
}
