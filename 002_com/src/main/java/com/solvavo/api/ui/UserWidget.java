/*
 * Wraps a UserWidgetModel so that it can act as a LuaWidget. The constructor copies the recognised
 * properties from one or two Lua tables into the model, and almost every later call is forwarded
 * to that model. Only the component id and the parent are also kept in the inherited table, and
 * getTable sends the parent key there and every other key to the model. The Android view is
 * fetched from the model once and cached until cleanup resets the backup state, after which the
 * next getWidget call fetches it again. Right-to-left layouts are handled by swapping left and
 * right and mirroring padding in the model.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import app.anchor.AnchorLayoutManager;
import app.anchor.UserWidgetModel;

public final class UserWidget extends LuaWidget {
   /**
    * Backing model that receives the copied properties and nearly every forwarded call; cleanup
    * checks it for null.
    */
   private UserWidgetModel model = null;
   /**
    * View returned by getWidget; it is null until first fetched and becomes null again after
    * cleanup.
    */
   private View cachedView = null;
   /**
    * Public key constants for namespace, class name and name lookups; this class does not read
    * them itself.
    */
   public static Object namespaceKey = "namespace";
   public static Object classNameKey = "classname";
   public static Object nameKey = "name";
   /**
    * Custom keys copied from the property table into the model alongside the standard
    * ATTR_WIDGET_* keys.
    */
   private static String addWidgetsKey = "addwidgets";
   private static String initKey = "init";
   private static String infoKey = "info";
   private static String autogrowModeKey = "autogrowMode";

   /**
    * args[0] must be a LuaTable holding the widget properties, and args[1], when present and
    * non-null, supplies the layout properties; any other type in either slot makes the cast throw
    * ClassCastException.
    */
   public UserWidget(UserWidgetModel widgetModel, Object[] args) {
      this.model = widgetModel;
      // If the model is already marked as swapped, its current left and right values are exchanged
      // before any new values from the table are copied in.
      if (this.model.isLayoutSwaped) {
         this.swapLeftAndRightProperties();
      }

      LuaTable table = (LuaTable)args[0];
      // The id is copied without a nil check, both to the inherited table as componentId and to
      // the model.
      this.setSuperTable("componentId", table.getTable(ATTR_WIDGET_ID));
      this.model.setTable(ATTR_WIDGET_ID, table.getTable(ATTR_WIDGET_ID));
      Object value = null;
      // Each following key is copied only when the table holds a non-nil value, so an absent key
      // leaves whatever value the model already had.
      if ((value = table.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_ISVISIBLE, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_SKIN, value);
      }

      if ((value = table.getTable(infoKey)) != LuaNil.nil) {
         this.model.setTable(infoKey, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_BOTTOM)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_BOTTOM, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_CENTERX)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_CENTERX, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_CENTERY)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_CENTERY, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_ZINDEX)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_ZINDEX, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_HEIGHT)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_HEIGHT, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_LEFT)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_LEFT, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_MIN_HEIGHT)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_MIN_HEIGHT, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_MAX_HEIGHT)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_MAX_HEIGHT, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_MIN_WIDTH)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_MIN_WIDTH, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_MAX_WIDTH)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_MAX_WIDTH, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_RIGHT)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_RIGHT, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_WIDTH)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_WIDTH, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_TOP)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_TOP, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_OPACITY)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_OPACITY, value);
      }

      // The three touch callbacks are stored as given, with no type check.
      if ((value = table.getTable("onTouchStart")) != LuaNil.nil) {
         this.model.setTable("onTouchStart", value);
      }

      if ((value = table.getTable("onTouchMove")) != LuaNil.nil) {
         this.model.setTable("onTouchMove", value);
      }

      if ((value = table.getTable("onTouchEnd")) != LuaNil.nil) {
         this.model.setTable("onTouchEnd", value);
      }

      if ((value = table.getTable(ATTR_WIDGET_DO_LAYOUT)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_DO_LAYOUT, value);
      }

      if ((value = table.getTable(addWidgetsKey)) != LuaNil.nil) {
         this.model.setTable(addWidgetsKey, value);
      }

      if ((value = table.getTable(initKey)) != LuaNil.nil) {
         this.model.setTable(initKey, value);
      }

      if ((value = table.getTable(autogrowModeKey)) != LuaNil.nil) {
         this.model.setTable(autogrowModeKey, value);
      }

      // layout properties may be supplied in a separate second table
      if (args.length > 1 && args[1] != null) {
         table = (LuaTable)args[1];
      }

      // From here on, table is args[1] when one was given and otherwise still args[0]; the RTL
      // flags below are read from that same table.
      if ((value = table.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_HEXPAND, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_MARGIN, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_PADDING, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_VEXPAND, value);
      }

      if ((value = table.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
         this.model.setTable(ATTR_WIDGET_ALIGNMENT, value);
      }

      // Runs last so that the RTL swap acts on the left, right and padding values just copied into
      // the model.
      this.updateLayoutValuesForRTL(table);
   }

   /**
    * Writes go to both the inherited table and the model, so parent lookups through the inherited
    * table and all other lookups through the model see the same value.
    */
   public final void setTable(Object key, Object value) {
      super.setTable(key, value);
      this.model.setTable(key, value);
   }

   /**
    * The key must be a String, or the cast throws ClassCastException; it is interned before the
    * identity comparison with ATTR_WIDGET_PARENT.
    */
   public final Object getTable(Object key) {
      String name;
      // the parent is tracked by this wrapper, everything else by the model
      return (name = ((String)key).intern()) == ATTR_WIDGET_PARENT ? super.getTable(name) : this.model.getTable(key);
   }

   public final void setVisibility(boolean visible, Object config) {
      this.model.setVisibility(visible, config);
   }

   public final void setVisibility(boolean visible) {
      this.model.setVisibility(visible);
   }

   public final void setEnabled(boolean enabled) {
      this.model.setEnabled(enabled);
   }

   public final void setFontColor(Object[] args) {
      this.model.setFontColor(args);
   }

   public final void setFocus() {
      this.model.setFocus();
   }

   /**
    * Returns the cached view if one is set. Otherwise it fetches the view from the model only
    * while the state is KONY_WIDGET_BACKUP, then marks the state KONY_WIDGET_RESTORE so later
    * calls reuse the cache; in any other state with no cache it returns null.
    */
   public final View getWidget() {
      if (this.cachedView != null) {
         return this.cachedView;
      } else {
         if (this.widgetBackupState == KONY_WIDGET_BACKUP) {
            this.cachedView = this.model.getWidget();
            this.widgetBackupState = KONY_WIDGET_RESTORE;
         }

         return this.cachedView;
      }
   }

   public final void setWeight() {
      this.model.setWeight();
   }

   public final LuaWidget getParent() {
      return this.model.getParent();
   }

   public final int getWidth() {
      return this.model.getWidth();
   }

   public final Object getProperty(String name) {
      return this.model.getProperty(name);
   }

   public final Hashtable getProperties() {
      return this.model.getProperties();
   }

   /**
    * Children are not exposed through this wrapper: both lookups return null rather than an empty
    * result, so callers must check for null.
    */
   public final LuaWidget getChildWidget(String id) {
      return null;
   }

   public final ArrayList<LuaWidget> getChildWidgets() {
      return null;
   }

   public final String getType() {
      return this.model.getType();
   }

   public final String getID() {
      return this.model.getID();
   }

   public final void setWidth(int width) {
      this.model.setWidth(width);
   }

   public final void setHeight(int height) {
      this.model.setHeight(height);
   }

   public final void handleOrientationChange(int orientation) {
      this.model.handleOrientationChange(orientation);
   }

   /**
    * Uses the same dual write as setTable, so the parent that getTable reads from the inherited
    * table and the model's own parent agree.
    */
   public final void setParent(LuaWidget parent) {
      super.setParent(parent);
      this.model.setParent(parent);
   }

   public final void setModelProperty(Object key, Object value) {
      this.model.setProperty(key, value);
   }

   /**
    * Resets the backup state after dropping the cached view, so a later getWidget fetches a fresh
    * view from the model instead of returning null.
    */
   public final void cleanup() {
      super.cleanup();
      if (this.model != null) {
         this.model.cleanup();
      }

      this.cachedView = null;
      this.widgetBackupState = KONY_WIDGET_BACKUP;
   }

   public final String toString() {
      // Reads the id straight from the model, bypassing getTable.
      return "UserWidget: " + this.model.getTable(ATTR_WIDGET_ID);
   }

   public final void setAnimation(Object animation, Object config, Object callbacks) {
      this.model.setAnimation(animation, config, callbacks);
   }

   public final void setLayoutParams(Object params) {
      this.model.setLayoutParams(params);
   }

   public final Object getIndexedValue(int i, Object index,Object params) {
       return this.model.getIndexedValue(i, index, params);
   }

   public final LuaWidget removeFromParent() {
      return super.removeFromParent();
   }

   /**
    * Exchanges the two values as stored, nil included: for left "5%" and right nil, left becomes
    * nil and right "5%". Calling it twice restores the original pair.
    */
   public final void swapLeftAndRightProperties() {
      Object left = this.model.getTable(ATTR_WIDGET_LEFT);
      this.model.setTable(ATTR_WIDGET_LEFT, this.model.getTable(ATTR_WIDGET_RIGHT));
      this.model.setTable(ATTR_WIDGET_RIGHT, left);
   }

   /**
    * Starts the two retain flags from the model's values and lets the table override each one only
    * with a Boolean; any other type is ignored. When the inherited check says mirroring is needed,
    * left and right are swapped, padding is passed through swapRTLPaddingValues if it is set, and
    * this wrapper is marked as swapped.
    */
   public final void updateLayoutValuesForRTL(LuaTable table) {
      this.retainFlexPositionProperties = this.model.retainFlexPositionProperties;
      this.retainContentAlignment = this.model.retainContentAlignment;
      Object value = null;
      if ((value = table.getTable("retainFlexPositionProperties")) != LuaNil.nil && value instanceof Boolean) {
         this.retainFlexPositionProperties = (Boolean)value;
      }

      if ((value = table.getTable("retainContentAlignment")) != LuaNil.nil && value instanceof Boolean) {
         this.retainContentAlignment = (Boolean)value;
      }

      if (this.isMirroringFlexPropertiesRequiredForRTL()) {
         this.swapLeftAndRightProperties();
         if ((value = this.model.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            value = this.swapRTLPaddingValues(value);
            this.model.setTable(ATTR_WIDGET_PADDING, value);
         }

         this.isLayoutSwaped = true;
      }

   }

   public final AnchorLayoutManager.AnchorLayoutParams getFlexParams() {
      return this.model.flexParams;
   }

   /**
    * The model's flex parameters are set up before the inherited step runs.
    */
   public final void setFlexLayoutParams() {
      this.model.setFlexLayoutParams();
      super.setFlexLayoutParams();
   }

   public final LuaTable convertPointToWidget(Object point, Object widget) {
      return this.model.convertPointToWidget(point, widget);
   }

   public final LuaTable convertPointFromWidget(Object point, Object widget) {
      return this.model.convertPointFromWidget(point, widget);
   }

   public final void resetWidget() {
      this.model.resetWidget();
   }

   public final void attachWidget() {
      this.model.attachWidget();
   }

   public final void refreshWidget() {
      this.model.refreshWidget();
   }

   public final void clearWidget() {
      this.model.clearWidget();
   }

   public final void destroy() {
      this.model.destroy();
   }

   public final LuaWidget resolveWidget(LuaWidget uw) {
      return this.model.resolveWidget(uw);
   }

   /**
    * Exposes the backing model, typed as UserWidgetBase.
    */
   public final UserWidgetBase getModel() {
      return this.model;
   }

   /**
    * Writes only to the inherited table, bypassing the overridden setTable that would also write
    * to the model.
    */
   private void setSuperTable(Object key, Object value) {
      super.setTable(key, value);
   }
}
