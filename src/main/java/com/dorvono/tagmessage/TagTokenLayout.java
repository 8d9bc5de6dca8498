/*
 * Token view that shows a close icon after its tag_name text while selected and clears it
 * otherwise.
 */
package com.dorvono.tagmessage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvono.R;

public class TagTokenLayout extends LinearLayout {

    public TagTokenLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        TextView t = (TextView) findViewById(R.id.tag_name);
        // Zeros mean no drawable on those sides, and deselecting passes 0 for the end as well.
        t.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.ic_close : 0, 0);
    }
}
