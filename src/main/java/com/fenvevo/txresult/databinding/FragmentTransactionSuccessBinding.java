/*
 * Binds the successful-transaction layout: a ConstraintLayout root with a success image, three
 * text views and an included toast-and-buttons layout that gets its own nested binding. inflate()
 * builds the views and passes them to bind(), which looks up each required child in a fixed order
 * and throws NullPointerException naming the first one it cannot find.
 */
package com.fenvevo.txresult.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvevo.txresult.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentTransactionSuccessBinding implements ViewBinding
{
  public final ImageView ivSuccess;
  /**
   * Nested binding for the included layout, giving access to its buttons and toast.
   */
  public final LayoutToastAndButtonsSuccessBinding notificationAndButtons;
  public final TextView tvAmount;
  public final TextView tvDetails;
  public final TextView tvTransactionSuccessful;
  private final ConstraintLayout rootView;

  private FragmentTransactionSuccessBinding(ConstraintLayout rootView,
                                            ImageView ivSuccess,
                                            LayoutToastAndButtonsSuccessBinding notificationAndButtons,
                                            TextView tvAmount, TextView tvDetails,
                                            TextView tvTransactionSuccessful)
  {
    this.rootView = rootView;
    this.ivSuccess = ivSuccess;
    this.notificationAndButtons = notificationAndButtons;
    this.tvAmount = tvAmount;
    this.tvDetails = tvDetails;
    this.tvTransactionSuccessful = tvTransactionSuccessful;
  }

  public static FragmentTransactionSuccessBinding inflate(LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }

  public static FragmentTransactionSuccessBinding inflate(LayoutInflater inflater,
                                                          ViewGroup parent, boolean attachToParent)
  {
    // Parent is used only for layout params; attaching happens by hand below, so a null parent
    // with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.fragment_transaction_success, parent, false);
    if (attachToParent)
    {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentTransactionSuccessBinding bind(View rootView)
  {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId:
    {
      // Checks run in this order, so the error names the earliest missing id; if both tv_amount
      // and tv_details are absent, the message names tv_amount.
      id = R.id.iv_success;
      ImageView ivSuccess = ViewBindings.findChildViewById(rootView, id);
      if (ivSuccess == null)
      {
        break missingId;
      }

      id = R.id.notification_and_buttons;
      View notificationAndButtons = ViewBindings.findChildViewById(rootView, id);
      if (notificationAndButtons == null)
      {
        break missingId;
      }
      // The nested bind() throws on its own if one of the included layout's children is missing,
      // naming that child's id rather than notification_and_buttons, and it runs before tv_amount
      // is checked.
      LayoutToastAndButtonsSuccessBinding binding_notificationAndButtons = LayoutToastAndButtonsSuccessBinding.bind(notificationAndButtons);

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null)
      {
        break missingId;
      }

      id = R.id.tv_details;
      TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDetails == null)
      {
        break missingId;
      }

      id = R.id.tv_transaction_successful;
      TextView tvTransactionSuccessful = ViewBindings.findChildViewById(rootView, id);
      if (tvTransactionSuccessful == null)
      {
        break missingId;
      }

      // Casting fails with ClassCastException if the root is not a ConstraintLayout.
      return new FragmentTransactionSuccessBinding((ConstraintLayout) rootView, ivSuccess,
          binding_notificationAndButtons, tvAmount, tvDetails, tvTransactionSuccessful);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot()
  {
    return rootView;
  }
}
