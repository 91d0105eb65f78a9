/*
 * Applies a four-entry left, top, right, bottom spacing array, and subtracts its vertical part
 * from a height, switching behaviour on one global flag.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

public final class LayoutUtils {
   /**
    * A mutable global read on every call, so changing it only affects spacing applied afterwards
    * and never re-applies existing views.
    */
   public static boolean rtlEnabled = false;

   /**
    * With RTL on, the values are applied as the view's padding; otherwise as margins on the layout
    * params. A null target in the chosen branch makes this a no-op.
    */
   public static void applyMargins(int[] paddingOrMargin, View paddingOrMarginHolderView, ViewGroup.MarginLayoutParams paddingOrMarginHolder) {
      if (rtlEnabled) {
         if (paddingOrMarginHolderView != null) {
            // The array must hold at least four entries, or an ArrayIndexOutOfBoundsException is
            // thrown.
            paddingOrMarginHolderView.setPadding(paddingOrMargin[0], paddingOrMargin[1], paddingOrMargin[2], paddingOrMargin[3]);
         }
      } else if (paddingOrMarginHolder != null) {
         paddingOrMarginHolder.setMargins(paddingOrMargin[0], paddingOrMargin[1], paddingOrMargin[2], paddingOrMargin[3]);
      }

   }

   /**
    * The index order is left, top, right, bottom, so for height 100 and top and bottom of 5 each
    * this returns 90. Nothing is subtracted when RTL is on.
    */
   public static int adjustForMargins(int height, int[] margins) {
      // A null array returns the height unchanged, and nothing stops the result going negative: a
      // height of 8 with top and bottom of 5 gives -2.
      if (!rtlEnabled && margins != null) {
         height -= margins[1] + margins[3];
      }
      return height;
   }
}
