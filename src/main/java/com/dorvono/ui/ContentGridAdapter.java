/*
 * Feeds a grid with one cell per label, pairing labels[i] with the drawable imageResIds[i], and
 * sends every cell click to one registered OnItemClickListener. getView inflates a fresh cell,
 * fills its text and image, and stores the position as a view tag. onClick reads that tag back and
 * forwards it with the view, and does nothing while no listener is set.
 */
package com.dorvono.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvono.R;

public class ContentGridAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;
    private final String[] labels;
    private final int[] imageResIds;
    OnItemClickListener mListener;

    public ContentGridAdapter(Context context,String[] labels ,int[] imageResIds){
        this.context = context;
        this.imageResIds = imageResIds;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // The count comes from labels alone, so imageResIds must be at least as long, or getView
        // throws for the extra positions.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;

        gridView = inflater.inflate(R.layout.content_gridsingle, null);
        TextView textView = (TextView) gridView
                .findViewById(R.id.bottom_sheet_text);
        ImageView imageView = (ImageView)gridView
                .findViewById(R.id.bottom_sheet_image);
        textView.setText(labels[position]);
        imageView.setImageResource(imageResIds[position]);
        // The position tag is what lets the single shared onClick tell cells apart.
        gridView.setTag(R.id.TAG_POSITION, position);
        gridView.setOnClickListener(this);
        return gridView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            int position = (Integer) v.getTag(R.id.TAG_POSITION);
            mListener.onItemClick(v, position);
        }
    }

}
