/*
 * Binds the layout that holds the done, print and send-receipt buttons and a notification toast
 * under a ConstraintLayout root. It can be inflated alone or bound through the success screen's
 * binding, which passes in the included view. Either way, bind() looks up all four children and
 * throws if any is missing.
 */
package com.fenvevo.txresult.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvevo.designlib.circuitui.components.SumUpButton;
import com.fenvevo.designlib.circuitui.components.SumUpNotificationToast;
import com.fenvevo.txresult.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutToastAndButtonsSuccessBinding implements ViewBinding
{
  public final SumUpButton btnDone;
  public final SumUpButton btnPrint;

  public final SumUpButton btnSendReceipt;
  public final SumUpNotificationToast toastNotification;
  /**
   * Kept private and exposed through getRoot(), while the four child views are public final fields
   * set once in the constructor.
   */
  private final ConstraintLayout rootView;

  private LayoutToastAndButtonsSuccessBinding(ConstraintLayout rootView,
                                              SumUpButton btnDone, SumUpButton btnPrint,
                                              SumUpButton btnSendReceipt,
                                              SumUpNotificationToast toastNotification)
  {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.btnPrint = btnPrint;
    this.btnSendReceipt = btnSendReceipt;
    this.toastNotification = toastNotification;
  }

  public static LayoutToastAndButtonsSuccessBinding inflate(LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }

  public static LayoutToastAndButtonsSuccessBinding inflate(LayoutInflater inflater,
                                                            ViewGroup parent, boolean attachToParent)
  {
    // Inflates without attaching so bind() runs on the layout's own root; attaching, when asked,
    // is done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_toast_and_buttons_success, parent, false);
    if (attachToParent)
    {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutToastAndButtonsSuccessBinding bind(View rootView)
  {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId:
    {
      // Lookups go done, print, send-receipt, toast; if only the toast is missing, the three
      // buttons are found first and the message names toast_notification.
      id = R.id.btn_done;
      SumUpButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null)
      {
        break missingId;
      }

      id = R.id.btn_print;
      SumUpButton btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null)
      {
        break missingId;
      }

      id = R.id.btn_send_receipt;
      SumUpButton btnSendReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReceipt == null)
      {
        break missingId;
      }

      id = R.id.toast_notification;
      SumUpNotificationToast toastNotification = ViewBindings.findChildViewById(rootView, id);
      if (toastNotification == null)
      {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws ClassCastException.
      return new LayoutToastAndButtonsSuccessBinding((ConstraintLayout) rootView, btnDone, btnPrint,
          btnSendReceipt, toastNotification);
    }
    // Reached only through a break, so id holds the value of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot()
  {
    return rootView;
  }
}
