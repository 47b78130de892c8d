/*
 * A WebView that clips its own drawing to a rounded rectangle whose corner radius is given in dp.
 * onSizeChanged stores the current size, and onDraw on API 21 and above rebuilds the clip path
 * each frame at the current scroll offset before drawing.
 */
package com.lanrenia.welfareh5sdk.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.lanrenia.welfareh5sdk.utils.Util;

public class RoundWebView extends WebView {

    private Path mPath = new Path();
    private int radius = 0;
    private float[] mRadiusArray;
    private int mWidth, mHeight;

    /**
     * 创建圆角WebView
     *
     * @param context  上下文
     * @param r         半径
     */
    public RoundWebView(Context context, float r) {
        super(context);
        // A software layer is used so that canvas.clipPath takes effect, because
        // hardware-accelerated canvases on older API levels do not support path clipping.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        radius = Util.Dp2Px(context, r);
        // Path.addRoundRect takes eight values, an x and a y radius for each of the four corners,
        // so every corner gets the same radius.
        mRadiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Below API 21 no clip is applied, and the content draws with square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            mPath.reset();
            // The rect is offset by scrollX and scrollY, so the corners stay on the visible edges
            // while the content scrolls.
            mPath.addRoundRect(new RectF(scrollX, scrollY, mWidth + scrollX, mHeight + scrollY), mRadiusArray, Path.Direction.CW);
            canvas.clipPath(mPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }
}
