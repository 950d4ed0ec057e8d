/*
 * A confirm/cancel dialog built from the dialog_tips layout, with a title, a message and two
 * buttons. Both buttons go to onClick, which closes the dialog and then calls the matching
 * listener. Listeners can be set along with the button text or on their own, and either may stay
 * null.
 */
package com.nornenix.ebook.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;

public class DialogTips extends Dialog implements View.OnClickListener {

    public interface TipsConfirmListener {
        void onConfirm();
    }

    public interface TipsCancelListener {
        void onCancel();
    }

    private TextView titleTxt;
    private TextView messageTxt;
    private TextView confirmBt;
    private TextView cancelBt;
    private TipsConfirmListener confirmListener;
    private TipsCancelListener cancelListener;

    public DialogTips(Context context) {
        super(context);
        setContentView(R.layout.dialog_tips);
        titleTxt = (TextView) findViewById(R.id.dialog_tips_title);
        messageTxt = (TextView) findViewById(R.id.dialog_tips_message);
        confirmBt = (TextView) findViewById(R.id.dialog_tips_confirm);
        cancelBt = (TextView) findViewById(R.id.dialog_tips_cancel);
        confirmBt.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
    }

    /**
     * Only this call makes the title view visible, so a dialog that never gets a title keeps
     * whatever visibility the layout gives it.
     */
    public void setTitleText(String title) {
        titleTxt.setText(title);
        titleTxt.setVisibility(View.VISIBLE);
    }

    public void setMessageText(String message) {
        messageTxt.setText(message);
    }

    public void setConfirmButton(String text, TipsConfirmListener listener) {
        confirmBt.setText(text);
        confirmListener = listener;
    }

    public void setCancelButton(String text, TipsCancelListener listener) {
        cancelBt.setText(text);
        cancelListener = listener;
    }

    public void setConfirmListener(TipsConfirmListener listener) {
        confirmListener = listener;
    }

    public void setCancelListener(TipsCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before any listener runs, so a listener that opens another
        // dialog does so with this one already closed.
        dismiss();
        if (v == confirmBt) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        } else if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
