/*
 * Builds a per-session HeartDao from the master's shared config and registers it for Heart, so
 * session-level calls for Heart entities reach it.
 */
package com.cyvatix.heartrate.data;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of {@link Heart} for one session, in greenDAO's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final HeartDao heartDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope off the master's shared config. The get
        // assumes HeartDao was registered by DaoMaster.
        DaoConfig heartDaoConfig = daoConfigMap.get(HeartDao.class).clone();
        heartDaoConfig.initIdentityScope(type);

        heartDao = new HeartDao(heartDaoConfig, this);

        registerDao(Heart.class, heartDao);
    }

    public HeartDao getHeartDao() {
        return heartDao;
    }

}
