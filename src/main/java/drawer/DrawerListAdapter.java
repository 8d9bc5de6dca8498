/*
 * Binds DrawerItem rows into one row layout for either of the two drawer lists. The isMainMenu
 * flag is fixed when the adapter is built and decides which views each row fills and which it
 * hides. Every row looks up the same five view ids in whichever layout it is given, so that layout
 * must hold the icon, title and radio button, plus the badge for the main menu and the subtitle
 * for the account list.
 */
package drawer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvono.R;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer. The main menu shows each entry's icon and its unread badge
 * (hidden when empty or "0"); the account list shows each account's names, the account in use
 * checked.
 */
public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {
    private final int layoutRes;
    private final boolean isMainMenu;

    public DrawerListAdapter(Context context, int layoutRes, ArrayList<DrawerItem> items, boolean isMainMenu) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.isMainMenu = isMainMenu;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every view this mode touches is set again on each
        // bind, so no earlier item's values carry over.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        DrawerItem item = getItem(position);

        ImageView icon = row.findViewById(R.id.drawer_item_icon);
        TextView title = row.findViewById(R.id.drawer_item_title);
        TextView subtitle = row.findViewById(R.id.drawer_item_subtitle);
        TextView badge = row.findViewById(R.id.drawer_item_badge);
        RadioButton selected = row.findViewById(R.id.drawer_item_selected);

        title.setText(item.getTitle());
        if (isMainMenu) {
            icon.setImageResource(item.getIconRes());
            // A badge of "3" shows, while "", null or "0" hides the badge; its text is set in
            // every case.
            boolean hasBadge = !TextUtils.isEmpty(item.getBadgeText()) && !item.getBadgeText().equals("0");
            badge.setText(item.getBadgeText());
            badge.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
        } else {
            subtitle.setText(item.getSubtitle());
            subtitle.setVisibility(TextUtils.isEmpty(item.getSubtitle()) ? View.GONE : View.VISIBLE);
            selected.setChecked(item.isSelected());
        }
        // These two visibilities are set outside the branch on each bind, so the icon shows only
        // in the main menu and the radio button only in the account list.
        icon.setVisibility(isMainMenu ? View.VISIBLE : View.GONE);
        selected.setVisibility(isMainMenu ? View.GONE : View.VISIBLE);
        return row;
    }
}
