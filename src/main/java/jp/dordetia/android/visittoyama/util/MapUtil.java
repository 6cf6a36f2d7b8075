/*
 * Geometry helpers for a map view: the distance and midpoint of a two-finger touch, an eight-way
 * compass index from an angle, conversion between map and scaled display pixels, and the bounding
 * box of a rectangle rotated about its centre. The touch helpers truncate pointer coordinates into
 * int Points and pass them to the two-point methods. getRotateCircumscribeRect rotates each corner
 * with rotatePos. All methods are static and keep no state.
 */
package jp.dordetia.android.visittoyama.util;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;

public class MapUtil {

    private MapUtil() {}

    // マルチタッチの距離
    public static float getMultiTouchDistance(MotionEvent motionEvent) {
        // The event must hold at least two pointers. Coordinates are truncated before measuring,
        // so touches at (10.9, 0) and (0, 0) are 10 apart.
        Point firstPos = new Point((int) motionEvent.getX(0), (int) motionEvent.getY(0));
        Point secondPos = new Point((int) motionEvent.getX(1), (int) motionEvent.getY(1));
        return get2PointDistance(firstPos, secondPos);
    }

    // ２点間の距離
    public static float get2PointDistance(Point pos1, Point pos2) {
        // Example: (0,0) and (3,4) give dx -3 and dy -4, for a distance of 5.
        float distanceX = pos1.x - pos2.x;
        float distanceY = pos1.y - pos2.y;
        return FloatMath.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    // ２点間の中点
    public static Point get2PointMidPos(Point pos1, Point pos2) {
        float totalX = pos1.x + pos2.x;
        float totalY = pos1.y + pos2.y;
        // The cast applies to the sum, then integer division truncates toward zero: (1,0) and
        // (2,0) give the midpoint (1,0).
        return new Point((int) totalX / 2, (int) totalY / 2);
    }

    // マルチタッチの中点
    public static Point getMultiTouchMidPoint(MotionEvent motionEvent) {
        // Same two-pointer requirement and truncation as getMultiTouchDistance.
        Point firstPos = new Point((int) motionEvent.getX(0), (int) motionEvent.getY(0));
        Point secondPos = new Point((int) motionEvent.getX(1), (int) motionEvent.getY(1));
        return get2PointMidPos(firstPos, secondPos);
    }

    /**
     * 方角を８分割（北、北東、東、南東、南、南西、西、北西）して返す.
     *
     * @param degree 角度
     *
     * @return 方角を表すint値
     */
    public static int getAzimuth(float degree) {

        //北を0度として時計回りに角度計算

        int azimuth = 0;

        // Adding 360 once maps inputs from -360 up to 0 onto 0 to 360, so -30 becomes 330.
        degree = degree < 0f ? degree + 360f : degree;


        float azimuthDivision = 360f / 8f;
        // Rounding to the nearest 45-degree step centres each direction on its sector: 330/45 =
        // 7.33 rounds to 7, while 350/45 = 7.78 rounds to 8.
        int resultDegree = Math.round(degree / azimuthDivision);

        //角度を８分割している
        azimuth = resultDegree % 8;
        // The modulo folds 8 back to 0, so for inputs from -360 upward the result is 0 to 7. For
        // example, 400 gives round(8.89) = 9, which folds to 1.
        return azimuth;
    }

    // 拡縮率を反映した表示上のPX座標を返す
    public static int getDisplayScaleValue(int originPX, float scale) {
        // Map pixels to display pixels with the fraction truncated: 100 at scale 1.5 gives 150.
        return (int) (scale * originPX);
    }

    // 拡縮率を反映した表示上の変更前の座標をpx座標を返す
    public static int getMapScaleValue(int scaledPX, float scale) {
        // The inverse of getDisplayScaleValue: 150 at scale 1.5 gives 100. Because both directions
        // truncate, a round trip can lose a pixel.
        return (int) (scaledPX / scale);
    }

    /**
     * Converts each edge of a display rectangle back to map coordinates by dividing by scale, so
     * (100,50,300,150) at scale 2 becomes (50,25,150,75).
     */
    public static Rect getScaleRect(final Rect rect, final float scale) {
        return new Rect(
                getMapScaleValue(rect.left, scale),
                getMapScaleValue(rect.top, scale),
                getMapScaleValue(rect.right, scale),
                getMapScaleValue(rect.bottom, scale)
        );
    }

    // 回転させた長方形の外接長方形を求める
    public static Rect getRotateCircumscribeRect(final Rect rect, final int degree) {
        Point leftTopPos = new Point(rect.left, rect.top);
        Point rightTopPos = new Point(rect.left + rect.width(), rect.top);
        Point leftBottomPos = new Point(rect.left, rect.top + rect.height());
        Point rightBottomPos = new Point(rect.left + rect.width(), rect.top + rect.height());

        // Integer division can put the pivot half a pixel left of or above the true centre when
        // width or height is odd.
        Point centerPos = new Point(rect.left + rect.width() / 2, rect.top + rect.height() / 2);
        leftTopPos = rotatePos(centerPos, leftTopPos, degree);
        rightTopPos = rotatePos(centerPos, rightTopPos, degree);
        leftBottomPos = rotatePos(centerPos, leftBottomPos, degree);
        rightBottomPos = rotatePos(centerPos, rightBottomPos, degree);

        Point[] vertex = {leftTopPos, rightTopPos, leftBottomPos, rightBottomPos};

        // The minimum and maximum over the four rotated corners give the bounding box. For
        // (0,0,100,50) at 90 degrees, the centre is (50,25) and the result is (25,-25,75,75), 50
        // wide and 100 tall.
        int maxX = vertex[0].x;
        int minX = vertex[0].x;
        int maxY = vertex[0].y;
        int minY = vertex[0].y;

        for (int i = 1; i < vertex.length; i++) {
            if (vertex[i].x < minX) {
                minX = vertex[i].x;
            }
            if (vertex[i].x > maxX) {
                maxX = vertex[i].x;
            }
            if (vertex[i].y < minY) {
                minY = vertex[i].y;
            }
            if (vertex[i].y > maxY) {
                maxY = vertex[i].y;
            }
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    // 中心点を軸に座標を回転させる
    public static Point rotatePos(final Point centerPos, final Point pos, final int degree) {
        // Applies the rotation matrix to the offset from centerPos, then adds the centre back;
        // each product is truncated to int separately before summing. With centre (0,0), pos
        // (10,0) and 90 degrees the result is (0,10), a clockwise turn on a y-down screen.
        return new Point(
                (int) ((pos.x - centerPos.x) * Math.cos(Math.toRadians(degree))) - (int) ((pos.y - centerPos.y) * Math.sin(Math.toRadians(degree)))
                + centerPos.x,
                (int) ((pos.x - centerPos.x) * Math.sin(Math.toRadians(degree))) + (int) ((pos.y - centerPos.y) * Math.cos(Math.toRadians(degree)))
                + centerPos.y
                );
    }

    public static PointF convPointF(Point pos) {
        return new PointF(pos.x, pos.y);
    }

}
