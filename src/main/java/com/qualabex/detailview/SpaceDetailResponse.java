/*
 * Holds the space detail reply that SpaceDetail parses with Gson: a status flag, a reason used
 * when status is false, and a data object with the space's fields. Gson fills fields by name, so
 * each field name must match the JSON key it reads; a renamed field keeps its default value.
 */
package com.qualabex.detailview;

import java.io.Serializable;
import java.util.ArrayList;

public class SpaceDetailResponse implements Serializable {

    /**
     * When this is false, SpaceDetail shows reason in a toast and reads nothing from data.
     */
    private boolean status;
    private String reason;
    /**
     * Read only when status is true, and SpaceDetail then expects it to be present.
     */
    private DetailData data;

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

    public DetailData getData() {
        return data;
    }

    public void setData(DetailData data) {
        this.data = data;
    }

    public class DetailData implements Serializable {
        private String space_address;
        /**
         * Expected as "yyyy-MM-dd" for formatDate; when this is null, SpaceDetail shows "Date not
         * available".
         */
        private String available_from;
        /**
         * Null means the space has no end date.
         */
        private String available_to;
        /**
         * Passed straight to Picasso as the image address; a null or empty value means no image is
         * loaded.
         */
        private String image_name;
        private String space_title;
        /**
         * May contain HTML, which is rendered through Html.fromHtml.
         */
        private String space_description;
        /**
         * Compared with "1", ignoring case, to decide whether "Available" is shown.
         */
        private String available_status;
        /**
         * A null or empty value is displayed as "Not Applicable".
         */
        private String space_rules;
        /**
         * The link offered when the space is shared.
         */
        private String space_url;
        /**
         * Gson leaves int fields at 0 when the key is missing.
         */
        private int space_id_fk;
        private int user_id;

        public String getAvailable_to() {
            return available_to;
        }

        public void setAvailable_to(String available_to) {
            this.available_to = available_to;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public ArrayList<PriceOptions> getPrice_options() {
            return price_options;
        }

        public void setPrice_options(ArrayList<PriceOptions> price_options) {
            this.price_options = price_options;
        }

        /**
         * Stays null when the key is absent, since Gson creates the list only if the JSON holds
         * one.
         */
        private ArrayList<PriceOptions> price_options;

        public int getSpace_id_fk() {
            return space_id_fk;
        }

        public void setSpace_id_fk(int space_id_fk) {
            this.space_id_fk = space_id_fk;
        }

        public String getSpace_url() {
            return space_url;
        }

        public void setSpace_url(String space_url) {
            this.space_url = space_url;
        }

        public String getSpace_rules() {
            return space_rules;
        }

        public void setSpace_rules(String space_rules) {
            this.space_rules = space_rules;
        }

        public String getAvailable_from() {
            return available_from;
        }

        public void setAvailable_from(String available_from) {
            this.available_from = available_from;
        }

        public String getImage_name() {
            return image_name;
        }

        public void setImage_name(String image_name) {
            this.image_name = image_name;
        }

        public String getSpace_address() {
            return space_address;
        }

        public void setSpace_address(String space_address) {
            this.space_address = space_address;
        }

        public String getSpace_title() {
            return space_title;
        }

        public void setSpace_title(String space_title) {
            this.space_title = space_title;
        }

        public String getSpace_description() {
            return space_description;
        }

        public void setSpace_description(String space_description) {
            this.space_description = space_description;
        }

        public String getAvailable_status() {
            return available_status;
        }

        public void setAvailable_status(String available_status) {
            this.available_status = available_status;
        }

        /**
         * One element of price_options.
         */
        public class PriceOptions implements Serializable {
            private int price_id;
            private String price_package_title;
            private int space_id_fk;
            /**
             * Because this is an int, a fractional price in the JSON makes parsing fail rather
             * than being rounded.
             */
            private int total_price;

            public int getPrice_id() {
                return price_id;
            }

            public void setPrice_id(int price_id) {
                this.price_id = price_id;
            }

            public String getPrice_package_title() {
                return price_package_title;
            }

            public void setPrice_package_title(String price_package_title) {
                this.price_package_title = price_package_title;
            }

            public int getTotal_price() {
                return total_price;
            }

            public void setTotal_price(int total_price) {
                this.total_price = total_price;
            }

            public int getSpace_id_fk() {
                return space_id_fk;
            }

            public void setSpace_id_fk(int space_id_fk) {
                this.space_id_fk = space_id_fk;
            }
        }
    }
}
