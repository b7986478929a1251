/*
 * Maps Heart objects to rows of the HEART table and back for greenDAO's AbstractDao, which calls
 * these hooks when it writes, reads or keys an entity. Columns keep one fixed order everywhere:
 * the CREATE TABLE text, the Properties ordinals, the bind indexes (ordinal plus one) and the
 * cursor offsets (base offset plus ordinal). A column that is added or moved must change in all
 * four places together, or values land in the wrong fields.
 */
package com.cyvatix.heartrate.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HEART", in the form greenDAO's generator writes for {@link Heart}.
 */
public class HeartDao extends AbstractDao<Heart, Long> {

    public static final String TABLENAME = "HEART";

    /**
     * Properties of entity Heart.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column's ordinal, the same one readEntity adds to the cursor
         * offset; only Id is the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, Long.class, "time", false, "TIME");
        public final static Property State = new Property(2, int.class, "state", false, "STATE");
        public final static Property Rate = new Property(3, String.class, "rate", false, "RATE");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property Line = new Property(5, String.class, "line", false, "LINE");
    }

    public HeartDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of failing
        // with an SQL error; dropTable's ifExists works the same way.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so it is SQLite's rowid and gets a fresh value when
        // inserted as NULL; STATE alone is NOT NULL because it is a primitive int.
        db.execSQL("CREATE TABLE " + constraint + "\"HEART\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIME\" INTEGER," + // 1: time
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"RATE\" TEXT," + // 3: rate
                "\"TEXT\" TEXT," + // 4: text
                "\"LINE\" TEXT);"); // 5: line
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEART\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Heart entity) {
        // Clearing first makes each field skipped below go in as NULL, rather than keep a value
        // bound in an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so an insert lets SQLite pick the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }
        stmt.bindLong(3, entity.getState());

        String rate = entity.getRate();
        if (rate != null) {
            stmt.bindString(4, rate);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }

        String line = entity.getLine();
        if (line != null) {
            stmt.bindString(6, line);
        }
    }

    /**
     * Same bindings as the method above, for a raw Android statement; the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Heart entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }
        stmt.bindLong(3, entity.getState());

        String rate = entity.getRate();
        if (rate != null) {
            stmt.bindString(4, rate);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }

        String line = entity.getLine();
        if (line != null) {
            stmt.bindString(6, line);
        }
    }

    /**
     * The key is column 0 of the row that starts at offset; a NULL there reads as null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Heart readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which matches the column order; state has no
        // NULL check since its column is NOT NULL.
        Heart entity = new Heart( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // time
            cursor.getInt(offset + 2), // state
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // line
        );
        return entity;
    }

    /**
     * Same reading as above, but overwriting every field of the given entity instead of building a
     * new one.
     */
    @Override
    public void readEntity(Cursor cursor, Heart entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setState(cursor.getInt(offset + 2));
        entity.setRate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLine(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Heart entity, long rowId) {
        // Because _id is the rowid, the new row id is the entity's key, and setting it lets a
        // later update or delete find the row; if the largest id ever used is 41, the insert gives
        // 42.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for a Heart not yet inserted.
     */
    @Override
    public Long getKey(Heart entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Heart entity) {
        return entity.getId() != null;
    }

    /**
     * True lets AbstractDao update existing rows by key, which HeartDaoUtil.updateHeart uses.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
