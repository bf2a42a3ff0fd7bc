package free.internetbrowser.web.utils;

public class RedirectUtils {
    // Nothing in the app reads redirect info, so there is nothing to set.
    public static void setRedirectInfo() {
    }
}
