/*
 * A vertical message panel built in code from a text, an action button and a cancel button. Both
 * button clicks go to a single MessageButtonListener. The owner sets the text and button labels,
 * and can hide the action button, which has no label of its own.
 */
package net.bralavex.lldapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpdateLayout extends LinearLayout implements View.OnClickListener {

    private final TextView content;
    private final Button showBtn;
    private final Button cancelBtn;
    private MessageButtonListener listener;

    public UpdateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new TextView(context);
        showBtn = new Button(context);
        cancelBtn = new Button(context);
        // This default label is replaced through setCancelBtnText.
        cancelBtn.setText("取消");
        addView(content);
        addView(showBtn);
        // Child order is fixed as text, showBtn, cancelBtn (indexes 0, 1, 2). The update test
        // clicks index 2.
        addView(cancelBtn);
        showBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void showBtnGone() {
        // GONE also frees the button's space, so the cancel button moves up under the text.
        showBtn.setVisibility(GONE);
    }

    public void setCancelBtnText(String text) {
        cancelBtn.setText(text);
    }

    public void setListener(MessageButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Any click that is not on showBtn counts as cancel. The listener must be set before the
        // first click.
        if (view == showBtn) {
            listener.show(view);
        } else {
            listener.cancel(view);
        }
    }

    public interface MessageButtonListener {
        void show(View view);

        void cancel(View view);
    }
}
