/*
 * Orders contacts by their sort letter, placing "@" before every other letter and "#" after, and
 * breaks ties between equal letters by user name. For example, "@" against "A" returns -1 and "#"
 * against "Z" returns 1.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.Comparator;

/**
 * 
 * 拼音比较器
 * 
 *
 */
public class PinyinComparator implements Comparator<ContactsInfoVO> {
	
	@Override
	public int compare(ContactsInfoVO info1, ContactsInfoVO info2) {
		if (!info1.getSortLetters().equals(info2.getSortLetters()) && (info1.getSortLetters().equals("@")
				|| info2.getSortLetters().equals("#"))) {
			return -1;
		} else if (!info1.getSortLetters().equals(info2.getSortLetters()) && (info1.getSortLetters().equals("#") || info2.getSortLetters().equals("@"))) {
			return 1;
		} else {
			return info1.getSortLetters().compareTo(info2.getSortLetters()) == 0 ? (info1.getUserName().compareTo(info2.getUserName())) : (info1.getSortLetters().compareTo(info2.getSortLetters()));
		}
	}
}
