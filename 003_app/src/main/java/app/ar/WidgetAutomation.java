/*
 * Drives the app's widgets from an automation thread by running each action on the Android main
 * thread and blocking until that action has run. Most public methods first resolve a widget from a
 * path array through AutomationUtil.findWidget; openOptionsMenu2, removeMenuItem and
 * clickDialogButton take no path. Each method then holds the shared monitor lock, posts a task
 * through KonyMain.runOnMainThread and calls lock.wait(). Each task synchronizes on the same lock,
 * so its body cannot start until the caller's wait() has released the monitor, and it calls
 * lock.notify() to let the caller return, including just before each code-208 LuaError it throws
 * for a wrong widget type. Other exceptions on the calling side become LuaError code 200; an
 * interrupt is only printed.
 */
package app.ar;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ae;
import com.solvavo.api.ui.ai;
import com.solvavo.api.ui.aw;
import com.solvavo.api.ui.az;
import com.solvavo.api.ui.bm;
import com.solvavo.api.ui.bs;
import com.solvavo.api.ui.ce;
import com.solvavo.api.ui.ci;
import com.solvavo.api.ui.cn;
import com.solvavo.api.ui.db;
import com.solvavo.api.ui.dc;
import com.solvavo.api.ui.de;
import com.solvavo.api.ui.dr;
import com.solvavo.api.ui.dy;
import com.solvavo.api.ui.ea;
import com.solvavo.api.ui.ei;
import com.solvavo.api.ui.el;
import com.solvavo.api.ui.fl;
import com.solvavo.api.ui.fy;
import com.solvavo.api.ui.gd;
import com.solvavo.api.ui.gn;
import com.solvavo.api.ui.kq;
import com.solvavo.api.ui.ky;
import com.solvavo.api.ui.ld;
import com.solvavo.api.ui.ms;
import com.solvavo.api.ui.nb;
import com.solvavo.api.ui.p;
import com.solvavo.api.ui.s;
import com.solvavo.api.ui.t;
import com.solvavo.api.ui.u;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Every member is static and all of them share lock. No method may be called from the main thread
 * itself, because the caller would then block in wait() on the thread that has to run the task.
 */
public final class WidgetAutomation
{
  // Monitor the calling thread waits on until the task posted to the UI thread has run.
  static final Object lock = new Object();

  /**
   * Taps the widget's automation view at offsets 0, 0 through PathGestures.tap. A path that
   * resolves to null is not an error here: the task skips the tap and only notifies, so the call
   * returns without doing anything.
   */
  public static void tapWidget(Object[] paramArrayOfObject)
  {
    // findWidget runs on the calling thread and outside the try, so anything it throws reaches the
    // caller unwrapped rather than as a code-200 LuaError. The same holds in every method below
    // that resolves a path.
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      // Taking lock before posting keeps the wake-up from being lost. The task's synchronized
      // block cannot run until wait() below releases this monitor, so its notify() comes after the
      // caller is already waiting.
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            // Entering the same monitor on the main thread blocks until the caller is inside
            // wait().
            synchronized (WidgetAutomation.lock)
            {
              if (localLuaWidget != null)
                PathGestures.tap(localLuaWidget.getViewForAutomation(), 0.0F, 0.0F);
              // notify() does not release the monitor; the caller resumes only after this
              // synchronized block exits. Every way out of a task has to pass a notify(), because
              // the wait() has no timeout.
              WidgetAutomation.lock.notify();
            }
          }
        });
        // Releases lock and suspends the calling thread until the task's notify().
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      // An interrupt is only printed to stderr; the method then returns normally, with no sign of
      // whether the tap ran.
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      // Any other exception thrown inside the try is wrapped as LuaError code 200, with the
      // exception's toString() as the message.
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Replaces the text of a TextArea2 or TextBox2 widget with paramString, built up one character
   * at a time. A null widget returns without doing anything; any other type raises code 208.
   */
  public static void typeText(Object[] paramArrayOfObject, String paramString)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if (localLuaWidget != null)
              {
                // intern() returns the canonical instance of the type string, and string literals
                // are interned, so the != and == tests against literals here and below compare
                // contents correctly.
                String str = localLuaWidget.getType().intern();
                if ((str != "TextArea2") && (str != "TextBox2"))
                {
                  WidgetAutomation.lock.notify();
                  // The notify comes first because throwing leaves the synchronized block without
                  // reaching the notify at its end, and the caller would otherwise stay in wait().
                  throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                }
                // The automation view is cast to el, and its ls() supplies the EditText that
                // receives the text.
                EditText localEditText = ((el)localLuaWidget.getViewForAutomation()).ls();
                char[] arrayOfChar = paramString.toCharArray();
                String typedText = "";
                // An empty paramString would skip the loop entirely, so it is handled by setting
                // the field to the empty string directly, which clears it.
                if (arrayOfChar.length == 0)
                  localEditText.setText(typedText);
                else
                  // Type one character at a time, updating the field after each one.
                  for (int i = 0; i < arrayOfChar.length; i++)
                  {
                    // Each step sets the whole prefix typed so far. For "abc" the field reads "a",
                    // then "ab", then "abc", so text already in the field is replaced by the first
                    // setText, not appended to.
                    typedText += arrayOfChar[i];
                    localEditText.setText(typedText);
                  }
              }
              // Reached on the success path and when no widget was found. The type-mismatch path
              // notifies before it throws.
              WidgetAutomation.lock.notify();
            }
          }
        });
        // The caller resumes only after the last setText has run on the main thread, so the field
        // holds the full string when typeText returns.
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Uses the same type rule as typeText, but clears the EditText from ls() with a single setText.
   * A null widget returns without doing anything.
   */
  public static void clearText(Object[] paramArrayOfObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if (localLuaWidget != null)
              {
                String str = localLuaWidget.getType().intern();
                if ((str != "TextArea2") && (str != "TextBox2"))
                {
                  WidgetAutomation.lock.notify();
                  throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                }
                ((el)localLuaWidget.getViewForAutomation()).ls().setText("");
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Simulates pressing Enter on a text field. The widget type decides which listener is called,
   * and a null widget returns without doing anything.
   */
  public static void pressEnter(Object[] paramArrayOfObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              long l = SystemClock.uptimeMillis();
              // Builds an ACTION_DOWN (0) event for KEYCODE_ENTER (66) from the virtual keyboard
              // device (-1) with FLAG_EDITOR_ACTION (16), using the current uptime as both the
              // down time and the event time.
              KeyEvent localKeyEvent = new KeyEvent(l, l, 0, 66, 0, 0, -1, 0, 16);
              if (localLuaWidget != null)
              {
                String str = localLuaWidget.getType().intern();
                // A TextBox2 gets the event through the editor-action listener held in agL, with
                // action id 6, the value of EditorInfo.IME_ACTION_DONE.
                if (str == "TextBox2")
                {
                  EditText localEditText = (EditText)localLuaWidget.getWidget();
                  ((ld)localLuaWidget).agL.onEditorAction(localEditText, 6, localKeyEvent);
                }
                else
                {
                  // A TextArea2 gets no key event. Its focus listener afY is told instead that the
                  // field lost focus. Any other type is rejected with code 208.
                  if (str != "TextArea2")
                  {
                    WidgetAutomation.lock.notify();
                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                  }
                  EditText localEditText = (EditText)localLuaWidget.getWidget();
                  ((ky)localLuaWidget).afY.onFocusChange(localEditText, false);
                }
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Reads a value from the widget through ReadWidgetDataTask, which gets paramLuaTable, the widget
   * and a one-slot output array. Only a notify on lock ends the wait, so the task has to issue it
   * once slot 0 is written.
   */
  public static Object[] readWidgetData(Object[] paramArrayOfObject, LuaTable paramLuaTable)
  {
    // Passing this array gives the task a slot it can write on the main thread that this method
    // reads back after the wait.
    Object[] arrayOfObject = new Object[1];
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new ReadWidgetDataTask(paramLuaTable, localLuaWidget, arrayOfObject));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      // After an interrupt, slot 0 is returned as it stands: null unless the task had already
      // written it.
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
    // The value is copied into a fresh one-element array, the shape returned to the Lua side.
    return new Object[] { arrayOfObject[0] };
  }

  /**
   * Hands paramLuaTable and the widget to ScrollClickTask on the main thread. This method does not
   * check the widget for null, and it returns only once the task notifies lock.
   */
  public static void setWidgetData(Object[] paramArrayOfObject, LuaTable paramLuaTable)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new ScrollClickTask(paramLuaTable, localLuaWidget));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Same handshake as setWidgetData, with ScrollIdleTask receiving the table and the widget. A
   * notify on lock from that task is the only thing that ends the wait.
   */
  public static void applyWidgetTable(Object[] paramArrayOfObject, LuaTable paramLuaTable)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new ScrollIdleTask(paramLuaTable, localLuaWidget));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Runs ScrollStopTaskOne with the resolved widget, which may be null, and blocks until lock is
   * notified.
   */
  public static void readWidgetState(Object[] paramArrayOfObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new ScrollStopTaskOne(localLuaWidget));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Runs ScrollStopTaskTwo with the resolved widget and blocks until lock is notified. It differs
   * from readWidgetState only in the task class used.
   */
  public static void runWidgetAction(Object[] paramArrayOfObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new ScrollStopTaskTwo(localLuaWidget));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Runs InvokeWidgetActionTask with the resolved widget under the same lock-and-wait handshake.
   */
  public static void invokeWidgetAction(Object[] paramArrayOfObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new InvokeWidgetActionTask(localLuaWidget));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Runs TriggerWidgetActionTask with the resolved widget under the same lock-and-wait handshake.
   */
  public static void triggerWidgetAction(Object[] paramArrayOfObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new TriggerWidgetActionTask(localLuaWidget));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Opens the options menu of the current activity context on the main thread, and logs each way
   * the call ends at level 1 under the tag AutomationThread.
   */
  public static void openOptionsMenu2()
  {
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              KonyMain.getActContext().openOptionsMenu();
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      // The interrupt is logged here, and execution then falls through past the catch blocks.
      KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT menu.open Via interuptException");
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      // This path rethrows, so the final EXIT line below is not written.
      KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT menu.open Via Exception");
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
    // Reached on success and after an interrupt, so an interrupted call writes two EXIT lines: the
    // interrupt line and this one.
    KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT menu.open");
  }

  /**
   * Opens the options menu, then passes each entry of the vector from KonyMain.aE() whose jx
   * equals paramString to b() on the object from KonyMain.aD(). When aD() returns null, only the
   * menu is opened.
   */
  public static void removeMenuItem(String paramString)
  {
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              KonyMain.getActContext().openOptionsMenu();
              KonyMain.getActContext();
              dc localdc = KonyMain.aD();
              db localdb;
              if (localdc != null)
              {
                KonyMain.getActContext();
                Vector localVector = KonyMain.aE();
                // The loop does not stop at the first match. Matching uses equals on jx, so
                // paramString has to equal the stored value exactly.
                for (int i = 0; i < localVector.size(); i++)
                {
                  localdb = (db)localVector.elementAt(i);
                  if (localdb.jx.equals(paramString))
                    localdc.b(localdb);
                }
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Flips check boxes in a CheckBoxGroup, chosen through the selector paramObject. A null widget
   * or any other type is rejected with code 208.
   */
  public static void toggleCheckBox(Object[] paramArrayOfObject, Object paramObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              // Unlike the text methods, a null widget is an error here. Because the null test
              // comes first, getType() is not called on null.
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "CheckBoxGroup"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              aw localaw = ((gn)localLuaWidget).ms();
              ArrayList localArrayList = localaw.gW();
              // The selector is either an item index or an item key.
              if ((paramObject instanceof Double))
              {
                // Lua numbers arrive as Double, and intValue() truncates, so 2.9 selects index 2.
                // An index at or beyond the list size changes nothing.
                int i = ((Double)paramObject).intValue();
                if (localArrayList.size() > i)
                  ((CompoundButton)((aw.b)localArrayList.get(i)).gX()).toggle();
              }
              else if ((paramObject instanceof String))
              {
                // Every item whose AO equals the key is toggled, so two items with the same key
                // both flip. toggle() inverts the current state, so repeating a call restores it.
                // A selector of any other type changes nothing.
                String str = (String)paramObject;
                for (int j = 0; j < localArrayList.size(); j++)
                  if (((aw.b)localArrayList.get(j)).AO.equals(str))
                    ((CompoundButton)((aw.b)localArrayList.get(j)).gX()).toggle();
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Checks radio buttons in a RadioButtonGroup by index or key, using the same selector rules and
   * the same type check as toggleCheckBox.
   */
  public static void selectRadioButton(Object[] paramArrayOfObject, Object paramObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "RadioButtonGroup"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              dr localdr = (dr)localLuaWidget.getViewForAutomation();
              ArrayList localArrayList = localdr.gW();
              if ((paramObject instanceof Double))
              {
                int i = ((Double)paramObject).intValue();
                if (localArrayList.size() > i)
                  ((CompoundButton)((dr.a)localArrayList.get(i)).km()).setChecked(true);
              }
              else if ((paramObject instanceof String))
              {
                String str = (String)paramObject;
                for (int j = 0; j < localArrayList.size(); j++)
                  if (((dr.a)localArrayList.get(j)).AO.equals(str))
                    ((CompoundButton)((dr.a)localArrayList.get(j)).km()).setChecked(true);
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Selects a ListBox entry by index or by item key through performItemClick, so the list's
   * item-click handling runs as it would for a tap.
   */
  public static void selectListItem(Object[] paramArrayOfObject, Object paramObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "ListBox"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              ce localce = (ce)localLuaWidget.getViewForAutomation();
              ArrayAdapter localArrayAdapter = localce.jG();
              if ((paramObject instanceof Double))
              {
                int i = ((Double)paramObject).intValue();
                if (localArrayAdapter.getCount() > i)
                  localce.performItemClick(localArrayAdapter.getView(i, null, null), i, i);
              }
              else if ((paramObject instanceof String))
              {
                // Keys are matched against the AO of each adapter item, and every matching entry
                // gets its own item click, in list order.
                String str = (String)paramObject;
                for (int j = 0; j < localArrayAdapter.getCount(); j++)
                  if (((ce.b)localArrayAdapter.getItem(j)).AO.equals(str))
                    localce.performItemClick(localArrayAdapter.getView(j, null, null), j, j);
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Selects one value per column of a PickerView. paramVector holds the wanted item key for each
   * column, in the order of the picker's child views.
   */
  public static void selectPickerValues(Object[] paramArrayOfObject, Vector paramVector)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "PickerView"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              de localde = (de)localLuaWidget.getViewForAutomation();
              nb localnb;
              // Each child is one picker column; select the item matching the value given for that column.
              for (int i = 0; i < localde.getChildCount(); i++)
              {
                localnb = (nb)localde.getChildAt(i);
                if (localnb != null)
                {
                  nb.b localb1 = (nb.b)localnb.getAdapter();
                  for (int j = 0; j < localb1.ot(); j++)
                  {
                    de.b localb2 = (de.b)localnb.getAdapter().getItem(j);
                    // paramVector.get(i) is read for each column i, so the vector needs at least
                    // as many entries as the picker has children. For each item whose AO equals
                    // that key, i(column, item) and a(column view, item) are called, and several
                    // equal keys are each applied in turn.
                    if (localb2.AO.equals(paramVector.get(i)))
                    {
                      localde.i(i, j);
                      localde.a(localnb, localb2);
                    }
                  }
                }
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Moves a Slider to paramInt, then reports the end of a drag to the slider's listener. A null
   * widget or another type raises code 208.
   */
  public static void setSliderProgress(Object[] paramArrayOfObject, int paramInt)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "Slider"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              kq localkq = (kq)localLuaWidget;
              // aew is set before setProgress, so the flag is already true while that call runs.
              localkq.aew = true;
              ((dy)localkq.getViewForAutomation()).setProgress(paramInt);
              // The listener from nQ() receives onStopTrackingTouch, as it would at the end of a
              // touch drag, and only when nQ() is not null.
              if (localkq.nQ() != null)
                localkq.nQ().onStopTrackingTouch((dy)localkq.getViewForAutomation());
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Flips a Switch widget's automation view with toggle(), so each call inverts the current state,
   * and two calls leave it as it was.
   */
  public static void toggleSwitch(Object[] paramArrayOfObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "Switch"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              ea localea = (ea)localLuaWidget.getViewForAutomation();
              localea.toggle();
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Taps the cell at row paramInt1 and column paramInt2 of a DataGrid by turning the cell's screen
   * position into an offset inside the grid view.
   */
  public static void tapGridCell(Object[] paramArrayOfObject, int paramInt1, int paramInt2)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "DataGrid"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              View localWidgetView = localLuaWidget.getWidget();
              bm localbm = (bm)localLuaWidget.getViewForAutomation();
              ArrayList localArrayList = localbm.hF();
              // Only the row index is bounds-checked. A row index at or past hF().size() changes
              // nothing, and the call still returns normally.
              if (localArrayList.size() > paramInt1)
              {
                bm.e locale = (bm.e)localArrayList.get(paramInt1);
                bm.a locala = locale.hP();
                bm.b localb = (bm.b)locala.hH().get(paramInt2);
                // The column entry's hI() value is the key used to find this row's cell view in
                // the row's hO() map.
                String str = localb.hI();
                View localView = (View)locale.hO().get(str);
                int[] arrayOfInt1 = new int[2];
                int[] arrayOfInt2 = new int[2];
                localView.getLocationOnScreen(arrayOfInt1);
                // Both positions are screen coordinates, so their difference is the offset inside
                // the grid: a cell at (340, 620) in a grid at (20, 500) is tapped at (320, 120).
                localWidgetView.getLocationOnScreen(arrayOfInt2);
                // Tap at the cell's position relative to the grid widget.
                PathGestures.tap(localWidgetView, arrayOfInt1[0] - arrayOfInt2[0], arrayOfInt1[1] - arrayOfInt2[1]);
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Selects a tab by name, testing three container layouts in order. A view that matches none of
   * them, including the null view from a missing widget, raises code 208.
   */
  public static void selectTab(Object[] paramArrayOfObject, String paramString)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              View localView = (localLuaWidget == null) ? null : localLuaWidget.getWidget();
              // For a tab widget whose gk() is KonyTabWidget, the tab is the index where lf()
              // equals the name, and the tab host's child at that same index is tapped. An s view
              // with another gk() value moves on to the next checks.
              if (((localView instanceof s)) && (((s)localView).gk().intern() == "KonyTabWidget"))
              {
                ei localei = (ei)localView;
                for (int i = 0; i < localei.lh().size(); i++)
                  if (((ei.a)localei.lh().get(i)).lf().equals(paramString))
                  {
                    View localView2 = ((ei)localLuaWidget.getWidget()).getTabHost().getTabWidget().getChildAt(i);
                    PathGestures.tap(localView2, 0.0F, 0.0F);
                    break;
                  }
              }
              else if ((localView instanceof t))
              {
                // For a t view, the first child of its first child is the az holding the tabs. An
                // entry whose Bp matches has its hn().hm() layout tapped.
                az localaz = (az)((ae)((t)localView).getChildAt(0)).getChildAt(0);
                for (int j = 0; j < localaz.gY().size(); j++)
                  if (((az.b)localaz.gY().get(j)).Bp.equals(paramString))
                  {
                    RelativeLayout localRelativeLayout = ((az.b)localaz.gY().get(j)).hn().hm();
                    PathGestures.tap(localRelativeLayout, 0.0F, 0.0F);
                    break;
                  }
              }
              else if ((localView instanceof LinearLayout) && (((LinearLayout)localView).getChildAt(0) instanceof ViewPager))
              {
                ViewPager localViewPager = (ViewPager)((LinearLayout)localView).getChildAt(0);
                int k = localViewPager.getCurrentItem();
                // For a LinearLayout holding a ViewPager, the page whose first child's tag equals
                // the name is shown with an animated scroll. No scroll is made when that page is
                // already the current item.
                for (int m = 0; m < localViewPager.getChildCount(); m++)
                {
                  t localt = (t)localViewPager.getChildAt(m);
                  View localView3 = localt.getChildAt(0);
                  if (localView3.getTag().equals(paramString))
                  {
                    if (k != m)
                      localViewPager.setCurrentItem(m, true);
                    break;
                  }
                }
              }
              else
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              // Reached whenever a layout matched, whether or not a tab with the name was found,
              // so an unknown name is not reported as an error.
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Sets the date of a Calendar widget through b() on the object from mb(). For the ai and bs
   * types it then calls bb(true) on their gC() result when that result is not null.
   */
  public static void setCalendarDate(Object[] paramArrayOfObject, int paramInt1, int paramInt2, int paramInt3)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "Calendar"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              // A second argument of 12 reaches b() as 11, while the first and third are passed
              // unchanged.
              p localp = ((fy)localLuaWidget).mb();
              // The month is passed 1-based and handed on 0-based.
              localp.b(paramInt1, paramInt2 - 1, paramInt3);
              if ((localp instanceof ai))
              {
                ms localms1 = ((ai)localp).gC();
                if (localms1 != null)
                  localms1.bb(true);
              }
              else if ((localp instanceof bs))
              {
                ms localms2 = ((bs)localp).gC();
                if (localms2 != null)
                  localms2.bb(true);
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Passes paramInt to f() on a Map widget's cn view. A null widget or another type raises code
   * 208.
   */
  public static void zoomMap(Object[] paramArrayOfObject, int paramInt)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "Map"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              cn localcn = (cn)localLuaWidget.getViewForAutomation();
              localcn.f(paramInt);
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Runs MoveWidgetTask with the widget and both float values. As with the other task-class
   * methods, it returns once lock is notified.
   */
  public static void moveWidget(Object[] paramArrayOfObject, float paramFloat1, float paramFloat2)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new MoveWidgetTask(localLuaWidget, paramFloat1, paramFloat2));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Runs ScrollWidgetTask with the widget and both float values under the same handshake as
   * moveWidget.
   */
  public static void scrollWidget(Object[] paramArrayOfObject, float paramFloat1, float paramFloat2)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new ScrollWidgetTask(localLuaWidget, paramFloat1, paramFloat2));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Closes the callout shown for the map pin at (paramFloat1, paramFloat2): the marker's info
   * window when one is shown, otherwise the dialog from ka() when it is showing.
   */
  public static void dismissMapCallout(Object[] paramArrayOfObject, float paramFloat1, float paramFloat2)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "Map"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              cn localcn = (cn)localLuaWidget.getViewForAutomation();
              ArrayList localArrayList = localcn.jP();
              int j = 0;
              for (int i = 0; i < localArrayList.size(); i++)
              {
                ci.i locali = (ci.i)localArrayList.get(i);
                // Coordinates are compared with == on floats, so they must equal the stored Kn and
                // Ko exactly: 12.5 does not match a stored 12.500001. The first matching pin ends
                // the loop.
                if ((locali.Kn == paramFloat1) && (locali.Ko == paramFloat2))
                {
                  Marker localMarker = locali.jS();
                  // j records that a pin matched, so the no-pin error after the loop is raised
                  // only when the loop found none.
                  j = 1;
                  if (localMarker.isInfoWindowShown())
                  {
                    localMarker.hideInfoWindow();
                  }
                  else
                  {
                    // A matching pin with neither an info window nor a showing dialog is reported
                    // as code 208, not ignored.
                    if ((localcn.ka() != null) && (((Dialog)localcn.ka()).isShowing()))
                      ((Dialog)localcn.ka()).dismiss();
                    else
                    {
                      WidgetAutomation.lock.notify();
                      throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");
                    }
                  }
                  break;
                }
              }
              if (j == 0)
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Runs PanWidgetTask with the widget and both float values, under the same handshake as
   * moveWidget.
   */
  public static void panWidget(Object[] paramArrayOfObject, float paramFloat1, float paramFloat2)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new PanWidgetTask(localLuaWidget, paramFloat1, paramFloat2));
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Clicks a button on the first dialog in fl.lK(); with no dialog listed, the call returns
   * without clicking. -1, -2 and -3 are the values of DialogInterface.BUTTON_POSITIVE,
   * BUTTON_NEGATIVE and BUTTON_NEUTRAL.
   */
  public static void clickDialogButton(int paramInt)
  {
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              ArrayList localArrayList = fl.lK();
              if (localArrayList.size() > 0)
              {
                u localu = (u)fl.lK().get(0);
                switch (paramInt)
                {
                // Choice 0 clicks -1 when gq() is 2 and -3 otherwise. Choice 1 clicks -2. Any
                // other value, for example 5, clicks -3.
                case 0:
                  if (localu.gq() == 2)
                    localu.xa.getButton(-1).performClick();
                  else
                    localu.xa.getButton(-3).performClick();
                  break;
                case 1:
                  localu.xa.getButton(-2).performClick();
                  break;
                default:
                  localu.xa.getButton(-3).performClick();
                }
              }
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Taps a Browser widget's KonyWeb view at the offset held in the first two entries of
   * paramArrayOfFloat, so the array needs at least two values.
   */
  public static void tapBrowser(Object[] paramArrayOfObject, float[] paramArrayOfFloat)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "Browser"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              KonyWeb localKonyWeb = (KonyWeb)localLuaWidget.getViewForAutomation();
              PathGestures.tap(localKonyWeb, paramArrayOfFloat[0], paramArrayOfFloat[1]);
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Calls mi() on a Camera widget on the main thread. A null widget or another type raises code
   * 208.
   */
  public static void startCamera(Object[] paramArrayOfObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "Camera"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              ((gd)localLuaWidget).mi();
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Calls mh() on a Camera widget on the main thread, and logs each way the call ends under the
   * tag AutomationThread.
   */
  public static void captureCamera(Object[] paramArrayOfObject)
  {
    LuaWidget localLuaWidget = AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              if ((localLuaWidget == null) || (localLuaWidget.getType().intern() != "Camera"))
              {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
              }
              ((gd)localLuaWidget).mh();
              WidgetAutomation.lock.notify();
              // This log runs after notify() but still inside the synchronized block, so it is
              // written before the caller can get lock back and return.
              KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT camera.capture ");
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      // After this log the method returns normally, as in the other methods.
      KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT camera.capture via InterruptedException ");
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT camera.capture via Exception ");
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }

  /**
   * Blocks until the main thread has run a task that does nothing but notify. When the call
   * returns, the main thread has reached this task.
   */
  public static void syncWithUi(Object[] paramArrayOfObject)
  {
    // The result is not used, so the lookup affects this call only through what findWidget itself
    // does or throws.
    AutomationUtil.findWidget(paramArrayOfObject);
    try
    {
      synchronized (lock)
      {
        KonyMain.runOnMainThread(new Runnable()
        {
          @Override
          public final void run()
          {
            synchronized (WidgetAutomation.lock)
            {
              WidgetAutomation.lock.notify();
            }
          }
        });
        lock.wait();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new LuaError(200, "Jasmine Exception", localException.toString());
    }
  }
}
