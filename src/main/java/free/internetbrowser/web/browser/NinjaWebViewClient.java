/*
 * Handles page loading for one NinjaWebView. In fast mode it switches JavaScript on or off for
 * each page. It sends whatsapp, market, mailto and intent links to other apps and keeps the tab's
 * title and URL current. It asks the user about form resubmission, HTTP sign-in and certificate
 * errors through dialogs, which appear only when IntentUnit.getContext() is an Activity. After a
 * page finishes, a background request reads its content type, and audio or MP4 content goes to
 * BrowserActivity.playOrDownload unless the download listener has already claimed that URL.
 */
package free.internetbrowser.web.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import free.internetbrowser.web.R;
import free.internetbrowser.web.activity.BrowserActivity;
import free.internetbrowser.web.unit.BrowserUnit;
import free.internetbrowser.web.unit.IntentUnit;
import free.internetbrowser.web.utils.MyLg;
import free.internetbrowser.web.view.NinjaWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NinjaWebViewClient extends WebViewClient {

    private static final String TAG = "NinjaWebViewClient";
    private NinjaWebView ninjaWebView;
    private AdBlock adBlock;
    private Context context;
    /**
     * Set to true by every shouldInterceptRequest call and by every URL that reaches the default
     * override handling. Outside the constructor, updateWhite is the only way back to false.
     */
    private boolean white;
    private boolean enable;
    /**
     * onPageStarted reloads this from the "fast_mode" preference on every page, so a value set
     * through enableFastMode lasts only until the next page starts.
     */
    private boolean fastmode;
    SharedPreferences sharedPreferences;
    /**
     * Only onReceivedSslError changes this. A primary error code from 0 through 6 clears it, and
     * any other code sets it again.
     */
    private boolean isCertificate = true;
    private String urlIcon = "";
    /**
     * Static, so it holds the URL last started by any instance, not only this tab. It is not set
     * for whatsapp or market links.
     */
    public static String urlcurrent;

    public boolean skipOnNext = false;

    public NinjaWebViewClient(NinjaWebView ninjaWebView) {
        this.ninjaWebView = ninjaWebView;
        context = ninjaWebView.getContext();
        adBlock = ninjaWebView.getAdBlock();
        white = false;
        enable = true;
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

	/**
	 * An empty path, or one ending in a slash, gives an empty name, because lastIndexOf plus one
	 * points past the end.
	 */
	public static String getFileNameFromUrl(URL url){
		String urlString = url.getPath(); // "/example/folder/example.xml"
		return urlString.substring(url.getPath().lastIndexOf('/') + 1); // "example.xml"
	}

    public void enableAdBlock(boolean enable) {
        this.enable = enable;
    }

    public void enableFastMode(boolean fastmode) {
        this.fastmode = fastmode;
    }

    public boolean isCertificate() {
        return isCertificate;
    }

    @Override
    public void onFormResubmission(final WebView view, @NonNull final Message dontResend, final Message resend) {
        // The dialog cannot be cancelled, so exactly one of the two messages is sent once the user
        // answers. With no Activity context, no dialog is shown.
        Context contextByClass = IntentUnit.getContext();
        if (contextByClass != null && contextByClass instanceof Activity) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextByClass);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.dialog_title_resubmission);
            dialogBuilder.setMessage(R.string.dialog_content_resubmission);
            dialogBuilder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resend.sendToTarget();
                }
            });
            dialogBuilder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dontResend.sendToTarget();
                }
            });
            dialogBuilder.create().show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Any page other than the one stored in BrowserActivity.urlincognito clears the incognito
        // flag.
        if (!url.equals(BrowserActivity.urlincognito)) {
            BrowserActivity.checkincognito = false;
        }
        // If image loading has been switched off, it is switched back on once a page finishes.
        if (!ninjaWebView.getSettings().getLoadsImagesAutomatically())
            ninjaWebView.getSettings().setLoadsImagesAutomatically(true);
        if (view.getTitle() != null && !view.getTitle().isEmpty())
            ninjaWebView.update(view.getTitle(), url);
        else
            ninjaWebView.update(context.getString(R.string.album_untitled), url);
        // A foreground tab redraws at once. Otherwise the redraw is posted to the view's message
        // queue.
        if (ninjaWebView.isForeground())
            ninjaWebView.invalidate();
        else
            ninjaWebView.postInvalidate();
        // Check the content type of the loaded page and hand audio/video to the media handler
        if (!BrowserUnit.URL_DOWNLOAD_CURRENT.equals(url))
            new AsyncTask<Object, Object, String>(){long length = 0; @Override
                    protected String doInBackground(Object... objects) {
                        // The task's length field carries the content length from the background
                        // thread to onPostExecute. getContentLength gives -1 when the size is
                        // unknown. This is a separate request to the same URL, made only when the
                        // URL differs from BrowserUnit.URL_DOWNLOAD_CURRENT.
                        URL url1;
                        try {
                            url1 = new URL(url);
                            URLConnection urlConnection = url1.openConnection();
                            urlConnection.connect();
                            String type = urlConnection.getContentType();
                            length = urlConnection.getContentLength();
                            // Only the headers are needed, so the connection is let go at once.
                            if (urlConnection instanceof HttpURLConnection)
                                ((HttpURLConnection) urlConnection).disconnect();
                            // A missing header or any IOException gives an empty string, which
                            // matches neither media check below.
                            if(type == null) return "";
                            return type;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return "";
                        }
                    }

                @Override
                protected void onPostExecute(String s){super.onPostExecute(s);
                    // Only types containing "audio/" or "video/mp4" are handed on, so "audio/mpeg"
                    // plays but "video/webm" or "text/html" is left alone. The name comes from the
                    // URL path, not from any header.
                    if(s.contains("audio/") || s.contains("video/mp4"))
                        try{BrowserActivity.playOrDownload(url, length, getFileNameFromUrl(new URL(url)), s);
                        }catch (MalformedURLException e){e.printStackTrace();}
                }}.execute();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fastmode = sharedPreferences.getBoolean("fast_mode", false);
        if (fastmode) {
            try {
                // In fast mode, any domain containing "google.com" loads with JavaScript and
                // script-opened windows off. Every other page, and every page outside fast mode,
                // gets both on. If getDomain throws, the settings stay as the previous page left
                // them.
                if (AdBlock.getDomain(url).contains("google.com")) {
                    view.getSettings().setJavaScriptEnabled(false);
                    view.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                } else {
                    view.getSettings().setJavaScriptEnabled(true);
                    view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                }
            } catch (Exception e) {
            }
        } else {
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        }
        // The WhatsApp app is launched if installed and the tab is deactivated. If it is missing,
        // nothing happens. In both cases super and the title update are skipped.
        if (url.startsWith("whatsapp://")) {
            Intent launchWhatsApp = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            if (launchWhatsApp != null) {
                context.startActivity(launchWhatsApp);
                ninjaWebView.deactivate();
            }
        } else if (url.startsWith("market://")) {
            // A link with no id, such as a search, keeps its own path on the store's site.
            String path = url.contains("id=") ? "apps/details?id=" + url.split("id=")[1] : url.substring("market://".length());
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" + path));
            context.startActivity(i);
            ninjaWebView.deactivate();
        } else {
            // Only ordinary URLs reach super, update the tab and set urlcurrent. The untitled
            // string stands in while the view has no title yet.
            super.onPageStarted(view, url, favicon);
            if (view.getTitle() != null && !view.getTitle().isEmpty())
                ninjaWebView.update(view.getTitle(), url);
            else
                ninjaWebView.update(context.getString(R.string.album_untitled), url);
            urlcurrent = url;
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, @NonNull final HttpAuthHandler handler, String host, String realm) {
        Context contextByClass = IntentUnit.getContext();
        if (contextByClass != null && contextByClass instanceof Activity) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextByClass);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.dialog_title_sign_in);

            LinearLayout loginDialog = (LinearLayout) LayoutInflater.from(contextByClass).inflate(R.layout.dialog_sign_in, null, false);
            final EditText userEdit = (EditText) loginDialog.findViewById(R.id.dialog_sign_in_username);
            final EditText passEdit = (EditText) loginDialog.findViewById(R.id.dialog_sign_in_password);
            passEdit.setTypeface(Typeface.DEFAULT);
            // Typed text is masked. Both the user name and the password are trimmed before they
            // reach the handler, so leading or trailing spaces never become part of a credential.
            passEdit.setTransformationMethod(new PasswordTransformationMethod());
            dialogBuilder.setView(loginDialog);
            dialogBuilder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed(
                            userEdit.getText().toString().trim(),
                            passEdit.getText().toString().trim());
                }
            });
            dialogBuilder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            dialogBuilder.create().show();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, @NonNull final SslErrorHandler handler, SslError error) {
        Context contextByClass = IntentUnit.getContext();
        if (contextByClass != null && contextByClass instanceof Activity) {
            if (error.getPrimaryError() >= 0 && error.getPrimaryError() <= 6)
                isCertificate = false;
            else
                isCertificate = true;
            // The dialog cannot be cancelled, so the load stays paused until the user picks
            // proceed or cancel.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextByClass);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.dialog_title_warning);
            dialogBuilder.setMessage(R.string.dialog_content_ssl_error);
            dialogBuilder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            dialogBuilder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            AlertDialog sslDialog = dialogBuilder.create();
            // Let the user decide on every certificate error
            sslDialog.show();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // WebView calls this off the UI thread for every resource, such as images and scripts. It
        // only logs and marks the flag, and the default response lets the resource load as normal.
        MyLg.e(TAG, "shouldInterceptRequest : white:" + white);
        white = true;
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    @Deprecated
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The older signature of the same hook, handled the same way.
        MyLg.e(TAG, "shouldInterceptRequest : white:" + white);
        white = true;
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The email app is started and the view reloads its current page. Returning true stops the
        // WebView from loading the mailto link itself.
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent i = IntentUnit.getEmailIntent(mailTo);
            context.startActivity(i);
            view.reload();
            return true;
        } else if (url.startsWith("intent://")) {
            try {
                // A parse failure or a failed start is swallowed, and the link then falls through
                // to the default handling below.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Only allow browsable targets chosen by the system, not an explicit component
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        white = true;
        // Every URL not handled above marks the flag and returns the default, so the WebView loads
        // the URL itself.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The client itself only ever sets the flag to true, so this is the way to clear it.
     */
    public void updateWhite(boolean white) {
        this.white = white;
    }
}
