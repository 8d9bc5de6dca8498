// Stand-in for Android-RTEditor (com.onegravity.rteditor), which no registry serves: the editor
// keeps its rich text as a Spanned and reads and writes it as HTML.
package com.onegravity.rteditor;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.api.format.RTFormat;

/** An EditText whose styled text is given and taken as HTML. */
public class RTEditText extends EditText {

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the content: HTML when useRTFormatting, plain text otherwise. */
    public void setRichTextEditing(boolean useRTFormatting, String content) {
        setText(useRTFormatting ? Html.fromHtml(content) : content);
    }

    /** The content in the given format (HTML, the one format of this stand-in). */
    public String getText(RTFormat format) {
        return Html.toHtml(getText());
    }
}
