/*
 * Contract for a sectioned list view. Callers configure it with Skin templates for rows, section
 * headers and footers, the page header and footer and the empty state, then drive it by flat
 * position or by section and row. Listeners, a row map and titles are set on it. refresh, reload,
 * updateRange and cleanup cover updating and teardown.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.Skin;

import java.util.LinkedHashMap;

public abstract interface SegView {
  public abstract void setRowTemplate(Skin template);

  public abstract void setSectionHeaderTemplate(Skin template);

  public abstract void setSectionFooterTemplate(Skin template);

  public abstract void setHeaderTemplate(Skin template);

  public abstract void setFooterTemplate(Skin template);

  public abstract void setEmptyTemplate(Skin template);

  public abstract void setEventListener(SegEventListener listener);

  public abstract void scrollToPosition(int position);

  public abstract void scrollToRow(int section, int row);

  public abstract void setSelectedIndices(int[] indices);

  public abstract void clearSelectedIndices(int[] indices);

  public abstract void setHeight(int height);

  public abstract View getContainerView();

  public abstract void refresh();

  public abstract void cleanup();

  public abstract void invalidateItems();

  public abstract void setFocus();

  public abstract void setMode(int mode);

  public abstract void setHeaderTitle(String title);

  public abstract void setFooterTitle(String title);

  public abstract int getFirstVisiblePosition();

  public abstract void setRowMap(LinkedHashMap rowMap);

  public abstract void notifyDataChanged();

  public abstract void setHeaderView(View view);

  public abstract void setFooterView(View view);

  public abstract void reload();

  public abstract void updateRange(int start, int count);

  public abstract void setScrollEnabled(boolean enabled);

  public abstract int getMode();

  public abstract void selectRow(int section, int row);

  public abstract void setViewCallback(SegViewCallback callback);

  public abstract View getView();

  /**
   * Interface fields are implicitly static and final, so every implementation shares these boxed
   * Boolean constants.
   */
  public static final Boolean TRUE_VALUE = true;
  public static final Boolean FALSE_VALUE = false;
}
