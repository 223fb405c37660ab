// Stand-in for the jsqlite SpatiaLite binding, which no registry serves: the open flag used.
package jsqlite;

public class Constants {
    public static final int SQLITE_OPEN_READWRITE = 0x00000002;
}
