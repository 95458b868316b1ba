package com.solvovex.wxapi;

import com.solvovex.activity.ShareActivityGlobal;

/** The share screen opened instead of ShareActivityGlobal when the country is "cn"; same clip and extras. */
public class WXEntryActivity extends ShareActivityGlobal {
}
