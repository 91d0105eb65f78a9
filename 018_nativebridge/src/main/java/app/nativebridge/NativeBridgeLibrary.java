/*
 * Exposes a set of widget operations to the script runtime as a JSLibrary. execute receives a
 * method name and an argument array, and dispatch matches the name against decoded constants and
 * forwards the arguments to a WidgetHandle taken from the first argument. Most calls are posted to
 * the main thread through KonyMain.runOnMainThread and return null at once, while two names run on
 * the caller's thread so their result can be returned. Every branch checks argument count or types
 * and throws LuaError with code 11001 on a mismatch.
 */
package app.nativebridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Method names are compared by reference, so the library depends on each name being an interned
 * String before it reaches dispatch; execute does that interning.
 */
public class NativeBridgeLibrary extends JSLibrary {

	/**
	 * Computed once, when the class is initialised, from the two key characters given to
	 * StringDecoder; getNameSpace builds its own value on each call and does not read this field.
	 */
	public static final String LIBRARY_NAME = StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8cee01), (char) (CharKeyC.key() ^ 0x3d043ad4));
	
	@Override
	public String getNameSpace() {
		// A fresh decode runs on every call, so each call may return a distinct String instance.
		return StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29d3f), (char) (CharKeyD.key() ^ 0xcfc29de4));
	}

	/**
	 * Posts the call to the main thread and returns null, except for the two
	 * method names checked here, which run on the calling thread and return the result.
	 */
	public final Object[] execute(final String method, final Object[] args){
		// intern() returns the canonical instance for this character sequence, which lets the !=
		// and == checks here and in dispatch compare by identity; those checks succeed only when
		// both sides are the same instance. A null method throws NullPointerException here, before
		// any posting.
		final String param = method.intern();

		// Only these two names skip the main-thread posting; every other name is queued, including
		// one that dispatch matches to no branch.
		if (param != StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966c1a), (char) (CharKeyB.key() ^ 0xed8cee0b))
				&& param != StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8ceedc), (char) (CharKeyA.key() ^ 0x15966c68))) {
			// The Runnable captures param and the caller's args array by reference, so dispatch
			// reads whatever that array holds when the main thread runs it; a LuaError from an
			// argument check is then thrown on the main thread, not to the caller of execute.
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					dispatch(param, args);					
				}
			});
			// Posted calls always report null here, so any value dispatch builds for them is
			// discarded.
			return null;
		}
		// On this synchronous path the result of dispatch, or a LuaError it throws, goes straight
		// back to the caller.
		return dispatch(param, args);
	}

	/**
	 * Walks an if/else chain of identity comparisons and runs at most one branch; a name matching
	 * none returns null with no log and no error. In every branch args[0] is cast to WidgetHandle
	 * without an instanceof check, so a first argument of another type fails with
	 * ClassCastException rather than LuaError.
	 */
	private Object[] dispatch(String method, Object[] args) {
		// Stays null unless the branch that reads the handle's current value runs.
		Object[] ret = null;

		// Expects exactly three arguments: the handle, a numeric index and a boolean flag.
		if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29d28), (char) (CharKeyB.key() ^ 0xed8cee0f))){
			// Logging at level 0 comes before validation, so a rejected call still leaves this
			// entry; the branches below follow the same order.
			KonyApplication.getKonyLoggerInstance().log(0, 
			StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043abe), (char) (CharKeyA.key() ^ 0x15966c61)), 
			StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29d02), (char) (CharKeyD.key() ^ 0xcfc29de0)));
			if (args == null || args.length != 3)
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8ceeb2), (char) (CharKeyD.key() ^ 0xcfc29de5)), 11001);
			
			// The converted value is cast to Double and truncated by intValue, so 2.9 gives index
			// 2 and -0.5 gives 0; a result of any other type throws ClassCastException.
			int index = ((Double)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(args[1], 1)).intValue();
			// The conversion is called with 0 here and 1 for the index, and its result must be a
			// Boolean for the cast to succeed.
			boolean visibility = ((Boolean)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(args[2], 0)).booleanValue();
			((WidgetHandle)args[0]).setIndexedFlag(index, visibility);
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29d59), (char) (CharKeyB.key() ^ 0xed8cee0c))){
			KonyApplication.getKonyLoggerInstance().log(0, 
			StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a8c), (char) (CharKeyC.key() ^ 0x3d043add)), 
			StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29dab), (char) (CharKeyD.key() ^ 0xcfc29deb)));
			// Exactly four arguments: handle, table and two booleans; args[1] is cast to LuaTable
			// with no prior type check, so a wrong type surfaces as ClassCastException.
			if (args == null || args.length != 4)
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a04), (char) (CharKeyC.key() ^ 0x3d043ad8)), 11001);
			// Both flags go through the same conversion and Boolean cast as the visibility flag
			// above.
			boolean disable = ((Boolean)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(args[2], 0)).booleanValue();
			boolean visible = ((Boolean)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(args[3], 0)).booleanValue();
			((WidgetHandle)args[0]).applyTableWithFlags((LuaTable)args[1], disable, visible);
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966c10), (char) (CharKeyD.key() ^ 0xcfc29de6))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29d93), (char) (CharKeyC.key() ^ 0x3d043ad5)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29d86), (char) (CharKeyD.key() ^ 0xcfc29d11), (char) (CharKeyB.key() ^ 0xed8cee09)));
			// Exactly two arguments; the table is applied with the second parameter fixed to true.
			if (args == null || args.length != 2)
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043a8a), (char) (CharKeyA.key() ^ 0x15966c93), (char) (CharKeyD.key() ^ 0xcfc29de6)), 11001);
			((WidgetHandle)args[0]).applyTableConfig((LuaTable)args[1], true);
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043a13), (char) (CharKeyC.key() ^ 0x3d043aff), (char) (CharKeyC.key() ^ 0x3d043ada))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8cee95), (char) (CharKeyB.key() ^ 0xed8cee0c)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29d03), (char) (CharKeyD.key() ^ 0xcfc29dae), (char) (CharKeyB.key() ^ 0xed8cee0d)));
			// Exactly two arguments; args[1] is cast to String, so any other value, LuaNil.nil
			// included, fails the cast instead of raising LuaError.
			if (args == null || args.length != 2)
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966cbf), (char) (CharKeyC.key() ^ 0x3d043ada)), 11001);
			((WidgetHandle)args[0]).setStringValue((String)args[1]);
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043aaf), (char) (CharKeyC.key() ^ 0x3d043a6a), (char) (CharKeyC.key() ^ 0x3d043ada))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29d45), (char) (CharKeyB.key() ^ 0xed8cee0a)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043af1), (char) (CharKeyA.key() ^ 0x15966c11), (char) (CharKeyB.key() ^ 0xed8cee0c)));
			// Only the handle is required. args[1] is passed on only when exactly two arguments
			// were given and it is not LuaNil.nil; with one argument, three or more, or a nil
			// second argument, the handle receives null.
			if (args == null || args.length < 1)
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.key() ^ 0x15966c13), (char) (CharKeyC.key() ^ 0x3d043a2c), (char) (CharKeyC.key() ^ 0x3d043ad9)), 11001);
			((WidgetHandle)args[0]).applyOptionalTable(args.length == 2 && args[1] != LuaNil.nil ? (LuaTable)args[1] : null);
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29db7), (char) (CharKeyD.key() ^ 0xcfc29d8f), (char) (CharKeyA.key() ^ 0x15966c66))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.key() ^ 0x15966cb3), (char) (CharKeyD.key() ^ 0xcfc29d62), (char) (CharKeyB.key() ^ 0xed8cee0d)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29de3), (char) (CharKeyC.key() ^ 0x3d043a66), (char) (CharKeyA.key() ^ 0x15966c63)));
			// At least one argument; any beyond the handle are ignored.
			if (args == null || args.length < 1)
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043aa8), (char) (CharKeyC.key() ^ 0x3d043adf)), 11001);
			// The single value is wrapped in a one-element array, the only branch that sets ret.
			ret = new Object[]{((WidgetHandle)args[0]).getCurrentValue()};
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29d66), (char) (CharKeyD.key() ^ 0xcfc29d24), (char) (CharKeyA.key() ^ 0x15966c65))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8cee7a), (char) (CharKeyC.key() ^ 0x3d043add)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043a5a), (char) (CharKeyD.key() ^ 0xcfc29d4e), (char) (CharKeyB.key() ^ 0xed8cee0e)));
			// Exactly one argument, so passing even an unused extra value is rejected.
			if (args == null || args.length != 1)
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966cb9), (char) (CharKeyD.key() ^ 0xcfc29dea)), 11001);
			((WidgetHandle)args[0]).invokeAction();
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043af7), (char) (CharKeyC.key() ^ 0x3d043ad4))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.key() ^ 0x15966cb2), (char) (CharKeyD.key() ^ 0xcfc29def), (char) (CharKeyB.key() ^ 0xed8cee0a)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29d7b), (char) (CharKeyD.key() ^ 0xcfc29de5), (char) (CharKeyC.key() ^ 0x3d043adb)));
			// At least two arguments with a LuaTable second; instanceof is false for null and for
			// LuaNil.nil, so both are rejected, and arguments after the second are ignored.
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043aac), (char) (CharKeyA.key() ^ 0x15966cf0), (char) (CharKeyC.key() ^ 0x3d043ad9)), 11001);
			((WidgetHandle)args[0]).applyTableOptions((LuaTable)args[1], true);
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8ceecc), (char) (CharKeyB.key() ^ 0xed8cee09))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29dba), (char) (CharKeyA.key() ^ 0x15966c65)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29dfa), (char) (CharKeyA.key() ^ 0x15966c48), (char) (CharKeyD.key() ^ 0xcfc29de6)));
			// Any non-null, non-nil second argument is accepted and converted with toString, so a
			// Double 5.0 reaches the handle as "5.0" and a table as its own toString form.
			if (args == null || args.length <= 1 || args[1] == null || args[1] == LuaNil.nil)
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043a78), (char) (CharKeyA.key() ^ 0x15966c8c), (char) (CharKeyC.key() ^ 0x3d043adc)), 11001);
			((WidgetHandle)args[0]).setStringProperty(args[1].toString());
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966cc5), (char) (CharKeyC.key() ^ 0x3d043add))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043ab8), (char) (CharKeyC.key() ^ 0x3d043ace), (char) (CharKeyA.key() ^ 0x15966c66)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29def), (char) (CharKeyB.key() ^ 0xed8ceeb3), (char) (CharKeyC.key() ^ 0x3d043add)));
			// Same table check as above; the table is applied with the flag fixed to true.
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0xed8ceeca), (char) (CharKeyA.key() ^ 0x15966cd3), (char) (CharKeyD.key() ^ 0xcfc29de7)), 11001);
			((WidgetHandle)args[0]).applyTableSettings((LuaTable)args[1], true);
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a42), (char) (CharKeyA.key() ^ 0x15966c64))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8cee74), (char) (CharKeyB.key() ^ 0xed8cee0d)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0xed8ceef4), (char) (CharKeyB.key() ^ 0xed8cee76), (char) (CharKeyD.key() ^ 0xcfc29de4)));
			// Same rule as the earlier string-property branch: anything but null or nil is
			// stringified.
			if (args == null || args.length <= 1 || args[1] == null || args[1] == LuaNil.nil)
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966c06), (char) (CharKeyC.key() ^ 0x3d043ade)), 11001);
			((WidgetHandle)args[0]).setStringOption(args[1].toString());
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043a20), (char) (CharKeyB.key() ^ 0xed8ceeb9), (char) (CharKeyA.key() ^ 0x15966c67))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043ad0), (char) (CharKeyD.key() ^ 0xcfc29d6e), (char) (CharKeyC.key() ^ 0x3d043ad8)),
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a0f), (char) (CharKeyC.key() ^ 0x3d043ad4)));
			// This and the following table branches share one check, at least two arguments with a
			// LuaTable second, and pass only the table with no flag.
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043a82), (char) (CharKeyA.key() ^ 0x15966cf7), (char) (CharKeyA.key() ^ 0x15966c67)), 11001);
			((WidgetHandle)args[0]).applyTableProperties((LuaTable)args[1]);
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043ae5), (char) (CharKeyB.key() ^ 0xed8cee77), (char) (CharKeyB.key() ^ 0xed8cee0b))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29dd4), (char) (CharKeyA.key() ^ 0x15966cbb), (char) (CharKeyD.key() ^ 0xcfc29de0)),
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a18), (char) (CharKeyB.key() ^ 0xed8cee0d)));
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a15), (char) (CharKeyB.key() ^ 0xed8cee0e)), 11001);
			((WidgetHandle)args[0]).applyTableAttributes((LuaTable)args[1]);
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8ceecc), (char) (CharKeyC.key() ^ 0x3d043ada))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8cee3a), (char) (CharKeyA.key() ^ 0x15966c67)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0xed8ceed8), (char) (CharKeyA.key() ^ 0x15966cef), (char) (CharKeyA.key() ^ 0x15966c66)));
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.key() ^ 0x15966c28), (char) (CharKeyC.key() ^ 0x3d043a11), (char) (CharKeyB.key() ^ 0xed8cee0d)), 11001);
			((WidgetHandle)args[0]).updateFromTable((LuaTable)args[1]);
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a15), (char) (CharKeyA.key() ^ 0x15966c63))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8cee40), (char) (CharKeyD.key() ^ 0xcfc29de7)),
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966cc8), (char) (CharKeyB.key() ^ 0xed8cee0e)));
			// A null or nil second argument fails this check, so the handle never receives a
			// missing table here.
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29d66), (char) (CharKeyC.key() ^ 0x3d043a53), (char) (CharKeyB.key() ^ 0xed8cee0f)), 11001);
			((WidgetHandle)args[0]).loadTable((LuaTable)args[1]);
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0xed8cee63), (char) (CharKeyA.key() ^ 0x15966c51), (char) (CharKeyC.key() ^ 0x3d043ada))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8cee59), (char) (CharKeyA.key() ^ 0x15966c65)),
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29d83), (char) (CharKeyA.key() ^ 0x15966c69)));
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8cee85), (char) (CharKeyC.key() ^ 0x3d043ada)), 11001);
			((WidgetHandle)args[0]).setTableData((LuaTable)args[1]);
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.key() ^ 0x15966c01), (char) (CharKeyD.key() ^ 0xcfc29d0c), (char) (CharKeyB.key() ^ 0xed8cee08))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29d15), (char) (CharKeyA.key() ^ 0x15966c68)),
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966c75), (char) (CharKeyC.key() ^ 0x3d043ada)));
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8cee79), (char) (CharKeyA.key() ^ 0x15966c67)), 11001);
			((WidgetHandle)args[0]).configureFromTable((LuaTable)args[1]);
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a26), (char) (CharKeyA.key() ^ 0x15966c61))){
			KonyApplication.getKonyLoggerInstance().log(0, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966caf), (char) (CharKeyA.key() ^ 0x15966c61)),
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a6a), (char) (CharKeyA.key() ^ 0x15966c61)));
			// At least three arguments, in the fixed order Boolean then LuaTable; a numeric or
			// string flag is rejected rather than converted as in the first branch.
			if (args == null || args.length <= 2 || (!(args[1] instanceof Boolean)) || (!(args[2] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.key() ^ 0xcfc29dd3), (char) (CharKeyC.key() ^ 0x3d043ad4)), 11001);
			((WidgetHandle)args[0]).applyFlagAndTable((Boolean)args[1], (LuaTable)args[2]);
		} else if(method == StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a53), (char) (CharKeyA.key() ^ 0x15966c66))){
			// This branch logs at level 1 instead of 0, and logs again on each error path and
			// after success.
			KonyApplication.getKonyLoggerInstance().log(1, 
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyD.key() ^ 0xcfc29dea), (char) (CharKeyC.key() ^ 0x3d043a30), (char) (CharKeyD.key() ^ 0xcfc29de7)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0xed8cee63), (char) (CharKeyD.key() ^ 0xcfc29dde), (char) (CharKeyA.key() ^ 0x15966c66)));
			// && binds tighter than ||, so the second argument may be a String, null or
			// LuaNil.nil; any other type, or fewer than two arguments, is rejected. The value is
			// passed unchanged, so nil reaches the handle as LuaNil.nil, not as null.
			if (args == null || args.length <= 1 || (!(args[1] instanceof String)) && args[1] != null && args[1] != LuaNil.nil) {
				KonyApplication.getKonyLoggerInstance().log(1, 
					StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x3d043a5b), (char) (CharKeyC.key() ^ 0x3d043ada), (char) (CharKeyC.key() ^ 0x3d043adb)),
					StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.key() ^ 0x15966c97), (char) (CharKeyC.key() ^ 0x3d043a06), (char) (CharKeyA.key() ^ 0x15966c67)));
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.key() ^ 0x15966c7e), (char) (CharKeyA.key() ^ 0x15966c4a), (char) (CharKeyA.key() ^ 0x15966c61)), 11001);
			}
			// The callback is optional: a missing or nil third argument leads to the else path
			// with a null callback, while any other value must be a Function.
			if (args.length > 2 && args[2] != LuaNil.nil) {
				if(!(args[2] instanceof Function)) {
					KonyApplication.getKonyLoggerInstance().log(1, 
						StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966c74), (char) (CharKeyC.key() ^ 0x3d043ada)),
						StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043a62), (char) (CharKeyB.key() ^ 0xed8cee0f)));
					throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.key() ^ 0x3d043ade), (char) (CharKeyD.key() ^ 0xcfc29de1)), 11001);
				}
                ((WidgetHandle)args[0]).setValueWithCallback(args[1], args[2]);
            }
            else {
                ((WidgetHandle)args[0]).setValueWithCallback(args[1], null);    
            }
			// Reached only when setValueWithCallback returns normally, so this entry marks a
			// completed call.
			KonyApplication.getKonyLoggerInstance().log(1, 
				StringDecoder.decodeWithTwoKeys("", (char) (CharKeyB.key() ^ 0xed8ceedb), (char) (CharKeyB.key() ^ 0xed8cee0c)),
				StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0xed8cee45), (char) (CharKeyC.key() ^ 0x3d043a49), (char) (CharKeyB.key() ^ 0xed8cee0d)));
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.key() ^ 0x15966cec), (char) (CharKeyB.key() ^ 0xed8cee0b), (char) (CharKeyA.key() ^ 0x15966c62))){
			// This branch and the next log nothing; they apply the same LuaTable check on the
			// second argument as the table branches above.
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.key() ^ 0x15966c1a), (char) (CharKeyC.key() ^ 0x3d043ad8)), 11001);
			((WidgetHandle)args[0]).handleTable((LuaTable)args[1]);
		} else if(method == StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0xed8cee4a), (char) (CharKeyD.key() ^ 0xcfc29d9e), (char) (CharKeyA.key() ^ 0x15966c64))){
			if (args == null || args.length <= 1 || (!(args[1] instanceof LuaTable)))
				throw new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.key() ^ 0x15966c0d), (char) (CharKeyB.key() ^ 0xed8cee4a), (char) (CharKeyC.key() ^ 0x3d043adb)), 11001);
			((WidgetHandle)args[0]).processTable((LuaTable)args[1]);
		}
		// Null for every matched branch except the current-value one, and for names that match no
		// branch.
		return ret;
	}
}
