/*
 * Drives the whole app once rather than asserting on it. It builds MainActivity and pumps the main
 * looper until loading has ended and every laid-out thumbnail has a picture. It then prints the
 * visible rows and renders the decor view into a PNG. MainActivityTest imports runUntil from here,
 * so both share its ten-second wall-clock limit.
 */
package com.raldenex.cutenews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start command's host: runs MainActivity under Robolectric with the news server stand-in
 * (stubs/NewsServer.java) on 127.0.0.1, port -Dnews.port, as its HTTP proxy; prints the rows that
 * the list shows and writes a screenshot to target/cutenews.png. Not one of `mvn test`'s tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CuteNewsLauncher {

    /** Runs the main looper, with its clock, until the condition holds; fails after ten seconds. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is measured on the real clock, not Robolectric's, and assertTrue throws an
        // AssertionError with the message "timed out" once it passes.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any waiting, so a condition that already holds returns
        // at once without running the looper.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep lets background network threads finish and post their results.
            // idleFor then advances the looper's clock 50 ms and runs whatever tasks are due by
            // then.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void start() throws Exception {
        // These JVM-wide properties send plain HTTP that follows Java's standard proxy settings to
        // the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // If -Dnews.port is not given, getProperty returns null, and System.setProperty throws a
        // NullPointerException on a null value.
        System.setProperty("http.proxyPort", System.getProperty("news.port"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progressBar = activity.findViewById(R.id.progressBar);
        ListView list = (ListView) activity.findViewById(R.id.newsList);
        // Both parts must hold together: the progress bar going away says the first page is in,
        // and the thumbnail check waits for the images that arrive after it.
        runUntil(() -> progressBar.getVisibility() == View.GONE && thumbnailsShown(list));

        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.news_title);
            // Rows without a news_title view, such as the load-more row, are skipped.
            if (title != null) {
                TextView source = (TextView) list.getChildAt(i).findViewById(R.id.text_source);
                System.out.println(title.getText() + " | " + source.getText());
            }
        }
        View root = activity.getWindow().getDecorView();
        // This relies on setup() having laid out the window. A decor view of zero width or height
        // would make createBitmap throw IllegalArgumentException.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/cutenews.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Only rows that are currently attached as children are checked, that is, the ones laid out on
     * screen and not the whole adapter.
     */
    private static boolean thumbnailsShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.news_image);
            // A row without a news_image view does not hold things up. A row whose image view has
            // no drawable yet makes the check fail.
            if (image != null && image.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
