/*
 * Supplies one folder item per file path for an adapter view, showing the file's parent folder
 * name next to a fixed PDF icon. getView inflates each position once and keeps it in viewCache
 * instead of reusing convertView. bindView fills the item through the shared thumbnail and
 * folderName fields, which getView points at the newly inflated views just before calling it.
 * Tapping the icon opens PickDocFileActivity for a result, passing the folder path stored in the
 * icon's tag.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvono.R;
import com.dorvono.ui.PickDocFileActivity;

import app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PdfFolderAdapter extends BaseAdapter {
    	private final Activity activity;
        private ArrayList<String> paths = new ArrayList<String>();
        /**
         * Static, so all instances share it; each constructor call replaces it.
         */
        private static LayoutInflater inflater = null;
    	private final int size;
   	/**
   	 * These are scratch references that are valid only between getView assigning them and its
   	 * bindView call; they point at whichever item was inflated last.
   	 */
   	ImageView thumbnail;
	TextView folderName;
	/**
	 * Holds every item built so far for the adapter's lifetime; a cached position is returned as
	 * it is and never bound again.
	 */
	public Map<Integer, View> viewCache = new HashMap<Integer, View>();
        public PdfFolderAdapter(Activity a, ArrayList<String> paths, int size) {
                activity = a;
                this.paths = paths;
                this.size = size;
        	inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


	/**
	 * Decodes an input file into a reduced size bitmap. Used to load large
	 * pictures without running into the dreaded OOM
	 * 
	 * @param reqWidth desired image width
	 * @param reqHeight desired image height
	 * @return decoded bitmap
	 */
	public static Bitmap decodeSampledBitmap(String filepath, int reqWidth,
		int reqHeight) {

	    try {
		// First decode with inJustDecodeBounds=true to check dimensions
		File f = new File(filepath);
		if(Logger.isLoggable(Log.INFO)){
			Logger.log("decodeFile() :: File : "+f.getAbsolutePath());
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		
		// load the file to read the bounds
		BitmapFactory.decodeStream(new FileInputStream(f), null, options);
	
		// Calculate inSampleSize
		int inSampleSize = 1;
	
		// The loop doubles the sample size while halving once more still meets both requested
		// sizes. Example: a 4000x3000 image with 500x500 requested gives 2, then 4, and stops
		// because 3000/4/2 = 375 < 500, so the bitmap decodes at about 1000x750.
		while (options.outWidth / inSampleSize / 2 >= reqWidth
			&& options.outHeight / inSampleSize / 2 >= reqHeight) {
		    inSampleSize *= 2;
		}
	
		// Decode bitmap with inSampleSize set
		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		
		// load the file for real parsing
		return BitmapFactory.decodeStream(new FileInputStream(f), null,
			options);
	    } catch (FileNotFoundException e) {
	    	// A missing file is logged and the method falls through to return null.
	    	Logger.logException(e);
	    }

	    return null;
	}
	


	public void bindView(int i){
		// Any Throwable is swallowed silently, leaving the item with whatever was set before the
		// failure.
		try{
			String path = paths.get(i);
			// For "/sdcard/Docs/a.pdf" this gives fileName "a.pdf" and folder "Docs". A path
			// without a "/" makes the index negative, which throws and is caught below.
			String[] split = path.split("/");
			String fileName = split[split.length-1];
			String folderNameTemp = split[split.length-2];
			folderName.setText(folderNameTemp);
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.attachment_pdf);
				Bitmap originalBitmap = decodeSampledBitmap(paths.get(i), size, size);					
				thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(size,size));				
				thumbnail.setImageBitmap(bitmap);
				// The tag becomes the folder path, for example "/sdcard/Docs", and the click
				// listener later reads it back.
				thumbnail.setTag(path.replace("/"+fileName, ""));
				thumbnail.setOnClickListener(new FolderClickListener(i));
		}catch(Throwable te){

		}
	}
        @Override
        public int getCount() {
                return paths.size();
        }
        @Override
        public Object getItem(int position) {
		// An out-of-range position returns null rather than throwing.
		if(position<0 || position >= paths.size()){
			return null;
		}
                return paths.get(position);
        }
        @Override
        public long getItemId(int arg0) {
                return arg0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = null;
                   
			try{
				vi = viewCache.get(position);
				if(vi==null){
					vi = inflater.inflate(R.layout.pick_doc_folder_item, null);
					thumbnail = (ImageView) vi.findViewById(R.id.imageView1);
					folderName = (TextView)vi.findViewById(R.id.foldername);
						// This must come after the two field assignments above, because bindView
						// writes through those fields.
						bindView(position);
						viewCache.put(position, vi);
                    	
				}  
					
			
			
			}catch(Throwable th){

			}
            return vi;
        }

    class FolderClickListener implements View.OnClickListener {
    	int position;
    	public FolderClickListener(int i){
    		this.position = i;
    	}
    	@Override
    	public void onClick(View v) {
    		Intent i = new Intent(activity,PickDocFileActivity.class);
    		// The listener is attached in bindView only after the tag has been set, so the tag is
    		// present whenever this runs.
    		i.putExtra("folderuri", v.getTag().toString());
    		// The result is delivered to the hosting activity with request code 300, which its
    		// result handling has to match.
    		activity.startActivityForResult(i, 300);
    	}    	
    }

}
