package free.internetbrowser.web.browser;

import android.graphics.Bitmap;

/**
 * One tab as the tab switcher shows it.
 */
public interface AlbumController {
    String getAlbumTitle();

    Bitmap getAlbumCover();

    boolean isActive();
}
