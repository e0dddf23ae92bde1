package com.qualabex.notifications;

import com.qualabex.myLeads.DefaultResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Gson target for the notifications reply: status and reason as in DefaultResponse, the list in
 * data.
 */
public class NotificationsResponse extends DefaultResponse {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public class Data implements Serializable {
        private int id;
        private String message;
        private int enquiry_id;
        /**
         * Expected as "yyyy-MM-dd'T'HH:mm:ss"; NotificationsAdapter reformats it for display.
         */
        private String time;

        public String getMessage() {
            return message;
        }

        public int getEnquiry_id() {
            return enquiry_id;
        }

        public String getTime() {
            return time;
        }
    }
}
