package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * the content shared to QQ.
 */
public class QQShareContent extends BaseShareContent {
}
