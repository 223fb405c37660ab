/*
 * Script-facing handle for query-result events: Initialize builds a CallbackImpl bound to the
 * given event prefix, and that CallbackImpl is what Database.Exec takes.
 */
package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * Callback for <code>Database.exec()</code> results.
 */
@BA.ShortName("Spatialite_Callback")
public class Callback extends AbsObjectWrapper<CallbackImpl> {
	
	public Callback() {
		//nothing to do here
	}
	
	public void Initialize(BA pBA, String EventName) {
		CallbackImpl lCallbackLImpl = new CallbackImpl(pBA, EventName);
		setObject(lCallbackLImpl);
	}
}
