/*
 * Runnable posted to a message's TextView after layout; it shows the read-more button only when
 * the text wraps past three lines, and it holds the expanded flag that its ReadMoreToggle flips.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.util.Logger;

class ReadMoreSetup implements Runnable{
    boolean expanded;
    final ConversationAdapter.MessageViewHolder holder;
    final  ConversationAdapter adapter;

    ReadMoreSetup(ConversationAdapter adapter,ConversationAdapter.MessageViewHolder holder){
        this.adapter=adapter;
        this.holder=holder;
        this.expanded=false;
    }
    @Override
    public void run() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.debug("Description Text : " + holder.messageText.getText() +
                    " , Line count: " + holder.messageText.getLineCount());
        }
        // The line count is only meaningful after layout, which is why this runs from a posted
        // runnable rather than during binding.
        if (holder.messageText.getLineCount() > 3) {
            holder.readMoreButton.setVisibility(View.VISIBLE);
        } else {
            holder.readMoreButton.setVisibility(View.GONE);
        }
        holder.readMoreButton.setOnClickListener(new ReadMoreToggle(this));
    }
}
