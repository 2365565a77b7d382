/*
 * Maps TR_List rows to immutable objects: loadAll makes sure the tables exist, opens the shared
 * DatabaseController, reads every row oldest first into a SavedItem and closes the connection
 * again, so each call opens and closes the database itself.
 */
package com.model;

import android.content.Context;
import android.util.Log;

import com.database.DatabaseController;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A saved text: a row of TR_List.
 */
public class SavedItem {

    private final String id;
    private final String name;
    private final String value;

    private SavedItem(String id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    /**
     * @return the TR_List rows, in the order they were saved
     */
    public static ArrayList<SavedItem> loadAll(Context context) {
        DatabaseController controller = DatabaseController.getInstance( context );
        try {
            // Creating the tables first lets the select below find TR_List even on a new database;
            // an IOException is only logged and reading goes on.
            controller.createDatabase();
        }
        catch (IOException ioe) {
            Log.i( "*** select ", ioe.getMessage() );
        }
        controller.openDatabase();
        ArrayList<SavedItem> items = new ArrayList<>();
        for (ArrayList<String> row : controller.query("select Id, Name, Value FROM TR_List order by rowid", null)) {
            items.add(new SavedItem(row.get(0), row.get(1), row.get(2)));
        }
        controller.close();
        return items;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
