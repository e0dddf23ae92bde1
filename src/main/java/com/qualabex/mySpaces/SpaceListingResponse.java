/*
 * Holds a listing reply as plain serializable values: a status flag, a reason string and a list of
 * ListingData, each of which carries its own list of PriceOptions. No method here computes or
 * checks anything. Every getter returns the stored field as is and every setter overwrites it, so
 * nulls, empty lists and default zeros pass straight through. Field names use snake_case
 * spellings, so a mapper that binds keys to field names would expect keys spelled exactly this
 * way, and renaming a field would change what it reads.
 */
package com.qualabex.mySpaces;

import java.io.Serializable;
import java.util.ArrayList;

public class SpaceListingResponse implements Serializable {

    /**
     * Primitive, so an instance that was never filled reports false rather than null.
     */
    private boolean status;

    private String reason;

    /**
     * Null until setData runs. getData hands back this same list, so changes a caller makes to it
     * show up here.
     */
    private ArrayList<ListingData> data;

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

    public ArrayList<ListingData> getData() {
        return data;
    }

    public void setData(ArrayList<ListingData> data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so every ListingData is bound to an enclosing SpaceListingResponse
     * and must be built through one, as response.new ListingData(). Serializing it also serializes
     * that enclosing object, which is why the outer class must stay Serializable.
     */
    public class ListingData implements Serializable{

        private int space_id;

        private int user_id;

        private int space_structure_type_id_fk;

        private String image_name;

        /**
         * Stored as text, unlike min_price, so no arithmetic or comparison happens on it here; the
         * same holds for half_stall_price.
         */
        private String full_stall_price;

        private String space_address;

        private String half_stall_price;

        /**
         * A plain int that defaults to 0 when unset, so a zero cannot be told apart from a missing
         * value.
         */
        private int min_price;

        /**
         * Kept as raw strings; nothing here parses them or checks that available_from comes before
         * available_to.
         */
        private String available_from;

        private String available_to;

        private String act_address;

        /**
         * Each listing owns its own list of options. Like data, it is null until set and is
         * returned by reference.
         */
        private ArrayList<PriceOptions> price_options;

        /**
         * Stored separately from space_id, and no code here checks that the two agree.
         */
        private int space_id_fk;

        private String space_title;

        public int getMin_price() {
            return min_price;
        }

        public void setMin_price(int min_price) {
            this.min_price = min_price;
        }

        public String getAvailable_from() {
            return available_from;
        }

        public void setAvailable_from(String available_from) {
            this.available_from = available_from;
        }

        public String getAvailable_to() {
            return available_to;
        }

        public void setAvailable_to(String available_to) {
            this.available_to = available_to;
        }

        public int getSpace_id() {
            return space_id;
        }

        public void setSpace_id(int space_id) {
            this.space_id = space_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getSpace_structure_type_id_fk() {
            return space_structure_type_id_fk;
        }

        public void setSpace_structure_type_id_fk(int space_structure_type_id_fk) {
            this.space_structure_type_id_fk = space_structure_type_id_fk;
        }

        public String getImage_name() {
            return image_name;
        }

        public void setImage_name(String image_name) {
            this.image_name = image_name;
        }

        public String getFull_stall_price() {
            return full_stall_price;
        }

        public void setFull_stall_price(String full_stall_price) {
            this.full_stall_price = full_stall_price;
        }

        public String getSpace_address() {
            return space_address;
        }

        public void setSpace_address(String space_address) {
            this.space_address = space_address;
        }

        public String getHalf_stall_price() {
            return half_stall_price;
        }

        public void setHalf_stall_price(String half_stall_price) {
            this.half_stall_price = half_stall_price;
        }

        public String getAct_address() {
            return act_address;
        }

        public void setAct_address(String act_address) {
            this.act_address = act_address;
        }

        public ArrayList<PriceOptions> getPrice_options() {
            return price_options;
        }

        public void setPrice_options(ArrayList<PriceOptions> price_options) {
            this.price_options = price_options;
        }

        public int getSpace_id_fk() {
            return space_id_fk;
        }

        public void setSpace_id_fk(int space_id_fk) {
            this.space_id_fk = space_id_fk;
        }

        public String getSpace_title() {
            return space_title;
        }

        public void setSpace_title(String space_title) {
            this.space_title = space_title;
        }
    }

    /**
     * Also a non-static inner class, so the same rules apply as for ListingData: it needs an
     * enclosing SpaceListingResponse and serializes along with it. Its total_price is an int,
     * unlike the string stall prices of ListingData.
     */
    public class PriceOptions implements Serializable {
        private int price_id;

        private String price_package_title;

        private int total_price;

        private int space_id_fk;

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
