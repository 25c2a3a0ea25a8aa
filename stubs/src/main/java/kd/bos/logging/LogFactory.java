// Stand-in for the host's log factory: console logs.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        // Prints to the console here, unfiltered; the host logs through its framework.
        return new Log() {
            @Override
            public void info(String message) {
                System.out.println("INFO " + cls.getSimpleName() + " " + message);
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + cls.getSimpleName() + " " + message);
            }

            @Override
            public void error(Throwable t) {
                System.err.println("ERROR " + cls.getSimpleName() + " " + t);
            }
        };
    }
}
