/*
 * Holds the server's root URL and the relative path segments that callers append to it. Several
 * endpoints share one segment, such as "user/", "space/" and "enquiry/", so callers add an id or
 * suffix after it; the enquiry screen, for example, builds BASE_URL + VIEW_ENQUIRY + id + "/".
 */
package com.qualabex.utils;

/**
 * This class specifies all the service URLs provided by the server
 */

public class ServiceURLS {

    /**
     * The root can be replaced with the qualabex.base_url system property; it ends in a slash so
     * each segment can be appended directly.
     */
    public static String BASE_URL = System.getProperty("qualabex.base_url", "http://203.0.113.10/"); // Home URL of server

    public static String HOME = "home/";

    public static String NOTIFICATIONS = "user/";

    public static String NOTIFICATION_UPDATE = "user/";

    public static String MY_BOOKINGS = "user/";

    public static String SPACE_QUERY = "space/";

    public static String SPACE_DETAIL = "space/";

    public static String SIGN_UP = "signup/";

    public static String LOGIN = "login";

    public static String CATEGORIES = "space/structure_type/";

    public static String MY_PROFILE = "user/";

    public static String VIEW_ENQUIRY = "enquiry/";

    public static String DELETE_NOTIFICATION = "notification/";

    public static String CHECK_PAYMENT = "enquiry/";

    public static String FORGOT_PASSWORD = "forget-password";

    public static String OTP_VERIFICATION = "user/";
}
