/*
 * Launches the app's launcher activity inside Robolectric with native graphics and reports what
 * its window shows. First each service declared in the manifest is created and its binder is
 * registered for bindService, so that the activity's binds reach real service objects. Then the
 * launch intent's activity is set up and the main looper is idled. The shown text views are
 * printed, and the window is drawn into a bitmap that is saved as a PNG whose path and size are
 * printed.
 */
package welvorix.sboxapp;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: starts the app in Robolectric, as a launcher would, and shows what it draws.
 * The app's services from the manifest are created for real and handed to bindService.
 * Excluded from normal runs; start it with: mvn -B test -Dtest=StartApp [-Dstart.png=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GET_SERVICES is needed to have the services array filled. With no services it is null,
        // so the loop falls back to an empty array.
        ServiceInfo[] services = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            // asSubclass makes a manifest entry that is not a Service fail here, with a
            // ClassCastException.
            Class<? extends Service> cls = Class.forName(info.name).asSubclass(Service.class);
            Service service = Robolectric.buildService(cls).create().get();
            ComponentName name = new ComponentName(context, cls);
            // Registering the component name together with the binder from onBind makes a
            // bindService for that component connect to this instance.
            Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        }
        // The launch intent names the activity a launcher would start. Its class is loaded so that
        // activity can be built with the same intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Idling lets posted start-up work finish before the window is read.
        ShadowLooper.idleMainLooper();

        View decor = activity.getWindow().getDecorView();
        System.out.println("START " + cls.getName() + " (app " + activity.getApplication().getClass().getName() + ")");
        printTexts(decor);

        // The bitmap takes the decor view's laid-out size, so the picture matches the window as
        // setup measured it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The start.png system property chooses the output file. Without it the PNG goes to
        // target/start/screen.png.
        File png = new File(System.getProperty("start.png", "target/start/screen.png"));
        // The absolute form gives a parent directory even for a bare file name, and mkdirs creates
        // the missing directories.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + png.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Walks the view tree depth first. A view that is not shown is skipped together with all its
     * children, so only visible text is printed. Each TextView, including subclasses such as
     * Button and EditText, prints its class name, its resource entry name (or "-" when it has no
     * id) and its text.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + " #" + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
