// Stand-in for Android-RTEditor (com.onegravity.rteditor), which no registry serves: the editor
// keeps its rich text as a Spanned and reads and writes it as HTML.
package com.onegravity.rteditor.api.media;

import android.content.Context;

/** Where the real editor stores inserted media; this stand-in inserts none. */
public class RTMediaFactoryImpl {
    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
    }
}
