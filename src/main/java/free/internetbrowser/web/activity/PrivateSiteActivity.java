package free.internetbrowser.web.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import free.internetbrowser.web.R;

public class PrivateSiteActivity extends Activity {

    private EditText password;
    private String privatesite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        privatesite = getSharedPreferences("setting", Context.MODE_PRIVATE).getString("privatesite", null);
        if (privatesite == null) {
            finish();
            startActivity(new Intent(PrivateSiteActivity.this, ChangePassWordPrivateSiteActivity.class));
            return;
        }
        if (getIntent().getBooleanExtra("check", false)) {
            openPrivateSite();
            return;
        }
        getActionBar().setTitle(getString(R.string.private_site));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_private_site);
        password = (EditText) findViewById(R.id.private_site_password);
        Button ok = (Button) findViewById(R.id.private_site_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privatesite.equals(String.valueOf(password.getText()))) {
                    openPrivateSite();
                } else {
                    new MaterialDialog.Builder(PrivateSiteActivity.this)
                            .title(R.string.incorrect_password)
                            .positiveText("OK")
                            .show();
                }
            }
        });
        Button forgot = (Button) findViewById(R.id.private_site_forgot);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(PrivateSiteActivity.this, SecretQuestionActivity.class));
            }
        });
    }

    private void openPrivateSite() {
        BrowserActivity.checkincognito = true;
        finish();
        startActivity(new Intent(PrivateSiteActivity.this, BrowserActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
