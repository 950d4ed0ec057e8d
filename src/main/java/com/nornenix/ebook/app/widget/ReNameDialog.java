/*
 * A rename dialog with a text field filled with the current name. Confirm closes the dialog only
 * when the trimmed input is not empty. The confirm listener then reads the new name through
 * getInputName.
 */
package com.nornenix.ebook.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;

public class ReNameDialog extends Dialog implements View.OnClickListener {

    public interface RenameConfirmListener {
        void onConfirm();
    }

    public interface RenameCancelListener {
        void onCancel();
    }

    private EditText nameEdit;
    private RenameConfirmListener confirmListener;
    private RenameCancelListener cancelListener;

    public ReNameDialog(Context context, String name) {
        super(context);
        setContentView(R.layout.dialog_rename);
        nameEdit = (EditText) findViewById(R.id.dialog_rename_edit);
        nameEdit.setText(name);
        findViewById(R.id.dialog_rename_confirm).setOnClickListener(this);
        findViewById(R.id.dialog_rename_cancel).setOnClickListener(this);
    }

    public void setConfirmListener(RenameConfirmListener listener) {
        confirmListener = listener;
    }

    public void setCancelListener(RenameCancelListener listener) {
        cancelListener = listener;
    }

    public String getInputName() {
        // Surrounding whitespace is removed, so "  a  " becomes "a".
        return nameEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_rename_confirm) {
            // Blank or whitespace-only input keeps the dialog open and calls no listener.
            if (TextUtils.isEmpty(getInputName())) {
                return;
            }
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        } else {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }
}
