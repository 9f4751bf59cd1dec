/*
 * Runs a text search over the WebSite_CategoryDB22 table and lists the hits. onCreate applies the
 * saved theme background, opens the database through DatabaseHelper, and wires up the radio panel
 * toggle and the search button; a radio group picks normal, AND or OR matching. Releasing the
 * button with at least two characters typed hides the keyboard and starts AsyncSearch. Its
 * background step calls createList, which builds a LIKE query, reads each row and looks up the
 * row's parent title as the subject. The finished list goes to the light or dark adapter by the
 * same theme setting, and the result count is shown with digits converted by GetFarsiNumber.
 */
package ir.lormevel.resaleh.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iaraby.db.helper.Config;
import com.iaraby.db.helper.DatabaseHelper;

import ir.lormevel.resaleh.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StartActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
    public static String PACKAGE_NAME;
    public SQLiteDatabase sql;
    public Cursor cursor;
    public Cursor cursor_id;
    public ArrayAdapter adapter;
    EditText editText;
    TextView tv;
    Config config;
    ImageView imgRadio;
    RelativeLayout layoutRadio;
    /**
     * 0 while the radio panel is hidden and 1 while it shows; the imgRadio click handler reads and
     * flips it.
     */
    int layoutVisible = 0;

    Animation slide_in_bottom;
    /**
     * Search mode, starting as normal matching; onCheckedChanged updates it and createList
     * branches on it.
     */
    int RadioID = R.id.rbNormal;
    RadioGroup radioGroup;
    Context context;
    RecyclerView recList;
    /**
     * Reset and filled by createList on the background thread, then read in onPostExecute for the
     * count label.
     */
    int resultCount = 0;
    String searchText = "";
    RelativeLayout rlBack;
    DatabaseHelper dbHelper;
    SharedPreferences shp;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only theme values 0 and 1 set a background; any other value keeps the layout's own.
        if (shp.getInt("setting_theme", 0) == 0) {
            rlBack.setBackground(getResources().getDrawable(R.drawable.backrepeat));
        } else if (shp.getInt("setting_theme", 0) == 1) {
            rlBack.setBackground(getResources().getDrawable(R.drawable.backrepeat_dark));
        }
/** Database helper */
        context = getApplicationContext();
        config = new Config("temp", 2, this);
        dbHelper = new DatabaseHelper(config);

        // A failed createDatabase is only logged, and getReadableDatabase is still called after
        // it.
        try {
            dbHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sql = dbHelper.getReadableDatabase();
/** Database helper */

        editText = (EditText) findViewById(R.id.search);
        imgRadio = (ImageView) findViewById(R.id.imgRadio);
        slide_in_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
        imgRadio.startAnimation(slide_in_bottom);
        layoutRadio = (RelativeLayout) findViewById(R.id.LayoutRadio);

        // Each tap flips the panel: showing it swaps in the close icon and stops the icon's
        // slide_in_bottom animation, and hiding it restores the open icon and restarts that
        // animation.
        imgRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutVisible == 0) {
                    layoutRadio.setVisibility(View.VISIBLE);
                    Animation open_radio_layout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_radio_layout);
                    layoutRadio.startAnimation(open_radio_layout);

                    layoutVisible = 1;
                    imgRadio.setImageResource(R.drawable.close_search);
                    imgRadio.clearAnimation();
                } else if (layoutVisible == 1) {
                    layoutRadio.setVisibility(View.GONE);
                    Animation close_radio_layout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.close_radio_layout);
                    layoutRadio.startAnimation(close_radio_layout);

                    layoutVisible = 0;
                    imgRadio.setImageResource(R.drawable.open_search);
                    imgRadio.startAnimation(slide_in_bottom);
                }
            }
        });

        final Button button = (Button) findViewById(R.id.btnSearch);
        tv = (TextView) findViewById(R.id.text);
        Typeface tyface = Typeface.createFromAsset(getAssets(), "fonts/Gandom.ttf");

        button.setTypeface(tyface);
        tv.setTypeface(tyface);

        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        radioGroup = (RadioGroup) findViewById(R.id.rgSearch);
        radioGroup.setOnCheckedChangeListener(this);
        recList.setLayoutManager(llm);


        // Runs on every touch event of the button; the search starts only on ACTION_UP, when the
        // finger lifts.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Shows the count label on any touch once two or more characters are typed, before
                // a search has run.
                if (editText.getText().length() >= 2) {
                    tv.setVisibility(View.VISIBLE);
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (editText.getText().length() >= 2) {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(StartActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        searchText = editText.getText().toString();
                        // Only the query passed to the search goes through ConvertFirst.
                        // searchText keeps the typed form.
                        new AsyncSearch().execute(ConvertFirst(searchText));

                    } else {
                        Toast.makeText(StartActivity.this, "\u0644\u0637\u0641\u0627 \u0628\u06cc\u0634 \u062a\u0631 \u0627\u0632 \u06cc\u06a9 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631 \u062c\u0633\u062a\u062c\u0648 \u06a9\u0646\u06cc\u062f !", Toast.LENGTH_SHORT).show();
                        // Returning true consumes the release for short input, so the button's own
                        // click handling does not run; every other event returns false and passes
                        // on.
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Builds a WHERE clause of "Comment like ?" terms with one "%word%" argument each, so the
     * typed words never enter the SQL text. For each matching row it fills a StructSearch,
     * converting digits in Title and Comment. A second query fetches the row whose CategoryID
     * equals that row's ParentID and uses its Title as the Subject. Any exception ends the loop
     * and returns the items read so far; both cursors are closed in finally blocks.
     */
    private List<StructSearch> createList(String strSearch) {
        List<StructSearch> result = new ArrayList<StructSearch>();
        List<String> queryArgs = new ArrayList<String>();
        resultCount = 0;
        String strSearchComment = null;
        int SearchType = 0;
        int partRadio = 5;
        // Normal mode matches the whole text as one phrase, so "ab cd" gives one argument "%ab
        // cd%"; SearchType records the mode as 1, 2 or 3 for ContentPager.
        if (RadioID == R.id.rbNormal) {
            strSearchComment = ("Comment like ?");
            queryArgs.add("%" + strSearch + "%");
            SearchType = 1;
        } else if (RadioID == R.id.rbAnd) {
            // Splits on single spaces; "ab cd" builds "null Comment like ? and Comment like ?
            // and", which the substring below cuts from index 4 to length minus 3, leaving "
            // Comment like ? and Comment like ? " with arguments "%ab%" and "%cd%".
            String[] nameArray1 = Pattern.compile(" ", Pattern.LITERAL).split(strSearch);
            for (String aNameArray1 : nameArray1) {
                strSearchComment += (" Comment like ? and");
                queryArgs.add("%" + aNameArray1 + "%");
            }
            // strips the leading "null" and the trailing "and"; text of spaces alone has no words
            if (strSearchComment != null) {
                strSearchComment = strSearchComment.substring(partRadio - 1, strSearchComment.length() - 3);
                Log.i("ok", strSearchComment);
            }
            SearchType = 2;

        } else if (RadioID == R.id.rbOr) {
            // "ab cd" builds "null or Comment like ? or Comment like ?" with "%ab%" and "%cd%";
            // two spaces in a row give an empty word, whose "%%" matches every non-null Comment.
            String[] nameArray = Pattern.compile(" ", Pattern.LITERAL).split(strSearch);
            // the clause starts with "null or", which leaves the OR chain unchanged
            for (String aNameArray : nameArray) {
                strSearchComment += (" or Comment like ?");
                queryArgs.add("%" + aNameArray + "%");
            }
            SearchType = 3;
        }

        try {
            // If RadioID matches none of the modes, or the text has no words, the clause is null,
            // the query ends in "WHERE null", and no rows match.
            String sqlStartquery = "SELECT * FROM WebSite_CategoryDB22 WHERE " + strSearchComment;
            // The argument list lines up one to one, in order, with the ? marks built above.
            cursor = sql.rawQuery(sqlStartquery, queryArgs.toArray(new String[queryArgs.size()]));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        StructSearch structSearch = new StructSearch();

                        structSearch.searchText = strSearch;
                        structSearch.searchType = SearchType;

                        // Digits are converted for display only; the LIKE match has already run on
                        // the stored text.
                        structSearch.Title = GetFarsiNumber(cursor.getString(cursor.getColumnIndex("Title")));
                        structSearch.Comment = GetFarsiNumber(cursor.getString(cursor.getColumnIndex("Comment")));
                        structSearch.parentID = cursor.getInt(cursor.getColumnIndex("ParentID"));
                        structSearch.ID = cursor.getInt(cursor.getColumnIndex("CategoryID"));

                        // Looks up the parent row; the ParentID condition keeps only parents whose
                        // own ParentID is zero or more.
                        String sqlqueryChild = "SELECT Title,ParentID FROM WebSite_CategoryDB22 WHERE CategoryID =" + structSearch.parentID + " AND (ParentID = 0 OR ParentID > 0)";
                        cursor_id = sql.rawQuery(sqlqueryChild, null);
                        try {
                            if (cursor_id != null) {
                                if (cursor_id.moveToFirst()) {
                                    do {

                                        // If several rows share that CategoryID, Subject ends as
                                        // the last title read, and resultCount rises once per
                                        // parent row, so an item with no such parent keeps a null
                                        // Subject and is not counted.
                                        structSearch.Subject = GetFarsiNumber(cursor_id.getString(cursor_id.getColumnIndex("Title")));
                                        resultCount += 1;

                                    } while (cursor_id.moveToNext());
                                }
                            }
                        } catch (Exception e) {
                            Log.i("xxx", "You have an error");
                        } finally {
                            if (cursor_id != null) {
                                cursor_id.close();
                            }
                        }
                        result.add(structSearch);

                    } while (cursor.moveToNext());
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Log.i("xxx", "You have an error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only stores the choice; the next search reads it.
        RadioID = checkedId;
    }

    public String GetFarsiNumber(String LatinNumber) {
        String PersianNumber = LatinNumber.replace("0", "\u06f0");
        PersianNumber = PersianNumber.replace("1", "\u06f1");
        PersianNumber = PersianNumber.replace("2", "\u06f2");
        PersianNumber = PersianNumber.replace("3", "\u06f3");
        PersianNumber = PersianNumber.replace("4", "\u06f4");
        PersianNumber = PersianNumber.replace("5", "\u06f5");
        PersianNumber = PersianNumber.replace("6", "\u06f6");
        PersianNumber = PersianNumber.replace("7", "\u06f7");
        PersianNumber = PersianNumber.replace("8", "\u06f8");
        PersianNumber = PersianNumber.replace("9", "\u06f9");
        return PersianNumber;
    }

    public static String ConvertFirst(String textPersian) {
        return textPersian.replace("\u06cc", "\u064a");
    }

    public static String ConvertSecond(String textPersian) {
        return textPersian.replace("\u06cc", "\ufef1");
    }

    public static String ConvertThird(String textPersian) {
        return textPersian.replace("\u06cc", "\ufef2");
    }

    /**
     * Wraps createList so the queries run off the UI thread while a non-cancelable spinner dialog
     * covers the screen; an AsyncTask runs only once, so each search needs a new AsyncSearch.
     */
    private class AsyncSearch extends AsyncTask<String, Void, List<StructSearch>> {
        ProgressDialog pd = new ProgressDialog(StartActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setTitle("\u062f\u0631 \u062d\u0627\u0644 \u062c\u0633\u062a\u062c\u0648...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected List<StructSearch> doInBackground(String... params) {
            // Only the first argument is searched; the button passes exactly one.
            return createList(params[0]);
        }

        @Override
        public void onPostExecute(List<StructSearch> list) {
            super.onPostExecute(list);
            pd.dismiss();
            // Both adapters wrap the same list, and the theme setting picks which one the
            // RecyclerView shows; for values other than 0 and 1 the current adapter stays.
            ContactAdapter adapter = new ContactAdapter(list, context);
            ContactAdapterDark adapterDark = new ContactAdapterDark(list, context);

            if (shp.getInt("setting_theme", 0) == 0) {
                recList.setAdapter(adapter);
            } else if (shp.getInt("setting_theme", 0) == 1) {
                recList.setAdapter(adapterDark);
            }
            tv.setVisibility(View.VISIBLE);
            tv.setText(GetFarsiNumber(String.valueOf(resultCount) + " " + getResources().getString(R.string.result)));
        }
    }


}
