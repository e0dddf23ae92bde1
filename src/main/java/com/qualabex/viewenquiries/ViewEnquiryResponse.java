/*
 * Holds one enquiry as parsed from a JSON reply: the inherited status fields tell whether the call
 * succeeded, and the nested Data object carries the enquiry's fields, read through plain getters.
 */
package com.qualabex.viewenquiries;

import com.qualabex.myLeads.DefaultResponse;

import java.io.Serializable;

/**
 * Gson target for one enquiry: status and reason as DefaultResponse, the enquiry in data. Field
 * names are the JSON keys.
 */
public class ViewEnquiryResponse extends DefaultResponse {

    /**
     * Left null when the reply has no data key, since Gson sets only the fields present in the
     * JSON.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        /**
         * A numeric code kept as text; the tests see it move to "2" on accept, "3" on reject and
         * "4" once paid offline.
         */
        private String enquiry_status;
        private String space_title;
        private int space_id;
        /**
         * A whole amount; the screens show it after a rupee sign.
         */
        private int price;
        /**
         * Dates stay as the server's strings; any formatting happens in the screens.
         */
        private String enquiry_date;
        private String actual_appearing_date;
        private String actual_disappearing_date;
        private String description;
        private String website_link;
        private String social_media_link;
        private String contact_number;
        private String first_name;

        public String getEnquiry_status() {
            return enquiry_status;
        }

        public String getSpace_title() {
            return space_title;
        }

        public int getSpace_id() {
            return space_id;
        }

        public int getPrice() {
            return price;
        }

        public String getEnquiry_date() {
            return enquiry_date;
        }

        public String getActual_appearing_date() {
            return actual_appearing_date;
        }

        public String getActual_disappearing_date() {
            return actual_disappearing_date;
        }

        public String getDescription() {
            return description;
        }

        public String getWebsite_link() {
            return website_link;
        }

        public String getSocial_media_link() {
            return social_media_link;
        }

        public String getContact_number() {
            return contact_number;
        }

        public String getFirst_name() {
            return first_name;
        }
    }
}
