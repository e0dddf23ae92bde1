/*
 * Empty serializable type declaring no fields or methods.
 */
package com.qualabex.myLeads;

import java.io.Serializable;

public class MyLeadsResponse  implements Serializable{
}
