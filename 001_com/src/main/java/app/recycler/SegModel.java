/*
 * The data side of a segment widget, which exchanges row and section data as LuaTable values. It
 * provides methods to set, add, insert, remove, merge and read rows and sections. The meaning of
 * the int anim, animation and operation parameters and of the Object focus and header values is
 * left to implementations.
 */
package app.recycler;

import com.solvavo.vm.LuaTable;

public interface SegModel {

  public void setRowData(int rowIndex, int key, Object value);

  public void addRows(LuaTable data, int placement, int operation, Object anim);

  public void addRow(LuaTable data, int index, Object anim);

  public void setData(Object data);

  public void setRows(LuaTable data, int rowIndex, int animation, Object focus);

  public void setRow(LuaTable data, int rowIndex, Object anim);

  public int countItems(Object[] rowData);

  public void addAllItems(Object[] items);

  public void insertItems(Object[] items);

  public void setSection(LuaTable rows, Object header);

  public void setSectionData(int section, Object header);

  public void setSectionRows(LuaTable header, Object table);

  /**
   * Unlike the other mutators, this one returns a LuaTable result.
   */
  public LuaTable mergeRows(LuaTable sections, LuaTable data);

  public void removeRows(LuaTable indices, int anim);

  public void updateRow(LuaTable data, int anim);

  public void setAttribute(Object key, Object value);

  public void clearRows();

  public LuaTable getRows();

  public LuaTable getSections();

  public LuaTable getRowsData();

  public void removeAt(int index);

  public LuaTable getRow(int table, int index);
}
