// Stand-in for the host's log: to the console.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void error(String message);

    void error(String message, Throwable t);

    void error(Throwable t);

    void warn(String message);
}
