/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabase), with only what
 * the app reaches through greenDAO's EncryptedDatabase and SqlCipherEncryptedHelper. SQLCipher's native library
 * cannot load on this host, so every call is handed on to Android's own
 * android.database.sqlite.SQLiteDatabase: the data is NOT encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {

    /** Only the type is used: greenDAO passes null for it. */
    public interface CursorFactory {
    }

    /** A platform cursor seen as a SQLCipher cursor. */
    private static class PlatformCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        PlatformCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * SQLCipher loads its native library here; Android's SQLite needs nothing loaded.
     */
    public static void loadLibs(Context context) {
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new PlatformCursor(mDb.rawQuery(sql, selectionArgs));
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(mDb.compileStatement(sql));
    }

    @SuppressWarnings("deprecation")
    public boolean isDbLockedByCurrentThread() {
        return mDb.isDbLockedByCurrentThread();
    }
}
