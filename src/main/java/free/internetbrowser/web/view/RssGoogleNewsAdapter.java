/*
 * Fills each news_item row from a Google News item, setting its title, publication date and
 * description as given, with no formatting.
 */
package free.internetbrowser.web.view;

import android.content.Context;

import com.blogspot.hu2di.mybrowser.model.RssGoogleNews;

import java.util.List;

public class RssGoogleNewsAdapter extends RssAdapter<RssGoogleNews> {
    public RssGoogleNewsAdapter(Context context, List<RssGoogleNews> list, int enableAds,
                                String idAdsNews, String typeNews, int[] typeAds) {
        super(context, list);
    }

    @Override
    void bind(ViewHolder holder, RssGoogleNews news) {
        // setText treats a null value as empty, so a missing field shows an empty line.
        holder.title.setText(news.getTitle());
        holder.date.setText(news.getPubDate());
        holder.description.setText(news.getDescription());
    }
}
