/*
 * A horizontal layout that wraps an EditText and a clear button. A text watcher shows the button
 * whenever the field holds text and hides it when the field is empty. Clicking the button sets
 * empty text, which fires the same watcher and so hides the button. The setters and focus requests
 * pass through to the inner EditText.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text field with a "×" that empties it, shown while it holds text.
 */
public class DeleteEditText extends LinearLayout {
    private final EditText mEdit;
    private final TextView mDelete;

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mEdit = new EditText(context);
        // Width 0 with weight 1 lets the field take all the width the clear button leaves.
        addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDelete = new TextView(context);
        mDelete.setText("×");
        mDelete.setTextSize(20);
        // These paddings are raw pixels, not dp.
        mDelete.setPadding(16, 0, 16, 0);
        // Hidden at first because the field starts empty.
        mDelete.setVisibility(GONE);
        // Setting "" runs afterTextChanged, which hides the button again.
        mDelete.setOnClickListener(v -> mEdit.setText(""));
        addView(mDelete);
        mEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(android.text.Editable s) {
                mDelete.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public CharSequence getInputText() {
        return mEdit.getText();
    }

    public void setInputText(String text) {
        mEdit.setText(text);
    }

    public void setInputSelection(int index) {
        mEdit.setSelection(index);
    }

    public void setHintText(String hint) {
        mEdit.setHint(hint);
    }

    public void setEditInputType(int type) {
        mEdit.setInputType(type);
    }

    public void setMaxLength(int length) {
        // Replaces every filter already on the field with this one length filter.
        mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void addTextWatcher(TextWatcher watcher) {
        // Added next to the internal watcher, which keeps controlling the clear button.
        mEdit.addTextChangedListener(watcher);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Sends focus to the inner field, so the field takes input focus rather than the wrapping
        // layout.
        return mEdit.requestFocus(direction, previouslyFocusedRect);
    }
}
