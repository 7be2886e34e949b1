/*
 * Builds the exit-game dialog's content from an XML layout and routes taps to either leaving or
 * going back to the game through the owning dialog. initViews inflates the layout into the dialog,
 * binds the views and sets the title. It then tries to show an image cached in the app's cache
 * directory. If that image loads, the title is swapped for the image frame and the tip margins
 * shrink. Exit calls dialog.exitGame, and the close icon, return button and image frame call
 * returnGame. Both result callbacks and every state hook are empty here.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.rely.GameConfig;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.config2.ShareLauncher;
import com.belvilio.sdk.util.DensityUtil;
import com.belvilio.sdk.util.InterfaceCheckLog;
import com.belvilio.sdk.ui2.AnimUtil;
import com.belvilio.sdk.ui2.ConfigUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.ExitGameDialog;

import java.io.File;

public class ExitGameLayout extends BaseLayout {
    /**
     * Owning dialog: the layout is inflated into it, views are looked up on it, and exit or return
     * decisions are handed back to it.
     */
    private ExitGameDialog dialog;

    private FrameLayout displayFrame;
    private ImageView displayImage;
    private ImageView closeIcon;
    private TextView titleText;
    private LinearLayout tipLayout;
    private TextView tipText;
    private TextView exitText;
    private TextView returnText;

    public ExitGameLayout(ExitGameDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    private void doReturnGame(boolean fromButton) {
        Logger.debug("doReturnGame() is called -> direct:" + fromButton);
        // Only a tap on the display image passes false here, and it opens SdkConstants.jumpLink first, and only
        // when that is an http URL. The return and close buttons go straight back to the game.
        if(!fromButton && InterfaceCheckLog.isHttpUrl(SdkConstants.jumpLink)) {
            ShareLauncher.openUrl(activity, SdkConstants.jumpLink);
        }
        dialog.returnGame(fromButton);
    }

    private void doExitGame() {
        Logger.debug("doExitGame() is called");
        dialog.exitGame();
    }

    /**
     * Does nothing unless the cached file exists and decodes. The whole source is stretched into a
     * fixed 320x180 dp target, not cropped, so its aspect ratio is not kept.
     */
    private void loadDisplayImage() {
        if (displayImage == null) return;
        int width = DensityUtil.dip2px(activity, 320);
        int height = DensityUtil.dip2px(activity, 180);
        int radius = DensityUtil.dip2px(activity, 10);
        File imageFile = new File(activity.getCacheDir(), "exitgamedialog_image.jpg");
        if (!imageFile.exists()) return;
        Bitmap originBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if(originBitmap == null) return;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        Rect originRect = new Rect(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
        RectF roundedRect = new RectF(0, 0, width, height);
        // Eight values as x,y radius pairs per corner, clockwise from top-left, so only the two
        // top corners are rounded.
        float[] radii = {
                radius, radius, // top left corner
                radius, radius, // top right corner
                0, 0, // bottom right corner
                0, 0 // bottom left corner
        };
        Path path = new Path();
        path.addRoundRect(roundedRect, radii, Path.Direction.CW);
        // The clip must be set before drawing, or the bitmap's corners would stay square.
        canvas.clipPath(path);
        canvas.drawBitmap(originBitmap, originRect, roundedRect, paint);
        // Checked only after rendering; if either view is missing, the rounded bitmap is dropped
        // and the layout is left as inflated.
        if(titleText == null || displayFrame == null) return;
        titleText.setVisibility(View.GONE);
        displayFrame.setVisibility(View.VISIBLE);
        displayImage.setImageBitmap(roundedBitmap);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tipText.getLayoutParams();
        // Integer division cuts each margin to a third, e.g. 20 px becomes 6 px, to make room for
        // the image.
        params.topMargin /= 3;
        params.bottomMargin /= 3;
        tipText.setLayoutParams(params);
        AnimUtil.shake(displayFrame, 12.0d, 4.0d);
    }

    @Override
    public void onResult(int action, ServerResponse result) {
    }

    @Override
    public void onResult(int action, SdkError sdkError) {
    }

    @Override
    protected void initViews() {
        // Must come first: every findViewById below searches the dialog's content, and would find
        // nothing before this.
        dialog.setContentView(R.layout.unlock_layout_exitgame);

        displayFrame = (FrameLayout) dialog.findViewById(R.id.exitgame_display_fl);
        displayImage = (ImageView) dialog.findViewById(R.id.exitgame_display_content_iv);
        closeIcon = (ImageView) dialog.findViewById(R.id.exitgame_close_iv);
        titleText = (TextView) dialog.findViewById(R.id.exitgame_title_tv);
        tipLayout = (LinearLayout) dialog.findViewById(R.id.exitgame_tip_text_ll);
        tipText = (TextView) dialog.findViewById(R.id.exitgame_tip_text_tv);
        exitText = (TextView) dialog.findViewById(R.id.exitgame_exit_game_tv);
        returnText = (TextView) dialog.findViewById(R.id.exitgame_return_game_tv);

        // For game type 5, the title comes from the "h5_game_app_name" config value, with the
        // default title string passed as the third argument.
        if(GameConfig.GAME_TYPE == 5) {
            titleText.setText(ConfigUtils.getString(activity, "h5_game_app_name", activity.getString(R.string.unlock_exitgame_title_text)));
        } else {
            titleText.setText(R.string.unlock_exitgame_title_text);
        }

        // open display image from local
        loadDisplayImage();

        displayFrame.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        tipText.setOnClickListener(this);
        exitText.setOnClickListener(this);
        returnText.setOnClickListener(this);
        displayFrame.setOnTouchListener(this);

        exitText.setTextColor(SelectorUtil.createColorStateList(
                activity,
                R.color.unlock_title_unfocus_text_color,
                R.color.unlock_title_unfocus_text_pressed_color));

        returnText.setTextColor(SelectorUtil.createColorStateList(
                activity,
                R.color.unlock_orange,
                R.color.unlock_pressed_orange));

        restoreState();
    }

    @Override
    protected void attachPresenter() {
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void restoreState() {
    }

    @Override
    protected void cancelRequest() {
    }

    @Override
    public void onClick(View v) {
        // tipText is given this listener but matches no branch, so tapping it does nothing.
        if(exitText == v) {
            doExitGame();
        } else if(returnText == v || closeIcon == v) {
            doReturnGame(true);
        } else if(displayFrame == v) {
            doReturnGame(false);
        }
    }

    public interface ExitGameKeys {
        String KEY_TYPE = "type";
        String KEY_JUMP_LINK = "jump_link";
        String KEY_IMAGE_URL = "image_url";
    }
}
