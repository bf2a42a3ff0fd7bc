/*
 * Binds a list of feed items into inflated news_item rows. Subclasses fill the row's three text
 * views in bind, while the base class handles inflation, the item count and clicks. Each row's
 * click listener is set once, when the row is created, and reads the holder's position at click
 * time, so a recycled row reports its current item. The list is stored as given, not copied, so
 * changes to it appear once the caller notifies the adapter.
 */
package free.internetbrowser.web.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import free.internetbrowser.web.R;

import java.util.List;

/**
 * Lists feed items in news_item rows: title, date and one line of detail. No native-ad SDK is part
 * of this project, so the ad arguments are taken but ad slots show their item like any other.
 */
public abstract class RssAdapter<T> extends RecyclerView.Adapter<RssAdapter.ViewHolder> {
    private Context context;
    private List<T> list;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    RssAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.news_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can be NO_POSITION (-1) while a row is being removed, and the
                // listener receives it unchanged.
                if (onItemClickListener != null) onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder, list.get(position));
    }

    /**
     * Package-private, so subclasses must live in this package.
     */
    abstract void bind(ViewHolder holder, T item);

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_title);
            date = (TextView) itemView.findViewById(R.id.news_date);
            // Each row looks up its views once here, so bind never searches the view tree.
            description = (TextView) itemView.findViewById(R.id.news_description);
        }
    }
}
