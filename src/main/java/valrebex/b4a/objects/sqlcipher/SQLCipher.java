/*
 * Exposes an SQLCipher encrypted database through the B4A SQL interface. Initialize opens and keys
 * the database and must run first. The query and statement methods verify this through checkNull,
 * then pass straight to the SQLCipher database.
 */
package valrebex.b4a.objects.sqlcipher;

import android.database.Cursor;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.sql.SQL;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteStatement;

@BA.ShortName("SQLCipher")
@BA.Version(1.30f)
public class SQLCipher extends SQL {
	private SQLiteDatabase db;
    /**
     * Opens the database at Dir/DbName with the given password. With Create false, a missing file
     * is not created and the open fails. A non-empty PRAGMA is run right after the database is keyed.
     */
    public void Initialize(String Dir, String DbName, boolean Create, String password, final String PRAGMA) throws IOException, InterruptedException {
        // The native libraries must be loaded before any database is opened.
        SQLiteDatabase.loadLibs(BA.applicationContext);
        File file = new File(Dir, DbName);
        // Read-write access without localized collators. CREATE_IF_NECESSARY is added only when
        // Create is true.
        int flags = SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        if (Create) {
            flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
        }
        db = SQLiteDatabase.openDatabase(file.toString(), password, null, flags, new SQLiteDatabaseHook() {
            public void preKey(SQLiteDatabase database) {
            }
            public void postKey(SQLiteDatabase database) {
                if (PRAGMA != null && PRAGMA.length() > 0)
                    database.rawExecSQL(PRAGMA);
            }
        });
    }
	/**
	 * Gives a clear error instead of a NullPointerException when Initialize has not run.
	 */
	private void checkNull() {
    	if (db == null)
    		throw new RuntimeException("Object should first be initialized.");
    }
    @Override
	public boolean IsInitialized() {
    	// False before Initialize and after Close.
    	return db== null ? false : db.isOpen();
    }

	@Override
	public void ExecNonQuery(String Query) {
		checkNull();
		db.execSQL(Query);
	}

	@Override
	public void ExecNonQuery2(String Query, List Args) {
		checkNull();
        SQLiteStatement statement = db.compileStatement(Query);
        try {
            // Bind positions are 1-based, so argument i goes to position i + 1.
            for (int i = 0; i < Args.getSize(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, Args.Get(i));
            }
            statement.execute();
        } finally {
            // Released even when binding or execution throws.
            statement.close();
        }
	}

	@Override
	public Cursor ExecQuery(String Query) {
		checkNull();
		return ExecQuery2(Query, null);
	}

	@Override
	public Cursor ExecQuery2(String Query, String[] StringArgs) {
		checkNull();
		return db.rawQuery(Query, StringArgs);
	}

	@Override
	public String ExecQuerySingleResult(String Query) {
		return ExecQuerySingleResult2(Query, null);
	}

	@Override
	public String ExecQuerySingleResult2(String Query, String[] StringArgs) {
		checkNull();
		Cursor cursor = db.rawQuery(Query, StringArgs);
        try {
            // Returns null for no rows or no columns, otherwise the first column of the first row
            // as text. The finally block always closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            if (cursor.getColumnCount() == 0)
            	return null;
            else {
            	return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
	}

	@Override
	public void BeginTransaction() {
		checkNull();
		db.beginTransaction();
	}

	@Override
	public void TransactionSuccessful() {
		// This method and EndTransaction skip checkNull, so both rely on Initialize having run.
		db.setTransactionSuccessful();
	}

	@Override
	public void EndTransaction() {
		db.endTransaction();
	}

	@Override
	public void Close() {
		// Does nothing if the database was never opened or is already closed.
		if (db != null && db.isOpen())
			db.close();
	}
}
