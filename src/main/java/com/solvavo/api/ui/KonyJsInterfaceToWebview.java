/*
 * Receives calls that script in a WebView makes into native code, looks up a VM function by the
 * given name, and posts that function to the main handler as a message with what set to 1. Any
 * parsed arguments travel with it in a Bundle, so the function is handled later on the handler's
 * thread rather than inside this call.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.HybridUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

class KonyJsInterfaceToWebview {
  @JavascriptInterface
  public void evaluateJavaScriptInNativeContext(String methodName, String params) {
    KonyApplication.getKonyLoggerInstance().log(0,"KonyJsInterfaceToWebview", "evaluateJavaScriptInNativeContext():: methodName=" + methodName + " params=" + params);
    // When no function has this name, nothing is posted and the call is dropped without any error.
    Function func = KonyMain.getVM().getFunction(methodName);
    
    if (func != null) {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = func;

      LuaTable args = null;

      if(params != null) {
        // Null params leave args null, so the message is sent with no data Bundle.
        args = HybridUtil.parseTable(params, 0);
      }

      if(args != null) {
        // Arguments are passed to the handler as "key0", "key1", ... in the message bundle
        Bundle bundle = new Bundle();
        Object obj;
        // Only the table's list part is forwarded, and each element keeps its index as its key, so
        // a list of "a" and 2.0 becomes key0 as a String and key1 as a double.
        for (int i = 0; i < args.list.size(); i++) {
          obj = args.list.get(i);
          if (obj instanceof String) {
            bundle.putString("key"+i,(String)obj);
          } else if (obj instanceof Double) {
            bundle.putDouble("key"+i,(Double)obj);
          } else if (obj instanceof Boolean) {
            bundle.putBoolean("key"+i, (Boolean)obj);
          } else {
            bundle.putSerializable("key"+i,(Serializable)obj);
          }
        }
        msg.setData(bundle);
      }
      KonyMain.getMainHandler().sendMessage(msg);
    }
  }
}
