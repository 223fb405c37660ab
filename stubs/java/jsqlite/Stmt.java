// Stand-in for the jsqlite SpatiaLite binding, which no registry serves: a prepared statement
// whose first step() runs the query and each step() moves to the next row.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Stmt {
    private final PreparedStatement statement;
    private ResultSet rows;

    Stmt(PreparedStatement statement) {
        this.statement = statement;
    }

    public void bind(int position, String value) throws Exception {
        try {
            statement.setString(position, value);
        } catch (SQLException e) {
            throw new Exception("bind", e);
        }
    }

    public void bind(int position, double value) throws Exception {
        try {
            statement.setDouble(position, value);
        } catch (SQLException e) {
            throw new Exception("bind", e);
        }
    }

    /**
     * Only the first call runs the query and nothing clears rows, so this Stmt cannot be run
     * again; jsqlite's Stmt has reset() for that.
     */
    public boolean step() throws Exception {
        try {
            if (rows == null) rows = statement.executeQuery();
            return rows.next();
        } catch (SQLException e) {
            throw new Exception("step", e);
        }
    }

    public String column_string(int column) throws Exception {
        try {
            return rows.getString(column + 1);
        } catch (SQLException e) {
            throw new Exception("column_string", e);
        }
    }

    public double column_double(int column) throws Exception {
        try {
            return rows.getDouble(column + 1);
        } catch (SQLException e) {
            throw new Exception("column_double", e);
        }
    }

    public void close() throws Exception {
        try {
            statement.close();
        } catch (SQLException e) {
            throw new Exception("close", e);
        }
    }
}
