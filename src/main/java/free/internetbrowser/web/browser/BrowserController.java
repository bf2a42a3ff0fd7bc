package free.internetbrowser.web.browser;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * What the tabs ask of the screen that holds them.
 */
public interface BrowserController {
    void removeAlbum(AlbumController albumController);

    void addAlbum(String url);

    /**
     * The foreground tab's page has moved to url.
     */
    void updateUrl(String url);

    void onCreateView(WebView view, Message resultMsg);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void openFileChooser(ValueCallback<Uri> uploadMsg);
}
