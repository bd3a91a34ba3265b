/*
 * View binding for one instruction item. inflate builds the layout and passes it to bind. bind
 * finds the description, number and title text views by id and keeps them together with the root
 * LinearLayout. bind throws a NullPointerException naming the first id it cannot find, so a layout
 * that lacks any of the three views fails as soon as it is bound.
 */
package com.fenvevo.merchant.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.merchant.reader.R;

/**
 * View binding of the layout sumup_item_instruction.
 */
public final class SumupItemInstructionBinding implements ViewBinding
{
  public final TextView tvInstructionDescription;
  public final TextView tvInstructionNumber;
  public final TextView tvInstructionTitle;
  private final LinearLayout rootView;

  /**
   * Private: instances come only from bind, after it has found all three views.
   */
  private SumupItemInstructionBinding(LinearLayout rootView, TextView tvInstructionDescription,
                                      TextView tvInstructionNumber, TextView tvInstructionTitle)
  {
    this.rootView = rootView;
    this.tvInstructionDescription = tvInstructionDescription;
    this.tvInstructionNumber = tvInstructionNumber;
    this.tvInstructionTitle = tvInstructionTitle;
  }

  public static SumupItemInstructionBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                    boolean attachToParent)
  {
    // Inflated unattached and added by hand, so the method always returns the item's own root
    // rather than the parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.sumup_item_instruction, parent, false);
    if (attachToParent)
    {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SumupItemInstructionBinding bind(View rootView)
  {
    // Keeps the id currently being looked up, so after a break it names the missing view.
    int id;
    // Any break out of this labelled block skips the return and falls through to the throw below.
    missingId:
    {
      id = R.id.tv_instruction_description;
      TextView tvInstructionDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionDescription == null)
      {
        break missingId;
      }

      id = R.id.tv_instruction_number;
      TextView tvInstructionNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionNumber == null)
      {
        break missingId;
      }

      id = R.id.tv_instruction_title;
      TextView tvInstructionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionTitle == null)
      {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new SumupItemInstructionBinding((LinearLayout) rootView, tvInstructionDescription,
          tvInstructionNumber, tvInstructionTitle);
    }
    // getResourceName gives the id's full package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public LinearLayout getRoot()
  {
    return rootView;
  }
}
