package ir.lormevel.resaleh_a_db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Database file named DB_NAME in a "resaleh" folder under external Android/data/<package>.
 * PACKAGE_NAME must be set through SetPackageName before any path is built, or the path contains
 * "null".
 */
public class DB extends SQLiteOpenHelper {
    public static final String DIR_SDCARD = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    public static final String DIR_DATABASE = DIR_SDCARD
            + "/Android/data/";
    /**
     * Static, so every DB instance shares it and the last SetPackageName call wins.
     */
    public static String PACKAGE_NAME;
    private static String DB_NAME = "temp";
    public boolean flag = false;
    private final Context myContext;

    public DB(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    /**
     * Copies the bundled asset of the same name to that path in 1024-byte chunks. The target
     * folder must already exist, because FileOutputStream does not create directories. A failed
     * copy deletes the partial file, so the next start copies again.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = DIR_DATABASE + PACKAGE_NAME + "/resaleh/"
                + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e("Copy", e.toString());
            myOutput.close();
            myInput.close();
            new File(outFileName).delete();
            throw e;
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * The file counts as present only if it opens read-write. Any open failure counts as missing
     * and leads to a copy.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DIR_DATABASE + PACKAGE_NAME + "/resaleh/" + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

        } catch (SQLiteException e) {
            Log.e("asdf", "checkDataBase-->" + e.toString());
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        return db;
    }

    /**
     * Copies only when no openable file exists, so an existing file is never overwritten. A copy
     * failure surfaces as an Error, not as the declared IOException.
     */
    public void CreateandOpenDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist)
        {
            try {
                copyDataBase();

            } catch (IOException e) {
                throw new Error("Error copying database -->\t" + e.toString());
            }

        }
    }

    /**
     * openOrCreateDatabase creates an empty file when none exists. Run CreateandOpenDataBase first
     * to get the bundled contents.
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        String myPath = DIR_DATABASE + PACKAGE_NAME + "/resaleh/" + DB_NAME;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myPath, null);
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void SetPackageName(String packagename) {
        PACKAGE_NAME = packagename;
    }

    /**
     * Makes the "resaleh" folder that copyDataBase writes into.
     */
    public void CreateFile() {
        new File(DIR_DATABASE + PACKAGE_NAME + "/resaleh").mkdirs();
    }

}
