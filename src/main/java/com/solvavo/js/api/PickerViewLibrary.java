/*
 * Exposes a picker-view library to JavaScript under a fixed namespace, forwarding each named call
 * to one library held statically and shared by every instance.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class PickerViewLibrary
  extends JSLibrary
{
  private static Library sharedLibrary;
  
  public PickerViewLibrary()
  {
    // Only the first constructor call creates the library; later instances reuse it.
    if (sharedLibrary != null) {
      return;
    }
    sharedLibrary = LibraryFactory.createPickerViewLibrary();
  }
  
  public final Object[] execute(String name, Object[] params)
  {
    return sharedLibrary.execute(name.intern(), params);
  }
  
  public final String getNameSpace()
  {
    return "voltmx.ui.PickerView";
  }
}
