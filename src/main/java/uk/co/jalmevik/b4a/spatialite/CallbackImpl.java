/*
 * Forwards jsqlite query callbacks to script subs whose names come from an event prefix, raising
 * each event only when the matching sub existed at construction.
 */
package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.BA;

/**
 * Callback for <code>Database.exec()</code> results.
 */
@BA.Hide
public class CallbackImpl implements jsqlite.Callback {
	
	private BA mBA;

	private boolean mRaiseColumns;
	private boolean mRaiseNewRow;
	private boolean mRaiseTypes;

	private String mRaiseColumnsEventName;
	private String mRaiseNewRowEventName;
	private String mRaiseTypesEventName;

	/**
	 * Each name is lowercased with BA.cul before the lookup, so for EventName "Query" the subs
	 * checked are query_columns, query_newrow and query_types, each checked only once here.
	 */
	public CallbackImpl(BA pBA, String pEventName) {
		super();
		mBA = pBA;
		mRaiseColumnsEventName = (pEventName + "_columns").toLowerCase(BA.cul);
		mRaiseColumns = mBA.subExists(mRaiseColumnsEventName);
		mRaiseNewRowEventName = (pEventName + "_newrow").toLowerCase(BA.cul);
		mRaiseNewRow = mBA.subExists(mRaiseNewRowEventName);
		mRaiseTypesEventName = (pEventName + "_types").toLowerCase(BA.cul);
		mRaiseTypes = mBA.subExists(mRaiseTypesEventName);
	}

	/**
	 * function that receives column names.
	 */
	public void columns(String[] pColumnData) {
		if (mRaiseColumns) {
			mBA.raiseEvent(this, mRaiseColumnsEventName, new Object[]{pColumnData});
		}
	}

	/**
	 * function that receives row data.
	 */
	public boolean newrow(String[] pRowData) {
		// Starts as false, which is also what is returned when no newrow sub exists or the sub
		// returns null.
		boolean lReturn = false;
		if (mRaiseNewRow) {
			// The sub's return value is cast to Boolean and handed back to jsqlite as this
			// method's result.
			Boolean lReturnAsBoolean = (Boolean) mBA.raiseEvent(this, mRaiseNewRowEventName, new Object[]{pRowData});
			lReturn = (lReturnAsBoolean != null ? lReturnAsBoolean : false);
		}
		return lReturn;
	}

	/**
	 * function that receives column types.
	 */
	public void types(String[] pTypeData) {
		if (mRaiseTypes) {
			mBA.raiseEvent(this, mRaiseTypesEventName, new Object[]{pTypeData});
		}
	}
}
