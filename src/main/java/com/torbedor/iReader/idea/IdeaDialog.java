/*
 * The constructor builds a plain dialog with an edit box and a check box, titled with the bundle's
 * quote; show only displays it. Publishing hands the trimmed text and the check box state to the
 * listener.
 */
package com.torbedor.iReader.idea;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chaozh.iReaderFree.R;

/**
 * Writes a thought on the selected text. "Only me" keeps it private (needSynStatus).
 */
public class IdeaDialog {
    public interface OnShareListener {
        void onIdeaShared(String ideaText, String pureIdeaText, boolean needSynStatus);
    }

    private final AlertDialog mDialog;
    private final EditText mEdit;

    public IdeaDialog(Activity activity, OnShareListener listener, Bundle bundle) {
        mEdit = new EditText(activity);
        mEdit.setHint(R.string.idea_hint);
        CheckBox onlyMe = new CheckBox(activity);
        onlyMe.setText(R.string.idea_private);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mEdit);
        layout.addView(onlyMe);
        // With no bundle, or no quote in it, the title is null and the dialog shows without one.
        String quote = bundle == null ? null : bundle.getString("quote");
        mDialog = new AlertDialog.Builder(activity).setTitle(quote).setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.idea_publish, (dialog, which) -> {
                    String idea = mEdit.getText().toString().trim();
                    // Blank input, such as only spaces, is dropped silently, and the dialog still
                    // closes.
                    if (!idea.isEmpty()) {
                        // pureIdeaText folds every whitespace run, newlines included, into one
                        // space, so "a\n\n b" becomes "a b".
                        listener.onIdeaShared(idea, idea.replaceAll("\\s+", " "), onlyMe.isChecked());
                    }
                }).create();
    }

    public void show() {
        mDialog.show();
    }
}
