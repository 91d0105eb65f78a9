/*
 * Keeps a container widget's children and its registry of touch gesture bindings, and gives
 * subclasses hooks to wrap and insert children, attach or detach Android gesture detectors, and
 * restore after detaching. addBinding builds a fresh handler and detector wrapper on each call,
 * files it in a two-level sparse array keyed by the fingers value and then by a slot index, and
 * returns a "key-slot-type" string. removeBinding parses that string to find the same slot and
 * drops the slot once its handler has no listeners left. addBinding and removeBinding attach or
 * detach detectors only while widgetState equals the restore constant. Other helpers walk the
 * child list recursively to clear tables, clean up animations and find animations, and track
 * pending swipe moves by widget id.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.GestureHandler;
import com.solvavo.api.util.PinchGestureHandler;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.ar.ConstraintMath;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class ContainerWidget extends LuaWidget {

	/**
	 * Direct children only; the recursive helpers below descend through any child that is itself a
	 * container.
	 */
	public ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();
	public ArrayList<LuaWidget> overlayChildren = new ArrayList<LuaWidget>();
	private boolean suspended = false;

	/** This object contains data object provided for other non-lua widget data object storage. **/
	private Object attachedObject = null;
	/** Functions to set and retrieve the widget data object. **/
	final public void setAttachedObject(Object obj) {
		attachedObject = obj;
	}
	final public Object getAttachedObject() {
		return attachedObject;
	}

	public boolean interactive = true;
	public boolean locked = false;
	public int touchMode = 1; 

	public ContainerWidget() {
	}

	public ContainerWidget (LuaTable widgetTbl, Hashtable containerTbl) {
		super(widgetTbl, containerTbl);
	}

	public ContainerWidget(int visible, int id, float alphaval, boolean touchdisabled) {
		super(0, id, 1f, true);
	}

	/**
	 * Depth-first: each child's id entry in the given container's table is set to null, then a
	 * child container repeats this for its own children against the same table, so the whole
	 * subtree is cleared from that one table.
	 */
	final public void clearDescendantTables(LuaWidget container) {
		if(children==null)
			return;

		for(int i=0, size=children.size(); i<size; i++) {
			LuaWidget frm = children.get(i);
			container.setTable(frm.getID(), null);
			if(frm instanceof ContainerWidget) {
				((ContainerWidget)frm).clearDescendantTables(container);
			}
		}
	}

	public abstract LuaWidget wrapChild(LuaWidget child);

	public abstract LuaWidget insertChild(LuaWidget child, boolean isSetData);

	public abstract void handleActionArgs( Object[] args, boolean isActionProvider );

	/**
	 * Synchronized on this widget, so two detach calls on it do not interleave. Returns without
	 * effect when the parent is null, the Lua nil value or not a LuaWidget, and does nothing more
	 * when the subclass's canDetach refuses.
	 */
	public final synchronized void detachAndRestore(final Object parentwidget,
			final Object data) {

		if(parentwidget==null || parentwidget==LuaNil.nil || !( parentwidget instanceof LuaWidget)) return;
		boolean canDetach = canDetach(parentwidget);
		if(canDetach) {  
			LuaTable frmTable = ((LuaTable)parentwidget);
			// Clears the parent link in the parent's table before any restore is scheduled.
			frmTable.setTable(LuaWidget.ATTR_WIDGET_PARENT, LuaNil.nil);

			//Reattach in subclasses if required.
			if(widgetState==LuaWidget.KONY_WIDGET_RESTORE) {
				// onRestore runs later on the main thread, not inside this synchronized call.
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public final void run() {
						// The state is checked again because it can change between posting the
						// runnable and running it; a widget that has left the restore state by
						// then is not restored.
						if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
							onRestore(parentwidget, data);							
						}
					}
				});
			}
		}
	}

	protected abstract void onRestore(Object parentwidget, Object data );

	protected abstract boolean canDetach(Object parentwidget );

	/**
	 * Set from outside through setGestureState; of the values read here, 100 and 101 both count as
	 * active and only 101 counts as recognized.
	 */
	protected int gestureState;

	final public void setGestureState(int state){
		this.gestureState = state;
	}

	final public boolean isGestureActive(){
		return (gestureState == 101 || gestureState == 100)? true: false;
	}

	final public boolean isGestureRecognized(){
		return (gestureState == 101)? true: false;
	}

	public int getLayoutMode(){
		return 0; 
	}

	/**
	 * Reads defaultUnitSize from this widget's table and maps "%", "dp" or "px", matched ignoring
	 * case, to fixed unit codes; a missing value or any other text gives ConstraintMath.DEFAULT.
	 * For example "DP" returns 268435456.
	 */
	final public long getDefaultUnit(){
		Object valObj = (Object)super.getTable("defaultUnitSize");
		long defaultunit = ConstraintMath.DEFAULT;
		// The converted value replaces valObj before the nil and null checks, so the string
		// comparisons below see the converted form.
		if(((valObj = CommonUtil.convertValue(valObj, 2))  == LuaNil.nil) ||  valObj == null){
			return defaultunit;
		}
		if(((String)valObj).equalsIgnoreCase("%")){
			return 536870912L; 
		}
		else if(((String)valObj).equalsIgnoreCase("dp")){
			return 268435456L; 
		}
		else if(((String)valObj).equalsIgnoreCase("px")){
			return 805306368L; 
		}
		return defaultunit;
	}

	public abstract void attachGestureDetector(GestureDetector detector, int orientation);

	public abstract void detachGestureDetector(GestureDetector detector, int orientation);

	public abstract void attachScaleDetector(ScaleGestureDetector detector, int orientation);

	public abstract void detachScaleDetector(ScaleGestureDetector detector, int orientation);

	/**
	 * Outer key is the fingers value given to addBinding (default 1), inner key is the slot index
	 * returned in the registration id; each slot holds one detector with its own GestureHandler.
	 */
	protected SparseArray<SparseArray<GestureBinding>> tapBindings = new SparseArray<SparseArray<GestureBinding>>();

	/**
	 * Same layout as tapBindings, used for multi-touch bindings, with the finger count as the
	 * outer key.
	 */
	protected SparseArray<SparseArray<ScaleGestureWrapper>> multiBindings = new SparseArray<SparseArray<ScaleGestureWrapper>>();
	//Removes a gesture binding by its registration id ("fingers-index-type")
	final public void removeBinding(Object registrationId){

		int bindingId; 
		String bindingStr = registrationId.toString();
		// The id is split on "-" into key, slot and type; for example "1-3-4" gives outer key 1,
		// slot 3 and type 4, which takes the fling path. Ids with other than three parts are
		// ignored, while a part that is not a number makes the parsing below throw
		// NumberFormatException.
		String[] tokenized = bindingStr.split("-");

		//Just considering the general case
		if(tokenized.length != 3){
			return;
		}
		int orientation = Integer.parseInt(tokenized[0]);
		int index = Integer.parseInt(tokenized[1]);
		// The type part is parsed as a double and truncated, so both "4" and "4.0" give 4.
		bindingId = (int)Double.parseDouble(tokenized[2].toString());

		//Scale binding
		if(bindingId == TYPE_MULTI_TOUCH){

			SparseArray<ScaleGestureWrapper> wrappers = multiBindings.get(orientation);
			if(wrappers == null){
				return;
			}
			ScaleGestureWrapper wrapper = wrappers.get(index);
			if(wrapper == null){
				return;
			}
			PinchGestureHandler handler = null;
			handler = wrapper.listener;

			if(handler == null){
				return;
			}
			// Only the entry under this type is removed; the handler keeps any other listeners it
			// holds.
			if(handler.listeners.get(bindingId) != null){
				handler.listeners.remove(bindingId);
				handler.gestureParams.remove(bindingId);
			}

			// Once the handler has no listeners, the detector is detached if widgetState is the
			// restore state, the wrapper's references are cleared and the slot is removed. An
			// outer key left with no slots is removed as well, so a later addBinding starts that
			// key again at slot 0.
			if(handler.listeners.isEmpty()){
				if(widgetState==KONY_WIDGET_RESTORE) {
					detachScaleDetector(wrapper.gestureDetector, orientation);
				}
				wrapper.gestureDetector=null;
				wrapper.listener=null;

				if(multiBindings.indexOfKey(orientation) >= 0){
					multiBindings.get(orientation).remove(index);
					if(multiBindings.get(orientation).size()==0){
						multiBindings.remove(orientation);
					}
				}
			}
		}

		//Tap, swipe, pan and fling binding
		else{
			SparseArray<GestureBinding> bindings = tapBindings.get(orientation);
			if(bindings == null){
				return;
			}

			GestureBinding binding = bindings.get(index); 
			if(binding == null){
				return;
			}
			GestureHandler handler = binding.listener;
			if(handler == null){
				return;
			}

			//Remove the equivalent single tap binding
			if(registrationId instanceof Double && bindingId == 1 && handler.listeners.get(bindingId-1)!= null){
				// addBinding stores a single tap under key 0, the tap type minus one, so removing
				// a tap binding also clears that entry.
				handler.listeners.remove(bindingId-1);
				handler.gestureParams.remove(bindingId-1);
			}

			//Handle fling handler if velocity tracking is being used
			if(bindingId == TYPE_FLING && handler.mVelocityTracker != null){
				// The velocity tracker is recycled and cleared before the fling listener is
				// removed.
				handler.mVelocityTracker.recycle();
				handler.mVelocityTracker = null;
			}
			if(handler.listeners.get(bindingId) != null){
				handler.listeners.remove(bindingId);
				handler.gestureParams.remove(bindingId);
			}

			// Same cleanup as for scale bindings: detach when in the restore state, clear the
			// binding, drop the empty slot and then the empty outer key.
			if(handler.listeners.isEmpty()){
				if(widgetState==KONY_WIDGET_RESTORE) {
					detachGestureDetector(binding.gestureDetector, orientation);
				}
				binding.gestureDetector=null;
				binding.listener = null;

				if(tapBindings.indexOfKey(orientation) >= 0){
					tapBindings.get(orientation).remove(index);
					if(tapBindings.get(orientation).size() == 0){
						tapBindings.remove(orientation);
					}
				}
			}
		}

	}

	/**
	 * Returns the id that removeBinding expects, or null when the type is none of tap, swipe, pan,
	 * fling or multi-touch. The slot index is one more than the highest index in the inner array,
	 * or 0 when the array is empty.
	 * For example, the first scale binding with fingers 2 gets "2-0-" followed by the scale type's
	 * text.
	 */
	public String addBinding(int bindingId, Object params, Object callbackData){

		String handlerId = null;

		if(bindingId == TYPE_MULTI_TOUCH){

			// When present, the fingers option must be a Double; it selects the outer key and is
			// passed to the new handler and wrapper.
			int numFingers = 1;
			if(params != LuaNil.nil){
				LuaTable options = (LuaTable)params;
				Object numFingerVal = (Object)options.getTable("fingers");
				if(numFingerVal != LuaNil.nil){
					numFingers = ((Double)numFingerVal).intValue();
				}
			}

			PinchGestureHandler handler = new PinchGestureHandler(numFingers);
			handler.setWidget(this);
			ScaleGestureWrapper wrapper = new ScaleGestureWrapper(numFingers, handler);

			SparseArray<ScaleGestureWrapper> wrappers = null;
			if(multiBindings.indexOfKey(numFingers) < 0){
				wrappers = new SparseArray<ScaleGestureWrapper>();
			}
			else{
				wrappers = multiBindings.get(numFingers);
			}
			// With slots 0 and 2 left after slot 1 was removed, size is 2 but keyAt(1) is 2, so
			// the new slot is 3 and no existing slot is overwritten.
			int count = wrappers.size() == 0 ? 0 : wrappers.keyAt(wrappers.size() - 1) + 1;
			wrappers.put(count, wrapper);
			// Puts the inner array back under its key, which is needed when the array was just
			// created.
			multiBindings.put(numFingers, wrappers);
			// Outside the restore state the detector is only recorded here, not attached.
			if(widgetState==KONY_WIDGET_RESTORE) { 
				attachScaleDetector(wrapper.gestureDetector, wrapper.mode);
			}

			handler = wrapper.listener;
			handler.listeners.put(bindingId, callbackData);
			handler.gestureParams.put(bindingId, params);
			handlerId = numFingers+"-"+(count)+"-"+PinchGestureHandler.SCALE_GESTURE_TYPE.toString();

		}

		else{
			int orientation = 1;
			if(params != LuaNil.nil){
				LuaTable options = (LuaTable)params;
				// The outer key for tap, swipe, pan and fling bindings also comes from the
				// "fingers" option.
				Object orientationVal = (Object)options.getTable("fingers");
				if(orientationVal != LuaNil.nil){
					orientation = ((Double)orientationVal).intValue();
				}
			}

			GestureHandler handler = new GestureHandler(orientation);
			handler.setWidget(this);

			GestureBinding binding = new GestureBinding(orientation, handler);

			SparseArray<GestureBinding> bindings = null;
			if(tapBindings.indexOfKey(orientation) < 0){
				bindings = new SparseArray<GestureBinding>();
			}
			else{
				bindings = tapBindings.get(orientation);
			}
			int count = bindings.size() == 0 ? 0 : bindings.keyAt(bindings.size() - 1) + 1;
			bindings.put(count, binding);
			tapBindings.put(orientation, bindings);
			if(widgetState==KONY_WIDGET_RESTORE) { 
				attachGestureDetector(binding.gestureDetector, binding.mode);
			}

			handler = binding.listener;
			if(bindingId == TYPE_TAP){

				int tapCount = 1;
				if(params != LuaNil.nil){
					LuaTable options = (LuaTable)params;
					Object tapCountVal = (Object)options.getTable("taps");
					if(tapCountVal != LuaNil.nil){
						tapCount = ((Double)tapCountVal).intValue();
					}
				}

				// One tap is filed under key bindingId-1, which is 0, and any other tap count
				// under the tap type itself. Single and multi taps therefore land in different
				// listener entries and get different type text in the id.
				if(tapCount == 1){

					handler.listeners.put(new Integer(bindingId-1),callbackData);
					handler.gestureParams.put(new Integer(bindingId-1),params);
					handlerId = orientation+"-"+(count)+"-"+GestureHandler.TAP_TYPE.toString();
				}

				else{
					handler.listeners.put(bindingId, callbackData);
					handler.gestureParams.put(bindingId, params);
					handlerId = orientation+"-"+(count)+"-"+GestureHandler.MULTI_TAP_TYPE.toString();
				}
			}


			else if(bindingId == TYPE_SWIPE){
				// Swipe distance and velocity are optional; each is applied to the handler only
				// when present, truncated to an int.
				if(params != LuaNil.nil){
					LuaTable options = (LuaTable)params;
					Object swipeDistanceVal = (Object)options.getTable("swipedistance");
					if(swipeDistanceVal != LuaNil.nil){
						int swipeDistance = ((Double)swipeDistanceVal).intValue();
						handler.setSwipeDistance(swipeDistance);
					}

					Object swipeVelocityVal = (Object)options.getTable("swipevelocity");
					if(swipeVelocityVal != LuaNil.nil){
						int swipeVelocity = ((Double)swipeVelocityVal).intValue();
						handler.setSwipeVelocity(swipeVelocity);
					}
				}

				handler.listeners.put(bindingId, callbackData);
				handler.gestureParams.put(bindingId, params);
				handlerId = orientation+"-"+(count)+"-"+GestureHandler.SWIPE_TYPE.toString();
			}

			else if(bindingId == TYPE_PAN){

				handler.listeners.put(bindingId, callbackData);
				handler.gestureParams.put(bindingId, params);
				handlerId = orientation+"-"+(count)+"-"+GestureHandler.PAN_TYPE.toString();
			}

			else if(bindingId == TYPE_FLING){

				handler.listeners.put(bindingId, callbackData);
				handler.gestureParams.put(bindingId, params);
				handlerId = orientation+"-"+(count)+"-"+GestureHandler.FLING_TYPE.toString();
			}
		}
		return handlerId;
	}

	public void onAttachToGroup(ViewGroup group){
	}

	/**
	 * Binding type codes shared by addBinding and removeBinding; the third part of a registration
	 * id is compared against them.
	 */
	public static final Integer TYPE_TAP = 1;
	private static Integer TYPE_SWIPE = 2;
	private static Integer TYPE_PAN = 3;
	private static Integer TYPE_FLING = 4;
	private static Integer TYPE_MULTI_TOUCH = 6;

	/**
	 * Both getters return the live maps, so changes made by callers affect what addBinding and
	 * removeBinding see.
	 */
	final public SparseArray<SparseArray<GestureBinding>> getTapBindings(){
		return tapBindings;
	}

	final public SparseArray<SparseArray<ScaleGestureWrapper>> getMultiBindings(){
		return multiBindings;
	}

	private String widgetTag = "";
	final public void setWidgetTag(String _tag) {widgetTag = _tag;}
	final public String getWidgetTag() {return widgetTag;}

	/**
	 * Ids of widgets with a swipe move pending; addSwipeMoveWidget keeps each id at most once.
	 */
	private Vector<String> swipeMoveIds = new Vector<String>();
	final public void addSwipeMoveWidget(LuaWidget swipeWidObj) {
		if (swipeWidObj != null) {
			if (!swipeMoveIds.contains(swipeWidObj.getID()))
				swipeMoveIds.add(swipeWidObj.getID());
		}
	}

	final public void removeSwipeMoveWidget(LuaWidget swipeWidObj) {
		if(swipeMoveIds.contains(swipeWidObj.getID()))
			swipeMoveIds.remove(swipeWidObj.getID());
	}

	/**
	 * Each pending id is resolved to a child through getChildWidget and reset. An id matching this
	 * container's own id, ignoring case, resets this container instead, and an id matching neither
	 * is dropped. The list is emptied afterwards in every case.
	 */
	final public void resetPendingSwipeMoves(){
		if(swipeMoveIds.size() == 0) return;
		Iterator<String> iter = swipeMoveIds.iterator();
		while(iter.hasNext()){
			String id = iter.next();
			LuaWidget swipeable = getChildWidget(id);
			if(swipeable != null){
				swipeable.resetSwipeMove();
			}
			else if(getTable("id").toString().equalsIgnoreCase(id)){
				resetSwipeMove();
			}
		}
		swipeMoveIds.clear();
	}
	
	/**
	 * Children are cleaned before this widget's own animation. Both branches call the child's
	 * cleanAnimations, which resolves to the child's own override.
	 */
	@Override
	public void cleanAnimations(boolean updateAndroid) {
		// Clean animation of all the children also.
		int size = children.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				LuaWidget widget = children.get(i);
				if(widget instanceof ContainerWidget){
					((ContainerWidget)widget).cleanAnimations(updateAndroid);
				}
				else{
					widget.cleanAnimations(updateAndroid);
				}
			}

		}
		super.cleanAnimations(updateAndroid);
	}
	
	final public boolean hasAnimation() {
		
		// Returns whether an animation is applied to this container or its children.
		// A child container is searched in turn, and the remaining siblings are
		// visited afterwards.
		
		ContainerWidget containerWidget = this;
		// The loop body runs once and returns on every path: it checks this container's animation
		// object, then each child, descending into child containers through a recursive call.
		search:
		while (true) {
			if (containerWidget.getAnimationObject() != null) {
				return true;
			}
			int size = containerWidget.children.size();
			for (int iMat = 0; iMat < size; iMat++) {
				LuaWidget widget = containerWidget.children.get(iMat);
				if (widget instanceof ContainerWidget) {
					if (((ContainerWidget) widget).hasAnimation()) {
						return true;
					}
					continue;
				}
				if (widget.getAnimationObject() != null) {
					return true;
				}
			}
			return false;
		}
	}
}
