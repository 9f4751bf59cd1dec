/*
 * Robolectric tests of the single-entry screen, opened with the ID, TITLE and CONTENT extras that
 * a home-screen title tap sends. They check the shown text and size, and the favourite flag stored
 * in the WebSite_CategoryBack table. They also check swipes that replace the screen with the next
 * or previous id, a two-finger spread that enlarges the text, and sharing.
 */
package ir.lormevel.resaleh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /** Opens the home screen, so the database is copied, then the entry as its title tap does. */
    private static Content open(int id, String title, String content) {
        // The home screen is set up on every open, before the entry screen that reads the copied
        // database.
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Content.class)
                .putExtra("ID", id).putExtra("TITLE", title).putExtra("CONTENT", content);
        Content activity = Robolectric.buildActivity(Content.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int favIcon(Content activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.imgFav)).getDrawable()).getCreatedFromResId();
    }

    private static int storedFavorite(Content activity, int id) {
        // Queries through the activity's own sql handle, so the read sees what its favourite click
        // wrote.
        Cursor cursor = activity.sql.rawQuery("SELECT favorite FROM WebSite_CategoryBack WHERE _id = ?",
                new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        int favorite = cursor.getInt(0);
        cursor.close();
        return favorite;
    }

    private static float textSizeSp(Content activity) {
        TextView text = activity.findViewById(R.id.txtContent);
        // Converts pixels back to sp with scaledDensity, so 24 sp reads as 24 whatever the test
        // density.
        return text.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void showsTitleTextAndFavouriteFromTheRow() {
        Content activity = open(7, "کارهای وضو", "در وضو واجب است");
        assertEquals("کارهای وضو", ((TextView) activity.findViewById(R.id.aboutTitle)).getText().toString());
        assertEquals("در وضو واجب است", ((TextView) activity.findViewById(R.id.txtContent)).getText().toString());
        // A newly opened entry shows its text at 24 sp with the unfav icon.
        assertEquals(24f, textSizeSp(activity), 0.01f);
        assertEquals(R.drawable.unfav, favIcon(activity));
    }

    @Test
    public void favouriteTapsWriteTheRowAndFlipTheIcon() {
        Content activity = open(7, "کارهای وضو", "در وضو واجب است");
        // The click writes favorite 1 to row 7 and swaps the icon. A new screen for the same id
        // reads the 1 back, and a second click writes 0.
        activity.findViewById(R.id.imgFav).performClick();
        assertEquals(1, storedFavorite(activity, 7));
        assertEquals(R.drawable.fav, favIcon(activity));

        Content reopened = open(7, "کارهای وضو", "در وضو واجب است");
        assertEquals(R.drawable.fav, favIcon(reopened));
        reopened.findViewById(R.id.imgFav).performClick();
        assertEquals(0, storedFavorite(reopened, 7));
        assertEquals(R.drawable.unfav, favIcon(reopened));
    }

    private static void swipe(Content activity, float fromX, float toX) {
        // A down, one midway move and an up within 100 ms at a fixed y of 300 make a purely
        // horizontal 250 px fling of about 2500 px per second.
        long down = SystemClock.uptimeMillis();
        activity.findViewById(R.id.mainLL).dispatchTouchEvent(
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.findViewById(R.id.mainLL).dispatchTouchEvent(
                MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.findViewById(R.id.mainLL).dispatchTouchEvent(
                MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void swipesReplaceTheEntryWithTheNextAndThePreviousId() {
        Content activity = open(8, "شرایط وضو", "آب وضو باید پاک و مباح باشد");
        // A rightward swipe starts the screen for id 9 with that row's title and finishes this
        // one. A leftward swipe starts id 7 with its text.
        swipe(activity, 50, 300);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(9, next.getIntExtra("ID", 0));
        assertEquals("مبطلات وضو", next.getStringExtra("TITLE"));
        assertTrue(activity.isFinishing());

        activity = open(8, "شرایط وضو", "آب وضو باید پاک و مباح باشد");
        swipe(activity, 300, 50);
        Intent previous = shadowOf(activity).getNextStartedActivity();
        assertEquals(7, previous.getIntExtra("ID", 0));
        assertTrue(previous.getStringExtra("CONTENT").startsWith("در وضو واجب است"));

        // Past the last or before the first entry the screen stays.
        Content last = open(14, "قبله", "نمازگزار باید رو به قبله بایستد");
        // Id 14 is the last entry and id 1 the first, so these swipes have no neighbour to open.
        swipe(last, 50, 300);
        Content first = open(1, "احکام تقلید", "");
        swipe(first, 300, 50);
        for (Content stays : new Content[]{last, first}) {
            assertNull(shadowOf(stays).getNextStartedActivity());
            assertFalse(stays.isFinishing());
        }
    }

    private static MotionEvent twoFingers(int action, float distance) {
        // Builds one event carrying two pointers, ids 0 and 1, at x 100 and 100 plus distance on
        // the same row. The trailing arguments are meta state, button state, unit precisions,
        // device, edge flags, source and flags.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * distance;
            coords[i].y = 300;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingerSpreadScalesTheText() {
        Content activity = open(7, "کارهای وضو", "در وضو واجب است");
        long now = SystemClock.uptimeMillis();
        // A first finger goes down, then pointer index 1 joins at 100 px spacing, with the index
        // shifted into the action. The move widens the spacing to 300 px.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 300));
        // 200 px wider doubles the ratio: 2 + 23 sp.
        assertEquals(25f, textSizeSp(activity), 0.01f);
    }

    @Test
    public void shareSendsTitleAndTextThroughTheChooser() {
        Content activity = open(7, "کارهای وضو", "در وضو واجب است");
        activity.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent carries the title, a newline and the text, with nothing else appended.
        assertEquals("کارهای وضو\nدر وضو واجب است", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
