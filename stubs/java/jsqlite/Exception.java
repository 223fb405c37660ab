// Stand-in for the jsqlite SpatiaLite binding, which no registry serves: its checked exception.
package jsqlite;

public class Exception extends java.lang.Exception {
    public Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
