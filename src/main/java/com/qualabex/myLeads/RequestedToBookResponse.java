/*
 * Gson target for the reply of the requested-to-book leads request in MyLeads, shaped like
 * ContactHostResponse: status, a reason toasted on failure, and data rows that MyLeads copies into
 * Globals.requestedToBookList. Fields are matched to JSON keys by name, not through the accessors,
 * so renaming a field changes which key it reads. Absent keys leave strings null and ints 0.
 */
package com.qualabex.myLeads;

import java.io.Serializable;
import java.util.List;

public class RequestedToBookResponse  implements Serializable
{

    /**
     * False makes MyLeads show reason instead of a list.
     */
    private boolean status;
    private String reason;
    /**
     * Rows in reply order. MyLeads copies them into the shared list, and their indexes become the
     * positions passed to the detail screen.
     */
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * One request to book. enquiry_id is passed as a string to RequestedToBookDetail when the row
     * is tapped.
     */
    public class Data implements Serializable
    {
        /**
         * Read from the first_name key. getUser_name and setUser_name are only accessors for it
         * and add no user_name key.
         */
        private String first_name;
        /**
         * If the key is missing from the reply, this stays 0 and the detail screen receives the
         * string 0.
         */
        private int enquiry_id;
        private int space_id;
        private String social_media_link;
        private String space_url;
        private String space_title;
        private String enquiry_status;
        private int to_user_id;
        private int from_user_id;
        /**
         * The three dates are kept as raw text; nothing here parses them.
         */
        private String enquiry_date;
        private String appearing_date;
        private String disappearing_date;
        private String contact_number;
        private String description;
        /**
         * JSON values for the two prices must be whole numbers. Gson reads ints and rejects a
         * fractional value such as 12.5, failing the whole reply.
         */
        private int actual_price;
        private int price;
        private String website;

        public String getWebsite() {
            return website;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public int getActual_price() {
            return actual_price;
        }

        public void setActual_price(int actual_price) {
            this.actual_price = actual_price;
        }

        public String getContact_number() {
            return contact_number;
        }

        public void setContact_number(String contact_number) {
            this.contact_number = contact_number;
        }

        public int getSpace_id() {
            return space_id;
        }

        public void setSpace_id(int space_id) {
            this.space_id = space_id;
        }

        public String getUser_name() {
            return first_name;
        }

        public void setUser_name(String first_name) {
            this.first_name = first_name;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getSocial_media_link() {
            return social_media_link;
        }

        public void setSocial_media_link(String social_media_link) {
            this.social_media_link = social_media_link;
        }

        public String getSpace_url() {
            return space_url;
        }

        public void setSpace_url(String space_url) {
            this.space_url = space_url;
        }

        public String getSpace_title() {
            return space_title;
        }

        public void setSpace_title(String space_title) {
            this.space_title = space_title;
        }

        public int getEnquiry_id() {
            return enquiry_id;
        }

        public void setEnquiry_id(int enquiry_id) {
            this.enquiry_id = enquiry_id;
        }

        public String getEnquiry_status() {
            return enquiry_status;
        }

        public void setEnquiry_status(String enquiry_status) {
            this.enquiry_status = enquiry_status;
        }

        public String getDisappearing_date() {
            return disappearing_date;
        }

        public void setDisappearing_date(String disappearing_date) {
            this.disappearing_date = disappearing_date;
        }

        public int getFrom_user_id() {
            return from_user_id;
        }

        public void setFrom_user_id(int from_user_id) {
            this.from_user_id = from_user_id;
        }

        public int getTo_user_id() {
            return to_user_id;
        }

        public void setTo_user_id(int to_user_id) {
            this.to_user_id = to_user_id;
        }

        public String getEnquiry_date() {
            return enquiry_date;
        }

        public void setEnquiry_date(String enquiry_date) {
            this.enquiry_date = enquiry_date;
        }

        public String getAppearing_date() {
            return appearing_date;
        }

        public void setAppearing_date(String appearing_date) {
            this.appearing_date = appearing_date;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
