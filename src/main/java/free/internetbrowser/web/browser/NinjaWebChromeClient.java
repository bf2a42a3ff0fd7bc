/*
 * Routes WebView chrome events for one NinjaWebView to that view or to its BrowserController.
 * Progress and titles update the tab itself. New windows, full-screen custom views and file
 * choosers go to the controller. The remaining overrides only call the default implementation.
 */
package free.internetbrowser.web.browser;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import free.internetbrowser.web.view.NinjaWebView;

public class NinjaWebChromeClient extends WebChromeClient {
	private NinjaWebView ninjaWebView;

	public NinjaWebChromeClient(NinjaWebView ninjaWebView) {
		this.ninjaWebView = ninjaWebView;
	}

	@Override
	public View getVideoLoadingProgressView() {
		return super.getVideoLoadingProgressView();
	}

	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		ninjaWebView.getBrowserController().onCreateView(view, resultMsg);
		// Under the WebChromeClient contract, returning true means the window is being created and
		// resultMsg will be sent. Here that holds only when the user started the request.
		return userGesture;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onHideCustomView() {
		ninjaWebView.getBrowserController().onHideCustomView();
		super.onHideCustomView();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		ninjaWebView.update(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The tab receives the title together with the view's current URL.
		ninjaWebView.update(title, view.getUrl());
	}

	@Override
	@Deprecated
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		// The controller is told before super is called, in both the deprecated and the current
		// signature.
		ninjaWebView.getBrowserController().onShowCustomView(view, requestedOrientation, callback);
		super.onShowCustomView(view, requestedOrientation, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		ninjaWebView.getBrowserController().onShowCustomView(view, callback);
		super.onShowCustomView(view, callback);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		ninjaWebView.getBrowserController().showFileChooser(filePathCallback, fileChooserParams);
		// Returning true commits the controller to invoking filePathCallback, as the
		// WebChromeClient contract requires.
		return true;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		ninjaWebView.getBrowserController().openFileChooser(uploadMsg);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		ninjaWebView.getBrowserController().openFileChooser(uploadMsg);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		ninjaWebView.getBrowserController().openFileChooser(uploadMsg);
	}
}
