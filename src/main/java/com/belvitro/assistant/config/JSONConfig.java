/*
 * Holds the server settings in one shared instance whose fields stay null until the configuration
 * is filled in.
 */
package com.belvitro.assistant.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器配置：URL 指向配置接口（由 MyApplication 从 R.string.config_url 设置），
 * 其返回的 data 填入 _instance 的各接口地址，并全部放入 MAP_URLS
 */
public class JSONConfig {

	public static String URL;

	public static JSONConfig _instance = new JSONConfig();

	public static Map<String, String> MAP_URLS = new HashMap<String, String>();

	public int verifyState;// 0 未审核，只显示论坛

	/**
	 * Endpoint paths that callers append to root, or to sources for files. Callers fill the $0, $1
	 * and $2 placeholders with String.replace, as DetailsActivity and SelCircleActivity do.
	 */
	public String root, sources, version, term, userReg, userLogin, userForgotPwd, userChangePwd,
			userFeedback, saveRealInfo, realVerify, ad, adBar, circleHot, appDarkHorseTop, appDownTop,
			appEvaluateTop, appAlbum, appAlbumDetail, appDetail, appFeaturesTop, appFetauresApps,
			appReviews, bad, good, collect, circleEnter, circleJoin, getPosts, circlePart, goodPosts,
			circleSendPost, circleUsers, userCircle, userInfo, userPosts, myCollect, userAttention,
			myFans, myAttention, myLetter, userLetterGetSuccess, userSendLetter, raiders, reply, report,
			searchApp, searchAssociation, searchPost, guessYouLike;
}
