// Stand-in for Android-RTEditor (com.onegravity.rteditor), which no registry serves: the editor
// keeps its rich text as a Spanned and reads and writes it as HTML.
package com.onegravity.rteditor.api.format;

/** A text format the editor gives its content in. */
public final class RTFormat {
    public static final RTFormat HTML = new RTFormat();

    private RTFormat() {
    }
}
