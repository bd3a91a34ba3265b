/*
 * Shows the registered driver's details and lets the user tune camera brightness, contrast, gain,
 * low-light and backlight settings on the same screen. onViewCreated wires every widget and the
 * camera surface. A long click on the surface swaps the driver image for the adjustment controls,
 * seeded from the service's current camera settings, and a later touch on that surface hides them
 * again. Each control edits the fragment's own CameraParams copy and schedules a debounced push of
 * that copy to the service through the main-thread handler. Driver data comes from shared
 * preferences in updateFromPreferences, which reruns whenever the fragment becomes visible.
 */
package welvorix.sboxapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.device.DriverCard;
import app.device2.Screen;

import com.serenegiant.usb.CameraParams;

import java.io.File;
import java.util.HashMap;

public class DriverFragment extends Fragment
{
    /**
     * Local working copy of the camera settings; the controls change it, and
     * OfferRefreshRunnableHolder passes this whole object to the service, so each push carries the
     * current value of every control, not only the one just changed.
     */
    private final CameraParams cameraParams = new CameraParams();

    /**
     * Cached host activity, set in onAttach and cleared in onDetach; each use checks it, and its
     * service or cameraController, for null first.
     */
    private TerminalActivity activity;
    /**
     * Created only at the end of onViewCreated; scheduleRefresh dereferences it, so a refresh may
     * only be scheduled after the view has been created.
     */
    private Handler handler;

    /**
     * Shared by the three seek bars; it tells them apart by comparing the reporting bar against
     * each bar found by id, so each bar updates exactly one parameter.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override public void onProgressChanged(SeekBar seekBar, int progress,
                                                boolean fromUser)
        {
            // The setProgress calls in showCameraControls arrive with fromUser false; returning
            // here keeps seeding the bars from the service from being echoed back as a new push.
            if (!fromUser)
                return;
            final View view = getView();
            if (view == null)
                return;
            if (view.findViewById(R.id.dimSeekBar) == seekBar) {
                getCameraParams(DriverFragment.this).setBrightness(progress);
                triggerRefresh(DriverFragment.this);
            }
            if (view.findViewById(R.id.contSeekBar) == seekBar) {
                getCameraParams(DriverFragment.this).setContrast(progress);
                triggerRefresh(DriverFragment.this);
            }
            if (view.findViewById(R.id.gewSeekBar) == seekBar) {
                getCameraParams(DriverFragment.this).setGain(progress);
                triggerRefresh(DriverFragment.this);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        { }
    };

    /**
     * A single runnable instance, so removeCallbacks in scheduleRefresh can cancel a pending push
     * before reposting it.
     */
    OfferRefreshRunnableHolder offerInfo = new OfferRefreshRunnableHolder();

    // ------------------------------------------------------------------------

    private void setRegisteredOn(String s)
    {
        final View view = getView();
        if (view == null)
            return;
        TextView text_view;
        text_view = view.findViewById(R.id.registriertAuf);
        if (text_view != null)
            text_view.setText(s);
    }

    private void setPassInfo(String s)
    {
        final View view = getView();
        if (view == null)
            return;
        TextView text_view;
        text_view = view.findViewById(R.id.ausweisInfo);
        if (text_view != null)
            text_view.setText(s);
    }

    /**
     * Resolves the name relative to the app's files directory and falls back to logo.png there
     * when the name is null or the file does not decode; if neither decodes, the image is set to
     * transparent rather than keeping the previous picture.
     */
    private void setDriverImage(String filename)
    {
        final View view = getView();
        if (view == null)
            return;
        final ImageView image_view = view.findViewById(R.id.imageDriver);
        if (image_view == null)
            return;
        Bitmap bitmap = null;
        if (filename != null) {
            filename = new File(requireActivity().getFilesDir(), filename).getAbsolutePath();
            bitmap = BitmapFactory.decodeFile(filename);
        }
        if (bitmap == null)
            bitmap = BitmapFactory.decodeFile(
                    new File(requireActivity().getFilesDir(), "logo.png").getAbsolutePath());
        if (bitmap != null)
            image_view.setImageBitmap(bitmap);
        else
            image_view.setImageResource(android.R.color.transparent);
    }

    private void setPassNumber(String s)
    {
        final View view = getView();
        if (view == null)
            return;
        TextView text_view;
        text_view = view.findViewById(R.id.ausweisNr);
        if (text_view != null)
            text_view.setText(s);
    }

    /*
    * Show/hide camera adjustment controls in place of the driver image
    * */
    private void showCameraControls(boolean show)
    {
        final View view = getView();
        if (view == null)
            return;
        // Image and controls are mutually exclusive: whichever is hidden, the other is shown.
        int controlsVisibility = View.GONE;
        int imageVisibility = View.VISIBLE;
        // The local variable shadows the field; it stays null unless controls are being shown and
        // the service returns settings, and only then are the widgets moved to the service's
        // values.
        CameraParams cameraParams = null;
        if (show) {
            imageVisibility = View.GONE;
            controlsVisibility = View.VISIBLE;
            if (activity != null && activity.service != null) {
                cameraParams = activity.service.getCameraParams();
                Log.d("FragDrv", "showCameraControls: " + cameraParams);
                if (cameraParams != null) {
                    // Copies field by field into the fragment's own instance, so later edits
                    // change only that copy until the next push.
                    this.cameraParams.setBrightness(cameraParams.getBrightness());
                    this.cameraParams.setContrast(cameraParams.getContrast());
                    this.cameraParams.setGain(cameraParams.getGain());
                    this.cameraParams.setLowlightComp(cameraParams.isLowlightComp());
                    this.cameraParams.setBacklightComp(cameraParams.getBacklightComp());
                }
            }
        }
        ImageView image_view;
        image_view = view.findViewById(R.id.imageDriver);
        if (image_view != null)
            image_view.setVisibility(imageVisibility);
        TextView text_view;
        text_view = view.findViewById(R.id.ltDim);
        if (text_view != null)
            text_view.setVisibility(controlsVisibility);
        text_view = view.findViewById(R.id.ltCont);
        if (text_view != null)
            text_view.setVisibility(controlsVisibility);
        text_view = view.findViewById(R.id.ltGew);
        if (text_view != null)
            text_view.setVisibility(controlsVisibility);
        SeekBar seek_bar;
        seek_bar = view.findViewById(R.id.dimSeekBar);
        if (seek_bar != null) {
            seek_bar.setVisibility(controlsVisibility);
            if (cameraParams != null)
                seek_bar.setProgress(cameraParams.getBrightness());
        }
        seek_bar = view.findViewById(R.id.contSeekBar);
        if (seek_bar != null) {
            seek_bar.setVisibility(controlsVisibility);
            if (cameraParams != null)
                seek_bar.setProgress(cameraParams.getContrast());
        }
        seek_bar = view.findViewById(R.id.gewSeekBar);
        if (seek_bar != null) {
            seek_bar.setVisibility(controlsVisibility);
            if (cameraParams != null)
                seek_bar.setProgress(cameraParams.getGain());
        }
        CheckBox check_box;
        check_box = view.findViewById(R.id.lowlightCheckBox);
        if (check_box != null) {
            check_box.setVisibility(controlsVisibility);
            if (cameraParams != null)
                check_box.setChecked(cameraParams.isLowlightComp());
        }
        NumberPicker peaker;
        peaker = view.findViewById(R.id.replightPicker);
        if (peaker != null) {
            peaker.setVisibility(controlsVisibility);
            if (cameraParams != null)
                peaker.setValue(cameraParams.getBacklightComp());
        }
    }

    /**
     * Debounces pushes: each call cancels the pending runnable and reposts it 200 ms out, so
     * dragging a bar through 30 steps spaced under 100 ms apart sends one setCameraParams, 200 ms
     * after the last step.
     */
    private void scheduleRefresh()
    {
        handler.removeCallbacks(offerInfo);
        handler.postDelayed(offerInfo, 200);
    }

    /**
     * Static accessors let the anonymous seek listener and the inner runnable reach the fields
     * through an explicit fragment reference.
     */
    static CameraParams getCameraParams(DriverFragment fragment)
    {
        return fragment.cameraParams;
    }

    static TerminalActivity getTerminalActivity(DriverFragment fragment)
    {
        return fragment.activity;
    }

    static void triggerRefresh(DriverFragment fragment)
    {
        fragment.scheduleRefresh();
    }

    // ------------------------------------------------------------------------

    private class OfferRefreshRunnableHolder implements Runnable
    {
        @Override
        public void run()
        {
            // Skips when detached or when no service is bound; the change then stays only in the
            // local copy until a later push.
            if (getTerminalActivity(DriverFragment.this) != null &&
                    getTerminalActivity(DriverFragment.this).service != null)
                getTerminalActivity(DriverFragment.this).service.setCameraParams(getCameraParams(DriverFragment.this));
        }
    }

    /**
     * Does nothing without a service; otherwise calls startChassisIfReady(false) and makes the
     * driver screen the active fragment.
     */
    private void onDriverClick(View v)
    {
        if (activity != null && activity.service != null) {
            activity.service.startChassisIfReady(false);
            activity.setActiveFragment(Screen.DRIVER_FRAGMENT);
        }
    }

    /**
     * Ignores events whose surface is not this fragment's camera view; for its own view, any
     * action other than 0 hides the adjustment controls.
     */
    private void onSurfaceTouched(SurfaceView self, SurfaceView surface, int action)
    {
        if (self != surface) return;
        if (action != 0)
            showCameraControls(false);
    }

    /**
     * Returns true to consume the long press, so the click handler does not also run for it.
     */
    private boolean onSurfaceLongClick(View view)
    {
        showCameraControls(true);
        return true;
    }

    /**
     * Puts the camera controller into test mode and binds this fragment's surface, both with false
     * as the second argument; nothing happens without an activity and a controller.
     */
    private void onSurfaceClick(View view)
    {
        if (activity != null && activity.cameraController != null) {
            activity.cameraController.setMode(camera.CameraControl.CameraMode.MODE_TEST, false);
            activity.cameraController.bindSurface(camera.CameraControl.SurfaceId.SURFACE_DRIVER_FRAGMENT, false);
        }
    }

    /**
     * Receives values only in the 0..3 range set in onViewCreated, stores newVal in the local copy
     * and schedules a push.
     */
    private void onBacklightChanged(NumberPicker picker, int oldVal, int newVal)
    {
        cameraParams.setBacklightComp(newVal);
        scheduleRefresh();
    }

    /**
     * Runs on click, after the checkbox has already toggled, so isChecked gives the new state.
     */
    private void onLowlightChanged(CheckBox view, View v)
    {
        cameraParams.setLowlightComp(view.isChecked());
        scheduleRefresh();
    }

    // ------------------------------------------------------------------------

    public static DriverFragment newInstance()
    {
        return new DriverFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast requires the host to be a TerminalActivity; any other host throws
        // ClassCastException here.
        activity = (TerminalActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView
            (
                    LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState
            )
    {
        return inflater.inflate(R.layout.fragment_driver, container, false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so callbacks that run after detach find null and skip their activity work.
        activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d("FragDrv", "onViewCreated " + savedInstanceState);

        super.onViewCreated(view, savedInstanceState);

        Button button;
        SurfaceView surface_view;

        button = view.findViewById(R.id.buttonDriver);
        if (button != null)
            button.setOnClickListener(this::onDriverClick);

        surface_view = view.findViewById(R.id.cameraView);
        // Camera wiring needs both the surface and an activity with a controller; without them the
        // surface gets no click handlers and the adjustment controls can never be shown.
        if (surface_view != null && activity != null && activity.cameraController != null) {
            activity.cameraController.registerView(surface_view, camera.CameraControl.SurfaceId.SURFACE_DRIVER_FRAGMENT);
            // The lambda captures surface_view so onSurfaceTouched can compare each reported
            // surface against it.
            activity.cameraController.setListener((surface, action) -> onSurfaceTouched(surface_view, surface, action));
            surface_view.setOnLongClickListener(this::onSurfaceLongClick);
            surface_view.setOnClickListener(this::onSurfaceClick);
        }

        // The options button starts hidden; updateFromStatus can only hide it, so nothing in this
        // class shows it again.
        button = view.findViewById(R.id.options_button);
        if (button != null)
            button.setVisibility(View.GONE);

        SeekBar seek_bar;

        seek_bar = (SeekBar)view.findViewById(R.id.dimSeekBar);
        if (seek_bar != null)
            seek_bar.setOnSeekBarChangeListener(seekListener);

        seek_bar = (SeekBar)view.findViewById(R.id.contSeekBar);
        if (seek_bar != null)
            seek_bar.setOnSeekBarChangeListener(seekListener);

        seek_bar = (SeekBar)view.findViewById(R.id.gewSeekBar);
        if (seek_bar != null)
            seek_bar.setOnSeekBarChangeListener(seekListener);

        NumberPicker peaker;

        peaker = view.findViewById(R.id.replightPicker);
        if (peaker != null) {
            // Limits the backlight value to 0..3.
            peaker.setMaxValue(3);
            peaker.setMinValue(0);
            peaker.setOnValueChangedListener(this::onBacklightChanged);
        }

        CheckBox check_box;

        check_box = view.findViewById(R.id.lowlightCheckBox);
        if (check_box != null)
            check_box.setOnClickListener(v -> onLowlightChanged(check_box, v));

        // Order matters: preferences fill the driver fields, the controls are hidden so the image
        // shows, and the handler is created last, so nothing earlier in this method may schedule a
        // refresh.
        updateFromPreferences();
        showCameraControls(false);
        handler = new Handler(requireActivity().getMainLooper());
    }

    /**
     * Reads key 4436 from the status map and hides the options button when bit 0 of the value's
     * low byte is set, e.g. 5 hides it and 4 does not; a non-Integer value makes the cast throw.
     */
    public void updateFromStatus(HashMap status)
    {
        final View view = getView();
        if (view == null)
            return;
        final Object val = status.get(4436);
        if (val != null && (((Integer)val).byteValue() & 1) != 0) {
            final View button = view.findViewById(R.id.options_button);
            if (button != null)
                button.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        Log.d("FragDrv", "setUserVisibleHint: " + isVisibleToUser);

        super.setUserVisibleHint(isVisibleToUser);

        // Refreshes only when attached and becoming visible, so preference changes made while
        // hidden appear on return.
        if (activity != null && isVisibleToUser)
            updateFromPreferences();
    }

    /**
     * anmeld equal to T shows the stored driver image and texts; any other value, including the
     * default F, shows the logo and the fixed text with empty pass fields. Returns early when
     * detached or when no preferences are available.
     */
    public void updateFromPreferences()
    {
        if (getActivity() == null)
            return;
        final SharedPreferences sp = VsBoxTools.getSharedPreferences();
        if (sp == null)
            return;
        // driverKey is null when absent; its tag prefix is stripped before the image file name is
        // built from it.
        final String driver_key = DriverCard.removeTagPrefix(sp.getString("driverKey", null));
        String s = sp.getString("anmeld", "F");
        if (s.equals("T")) {
            setDriverImage(DriverCard.imageFileName(driver_key));
            setRegisteredOn(sp.getString("angemeldetAuf", ""));
            setPassInfo(sp.getString("ausweisInfo", ""));
            setPassNumber(String.format("%s", sp.getString("ausweisNr", "")));
        } else {
            setDriverImage(null);
            setRegisteredOn("Fahrer abgemeldet");
            setPassInfo("");
            setPassNumber("");
        }
    }
}
