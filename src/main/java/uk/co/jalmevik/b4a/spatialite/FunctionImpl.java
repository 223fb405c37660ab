/*
 * Routes jsqlite function calls to script subs: function for plain calls, step for each aggregate
 * row and last_step at the end. Each is raised only if its sub existed at construction.
 */
package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.BA;

/**
 * Callback for functions.
 */
@BA.Hide
public class FunctionImpl implements jsqlite.Function {

	private BA mBA;

	private boolean mRaiseFunction;
	private boolean mRaiseLastStep;
	private boolean mRaiseStep;

	private String mRaiseFunctionEventName;
	private String mRaiseLastStepEventName;
	private String mRaiseStepEventName;

	/**
	 * Names are lowercased with BA.cul, so EventName "Dist" checks dist_function, dist_laststep
	 * and dist_step, once each, here.
	 */
	public FunctionImpl(BA pBA, String pEventName) {
		super();
		mBA = pBA;
		mRaiseFunctionEventName = (pEventName + "_function").toLowerCase(BA.cul);
		mRaiseFunction = mBA.subExists(mRaiseFunctionEventName);
		mRaiseLastStepEventName= (pEventName + "_laststep").toLowerCase(BA.cul);
		mRaiseLastStep = mBA.subExists(mRaiseLastStepEventName);
		mRaiseStepEventName = (pEventName + "_step").toLowerCase(BA.cul);
		mRaiseStep = mBA.subExists(mRaiseStepEventName);
	}

	/**
	 * function.
	 */
	public void function(jsqlite.FunctionContext pFunctionContext, String[] pArgs) {
		if (mRaiseFunction) {
			// Wraps the jsqlite context in a new FunctionContext on every call so the sub can set
			// the result or an error, and passes the args as a second parameter.
			mBA.raiseEvent(this, mRaiseFunctionEventName, new FunctionContext(pFunctionContext), pArgs);
		}
	}

	/**
	 * last step of aggregate.
	 */
	public void last_step(jsqlite.FunctionContext pFunctionContext) {
		if (mRaiseLastStep) {
			mBA.raiseEvent(this, mRaiseLastStepEventName, new FunctionContext(pFunctionContext));
		}
	}

	/**
	 * step of aggregate.
	 */
	public void step(jsqlite.FunctionContext pFunctionContext, String[] pArgs) {
		if (mRaiseStep) {
			mBA.raiseEvent(this, mRaiseStepEventName, new FunctionContext(pFunctionContext), pArgs);
		}
	}
}
