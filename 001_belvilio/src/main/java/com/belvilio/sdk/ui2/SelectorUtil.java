/*
 * Builds pressed-state visuals for Android views in two ways: selector objects (StateListDrawable,
 * ColorStateList) that the framework switches by itself, and touch listeners that swap a
 * background color, a child's text color or a child's image by hand as the finger moves. The
 * ...ByName variants turn resource names into ids through ConfigUtils and then call the id-based
 * method, so both paths share one implementation. All three touch listeners use the same hit test.
 * A press stays active while the touch point lies inside the view's size, widened on every side by
 * TOUCH_SLOP_RATIO. Each listener keeps its own captured size and pressed flag.
 */
package com.belvilio.sdk.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * <pre>
 *     desc   : view、状态选择器等工具类
 * </pre>
 */
public class SelectorUtil {
    protected static final String TAG = "SelectorUtil";

    /**
     * 用户触控事件上下移动的容忍阈值，超过这个阈值则判定解除了按键状态
     */
    private static final double TOUCH_SLOP_RATIO = 0.1;

    /**
     * 生成带边框和圆角的色块
     */
    public static GradientDrawable createBorderDrawable(int fillColor, int strokeWidth,
                                              int strokeColor, int radius) {
        // A fresh GradientDrawable is built on each call, so no two callers share one instance.
        GradientDrawable gd = new GradientDrawable();

        gd.setColor(fillColor);
        // The radius and stroke width are taken as pixels with no density conversion, unlike
        // ShapeUtil, which converts dp values first.
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, strokeColor);

        return gd;
    }

    /**
     * Combines two drawable resources into one selector. A view that is pressed and enabled shows
     * the pressed drawable. Any other state falls through to the normal one, including disabled
     * views, which are caught by the empty state set added last. The same normal Drawable instance
     * backs both of the last two entries.
     */
    public static StateListDrawable createStateDrawable(Context context,
                                         int normalDrawableId, int pressedDrawableId) {
        StateListDrawable drawable = new StateListDrawable();

        // Resources.getDrawable throws Resources.NotFoundException for an id that does not exist,
        // so both ids must be real drawable resources.
        Drawable normalDrawable = context.getResources().getDrawable(normalDrawableId);
        Drawable pressedDrawable = context.getResources().getDrawable(pressedDrawableId);

        // 注意，状态栈里state数组的内容关系到状态的生效
        // 重要！！！！！！！！！
        // 注意，按键press的状态必须放在第一位置，否则就会忽略press的判断只判断enable
        drawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        // 可点击且未被按下时显示normal
        drawable.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);
        // 默认值
        drawable.addState(new int[]{}, normalDrawable);

        return drawable;
    }

    /**
     * 一般用于res文件名
     * @param normalDrawableName "drawable_xxx"
     * @param pressedDrawableName "drawable_xxx"
     */
    public static StateListDrawable createStateDrawableByName(Context context,
                                                  String normalDrawableName, String pressedDrawableName) {
        // The ids returned here go to createStateDrawable unchanged, which loads them with
        // getDrawable.
        int normalDrawableId = ConfigUtils.getDrawableId(context, normalDrawableName);
        int pressedDrawableId = ConfigUtils.getDrawableId(context, pressedDrawableName);
        return createStateDrawable(context, normalDrawableId, pressedDrawableId);
    }

    /**
     * 利用简单方法，设置颜色色块
     * @param normalColor "R.color.xxx"
     */
    public static void setTouchBackground(final Context context, final ViewGroup view,
                                             final int normalColor) {
        // Passing 0 as the pressed color id selects the fallback in setTouchBackgroundColors,
        // which derives the pressed color from the normal one.
        setTouchBackgroundColors(context, view, normalColor, 0);
    }

    /**
     * 利用简单方法，设置颜色色块
     * @param normalColor "R.color.xxx"
     * @param pressedColor "R.color.xxx"
     */
    public static void setTouchBackgroundColors(final Context context, final ViewGroup view,
                                    final int normalColor, final int pressedColor) {
        // Colors are resolved once, when the listener is installed. Later resource changes do not
        // reach this listener.
        final int colorN = context.getResources().getColor(normalColor);
        final int colorP;

        // Any non-positive id counts as "no pressed color given".
        if (pressedColor > 0) {
            colorP = context.getResources().getColor(pressedColor);
        } else {
            // Subtracts 0x35 from red and 0x37 from green and blue in one packed-int operation.
            // For opaque white, 0xFFFFFFFF becomes 0xFFCAC8C8, a light grey. This per-channel
            // reading holds only while each channel is at least as large as the amount taken from
            // it.
            colorP = colorN - 0x00353737;
        }

        // setOnTouchListener replaces any listener set earlier on the view. Calling this together
        // with setTouchTextColor or setTouchImageDrawable on the same view keeps only the last
        // one.
        view.setOnTouchListener(new View.OnTouchListener() {

            // The size is captured on ACTION_DOWN rather than at install time, so a view laid out
            // after the listener was attached still gets its real size.
            int viewWidth = 0;
            int viewHeight = 0;
            // Tracks whether the pressed color is showing, so it is set once on entering the box
            // and not again on every move.
            boolean pressed = false;

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewWidth = view.getWidth();
                        viewHeight = view.getHeight();
                        // 按下后与移动一样判断是否在范围内
                    case MotionEvent.ACTION_MOVE:
                        // The accepted box is the view's size widened by 10% on each side, in the
                        // view's local coordinates. For a 200 x 100 view, x must lie strictly
                        // between -20 and 220 and y strictly between -10 and 110. Dragging outside
                        // restores the normal color while the finger is still down, and dragging
                        // back in presses again.
                        if ( viewWidth * (1+TOUCH_SLOP_RATIO) > event.getX() &&
                                viewHeight * (1+TOUCH_SLOP_RATIO) > event.getY() &&
                                event.getX() > viewWidth * -TOUCH_SLOP_RATIO &&
                                event.getY() > viewHeight * -TOUCH_SLOP_RATIO) {
                            if (!pressed) {
                                view.setBackgroundColor(colorP);
                                pressed = true;
                            }
                        } else {
                            // Outside the box the normal color is reapplied on every move event,
                            // not just on the transition.
                            view.setBackgroundColor(colorN);
                            pressed = false;
                        }
                        break;
                    // UP, CANCEL and any other action restore the normal color and clear the flag,
                    // ending the press.
                    default:
                        view.setBackgroundColor(colorN);
                        pressed = false;
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own onTouchEvent and
                // click handling still run. The listener only changes looks.
                return false;
            }
        });
    }

    /**
     * 设置颜色色块，自动字符串匹配资源名
     * @param normalColorName "color_xxx"
     */
    public static void setTouchBackgroundByName(Context context, ViewGroup view,
                                                String normalColorName) {
        // The null pressed name goes to ConfigUtils as is. If the id it yields is not positive,
        // setTouchBackgroundColors uses the derived darker color.
        setTouchBackgroundByNames(context, view, normalColorName, null);
    }

    /**
     * 设置颜色色块，自动字符串匹配资源名
     * @param normalColorName "color_xxx"
     * @param pressedColorName "color_xxx"
     */
    public static void setTouchBackgroundByNames(Context context, ViewGroup view,
                                                String normalColorName, String pressedColorName) {
        int normalColor = ConfigUtils.getColorId(context, normalColorName);
        int pressedColor = ConfigUtils.getColorId(context, pressedColorName);
        setTouchBackgroundColors(context, view, normalColor, pressedColor);
    }

    /**
     * 设置文字颜色变化
     * @param normalColor "R.color.xxx"
     * @param pressedColor "R.color.xxx"
     */
    public static void setTouchTextColor(final Context context, final ViewGroup view, final int viewId,
                                         final int normalColor, final int pressedColor) {
        // The TextView is looked up once, as a descendant of view. The hit box uses the
        // container's size, so touching anywhere in the container recolors this text.
        final TextView textView = (TextView)view.findViewById(viewId);
        final int colorN = context.getResources().getColor(normalColor);
        // Both ids are loaded with getColor, so there is no fallback here. An invalid pressed id
        // fails at install time.
        final int colorP = context.getResources().getColor(pressedColor);

        // Uses the same hit test and press tracking as setTouchBackgroundColors, applied to the
        // text color. It also replaces any earlier touch listener on view.
        view.setOnTouchListener(new View.OnTouchListener() {

            int viewWidth = 0;
            int viewHeight = 0;
            boolean pressed = false;

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewWidth = view.getWidth();
                        viewHeight = view.getHeight();
                        // 按下后与移动一样判断是否在范围内
                    case MotionEvent.ACTION_MOVE:
                        if ( viewWidth * (1+TOUCH_SLOP_RATIO) > event.getX() &&
                                viewHeight * (1+TOUCH_SLOP_RATIO) > event.getY() &&
                                event.getX() > viewWidth * -TOUCH_SLOP_RATIO &&
                                event.getY() > viewHeight * -TOUCH_SLOP_RATIO) {
                            if (!pressed) {
                                textView.setTextColor(colorP);
                                pressed = true;
                            }
                        } else {
                            textView.setTextColor(colorN);
                            pressed = false;
                        }
                        break;
                    default:
                        textView.setTextColor(colorN);
                        pressed = false;
                        break;
                }

                return false;
            }
        });
    }

    /**
     * 设置文字颜色变化，自动字符串匹配资源名
     * @param viewName "id_xxx"
     * @param normalColorName "color_xxx"
     * @param pressedColorName "color_xxx"
     */
    public static void setTouchTextColorByName(Context context, ViewGroup view, String viewName,
                                               String normalColorName, String pressedColorName) {
        // The three lookups are independent. Their ids go straight to setTouchTextColor.
        int viewId = ConfigUtils.getViewId(context, viewName);
        int normalColor = ConfigUtils.getColorId(context, normalColorName);
        int pressedColor = ConfigUtils.getColorId(context, pressedColorName);
        setTouchTextColor(context, view, viewId, normalColor, pressedColor);
    }

    /**
     * 创建颜色变化选择器
     */
    public static ColorStateList createColorStateList(Context context, int normalColor, int pressedColor){
        int[] colors = new int[3];

        // ColorStateList picks the first state set that matches, so order matters. Pressed comes
        // first and wins even on a disabled view. Enabled views otherwise get the normal color,
        // and the empty set catches everything else.
        int[][] states = new int[3][];
        states[0] = new int[] { android.R.attr.state_pressed };
        states[1] = new int[] { android.R.attr.state_enabled };
        states[2] = new int[] { };

        int normalCol = context.getResources().getColor(normalColor);
        int pressedCol = context.getResources().getColor(pressedColor);

        // colors[i] pairs with states[i]: index 0 is the pressed color, and indexes 1 and 2 are
        // the normal color.
        colors[0] = pressedCol;
        colors[1] = normalCol;
        colors[2] = normalCol;

        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    /**
     * 创建颜色变化选择器，自动字符串匹配资源名
     */
    public static ColorStateList createColorStateListByName(Context context,
                                    String normalColorName, String pressedColorName) {
        int normalColor = ConfigUtils.getColorId(context, normalColorName);
        int pressedColor = ConfigUtils.getColorId(context, pressedColorName);
        return createColorStateList(context, normalColor, pressedColor);
    }

    /**
     * 设置颜色变化图片
     * @param normalDrawableId "R.drawable.xxx"
     * @param pressedDrawableId "R.drawable.xxx"
     */
    public static void setTouchImageDrawable(final Context context, final ViewGroup view, final int viewId,
                                         final int normalDrawableId, final int pressedDrawableId) {
        // The ImageView and both drawables are resolved once. The same two Drawable instances are
        // swapped in on every touch.
        final ImageView imageView = (ImageView)view.findViewById(viewId);
        final Drawable normalDrawable = context.getResources().getDrawable(normalDrawableId);
        final Drawable pressedDrawable = context.getResources().getDrawable(pressedDrawableId);

        // Same listener pattern as the other two touch helpers, applied to the child's image. The
        // container's size defines the hit box.
        view.setOnTouchListener(new View.OnTouchListener() {

            int viewWidth = 0;
            int viewHeight = 0;
            boolean pressed = false;

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewWidth = view.getWidth();
                        viewHeight = view.getHeight();
                        // 按下后与移动一样判断是否在范围内
                    case MotionEvent.ACTION_MOVE:
                        if ( viewWidth * (1+TOUCH_SLOP_RATIO) > event.getX() &&
                                viewHeight * (1+TOUCH_SLOP_RATIO) > event.getY() &&
                                event.getX() > viewWidth * -TOUCH_SLOP_RATIO &&
                                event.getY() > viewHeight * -TOUCH_SLOP_RATIO) {
                            if (!pressed) {
                                imageView.setImageDrawable(pressedDrawable);
                                pressed = true;
                            }
                        } else {
                            imageView.setImageDrawable(normalDrawable);
                            pressed = false;
                        }
                        break;
                    default:
                        imageView.setImageDrawable(normalDrawable);
                        pressed = false;
                        break;
                }

                return false;
            }
        });
    }

    /**
     * 设置颜色变化图片
     * @param viewName "id_xxx"
     */
    public static void setTouchImageDrawableByName(Context context, ViewGroup view,
                                               String viewName, String normalDrawableName,
                                               String pressedDrawableName) {
        // Resolves the view id and both drawable ids by name, then delegates to
        // setTouchImageDrawable.
        int viewId = ConfigUtils.getViewId(context, viewName);
        int normalDrawableId = ConfigUtils.getDrawableId(context, normalDrawableName);
        int pressedDrawableId = ConfigUtils.getDrawableId(context, pressedDrawableName);
        setTouchImageDrawable(context, view, viewId, normalDrawableId, pressedDrawableId);
    }

}
