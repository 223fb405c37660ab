/*
 * Turns the SQL scripts under data/ into SQLite databases in a new temporary directory. It then
 * encrypts three post-code columns in the gdb and adb databases and zips the results into .vok
 * archives under the app assets and the server data folder. All paths are relative, so it must run
 * from the directory holding src/ and data/.
 */
import android.util.Base64;

import com.ixvetix.ghanapost.util.AESenc;

import server.AsaaseServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the offline data from the SQL in data/: the shipped assets gdb.vok, latlon.vok,
 * asaase_poi_db.vok and fameko.vok, and the stand-in server's adb.vok and fameko.vok. The District, Region and
 * PostCodeName columns are encrypted with AESenc under SpatialiteDBUtil's key, decoded from its PK
 * as SpatialiteDBUtil decodes it.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=BuildOfflineData
 */
public class BuildOfflineData {

    public static void main(String[] args) throws Exception {
        // The key is read from the source text, so the regex must match the declaration exactly.
        // If it does not, find returns false and group(1) throws IllegalStateException.
        Matcher pk = Pattern.compile("String PK = \"([^\"]+)\"").matcher(new String(Files.readAllBytes(
                new File("src/main/java/com/ixvetix/ghanapost/db/SpatialiteDBUtil.java").toPath())));
        pk.find();
        String encodedKey = pk.group(1);
        // The Base64-decoded bytes of the PK literal, read as a String, become the AESenc key.
        AESenc aes = new AESenc(new String(Base64.decode(encodedKey, Base64.DEFAULT)));
        File work = Files.createTempDirectory("offline-data").toFile();

        // encryptPostCodes needs the PostCodes table that the script has just created. The lat,
        // lon and POI databases stay unencrypted.
        encryptPostCodes(build(work, "gdb.sqlite", "data/gdb.sql"), aes);
        encryptPostCodes(build(work, "adb.sqlite", "data/adb.sql"), aes);
        build(work, "lat.sqlite", "data/lat.sql");
        build(work, "lon.sqlite", "data/lon.sql");
        build(work, "asaase_poi_db.db", "data/poi.sql");
        File ghanaMap = new File(work, "fameko/map/ghana.map");
        ghanaMap.getParentFile().mkdirs();
        // Both fameko archives hold only this one text entry.
        Files.write(ghanaMap.toPath(), "Placeholder for the offline navigation map; the renderer is not rebuilt.\n".getBytes());

        zip(work, "src/main/assets/gdb.vok", "gdb.sqlite");
        zip(work, "src/main/assets/latlon.vok", "lat.sqlite", "lon.sqlite");
        zip(work, "src/main/assets/asaase_poi_db.vok", "asaase_poi_db.db");
        zip(work, "src/main/assets/fameko.vok", "fameko/map/ghana.map");
        zip(work, "stubs/server/data/adb.vok", "adb.sqlite");
        zip(work, "stubs/server/data/fameko.vok", "fameko/map/ghana.map");
    }

    private static File build(File dir, String name, String sqlFile) throws Exception {
        File db = new File(dir, name);
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db);
             Statement statement = connection.createStatement()) {
            AsaaseServer.runSqlFile(statement, sqlFile);
        }
        return db;
    }

    private static void encryptPostCodes(File db, AESenc aes) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            // All rows are read before any update, so the result set is closed before its table is
            // rewritten.
            List<String[]> rows = new ArrayList<>();
            try (ResultSet rs = connection.createStatement().executeQuery("SELECT PostCodeAsaase, District, Region, PostCodeName FROM PostCodes")) {
                while (rs.next()) rows.add(new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
            }
            try (PreparedStatement update = connection.prepareStatement(
                    "UPDATE PostCodes SET District = ?, Region = ?, PostCodeName = ? WHERE PostCodeAsaase = ?")) {
                for (String[] row : rows) {
                    update.setString(1, aes.encrypt(row[1]));
                    update.setString(2, aes.encrypt(row[2]));
                    update.setString(3, aes.encrypt(row[3]));
                    // Rows are matched on PostCodeAsaase. If two rows share a code, the one read
                    // last sets the values of both.
                    update.setString(4, row[0]);
                    update.executeUpdate();
                }
            }
        }
    }

    private static void zip(File dir, String target, String... entries) throws Exception {
        // Parent folders are created first because newOutputStream does not create them.
        new File(target).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(new File(target).toPath()))) {
            for (String entry : entries) {
                // The entry name is both the path inside the archive and the path under dir that
                // is read, so fameko/map/ghana.map keeps its folders.
                out.putNextEntry(new ZipEntry(entry));
                out.write(Files.readAllBytes(new File(dir, entry).toPath()));
                out.closeEntry();
            }
        }
    }
}
