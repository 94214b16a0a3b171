/*
 * Wraps a request object for POST submission. SetData reads the stored user id and password from
 * the "userInfo" preferences, serializes the payload to JSON, signs it with a double MD5 and
 * stamps the current time. GetPostString then serializes the whole wrapper, so the payload travels
 * as a JSON string inside the outer JSON.
 */
package com.belvitro.assistant.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.MD5;

import java.util.Date;

/**
 * 使用Post方式提交时会用到的数据结构
 */
public class SubmitPost
{
	public long userId; 
	public String userPwd;
	public String data;
	public String md5;
	public long time;
	
	public void SetData(Context ctx,Object data_value)
	{
		MyUserInfo myinfo = new MyUserInfo();
		SharedPreferences mydata = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);//操作用户的信息
		myinfo.LoadFromPerference(mydata);
		userId = myinfo.data.id;
		userPwd = myinfo.data.password;
		data = JSONUtil.ObjectToJson(data_value);
		md5 = MD5.Md5(data);
		// The second pass hashes the first digest with a fixed suffix appended, so md5 ends as
		// MD5(MD5(json) + suffix).
		md5 = MD5.Md5(md5+"POST_VERIFY_KEY_PLACEHOLDER");
		time = new Date().getTime();
	}
	
	/**
	 * 传入要post提交的数据类，直接返回构造好的字符串，可通过GetOpenUrl post出去
	 * @param data_value
	 * @return
	 */
	public static String GetPostString(Context ctx,Object data_value)
	{
		SubmitPost subdata = new SubmitPost();
		subdata.SetData(ctx,data_value);
		return subdata.toString();
	}
	
	@Override
	public String toString()
	{
		return JSONUtil.ObjectToJson(this);
	}
}
