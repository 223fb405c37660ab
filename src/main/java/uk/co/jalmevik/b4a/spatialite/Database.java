package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.io.File;

/**
 * This class represents a connection to an SQLite database.
 */
@BA.Author("Alex Example")
@BA.ShortName("Spatialite_Database")
@BA.Version(1.10f)

public class Database extends AbsObjectWrapper<jsqlite.Database>
{
	
	/**
	 * Has an empty body.
	 */
	public static void LIBRARY_DOC() {
	}

	/**
	 * Sets the length of time in milliseconds that the SQLite library
	 * will wait for a locked database to become free before
	 * returning an error.
	 */
	public void BusyTimeout(int Milliseconds) {
		// The value is passed straight to the library, in milliseconds.
		getObject().busy_timeout(Milliseconds);
	}

	/**
	 * closes the database.
	 * @throws jsqlite.Exception
	 */
	public void Close() throws jsqlite.Exception {
		getObject().close();
	}

	/**
	 * make new aggregate function.
	 */
	public void CreateAggregate(String FunctionName, int NumberArgs, jsqlite.Function Function1) {
		getObject().create_aggregate(FunctionName, NumberArgs, Function1);
	}

	/**
	 * make new function.
	 */
	public void CreateFunction(String FunctionName, int NumberArgs, jsqlite.Function Function1) {
		getObject().create_function(FunctionName, NumberArgs, Function1);
	}

	/**
	 * get error message.
	 */
	public String ErrorMessage() {
		return getObject().error_message();
	}

	/**
	 * execute a query.
	 *
	 * @param Query Query to be executed
	 * @throws jsqlite.Exception
	 */
	public void Exec(final String Query, final CallbackImpl Callback1) throws jsqlite.Exception {
		// The callback's events are raised as each result arrives; Callback1 is the CallbackImpl
		// held by a Callback wrapper.
		getObject().exec(Query, Callback1);
		
	}

	/**
	 * execute a query and got the result as a table.
	 * @throws jsqlite.Exception
	 */
	public TableResult GetTable(String Query)
			throws jsqlite.Exception {
		// The whole result is returned as one table in memory; GetTable2 caps the row count.
		return new TableResult(getObject().get_table(Query));
	}

	/**
	 * execute a query and get the result as a table where the number of rows is limited.
	 * @throws jsqlite.Exception
	 */
	public TableResult GetTable2(String Query, int MaxRows) throws jsqlite.Exception {
		// When MaxRows is reached, the result's AtMaxRows reports it.
		return new TableResult(getObject().get_table(Query, MaxRows));
	}

	public void Initialize() {
		// Creates an unopened database object; Open must be called before queries.
		setObject(new jsqlite.Database());
	}

	/**
	 * get last error code.
	 */
	public int LastError() {
		return getObject().last_error();
	}

	/**
	 * get last inserted row id.
	 */
	public long LastInsertRowId() {
		return getObject().last_insert_rowid();
	}

	/**
	 * open database file with the given open mode.
	 * @throws jsqlite.Exception
	 */
	public void Open(String DatabasePath, String DatabaseFileName, int OpenMode) throws jsqlite.Exception {
		// The path and file name are joined here, and the absolute path is passed so the library
		// does not depend on the working directory.
		File lFile = new File(DatabasePath, DatabaseFileName);
		getObject().open(lFile.getAbsolutePath(), OpenMode);
	}

	/**
	 * get handle to open a BLOB.
	 * @throws jsqlite.Exception
	 */
	public Blob OpenBlob(final String DatabaseName, final String TableName, final String ColumnName, final long Row, final boolean ReadWrite) throws jsqlite.Exception {
		// The returned Blob owns the handle and should be closed by the caller.
		return new Blob(getObject().open_blob(DatabaseName, TableName, ColumnName, Row, ReadWrite));
	}

	/**
	 * prepare SQL statement.
	 * @throws jsqlite.Exception
	 */
	public Stmt Prepare(String Query) throws jsqlite.Exception {
		// The returned Stmt should be closed by the caller after use.
		return new Stmt(getObject().prepare(Query));
	}

	/**
	 * set character encoding.
	 * @throws jsqlite.Exception
	 */
	public void SetEncoding(String Encoding) throws jsqlite.Exception {
		getObject().set_encoding(Encoding);
	}
}
