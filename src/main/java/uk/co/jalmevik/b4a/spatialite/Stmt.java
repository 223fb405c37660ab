package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * This class represents a pre-compiled SQLite statement.
 */
@BA.ShortName("Spatialite_Stmt")
public class Stmt extends AbsObjectWrapper<jsqlite.Stmt> {

	/**
	 * Leaves the wrapper empty; methods need a statement set through the other constructor.
	 */
	public Stmt() {
		//nothing to do here
	}

	/**
	 * Used by Database.Prepare to wrap the compiled statement.
	 */
	public Stmt(jsqlite.Stmt pStatement) {
		setObject(pStatement);
	}

	/**
	 * bind to unspecified value.
	 * @throws jsqlite.Exception
	 */
	public synchronized void BindNull(int Position) throws jsqlite.Exception {
		// The overload with only a position binds SQL NULL.
		getObject().bind(Position);
	}

	/**
	 * bind byte array.
	 * @throws jsqlite.Exception
	 */
	public synchronized void BindBytes(int Position, byte[] Bytes) throws jsqlite.Exception {
		getObject().bind(Position, Bytes);
	}

	/**
	 * bind double. primitive.
	 * @throws jsqlite.Exception
	 */
	public synchronized void BindDouble(int Position, double Double1) throws jsqlite.Exception {
		getObject().bind(Position, Double1);
	}

	/**
	 * bind int. primitive.
	 * @throws jsqlite.Exception
	 */
	public synchronized void BindInt(int Position, int Integer1) throws jsqlite.Exception {
		// Overloads of bind are picked by parameter type, so BindInt and BindLong send different
		// integer widths.
		getObject().bind(Position, Integer1);
	}

	/**
	 * bind long. primitive.
	 * @throws jsqlite.Exception
	 */
	public synchronized void BindLong(int Position, long Long1) throws jsqlite.Exception {
		getObject().bind(Position, Long1);
	}

	/**
	 * Return the number of parameters in a prepared statement.
	 * @throws jsqlite.Exception
	 */
	public synchronized int BindParameterCount() throws jsqlite.Exception {
		// Counts the parameters that BindParameterIndex and BindParameterName can refer to.
		return getObject().bind_parameter_count();
	}

	/**
	 * Return the index of a named host parameter in a prepared statement.
	 * @throws jsqlite.Exception
	 */
	public synchronized int BindParameterIndex(String Name) throws jsqlite.Exception {
		// Name is the parameter name as it appears in the SQL text.
		return getObject().bind_parameter_index(Name);
	}

	/**
	 * Return the name of a parameter in a prepared statement.
	 * @throws jsqlite.Exception
	 */
	public synchronized String BindParameterName(int Position) throws jsqlite.Exception {
		return getObject().bind_parameter_name(Position);
	}

	/**
	 * bind string.
	 * @throws jsqlite.Exception
	 */
	public synchronized void BindString(int Position, String String1) throws jsqlite.Exception {
		getObject().bind(Position, String1);
	}

	/**
	 * bind zeroblob.
	 * @throws jsqlite.Exception
	 */
	public synchronized void BindZeroBlob(int Position, int Length) throws jsqlite.Exception {
		// Length is the number of zero bytes to bind.
		getObject().bind_zeroblob(Position, Length);
	}

	/**
	 * clear all bindings.
	 * @throws jsqlite.Exception
	 */
	public synchronized void ClearBindings() throws jsqlite.Exception {
		// Resets all bound parameters; Reset does not do this by itself.
		getObject().clear_bindings();
	}

	/**
	 * close the statement.
	 * @throws jsqlite.Exception
	 */
	public synchronized void Close() throws jsqlite.Exception {
		// After closing, every other method on this wrapper acts on a closed statement.
		getObject().close();
	}

	/**
	 * Return value of a column (Blob type only).
	 * @throws jsqlite.Exception
	 */
	public synchronized byte[] ColumnBytes(int ColumnIndex) throws jsqlite.Exception {
		// ColumnIndex is a column of the current row, valid only after Step returned true.
		return getObject().column_bytes(ColumnIndex);
	}

	/**
	 * get column count.
	 * @throws jsqlite.Exception
	 */
	public synchronized int ColumnCount() throws jsqlite.Exception {
		return getObject().column_count();
	}

	/**
	 * return the name of the database where the column came from.
	 * @throws jsqlite.Exception
	 */
	public synchronized String ColumnDatabaseName(int ColumnIndex) throws jsqlite.Exception {
		return getObject().column_database_name(ColumnIndex);
	}

	/**
	 * return the column declared type.
	 * @throws jsqlite.Exception
	 */
	public synchronized String ColumnDeclaredType(int ColumnIndex) throws jsqlite.Exception {
		return getObject().column_decltype(ColumnIndex);
	}

	/**
	 * Return value of a column (Double type only).
	 * @throws jsqlite.Exception
	 */
	public synchronized double ColumnDouble(int ColumnIndex) throws jsqlite.Exception {
		return getObject().column_double(ColumnIndex);
	}

	/**
	 * Return value of a column (Int type only).
	 * @throws jsqlite.Exception
	 */
	public synchronized int ColumnInt(int ColumnInt) throws jsqlite.Exception {
		// The parameter, despite its name, is the column index.
		return getObject().column_int(ColumnInt);
	}

	/**
	 * Return value of a column (Long type only).
	 * @throws jsqlite.Exception
	 */
	public synchronized long ColumnLong(int ColumnIndex) throws jsqlite.Exception {
		return getObject().column_long(ColumnIndex);
	}

	/**
	 * column name.
	 * @throws jsqlite.Exception
	 */
	public synchronized String ColumnName(int ColumnIndex) throws jsqlite.Exception {
		return getObject().column_name(ColumnIndex);
	}

	/**
	 * return the original name of the column.
	 * @throws jsqlite.Exception
	 */
	public synchronized String ColumnOriginalName(int ColumnIndex) throws jsqlite.Exception {
		return getObject().column_origin_name(ColumnIndex);
	}

	/**
	 * Return value of a column (String type only).
	 * @throws jsqlite.Exception
	 */
	public synchronized String ColumnString(int ColumnIndex) throws jsqlite.Exception {
		return getObject().column_string(ColumnIndex);
	}

	/**
	 * return the name of the table where the column came from.
	 * @throws jsqlite.Exception
	 */
	public synchronized String ColumnTableName(int ColumnIndex) throws jsqlite.Exception {
		return getObject().column_table_name(ColumnIndex);
	}

	/**
	 * Return type of a column.
	 * @throws jsqlite.Exception
	 */
	public synchronized int ColumnType(int ColumnIndex) throws jsqlite.Exception {
		return getObject().column_type(ColumnIndex);
	}

	/**
	 * Return a value of a column, whatever its type.
	 * @throws jsqlite.Exception
	 */
	public synchronized Object Column(final int ColumnIndex) throws jsqlite.Exception {
		// The Java type of the result follows the column's SQL type, as in ColumnType.
		return getObject().column(ColumnIndex);
	}

	/**
	 * prepare the statement.
	 * @throws jsqlite.Exception
	 */
	public synchronized boolean Prepare() throws jsqlite.Exception {
		return getObject().prepare();
	}

	/**
	 * Reset the statement.
	 * @throws jsqlite.Exception
	 */
	public synchronized void Reset() throws jsqlite.Exception {
		// Rewinds the statement so it can be stepped again; bindings are kept unless ClearBindings
		// is called.
		getObject().reset();
	}

	/**
	 * get a status value of the statement for the given operation.
	 */
	public synchronized int Status(int Op, boolean Flag) {
		// Op and Flag are passed straight to the library.
		return getObject().status(Op, Flag);
	}

	/**
	 * Execute the statement steps.
	 * @throws jsqlite.Exception
	 */
	public synchronized boolean Step() throws jsqlite.Exception {
		// Returns true while a row is available; column getters read that row.
		return getObject().step();
	}
}
