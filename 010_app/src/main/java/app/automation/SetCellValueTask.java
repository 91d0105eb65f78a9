/*
 * Passes row, column and section to b on an op widget's z view. For bg or eo views it then calls
 * ba(true) on the xn from fK() when that is non-null, and it reports completion.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.bg;
import com.solvavo.api.ui.eo;
import com.solvavo.api.ui.op;
import com.solvavo.api.ui.xn;
import com.solvavo.api.ui.z;

final class SetCellValueTask implements Runnable {

	private int row;
	private int section;
	private int column;
	private LuaWidget widget;
	private AutomationDriver host;

	SetCellValueTask(AutomationDriver host, LuaWidget widget,
			int row, int column, int section) {
		this.host = host;
		this.widget = widget;
		this.column = column;
		this.row = row;
		this.section = section;
	}

	@Override
	public final void run() {
		if (this.widget instanceof op) {

			z calendarView = ((op) this.widget)
					.lG();
			// The column is lowered by one before b, so a column of 3 is passed as 2, while row
			// and section pass through unchanged.
			calendarView.b(this.row, this.column - 1, this.section);
			// A z of any other type gets no ba call.
			if (calendarView instanceof bg) {
				xn calendarModel = ((bg) calendarView)
						.fK();
				if (calendarModel != null)
					calendarModel.ba(true);
			} else if (calendarView instanceof eo) {
				xn calendarModel = ((eo) calendarView)
						.fK();
				if (calendarModel != null)
					calendarModel.ba(true);
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
