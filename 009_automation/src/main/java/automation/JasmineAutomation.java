/*
 * Drives app widgets from automation calls and reports failures as LuaError. Each public method
 * first resolves its target with WidgetPathUtil.findWidget, then posts a Runnable or task object
 * through KonyMain.runOnMainThread. It then blocks in lock.wait() until that work calls
 * lock.notify(). Inside the runnables, widget kinds are checked by comparing the interned
 * getType() string, and a mismatch raises LuaError 208. An exception seen by the calling thread
 * becomes LuaError 200. An interruption is only printed, and the method then returns.
 */
package automation;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ar;
import com.solvavo.api.ui.bh;
import com.solvavo.api.ui.cu;
import com.solvavo.api.ui.dy;
import com.solvavo.api.ui.ec;
import com.solvavo.api.ui.ev;
import com.solvavo.api.ui.ew;
import com.solvavo.api.ui.ez;
import com.solvavo.api.ui.fn;
import com.solvavo.api.ui.gc;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.hi;
import com.solvavo.api.ui.jm;
import com.solvavo.api.ui.jr;
import com.solvavo.api.ui.kd;
import com.solvavo.api.ui.mw;
import com.solvavo.api.ui.pm;
import com.solvavo.api.ui.sd;
import com.solvavo.api.ui.so;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Every method follows the same handshake. The caller enters synchronized(lock), posts work to the
 * main thread, then waits. The posted work takes the same lock, does its UI action, and calls
 * notify before it finishes or throws. Changes to any method must keep notify on every exit path,
 * or the caller stays blocked in wait() forever.
 */
public final class JasmineAutomation {
	/**
	 * Shared monitor for both sides of each call, the waiting caller thread and the main-thread
	 * work. Each runnable passed to runOnMainThread here, including the separate task classes, has
	 * to notify this object for its caller to return.
	 */
	static final Object lock = new Object();
	
	/**
	 * Taps the resolved widget's automation view at offsets 0,0 through SwipeDispatcher. If the
	 * path did not resolve to a widget, nothing is tapped, but the caller is still released.
	 */
	public static void clickWidget(final Object[] apiArgs) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			// Taking the lock before posting matters. The caller holds it until wait() releases
			// it, so main-thread work blocks at its own synchronized(lock) and cannot notify
			// before the caller is waiting. A notify sent before the wait would be lost.
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(widget != null) {
								View view = widget.getViewForAutomation();
								SwipeDispatcher.sendTap(view, 0, 0);
							}
							
							// notify does not release the lock. The caller's wait() returns only
							// after this synchronized block exits, so everything above it has
							// finished by then.
							lock.notify();
						}
					}
				});
				
				// wait() gives up the lock, which lets the posted runnable enter its synchronized
				// block.
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Replaces the text of a TextBox2 or TextArea2 by writing growing prefixes of inputText into
	 * its EditText. The EditText is obtained from the automation view cast to hi.
	 */
	public static void typeText(final Object[] apiArgs, final String inputText) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(widget != null) {
								// intern() makes the == comparisons below valid, because Java
								// string literals are always interned. Without it, an equal but
								// distinct type string would fail the check.
								String type = widget.getType().intern();
								
								if(type == "TextArea2" || type == "TextBox2") {
									hi textBox1 = (hi) widget.getViewForAutomation();
									EditText editText = textBox1.lN();
									
									// Each character adds one setText call with the prefix so far.
									// For "abc" the calls are setText("a"), setText("ab"),
									// setText("abc"), so listeners on the EditText see every
									// intermediate value and the field ends with the full text.
									char[] inputArray = inputText.toCharArray();
									String str = "";
									
									// An empty inputText skips the loop and clears the field with
									// a single setText("").
									if(inputArray.length == 0){
										editText.setText(str);
									}
									else{
										for(int i = 0; i < inputArray.length; i++) {
											str = str+inputArray[i];
											editText.setText(str);
										}
									}
								}
								else {
									// The caller is notified before the throw, so it is released
									// even though the runnable ends with an error.
									lock.notify();
									throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Empties a TextBox2 or TextArea2 with setText(""). Any other resolved type raises 208, and an
	 * unresolved widget does nothing.
	 */
	public static void clearText(final Object[] apiArgs) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(widget != null) {
								String type = widget.getType().intern();
								
								if(type == "TextArea2" || type == "TextBox2") {
									hi textBox1 = (hi) widget.getViewForAutomation();
									EditText editText = textBox1.lN();
									editText.setText("");
								}
								else {
									lock.notify();
									throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());			
		}
	}
	
	/**
	 * Simulates finishing input. For a TextBox2 it calls the editor-action listener with
	 * IME_ACTION_DONE. For a TextArea2 it calls the focus-change listener with hasFocus false.
	 */
	public static void submitText(final Object[] apiArgs) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							long downTime = SystemClock.uptimeMillis();
							// Builds an ENTER key-down event with device id -1
							// (KeyCharacterMap.VIRTUAL_KEYBOARD) and FLAG_EDITOR_ACTION, so it
							// looks like it came from the soft keyboard. The event is built on
							// every path but passed on only in the TextBox2 branch.
							KeyEvent key = new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0, -1, 0, KeyEvent.FLAG_EDITOR_ACTION);
							
							if(widget != null) {
								String type = widget.getType().intern();
								
								if(type == "TextBox2") {
									// Uses getWidget() here rather than getViewForAutomation(),
									// and casts it straight to EditText.
									EditText editText = (EditText)widget.getWidget();
									((com.solvavo.api.ui.qp)widget).alR.onEditorAction(editText, EditorInfo.IME_ACTION_DONE, key);
								}
								else if(type == "TextArea2") {
									// A TextArea2 is submitted by reporting a focus loss on its
									// EditText instead of an editor action.
									EditText editText = (EditText)widget.getWidget();
									((com.solvavo.api.ui.qg)widget).alk.onFocusChange(editText, false);
								}
								else {
									lock.notify();
									throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Reads a widget's data through GetWidgetDataTask and returns it as a one-element array.
	 */
	public static Object[] getWidgetData(Object[] apiArgs, LuaTable options) {
		// A one-slot array is used so the task, which runs on another thread, can hand a value
		// back through a final reference. Whatever it stores in slot 0 is returned.
		final Object[] widgetData = new Object[1];
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new GetWidgetDataTask(options, widget, widgetData));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
				
		// If the task stores nothing, or the wait is interrupted before it runs, this returns
		// {null}.
		return new Object[] {widgetData[0]};
	}
	
	/**
	 * Applies luaData to the widget through SetWidgetDataTask and blocks until that task notifies
	 * lock.
	 */
	public static void setWidgetData(final Object[] apiArgs, final LuaTable luaData) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new SetWidgetDataTask(luaData, widget));
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Same handshake as setWidgetData, but through SetWidgetPropertiesTask.
	 */
	public static void setWidgetProperties(final Object[] apiArgs, final LuaTable luaData) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new SetWidgetPropertiesTask(luaData, widget));
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Long-presses the widget through LongPressWidgetTask. The call returns once the task notifies
	 * lock.
	 */
	public static void longPressWidget(final Object[] apiArgs) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new LongPressWidgetTask(widget));
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Double-taps the widget through DoubleClickWidgetTask, using the same wait-and-notify
	 * handshake.
	 */
	public static void doubleClickWidget(final Object[] apiArgs) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new DoubleClickWidgetTask(widget));			
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		} 
	}
	
	/**
	 * Gives focus to the widget through FocusWidgetTask. A path that does not resolve is passed on
	 * as null, and the task handles it.
	 */
	public static void focusWidget(final Object[] apiArgs) {
				
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new FocusWidgetTask(widget));
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Removes focus through BlurWidgetTask. This mirrors focusWidget.
	 */
	public static void blurWidget(final Object[] apiArgs) {
				
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new BlurWidgetTask(widget));
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	/**
	 * Opens the current activity's options menu on the main thread. A log line is written on each
	 * way out, marking whether it ended normally, by interruption or by exception.
	 */
	public static void openOptionsMenu2() {
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							KonyMain.getActContext().openOptionsMenu();
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			KonyApplication.getKonyLoggerInstance().log(1,"AutomationThread", "EXIT menu.open Via interuptException");
			e.printStackTrace();
		} catch(Exception e) {
			KonyApplication.getKonyLoggerInstance().log(1,"AutomationThread", "EXIT menu.open Via Exception");
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		KonyApplication.getKonyLoggerInstance().log(1,"AutomationThread", "EXIT menu.open");
	}
	
	/**
	 * Opens the options menu and then, if KonyMain.aB() gives an object, passes each entry of
	 * KonyMain.aC() whose ha equals formItemId to its b method. Duplicate ids mean every matching
	 * entry is passed.
	 */
	public static void removeFormItem(final String formItemId) {
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							KonyMain.getActContext().openOptionsMenu();
							
							Vector<ev> formItemAttrs;
							ew formManager;
							
							if((formManager = KonyMain.aB()) != null) {
								formItemAttrs = KonyMain.aC();
								
								for(int index = 0; index < formItemAttrs.size(); index++) {
									ev popUpMenuItemAttrs;
									if((popUpMenuItemAttrs = formItemAttrs.elementAt(index)).ha.equals(formItemId)) {
										formManager.b(popUpMenuItemAttrs);
									}
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Toggles checkboxes in a CheckBoxGroup chosen by zero-based index or by key.
	 */
	public static void selectCheckBox(final Object[] apiArgs, final Object index_key) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							// Here a null widget is an error (208), unlike clickWidget where it is
							// a silent no-op.
							if(widget == null || widget.getType().intern() != "CheckBoxGroup") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
							
							kd checkBoxG = (kd)widget;
							bh checkboxGroupUtil = checkBoxG.mW();
							ArrayList<bh.b> checkBoxes = checkboxGroupUtil.he();
							
							// A numeric selector is expected as a Double and truncated by
							// intValue, so 1.9 selects index 1. Any other selector type changes
							// nothing.
							if(index_key instanceof Double) {
								int index = ((Double)index_key).intValue();
								
								// An index at or past the end does nothing and raises no error.
								if(checkBoxes.size() > index) {
									CompoundButton checkBox = ((CompoundButton)checkBoxes.get(index).hf());
									checkBox.toggle();
								}
							}
							else if(index_key instanceof String) {
								String key = (String)index_key;
								
								// Every checkbox whose key matches is toggled. Because toggle
								// flips the state, calling this twice with the same key restores
								// the original state.
								for(int i=0; i<checkBoxes.size(); i++) {
									if(checkBoxes.get(i).key.equals(key)) {
										CompoundButton checkBox = ((CompoundButton)checkBoxes.get(i).hf());
										checkBox.toggle();
									}
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Checks a radio button in a RadioButtonGroup by index or key. It uses setChecked(true), so
	 * repeating the call leaves the button checked rather than flipping it.
	 */
	public static void selectRadioButton(final Object[] apiArgs, final Object index_key) {
		final LuaWidget RadioButton = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(RadioButton == null || RadioButton.getType().intern() != "RadioButtonGroup") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
														
							fn RadioBtnG = (fn)RadioButton.getViewForAutomation();
							ArrayList<fn.a> radioButtons = RadioBtnG.he();
							
							if(index_key instanceof Double) {
								int index = ((Double)index_key).intValue();
								
								// An index of 3 with only three buttons (0 to 2) fails this check,
								// and nothing changes.
								if(radioButtons.size() > index) {
									CompoundButton radioBtnView = ((CompoundButton)radioButtons.get(index).ku());
									radioBtnView.setChecked(true);
								}
							}
							else if(index_key instanceof String) {
								String key = (String)index_key;
								
								for(int i=0; i<radioButtons.size(); i++) {
									if(radioButtons.get(i).key.equals(key)) {
										CompoundButton radioBtnView = ((CompoundButton)radioButtons.get(i).ku());
										radioBtnView.setChecked(true);
									}
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	/**
	 * Clicks a ListBox item by index or key with performItemClick, so the list's item-click
	 * listener fires as it would for a user tap.
	 */
	public static void selectListItem(final Object[] apiArgs, final Object index_key){
		final LuaWidget ListBox = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(ListBox == null || ListBox.getType().intern() != "ListBox") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
														
							dy ListBoxView = (dy)ListBox.getViewForAutomation();
							ArrayAdapter<dy.b> listItems = ListBoxView.hv();
							
							if(index_key instanceof Double) {
								int index = ((Double)index_key).intValue();
								
								if(listItems.getCount() > index) {
									// getView(index, null, null) builds the row view with no
									// recycled view or parent. Both position and id are given as
									// index.
									ListBoxView.performItemClick(listItems.getView(index, null, null), index, index);
								}
							}
							else if(index_key instanceof String) {
								String key = (String)index_key;
								
								for(int i=0; i<listItems.getCount(); i++) {
									if(listItems.getItem(i).key.equals(key)) {
										ListBoxView.performItemClick(listItems.getView(i, null, null), i, i);
									}
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Selects a ComboBox entry by index or key with setSelection.
	 */
	public static void selectComboItem(final Object[] apiArgs, final Object index_key){
		final LuaWidget ComboBox = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(ComboBox == null || ComboBox.getType().intern() != "ComboBox") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
																
							com.solvavo.api.ui.bq comboBoxView = (com.solvavo.api.ui.bq)ComboBox.getViewForAutomation();
							ArrayAdapter<com.solvavo.api.ui.bq.b> comboBoxItems = comboBoxView.hv();
							
							if(index_key instanceof Double) {
								int index = ((Double)index_key).intValue();
								
								if(comboBoxItems.getCount() > index) {
									comboBoxView.setSelection(index);
								}
							}
							else if(index_key instanceof String) {
								String key = (String)index_key;
								
								// The loop does not stop at the first match. If several entries
								// share the key, the last one stays selected.
								for(int i=0; i<comboBoxItems.getCount(); i++) {
									if(comboBoxItems.getItem(i).key.equals(key)) {
										comboBoxView.setSelection(i);
									}
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Sets a PickerView by key, one key per wheel. keys.get(i) is matched against the items of the
	 * i-th child wheel.
	 */
	public static void selectPickerItems(final Object[] apiArgs, final Vector keys) {
		final LuaWidget PickerView = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(PickerView == null || PickerView.getType().intern() != "PickerView") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
																
							ez PickerViewV = (ez)PickerView.getViewForAutomation();
							
							
							for(int i=0; i<PickerViewV.getChildCount(); i++) {
								so wheel = null;
								ez.b pickerViewItem = null;
								
								// Null children are skipped. Each remaining child is cast to so.
								if((wheel = (so)PickerViewV.getChildAt(i)) !=  null) {
									so.b wheelAdapter = (so.b)wheel.getAdapter();
									
									// Scans item indices from 0 up to the bound given by pw() on
									// the wheel's adapter.
									for(int j=0; j<wheelAdapter.pw(); j++) {
										
										try {
											// With fewer keys than wheels, keys.get(i) throws
											// ArrayIndexOutOfBoundsException. That is caught
											// below, the caller is released, and LuaError 200 is
											// raised.
											if((pickerViewItem = (ez.b)wheel.getAdapter().getItem(j)).key.equals(keys.get(i))) {
												// On a match, the wheel index and item index go to
												// l, and the wheel and item go to a.
												PickerViewV.l(i, j);
												PickerViewV.a(wheel, pickerViewItem);
											}
										} catch(RuntimeException e) {
											lock.notify();
											throw new LuaError(200, "Jasmine Exception", e.toString());
										}
									}
								}				
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Moves a Slider to pos and then reports the end of a drag, so code waiting on
	 * onStopTrackingTouch runs.
	 */
	public static void setSliderProgress(final Object[] apiArgs, final int pos) {
		final LuaWidget Slider = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(Slider == null || Slider.getType().intern() != "Slider") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
																
							pm SliderV = (pm)Slider;
							// aiF is set to true before the progress changes.
							SliderV.aiF = true;
							
							gc SliderView = (gc)SliderV.getViewForAutomation();
							// setProgress by itself does not call onStopTrackingTouch, which is
							// why that callback is called directly below.
							SliderView.setProgress(pos);
							
							// The listener from oW() may be null. In that case only the progress
							// changes.
							if(SliderV.oW() != null) {
								SliderV.oW().onStopTrackingTouch(SliderView);
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Flips a Switch. Each call inverts its current state, so two calls bring it back.
	 */
	public static void toggleSwitch(final Object[] apiArgs){
		final LuaWidget Switch = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(Switch == null || Switch.getType().intern() != "Switch") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
																
							gv SwitchV = ((gv)Switch.getViewForAutomation());
							SwitchV.toggle();
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Selects and clicks an ImageGallery2 image by zero-based index. setSelection moves the
	 * gallery first, then performItemClick fires the item listener. An index past the end does
	 * nothing.
	 */
	public static void selectGalleryImage(final Object[] apiArgs, final int index) {
		final LuaWidget GalleryImage = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(GalleryImage == null || GalleryImage.getType().intern() != "ImageGallery2") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
																
							com.solvavo.api.ui.ds GalleryImageV = (com.solvavo.api.ui.ds)GalleryImage.getViewForAutomation();
							com.solvavo.api.ui.ds.a galleryImageItems = GalleryImageV.jD();
							
							if(galleryImageItems.getCount() > index) {
								GalleryImageV.setSelection(index);
								GalleryImageV.performItemClick(galleryImageItems.getView(index, null, null), index, index);
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Selects and clicks a HorizontalImageStrip2 image. The view comes from oj() after casting the
	 * widget to mw, not from getViewForAutomation().
	 */
	public static void selectStripImage(final Object[] apiArgs, final int index){
		final LuaWidget HorizontalImageStrip2 = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(HorizontalImageStrip2 == null || HorizontalImageStrip2.getType().intern() != "HorizontalImageStrip2") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
																
							cu StripImageV = (cu)((mw)HorizontalImageStrip2).oj();
							cu.a stripImageAdapter = StripImageV.iZ();
							
							if(stripImageAdapter.getCount() > index) {
								StripImageV.setSelection(index);
								StripImageV.performItemClick(stripImageAdapter.getView(index, null, null), index, index);
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}
	
	/**
	 * Taps the cell at row and column of a DataGrid. The tap is sent to the grid's getWidget()
	 * view, at the cell's offset within it.
	 */
	public static void tapGridCell(final Object[] apiArgs, final int row, final int col){
		final LuaWidget dataGrid = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(dataGrid == null || dataGrid.getType().intern() != "DataGrid") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
							
							View sendTapView = dataGrid.getWidget();
																	
							com.solvavo.api.ui.ca dataGridV = (com.solvavo.api.ui.ca)dataGrid.getViewForAutomation();
							ArrayList<com.solvavo.api.ui.ca.d> rows = dataGridV.hG();
							
							// Only row is range-checked here. A bad col or a missing cell view
							// throws inside the try and becomes LuaError 200 after the caller is
							// released.
							if(rows.size() > row) {
								try {
								com.solvavo.api.ui.ca.d tableRow = rows.get(row);
								com.solvavo.api.ui.ca.a gridRow = tableRow.hQ();
								com.solvavo.api.ui.ca.b gridCell = (com.solvavo.api.ui.ca.b)gridRow.hI().get(col);
								String hashId = gridCell.hJ();
								// The id from hJ() is the key used with get on the row's hP()
								// result to find the cell's on-screen view.
								View tapView = (View)tableRow.hP().get(hashId);
							
								int[] tapViewCoor = new int[2];
								int[] sendTapViewCoor = new int[2];
							
								tapView.getLocationOnScreen(tapViewCoor);
								sendTapView.getLocationOnScreen(sendTapViewCoor);
							
								// The offset is the cell's screen position minus the grid's. For
								// example, a cell at (340, 620) in a grid at (20, 500) is tapped
								// at (320, 120).
								int xCoor = tapViewCoor[0] - sendTapViewCoor[0];
								int yCoor = tapViewCoor[1] - sendTapViewCoor[1];
							
								SwipeDispatcher.sendTap(sendTapView, xCoor, yCoor);
								} catch(RuntimeException e) {
									lock.notify();
									throw new LuaError(200, "Jasmine Exception", e.toString());
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Taps every tab of a tab pane whose title equals title. A tab pane is recognised by an aa
	 * view whose gg() returns "KonyTabWidget", not by getType().
	 */
	public static void tapTabByTitle(final Object[] apiArgs, final String title) {
		final LuaWidget TabPane = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							View sendTapView = TabPane.getWidget();
							
							if(sendTapView instanceof com.solvavo.api.ui.aa && (((com.solvavo.api.ui.aa)sendTapView).gg().intern() == "KonyTabWidget")) {
								com.solvavo.api.ui.hc TabPaneV = (com.solvavo.api.ui.hc)sendTapView;
								ArrayList<com.solvavo.api.ui.hc.a> tabs = TabPaneV.lC();
								
								for(int i=0; i<tabs.size(); i++) {
									com.solvavo.api.ui.hc.a tab = tabs.get(i);
									
									if(tab.lD().equals(title)) {
										// This relies on tab i in lC() being child i of the
										// TabHost's TabWidget, so the list and the child views
										// must stay in the same order.
										View tapView = ((com.solvavo.api.ui.hc)TabPane.getWidget()).getTabHost().getTabWidget().getChildAt(i);
										SwipeDispatcher.sendTap(tapView, 0, 0);
									}
								}
							}
							else {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Sets a Calendar widget's date on its controller, with month given from 1 to 12.
	 */
	public static void setCalendarDate(final Object[] apiArgs, final int year, final int month, final int day) {
		final LuaWidget Calendar = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(Calendar == null || Calendar.getType().intern() != "Calendar") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
																
							jm CalendarV = (jm)Calendar;
							com.solvavo.api.ui.t calendarController = CalendarV.mJ();		
							// The controller takes a zero-based month, so month 3 is passed as 2,
							// as in java.util.Calendar.
							calendarController.b(year, month-1, day);
							
							sd viewPicker = null;
							
							// Only ar and ck controllers get the gE()/bd(true) step. Other
							// controllers get just the date change.
							if(calendarController instanceof ar) {
								if((viewPicker = ((ar)calendarController).gE()) != null)
									viewPicker.bd(true);
							}
							else if(calendarController instanceof com.solvavo.api.ui.ck) {
								if((viewPicker = ((com.solvavo.api.ui.ck)calendarController).gE()) != null)
									viewPicker.bd(true);
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Passes markerIndex to f on the Map's automation view, which is cast to eh. No range check is
	 * made here.
	 */
	public static void selectMapMarker(final Object[] apiArgs, final int markerIndex){
		final LuaWidget Map = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(Map == null || Map.getType().intern() != "Map") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
																
							com.solvavo.api.ui.eh MapV = (com.solvavo.api.ui.eh)Map.getViewForAutomation();	
							MapV.f(markerIndex);
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}
	
	/**
	 * Taps the widget at x,y through ClickAtTask. The values are passed on unchanged.
	 */
	public static void clickAt(final Object[] apiArgs, final float x, final float y) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new ClickAtTask(widget, x, y));
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Double-taps at x,y through DoubleClickAtTask, using the same handshake as clickAt.
	 */
	public static void doubleClickAt(final Object[] apiArgs, final float x, final float y) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new DoubleClickAtTask(widget, x, y));
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	/**
	 * Closes the callout of the first pin whose stored coordinates equal lattitude and longitude.
	 * If the marker's info window is shown it is hidden; otherwise the dialog from ke() is
	 * dismissed.
	 */
	public static void dismissMapCallout(final Object[] apiArgs, final float lattitude, final float longitude){
		final LuaWidget MapView =  WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(MapView != null && MapView.getType().intern() == "Map") {
								int index;
								com.solvavo.api.ui.eh MapViewView = (com.solvavo.api.ui.eh)MapView.getViewForAutomation();
								ArrayList<ec.i> pins = MapViewView.jT();
								
								for(index = 0; index < pins.size(); index++) {
									ec.i pin = pins.get(index); 
									
									// The coordinates are compared with ==, with no tolerance, so
									// the caller must pass exactly the pin's stored values.
									if(pin.IL == lattitude && pin.IM == longitude){
										Marker marker = pin.jW();
										
										if(marker.isInfoWindowShown()) {
											marker.hideInfoWindow();
										}
										else {
											Dialog dialog = (Dialog)MapViewView.ke();
											
											// 208 is raised when the pin has neither a visible
											// info window nor a showing dialog.
											if(dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}
											else {
												lock.notify();
												throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");
											}
										}
										
										// Only the first matching pin is handled. Leaving the loop
										// here also keeps index below pins.size(), so the
										// not-found check below does not fire.
										break;
									}
								}
								
								// index reaches pins.size() only when no pin matched, including
								// when there are no pins at all.
								if(index == pins.size()) {
									lock.notify();
									throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
								}
								
								lock.notify();
							}
							else {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Sends the widget and the two values to SwipeAtTask unchanged, despite their coordinate-style
	 * names.
	 */
	public static void swipeAt(final Object[] apiArgs, final float lattitude, final float longitude) {
		final LuaWidget widget = WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new SwipeAtTask(widget, lattitude, longitude));
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Presses a button on the first dialog listed by ii.mf(). If no dialog is listed, it does
	 * nothing.
	 */
	public static void pressDialogButton(final int buttonID){
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							ArrayList<com.solvavo.api.ui.ac> activeDialogs = com.solvavo.api.ui.ii.mf();
							
							if(activeDialogs.size() > 0) {
								com.solvavo.api.ui.ac activeDialog  = (com.solvavo.api.ui.ac)com.solvavo.api.ui.ii.mf().get(0);
								
								// buttonID 0 presses the positive button when gl() is 2 and the
								// neutral button otherwise. 1 presses the negative button. Any
								// other value, such as 5, presses the neutral button.
								switch(buttonID) {
									case 0: if(activeDialog.gl() == 2) {
											activeDialog.tS.getButton(Dialog.BUTTON_POSITIVE).performClick();
										}
										else {
											activeDialog.tS.getButton(Dialog.BUTTON_NEUTRAL).performClick();
										}
										
										break;
									case 1: activeDialog.tS.getButton(Dialog.BUTTON_NEGATIVE).performClick();
										break;
									default:  activeDialog.tS.getButton(Dialog.BUTTON_NEUTRAL).performClick();
										break;
								}
							}
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Taps a Browser widget's KonyWeb view, passing percents[0] and percents[1] to
	 * SwipeDispatcher.sendTap as the two position values.
	 */
	public static void clickBrowserAt(final Object[] apiArgs, final float[] percents) {
		final LuaWidget webWidget =  WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(webWidget == null || webWidget.getType().intern() != "Browser") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
							
							KonyWeb browserView = (KonyWeb)webWidget.getViewForAutomation();
							SwipeDispatcher.sendTap(browserView, percents[0], percents[1]);
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		
	}

	/**
	 * Calls mM on a Camera widget after the type check. A non-Camera or unresolved path raises
	 * 208.
	 */
	public static void openCamera(final Object[] apiArgs) {
		final LuaWidget widget =  WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(widget == null || widget.getType().intern() != "Camera") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}
							
							jr cameraWidget = (jr)widget;
							cameraWidget.mM();
							
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	/**
	 * Calls mL on a Camera widget. The outcome is logged on each path.
	 */
	public static void captureCamera(final Object[] apiArgs) {
		
		final LuaWidget widget =  WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							if(widget == null || widget.getType().intern() != "Camera") {
								lock.notify();
								throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
							}

							jr cameraWidget = (jr)widget;
							cameraWidget.mL();
							
							lock.notify();
							// This log line runs before the block releases the lock, so it is
							// written before the caller's wait() can return.
							KonyApplication.getKonyLoggerInstance().log(1,"AutomationThread", "EXIT camera.capture ");
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			KonyApplication.getKonyLoggerInstance().log(1,"AutomationThread", "EXIT camera.capture via InterruptedException ");
			e.printStackTrace();
		} catch(Exception e) {
			KonyApplication.getKonyLoggerInstance().log(1,"AutomationThread", "EXIT camera.capture via Exception ");
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());			
		}
		
	}
	
	/**
	 * Resolves the path but discards the result, then posts a runnable that only notifies. The
	 * caller is therefore blocked until the main thread gets to run that runnable.
	 */
	public static void waitForIdle(final Object[] apiArgs){
		WidgetPathUtil.findWidget(apiArgs);
		
		try {
			synchronized(lock){
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							lock.notify();
						}
					}
				});
				
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
}
