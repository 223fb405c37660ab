package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * context to internal state for function.
 */
@BA.ShortName("Spatialite_FunctionContext")
public class FunctionContext extends AbsObjectWrapper<jsqlite.FunctionContext> {
	
	public FunctionContext()
	{
		//nothing to do here
	}
	
	/**
	 * Created by FunctionImpl for each event, wrapping the context of that call.
	 */
	public FunctionContext(jsqlite.FunctionContext pFunctionContext)
	{
		setObject(pFunctionContext);
	}
	
	/**
	 * get number of parameters.
	 */
	public int Count() {
		return getObject().count();
	}
	
	/**
	 * Set error result.
	 */
	public void SetError(String Error) {
		getObject().set_error(Error);
	}
	
	/**
	 * Set result (binary data).
	 */
	public void SetResultBytes(byte[] Result) {
		// Overloads of set_result are picked by the parameter's static type, so each setter sends
		// a different SQLite result type.
		getObject().set_result(Result);
	}
	
	/**
	 * Set result (floating point).
	 */
	public void SetResultDouble(double Result) {
		getObject().set_result(Result);
	}
	
	/**
	 * Set result (int only).
	 */
	public void SetResultInt(int Result) {
		getObject().set_result(Result);
	}
	
	/**
	 * Set result (text).
	 */
	public void SetResultString(String Result) {
		getObject().set_result(Result);
	}
	
	/**
	 * Set result zeroblob.
	 */
	public void SetResultZeroBlob(int Size) {
		// Size is the number of zero bytes in the result.
		getObject().set_result_zeroblob(Size);
	}
}
