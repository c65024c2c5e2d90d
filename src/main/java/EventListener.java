/**
 * Callback with no arguments and no result, fired for a single event.
 */
public interface EventListener {

    void onEvent();
    
}
