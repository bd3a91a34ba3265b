/*
 * Shows a list of offer and location items under a message area with two action buttons, and lets
 * the user sort and filter the list and act on single items through dialogs. The activity is asked
 * for the page on view creation, on resume and on refreshView. setInfoPage merges location items
 * into the local list and mirrors them into the adapter, applying the favorites filter.
 * notifyChange then lets the OfferManager fill the adapter before the list is sorted again. Sort
 * mode, display mode and favorite ids are kept in SharedPreferences. The offer and location
 * dialogs share the dialog field, which their button handlers dismiss through. onSboxTextChanged
 * drives the message texts, the button area, and whether the navigation menu action is shown.
 */
package welvorix.sboxapp;

import app.device.LocationItem;
import app.device.ServiceHandle;
import app.device2.Position;
import app.device2.Screen;
import display.MessageState;
import display.MessageType;

import prefs.PreferenceAccess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import welvorix.custviews.FontFitTextView;

public class InfoFragment extends ListFragment {
	
	/**
	 * UNKNOWN is set again on attach and when the menu is created, so the next AUFTRAG_TEXT
	 * message always counts as a change and applies the navigation item's visibility to the new
	 * menu.
	 */
	private enum OfferState {
		UNKNOWN,
		ENABLED,
		DISABLED
	}
	
	/**
	 * Cached on attach and cleared on detach; several methods fetch it again through getActivity
	 * when it is null.
	 */
	private TerminalActivity activity;
    /**
     * Holds the last offer or location dialog created; every dialog button handler dismisses
     * through this field when clicked. The sort dialog uses a local variable and is not stored
     * here.
     */
    private Dialog dialog;
    /**
     * Last flags passed to updateButtons; the two button handlers pick their command from them,
     * with upperState taking precedence over lowerState.
     */
    private boolean upperState;
    private boolean lowerState;
    /**
     * Whether the button area was needed at the last update; lets updateButtons skip work when
     * both flags stay false.
     */
    private boolean buttonsShown;
    
    /**
     * Persisted as a string under InfoSortMode; mode 2 is applied through updateDistances, which
     * only sorts when a location is known.
     */
    private int sortMode;   //  0=number, 1=index, 2=group
    
    /**
     * Stays null until onCreateOptionsMenu runs; menu updates in onSboxTextChanged and
     * notifyChange are skipped while it is null.
     */
    private Menu menu;
    private OfferState offerState = OfferState.UNKNOWN;
    
    /**
     * Created in onCreateView; setInfoPage, updateDistances and setSortMode use it without a null
     * check, so they assume the view has been created.
     */
    private InfoListAdapter adapter;
    /**
     * Raw list of LocationItems merged across setInfoPage calls; entries are only replaced or
     * appended, never removed, so items hidden by the favorites filter are still here when the
     * filter is switched off.
     */
    private final ArrayList items = new ArrayList<>();
    /**
     * Last known position; kept when the activity returns no new fix, so distances can still be
     * updated from the previous one.
     */
    private Location location;
    /**
     * Persisted as InfoDisplayMode; when true, setInfoPage keeps only locations whose id is in
     * favorites.
     */
    private boolean favoritesOnly;
    /**
     * Integer ids of favorite locations, parsed from the comma-separated favoriten preference;
     * stays null until loadFavorites runs with an activity.
     */
    private ArrayList favorites;
	
    /**
     * Opened from the info_item_active menu entry. The two checkboxes come from bit 0 and bit 1 of
     * the sound flags and are edited in place by onCheckChanged. They are written back only on OK,
     * so closing the dialog another way keeps the old flags.
     */
    private void showSortDialog() {
        OfferManager dataModel = getDataModel();
        if(dataModel == null)
            return;
        // Example: flags 2 gives check {false, true}, so only the second entry starts ticked.
        int mode = dataModel.getSoundFlags();
        final boolean[] check = { (mode & 1) != 0,
        		                  (mode & 2) != 0
        };
        
        // Hier beginnt der Dialog zum Betreten der Angebotsliste
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMultiChoiceItems(new String[] {"aktivieren", "mit Signalton" }, check,
                                    (dialog, which, isChecked) -> onCheckChanged(check, dialog, which, isChecked));
        builder.setTitle("Angebotsliste");
        builder.setPositiveButton("OK",
                                   (dialog, which) -> applySoundFlags(check, dataModel, dialog, which));
        // This local shadows the dialog field, so the field keeps pointing at the last offer or
        // location dialog.
        Dialog dialog = builder.create();
        dialog.show();
    }
    
    
    /**
     * Both labels are joined with an HTML line break and rendered through Html.fromHtml. The
     * returned value is always false.
     */
    private boolean showOfferDialog(TerminalActivity activity, OfferItem item) {  // Angebotsdialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String info = String.format(Locale.getDefault(), "%s<br>%s",
        		                       item.getLabel1(), item.getLabel2());

// Dialog erstellen
        builder.setTitle("Angebot Auftrag " + item.getLabelIndex());
        LayoutInflater inflater = LayoutInflater.from(activity);
        View root = inflater.inflate(R.layout.dialog_info, null);
        TextView view = root.findViewById(R.id.message);
        view.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
        // The message text and both buttons share one listener. onOfferAction tells the views
        // apart only by comparing against OfferOffButton, so tapping the text acts like the on
        // button.
        View.OnClickListener listener = (View v) -> onOfferAction(activity, item, root, v);
        view.setOnClickListener(listener);
        Button button = root.findViewById(R.id.OfferOnButton);
        button.setOnClickListener(listener);
        button = root.findViewById(R.id.OfferOffButton);
        button.setOnClickListener(listener);
        builder.setView(root);
        builder.setCancelable(true);
        // Stored in the field so onOfferAction can dismiss this dialog.
        dialog = builder.create();
        dialog.show();
        return false;
    }
    
    
    /**
     * Walks from the activity to the service handle to the offer manager and returns null at the
     * first missing link. It reads getActivity rather than the cached field.
     */
    private OfferManager getDataModel() {
        TerminalActivity activity = (TerminalActivity) getActivity();
        if(activity == null) {
            return null;
        }
        ServiceHandle sessionInfo = activity.getServiceHandle();
        if(sessionInfo == null) {
            return null;
        }
        return sessionInfo.getOfferManager();
    }

    /**
     * Distance is divided by 1000 and shown as km, so a stored 2345 shows "(2.3km entfernt)". Any
     * value of 1 or less, such as 0 before distances were ever computed, hides both the distance
     * text and the navigation button. Returns true so the long click is consumed.
     */
    private boolean showLocationDialog(final TerminalActivity activity, final LocationItem item) { // Standortdialog

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        float length = item.getDistance() / 1000.0f;
        String message = "Standort " + item.getName();
        if(length > 0.001f)
            message += String.format(Locale.US, "\n(%.1fkm entfernt)", length);
        builder.setMessage(message);
        builder.setTitle("Aktion");

// Standard: linear-vertikal, vergleichbar <LinearLayout android:orientation="vertical"
        LinearLayout l = new LinearLayout(activity);
        l.setOrientation(LinearLayout.VERTICAL);

//Button Navigation
        if(length > 0.001f) {
            Button btn1 = new Button(activity);
            btn1.setText("Navigation → " + item.getName());
            btn1.setTextSize(2, 25f);    //2 für "SP"
            l.addView(btn1);
            btn1.setOnClickListener((View view) -> onNavigate(item, activity, view));
        }

//Button Favorit
        Button btn2 = new Button(activity);
        // The label reflects the favorite state when the dialog opens; onFavoriteToggle checks the
        // state again at click time.
        boolean on = isFavorite(item);
        btn2.setText(on ? activity.getString(R.string.favorites_removal) : activity.getString(R.string.favorites_on));
        btn2.setTextSize(2, 25f);
        l.addView(btn2);

//Button Check Standort
        Button btn3 = new Button(activity);
        // The location_on resource is used as a format string that receives the location name.
        btn3.setText(String.format(activity.getString(R.string.location_on), item.getName()));
        btn3.setTextSize(2, 25f);    //2 für "SP"
        l.addView(btn3);
        btn3.setOnClickListener((View view) -> onLocationToggle(activity, item, view));


//Button Info loeschen
        Button btn4 = new Button(activity);
        btn4.setText(R.string.delete_Info);
        btn4.setTextSize(2, 25f);    //2 für "SP"
        l.addView(btn4);
        btn4.setOnClickListener((View view) -> onCancelInfo(activity, view));
        builder.setView(l);
        builder.setCancelable(true);
        // The click handlers read the dialog field only when clicked, so assigning it here, before
        // show, lets them dismiss this dialog; attaching the favorite listener after create makes
        // no difference.
        dialog = builder.create();
        btn2.setOnClickListener((View view) -> onFavoriteToggle(activity, item, view));
        dialog.show();
        return true;
    }

    /**
     * The int id is boxed to an Integer and matched by equals against the stored Integers, so
     * matching is by value.
     */
    private boolean isFavorite(LocationItem item) {
        return favorites.contains(item.getId());
    }

    public void onDataChanged(HashMap datamodel) {
    }


    /**
     * False when there is no activity or service. The result picks between full and dimmed text
     * colours in onSboxTextChanged.
     */
    boolean isConnected() {
        if(activity != null && activity.service != null) {
            return activity.service.isChassisActive();
        }
        return false;
    }

    /**
     * Same recovery as onResume: fetch the activity again if the cached one was cleared, then ask
     * it for the page.
     */
    public void refreshView() {  // Es wird refresh von view angefordert im Activityaufruf
        Log.d("InfoFragment","refreshView");
        if(activity == null) {
            Log.e("InfoFragment", "mActivity is null");
            activity = (TerminalActivity)getActivity();
            if(activity == null) {
                Log.e("InfoFragment", "mActivity remains null");
            }
        }
        if(activity != null) {
            activity.requestInfoPage();
        }
    }

    /**
     * Example: (false, false) while buttons are shown flips buttonsShown to false and makes the
     * area invisible. A second (false, false) then does nothing. (true, any) sets the okay and
     * firstup labels with the green background.
     */
    public void updateButtons(boolean upperVisible, boolean lowerVisible) {  // aktualisiert Button
        View view = getView();
        if(view == null)
            return;

        upperState = upperVisible;
        lowerState = lowerVisible;
        boolean buttonsNeeded = upperState || lowerState;
        // Buttons are touched when the need for them flips or while they are needed. Label and
        // color follow the flags whenever the area is shown.
        if(buttonsShown != buttonsNeeded || buttonsNeeded) {
            buttonsShown = buttonsNeeded;
            if(buttonsShown) {
                Button upper = view.findViewById(R.id.leads_banmi_btn_unten_button);
                Button lower = view.findViewById(R.id.leads_banmi_btn_oben_button);
                if(upper != null && lower != null) {
                    if(upperVisible) {
                        upper.setBackgroundColor(0xff99cc00);
                        upper.setText(R.string.button_okay);
                        lower.setText(R.string.button_firstup);
                    } else {
                        upper.setBackgroundColor(0xff00ddff);
                        upper.setText(R.string.button_loeschen);
                        lower.setText(R.string.button_verschieben);
                    }
                }
            }
            LinearLayout hideView = view.findViewById(R.id.banmi_layoutButton);
            if(hideView != null) {
                if(upperVisible || lowerVisible) {
                    hideView.setVisibility(View.VISIBLE);
                } else {            //Buttonbereich wird nicht angezeigt
                    // INVISIBLE keeps the area's layout space, so the list does not shift when the
                    // buttons disappear.
                    hideView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Trace: after the menu exists, an AUFTRAG_TEXT with a position moves UNKNOWN to ENABLED,
     * shows the navigation action and sets the destination. A later one with a position sets the
     * destination again. One without a position moves to DISABLED, hides the action and passes a
     * null destination.
     */
    public void onSboxTextChanged(MessageState msgState) {
        if(msgState.getMessage().getType() == MessageType.AUFTRAG_TEXT) {
            Position pos = msgState.getMessage().getLocation();
            OfferState newState;
            if(pos != null)
                newState = OfferState.ENABLED;
            else
                newState = OfferState.DISABLED;
            if(!newState.equals(offerState)) {
                offerState = newState;
                if(menu != null) {
                    MenuItem item = menu.findItem(R.id.info_item_navigation);
                    if(item != null) {
                        if(offerState == OfferState.ENABLED)
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        else
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                    // On a state change the destination is sent only when the menu exists, because
                    // this call sits inside the menu null check.
                    if(activity != null && activity.service != null)
                        activity.service.setNaviDestination(pos);
                }
            } else {
                if(offerState == OfferState.ENABLED) {
                    if(activity != null && activity.service != null)
                        activity.service.setNaviDestination(pos);
                }
            }
        }
        // Runs for every message type: the visible flag drives the upper button mode and the
        // active flag the lower.
        updateButtons(msgState.isVisible(), msgState.isActive());
        boolean connected = isConnected();
        switch(msgState.getMessage().getType()) {
            case INFO3TEXT:
                // Each colour is used with alpha 0xff when connected and 0x40 when not, keeping
                // the same RGB, so text fades while the chassis is inactive.
                showText(connected ? 0xffeecb3f : 0x40eecb3f, msgState);     //infomessage yellow
                break;
            case TEXT_EINBUCHSTATUS:
                // Only the lower text view gets the status text; the upper view and both colours
                // stay as they were.
                String statusText = msgState.getText();
                View view = getView();
                if(view == null)
                    break;
                FontFitTextView textView = view.findViewById(R.id.leads_banmi_text_unten_TextView);
                if(textView != null) {
                    textView.setAutoRefit(false);
                    textView.setScrollY(0);
                    textView.setText(statusText);
                }
                break;
            case TEMP_TEXT:
                showText(connected ? 0xff80ff80 : 0x4080ff80, msgState);   //green
                break;
            case FREE_OFFER:
                showText(connected ? 0xffa0a0a0 : 0x40a0a0a0, msgState);    //freies Angebot grey
                break;
            case AUFTRAG_TEXT:
            case AUFTRAG_TEXT_FIRST_LINES:
            case AUFTRAG_TEXT_COVERED:
                showText(connected ? 0xffffffff : 0x40ffffff, msgState);    // info message white
                break;
            case PREVIOUS_MODE:
                Log.w("InfoFragment", "sboxTextChanged() with PREVIOUS_MODE");
                break;
            default:
                break;
        }
    }

    /**
     * OfferItems in the input are skipped here, because offers reach the adapter through
     * notifyChange. Location items are first merged into items, then items is mirrored into the
     * adapter under the favorites filter, and finally the list is refilled and sorted again.
     */
    public void setInfoPage(final ArrayList newItems) {
        Log.d("InfoFragment","setInfoPage()");

        if(newItems == null)
            return;

        for(int i=0; i<newItems.size(); i++) {
            if(OfferItem.class.equals(newItems.get(i).getClass()))
                continue;
            LocationItem location = (LocationItem)newItems.get(i);
            // indexOf matches by equals, so an incoming item equal to a stored one replaces it
            // instead of being added twice.
            int j = items.indexOf(location);
            if (j >= 0) {
                LocationItem old = (LocationItem) items.set(j, location);
                // The new instance takes over the old distance, so the list does not lose
                // distances before the next updateDistances call. When called with items itself,
                // the same object is set back and nothing changes.
                location.setDistance(old.getDistance());
            } else {
                items.add(location);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (OfferItem.class.equals(items.get(i).getClass()))
                continue;
            LocationItem location = (LocationItem) items.get(i);
            // Negative when no equal item is in the adapter yet, either because it is new or
            // because the filter dropped it earlier.
            int adapterIndex = adapter.getPosition(location);
            boolean include = !favoritesOnly || isFavorite(location);
            if (adapterIndex < 0) {
                if (include)
                    adapter.add(location);
            }
            else {
                // Removing and reinserting at the same index swaps in the new instance without
                // changing order. Items the filter excludes are removed and not reinserted.
                adapter.remove(location);
                if (include)
                    adapter.insert(location, adapterIndex);
            }
        }

        // Code 1 asks the OfferManager to fill the adapter with its own entries and refreshes the
        // list.
        notifyChange(1, null);
        // Sorts again after the fill and also writes the preferences back.
        setSortMode(sortMode);
    }

    /**
     * Resetting offerState makes the first AUFTRAG_TEXT after attaching count as a change.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (TerminalActivity)getActivity();
        offerState = OfferState.UNKNOWN;
    }

    /**
     * One listener serves all six items. The sort item matching sortMode and the display item
     * matching favoritesOnly are checked. The active entry is checked from the OfferManager when
     * it can be reached.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);
        this.menu = menu;
        offerState = OfferState.UNKNOWN;
        MenuItem item;
        MenuItem.OnMenuItemClickListener listener = this::onMenuItemSelected;
        item = menu.findItem(R.id.info_item_sort_class);
        item.setOnMenuItemClickListener(listener);
        if(sortMode == 2)
            item.setChecked(true);
        item = menu.findItem(R.id.info_item_sort_index);
        item.setOnMenuItemClickListener(listener);
        if(sortMode == 1)
            item.setChecked(true);
        item = menu.findItem(R.id.info_item_sort_number);
        item.setOnMenuItemClickListener(listener);
        if(sortMode == 0)
            item.setChecked(true);

        item = menu.findItem(R.id.info_item_delete);
        item.setOnMenuItemClickListener(listener);
        // The delete entry stands for showing all locations, matching onMenuItemSelected, which
        // sets favoritesOnly to false for it.
        if(!favoritesOnly)
            item.setChecked(true);
        item = menu.findItem(R.id.info_item_favorite);
        item.setOnMenuItemClickListener(listener);
        if(favoritesOnly)
            item.setChecked(true);
        menu.findItem(R.id.info_item_active).setOnMenuItemClickListener(listener);

        if(activity != null) {
            ServiceHandle sessionInfo = activity.getServiceHandle();
            if(sessionInfo != null) {
                OfferManager data = sessionInfo.getOfferManager();
                if(data != null) {
                    item = menu.findItem(R.id.info_item_active);
                    if(item != null) {
                        item.setChecked(data.isOffersActive());
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Order matters: favorites must be loaded and the adapter created before loadPreferences. That
     * call reaches setInfoPage, which uses the adapter and may check favorites, and setSortMode,
     * which sorts the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //lifecycle: called first after the fragments class constructor
        Log.d("InfoFragment", "onCreateView " + savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

// Create the adapter that contains the data for the ListView
        loadFavorites();
        adapter = new InfoListAdapter(activity);
        adapter.setSettings(this);
        setListAdapter(adapter);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.leads_kienzle, container, false);

        Button upper = rootView.findViewById(R.id.leads_banmi_btn_unten_button);
        upper.setOnClickListener((View v) -> onUpperButtonClick(v));
        Button lower = rootView.findViewById(R.id.leads_banmi_btn_oben_button);
        lower.setOnClickListener((View v) -> onLowerButtonClick(v));

        FontFitTextView ttv = rootView.findViewById(R.id.leads_banmi_text_oben_TextView);
        // The upper text scrolls and is limited to ten lines. A long click on either text
        // refreshes the chassis through onTextLongClick.
        ttv.setMovementMethod(new ScrollingMovementMethod());
        ttv.setMaxLines(10);
        View.OnLongClickListener ttvListener = (View v) -> onTextLongClick(v);
        ttv.setOnLongClickListener(ttvListener);
        ttv = rootView.findViewById(R.id.leads_banmi_text_unten_TextView);
        ttv.setOnLongClickListener(ttvListener);

        // The status view is optional in the layout, hence the null check.
        View statusButton = rootView.findViewById(R.id.leads_einbuch);
        if(statusButton != null) {
            statusButton.setOnLongClickListener((View v) -> onViewLongClick(v));
        }

        // load SharedPreferences
        loadPreferences();

        return rootView;
    }

    @Override
    public void onDetach() {
        // Clearing the cached activity keeps later callbacks from using it; each use checks it for
        // null.
        super.onDetach();
        activity = null;
    }

    /**
     * This is called when the Fragment is available to the user to interact with.
     */
    @Override
    public void onResume() {
        // Requests the page on every resume, so the list reloads after the user returns to this
        // screen.
        Log.d("InfoFragment","onResume()");
        super.onResume();
        if(activity == null) {
            Log.e("InfoFragment", "mActivity is null");
            activity = (TerminalActivity)getActivity();
            if(activity == null) {
                Log.e("InfoFragment", "mActivity remains null");
            }
        }
        if(activity != null) {
            activity.requestInfoPage();
        }
    }

    @Override
    public void onStart() {
        Log.d("InfoFragment","onStart()");
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("InfoFragment","onViewCreated " + savedInstanceState);
        super.onViewCreated(view, savedInstanceState);

        // An AdapterView is a view whose children are determined by an Adapter
        // get the listview
        ListView lv = getListView();
        // Set the OnItemClickListener

        lv.setOnItemLongClickListener(new ItemLongClickListener());
        lv.setOnItemClickListener(new ItemClickListener());

        lv.setOnTouchListener((view1, motionEvent) -> onListTouch(view1, motionEvent));

        //it's safe to retrieve the mActivity here
        if(activity == null) {
            Log.e("InfoFragment", "mActivity is null");
            activity = (TerminalActivity)getActivity();
            if(activity == null) {
                Log.e("InfoFragment", "mActivity remains null");
            }
        }
        if(activity != null) {
            activity.requestInfoPage();
        }
    }

    /**
     * OfferItems come before all LocationItems and are ordered by time. Long.signum turns the long
     * difference into -1, 0 or 1, so a large difference cannot be truncated by a cast to int.
     * Example: times 5 and 3 give 1, so the later offer sorts after. Two LocationItems are ordered
     * by number ascending. Any other pair where e1 is not an OfferItem returns 1.
     */
    private static int compareByNumber(Object e1, Object e2) {
        if (OfferItem.class.equals(e1.getClass()) && OfferItem.class.equals(e2.getClass())) {
            long t1 = ((OfferItem) e1).getTime();
            long t2 = ((OfferItem) e2).getTime();
            return Long.signum(t1 - t2);
        }
        if (OfferItem.class.equals(e1.getClass()))
            return -1;
        else if (LocationItem.class.equals(e1.getClass()) && LocationItem.class
                .equals(e2.getClass())) {
            LocationItem l1 = (LocationItem) e1;
            LocationItem l2 = (LocationItem) e2;
            int n1 = l1.getNumber();
            int n2 = l2.getNumber();
            return n1 - n2;
        }
        return 1;
    }

    /**
     * Same ordering as compareByNumber, except that two LocationItems are compared by getId.
     */
    private static int compareByIndex(Object e1, Object e2) {
        if (OfferItem.class.equals(e1.getClass()) && OfferItem.class.equals(e2.getClass())) {
            long t1 = ((OfferItem) e1).getTime();
            long t2 = ((OfferItem) e2).getTime();
            return Long.signum(t1 - t2);
        }
        if (OfferItem.class.equals(e1.getClass()))
            return -1;
        else if (LocationItem.class.equals(e1.getClass()) && LocationItem.class
                .equals(e2.getClass())) {
            LocationItem l1 = (LocationItem) e1;
            LocationItem l2 = (LocationItem) e2;
            int n1 = l1.getId();
            int n2 = l2.getId();
            return n1 - n2;
        }
        return 1;
    }

    /**
     * Same ordering again, with LocationItems compared by getGroup. sortByDistance uses this
     * comparator, so mode 2 orders locations by group.
     */
    private static int compareByGroup(Object e1, Object e2) {
        if(OfferItem.class.equals(e1.getClass()) && OfferItem.class.equals(e2.getClass())) {
            long t1 = ((OfferItem)e1).getTime();
            long t2 = ((OfferItem)e2).getTime();
            return Long.signum(t1 - t2);
        }
        if(OfferItem.class.equals(e1.getClass()))
            return -1;
        else if(LocationItem.class.equals(e1.getClass()) &&
                LocationItem.class.equals(e2.getClass())) {
            LocationItem l1 = (LocationItem)e1;
            LocationItem l2 = (LocationItem)e2;
            int n1 = l1.getGroup();
            int n2 = l2.getGroup();
            return n1 - n2;
        }
        return 1;
    }

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        /**
         * Called when an item in the ListView is long-clicked to open the location dialog
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (activity != null) {
                activity.setActiveFragment(Screen.INFO_FRAGMENT);
            }
            // Only a LocationItem opens a dialog. Any other item returns false, so the long press
            // is not consumed.
            final Object obj = adapter.getItem(position);
            if(obj == null)
                return false;
            TerminalActivity activity = (TerminalActivity)getActivity();
            if(activity == null)
                return false;
            if(obj.getClass().equals(LocationItem.class)) {
                return showLocationDialog(activity, (LocationItem) obj);
            } else {
                return false;
            }
        }
    }

    /**
     * Only an OfferItem opens a dialog; a tap on a location just marks the fragment active.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (activity != null) {
                activity.setActiveFragment(Screen.INFO_FRAGMENT);
            }
            final Object obj = adapter.getItem(position);
            if (obj == null)
                return;
            TerminalActivity activity = (TerminalActivity) getActivity();
            if (activity == null)
                return;
            if (obj.getClass().equals(OfferItem.class)) {
                showOfferDialog(activity, (OfferItem) obj);
            }
        }
    }

    /**
     * Example: "3,17," splits into "3" and "17", because String.split drops trailing empty
     * strings. This matches the trailing comma saveFavorites writes. Entries that do not parse are
     * logged and skipped; the rest are kept.
     */
    private void loadFavorites() {
        if(activity == null)
            return;
        SharedPreferences pref = PreferenceAccess.getPreferences(activity);
        String stored = pref.getString("favoriten", null);
        favorites = new ArrayList();
        if(stored != null) {  //Stringarray "favoriten" vorhanden
            String[] vorschlag = stored.split(",");						//abtrennen
            for(String vor : vorschlag) {                               //für jeden eintrag..
                try {
                    Integer ID = Integer.parseInt(vor);
                    favorites.add(ID);
                } catch(NumberFormatException ex) {
                    Log.w("InfoFragment", "Invalid shared prefs", ex);
                }
            }
        }
    }

    /**
     * The sort mode is assigned before setDisplayMode runs. Because setDisplayMode calls
     * savePreferences, this keeps the stored mode from being overwritten with the previous one. If
     * the stored mode does not parse, the display mode is not applied and sorting falls back to
     * mode 0.
     */
    private void loadPreferences() {
        SharedPreferences pref = PreferenceAccess.getPreferences(activity);
        String stored = pref.getString("InfoSortMode", "0");
        try {
            sortMode = Integer.parseInt(stored);
            setDisplayMode(Boolean.parseBoolean(
                    pref.getString("InfoDisplayMode", "false")));
            setSortMode(sortMode);
        } catch(NumberFormatException ex) {
            setSortMode(0);
        }
    }

    /**
     * Codes: 1 refills the adapter from the OfferManager, sorting again only when fillAdapter
     * reports true, and always notifies the adapter. 2 syncs the active menu check. 3 shows param
     * as a long toast. Other codes, or a missing activity, handle or manager, do nothing.
     */
    public void notifyChange(int item, Object param) {
        if(activity == null)
            return;
        ServiceHandle sessionInfo = activity.getServiceHandle();
        if(sessionInfo == null)
            return;
        OfferManager data = sessionInfo.getOfferManager();
        if(data == null)
            return;

        if(item == 1) {
            if(data.fillAdapter(adapter)) {
                setSortMode(sortMode);
            }
            adapter.notifyDataSetChanged();
        } else if(item == 2) {
            Menu menu = this.menu;
            if(menu != null) {
                MenuItem toggle = menu.findItem(R.id.info_item_active);
                if(toggle != null) {
                    toggle.setChecked(data.isOffersActive());
                }
            }
        } else if(item == 3) {
            // For code 3 the caller must pass a String; null or empty text shows no toast.
            String message = (String)param;
            if(message != null && !message.isEmpty())
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Example: check {true, true} gives 3 and {false, true} gives 2. dialog and which are unused
     * and exist only to fit the click listener signature.
     */
    private static void applySoundFlags(boolean[] check, OfferManager dataModel,
                                DialogInterface dialog, int which) {
        int flags = 0;
        if(check[0])
            flags |= 1;
        if(check[1])
            flags |= 2;
        dataModel.setFlags(flags);
    }

    /**
     * Returns true, consuming the long click even when no service is available.
     */
    private boolean onTextLongClick(View v) {
        if(activity != null && activity.service != null) {
            activity.service.refreshChassis();
            activity.setActiveFragment(Screen.INFO_FRAGMENT);
        }
        return true;
    }

    /**
     * Returns false, so the long click is not consumed after the status is shown.
     */
    private boolean onViewLongClick(View v) {
        if(activity != null) {
            activity.showTaxameterStatus();
            activity.setActiveFragment(Screen.INFO_FRAGMENT);
        }
        return false;
    }

    /**
     * which is the index of the toggled entry, 0 or 1, matching the two slots of check.
     */
    private static void onCheckChanged(boolean[] check, DialogInterface dialog, int which,
            boolean isChecked) {
        check[which] = isChecked;
    }


    /**
     * With neither flag set, the click only marks the fragment active.
     */
    private void onUpperButtonClick(View v) {
        if(activity != null && activity.service != null) {
            if(upperState)
                activity.service.setChassisValue(65);
            else if(lowerState)
                activity.service.setChassisSwitch(49);
            activity.setActiveFragment(Screen.INFO_FRAGMENT);
        }
    }

    /**
     * Uses the same flag precedence as onUpperButtonClick.
     */
    private void onLowerButtonClick(View v) {
        if(activity != null && activity.service != null) {
            if(upperState)
                activity.service.setChassisValue(243);
            else if(lowerState)
                activity.service.setChassisSwitch(243);
            activity.setActiveFragment(Screen.INFO_FRAGMENT);
        }
    }

    /**
     * Returns false so the ListView still handles the event.
     */
    private boolean onListTouch(View v, MotionEvent ev) {
        if(activity != null) {
            activity.setActiveFragment(Screen.INFO_FRAGMENT);
        }
        return false;
    }

    /**
     * Sort and display entries check themselves and apply their mode. The active entry only opens
     * the sound dialog; its check mark follows the OfferManager through notifyChange code 2.
     * Returning false lets normal menu dispatch continue.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.info_item_sort_class) {
            item.setChecked(true);
            setSortMode(2);
        } else if (id == R.id.info_item_sort_index) {
            item.setChecked(true);
            setSortMode(1);
        } else if (id == R.id.info_item_sort_number) {
            item.setChecked(true);
            setSortMode(0);
        } else if (id == R.id.info_item_delete) {
            item.setChecked(true);
            setDisplayMode(false);
        } else if (id == R.id.info_item_favorite) {
            item.setChecked(true);
            setDisplayMode(true);
        } else if (id == R.id.info_item_active) {
            showSortDialog();
         }
         return false;
    }

    /**
     * Returns false when there is no activity or no position has ever been known. Otherwise it
     * updates the distance of each LocationItem currently in the adapter and sorts only in mode 2,
     * which is also how setSortMode(2) applies that mode.
     */
    public boolean updateDistances() {
        if(activity == null)
            return false;
        Location newLocation = activity.getLocation();
        if(newLocation != null)
            location = newLocation;
        if(location == null)
            return false;
        for(int i=0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if(item == null)
                continue;
            if(!LocationItem.class.equals(item.getClass()))
                continue;
            LocationItem location = (LocationItem)item;
            location.updateDistance(this.location);
        }
        if(sortMode == 2) {
            sortByDistance();
        }
        return true;
    }

    private void sortByDistance() {
        adapter.sort(InfoFragment::compareByGroup);
    }

    /**
     * indexOf boxes the id and finds it by value, while remove receives an int index, so the
     * element is removed by position rather than by value. Adding an existing id or removing an
     * absent one changes nothing, but the list is still saved.
     */
    private void setFavorite(LocationItem item, boolean on) {
        if(favorites == null)
            return;
        int id = item.getId();
        int index = favorites.indexOf(id);
        if(on && index < 0) {
            favorites.add(Integer.valueOf(id));
        } else if(!on && index >= 0) {
            favorites.remove(index);
        }
        saveFavorites();
    }

    /**
     * Each id is followed by a comma, so [3, 17] is stored as "3,17,". apply writes in the
     * background without blocking.
     */
    private void saveFavorites() {

        if(activity == null)
            return;

        SharedPreferences pref = PreferenceAccess.getPreferences(activity);
        SharedPreferences.Editor edit = pref.edit();

        StringBuilder storage = new StringBuilder();
        for(int i=0; i < favorites.size(); i++) {
            storage.append(favorites.get(i).toString());
            storage.append(',');
        }
        edit.putString("favoriten", storage.toString());

        edit.apply();
    }

    /**
     * Both values are stored as strings because loadPreferences reads them with getString and
     * parses them.
     */
    private void savePreferences() {

        if(activity == null)
            return;

        SharedPreferences.Editor edit = PreferenceAccess.getPreferences(activity).edit();

        edit.putString("InfoSortMode", String.valueOf(sortMode));
        edit.putString("InfoDisplayMode", Boolean.toString(favoritesOnly));
        edit.apply();
    }

    /**
     * With a null message, the upper text is cleared and the lower view keeps its text. For an
     * enabled message, the lower view shows red text with an optional two-digit line count, the
     * message text and its time as HH:mm:ss. For example, 3 lines give "03 <text> 14:05:09". A
     * disabled message shows getText in grey.
     */
    private void showText(int color, MessageState msObj) {      //setzt Text für Textviews
        View view = getView();
        if(view == null) {
            Log.w("InfoFragment","setTextViewText() getView() ist null");
            return;
        }
        String text;
        Date time;
        if(msObj == null) {
            time = new Date();
            text = "";
        } else {
            text = msObj.getMessage().getText();
            // The timestamp is read as epoch milliseconds, and SimpleDateFormat formats it in the
            // default time zone.
            time = new Date(msObj.getMessage().getTimestamp());
        }
        FontFitTextView textView = view.findViewById(R.id.leads_banmi_text_oben_TextView);
        if(textView != null) {
            textView.setAutoRefit(false);
            textView.setScrollY(0);
            textView.setTextColor(color);
            textView.setText(text);
        }
        textView = view.findViewById(R.id.leads_banmi_text_unten_TextView);
        if(textView == null)
            return;
        textView.setAutoRefit(false);
        if(msObj != null) {
            if(msObj.isEnabled() == true) {
                int lines = msObj.getLineCount();
                String sublines;
                DateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
                if(lines > 0) {
                    sublines = String.format(Locale.US, "%02d %s %s", lines,
                                                   msObj.getMessage().getText(),
                                                   formatter.format(time));
                } else {
                    sublines = String.format("%s %s", msObj.getMessage().getText(),
                                                         formatter.format(time));
                }
                textView.setTextColor(0xffff3030);
                textView.setText(sublines);
            } else {
                textView.setTextColor(0xff808080);
                textView.setText(msObj.getText());
            }
        }
    }

    /**
     * Running setInfoPage on the fragment's own items applies the new filter to the adapter
     * straight away.
     */
    private void setDisplayMode(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
        savePreferences();
        setInfoPage(items);
    }

    /**
     * Any value is saved, but only 0, 1 and 2 trigger a sort; other values leave the order as it
     * is.
     */
    private void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        savePreferences();
        switch(this.sortMode) {
            case 2:
                updateDistances();
                break;
            case 1:
                adapter.sort(InfoFragment::compareByIndex);
                break;
            case 0:
                adapter.sort(InfoFragment::compareByNumber);
                break;
        }
    }

    private void onOfferAction(TerminalActivity activity, OfferItem item,
                                  View root, View btn) {
        activity.setActiveFragment(Screen.INFO_FRAGMENT);
        OfferManager dataModel = getDataModel();
        if(dataModel != null) {
            // The flag is true for any clicked view other than OfferOffButton. The dialog is
            // dismissed even when no data model is available.
            dataModel.applyFor(item.getOfferId(), (btn != root.findViewById(R.id.OfferOffButton)));
        }
        dialog.dismiss();
    }

    private void onLocationToggle(TerminalActivity activity, LocationItem item, View av) {
        activity.setActiveFragment(Screen.INFO_FRAGMENT);
        if(activity.service != null) {
            // Sends the location number as a string with a fixed command code, then closes the
            // dialog.
            activity.service.sendChassisString(242,
                    String.valueOf(item.getNumber()));
        }
        dialog.dismiss();
    }

    private void onFavoriteToggle(TerminalActivity activity, LocationItem item, View av) {
        activity.setActiveFragment(Screen.INFO_FRAGMENT);
        String message;
        if(isFavorite(item)) {
            setFavorite(item, false);
            message = String.format(activity.getString(R.string.favorites_removed), item.getName());
        } else {
            setFavorite(item, true);
            message = String.format(activity.getString(R.string.favorites_added), item.getName());
        }
        // setInfoPage after the toggle reapplies the filter, so in favorites-only mode a removed
        // location leaves the list at once.
        dialog.dismiss();
        setInfoPage(items);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    private void onCancelInfo(TerminalActivity activity, View av) {   // Standort / Aktion
        activity.setActiveFragment(Screen.INFO_FRAGMENT);
        if(activity.service != null) {
            // Sends a fixed "000" string with its own command code, then closes the dialog.
            activity.service.sendChassisString(241,
                    "000");
        }
        dialog.dismiss();
    }

    private void onNavigate(LocationItem item, TerminalActivity activity, View view) { // Standortdialogaktion Navigation
        final double longitude = item.getLongitude();
        final double latitude = item.getLatitude();
        final String title = item.getName();
        activity.setActiveFragment(Screen.INFO_FRAGMENT);
        // Passes longitude first, then latitude, then the location name; the fragment is marked
        // active before leaving for navigation.
        activity.launchNavigation(longitude, latitude, title);
        dialog.dismiss();
    }
}
