package app.compat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

// Handler that runs on its own, freshly started HandlerThread.
public class ThreadHandler extends Handler
{
    private ThreadHandler(Looper looper)
    {
        super(looper);
    }

    public static final ThreadHandler createHandler(String name)
    {
        HandlerThread ht = new HandlerThread(name);
        ht.start();
        return new ThreadHandler(ht.getLooper());
    }
}
