/*
 * Binds each entry of the given list to a booking row; the constructor keeps the caller's list,
 * not a copy. getView inflates a row only when no recycled view is offered and keeps its TextViews
 * in a ViewHolder stored as the view's tag. Empty or null fields fall back to "Not Available",
 * status codes become words, and the enquiry date is reformatted.
 */
package com.qualabex.myLeads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualabex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows for booking requests: space title, enquiry date, requester, price and status. Every bind
 * reads the list it was given, so edits written into its entries show after notifyDataSetChanged.
 */
public class RequestedToBookAdapter extends BaseAdapter {
    private List<RequestedToBookResponse.Data> requestedToBookList;
    private LayoutInflater inflater;

    public RequestedToBookAdapter(Activity activity, List<RequestedToBookResponse.Data> requestedToBookList) {
        this.requestedToBookList = requestedToBookList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return requestedToBookList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Only freshly inflated rows get a new holder; recycled rows carry theirs in the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.requested_to_book_list_item, parent, false);
            holder = new ViewHolder();
            holder.txtBookingsTitle = (TextView) vi.findViewById(R.id.txtBookingsTitle);
            holder.txtBookingDate = (TextView) vi.findViewById(R.id.txtBookingDate);
            holder.txtBookingOwner = (TextView) vi.findViewById(R.id.txtBookingOwner);
            holder.txtBookingPrice = (TextView) vi.findViewById(R.id.txtBookingPrice);
            holder.txtBookingStatus = (TextView) vi.findViewById(R.id.txtBookingStatus);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        RequestedToBookResponse.Data item = requestedToBookList.get(position);
        holder.txtBookingsTitle.setText(orNotAvailable(item.getSpace_title()));
        holder.txtBookingOwner.setText(orNotAvailable(item.getUser_name()));
        holder.txtBookingPrice.setText("Price: " + item.getPrice());
        // Codes "1" to "4" map to words; any other code, or null, yields null and so "Not
        // Available".
        holder.txtBookingStatus.setText(orNotAvailable(statusText(item.getEnquiry_status())));
        // The date is reset first because a recycled row still shows the previous row's date, and
        // an unparsable date then stays "Not Available".
        holder.txtBookingDate.setText("Not Available");
        if (!isEmpty(item.getEnquiry_date())) {
            try {
                holder.txtBookingDate.setText(convertStringToDate(item.getEnquiry_date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return vi;
    }

    public static class ViewHolder {
        public TextView txtBookingsTitle, txtBookingDate, txtBookingOwner, txtBookingPrice, txtBookingStatus;
    }

    private static boolean isEmpty(String value) {
        // Only null or the empty string count as empty; a value of spaces is shown as is.
        return value == null || value.equalsIgnoreCase("");
    }

    private static String orNotAvailable(String value) {
        return isEmpty(value) ? "Not Available" : value;
    }

    private static String statusText(String status) {
        if ("1".equals(status)) return "Pending";
        if ("2".equals(status)) return "Accepted";
        if ("3".equals(status)) return "Rejected";
        if ("4".equals(status)) return "Launched";
        return null;
    }

    /**
     * Turns a yyyy-MM-dd value into dd MMM yyyy with the month name in the default locale; text
     * after the date part is ignored by parse.
     */
    private static String convertStringToDate(String indate) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(indate);
        return new SimpleDateFormat("dd MMM yyyy").format(date);
    }
}
