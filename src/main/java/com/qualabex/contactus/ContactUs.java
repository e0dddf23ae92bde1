/*
 * Hands the contact-us string resource to the StaticPageFragment constructor.
 */
package com.qualabex.contactus;

import com.qualabex.R;
import com.qualabex.utils.StaticPageFragment;

public class ContactUs extends StaticPageFragment {
    public ContactUs() {
        super(R.string.contact_us_text);
    }
}
