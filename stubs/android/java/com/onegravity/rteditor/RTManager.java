// Stand-in for Android-RTEditor (com.onegravity.rteditor), which no registry serves: the editor
// keeps its rich text as a Spanned and reads and writes it as HTML.
package com.onegravity.rteditor;

import android.os.Bundle;
import android.view.ViewGroup;

import com.onegravity.rteditor.api.RTApi;

import java.util.ArrayList;
import java.util.List;

/** Ties the editors and toolbars of one screen together until the screen is destroyed. */
public class RTManager {
    private final List<RTEditText> editors = new ArrayList<>();
    private final List<RTToolbar> toolbars = new ArrayList<>();

    public RTManager(RTApi rtApi, Bundle savedInstanceState) {
    }

    /** The editors of this stand-in always edit rich text (see RTEditText.setRichTextEditing). */
    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        editors.add(editor);
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        toolbars.add(toolbar);
    }

    /** Nothing of its own to save: the editors keep their text and spans in their view state. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy(boolean isSaved) {
        editors.clear();
        toolbars.clear();
    }
}
