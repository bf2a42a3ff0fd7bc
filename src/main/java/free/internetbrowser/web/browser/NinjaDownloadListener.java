/*
 * Decides what happens when a page starts a download. With an Activity available, it records the
 * URL in BrowserUnit.URL_DOWNLOAD_CURRENT, which NinjaWebViewClient checks so that it skips its
 * own content-type probe for that URL. It then either reloads the tab with the URL or hands the
 * URL to BrowserActivity.playOrDownload. Without an Activity, BrowserUnit.download does the work
 * using the stored context.
 */
package free.internetbrowser.web.browser;

import android.app.Activity;
import android.content.Context;
import android.webkit.DownloadListener;

import free.internetbrowser.web.activity.BrowserActivity;
import free.internetbrowser.web.unit.BrowserUnit;
import free.internetbrowser.web.unit.IntentUnit;

public class NinjaDownloadListener implements DownloadListener {
	private Context context;
	private BrowserActivity browserActivity;

	public NinjaDownloadListener(Context context) {
		this.context = context;
	}

	public NinjaDownloadListener(Context context, BrowserActivity browserActivity) {
		this.context = context;
		this.browserActivity = browserActivity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Context contextByClass = IntentUnit.getContext();
		if(contextByClass != null && contextByClass instanceof Activity) {
			BrowserUnit.URL_DOWNLOAD_CURRENT = url;
			// Only the two-argument constructor sets browserActivity. With the other constructor,
			// an empty or null type also goes to playOrDownload, with a length of 0 and the
			// Content-Disposition as the name.
			if((mimetype == null || mimetype.isEmpty()) && browserActivity != null) {
				browserActivity.updateAlbum(url);
				BrowserUnit.clearCache(browserActivity);
			}else
				BrowserActivity.playOrDownload(url, 0, contentDisposition, mimetype);
		}else
			BrowserUnit.download(this.context, url, contentDisposition, mimetype);
	}
}
