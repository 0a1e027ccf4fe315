/*
 * A bottom-docked, full-width dialog, made only through openDefaultInputBox. The send button hands
 * the field's text to onSubmit, then dismisses. Back or a tap outside cancels the dialog and calls
 * onCancel.
 */
package com.gardavex.oxeplayer.edit;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.edit.callback.DefaultEditorCallback;

/** A text field with a send button at the bottom of the screen. */
public class FloatingInputBoxDialog extends Dialog {

    private FloatingInputBoxDialog(Context context, DefaultEditorCallback callback) {
        super(context);
        // This must come before setContentView; asking for a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_box);
        EditText text = findViewById(R.id.input_text);
        findViewById(R.id.input_send).setOnClickListener(v -> {
            callback.onSubmit(text.getText().toString());
            // dismiss, unlike cancel, does not fire the cancel listener, so a send reports only
            // onSubmit.
            dismiss();
        });
        // Back and a tap outside cancel the box.
        setOnCancelListener(dialog -> callback.onCancel());
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The keyboard opens with the dialog, and the window resizes to stay above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void openDefaultInputBox(Context context, DefaultEditorCallback callback) {
        new FloatingInputBoxDialog(context, callback).show();
    }
}
