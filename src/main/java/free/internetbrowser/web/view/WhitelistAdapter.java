package free.internetbrowser.web.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each whitelisted domain in the given layout, whose root is a TextView.
 */
public class WhitelistAdapter extends ArrayAdapter<String> {

    public WhitelistAdapter(Context context, int layoutResId, List<String> list) {
        super(context, layoutResId, list);
    }
}
