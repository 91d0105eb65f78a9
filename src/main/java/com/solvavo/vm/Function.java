/*
 * Holds a callable script function and runs it either at once on the current thread or as a
 * message posted to the script handler. For a Lua prototype, execute lays the arguments into a new
 * stack frame and hands it to a fresh VmExecutor; otherwise it forwards them to the Java body.
 */
package com.solvavo.vm;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A script function value. Its body (proto) is a Lua closure's LuaPrototype or a
 * LuaJavaFunction; the JS engine subclasses it and overrides execute.
 */
public class Function implements Serializable {
	public Object proto;
	public UpValue[] upvalues;
	/**
	 * Chooses how execute reads proto: true for a LuaPrototype, false for a LuaJavaFunction.
	 */
	public boolean isLua;
	/** The name the JS side registered the callback under, if any. */
	public String jscallbackName;
	/** The JS engine's handle of this function; 0 for Lua functions. */
	protected long jsCallback;
	/**
	 * Set through setSynchronous; decides in executeAsync whether the message is handled now or
	 * queued.
	 */
	private boolean synchronous;

	public Function() {
	}

	public Function(Object proto, boolean isLua) {
		this.proto = proto;
		this.isLua = isLua;
	}

	/**
	 * Calls the function on the current thread and returns its results (null for none).
	 */
	public Object[] execute(Object[] args) throws Exception {
		if (args == null) {
			args = new Object[0];
		}
		if (!isLua) {
			// A non-Lua function without a Java body fails with error 108.
			if (!(proto instanceof LuaJavaFunction)) {
				throw new LuaError("Attempt to call a function without a body", 108);
			}
			return ((LuaJavaFunction) proto).execute(args);
		}
		LuaPrototype prototype = (LuaPrototype) proto;
		LuaStackFrame frame = new LuaStackFrame();
		// Example: numParams 2 and 4 arguments give extra 2 and allocate(maxStack + 2). Arguments
		// 0 and 1 go into registers 0 and 1, with null stored as LuaNil.nil, and arguments 2 and 3
		// go into rest. With fewer arguments than parameters, extra is 0.
		int extra = Math.max(0, args.length - prototype.numParams);
		frame.allocate(prototype.maxStack + extra);
		for (int i = 0; i < args.length && i < prototype.numParams; i++) {
			frame.registers[i] = args[i] == null ? LuaNil.nil : args[i];
		}
		Object[] rest = new Object[extra];
		if (extra > 0) {
			System.arraycopy(args, prototype.numParams, rest, 0, extra);
		}
		// Same vararg rules as VmExecutor's CALL: 2/3 keep the extras for VARARG, 7 packs them
		// into the old "arg" table.
		if (prototype.varargFlags == 2 || prototype.varargFlags == 3) {
			frame.varargs = rest;
		} else if (prototype.varargFlags == 7) {
			LuaTable arg = new LuaTable(extra, 0);
			arg.list.addAll(Arrays.asList(rest));
			arg.setTable("n", Double.valueOf(extra));
			// In the example, this table holds the two extras with n = 2.0 and sits in register 2,
			// right after the parameters.
			frame.registers[prototype.numParams] = arg;
		}
		// Each call runs on its own new LuaThread.
		return VmExecutor.create(new LuaThread()).execute(this, frame, false);
	}

	public long getJSCallback() {
		return jsCallback;
	}

	/**
	 * The JS-style call; it goes through execute, so a subclass's execute is what runs.
	 */
	public Object[] invoke(long callback, Object[] args, long flags) throws Exception {
		// The callback handle and the flags are not used.
		return execute(args);
	}

	/**
	 * Posts the call to the script handler (what=1, args under "key0".."keyN"). A synchronous
	 * function has the same message handled at once on the calling thread.
	 */
	public void executeAsync(Object[] args) {
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = this;
		Bundle data = new Bundle();
		for (int i = 0; args != null && i < args.length; i++) {
			// Each argument must be Serializable or the cast throws; null entries pass the cast.
			data.putSerializable("key" + i, (Serializable) args[i]);
		}
		msg.setData(data);
		if (synchronous) {
			// dispatchMessage runs the handler's code on the calling thread before executeAsync
			// returns.
			getHandler().dispatchMessage(msg);
		} else {
			getHandler().sendMessage(msg);
		}
	}

	/** True while the thread that runs this function's posted calls is alive. */
	public boolean isAlive() {
		return getHandler().getLooper().getThread().isAlive();
	}

	/** The handler that runs this function's posted calls. */
	public MessageHandler getHandler() {
		return KonyMain.getHandler();
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}
}
