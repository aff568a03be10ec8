package com.example.lwyread.activity;

import com.example.lwyread.R;

/**
 * Shows the page of a push message given in the link extra.
 */
public class PushMsgURLActivity extends HotActivity {
    @Override
    protected int title() {
        return R.string.titlePushMsg;
    }
}
