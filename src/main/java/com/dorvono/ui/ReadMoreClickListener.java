/*
 * Toggles a post description between full length and four lines. It expands only when the flag is
 * false and the link reads the read-more string. Any other state collapses to four lines, restores
 * the read-more label and clears the flag, so flag and label stay in step.
 */
package com.dorvono.ui;

import android.view.View;

import com.dorvono.R;

class ReadMoreClickListener implements View.OnClickListener {
        final DescriptionRunnable runnable;

        ReadMoreClickListener( DescriptionRunnable runnable) {
            this.runnable = runnable;
        }

        public void onClick(View v) {
            if(!runnable.expanded&& runnable.holder.readMoreText.getText().toString()
                    .equalsIgnoreCase(runnable.adapter.activity.getResources().getString(R.string.read_more))) {

                runnable.holder.readMoreText.setText(runnable.adapter.activity.getResources().getString(R.string.read_less));
                // Integer.MAX_VALUE lifts the line limit, so the whole description is shown.
                runnable.holder.descriptionText.setMaxLines(Integer.MAX_VALUE);
                runnable.expanded=true;
            }
            else{

                runnable.holder.descriptionText.setMaxLines(4);
                runnable.holder.readMoreText.setText(runnable.adapter.activity.getResources().getString(R.string.read_more));
                runnable.expanded =false;
            }
        }
    }
