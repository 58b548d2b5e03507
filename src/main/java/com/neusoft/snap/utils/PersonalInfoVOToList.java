/*
 * Turns a PersonalInfoVO into an ordered list of one-entry maps for display, each keyed by a label
 * and holding the field's value as text. personalInfoVOToList walks the items array and reads each
 * field through getValue. getValue builds the getter name with getMethodName, calls that getter by
 * reflection, and formats the two date fields with longToString. setValue is the write side: it
 * finds a setter taking one String in the same way and calls it.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.vo.PersonalInfoVO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalInfoVOToList {
	public static final String longitem_birthday = "birthday";
	public static final String longitem_joinTime = "joinTime";
	/**
	 * items and itemschinese are parallel arrays, so the label at index i names the field at index
	 * i and both must keep the same length and order.
	 */
	public static final String[] items = {"userName", "gender", "dept", "pos", "hometown",
		"email", "mobilephone", "birthday", "joinTime", "introduce", "speciality", "hobbies" };
	
	public static final String[] itemschinese = {"姓名", "性别", "部门", "职位", "家乡",
		"Email", "电话", "出生日期", "入职日期", "自我介绍", "业务特长", "兴趣爱好" };
	
	public static final String GET = "get";
	public static final String SET = "set";
	
	public static List<Map<String, String>> personalInfoVOToList(PersonalInfoVO personalInfoVO){
		List<Map<String, String>> maplist = new ArrayList<Map<String, String>>();
		Map<String, String> maptemp; 
		for (int i = 0; i < items.length ; i++) {
			maptemp = new HashMap<String, String>();
			// A getter returning the text "null" becomes an empty string, but a null result from
			// getValue, such as after a reflection failure, is stored as null because
			// "null".equals(null) is false.
			maptemp.put(itemschinese[i], "null".equals(getValue(items[i], personalInfoVO)) ? "" : getValue(items[i], personalInfoVO));
			maplist.add(maptemp);
		}
		return maplist;
	}
	
	public static String getValue(String key, PersonalInfoVO personalInfoVO){
		Class<PersonalInfoVO> clazz = (Class<PersonalInfoVO>) personalInfoVO.getClass();
		String returnvalue = null;
		try {
			Method method = clazz.getDeclaredMethod(getMethodName(key, GET));
			// For birthday and joinTime the getter's String holds epoch milliseconds, which are
			// parsed to a long and shown as a date; other keys return the getter's String as is.
			// Reflection errors are printed and leave the result null.
			returnvalue = longitem_birthday.equals(key) || longitem_joinTime.equals(key) 
					? longToString(Long.parseLong((String) method.invoke(personalInfoVO))) : ((String) method.invoke(personalInfoVO));
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return returnvalue;
	}
	
	public static void setValue(String key, String value,PersonalInfoVO personalInfoVO){
		Class<PersonalInfoVO> clazz = (Class<PersonalInfoVO>) personalInfoVO.getClass();
		try {
			Method method = clazz.getDeclaredMethod(getMethodName(key, SET), String.class);
			method.invoke(personalInfoVO, value);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public static String getMethodName(String name, String methodname){
		char [] chars = name.toCharArray();
		// Subtracting 32 upper-cases an ASCII lowercase first letter, so "userName" becomes 'U'
		// and then "getUserName". The name must be non-empty and start with a lowercase letter.
		chars[0] -= 32;
		return methodname + String.valueOf(chars);
	}
	
	public static String longToString(long time){
		// Formats in the default time zone, so 0 gives "1970-01-01" only where that zone is at or
		// east of UTC.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		return dateformat.format(new Date(time));
		
	}
}
