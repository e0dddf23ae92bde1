/*
 * Plain holder for one space as shown on a My Spaces card: MySpaces builds one per server item,
 * and NewCardViewAdapter reads it to fill the row and its click targets.
 */
package com.qualabex.mySpaces;

public class SpaceList {

    private String spaceTitle;
    private String image;
    private String spaceAddress;
    /**
     * MySpaces passes an empty string here, and the adapter never reads it.
     */
    private String spaceType;
    /**
     * Space id that the card's buttons and body send as the spaceId extra or store in Globals.
     */
    private int space_id_fk;
    private int user_id;
    /**
     * Dates as yyyy-MM-dd text; a null start shows Not Available, and a null end shows an
     * open-ended range.
     */
    private String available_from;
    private String available_to;
    /**
     * Minimum price kept as text, built with String.valueOf from the server value, so it is
     * displayed as is.
     */
    private String min_price;

    /**
     * Argument order matters: the two ints come after the space type, and MySpaces passes the
     * space id before the user id.
     */
    public SpaceList(String spaceTitle, String image, String spaceAddress, String spaceType,int space_id_fk,int user_id,String available_from,String available_to,String min_price) {
        this.spaceTitle = spaceTitle;
        this.image = image;
        this.spaceAddress = spaceAddress;
        this.spaceType = spaceType;
        this.space_id_fk = space_id_fk;
        this.user_id = user_id;
        this.available_from = available_from;
        this.available_to = available_to;
        this.min_price = min_price;
    }

    public String getMin_price() {
        return min_price;
    }

    public void setMin_price(String min_price) {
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

    public int getSpace_id_fk() {
        return space_id_fk;
    }

    public void setSpace_id_fk(int space_id_fk) {
        this.space_id_fk = space_id_fk;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }


    public String getSpaceTitle() {
        return spaceTitle;
    }

    public void setSpaceTitle(String spaceTitle) {
        this.spaceTitle = spaceTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSpaceAddress() {
        return spaceAddress;
    }

    public void setSpaceAddress(String spaceAddress) {
        this.spaceAddress = spaceAddress;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }
}
