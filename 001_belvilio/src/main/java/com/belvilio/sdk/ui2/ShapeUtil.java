/*
 * Builds a solid rounded-rectangle ShapeDrawable whose four corner radii are given in dp and
 * converted to pixels with DensityUtil for the given activity.
 */
package com.belvilio.sdk.ui2;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import com.belvilio.sdk.util.DensityUtil;

/**
 * <pre>
 *     desc   : shape形状自定义工具类
 * </pre>
 */
public class ShapeUtil {

    public static ShapeDrawable createRoundRectDrawable(Activity activity, float topLeftDP, float topRightDP, float bottomRightDP, float bottomLeftDP) {
        int topLeft = DensityUtil.dip2px(activity, topLeftDP);
        int topRight = DensityUtil.dip2px(activity, topRightDP);
        int bottomRight = DensityUtil.dip2px(activity, bottomRightDP);
        int bottomLeft = DensityUtil.dip2px(activity, bottomLeftDP);
        // RoundRectShape takes eight outer radii as x/y pairs, clockwise from top-left. Each
        // corner gets equal x and y radii, which makes its arc circular.
        float[] out = new float[8];
        out[1] = out[0] = topLeft;
        out[3] = out[2] = topRight;
        out[5] = out[4] = bottomRight;
        out[7] = out[6] = bottomLeft;
        // A null inset and null inner radii give a filled shape with no cut-out.
        RoundRectShape roundRectShpae = new RoundRectShape(out, null, null);
        ShapeDrawable pDrawable = new ShapeDrawable(roundRectShpae);
        return pDrawable;
    }
}
