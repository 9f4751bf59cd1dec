/*
 * Stand-in for the com.iaraby.db.helper library, which no registry here serves: it names the
 * bundled database that DatabaseHelper copies out and opens.
 */
package com.iaraby.db.helper;

import android.content.Context;

public class Config {

    final String name;
    final Context context;

    /**
     * name is both the asset and the database file; the version is taken but not used here.
     */
    public Config(String name, int version, Context context) {
        this.name = name;
        this.context = context;
    }
}
