/*
 * Binds the views of the header bar layout. The layout is a merge layout, so it has no root of its
 * own. inflate adds the layout's children straight into the required parent and then binds that
 * parent. bind looks up each of the seven child views by id and either builds the binding or
 * throws, naming the first id it could not find. getRoot returns that parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import design.R;

/**
 * View binding of the merge layout sum_up_header_bar: its views are children of the parent it is
 * inflated into, which is also the root.
 */
public final class SumUpHeaderBarBinding implements ViewBinding
{
  public final ImageView actionItem;
  public final TextView backToHome;
  public final ImageView navigation;
  public final ImageView overflowMenuItem;
  public final ImageView secondaryNavigation;
  public final TextView superscriptTitle;
  public final TextView title;
  private final ViewGroup rootView;

  private SumUpHeaderBarBinding(ViewGroup rootView, ImageView actionItem, TextView backToHome,
                                ImageView navigation, ImageView overflowMenuItem,
                                ImageView secondaryNavigation, TextView superscriptTitle,
                                TextView title)
  {
    this.rootView = rootView;
    this.actionItem = actionItem;
    this.backToHome = backToHome;
    this.navigation = navigation;
    this.overflowMenuItem = overflowMenuItem;
    this.secondaryNavigation = secondaryNavigation;
    this.superscriptTitle = superscriptTitle;
    this.title = title;
  }

  /**
   * A parent is required because a merge layout can only be inflated into an existing parent;
   * without one its children would have nothing to attach to.
   */
  public static SumUpHeaderBarBinding inflate(LayoutInflater inflater, ViewGroup parent)
  {
    if (parent == null)
    {
      throw new NullPointerException("parent");
    }
    // Inflating with a parent and no attachToRoot argument attaches the children to parent, so
    // parent then holds the header views.
    inflater.inflate(R.layout.sum_up_header_bar, parent);
    return bind(parent);
  }

  public static SumUpHeaderBarBinding bind(View rootView)
  {
    int id;
    // Labeled block: each failed lookup breaks out with id still set to that view's id, and the
    // code after the block turns that id into its resource name.
    missingId:
    {
      id = R.id.action_item;
      // findChildViewById searches only the children of rootView, not rootView itself.
      ImageView actionItem = ViewBindings.findChildViewById(rootView, id);
      if (actionItem == null)
      {
        break missingId;
      }

      id = R.id.back_to_home;
      TextView backToHome = ViewBindings.findChildViewById(rootView, id);
      if (backToHome == null)
      {
        break missingId;
      }

      id = R.id.navigation;
      ImageView navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null)
      {
        break missingId;
      }

      id = R.id.overflow_menu_item;
      ImageView overflowMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (overflowMenuItem == null)
      {
        break missingId;
      }

      id = R.id.secondary_navigation;
      ImageView secondaryNavigation = ViewBindings.findChildViewById(rootView, id);
      if (secondaryNavigation == null)
      {
        break missingId;
      }

      id = R.id.superscript_title;
      TextView superscriptTitle = ViewBindings.findChildViewById(rootView, id);
      if (superscriptTitle == null)
      {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null)
      {
        break missingId;
      }

      return new SumUpHeaderBarBinding((ViewGroup) rootView, actionItem, backToHome, navigation,
          overflowMenuItem, secondaryNavigation, superscriptTitle, title);
    }
    // For example, a missing title view gives the message ending in that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ViewGroup getRoot()
  {
    return rootView;
  }
}
