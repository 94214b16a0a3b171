/*
 * Loads the remote configuration and maps JSON to and from plain objects by reflection.
 * setJSONConfig requests the config list with the app channel and version as a parameter. It
 * copies the "data" object into the shared JSONConfig instance and every key of it into
 * JSONConfig.MAP_URLS, then fills Constant.imageIds from drawable fields and groups them into
 * pages in Constant.listGrid. initImageIds must run before addFaceData, which reads the ids it
 * fills. ObjectToJson and JsonToObject walk only the public instance fields of an object and
 * recurse into object arrays and nested object types.
 */
package com.belvitro.assistant.util;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.config.JSONConfig;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	
	
	
	/**
	 * Synchronous variant: returns true only when a non-empty response was parsed and applied; any
	 * exception, including malformed JSON, is swallowed and gives false.
	 */
	public static boolean setJSONConfig(HttpClient httpClient){
		boolean result=false;
		try {
			String res=HttpUtil.getResponse(JSONConfig.URL +"?param="+GetAppChannel(),"/assistant/json/config.list");
			// An empty response string counts as failure and leaves the config untouched.
			if(!"".equals(res)){
				String data = new JSONObject(res).getString("data");
				JSONUtil.JsonToObject(data, JSONConfig._instance);
				// The raw string value of every top-level key is also kept, so keys with no
				// matching field in JSONConfig can still be looked up by name.
				JSONConfig.MAP_URLS.putAll(getMap(data));
				initImageIds();
				addFaceData();
				result=true;
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Returns "<channel>_<versionName>" from the manifest meta-data and the package info; for
	 * example, channel "web" and version "1.2" give "web_1.2". Any failure, such as missing
	 * meta-data, is printed and the empty string is returned.
	 */
	static String GetAppChannel(){
		String result = "";
		// 从apk包中获取
		try {
			// 获取渠道号
			ApplicationInfo appInfo = MyApplication._instance
					.getPackageManager().getApplicationInfo(
							MyApplication._instance.getPackageName(),
							PackageManager.GET_META_DATA);
			String appChannel = appInfo.metaData.get("UMENG_CHANNEL")
					.toString();
			// 获取程序版本号
			PackageInfo packageInfo = MyApplication._instance.getPackageManager().getPackageInfo(
					MyApplication._instance.getPackageName(), 0);
			String appName = packageInfo.applicationInfo.loadLabel(
					MyApplication._instance.getPackageManager()).toString();
			String appVersionName = packageInfo.versionName;

			result = appChannel + "_" + appVersionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * @param httpClient
	 * @describe:set JSON 配置文件数据
	 */
	public static void setJSONConfig(final HttpClient httpClient,final SharedPreferences sp,final Handler handler){
		// Runs the same load as the synchronous overload on a new thread and reports through the
		// handler: message 1 after the config is applied, and message 2 for an empty response or a
		// JSONException.
		new Thread(){
			public void run() {
				try {
					String res=HttpUtil.getResponse(JSONConfig.URL +"?param="+GetAppChannel(),"/assistant/json/config.list");
						if(!"".equals(res)){
							String data = new JSONObject(res).getString("data");
							JSONUtil.JsonToObject(data, JSONConfig._instance);
							JSONConfig.MAP_URLS.putAll(getMap(data));
							initImageIds();
							addFaceData();
							handler.obtainMessage(1).sendToTarget();
						}else{
							handler.obtainMessage(2).sendToTarget();
						}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(2).sendToTarget();

				}	
			};
		}.start();
		
	}

	private static void initImageIds(){
		// Drawable names are zero-padded to three digits: i=7 looks up f007, i=42 looks up f042
		// and i=123 looks up f123. A name with no matching field is printed, and that slot keeps
		// its previous value.
		for(int i=0;i<Constant.imageCount;i++){
	      		try {
	      			if(i<10){
	      				Field f=R.drawable.class.getDeclaredField("f00"+i); 
	      				int resourceId =Integer.parseInt(f.get(null).toString()); 
	      				Constant.imageIds[i]= resourceId;
	      			}else if(i<100){
	      				Field f=R.drawable.class.getDeclaredField("f0"+i); 
	      				int resourceId =Integer.parseInt(f.get(null).toString()); 
	      				Constant.imageIds[i]= resourceId;
	      			}else{
	      				Field f=R.drawable.class.getDeclaredField("f"+i); 
	      				int resourceId =Integer.parseInt(f.get(null).toString()); 
	      				Constant.imageIds[i]= resourceId;
	      			}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	}
	    }

	private static void addFaceData(){
		// The list is replaced on each call, so repeated config loads do not append duplicate
		// pages.
		Constant.listGrid =  new ArrayList<ArrayList<HashMap<String, Object>>>();
		for(int i=0;i<Constant.imageIds.length;i++){
			// A new page starts every imagePageSize items. With a page size of 20, indices 0 to 19
			// go to page 0 and index 20 opens page 1, which matches the i / imagePageSize lookup
			// below.
			if(i%Constant.imagePageSize==0){
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
				Constant.listGrid.add(listItem);
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			// This is the same padded name that initImageIds looks up; it is stored under "str"
			// next to the resource id under "image".
			String str="";
			if(i<10){
				str="f00"+i;
			}else if(i<100){
				str="f0"+i;
			}else{
				str="f"+i;
			}
			map.put("image", Constant.imageIds[i]);
			map.put("str", str);
			
		    Constant.listGrid.get(i / Constant.imagePageSize).add(map);
		}
	    }
	
	
	/**
	 * @param jsonString
	 * @return
	 * @describe:解析JSON
	 */
	public static Map<String, String> getMap(String jsonString) {
		// Each value is read with getString, so nested objects and arrays are kept as their JSON
		// text; invalid JSON returns null rather than an empty map.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<String> keyIter = jsonObject.keys();
			Map<String, String> valueMap = new HashMap<String, String>();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = jsonObject.getString(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @param obj
	 * @return
	 * @describe:转化json对象成为字符串,根据T对象来进行转换
	 */
	public static String ObjectToJson(Object obj) {
		if (null != obj) {
			@SuppressWarnings("rawtypes")
			Class cls = obj.getClass(); 
			// getFields returns only public fields, inherited ones included, so non-public state
			// is never written; static fields are skipped below.
			Field[] fields = cls.getFields();
			JSONObject jsobj = new JSONObject();
			for (int i = 0; i < fields.length; i++) {
				if ((fields[i].getModifiers() & java.lang.reflect.Modifier.STATIC) != 0) // 静态字段不计入json
					continue;

				try {
					@SuppressWarnings("rawtypes")
					Class typ = fields[i].getType(); 
					String fieldName = fields[i].getName(); 

					if (typ == int.class) {
						int value = fields[i].getInt(obj);
						jsobj.put(fieldName, value);
					} else if (typ == long.class) {
						long value = fields[i].getLong(obj);
						jsobj.put(fieldName, value);
					} else if (typ == short.class) {
						short value = fields[i].getShort(obj);
						jsobj.put(fieldName, value);
					} else if (typ == byte.class) {
						byte value = fields[i].getByte(obj);
						jsobj.put(fieldName, value);
					} else if (typ == char.class) {
						char value = fields[i].getChar(obj);
						jsobj.put(fieldName, value);
					} else if (typ == float.class) {
						float value = fields[i].getFloat(obj);
						jsobj.put(fieldName, value);
					} else if (typ == double.class) {
						double value = fields[i].getDouble(obj);
						jsobj.put(fieldName, value);
					} else if (typ == boolean.class) {
						boolean value = fields[i].getBoolean(obj);
						jsobj.put(fieldName, value);
					} else if (typ == String.class) {
						// A null String field is written as "" rather than left out.
						String value = "";
						Object o = fields[i].get(obj);
						if (null != o) {
							value = o.toString();
						}
						jsobj.put(fieldName, value);
					} else { // 复杂类型只处理数组和指定对象类型
						// Type names starting with "[L" are object arrays. Each element is
						// converted recursively unless the field is String[], and the resulting
						// array is stored as a string value, not as a nested JSON array.
						if (typ.getName().substring(0, 2).equals("[L")) { // 对象数组只处理一维数组
							JSONArray jsarray = new JSONArray();
							Object o = fields[i].get(obj);
							int len = o == null ? 0 : Array.getLength(o);

							for (int j = 0; j < len; j++) {
								Object itemobj = Array.get(o, j);
								jsarray.put(j, typ == String[].class ? itemobj : ObjectToJson(itemobj));
							}

							String value = jsarray.toString();
							jsobj.put(fieldName, value);
						} else {
							// A primitive array such as int[] stops the whole conversion, which
							// returns null.
							if (typ.isPrimitive() || typ.isArray())  // 基本类型数组不支持
								return null;
							//自定义类型
							Object o = fields[i].get(obj);
							// Nested objects are also stored as their JSON string, which is the
							// form JsonToObject reads back for object fields.
							String value = ObjectToJson(o);
							jsobj.put(fieldName, value);
						}

					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return null;
				} catch (JSONException e) {
					// A JSONException drops only this field, whereas reflection errors above
					// return null for the whole object.
					e.printStackTrace();
				}
			}
			return jsobj.toString();
		}
		return null;
	}
	
	/**
	 * @param jsonString
	 * @param obj
	 * @return
	 * @describe:Json 转化为 T对象
	 */
	public static boolean JsonToObject(String jsonString, Object obj) {
		if (null != obj) {
			@SuppressWarnings("rawtypes")
			Class cls = obj.getClass(); 
			Field[] fields = cls.getFields();
			JSONObject jsobj = null;
			String fieldName = "";

			try {
				jsobj = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			for (int i = 0; i < fields.length; i++) {
				if ((fields[i].getModifiers() & java.lang.reflect.Modifier.STATIC) != 0) // 静态字段不解析
					continue;

				try {
					@SuppressWarnings("rawtypes")
					Class typ = fields[i].getType(); 
					fieldName = fields[i].getName();
					// Every value is read as a string, so numbers and booleans in the JSON are
					// parsed from their text. A key missing from the JSON throws JSONException,
					// which is logged below and leaves that field at its current value.
					String jsonValue = jsobj.getString(fieldName);

					if (typ == int.class) {
						// A non-numeric value such as "abc" throws NumberFormatException, a
						// subclass of IllegalArgumentException, so the parse stops and returns
						// false, leaving later fields unset.
						int val = Integer.parseInt(jsonValue);
						fields[i].set(obj, val);
					} else if (typ == long.class) {
						long val = Long.parseLong(jsonValue);
						fields[i].set(obj, val);
					} else if (typ == short.class) {
						short val = Short.parseShort(jsonValue);
						fields[i].set(obj, val);
					} else if (typ == byte.class) {
						byte val = Byte.parseByte(jsonValue);
						fields[i].set(obj, val);
					} else if (typ == char.class) {
						char val = jsonValue.charAt(0);
						fields[i].set(obj, val);
					} else if (typ == float.class) {
						float val = Float.parseFloat(jsonValue);
						fields[i].set(obj, val);
					} else if (typ == double.class) {
						double val = Double.parseDouble(jsonValue);
						fields[i].set(obj, val);
					} else if (typ == boolean.class) {
						// parseBoolean gives true only for "true" in any letter case and false for
						// anything else, so this branch never fails.
						boolean val = Boolean.parseBoolean(jsonValue);
						fields[i].set(obj, val);
					} else if (typ == String.class) {
						fields[i].set(obj, jsonValue);
					} else if (typ == String[].class) {
						// An empty string leaves the existing array field unchanged.
						if (!jsonValue.equals("")) {
							JSONArray jsarray = new JSONArray(jsonValue);
							int len = jsarray.length();
							String[] o = new String[len];

							for (int j = 0; j < len; j++) {
								String itemString = jsarray.get(j).toString();
								Array.set(o, j, itemString);
							}

							fields[i].set(obj, o);
						}
					} else { // 复杂类型只处理数组和指定对象类型
						if (typ.getName().substring(0, 2).equals("[L")) { // 对象数组只处理一维数组
							if (!jsonValue.equals("")) {
								JSONArray jsarray = new JSONArray(jsonValue);
								int len = jsarray.length();
								// Each element is created with the component type's no-argument
								// constructor and filled recursively; a type that cannot be
								// instantiated makes the whole call return false.
								Class  itemtype = typ.getComponentType();
								Object o = Array.newInstance(itemtype, len);

								for (int j = 0; j < len; j++) {
									String itemString = jsarray.get(j)
											.toString();
									Object newobj = itemtype.newInstance();

									JsonToObject(itemString, newobj);
									Array.set(o, j, newobj);
								}

								fields[i].set(obj, o);
							}
						} else { // 自定义对象类型
							if (typ.isPrimitive() || typ.isArray())
								return false;
							// For a nested object, jsonValue is its JSON text, which matches what
							// ObjectToJson writes.
							if (!jsonValue.equals("")) {
								Object o = typ.newInstance();

								JsonToObject(jsonValue, o);
								fields[i].set(obj, o);
							}
						}

					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return false;
				} catch (JSONException e) {
					String str = String.format("%s-field:%s", fieldName,
							e.getMessage());
					Log.v("JSONException", str);
				} catch (InstantiationException e) {
					e.printStackTrace();
					return false;
				}
			}

			// True means the JSON parsed and no reflection error occurred; fields with missing or
			// malformed keys are skipped, so true does not mean every field was set.
			return true;
		} else {
			return false;
		}

	}

}
