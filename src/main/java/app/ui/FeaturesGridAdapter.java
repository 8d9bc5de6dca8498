/*
 * Binds a grid of features, each cell showing a name and an image resource. Cell clicks are
 * forwarded to an ItemClickListener the caller registers. The adapter keeps the caller's list
 * instance, so removeFeatureById and replaceFeatures change that same list in place before
 * redrawing the whole grid.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.Feature;

import java.util.ArrayList;
import java.util.List;

public class FeaturesGridAdapter extends RecyclerView.Adapter<FeaturesGridAdapter.FeatureViewHolder> {

    /**
     * The caller's list object itself; changes made here are visible to the caller and the other
     * way round.
     */
    private final List<Feature> features;
    private ItemClickListener itemClickListener;
    private final Context context;
    private final String logTag = "FeaturesGridAdapter";

    /**
     * Returns null for any index outside 0 to size-1 instead of throwing, so callers must check
     * for null.
     */
    public Feature getFeature(int index){
        if(index >=0 && index<features.size()){
            return features.get(index);
        }
        return null;
    }

    public FeaturesGridAdapter(Context context, List<Feature> features) {
        this.features = features;
        this.context = context;
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.features_grid_item, parent, false);
        return new FeatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        // The position check and the catch both guard binding, and any exception is logged
        // and the cell's image is cleared.
        try {
            if(position < features.size()) {
                Feature feature = features.get(position);
                if (feature != null) {
                    holder.nameText.setText(feature.getName());
                    holder.imageView.setImageResource(feature.getImage());
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Failed to bind feature at position " + position, e);
            holder.imageView.setImageDrawable(null);
        }
    }

    // Removes the features whose id is 5
    public void removeFeatureById(){
        for(int a=features.size()-1;a>=0;a--){
            if(features.get(a).getId() == 5){
                features.remove(a);
            }
        }
            notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    public class FeatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener{
        final TextView nameText;
        final AppCompatImageView imageView;
        final TextView unreadCount;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.feature_name);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.feature_image);
            unreadCount = (TextView) itemView.findViewById(R.id.unread_count);
            // The whole cell is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped until setItemClickListener has been called.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning false reports the menu item as not handled, so the toolbar keeps passing
            // it on.
            return false;
        }
    }

    public interface FeatureMenuHandler{}

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setItemClickListener(final ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Clears and refills the shared list instance rather than swapping references, so the caller's
     * list reference stays valid.
     */
    public void replaceFeatures(ArrayList<Feature> features) {
        this.features.clear();
        this.features.addAll(features);
        notifyDataSetChanged();
    }

}
