/*
 * Binds each ContactHostResponse.Data row to a list item showing the space title, a formatted
 * date, the sender's name and number, and a button that opens the dialer. MyLeads builds it with
 * the fetched list. getView reuses recycled rows through a ViewHolder stored in the view tag and
 * rebinds every field, so no text from an earlier row survives. Missing or empty values show Not
 * Available.
 */
package com.qualabex.myLeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qualabex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ContactedHostAdapter  extends BaseAdapter {
    private Activity activity;
    private List<ContactHostResponse.Data> contactHostList;

    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;

    /**
     * The list is kept by reference, not copied, and getCount reads its size on each call, so it
     * must not be null.
     */
    public ContactedHostAdapter(Activity activity, List<ContactHostResponse.Data> contactHostList) {
        this.activity = activity;
        this.contactHostList = contactHostList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return contactHostList.size();
    }

    /**
     * Returns the position boxed, not the row; callers read rows from the list by index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated only when there is no recycled view. The holder caches the five child views
            // so later binds skip findViewById.
            vi = inflater.inflate(R.layout.contacted_host_list_item, null);
            holder = new ViewHolder();
            holder.txtBookingsTitle = (TextView) vi.findViewById(R.id.txtBookingsTitle);
            holder.txtBookingDate = (TextView) vi.findViewById(R.id.txtBookingDate);
            holder.txtBookingOwner = (TextView) vi.findViewById(R.id.txtBookingOwner);
            holder.txtBookingPhone = (TextView) vi.findViewById(R.id.txtBookingPhone);
            holder.btnDetailContactHost = (Button) vi.findViewById(R.id.btnDetailContactHost);

            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        try {
            // Null or empty time shows "Not Available". Text that does not start with the expected
            // pattern throws ParseException, which is logged and also shows "Not Available".
            if (contactHostList.get(position).getTime() != null && !contactHostList.get(position).getTime().equalsIgnoreCase("")) {
                holder.txtBookingDate.setText(convertStringToDate(contactHostList.get(position).getTime()));
            } else {
                holder.txtBookingDate.setText("Not Available");
            }
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txtBookingDate.setText("Not Available");
        }

        if ( contactHostList.get(position).getFrom_uname() != null &&  !contactHostList.get(position).getFrom_uname().equalsIgnoreCase("")) {
            holder.txtBookingOwner.setText(contactHostList.get(position).getFrom_uname());
        } else {
            holder.txtBookingOwner.setText("Not Available");
        }
        if ( contactHostList.get(position).getFrom_cno() != null &&  !contactHostList.get(position).getFrom_cno().equalsIgnoreCase("")) {
            holder.txtBookingPhone.setText(contactHostList.get(position).getFrom_cno());
        } else {
            holder.txtBookingPhone.setText("Not Available");
        }
        if ( contactHostList.get(position).getSpace_title() != null &&  !contactHostList.get(position).getSpace_title().equalsIgnoreCase("")) {
            holder.txtBookingsTitle.setText(contactHostList.get(position).getSpace_title());
        } else {
            holder.txtBookingsTitle.setText("Not Available");
        }



        // A new listener replaces the recycled row's old one on each bind, so a tap always uses
        // this position. A view first made for row 0 and reused for row 7 dials row 7's number.
        holder.btnDetailContactHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactHostList.get(position).getFrom_cno() != null && !contactHostList.get(position).getFrom_cno().equalsIgnoreCase("")) {
                    // fromParts escapes the number into a tel URI. ACTION_DIAL opens the dialer
                    // with it filled in and places no call, so no call permission is needed.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contactHostList.get(position).getFrom_cno(), null));
                    activity.startActivity(phoneIntent);
                } else {
                    Toast.makeText(activity, "Sorry, phone number not available.", Toast.LENGTH_LONG).show();
                }
            }
        });
        return vi;
    }

    /**
     * Plain holder of one row's views, kept in that row's tag.
     */
    public static class ViewHolder {

        public TextView txtBookingsTitle;
        public TextView txtBookingDate;
        public Button btnDetailContactHost;
        public TextView txtBookingOwner,txtBookingPhone;

    }

    /**
     * Parses in the device's default time zone and ignores any text after the seconds. The month
     * abbreviation comes from the default locale.
     */
    private static String convertStringToDate(String indate)  throws ParseException
    {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = sdf.parse(indate);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
        return sdf1.format(date);
    }
}
