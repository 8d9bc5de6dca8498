/*
 * Shows a list of Alert records in a RecyclerView, one card per alert, with an icon picked by
 * alert type, a decoded title, an HTML description, a relative time and a highlight for unread
 * items. The adapter keeps its own ArrayList. addAlerts, updateAlert, prependAlert, removeAlert
 * and clearAlerts change that list and then send RecyclerView the matching change notice so the
 * bound rows refresh. Clicks and long clicks on a row go to whichever listeners were set, along
 * with the row's adapter position.
 */
package com.dorvono.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.Logger;

import com.dorvono.R;
import com.dorvono.protocol.Alert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlertAdapter2 extends RecyclerView.Adapter<AlertAdapter2.AlertViewHolder> {

    private ArrayList<Alert> alerts;
    Context context;
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;

    public interface OnItemLongClickListener {
        public void onItemLongClick(View v, int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Copies the given elements into a new list, so later changes to the caller's list do not
     * reach the adapter. The Alert objects themselves are still shared.
     */
    public AlertAdapter2(Context context, ArrayList<Alert> alerts) {
        this.context = context;
        this.alerts = new ArrayList<>();
        this.alerts.addAll(alerts);
    }

    /**
     * Maps an alert type to a drawable. For example, 3 and 4 share the course icon and 9 and 10
     * share the exam icon. Type 7, or any value not listed, falls through to the school
     * notification icon.
     */
    private int getAlertIcon(int alertType) {
        return alertType == 1 ? R.drawable.ic_announcement_72
                : alertType == 2 ? R.drawable.ic_account_edit
                        : alertType == 3 || alertType == 4 ? R.drawable.ic_feature_course
                                : alertType == 5 ? R.drawable.ic_school_post_48
                                        : alertType == 6 ? R.drawable.ic_feature_calendar
                                                : alertType == 8 ? R.drawable.ic_feature_attendance
                                                        : alertType == 9 || alertType == 10 ? R.drawable.ic_feature_exam
                                                                : alertType == 11 ? R.drawable.ic_feature_message
                                                                        : R.drawable.ic_notification_school_48;
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notification_list, parent, false);
        AlertViewHolder viewHolder = new AlertViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("position : " + position);
        // A position beyond the list is skipped, and that row keeps whatever it was last bound
        // with.
        if (position < alerts.size()) {
            Alert notification = alerts.get(position);
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("notification : " + notification);
            }
            holder.titleText.setText(AppUtils.urlDecode(notification.getAlertTitle()));
            // Decodes the description from URL encoding first and then parses it as HTML, so
            // markup arrives encoded and renders as styled text.
            holder.descriptionText.setText(Html.fromHtml(AppUtils.urlDecode(notification.getAlertDescription())));
            // The alert time must be a decimal string of a long, or parseLong throws here.
            String duration = AppUtils.formatRelativeTime(Long
                    .parseLong(notification.getAlertTime()));
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("Duration : " + duration);
            }
            holder.timeText.setText(duration);

            // unread alerts are highlighted
            if (notification.getAlertReadStatus().equals("0")) {
                // Both branches set both the background and the time colour, so a recycled holder
                // never keeps the colours of the row it showed before.
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.notification_backgroud_color));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.gray_dark));
            }

            holder.iconImage
                    .setImageDrawable(context
                            .getResources()
                            .getDrawable(
                                    getAlertIcon(notification.getAlertType())));
        }
    }

    /**
     * Holds the views of one card and acts as its own click and long-click listener, passing
     * events on to the adapter's listeners.
     */
    public class AlertViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        private TextView titleText, descriptionText, timeText;
        private ImageView iconImage;
        private LinearLayout container;

        public AlertViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.notification_list_text_title);
            timeText = (TextView) itemView.findViewById(R.id.notification_list_text_time);
            descriptionText = (TextView) itemView.findViewById(R.id.notification_list_text_description_webview);
            iconImage = (ImageView) itemView.findViewById(R.id.notification_list_imageview);
            container = (LinearLayout) itemView.findViewById(R.id.linear_notification_list);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
                // removed or is not yet laid out; getAlert returns null for that value.
                int p = getAdapterPosition();
                itemLongClickListener.onItemLongClick(v, p);
            }
            // Returns true even when no listener is set, so a long press is always consumed and no
            // click follows it.
            return true;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Sorts the caller's list in place, newest time first, then appends it after the current
     * entries. Only the new batch is ordered; existing entries keep their places. For times 100
     * and 200 the comparator returns 1, so the 200 alert comes first.
     */
    public void addAlerts(ArrayList<Alert> alerts) {
        // newest first
        Collections.sort(alerts, new Comparator<Alert>() {
            @Override
            public int compare(Alert event1, Alert event2) {
                if (Long.parseLong(event1.getAlertTime()) < Long.parseLong(event2.getAlertTime())) {
                    return 1;
                }
                if (Long.parseLong(event1.getAlertTime()) > Long.parseLong(event2.getAlertTime())) {
                    return -1;
                }
                return 0;
            }
        });
        this.alerts.addAll(alerts);
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry whose alert ID equals the given one and refreshes only that row.
     * Nothing happens if no ID matches.
     */
    public void updateAlert(Alert alert) {
        for (int i = 0; i < alerts.size(); i++) {
            if (alerts.get(i).getAlertID().equals(alert.getAlertID())) {
                alerts.set(i, alert);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void prependAlert(Alert alert) {
        // Alerts with a null or empty user ID or title are dropped without notice.
        if (!TextUtils.isEmpty(alert.getUserID()) && !TextUtils.isEmpty(alert.getAlertTitle())) {
            alerts.add(0, alert);
            int index = alerts.indexOf(alert);
            if (index > -1) {
                notifyItemInserted(index);
            }
        }
    }

    /**
     * Returns null instead of throwing for any position outside the list, including NO_POSITION
     * from a click.
     */
    public Alert getAlert(int position) {
        if (position >= 0 && position < alerts.size()) {
            return alerts.get(position);
        }
        return null;
    }

    /**
     * Uses equals to find the entry, removes the first one that matches, and animates only that
     * row out.
     */
    public void removeAlert(Alert alert) {
        int index = alerts.indexOf(alert);
        if (index > -1) {
            alerts.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    /**
     * Empties the list and redraws every row; the click listeners stay set.
     */
    public void clearAlerts() {
        alerts.clear();
        notifyDataSetChanged();
    }
}
