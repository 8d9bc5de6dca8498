/*
 * Runs after a post card's description has been laid out and shows the read-more link only when
 * the text spans more than three lines. It then attaches a ReadMoreClickListener that shares this
 * runnable's expanded flag, holder and adapter.
 */
package com.dorvono.ui;

import android.util.Log;
import android.view.View;

import app.util.Logger;

class DescriptionRunnable implements Runnable {
    boolean expanded=false;
    final PostAdapter adapter;
    final PostAdapter.PostViewHolder holder;

    DescriptionRunnable(PostAdapter adapter, PostAdapter.PostViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {


        if(Logger.isLoggable(Log.INFO))
            Logger.log("Description Text : "+holder.descriptionText.getText()+
                    " , Line count: "+  holder.descriptionText.getLineCount());
        // getLineCount is reliable only after layout, which is why the adapter posts this runnable
        // instead of calling it during binding.
        if(holder.descriptionText.getLineCount()>3){
            holder.readMoreText.setVisibility(View.VISIBLE);
        }
        else {
            holder.readMoreText.setVisibility(View.GONE);

        }

        ReadMoreClickListener readMoreClickListener = new ReadMoreClickListener(DescriptionRunnable.this);
        holder.readMoreText.setOnClickListener(readMoreClickListener);

    }
}
