/*
 * Contract for changing a sectioned list's data from Lua tables. It covers whole-set replace,
 * append and clear, plus per-section and per-row set, add and remove by row and section index.
 * Most calls also take an animation object. updateRows returns an int, getData and
 * getSelectedItems return Lua tables, and selection and animation are applied from raw argument
 * arrays.
 */
package app.automation;

import com.solvavo.vm.LuaTable;

public abstract interface SegAdapterSink {
  public abstract void setData(LuaTable data, Object animation);

  public abstract void setSectionAt(LuaTable data, int section);

  public abstract void setDataAt(LuaTable data, int row, int section, Object animation);

  public abstract void setRowAt(LuaTable data, int row, Object animation);

  public abstract void removeAll(Object animation);

  public abstract void removeAt(int index);

  public abstract void removeRowAt(int row, int section, Object animation);

  public abstract void removeSectionAt(int section, Object animation);

  public abstract void addAll(LuaTable data, Object animation);

  public abstract void addSectionAt(LuaTable data, int section);

  public abstract void addDataAt(LuaTable data, int row, int section, Object animation);

  public abstract void addRowAt(LuaTable data, int row, Object animation);

  public abstract int updateRows(Object[] args);

  public abstract LuaTable getData();

  public abstract LuaTable getSelectedItems();

  public abstract void applySelection(Object[] args);

  public abstract void applyAnimation(Object[] args);
}
