/*
 * Gson target for the reply of the contacted-host leads request in MyLeads. status says whether
 * the call succeeded, reason is shown as a toast when it did not, and data holds the rows that
 * ContactedHostAdapter lists. Gson fills fields by name, so each field name has to match a JSON
 * key exactly. Keys absent from the reply leave strings null and ints 0.
 */
package com.qualabex.myLeads;

import java.io.Serializable;
import java.util.List;

public class ContactHostResponse  implements Serializable
{

    /**
     * False sends MyLeads to a toast with reason instead of building the list.
     */
    private boolean status;
    private String reason;
    /**
     * Rows in reply order; MyLeads copies them into its own list on success.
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
     * One lead row. The adapter shows space_title, time, from_uname and from_cno, and dials
     * from_cno from the row's button. The id fields are carried but not displayed there.
     */
    public class Data implements Serializable
    {
        private String from_cno;
        private int id;
        private String to_cno;

        public int getTo_user_id() {
            return to_user_id;
        }

        public void setTo_user_id(int to_user_id) {
            this.to_user_id = to_user_id;
        }

        public String getFrom_uname() {
            return from_uname;
        }

        public void setFrom_uname(String from_uname) {
            this.from_uname = from_uname;
        }

        private int to_user_id;
        private int space_id;
        private String space_title;
        private int from_user_id;
        /**
         * Text read from its start as yyyy-MM-dd'T'HH:mm:ss and shown as dd MMM yyyy. Null, empty
         * or unmatched text shows Not Available.
         */
        private String time;
        private String from_uname;

        public int getSpace_id() {
            return space_id;
        }

        public void setSpace_id(int space_id) {
            this.space_id = space_id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getFrom_user_id() {
            return from_user_id;
        }

        public void setFrom_user_id(int from_user_id) {
            this.from_user_id = from_user_id;
        }



        public String getFrom_cno() {
            return from_cno;
        }

        public void setFrom_cno(String from_cno) {
            this.from_cno = from_cno;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTo_cno() {
            return to_cno;
        }

        public void setTo_cno(String to_cno) {
            this.to_cno = to_cno;
        }


        public String getSpace_title() {
            return space_title;
        }

        public void setSpace_title(String space_title) {
            this.space_title = space_title;
        }
    }
}
