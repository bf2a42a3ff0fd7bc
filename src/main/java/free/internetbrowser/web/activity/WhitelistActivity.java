/*
 * Shows and edits the domain whitelist. onCreate loads the stored domains once into a list that
 * the adapter displays directly. The Add button trims the input and checks that it is non-empty
 * and passes BrowserUnit.isURL. It then checks for a duplicate before storing the domain through
 * AdBlock and inserting it at the top of the shown list. The clear menu item empties both the
 * store, through AdBlock, and the shown list. The keyboard is forced open on the input at start
 * and hidden on pause.
 */
package free.internetbrowser.web.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import free.internetbrowser.web.R;
import free.internetbrowser.web.browser.AdBlock;
import free.internetbrowser.web.database.RecordAction;
import free.internetbrowser.web.unit.BrowserUnit;
import free.internetbrowser.web.view.NinjaToast;
import free.internetbrowser.web.view.WhitelistAdapter;

import java.util.List;

/**
 * Domain whitelist activity.
 */
public class WhitelistActivity extends Activity {

    /**
     * The same list object the adapter displays, so changing it and calling notifyDataSetChanged
     * refreshes the view.
     */
    private List<String> list;
    private WhitelistAdapter adapter;

    private void hideSoftInput(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A forced toggle, so the keyboard opens even though no field was tapped.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whitelist);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        RecordAction action = new RecordAction(this);
        // Opened only to read the domain list and closed right away; later writes go through
        // AdBlock.
        action.open(false);
        list = action.listDomains();
        action.close();

        ListView listView = (ListView) findViewById(R.id.whitelist);
        // The whitelist_empty view is shown in place of the list while the list has no entries.
        listView.setEmptyView(findViewById(R.id.whitelist_empty));
        // set adapter
        adapter = new WhitelistAdapter(this, R.layout.whitelist_item, list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // add domain to whitelist
        final EditText editText = (EditText) findViewById(R.id.whilelist_edit);
        showSoftInput(editText);
        Button add = (Button) findViewById(R.id.whilelist_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = editText.getText().toString().trim();
                if (url.isEmpty()) {
                    NinjaToast.show(WhitelistActivity.this, R.string.toast_input_empty);
                } else if (BrowserUnit.isURL(url)) {
                    RecordAction action = new RecordAction(WhitelistActivity.this);
                    action.open(true);
                    // The duplicate check runs against stored domains, so re-entering a saved
                    // domain only shows a toast.
                    if (action.checkDomain(url)) {
                        NinjaToast.show(WhitelistActivity.this, R.string.toast_domain_already_exists);
                    } else {
                        new AdBlock(WhitelistActivity.this).addDomain(url.trim());
                        // Inserted at index 0, so the newest domain appears first; the stored copy
                        // is written separately through AdBlock.
                        list.add(0, url.trim());
                        adapter.notifyDataSetChanged();
                        NinjaToast.show(WhitelistActivity.this, R.string.toast_add_whitelist_successful);
                    }
                    // The record connection is closed whether or not a domain was added.
                    action.close();
                } else {
                    NinjaToast.show(WhitelistActivity.this, R.string.toast_invalid_domain);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whilelist_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.whitelist_menu_clear:
                new AdBlock(this).clearDomains();
                // The shown list is emptied after the stored domains are cleared, keeping the view
                // in step with storage.
                list.clear();
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        // Hides the keyboard before pausing, so it does not stay open over the next screen.
        hideSoftInput(findViewById(R.id.whilelist_edit));
        super.onPause();
    }
}
