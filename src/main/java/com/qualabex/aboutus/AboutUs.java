/*
 * Hands the about-us string resource to the StaticPageFragment constructor.
 */
package com.qualabex.aboutus;

import com.qualabex.R;
import com.qualabex.utils.StaticPageFragment;

public class AboutUs extends StaticPageFragment {
    public AboutUs() {
        super(R.string.about_us_text);
    }
}
