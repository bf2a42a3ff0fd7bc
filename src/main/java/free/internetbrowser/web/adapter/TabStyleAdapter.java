/*
 * Feeds a list view of open tabs, where each row shows a tab's title and cover, gives the active
 * tab blue styling and offers a delete button. The rows come from the AlbumController list passed
 * to the constructor, and a null list counts as empty. A delete click asks the BrowserController
 * to remove that tab and then calls the DeleteTab callback. The adapter never refreshes itself
 * after a delete, so the host must do it in that callback.
 */
package free.internetbrowser.web.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import free.internetbrowser.web.R;
import free.internetbrowser.web.browser.AlbumController;
import free.internetbrowser.web.browser.BrowserController;

import java.util.List;

public class TabStyleAdapter extends BaseAdapter {
	private List<AlbumController> list;
	private Activity context;
	private DeleteTab deleteTab;

	public TabStyleAdapter(Activity context, List<AlbumController> list, BrowserController browserController, DeleteTab deleteTab) {
		this.context = context;
		this.list = list;
		this.browserController = browserController;
		this.deleteTab = deleteTab;
	}

	private BrowserController browserController;

	/**
	 * Called once for each delete click, after the controller has removed the tab.
	 */
	public interface DeleteTab{ public void updateTab(); }

	/**
	 * A null list gives zero rows, so getView, which reads the list without a null check, has no
	 * rows to draw.
	 */
	public int getCount() {
		if(list != null)
			return list.size();
		return 0;
	}

	public Object getItem(int position) {
		if(list != null)
			return list.get(position);
		return null;
	}

	/**
	 * The id is the position itself, so removing a tab shifts the ids of every tab after it down
	 * by one.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled through convertView. The title, the cover, the delete listener and the
	 * active or inactive styling are set again on every call, so a reused row shows the tab now at
	 * this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder viewHolder;
		if(convertView == null){
			// Inflated with no parent. The holder kept in the tag lets later reuse of this row
			// skip the findViewById lookups.
			convertView = infl.inflate(R.layout.tab_view_item, null);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final AlbumController albumController = list.get(position);
		viewHolder.title.setText(albumController.getAlbumTitle());
		// A missing cover clears the image, so a recycled row does not keep showing the previous
		// tab's bitmap.
		if(albumController.getAlbumCover() != null)
			viewHolder.img.setImageBitmap(albumController.getAlbumCover());
		else
			viewHolder.img.setImageDrawable(null);
		// A new listener is set on every bind and captures this position's controller, so a reused
		// row always deletes the tab it now shows.
		viewHolder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				browserController.removeAlbum(albumController);
				deleteTab.updateTab();
			}
		});

		// Both branches set the frame and the text colour, so a row that was active before being
		// recycled loses its blue styling.
		if(albumController.isActive()){
			viewHolder.frame_cover.setBackgroundResource(R.drawable.album_shape_blue_sytle);
			viewHolder.title.setTextColor(context.getResources().getColor(R.color.blue_500));
		}else {
			viewHolder.frame_cover.setBackgroundResource(R.drawable.album_shape_white_sytle);
			viewHolder.title.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		return convertView;
	}

	private ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.album_title);
		holder.del = (ImageView) convertView.findViewById(R.id.delete_tab);
		holder.img = (ImageView) convertView.findViewById(R.id.album_cover);
		holder.frame_cover = (RelativeLayout) convertView.findViewById(R.id.frame_cover);
		return holder;
	}

	private static class ViewHolder {
		public TextView title;
		public ImageView del;
		public ImageView img;
		public RelativeLayout frame_cover;
	}
}
