package util;

import android.content.Context;

public class ContextUtil {

    /**
     * The application context, or the context itself when it has none.
     */
    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
