/*
 * Builds value objects from org.json data by reflection. getVOFromJSONObject creates an instance
 * and fills each declared field through its setter according to the field's type. It recurses into
 * nested objects and, through getVOListFromJSONArray, into lists. addVOsToList appends converted
 * array items to a list the caller already holds. Setter names come from getMethodName, so each
 * field needs a set method named with the capitalized field name, declared on the class itself and
 * taking exactly the field's type.
 */
package com.neusoft.snap.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reflection {
	private static final String GETJSONARRAY = "public org.json.JSONArray org.json.JSONObject.getJSONArray(java.lang.String) throws org.json.JSONException";
	private static final String GETJSONOBJECT = "public org.json.JSONObject org.json.JSONObject.getJSONObject(java.lang.String) throws org.json.JSONException";
	
	private static final String SET = "set";
	private static final String GET = "get";
	private static final String OPT = "opt";
	private static final String ADD = "add";
	

	public static <T> T getVOFromJSONObject(JSONObject jsonobject, Class clazz) throws Exception{
		// Needs an accessible no-argument constructor, and only fields declared on clazz itself
		// are visited, not inherited ones.
		T t = (T) clazz.newInstance();
		Class<String> c;
		Field[] fields = clazz.getDeclaredFields();
		Method mtemp;
		Field ftemp;
		String s;
		
		for (int i = 0, length = fields.length; i < length; i++) {
			ftemp = fields[i];
			Class ctemp = ftemp.getType();

			if((c = String.class).equals(ctemp)){
				mtemp = clazz.getDeclaredMethod(getMethodName(ftemp.getName(), SET), c);
				// A missing key yields "", while the literal text "null" becomes a null field
				// value.
				s = jsonobject.optString(ftemp.getName(), "") == null ? "" : jsonobject.optString(ftemp.getName(), "");
				s = "null".equals(s) ? null : s;
				mtemp.invoke(t, s);
			}
			
			else if(ctemp.isPrimitive()){
				if(jsonobject.has(ftemp.getName())){
					mtemp = clazz.getDeclaredMethod(getMethodName(ftemp.getName(), SET), ctemp);
					// The JSON getter is named after the primitive type, so an int field calls
					// getInt and a boolean field calls getBoolean. An absent key leaves the field
					// at its default.
					Method jsonmtemp = JSONObject.class.getDeclaredMethod(getMethodName(ftemp.getGenericType().toString(), GET), String.class);
					mtemp.invoke(t, jsonmtemp.invoke(jsonobject, ftemp.getName()));
				}
			}
			
			else if(List.class.equals(ctemp)){
				Type ttemp = ftemp.getGenericType();
				ParameterizedType pt = (ParameterizedType) ttemp; 
				mtemp = clazz.getDeclaredMethod(getMethodName(ftemp.getName(), SET), ctemp);
				// The type argument prints as, for example, "class java.lang.String", so the last
				// space-separated token is the class name. A missing key sets an empty list.
				String [] stemp = pt.getActualTypeArguments()[0].toString().split(" ");
				Class cltemp = Class.forName(stemp[stemp.length - 1]);
				mtemp.invoke(t, getVOListFromJSONArray(jsonobject.has(ftemp.getName()) ? jsonobject.getJSONArray(ftemp.getName()) : null , cltemp));
			}
			else if (jsonobject.has(ftemp.getName())){
				mtemp = clazz.getDeclaredMethod(getMethodName(ftemp.getName(), SET), ctemp);
				mtemp.invoke(t, new Object[]{getVOFromJSONObject(jsonobject.getJSONObject(ftemp.getName()), ctemp)});
			}
		}
		return t;
	}
	
	public static <T> List<T> getVOListFromJSONArray(JSONArray jsonarray, Class clazz) throws Exception{
		List<T> list = new ArrayList<T>();
		if(jsonarray != null){
			for (int i = 0; i < jsonarray.length(); i++) {
				
				if(String.class.equals(clazz)){
					list.add((T) (jsonarray.get(i)));
				}
				else {
					list.add(Reflection.<T>getVOFromJSONObject((JSONObject) jsonarray.get(i), clazz));
				}
			}
		}
		return list;
	}
	
	/**
	 * 将json集合中的数据放入到列表中
	 * @param list ： 列表（集合）
	 * @param voClazz : 终端对象类，以将json数据反射成对象。
	 * @param ja : 集合json对象
	 * @throws Exception
	 */
	public static void addVOsToList(List list, Class voClazz, JSONArray ja) throws Exception{
		/* ja 为空或者长度为0，则无需操作该方法 */
		if(ja == null || ja.length() == 0 || list == null) {
			return;
		}
		Class cl = list.getClass();
		/* 获取列表中存在的方法 */
		Method method = cl.getDeclaredMethod(ADD, Object.class);
		/* 判断voClazz 是否为String 因为String 包装类特殊化 */
		if(String.class.equals(voClazz)){
			for (int i = 0; i < ja.length(); i++) {
				method.invoke(list, ja.optString(i, "") == null ? "" :ja.optString(i, ""));
			}
		}
		/* 将json数据反射成对象 */
		else{
			for (int i = 0; i < ja.length(); i++) {
				// Null entries in the array are skipped when building objects, so the list may end
				// up shorter than the array.
				if(ja.isNull(i)){
					continue;
				}
				method.invoke(list, new Object[]{Reflection.getVOFromJSONObject((JSONObject) ja.get(i), voClazz)});
			}
		}
	}
	
	private static String getMethodName(String name, String methodname){
		char [] chars = name.toCharArray();
		chars[0] -= 32;
		return methodname + String.valueOf(chars);
	}
}
