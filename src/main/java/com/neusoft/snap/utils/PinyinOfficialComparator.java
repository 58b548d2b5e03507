/*
 * Orders official accounts by sort letter, placing "@" first and "#" last, and compares names when
 * the letters match. The equality test runs first, so two "@" entries or two "#" entries are
 * ordered by name.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.vo.OfficialAccountsVO;

import java.util.Comparator;

public class PinyinOfficialComparator implements Comparator<OfficialAccountsVO> {

	@Override
	public int compare(OfficialAccountsVO info1, OfficialAccountsVO info2) {
		if (info1.getSortLetters().equals(info2.getSortLetters())) {
			return info1.getName().compareTo(info2.getName());
		} else if (info1.getSortLetters().equals("@")
				|| info2.getSortLetters().equals("#")) {
			return -1;
		} else if (info1.getSortLetters().equals("#") || info2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return info1.getSortLetters().compareTo(info2.getSortLetters()) == 0 ? (info1.getName().compareTo(info2.getName())) : (info1.getSortLetters().compareTo(info2.getSortLetters()));
		}
	}

}
