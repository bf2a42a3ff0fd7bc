package free.internetbrowser.web.browser;

import android.content.Context;

import free.internetbrowser.web.database.RecordAction;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Keeps the whitelist of domains in RecordAction.
 */
public class AdBlock {
    private final Context context;

    public AdBlock(Context context) {
        this.context = context;
    }

    /**
     * The URL's host without a leading "www.".
     */
    public static String getDomain(String url) throws URISyntaxException {
        String domain = new URI(url).getHost();
        if (domain == null) {
            throw new URISyntaxException(url, "no host");
        }
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    public void addDomain(String domain) {
        RecordAction action = new RecordAction(context);
        action.open(true);
        action.addDomain(domain);
        action.close();
    }

    public void clearDomains() {
        RecordAction action = new RecordAction(context);
        action.open(true);
        action.clearDomains();
        action.close();
    }
}
