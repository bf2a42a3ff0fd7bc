/*
 * Keeps one app-wide Context in a static field and builds an email send Intent from a mailto
 * link's recipient, subject, body and CC.
 */
package free.internetbrowser.web.unit;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;

public class IntentUnit {
    /**
     * Static, so it lasts as long as the process; getContext returns null until setContext is
     * called.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        IntentUnit.context = context;
    }

    public static Intent getEmailIntent(MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
        intent.setType("message/rfc822");
        return intent;
    }
}
