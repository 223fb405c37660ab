/*
 * Script-facing handle for SQL function events: Initialize builds a FunctionImpl, a
 * jsqlite.Function that Database.CreateFunction or CreateAggregate accept.
 */
package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * Callback for functions.
 */
@BA.ShortName("Spatialite_Function")
public class Function extends AbsObjectWrapper<FunctionImpl> {

	public Function() {
		//nothing to do here
	}

	public void Initialize(BA pBA, String EventName) {
		FunctionImpl lFunctionImpl = new FunctionImpl(pBA, EventName);
		setObject(lFunctionImpl);
	}
}
