/*
 * Contract for looking up a child count and a child view by index.
 */
package app.automation;

import android.view.View;

public interface ChildViewProvider {
   int getChildCountAt(int index);

   View getChildViewAt(int index);
}
