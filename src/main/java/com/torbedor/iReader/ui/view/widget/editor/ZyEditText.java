/*
 * An EditText whose setTextFormatted parses HTML with only emoji markup turned into rich text,
 * then puts the cursor at the end.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.widget.EditText;

/**
 * The editor's text field; it takes the app's rich text (emoji included).
 */
public class ZyEditText extends EditText {
    public ZyEditText(Context context) {
        super(context);
    }

    public void setTextFormatted(String html) {
        setText(ZyEditorHelper.fromHtml(html, htmlparser.HtmlParser.MODE_EMOT_ONLY));
        setSelection(length());
    }
}
