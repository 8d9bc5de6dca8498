// Stand-in for Android-RTEditor (com.onegravity.rteditor), which no registry serves: the editor
// keeps its rich text as a Spanned and reads and writes it as HTML.
package com.onegravity.rteditor;

import android.os.Bundle;
import android.view.ViewGroup;

import com.onegravity.rteditor.api.RTApi;

/** The screens call it to tie their editors and toolbars together; this stand-in's need no tying. */
public class RTManager {
    public RTManager(RTApi rtApi, Bundle savedInstanceState) {
    }

    /** The editors of this stand-in always edit rich text (see RTEditText.setRichTextEditing). */
    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
    }

    /** Nothing of its own to save: the editors keep their text and spans in their view state. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy(boolean isSaved) {
    }
}
