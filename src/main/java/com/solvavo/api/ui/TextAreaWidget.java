/*
 * Implements a script-facing multi-line text input widget that keeps its properties in the
 * inherited key/value table and mirrors them onto a TextAreaView. The three-table constructor
 * copies the recognized keys from the attribute, layout and platform tables. getWidget builds the
 * view from that table while the widget is in the backup state, then switches it to the restore
 * state; after that, setTable hands each change to onPropertyChanged, and applyProperty applies a
 * single key to the view. When sensitive text is on, the text value is held in RawBytes buffers
 * rather than Strings, and cleanup clears them before releasing the view. User edits flow back
 * through a TextWatcher that updates the table, notifies a segment listener and posts script
 * callbacks as handler messages, as the focus and keyboard listeners also do.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import app.segment.WidgetEvent;
import app.segment.WidgetEventListener;
import automation.AutomationManager;

/**
 * The widget has two states. In KONY_WIDGET_BACKUP it holds only the property table, and in
 * KONY_WIDGET_RESTORE it has a live view. textAreaView is assigned in getWidget and set back to
 * null in cleanup, so every method that touches the view first checks widgetState.
 */
public final class TextAreaWidget extends LuaWidget {
   /**
    * The property key constants are compared by reference (==) after intern() on the incoming key.
    * This works because Java string literals are interned. The fields are not final, so assigning
    * a new, non-interned string to one would stop its == checks from matching.
    */
   public static String PROP_TEXT = "text";
   public static String PROP_MAX_TEXT_LENGTH = "maxTextLength";
   public static String PROP_TEXT_INPUT_MODE = "textInputMode";
   private static String PROP_PLACEHOLDER = "placeholder";
   public static String PROP_KEYBOARD_STYLE = "keyBoardStyle";
   public static String PROP_SECURE_TEXT_ENTRY = "secureTextEntry";
   public static String PROP_AUTO_CAPITALIZE = "autoCapitalize";
   private static String PROP_ON_DONE = "onDone";
   private static String PROP_ON_TEXT_CHANGE = "onTextChange";
   public static String PROP_NUMBER_OF_VISIBLE_LINES = "numberOfVisibleLines";
   private static String PROP_CONTENT_ALIGNMENT = "contentAlignment";
   private static String PROP_SET_IMPORTANT_FOR_AUTOFILL = "setImportantForAutofill";
   private static String PROP_AUTO_RESIZE = "autoResize";
   private static String PROP_PLACEHOLDER_SKIN = "placeholderSkin";
   private static String PROP_ON_BEGIN_EDITING = "onBeginEditing";
   private static String PROP_ON_END_EDITING = "onEndEditing";
   private static String PROP_AUTO_SUGGESTIONS = "autoSuggestions";
   private static String PROP_RESTRICT_CHARACTERS_SET = "restrictCharactersSet";
   private static String PROP_IS_SENSITIVE_TEXT = "isSensitiveText";
   private static String PROP_TEXT_CONTENT_TYPE = "textContentType";
   private static String PROP_TEXT_COPYABLE = "textCopyable";
   /**
    * The view that renders this widget. It exists only between getWidget and cleanup; outside that
    * window it is null.
    */
   private TextAreaView textAreaView = null;

   /**
    * The script function posted by textWatcher on each edit. While it is null, edits update the
    * table but post no message.
    */
   private Object onTextChangeCallback;
   /**
    * segDataListener and mSegUIWidgetDataChangeHolder are set together by
    * setWidgetInSegUIDataChageListener. textWatcher forwards edits only when both are non-null and
    * the parent is a flex container.
    */
   private WidgetEventListener segDataListener;
   private WidgetEvent mSegUIWidgetDataChangeHolder;
   /**
    * Set from the onDone key in applyProperty and getWidget. doneFocusChangeListener reads it when
    * focus is lost.
    */
   private Object onDoneCallback = null;
   private Object onBeginEditingCallback = null;
   private Object onEndEditingCallback = null;
   /**
    * The three tables passed to the main constructor. They are kept as given, before the null
    * platform table is replaced below.
    */
   private LuaTable attributes;
   private LuaTable layoutAttributes;
   private LuaTable platformAttributes;
   /**
    * Taken from isSensitiveText in the constructor and carried over by the copy constructor. It
    * decides whether text is stored as RawBytes and whether cleanup wipes the buffers.
    */
   private boolean isSecureText = false;
   /**
    * A buffer that is reused: setTable and textWatcher overwrite its content in place once it
    * exists, and cleanup clears it and sets it to null.
    */
   private RawBytes secureTextBytes;
   /**
    * A separate buffer for the text handed to the segment listener, created through the script VM.
    * It is filled and cleared independently of secureTextBytes.
    */
   private RawBytes segSecureTextBytes;
   /**
    * Keys for keyboard and back-key events. setTable caches their values in the matching fields
    * below.
    */
   private static String PROP_ON_KEYBOARD_WILL_APPEAR = "onKeyboardWillAppear";
   private static String PROP_ON_KEYBOARD_DID_APPEAR = "onKeyboardDidAppear";
   private static String PROP_ON_KEYBOARD_WILL_HIDE = "onKeyboardWillHide";
   private static String PROP_ON_KEYBOARD_DID_HIDE = "onKeyboardDidHide";
   private static String PROP_ON_BACK_KEY_PRESS = "onBackKeyPress";
   /**
    * If any of these five fields is non-null, keyboardEventListener is attached to the view; each
    * field is passed to raiseCallback for its own event.
    */
   private Object onKeyboardWillAppearCallback;
   private Object onKeyboardDidAppearCallback;
   private Object onKeyboardWillHideCallback;
   private Object onKeyboardDidHideCallback;
   private Object onBackKeyPressCallback;

   /**
    * Used by createClone. The list and map are placed in new containers, but the entries
    * themselves are shared with the source. Callbacks, the view and the secure buffers are not
    * carried over; createClone then calls copyProperties on the result.
    */
   private TextAreaWidget(TextAreaWidget source) {
      this.list = new Vector(source.list);
      this.map = new Hashtable(source.map);
      this.retainContentAlignment = source.retainContentAlignment;
      this.isSecureText = source.isSecureText;
   }

   /**
    * Builds the widget from a single table, with the text area defaults passed to the superclass.
    */
   public TextAreaWidget(LuaTable table) {
      super(table, WidgetDefaults.getTextAreaDefaults());
   }

   /**
    * The size passed to super is the total number of entries across the three tables; for example,
    * 5 attribute entries, 3 layout entries and 2 platform entries give 10. Null layout or platform
    * tables count as 0, but attributes must not be null, because its widget id is read further
    * down.
    */
   public TextAreaWidget(LuaTable attributes, LuaTable layoutAttributes, LuaTable platformAttributes) {
      super(0, (attributes != null ? attributes.map.size() : 0)
            + (layoutAttributes != null ? layoutAttributes.map.size() : 0)
            + (platformAttributes != null ? platformAttributes.map.size() : 0), 1.0F, true);
      this.attributes = attributes;
      this.layoutAttributes = layoutAttributes;
      this.platformAttributes = platformAttributes;
      Object value;
      // Platform keys are copied only when present. LuaNil.nil is the marker for a missing key
      // throughout this class.
      if (platformAttributes != null) {
         if ((value = platformAttributes.getTable(PROP_PLACEHOLDER_SKIN)) != LuaNil.nil) {
            super.setTable(PROP_PLACEHOLDER_SKIN, value);
         }

         if ((value = platformAttributes.getTable(PROP_ON_BEGIN_EDITING)) != LuaNil.nil) {
            super.setTable(PROP_ON_BEGIN_EDITING, value);
         }

         if ((value = platformAttributes.getTable(PROP_ON_END_EDITING)) != LuaNil.nil) {
            super.setTable(PROP_ON_END_EDITING, value);
         }

         if ((value = platformAttributes.getTable(PROP_AUTO_SUGGESTIONS)) != LuaNil.nil) {
            super.setTable(PROP_AUTO_SUGGESTIONS, value);
         }

         if ((value = platformAttributes.getTable(PROP_ON_KEYBOARD_DID_HIDE)) != LuaNil.nil) {
            super.setTable(PROP_ON_KEYBOARD_DID_HIDE, value);
         }

         if ((value = platformAttributes.getTable(PROP_ON_KEYBOARD_WILL_HIDE)) != LuaNil.nil) {
            super.setTable(PROP_ON_KEYBOARD_WILL_HIDE, value);
         }

         if ((value = platformAttributes.getTable(PROP_ON_KEYBOARD_DID_APPEAR)) != LuaNil.nil) {
            super.setTable(PROP_ON_KEYBOARD_DID_APPEAR, value);
         }

         if ((value = platformAttributes.getTable(PROP_ON_KEYBOARD_WILL_APPEAR)) != LuaNil.nil) {
            super.setTable(PROP_ON_KEYBOARD_WILL_APPEAR, value);
         }

         if ((value = platformAttributes.getTable(PROP_ON_BACK_KEY_PRESS)) != LuaNil.nil) {
            super.setTable(PROP_ON_BACK_KEY_PRESS, value);
         }

         if ((value = platformAttributes.getTable(PROP_TEXT_CONTENT_TYPE)) != LuaNil.nil) {
            super.setTable(PROP_TEXT_CONTENT_TYPE, value);
         }

         if ((value = platformAttributes.getTable(PROP_TEXT_COPYABLE)) != LuaNil.nil) {
            super.setTable(PROP_TEXT_COPYABLE, value);
         }
      } else {
         // A null platform table is replaced with an empty one, so init and the platform-specific
         // entry below always receive a table.
         platformAttributes = new LuaTable(0, 0);
      }

      // The widget id is stored before init runs.
      super.setTable(LuaWidget.ATTR_WIDGET_ID, attributes.getTable(ATTR_WIDGET_ID));
      super.init(attributes, layoutAttributes, platformAttributes);
      if ((value = attributes.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
         super.setTable(ATTR_WIDGET_SKIN, value);
      }

      if ((value = attributes.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
         super.setTable(ATTR_WIDGET_FOCUS_SKIN, value);
      }

      if ((value = attributes.getTable(PROP_TEXT)) != LuaNil.nil) {
         super.setTable(PROP_TEXT, value);
      }

      if ((value = attributes.getTable(PROP_MAX_TEXT_LENGTH)) != LuaNil.nil) {
         super.setTable(PROP_MAX_TEXT_LENGTH, value);
      }

      // If no input mode is given, the default is "A", which setTextInputMode maps to input mode
      // 2.
      if ((value = attributes.getTable(PROP_TEXT_INPUT_MODE)) != LuaNil.nil) {
         super.setTable(PROP_TEXT_INPUT_MODE, value);
      } else {
         super.setTable(PROP_TEXT_INPUT_MODE, "A");
      }

      if ((value = attributes.getTable(PROP_KEYBOARD_STYLE)) != LuaNil.nil) {
         super.setTable(PROP_KEYBOARD_STYLE, value);
      }

      // The widget is visible by default when isVisible is absent.
      if ((value = attributes.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
         super.setTable(ATTR_WIDGET_ISVISIBLE, value);
      } else {
         super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
      }

      if ((value = attributes.getTable(PROP_SECURE_TEXT_ENTRY)) != LuaNil.nil) {
         super.setTable(PROP_SECURE_TEXT_ENTRY, value);
      }

      if ((value = attributes.getTable(PROP_ON_DONE)) != LuaNil.nil) {
         super.setTable(PROP_ON_DONE, value);
      }

      if ((value = attributes.getTable(PROP_ON_TEXT_CHANGE)) != LuaNil.nil) {
         super.setTable(PROP_ON_TEXT_CHANGE, value);
      }

      if ((value = attributes.getTable(PROP_NUMBER_OF_VISIBLE_LINES)) != LuaNil.nil) {
         super.setTable(PROP_NUMBER_OF_VISIBLE_LINES, value);
      }

      if ((value = attributes.getTable(PROP_AUTO_RESIZE)) != LuaNil.nil) {
         super.setTable(PROP_AUTO_RESIZE, value);
      }

      if ((value = attributes.getTable(PROP_AUTO_CAPITALIZE)) != LuaNil.nil) {
         super.setTable(PROP_AUTO_CAPITALIZE, value);
      }

      if ((value = attributes.getTable(PROP_PLACEHOLDER)) != LuaNil.nil) {
         super.setTable(PROP_PLACEHOLDER, value);
      }

      if ((value = attributes.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
         super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
      }

      if ((value = attributes.getTable("shadowDepth")) != LuaNil.nil) {
         super.setTable("shadowDepth", value);
      }

      if ((value = attributes.getTable("shadowType")) != LuaNil.nil) {
         super.setTable("shadowType", value);
      }

      if ((value = attributes.getTable(PROP_RESTRICT_CHARACTERS_SET)) != LuaNil.nil) {
         super.setTable(PROP_RESTRICT_CHARACTERS_SET, value);
      }

      if ((value = attributes.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
         super.setTable(ATTR_WIDGET_ENABLE, value);
      }

      // The converted value is cast to Boolean, so any non-null result of convertValue must be a
      // Boolean here. A null result leaves isSecureText false.
      if ((value = attributes.getTable(PROP_IS_SENSITIVE_TEXT)) != LuaNil.nil) {
         super.setTable(PROP_IS_SENSITIVE_TEXT, value);
         Object sensitive;
         if ((sensitive = CommonUtil.convertValue(value, 0)) != null) {
            this.isSecureText = (Boolean)sensitive;
         }

         // The text was already stored as a String above. Because that store used super.setTable,
         // the secure conversion in this class's setTable did not run, so it is done here,
         // replacing the stored String with a RawBytes built from its characters. This only
         // happens when isSensitiveText is present.
         Object text = attributes.getTable(PROP_TEXT);
         if (this.isSecureText && text instanceof String) {
            char[] chars = ((String)text).toCharArray();
            // These are the same constructor arguments that setTable and textWatcher use when they
            // create the buffer.
            this.secureTextBytes = new RawBytes(chars, 1007, 0L);
            super.setTable(PROP_TEXT, this.secureTextBytes);
         }
      }

      if ((value = attributes.getTable(PROP_SET_IMPORTANT_FOR_AUTOFILL)) != LuaNil.nil) {
         super.setTable(PROP_SET_IMPORTANT_FOR_AUTOFILL, value);
      }

      // Layout keys are copied only when the layout table exists and the key is present.
      if (layoutAttributes != null) {
         if ((value = layoutAttributes.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ALIGNMENT, value);
         }

         if ((value = layoutAttributes.getTable(PROP_CONTENT_ALIGNMENT)) != LuaNil.nil) {
            super.setTable(PROP_CONTENT_ALIGNMENT, value);
         }

         if ((value = layoutAttributes.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_PADDING, value);
         }

         if ((value = layoutAttributes.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_MARGIN, value);
         }

         if ((value = layoutAttributes.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
         }

         if ((value = layoutAttributes.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, value);
         }

         if ((value = layoutAttributes.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, value);
         }

         if ((value = layoutAttributes.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_HEXPAND, value);
         }
      }

      // By this point platformAttributes is never null, because a null table was replaced above.
      if (platformAttributes != null) {
         super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, platformAttributes);
      }

   }

   /**
    * For text stored as RawBytes, the caller receives a script-side RawBytes object built from the
    * content of copy() of the stored buffer, not the buffer itself. All other keys return the raw
    * stored value. The key must be a String, or the cast fails.
    */
   @Override
   public final Object getTable(Object key) {
      String name;
      if ((name = ((String)key).intern()) == PROP_TEXT) {
         Object value;
         if ((value = super.getTable(name)) instanceof RawBytes) {
            RawBytes bytes = ((RawBytes)value).copy();
            value = KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{bytes.getContent()});
         }

         return value;
      } else {
         return super.getTable(name);
      }
   }

   /**
    * Resolves placeholderSkin from the table, treating nil as no skin, and passes it to
    * setPlaceholderText together with the placeholder text.
    */
   private void refreshPlaceholder(Object placeholder) {
      Skin placeholderSkin = null;
      Object skinValue;
      if ((skinValue = super.getTable(PROP_PLACEHOLDER_SKIN)) != LuaNil.nil) {
         placeholderSkin = ThemeManager.resolveThemeProperties(skinValue);
      }

      this.setPlaceholderText(placeholder, placeholderSkin);
   }

   /**
    * Without a widget skin, a fresh Skin supplies the default font size and color. A
    * placeholder skin, when given, overrides both.
    */
   private void setPlaceholderText(Object placeholder, Skin placeholderSkin) {
      Skin skin;
      if ((skin = super.getSkin()) == null) {
         skin = new Skin();
      }

      float fontSize = skin.getTextSize();
      int fontColor = skin.getTextColor();
      if (placeholderSkin != null) {
         this.textAreaView.setPlaceholderSkin(placeholderSkin);
         fontSize = placeholderSkin.getTextSize();
         fontColor = placeholderSkin.getTextColor();
      } else {
         this.textAreaView.setPlaceholderSkin((Skin)null);
      }

      this.textAreaView.setPlaceholderColor(fontColor);
      // When KonyMain.platformVersion is below 8200, only the text is passed; otherwise fontSize
      // is passed as well. placeholder must be non-null, because toString is called on it.
      if (KonyMain.platformVersion < 8200) {
         this.textAreaView.setPlaceholder(placeholder.toString());
      } else {
         this.textAreaView.setPlaceholderWithSize(placeholder.toString(), fontSize);
      }

   }

   /**
    * For text, a RawBytes value is copied first, and then the RawBytes currently stored is
    * cleared, so the stored buffer is replaced rather than shared. When sensitive text is on, a
    * String value is moved into secureTextBytes, reusing it if it exists. Every key is stored, and
    * the change reaches the view only in the restore state.
    */
   @Override
   public final void setTable(Object key, Object value) {
      String name;
      if ((name = ((String)key).intern()) == PROP_TEXT) {
         if (value instanceof RawBytes) {
            value = ((RawBytes)value).copy();
            Object previous;
            if ((previous = super.getTable(PROP_TEXT)) instanceof RawBytes) {
               ((RawBytes)previous).clear();
            }
         } else if (this.isSecureText && value instanceof String) {
            char[] chars = ((String)value).toCharArray();
            // copyChars writes the new characters into the existing buffer, so the same RawBytes
            // object stays stored across updates.
            if (this.secureTextBytes != null) {
               SecureTextUtil.copyChars(this.secureTextBytes, chars);
            } else {
               this.secureTextBytes = new RawBytes(chars, 1007, 0L);
            }

            value = this.secureTextBytes;
         }
      } else if (name == PROP_ON_KEYBOARD_DID_HIDE) {
         this.onKeyboardDidHideCallback = value;
      } else if (name == PROP_ON_KEYBOARD_WILL_HIDE) {
         this.onKeyboardWillHideCallback = value;
      } else if (name == PROP_ON_KEYBOARD_DID_APPEAR) {
         this.onKeyboardDidAppearCallback = value;
      } else if (name == PROP_ON_KEYBOARD_WILL_APPEAR) {
         this.onKeyboardWillAppearCallback = value;
      } else if (name == PROP_ON_BACK_KEY_PRESS) {
         this.onBackKeyPressCallback = value;
      }

      super.setTable(key, value);
      // In the backup state the value is only recorded; getWidget applies it when the view is
      // built.
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.onPropertyChanged(key, value);
      }

   }

   /**
    * Applies one key to the live view through a single chain of name checks. A key that matches no
    * branch falls through to super.applyProperty. It returns at once in the backup state, where
    * textAreaView may be null.
    */
   @Override
   protected final void applyProperty(Object key, Object value) {
      if (super.widgetState == KONY_WIDGET_BACKUP) {
         return;
      }
      String name;
      // A visibility change is applied here and then continues through the chain without
      // returning. Since no later branch handles isVisible, it also reaches super.applyProperty.
      if ((name = ((String)key).intern()) == ATTR_WIDGET_ISVISIBLE && value != null && value != LuaNil.nil) {
         boolean visible = (Boolean)value;
         this.textAreaView.setWidgetVisibility(this.toVisibility(visible));
      }

      // textWatcher is detached before the view's text is written and reattached afterwards.
      // keyboardListener is cleared and then restored only if a keyboard callback is set.
      if (name == PROP_TEXT) {
         this.textAreaView.removeTextWatcher(this.textWatcher);
         this.textAreaView.keyboardListener = null;
         if (value instanceof RawBytes) {
            // Secure text goes to the view as a char sequence and never becomes a String; the
            // method returns here.
            if (this.isSecureText) {
               CharSequence secureText = SecureTextUtil.toCharSequence((RawBytes)value);
               this.textAreaView.setSecureText(secureText);
               this.textAreaView.addTextWatcher(this.textWatcher);
               if (this.onKeyboardWillAppearCallback != null || this.onKeyboardDidAppearCallback != null || this.onKeyboardWillHideCallback != null || this.onKeyboardDidHideCallback != null || this.onBackKeyPressCallback != null) {
                  this.textAreaView.keyboardListener = this.keyboardEventListener;
               }
               return;
            }

            // When sensitive text is off, a RawBytes value is turned into a plain String before it
            // is shown.
            value = SecureTextUtil.toPlainString((RawBytes)value);
         }

         // nil or null clears the view by writing an empty string.
         if (value == LuaNil.nil || value == null) {
            value = "";
         }

         if (value instanceof String) {
            this.textAreaView.setTextValue((String)value);
         } else {
            this.textAreaView.setTextValue(value.toString());
         }

         this.textAreaView.addTextWatcher(this.textWatcher);
         if (this.onKeyboardWillAppearCallback != null || this.onKeyboardDidAppearCallback != null || this.onKeyboardWillHideCallback != null || this.onKeyboardDidHideCallback != null || this.onBackKeyPressCallback != null) {
            this.textAreaView.keyboardListener = this.keyboardEventListener;
            return;
         }
      } else {
         // The value must be a Double; for example, 200.0 becomes a limit of 200 characters.
         if (name == PROP_MAX_TEXT_LENGTH) {
            this.textAreaView.setMaxTextLength(((Double)value).intValue());
            return;
         }

         // A nil skin applies no skin. A value that does not resolve to a Skin leaves the current
         // skin unchanged.
         if (name == ATTR_WIDGET_SKIN) {
            if (value != null && value != LuaNil.nil) {
               Skin skin;
               if ((skin = ThemeManager.resolveThemeProperties(value)) != null) {
                  this.applySkin(skin);
               }

               return;
            }

            this.applySkin(null);
            return;
         }

         if (name == ATTR_WIDGET_FOCUS_SKIN) {
            if (value != null && value != LuaNil.nil) {
               Skin skin;
               if ((skin = ThemeManager.resolveThemeProperties(value)) != null) {
                  this.applyFocusSkin(skin);
               }

               return;
            }

            this.applyFocusSkin(null);
            return;
         }

         // A nil placeholder matches this branch but does nothing, and it is not passed to the
         // superclass.
         if (name == PROP_PLACEHOLDER) {
            if (value != null && value != LuaNil.nil) {
               this.refreshPlaceholder(value);
               return;
            }
         } else {
            // The stored placeholder text is reapplied with the new skin, using an empty string
            // when no placeholder exists. A nil skin value means no placeholder skin.
            if (name == PROP_PLACEHOLDER_SKIN) {
               Object placeholder;
               if ((placeholder = super.getTable(PROP_PLACEHOLDER)) == LuaNil.nil) {
                  placeholder = "";
               }

               Skin placeholderSkin = null;
               if (value != null && value != LuaNil.nil) {
                  placeholderSkin = ThemeManager.resolveThemeProperties(value);
               }

               this.textAreaView.setPlaceholderSkin(placeholderSkin);
               this.setPlaceholderText(placeholder, placeholderSkin);
               return;
            }

            // A nil input mode, alignment or weight value makes no change.
            if (name == PROP_TEXT_INPUT_MODE) {
               if (value != null && value != LuaNil.nil) {
                  this.setTextInputMode(value);
                  return;
               }
            } else if (name == ATTR_WIDGET_ALIGNMENT) {
               if (value != null && value != LuaNil.nil) {
                  this.applyContentAlignment(value);
                  return;
               }
            } else if (name == ATTR_WIDGET_CONTAINER_WEIGHT) {
               // The weight is applied only after setWeight has set weightEnabled.
               if (value != null && value != LuaNil.nil && super.weightEnabled) {
                  this.setWeight();
                  this.textAreaView.refreshLayout();
                  return;
               }
            } else if (name == PROP_KEYBOARD_STYLE) {
               if (value != null && value != LuaNil.nil) {
                  int keyboardStyle = ((Double)value).intValue();
                  this.textAreaView.setKeyboardStyle(keyboardStyle);
                  return;
               }
            } else if (name == PROP_AUTO_CAPITALIZE) {
               if (value != null && value != LuaNil.nil) {
                  int autoCapitalize = ((Double)value).intValue();
                  this.textAreaView.setAutoCapitalize(autoCapitalize);
                  return;
               }
            } else if (name == PROP_ON_DONE) {
               if (value != null && value != LuaNil.nil) {
                  this.onDoneCallback = value;
                  this.textAreaView.setOnFocusChangeListener(this.doneFocusChangeListener);
                  return;
               }
            } else if (name == PROP_ON_BEGIN_EDITING && value != LuaNil.nil) {
               if (value != null && value != LuaNil.nil) {
                  this.onBeginEditingCallback = value;
                  if (this.textAreaView.getOnFocusChangeListener() == null) {
                     this.textAreaView.setOnFocusChangeListener(this.editingFocusChangeListener);
                  }

                  return;
               }
            } else if (name == PROP_ON_END_EDITING && value != LuaNil.nil) {
               if (value != null && value != LuaNil.nil) {
                  this.onEndEditingCallback = value;
                  if (this.textAreaView.getOnFocusChangeListener() == null) {
                     this.textAreaView.setOnFocusChangeListener(this.editingFocusChangeListener);
                  }

                  return;
               }
            } else if (name == PROP_ON_TEXT_CHANGE) {
               if (value != null && value != LuaNil.nil) {
                  this.onTextChangeCallback = value;
                  return;
               }
            } else {
               // Margins are converted to pixels relative to the parent widget, and then the
               // layout is refreshed.
               if (name == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
                  this.textAreaView.setMarginValues(this.convertMarginsToPixels(value, super.parentWidget));
                  this.textAreaView.refreshLayout();
                  return;
               }

               // Under a flex parent, a flex layout is requested unless one is already in
               // progress; in every other case the layout is refreshed.
               if (name == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
                  this.textAreaView.setPaddingValues(this.convertPaddingToPixels(value, super.parentWidget));
                  if (this.isParentTypeFlex() && !this.textAreaView.isLayoutInProgress()) {
                     this.textAreaView.requestFlexLayout();
                     return;
                  }

                  this.textAreaView.refreshLayout();
                  return;
               }

               // Values 1 to 9 map to a 3 by 3 grid, reading rows top, center, bottom and columns
               // left, center, right. For example, 6 gives CENTER_VERTICAL with RIGHT. Any other
               // number centers the content.
               if (name == PROP_CONTENT_ALIGNMENT && value != LuaNil.nil) {
                  switch(((Double)value).intValue()) {
                  case 1:
                     this.textAreaView.setContentGravity(Gravity.TOP | Gravity.LEFT);
                     break;
                  case 2:
                     this.textAreaView.setContentGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                     break;
                  case 3:
                     this.textAreaView.setContentGravity(Gravity.TOP | Gravity.RIGHT);
                     break;
                  case 4:
                     this.textAreaView.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                     break;
                  case 5:
                     this.textAreaView.setContentGravity(Gravity.CENTER);
                     break;
                  case 6:
                     this.textAreaView.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                     break;
                  case 7:
                     this.textAreaView.setContentGravity(Gravity.BOTTOM | Gravity.LEFT);
                     break;
                  case 8:
                     this.textAreaView.setContentGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                     break;
                  case 9:
                     this.textAreaView.setContentGravity(Gravity.BOTTOM | Gravity.RIGHT);
                     break;
                  default:
                     this.textAreaView.setContentGravity(Gravity.CENTER);
                     return;
                  }
               } else if (name == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
                  if (value != null && value instanceof LuaTable) {
                     String accessibilityText = this.getAccessibilityText((LuaTable)value, this.textAreaView.getTextValue());
                     this.textAreaView.setAccessibilityText(accessibilityText);
                     return;
                  }

                  if (value == null || value == LuaNil.nil) {
                     this.textAreaView.setAccessibilityText("");
                     return;
                  }
               } else {
                  if (name == PROP_AUTO_SUGGESTIONS && value != LuaNil.nil) {
                     this.textAreaView.setAutoSuggestions((Boolean)value);
                     return;
                  }

                  // nil, null or the empty literal removes the character restriction; any other
                  // value must be a String.
                  if (name == PROP_RESTRICT_CHARACTERS_SET) {
                     if (value != null && value != LuaNil.nil && value != "") {
                        this.textAreaView.setRestrictedCharacters((String)value);
                        return;
                     }

                     this.textAreaView.setRestrictedCharacters((String)null);
                     return;
                  }

                  if (name == PROP_TEXT_CONTENT_TYPE) {
                     this.setTextContentType(value);
                     return;
                  }

                  if (name == PROP_SET_IMPORTANT_FOR_AUTOFILL) {
                     this.setAutofillHint(value);
                     return;
                  }

                  // For the five keyboard keys, the listener is attached only if some callback is
                  // set. These keys are never passed to the superclass.
                  if (name != PROP_ON_KEYBOARD_DID_HIDE && name != PROP_ON_KEYBOARD_WILL_HIDE && name != PROP_ON_KEYBOARD_DID_APPEAR && name != PROP_ON_KEYBOARD_WILL_APPEAR && name != PROP_ON_BACK_KEY_PRESS) {
                     if (name == PROP_AUTO_RESIZE) {
                        // autoResize falls back to false when it cannot be converted.
                        boolean autoResize = (Boolean)CommonUtil.convertWithFallback(value, 0, Boolean.FALSE);
                        this.textAreaView.setAutoResize(autoResize);
                        return;
                     }

                     if (name == PROP_NUMBER_OF_VISIBLE_LINES) {
                        // 4.0 is the fallback given to convertWithFallback, so a value that cannot
                        // be converted shows 4 lines.
                        int visibleLines = ((Double)CommonUtil.convertWithFallback(value, 1, 4.0D)).intValue();
                        this.textAreaView.setVisibleLines(visibleLines);
                        return;
                     }

                     if (name == PROP_TEXT_COPYABLE) {
                        // Text stays copyable unless the value converts to false.
                        boolean copyable = (Boolean)CommonUtil.convertWithFallback(value, 0, Boolean.TRUE);
                        this.textAreaView.setTextCopyable(copyable);
                        return;
                     }

                     super.applyProperty(name, value);
                  } else if (this.onKeyboardWillAppearCallback != null || this.onKeyboardDidAppearCallback != null || this.onKeyboardWillHideCallback != null || this.onKeyboardDidHideCallback != null || this.onBackKeyPressCallback != null) {
                     this.textAreaView.keyboardListener = this.keyboardEventListener;
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns the cached widgetView if there is one. The view is built from the stored table only
    * in the backup state. The order matters: widgetState is switched to restore before setEnabled
    * and setWeight, because both of them touch the view only in the restore state.
    */
   public final View getWidget() {
      if (super.widgetView != null) {
         return super.widgetView;
      }

      if (super.widgetState == KONY_WIDGET_BACKUP) {
         // The view is created with the current activity context and initialized before any
         // property is applied.
         this.textAreaView = new TextAreaView(KonyMain.getActContext(), 0);
         this.textAreaView.initialize();
         Skin skin;
         if ((skin = super.getSkin()) != null) {
            this.textAreaView.setSkin(skin);
         } else {
            this.textAreaView.setSkin((Skin)null);
         }

         Object focusStateProperties;
         // When focus-state overrides exist, they are applied to a clone of the focus skin. The
         // clone is used if the overrides changed it or a base focus skin was found.
         if ((focusStateProperties = super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES)) instanceof LuaTable) {
            Skin focusSkin = ThemeManager.resolveThemeProperties(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
            Skin clonedSkin = super.getClonedSkin(focusSkin);
            if (ThemeManager.applySkinProperties(clonedSkin, (LuaTable)focusStateProperties) || focusSkin != null) {
               this.textAreaView.setFocusSkin(clonedSkin);
            }
         } else {
            Object focusSkinValue;
            Skin focusSkin;
            if ((focusSkinValue = super.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil && (focusSkin = ThemeManager.resolveThemeProperties(focusSkinValue)) != null) {
               this.textAreaView.setFocusSkin(focusSkin);
            }
         }

         Object value;
         if ((value = super.getTable(PROP_TEXT_COPYABLE)) != LuaNil.nil) {
            boolean copyable = (Boolean)CommonUtil.convertWithFallback(value, 0, Boolean.TRUE);
            this.textAreaView.setTextCopyable(copyable);
         }

         // Stored text may be a String, a RawBytes (shown as a secure char sequence or as a plain
         // string, depending on isSecureText) or another object, which is shown through toString.
         if ((value = super.getTable(PROP_TEXT)) != LuaNil.nil) {
            if (value instanceof String) {
               this.textAreaView.setTextValue((String)value);
            } else if (value instanceof RawBytes) {
               if (this.isSecureText) {
                  this.textAreaView.setSecureText(SecureTextUtil.toCharSequence((RawBytes)value));
               } else {
                  this.textAreaView.setTextValue(SecureTextUtil.toPlainString((RawBytes)value));
               }
            } else {
               this.textAreaView.setTextValue(value.toString());
            }
         }

         if ((value = super.getTable(PROP_MAX_TEXT_LENGTH)) != LuaNil.nil) {
            this.textAreaView.setMaxTextLength(((Double)value).intValue());
         }

         if ((value = super.getTable(PROP_TEXT_INPUT_MODE)) != LuaNil.nil) {
            this.setTextInputMode(value);
         }

         if ((value = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            boolean visible = (Boolean)value;
            this.textAreaView.setWidgetVisibility(this.toVisibility(visible));
         }

         // hExpand counts only when the container weight is above 0; for example, weight 0 with
         // hExpand true leaves the view unexpanded. vExpand has no such condition.
         int weight = 0;
         if ((value = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
            weight = ((Double)value).intValue();
         }

         if (weight > 0 && (value = super.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil && (Boolean)value) {
            this.textAreaView.setHExpand(true);
         }

         if ((value = super.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil && (Boolean)value) {
            this.textAreaView.setVExpand(true);
         }

         if ((value = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            this.applyContentAlignment(value);
         }

         if ((value = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            this.textAreaView.setMarginValues(this.convertMarginsToPixels(value, super.parentWidget));
         }

         if ((value = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            this.textAreaView.setPaddingValues(this.convertPaddingToPixels(value, super.parentWidget));
         }

         if ((value = super.getTable(PROP_PLACEHOLDER)) != LuaNil.nil) {
            this.refreshPlaceholder(value);
         }

         if ((value = super.getTable(PROP_ON_DONE)) != LuaNil.nil) {
            this.onDoneCallback = value;
            this.textAreaView.setOnFocusChangeListener(this.doneFocusChangeListener);
         }

         if ((value = super.getTable(PROP_KEYBOARD_STYLE)) != LuaNil.nil) {
            int keyboardStyle = ((Double)value).intValue();
            this.textAreaView.setKeyboardStyle(keyboardStyle);
         }

         if ((value = super.getTable(PROP_AUTO_CAPITALIZE)) != LuaNil.nil) {
            int autoCapitalize = ((Double)value).intValue();
            this.textAreaView.setAutoCapitalize(autoCapitalize);
         }

         if ((value = super.getTable(PROP_AUTO_SUGGESTIONS)) != LuaNil.nil) {
            this.textAreaView.setAutoSuggestions((Boolean)value);
         }

         // Because this runs after textInputMode has been applied, a true secureTextEntry
         // overrides it with "P", which is input mode 0.
         if ((value = super.getTable(PROP_SECURE_TEXT_ENTRY)) != LuaNil.nil && (Boolean)value) {
            this.setTextInputMode("P");
         }

         if ((value = super.getTable(PROP_ON_TEXT_CHANGE)) != LuaNil.nil) {
            this.onTextChangeCallback = value;
         }

         if ((value = super.getTable(PROP_NUMBER_OF_VISIBLE_LINES)) != LuaNil.nil) {
            int visibleLines = ((Double)CommonUtil.convertWithFallback(value, 1, 4.0D)).intValue();
            this.textAreaView.setVisibleLines(visibleLines);
         }

         if ((value = super.getTable(PROP_CONTENT_ALIGNMENT)) != LuaNil.nil) {
            // The alignment is first passed through swapContentAlignmentForRTL, and then mapped on
            // the same 1 to 9 grid as in applyProperty.
            switch(super.swapContentAlignmentForRTL(((Double)value).intValue())) {
            case 1:
               this.textAreaView.setContentGravity(Gravity.TOP | Gravity.LEFT);
               break;
            case 2:
               this.textAreaView.setContentGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
               break;
            case 3:
               this.textAreaView.setContentGravity(Gravity.TOP | Gravity.RIGHT);
               break;
            case 4:
               this.textAreaView.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
               break;
            case 5:
               this.textAreaView.setContentGravity(Gravity.CENTER);
               break;
            case 6:
               this.textAreaView.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
               break;
            case 7:
               this.textAreaView.setContentGravity(Gravity.BOTTOM | Gravity.LEFT);
               break;
            case 8:
               this.textAreaView.setContentGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
               break;
            case 9:
               this.textAreaView.setContentGravity(Gravity.BOTTOM | Gravity.RIGHT);
               break;
            default:
               this.textAreaView.setContentGravity(Gravity.CENTER);
            }
         }

         // Begin and end editing install their listener only if no focus listener exists. Since
         // onDone was applied earlier and installs its own listener, it takes the slot first.
         if ((value = super.getTable(PROP_ON_BEGIN_EDITING)) != LuaNil.nil) {
            this.onBeginEditingCallback = value;
         }

         if ((value = super.getTable(PROP_ON_END_EDITING)) != LuaNil.nil) {
            this.onEndEditingCallback = value;
         }

         if ((this.onBeginEditingCallback != null && this.onBeginEditingCallback != LuaNil.nil || this.onEndEditingCallback != null && this.onEndEditingCallback != LuaNil.nil) && this.textAreaView.getOnFocusChangeListener() == null) {
            this.textAreaView.setOnFocusChangeListener(this.editingFocusChangeListener);
         }

         if ((value = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil && value instanceof LuaTable) {
            this.textAreaView.setAccessibilityText(this.getAccessibilityText((LuaTable)value, this.textAreaView.getTextValue()));
         }

         if ((value = super.getTable(PROP_RESTRICT_CHARACTERS_SET)) != LuaNil.nil) {
            this.textAreaView.setRestrictedCharacters((String)value);
         }

         if ((value = super.getTable(PROP_TEXT_CONTENT_TYPE)) != LuaNil.nil) {
            this.setTextContentType(value);
         }

         if ((value = super.getTable(PROP_SET_IMPORTANT_FOR_AUTOFILL)) != LuaNil.nil) {
            this.setAutofillHint(value);
         }

         if ((value = super.getTable(PROP_AUTO_RESIZE)) != LuaNil.nil) {
            boolean autoResize = (Boolean)CommonUtil.convertWithFallback(value, 0, Boolean.FALSE);
            this.textAreaView.setAutoResize(autoResize);
         }

         boolean debugEnabled = KonyMain.DEBUG;
         // textWatcher is attached only after all the text writes above, and widgetState then
         // becomes restore, so later setTable calls reach onPropertyChanged.
         this.textAreaView.addTextWatcher(this.textWatcher);
         super.widgetState = KONY_WIDGET_RESTORE;
         if ((value = super.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            this.setEnabled((Boolean)value);
         }

         if (super.weightEnabled) {
            this.setWeight();
         }

         // The widget events are wired, and when automation recording is on, the widget id is set
         // on the inner view.
         super.setWidgetEvents();
         if (KonyMain.automationRecording) {
            super.setWidgetID(this.textAreaView.getInnerView());
         }

         // The keyboard callbacks are reloaded from the table, and the listener is attached if any
         // of them is set.
         if ((value = super.getTable(PROP_ON_KEYBOARD_DID_HIDE)) != LuaNil.nil) {
            this.onKeyboardDidHideCallback = value;
         }

         if ((value = super.getTable(PROP_ON_KEYBOARD_WILL_HIDE)) != LuaNil.nil) {
            this.onKeyboardWillHideCallback = value;
         }

         if ((value = super.getTable(PROP_ON_KEYBOARD_DID_APPEAR)) != LuaNil.nil) {
            this.onKeyboardDidAppearCallback = value;
         }

         if ((value = super.getTable(PROP_ON_KEYBOARD_WILL_APPEAR)) != LuaNil.nil) {
            this.onKeyboardWillAppearCallback = value;
         }

         if ((value = super.getTable(PROP_ON_BACK_KEY_PRESS)) != LuaNil.nil) {
            this.onBackKeyPressCallback = value;
         }

         if (this.onKeyboardWillAppearCallback != null || this.onKeyboardDidAppearCallback != null || this.onKeyboardWillHideCallback != null || this.onKeyboardDidHideCallback != null || this.onBackKeyPressCallback != null) {
            this.textAreaView.keyboardListener = this.keyboardEventListener;
         }
      }

      // Under a flex parent, widgetView is the inner view and the flex layout is applied to it.
      // Otherwise the TextAreaView itself becomes widgetView. The method returns the cached
      // widgetView on every later call.
      if (this.isParentTypeFlex()) {
         this.textAreaView.prepareForFlexLayout();
         super.widgetView = this.textAreaView.getInnerView();
         this.applyFlexLayout();
      } else {
         this.textAreaView.prepareForBoxLayout();
         super.widgetView = this.textAreaView;
      }

      return super.widgetView;
   }

   /**
    * Maps the numeric mode to a value for updateImportantForAutofill: 0 gives 0, 1 gives 2, 2
    * gives 8, 3 gives 1 and 4 gives 4. Any other number, or a value that does not convert, gives
    * 0; for example, 3.0 gives 1.
    */
   private void setAutofillHint(Object value) {
      Object mode;
      if ((mode = CommonUtil.convertValue(value, 1)) != null) {
         switch(((Double)mode).intValue()) {
         case 0:
            this.textAreaView.updateImportantForAutofill(0);
            return;
         case 1:
            this.textAreaView.updateImportantForAutofill(2);
            return;
         case 2:
            this.textAreaView.updateImportantForAutofill(8);
            return;
         case 3:
            this.textAreaView.updateImportantForAutofill(1);
            return;
         case 4:
            this.textAreaView.updateImportantForAutofill(4);
            return;
         default:
            this.textAreaView.updateImportantForAutofill(0);
            return;
         }
      } else {
         this.textAreaView.updateImportantForAutofill(0);
      }
   }

   /**
    * Only content type 4 is acted on, and only when the hint constants class can be loaded. Every
    * other value, including the fallback -1 for a value that cannot be converted, sets importance
    * 2 and logs that the property is disabled.
    */
   private void setTextContentType(Object value) {
      int contentType = ((Double)CommonUtil.convertWithFallback(value, 1, -1.0D)).intValue();
      if (isAutofillHintsAvailable() && contentType == 4) {
         this.textAreaView.applyAutofillHint("smsOTPCode");
      } else {
         this.textAreaView.updateImportantForAutofill(2);
         KonyApplication.getKonyLoggerInstance().log(0, "LuaTextArea2", "textContentType is null or invalid, property is disabled");
      }
   }

   /**
    * Checks whether the class is on the classpath with Class.forName on every call; the result is
    * not cached.
    */
   private static boolean isAutofillHintsAvailable() {
      boolean available = true;

      try {
         Class.forName("androidx.autofill.HintConstants");
      } catch (ClassNotFoundException e) {
         available = false;
      }

      return available;
   }

   /**
    * Takes effect only in the restore state. It sends a window focus change to the view and then
    * requests input focus.
    */
   public final void setFocus() {
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.textAreaView.dispatchWindowFocusChanged(true);
         this.textAreaView.requestInputFocus();
      }
   }

   public final void setFontColor(Object[] colors) {
   }

   /**
    * The value is stored even in the backup state, so getWidget applies it when the view is built.
    */
   @Override
   public final void setVisibility(boolean visible) {
      super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.textAreaView.setWidgetVisibility(this.toVisibility(visible));
      }

   }

   /**
    * An extended widget is cloned through the superclass; otherwise the copy constructor is used,
    * followed by copyProperties. Visibility is reapplied on the clone. If RTL mirroring is needed
    * and the layout is not yet swapped, left and right properties are swapped and the padding is
    * mirrored through the clone's setTable.
    */
   public final LuaWidget createClone() {
      TextAreaWidget clone;
      Object visible;
      if (super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean)super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)) {
         clone = (TextAreaWidget)super.createExtendedWidgetClone(this);
         super.copyReferanceWidgetProperties(clone);
      } else {
         clone = new TextAreaWidget(this);
         clone.copyProperties(this);
      }

      clone.setSegUIWidgetType();
      if ((visible = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil && visible != null) {
         clone.setVisibility((Boolean)visible);
      }

      if (!super.isLayoutSwaped && this.isMirroringFlexPropertiesRequiredForRTL()) {
         clone.swapLeftAndRightProperties();
         Object padding;
         if ((padding = clone.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            Object swappedPadding = super.swapRTLPaddingValues(padding);
            clone.setTable(ATTR_WIDGET_PADDING, swappedPadding);
         }
      }

      return clone;
   }

   /**
    * Both values should be set together, because textWatcher forwards an edit only when both are
    * non-null.
    */
   public final void setWidgetInSegUIDataChageListener(WidgetEventListener listener, WidgetEvent holder) {
      this.segDataListener = listener;
      this.mSegUIWidgetDataChangeHolder = holder;
   }

   @Override
   public final String toString() {
      return "LuaTextArea2: " + this.getTable(ATTR_WIDGET_ID);
   }

   public final LuaWidget getParent() {
      return super.parentWidget;
   }

   /**
    * weightEnabled is set even in the backup state, so a later weight change in applyProperty is
    * applied. The weight is divided by 100; for example, 50 becomes 0.5f. A nil weight or one of 0
    * or less is ignored.
    */
   @Override
   public final void setWeight() {
      super.weightEnabled = true;
      Object weightValue;
      float weight;
      if (super.widgetState == KONY_WIDGET_RESTORE
            && (weightValue = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil
            && (weight = ((Double)weightValue).floatValue()) > 0.0F) {
         this.textAreaView.setLayoutWeight(weight / 100.0F);
      }
   }

   /**
    * In the non-secure case the view's current text is written back into the table, so a rebuilt
    * view shows it again. Secure text is cleared and stored as nil instead, so it does not survive
    * a rebuild. These writes use super.setTable and do not reach onPropertyChanged. The method
    * ends with the view released and the state set to backup.
    */
   @Override
   public final void cleanup() {
      super.cleanup();
      if (this.textAreaView != null) {
         this.textAreaView.removeTextWatcher(this.textWatcher);
         if (this.isSecureText) {
            Object text;
            if ((text = super.getTable(PROP_TEXT)) instanceof RawBytes) {
               ((RawBytes)text).clear();
            }

            super.setTable(PROP_TEXT, LuaNil.nil);
         } else {
            String text;
            if ((text = this.textAreaView.getTextValue()) != null) {
               super.setTable(PROP_TEXT, text);
            } else {
               super.setTable(PROP_TEXT, LuaNil.nil);
            }
         }

         // Both secure buffers and the view's secure text are wiped before the view is released.
         if (this.isSecureText) {
            if (this.secureTextBytes != null) {
               this.secureTextBytes.clear();
               this.secureTextBytes = null;
            }

            if (this.segSecureTextBytes != null) {
               this.segSecureTextBytes.clear();
               this.segSecureTextBytes = null;
            }

            this.textAreaView.clearSecureText();
         }

         this.textAreaView.keyboardListener = null;
         this.textAreaView.releaseView();
         this.textAreaView = null;
      }

      super.widgetState = KONY_WIDGET_BACKUP;
   }

   public final int getWidth() {
      return 0;
   }

   @Override
   public final void setEnabled(boolean enabled) {
      super.setTable(ATTR_WIDGET_ENABLE, enabled);
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.textAreaView.setWidgetEnabled(enabled);
      }

   }

   /**
    * A null skin is passed through as is; refreshSkin runs after every change.
    */
   private void applyFocusSkin(Skin skin) {
      this.textAreaView.setFocusSkin(skin != null ? skin : null);
      this.textAreaView.refreshSkin();
   }

   private void applySkin(Skin skin) {
      this.textAreaView.setSkin(skin != null ? skin : null);
      this.textAreaView.refreshSkin();
   }

   /**
    * On focus loss it posts a what=1 message through the shared handler. The message carries the
    * onDone callback, key0 set to this widget, and key1 set to the event context when one is
    * available.
    */
   public View.OnFocusChangeListener doneFocusChangeListener = new View.OnFocusChangeListener() {
      public final void onFocusChange(View view, boolean hasFocus) {
         if (!hasFocus && TextAreaWidget.this.onDoneCallback != LuaNil.nil) {
            LuaTable context = null;
            if (TextAreaWidget.this.eventContext != null) {
               context = TextAreaWidget.this.eventContext.buildEventResult(TextAreaWidget.this.eventContextData, true);
            }

            Message message;
            (message = Message.obtain()).what = 1;
            message.obj = TextAreaWidget.this.onDoneCallback;
            Bundle bundle;
            (bundle = new Bundle(2)).putSerializable("key0", TextAreaWidget.this);
            if (context != null) {
               bundle.putSerializable("key1", context);
            }

            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(message);
         }

      }
   };

   public final LuaWidget getChildWidget(String id) {
      return null;
   }

   public final ArrayList<LuaWidget> getChildWidgets() {
      return null;
   }

   /**
    * Lists five property keys with their type names; all other keys are left out.
    */
   public final Hashtable getProperties() {
      Hashtable properties;
      (properties = new Hashtable()).put(PROP_TEXT, "string");
      properties.put(PROP_MAX_TEXT_LENGTH, "number");
      properties.put(PROP_PLACEHOLDER, "string");
      properties.put(ATTR_WIDGET_SKIN, "table");
      properties.put(ATTR_WIDGET_FOCUS_SKIN, "table");
      return properties;
   }

   /**
    * Reads through super.getTable, so secure text comes back as the stored RawBytes, not the
    * script object that getTable builds.
    */
   public final Object getProperty(String name) {
      Object value = super.getTable(name);
      return value;
   }

   public final String getID() {
      return super.getTable(ATTR_WIDGET_ID).toString();
   }

   public final String getType() {
      return "TextArea2";
   }

   /**
    * Outside the backup state, it recomputes pixel padding and margins from the stored values,
    * then notifies the view.
    */
   public final void handleOrientationChange(int orientation) {
      if (super.widgetState != KONY_WIDGET_BACKUP) {
         Object padding;
         if ((padding = super.getTable(ATTR_WIDGET_PADDING)) != null && padding != LuaNil.nil) {
            this.textAreaView.setPaddingValues(this.convertPaddingToPixels(padding, super.parentWidget));
         }

         Object margin;
         if ((margin = super.getTable(ATTR_WIDGET_MARGIN)) != null && margin != LuaNil.nil) {
            this.textAreaView.setMarginValues(this.convertMarginsToPixels(margin, super.parentWidget));
         }

         this.textAreaView.onOrientationChanged();
      }
   }

   /**
    * "N" gives input mode 1, "datetime" in any letter case gives 3, "P" gives 0 and "A" gives 2;
    * any other string leaves the mode unchanged. The value must be a String. For example,
    * "DateTime" gives 3, but "n" matches nothing.
    */
   private void setTextInputMode(Object value) {
      String mode;
      if ((mode = ((String)value).intern()) == "N") {
         this.textAreaView.setInputMode(1);
      } else if (mode.equalsIgnoreCase("datetime")) {
         this.textAreaView.setInputMode(3);
      } else if (mode == "P") {
         this.textAreaView.setInputMode(0);
      } else if (mode == "A") {
         this.textAreaView.setInputMode(2);
      }

   }

   /**
    * Only onTextChanged acts. It records the new text, forwards it to the segment listener, and
    * then posts the onTextChange callback.
    */
   private TextWatcher textWatcher = new TextWatcher() {
      public final void afterTextChanged(Editable editable) {
      }

      public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      public final void onTextChanged(CharSequence text, int start, int before, int count) {
         Editable editable = null;
         char[] chars;
         if (!TextAreaWidget.this.isSecureText) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaTextArea2", "onTextChanged new string" + text.toString());
            // This goes through super.setTable, bypassing the override, so the edit is only
            // recorded in the table and is not applied back to the view.
            TextAreaWidget.super.setTable(TextAreaWidget.PROP_TEXT, text.toString());
         } else {
            // With sensitive text on, the characters are read from the inner EditText and copied
            // into the reused buffer, or into a new one on the first edit.
            editable = ((EditText)(Object)TextAreaWidget.this.textAreaView.getInnerView()).getText();
            if (TextAreaWidget.this.secureTextBytes != null) {
               SecureTextUtil.copyEditable(TextAreaWidget.this.secureTextBytes, editable);
            } else {
               chars = SecureTextUtil.toCharArray(editable);
               TextAreaWidget.this.secureTextBytes = new RawBytes(chars, 1007, 0L);
            }

            TextAreaWidget.super.setTable(TextAreaWidget.PROP_TEXT, TextAreaWidget.this.secureTextBytes);
         }

         // editable is set only on the secure path, and only that path reads it.
         if (TextAreaWidget.this.isParentTypeFlex() && TextAreaWidget.this.segDataListener != null && TextAreaWidget.this.mSegUIWidgetDataChangeHolder != null) {
            LuaTable changedData = new LuaTable();
            if (TextAreaWidget.this.isSecureText) {
               if (TextAreaWidget.this.segSecureTextBytes != null) {
                  SecureTextUtil.copyEditable(TextAreaWidget.this.segSecureTextBytes, editable);
               } else {
                  chars = SecureTextUtil.toCharArray(editable);
                  TextAreaWidget.this.segSecureTextBytes = (RawBytes)KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{chars});
               }

               changedData.setTable(TextAreaWidget.PROP_TEXT, TextAreaWidget.this.segSecureTextBytes);
            } else {
               changedData.setTable(TextAreaWidget.PROP_TEXT, text.toString());
            }

            TextAreaWidget.this.segDataListener.onWidgetEvent(TextAreaWidget.this, TextAreaWidget.this.mSegUIWidgetDataChangeHolder, changedData);
         }

         LuaTable context = null;
         if (TextAreaWidget.this.eventContext != null) {
            context = TextAreaWidget.this.eventContext.buildEventResult(TextAreaWidget.this.eventContextData, true);
         }

         boolean debugEnabled = KonyMain.DEBUG;
         // When skipNextTextChange is set and the number of replaced characters equals the number
         // inserted (for example, 3 replaced by 3), the flag is reset and only the script callback
         // is skipped. The table and segment updates above have already run.
         if (TextAreaWidget.this.textAreaView.skipNextTextChange && count == before) {
            TextAreaWidget.this.textAreaView.skipNextTextChange = false;
            return;
         }

         if (TextAreaWidget.this.onTextChangeCallback != null) {
            Message message;
            (message = Message.obtain()).what = 1;
            message.obj = TextAreaWidget.this.onTextChangeCallback;
            Bundle bundle;
            (bundle = new Bundle(5)).putSerializable("key0", TextAreaWidget.this);
            bundle.putSerializable("key1", text.toString());
            if (context != null) {
               bundle.putSerializable("key2", context);
            }

            bundle.putSerializable("hideProgress", Boolean.TRUE);
            bundle.putSerializable("keepVKBOpen", Boolean.TRUE);
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
         }
      }
   };

   /**
    * Sets the widget's position within its parent, unlike contentAlignment, which aligns the text
    * inside the view. It uses the same 1 to 9 grid; for example, 7 gives BOTTOM with LEFT, and any
    * other number centers the widget.
    */
   private void applyContentAlignment(Object value) {
      switch(((Double)value).intValue()) {
      case 1:
         this.textAreaView.setWidgetAlignment(Gravity.TOP | Gravity.LEFT);
         return;
      case 2:
         this.textAreaView.setWidgetAlignment(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
         return;
      case 3:
         this.textAreaView.setWidgetAlignment(Gravity.TOP | Gravity.RIGHT);
         return;
      case 4:
         this.textAreaView.setWidgetAlignment(Gravity.CENTER_VERTICAL | Gravity.LEFT);
         return;
      case 5:
         this.textAreaView.setWidgetAlignment(Gravity.CENTER);
         return;
      case 6:
         this.textAreaView.setWidgetAlignment(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
         return;
      case 7:
         this.textAreaView.setWidgetAlignment(Gravity.BOTTOM | Gravity.LEFT);
         return;
      case 8:
         this.textAreaView.setWidgetAlignment(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
         return;
      case 9:
         this.textAreaView.setWidgetAlignment(Gravity.BOTTOM | Gravity.RIGHT);
         return;
      default:
         this.textAreaView.setWidgetAlignment(Gravity.CENTER);
      }
   }

   /**
    * Builds the event context only if a begin or end callback is set. Gaining focus posts
    * onBeginEditing and losing focus posts onEndEditing, both as what=7 messages, while the other
    * listeners post what=1.
    */
   private View.OnFocusChangeListener editingFocusChangeListener = new View.OnFocusChangeListener() {
      public final void onFocusChange(View view, boolean hasFocus) {
         LuaTable context = null;
         Message message;
         if (TextAreaWidget.this.eventContext != null && (TextAreaWidget.this.onBeginEditingCallback != LuaNil.nil && TextAreaWidget.this.onBeginEditingCallback != null || TextAreaWidget.this.onEndEditingCallback != LuaNil.nil && TextAreaWidget.this.onEndEditingCallback != null)) {
            context = TextAreaWidget.this.eventContext.buildEventResult(TextAreaWidget.this.eventContextData, true);
         }

         if (hasFocus) {
            if (TextAreaWidget.this.onBeginEditingCallback != LuaNil.nil && TextAreaWidget.this.onBeginEditingCallback != null) {
               (message = Message.obtain()).what = 7;
               message.obj = TextAreaWidget.this.onBeginEditingCallback;
               Bundle bundle;
               (bundle = new Bundle(4)).putSerializable("key0", TextAreaWidget.this);
               if (context != null) {
                  bundle.putSerializable("key1", context);
               }

               bundle.putSerializable("hideProgress", Boolean.TRUE);
               bundle.putSerializable("keepVKBOpen", Boolean.TRUE);
               message.setData(bundle);
               KonyMain.getActContext();
               KonyMain.getHandler().sendMessage(message);
               return;
            }
         } else if (TextAreaWidget.this.onEndEditingCallback != LuaNil.nil && TextAreaWidget.this.onEndEditingCallback != null) {
            (message = Message.obtain()).what = 7;
            message.obj = TextAreaWidget.this.onEndEditingCallback;
            Bundle bundle;
            (bundle = new Bundle(4)).putSerializable("key0", TextAreaWidget.this);
            if (context != null) {
               bundle.putSerializable("key1", context);
            }

            bundle.putSerializable("hideProgress", Boolean.TRUE);
            bundle.putSerializable("keepVKBOpen", Boolean.TRUE);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(message);
         }

      }
   };

   /**
    * Expansion is turned off before the fixed size is set, so the fixed size is what gets laid
    * out. The same applies to setHeight. Both have an effect only in the restore state.
    */
   public final void setWidth(int width) {
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.textAreaView.setHExpand(false);
         this.textAreaView.setWidgetWidth(width);
         this.textAreaView.refreshLayout();
      }
   }

   public final void setHeight(int height) {
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.textAreaView.setVExpand(false);
         this.textAreaView.setWidgetHeight(height);
         this.textAreaView.refreshLayout();
      }
   }

   /**
    * The style setters below build an updated skin through the superclass and apply it, but only
    * while the view exists.
    */
   public final void setBackgroundColor(Object color) {
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.applySkin(super.getSkin(color));
      }
   }

   public final void setGradientBackground(Object colors, int type, Object positions) {
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.applySkin(super.getSkin((int[])colors, type, (float[])positions));
      }
   }

   public final void setGradientBorder(Object colors, int type, Object positions) {
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.applySkin(super.getGradientBorderSkin((int[])colors, type, (float[])positions));
      }
   }

   public final void setBorderColor(Object color) {
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.applySkin(super.getGradientBorderSkin(color));
      }
   }

   public final void setBorderWidth(Object width) {
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.applySkin(super.getUpdatedSkinWithBorderWidth(width));
      }
   }

   public final void setCornerRadius(Object radius) {
      if (super.widgetState == KONY_WIDGET_RESTORE) {
         this.applySkin(super.getUpdatedSkinWithCornerRadius(radius));
      }

   }

   public final boolean isInputWidget() {
      return true;
   }

   /**
    * Returns the TextAreaView even under a flex parent, where widgetView is the inner view.
    */
   public final View getViewForAutomation() {
      return this.textAreaView;
   }

   /**
    * Cached automation id, returned by getUUID until a different session id arrives.
    */
   private String uuid = null;

   /**
    * The id is regenerated whenever sessionId differs from AutomationManager.sessionId, a static
    * shared with other users. It therefore stays stable only while the same session id keeps
    * coming in. sessionId must not be null, since it becomes AutomationManager.sessionId and
    * equals is called on it the next time. persistentId is not used.
    */
   public final String getUUID(String sessionId, boolean persistentId) {
      if (this.uuid == null || !AutomationManager.sessionId.equals(sessionId)) {
         this.uuid = UUID.randomUUID().toString();
         AutomationManager.sessionId = sessionId;
      }

      return this.uuid;
   }

   /**
    * The four editing and text events come first, followed by the superclass defaults.
    */
   @Override
   public final String[] getWidgetDefaultEvents() {
      String[] events = new String[] { PROP_ON_BEGIN_EDITING, PROP_ON_END_EDITING, PROP_ON_DONE, PROP_ON_TEXT_CHANGE };
      return CommonUtil.concatArrays(events, super.getWidgetDefaultEvents());
   }

   /**
    * Each keyboard event passes its own cached callback to raiseCallback. Only a Function value is
    * posted; any other value, including null, is only logged. The message bundle carries this
    * widget as key0, plus the hideProgress and keepVKBOpen flags.
    */
   private TextAreaView.KeyboardListener keyboardEventListener = new TextAreaView.KeyboardListener() {
      public final void onKeyboardWillAppear() {
         this.raiseCallback(TextAreaWidget.this.onKeyboardWillAppearCallback, "about to open");
      }

      public final void onKeyboardDidAppear() {
         this.raiseCallback(TextAreaWidget.this.onKeyboardDidAppearCallback, "opened");
      }

      public final void onKeyboardWillHide() {
         this.raiseCallback(TextAreaWidget.this.onKeyboardWillHideCallback, "about to close");
      }

      public final void onKeyboardDidHide() {
         this.raiseCallback(TextAreaWidget.this.onKeyboardDidHideCallback, "closed");
      }

      public final void onBackKeyPress() {
         this.raiseCallback(TextAreaWidget.this.onBackKeyPressCallback, "back key pressed");
      }

      private void raiseCallback(Object callback, String event) {
         if (!(callback instanceof Function)) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaTextArea2", event + " callback is not a function instance");
         } else {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaTextArea2", "raised keyboard callback " + event);
            Message message;
            (message = Message.obtain()).what = 1;
            message.obj = callback;
            Bundle bundle;
            (bundle = new Bundle(1)).putSerializable("key0", TextAreaWidget.this);
            bundle.putSerializable("hideProgress", Boolean.TRUE);
            bundle.putSerializable("keepVKBOpen", Boolean.TRUE);
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
         }
      }
   };
}
