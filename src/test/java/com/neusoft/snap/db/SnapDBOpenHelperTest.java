package com.neusoft.snap.db;

import static org.junit.Assert.assertEquals;

import com.neusoft.snap.db.greendao.DaoMaster;
import com.neusoft.snap.db.greendao.MessageVODao;
import com.neusoft.snap.vo.MessageVO;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Raising the schema version rebuilds the tables through MigrationHelper and keeps their rows. */
@RunWith(RobolectricTestRunner.class)
public class SnapDBOpenHelperTest {

    @Test
    public void upgradeKeepsStoredMessages() {
        SnapDBOpenHelper helper = new SnapDBOpenHelper(RuntimeEnvironment.getApplication(), "upgrade-test.db");
        Database db = helper.getWritableDb();
        MessageVO message = new MessageVO();
        message.setMid("m1");
        message.setBothId("me_peer");
        message.setMsgType("user");
        message.setBody("{\"id\":\"m1\"}");
        new DaoMaster(db).newSession().getMessageVODao().insert(message);

        helper.onUpgrade(db, DaoMaster.SCHEMA_VERSION, DaoMaster.SCHEMA_VERSION + 1);

        List<MessageVO> kept = new DaoMaster(db).newSession().getMessageVODao().queryBuilder()
                .where(MessageVODao.Properties.BothId.eq("me_peer")).list();
        assertEquals(1, kept.size());
        assertEquals("m1", kept.get(0).getMid());
        assertEquals("{\"id\":\"m1\"}", kept.get(0).getBody());
        helper.close();
    }
}
