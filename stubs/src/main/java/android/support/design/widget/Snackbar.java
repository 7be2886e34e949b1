// Stand-in for the Android design library's Snackbar: a message bar with an optional button.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The message and button views carry the app's ids named "snackbar_text" and "snackbar_action"
 * when the app defines them.
 */
public final class Snackbar extends BaseTransientBottomBar<Snackbar> {

    private Snackbar(ViewGroup targetParent, SnackbarLayout layout) {
        super(targetParent, layout);
    }

    /**
     * Makes a bar for the given parent (a view that is not a ViewGroup stands for its parent).
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        SnackbarLayout layout = new SnackbarLayout(parent.getContext());
        layout.messageView.setText(text);
        return new Snackbar(parent, layout).setDuration(duration);
    }

    public Snackbar setButton(CharSequence text, View.OnClickListener listener) {
        Button actionView = ((SnackbarLayout) getView()).actionView;
        actionView.setText(text);
        actionView.setOnClickListener(listener);
        actionView.setVisibility(View.VISIBLE);
        return this;
    }

    public static class SnackbarLayout extends LinearLayout {

        final TextView messageView;
        final Button actionView;

        SnackbarLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(0xff323232);
            messageView = new TextView(context);
            messageView.setId(idNamed(context, "snackbar_text"));
            messageView.setTextColor(Color.WHITE);
            messageView.setMaxLines(2);
            messageView.setPadding(48, 42, 48, 42);
            addView(messageView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            actionView = new Button(context);
            actionView.setId(idNamed(context, "snackbar_action"));
            actionView.setVisibility(View.GONE);
            addView(actionView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private static int idNamed(Context context, String name) {
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            return id == 0 ? View.NO_ID : id;
        }
    }
}
