package com.qualabex.myLeads;

import java.io.Serializable;

/**
 * Gson target for a reply that carries only a status and, when the status is false, the reason.
 */
public class DefaultResponse implements Serializable {

    private boolean status;

    private String reason;

    public boolean isStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
