package free.internetbrowser.web.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import free.internetbrowser.web.R;

public class ChangePassWordPrivateSiteActivity extends Activity {

    private EditText newpassword;
    private EditText confirmpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.private_site_password));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_change_password_private_site);
        newpassword = (EditText) findViewById(R.id.new_password);
        confirmpassword = (EditText) findViewById(R.id.confirm_password);
        Button save = (Button) findViewById(R.id.save_password);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = String.valueOf(newpassword.getText());
                if (password.isEmpty() || !password.equals(String.valueOf(confirmpassword.getText()))) {
                    new MaterialDialog.Builder(ChangePassWordPrivateSiteActivity.this)
                            .title(R.string.incorrect_password)
                            .positiveText("OK")
                            .show();
                } else {
                    SharedPreferences sharedPref = getSharedPreferences("setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("privatesite", password);
                    editor.commit();
                    finish();
                    Intent intent;
                    if (sharedPref.getString("passwordsecrect", null) == null) {
                        intent = new Intent(ChangePassWordPrivateSiteActivity.this, SecretQuestionActivity.class);
                    } else {
                        intent = new Intent(ChangePassWordPrivateSiteActivity.this, PrivateSiteActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
