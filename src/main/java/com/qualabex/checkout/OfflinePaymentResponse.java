package com.qualabex.checkout;

import com.qualabex.myLeads.DefaultResponse;

import java.io.Serializable;

/**
 * Gson target for the offline payment reply: status and reason as DefaultResponse, plus the price
 * that CheckoutPage shows in its payment dialog.
 */
public class OfflinePaymentResponse extends DefaultResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        private int actual_price;

        public int getActual_price() {
            return actual_price;
        }
    }
}
