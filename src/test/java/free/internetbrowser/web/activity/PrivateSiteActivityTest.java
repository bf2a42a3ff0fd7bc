/*
 * Walks the private site lock through its screens: setting the first password, choosing a secret
 * question and answer, unlocking, and recovering a forgotten password. Every value lives in the
 * setting preferences under privatesite, passwordsecrect and questionsecrect. Each screen hands
 * off by starting the next one and finishing, so next() checks both and its intent is used to
 * build the following screen. refused() checks the error dialog's title and dismisses it, so the
 * next lookup finds a new dialog. Unlocking sets the static BrowserActivity.checkincognito, which
 * the tests reset before relying on it.
 */
package free.internetbrowser.web.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import free.internetbrowser.web.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivateSiteActivityTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * The intent may be null, as when the lock screen is opened on its own.
     */
    private static Activity open(Class<? extends Activity> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return intent;
    }

    /**
     * Takes alternating view ids and texts, fills each EditText, then clicks the button; an odd
     * count fails at fieldTexts[i + 1].
     */
    private static void submit(Activity a, int button, Object... fieldTexts) {
        for (int i = 0; i < fieldTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) fieldTexts[i])).setText((String) fieldTexts[i + 1]);
        }
        a.findViewById(button).performClick();
    }

    /**
     * The activity must stay open after a refusal so the user can try again.
     */
    private static void refused(Activity a, int title) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(title), d.getTitleView().getText().toString());
        d.dismiss();
        assertFalse(a.isFinishing());
    }

    @Test
    public void firstPasswordThenSecretQuestionThenUnlocked() {
        // With no stored password, the lock screen forwards at once to the change-password screen.
        Activity lock = open(PrivateSiteActivity.class, null);
        Activity change = open(ChangePassWordPrivateSiteActivity.class, next(lock, ChangePassWordPrivateSiteActivity.class));
        // Empty fields and a mismatched confirmation are both refused with incorrect_password;
        // only equal, non-empty values are stored.
        submit(change, R.id.save_password, R.id.new_password, "", R.id.confirm_password, "");
        refused(change, R.string.incorrect_password);
        submit(change, R.id.save_password, R.id.new_password, "1234", R.id.confirm_password, "1235");
        refused(change, R.string.incorrect_password);
        submit(change, R.id.save_password, R.id.new_password, "1234", R.id.confirm_password, "1234");
        assertEquals("1234", prefs().getString("privatesite", null));

        Activity question = open(SecretQuestionActivity.class, next(change, SecretQuestionActivity.class));
        ((Spinner) question.findViewById(R.id.list_secret_question)).setSelection(1);
        // An answer and confirmation that differ are refused with the same title.
        submit(question, R.id.save_answer_secret_question, R.id.answer_secret_question, "rex",
                R.id.answer_secret_question_confirm, "rax");
        refused(question, R.string.incorrect_password);
        submit(question, R.id.save_answer_secret_question, R.id.answer_secret_question, "rex",
                R.id.answer_secret_question_confirm, "rex");
        assertEquals("rex", prefs().getString("passwordsecrect", null));
        assertEquals(question.getResources().getStringArray(R.array.secret_questions)[1],
                prefs().getString("questionsecrect", null));
        assertEquals(question.getString(R.string.save_pattern_lock_success),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        BrowserActivity.checkincognito = false;
        // The lock screen opened by the question screen goes straight to the browser, without
        // asking for the password, and sets checkincognito.
        next(open(PrivateSiteActivity.class, next(question, PrivateSiteActivity.class)), BrowserActivity.class);
        assertTrue(BrowserActivity.checkincognito);
    }

    @Test
    public void unlockWithRightPasswordOnly() {
        prefs().edit().putString("privatesite", "1234").commit();
        BrowserActivity.checkincognito = false;
        Activity lock = open(PrivateSiteActivity.class, null);
        // A wrong password is refused and leaves checkincognito false; the stored one opens the
        // browser and sets it.
        submit(lock, R.id.private_site_ok, R.id.private_site_password, "0000");
        refused(lock, R.string.incorrect_password);
        assertFalse(BrowserActivity.checkincognito);
        submit(lock, R.id.private_site_ok, R.id.private_site_password, "1234");
        next(lock, BrowserActivity.class);
        assertTrue(BrowserActivity.checkincognito);
    }

    @Test
    public void forgottenPasswordAnswerLetsANewPasswordBeSet() {
        String[] questions = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.secret_questions);
        prefs().edit().putString("privatesite", "1234").putString("passwordsecrect", "rex")
                .putString("questionsecrect", questions[1]).commit();
        Activity lock = open(PrivateSiteActivity.class, null);
        lock.findViewById(R.id.private_site_forgot).performClick();
        Intent toQuestion = next(lock, SecretQuestionActivity.class);

        Activity question = open(SecretQuestionActivity.class, toQuestion);
        // In recovery the confirmation field is hidden, so only the answer is typed.
        assertEquals(View.GONE, question.findViewById(R.id.answer_secret_question_confirm).getVisibility());
        // The answer alone is not enough: it is refused before the stored question is picked, and
        // a wrong answer on the right question is refused too. Only both together remove the
        // stored password.
        submit(question, R.id.save_answer_secret_question, R.id.answer_secret_question, "rex");
        refused(question, R.string.incorrect_password);
        ((Spinner) question.findViewById(R.id.list_secret_question)).setSelection(1);
        submit(question, R.id.save_answer_secret_question, R.id.answer_secret_question, "rox");
        refused(question, R.string.incorrect_password);
        submit(question, R.id.save_answer_secret_question, R.id.answer_secret_question, "rex");
        assertNull(prefs().getString("privatesite", null));

        // The change screen then stores the new password and returns to the lock screen.
        Activity change = open(ChangePassWordPrivateSiteActivity.class, next(question, ChangePassWordPrivateSiteActivity.class));
        submit(change, R.id.save_password, R.id.new_password, "5678", R.id.confirm_password, "5678");
        assertEquals("5678", prefs().getString("privatesite", null));
        next(change, PrivateSiteActivity.class);

        // The same intent is reused to build fresh question screens, and leaving by the Home menu
        // item or by back returns to the lock screen.
        question = open(SecretQuestionActivity.class, toQuestion);
        shadowOf(question).clickMenuItem(android.R.id.home);
        next(question, PrivateSiteActivity.class);
        question = open(SecretQuestionActivity.class, toQuestion);
        question.onBackPressed();
        next(question, PrivateSiteActivity.class);
    }
}
