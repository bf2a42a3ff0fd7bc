/*
 * Sets up or checks a security question and answer kept in the "setting" shared preferences. If an
 * answer is already stored, the screen verifies: the typed answer and the chosen question must
 * both match the stored values. On a match it clears the "privatesite" entry and opens the
 * password change screen. With nothing stored it works in setup mode: the answer must equal its
 * confirmation before both answer and question are saved. Leaving by Back or Up always reopens
 * PrivateSiteActivity.
 */
package free.internetbrowser.web.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import free.internetbrowser.web.R;

public class SecretQuestionActivity extends Activity {

    private Spinner listsecretquestion;
    private EditText answersecretquestion;
    private EditText answersecretquestionconfrim;
    private Button saveanswersecretquestion;
    private TextView tv3;
    /**
     * Stored answer loaded in onCreate; null means no answer is saved yet and switches the save
     * button into setup mode.
     */
    private String passwordsecrect;
    /**
     * Stored question text, compared against the spinner's selected item's string form.
     */
    private String questionsecrect;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
         // Back finishes this screen and then explicitly starts PrivateSiteActivity, rather than
         // relying on the back stack to return there.
         Intent intent = new Intent(SecretQuestionActivity.this, PrivateSiteActivity.class);
    startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.security_question));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#863eea")));
        setContentView(R.layout.activity_secret_question);
        listsecretquestion = (Spinner) findViewById(R.id.list_secret_question);
        answersecretquestion = (EditText) findViewById(R.id.answer_secret_question);
        // Clicking either answer field wipes its current text.
        answersecretquestion.setOnClickListener(new AnswerClearClickListener());
        answersecretquestionconfrim = (EditText) findViewById(R.id.answer_secret_question_confirm);
        answersecretquestionconfrim.setOnClickListener(new ConfirmClearClickListener());
        saveanswersecretquestion = (Button) findViewById(R.id.save_answer_secret_question);
        tv3 = (TextView) findViewById(R.id.tv3);
        SharedPreferences sharedPref = getSharedPreferences("setting", Context.MODE_PRIVATE);
        passwordsecrect = sharedPref.getString("passwordsecrect", null);
        questionsecrect = sharedPref.getString("questionsecrect", null);
        // In verify mode the confirmation field and its label are hidden and the button reads Ok,
        // so only one answer is entered.
        if (passwordsecrect != null) {
            saveanswersecretquestion.setText("Ok");
            answersecretquestionconfrim.setVisibility(View.GONE);
            tv3.setVisibility(View.GONE);
        }
        saveanswersecretquestion.setOnClickListener(new SaveClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            Intent intent = new Intent(SecretQuestionActivity.this, PrivateSiteActivity.class);
            startActivity(intent);
        }

        return true;
    }
    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (passwordsecrect != null) {
                // Both checks must pass; the question comparison is exact and case-sensitive.
                if (passwordsecrect.equals(String.valueOf(answersecretquestion.getText())) && questionsecrect.equals(listsecretquestion.getSelectedItem().toString())) {
                    SharedPreferences sharedPref = getSharedPreferences("setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Putting null for a key in SharedPreferences removes it, so the stored
                    // "privatesite" entry is dropped before the change screen opens.
                    editor.putString("privatesite", null);
                    // commit writes synchronously, so the removal is on disk before the next
                    // activity starts.
                    editor.commit();
                    finish();
                    Intent intent = new Intent(SecretQuestionActivity.this, ChangePassWordPrivateSiteActivity.class);
                    startActivity(intent);
                } else {
                    new MaterialDialog.Builder(SecretQuestionActivity.this)
                            .title(R.string.incorrect_password)
                            .positiveText("OK")
                            .show();
                }
            } else {
                // Only equality is checked, so two empty fields match and an empty answer is
                // saved.
                if (!String.valueOf(answersecretquestion.getText()).equals(String.valueOf(answersecretquestionconfrim.getText()))) {
                    new MaterialDialog.Builder(SecretQuestionActivity.this)
                            .title(R.string.incorrect_password)
                            .positiveText("OK")
                            .show();
                } else {
                    SharedPreferences sharedPref = getSharedPreferences("setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("passwordsecrect", String.valueOf(answersecretquestion.getText()));
                    // The question is saved as the spinner item's string, the same form the verify
                    // branch compares against.
                    editor.putString("questionsecrect", listsecretquestion.getSelectedItem().toString());
                    editor.commit();
                    new MaterialDialog.Builder(SecretQuestionActivity.this)
                            .title(R.string.save_pattern_lock_success)
                            .positiveText("OK")
                            .show();
                    finish();
                    Intent intent = new Intent(SecretQuestionActivity.this, PrivateSiteActivity.class);
                    // The "check" extra set to true is passed to PrivateSiteActivity after a
                    // successful setup.
                    intent.putExtra("check", true);
                    startActivity(intent);
                }
            }
        }
    }

    class ConfirmClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            answersecretquestionconfrim.setText("");
        }
    }
    class AnswerClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            answersecretquestion.setText("");
        }
    }
}
