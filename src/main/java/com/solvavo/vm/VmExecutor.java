/*
 * Interprets compiled Lua functions for one LuaThread. execute decodes each 32-bit instruction
 * into an opcode and A, B, C or Bx fields and hands it to one helper per opcode, and those helpers
 * read and write the registers of the current LuaStackFrame. Calls go through invoke, which either
 * builds a new frame for a Lua callee and runs execute recursively or runs a Java function
 * directly. RETURN and TAILCALL pop the frame that execute pushed on the thread's call stack.
 * Globals live in a static Hashtable shared by every executor. Closures reach registers through
 * UpValue objects that stay open while the frame lives and are closed by CLOSE and RETURN.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Executes Lua bytecode for one LuaThread. Each instruction keeps lsf.top at the last register it
 * wrote, because CALL, RETURN and SETLIST read ranges up to top when their count is zero.
 */
public class VmExecutor implements Serializable {
	/**
	 * Shared boxed booleans, so NOT and LOADBOOL store these two instances rather than new
	 * objects.
	 */
	private static Boolean trueValue = Boolean.TRUE;
	private static Boolean falseValue = Boolean.FALSE;

	/**
	 * Static, so every executor and thread reads and writes one global map; keys are global names
	 * trimmed of whitespace, and a missing name reads as LuaNil.nil.
	 */
	public static Hashtable globals = new Hashtable();
	/**
	 * Debugger cache from a global's value to its name, filled lazily by invoke; entries are only
	 * added, and the first name found for a value is kept.
	 */
	private static Hashtable<Object, String> functionNames = new Hashtable<Object, String>();

	/**
	 * The thread whose call stack execute pushes frames onto and returnValues and tailCall pop.
	 */
	public LuaThread state = null;

	// notified every time a function starts executing
	public static Object lock = new Object();

	/**
	 * Assigning through this replaces the static globals map, so the map passed here becomes the
	 * one seen by every executor.
	 */
	public VmExecutor(LuaThread state, Hashtable globals) {
		this.globals = globals;
		this.state = state;
	}

	public VmExecutor(LuaThread state) {
		this.state = state;
	}

	/**
	 * The choice is made once, at creation, so changing LuaRuntime.debugMode later does not affect
	 * executors that already exist.
	 */
	public static VmExecutor create(LuaThread state) {
		if (LuaRuntime.debugMode) {
			return new DebugVmExecutor(state);
		} else {
			return new VmExecutor(state);
		}
	}

	public static VmExecutor create(LuaThread state, Hashtable globals) {
		if (LuaRuntime.debugMode) {
			return new DebugVmExecutor(state, globals);
		} else {
			return new VmExecutor(state, globals);
		}
	}

	/**
	 * Runs closure's prototype on currentStackFrame from its current pc until a RETURN or TAILCALL
	 * and returns their values; the prototype is prepared on first use. Fields come from fixed bit
	 * ranges: opcode 0–6, A 6–14, C 14–23, B 23–32 and Bx 14–32. A B or C of 256 or more names
	 * constant B-256 rather than a register. Nested Lua calls recurse into this method through
	 * invoke.
	 */
	public Object[] execute(Function closure, LuaStackFrame currentStackFrame,
			boolean debugInfo) throws Exception {
		LuaPrototype currentPrototype = (LuaPrototype) closure.proto;

		if (!currentPrototype.prepared) {
			LuaRuntime.prepare(currentPrototype);
		}

		int[] code = currentPrototype.code;

		Stack stack = state.callStack();
		// Pushed here and popped by returnValues or tailCall, so the thread's call stack mirrors
		// the Java recursion.
		stack.push(currentStackFrame);

		synchronized (lock) {
			lock.notifyAll();
		}

		int codeSize = code.length;

		// pc lives in the frame, so helpers skip or jump by changing it directly.
		while (currentStackFrame.pc < codeSize) {
			int instruction = code[currentStackFrame.pc];
			// These are static, so they show the last instruction fetched by any executor, and
			// they point back at this prototype only once the next instruction after a nested call
			// is fetched.
			LuaPrototype.currentPrototype = currentPrototype;
			if (null != currentPrototype.lineInfo
					&& currentPrototype.lineInfo.length > 0) {
				// lineInfo is indexed by pc, so when present it must be at least as long as code.
				LuaPrototype.currentLine = currentPrototype.lineInfo[currentStackFrame.pc];
			}
			int opcode = 0;

			switch (opcode = Bits.extract(instruction, 0, 6)) {
			case 0: { // MOVE

				int a = Bits.extract(instruction, 6, 14); // target
				int b = Bits.extract(instruction, 23, 32); // src

				move(a, b, currentStackFrame);
				break;
			}
			case 1: {
				int a = Bits.extract(instruction, 6, 14); // target
				int b = Bits.extract(instruction, 14, 32); // src
				loadConstant(currentPrototype, a, b, currentStackFrame);

				break;
			}

			case 2: {
				int a = Bits.extract(instruction, 6, 14); // target
				int b = Bits.extract(instruction, 23, 32); // boolean value
				int c = Bits.extract(instruction, 14, 23); // skip next
															// instruction if set
				loadBoolean(a, b, currentStackFrame);
				// A nonzero C skips the following instruction, on top of the usual increment after
				// the switch.
				if (c != 0) {
					currentStackFrame.pc++;
				}
				break;
			}

			case 3: {
				int a = Bits.extract(instruction, 6, 14); // target
				int b = Bits.extract(instruction, 23, 32); // last register
				loadNil(a, b, currentStackFrame);

				break;
			}

			case 4: { // GETUPVALUE

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				getUpvalue(closure, a, b, currentStackFrame);

				break;
			}

			case 5: { // GETGLOBAL

				int a = Bits.extract(instruction, 6, 14);
				int bx = Bits.extract(instruction, 14, 32);
				// -- R(A) := Gbl[Kst(Bx)]
				loadGlobal(currentPrototype, a, bx, currentStackFrame);

				break;

			}

			case 6: { // GETTABLE

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A) := R(B)[RK(C)]
				getTable(currentPrototype, a, b, c, currentStackFrame);

				break;

			}

			case 7: { // SETGLOBAL

				int a = Bits.extract(instruction, 6, 14);
				int bx = Bits.extract(instruction, 14, 32);

				// Gbl[Kst(Bx)] := R(A)
				storeGlobal(currentPrototype, a, bx, currentStackFrame);

				break;
			}

			case 8: {

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				setUpvalue(closure, a, b, currentStackFrame);

				break;
			}

			case 9: { // SETTABLE

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A)[RK(B)] := RK(C)
				setTable(currentPrototype, a, b, c, currentStackFrame);

				break;
			}

			case 10: { // NEWTABLE

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A) := {} (size = B,C)
				newTable(a, b, c, currentStackFrame);

				break;
			}

			case 11: { // SELF

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A+1) := R(B); R(A) := R(B)[RK(C)]
				self(currentPrototype, a, b, c, currentStackFrame);
				break;
			}

			case 12: { // ADD

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A) := RK(B) + RK(C)
				addNumbers(currentPrototype, a, b, c, currentStackFrame);
				break;
			}

			case 13: { // SUB

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A) := RK(B) - RK(C)
				subtractNumbers(currentPrototype, a, b, c, currentStackFrame);
				break;
			}

			case 14: { // MUL

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A) := RK(B) * RK(C)
				multiplyNumbers(currentPrototype, a, b, c, currentStackFrame);
				break;
			}

			case 15: { // DIV

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A) := RK(B) / RK(C)
				divideNumbers(currentPrototype, a, b, c, currentStackFrame);

				break;
			}

			case 16: { // MOD

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A) := RK(B) % RK(C)
				modulo(currentPrototype, a, b, c, currentStackFrame);

				break;
			}

			case 17: { // POW

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A) := RK(B) ^ RK(C)
				power(currentPrototype, a, b, c, currentStackFrame);
				break;
			}

			case 18: { // UNM

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);

				// R(A) := -R(B)
				negate(a, b, currentStackFrame);
				break;
			}

			case 19: { // NOT

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);

				// R(A) := not R(B)

				logicalNot(a, b, currentStackFrame);
				break;
			}

			case 20: { // LEN

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);

				// R(A) := length of R(B)

				length(a, b, currentStackFrame);
				break;
			}

			case 21: { // CONCAT

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// R(A) := R(B).. ... ..R(C)
				concat(a, b, c, currentStackFrame);
				break;
			}

			case 22: { // JMP

				// sBx is stored with a bias of 131071, so a raw field of 131071 gives offset 0 and
				// the next instruction runs, while 131070 gives -1 and the pc++ below lands on
				// this jump again.
				int a = Bits.extract(instruction, 14, 32);

				// pc += sBx
				jump(a - 131071, currentStackFrame);
				break;
			}
			case 23: {

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32); // LHS operand
				int c = Bits.extract(instruction, 14, 23); // RHS operand

				// if ((RK(B) == RK(C)) ~= A) then pc++
				compareEqual(currentPrototype, a, b, c, currentStackFrame);

				break;

			}

			case 24: { // LT = 24

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// if ((RK(B) < RK(C)) ~= A) then PC++
				compareLess(currentPrototype, a, b, c, currentStackFrame);
				break;
			}

			case 25: { // LE = 25

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// if ((RK(B) <= RK(C)) ~= A) then PC++
				compareLessEqual(currentPrototype, a, b, c, currentStackFrame);
				break;
			}

			case 26: { // TEST = 26

				int a = Bits.extract(instruction, 6, 14);
				int c = Bits.extract(instruction, 14, 23);

				// if not (R(A) <=> C) then PC++
				test(a, c, currentStackFrame);
				break;

			}
			case 27: { // TESTSET = 27

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// if (R(B) <=> C) then R(A) := R(B) else PC++

				testSet(a, b, c, currentStackFrame);

				break;
			}

			case 28: { // CALL

				int a = Bits.extract(instruction, 6, 14); // target
				int b = Bits.extract(instruction, 23, 32); // nargs
				int c = Bits.extract(instruction, 14, 23); // nresults

				// R(A),...R(A+C-2) := R(A)(R(A+1),...,R(A+B-1))
				call(currentPrototype, a, b, c, currentStackFrame);
				break;

			}

			case 29: { // TAILCALL

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// return R(A)(R(A+1), ... ,R(A+B-1))
				Object[] results = tailCall(currentPrototype, a, b, c,
						currentStackFrame);
				// tailCall has already popped this frame, so the callee's results become this
				// function's results directly.
				return results;
			}

			case 30: { // RETURN

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);

				Object[] returnValues = returnValues(currentPrototype, a, b,
						currentStackFrame);
				// returnValues has closed this frame's upvalues and popped the frame before this
				// return.
				return returnValues;
			}

			case 31: {
				int a = Bits.extract(instruction, 6, 14);
				// Same 131071 bias as JMP, so the loop offsets can be negative or positive.
				int b = Bits.extract(instruction, 14, 32) - 131071;

				forLoop(a, b, currentStackFrame);

				break;
			}

			case 32: {
				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 14, 32) - 131071;

				forPrep(a, b, currentStackFrame);

				break;
			}

			case 33: {
				int a = Bits.extract(instruction, 6, 14);
				int c = Bits.extract(instruction, 14, 23);

				tforCall(currentPrototype, a, c, currentStackFrame);

				break;
			}

			case 34: {
				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				int c = Bits.extract(instruction, 14, 23);

				// a zero block number is stored in the next instruction
				if (c == 0) {
					// Pre-incrementing pc consumes that extra word here, and the pc++ below steps
					// past it, so it is never decoded as an instruction.
					c = currentPrototype.code[++currentStackFrame.pc];
				}

				setList(currentPrototype, a, b, c, currentStackFrame);

				break;
			}
			case 35: { // OP_CLOSE

				int a = Bits.extract(instruction, 6, 14);
				invokeClose(currentPrototype, a, currentStackFrame);
				break;
			}

			case 36: {

				int a = Bits.extract(instruction, 6, 14);
				int bx = Bits.extract(instruction, 14, 32);
				// newClosure advances pc past the upvalue pseudo-instructions itself.
				newClosure(closure, currentPrototype, a, bx, currentStackFrame);
				break;
			}

			case 37: {

				int a = Bits.extract(instruction, 6, 14);
				int b = Bits.extract(instruction, 23, 32);
				loadVarargs(a, b, currentStackFrame);
				break;
			}

			// Unknown opcodes do nothing except advance pc.
			default:
				break;
			}

			// Every opcode that does not return ends here, so skips add 1 and jump offsets count
			// from the next instruction.
			currentStackFrame.pc++;
		}

		// Reached only when the code runs out without a RETURN or TAILCALL.
		return null;

	}

	protected static void loadGlobal(LuaPrototype currentPrototype, int a,
			int globalVarIndex, LuaStackFrame lsf) {

		Object globalName = currentPrototype.constants[globalVarIndex];

		// The constant must be a String, and it is trimmed before lookup, as storeGlobal does, so
		// both sides use the same key.
		Object valueObject = globals.get(((String) globalName).trim());
		if (null == valueObject) {
			valueObject = LuaNil.nil;
		}

		lsf.registers[a] = valueObject;
		lsf.top = a;
	}

	protected static void storeGlobal(LuaPrototype currentPrototype, int a,
			int globalVarIndex, LuaStackFrame lsf) {

		Object globalName = currentPrototype.constants[globalVarIndex];
		Object valueObject = lsf.registers[a];

		// Hashtable refuses null values, so a null register is stored as LuaNil.nil.
		globals.put(((String) globalName).trim(), valueObject != null ? valueObject
				: LuaNil.nil);

	}

	protected static void loadConstant(LuaPrototype currentPrototype, int dst,
			int constantIndex, LuaStackFrame lsf) {

		Object value = currentPrototype.constants[constantIndex];

		lsf.registers[dst] = value;
		lsf.top = dst;
	}

	/**
	 * The function in register a. Error code 108 covers both a nil register and a value that is
	 * not a Function.
	 */
	private static Function closureAt(LuaStackFrame lsf, int a) {
		try {
			Function closure = (Function) lsf.registers[a];
			if (closure == null) {
				throw new LuaError(
						"Attempt to call a cosure which is nil", 108);
			}
			return closure;
		} catch (ClassCastException ex) {
			throw new LuaError("Attempt to call non closure", 108);
		}
	}

	/**
	 * Results land in R(A) onward. When C is nonzero, the results are padded with nil up to C-1
	 * values. For example, C = 3 with one result gives R(A) = r0, R(A+1) = nil, top = A+1. A null
	 * result array is no results: nil up to C-1 values, top = A-1. Java nulls in results become
	 * LuaNil.nil.
	 */
	protected final void call(LuaPrototype currentPrototype, int a, int b,
			int c, LuaStackFrame lsf)
			throws Exception {

		Function closure = closureAt(lsf, a);
		Object[] results = invoke(currentPrototype, closure, a, b, c,
				lsf);
		if (null != results) {
			// Results may outnumber the registers the frame was allocated with, so the frame is
			// grown to hold a + results.length.
			if (lsf.registers.length < a + results.length) {
				lsf.grow(a + results.length);
			}
			int i = 0;
			for (i = 0; i < results.length; i++) {
				lsf.registers[a + i] = results[i] == null ? LuaNil.nil
						: results[i];
			}
			// C = 0 means all results are wanted: c - 1 is -1, no padding happens, and top marks
			// the last result for a following CALL, RETURN or SETLIST with a zero count.
			if (results.length < c - 1) {
				do {
					lsf.registers[a + i] = LuaNil.nil;
				} while (++i < c - 1);
			}

			// For two results and C = 0, i ends at 2 and top = A+1.
			lsf.top = a + i - 1;
		} else {
			for (int i = 0; i < c - 1; i++) {
				lsf.registers[a + i] = LuaNil.nil;
			}
			lsf.top = a - 1;

		}

	}

	/** An arithmetic operand: a number, or a string that reads as one (Lua's coercion). */
	private static Double number(Object operand) {
		// Anything that is not a String is cast as it is, so an operand such as a table fails with
		// ClassCastException.
		return (Double) (operand instanceof String ? BaseLibrary.toNumber(operand, LuaNil.nil)
				: operand);
	}

	protected static void addNumbers(LuaPrototype currentPrototype, int a,
			int b, int c, LuaStackFrame lsf) {

		// Operands of 256 or more index the constant table, so B = 258 reads constants[2].
		Double lhsOperand = number((b >= 256) ? currentPrototype.constants[b - 256]
				: lsf.registers[b]);
		Double rhsOperand = number((c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c]);
		Double result = new Double(lhsOperand.doubleValue()
				+ rhsOperand.doubleValue());

		lsf.registers[a] = result;
		lsf.top = a;
	}

	protected static void subtractNumbers(LuaPrototype currentPrototype, int a,
			int b, int c, LuaStackFrame lsf) {

		Double lhsOperand = number((b >= 256) ? currentPrototype.constants[b - 256]
				: lsf.registers[b]);
		Double rhsOperand = number((c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c]);
		Double result = new Double(lhsOperand.doubleValue()
				- rhsOperand.doubleValue());

		lsf.registers[a] = result;
		lsf.top = a;
	}

	protected static void multiplyNumbers(LuaPrototype currentPrototype, int a,
			int b, int c, LuaStackFrame lsf) {

		Double lhsOperand = number((b >= 256) ? currentPrototype.constants[b - 256]
				: lsf.registers[b]);
		Double rhsOperand = number((c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c]);
		Double result = new Double(lhsOperand.doubleValue()
				* rhsOperand.doubleValue());

		lsf.registers[a] = result;
		lsf.top = a;
	}

	protected static void divideNumbers(LuaPrototype currentPrototype, int a,
			int b, int c, LuaStackFrame lsf) {

		Double lhsOperand = number((b >= 256) ? currentPrototype.constants[b - 256]
				: lsf.registers[b]);
		Double rhsOperand = number((c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c]);

		Double result = new Double(lhsOperand.doubleValue()
				/ rhsOperand.doubleValue());

		lsf.registers[a] = result;
		lsf.top = a;
	}

	protected static void modulo(LuaPrototype currentPrototype, int a, int b,
			int c, LuaStackFrame lsf) {

		Double lhsOperand = number((b >= 256) ? currentPrototype.constants[b - 256]
				: lsf.registers[b]);
		Double rhsOperand = number((c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c]);
		// Floored modulo, so the result takes the divisor's sign: -5 % 3 = -5 - floor(-1.67)*3 =
		// 1, and 5 % -3 = -1.
		Double result = new Double(lhsOperand.doubleValue()
				- Math.floor(lhsOperand.doubleValue() / rhsOperand.doubleValue())
				* rhsOperand.doubleValue());

		lsf.registers[a] = result;
		lsf.top = a;
	}

	protected static void power(LuaPrototype currentPrototype, int a, int b,
			int c, LuaStackFrame lsf) {

		Double lhsOperand = number((b >= 256) ? currentPrototype.constants[b - 256]
				: lsf.registers[b]);
		Double rhsOperand = number((c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c]);
		double result = Math.pow(lhsOperand.doubleValue(), rhsOperand.doubleValue());

		Double resultObject = new Double(result);
		lsf.registers[a] = resultObject;
		lsf.top = a;
	}

	protected static void negate(int a, int b, LuaStackFrame lsf) {

		// Goes through number, so a numeric string such as "2" negates to -2.0.
		Double operand = number(lsf.registers[b]);
		Double result = new Double(-1 * operand.doubleValue());

		lsf.registers[a] = result;
		lsf.top = a;
	}

	protected static void logicalNot(int a, int b, LuaStackFrame lsf) {

		Object operand = lsf.registers[b];
		// Truth is decided by Bits.isTrue, the same test that TEST and TESTSET use.
		Boolean booleanValue = Bits.isTrue(operand) ? falseValue
				: trueValue;
		lsf.registers[a] = booleanValue;
		lsf.top = a;
	}

	protected static void loadBoolean(int a, int b, LuaStackFrame lsf) {
		b = ((b == 0) ? 0 : 1); // only integers 0 or 1
		lsf.registers[a] = (b != 0) ? trueValue : falseValue;
		lsf.top = a;
	}

	/**
	 * Numbers are formatted as tostring formats them (%.14g): 3.0 gives "3" and 1/3 gives
	 * "0.33333333333333". Null registers add nothing.
	 */
	protected static void concat(int a, int b, int c, LuaStackFrame lsf) {
		// R(A) := R(B)... ..R(C)
		StringBuffer buf = new StringBuffer();
		// The range B..C is inclusive, so B = 2 and C = 4 join three registers.
		for (int i = b; i <= c; i++) {
			Object value = lsf.registers[i];
			if (null != value) {
				if (value instanceof Double) {
					buf.append(BaseLibrary.toText(value));
				} else
					buf.append(value.toString());
			}

		}
		lsf.registers[a] = buf.toString();
		lsf.top = a;

	}

	protected static void newTable(int a, int b, int c, LuaStackFrame lsf) {
		// -- R(A) := {} (size = B,C)
		int arraySize = 0;
		int hashSize = 0;
		// B and C are in Lua's floating-point byte form: the low three bits are a mantissa m and
		// the next five an exponent e. When e = 0 the size is m; otherwise it is (m+8)*2^(e-1), so
		// m = 3 and e = 2 give 11*4/2 = 22.
		int tempArraySize = Bits.extract(b, 0, 3);
		int tempHashSize = Bits.extract(b, 3, 8);
		if (tempHashSize > 0) {
			arraySize = (tempArraySize + 8) * (2 << (tempHashSize - 1)) / 2;
		} else {
			arraySize = tempArraySize;
		}

		tempArraySize = Bits.extract(c, 0, 3);
		tempHashSize = Bits.extract(c, 3, 8);

		// Same decoding, applied to C for the hash part.
		if (tempHashSize > 0) {
			hashSize = (tempArraySize + 8) * (2 << (tempHashSize - 1)) / 2;
		} else {
			hashSize = tempArraySize;
		}

		LuaTable tableObject = new LuaTable(arraySize, hashSize);
		lsf.registers[a] = tableObject;
		lsf.top = a;
	}

	@SuppressWarnings("unchecked")
	protected static void setList(LuaPrototype currentPrototype, int a, int b,
			int c, LuaStackFrame lsf) {

		LuaTable table = (LuaTable) lsf.registers[a];
		Vector values = table.list;

		// R(A+1)..R(A+B) go to keys (C-1)*50+1 onward (50 values per block), and B = 0 takes them
		// up to top. Nils keep their places in the list only before a later value.
		if (c == 0) {
			c = lsf.pc++;
		}

		if (b == 0) {
			// With B = 0 the count runs up to top, so A = 2 and top = 5 store R(3)..R(5) as three
			// values.
			b = lsf.top - a;
		}

		for (int i = 1; i <= b; i++) {
			Object value = lsf.registers[a + i];
			// Block C = 2 with i = 1 gives key 51.
			int key = (c - 1) * 50 + i;
			while (value != null && value != LuaNil.nil && values.size() < key - 1) {
				values.addElement(LuaNil.nil);
			}
			table.setTable(Double.valueOf(key), value);
		}
	}

	protected static void getTable(LuaPrototype currentPrototype, int a, int b,
			int c, LuaStackFrame lsf) {

		Object index = null;
		if (c >= 256) {
			index = currentPrototype.constants[c - 256];
		} else {
			index = lsf.registers[c];
		}

		Object value = null;
		LuaTable table = null;

		// A value that is not a LuaTable reads as nil rather than failing.
		if (lsf.registers[b] instanceof LuaTable) {
			table = (LuaTable) lsf.registers[b];
		}

		if (null != table) {
			value = table.getTable(index);
		} else {
			value = LuaNil.nil;
		}

		lsf.registers[a] = (value == null ? LuaNil.nil : value);
		lsf.top = a;
	}

	protected static void setTable(LuaPrototype currentPrototype, int a, int b,
			int c, LuaStackFrame lsf) {

		Object indexObject = null;
		Object valueObject = null;
		LuaTable table = null;

		if (b >= 256) {
			indexObject = currentPrototype.constants[b - 256];
		} else {
			indexObject = lsf.registers[b];
		}

		if (c >= 256) {
			valueObject = currentPrototype.constants[c - 256];
		} else {
			valueObject = lsf.registers[c];
		}

		// The cast throws ClassCastException when R(A) is not a LuaTable, unlike the read path in
		// getTable.
		table = (LuaTable) lsf.registers[a];
		table.setTable(indexObject, (valueObject != null ? valueObject
				: LuaNil.nil));

	}

	protected static void length(int a, int b, LuaStackFrame lsf) {

		Object valueObject = lsf.registers[b];

		// Strings and numbers are measured by the characters of toString; tables use
		// LuaTable.size.
		if (valueObject instanceof String || valueObject instanceof Double) {
			lsf.registers[a] = new Double(valueObject.toString().length());
		} else if (valueObject instanceof LuaTable) {
			LuaTable table = (LuaTable) valueObject;
			lsf.registers[a] = new Double(table.size());
		}
		lsf.top = a;

	}

	protected static void loadNil(int a, int b, LuaStackFrame lsf) {

		int i = 0;
		// Inclusive range: A = 2 and B = 4 clear three registers and leave top = 4. When B is
		// below A, nothing is cleared and top = A-1.
		for (i = a; i <= b; i++) {
			lsf.registers[i] = LuaNil.nil;
		}

		lsf.top = i - 1;

	}

	protected static void move(int dest, int src,
			LuaStackFrame lsf) {

		lsf.registers[dest] = lsf.registers[src];
		lsf.top = dest;

	}

	protected static void getUpvalue(Function closure, int srcReg,
			int upvalIndex, LuaStackFrame lsf) {

		UpValue upvalue = closure.upvalues[upvalIndex];

		// Index -99 marks a closed upvalue that holds its own value. Otherwise the live register
		// of the owning frame is read, so writes made there are seen at once.
		Object value = (upvalue.index != -99) ? upvalue.frame.registers[upvalue.index]
				: upvalue.value;
		lsf.registers[srcReg] = value;
		lsf.top = srcReg;

	}

	protected static void setUpvalue(Function closure, int sourceReg,
			int upvalIndex, LuaStackFrame lsf) {

		UpValue upvalue = closure.upvalues[upvalIndex];

		// Mirrors getUpvalue; top does not move because no register of this frame changes.
		if (upvalue.index != -99) {
			upvalue.frame.registers[upvalue.index] = lsf.registers[sourceReg];
		} else {
			upvalue.value = lsf.registers[sourceReg];
		}

	}

	/**
	 * Consumes one pseudo-instruction per upvalue after the CLOSURE instruction, advancing pc past
	 * them. Opcode 0 (MOVE form) captures register B of this frame as an open upvalue, the one
	 * another closure of this frame already holds for B if there is one. Opcode 4
	 * (GETUPVALUE form) shares the enclosing closure's upvalue object, so writes are seen by both
	 * closures.
	 */
	protected static void newClosure(Function closure,
			LuaPrototype currentPrototype, int a, int bx, LuaStackFrame lsf) {

		LuaPrototype[] localFunctions = currentPrototype.prototypes;
		LuaPrototype newFunction = localFunctions[bx];

		UpValue[] upvalues = new UpValue[newFunction.numUpvalues];

		Function newClosureObject = new Function(newFunction, true);
		newClosureObject.upvalues = upvalues;

		lsf.registers[a] = newClosureObject;
		// Registered so that closeUpvalues and openUpvalue can find its upvalues that still point
		// into this frame.
		lsf.openClosures.addElement(newClosureObject);
		lsf.top = a;

		for (int i = 0; i < newFunction.numUpvalues; i++) {

			// With two upvalues after a CLOSURE at pc 10, words 11 and 12 are read, pc stays at
			// 12, and execute's pc++ then moves to 13.
			int instruction = currentPrototype.code[++lsf.pc];
			int opcode = Bits.extract(instruction, 0, 6);
			int b = Bits.extract(instruction, 23, 32);

			if (opcode == 0) {

				UpValue upvalue = new UpValue();
				upvalue.value = lsf.registers[b];
				upvalue.index = b;
				upvalue.frame = lsf;
				newClosureObject.upvalues[i] = openUpvalue(lsf, upvalue);

			} else if (opcode == 4) {

				// Here B indexes the enclosing closure's upvalues, not a register.
				UpValue upvalue = closure.upvalues[b];
				newClosureObject.upvalues[i] = upvalue;
			}

		}

	}

	protected final Object[] returnValues(LuaPrototype currentPrototype, int a,
			int b, LuaStackFrame lsf) {

		int nParams = 0;
		// B = 0 returns R(A) through top, so A = 3 and top = 5 give three values. B = 1 gives zero
		// values, and the method then returns null rather than an empty array.
		if (b == 0)
			nParams = (lsf.top - a) + 1;
		else {
			b = b - 1;
			nParams = b;
		}
		Object[] params = null;

		if (nParams > 0) {
			params = new Object[nParams];
			for (int i = 0; i < params.length; i++) {
				params[i] = lsf.registers[a + i];

			}
		}

		// Every upvalue of this frame is closed before the frame is popped, so closures that
		// outlive the call keep their values.
		closeUpvalues(lsf, 0);
		state.callStack().pop();

		return params;
	}

	protected static void jump(int offset, LuaStackFrame lsf) {
		lsf.pc += offset;
	}

	protected static void compareEqual(LuaPrototype currentPrototype, int a,
			int b, int c, LuaStackFrame lsf) {

		// A is the expected outcome, and the next instruction is skipped when the comparison
		// disagrees with it; with A = 1 and two equal numbers, nothing is skipped.
		boolean instructionValue = a != 0;
		Object lhsOperand = (b >= 256) ? currentPrototype.constants[b - 256]
				: lsf.registers[b];
		Object rhsOperand = (c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c];

		// Two Doubles compare by value and anything else uses equals, so a number and a string
		// never match.
		if (lhsOperand instanceof Double && rhsOperand instanceof Double) {
			if ((((Double) lhsOperand).doubleValue() == ((Double) rhsOperand)
					.doubleValue()) != instructionValue) {
				lsf.pc++;
			}
		} else {
			if (lhsOperand.equals(rhsOperand) != instructionValue) {
				lsf.pc++;
			}
		}

	}

	protected static void compareLess(LuaPrototype currentPrototype, int a,
			int b, int c, LuaStackFrame lsf) {

		boolean instructionValue = a == 0 ? false : true;
		boolean result = false;

		Object lhsOperand = (b >= 256) ? currentPrototype.constants[b - 256]
				: lsf.registers[b];
		Object rhsOperand = (c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c];

		// Only two numbers or two strings are ordered; any other pair yields false, so whether the
		// next instruction is skipped then depends on A alone.
		if (lhsOperand instanceof Double && rhsOperand instanceof Double) {
			result = ((Double) lhsOperand).doubleValue() < ((Double) rhsOperand)
					.doubleValue();
		} else if (lhsOperand instanceof String
				&& rhsOperand instanceof String) {
			// Strings are ordered by String.compareTo, which compares UTF-16 code units.
			result = ((String) lhsOperand).compareTo(rhsOperand.toString()) < 0;
		}

		if (result != instructionValue) {
			lsf.pc++;
		}

	}

	protected static void compareLessEqual(LuaPrototype currentPrototype, int a,
			int b, int c, LuaStackFrame lsf) {

		boolean instructionValue = a == 0 ? false : true;
		boolean result = false;

		Object lhsOperand = (b >= 256) ? currentPrototype.constants[b - 256]
				: lsf.registers[b];
		Object rhsOperand = (c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c];

		if (lhsOperand instanceof Double && rhsOperand instanceof Double) {
			result = ((Double) lhsOperand).doubleValue() <= ((Double) rhsOperand)
					.doubleValue();
		} else if (lhsOperand instanceof String
				&& rhsOperand instanceof String) {
			result = ((String) lhsOperand).compareTo((String) rhsOperand) <= 0;
		}

		if (result != instructionValue) {
			lsf.pc++;
		}

	}

	protected static void testSet(int a, int b, int c, LuaStackFrame lsf) {
		Object value = lsf.registers[b];
		boolean booleanValue = Bits.isTrue(value);
		boolean instructionValue = c == 0 ? false : true;

		// R(B) is copied only when its truth matches C; otherwise the next instruction is skipped
		// and R(A) is left as it was.
		if (booleanValue == instructionValue) {
			lsf.registers[a] = lsf.registers[b];
			lsf.top = a;
		} else {
			lsf.pc++;
		}

	}

	protected static void test(int a, int c, LuaStackFrame lsf) {

		Object object = lsf.registers[a];
		boolean booleanValue = Bits.isTrue(object);
		boolean instructionValue = c == 0 ? false : true;

		// Skips the next instruction when the truth of R(A) differs from C.
		if (booleanValue != instructionValue) {
			lsf.pc++;
		}
	}

	protected static void forPrep(int a, int b, LuaStackFrame lsf) {

		// R(A) holds the start, R(A+1) the limit and R(A+2) the step. Subtracting the step here
		// lets FORLOOP's first addition yield the start, so start 1 with step 1 leaves 0.
		Double initialValue = number(lsf.registers[a]);
		Double stepValue = number(lsf.registers[a + 2]);

		lsf.registers[a] = new Double(initialValue.doubleValue()
				- stepValue.doubleValue());
		lsf.top = a;
		// The offset is signed and counts from the next instruction, because of execute's pc++.
		lsf.pc += b;

	}

	protected static void forLoop(int a, int b, LuaStackFrame lsf) {

		// R(A) is always a Double after forPrep, so it is cast without going through number.
		Double varIndex = (Double) lsf.registers[a];
		Double step = number(lsf.registers[a + 2]);
		Double end = number(lsf.registers[a + 1]);

		Double nextVarIndex = new Double(varIndex.doubleValue()
				+ step.doubleValue());
		lsf.registers[a] = nextVarIndex;
		lsf.top = a;

		// With start 1, limit 3 and step 1, the index runs 1, 2, 3; the next addition gives 4 > 3,
		// so there is no jump and execution falls out of the loop. A zero step satisfies neither
		// branch and ends the loop at once.
		if (0 < step.doubleValue() && nextVarIndex.doubleValue() <= end) {

			lsf.pc += b;
			// R(A+3) is the copy the loop body sees; R(A) stays the internal counter.
			lsf.registers[a + 3] = nextVarIndex;
			lsf.top = a + 3;
		} else if (step.doubleValue() < 0 && end.doubleValue() <= nextVarIndex) {
			lsf.pc += b;
			lsf.registers[a + 3] = nextVarIndex;
			lsf.top = a + 3;
		}

	}

	protected final void invokeClose(LuaPrototype currentPrototype, int a,
			LuaStackFrame lsf) {

		// Closes upvalues for registers A and above and leaves those below open.
		closeUpvalues(lsf, a);
	}

	protected final Object[] tailCall(LuaPrototype currentPrototype, int a,
			int b, int c, LuaStackFrame lsf) throws Exception {

		Function closure = closureAt(lsf, a);

		// The callee runs in a fresh frame inside invoke, so the Java stack still grows with each
		// tail call. This frame is popped only after the callee returns.
		Object[] ret = invoke(currentPrototype, closure, a, b, c, lsf);
		state.callStack().pop();

		return ret;

	}

	protected static void loadVarargs(int startIndex, int numParams,
			LuaStackFrame lsf) {

		int i = 0;
		Object[] varargs = lsf.varargs;

		// B = 0 copies every vararg. Otherwise B-1 values are copied and missing ones become nil,
		// so B = 4 with one vararg fills v, nil, nil.
		if (numParams == 0) {
			numParams = (varargs == null) ? 0 : varargs.length;
		} else {
			numParams = numParams - 1;
		}

		for (i = 0; i < numParams; i++) {
			Object obj = LuaNil.nil;
			if (varargs != null && i < varargs.length) {
				obj = varargs[i];
			}

			lsf.registers[startIndex + i] = obj;
		}

		// top ends at the last register written, or at startIndex-1 when none was written.
		lsf.top = startIndex + i - 1;

	}

	protected static void self(LuaPrototype currentPrototype, int a, int b,
			int c, LuaStackFrame lsf) {

		// R(A+1) is written first, so the object survives as the method's first argument even when
		// A equals B and R(A) is overwritten below.
		lsf.registers[a + 1] = lsf.registers[b];
		// R(B) must be a LuaTable, or the cast throws ClassCastException.
		LuaTable table = (LuaTable) lsf.registers[b];

		Object index = (c >= 256) ? currentPrototype.constants[c - 256]
				: lsf.registers[c];
		lsf.registers[a] = table.getTable(index);
		lsf.top = a;

	}

	/**
	 * Calls the iterator R(A) with R(A+1) and R(A+2), and stores C results from R(A+3), padded
	 * with nil. Nil in R(A+3) (Java null when the iterator returned no array) skips the next
	 * instruction. Otherwise R(A+2) takes the new control value.
	 */
	protected final void tforCall(LuaPrototype currentPrototype, int a, int c,
			LuaStackFrame lsf) throws Exception {
		// R(A+3), ... ,R(A+2+C) := R(A)(R(A+1), R(A+2));

		Function closure = (Function) lsf.registers[a];

		// called as CALL calls: B = 3 passes R(A+1) and R(A+2)
		Object[] results = invoke(currentPrototype, closure, a, 3, c, lsf);

		int i = 0;
		if (null != results) {
			// The frame is grown by the full result count, even when C is smaller.
			if (lsf.registers.length < (a + 3 + results.length)) {
				lsf.grow(a + 3 + results.length);
			}

			// Exactly C slots from R(A+3) are written, padded with nil; results beyond C are
			// dropped.
			for (i = 0; i < c; i++) {
				if (i < results.length) {
					lsf.registers[a + 3 + i] = results[i];
				} else {
					lsf.registers[a + 3 + i] = LuaNil.nil;
				}
			}
			// top ends at A+2+C, the last result slot.
			lsf.top = a + 2 + i;
		} else {
			// With no result array, clearing R(A+3) makes the check below end the loop.
			lsf.registers[a + 3] = null;
		}

		if (null != lsf.registers[a + 3] && LuaNil.nil != lsf.registers[a + 3]) {

			lsf.registers[a + 2] = lsf.registers[a + 3];
			// top is pulled back to A+2 because only the control value matters to the instructions
			// that follow.
			lsf.top = a + 2;

		} else
			lsf.pc++;

	}

	private final Object[] invoke(LuaPrototype currentPrototype,
			Function closure, int a, int b, int c, LuaStackFrame lsf)
			throws Exception {

		// B = 0 passes R(A+1) through top, so A = 4 and top = 7 pass three arguments; otherwise
		// B-1 arguments are passed.
		int nParams = 0;
		if (b == 0) {
			nParams = lsf.top - a;
		} else {
			nParams = b - 1;
		}
		Object[] params = new Object[nParams];
		for (int i = a + 1, j = 0; i < a + params.length + 1; i++, j++) {
			params[j] = lsf.registers[i];
		}
		Object[] results = null;

		String method = null;
		// Name resolution for the debugger runs only while a debugger is attached, and it is
		// bracketed by enter and leave.
		if (LuaRuntime.debugger != null) {

			LuaRuntime.debugger.enter();
			if (closure.isLua) {
				method = functionNames.get(closure);
				if (method == null) {
					// On a cache miss, every global is indexed by its value so that later calls
					// find names directly; a function reachable under no global name falls back to
					// its prototype's toString.
					Set<String> keys = globals.keySet();
					for (String key : keys) {
						Object o = globals.get(key);
						if (null == functionNames.get(o)) {
							functionNames.put(o, key);
						}
					}
					method = functionNames.get(closure);
				}

				if (method == null) {
					method = currentPrototype.toString();
				}
			} else { // For Java objects.
				LuaJavaFunction javaClosure = (LuaJavaFunction) closure.proto;
				// Java functions are named by their namespace plus the method at methodIndex.
				method = (javaClosure.javaClass.getNameSpace()
						+ "."
						+ javaClosure.javaClass.getMethods()[javaClosure.methodIndex]);
			}
			LuaRuntime.debugger.leave();
			LuaRuntime.debugger.onCall(method, closure.isLua);
		}
		if (closure.isLua) {
			LuaPrototype calleePrototype = (LuaPrototype) closure.proto;
			LuaStackFrame newStackFrame = new LuaStackFrame();
			// extra counts the arguments beyond the fixed parameters, and the frame gets that many
			// registers more than maxStack.
			int extra = params.length - calleePrototype.numParams;
			newStackFrame.allocate((extra > 0) ? calleePrototype.maxStack
					+ extra : calleePrototype.maxStack);
			// Only the first numParams arguments go to registers, so fewer arguments leave the
			// remaining parameter registers as allocate left them.
			for (int i = 0; i < params.length
					&& i < calleePrototype.numParams; i++) {
				newStackFrame.registers[i] = params[i];
			}

			// vararg flags 3 and 2 keep the extra arguments as varargs,
			// flag 7 packs them into an "arg" table
			if ((calleePrototype.varargFlags == 3)
					|| (calleePrototype.varargFlags == 2)) {

				// Varargs are params[numParams..]; when extra is 0 or less, the array is empty.
				Object[] varargRegister = new Object[(extra > 0 ? extra : 0)];
				for (int i = 0; i < varargRegister.length; i++) {
					varargRegister[i] = params[i + calleePrototype.numParams];
				}

				newStackFrame.varargs = varargRegister;
			} else if (calleePrototype.varargFlags == 7) {
				Object[] varargs = new Object[(extra > 0 ? extra : 0)];
				for (int i = 0; i < varargs.length; i++) {
					varargs[i] = params[i + calleePrototype.numParams];
				}

				// The arg table holds the extras in order and records their count under "n", so
				// two extras give n = 2.0.
				LuaTable table = new LuaTable(varargs.length, 0);
				Vector list = table.list;

				for (int i = 0; i < varargs.length; i++) {
					list.addElement(varargs[i]);
				}
				newStackFrame.registers[calleePrototype.numParams] = table;

				table.setTable("n", new Double(list.size()));
			}

			// The callee's frame is pushed by this recursive execute and popped by the callee's
			// RETURN or TAILCALL.
			results = execute(closure, newStackFrame, false);
		} else {
			LuaJavaFunction javaClosure = (LuaJavaFunction) closure.proto;
			results = javaClosure.execute(params);
		}
		if (LuaRuntime.debugger != null)
			LuaRuntime.debugger.onReturn(method);
		return results;
	}

	/** The open UpValue a closure of this frame holds for upvalue's register, else upvalue. */
	private static UpValue openUpvalue(LuaStackFrame lsf, UpValue upvalue) {
		for (int j = 0; j < lsf.openClosures.size(); j++) {
			for (UpValue v : ((Function) lsf.openClosures.elementAt(j)).upvalues) {
				// Matching on frame and register gives two closures that capture the same local
				// one UpValue, so each sees the other's writes, even after it is closed.
				if (v != null && v.frame == lsf && v.index == upvalue.index) {
					return v;
				}
			}
		}
		return upvalue;
	}

	/**
	 * Closes every open upvalue that points at register startIndex or above of this frame: its
	 * value is copied into it (index -99), so the closures sharing it keep sharing it. Closures
	 * left with no open upvalue in this frame leave openClosures.
	 */
	private static void closeUpvalues(LuaStackFrame lsf, int startIndex) {
		// Copied into an array because closures are removed from openClosures inside the loop.
		Function[] closures = new Function[lsf.openClosures.size()];
		lsf.openClosures.copyInto(closures);

		for (int j = 0; j < closures.length; j++) {
			boolean open = false;
			UpValue[] upvalues = closures[j].upvalues;

			if (null != upvalues) {
				for (int k = 0; k < upvalues.length; k++) {
					UpValue v = upvalues[k];
					if (v.frame == lsf && v.index >= startIndex) {
						// Closing copies the register's current value, and from then on reads and
						// writes use the UpValue's own value.
						v.value = lsf.registers[v.index];
						v.index = -99;
						v.frame = null;
					}
					// An upvalue that still points into this frame, below startIndex, keeps the
					// closure in openClosures.
					open |= v.frame == lsf;
				}
			}
			if (!open) {
				lsf.openClosures.removeElement(closures[j]);
			}
		}
	}

}
