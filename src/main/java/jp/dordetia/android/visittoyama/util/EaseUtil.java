/*
 * Interpolates between two integers over a duration, either linearly or with quadratic ease-in or
 * ease-out, selected through ease. Every method turns elapsedTime/duration into a time fraction
 * without clamping, so times past the duration extrapolate beyond toValue.
 */
package jp.dordetia.android.visittoyama.util;

public final class EaseUtil {

    /**
     * Static-only helper; instantiation throws.
     */
    protected EaseUtil() {
        throw new UnsupportedOperationException();
    }

    public enum EaseType {
        None, In, Out
    };

    /**
     * @return float interpolated value
     */
    public static float ease(EaseType easeType, int fromValue, int toValue,
            int duration, long elapsedTime) {
        // Only a null easeType reaches the final 0.
        return easeType == EaseType.None ? none(fromValue, toValue, duration,
                elapsedTime) : easeType == EaseType.In ? inQuad(fromValue,
                toValue, duration, elapsedTime) : easeType == EaseType.Out ? outQuad(
                fromValue, toValue, duration, elapsedTime) : 0;
    }

    /**
     * @return float interpolated value
     */
    public static float none(int fromValue, int toValue, int duration,
            long elapsedTime) {
        // Float division: duration 0 yields Infinity, or NaN when elapsedTime is also 0.
        float time = (float) (elapsedTime) / duration;
        return fromValue + (toValue - fromValue) * time;
    }

    /**
     * @return float interpolated value
     */
    public static float inQuad(int fromValue, int toValue, int duration,
            long elapsedTime) {
        float time = (float) (elapsedTime) / duration;
        // Starts slowly: at half time it covers a quarter of the range, e.g. 0→100 gives 25.
        return (toValue - fromValue) * time * time + fromValue;
    }

    /**
     * @return float interpolated value
     */
    public static float outQuad(int fromValue, int toValue, int duration,
            long elapsedTime) {
        float time = (float) (elapsedTime) / duration;
        // Starts fast: at half time it covers three quarters, e.g. 0→100 gives 75.
        return -(toValue - fromValue) * time * (time - 2) + fromValue;
    }
}
