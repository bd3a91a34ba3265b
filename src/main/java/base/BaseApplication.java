package base;

import android.app.Application;
import android.content.Context;

/**
 * Application base class: keeps the running application so that code without a context of its
 * own can reach it through the static getters (TerminalApplication.getAppContext()).
 */
public class BaseApplication extends Application
{
    private static Context appContext;

    /**
     * Null until the application has been attached to its base context.
     */
    public static Context getAppContext()
    {
        return appContext;
    }

    public static Context getContext()
    {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        appContext = this;
    }
}
