package state;

/**
 * A view that carries a message for its readers.
 */
public interface MessageProvider {
    String getMsg();
}
