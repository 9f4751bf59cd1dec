package ir.lormevel.resaleh;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context serves the reader's pages through getContext().
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
