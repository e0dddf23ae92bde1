package com.qualabex.mybookings;

import android.app.Activity;

import com.qualabex.myLeads.RequestedToBookAdapter;
import com.qualabex.myLeads.RequestedToBookResponse;

import java.util.List;

/**
 * MyBookings and RequestedToBookActivity show the same rows as MyLeads' booked list.
 */
public class BookingsAdapter extends RequestedToBookAdapter {

    public BookingsAdapter(Activity activity, List<RequestedToBookResponse.Data> requestedToBookList) {
        super(activity, requestedToBookList);
    }
}
