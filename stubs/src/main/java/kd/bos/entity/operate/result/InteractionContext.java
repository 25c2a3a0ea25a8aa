// Stand-in for the host's interaction context (confirmations an operation asks for).
package kd.bos.entity.operate.result;

public class InteractionContext {
    private final String simpleMessage;

    public InteractionContext(String simpleMessage) {
        this.simpleMessage = simpleMessage;
    }

    public String getSimpleMessage() {
        return simpleMessage;
    }
}
