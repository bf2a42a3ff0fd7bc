/*
 * Holds the ordered list of open tabs as static, app-wide state. The methods that change the list
 * are synchronized and destroy any NinjaWebView they drop. The readers are not synchronized, and
 * list() returns the live list itself. Changes made through list() therefore bypass both the lock
 * and the destroy step.
 */
package free.internetbrowser.web.browser;

import free.internetbrowser.web.view.NinjaWebView;

import java.util.LinkedList;
import java.util.List;

public class BrowserContainer {
	private static List<AlbumController> list = new LinkedList<>();

	public static synchronized void add(AlbumController controller) {
		list.add(controller);
	}

	public static synchronized void add(AlbumController controller, int index) {
		list.add(index, controller);
	}

	public static synchronized void clear() {
		for (AlbumController albumController : list)
			if (albumController instanceof NinjaWebView)
				((NinjaWebView) albumController).destroy();
		list.clear();
	}

	public static AlbumController get(int index) {
		return list.get(index);
	}

	public static int indexOf(AlbumController controller) {
		return list.indexOf(controller);
	}

	public static List<AlbumController> list() {
		return list;
	}

	/**
	 * An index out of range throws from list.get before anything is destroyed.
	 */
	public static synchronized void remove(int index) {
		if (list.get(index) instanceof NinjaWebView)
			((NinjaWebView) list.get(index)).destroy();
		list.remove(index);
	}

	/**
	 * The view is destroyed even when it is not in the list.
	 */
	public static synchronized void remove(AlbumController controller) {
		if (controller instanceof NinjaWebView)
			((NinjaWebView) controller).destroy();
		list.remove(controller);
	}

	/**
	 * An index at or past the size changes nothing. Otherwise the old view is destroyed before it
	 * is replaced, and any exception is swallowed.
	 */
	public static synchronized void set(AlbumController controller, int index) {
		try {
			if (list.size() > index) {
				if (list.get(index) instanceof NinjaWebView)
					((NinjaWebView) list.get(index)).destroy();
				list.set(index, controller);
			}
		} catch (Exception e) {
		}
	}

	public static int size() {
		return list.size();
	}
}
