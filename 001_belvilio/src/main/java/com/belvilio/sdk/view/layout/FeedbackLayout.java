/*
 * Builds a feedback form entirely in code inside a TipsDialog: a title bar with a back icon, an
 * optional email field, a multi-line problem field and a submit button. Submit checks the input
 * and hands email and text to FeedbackPresent, whose outcome arrives through the two onResult
 * methods. A success stores a timestamp in preferences that throttles the next submit to one per
 * minute, then switches the dialog to its guide layout. attachPresenter must run before submit,
 * back or cancelRequest, since they all use sender. saveState and restoreState carry typed text
 * across leaving with back and rebuilding the views.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.presenter.FeedbackPresent;
import com.belvilio.sdk.util.DensityUtil;
import com.belvilio.sdk.util.InterfaceCheckLog;
import com.belvilio.sdk.util.PrefsUtils;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.TipsDialog;
import com.belvilio.sdk.view.widget.UnlockEditText;

public class FeedbackLayout extends BaseLayout {
    private TipsDialog dialog;

    private ImageView backIcon;
    private UnlockEditText emailInput;
    private EditText problemInput;
    private Button submitButton;

    /**
     * Created once on the first attachPresenter and reused; it is attached on each visit and
     * detached on leaving.
     */
    private FeedbackPresent sender;
    /**
     * Draft text kept between a back tap and the next initViews; null until the first save.
     */
    private String savedEmail;
    private String savedProblem;

    public FeedbackLayout(TipsDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    /**
     * The email is optional: empty passes, and non-empty must be valid. The problem text is
     * required. The throttle compares against the last successful submit, e.g. stored 1,000,000 ms
     * allows sending only after 1,060,000 ms. The default of 0 lets the first submit through.
     */
    private void submitFeedback() {
        // Only the email is trimmed. The problem text is not, so whitespace alone counts as filled
        // in.
        String email = emailInput.getInputText().trim();
        if (!TextUtils.isEmpty(email) && !InterfaceCheckLog.isValidEmail(email)) {
            ToastUtils.showText(context, "郵箱格式不正確，請輸入有效的郵箱位址。");
            return;
        }
        String problem = problemInput.getText().toString();
        if (!TextUtils.isEmpty(problem)) {
            long lastFeedTime = PrefsUtils.getLong(context, "Feedback_Problem_Time", 0L);
            if (System.currentTimeMillis() > lastFeedTime + 60 * 1000) {
                sender.problemFeedback(email, problem);
            } else {
                ToastUtils.showText(context, "提交過快，請稍後再試。");
            }
        } else {
            ToastUtils.showText(context, "請填寫問題描述。");
        }
    }

    /**
     * Detaches this layout from the presenter, then has the dialog show its guide layout in place
     * of this form.
     */
    private void closeDialog() {
        sender.detachView(this);
        dialog.showGuideLayout();
    }

    /**
     * Any action value counts as a successful submit. The timestamp is stored only here, so failed
     * or rejected attempts do not start the one-minute wait.
     */
    @Override
    public void onResult(int action, ServerResponse result) {
        Logger.debug("login successfully, so dismiss the dialog");
        sender.detachView(this);
        PrefsUtils.putLong(context, "Feedback_Problem_Time", System.currentTimeMillis());
        ToastUtils.showText(context, "提交成功，感謝您的回饋~");
        closeDialog();
    }

    /**
     * A null response shows the network-error resource, a user cancel is only logged, and any
     * other error shows the server's message.
     */
    @Override
    public void onResult(int action, SdkError sdkError) {
        if (ErrorCodes.CODE_RESPONSE_NULL == sdkError.getCode()) {
            Logger.error("response is null");
            ToastUtils.showResToast(context, R.string.unlock_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == sdkError.getCode()) {
            Logger.error("user cancel the task");
        } else {
            ToastUtils.showText(context, sdkError.getMessage());
        }
    }

    /**
     * Tree: a full-screen transparent RelativeLayout holds a centered 320x260 dp vertical column.
     * Heights plus vertical margins in that column sum to 35 + (15+36+5) + (10+100+10) + (5+36+0)
     * = 252 dp, which fits within 260.
     */
    @Override
    protected void initViews() {
        LinearLayout.LayoutParams lp;
        int padding_left, padding_top, padding_right, padding_bottom;

        RelativeLayout outLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        outLayout.setLayoutParams(rlp);
        outLayout.setBackgroundColor(activity.getColor(R.color.unlock_transparent));

        LinearLayout mainLayout = new LinearLayout(activity);
        rlp = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(activity, 320),
                DensityUtil.dip2px(activity, 260));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.setLayoutParams(rlp);
        mainLayout.setBackground(activity.getDrawable(R.drawable.unlock_bg));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleLayout = new RelativeLayout(activity);
        lp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(activity, 35));
        titleLayout.setLayoutParams(lp);
        titleLayout.setBackground(activity.getDrawable(R.drawable.unlock_pwd_title_bg));

        // The padding leaves an image area of 38-18-8 = 12 dp wide and 26-6-6 = 14 dp tall, and
        // FIT_XY stretches the icon into it.
        backIcon = new ImageView(activity);
        rlp = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(activity, 38),
                DensityUtil.dip2px(activity, 26));
        rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        backIcon.setLayoutParams(rlp);
        padding_left = DensityUtil.dip2px(activity, 18);
        padding_top = DensityUtil.dip2px(activity, 6);
        padding_right = DensityUtil.dip2px(activity, 8);
        padding_bottom = DensityUtil.dip2px(activity, 6);
        backIcon.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setImageResource(R.drawable.unlock_back);

        TextView titleText = new TextView(activity);
        rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleText.setLayoutParams(rlp);
        titleText.setTextColor(activity.getColor(R.color.unlock_orange));
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleText.setTextSize(16);
        titleText.setText("問題反饋");

        emailInput = new UnlockEditText(activity);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(activity, 36));
        lp.setMargins(
                DensityUtil.dip2px(activity, 0),
                DensityUtil.dip2px(activity, 15),
                DensityUtil.dip2px(activity, 0),
                DensityUtil.dip2px(activity, 5));
        emailInput.setLayoutParams(lp);
        padding_left = DensityUtil.dip2px(activity, 15);
        padding_top = DensityUtil.dip2px(activity, 0);
        padding_right = DensityUtil.dip2px(activity, 15);
        padding_bottom = DensityUtil.dip2px(activity, 0);
        emailInput.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        emailInput.setEtIcon(activity.getDrawable(R.drawable.unlock_user));
        emailInput.setEtOperation("none");
        emailInput.setEtHint("輸入安全郵箱");

        problemInput = new EditText(activity);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(activity, 100));
        lp.setMargins(
                DensityUtil.dip2px(activity, 15),
                DensityUtil.dip2px(activity, 10),
                DensityUtil.dip2px(activity, 15),
                DensityUtil.dip2px(activity, 10));
        problemInput.setLayoutParams(lp);
        problemInput.setBackground(activity.getDrawable(R.drawable.unlock_loginfo_scrollview_bg));
        padding_left = DensityUtil.dip2px(activity, 12);
        padding_top = DensityUtil.dip2px(activity, 5);
        padding_right = DensityUtil.dip2px(activity, 12);
        padding_bottom = DensityUtil.dip2px(activity, 5);
        problemInput.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        problemInput.setGravity(Gravity.TOP | Gravity.LEFT);
        // Text class plus the multi-line flag lets Enter add new lines in the 100 dp box instead
        // of ending input.
        problemInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        problemInput.setHint("輸入問題描述");
        problemInput.setTextSize(14);
        problemInput.setHintTextColor(activity.getColor(R.color.unlock_edit_text_hint_color));
        problemInput.setTextColor(activity.getColor(R.color.unlock_edit_text_color));

        submitButton = new Button(activity);
        lp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(activity, 36));
        lp.setMargins(
                DensityUtil.dip2px(activity, 15),
                DensityUtil.dip2px(activity, 5),
                DensityUtil.dip2px(activity, 15),
                DensityUtil.dip2px(activity, 0));
        // Padding is zeroed so the 18 sp label fits inside the 36 dp height.
        submitButton.setPadding(0, 0, 0, 0);
        submitButton.setLayoutParams(lp);
        submitButton.setBackground(activity.getDrawable(R.drawable.unlock_button_bg));
        submitButton.setTextColor(activity.getColor(R.color.unlock_white));
        submitButton.setTextSize(18);
        submitButton.setText("提交");

        titleLayout.addView(backIcon);
        titleLayout.addView(titleText);
        mainLayout.addView(titleLayout);
        mainLayout.addView(emailInput);
        mainLayout.addView(problemInput);
        mainLayout.addView(submitButton);
        outLayout.addView(mainLayout);

        backIcon.setOnClickListener(this);
        backIcon.setOnTouchListener(this);
        emailInput.setBaseDialog(dialog);
        submitButton.setOnClickListener(this);
        // Replaces the single color set above with a state list, so only this one takes effect.
        submitButton.setTextColor(SelectorUtil.createColorStateList(
                activity,
                R.color.unlock_white,
                R.color.unlock_pressed_orange));
        submitButton.setOnTouchListener(this);

        // The tree is built before it is handed to the dialog, which then shows this form in place
        // of its earlier content.
        dialog.setContentView(outLayout);

        // Refills any draft saved by a back tap, since the widgets above were just created empty.
        restoreState();
    }

    @Override
    protected void attachPresenter() {
        // Creating sender only when null means repeated attaches reuse one presenter instead of
        // making a new one each visit.
        if (sender == null) {
            sender = new FeedbackPresent(context);
        }
        sender.attachView(this);
    }

    @Override
    protected void saveState() {
        // Stores the raw, untrimmed email; trimming happens only at submit.
        savedEmail = emailInput.getInputText();
        savedProblem = problemInput.getText().toString();
    }

    @Override
    protected void restoreState() {
        // Empty drafts are skipped so the hints stay visible.
        if (!TextUtils.isEmpty(savedProblem))
            problemInput.setText(savedProblem);
        if (!TextUtils.isEmpty(savedEmail))
            emailInput.setInputText(savedEmail);
        emailInput.requestEtFocus();
    }

    @Override
    protected void cancelRequest() {
        // Requires attachPresenter to have run first; sender is null until then.
        sender.onCancel(1);
    }

    @Override
    public void onClick(View v) {
        // Back saves the draft before leaving, so the text comes back on the next initViews.
        // Submit does not save.
        if (backIcon == v) {
            saveState();
            closeDialog();
        } else if (submitButton == v) {
            submitFeedback();
        }
    }
}
