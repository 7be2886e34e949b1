/*
 * Fills a tips dialog whose text and buttons depend on a type string fixed at construction.
 * initViews finds the views and gives the buttons default texts and colours. A switch on type then
 * shows either the single confirm button or the positive/negative pair and sets the message.
 * Clicks go through onClick to handlePositive, handleNegative or handleConfirm, each switching on
 * the same type and calling back into TipsDialog. attachPresenter uses no presenter; it only
 * starts a five-second auto-close for the invalid-credentials tip, and the result, state and
 * cancel hooks are empty.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.TipsDialog;

import java.util.Locale;

public class TipsLayout extends BaseLayout {

    private TipsDialog dialog;
    private Button confirmButton;
    /**
     * One of the string keys matched in the switches below. A key has to appear both in initViews
     * and in the click handlers for a tip to look right and also respond.
     */
    private String type;
    private TextView tipsContent;
    private LinearLayout buttonLayout;
    private Button positiveButton;
    private Button negativeButton;


    public TipsLayout(TipsDialog dialog, Activity activity, String type) {
        super(activity);
        this.dialog = dialog;
        this.type = type;
    }

    /**
     * Empty, and since attachPresenter attaches no presenter, no result is delivered here.
     */
    @Override
    public void onResult(int type, ServerResponse loginResult) {

    }

    @Override
    public void onResult(int type, SdkError sdkError) {

    }

    @Override
    protected void initViews() {
        dialog.setContentView(R.layout.unlock_layout_tips);

        // The default title; the google_play_praise case replaces it with its own locale text.
        setDialogText(dialog, R.id.tips_title_tv, R.string.unlock_tips_title);

        tipsContent = (TextView) dialog.findViewById(R.id.tips_content_tv);
        buttonLayout = (LinearLayout) dialog.findViewById(R.id.tips_btn_ll);
        positiveButton = (Button) dialog.findViewById(R.id.tips_positive_btn);
        // Retrieve-password and try-again are the texts the invalid-credentials tip uses, and the
        // praise and permission cases overwrite them.
        positiveButton.setText(R.string.unlock_tips_btn_retrieve_password);
        positiveButton.setTextColor(SelectorUtil.createColorStateList(activity, R.color.unlock_tips_btn_text_color,
                R.color.unlock_tips_btn_text_pressed_color));
        positiveButton.setOnClickListener(this);
        positiveButton.setOnTouchListener(this);

        negativeButton = (Button) dialog.findViewById(R.id.tip_negative_btn);
        negativeButton.setText(R.string.unlock_tips_btn_try_again);
        negativeButton.setTextColor(SelectorUtil.createColorStateList(activity, R.color.unlock_tips_btn_text_color,
                R.color.unlock_tips_btn_text_pressed_color));
        negativeButton.setOnClickListener(this);
        negativeButton.setOnTouchListener(this);

        confirmButton = (Button) dialog.findViewById(R.id.tips_confirm_btn);
        confirmButton.setText(R.string.unlock_button_confirm);
        confirmButton.setTextColor(SelectorUtil.createColorStateList(activity, R.color.unlock_tips_btn_text_color,
                R.color.unlock_tips_btn_text_pressed_color));
        // Confirm is hidden whenever the button pair is shown and the other way round, and each
        // case below sets both visibilities.
        confirmButton.setOnTouchListener(this);
        confirmButton.setOnClickListener(this);

        switch (type) {
            // Wrong credentials get two buttons: positive opens password retrieval and negative
            // closes the tip.
            case "invalid_username_or_password":
                buttonLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                tipsContent.setText(R.string.unlock_tips_content_invalid_username_or_password);

                break;
            // Shows confirm only; handleConfirm waits 300 ms and then closes the dialog.
            case "already_binding_account":
                confirmButton.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                tipsContent.setText(R.string.unlock_tips_content_already_binding_account);
                break;

            case "google_play_praise":
                // These texts are inline rather than resources. They are picked by the language
                // code of the default locale, and Chinese also by its country: Taiwan gets the
                // traditional texts. Thai is matched by its code "th", and any language not
                // matched falls back to English.
                String title, content, positiveText, negaiveText;

                if (Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage()) &&
                        !Locale.TAIWAN.getCountry().equals(Locale.getDefault().getCountry())) {
                    title = "五星好评";
                    content = "游戏体验不错吧~\n请留下您宝贵的游戏感受，\n在支持我们的同时，也可以给其他的小伙伴指个路 :)";
                    positiveText = "给个好评";
                    negaiveText = "再观察一阵子";
                } else if (Locale.TAIWAN.getLanguage().equals(Locale.getDefault().getLanguage()) || Locale.TRADITIONAL_CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
                    title = "五星好評";
                    content = "遊戲體驗不錯吧~\n請留下您寶貴的遊戲感受，\n在支持我們的同時，也可以給其他的小夥伴指個路 :)";
                    positiveText = "給個好評";
                    negaiveText = "再觀察壹陣子";
                } else if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
                    title = "五つ星評価";
                    content = "このゲームどうでしょうか？\n コメントを残して他のプレイヤーさん達と交流しましょう！\n あなたの評価は私達の力になりますヽ(*´∀｀)ノ";
                    positiveText = "コメントにいく";
                    negaiveText = "暫く様子を見る";
                } else if ("th".equals(Locale.getDefault().getLanguage())) {
                    title = "โหวต 5 ดาว ";
                    content = "ชอบเกมเรานะ \n กรณาให้ 5 ดาวเรานะคะ \n การสนับสนุนของคุณคือแรงจูงใจของเรา :)";
                    positiveText = "โหวต 5 ดาว";
                    negaiveText = "ภายหลัง";
                } else {
                    title = "Five-Star Rating";
                    content = "Did you have fun in game?\n If so, give us Five-Star rating in store! :)";
                    positiveText = "Rating";
                    negaiveText = "Later";
                }

                ((TextView) dialog.findViewById(R.id.tips_title_tv)).setText(title);
                tipsContent.setText(content);
                buttonLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                positiveButton.setText(positiveText);
                negativeButton.setText(negaiveText);

                break;

            case "request_permissions":
                // cancelable picks the layout. True shows a single allow button handled by
                // handleConfirm. False shows allow and cancel, where cancel goes to
                // handlePermissionCancel. The message comes from the dialog.
                if (dialog.cancelable) {
                    buttonLayout.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    tipsContent.setText(dialog.message);
                    confirmButton.setText(R.string.unlock_permission_to_allow);
                } else {
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    tipsContent.setText(dialog.message);
                    positiveButton.setText(R.string.unlock_permission_to_allow);
                    negativeButton.setText(android.R.string.cancel);
                }
                break;

            case "jump_app_settings_page":
                // The settings prompt is appended directly to the dialog's message in both
                // layouts: message M and prompt P show as M followed by P, with no separator
                // added.
                String str = activity.getString(R.string.unlock_permission_ask_app_settings);

                if (dialog.cancelable) {
                    buttonLayout.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    tipsContent.setText(dialog.message + str);
                    confirmButton.setText(R.string.unlock_permission_to_open);
                } else {
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    tipsContent.setText(dialog.message + str);
                    positiveButton.setText(R.string.unlock_permission_to_open);
                    negativeButton.setText(android.R.string.cancel);
                }
                break;

            // Any other type gets the confirm button with the invalid-credentials text, and
            // handleConfirm takes no action for such types.
            default:
                buttonLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                tipsContent.setText(R.string.unlock_tips_content_invalid_username_or_password);
                break;
        }

    }

    @Override
    protected void attachPresenter() {
        // Only the invalid-credentials tip closes itself; other types stay until a button or the
        // dialog closes them.
        switch (type) {
            case "invalid_username_or_password":
                // 5 秒後自動關閉提示
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            default:
                break;
        }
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
        // Buttons are matched by identity against the fields set in initViews.
        if (positiveButton == v) {
            handlePositive();
        } else if (negativeButton == v) {
            handleNegative();
        } else if (confirmButton == v) {
            handleConfirm();
        }
    }

    /**
     * The positive action for each type: password retrieval, the service layout for the praise
     * tip, a permission request, or the app settings page.
     */
    private void handlePositive() {
        switch (type) {
            case "invalid_username_or_password":
                dialog.showRetrievePasswordLayout();
                break;

            case "google_play_praise":
                dialog.showServiceLayout();
                break;

            case "request_permissions":
                dialog.requestPermissions();
                break;

            case "jump_app_settings_page":
                dialog.openPermissionSettings();
                break;

            default:
                break;
        }
    }


    /**
     * The negative button closes these three tips, while request_permissions runs the dialog's own
     * cancel handling and other types do nothing.
     */
    private void handleNegative() {
        switch (type) {
            case "invalid_username_or_password":
            case "google_play_praise":
            case "jump_app_settings_page":
                dialog.dismissIfShowing();
                break;

            case "request_permissions":
                dialog.handlePermissionCancel();
                break;

            default:
                break;
        }
    }

    /**
     * Confirm is the single visible button for already_binding_account, for cancelable permission
     * tips and for the default type.
     */
    private void handleConfirm() {
        switch (type) {

            case "jump_app_settings_page":
                dialog.openPermissionSettings();
                break;

            case "already_binding_account":
                try {
                    // Blocks the calling thread for 300 ms before closing the dialog; an interrupt
                    // only prints its trace, and the close still happens.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                dialog.dismissIfShowing();
                break;

            case "request_permissions":
                dialog.requestPermissions();
                break;

            default:
                break;
        }
    }
}
