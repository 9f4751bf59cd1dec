/*
 * Stand-in for the com.iaraby.db.helper library, which no registry here serves: copies the
 * bundled asset database to the app's database path once and opens it.
 */
package com.iaraby.db.helper;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper {

    private final Config config;

    public DatabaseHelper(Config config) {
        this.config = config;
    }

    /**
     * Copies the asset of the config's name to the database path when no file is there yet.
     */
    public void createDatabase() throws IOException {
        File file = config.context.getDatabasePath(config.name);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = config.context.getAssets().open(config.name);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Opens the copied database; like SQLiteOpenHelper's, the handle can write as well.
     */
    public SQLiteDatabase getReadableDatabase() {
        return SQLiteDatabase.openDatabase(config.context.getDatabasePath(config.name).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }
}
