// Stand-in for Android-RTEditor (com.onegravity.rteditor), which no registry serves: the editor
// keeps its rich text as a Spanned and reads and writes it as HTML.
package com.onegravity.rteditor;

/**
 * A formatting toolbar view. This stand-in has no toolbar views, so layouts hold none and the
 * registered toolbars are only kept by the manager.
 */
public interface RTToolbar {
}
