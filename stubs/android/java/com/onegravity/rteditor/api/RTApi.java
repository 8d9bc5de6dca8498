// Stand-in for Android-RTEditor (com.onegravity.rteditor), which no registry serves: the editor
// keeps its rich text as a Spanned and reads and writes it as HTML.
package com.onegravity.rteditor.api;

import android.content.Context;

import com.onegravity.rteditor.api.media.RTMediaFactoryImpl;

/**
 * The editor's access to its screen and its media storage. This stand-in inserts no images or
 * other media, so it needs neither.
 */
public class RTApi {
    public RTApi(Context context, RTProxyImpl rtProxy, RTMediaFactoryImpl mediaFactory) {
    }
}
