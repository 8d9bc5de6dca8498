// Stand-in for Android-RTEditor (com.onegravity.rteditor), which no registry serves: the editor
// keeps its rich text as a Spanned and reads and writes it as HTML.
package com.onegravity.rteditor.api;

import android.app.Activity;

/** The screen the editor runs in (used by the real editor to pick media, which this one lacks). */
public class RTProxyImpl {
    public RTProxyImpl(Activity activity) {
    }
}
