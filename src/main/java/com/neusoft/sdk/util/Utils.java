/*
 * Static helpers for null defaults, logging that only happens when LOG_FLAG is on, network checks
 * through ConnectivityManager, reading one manifest meta-data flag, and JSON conversion. map2Str
 * calls type() to pick how each value is written and escape() to quote text with JSONObject.quote.
 * getlistForJson parses an array and sends each element through getMapForJson. LOG_FLAG is the
 * only shared state, and both logger overloads read it.
 */
package com.neusoft.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* <pre>
* 功能说明：
* 1、提供应用运维过程中使用的帮助类 </pre>
*/
public class Utils {
	
	// log的tag
	static final String TAG = "Neusoft SDK";
	
	//log开关，默认是false
	public static boolean LOG_FLAG = false;
	
	/**
	 * 字符数据返回首先进行一次null值的判断
	 * @param str
	 * @return
	 */
	public static String nvl(String str){
		// Non-null input is returned unchanged, so callers can concatenate or compare without
		// their own null check.
		return str == null ? "" : str;
	}
	
	/**
	 * 对Int类型进行判断
	 * @param str
	 * @return
	 */
	public static Integer nvl(Integer str){
		// Unboxes null to 0, so the caller can no longer tell a missing value from a real zero.
		return str == null ? 0 : str;
	}
	
	/**
	 * 根据参数打印对应的日志（ error || info || debug）
	 * @param kinds 日志级别
	 * @param msg 日志内容
	 */
	public static void logger(String kinds,String msg){	
		// Nothing is logged unless LOG_FLAG is true; it is public and static, so one assignment
		// switches logging for the whole process.
		if(LOG_FLAG){
			// Level letters match case-insensitively; any other value, including null, logs
			// nothing because equalsIgnoreCase returns false for null.
			if("i".equalsIgnoreCase(kinds)){
				Log.i(TAG, msg);
			}else if("e".equalsIgnoreCase(kinds)){
				Log.e(TAG, msg);
			}else if("d".equalsIgnoreCase(kinds)){
				Log.d(TAG, msg);
			}
		}
	}
	
	/**
	 * 根据参数打印对应的日志（ error || info ）
	 * @param kinds
	 * @param msg
	 * @param e
	 */
	public static void logger(String kinds,String msg,Throwable e){
		// Same gate as the two-argument overload, but only i and e are handled here; d or anything
		// else logs nothing.
		if(LOG_FLAG){
			if("i".equalsIgnoreCase(kinds)){
				Log.i(TAG, msg,e);
			}else if("e".equalsIgnoreCase(kinds)){
				Log.e(TAG, msg,e);
			}
		}
	}
	
	
	/**
	 * 
	 * <pre>
	 * 功能说明：判断网络是否连接 </pre>
	 * @定义：isConnect
	 * @param c
	 * @return
	 * @return：boolean
	 */
	public static boolean isConnect(Context c){
		boolean isConnFlag = false;
		// getSystemService may return null, and the method then reports false.
		ConnectivityManager conManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		if(conManager != null){
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo(); // 获取网络连接管理的对象
			// getActiveNetworkInfo returns null when there is no default network, which counts as
			// not connected.
			if (networkInfo != null) {
				//判断网络是否连接
				isConnFlag = networkInfo.isConnected()&&
					 networkInfo.getState() == NetworkInfo.State.CONNECTED; // 判断当前网络是否已经连接
			}
		}
		
		return isConnFlag;
	}

	/**
	 * 
	 * <pre>
	 * 功能说明：判断WIFI是否活跃（连接） </pre>
	 * @定义：isWifiActive
	 * @param icontext
	 * @return
	 * @return：boolean
	 */
	public static boolean isWifiActive(Context icontext) {
		Context context = icontext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		
		if(connectivity!=null){
			// Scans every network the manager reports, not only the active one, so a connected
			// Wi-Fi counts even when it is not the default.
			NetworkInfo[] info = connectivity.getAllNetworkInfo(); // 获取网络连接管理的对象
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// The type name must equal WIFI exactly (case-sensitive); the first connected
					// match returns true at once.
					if (info[i].getTypeName().equals("WIFI")
							&& info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 
	 * <pre>
	 * 功能说明：判断app是否使用网络时间 </pre>
	 * @定义：isNetTime
	 * @param context
	 * @return
	 * @return：boolean
	 */
	public static boolean isNetTime(Context context) {
		boolean isRet = false;	
		try {
			// GET_META_DATA is required, because ApplicationInfo.metaData stays null unless that
			// flag is passed.
			Bundle metaData = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Bundle.getBoolean gives false when the key is missing or not a boolean, so only an
			// explicit true in the manifest returns true.
			isRet = metaData != null && metaData.getBoolean("NeuSoftSDK_onEventNetTime");
		} catch (PackageManager.NameNotFoundException e) {
			// On NameNotFoundException the result stays false.
			e.printStackTrace();
		}
		return isRet;
	}
	
	/**
	 * 
	 * <pre>
	 * 功能说明：判断当前Object对应的类型String|Integer|Double及其数组 </pre>
	 * @定义：type
	 * @param value
	 * @return
	 * @return：String
	 */
	public static String type(Object value){
		// Defaults to String, so null and any other type, such as Long or Boolean, are written by
		// map2Str as quoted text via String.valueOf.
		String itype = "String";

		// Tags ending in [ mark arrays; map2Str compares these exact strings, so renaming a tag
		// here means changing it there too.
		if(value instanceof String []){
			itype = "String[";
		}else if(value instanceof Integer []){
			itype = "Integer[";
		}else if(value instanceof Integer){
			itype = "Integer";
		}else if(value instanceof String){
			itype = "String";
		}else if(value instanceof Double []){
			itype = "Double[";
		}else if(value instanceof Double){
			itype = "Double";
		}
		
		return itype;
	}
	
	/**
	 * 
	 * <pre>
	 * 功能说明：map转换成Json格式  	</pre>
	 * @定义：map2Str
	 * @param map
	 * @return
	 * @return：String
	 */
	public static String map2Str(Map<String, Object> map){
		// Builds the text by concatenation, adding a comma after each entry and trimming the last
		// one at the end. Example: a map of a to "x" and n to Integer[]{1,2} gives
		// {"a":"x","n":[1,2]}, in the map's own iteration order.
		String str = "{";
		for(Map.Entry<String, Object> entry : map.entrySet()) { 
			// Keys are escaped like string values; a null key becomes the text null.
			String strK = escape(entry.getKey());
			Object obj = entry.getValue();
			
			// type() returns only tags handled below, so every entry is written by exactly one
			// branch.
			String type = type(obj);
			
			if(type.equals("String")){
				String strV = String.valueOf(obj);
				// Values are quoted and escaped. A null value becomes the quoted text "null".
				str += "\"" + strK + "\":"+ "\"" + escape(strV)+ "\"" + ",";
			}else if(type.equals("String[")){
				String stra [] = (String []) obj;
				String stre = "[";
				for(String str_ : stra){
					// Each element is escaped and quoted; a null element is written as the string
					// "null".
					stre += "\"" + escape(str_) + "\"" + ",";
				}
				// Trims only if an element was added, so an empty array becomes [].
				if (stre.endsWith(",")) {
					stre = stre.substring(0, stre.length()-1);
				}
				stre += "]";
				str += "\"" + strK + "\":"+ stre + ",";

			}else if(type.equals("Integer")){
				Integer stra_ = (Integer) obj;
				str += "\"" + strK + "\":"+ stra_.toString() + ",";
			}else if(type.equals("Integer[")){
				Integer stra [] = (Integer []) obj;
				String stre = "[";
				for(Integer str_ : stra){
					// Numbers are written unquoted by concatenation; a null element becomes a bare
					// null.
					stre +=   str_  + ",";
				}
				if (stre.endsWith(",")) {
					stre = stre.substring(0, stre.length()-1);
				}
				stre += "]";
				str += "\"" + strK + "\":"+ stre + ",";
			}else if(type.equals("Double")){
				Double stra_ = (Double) obj;
				// Written unquoted via Double.toString, e.g. 1.5 or 1.0E10.
				str += "\"" + strK + "\":"+ stra_.toString() + ",";
			}else if(type.equals("Double[")){
				Double stra [] = (Double []) obj;
				String stre = "[";
				for(Double str_ : stra){
					stre +=   str_  + ",";
				}
				if (stre.endsWith(",")) {
					stre = stre.substring(0, stre.length()-1);
				}
				stre += "]";
				str += "\"" + strK + "\":"+ stre + ",";
			}
			
			
		}
		
		// 去掉最后一个多余的逗号
		if (str.endsWith(",")) {
			// An empty map adds no comma, so the result is {}.
			str = str.substring(0, str.length() -1);
		}
		str += "}";
		return str.toString();
	}
	
	private static String escape(String s){
		// quote wraps the text in double quotes and escapes special characters; dropping the first
		// and last character keeps only the escaped body, e.g. a"b becomes a\"b.
		String q = JSONObject.quote(String.valueOf(s));
		return q.substring(1, q.length() - 1);
	}
	
	/**
	 * <pre>
	 * 功能说明：根据key和value生成对应的map </pre>
	 * @定义：formatMap
	 * @param key
	 * @param value
	 * @return
	 * @return：Map<String,Object>
	 */
	public static Map<String,Object> formatMap(Map<String,Object> map,String [] key,Object [] value){
		
		// Pairs key[i] with value[i]. If the lengths differ nothing is added and the map is
		// returned as passed, null included. A null array throws NullPointerException here.
		if(key.length == value.length){
			if(map == null){
				map = new HashMap<String, Object>();
			}
			
			for(int i = 0 ;i < key.length ; i++){
				String key_ = key[i];
				Object value_ = value[i];
				
				// A repeated key overwrites the earlier entry, so the last value wins.
				map.put(key_, value_);
			}
		}
		
		return map;
	}
	
	/**
	 *  <pre>
	 * 功能说明：传入一个pojo的json的字符串，返回一个map对象 </pre>
	 * @定义：getMapForJson
	 * @param jsonStr
	 * @return
	 * @return：Map<String,Object>
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMapForJson(String jsonStr){
        JSONObject jsonObject;
        try {
        	// Any exception while parsing or reading is caught below, and the method then returns
        	// null instead of an empty map.
        	jsonObject = new JSONObject(jsonStr);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            Map<String, Object> map = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
            	key = String.valueOf(keyIter.next());
            	// Values keep their org.json types: nested objects stay JSONObject, arrays stay
            	// JSONArray, and JSON null comes back as JSONObject.NULL, not Java null.
            	value = jsonObject.get(key);
            	
                map.put(key, value);
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
       return null;
    }
	
	/**
	 *  <pre>
	 * 功能说明：传入一个pojo的json的数组的字符串，返回一个map对象的list </pre>
	 * @定义：getlistForJson
	 * @param jsonStr
	 * @return
	 * @return：List<Map<String,Object>>
	 */
	public static List<Map<String, Object>> getlistForJson(String jsonStr) {
		List<Map<String, Object>> list = null;
		JSONArray jsonArray;
		try {
			// list stays null if the outer text does not parse. Once it exists, a failing element
			// stops the loop, and the maps added so far are returned.
			jsonArray = new JSONArray(jsonStr);
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				
				// A non-object element throws ClassCastException, which the catch below handles.
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				// Each element is turned back into text and parsed again by getMapForJson, giving
				// one flat map per element; nested values stay org.json objects.
				list.add(getMapForJson(jsonObj.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
