package com.gardavex.oxeplayer.edit.callback;

/** What the input box reports: the text sent, or that it was closed without sending. */
public abstract class DefaultEditorCallback {

    /**
     * Does nothing by default; only callers that care about closing override it.
     */
    public void onCancel() {
    }

    public abstract void onSubmit(String content);
}
