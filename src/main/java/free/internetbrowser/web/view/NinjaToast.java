/*
 * Shows a string resource as a short Android toast in a single call.
 */
package free.internetbrowser.web.view;

import android.content.Context;
import android.widget.Toast;

public class NinjaToast {
    public static void show(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }
}
