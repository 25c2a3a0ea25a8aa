// Stand-in for the host's log: to the console.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void error(String message);

    void error(Throwable t);
}
