package com.example.lwyread.activity;

import com.example.lwyread.R;

/**
 * Shows the agreement, privacy or reading page given in the link extra.
 */
public class PrivateRulesActivity extends HotActivity {
    @Override
    protected int title() {
        return R.string.titlePrivateRules;
    }
}
