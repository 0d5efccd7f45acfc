/*
 * Robolectric tests for the content-store tab, which is opened as a plugin fragment over the
 * bookshelf activity. openTab launches the app, navigates to TAB and waits until the first
 * navigation tab's text is shown. Assertions read the TextViews gathered by collect and count
 * entries in AppServer.collectedEvents by substring. Two further tests cover
 * ContentTabViewModel.parse and the visibility reports of ReportAssist on a plain RecyclerView.
 */
package com.torbedor.app.contentstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.torbedor.app.contentstore.model.remote.ContentStore;
import com.torbedor.app.contentstore.utils.ReportAssist;
import com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentTabViewModel;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.stubserver.AppServer;
import com.torbedor.iReader.plugin.dync.PluginNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ContentStoreTest extends StandInTest {
    private static final String TAB = "plugin://main/com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentTabFragment";

    private static void idle() {
        // Each poll advances the main looper by 10 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Responses arrive on other threads and post to the main looper, so every poll both sleeps in
     * real time and idles the looper, for up to 200 rounds.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Depth-first in child order; TextViews are leaves, and views that are neither TextViews nor
     * groups add nothing.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** How many events the stand-in's event collection holds with the text. */
    private static long collected(String text) {
        // Events collect across the whole run, so tests check for counts above zero or above an
        // earlier baseline. One event can match several substrings.
        return AppServer.collectedEvents().stream().filter(event -> event.contains(text)).count();
    }

    private View openTab() throws Exception {
        ActivityBase shelf = (ActivityBase) AppLauncher.launch();
        assertTrue(PluginNavigator.open(shelf, TAB, null));
        // The tab's view is taken from the top fragment of the cover fragment manager, where the
        // plugin navigator put it.
        View tab = shelf.getCoverFragmentManager().getTopFragment().getView();
        waitFor(() -> texts(tab).contains("热播 · 1"));
        return tab;
    }

    @Test
    public void theTabShowsTheServersNavigationAndReportsItsEntry() throws Exception {
        View tab = openTab();
        List<String> texts = texts(tab);
        assertTrue(texts.containsAll(List.of("热播", "新剧")));
        // Both the page-entry topic and an empty top_tab must appear in the collected events.
        waitFor(() -> collected("\"topic\":\"enter_duanju_page\"") > 0 && collected("\"top_tab\":\"\"") > 0);
    }

    @Test
    public void aPageListsItsSectionsLoadsMoreAndOpensAPlay() throws Exception {
        View tab = openTab();
        RecyclerView sections = findSections(tab);
        // The first page holds two sections, and loading more appends a second page of two, which
        // makes four.
        assertEquals(2, sections.getAdapter().getItemCount());
        // pulling up at the end of the list loads the next page
        ((com.torbedor.ui.smartrefresh.SmartRefreshLayout) sections.getParent()).autoLoadMore();
        waitFor(() -> sections.getAdapter().getItemCount() == 4);

        // The plays row of the first section is searched for; clicking its second play starts the
        // play activity with id 102 and reports a click for that id.
        RecyclerView plays = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.billboard_rv);
        plays.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(102, started.getIntExtra("short_play_id", 0));
        waitFor(() -> collected("\"topic\":\"duanju_click\"") > 0 && collected("\"duanju_id\":\"102\"") > 0);
    }

    private static RecyclerView findSections(View root) {
        // The sections list is the RecyclerView directly inside a SmartRefreshLayout. Children are
        // searched depth-first, and the first match that isShown is returned, so lists of hidden
        // pages are skipped.
        if (root instanceof RecyclerView && root.getParent() instanceof com.torbedor.ui.smartrefresh.SmartRefreshLayout) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findSections(((ViewGroup) root).getChildAt(i));
                if (found != null && found.isShown()) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playsInViewAreReportedAgainWhenTheStoreComesBack() throws Exception {
        String expose = "\"topic\":\"duanju_expose\"";
        // `before` is the baseline from earlier tests in the run. `shown` is taken after the first
        // appearance has settled, so shown − before is the number of plays reported once. Resuming
        // must report that many again; for example, before 4 and shown 7 means waiting for at
        // least 10.
        long before = collected(expose);
        ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        assertTrue(PluginNavigator.open(shelf.get(), TAB, null));
        waitFor(() -> collected(expose) > before);
        Thread.sleep(300);
        idle();
        long shown = collected(expose);
        shelf.pause().resume();
        waitFor(() -> collected(expose) >= 2 * shown - before);
    }

    @Test
    public void theStoreModelParsesSectionsPlaysTagsAndPaging() {
        // One section holding one play with a tag, plus paging info, exercises every nested level
        // of the model.
        ContentStore store = ContentTabViewModel.parse("{\"list\":[{\"title\":\"A\",\"short_plays\":[{\"id\":7,"
                + "\"short_play_name\":\"P\",\"collect_count\":12345,\"content_tag\":[{\"tag_value\":\"T\"}]}]}],"
                + "\"page_info\":{\"page\":2,\"has_more\":true}}");
        assertEquals("A", store.getItems().get(0).getTitle());
        ContentStore.ShortPlay play = store.getItems().get(0).getShortPlayList().get(0);
        assertEquals(Integer.valueOf(7), play.getId());
        assertEquals("T", play.getContentTag().get(0).getTag());
        assertEquals(2, store.getInfo().getPage());
        assertTrue(store.getInfo().getHasMore());

        // An empty object yields an empty item list and hasMore false rather than nulls, while
        // text that is not JSON yields null.
        ContentStore empty = ContentTabViewModel.parse("{}");
        assertTrue(empty.getItems().isEmpty());
        assertFalse(empty.getInfo().getHasMore());
        assertNull(ContentTabViewModel.parse("not json"));
    }

    /** 100px rows in a 300px list; each report is recorded as "index:visible" or "outer-inner:visible". */
    @Test
    public void anItemIsReportedOncePerAppearance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // Rows are 100 px in a 300 px list, so rows 0–2 are fully shown and onResume reports each
        // of them once.
        activity.setContentView(list, new ViewGroup.LayoutParams(100, 300));
        idle();
        List<String> reports = new ArrayList<>();
        ReportAssist assist = new ReportAssist(list, (view, index, level, visible) -> reports.add(index + ":" + visible),
                "test", 0.5f);
        assist.onResume();
        assertEquals(List.of("0:true", "1:true", "2:true"), reports);

        reports.clear();
        // After scrolling 150 px, row 1 spans −50 to 50, exactly half shown. That is not above the
        // 0.5 threshold, so it is reported gone; row 3 spans 150 to 250 and comes in.
        list.scrollBy(0, 150);
        idle();
        // row 1 is half shown (not more than half): reported gone once; row 3 comes in
        assertTrue(reports.contains("1:false") && reports.contains("3:true"));
        assertEquals(1, reports.stream().filter("1:false"::equals).count());
        reports.clear();
        // One more pixel hides row 1 further, but it was already reported gone, so no repeat is
        // expected.
        list.scrollBy(0, 1);
        idle();
        assertFalse(reports.contains("1:false"));
        // Scrolling back to the top shows row 1 fully again, which counts as a new appearance.
        list.scrollBy(0, -151);
        idle();
        assertTrue(reports.contains("1:true"));

        reports.clear();
        // After onPause, scrolling produces no reports.
        assist.onPause();
        list.scrollBy(0, 150);
        idle();
        assertTrue(reports.isEmpty());
    }
}
