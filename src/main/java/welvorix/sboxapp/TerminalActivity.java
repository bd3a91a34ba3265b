package welvorix.sboxapp;

import app.device.BluetoothHelper2;
import app.device.PermissionHelper;
import app.device.ServiceHandle;
import app.device2.Position;
import app.device2.ReceiptBuffer;
import app.device2.Screen;
import app.device2.SumupSupport;
import app.device2.LoginType;
import display.MessageState;
import camera.CameraControl;
import camera.CameraSurfaceManager;
import prefs.PreferenceAccess;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.acra.ACRA;

public class TerminalActivity extends androidx.fragment.app.FragmentActivity
      implements camera.CameraSurfaceManager.ServiceProvider{

   /**
    * The one dialog currently shown by showConnectionDialog, showAuthError or the disconnect
    * prompt; each of their dismiss listeners sets it back to null.
    */
   private AlertDialog dialog = null;
   /**
    * Menu from the last onCreateOptionsMenu; updateViews and updateNfcMenu adjust its items and do
    * nothing while it is still null.
    */
   private Menu optionsMenu;
   /**
    * Last show-as-action state given to the navigation item: 0 right after the menu is rebuilt, 1
    * when the service has a destination, 2 otherwise, so setShowAsAction is only called when the
    * state actually changes.
    */
   private int menuState = 0;
   private ViewPager pager;
   private MainPagerAdapter fragmentAdapter;
   TextView terminalText;
   /**
    * Five signal buttons looked up in setupViews; index i is tinted from flag i of the
    * ReceiptBuffer in updateViews.
    */
   Button[] keyButtons = new Button[5];
   /**
    * Set in onServiceConnected and nulled in onServiceDisconnected. onPause clears serviceBound
    * but leaves this reference, so callers differ: onClick, requestNavigation and updateViews test
    * serviceBound, while setActiveFragment, setTouchHold and showTaxameterStatus only test for
    * null.
    */
   TerminalService service = null;
   camera.CameraSurfaceManager cameraController;
   /**
    * Shared UiHandler, created on first need by onServiceConnected or setupViews and handed to
    * both the service and the camera manager.
    */
   Handler handler;
   boolean serviceBound = false;
   /**
    * True from bindService in onResume until unbindService in onPause, so unbind is only called
    * for a binding this activity asked for.
    */
   private boolean bindRequested = false;

   /**
    * Fixed tints for signal buttons: activeFilter when the matching flag is true, inactiveFilter
    * when it is false; setupViews starts every signal button inactive.
    */
   private final LightingColorFilter activeFilter =
         new LightingColorFilter(Color.WHITE, 0xFFEECB3F);
   private final LightingColorFilter inactiveFilter =
         new LightingColorFilter(Color.DKGRAY, 0xFF554607);

   /**
    * Created in setupViews: pressedFilter tints a key while it is touched and normalFilter
    * restores it, with normalFilter built from the text view's own color.
    */
   private LightingColorFilter pressedFilter;
   private LightingColorFilter normalFilter;

   /**
    * Text color read from terminalText in setupViews, reused as the background of the highlighted
    * cursor character.
    */
   private int textColor;

   /**
    * Set when the settings screen returns before the service is bound, so onServiceConnected
    * starts the session instead of only refreshing the title.
    */
   private boolean connectOnBind = false;
   /**
    * Connection type from the saved instance state: -2 when the key is missing, 0 when onCreate
    * got no saved state. onServiceConnected applies it only when positive and then sets it to -1,
    * so it is used once.
    */
   private int savedConnectMode;
   /**
    * Key that is currently auto-repeating; message 4 keeps clicking it only while this is
    * non-null.
    */
   private View keyRepeatView;
   /**
    * Raised for the duration of recalcEnabledFragments so page selections caused by enabling or
    * disabling pages do not push settings to the service.
    */
   private boolean updatingFragments = false;
   /**
    * Set once permissions are confirmed after the connect button; autoConnectIfNeeded treats it as
    * a reason to connect, even after a manual disconnect, and clears it on every call.
    */
   private boolean autoConnectRequested;

   /**
    * Dereferences service, so it is only called while bound or from onServiceConnected.
    */
   private void startSession() {
      service.startChassisIfReady(true);
   }

   /**
    * Changes the terminal font by amount pixels and saves the new size under an
    * orientation-specific key that setupViews reads back. Example: a 30 px font with amount -1
    * becomes 29 px and is saved as CharSizePortrait while in portrait, CharSizeLandscape
    * otherwise.
    */
   private void adjustFontSize(int amount) {
      float sz = terminalText.getTextSize();
      sz += amount;
      terminalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
      // save to settings
      String key = "CharSizeLandscape";
      Configuration config = getResources().getConfiguration();

      if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
         key = "CharSizePortrait";
      }
      SharedPreferences sp = PreferenceAccess.getPreferences(this);
      SharedPreferences.Editor edit = sp.edit();
      edit.putFloat(key, sz);
      edit.apply();
   }

   /**
    * Touch handler for every keypad button: tints the key while it is down, sends the click on
    * release and auto-repeats plusButton and posButton while held. Each event also tells the
    * service that the main page is active. Returning false lets the button's own touch handling
    * run as well.
    */
   View.OnTouchListener keyTouchListener = new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
         setActiveFragment(Screen.MAIN_FRAGMENT);

         int action = event.getAction();
         if (action == MotionEvent.ACTION_DOWN) {
            v.getBackground().setColorFilter(pressedFilter);
            v.performHapticFeedback(
                  HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            int id = v.getId();
            if (id == R.id.plusButton || id == R.id.posButton) {
               startKeyRepeat(v);
            }
         } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.getBackground().setColorFilter(normalFilter);
            onClick(v);
            int id = v.getId();
            if (id == R.id.plusButton || id == R.id.posButton) {
               stopKeyRepeat();
            }
         } else if (action == MotionEvent.ACTION_CANCEL) {
            v.getBackground().setColorFilter(normalFilter);
            stopKeyRepeat();
         }
         return false;
      }
   };

   /**
    * The first repeat comes after 1000 ms; UiHandler case 4 then repeats every 300 ms until
    * stopKeyRepeat runs.
    */
   private void startKeyRepeat(View v) {
      keyRepeatView = v;
      Message msg = handler.obtainMessage(4);
      handler.sendMessageDelayed(msg, 1000);
      Log.d("Act", "Start Keyrepeat");
   }

   /**
    * Both steps matter: removeMessages drops the pending repeat, and the null view makes case 4 do
    * nothing if a repeat message is still delivered.
    */
   private void stopKeyRepeat() {
      keyRepeatView = null;
      handler.removeMessages(4);
   }

   /**
    * Turns vertical drags on the header into key clicks: each 20 px of upward movement clicks
    * plusButton once and each 20 px downward clicks posButton. startY moves by 20 per step instead
    * of jumping to the finger, so the remainder carries over; a 65 px upward drag gives three
    * clicks across successive move events and keeps 5 px. Multi-touch events also go to the scale
    * detector for pinch resizing.
    */
   View.OnTouchListener gestureListener = new View.OnTouchListener() {
      float startX;
      float startY;

      @Override public boolean onTouch(View v, MotionEvent event) {
         setActiveFragment(Screen.MAIN_FRAGMENT);
         if (event.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(event);
         }
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            startX = event.getX();
         } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float yChange = startY - event.getY();
            float xChange = startX - event.getX();
            // A mostly horizontal move returns false so the view's own handling, such as
            // horizontal scrolling, still gets it.
            if (Math.abs(yChange) > Math.abs(xChange)) {
               if (yChange > 20) {
                  startY -= 20;
                  onClick(findViewById(R.id.plusButton));
               } else if (yChange < -20) {
                  startY += 20;
                  onClick(findViewById(R.id.posButton));
               }
            } else {
               return false;
            }
         } else {
            return true;
         }
         return true;
      }
   };

   /**
    * Runs on the main looper and holds the activity only through a weak reference, so queued
    * service messages do not keep a destroyed activity reachable; messages for a gone or finishing
    * activity are dropped. msg.what picks the action, and arg1 and obj carry the data each case
    * casts them to.
    */
   private static class UiHandler extends Handler {
      private final WeakReference activityRef;

      UiHandler(TerminalActivity act) {
         super(Looper.getMainLooper());
         activityRef = new WeakReference(act);
      }

      @Override public void handleMessage(Message msg) {
         TerminalActivity act = (TerminalActivity) activityRef.get();

         if (act != null) {
            if (act.isFinishing()) {
               Log.d("Act", "Activity is finishing");
               return;
            }
            switch (msg.what) {
               case 1:
                  act.updateViews();
                  break;
               // obj must be a MessageState; it is passed to the info page when that page and the
               // adapter exist.
               case 18:
                  if (act.fragmentAdapter == null) break;
                  InfoFragment revFrag = (InfoFragment) act.fragmentAdapter
                        .getFragment(Screen.INFO_FRAGMENT);
                  if (revFrag == null) break;
                  MessageState revision = (MessageState) msg.obj;
                  if (revision == null) break;

                  revFrag.onSboxTextChanged(revision);

                  break;
               case 21:
                  Log.i("Act", "handleMessage: MSG_PAYMENT_STATUS_CHANGED");
                  PaymentFragment payFragChg = (PaymentFragment) act.fragmentAdapter.getFragment(Screen.PAYMENT_FRAGMENT);
                  if (payFragChg != null) payFragChg.updateState();
                  else
                     Log.w("Act", "handleMessage: MSG_PAYMENT_STATUS_CHANGED - paymentFragment is null");
                  break;
               // Flips to the payment page without animation, refreshes it and lets the service
               // start a transaction with this activity. A position of -1 means the payment page
               // is not in the adapter, and then only an error is logged.
               case 20:
                  if (act.fragmentAdapter == null) break;
                  int index = act.fragmentAdapter.getPosition(Screen.PAYMENT_FRAGMENT);
                  if (index > -1) {
                     if (act.pager.getCurrentItem() != index) {
                        act.pager.setCurrentItem(index, false);
                     }
                     PaymentFragment payFragUser = (PaymentFragment) act.fragmentAdapter.getFragment(Screen.PAYMENT_FRAGMENT);
                     if (payFragUser != null) payFragUser.updateState();
                     act.service.startTransactionWithActivity(act);
                  } else {
                     Log.e("Act", "Payment kann nicht gestartet werden: Kein Payment Fragment (In den Parametern ausgeschaltet?)");
                  }
                  break;
               case 27:
                  if (act.fragmentAdapter == null) break;
                  PaymentFragment payFragState = (PaymentFragment) act.fragmentAdapter.getFragment(
                        Screen.PAYMENT_FRAGMENT);
                  if (payFragState == null) break;
                  payFragState.updateState();
                  break;
               // obj must be a PayManager.TransactionError; the page state is refreshed before the
               // result is handed over.
               case 28:
                  if (act.fragmentAdapter == null) break;
                  PaymentFragment payFragAm = (PaymentFragment) act.fragmentAdapter.getFragment(
                        Screen.PAYMENT_FRAGMENT);
                  if (payFragAm == null) break;
                  payFragAm.updateState();
                  payFragAm.handleAmountResult((PayManager.TransactionError) msg.obj);
                  break;

               // obj is an ArrayList that becomes the info page's content.
               case 11:
                  if (act.fragmentAdapter == null) break;
                  InfoFragment listFrag = (InfoFragment) act.fragmentAdapter
                        .getFragment(Screen.INFO_FRAGMENT);
                  if (listFrag == null) break;
                  listFrag.setInfoPage((ArrayList) msg.obj);
                  break;
               // arg1 and obj are forwarded unchanged to the info page's notifyChange.
               case 36:
                  if (act.fragmentAdapter == null) break;
                  InfoFragment kiviFrag = (InfoFragment) act.fragmentAdapter
                        .getFragment(Screen.INFO_FRAGMENT);
                  if (kiviFrag == null) break;
                  kiviFrag.notifyChange(msg.arg1, msg.obj);
                  break;
               case 12:
                  if (act.fragmentAdapter == null) break;
                  kiviFrag = (InfoFragment) act.fragmentAdapter
                        .getFragment(Screen.INFO_FRAGMENT);
                  if (kiviFrag == null) break;

                  kiviFrag.updateDistances();

                  break;
               case 9:
                  Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
                  break;
               case 10:
                  act.showConnectionDialog(msg.arg1);
                  break;
               case 5:
                  Log.d("Act", "RSSI:" + msg.arg1);
                  break;
               case 6:
                  Log.d("Act", "QueryRSSI MSG");
                  break;
               case 3:
                  Log.d("Act", "Ask user to turn on bluetooth...");
                  Toast.makeText(act, "Bitte Bluetooth einschalten!", Toast.LENGTH_LONG).show();
                  break;
               case 7:
                  act.showAuthError();
                  break;
               case 13:
                  act.refreshEnabledFragmentsNow();
                  break;
               // Key repeat: clicks the held key and posts itself again after 300 ms;
               // stopKeyRepeat ends the chain by clearing keyRepeatView and removing the pending
               // message.
               case 4:
                  if (act.keyRepeatView != null) {
                     Log.d("Act", "Keyrepeat");
                     act.onClick(act.keyRepeatView);
                     act.handler.sendEmptyMessageDelayed(4, 300);
                  }
                  break;
               // Both codes reload the driver page from preferences and then rebuild the action
               // bar title.
               case 23:
               case 37:
                  if (act.fragmentAdapter == null) break;
                  DriverFragment driverFrag = (DriverFragment) act.fragmentAdapter.getFragment(Screen.DRIVER_FRAGMENT);
                  if (driverFrag == null) break;
                  driverFrag.updateFromPreferences();
                  act.updateTitle();
                  break;
               // arg1 is an ordinal of Screen; a value out of range throws inside the try and is
               // only logged. The flip is animated, unlike case 20.
               case 29:
                  if (act.fragmentAdapter == null) {
                     return;
                  }
                  try {
                     Screen desired = Screen.values()[msg.arg1];
                     index = act.fragmentAdapter.getPosition(desired);
                     if (index > -1) {
                        if (act.pager.getCurrentItem() != index) {
                           Log.d("Act", "MSG_FLIP_TO_FRAGMENT switch to " + desired);
                           act.pager.setCurrentItem(index, true);
                        }
                     }
                  } catch (Exception e) {
                     Log.e("Act", "Handle MSG_FLIP_TO_FRAGMENT", e);
                  }
                  break;
               case 39:
                  PaymentFragment payfrag = (PaymentFragment) act.fragmentAdapter.getFragment(Screen.PAYMENT_FRAGMENT);
                  if (payfrag != null) payfrag.removeFromParent();
                  break;
               case 38:
                  if (act.fragmentAdapter == null) break;
                  VoucherFragment voucherFrag = (VoucherFragment) act.fragmentAdapter.getFragment(Screen.VOUCHER_FRAGMENT);
                  if (voucherFrag != null) voucherFrag.onOptiTaxResult();
                  break;
               case 8:
               case 30:
                  Log.d("Act", "MSG_DEVICE_ALIAS_CHANGED");
                  act.updateTitle();
                  break;
               // arg1 above 0 binds the camera surfaces, 0 or below unbinds them.
               case 31:
                  Log.d("Act", "MSG_CAMERA_AVAILABLE");
                  boolean visible = msg.arg1 > 0;
                  if (act.cameraController != null) {
                     act.cameraController.bindSurfaces(visible, "MSG_CAMERA_AVAILABLE");
                  }
                  break;
               // obj is the CameraControl.SurfaceId of the surface that failed; it is hidden and
               // the camera is switched to MODE_TEST.
               case 32:
                  Log.d("Act", "MSG_ADD_CAMERA_SURFACE_FAILED");
                  if (act.cameraController != null) {
                     act.cameraController.hideSurface((CameraControl.SurfaceId) msg.obj);
                     act.cameraController.setMode(camera.CameraControl.CameraMode.MODE_TEST, false);
                  }
                  break;
               case 33:
                  Log.d("Act", "MSG_SURFACE_MODE_CHANGED");
                  if (act.cameraController != null) {act.cameraController.refreshAllSurfaces();}
                  break;
               case 34:
                  Log.d("Act", String.format("MSG_SERVER_CONNECTION_CHANGED connected = %b", msg.obj));
                  break;
               case 35:
                  String[] results = (String[]) msg.obj;
                  Log.d("Act", String.format("MSG_SERVER_LOGIN_RESULT = %s", Arrays.toString(results)));
                  break;
            }
         }
      }
   }

   /**
    * Redraws everything derived from the service's ReceiptBuffer: the navigation menu item, the
    * terminal text with its cursor highlight, the progress indicator and the five signal buttons.
    * While unbound it only makes the progress indicator visible. It runs from message 1, both
    * service callbacks, setupViews and onCreateOptionsMenu, so views that may not exist yet are
    * null-checked.
    */
   public void updateViews() {
      if (!serviceBound) {
         View wait = findViewById(R.id.progress);
         if (wait != null) {
            wait.setVisibility(View.VISIBLE);
         }
         return;
      }
      ReceiptBuffer mesman = service.getConnectionHelper().getState();

      Menu mymenu = optionsMenu;
      if (mymenu != null) {
         MenuItem naviItem = mymenu.findItem(R.id.navigation_item);
         if (naviItem != null) {
            int newState;
            if (service.hasNaviDestination()) {
               newState = 1;
            } else {
               newState = 2;
            }
            if (newState != menuState) {
               menuState = newState;
               if (newState == 1) {
                  naviItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               } else {
                  naviItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
               }
            }
         }
      }
      if (terminalText != null) {
         if (mesman.active) {
            terminalText.setText(mesman.toText(), TextView.BufferType.SPANNABLE);
            Spannable spans = (Spannable) terminalText.getText();
            // totalHeight serves as the character offset of the cursor; the one-character span
            // gets a fixed foreground color on a background of the normal text color, so the
            // cursor appears inverted. toText must be longer than that offset, otherwise setSpan
            // throws.
            int i = mesman.totalHeight();
            // highlight the character at the cursor position
            ForegroundColorSpan fcs =
                  new ForegroundColorSpan(0xffff0000);
            spans.setSpan(fcs, i, i + 1,
                  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            BackgroundColorSpan bcs = new BackgroundColorSpan(textColor);
            spans.setSpan(bcs, i, i + 1,
                  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
         } else {
            // just display the plain text
            terminalText.setText(mesman.toText());
         }
      }

      View loading = findViewById(R.id.progress);
      if (loading != null) {
         int vis = loading.getVisibility();
         // The indicator stays visible until the buffer reports flipped and is hidden after that;
         // visibility only changes when it differs, and a GONE indicator is left alone.
         if (vis == View.INVISIBLE && !mesman.flipped) {
            loading.setVisibility(View.VISIBLE);
         } else if (vis == View.VISIBLE && mesman.flipped) {
            loading.setVisibility(View.INVISIBLE);
         }
      }

      // flags needs at least five entries, and a null entry leaves that button's tint as it was.
      // Each flag tints both the keyButtons entry and the signalNN_button with the same index
      // found in the pager; either view may be absent.
      if (mesman.flags != null && mesman.flags.length > 4) {
         for (int i = 0; i < 5; i++) {
            Boolean bValue = mesman.flags[i];
            if (bValue != null) {
               // make darker or brighter
               if (keyButtons[i] != null) {
                  keyButtons[i].getBackground().setColorFilter(
                        bValue ? activeFilter : inactiveFilter);
               }

               int buttonResId = 0;
               switch (i) {
                  case 0:
                     buttonResId = R.id.signal23_button;
                     break;
                  case 1:
                     buttonResId = R.id.signal25_button;
                     break;
                  case 2:
                     buttonResId = R.id.signal27_button;
                     break;
                  case 3:
                     buttonResId = R.id.signal29_button;
                     break;
                  case 4:
                     buttonResId = R.id.signal31_button;
                     break;
               }
               Button tbtn = pager.findViewById(buttonResId);
               if (tbtn != null) {
                  if (bValue) {
                     tbtn.getBackground().setColorFilter(activeFilter);
                  } else {
                     tbtn.getBackground().setColorFilter(inactiveFilter);
                  }
               }
            }
         }
      }
   }

   /**
    * Builds a navigation intent: coordinates are formatted to six decimals with Locale.ENGLISH so
    * the decimal separator is always a dot (52.5 becomes 52.500000), and the label is URL-encoded
    * as UTF-8. The navigation_google preference selects the google.navigation scheme; otherwise a
    * generic geo: URI carries the label in parentheses.
    */
   public void launchNavigation(double destLatitude, double destLongitude, String text) {
      SharedPreferences sp = PreferenceAccess.getPreferences(this);
      boolean useGoogle = sp.getBoolean("navigation_google", false);
      String latitude = String.format(Locale.ENGLISH, "%.6f", destLatitude);
      String longitude = String.format(Locale.ENGLISH, "%.6f", destLongitude);
      String encoded;
      try {
         encoded = URLEncoder.encode(
               text, "UTF-8");
      } catch (UnsupportedEncodingException e1) {
         // UTF-8 is a charset every Java platform must support, so this fallback label is not
         // expected to appear.
         encoded = "Failed to encode";
      }
      String uri;
      if (useGoogle) {
         uri = "google.navigation:q=" + longitude + "," + latitude;
      } else {
         uri = "geo:0,0?q=" + longitude + "," + latitude + "(" + encoded + ")";
      }
      Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(uri));
      startActivity(intent);
   }

   /**
    * Acts only while bound and when the service reports a destination; the label passed on is a
    * fixed text.
    */
   private void requestNavigation() {
      if (!serviceBound) return;
      Position destInfo = service.getNaviDestinationInfo();
      if (destInfo == null) return;
      launchNavigation(destInfo.getLatitude(), destInfo.getLongitude(), "optiTAX Auftragsziel");
   }

   private ScaleGestureDetector scaleDetector;

   /**
    * Accumulates the pinch scale and changes the font by one pixel whenever it drifts more than 5
    * % from 1, then starts again from 1. Example: once the accumulated scale reaches 1.06 the font
    * grows by 1 px; at 0.94 it shrinks by 1 px. onScaleBegin resets the accumulator for each new
    * pinch.
    */
   private class ScaleListener
         extends ScaleGestureDetector.SimpleOnScaleGestureListener {

      float scaleFactor = 1.0f;

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
         scaleFactor = 1.0f;
         return true;
      }

      @Override public boolean onScale(ScaleGestureDetector detector) {
         scaleFactor *= detector.getScaleFactor();
         boolean res = false;
         // change the font size step by step
         if (scaleFactor < 0.95f) {
            adjustFontSize(-1);
            scaleFactor = 1f;
            res = true;
         } else if (scaleFactor > 1.05f) {
            adjustFontSize(1);
            scaleFactor = 1.0f;
            res = true;
         }
         return res;
      }
   }

   /**
    * Only shows or hides the ACRA report item according to the acra.enable preference; does
    * nothing before the menu exists.
    */
   private void updateNfcMenu() {
      Menu mymenu = optionsMenu;
      if (mymenu != null) {
         MenuItem acraItem = mymenu.findItem(R.id.acra_report);

         if (acraItem != null) {
            boolean visible = isAcraEnabled();
            acraItem.setVisible(visible);
         }
      }
   }

   /**
    * acra.enable defaults to true, so the report item is visible until the preference is set to
    * false.
    */
   private boolean isAcraEnabled() {
      return PreferenceAccess.getPreferences(this)
            .getBoolean("acra.enable", true);
   }

   /**
    * Registered as a field initializer, which meets the androidx rule that result launchers are
    * registered before the activity starts. On return from the settings screen a particular result
    * code finishes the activity; in every case the session then starts at once if bound or is
    * deferred to onServiceConnected through connectOnBind, and the report item is refreshed from
    * preferences.
    */
   private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
         new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
               if (result.getResultCode() == -1159983106) {
                  finish();
               }
               if (serviceBound) {
                  startSession();
               } else {
                  connectOnBind = true;
               }
               updateNfcMenu();
            }
         });

   /**
    * Maps 0..9 to the ASCII codes of '0'..'9' and 10..15 to 'A'..'F'; other values give other
    * characters, so callers pass a single nibble.
    */
   private static int toHex(int value) {
      if (value < 10)
         return value + 48;
      else
         return value + 65 - 10;
   }

   /**
    * Renders each byte as two uppercase hex digits, high nibble first, so the result is twice the
    * input length. Example: bytes 0x0A and 0xF3 give "0AF3"; masking with 0xf0 before the unsigned
    * shift drops the sign extension of negative bytes. An empty array gives an empty string.
    */
   public static String toHex(byte[] input) {
      char[] output = new char[input.length << 1];
      byte value;
      for (int i = 0, j = 0; i < output.length; i += 2) {
         value = input[j++];
         output[i] = (char) toHex((value & 0xf0) >>> 4);
         output[i + 1] = (char) toHex(value & 0x0f);
      }
      return new String(output);
   }

   private boolean handleNfcIntent() {
      boolean result = false;
      Intent intent = getIntent();
      if (intent == null) return result;
      if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
         Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
         if (tag == null) return result;
         if (intent.hasExtra("sbox.INTENT_HANDLED")) return result;
         // The handled marker is set before the URL checks, so a tag with a missing or unsuitable
         // URL is also skipped on later resumes.
         intent.putExtra("sbox.INTENT_HANDLED", true);
         byte[] id = tag.getId();
         String url = intent.getDataString();
         String data = toHex(id);

         if (url == null) return result;
         if (!url.startsWith("sbox://")) return result;
         String key = url.substring(7);
         if (key.isEmpty()) return result;
         try {
            LoginType type = LoginType.valueOf(key.toUpperCase());
            boolean showToast = !PermissionHelper.INSTANCE.isReady();
            storeKey(type, "nfc", data);
            if (showToast && LoginType.ID.equals(type)) {
               result = true;
               finish();
            }
         } catch (IllegalArgumentException e) {
            Log.w("Act", "Invalid tag data", e);
         }
      }
      return result;
   }

   /**
    * arg1 of message 10 selects the text: 1, 2 and 3 have their own messages and any other value
    * gets a generic one. Reason 3 also gets a numeric input field through buildConnectionDialog.
    */
   private void showConnectionDialog(int reason) {
      String message;
      if (reason == 2) {
         message = "Der Server hat die Verbindung beendet. Möglicherweise hat ein anderes Mobilgerät die Funktion der Datenfunkanlage übernommen. Wenn Sie die Verbindung erneut herstellen, wird der Server die Verbindung zu dem anderen Gerät beenden.";
      } else if (reason == 1) {
         message = "Die Anmeldung am Server ist fehlgeschlagen. Überprüfen Sie den Schlüsselwert in den Einstellungen.";
      } else if (reason == 3) {
         message = "Der Schlüssel muss freigeschaltet werden, bevor er verwendet werden kann. Geben Sie die Wagennummer ein:";
      } else {
         message = "Die Verbindung zum Server wurde unerwartet getrennt. Möglicherweise liegt eine Störung vor. Warten Sie einige Zeit, bevor Sie die Verbindung erneut herstellen.";
      }
      AlertDialog.Builder builder = buildConnectionDialog(reason, message);
      dialog = builder.create();
      // The dismiss listener sets the dialog field back to null once this dialog goes away.
      dialog.setOnDismissListener((dialog) -> onConnectionDialogDismiss(dialog));
      dialog.show();
   }

   /**
    * Cancelable, including by a touch outside as set in onClick; only Ok leads to a disconnect.
    */
   private Builder buildDisconnectDialog() {
      Builder builder = new Builder(this);
      builder.setMessage("Von Server trennen?");
      builder.setTitle("Verbindung beenden");
      builder.setCancelable(true);
      builder.setPositiveButton("Ok", (dlg, id) -> onDisconnectOk(dlg, id));
      builder.setOnCancelListener((dlg) -> onDisconnectCancel(dlg));
      return builder;
   }

   /**
    * Only reason 3 gets a number-only EditText; the Ok lambda captures it, and a null view tells
    * onRegisterOk to skip the mail.
    */
   private Builder buildConnectionDialog(int reason, String message) {
      final EditText emailView;

      if (reason == 3) {
         emailView = new EditText(this);
         emailView.setInputType(InputType.TYPE_CLASS_NUMBER);
      } else {
         emailView = null;
      }

      Builder builder = new Builder(this);
      if (emailView != null) {
         builder.setView(emailView);
      }
      builder.setMessage(message);
      builder.setTitle("Verbindung beendet");
      builder.setCancelable(true);
      builder.setPositiveButton("Ok", (dlg, id) -> onRegisterOk(emailView, dlg, id));
      return builder;
   }

   private void onRegisterOk(EditText emailView, DialogInterface dialog, int which) {
      if (emailView != null) {
         String email = emailView.getText().toString();
         sendRegistrationMail(email);
      }
      dialog.dismiss();
   }

   /**
    * Builds a registration mail from the loginKey and adminKey preferences and the value typed in
    * the dialog, and offers it through the system chooser. Without an adminKey nothing is sent,
    * while a missing loginKey falls back to a placeholder text. When no app can take the intent,
    * only a toast appears.
    */
   private void sendRegistrationMail(String email) {
      Log.d("Act", "startRegisterByMail " + email);
      SharedPreferences sp = PreferenceAccess.getPreferences(this);
      String key = sp.getString("loginKey", "unbekannt");
      String admin = sp.getString("adminKey", null);
      if (admin == null) {
         return;
      }

      Intent it = new Intent(Intent.ACTION_SEND);
      // The message/rfc822 type limits the chooser to apps that handle mail.
      it.setType("message/rfc822");
      it.putExtra(Intent.EXTRA_EMAIL, new String[]{"app.support@mail.example"});

      it.putExtra(Intent.EXTRA_SUBJECT, "Auftrag zur Freischaltung");
      it.putExtra(Intent.EXTRA_TEXT, "Admin: " + admin + "\r\n" +
            "Key: " + key + "\r\n" +
            "Alias: " + email + "\r\n" +
            "Hiermit beantrage ich die Freischaltung des angegeben Schlüssels auf den genannten Wagen.\r\n ");
      try {
         startActivity(Intent.createChooser(it, "Email versenden..."));
      } catch (ActivityNotFoundException ex) {
         Toast.makeText(this, "Bitte installieren Sie ein EMailprogramm", Toast.LENGTH_SHORT).show();
      }
   }

   private void onDisconnectDismiss(DialogInterface dialog) {
      Log.d("Act", "onDisMiss()");
      this.dialog = null;
   }

   /**
    * Sets connection type 1 before terminating; autoConnectIfNeeded reads type 1 as a manual
    * disconnect and then does not reconnect on its own.
    */
   private void onDisconnectOk(DialogInterface dialog, int id) {
      Log.d("Act", "onOk()");
      service.setConnectionType(1);
      service.terminateSBoxConnect();
      dialog.dismiss();
   }

   private static void onDisconnectCancel(DialogInterface dialog) {
      Log.d("Act", "onCancel()");
   }

   /**
    * onServiceConnected restores the saved connection mode, hands the shared handler to the
    * service and camera manager, and only then marks the service bound. After that it starts a
    * deferred session or refreshes the title, redraws, decides on auto-connect, recomputes the
    * pages and refreshes the voucher, driver and info pages.
    */
   private final ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         Log.d("Act", "TerminalActivity#onServiceConnected");
         TerminalService.LocalBinder sbinder = (TerminalService.LocalBinder) binder;
         service = sbinder.getService();

         // A saved mode only replaces the service's type while that type is still 0, so a mode
         // already set in the service wins.
         if (savedConnectMode > 0) {
            if (service.getConnectionType() == 0) {
               service.setConnectionType(savedConnectMode);
            }
         }
         savedConnectMode = -1;

         if (handler == null) handler = new UiHandler(TerminalActivity.this);
         service.setHandler(handler);
         if (cameraController != null) {
            cameraController.setHandler(handler);
         }
         serviceBound = true;

         if (connectOnBind) {
            connectOnBind = false;
            startSession();
         } else {
            // make sure that the title is correct
            updateTitle();
         }

         if (terminalText != null) {
            updateViews();
         }
         autoConnectIfNeeded();
         recalcEnabledFragments();
         // While connected, the page named by getChassisConfig is shown without animation; a
         // position of -1 means that page is not in the adapter.
         Screen frag = service.getChassisConfig();
         if (frag != null) {
            int index = fragmentAdapter.getPosition(frag);
            if (index > -1) {
               if (service.isSBoxConnected()) if (pager.getCurrentItem() != index) {
                  pager.setCurrentItem(index, false);
               }
            }
         }

         if (fragmentAdapter == null) {return;}

         VoucherFragment vfrag = (VoucherFragment) fragmentAdapter.getFragment(Screen.VOUCHER_FRAGMENT);
         if (vfrag != null) {
            vfrag.refreshView();
         }
         DriverFragment dfrag = (DriverFragment) fragmentAdapter.getFragment(Screen.DRIVER_FRAGMENT);
         if (dfrag != null) {
            dfrag.updateFromPreferences();
         }
         InfoFragment kfrag = (InfoFragment) fragmentAdapter.getFragment(Screen.INFO_FRAGMENT);
         if (kfrag != null) {
            kfrag.refreshView();
         }
         // Camera surfaces are bound last, after the camera manager already has the handler.
         if (cameraController != null) {
            cameraController.bindSurfaces(true, "onServiceConnected");
         }
      }

      // Clearing the binding before redrawing makes updateViews show the progress indicator.
      @Override public void onServiceDisconnected(ComponentName name) {
         Log.d("Act", "TerminalActivity onServiceDisconnected");
         serviceBound = false;
         service = null;
         updateViews();
      }

   };

   /**
    * Toggles the busy state in the service and shows the returned state in a long toast; a null
    * state shows nothing.
    */
   public void showTaxameterStatus() {
      if (service != null) {
         String state = service.toggleBusyState();
         if (state != null) {
            Toast.makeText(this, "Taxameterstatus: " + state, Toast.LENGTH_LONG).show();
         }
      }
   }

   /**
    * Long press on keyButtons[3]; returning false reports the long click as not consumed.
    */
   private boolean onKeyLongClick(View v) {
      setActiveFragment(Screen.MAIN_FRAGMENT);
      showTaxameterStatus();
      return false;
   }

   /**
    * Attached to keyButtons[1]: onPttStateChanged gets true on press and false on release, cancel
    * or an outside touch; returning false keeps the button's own handling.
    */
   private boolean onKeyTouch(View v, MotionEvent event) {
      setActiveFragment(Screen.MAIN_FRAGMENT);

      int action = event.getAction();
      if (action == MotionEvent.ACTION_DOWN) {
         setTouchHold(true);
      } else if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_CANCEL ||
            action == MotionEvent.ACTION_OUTSIDE) {
         setTouchHold(false);

      }
      return false;
   }

   private void setTouchHold(boolean down) {
      if (service != null) {
         service.onPttStateChanged(down);
      }
   }

   /**
    * Ignored until bound. The connect button either offers to disconnect when already connected or
    * runs the permission check, whose callback onPermissionSet requests an auto-connect; every
    * other view id is passed to handleSignal, but only while connected.
    */
   public void onClick(View v) {
      if (!serviceBound) return;
      if (v.getId() == R.id.connectButton) {
         // is already connected, show a disconnect dialog
         if (service.isSBoxConnected()) {
            Builder builder = buildDisconnectDialog();
            dialog = builder.create();
            dialog.setOnDismissListener((d) -> onDisconnectDismiss(d));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
         }
         PermissionHelper.INSTANCE.ensurePermissions(this, this::onPermissionSet);
         return;
      } else {
         if (service.isSBoxConnected()) {
            service.handleSignal(v.getId());
         }
      }
   }

   /**
    * With permissions it flags an auto-connect and runs it at once when bound, or leaves the flag
    * for onServiceConnected; without them it asks the user.
    */
   private void onPermissionSet() {
      Log.d("Act", "onPermissionSet: ");
      if (PermissionHelper.INSTANCE.hasPermissions(this)) {
         autoConnectRequested = true;
         if (serviceBound) {
            autoConnectIfNeeded();
         }
      } else {
         // prompt user
         PermissionHelper.INSTANCE.requestPermissions(this);
      }
   }

   /**
    * Restores the saved connection mode, attaches the permission and Bluetooth helpers and the
    * camera manager, and builds the pager. An off-screen limit of page count minus one lets the
    * pager keep every page it has created, even the ones that are not shown.
    */
   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d("Act", "onCreate " + savedInstanceState);
      if(savedInstanceState!=null)
      {
         savedConnectMode = savedInstanceState.getInt("SavedConnectMode",-2);
         Log.d("Act",String.format("onCreate: SavedConnectMode %d",savedConnectMode));
      }
      PermissionHelper.INSTANCE.attach(this);
      BluetoothHelper2.INSTANCE.registerEnableLauncher(this);
      cameraController = new camera.CameraSurfaceManager();
      cameraController.setServiceProvider(this);
      cameraController.setFragmentActivity(this);

      // Every view listed here is wired to keyTouchListener in setupViews, including the connect
      // button, so this array must be set before setupViews runs.
      keyButtonIds =
            new int[]{R.id.oneButton, R.id.twoButton, R.id.threeButton, R.id.fourButton, R.id.fiveButton, R.id.sixButton, R.id.sevenButton,
                  R.id.eightButton, R.id.nineButton, R.id.zeroButton, R.id.connectButton, R.id.plusButton, R.id.posButton, R.id.tab,
                  R.id.pause, R.id.escape, R.id.equal, R.id.backquote, R.id.backside, R.id.pin};
      setContentView(R.layout.fragment_main);

      pager = (ViewPager) findViewById(R.id.viewPager);
      pager.setOffscreenPageLimit(Screen.values().length - 1);
      fragmentAdapter = new MainPagerAdapter(getSupportFragmentManager());
      pager.setAdapter(fragmentAdapter);
      ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrollStateChanged(int state) {
            // When a drag starts on page 0, all keys go back to the unpressed tint and key repeat
            // stops, since the pager takes the touch away from the key.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
               if (pager.getCurrentItem() == 0) {
                  // unpressed styling
                  for (int i : keyButtonIds) {
                     View v = pager.findViewById(i);
                     if(v!=null) {
                        v.getBackground().setColorFilter(normalFilter);
                     }
                  }
                  stopKeyRepeat();
               }
            }
         }

         @Override
         public void onPageScrolled(int i, float v, int i1) {

         }

         @Override
         public void onPageSelected(int positionSelected) {
            // Skipped while recalcEnabledFragments changes pages; otherwise the options menu is
            // rebuilt for the new page and the bound service gets the page type.
            if (updatingFragments) return;
            invalidateOptionsMenu();
            Screen type = fragmentAdapter.getPageType(positionSelected);
            if (serviceBound) {
               service.applyChassisSettings(type);
            }
         }
      };
      pager.addOnPageChangeListener(pageChangeListener);

      // Main, payment and voucher pages start enabled; recalcEnabledFragments later sets all five
      // from the service's page map.
      fragmentAdapter.setPageEnabled(Screen.MAIN_FRAGMENT, true);
      fragmentAdapter.setPageEnabled(Screen.PAYMENT_FRAGMENT, true);
      fragmentAdapter.setPageEnabled(Screen.VOUCHER_FRAGMENT, true);

   }

   /**
    * Saves the service's connection type so onCreate can restore it and onServiceConnected can
    * apply it to the next binding.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstance)
   {
      super.onSaveInstanceState(savedInstance);
      Log.d("Act", "onSaveInstanceState " + savedInstance);
      if(service!=null) {
         savedInstance.putInt("SavedConnectMode", service.getConnectionType());
      }

   }

   @Override protected void onStart() {
      super.onStart();
      Log.d("Act", "onStart");
   }

   @Override protected void onStop() {
      super.onStop();
      Log.d("Act", "onStop");
   }

   /**
    * Camera surfaces are released while the binding still exists, then the service is unbound on
    * every pause. The service reference stays set, but serviceBound turns false.
    */
   @Override protected void onPause() {
      super.onPause(); // Always call the superclass method first
      Log.d("Act", "onPause");
      if (serviceBound) {
         if (cameraController != null) {
            cameraController.bindSurfaces(false, "onPause");
         }
      }
      if (bindRequested) {
         unbindService(serviceConnection);
         bindRequested = false;
         serviceBound = false;
      }
   }

   /**
    * Pending NFC and link intents are handled before binding, so an intent that finishes the
    * activity returns without binding. The screen stays on while this activity is in front.
    */
   @Override protected void onResume() {
      super.onResume(); // Always call the superclass method first
      Log.d("Act", "onResume");
      // NFC intents are only examined on devices that report an NFC adapter.
      NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
      if (nfcAdapter != null) {
         boolean finished = handleNfcIntent();
         if (finished) {
            finish();
            return;
         }
      }
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // Intent:ACTION_VIEW cat DEFAULT dat sbox://id?12332 end
      Intent intent = getIntent();
      if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && !intent.hasExtra("sbox.INTENT_HANDLED")) {
         intent.putExtra("sbox.INTENT_HANDLED", true);
         Uri uri = intent.getData();
         if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getAuthority();
            String query = uri.getQuery();
            if (scheme != null && scheme.equals("sbox") && host != null && query != null) {
               if (!query.isEmpty()) {
                  try {
                     LoginType type = LoginType.valueOf(host.toUpperCase());
                     boolean showToast = !PermissionHelper.INSTANCE.isReady();
                     storeKey(type, "qr", query.toUpperCase());
                     if (showToast && LoginType.ID.equals(type)) {
                        finish();
                        return;
                     }
                  } catch (IllegalArgumentException e) {
                     Log.w("Act", "Invalid url", e);
                  }
               }
            }
         }
      }
      // bindRequested records the request so onPause unbinds even if onServiceConnected has not
      // run yet.
      Intent serviceIntent = new Intent(this, TerminalService.class);
      bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
      bindRequested = true;
   }

   /**
    * Saves data, prefixed with source and a colon, under the LoginType's preference key, but only
    * writes and shows a toast when the stored value differs. A DRV key is always reported to the
    * service with the changed flag. A changed ID or ADMIN key calls startChassisIfReady(false) and
    * then closeChassisSession on a connected service. Null data and any other type are ignored.
    */
   private void storeKey(LoginType type, String source, String data) {
      SharedPreferences sp = PreferenceAccess.getPreferences(this);
      if (data == null) {
         return;
      }

      String s;
      boolean changed;
      if (source != null) {
         s = source + ":" + data;
      } else {
         s = data;
      }
      String dialogText;
      switch (type) {
         case ID:
            changed = !s.equals(sp.getString(type.getKey(), null));
            dialogText = "Anmeldeschlüssel";
            break;
         case DRV:
            changed = !s.equals(sp.getString(type.getKey(), null));
            dialogText = "Fahrerschlüssel";
            break;
         case ADMIN:
            changed = !s.equals(sp.getString(type.getKey(), null));
            dialogText = "Adminschlüssel";
            break;
         default:
            return;
      }
      // only save as new key if it changed
      if (changed) {
         SharedPreferences.Editor edit = sp.edit();
         edit.putString(type.getKey(), s);
         // commit writes synchronously, so the new key is stored before the service is told about
         // it.
         edit.commit();
         Toast.makeText(this, dialogText + " gespeichert", Toast.LENGTH_LONG).show();
      }

      if (type == LoginType.DRV) {
         if (service != null) {
            service.nfcDriverTagDetected(changed, data);
         }
      } else {
         if (service != null && changed) {
            if (service.isSBoxConnected()) {
               service.startChassisIfReady(false);
               service.closeChassisSession();
            }
         }
      }
   }

   /**
    * Collects reasons to connect: a pending permission request, the auto_connect preference
    * (written as false on first use), or a missing setup.bin file. Missing permissions, a manual
    * disconnect (type 1) without a pending request, or an existing connection cancel it. The
    * request flag is cleared on every call. It dereferences service, and its callers only invoke
    * it while bound.
    */
   private void autoConnectIfNeeded() {
      boolean doAutoConnect;
      doAutoConnect = autoConnectRequested;
      if (autoConnectRequested) {
         Log.d("Act", "autoConnect request reason: Permissions set");
      }
      final String tag = "auto_connect";
      SharedPreferences sp = PreferenceAccess.getPreferences(this);
      if (!sp.contains(tag)) {
         SharedPreferences.Editor edit = sp.edit();
         edit.putBoolean(tag, false);
         edit.apply();
      }
      if (sp.getBoolean(tag, false)) {
         doAutoConnect = true;
         Log.d("Act", "autoConnect request reason: " + tag + " preference");
      }
      // if setup.bin does not yet exist try to connect
      File sbxParamFile = new File(getFilesDir(), "setup.bin");
      if (!sbxParamFile.exists()) {
         doAutoConnect = true;
         Log.d("Act", "autoConnect reason: SBoxParameter file does not exist");
      }
      if (!PermissionHelper.INSTANCE.hasPermissions(service)) {
         doAutoConnect = false;
         Log.d("Act", "DO NOT autoConnect reason: missing permissions");
      }
      if (!autoConnectRequested && service.getConnectionType() == 1) {
         doAutoConnect = false;
         Log.d("Act", "DO NOT autoConnect reason: manually disconnected");
      }
      if (service.isSBoxConnected()) {
         doAutoConnect = false;
         Log.d("Act", "DO NOT autoConnect reason: already connected");
      }
      // start auto connect
      if (doAutoConnect) {
         service.startSBoxConnect(3);
      }
      autoConnectRequested = false;

   }

   private void refreshEnabledFragmentsNow() {
      recalcEnabledFragments();
   }

   /**
    * Applies the service's two maps: the keys of map B decide which pages are enabled, and map A
    * is passed to each existing fragment according to its page type. Either map may be null, which
    * skips that half. updatingFragments is raised throughout so page selections caused here do not
    * call applyChassisSettings.
    */
   private void recalcEnabledFragments() {
      Log.d("Act", "recalcEnabledFragments");
      HashMap pages = service.getChassisMapB();
      HashMap settings = service.getChassisMapA();
      updatingFragments = true;
      // update the visibility of tabs
      if (pages != null) {
         // extras
         boolean showInfo = pages.containsKey(Screen.INFO_FRAGMENT);
         boolean showTax = pages.containsKey(Screen.DRIVER_FRAGMENT);
         boolean showPayment = pages.containsKey(Screen.PAYMENT_FRAGMENT);
         // standard ones
         boolean showMain = pages.containsKey(Screen.MAIN_FRAGMENT);
         boolean showVoucher = pages.containsKey(Screen.VOUCHER_FRAGMENT);

         fragmentAdapter.setPageEnabled(Screen.INFO_FRAGMENT, showInfo);
         fragmentAdapter.setPageEnabled(Screen.DRIVER_FRAGMENT, showTax);
         fragmentAdapter.setPageEnabled(Screen.PAYMENT_FRAGMENT, showPayment);
         fragmentAdapter.setPageEnabled(Screen.MAIN_FRAGMENT, showMain);
         fragmentAdapter.setPageEnabled(Screen.VOUCHER_FRAGMENT, showVoucher);
      }

      if (settings != null) {
         // Each Screen constant casts its fragment to the matching class; a page whose fragment
         // does not exist yet is skipped.
         for (Screen frag : Screen.values()) {
            Fragment fr = fragmentAdapter.getFragment(frag);
            if (fr != null) {
               switch (frag) {
                  case INFO_FRAGMENT:
                     ((InfoFragment) fr).onDataChanged(settings);
                     break;
                  case MAIN_FRAGMENT:
                     ((MainFragment) fr).onStatusUpdate(settings);
                     break;
                  case PAYMENT_FRAGMENT:
                     ((PaymentFragment) fr).applyTerminalStatus(settings);
                     break;
                  case VOUCHER_FRAGMENT:
                     ((VoucherFragment) fr).arrangeViewsByConfig(settings);
                     break;
                  case DRIVER_FRAGMENT:
                     ((DriverFragment) fr).updateFromStatus(settings);
                     break;
               }
            }
         }
      }
      updatingFragments = false;
   }

   /**
    * Not cancelable, so the user has to press Ok; the dismiss listener set in showAuthError then
    * clears the dialog field.
    */
   private AlertDialog.Builder buildAuthErrDialog() {
      // setup the alert builder
      Builder builder = new Builder(this);
      builder.setMessage(
            "Bei der Anmeldung der App am Server ist ein Fehler aufgetreten. "
                  + "Möglicherweise muss die Firmware Ihrer S-Box aktualisiert werden. Bitte wenden Sie "
                  + "sich an den Kundensupport. Halten Sie dabei die Seriennummer der S-Box, "
                  + "Ihre Funkrufnummer und den Namen Ihrer Zentrale bereit.");
      builder.setTitle("Fehler bei der Anmeldung");
      builder.setCancelable(false);
      builder.setPositiveButton("Ok", (dialog, id) -> onAuthErrorOk(dialog, id));
      return builder;
   }
   private static void onAuthErrorOk(DialogInterface dialog, int id) {
      dialog.dismiss();
   }

   private void onAuthErrorDismiss(DialogInterface dialog) {
      this.dialog = null;
   }

   private void onConnectionDialogDismiss(DialogInterface dialog) {
      this.dialog = null;
   }

   private void showAuthError() {
      AlertDialog.Builder builder = buildAuthErrDialog();
      dialog = builder.create();
      dialog.setOnDismissListener(d -> onAuthErrorDismiss(d));
      dialog.show();
   }

   /**
    * Asks the service to flush; when there is no service reference only an error is logged.
    */
   public void requestInfoPage() {
      Log.d("Act", "requestInfoPage");
      if (service != null) {
         service.flushChassis();
      } else {
         Log.e("Act","requestInfoPage - mservice==null");
      }
   }

   /**
    * Every touch on the main keys and the header calls this with MAIN_FRAGMENT; it is ignored when
    * there is no service reference.
    */
   public void setActiveFragment(Screen newFrag) {
      if (service == null) return;
      service.setChassisSettings(newFrag);
   }

   public void setServiceEnabled(boolean enable) {
      if (service == null) return;
      service.setChassisOption(enable);
   }

   /**
    * The menu is only inflated while page 0 is shown, and onPageSelected invalidates it, so other
    * pages get an empty menu. menuState is reset because a fresh menu has its default action
    * flags, which makes updateViews set the navigation item again.
    */
   @Override public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      menuState = 0;
      optionsMenu = menu;
      ViewPager pager = this.pager;
      if (pager == null) {
         return false;
      }
      if (pager.getCurrentItem() == 0) {
         getMenuInflater().inflate(R.menu.main_menu, menu);
         MenuItem itPlus = menu.findItem(R.id.action_font_size_plus);
         MenuItem itMinus = menu.findItem(R.id.action_font_size_minus);
         itPlus.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
         itMinus.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
         // modify the item based on if we have a destination
         updateViews();
         updateNfcMenu();
         return true;
      }
      return true;
   }

   /**
    * Settings open through settingsLauncher so its result handler can start the session; the
    * report item sends an ACRA report without an exception.
    */
   @Override public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();

      if (id == R.id.action_kivi_settings) {
         Intent sintent = new Intent(TerminalActivity.this, KiViSettingsActivity.class);
         settingsLauncher.launch(sintent);
         return true;
      } else if (id == R.id.action_font_size_plus) {
         adjustFontSize(1);
         return true;
      } else if (id == R.id.action_font_size_minus) {
         adjustFontSize(-1);
         return true;
      } else if (id == R.id.navigation_item) {
         requestNavigation();
         return true;
      } else if (id == R.id.about_sbox_item) {
         openInformation();
         return true;
      } else if (id == R.id.acra_report) {
         ACRA.getErrorReporter().handleException(null /*exception*/);
         return true;
      } else if (id == R.id.version_dialog) {
         VsBoxTools.showVersionDialog(this);
         return true;
      }

      return super.onOptionsItemSelected(
            item);
   }

   private void openInformation() {
      startActivity(new Intent(this, InformationActivity.class));
   }

   /**
    * Shows the vehicle info from the connection helper, followed by the ausweisNr preference when
    * the anmeld preference is T; empty or missing vehicle info shows a resource string instead.
    * Nothing changes while unbound or when there is no action bar.
    */
   private void updateTitle() {
      ActionBar bar = getActionBar();
      if (bar != null) {
         String title;
         if (service != null && serviceBound) {
            String vehInfo = service.getConnectionHelper().getTitle();
            if (vehInfo != null && !vehInfo.isEmpty()) {
               SharedPreferences preferences = PreferenceAccess.getPreferences(this);
               if (preferences.getString("anmeld", "F").equals("T")) {
                  String license = preferences.getString("ausweisNr", "?");
                  title = String.format("Wagen: %s - Fahrer: %s", vehInfo, license);
               } else {
                  title = String.format("Wagen: %s", vehInfo);
               }
            } else {
               title = getString(R.string.title_activity_need_dir);
            }
            service.getChassisData();
            bar.setTitle(title);
            bar.setDisplayShowTitleEnabled(true);
         }
      }
   }

   @Override protected void onDestroy() {
      super.onDestroy(); // Always call the superclass method first
      Log.d("Act", "onDestroy");
   }

   /**
    * setIntent makes the next onResume see the new intent, since both the NFC and link handlers
    * read getIntent.
    */
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      setIntent(intent);
      Log.d("Act", "onNewIntent");
   }

   /**
    * Lets the camera surface manager reach the service; returns null before the first connection
    * and after a disconnect.
    */
   @Override
   public TerminalService getService()
   {
      return service;
   }

   public ServiceHandle getServiceHandle() {
      if (service == null) return null;
      return service.getChassisHandle();
   }

   public Location getLocation() {
      if (service == null) return null;
      return service.getLocation();
   }

   /**
    * Wires the main page's views, which live inside the pager: the gesture target is the header
    * scroll view if present, otherwise the gesture dispatcher frame. It restores the font size
    * that adjustFontSize saved for the current orientation (0 means none saved), creates the press
    * filters and attaches listeners to the signal and key buttons, so every id in keyButtonIds and
    * all five signal views must exist. It ends by sharing the handler with the service and camera
    * manager.
    */
   @SuppressLint("ClickableViewAccessibility")
   public void setupViews() {
      HorizontalScrollView header = (HorizontalScrollView) findViewById(R.id.headerScrollView);
      if (header != null) {
         header.setOnTouchListener(gestureListener);
      } else {
         FrameLayout child = (FrameLayout) pager.findViewById(R.id.view_gesture_dispatcher);
         child.setOnTouchListener(gestureListener);
      }
      scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

      terminalText = (TextView) pager.findViewById(R.id.infoTextView);

      terminalText.setTypeface(Typeface.MONOSPACE);
      // The second call keeps the monospace face and adds bold to it.
      terminalText.setTypeface(terminalText.getTypeface(), Typeface.BOLD);
      // Read before any span or filter touches the view; this value is both the cursor background
      // and the color added by normalFilter.
      textColor = terminalText.getCurrentTextColor();
      pressedFilter = new LightingColorFilter(Color.WHITE, 0xFFAA0000);
      normalFilter = new LightingColorFilter(Color.WHITE, textColor);
      String key = "CharSizeLandscape";
      Configuration config = getResources().getConfiguration();

      if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
         key = "CharSizePortrait";
      }
      SharedPreferences sp = PreferenceAccess.getPreferences(this);
      float sz;
      sz = sp.getFloat(key, 0);

      if (sz > 0) {
         terminalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
      }

      keyButtons[0] =  pager.findViewById(R.id.signal23);
      keyButtons[1] = pager.findViewById(R.id.signal25);
      keyButtons[2] = pager.findViewById(R.id.signal27);
      keyButtons[3] = pager.findViewById(R.id.signal29);
      keyButtons[4] = pager.findViewById(R.id.signal31);

      keyButtons[0].getBackground().setColorFilter(inactiveFilter);
      keyButtons[1].getBackground().setColorFilter(inactiveFilter);
      keyButtons[2].getBackground().setColorFilter(inactiveFilter);
      keyButtons[3].getBackground().setColorFilter(inactiveFilter);
      keyButtons[4].getBackground().setColorFilter(inactiveFilter);

      keyButtons[3].setOnLongClickListener(v -> onKeyLongClick(v));
      keyButtons[1].setOnTouchListener((v, event) -> onKeyTouch(v, event));
      for (int id : keyButtonIds) {
         setupKeyButton((Button) pager.findViewById(id));
      }
      updateViews();
      if (handler == null) {
         handler = new UiHandler(this);
      }
      if (service != null) {
         service.setHandler(handler);
      }
      if (cameraController != null) {
         cameraController.setHandler(handler);
      }
   }

   private void setupKeyButton(Button btn) {
      btn.setOnTouchListener(keyTouchListener);
      btn.getBackground().setColorFilter(normalFilter);
   }

   int[] keyButtonIds;

   /**
    * Request codes 991 to 994 are passed with their result to SumupSupport; other codes are only
    * logged.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data); // Always call the superclass method first
      Log.i("Act", "onActivityResult: " + requestCode + "->" + resultCode);
      switch (requestCode) {
         case 991:
         case 992:
         case 993:
         case 994:
            SumupSupport.INSTANCE.onActivityResult(this, requestCode, resultCode, data);
            break;
      }
   }
}
