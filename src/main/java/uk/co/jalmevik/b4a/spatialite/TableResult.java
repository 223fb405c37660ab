package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.Vector;

/**
 * This class represents the result of a query.  It holds the column
 * names, column types and row values of the query result.
 */
@BA.ShortName("Spatialite_TableResult")
public class TableResult extends AbsObjectWrapper<jsqlite.TableResult> {

	public TableResult() {
		//nothing to do here
	}

	public TableResult (jsqlite.TableResult pTableResult) {
		setObject(pTableResult);
	}
	
	public boolean AtMaxRows() {
		// True when the result was cut off at the row limit of GetTable2.
		return getObject().atmaxrows;
	}

	/**
	 * Clears this object.
	 */
	public void Clear() {
		getObject().clear();
	}
	
	public String[] getColumn() {
		// The same array as held by the result, not a copy.
		return getObject().column;
	}
	
	/**
	 * maximum number of rows limit.
	 */
	public int getMaxRows() {
		return getObject().maxrows;
	}
	
	/**
	 * Number of column.
	 */
	public int getNumberColumns() {
		return getObject().ncolumns;
	}
	
	/**
	 * Number of rows.
	 */
	public int getNumberRows() {
		return getObject().nrows;
	}

	/**
	 * Rows of data as a two dimensional array, one array of
	 * column values per row.
	 */
	public String[][] getRows() {
		Vector<String[]> lRowsVector = getObject().rows;
		// Sized from the vector, so an empty result gives an array of length zero.
		String[][] lRowsAsTwoDimensionalArray = new String[lRowsVector.size()][];
		int i = 0;
		for (String[] lRow : lRowsVector) {
			// Each row array is shared with the result, not copied; Clear affects later calls
			// only.
			lRowsAsTwoDimensionalArray[i] = lRow;
			i++;
		}
		return lRowsAsTwoDimensionalArray;
	}
	
	public String[] getTypes() {
		return getObject().types;
	}
}
