package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the Umeng share SDK's WeChat callback screen (not served by any registry): a plain
 * Activity that wxapi.WXEntryActivity extends; no WeChat app calls back here.
 */
public class WXCallbackActivity extends Activity {
}
