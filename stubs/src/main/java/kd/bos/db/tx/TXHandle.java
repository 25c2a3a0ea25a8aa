// Stand-in for the host's transaction handle: plain, the store has no transactions.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
