/*
 * Stores score records in one SQLite table, with one row per combination of login, game mode,
 * level file name, brand and model. Every single-record operation finds that row through
 * querySpecificRecord. setScoreLocal updates the row if it exists and inserts one otherwise, while
 * markScoreAsPublished rewrites only its origin to Record.REMOTE. getAllScoresLocal rebuilds
 * Record objects for one login and resolves level names through the session's content manager. All
 * four operations hold the instance lock, so calls on the same DBManager never overlap.
 */
package com.jalrero.race2d.platform.recorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.player.Record;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;

import java.util.LinkedList;
import java.util.List;

class DBManager {

    private static final String TABLE_NAME = "records";

    private DBHelper dbHelper;

    DBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Returns the stored origin, time and score for the record's key, or null if no row matches;
     * the other fields are copied from the argument, not read back from the row.
     */
    synchronized Record getScoreLocal(Record record) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                "origin",
                "time",
                "score"
        };

        Cursor cursor = querySpecificRecord(db, projection, record);
        if (cursor == null) {
            return null;
        }

        Record result = null;
        String origin;
        float time;
        int score;
        // Only the first match is read; the schema does not enforce unique keys, but setScoreLocal
        // keeps at most one row per key by updating before it inserts.
        if (cursor.moveToFirst()) {
            origin = cursor.getString(cursor.getColumnIndex("origin"));
            time = cursor.getFloat(cursor.getColumnIndex("time"));
            score = cursor.getInt(cursor.getColumnIndex("score"));
            result = new Record(origin, record.getLevel(), time,
                    record.getGameMode(), record.getBrand(), record.getModel())
                    .withScore(score).withLogin(record.getLogin());
        }

        cursor.close();

        return result;
    }

    /**
     * Upsert: the lookup asks only for id, then the first matching row is overwritten with every
     * column, or a new row is inserted if none matches.
     */
    synchronized void setScoreLocal(Record record) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] projectionIds = {"id"};

        Cursor cursor = querySpecificRecord(db, projectionIds, record);
        if (cursor == null) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        // Every column is written, so an update also sets origin back to the record's own value;
        // for example, it undoes an earlier mark as remote.
        contentValues.put("origin", record.getOrigin());
        contentValues.put("login", record.getLogin());
        // Game mode, level and brand are stored by name so that getAllScoresLocal can map them
        // back.
        contentValues.put("mode", record.getGameMode().getName());
        contentValues.put("level", record.getLevel().getFileName());
        contentValues.put("brand", record.getBrand().getName());
        contentValues.put("model", record.getModel());
        contentValues.put("time", record.getTime());
        contentValues.put("score", record.getScore());

        int id;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            db.update(TABLE_NAME, contentValues, "id = ?",
                    new String[]{Integer.toString(id)});
        } else {
            db.insert(TABLE_NAME, null, contentValues);
        }

        cursor.close();
    }

    /**
     * Changes only the origin of the matching row; if no row exists, nothing is written.
     */
    synchronized void markScoreAsPublished(Record record) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] projectionIds = {"id"};
        Cursor cursor = querySpecificRecord(db, projectionIds, record);

        if (cursor != null) {
            int id;
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("id"));

                ContentValues contentValues = new ContentValues();
                contentValues.put("origin", Record.REMOTE);
                db.update(TABLE_NAME, contentValues, "id = ?",
                        new String[]{Integer.toString(id)});
            }

            cursor.close();
        }
    }

    /**
     * Returns every row stored for the login, in no set order because the query has no ORDER BY,
     * or an empty list if there are none.
     */
    List<Record> getAllScoresLocal(String login) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] projection = {
                    "origin",
                    "mode", "level", "brand", "model",
                    "time", "score"
            };

            Cursor cursor = queryRecordsByLogin(db, projection, login);

            List<Record> result = new LinkedList<>();
            String origin, mode, level, brand, model;
            float time;
            int score;

            if (cursor != null) {
                // The cursor starts before the first row, so moveToNext visits every row, the
                // first one included.
                while (cursor.moveToNext()) {
                    origin = cursor.getString(cursor.getColumnIndex("origin"));
                    mode = cursor.getString(cursor.getColumnIndex("mode"));
                    level = cursor.getString(cursor.getColumnIndex("level"));
                    brand = cursor.getString(cursor.getColumnIndex("brand"));
                    model = cursor.getString(cursor.getColumnIndex("model"));
                    time = cursor.getFloat(cursor.getColumnIndex("time"));
                    score = cursor.getInt(cursor.getColumnIndex("score"));

                    // Rows store only names, so the level becomes an empty instance looked up by
                    // its id, mode and brand are resolved with fromName, and the login comes from
                    // the argument.
                    result.add(new Record(origin, Session.contentManager().getLevelEmptyInstanceFromId(level), time,
                            GameMode.fromName(mode), Brand.fromName(brand), model)
                            .withLogin(login).withScore(score)
                    );
                }

                cursor.close();
            }

            return result;
        }
    }

    /**
     * Matches on the five key columns only; time, score and origin are not part of the key. Values
     * are passed as bound arguments, so names containing quotes need no escaping.
     */
    private Cursor querySpecificRecord(SQLiteDatabase db, String[] projection, Record record) {
        return db.query(
                TABLE_NAME,
                projection,
                "login = ? AND " +
                        "mode = ? AND level = ? AND " +
                        "brand = ? AND model = ?",
                new String[]{
                        record.getLogin(),
                        record.getGameMode().getName(), record.getLevel().getFileName(),
                        record.getBrand().getName(), record.getModel()
                },
                null, null, null
        );
    }

    private Cursor queryRecordsByLogin(SQLiteDatabase db, String[] projection, String login) {
        return db.query(
                TABLE_NAME,
                projection,
                "login = ?",
                new String[]{login},
                null, null, null
        );
    }

    /**
     * Creates the records table; the app's package name (DATABASE_NAME) doubles as the database
     * file name.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        static final String DATABASE_NAME = "com.jalrero.race2d";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
         */
        static final int DATABASE_VERSION = 1;

        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps no data: the table and every stored score are dropped and the table
            // is recreated empty.
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }

        /**
         * The id column is the autoincrement key that update and mark use; the key columns have no
         * unique constraint, so keeping them unique is left to setScoreLocal.
         */
        private static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "origin TEXT," +
                        "login TEXT," +
                        "mode TEXT," +
                        "level TEXT," +
                        "brand TEXT," +
                        "model TEXT," +
                        "time REAL," +
                        "score INTEGER" +
                        ")";

        private static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

    }

}
