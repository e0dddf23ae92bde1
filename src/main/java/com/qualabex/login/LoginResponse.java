/*
 * Gson fills Data from the reply's data object by matching field names.
 */
package com.qualabex.login;

import com.qualabex.myLeads.DefaultResponse;

import java.io.Serializable;

/**
 * Gson target for the login reply: status and reason as in DefaultResponse, and the user in data.
 */
public class LoginResponse extends DefaultResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        /**
         * Kept as an int here; LoginScreen stores it as a string under userId, which
         * NotificationsList and OtpVerificationScreen put into request URLs.
         */
        private int user_id;
        private String first_name;
        private String last_name;
        private String phone_number;
        /**
         * Decides whether LoginScreen opens MainActivity or the OTP screen.
         */
        private boolean is_verified;

        public int getUser_id() {
            return user_id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public boolean isIs_verified() {
            return is_verified;
        }
    }
}
