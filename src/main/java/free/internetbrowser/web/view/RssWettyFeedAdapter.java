/*
 * Fills news_item rows from sports feed stories, setting the title and publication date as given.
 */
package free.internetbrowser.web.view;

import android.content.Context;

import com.blogspot.hu2di.mybrowser.model.WettyFeedSports;

import java.util.List;

/**
 * The author stands in the row's detail line.
 */
public class RssWettyFeedAdapter extends RssAdapter<WettyFeedSports> {
    public RssWettyFeedAdapter(Context context, List<WettyFeedSports> list, int enableAds,
                               String idAdsNews, String typeNews, int[] typeAds) {
        super(context, list);
    }

    @Override
    void bind(ViewHolder holder, WettyFeedSports story) {
        holder.title.setText(story.getTitle());
        holder.date.setText(story.getPubDate());
        // No description is shown for these stories.
        holder.description.setText(story.getAuthor());
    }
}
