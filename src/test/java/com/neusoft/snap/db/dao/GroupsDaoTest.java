/*
 * Adds one group, g1 named "读书会", through GroupsDao and reads all groups twice. The list from
 * getmAdminGroups must then hold exactly one entry, so a repeated getAllGroups must not add the
 * same group again.
 */
package com.neusoft.snap.db.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading the groups again sorts each of them once. */
@RunWith(RobolectricTestRunner.class)
public class GroupsDaoTest {

    @Test
    public void aSecondReadListsEachGroupOnce() {
        GroupsDao dao = new GroupsDao(RuntimeEnvironment.getApplication());
        dao.add("true", "", "zhangsan", "", "", "g1", "", "true", "读书会", "");

        dao.getAllGroups();
        dao.getAllGroups();
        assertEquals(1, dao.getmAdminGroups().size());
    }
}
