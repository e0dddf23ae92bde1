/*
 * Terms and conditions drawer page, shown through StaticPageFragment's text view.
 */
package com.qualabex.termsandconditions;

import com.qualabex.R;
import com.qualabex.utils.StaticPageFragment;

public class TermsandConditions extends StaticPageFragment {
    public TermsandConditions() {
        super(R.string.terms_and_conditions_text);
    }
}
