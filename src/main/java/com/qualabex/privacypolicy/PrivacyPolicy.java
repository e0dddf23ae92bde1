/*
 * Hands the privacy policy string resource to the StaticPageFragment constructor.
 */
package com.qualabex.privacypolicy;

import com.qualabex.R;
import com.qualabex.utils.StaticPageFragment;

public class PrivacyPolicy extends StaticPageFragment {
    public PrivacyPolicy() {
        super(R.string.privacy_policy_text);
    }
}
