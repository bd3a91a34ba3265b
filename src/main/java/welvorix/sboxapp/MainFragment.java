/*
 * Hosts the main screen layout and drives the activity's view setup: once the activity is created
 * it calls setupViews, on start it calls updateViews if a service exists, and when its views exist
 * it asks the camera controller to bind surfaces. Each step is skipped while the fragment has no
 * activity from onAttach.
 */
package welvorix.sboxapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class MainFragment extends Fragment
{
    /**
     * Set in onAttach by casting the host; each lifecycle method here checks it through
     * hasActivity before use.
     */
    public TerminalActivity activity;

    private boolean hasActivity()
    {
        return activity != null;
    }

    public void onStatusUpdate(HashMap status)
    { }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Log.d("FragMain", "onActivityCreated " + savedInstanceState);

        if (!hasActivity())
            return;

        // Runs after the activity's onCreate has completed, which onActivityCreated guarantees.
        activity.setupViews();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        activity = (TerminalActivity)getActivity();
    }

    @Override
    public View onCreateView
    (
        LayoutInflater layoutInflater,
        ViewGroup viewGroup,
        Bundle savedInstanceState
    )
    {
        Log.d("FragMain", "onCreateView " + savedInstanceState);

        View view = layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (!hasActivity())
            return;

        if (activity.service != null) {
            Log.d("FragMain", "onStart->updateTerminalView()");
            activity.updateViews();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The view hierarchy has been created, manipulate it here

        if (!hasActivity())
            return;

        if (activity.cameraController != null)
            activity.cameraController.bindSurfaces(true, "onFragmentMainCreated");
    }
}
