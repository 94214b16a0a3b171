/*
 * Copies user fields from a JSON string into the given SharedPreferences as strings. Only keys
 * that are present and non-null are written, so missing keys keep their earlier saved values.
 */
package com.belvitro.assistant.util;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @ClassName: SaveUserInfoJSONUtil 
 * @Description: 保存个人信息
 */
public class SaveUserInfoJSONUtil {

	public static void saveUserInfoXML(String res, SharedPreferences sp) {
		// An empty string writes nothing, not even the two flags.
		if (!"".equals(res)) {
			try {
				// Malformed JSON throws here, and the catch below means nothing is committed.
				JSONObject jsonObject = new JSONObject(res);
				SharedPreferences.Editor editor = sp.edit();  
				// Every successful parse resets isChange to false and marks the account as
				// initialised.
				editor.putBoolean("isChange", false)
				.putBoolean("isInitAccount", true);  
				if (!jsonObject.isNull("id")) {
					// getString turns numbers into text, so an id of 42 is saved as "42".
					editor.putString("id", jsonObject.getString("id"));
				}
				if (!jsonObject.isNull("loginId")) {
					editor.putString("loginId", jsonObject.getString("loginId"));
				}
				if (!jsonObject.isNull("sex")) {
					editor.putString("sex", jsonObject.getString("sex"));
				}
				if (!jsonObject.isNull("email")) {
					editor.putString("email", jsonObject.getString("email"));
				}
				if (!jsonObject.isNull("nickName")) {
					editor.putString("nickName", jsonObject.getString("nickName"));
				}
				if (!jsonObject.isNull("head")) {
					editor.putString("head", jsonObject.getString("head"));
				}
				if (!jsonObject.isNull("description")) {
					editor.putString("description", jsonObject.getString("description"));
				}
				if (!jsonObject.isNull("mark")) {
					editor.putString("mark", jsonObject.getString("mark"));
				}
				if (!jsonObject.isNull("canEdit")) {
					editor.putString("canEdit", jsonObject.getString("canEdit"));
				}
				if (!jsonObject.isNull("key")) {
					editor.putString("key", jsonObject.getString("key"));
				}
				if (!jsonObject.isNull("password")) {
					// 密码为空时不覆盖已保存的密码
					if(!jsonObject.getString("password").equals("")){
						editor.putString("password", jsonObject.getString("password"));
					}
				}
				if (!jsonObject.isNull("mobile")) {
					editor.putString("mobile", jsonObject.getString("mobile"));
				}
				// commit writes synchronously; its boolean result is ignored.
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
