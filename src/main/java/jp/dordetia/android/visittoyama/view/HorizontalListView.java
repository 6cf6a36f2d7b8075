/*
 * A horizontally scrolling AdapterView that lays out adapter items in fixed-width columns. It
 * creates child views only for columns in the visible range and reuses the rest through
 * mRecycledViews. The scroll position is mOffset. Drags change it directly through moveTo, while
 * flings and snaps run a Scroller that mScrollRunnable steps once per animation frame. When a
 * gesture or animation ends, settle rounds mOffset to the nearest column boundary, animating there
 * if needed, and reports onScrollFinish only once aligned. Every offset change requests layout,
 * and onLayout then matches the attached children to the new range.
 */
package jp.dordetia.android.visittoyama.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横スクロールするリスト.
 * アダプタの項目を指定幅の列で左から並べ、スクロール終了時は列の境目に合わせる.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * スクロール通知リスナ.
     */
    public static interface OnScrollFinishListener {
        /**
         * スクロール終了時.
         *
         * @param displayOffset スクロール位置(px)
         * @param position 左端に表示中の項目の位置
         */
        void onScrollFinish(int displayOffset, int position);

        /**
         * スクロール中.
         *
         * @param currentX スクロール位置(px)
         * @param position 左端に表示中の項目の位置
         */
        void onScroll(int currentX, int position);
    }

    /** 列の数(幅が未定の場合) */
    private static final int DEFAULT_COLUMNS = 5;
    /** 列合わせのスクロール時間(ミリ秒) */
    private static final int SNAP_DURATION = 200;

    /** アダプタ */
    private ListAdapter mAdapter;
    /** 列幅 */
    private int mColumnWidth;
    /** スクロール位置(px) */
    private int mOffset;
    /** 先頭の子Viewの項目位置 */
    private int mFirstPosition;
    /** ドラッグ中か */
    private boolean mIsDragging;
    /** 再利用するView */
    private final LinkedList<View> mRecycledViews = new LinkedList<View>();
    /**
     * Drives fling and snap animations; its current x is an offset in the same pixel units as
     * mOffset.
     */
    private final Scroller mScroller;
    /**
     * Receives every touch event from onTouchEvent and turns them into drag, fling and tap
     * callbacks.
     */
    private final GestureDetector mGestureDetector;
    /**
     * May stay null; every notification checks it first.
     */
    private OnScrollFinishListener mOnScrollFinishListener;

    /** データ変更の監視 */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // After a data change, all children go to the recycle pool and the next layout
            // rebuilds them, because positions may have shifted. mOffset is kept and clamped in
            // onLayout.
            recycleAllChildren();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /** フリング、列合わせのスクロール処理 */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // While the animation runs, each frame moves to the scroller's x and reposts itself.
            // When it ends, settle either snaps an unaligned fling result or, after a snap,
            // reports onScrollFinish.
            if (mScroller.computeScrollOffset()) {
                moveTo(mScroller.getCurrX());
                postOnAnimation(this);
            } else {
                settle();
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // スクロール中のタッチは停止のみ(離した時に列に合わせる)
                mIsDragging = !mScroller.isFinished();
                // Setting the flag when an animation was running also makes onSingleTapUp ignore
                // this touch, so stopping a scroll never clicks an item.
                stopScroll();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mIsDragging = true;
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the content left; moveTo clamps the result.
                moveTo(mOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Clearing the flag keeps onTouchEvent from calling settle on release; the
                // runnable settles once the fling ends instead.
                mIsDragging = false;
                // The velocity is negated because a rightward fling must lower the offset, and the
                // fling is bounded to 0 through getMaxOffset.
                mScroller.fling(mOffset, 0, (int) -velocityX, 0, 0, getMaxOffset(), 0, 0);
                postOnAnimation(mScrollRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int width = getColumnWidth();
                if (mIsDragging || mAdapter == null || width <= 0) {
                    return true;
                }
                // The tap's x plus the offset, divided by the column width, gives the item
                // position. For example, offset 250, width 100 and tap x 30 give 280/100 = 2. The
                // child index is relative to mFirstPosition.
                int position = (mOffset + (int) e.getX()) / width;
                View child = getChildAt(position - mFirstPosition);
                if (position < mAdapter.getCount() && child != null) {
                    performItemClick(child, position, mAdapter.getItemId(position));
                }
                return true;
            }
        });
    }

    public void setOnScrollFinishListener(OnScrollFinishListener listener) {
        mOnScrollFinishListener = listener;
    }

    /**
     * アダプタと列幅を設定する.
     *
     * @param columnWidth 列幅(px)、0以下は幅の1/5
     */
    public void setAdapter(ListAdapter adapter, int columnWidth) {
        // The old adapter's observer is unregistered and the scroll reset before the new adapter
        // is adopted. A columnWidth of 0 or less makes getColumnWidth use a fifth of the view
        // width.
        clearAdapterData();
        mColumnWidth = columnWidth;
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The single-argument form keeps the column width already set.
        setAdapter(adapter, mColumnWidth);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * アダプタが設定されているか.
     */
    public boolean hasData() {
        return mAdapter != null;
    }

    /**
     * アダプタと表示中の項目を破棄する.
     */
    public void clearAdapterData() {
        // Stopping first keeps a pending scroll frame from moving a view that is being emptied.
        stopScroll();
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
            mAdapter = null;
        }
        removeAllViewsInLayout();
        // Recycled views belong to the old adapter, so the pool is dropped as well.
        mRecycledViews.clear();
        mOffset = 0;
        mFirstPosition = 0;
        requestLayout();
        invalidate();
    }

    /**
     * 左端に表示中の項目の1つ前の位置を取得する (項目位置 - 戻り値 = 1始まりの列番号).
     */
    public int getLeftPosition() {
        // For example, offset 300 and width 100 give 3 - 1 = 2, so item 5 minus 2 means the third
        // column. Before the width is known, the result is -1.
        return getColumnWidth() > 0 ? mOffset / getColumnWidth() - 1 : -1;
    }

    /**
     * 指定項目が表示されるようスクロールする.
     *
     * @param index 項目位置
     * @return 項目を表示している列(1始まり)
     */
    public int scrollToSpot(int index) {
        stopScroll();
        int width = getColumnWidth();
        if (width <= 0) {
            return index + 1;
        }
        // If the item is already visible, the first column stays. Otherwise the view scrolls just
        // enough: width 100 and view width 500 give 5 columns, so with offset 0, index 7 gives
        // first = 3 and returns 5, the rightmost column.
        int columns = Math.max(1, getWidth() / width);
        int first = mOffset / width;
        if (index < first) {
            first = index;
        } else if (index >= first + columns) {
            first = index - columns + 1;
        }
        // The first column is clamped to the last valid one. The offset jumps without animation
        // and without listener callbacks.
        first = Math.max(0, Math.min(first, getMaxOffset() / width));
        mOffset = first * width;
        requestLayout();
        return index - first + 1;
    }

    @Override
    public View getSelectedView() {
        // This list has no selected item, so the result is always null.
        return null;
    }

    @Override
    public void setSelection(int position) {
        scrollToSpot(position);
    }

    /**
     * Intercepting every event means children never receive touches; item clicks come only from
     * onSingleTapUp.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // タップもスクロールもこのViewで処理する
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Releasing a drag, or a touch that stopped an animation, snaps to the nearest column.
        // Flings have cleared the flag and settle later from the runnable.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsDragging) {
            mIsDragging = false;
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact height keeps the size super already measured.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        // 高さ指定がない場合は子Viewの高さに合わせる
        int height = 0;
        int width = getColumnWidth() > 0 ? getColumnWidth() : getMeasuredWidth() / DEFAULT_COLUMNS;
        // With no children yet, the first item is measured as a sample, reusing a pooled view if
        // there is one. It then goes into the pool so the first layout reuses it.
        if (getChildCount() == 0 && mAdapter != null && mAdapter.getCount() > 0) {
            View child = mAdapter.getView(0, mRecycledViews.poll(), this);
            measureItem(child, width, MeasureSpec.getSize(heightMeasureSpec));
            height = child.getMeasuredHeight();
            mRecycledViews.add(child);
        }
        for (int i = 0; i < getChildCount(); i++) {
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        // An AT_MOST spec caps the height, while an UNSPECIFIED spec keeps the tallest child's
        // height plus padding.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getColumnWidth();
        if (mAdapter == null || width <= 0) {
            return;
        }
        int count = mAdapter.getCount();
        // The offset is clamped again because the item count or view width may have shrunk since
        // it was set.
        mOffset = Math.max(0, Math.min(mOffset, getMaxOffset()));
        int first = mOffset / width;
        // For example, width 100, view width 450, offset 250 and 10 items give first 2 and last
        // (250 + 449) / 100 = 6, so items 2 to 6 are at least partly visible.
        int last = Math.min(count - 1, (mOffset + getWidth() - 1) / width);

        // 表示範囲外の子Viewを外す
        while (getChildCount() > 0 && mFirstPosition + getChildCount() - 1 > last) {
            recycleChild(getChildCount() - 1);
        }
        while (getChildCount() > 0 && mFirstPosition < first) {
            recycleChild(0);
            mFirstPosition++;
        }
        // With no children left, after a fresh start or a far jump, the window restarts at first.
        if (getChildCount() == 0) {
            mFirstPosition = first;
        }
        // 不足している子Viewを追加する
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Missing items on the left are inserted at index 0 one at a time, then missing items on
        // the right are appended.
        while (mFirstPosition > first) {
            mFirstPosition--;
            addItem(mFirstPosition, 0, width, height);
        }
        for (int position = mFirstPosition + getChildCount(); position <= last; position++) {
            addItem(position, -1, width, height);
        }
        // 列に配置する
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is centred in its column. For example, position 3, width 100, offset 250
            // and an 80px child give 300 - 250 + 10 = 60.
            int childLeft = (mFirstPosition + i) * width - mOffset + (width - child.getMeasuredWidth()) / 2;
            int childTop = getPaddingTop();
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
        }
        invalidate();
    }

    private void addItem(int position, int index, int width, int height) {
        // The pool may be empty, in which case getView receives null. Index -1 appends and 0
        // prepends.
        View child = mAdapter.getView(position, mRecycledViews.poll(), this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Without layout params, a child gets the column width and a wrap-content height.
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, index, params, true);
        measureItem(child, width, height);
    }

    private void measureItem(View child, int width, int height) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // The child's own params are resolved against an exact column width and an AT_MOST
        // available height. MATCH_PARENT therefore fills the column, and WRAP_CONTENT is capped by
        // it.
        int childWidth = (params != null) ? params.width : width;
        int childHeight = (params != null) ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        child.measure(
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, childWidth),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0, childHeight));
    }

    private void recycleChild(int index) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        // The removed view waits in the pool for the next getView call.
        mRecycledViews.add(child);
    }

    private void recycleAllChildren() {
        while (getChildCount() > 0) {
            recycleChild(0);
        }
    }

    private int getColumnWidth() {
        // Without a set column width this is 0 until the view has a width, and callers treat 0 or
        // less as "not ready".
        return mColumnWidth > 0 ? mColumnWidth : getWidth() / DEFAULT_COLUMNS;
    }

    /**
     * 最大スクロール位置(最後の項目が右端の列に来る位置)を取得する.
     */
    private int getMaxOffset() {
        int width = getColumnWidth();
        if (mAdapter == null || width <= 0) {
            return 0;
        }
        int columns = Math.max(1, getWidth() / width);
        // For example, 12 items, width 100 and view width 500 give 5 columns and a maximum of 700,
        // which places item 11 in the rightmost column. Fewer items than columns give 0.
        return Math.max(0, (mAdapter.getCount() - columns) * width);
    }

    private int getLeftmostPosition() {
        return getColumnWidth() > 0 ? mOffset / getColumnWidth() : 0;
    }

    /**
     * 指定位置へスクロールし、リスナに通知する.
     */
    private void moveTo(int offset) {
        // Unchanged offsets return early, so listeners hear only real moves.
        int newOffset = Math.max(0, Math.min(offset, getMaxOffset()));
        if (newOffset == mOffset) {
            return;
        }
        mOffset = newOffset;
        requestLayout();
        if (mOnScrollFinishListener != null) {
            mOnScrollFinishListener.onScroll(mOffset, getLeftmostPosition());
        }
    }

    /**
     * 列の境目に合わせ、合っていればスクロール終了を通知する.
     */
    private void settle() {
        int width = getColumnWidth();
        // For example, width 100 and offset 260 round to column 3, giving target 300, which is
        // animated over 200 ms. An offset of 300 is already aligned and reports
        // onScrollFinish(300, 3).
        int target = (width > 0) ? Math.round((float) mOffset / width) * width : mOffset;
        target = Math.max(0, Math.min(target, getMaxOffset()));
        if (target != mOffset) {
            mScroller.startScroll(mOffset, 0, target - mOffset, 0, SNAP_DURATION);
            postOnAnimation(mScrollRunnable);
        } else if (mOnScrollFinishListener != null) {
            mOnScrollFinishListener.onScrollFinish(mOffset, getLeftmostPosition());
        }
    }

    private void stopScroll() {
        // Dropping the pending frame and forcing the scroller to finish leaves mOffset wherever
        // the last frame put it.
        removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
    }
}
