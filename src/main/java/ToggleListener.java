/**
 * Callbacks for turning an option on or off by item id.
 */
public interface ToggleListener {

    void setOption(int itemId, boolean status);

    void clearOption(int itemId, boolean status);
    
}
