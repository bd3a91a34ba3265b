/*
 * Raw ArrayList whose lookup and removal by object accept only TypeVariable arguments. Those are
 * routed to the typed containsItem, indexOfItem, lastIndexOfItem and removeItem methods, which
 * call the ArrayList versions. Arguments of any other type are reported absent, as false or -1,
 * whatever the list holds.
 */
package app.types;

import java.util.ArrayList;

public final class TypeList extends ArrayList
  implements TypeSet
{
  public TypeList( int i )
  {
    super( i );
  }
  
  public final boolean contains( Object o )
  {
    if( o instanceof TypeVariable )
      return containsItem( (TypeVariable)o );
    else 
      return false;
  }
  
  public boolean containsItem( TypeVariable typevar )
  {
    return super.contains( typevar );
  }
  
  public int count()
  {
    return super.size();
  }
  
  public final int indexOf( Object o )
  {
    if( o instanceof TypeVariable )
      return indexOfItem( (TypeVariable)o );
    else 
      return -1;
  }
  
  public final int lastIndexOf( Object o )
  {
    if( o instanceof TypeVariable )
      return lastIndexOfItem( (TypeVariable)o );
    else 
      return -1;
  }
  
  public int indexOfItem( TypeVariable typevar )
  {
    return super.indexOf( typevar );
  }
  
  public int lastIndexOfItem( TypeVariable typevar )
  {
    return super.lastIndexOf( typevar );
  }
  
  public boolean removeItem( TypeVariable typevar )
  {
    return super.remove( typevar );
  }
  
  /**
   * Only the Object overload is narrowed; remove(int) by index keeps the ArrayList behaviour.
   */
  public final boolean remove( Object o )
  {
    if( o instanceof TypeVariable )
      return removeItem( (TypeVariable)o );
    else 
      return false;
  }
  
  /**
   * count calls super.size, so this override does not recurse.
   */
  public final  int size()
  {
    return count();
  }
}
