package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * the content shared to 微信朋友圈.
 */
public class CircleShareContent extends BaseShareContent {
}
