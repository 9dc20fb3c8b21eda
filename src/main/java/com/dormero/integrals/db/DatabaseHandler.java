/*
 * Keeps a single table of function strings in a SQLite database and returns those matching a LIKE
 * pattern. SQLiteOpenHelper calls onCreate the first time the database is opened, which makes the
 * table and seeds the starter list. read opens the database on demand, so no setup call is needed
 * before it.
 */
package com.dormero.integrals.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database of functions that the keyboard's text field offers as suggestions; it is
 * created with its table and the starter functions on first use.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops the table, losing
     * every stored function before reseeding.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "integrals.db";
    private static final String TABLE_FUNCTIONS = "functions";
    private static final String KEY_FUNCTION = "function";

    private static final String[] STARTER_FUNCTIONS = {
            "sin(x)", "cos(x)", "tan(x)", "1/(x^2+1)", "x^2", "sqrt(x)", "exp(-x^2)", "log(x)",
            "5", "1/2", "sin(3)", "pi"};

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE column makes a duplicate insert fail, and db.insert reports that with -1
        // rather than throwing. The AUTOINCREMENT id records storage order, which read sorts by.
        db.execSQL("CREATE TABLE " + TABLE_FUNCTIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_FUNCTION + " TEXT NOT NULL UNIQUE)");
        for (String function : STARTER_FUNCTIONS) {
            ContentValues values = new ContentValues();
            values.put(KEY_FUNCTION, function);
            db.insert(TABLE_FUNCTIONS, null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FUNCTIONS);
        onCreate(db);
    }

    /** The stored functions that match the LIKE pattern, in the order they were stored. */
    public List<String> read(String pattern) {
        List<String> functions = new ArrayList<String>();
        // The pattern is a bound argument, while % and _ still act as LIKE wildcards: "sin%" gives
        // "sin(x)" then "sin(3)" in seed order, and "%" gives every row.
        Cursor cursor = getReadableDatabase().query(TABLE_FUNCTIONS, new String[]{KEY_FUNCTION},
                KEY_FUNCTION + " LIKE ?", new String[]{pattern}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                functions.add(cursor.getString(0));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return functions;
    }
}
