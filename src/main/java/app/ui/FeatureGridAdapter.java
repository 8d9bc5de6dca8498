/*
 * Supplies a grid with one tinted square icon for each drawable in a fixed array, in array order.
 * The position argument indexes that array in both getItem and getView.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvono.R;

// Grid view adapter showing the feature icons
public class FeatureGridAdapter extends BaseAdapter {

    // Keep all Images in array
    Integer[] icons = {
            R.drawable.ic_feature_1, R.drawable.ic_feature_2,
            R.drawable.ic_feature_3, R.drawable.ic_feature_4,
            R.drawable.ic_feature_5, R.drawable.ic_feature_7,
            R.drawable.ic_feature_8, R.drawable.ic_feature_9,
            R.drawable.ic_nav_reminder, R.drawable.ic_report
    };

    // Constructor
    public FeatureGridAdapter(Activity c) {
        // Kept so that getView can create views and read the tint color.
        context = c;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id as a boxed Integer, not a view.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is created on every call, and convertView is never reused.
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(icons[position]);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
        // AbsListView.LayoutParams takes raw pixels, so each cell is 90x90 pixels whatever the
        // screen density.
        imageView.setLayoutParams(new AbsListView.LayoutParams(90, 90));
        return imageView;
    }

    // Keep reference to Activity
    private Context context;

}
