package com.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's one SQLite database. Callers create it, open it, run their statements through query
 * and close it again.
 */
public class DatabaseController {

    private static final String DATABASE_NAME = "kannadatransl.db";
    private static DatabaseController instance;

    private final Context context;
    private SQLiteDatabase database;

    private DatabaseController(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so two threads asking at once still share a single instance.
     */
    public static synchronized DatabaseController getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, since the one instance outlives
            // whichever activity first asks for it.
            instance = new DatabaseController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Creates the database file with its tables when they are missing: TR_List for the saved
     * texts, and TR_englist and TR_malist for the words and their suggestions, which the first
     * lookup reads before any word is saved.
     */
    public void createDatabase() throws IOException {
        // The tables are made on an open connection, so this opens first; it also leaves the
        // database open for the caller.
        openDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS TR_List ( Id text , Name text , Value text )");
        database.execSQL("CREATE TABLE IF NOT EXISTS TR_englist ( Id text , val text )");
        database.execSQL("CREATE TABLE IF NOT EXISTS TR_malist ( fid text , malword text )");
        // Looked up by word id, a word's suggestions come back in the order they were saved.
        database.execSQL("CREATE INDEX IF NOT EXISTS TR_malist_fid ON TR_malist ( fid )");
    }

    public void openDatabase() {
        // close() leaves the field set, so a closed connection is reopened here rather than
        // reused.
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
    }

    /**
     * Runs one statement. A select answers its rows, each as the texts of its columns; any other
     * statement answers no rows. A bad statement throws.
     */
    public ArrayList<ArrayList<String>> query(String sql, String[] args) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        // The kind of statement is read from its first word only, trimmed and in any case; only a
        // select reads rows.
        if (!sql.trim().toLowerCase().startsWith("select")) {
            // execSQL with bind arguments refuses null, so no arguments are passed as an empty
            // array.
            database.execSQL(sql, args == null ? new String[0] : args);
            return rows;
        }
        Cursor cursor = database.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                ArrayList<String> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A NULL column comes back as null in the row.
                    row.add(cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return rows;
    }

    /**
     * Whether both suggestion tables, TR_englist and TR_malist, exist.
     */
    public boolean tablesExist() {
        // Table names are unique in sqlite_master, so 2 rows means both tables exist, and 1 or 0
        // means not.
        return query("select name from sqlite_master where type = 'table' and name in (?, ?)",
                new String[] {"TR_englist", "TR_malist"}).size() == 2;
    }

    public void close() {
        database.close();
    }
}
