/*
 * Robolectric tests of the paged reader. Each test opens ContentPager with an id, a search text
 * and a search type, then inspects the pager's fragment views for the shown record and its
 * neighbours. Helpers find pages through the pager's fragment tags, count highlight spans, and
 * read or rewrite the copied database file directly, so assertions check what a click stored and
 * not only what the screen shows.
 */
package ir.lormevel.resaleh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentPagerTest {

    /**
     * setup() drives the activity through create, start and resume. Idling the main looper then
     * runs posted work, such as the pager attaching its page fragments, before any assertion.
     */
    private static ContentPager open(String id, String search, int searchType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentPager.class)
                .putExtra("id", id).putExtra("search", search).putExtra("searchType", searchType);
        ContentPager activity = Robolectric.buildActivity(ContentPager.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page at this distance from the opened one; higher page numbers hold earlier records. */
    private static View page(ContentPager activity, int offset) {
        // The pager adapter tags each page fragment "android:switcher:<pager id>:<position>". Only
        // pages the pager keeps attached can be found, which by default is one on each side of the
        // current page; a farther offset finds no fragment.
        ViewPager pager = activity.findViewById(R.id.pager);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + (pager.getCurrentItem() + offset)).getView();
    }

    private static String text(View page, int view) {
        return ((TextView) page.findViewById(view)).getText().toString();
    }

    private static int highlights(View page) {
        // Counts background-colour spans over the whole text; plain text that is not Spanned
        // counts as zero highlights.
        CharSequence text = ((TextView) page.findViewById(R.id.txtContent)).getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class).length : 0;
    }

    private static int hidden(int id) {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the app's database file named temp in read-only mode, so the value reflects what
        // the activity wrote. An id with no row leaves the cursor empty, and getInt then throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("temp").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT Hidden FROM WebSite_CategoryDB22 WHERE CategoryID = ?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        db.close();
        return value;
    }

    private static int icon(View page, int view) {
        // Uses the shadow's record of the resource id the drawable came from, which tells the fav
        // and unfav icons apart.
        return shadowOf(((ImageView) page.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensAtTheRecordWithItsNeighboursCleanedAndHighlighted() {
        // Search type 1 treats the text as one phrase, so exactly one span is expected on record
        // 8's page, which must also show no leftover &nbsp; entity.
        ContentPager activity = open("8", "نجس", 1);
        View page = page(activity, 0);
        assertEquals("مسأله (۱۶)", text(page, R.id.txtTitle));
        assertTrue(text(page, R.id.txtContent).contains("گنجایش آن ۴۲ وجب"));
        assertFalse(text(page, R.id.txtContent).contains("&nbsp;"));
        assertEquals(1, highlights(page));

        // Offset 1 is the previous record and offset -1 is the next one. Both neighbours are
        // checked for removed paragraph tags and for a line break kept inside the text.
        assertEquals("مسأله (۱۵)", text(page(activity, 1), R.id.txtTitle));
        assertFalse(text(page(activity, 1), R.id.txtContent).contains("<p>"));
        assertEquals("مسأله (۱۷)", text(page(activity, -1), R.id.txtTitle));
        assertTrue(text(page(activity, -1), R.id.txtContent).contains("می‌شود \n مگر"));

        // The sample's last ruling opens too: the end page follows it.
        assertEquals("پایان (۰)", text(page(open("13", "قبله", 1), -1), R.id.txtTitle));
    }

    @Test
    public void searchTypeOtherThanPhraseHighlightsEachWord() {
        // With type 1 the two words form one phrase that does not occur, giving 0 spans. Type 2
        // searches each word and gives 3. Doubling the space still gives 3, so the empty word
        // between the spaces adds no span.
        assertEquals(0, highlights(page(open("8", "آب نجس", 1), 0)));
        assertEquals(3, highlights(page(open("8", "آب نجس", 2), 0)));
        assertEquals(3, highlights(page(open("8", "آب  نجس", 2), 0)));
    }

    @Test
    public void inPageSearchHighlightsOrReportsNotFoundAndIgnoresAnEmptyField() {
        View page = page(open("12", "null", 0), 0);
        assertTrue(text(page, R.id.txtContent).contains("«نماز ستون دین است»"));
        EditText field = page.findViewById(R.id.edtSearch);
        // The search icon reveals the search bar. An empty query then keeps the bar open and shows
        // no toast.
        page.findViewById(R.id.imgSearch).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.LayoutSearch).getVisibility());

        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, page.findViewById(R.id.LayoutSearch).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // A word that is found yields two spans here and hides the bar; a word that is absent
        // produces a not-found toast that quotes it.
        field.setText("صبح");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, highlights(page));
        assertEquals(View.GONE, page.findViewById(R.id.LayoutSearch).getVisibility());

        field.setText("روزه");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("عبارت « روزه » یافت نشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteFlipsTheHiddenFlagOfThatPagesRecord() {
        ContentPager activity = open("8", "null", 0);
        View page = page(activity, 0);
        // Each click flips the Hidden column of the shown record and swaps the icon: 0 becomes 1
        // with fav, then returns to 0 with unfav.
        page.findViewById(R.id.imgFav).performClick();
        assertEquals(1, hidden(8));
        assertEquals(R.drawable.fav, icon(page, R.id.imgFav));
        page.findViewById(R.id.imgFav).performClick();
        assertEquals(0, hidden(8));
        assertEquals(R.drawable.unfav, icon(page, R.id.imgFav));

        // Neighbour pages act on their own rows, record 7 for the previous page and record 9 for
        // the next, while record 8 stays at 0.
        page(activity, 1).findViewById(R.id.imgFav).performClick();
        page(activity, -1).findViewById(R.id.imgFav).performClick();
        assertEquals(1, hidden(7));
        assertEquals(1, hidden(9));
        assertEquals(0, hidden(8));

        // A record with empty text has no page, and a title without parentheses keeps its own.
        set(9, "Comment", "");
        set(7, "Title", "آب");
        // Reopening reads the changed rows. Record 9 now has empty text and gets no page, so the
        // next page is record 10.
        activity = open("8", "null", 0);
        assertEquals("مسأله (۱۸)", text(page(activity, -1), R.id.txtTitle));
        // Traced through: record 10 goes from 0 to 1. The previous page is still record 7, whose
        // earlier 1 flips back to 0, and record 6 is untouched.
        page(activity, -1).findViewById(R.id.imgFav).performClick();
        page(activity, 1).findViewById(R.id.imgFav).performClick();
        assertEquals(1, hidden(10));
        assertEquals(0, hidden(7));
        assertEquals(0, hidden(6));
    }

    private static void set(int id, String column, String value) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("temp").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // The column name is spliced into the SQL because placeholders bind only values; the value
        // and the id are bound. The change stays in the file that later opens read.
        db.execSQL("UPDATE WebSite_CategoryDB22 SET " + column + " = ? WHERE CategoryID = ?", new Object[]{value, id});
        db.close();
    }

    private static ActionMode select(View page, int start, int end) {
        TextView text = page.findViewById(R.id.txtContent);
        // The view is focused before selecting, as TextView selection expects. setSelection needs
        // the text to be Spannable, and the view's custom selection callback is passed so that the
        // reader's own menu is built.
        text.requestFocus();
        Selection.setSelection((Spannable) text.getText(), start, end);
        return text.startActionMode(text.getCustomSelectionActionModeCallback());
    }

    @Test
    public void selectionMenuCopiesSendsToTheNoteAppAndShares() {
        ContentPager activity = open("8", "null", 0);
        View page = page(activity, 0);
        String selected = text(page, R.id.txtContent).substring(1, 8);
        ActionMode mode = select(page, 1, 8);
        assertEquals(3, mode.getMenu().size());

        mode.getMenu().performIdentifierAction(R.id.menu_item_copy, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(selected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        mode = select(page, 1, 8);
        mode.getMenu().performIdentifierAction(R.id.menu_item_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(selected, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        mode = select(page, 1, 8);
        mode.getMenu().performIdentifierAction(R.id.menu_item_note, 0);
        // Without the note app installed, the note item opens an http link. Once the note app's
        // package is registered, it starts that app's add-content action with the selection as the
        // text extra.
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        installed("mj.ghadir.note");
        mode = select(page, 1, 8);
        mode.getMenu().performIdentifierAction(R.id.menu_item_note, 0);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals("mj.ghadir.note.add_content", note.getAction());
        assertEquals(selected, note.getStringExtra("text"));
    }

    @Test
    public void emptySelectionSharesNothingAndTheStoreAppOpensTheNotePage() {
        ContentPager activity = open("8", "null", 0);
        View page = page(activity, 0);
        // An empty selection (3 to 3) shows the empty-text toast and starts nothing. With only the
        // store app present, the note item opens that store, limited to its package, and asks for
        // the note app by id.
        select(page, 3, 3).getMenu().performIdentifierAction(R.id.menu_item_share, 0);
        assertEquals(activity.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        installed("com.farsitel.bazaar");
        select(page, 1, 8).getMenu().performIdentifierAction(R.id.menu_item_note, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.farsitel.bazaar", store.getPackage());
        assertEquals("mj.ghadir.note", store.getData().getQueryParameter("id"));
    }

    private static void installed(String packageName) {
        // Registering a PackageInfo with the shadow package manager makes that package visible to
        // the activity's package-manager lookups.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void shareDialogSharesWithOthersOrAddsToTheNoteApp() {
        ContentPager activity = open("8", "null", 0);
        View page = page(activity, 0);
        page.findViewById(R.id.imgShare).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button shares through a chooser, and idling lets the click's handler run.
        // The shared text begins with the title, a newline and the page text.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shared = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("مسأله (۱۶)\n" + text(page, R.id.txtContent)));

        installed("mj.ghadir.note");
        page.findViewById(R.id.imgShare).performClick();
        // With the note app installed, the positive button sends the page text as the text extra
        // and the record id as the other extra.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(text(page, R.id.txtContent), note.getStringExtra("text"));
        assertEquals("8", note.getStringExtra("other"));
    }

    private static void assertLooks(View page, int background, int color, String font, float sizeSp, float spacing) {
        TextView text = page.findViewById(R.id.txtContent);
        // The font is read from the shadow typeface's description, which holds the asset path. The
        // text size is turned back into sp by dividing pixels by scaledDensity.
        assertEquals(background, shadowOf(page.findViewById(R.id.mainLL).getBackground()).getCreatedFromResId());
        assertEquals(color, text.getCurrentTextColor());
        assertEquals(font, shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(sizeSp, text.getTextSize() / text.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(spacing, text.getLineSpacingMultiplier(), 0.001f);
    }

    @Test
    public void settingsChangeThemeFontSizeAndSpacing() {
        // Defaults give the light background, black text, one font at 20 sp and 1.1 spacing.
        // commit writes the new preferences synchronously, so the next open reads theme 1, font 3,
        // size 30 and space 5 as the dark look at 30 sp with 1.5 spacing.
        assertLooks(page(open("8", "null", 0), 0), R.drawable.backrepeat, 0xff000000, "fonts/Gandom.ttf", 20, 1.1f);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("setting_theme", 1).putInt("setting_font", 3).putInt("setting_font_size", 30)
                .putInt("setting_font_space", 5).commit();
        assertLooks(page(open("8", "null", 0), 0), R.drawable.backrepeat_dark, 0xffd9d9d9, "fonts/Shabnam.ttf", 30, 1.5f);
    }
}
