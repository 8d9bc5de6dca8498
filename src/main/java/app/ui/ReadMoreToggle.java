/*
 * Click handler for the read-more button that switches the message between its full height and
 * four lines, keeping the button label and the setup's expanded flag in step.
 */
package app.ui;

import android.view.View;

import com.dorvono.R;

class ReadMoreToggle implements View.OnClickListener{
   final ReadMoreSetup setup;
   ReadMoreToggle(ReadMoreSetup setup){
       this.setup=setup;
   }
    @Override
    public void onClick(View v) {
        // Expands only when the flag is false and the label reads read_more; every other state
        // collapses the text to four lines.
        if (!setup.expanded && setup.holder.readMoreButton.getText().toString().equalsIgnoreCase(
                setup.adapter.activity.getResources().getString(R.string.read_more))) {
            setup.holder.readMoreButton.setText(setup.adapter.activity.getResources().getString(R.string.read_less));
            setup.holder.messageText.setMaxLines(Integer.MAX_VALUE);
            setup.expanded = true;
        } else {
            setup.holder.messageText.setMaxLines(4);
            setup.holder.readMoreButton.setText(setup.adapter.activity.getResources().getString(R.string.read_more));
            setup.expanded = false;
        }
    }
}
