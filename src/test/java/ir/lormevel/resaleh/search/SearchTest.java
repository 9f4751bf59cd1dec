/*
 * Robolectric tests for StartActivity's search screen, driven through its real views. Each test
 * builds a fresh activity with open(), types a query, picks a mode radio button and sends touch
 * events to the search button. search() then waits until the result list gets an adapter. The
 * tests check the adapter class and item count, card texts, the result-count label, the toast
 * shown for a one-letter query, the mode panel toggle and the intent that opens ContentPager.
 */
package ir.lormevel.resaleh.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lormevel.resaleh.ContentPager;
import ir.lormevel.resaleh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static StartActivity open() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs work queued on the main looper during setup, so views are settled before a test
        // uses them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the query, picks the mode and lifts a finger from the search button. */
    private static RecyclerView search(StartActivity activity, int mode, String query) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.search)).setText(query);
        activity.findViewById(mode).performClick();
        long now = SystemClock.uptimeMillis();
        // The DOWN/UP pair shares one timestamp and touches point (5, 5), inside the button; the
        // one-letter test shows UP alone is enough to trigger it.
        activity.findViewById(R.id.btnSearch).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.findViewById(R.id.btnSearch).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        RecyclerView list = activity.findViewById(R.id.cardList);
        // The adapter may arrive only after posted work runs, so this sleeps and idles up to 500 ×
        // 10 ms, about 5 s; if none comes, the caller's assertions fail on a null adapter.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle lets pending work, such as the list's layout, run before callers read view
        // holders.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(RecyclerView list, int position, int view) {
        // The holder is null for a position that is not laid out, so this throws on such a
        // position.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(view)).getText().toString();
    }

    @Test
    public void normalSearchListsMatchesWithTheirSubjectAndCount() throws Exception {
        StartActivity activity = open();
        RecyclerView list = search(activity, R.id.rbNormal, "تقلید");
        assertEquals(ContactAdapter.class, list.getAdapter().getClass());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("مسأله (۱)", text(list, 0, R.id.title));
        assertEquals("احکام تقليد", text(list, 0, R.id.txtSubject));
        // The label is the count in Persian digits, a space, then the result string resource.
        assertEquals("۲ " + activity.getString(R.string.result),
                ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void andAndOrModesCombineTheWords() throws Exception {
        // Each search gets a new activity, so a fresh list starts without an adapter and the wait
        // loop waits for this search's results.
        RecyclerView and = search(open(), R.id.rbAnd, "آب نجس");
        assertEquals(2, and.getAdapter().getItemCount());
        assertEquals("مسأله (۱۶)", text(and, 0, R.id.title));
        assertEquals("مسأله (۱۷)", text(and, 1, R.id.title));

        RecyclerView or = search(open(), R.id.rbOr, "تیمم قبله");
        assertEquals(2, or.getAdapter().getItemCount());
        assertEquals("مسأله (۱۸)", text(or, 0, R.id.title));
        assertEquals("مسأله (۷۲۲)", text(or, 1, R.id.title));

        // A query of only spaces in AND mode still sets an adapter, with zero items, and shows no
        // toast.
        assertEquals(0, search(open(), R.id.rbAnd, "  ").getAdapter().getItemCount());
    }

    @Test
    public void oneLetterShowsAToastInsteadOfSearching() throws Exception {
        StartActivity activity = open();
        ((TextView) activity.findViewById(R.id.search)).setText("آ");
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent and search() is not used, because a one-letter query sets no
        // adapter and its wait loop would run its full time.
        activity.findViewById(R.id.btnSearch).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(((RecyclerView) activity.findViewById(R.id.cardList)).getAdapter());
    }

    @Test
    public void darkThemeUsesTheDarkAdapter() throws Exception {
        // commit() writes synchronously before open(), so the activity sees theme 1 when it is set
        // up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("setting_theme", 1).commit();
        RecyclerView list = search(open(), R.id.rbNormal, "نماز");
        assertEquals(ContactAdapterDark.class, list.getAdapter().getClass());
    }

    @Test
    public void radioIconOpensAndClosesTheModePanel() {
        StartActivity activity = open();
        ImageView radio = activity.findViewById(R.id.imgRadio);
        radio.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LayoutRadio).getVisibility());
        // getCreatedFromResId tells which drawable resource the icon now shows.
        assertEquals(R.drawable.close_search, shadowOf(radio.getDrawable()).getCreatedFromResId());
        radio.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.LayoutRadio).getVisibility());
        assertEquals(R.drawable.open_search, shadowOf(radio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappedCardOpensTheReaderAtThatRecord() throws Exception {
        StartActivity activity = open();
        RecyclerView list = search(activity, R.id.rbNormal, "قبله");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContentPager.class.getName(), intent.getComponent().getClassName());
        // The record id travels as a string extra, and the query is passed along as well.
        assertEquals("13", intent.getStringExtra("id"));
        assertEquals("قبله", intent.getStringExtra("search"));
        // Normal mode is sent as 1, while a missing extra reads as the default 0, so the assertion
        // fails if the extra is absent.
        assertEquals(1, intent.getIntExtra("searchType", 0));
    }
}
