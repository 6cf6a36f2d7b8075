/*
 * Moves a number from a start int to an end int over a set number of milliseconds, using
 * wall-clock time and the easing type given to the constructor. A caller calls start, then polls
 * animate on each frame and reads getValue after it returns true. animate holds the elapsed time
 * at the duration, evaluates EaseUtil.ease at that point, then either restarts the clock when
 * repeating or calls stop, which notifies the end listener.
 */
package jp.dordetia.android.visittoyama.util;

/**
 * 数値のアニメーション計算クラス
 */
public class AnimationCalc {
    /**
     * Passed to EaseUtil.ease on every animate call; only init sets it, and only the constructors
     * call init.
     */
    private EaseUtil.EaseType mEaseType = null;

    private int mDuration = 0;

    private int mFromValue = 0;

    private int mToValue = 0;

    private boolean mIsAnimating = false;

    private long mStartTime = 0;

    private long mElapsedTime = 0;

    private float mValue = 0.0f;

    private boolean mIsRepeat = false;

    private int mDelay = 0;

    private AnimationCalcListener mAnimationCalcListener;


    /**
     * コンストラクタです。
     * 
     * @param type イージングの関数タイプ
     */
    public AnimationCalc(EaseUtil.EaseType type) {
        init(type);
    }

    /**
     * コンストラクタです。
     * 
     * @param type イージングの関数タイプ
     * @param isRepeat 繰り返すかどうか
     */
    public AnimationCalc(EaseUtil.EaseType type, boolean isRepeat) {
        mIsRepeat = isRepeat;
        init(type);
    }

    /**
     * イージングのアニメーション計算が完了したイベントのリスナを設定します。
     * 
     * @param listener アニメーション計算が完了したイベントのリスナ
     */
    public void setOnAnimationCalcEndListener(AnimationCalcListener listener) {
        mAnimationCalcListener = listener;
    }

    public void setAnimationEndListener(AnimationCalcListener listener) {

    }

    /**
     * イージングのアニメーション開始
     * 
     * @param duration アニメーションに掛ける時間(ミリ秒)
     * @param fromValue 開始値
     * @param toValue 終了値
     * @param startDelay 開始までに待つ時間(ミリ秒)
     */
    public final void start(int duration, int fromValue, int toValue, int startDelay) {
        mDuration = duration;
        mFromValue = fromValue;
        mToValue = toValue;
        mDelay = startDelay;
        mIsAnimating = true;
        // start leaves mValue as it was, so getValue keeps returning the previous result until the
        // first animate call after the delay.
        mStartTime = System.currentTimeMillis();
        mElapsedTime = 0;
    }

    /**
     * イージングのアニメーション停止
     */
    public final void stop() {
        mIsAnimating = false;
        if (mAnimationCalcListener != null) {
            mAnimationCalcListener.onAnimationCalcEnd();
        }
    }

    /**
     * リセット
     */
    public final void reset() {
        // Calling stop first means the end listener fires on every reset, even when nothing was
        // animating.
        stop();
        mStartTime = 0;
        mElapsedTime = 0;
        mValue = mFromValue;
    }

    /**
     * イージングのアニメーション。指定時間経過後処理が終了
     * 
     * @return 値を更新した場合はtrueを、アニメーション中でないか開始待ちの場合はfalseを返す
     */
    public final boolean animate() {
        boolean result = false;
        if (mIsAnimating) {
            // Subtracting mDelay makes the elapsed time negative during the delay: start at 1000
            // ms with delay 200, poll at 1150, and elapsed is -50, so animate returns false and
            // the value is unchanged.
            mElapsedTime = System.currentTimeMillis() - mStartTime - mDelay;
            if (mElapsedTime >= 0) {
                // Clamping lets a late poll still finish: with duration 500 and a poll 530 ms in,
                // elapsed becomes 500, which the equality test below needs in order to end or
                // repeat.
                if (mElapsedTime > mDuration) {
                    mElapsedTime = mDuration;
                }
                mValue = EaseUtil.ease(mEaseType, mFromValue, mToValue, mDuration, mElapsedTime);
                if (mElapsedTime == mDuration) {
                    if (mIsRepeat) {
                        // A repeat only restarts the clock; mDelay is still subtracted, so each
                        // cycle waits the delay again before animate updates the value.
                        mStartTime = System.currentTimeMillis();
                    } else {
                        stop();
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * 値のgetter
     * 
     * @return value の値を返却する
     */
    public final float getValue() {
        return mValue;
    }

    /**
     * fromの値を返す
     * 
     * @return from の値を返却する
     */
    public final int getFromValue() {
        return mFromValue;
    }

    /**
     * toの値を返す
     * 
     * @return to の値を返却する
     */
    public final int getToValue() {
        return mToValue;
    }

    /**
     * fromとtoの変更値
     * 
     * @return fromとtoの変更値
     */
    public final int getChangeValue() {
        return mToValue - mFromValue;
    }

    /**
     * アニメーション中かどうかを返す
     * 
     * @return アニメーション中の場合は true を返す
     */
    public final boolean isAnimating() {
        return mIsAnimating;
    }

    /**
     * アニメーションの変数の初期化
     * 
     * @param type イージングの関数タイプ
     */
    private void init(EaseUtil.EaseType type) {
        mEaseType = type;
    }

    /**
     * イージングのアニメーション計算完了イベントのリスナ
     */
    public interface AnimationCalcListener {
        /**
         * イージングのアニメーション計算が完了したイベント
         */
        void onAnimationCalcEnd();
    }
}
