/*
 * Supplies the child view at a given index, used when scrolling a list to a position.
 */
package ui.flex;

import android.view.View;

public interface ChildViewProvider {

    View getChildView(int index);
}
