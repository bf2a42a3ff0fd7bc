package free.internetbrowser.web.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blogspot.hu2di.mybrowser.model.WettyFeedSports;

import free.internetbrowser.web.R;

import java.util.List;

/**
 * Lists the Wittyfeed stories in news_item rows, the author in the description slot. No native-ad
 * SDK is part of this project, so the ad arguments are taken but ad slots show their item like any
 * other.
 */
public class RssWettyFeedAdapter extends RecyclerView.Adapter<RssWettyFeedAdapter.ViewHolder> {
    private Context context;
    private List<WettyFeedSports> list;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RssWettyFeedAdapter(Context context, List<WettyFeedSports> list, int enableAds,
                               String idAdsNews, String typeNews, int[] typeAds) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.news_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WettyFeedSports story = list.get(position);
        holder.title.setText(story.getTitle());
        holder.date.setText(story.getPubDate());
        holder.description.setText(story.getAuthor());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView date;
        TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_title);
            date = (TextView) itemView.findViewById(R.id.news_date);
            description = (TextView) itemView.findViewById(R.id.news_description);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
