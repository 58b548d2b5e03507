/*
 * Splits message text into plain, @name and #topic# segments, then turns them into StringItems
 * with offsets over the text as it will be displayed. toStringArrayList is a
 * character-by-character state machine whose state picks the separator set that closes the current
 * segment. toStringItems resolves name segments to display names and classifies each segment with
 * getStringType.
 */
package com.neusoft.snap.utils.textclick;

import java.util.ArrayList;
import java.util.List;

public class ParseString {

	public static char[] bdtopic ={' ','　'};
	public static char[] bdat = { ' ', '　', ',', '/', '<', '>', '?', ';',
			'\'', ':', '"', '[', ']', '{', '}', '|', '\\', '`', '~', '!',
			'$', '%', '^', '&', '*', '(', ')', '+', '-', '=', '。', '！',
			'‘', '’', '【', '】', '｛', '｝', '、', '，', '？', '：', '（', '）',
			'—', '“', '”', '×', '％', '￥', '＃', '＠', '．', '＇', '＂', '＼',
			'｜', '￣', '｀', '＄', '＾', '＆', '＊' };

	public static char[] bdbase = { ' ', '　', ',', '.', '/', '<', '>', '?',
			';', '\'', ':', '"', '[', ']', '{', '}', '|', '\\', '`', '~',
			'!', '$', '%', '^', '&', '*', '(', ')', '_', '+', '-', '=', '。',
			'！', '‘', '’', '【', '】', '｛', '｝', '、', '，', '？', '：', '（',
			'）', '—', '“', '”', '×', '％', '￥', '＃', '＠', '．', '＇', '＂',
			'＼', '｜', '￣', '｀', '＄', '＾', '＆', '＊' };

	/**
	 * 按分隔符、@和#将字符串切分为若干段，分隔符归入下一段的开头
	 * 
	 */
	public static List<String> toStringArrayList(final String str) {
		List<String> list = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		// State: plain text, inside an @name or inside a #topic. It picks which separator set
		// ends the current segment.
		int flag = StringType.NORMAL;
		char[] bd;
		// Trace: "hi @bob #t# y" gives "hi", " ", "@bob", " ", "#t#", "", " y". The space after a
		// closed topic flushes an empty segment.
		for(int i = 0 ; i< str.length(); i++){
			bd = new char[]{};
			if(StringType.NAME==flag){
				bd = bdat;
			}else if(StringType.TOPIC==flag){
				bd = bdtopic;
			}else if(StringType.NORMAL==flag){
				bd = bdbase;
			}
			if('@'==str.charAt(i)){
				if(sb.length()==0){
					sb.append(str.charAt(i));
					
				}else{
					list.add(sb.toString());
					sb.replace(0, sb.length(), "");
					sb.append(str.charAt(i));
					
				}
				flag = StringType.NAME;
			}else if('#'==str.charAt(i)){
				if(sb.length()==0 ){
					sb.append(str.charAt(i));
					flag = StringType.TOPIC;
				}else if(sb.length()==1 ){
					list.add(sb.toString());
					sb.replace(0, sb.length(), "");
					sb.append(str.charAt(i));
					flag = StringType.TOPIC;
				}else if(flag == StringType.TOPIC){
					sb.append(str.charAt(i));
					list.add(sb.toString());
					sb.replace(0, sb.length(), "");
					flag = StringType.NORMAL;
				}else{
					list.add(sb.toString());
					sb.replace(0, sb.length(), "");
					sb.append(str.charAt(i));
					flag = StringType.TOPIC;
				}
			}else if(charInChars(str.charAt(i),bd)){
				list.add(sb.toString());
				sb.replace(0, sb.length(), "");
				sb.append(str.charAt(i));
				flag = StringType.NORMAL;
			}else{
				sb.append(str.charAt(i));
			}
		}
		if(sb.length()!=0){
			list.add(sb.toString());
		}
		
		return list;
	}

	/**
	 * 判断某一char是否在数组中
	 * @param c
	 * @param array
	 * @return  boolean
	 */
	public static boolean charInChars(char c,char[]array){
		boolean flag = false;
		for(char t: array){
			if(t == c){
				flag = true;
				break;
			}
		}
		return flag;
	}
	/**
	 * 解析List<String>中得每一个String，将其中的@userid类及#topic#类的字符串封装为StringItem类的实例
	 * @return List<StringItem>
	 */
	public static List<StringItem> toStringItems(final String str) {
		List<StringItem> list = new ArrayList<StringItem>();
		StringItem si;
		List<String> listt = toStringArrayList(str);
		int start = 0;
		int end = 0;
		for(String st : listt){
			si = new StringItem();
			if(StringType.NAME == getStringType(st)){
				si.setContent(GetName.getName(st));
				si.setNameid(GetName.getId(st));
				// 最后一个centent的结束位置
				end = GetName.getName(st).length()+start - 1;
			}else{  
				si.setContent(st); 
				si.setTopic(GetTopic.getTopic(st));
				end = st.length() + start -1;
			}
			si.setStart(start);
			// 下一个content开始的位置
			start = end + 1;
			si.setEnd(end);
			si.setType(getStringType(st));
			// A name whose id has no stored name is shown as typed and marked NORMAL, so it gets
			// no click span.
			si.setType(StringType.NAME== getStringType(st) && GetName.getName(st).equals("@" +GetName.getId(st))?StringType.NORMAL:getStringType(st));
			list.add(si);
		}
		return list;
	}

	/**
	 * 辨别str类型
	 * @param str
	 * @return
	 */
	public static int getStringType(final String str){
		// A lone "@" stays NORMAL. A topic needs at least three characters and a closing '#', so
		// "#t" is NORMAL.
		int t = StringType.NORMAL;
		if(str == null || str.length()==0){
			t = StringType.NORMAL;
		}else if(str.charAt(0)=='@' && str.length()>1){
			t = StringType.NAME;
		}else if(str.charAt(0)=='#'&& str.length()>2){
			if(str.charAt(str.length()-1) == '#'){
				t = StringType.TOPIC;
			}
		}
		return t;
	}

	
}
