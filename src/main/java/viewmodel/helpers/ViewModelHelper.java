package viewmodel.helpers;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.v_2;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.L_2;

import entrypoint.EntryPointAccess;

public abstract class ViewModelHelper {

    public interface ActivityKey {
    }
    public interface FragmentKey {
    }

    // always ends by throwing; no factory is returned
    public static L_2.b_2 activityViewModel(ComponentActivity owner, L_2.b_2 factory) {
        // The factory argument is never used. The looked-up entry point is passed to v_2.a before
        // the method throws.
        v_2.a(EntryPointAccess.get(owner, ActivityKey.class));
        throw null;
    }

    // always ends by throwing; no factory is returned
    public static L_2.b_2 fragmentViewModel(Fragment fragment, L_2.b_2 factory) {
        v_2.a(EntryPointAccess.get(fragment, FragmentKey.class));
        throw null;
    }
}
