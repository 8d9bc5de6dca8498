package com.dorvono.tagmessage;

import a2.Tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.dorvono.R;
import com.tokenautocomplete.TokenCompleteTextView;
import com.dorvono.util.RoundedImageView;

/**
 * Token completion view for tags.
 */
public class TagsCompletionView extends TokenCompleteTextView<Tag> {

    public TagsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new token based on the text in the completion view
     *
     * @param completionText completions text
     * @return Object corresponding to tag
     */
    @Override
    protected Tag defaultObject(final String completionText) {
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new Tag(completionText, completionText.replace(" ", ""), "");
        } else {
            return new Tag(completionText.substring(0, index), completionText, "");
        }
    }

    /**
     * @param tag basic object of a found tag
     * @return the view corresponding to a given Tag
     */
    @Override
    protected View getViewForObject(Tag tag) {
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)l.inflate(R.layout.tag_token, (ViewGroup)getParent(), false);
        ((TextView)view.findViewById(R.id.tag_name)).setText(tag.getName());
        RoundedImageView image = (RoundedImageView) view.findViewById(R.id.tag_image);
        AppUtils.loadImageFromUrl(tag.getImageUrl(), image, 1, getContext());

        return view;
    }
}
