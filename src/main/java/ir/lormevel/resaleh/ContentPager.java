/*
 * Shows the text rows of the WebSite_CategoryDB22 table one per page in a swipeable pager, opened
 * at the row whose CategoryID arrives in the launching intent. onCreate stores that id, an
 * optional search string and its type in static fields, derives a section number curr for the row,
 * and points the pager at the page holding that number. Each PlaceholderFragment reads those
 * statics to find its own row by stepping back or forward from that id over rows with a non-empty
 * Comment, then renders the cleaned text with the user's theme, font and spacing preferences.
 * Fragments also highlight search terms, flip the row's Hidden flag from the fav button, and pass
 * selected or whole text to the clipboard, a share chooser or a separate note app. The statics
 * must be set by onCreate before any fragment view is built, because fragments read them at view
 * creation.
 */
package ir.lormevel.resaleh;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iaraby.db.helper.Config;
import com.iaraby.db.helper.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that places the pager; its database handle is used only to work out the starting page,
 * and each fragment opens its own.
 */
public class ContentPager extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Section number of the page opened from the intent; every fragment compares its own section
     * number with this to decide whether it shows the intent's row, an earlier one or a later one.
     */
    static int curr;

    DatabaseHelper dbHelper;
    Config config;
    Cursor cursor;
    SQLiteDatabase sql;

    /**
     * CategoryID of the opened row as a string; all fragment queries are built relative to it.
     */
    static String id = "";
    /**
     * Search text from the intent, or the literal string "null" when nothing should be
     * highlighted.
     */
    static String search = "";
    /**
     * 1 means the search text is split with the multi-character separator; any other value splits
     * it on spaces.
     */
    static int searchType;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets the Calligraphy library apply its configured fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Maps ASCII digits 0 to 9 to Persian digits and the Arabic forms of yeh and kaf to their
     * Persian forms, one character for one character, so string lengths and offsets stay the same;
     * for example "12" becomes "۱۲".
     */
    public static String ConvertNumeric(String a) {
        a = a.replace("0", "۰")
                .replace("1", "۱")
                .replace("2", "۲")
                .replace("3", "۳")
                .replace("4", "۴")
                .replace("5", "۵")
                .replace("6", "۶")
                .replace("7", "۷")
                .replace("8", "۸")
                .replace("9", "۹")
                .replace("ي", "ی")
                .replace("ك", "ک");
        return a;
    }
    /**
     * Folds alef maksura and Arabic yeh into Persian yeh, again one character for one, so indexes
     * found in the result match the original text.
     */
    public static String ConvertSpecial(String a) {
        a = a.replace("ى", "ی")
                .replace("ي", "ی");
        return a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pager);
        // Prefers a string extra "id"; when that is absent the int extra "ID" is used as text, and
        // "0" if neither is present.
        id = getIntent().getExtras().getString("id", String.valueOf(getIntent().getIntExtra("ID", 0)));
        // The default "null" is the marker fragments test for to skip highlighting.
        search = getIntent().getExtras().getString("search", "null");
        searchType = getIntent().getExtras().getInt("searchType");

        // createDatabase failures are only printed, and the code goes on to open the database
        // anyway.
        config = new Config("temp", 2, ContentPager.this);
        dbHelper = new DatabaseHelper(config);
        try {
            dbHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sql = dbHelper.getReadableDatabase();

        // Counts the rows whose CategoryID is at most the given id, giving the row's 1-based
        // position in CategoryID order across all rows, including rows without a comment.
        cursor = sql.rawQuery("SELECT (SELECT COUNT(*) FROM WebSite_CategoryDB22 AS t2 WHERE t2.CategoryID <= t1.CategoryID) AS row_Num " +
                "FROM WebSite_CategoryDB22 AS t1 where CategoryID = ? ORDER BY CategoryID, Title;", new String[]{id});
        cursor.moveToFirst();
        // Position minus 4 becomes the section number; for example an id with 10 rows at or below
        // it gives item 6.
        int item = Integer.parseInt(cursor.getString(0)) - 4;
        cursor.close();

        cursor = sql.rawQuery("SELECT Title, Comment FROM WebSite_CategoryDB22 where CategoryID = ?", new String[]{id});
        cursor.moveToFirst();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        curr = item;
        // Pager positions run opposite to section numbers, so position 3040 - curr maps back to
        // section curr in newInstance; with curr 6 the pager opens at position 3034, whose
        // fragment gets section 6.
        mViewPager.setCurrentItem(3040 - curr);
    }

    /**
     * Builds one fragment per pager position; the page count is fixed and does not depend on the
     * number of rows.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Positions 0 to 3040, which newInstance turns into section numbers 3040 down to 0.
            return 3041;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are shown.
            return null;
        }
    }

    /**
     * One page of content; which row it shows comes from the distance between its section number
     * and curr.
     */
    public static class PlaceholderFragment extends Fragment {
        TextView textView;
        ImageButton imgShare;
        ImageView imgSearch, imgFav;
        RelativeLayout LayoutSearch, mainLL;
        ScrollView scrView;
        EditText edtSearch;
        /**
         * 0 while the search bar is hidden and 1 while it is shown; the search button and the
         * keyboard's search action flip it.
         */
        int layoutVisible = 0;

        /**
         * Filled by performSearch with the start offsets of the last term searched, ending with -1
         * when no further match exists.
         */
        ArrayList<Integer> arrayCount;

        DatabaseHelper dbHelper;
        Config config;
        Cursor cursor, cursor1, cursor2, cursor3;
        SQLiteDatabase sql;
        SharedPreferences shp;

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Reverses the position so that higher pager positions get lower section numbers,
            // which show earlier rows.
            args.putInt("section_number", 3040 - sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.content_content, container, false);
            textView = (TextView) rootView.findViewById(R.id.txtContent);
            imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
            LayoutSearch = (RelativeLayout) rootView.findViewById(R.id.LayoutSearch);
            mainLL = (RelativeLayout) rootView.findViewById(R.id.mainLL);
            edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
            scrView = (ScrollView) rootView.findViewById(R.id.scrView);
            shp = PreferenceManager.getDefaultSharedPreferences(App.getContext());

            // Theme 0 is light with black text and theme 1 is dark with light gray text; any other
            // value leaves the layout's own background and text colour.
            if (shp.getInt("setting_theme", 0) == 0) {
                // روشن
                mainLL.setBackground(getResources().getDrawable(R.drawable.backrepeat));
                textView.setTextColor(Color.BLACK);
            } else if (shp.getInt("setting_theme", 0) == 1) {
                // تاریک
                mainLL.setBackground(getResources().getDrawable(R.drawable.backrepeat_dark));
                textView.setTextColor(0xffd9d9d9);
            }

            // Gandom is the fallback when setting_font holds a value outside 0 to 3.
            Typeface typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Gandom.ttf");

            if (shp.getInt("setting_font", 1) == 0) {
                typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/AdobeArabic.ttf");
            } else if (shp.getInt("setting_font", 1) == 1) {
                typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Gandom.ttf");
            } else if (shp.getInt("setting_font", 1) == 2) {
                // صمیم
                typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Samim.ttf");
            } else if (shp.getInt("setting_font", 1) == 3) {
                // شبنم
                typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Shabnam.ttf");
            }

            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the search bar with the keyboard on the first tap and closes it,
                    // hiding the keyboard, on the next.
                    if (layoutVisible == 0) {

                        LayoutSearch.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(App.getContext(),
                                R.anim.open_radio_layout);
                        LayoutSearch.startAnimation(anim);
                        layoutVisible = 1;
                        edtSearch.setEnabled(true);
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                getActivity().INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);

                    } else if (layoutVisible == 1) {
                        LayoutSearch.setVisibility(View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(App.getContext(),
                                R.anim.close_radio_layout);
                        LayoutSearch.startAnimation(anim);
                        layoutVisible = 0;
                        InputMethodManager imm =
                                (InputMethodManager) getActivity().getSystemService(
                                        getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                rootView.getWindowToken(),
                                0);
                    }
                }
            });

            edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Returning true consumes the search key even when the field is empty, in
                    // which case nothing else happens.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (edtSearch.getText().length() != 0) {
                            // Type 1 makes performSearch show a toast for each term that is not
                            // found.
                            performSearch(edtSearch.getText().toString().split("!@#$"), 1);
                            LayoutSearch.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.loadAnimation(
                                    App.getContext(),
                                    R.anim.close_radio_layout);
                            LayoutSearch.startAnimation(anim);
                            layoutVisible = 0;
                        }
                        return true;
                    }
                    return false;
                }
            });

            textView.setTypeface(typeface);
            // Font size comes from preferences, default 20.
            textView.setTextSize(shp.getInt("setting_font_size", 20));
            // Line spacing multiplier is 1 plus a tenth per step; the default step 1 gives 1.1 and
            // step 5 gives 1.5.
            textView.setLineSpacing(0F, 1F + shp.getInt("setting_font_space", 1) * 0.1F);

            final AutofitTextView txtTitle = (AutofitTextView) rootView.findViewById(R.id.txtTitle);
            final int sec_number = getArguments().getInt("section_number");
            // curr is copied when the view is built, so row lookups here use the value from that
            // moment.
            final int currPos = curr;

            config = new Config("temp", 2, getActivity());
            dbHelper = new DatabaseHelper(config);
            try {
                dbHelper.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each fragment opens its own helper and readable database, used for both the display
            // queries and the Hidden updates.
            sql = dbHelper.getReadableDatabase();

            imgFav = (ImageView) rootView.findViewById(R.id.imgFav);
            imgFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local id is the CategoryID to update; the queries use ContentPager.id
                    // explicitly because this local shadows it.
                    int vis = 0, id = 0;
                    // Re-runs the same lookup as the display code below so the toggle hits the row
                    // this page shows.
                    if (currPos == sec_number) {
                        cursor = sql.rawQuery("SELECT CategoryID, Hidden FROM WebSite_CategoryDB22 where CategoryID = ?", new String[]{ContentPager.id});
                        cursor.moveToFirst();
                        vis = cursor.getInt(1);
                        id = cursor.getInt(0);
                    } else if (currPos > sec_number) {
                        // Steps currPos - sec_number rows back among the rows the pages show.
                        // Only the last row the loop reads is kept, and its id and flag are the
                        // ones toggled below.
                        cursor = sql.rawQuery("SELECT CategoryID, Hidden FROM WebSite_CategoryDB22 WHERE CategoryID < ?" +
                                " and (not Comment isnull and not Comment like '') ORDER BY CategoryID desc LIMIT " + String.valueOf(currPos - sec_number), new String[]{ContentPager.id});
                        cursor.moveToFirst();
                        do {
                            vis = cursor.getInt(1);
                            id = cursor.getInt(0);
                        } while (cursor.moveToNext());
                    } else if (currPos < sec_number) {
                        // Mirror of the backward lookup: steps sec_number - currPos rows forward,
                        // keeping the last row read.
                        cursor = sql.rawQuery("SELECT CategoryID, Hidden FROM WebSite_CategoryDB22 WHERE CategoryID > ?" +
                                " and (not Comment isnull and not Comment like '') ORDER BY CategoryID asc LIMIT " + String.valueOf(sec_number - currPos) + ";", new String[]{ContentPager.id});
                        cursor.moveToFirst();
                        do {
                            vis = cursor.getInt(1);
                            id = cursor.getInt(0);
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed before updating so the read and the write do not
                    // overlap.
                    cursor.close();
                    // Flips Hidden between 1 and 0 and sets the icon to match the new value, using
                    // the same icon mapping as the display code.
                    if (vis == 1) {
                        sql = dbHelper.getReadableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("Hidden", 0);
                        try {
                            sql.update("WebSite_CategoryDB22", cv, "CategoryID=" + id, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imgFav.setImageResource(R.drawable.unfav);
                    } else if (vis == 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("Hidden", 1);
                        try {
                            sql.update("WebSite_CategoryDB22", cv, "CategoryID=" + id, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imgFav.setImageResource(R.drawable.fav);
                    }
                }
            });

            // Picks the row this page shows: the intent's row when the section numbers match,
            // otherwise the Nth commented row before or after it, where N is the difference.
            if (currPos == sec_number) {
                cursor1 = sql.rawQuery("SELECT Title, Comment, Hidden FROM WebSite_CategoryDB22 where CategoryID = ?", new String[]{ContentPager.id});
                cursor1.moveToFirst();
                String fText = ConvertNumeric(cursor1.getString(1));
                // Prefixes a newline, turns the first kashida into a line break and breaks after
                // every full stop; for example "a.b" becomes "\na. \nb\n". The steps that follow
                // collapse the doubled breaks, strip HTML tags and replace three entities.
                textView.setText("\n" + fText.replaceFirst("ـ", "\n").replaceAll("\\.", "\\. \n") + "\n");
                textView.setText(textView.getText().toString().replaceAll("\n \n", "\n"));
                textView.setText(textView.getText().toString().replaceAll("<[^>]*>", ""));
                textView.setText(textView.getText().toString().replaceAll("&nbsp;", " "));
                textView.setText(textView.getText().toString().replaceAll("&laquo;", "«"));
                textView.setText(textView.getText().toString().replaceAll("&raquo;", "»"));
                // The title gets the same digit and letter conversion as the body.
                txtTitle.setText(ConvertNumeric(cursor1.getString(0)));

                // Hidden 1 shows the fav icon and 0 the unfav icon; other values leave the
                // layout's default image.
                if (cursor1.getInt(2) == 0) {
                    imgFav.setImageResource(R.drawable.unfav);
                } else if (cursor1.getInt(2) == 1) {
                    imgFav.setImageResource(R.drawable.fav);
                }
                cursor1.close();
            } else if (currPos > sec_number) {
                // Each row from the LIMITed backward query is rendered in turn, so only the last
                // one, the Nth commented row before the id, stays on screen; for example curr 10
                // and section 8 give LIMIT 2 and show the second commented row before the id.
                cursor2 = sql.rawQuery("SELECT Title, Comment, Hidden FROM WebSite_CategoryDB22 WHERE CategoryID < ?" +
                        " and (not Comment isnull and not Comment like '') ORDER BY CategoryID desc LIMIT " + String.valueOf(currPos - sec_number), new String[]{ContentPager.id});
                cursor2.moveToFirst();
                do {
                    String fText = ConvertNumeric(cursor2.getString(1));
                    textView.setText("\n" + fText.replaceFirst("ـ", "\n").replaceAll("\\.", "\\. \n") + "\n");
                    textView.setText(textView.getText().toString().replaceAll("\n \n", "\n"));
                    textView.setText(textView.getText().toString().replaceAll("<[^>]*>", ""));
                    textView.setText(textView.getText().toString().replaceAll("&nbsp;", " "));
                    textView.setText(textView.getText().toString().replaceAll("&laquo;", "«"));
                    textView.setText(textView.getText().toString().replaceAll("&raquo;", "»"));
                    txtTitle.setText(ConvertNumeric(cursor2.getString(0)));

                    if (cursor2.getInt(2) == 0) {
                        imgFav.setImageResource(R.drawable.unfav);
                    } else if (cursor2.getInt(2) == 1) {
                        imgFav.setImageResource(R.drawable.fav);
                    }
                } while (cursor2.moveToNext());
                cursor2.close();
            } else if (currPos < sec_number) {
                // Same as the backward case but ascending, so with curr 10 and section 12 the
                // second commented row after the id stays shown.
                cursor3 = sql.rawQuery("SELECT Title, Comment, Hidden FROM WebSite_CategoryDB22 WHERE CategoryID > ?" +
                        " and (not Comment isnull and not Comment like '') ORDER BY CategoryID asc LIMIT " + String.valueOf(sec_number - currPos) + ";", new String[]{ContentPager.id});
                cursor3.moveToFirst();
                do {
                    String fText = ConvertNumeric(cursor3.getString(1));
                    textView.setText("\n" + fText.replaceFirst("ـ", "\n").replaceAll("\\.", "\\. \n") + "\n");
                    textView.setText(textView.getText().toString().replaceAll("\n \n", "\n"));
                    textView.setText(textView.getText().toString().replaceAll("<[^>]*>", ""));
                    textView.setText(textView.getText().toString().replaceAll("&nbsp;", " "));
                    textView.setText(textView.getText().toString().replaceAll("&laquo;", "«"));
                    textView.setText(textView.getText().toString().replaceAll("&raquo;", "»"));
                    txtTitle.setText(ConvertNumeric(cursor3.getString(0)));

                    if (cursor3.getInt(2) == 0) {
                        imgFav.setImageResource(R.drawable.unfav);
                    } else if (cursor3.getInt(2) == 1) {
                        imgFav.setImageResource(R.drawable.fav);
                    }
                } while (cursor3.moveToNext());
                cursor3.close();
            }

            // Search text from the intent is highlighted on every page built, with type 0 so
            // missing terms raise no toast.
            if (!ContentPager.search.equals("null")) {
                // Type 1 keeps the text as given to the separator split, while other types split
                // on spaces so each word is highlighted on its own.
                if (searchType == 1) {
                    performSearch(ConvertSpecial(ContentPager.search).split("!@#$"), 0);
                } else {
                    performSearch(ConvertSpecial(ContentPager.search).split(" "), 0);
                }
            }

            // Replaces the text selection menu with the app's own copy, note and share items.
            textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    getActivity().getMenuInflater().inflate(R.menu.text_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // The platform's own select all, copy and share entries are removed so only
                    // the custom items remain.
                    menu.removeItem(android.R.id.selectAll);
                    menu.removeItem(android.R.id.copy);
                    menu.removeItem(android.R.id.shareText);
                    mode.setTitle("");

                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_item_copy:
                            // Copies the current selection as plain text; getSelectedText returns
                            // an empty string when the view is not focused.
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                                    getActivity().CLIPBOARD_SERVICE);
                            ClipData clip = ClipData
                                    .newPlainText("جامع", getSelectedText());
                            clipboard.setPrimaryClip(clip);
                            mode.finish();
                            return true;
                        case R.id.menu_item_note:
                            // Sends the selection, page title and row id to the note app through
                            // its own intent action; without that app, the store page is opened
                            // instead.
                            if (isPackageInstalled("mj.ghadir.note", getActivity())) {
                                Intent intent = new Intent("mj.ghadir.note.add_content");
                                intent.setType("text/plain");
                                intent.putExtra("fromApp", 4);
                                intent.putExtra("text", getSelectedText());
                                intent.putExtra("path", txtTitle.getText().toString());
                                intent.putExtra("app", "رساله");
                                intent.putExtra("other", String.valueOf(id));
                                startActivity(intent);
                                return true;
                            } else {
                                // Add Note App
                                OpenAppPage();
                            }
                            // Reached only when the note app is missing, so the click is reported
                            // as not handled.
                            break;
                        case R.id.menu_item_share:
                            // shareIntent shows a toast instead of a chooser when nothing is
                            // selected.
                            shareIntent(getSelectedText());
                            return true;
                        default:
                            break;
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });

            imgShare = (ImageButton) rootView.findViewById(R.id.imgShare);
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offers two ways to pass on the whole page: to the note app or to any app
                    // through a share chooser.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("")
                            .setMessage("نحوه به اشتراک گذاری آیه مورد نظر را انتخاب کنید")
                            .setPositiveButton("افزودن به پژوهشیار", new DialogInterface.OnClickListener() {
                                // The dialog's id parameter shadows the static field, which is why
                                // the extra below names ContentPager.id.
                                public void onClick(DialogInterface dialog, int id) {
                                    if (isPackageInstalled("mj.ghadir.note", getActivity())) {
                                        Intent intent = new Intent("mj.ghadir.note.add_content");
                                        intent.setType("text/plain");
                                        intent.putExtra("fromApp", 4);
                                        // Unlike the selection menu, this sends the whole
                                        // displayed text.
                                        intent.putExtra("text", textView.getText().toString());
                                        intent.putExtra("path", txtTitle.getText().toString());
                                        intent.putExtra("app", "رساله");
                                        intent.putExtra("other", String.valueOf(ContentPager.id));
                                        startActivity(intent);
                                    } else {
                                        // Add Note App
                                        OpenAppPage();
                                    }
                                }
                            })
                            .setNegativeButton("اشتراک گذاری با دیگران", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent sharingIntent = new Intent(
                                            android.content.Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    // Shares the title, the text and a trailing app name and link,
                                    // separated by blank lines.
                                    sharingIntent.putExtra(
                                            android.content.Intent.EXTRA_TEXT,
                                            txtTitle.getText().toString() + "\n" + textView.getText().toString() +
                                                    "\n\n" + "نرم افزار رساله" + "\n\n" +
                                                    "https://publisher.example"
                                    );
                                    sharingIntent.putExtra(
                                            android.content.Intent.EXTRA_SUBJECT, "");
                                    startActivity(Intent.createChooser(sharingIntent,
                                            "Share..."));
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            });
            return rootView;
        }

        /**
         * Highlights every occurrence of each term in yellow; type 1 means the user typed the
         * search and gets a toast for each term not found, while type 0 stays silent.
         */
        public void performSearch(String[] items, int type) {
            // Hide the keyboard
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager input =
                        (InputMethodManager) getActivity().getSystemService(
                                getActivity().INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        0);
            }
            // The spannable is built from the ConvertSpecial copy; because that conversion keeps
            // the length, span offsets line up with the shown text.
            Spannable WordtoSpan = new SpannableString(ConvertSpecial(textView.getText().toString()));

            for (int i = 0; i < items.length; i++) {
                // Reset for each term, so only the last term's offsets remain afterwards.
                arrayCount = new ArrayList<>();
                // The term gets ConvertNumeric so typed ASCII digits match the Persian digits in
                // the text.
                int start = ConvertSpecial(textView.getText().toString()).indexOf(ConvertNumeric(items[i]));
                // An empty term makes indexOf return 0, so the length check is what sends it to
                // the not-found branch.
                if (start >= 0 && items[i].length() > 0) {
                    arrayCount.add(start);
                    while (start >= 0) {
                        WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), start,
                                start + ConvertNumeric(items[i]).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Searching again from start + 1 finds overlapping matches too; for
                        // example "aa" in "aaa" is marked at 0 and 1.
                        start = ConvertSpecial(textView.getText().toString()).indexOf(ConvertNumeric(items[i]), start + 1);
                        arrayCount.add(start);
                    }
                    // Spans pile up on the same spannable, so after several terms every match of
                    // every term stays highlighted.
                    textView.setText(WordtoSpan, TextView.BufferType.SPANNABLE);

                } else {
                    // Only user-typed searches report missing terms.
                    if (type == 1) {
                        Toast.makeText(getActivity(), "عبارت « " + items[i] + " » یافت نشد", Toast.LENGTH_LONG).show();
                    }
                }

            }
        }

        /**
         * Returns the trimmed selected text while the view has focus, otherwise an empty string.
         */
        private String getSelectedText() {
            String selectedText = "";
            int max = textView.getText().length();
            if (textView.isFocused()) {
                final int selStart = textView.getSelectionStart();
                final int selEnd = textView.getSelectionEnd();

                // Selection offsets can be -1 or reversed, so both ends are ordered and clamped to
                // 0 before taking the substring.
                int min = Math.max(0, Math.min(selStart, selEnd));
                max = Math.max(0, Math.max(selStart, selEnd));

                selectedText = textView.getText().subSequence(min, max).toString().trim();
            }

            return selectedText;
        }

        /**
         * Opens a share chooser for non-empty text; an empty string gets the empty_text toast
         * instead.
         */
        private void shareIntent(String message) {
            if (!message.equals("")) {
                Intent sharingIntent = new Intent(
                        Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(
                        Intent.EXTRA_SUBJECT, "subject here");
                sharingIntent.putExtra(
                        Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            } else {
                Toast.makeText(getActivity(), R.string.empty_text,
                        Toast.LENGTH_LONG).show();
            }
        }

        /**
         * getPackageInfo throws NameNotFoundException for a package that is not installed, which
         * becomes false.
         */
        private boolean isPackageInstalled(String packagename, Context context) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Sends the user to a page for getting the note app.
         */
        private void OpenAppPage() {

            // When the store app is installed, its details page for the note app opens inside that
            // app, since the intent is tied to its package.
            if (isPackageInstalled("com.farsitel.bazaar", getActivity())) {
                Intent markAppIntent = new Intent(Intent.ACTION_VIEW);
                markAppIntent.setData(Uri.parse("bazaar://details?id=" + "mj.ghadir.note"));
                markAppIntent.setPackage("com.farsitel.bazaar");
                startActivity(markAppIntent);
            } else {
                // Otherwise a web page opens in whatever app handles the link.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("http://publisher.example/main.aspx?lid=0&typeinfo=27"));
                startActivity(marketIntent);
            }
        }
    }
}
