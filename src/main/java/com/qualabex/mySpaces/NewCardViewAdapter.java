/*
 * Adapter for the My Spaces list that binds each SpaceList in the list it was given to one card
 * row. getView fills in the card's title, address, price and availability text and loads its image
 * through Picasso. It also wires three click targets: the contact-host button, the request-to-book
 * button and the card body. Each starts a different screen and passes the space on through either
 * intent extras or static Globals fields. formatDate turns yyyy-MM-dd strings into a short
 * month-and-day label for the availability text.
 */
package com.qualabex.mySpaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.detailview.SpaceDetail;
import com.qualabex.mybookings.RequestedToBookActivity;
import com.qualabex.utils.Globals;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NewCardViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the caller's list itself, so rows the fragment adds appear once it calls
     * notifyDataSetChanged.
     */
    private List<SpaceList> dealsList;
    /**
     * These view fields are reassigned on every getView call and so refer only to the row bound
     * last; the click listeners use the final deal instead.
     */
    private TextView txtSpaceTitle,txtSpaceAddress,txtDatesAvailable,txtPricingOnwards;
    private ImageView imgCardview;
    private Button btnContactHost;
    private Button btnRequestToBook;
    private LinearLayout rlCardItem;
    private Activity mActivity;
    private LayoutInflater inflater;

    @Override
    public int getCount() {
        return dealsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the SpaceList; a caller that needs the item must read it from
        // the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //Getting Context and items list from fragment
    public NewCardViewAdapter(Context mContext,List<SpaceList> dealsList,Activity mActivity){
        this.mContext = mContext;
        this.dealsList = dealsList;
        this.mActivity = mActivity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Created from the activity on the first bind, then reused.
        if (inflater == null)
            inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is. Its views are looked up again and every text and
        // listener below is overwritten, so no stale value survives.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.new_cardview_list_item, null);
        txtSpaceTitle = (TextView)convertView.findViewById(R.id.txtSpaceTitle);
        txtSpaceAddress = (TextView)convertView.findViewById(R.id.txtSpaceAddress);
        imgCardview = (ImageView)convertView.findViewById(R.id.imgCardview);
        btnContactHost = (Button)convertView.findViewById(R.id.btnContactHost);
        btnRequestToBook = (Button)convertView.findViewById(R.id.btnRequestToBook);
        rlCardItem = (LinearLayout) convertView.findViewById(R.id.rlCardItem);
        txtDatesAvailable = (TextView) convertView.findViewById(R.id.txtDatesAvailable);
        txtPricingOnwards = (TextView) convertView.findViewById(R.id.txtPricingOnwards);
        //To get the selected object from the list
        final SpaceList deal = dealsList.get(position);

        //Setting image from url to ImageView
        Picasso.with(mContext).load(deal.getImage()).placeholder(R.drawable.nophoto).into(imgCardview);

        //To set text to respective views
        txtSpaceAddress.setText("Venue : "+deal.getSpaceAddress());
        txtSpaceTitle.setText(deal.getSpaceTitle());
        txtPricingOnwards.setText("Stall Price: \u20B9 "+dealsList.get(position).getMin_price()+" Onwards");
        // Availability has four forms. No start date reads Not Available, and a start with no end
        // reads the start then Onwards. Equal start and end (compared ignoring case) collapse to
        // one date. Anything else is a three-line from-to range.
        if(deal.getAvailable_from()!=null){
            if(deal.getAvailable_to()==null){
                txtDatesAvailable.setText(formatDate(deal.getAvailable_from())+"\nOnwards");
            }else if(deal.getAvailable_from().equalsIgnoreCase(deal.getAvailable_to())){
                txtDatesAvailable.setText(formatDate(deal.getAvailable_from()));
            }else {
                txtDatesAvailable.setText(formatDate(deal.getAvailable_from()) + "\nto\n" + formatDate(deal.getAvailable_to()));
            }
        }else{
            txtDatesAvailable.setText("Not\nAvailable");
        }

        //Seting on click listeners for respective views
        btnContactHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openContactHost = new Intent(mActivity, SpaceSpecificMyLeads.class);
                // The space id travels through Globals.spaceIdSelectedForMyLeads rather than an
                // extra, so it is set before the activity starts.
                Globals.spaceIdSelectedForMyLeads = String.valueOf(deal.getSpace_id_fk());
                mActivity.startActivity(openContactHost);
            }
        });

        btnRequestToBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openRequestToBook = new Intent(mActivity, RequestedToBookActivity.class);
                // Uses the same extra keys, spaceId and spaceTitle, that ContactedHostActivity
                // reads.
                openRequestToBook.putExtra("spaceId",String.valueOf(deal.getSpace_id_fk()));
                openRequestToBook.putExtra("spaceTitle",deal.getSpaceTitle());
                mActivity.startActivity(openRequestToBook);
            }
        });

        rlCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //To get spaceId and userId in Globals.java
                Globals.spaceSelected = String.valueOf(dealsList.get(position).getSpace_id_fk());
                Globals.fromUserId = String.valueOf(dealsList.get(position).getUser_id());
                Globals.spaceForDetailTitle = dealsList.get(position).getSpaceTitle();
                //To open detail screen

                Intent openDetail = new Intent(mContext,SpaceDetail.class);
                mContext.startActivity(openDetail);

            }
        });

        return convertView;
    }

    private String formatDate(String originDate){
        // Neither format names a locale, so the month abbreviation follows the device's default
        // locale.
        SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatOut = new SimpleDateFormat("MMM dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(formatIn.parse(originDate));
        } catch (ParseException e) {
            e.printStackTrace();
            // A string that does not parse as yyyy-MM-dd is shown unchanged rather than failing
            // the row.
            return originDate;
        }
        return formatOut.format(calendar.getTime());
    }
}
