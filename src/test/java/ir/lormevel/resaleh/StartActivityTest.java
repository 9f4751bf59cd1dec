/*
 * Robolectric tests of the launcher screen. Each test starts it through the manifest's launcher
 * intent, then drives its category list, title filter, drawer and back key. Row helpers idle the
 * main looper before and after clicks, so list rebuilds and posted work finish first. Other checks
 * cover copying the database file, retrying a failed copy, and analytics log lines.
 */
package ir.lormevel.resaleh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.lormevel.resaleh_a_entity.M_Entity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private ActivityController<StartActivity> controller;
    private StartActivity activity;
    private ListView list;

    @Before
    public void launchFromTheManifest() {
        // Resolving the MAIN and LAUNCHER intent first proves that the manifest names this
        // activity as the launcher.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name);
        controller = Robolectric.buildActivity(StartActivity.class, main).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.currentpending_list);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private M_Entity entity(int position) {
        return (M_Entity) list.getAdapter().getItem(position);
    }

    private View row(int position, int view) {
        idle();
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible one; a row scrolled off screen has no view.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(view);
    }

    private void tap(int position, int view) {
        row(position, view).performClick();
        idle();
    }

    private void type(String text) {
        ((TextView) activity.findViewById(R.id.txtSearch)).setText(text);
        idle();
    }

    @Test
    public void startCopiesTheDatabaseAndListsTheTopLevel() {
        // Startup leaves the copied file under DIR_DATABASE, and the list shows three top-level
        // categories. The first category has three children and a folder icon.
        assertTrue(new File(StartActivity.DIR_DATABASE + "ir.lormevel.resaleh/resaleh/temp").exists());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("احکام تقلید", entity(0)._Title);
        assertEquals(3, entity(0)._childCount);
        assertEquals(R.drawable.folder, shadowOf(((ImageView) row(0, R.id.row_cell_btn_multilevel)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedCopyLeavesNoFileAndTheNextStartCopiesAgain() throws Exception {
        Path copy = new File(StartActivity.DIR_DATABASE + "ir.lormevel.resaleh/resaleh/temp").toPath();
        // Replacing the copy with a link to /dev/full makes writes fail with no space left, so
        // startup throws. Afterwards nothing is left at the path, not even the link, and the next
        // start copies again and lists three rows.
        Files.delete(copy);
        Files.createSymbolicLink(copy, Paths.get("/dev/full")); // a full disk
        assertThrows(Error.class, () -> Robolectric.buildActivity(StartActivity.class).setup());
        assertFalse(Files.exists(copy, LinkOption.NOFOLLOW_LINKS));
        list = Robolectric.buildActivity(StartActivity.class).setup().get().findViewById(R.id.currentpending_list);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void folderExpandsOneLevelDeeperAndCollapsesWithOpenDescendants() {
        // Worked counts: three top-level rows plus the second row's two children give 5, and
        // opening the first child adds its three children for 8. Collapsing the top row removes
        // all five rows beneath it, back to 3. The indent text shows three dashes at the first
        // depth and six at the second.
        tap(1, R.id.row_cell_btn_multilevel);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("وضو", entity(2)._Title);
        assertEquals("تیمم", entity(3)._Title);
        assertEquals("---", ((TextView) row(2, R.id.row_cell_text_dummy_multilevel)).getText().toString());
        assertEquals(R.drawable.folder, shadowOf(((ImageView) row(2, R.id.row_cell_btn_multilevel)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.paper, shadowOf(((ImageView) row(3, R.id.row_cell_btn_multilevel)).getDrawable()).getCreatedFromResId());
        // The opened row's point turns to the selected icon, a child with children shows a folder,
        // and a leaf shows a paper icon.
        assertEquals(R.drawable.point_selected, shadowOf(((ImageView) row(1, R.id.row_cell_point_multilevel)).getDrawable()).getCreatedFromResId());

        tap(2, R.id.row_cell_btn_multilevel);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("کارهای وضو", entity(3)._Title);
        assertEquals("------", ((TextView) row(3, R.id.row_cell_text_dummy_multilevel)).getText().toString());

        tap(1, R.id.row_cell_btn_multilevel);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("احکام نماز", entity(2)._Title);
        assertFalse(entity(1).isOpened);
    }

    @Test
    public void leafWithoutChildrenDoesNotExpand() {
        tap(1, R.id.row_cell_btn_multilevel);
        // Row 3 is a leaf, so tapping it leaves the count at 5.
        tap(3, R.id.row_cell_btn_multilevel);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void titleFilterListsMatchingLeavesAndClearingRestoresTheTopLevel() {
        // The filter lists only matching leaves, three here, with paper icons; an empty filter
        // rebuilds the top level.
        type("وضو");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("کارهای وضو", entity(0)._Title);
        assertEquals(R.drawable.paper, shadowOf(((ImageView) row(0, R.id.row_cell_btn_multilevel)).getDrawable()).getCreatedFromResId());
        type("");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("احکام تقلید", entity(0)._Title);
    }

    @Test
    public void titleWithTextOpensContentAndEmptyTextOpensNothing() {
        // The top-level row has empty text, so its title tap starts nothing. The single filtered
        // leaf opens Content with its id, title and text.
        tap(0, R.id.row_cell_text_multilevel);
        assertNull(shadowOf(activity).getNextStartedActivity());

        type("شرایط مرجع");
        tap(0, R.id.row_cell_text_multilevel);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("ID", 0));
        assertEquals("شرایط مرجع تقلید", intent.getStringExtra("TITLE"));
        assertTrue(intent.getStringExtra("CONTENT").startsWith("مرجع تقلید باید مرد"));
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would. */
    private static void settle(DrawerLayout drawer) {
        // Fifty 20 ms steps cover one second of clock time, and computeScroll advances the
        // drawer's settling slide at each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void indicatorOpensAndClosesTheDrawerThatHoldsTheMenu() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ImageView indicator = activity.findViewById(R.id.drawer_indicator);
        assertTrue(indicator.getDrawable() instanceof DrawerArrowDrawable);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.menu_fragment) instanceof MenuMainFragment);

        // Each indicator click toggles the drawer, checked after the slide settles.
        indicator.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        indicator.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        // With the drawer open, back closes it instead of finishing the screen, and pausing the
        // screen closes it too.
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        assertFalse(activity.isFinishing());

        drawer.openDrawer(Gravity.START);
        settle(drawer);
        controller.pause();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        // The first back only shows the exit toast. After 2.1 s the two-second window has passed,
        // so the next back counts as a first one again, and an immediate third back finishes.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsStartsAndStopsWithTheScreen() {
        // Stopping adds a second EasyTracker log line after the one written at start, the stop
        // entry named after this activity.
        controller.pause().stop();
        assertEquals(2, ShadowLog.getLogsForTag("EasyTracker").size());
        assertEquals("activityStop " + StartActivity.class.getName(), ShadowLog.getLogsForTag("EasyTracker").get(1).msg);
    }

    @Test
    public void drawerMenuOpensTheSearchScreen() {
        // The menu's search entry opens the search package's StartActivity, a different class with
        // the same simple name.
        activity.findViewById(R.id.menu_search).performClick();
        assertEquals(ir.lormevel.resaleh.search.StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
