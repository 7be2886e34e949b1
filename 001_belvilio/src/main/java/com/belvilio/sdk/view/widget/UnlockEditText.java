/*
 * Builds a single-line input row in code, with an optional left icon, an EditText that takes the
 * remaining width, and a right-hand operation icon. The operation string decides what a click on
 * the right icon does. For "drop" it flips dropOn, hides the keyboard through the dialog set by
 * setBaseDialog, and tells the drop listener. For "pwd" it flips masked and reapplies the dot
 * transformation. The icon's selected state always mirrors dropOn or the inverse of masked, so
 * refreshOperation can redraw it at any time. A password inputType from the layout turns on dots
 * and the "pwd" icon at construction.
 */
package com.belvilio.sdk.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilio.R;
import com.belvilio.sdk.base.BaseDialog;
import com.belvilio.sdk.ui2.KeyboardUtil;
import com.belvilio.sdk.util.DensityUtil;

/**
 * 输入框：左侧图标、输入区、右侧操作图标。操作为 "drop"（展开账号下拉）、"pwd"（密码明文/密文切换）
 * 或 "none"（无操作）。布局中 android:inputType 为密码时以密文显示并带切换图标。
 */
public class UnlockEditText extends LinearLayout {

    /**
     * The view has no attributes of its own, so android:inputType is read by this namespace
     * straight from the layout attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnEtDropListener {
        void onEtDrop(View v, boolean isDropOn);
    }

    public interface OnEtFocusChangeListener {
        void onEtFocusChange(View v, boolean hasFocus);
    }

    public interface OnDropTextChangedListener {
        void onTextChanged();
    }

    private ImageView iconIv;
    private EditText editText;
    private ImageView operationIv;

    /**
     * Compared with equals, so null or any unknown string acts like "none": the icon is hidden and
     * clicks do nothing.
     */
    private String operation = "none";
    /**
     * True shows dots. The operation icon is selected when this is false, meaning plain text is
     * visible.
     */
    private boolean masked;
    /**
     * Flipped by each "drop" click and cleared only by closeDropOn; it is kept even while another
     * operation is shown.
     */
    private boolean dropOn;
    private BaseDialog baseDialog;

    private OnEtDropListener dropListener;
    private OnEtFocusChangeListener focusChangeListener;
    private OnDropTextChangedListener textChangedListener;

    public UnlockEditText(Context context) {
        super(context);
        init(context, InputType.TYPE_CLASS_TEXT);
    }

    public UnlockEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Falls back to plain text when the layout sets no inputType.
        init(context, attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_TEXT));
    }

    private void init(Context context, int inputType) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.unlock_et_bg);

        // Both side icons are 20dp, converted to pixels for the current density.
        int iconSize = DensityUtil.dip2px(context, 20);
        iconIv = new ImageView(context);
        // Takes no room until setEtIcon supplies a drawable.
        iconIv.setVisibility(GONE);
        addView(iconIv, new LayoutParams(iconSize, iconSize));

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setInputType(inputType);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setTextColor(context.getResources().getColor(R.color.unlock_edit_text_color));
        editText.setHintTextColor(context.getResources().getColor(R.color.unlock_edit_text_hint_color));
        // Zero width with weight 1 gives the input all the space the two icons leave.
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        operationIv = new ImageView(context);
        addView(operationIv, new LayoutParams(iconSize, iconSize));
        operationIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperationClick();
            }
        });

        // Reports the compound view rather than the inner EditText, so a listener can match the
        // field it registered on.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    focusChangeListener.onEtFocusChange(UnlockEditText.this, hasFocus);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs for every change, including the setText done by setInputText.
            @Override
            public void afterTextChanged(Editable s) {
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged();
                }
            }
        });

        // Strips the class and flag bits and keeps only the variation. For example, textPassword
        // is 0x81, and 0x81 & 0xff0 gives 0x80, the text password variation. numberPassword is
        // 0x12, giving 0x10. textVisiblePassword (0x90) matches neither, so it gets no toggle.
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
            setPwdOn();
        } else {
            // With the default "none", this hides the icon.
            refreshOperation(operation);
        }
    }

    private void onOperationClick() {
        // The operation is read at click time, so a later setEtOperation changes the behaviour
        // without a new listener.
        if ("drop".equals(operation)) {
            dropOn = !dropOn;
            operationIv.setSelected(dropOn);
            if (baseDialog != null) {
                // The keyboard is hidden before the listener runs, and only when a dialog was
                // given.
                KeyboardUtil.hideKeyboard(baseDialog.activity, baseDialog.getWindow());
            }
            if (dropListener != null) {
                dropListener.onEtDrop(this, dropOn);
            }
        } else if ("pwd".equals(operation)) {
            masked = !masked;
            applyMask();
        }
    }

    private void applyMask() {
        editText.setTransformationMethod(masked ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the transformation changes.
        editText.setSelection(editText.getText().length());
        operationIv.setSelected(!masked);
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setInputText(String text) {
        editText.setText(text);
        // Places the cursor after the new text so typing continues from the end.
        editText.setSelection(editText.getText().length());
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public void setEtHint(String hint) {
        setInputHint(hint);
    }

    public void setEtIcon(Drawable icon) {
        iconIv.setImageDrawable(icon);
        // A null drawable hides the icon with GONE, so the input grows into its space.
        iconIv.setVisibility(icon == null ? GONE : VISIBLE);
    }

    /**
     * Sets the operation of the right-hand icon: "drop", "pwd" or "none".
     */
    public void setEtOperation(String operation) {
        this.operation = operation;
        refreshOperation(operation);
    }

    /**
     * Shows the icon of an operation, or hides it for "none", leaving the set operation as it is.
     */
    public void refreshOperation(String operation) {
        if ("drop".equals(operation)) {
            operationIv.setImageResource(R.drawable.unlock_et_drop);
            operationIv.setSelected(dropOn);
            operationIv.setVisibility(VISIBLE);
        } else if ("pwd".equals(operation)) {
            operationIv.setImageResource(R.drawable.unlock_et_pwd);
            operationIv.setSelected(!masked);
            operationIv.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the input width stays the same whether or not
            // an operation is shown.
            operationIv.setVisibility(INVISIBLE);
        }
    }

    /**
     * Password shown as dots, with the icon that switches it to plain text.
     */
    public void setPwdOn() {
        // masked is set first so that refreshOperation, reached through setEtOperation, draws the
        // icon unselected.
        masked = true;
        applyMask();
        setEtOperation("pwd");
    }

    /**
     * Removes the plain-text switch; the text stays as dots when it is.
     */
    public void setPwdOff() {
        // Leaves masked and the transformation untouched.
        setEtOperation("none");
    }

    /**
     * A password filled in from the stored login: shown as dots.
     */
    public void setAutoPwd_On() {
        masked = true;
        // The operation and its icon image are left as they are. Only the selected state follows
        // the dots.
        applyMask();
    }

    /**
     * Plain text keyboard; the dots, when on, stay.
     */
    public void setInputTypeText() {
        // Setting the input type can replace the transformation method, so the dots are reapplied
        // when masked.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        if (masked) {
            applyMask();
        }
    }

    public void requestEtFocus() {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    public void closeDropOn() {
        dropOn = false;
        // Clears the state without calling the drop listener. The icon is redrawn only while
        // "drop" is the active operation.
        if ("drop".equals(operation)) {
            operationIv.setSelected(false);
        }
    }

    public void setBaseDialog(BaseDialog baseDialog) {
        this.baseDialog = baseDialog;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner EditText does not follow the parent's enabled state by itself.
        editText.setEnabled(enabled);
    }

    public void setOnEtDropListener(OnEtDropListener listener) {
        this.dropListener = listener;
        // Registering switches the operation to "drop", so when this and setPwdOn are both called,
        // whichever runs last decides the icon.
        setEtOperation("drop");
    }

    public void setOnEtFocusChangeListener(OnEtFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setDropEtTextChangedListener(OnDropTextChangedListener listener) {
        this.textChangedListener = listener;
    }
}
