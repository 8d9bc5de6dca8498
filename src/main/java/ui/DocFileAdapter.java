/*
 * Shows a list of file paths as rows, each with a square thumbnail and the file's base name. Each
 * bound row gets a click listener that ends the hosting activity with the picked file, so the
 * activity's caller receives the choice through its activity result.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvono.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files of one folder, each with a document icon and its name. Tapping a file picks it:
 * the activity finishes with RESULT_OK and the file's uri as the result data.
 */
public class DocFileAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<String> paths;
    /**
     * Side of the square thumbnail in pixels; it is written straight into the layout params, as
     * both the width and the height.
     */
    private final int size;

    public DocFileAdapter(Activity activity, ArrayList<String> paths, int size) {
        this.activity = activity;
        this.paths = paths;
        this.size = size;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full: its thumbnail, name and click listener are all set
        // again below.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.pick_doc_folder_item, parent, false);
        final String path = paths.get(position);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.imageView1);
        TextView fileName = (TextView) view.findViewById(R.id.foldername);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.getLayoutParams().width = size;
        thumbnail.getLayoutParams().height = size;
        // Every path gets the same document icon whatever its file type; nothing is read from the
        // file itself.
        thumbnail.setImageResource(R.drawable.attachment_pdf);
        fileName.setText(new File(path).getName());
        // The listener is replaced on each bind, and the path it captures is this position's, so a
        // recycled row never returns the file it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromFile gives a file: uri for the full path, which the caller reads from
                // the result intent's data.
                activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
                activity.finish();
            }
        });
        return view;
    }
}
