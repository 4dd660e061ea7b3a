/*
 * These tests drive MainActivity under Robolectric against a MockWebServer that acts as its HTTP
 * proxy. The server's dispatcher runs on its own threads and reads the shared fields edition,
 * broken and held. It also appends each requested page number to asked in arrival order. The tests
 * steer the answers through those fields, and they move the UI forward with runUntil, which polls,
 * or settle, which waits a fixed time.
 */
package com.raldenex.cutenews;

import static com.raldenex.cutenews.CuteNewsLauncher.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenex.cutenews.activity.NewsViewActivity;
import com.raldenex.cutenews.entity.LoadMoreItem;
import com.raldenex.cutenews.entity.NewsItem;
import com.yalantis.phoenix.PullToRefreshView;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MainActivity as the manifest joins it, with a local server as its HTTP proxy that answers each
 * page with PAGE_SIZE items titled "EDITION PAGE-INDEX", the second without a thumbnail, or cuts
 * its body off while broken.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every page carries this many items, so one loaded page gives a list count of PAGE_SIZE + 1
     * once the load-more row is counted.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * find() searches anywhere in the request line. A proxied request line carries the full URL,
     * so the host and the rest of the path do not matter.
     */
    private static final Pattern PAGE = Pattern.compile("newsList\\?page=(\\d+)");

    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher threads append to this list while the test thread reads it, so a
     * copy-on-write list is used.
     */
    private final List<Integer> asked = new CopyOnWriteArrayList<>();
    /** Pages whose answer waits until their latch is counted down. */
    private final Map<Integer, CountDownLatch> held = new ConcurrentHashMap<>();
    /**
     * Both flags are volatile because the dispatcher threads read them while the test thread
     * changes them.
     */
    private volatile String edition = "first";
    private volatile boolean broken;
    private MainActivity activity;
    private ListView list;

    @Before
    public void startServer() throws Exception {
        // The path is relative, so the tests must run from the project root.
        final byte[] thumbnail = Files.readAllBytes(Paths.get("stubs", "thumbnail.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                Matcher matcher = PAGE.matcher(request.getRequestLine());
                if (!matcher.find()) {
                    // Any request that is not a page, which includes the thumbnail fetches, gets
                    // the PNG bytes.
                    return new MockResponse().setBody(new Buffer().write(thumbnail));
                }
                int page = Integer.parseInt(matcher.group(1));
                // The page is recorded before the latch is awaited, so runUntil(() ->
                // asked.contains(n)) can return while page n is still held back.
                asked.add(page);
                CountDownLatch latch = held.get(page);
                if (latch != null) {
                    latch.await();
                }
                StringBuilder json = new StringBuilder("{\"items\":[");
                for (int i = 0; i < PAGE_SIZE; i++) {
                    json.append(String.format("%s{\"title\":\"%s %d-%d\",\"source\":\"Source %d\",\"link\":\"http://"
                            + "news.example/%d/%d\"%s}", i == 0 ? "" : ",", edition, page, i, page, page, i,
                            i == 1 ? "" : ",\"thumbnial_url\":\"http://news.example/t.png\""));
                }
                // When broken is set, the headers go out and the connection drops partway through
                // the body, so the client sees a truncated response rather than an error status.
                return new MockResponse().setBody(json + "]}").setSocketPolicy(
                        broken ? SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY : SocketPolicy.KEEP_OPEN);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Any latch still held is released first, so that no dispatch call is left blocked in
        // await when the server shuts down.
        held.values().forEach(CountDownLatch::countDown);
        server.shutdown();
    }

    /** Starts the activity and holds page 1 back until the list's first, empty layout is done. */
    private void startAndLoad() throws Exception {
        // The latch is put in place before the activity exists, so the very first page 1 request
        // blocks.
        held.put(1, new CountDownLatch(1));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.newsList);
        settle();
        // remove() drops the latch as it releases it. Later page 1 requests, such as refreshes,
        // are then answered at once.
        held.remove(1).countDown();
        runUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** Scrolls the list to its top and pulls it down; returns the refresh indicator. */
    private View pull() {
        // The list must be at its top, or PullToRefreshView will not intercept the drag.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshView refreshView = (PullToRefreshView) activity.findViewById(R.id.pull_to_refresh);
        // The move from y 10 to y 150 must exceed the touch slop so that the parent takes over
        // from the list. The release at y 300, 290 px below the press, must reach the refresh
        // distance.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 300}};
        for (int[] step : drag) {
            refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        }
        // Child 0 is the list from the layout. The indicator is added after inflation and so sits
        // at index 1.
        return refreshView.getChildAt(1);
    }

    /** Gives the answers already sent time to reach the main looper, then runs it. */
    private static void settle() throws Exception {
        // The real sleep gives the network threads time to post their results. idle() then runs
        // what has been posted without moving the looper's clock.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row is a child index among the laid-out views, not an adapter position.
     */
    private String title(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.news_title)).getText().toString();
    }

    @Test
    public void startsWithTheApplicationAndReportsTheScreenView() throws Exception {
        startAndLoad();
        assertTrue(activity.getApplication() instanceof NewserApplication);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The message ends with the hit type and screen name as the Tracker logs them. Index 0 is
        // the first Analytics log line.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.endsWith("screenview: Main Screen"));
    }

    @Test
    public void firstPageShowsTitlesSourcesThumbnailsAndALoadMoreRowLast() throws Exception {
        startAndLoad();
        // Loading the first page must not already ask for page 2.
        assertEquals(List.of(1), asked);
        assertEquals("first 1-0", title(0));
        // Row 1 is item 1 of page 1, and every item on a page has "Source" followed by the page
        // number as its source.
        assertEquals("Source 1", ((TextView) list.getChildAt(1).findViewById(R.id.text_source)).getText());
        // Position 20, the 21st entry, comes right after the 20 news items.
        assertTrue(list.getItemAtPosition(PAGE_SIZE) instanceof LoadMoreItem);
        ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.news_image);
        runUntil(() -> thumbnail.getDrawable() != null);
        // Item 1 is sent without a thumbnial_url, so its image view must stay empty even after row
        // 0's thumbnail has loaded.
        assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.news_image)).getDrawable());
    }

    @Test
    public void pullToRefreshReplacesTheListAndDropsAPageAskedForBefore() throws Exception {
        startAndLoad();
        // Holding page 2 and scrolling to the end leaves a page 2 request in flight while the
        // refresh runs.
        held.put(2, new CountDownLatch(1));
        list.setSelection(list.getCount() - 1);
        runUntil(() -> asked.contains(2));
        edition = "fresh";
        // asked is cleared before the pull so that it records only what the refresh and its
        // aftermath request.
        asked.clear();
        View indicator = pull();
        assertEquals(View.VISIBLE, indicator.getVisibility());

        runUntil(() -> "fresh 1-0".equals(title(0)));
        // The stale page 2 answer is released only after the fresh page 1 is shown. A count of
        // PAGE_SIZE + 1 afterwards means that answer was not appended.
        held.get(2).countDown();
        settle();
        assertEquals(List.of(1), asked);
        assertEquals(PAGE_SIZE + 1, list.getCount());
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOnce() throws Exception {
        startAndLoad();
        held.put(2, new CountDownLatch(1));
        int count = list.getCount();
        list.setSelection(count - 1);
        runUntil(() -> asked.contains(2));
        // A second scroll to the end while page 2 is still pending must not send another request,
        // which is why asked is checked for exactly [1, 2].
        list.setSelection(count - 1);
        settle();

        held.get(2).countDown();
        runUntil(() -> list.getCount() == count + PAGE_SIZE);
        assertEquals(List.of(1, 2), asked);
        // With count 21, position 20 held the load-more row. After the append it holds "first
        // 2-0", and the load-more row moves to position 40.
        assertEquals("first 2-0", ((NewsItem) list.getItemAtPosition(count - 1)).title);
        assertTrue(list.getItemAtPosition(count + PAGE_SIZE - 1) instanceof LoadMoreItem);
    }

    @Test
    public void aPageOrRefreshCutOffByTheNetworkCanBeAskedForAgain() throws Exception {
        startAndLoad();
        // The expected order in asked is: page 2 cut off, page 2 asked again and appended (41
        // rows), a refresh of page 1 cut off, and then page 3. This shows the failed refresh left
        // both pages in place.
        broken = true;
        list.setSelection(list.getCount() - 1);
        runUntil(() -> asked.contains(2));
        settle();
        broken = false;
        list.setSelection(list.getCount() - 1);
        runUntil(() -> list.getCount() == 2 * PAGE_SIZE + 1);

        broken = true;
        View indicator = pull();
        // The indicator must hide even though the refresh answer was cut off.
        runUntil(() -> indicator.getVisibility() == View.GONE);
        broken = false;
        list.setSelection(list.getCount() - 1);
        runUntil(() -> asked.contains(3));
        assertEquals(List.of(1, 2, 2, 1, 3), asked);
    }

    @Test
    public void tappingANewsRowOpensItsLinkAndTheLoadMoreRowNothing() throws Exception {
        startAndLoad();
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://news.example/1/2", intent.getStringExtra("url"));

        // Position PAGE_SIZE is the load-more row. No view is passed for it.
        list.performItemClick(null, PAGE_SIZE, PAGE_SIZE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void progressStaysWhenPageOneIsCutOffOrCannotBeHad() throws Exception {
        // The first attempt gets a page 1 that is cut off. After shutdown, the second gets no
        // server at all. In both cases the progress bar stays, and the list has no rows, not even
        // the load-more row.
        broken = true;
        for (int attempt = 0; attempt < 2; attempt++) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
            assertEquals(0, ((ListView) activity.findViewById(R.id.newsList)).getCount());
            server.shutdown();
        }
    }
}
