/*
 * Checks ContactUtils.getSortLetter, and PinyinComparator on contacts whose name and letter are
 * both set. Each contact's letter comes from getSortLetter, as it would when building a contact
 * list, before the list is sorted.
 */
package com.neusoft.snap.utils;

import static org.junit.Assert.assertEquals;

import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.vo.ContactsInfoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The contact order rule: a name files under the upper-case first letter of its pinyin (Latin
 * names under their own first letter, anything else under "#"), letters sort A to Z, "#" goes
 * last, and names under one letter sort by the name itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinComparatorTest {

    @Test
    public void mixedNamesFileUnderTheirLetterWithHashLast() {
        assertEquals("Z", ContactUtils.getSortLetter("张三"));
        // A name whose pinyin starts with ü still files under L.
        assertEquals("L", ContactUtils.getSortLetter("吕布"));
        assertEquals("A", ContactUtils.getSortLetter("alice"));
        // A leading digit, a leading underscore and an empty name all file under "#".
        assertEquals("#", ContactUtils.getSortLetter("3号"));
        assertEquals("#", ContactUtils.getSortLetter("_x"));
        assertEquals("#", ContactUtils.getSortLetter(""));
    }

    @Test
    public void mixedNamesSortByLetterThenName() {
        List<ContactsInfoVO> contacts = new ArrayList<>();
        // Mixes Han names, Latin names in both cases, a name made of digits and an empty name.
        for (String name : new String[]{"张三", "007", "bob", "阿明", "Alice", "李四", "Bob", "", "欧阳锋"}) {
            ContactsInfoVO vo = new ContactsInfoVO();
            vo.setUserName(name);
            vo.setSortLetters(ContactUtils.getSortLetter(name));
            contacts.add(vo);
        }
        Collections.sort(contacts, new PinyinComparator());

        List<String> names = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        for (ContactsInfoVO vo : contacts) {
            names.add(vo.getUserName());
            letters.add(vo.getSortLetters());
        }
        // Alice and 阿明 share A, Bob and bob share B, and the digit-only name and the empty name
        // close the list under "#".
        assertEquals(Arrays.asList("A", "A", "B", "B", "L", "O", "Z", "#", "#"), letters);
        // Only the first seven entries are checked. Within a letter the order follows
        // String.compareTo: 'A' comes before '阿' and 'B' (66) before 'b' (98).
        assertEquals(Arrays.asList("Alice", "阿明", "Bob", "bob", "李四", "欧阳锋", "张三"), names.subList(0, 7));
    }

    @Test
    public void namesUnderHashSortByName() {
        List<ContactsInfoVO> contacts = new ArrayList<>();
        for (String name : new String[]{"1号", "3号"}) {
            ContactsInfoVO vo = new ContactsInfoVO();
            vo.setUserName(name);
            vo.setSortLetters(ContactUtils.getSortLetter(name));
            contacts.add(vo);
        }
        Collections.sort(contacts, new PinyinComparator());
        // Within "#", "1号" sorts before "3号".
        assertEquals("1号", contacts.get(0).getUserName());
    }
}
