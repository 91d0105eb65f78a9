/*
 * Holds a SegmentCollectionView so that running this Runnable, for example after post(), asks that
 * list for a new layout.
 */
package app.recycler;

public final class LayoutRunnable
  implements Runnable
{
  private SegmentCollectionView owner;
  
  public LayoutRunnable(SegmentCollectionView owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    this.owner.requestLayout();
  }
}
