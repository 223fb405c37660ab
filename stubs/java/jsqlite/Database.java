// Stand-in for the jsqlite SpatiaLite binding, which no registry serves: a database handle over
// sqlite-jdbc with Debian's SpatiaLite module (mod_spatialite) loaded on the connection.
package jsqlite;

import org.sqlite.SQLiteConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {
    private Connection connection;

    /**
     * The mode is ignored, unlike jsqlite, which opens with those flags.
     */
    public void open(String path, int mode) throws Exception {
        try {
            SQLiteConfig config = new SQLiteConfig();
            config.enableLoadExtension(true);
            connection = config.createConnection("jdbc:sqlite:" + path);
            try (Statement statement = connection.createStatement()) {
                statement.execute("SELECT load_extension('mod_spatialite')");
            }
        } catch (SQLException e) {
            throw new Exception("open " + path, e);
        }
    }

    public Stmt prepare(String sql) throws Exception {
        try {
            return new Stmt(connection.prepareStatement(sql));
        } catch (SQLException e) {
            throw new Exception("prepare " + sql, e);
        }
    }

    public void close() throws Exception {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new Exception("close", e);
        }
    }
}
