/*
 * Binds each notification to a row showing its message and its time reformatted as a date.
 */
package com.qualabex.notifications;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualabex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows show the notification's message and its date.
 */
public class NotificationsAdapter extends ArrayAdapter<NotificationsResponse.Data> {

    public NotificationsAdapter(Activity activity, List<NotificationsResponse.Data> notificationsList) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(activity, 0, notificationsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            // A row is inflated only when no recycled view is offered.
            vi = View.inflate(getContext(), R.layout.notification_list_item, null);
        }
        NotificationsResponse.Data item = getItem(position);
        ((TextView) vi.findViewById(R.id.txtNotificationMessage)).setText(item.getMessage());
        TextView txtNotificationDate = (TextView) vi.findViewById(R.id.txtNotificationDate);
        // The time is parsed as yyyy-MM-dd'T'HH:mm:ss and shown as dd MMM yyyy; on a parse failure
        // the date text is left as it was.
        if (item.getTime() != null && !item.getTime().equalsIgnoreCase("")) {
            try {
                txtNotificationDate.setText(new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(item.getTime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            txtNotificationDate.setText("Not Available");
        }
        return vi;
    }
}
