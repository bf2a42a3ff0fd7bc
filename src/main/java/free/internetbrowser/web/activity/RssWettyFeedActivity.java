/*
 * Fetches an article RSS feed for the language and category given in the launching intent, and
 * lists its items with ad flags interleaved. onCreate stores the extras and sets up the
 * RecyclerView, then starts ReadRSS with a URL built from them. The task reads the body on a
 * worker thread. On the main thread it parses every item element into WettyFeedSports objects in
 * the shared list, and only then attaches the adapter and click listener. A tapped row opens its
 * link in BrowserRssWettyFeedActivity.
 */
package free.internetbrowser.web.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.blogspot.hu2di.mybrowser.model.WettyFeedSports;

import free.internetbrowser.web.R;
import free.internetbrowser.web.view.RssWettyFeedAdapter;
import free.internetbrowser.web.view.XMLDOMParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RssWettyFeedActivity extends Activity{
    private RecyclerView recyclerView;
    private RssWettyFeedAdapter rssWettyFeedAdapter;
    /**
     * Filled only in onPostExecute; the adapter and the click handler both read this same list.
     */
    private ArrayList<WettyFeedSports> wettyFeedSportses;
    private String category = "sports";
    private String country = "english";
    private String title = "";
    private int enableAds;
    private String idAdsNews;
    private String typeNews;
    /**
     * Reads the full response line by line, appending a newline after each line; any exception is
     * printed and turns the result into null.
     */
    private static String readRSS(String url) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            URL url1 = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) url1.openConnection();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            bufferedReader.close();
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if(intent != null){
            title = intent.getStringExtra("title");
            country = intent.getStringExtra("country");
            category = intent.getStringExtra("category");
            enableAds = intent.getIntExtra("enableAds", 0);
            idAdsNews = intent.getStringExtra("idAdsNews");
            typeNews = intent.getStringExtra("typeNews");
        }
        getActionBar().setTitle(title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Same layout and list setup as the news screen, with a different action bar color.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fb8c00")));
        setContentView(R.layout.activity_news);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_views);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        wettyFeedSportses = new ArrayList<>();
        // The country extra becomes the lang query parameter and the category extra the cat
        // parameter, both inserted without encoding.
        new ReadRSS().execute("https://www.wittyfeed.com/sitemap/rssfeed?utm_term=yobrowser&lang="+country+"&cat="+category);
    }

    class ReadRSS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Blocking network call, done here on the worker thread that AsyncTask provides.
            return readRSS(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only null is filtered here, so an empty body is still handed to the parser.
            if(s != null) {
                XMLDOMParser myParser = new XMLDOMParser();
                Document doc = myParser.getDocument(s);

                NodeList nodeList = doc.getElementsByTagName("item");
                // One entry per item; the index test marks indexes 4, 8, 12 and so on with 1 and
                // the rest with 0.
                int[] typeAds = new int[nodeList.getLength()];
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    // The "dc:creator" lookup uses the prefixed tag name as written, next to a
                    // separate "author" lookup; true is passed for every item.
                    wettyFeedSportses.add(new WettyFeedSports(myParser.getValue(element, "title"),
                            myParser.getValue(element, "link"),
                            myParser.getValue(element, "coverImages"),
                            myParser.getValue(element, "guid"),
                            myParser.getValue(element, "pubDate"),
                            myParser.getValue(element, "dc:creator"),
                            myParser.getValue(element, "author"),
                            true));
                    // every fourth item after the first two is marked as an ad slot
                    if (i > 1 && i % 4 == 0) typeAds[i] = 1;
                    else typeAds[i] = 0;
                }

                rssWettyFeedAdapter = new RssWettyFeedAdapter(RssWettyFeedActivity.this, wettyFeedSportses, enableAds, idAdsNews, typeNews, typeAds);
                recyclerView.setAdapter(rssWettyFeedAdapter);
            }

            // Null when no body arrived, in which case no click handling is installed.
            if (rssWettyFeedAdapter != null) {
                rssWettyFeedAdapter.setOnItemClickListener(new ItemClickListener());
            }
        }
        class ItemClickListener implements RssWettyFeedAdapter.OnItemClickListener {

            @Override
            public void onItemClick(View view, int position) {
                Intent intent= new Intent(RssWettyFeedActivity.this, BrowserRssWettyFeedActivity.class);
                // Position indexes the same list passed to the adapter.
                intent.putExtra("url", wettyFeedSportses.get(position).getLink());
                startActivity(intent);
            }
         }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button closes the screen; other menu items are consumed without action.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }
}
