package com.cyvatix.heartrate.data;

import android.util.Log;

import com.cyvatix.heartrate.MyApplication;

import java.util.List;

/**
 * Saves, changes, removes and lists the measurements through the application's DaoSession.
 * Each write reports whether it went through instead of throwing.
 */
public class HeartDaoUtil {
    private static final String TAG = "HeartDaoUtil";
    /**
     * Created lazily under the class lock; it holds no state of its own.
     */
    private static HeartDaoUtil mInstance;

    private HeartDaoUtil() {
    }

    public static synchronized HeartDaoUtil getInstance() {
        if (mInstance == null) {
            mInstance = new HeartDaoUtil();
        }
        return mInstance;
    }

    // Read from the application each time, so a reopened database is always the one used.
    private HeartDao getDao() {
        return MyApplication.getInstances().getDaoSession().getHeartDao();
    }

    /** Inserts a new row; the entity gets its id. */
    public boolean insertHeart(Heart heart) {
        try {
            // greenDAO returns the new row id, and -1 is treated as failure.
            return getDao().insert(heart) != -1;
        } catch (Exception e) {
            Log.e(TAG, "insertHeart", e);
            return false;
        }
    }

    /** Deletes the row with the entity's id. */
    public boolean deleteHeart(Heart heart) {
        try {
            // Any exception, such as one for an entity without an id, is logged and reported as
            // false.
            getDao().delete(heart);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteHeart", e);
            return false;
        }
    }

    /** Writes every field of the entity to the row with its id. */
    public boolean updateHeart(Heart heart) {
        try {
            getDao().update(heart);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "updateHeart", e);
            return false;
        }
    }

    /** All measurements, newest first. */
    public List<Heart> queryAllHeart() {
        // Id breaks ties between equal times, so the order is stable. SQLite sorts rows with a
        // null time last in descending order.
        return getDao().queryBuilder()
                .orderDesc(HeartDao.Properties.Time, HeartDao.Properties.Id)
                .list();
    }
}
