/*
 * Turns a long press on a NinjaWebView into a call to its onLongPress, unless the press belongs to
 * a double tap.
 */
package free.internetbrowser.web.browser;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import free.internetbrowser.web.view.NinjaWebView;

public class NinjaGestureListener extends GestureDetector.SimpleOnGestureListener {
	private Context context;
	private RelativeLayout relativeLayout;
	/**
	 * Set to true by onShowPress at the start of a touch and cleared by onDoubleTapEvent, so a
	 * double tap that is held down does not count as a long press.
	 */
	private boolean longPress = true;
	private NinjaWebView webView;

	public NinjaGestureListener(NinjaWebView webView, Context context) {
		this.webView = webView;
		this.context = context;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		longPress = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if(longPress)
			webView.onLongPress();
	}

	@Override
	public void onShowPress(MotionEvent e) {
		longPress = true;
	}
}
