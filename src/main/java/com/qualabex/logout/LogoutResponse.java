package com.qualabex.logout;

import com.qualabex.myLeads.DefaultResponse;

/**
 * Gson target for the logout reply: the same status and reason as DefaultResponse.
 */
public class LogoutResponse extends DefaultResponse {
}
