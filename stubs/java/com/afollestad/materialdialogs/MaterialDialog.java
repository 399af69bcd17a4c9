// Replacement for material-dialogs' MaterialDialog (com.afollestad:material-dialogs): a plain Dialog built in code.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    private View customView;

    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    protected MaterialDialog(final Builder b) {
        super(b.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = b.context;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 16);
        if (b.backgroundColor != 0) root.setBackgroundColor(c.getResources().getColor(b.backgroundColor));
        if (b.title != null) {
            TextView title = new TextView(c);
            title.setText(b.title);
            title.setTextSize(20);
            if (b.titleColor != 0) title.setTextColor(c.getResources().getColor(b.titleColor));
            if (b.icon != 0) title.setCompoundDrawablesWithIntrinsicBounds(b.icon, 0, 0, 0);
            root.addView(title);
        }
        if (b.content != null) {
            TextView content = new TextView(c);
            content.setText(b.content);
            content.setPadding(0, 24, 0, 24);
            // Any non-null gravity centers the content in this stub, while material-dialogs
            // applies the given GravityEnum value.
            if (b.contentGravity != null) content.setGravity(Gravity.CENTER);
            if (b.contentColor != 0) content.setTextColor(c.getResources().getColor(b.contentColor));
            root.addView(content);
        }
        if (b.customViewRes != 0) {
            customView = LayoutInflater.from(c).inflate(b.customViewRes, root, false);
            if (b.wrapInScrollView) {
                ScrollView scroll = new ScrollView(c);
                scroll.addView(customView);
                root.addView(scroll);
            } else {
                root.addView(customView);
            }
        }
        LinearLayout buttons = new LinearLayout(c);
        // The stub applies this gravity to its single button row. In material-dialogs,
        // btnStackedGravity affects only buttons that are stacked.
        buttons.setGravity(b.btnGravity != null ? Gravity.CENTER : Gravity.END);
        root.addView(buttons);
        if (b.negativeText != null) {
            buttons.addView(button(b.negativeText, b.negativeColor, "negative", false, b.callback));
        }
        if (b.positiveText != null) {
            buttons.addView(button(b.positiveText, b.positiveColor, "positive", true, b.callback));
        }
        setContentView(root);
        setCancelable(b.cancelable);
    }

    private Button button(CharSequence text, int color, String tag, final boolean positive, final ButtonCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setBackgroundColor(Color.TRANSPARENT);
        if (color != 0) button.setTextColor(getContext().getResources().getColor(color));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    if (positive) callback.onPositive(MaterialDialog.this);
                    else callback.onNegative(MaterialDialog.this);
                }
                // Every click dismisses the dialog here. Material-dialogs dismisses only when
                // autoDismiss is on, which is its default.
                dismiss();
            }
        });
        return button;
    }

    public View getCustomView() {
        return customView;
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title, content, positiveText, negativeText;
        protected int titleColor, contentColor, backgroundColor, positiveColor, negativeColor, icon, customViewRes;
        protected boolean wrapInScrollView, cancelable = true;
        protected GravityEnum contentGravity, btnGravity;
        protected ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            titleColor = colorRes;
            return this;
        }

        public Builder iconRes(int iconRes) {
            icon = iconRes;
            return this;
        }

        /**
         * The color is ignored in this stub, while material-dialogs uses it for the divider lines.
         */
        public Builder dividerColorRes(int colorRes) {
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            backgroundColor = colorRes;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentColorRes(int colorRes) {
            contentColor = colorRes;
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            contentGravity = gravity;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder btnStackedGravity(GravityEnum gravity) {
            btnGravity = gravity;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            positiveColor = colorRes;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            negativeColor = colorRes;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
