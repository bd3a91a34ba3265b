/*
 * Binds the failed-transaction layout, a ConstraintLayout root holding one required dismiss
 * button. inflate() builds the views and hands them to bind(), which looks the button up and fails
 * at once if it is missing.
 */
package com.fenvevo.txresult.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvevo.designlib.circuitui.components.SumUpButton;
import com.fenvevo.txresult.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentTransactionFailedBinding implements ViewBinding
{
  public final SumUpButton btnDismiss;
  private final ConstraintLayout rootView;

  private FragmentTransactionFailedBinding(ConstraintLayout rootView,
                                           SumUpButton btnDismiss)
  {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
  }

  public static FragmentTransactionFailedBinding inflate(LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }

  public static FragmentTransactionFailedBinding inflate(LayoutInflater inflater,
                                                         ViewGroup parent, boolean attachToParent)
  {
    // Parent is passed only so the inflater can derive layout params, and attaching is done by
    // hand below; with attachToParent true, a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_transaction_failed, parent, false);
    if (attachToParent)
    {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentTransactionFailedBinding bind(View rootView)
  {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId:
    {
      id = R.id.btn_dismiss;
      SumUpButton btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null)
      {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new FragmentTransactionFailedBinding((ConstraintLayout) rootView, btnDismiss);
    }
    // Turns the numeric id into its resource name so the error message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot()
  {
    return rootView;
  }
}
