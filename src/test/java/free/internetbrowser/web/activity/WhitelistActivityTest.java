/*
 * Robolectric tests of the whitelist screen, driven only through its views: add types into the
 * edit box, taps the add button and checks the toast, and shown reads the list back. Opening a
 * fresh activity after a change checks that entries persist, and the clear menu item must empty
 * both the list and the stored table.
 */
package free.internetbrowser.web.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import free.internetbrowser.web.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhitelistActivityTest {

    private static WhitelistActivity open() {
        return Robolectric.buildActivity(WhitelistActivity.class).setup().get();
    }

    /**
     * The toast argument is a string resource id, and the latest toast must match it, so every add
     * call also asserts which outcome happened.
     */
    private static void add(WhitelistActivity a, String text, int toast) {
        ((EditText) a.findViewById(R.id.whilelist_edit)).setText(text);
        a.findViewById(R.id.whilelist_add).performClick();
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static String shown(WhitelistActivity a) {
        ListView list = (ListView) a.findViewById(R.id.whitelist);
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s += list.getAdapter().getItem(i) + ";";
        }
        return s + (a.findViewById(R.id.whitelist_empty).getVisibility() == View.VISIBLE ? "empty" : "");
    }

    @Test
    public void addedDomainsShowNewestFirstAndStay() {
        WhitelistActivity a = open();
        assertEquals("empty", shown(a));
        add(a, "example.com", R.string.toast_add_whitelist_successful);
        add(a, " www.test.org ", R.string.toast_add_whitelist_successful);
        assertEquals("www.test.org;example.com;", shown(a));
        assertEquals("www.test.org;example.com;", shown(open()));
    }

    @Test
    public void refusesEmptyInvalidAndExisting() {
        WhitelistActivity a = open();
        add(a, "  ", R.string.toast_input_empty);
        add(a, "not a domain", R.string.toast_invalid_domain);
        add(a, "localhost", R.string.toast_invalid_domain);
        add(a, "example.com", R.string.toast_add_whitelist_successful);
        add(a, "example.com", R.string.toast_domain_already_exists);
        assertEquals("example.com;", shown(a));
    }

    @Test
    public void menuClearEmptiesListAndTable() {
        WhitelistActivity a = open();
        add(a, "example.com", R.string.toast_add_whitelist_successful);
        shadowOf(a).clickMenuItem(R.id.whitelist_menu_clear);
        assertEquals("empty", shown(a));
        assertEquals("empty", shown(open()));
    }
}
