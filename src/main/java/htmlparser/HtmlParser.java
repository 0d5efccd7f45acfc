/*
 * Turns text into a Spanned through Html.fromHtml, with a tag handler that spans each emot
 * element's text with an EmotDrawable built from its parsed format. In emoji-only mode the text is
 * HTML-escaped first. The escaped emot tags are then restored and newlines become line breaks, so
 * only emot tags remain markup.
 */
package htmlparser;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotDrawable;

import org.xml.sax.XMLReader;

/**
 * The app's rich text: HTML whose emoji are {@code <emot>name_pack_emot_w_h</emot>}, each shown as an
 * {@link EmotDrawable}. Mode 3 handles the emoji only: the rest is taken as plain text.
 */
public class HtmlParser {
    public static final int MODE_EMOT_ONLY = 3;

    public static Spanned fromHtml(String source, int mode, int imageMaxWidth) {
        String html = source == null ? "" : source;
        if (mode == MODE_EMOT_ONLY) {
            // For example "a<b>\n<emot>x</emot>" becomes "a&lt;b&gt;<br><emot>x</emot>".
            html = TextUtils.htmlEncode(html).replace("&lt;emot&gt;", "<emot>").replace("&lt;/emot&gt;", "</emot>").replace("\n", "<br>");
        }
        // inside a body, so that an emoji at the very start is not taken as a tag before the document
        return Html.fromHtml("<body>" + html + "</body>", Html.FROM_HTML_MODE_LEGACY, null, new Html.TagHandler() {
            private int mStart;

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (!"emot".equalsIgnoreCase(tag)) {
                    return;
                }
                if (opening) {
                    // Start of the emoji's text in the output, kept until the closing tag.
                    mStart = output.length();
                    return;
                }
                ZyEditorHelper.EmotSaveFormat format = ZyEditorHelper.getEmotSaveFormat(output.subSequence(mStart, output.length()).toString());
                // Text that does not parse as an emoji format stays as plain text.
                if (format != null) {
                    output.setSpan(new EmotDrawable(format.packId, format.width, format.height), mStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });
    }

    public static Spanned fromParserResult(ParserResultInfo info, int mode, int imageMaxWidth) {
        // A null info renders as empty text.
        return fromHtml(info == null ? "" : info.content, mode, imageMaxWidth);
    }
}
