// Stand-in for the host's scheduler message handler.
package kd.bos.schedule.api;

public class MessageHandler {
}
