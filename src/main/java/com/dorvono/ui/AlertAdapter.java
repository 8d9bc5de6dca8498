/*
 * Shows alerts as cards with a title and a relative time, kept newest first. addAlerts sorts each
 * new batch by its numeric time and appends it, addAlert puts one alert at the top, and
 * removeAlert drops one by equality. Binding reads the alertId of the hosting AlertActivity and
 * makes the matching card blink, so the context passed in must be that activity. Row taps and long
 * presses go to the listeners set through the two setters, together with the row's adapter
 * position.
 */
package com.dorvono.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.Alert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.util.Logger;
import app.util.AppUtils;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertViewHolder> {
    private ArrayList<Alert> alerts;
    Context context;
    OnAlertClickListener clickListener;
    OnAlertLongClickListener longClickListener;

    public AlertAdapter(Context context, ArrayList<Alert> alerts) {
        this.context = context;
        this.alerts = alerts;
    }

    /**
     * Sorts the passed list itself in place, then appends it after the alerts already shown,
     * without re-sorting those. A time that is not a decimal long makes parseLong throw.
     */
    public void addAlerts(ArrayList alerts) {

        // newest alerts first
        Collections.sort(alerts, new Comparator<Alert>() {
            @Override
            public int compare(Alert alert1, Alert alert2) {


                // Reverse order by time: for times "100" and "200" this returns 1, so "200" comes
                // first. Equal times give 0 and keep their relative order, since Collections.sort
                // is stable.
                if (Long.parseLong(alert1.getAlertTime()) < Long.parseLong(alert2.getAlertTime())) {
                    return 1;
                }

                if (Long.parseLong(alert1.getAlertTime()) > Long.parseLong(alert2.getAlertTime())) {
                    return -1;
                }


                return 0;
            }
        });
        this.alerts.addAll(alerts);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {

        if (Logger.isLoggable(Log.INFO)) Logger.log("Alert Desc : "+ alerts.get(position).getAlertDescription());
        holder.titleView.setText(alerts.get(position).getAlertTitle());
        String duration = AppUtils.formatRelativeTime(Long.parseLong(alerts.get(position).getAlertTime()));
        if(Logger.isLoggable(Log.INFO)) Logger.log("Duration : " + duration);
        holder.timeView.setText(duration);

        // The cast throws ClassCastException if the adapter was built with any other context. The
        // blink starts on each bind of the matching alert, so it plays again when that row scrolls
        // back into view.
        if(!TextUtils.isEmpty(((AlertActivity)context).alertId)){
            if(((AlertActivity)context).alertId.equals(alerts.get(position).getAlertID())) {
                Animation blinkAnimation = AnimationUtils.loadAnimation(context,R.anim.blinking_animation);
                holder.itemView.startAnimation(blinkAnimation);
            }
        }
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_alert_activity, parent, false);

        return new AlertViewHolder(itemView);
    }

    /**
     * indexOf matches by equals; an alert that is not in the list gives -1, and nothing changes.
     */
    public void removeAlert(Alert alert){
        int position = alerts.indexOf(alert);
        if (position > -1) {
            alerts.remove(position);
            notifyItemRemoved(position);
        }
    }

    public class AlertViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnClickListener {

        private TextView titleView;
        private TextView timeView;

        public AlertViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.alert_text_title);
            timeView = itemView.findViewById(R.id.alert_text_time);

            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(clickListener != null){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while updates are
                // pending, and that value is passed on unchanged.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (longClickListener != null){
                longClickListener.onItemLongClick(view, getAdapterPosition());
            }

            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            return true;
        }
    }

    public void setOnItemClickListener(final OnAlertClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface OnAlertClickListener {
        void onItemClick(View view, int pos);
    }

    public interface OnAlertLongClickListener {
        void onItemLongClick(View view, int pos);
    }

    public void setOnItemLongClickListener(final OnAlertLongClickListener longClickListener){
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public void addAlert(Alert alert) {
        // Alerts without a user ID or a title are dropped without notice. The new alert goes to
        // index 0, so indexOf finds it there and only that slot is announced as inserted.
        if(!TextUtils.isEmpty(alert.getUserID()) && !TextUtils.isEmpty(alert.getAlertTitle())) {
            alerts.add(0, alert);
            int position = alerts.indexOf(alert);
            if (position > -1) {
                notifyItemInserted(position);
            }
        }
    }
}
