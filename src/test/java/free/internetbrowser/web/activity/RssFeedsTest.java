/*
 * Loads the news and wittyfeed RSS screens and checks the rows they build and the page opened by a
 * tap. Each test first hands TestHttps.serve a feed URL and a body, then expects the screen's rows
 * to match that body. list() starts a screen with the extras the browser's menu passes, runs its
 * fetch inline and lays out the RecyclerView. tap() checks the page screen that a tap starts.
 */
package free.internetbrowser.web.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import free.internetbrowser.web.R;
import free.internetbrowser.web.TestHttps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RssFeedsTest {
    /**
     * These are the URLs the screens are expected to fetch for the country english and category
     * sports extras passed in list().
     */
    static final String GOOGLE = "https://news.google.com/news/rss/headlines/section/topic/SPORTS?ned=english";
    static final String WITTY = "https://www.wittyfeed.com/sitemap/rssfeed?utm_term=yobrowser&lang=english&cat=sports";

    // starts the screen as the browser's menu does and lets its feed load
    private static RecyclerView list(Class<? extends Activity> screen) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", "Sports")
                .putExtra("country", "english").putExtra("category", "sports");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // With AsyncTask work run inline, idling the main looper then delivers the parsed items to
        // the screen.
        shadowOf(getMainLooper()).idle();
        // RecyclerView creates its rows only when laid out, so it is measured and laid out before
        // any row is read.
        RecyclerView view = activity.findViewById(R.id.recycler_views);
        view.measure(480, 1600); // tall enough for every row
        view.layout(0, 0, 480, 1600);
        return view;
    }

    /**
     * Rows are read by child index, which matches the item index only while every row fits on the
     * screen.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    // five items (the fifth is an ad slot); extra(i) adds each item's own elements
    private static String rss(java.util.function.IntFunction<String> extra) {
        StringBuilder s = new StringBuilder("<rss xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>");
        for (int i = 0; i < 5; i++) {
            s.append("<item><title>Title " + i + "</title><link>https://story.test/" + i
                    + "</link><pubDate>Day " + i + "</pubDate>" + extra.apply(i) + "</item>");
        }
        return s.append("</channel></rss>").toString();
    }

    // taps row 4 and checks that the page opened is that item's link
    private static Intent tap(RecyclerView list) {
        list.getChildAt(4).performClick();
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(BrowserRssWettyFeedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://story.test/4", next.getStringExtra("url"));
        return next;
    }

    @Test
    public void googleNewsListsItemsAndOpensTheTappedOne() {
        // The description holds escaped HTML, and the row shows Text i, so tags are removed before
        // display.
        TestHttps.serve(GOOGLE, rss(i -> "<category>Sports</category>"
                + "<description>&lt;b&gt;Text&lt;/b&gt; " + i + "</description>"));
        RecyclerView list = list(RssGoogleNewsActivity.class);
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("Title " + i, text(list, i, R.id.news_title));
            assertEquals("Day " + i, text(list, i, R.id.news_date));
            assertEquals("Text " + i, text(list, i, R.id.news_description));
        }
        // The page screen puts its WebView as the first child of the content view and loads the
        // tapped item's link.
        Activity page = Robolectric.buildActivity(BrowserRssWettyFeedActivity.class, tap(list)).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://story.test/4", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void wittyfeedListsItemsWithTheirAuthorAndOpensTheTappedOne() {
        // In wittyfeed rows the description field shows the item's author.
        TestHttps.serve(WITTY, rss(i -> "<guid>g" + i + "</guid><dc:creator>c" + i + "</dc:creator>"
                + "<author>Author " + i + "</author>"));
        RecyclerView list = list(RssWettyFeedActivity.class);
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("Title " + i, text(list, i, R.id.news_title));
            assertEquals("Day " + i, text(list, i, R.id.news_date));
            assertEquals("Author " + i, text(list, i, R.id.news_description));
        }
        tap(list);
    }

    @Test
    public void aFeedThatCannotBeFetchedOrReadLeavesTheListEmpty() {
        // First with null bodies, then with an unclosed and an empty document, each screen must be
        // built without failing and end with no rows.
        TestHttps.serve(GOOGLE, null);
        TestHttps.serve(WITTY, null);
        assertEquals(0, list(RssGoogleNewsActivity.class).getChildCount());
        assertEquals(0, list(RssWettyFeedActivity.class).getChildCount());
        TestHttps.serve(GOOGLE, "<rss><channel><item><title>Broken");
        TestHttps.serve(WITTY, "");
        assertEquals(0, list(RssGoogleNewsActivity.class).getChildCount());
        assertEquals(0, list(RssWettyFeedActivity.class).getChildCount());
    }
}
