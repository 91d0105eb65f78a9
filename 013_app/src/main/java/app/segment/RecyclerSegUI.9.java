package app.segment;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import app.segment.SegAdapterBase.RowHolder;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.jy;
import com.solvavo.api.ui.ku;
import com.solvavo.api.ui.na;
import com.solvavo.api.ui.nc;
import com.solvavo.api.ui.rv;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RecyclerSegUI extends LuaWidget implements EventHub.DataChangeListener, SegDataSource {
	public static String onRowClickKey;
	private SegListView recyclerView;
	private SegData state;
	private static String sectionIndexKey;
	private static String rowIndexKey;
	private Object callback;
	private SegAdapter adapter;
	private Vector<DataSection> sections = new Vector<>(1);
	private RowAnimator rowAnimator;
	private Object animationData;
	private InputMethodManager inputMethodManager;
	Function rowClickHandler = new RowClickFunction();

	// a key changed listener to store the key changed parameters
	final class BindListener implements WidgetEventListener {
		private RecyclerSegUI owner;

		BindListener() {
			super();
			this.owner = RecyclerSegUI.this;
		}

		@Override
		public final void onWidgetEvent(final LuaWidget sender,
				WidgetEvent event, LuaTable changes) {
			// A null event from an nc sender only posts a pending list refresh; every other call
			// reads the row data through event.view.
			if (null == event && sender instanceof nc) {
				SegListView listView = this.owner.recyclerView;
				if (listView.refreshPending) {
					listView.post(new SegListView.RefreshTask(listView));
				}
			}
			else {
				RowHolder holder = (RowHolder) event.view.getTag();

				if (null != holder) {
					int o = holder.getAdapterPosition();
					int[] segIndex = this.owner.state.getSectionAndRow(o);

					if (segIndex == null) {
						return;
					}

					DataSection obj = (DataSection) this.owner.sections
							.get(segIndex[0]);
					Vector list = obj.rows;

					// A row index of -1 stands for the section header, so the accepted range is -1
					// up to rows.size() - 1.
					if (segIndex[1] >= -1 && segIndex[1] < list.size()) {
						Row keyName1;

						if (segIndex[1] == -1) {
							keyName1 = obj.headerRow;
						} else {
							keyName1 = ((SegRowItem) list.get(segIndex[1])).row;
						}

						LuaTable uiEvent = (LuaTable) keyName1.dataTable;

						// 1. If changed key is set
						Object temp1 = uiEvent.getTable(event.key);

						if (temp1 instanceof LuaTable) {
							// An empty table from an nc or na sender is wrapped under the sender's
							// default property key, e.g. {} becomes { defaultProp = {} }, before
							// the changes are merged into it.
							if (((LuaTable) temp1).map.size() == 0
									&& (sender instanceof nc || sender instanceof na)) {
								LuaTable temp3 = new LuaTable();
								temp3.setTable(sender.getWidgetDefaultProperty(), temp1);
								temp1 = temp3;
							}
							copyProperties((LuaTable) temp1, changes);
							event.apply(sender, temp1);
							// The applied value is written back into the row's data table so the
							// next bind of this row shows it.
							uiEvent.setTable(event.key, event.value);
							this.owner.mapWidgetAttributes((jy) event.widget, uiEvent.map);
							return;
						}

						// 2. Else if defaultproperty is set:
						if (sender.isInputWidget()) {
							String keyName2 = sender.getWidgetDefaultProperty();
							Object keyValue2 = changes.getTable(keyName2);

							// The row data is only updated when the changes actually carry the
							// default property.
							if (keyValue2 != LuaNil.nil) {
								Object propertyVal = sender.getWidgetDefaultPropertyValue(keyName2);
								uiEvent.setTable(event.key, propertyVal);
							}
						}

						// 3. modify on map itself
						if (changes instanceof LuaTable) {
							for (Enumeration enu = changes.map.keys(); enu.hasMoreElements();) {
								String key = (String) enu.nextElement();
								// Keys are interned so the stored widget attribute names are
								// canonical strings.
								key = key.intern();
								this.owner.addWidgetAttribute(sender.getSegUIWidgetType(), key);
							}
						}
					}
				}
			}
		}

		@Override
		public final void onPropertyChanged(LuaWidget.b widgetType, String key) {
			this.owner.addWidgetAttribute(widgetType, key);
		}
	}

	// data source of SegmentedUI.
	final class RowDataSource implements rv {
		private RecyclerSegUI owner;

		RowDataSource() {
			super();
			this.owner = RecyclerSegUI.this;
		}

		@Override
		public final LuaTable a(jy widget, boolean setSelection) {
			LuaTable rowDataMap = null;
			// Only mA widgets honour setSelection; mz widgets never change the stored selection.
			if (widget.mA()) {
				rowDataMap = this.buildRowTable(widget.getWidget(), setSelection);
			}
			else if (widget.mz()) {
				rowDataMap = this.buildRowTable(widget.getWidget(), false);
			}

			// Callers get an empty table rather than null when the position cannot be resolved.
			if (rowDataMap == null) {
				return new LuaTable();
			}

			if (!widget.isJsObjectCloneCreated()) {
				LuaValues.createJsObjectClone(widget, this.owner);
			}

			return rowDataMap;
		}

		private LuaTable buildRowTable(View widget, boolean setSelection) {
			// get the position of row
			Object obj = widget.getTag();
			if (obj == null)
				return null;

			int[] idx;
			// An Integer tag is a raw adapter position; this path never touches the selection.
			if (obj instanceof Integer) {
				int pos = (Integer) obj;
				idx = this.owner.state.getSectionAndRow(pos);
				if (idx == null) {
					return null;
				}

				LuaTable returnVal = new LuaTable();
				returnVal.setTable("sectionIndex", new Double(idx[0]));
				// Headers have no rowIndex, e.g. the header of section 2 gives only sectionIndex =
				// 2.0.
				if (idx[1] != -1) {
					returnVal.setTable("rowIndex", new Double(idx[1]));
				}
				returnVal.setTable("widgetInfo", this.owner);

				return returnVal;
			}

			RowHolder holder = (RowHolder) obj;
			int pos = holder.getAdapterPosition();
			idx = this.owner.state.getSectionAndRow(pos);

			if (idx != null) {
				if (setSelection) {
					this.owner.state.selectedSection = idx[0];
					this.owner.state.selectedRow = idx[1];
				}

				LuaTable returnVal = new LuaTable();
				returnVal.setTable("sectionIndex", new Double(idx[0]));

				if (idx[1] != -1) {
					returnVal.setTable("rowIndex", new Double(idx[1]));
				}

				returnVal.setTable("widgetInfo", this.owner);

				return returnVal;
			}

			return null;
		}
	}

	// Our Drag Listener
	final class DragHandler implements DragListener {
		private RecyclerSegUI owner;
		private int dragFromPosition;
		private int dragToPosition;
		private int[] startPosition;
		private int[] currentPosition;

		DragHandler() {
			this.owner = RecyclerSegUI.this;
			this.dragFromPosition = -1;
			this.dragToPosition = -1;
			this.startPosition = null;
			this.currentPosition = null;
		}

		@Override
		public final boolean canDragRow(int pos) {
			int[] listVal = this.owner.state.getSectionAndRow(pos);
			// Section headers (row -1) and unresolved positions cannot be dragged.
			return listVal != null && listVal[1] != -1;
		}

		@Override
		public final int getDragState() {
			// -1 means no drag is in progress.
			return this.dragFromPosition;
		}

		@Override
		public final void setDragState(final int dragState, final int position,
				final int targetPosition) {
			this.dragFromPosition = dragState;
			this.dragToPosition = targetPosition;
		}

		@Override
		public final void onDragEvent(final int pos, final int pos1,
				final int pos2) {
			switch (pos) {
			case 0:
				// start of the drag
				this.startPosition = this.owner.state.getSectionAndRow(pos1);
				return;

			case 1:
				// dragging
				this.owner.adapter.moveRow(pos1, pos2);
				return;

			case 2:
				// end of the drag
				this.dragFromPosition = -1;
				this.currentPosition = this.owner.state
						.getSectionAndRow(this.dragToPosition);

				if (this.startPosition != null && this.currentPosition != null) {
					// store the drop position as the selected section and row
					this.owner.state.selectedSection = this.currentPosition[0];
					this.owner.state.selectedRow = this.currentPosition[1];

					if (this.owner.callback == null) {
						return;
					}

					LuaTable oParam = new LuaTable(2, 0);
					oParam.setTable(RecyclerSegUI.sectionIndexKey, LuaValues.toLuaNumber(this.startPosition[0]));

					if (this.startPosition[1] != -1) {
						oParam.setTable(RecyclerSegUI.rowIndexKey, LuaValues.toLuaNumber(this.startPosition[1]));
					}

					LuaTable endParam = new LuaTable(2, 0);
					endParam.setTable(RecyclerSegUI.sectionIndexKey, LuaValues.toLuaNumber(this.currentPosition[0]));

					if (this.currentPosition[1] != -1) {
						endParam.setTable(RecyclerSegUI.rowIndexKey, LuaValues.toLuaNumber(this.currentPosition[1]));
					}

					// The callback runs through the main handler with the widget, start and end
					// positions as key0..key2.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = (Function) this.owner.callback;
					Bundle bundle = new Bundle(3);
					bundle.putSerializable("key0", this.owner);
					bundle.putSerializable("key1", oParam);
					bundle.putSerializable("key2", endParam);
					message.setData(bundle);
					KonyMain.getActContext();
					KonyMain.getHandler().sendMessage(message);
				}
			}
		}
	}

	// adapter is for the RecyclerView
	final class SegAdapter extends SegAdapterBase {
		private RecyclerSegUI owner;

		public SegAdapter(final SegData data, final LuaWidget obj) {
			super(data, obj);
			this.owner = RecyclerSegUI.this;
		}

		@Override
		public final RowHolder createHolder(final ViewGroup parent, final int viewType) {
			return super.createHolder(parent, viewType);
		}

		/**
		 * Clearing the bound data and setting templateType to -1 keeps a reused holder from
		 * carrying its previous row.
		 */
		private void resetHolder(final RowHolder holder) {
			if (null != holder && null != holder.cloneBox && holder.cloneBox.mC()) {
				holder.cloneBox.cleanAnimations(true);
			}

			holder.itemData = null;
			holder.boundView = null;
			holder.headerData = null;
			holder.boundData = null;
			holder.templateType = -1;
		}

		// bind the holder to the data. RV calls this method to show the data;
		@Override
		public final void bindHolder(final RowHolder holder, final int position) {
			super.bindHolder(holder, position);

			if (holder.itemView instanceof SegItemView) {
				( (SegItemView) holder.itemView ).setInRecyclerView(true);

				// The list's measured height is passed to the row unless the data asks to ignore
				// the parent height.
				if (!this.owner.state.ignoreParentHeight) {
					( (SegItemView) holder.itemView ).setParentHeight(this.owner.recyclerView.getMeasuredHeight());
				}
			}

			Row row = this.owner.state.getRow(position);

			// Row data and template type are only assigned for a holder with no previous position:
			// rowType 0 maps to header template 0, anything else to template 2.
			if (holder.getOldPosition() == -1) {
				if (row.rowType == 0) {
					holder.headerData = row.headerData;
					holder.templateType = 0;
				}
				else {
					holder.itemData = row.itemData;
					holder.templateType = 2;
				}
			}

			int state = this.owner.recyclerView.getScrollState();
			// Row animations only run while the list is scrolling, and the table animation only
			// when no animationData is set.
			if(state != RecyclerView.SCROLL_STATE_IDLE) {
				this.owner.updateRowAnimator(holder, row);

				if((this.owner.rowAnimator != null) && (holder.cloneBox != null) &&
						(this.owner.animationData == null)) {
					RowAnimator.applyAnimation(this.owner.state.animationTable, holder);
				}
			}
		}

		@Override
		protected final void fillRowData(RowHolder row, Hashtable rowData, jy context) {
			this.owner.applyRowData(row, rowData, context);
		}

		@Override
		protected final void postRowEvent(int section, int row, boolean selected) {
			RecyclerSegUI owner = this.owner;
			Message msg = Message.obtain();
			msg.what = 1; // Callback
			msg.obj = owner.rowClickHandler;
			Bundle b = new Bundle(4);
			b.putSerializable("key0", owner);
			b.putSerializable("key1", section);
			b.putSerializable("key2", row);
			b.putSerializable("key3", selected);
			// DropMultipleTaps asks the handler to drop repeated taps on the same row.
			b.putSerializable("DropMultipleTaps", true);
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		}

		@Override
		protected final View createRowView(Row row) {
			return this.owner.createRowView(row);
		}

		@Override
		protected final View getHeaderView() {
			View view = this.owner.recyclerView.getHeader();
			return view != null ? view : null;
		}

		@Override
		protected final View getFooterView() {
			View view = this.owner.recyclerView.getFooter();
			return view != null ? view : null;
		}

		@Override
		protected final String resolveText(Object tag, String i) {
			LuaTable obj = null;
			if (tag != null && tag != LuaNil.nil) {
				obj = (LuaTable) tag;
			}
			return this.owner.a(obj, i);
		}

		@Override
		public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
			RowHolder holder1 = (RowHolder) holder;
			super.onViewDetachedFromWindow(holder1);
			this.resetHolder(holder1);

			if (KonyMain.getActContext() != null) {
				if (this.owner.inputMethodManager == null) {
					// The input manager is looked up once and cached on the owner.
					this.owner.inputMethodManager = (InputMethodManager) KonyMain.getActContext().getSystemService("input_method");
				}
				// The keyboard is only hidden when the detaching row holds the focus.
				if (this.owner.inputMethodManager.isActive() && holder1.itemView.findFocus() != null) {
					this.owner.inputMethodManager.hideSoftInputFromWindow(ku.ng().mZ().getWindowToken(), 0);
				}
			}
		}

		@Override
		public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
			RowHolder tempHolder = (RowHolder) holder;
			super.onViewAttachedToWindow(tempHolder);
			this.owner.updateRowAnimator(tempHolder, null);
			// A row is animated on attach only during scrolling and only if its cloneBox is not
			// already animating.
			if(this.owner.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE &&
					this.owner.rowAnimator != null &&
					tempHolder.cloneBox != null &&
					!tempHolder.cloneBox.mC()) {

				KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:" + 
							"holder clonebox is :" + tempHolder.itemView);
				RowAnimator rowAnimator = this.owner.rowAnimator;
				rowAnimator.animate(this.owner.state.animationTable, this.owner.state.animationOptions, tempHolder, null);
			}
		}

		@Override
		public final void onViewRecycled(final RecyclerView.ViewHolder holder) {
			RowHolder tempHolder = (RowHolder) holder;
			super.onViewRecycled(tempHolder);
			this.resetHolder(tempHolder);
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			this.bindHolder((RowHolder) holder, position);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return super.createHolder(parent, viewType);
		}
	}

	final class RowClickFunction extends Function {
		private RecyclerSegUI owner;

		RowClickFunction() {
			super();
			this.owner = RecyclerSegUI.this;
		}

		@Override
		public final Object[] execute(final Object[] args) throws Exception {
			// args[1] and args[2] arrive as Integers and args[3] as a Boolean, as packed by
			// postRowEvent.
			int section = (Integer) args[1];
			int row = (Integer) args[2];

			boolean selected = (Boolean) args[3];
			// The selection is stored even when no onRowClick handler is set.
			this.owner.state.selectedSection = section;
			this.owner.state.selectedRow = row;

			Object eventObject = RecyclerSegUI.super.getTable(RecyclerSegUI.onRowClickKey);
			if (eventObject != LuaNil.nil) {
				if (this.owner.enableHapticFeedback && this.owner.PG != null) {
					this.owner.PG.performHapticFeedback(0);
				}

				// Section and row are converted to Lua numbers before the script handler sees
				// them.
				args[1] = LuaValues.toLuaNumber(section);
				args[2] = LuaValues.toLuaNumber(row);

				this.owner.reportUIEvent("Touch", "Segment_onRowClick");
				((Function) eventObject).execute(args);
			}
			
			return null;
		}
	}
}
