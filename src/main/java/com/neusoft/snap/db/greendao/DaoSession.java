/*
 * Builds one session's set of four DAOs from the configs registered by DaoMaster. For each DAO it
 * clones the shared config, sets that clone's identity scope, and only then constructs the DAO on
 * it. Each DAO is then registered under its entity class, so the session's generic entity methods
 * can find the matching DAO. clear() empties the per-session caches that these steps set up.
 */
package com.neusoft.snap.db.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;

/**
 * Holds the DAO instances of one session, each with its own copy of the DaoConfig.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig contactsInfoVODaoConfig;
    private final DaoConfig messageVODaoConfig;
    private final DaoConfig recentChatVODaoConfig;
    private final DaoConfig uploadTaskVODaoConfig;

    private final ContactsInfoVODao contactsInfoVODao;
    private final MessageVODao messageVODao;
    private final RecentChatVODao recentChatVODao;
    private final UploadTaskVODao uploadTaskVODao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope separate from every other session built
        // from the same map. get returns null, and clone then throws, if DaoMaster never
        // registered this DAO class.
        contactsInfoVODaoConfig = daoConfigMap.get(ContactsInfoVODao.class).clone();
        // The scope type chosen by the caller, such as Session from DaoMaster.newSession(),
        // decides how this config caches entities.
        contactsInfoVODaoConfig.initIdentityScope(type);

        messageVODaoConfig = daoConfigMap.get(MessageVODao.class).clone();
        messageVODaoConfig.initIdentityScope(type);

        recentChatVODaoConfig = daoConfigMap.get(RecentChatVODao.class).clone();
        recentChatVODaoConfig.initIdentityScope(type);

        uploadTaskVODaoConfig = daoConfigMap.get(UploadTaskVODao.class).clone();
        uploadTaskVODaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config's identity scope is set, so it starts with that
        // scope.
        contactsInfoVODao = new ContactsInfoVODao(contactsInfoVODaoConfig, this);
        messageVODao = new MessageVODao(messageVODaoConfig, this);
        recentChatVODao = new RecentChatVODao(recentChatVODaoConfig, this);
        uploadTaskVODao = new UploadTaskVODao(uploadTaskVODaoConfig, this);

        // Keys are entity classes rather than DAO classes: the superclass's generic methods look
        // up the DAO from the class of the entity they receive.
        registerDao(ContactsInfoVO.class, contactsInfoVODao);
        registerDao(MessageVO.class, messageVODao);
        registerDao(RecentChatVO.class, recentChatVODao);
        registerDao(UploadTaskVO.class, uploadTaskVODao);
    }

    /**
     * Empties only the in-memory identity scopes; database rows are untouched, and later loads
     * rebuild entities from cursors.
     */
    public void clear() {
        contactsInfoVODaoConfig.clearIdentityScope();
        messageVODaoConfig.clearIdentityScope();
        recentChatVODaoConfig.clearIdentityScope();
        uploadTaskVODaoConfig.clearIdentityScope();
    }

    public ContactsInfoVODao getContactsInfoVODao() {
        return contactsInfoVODao;
    }

    public MessageVODao getMessageVODao() {
        return messageVODao;
    }

    public RecentChatVODao getRecentChatVODao() {
        return recentChatVODao;
    }

    public UploadTaskVODao getUploadTaskVODao() {
        return uploadTaskVODao;
    }
}
