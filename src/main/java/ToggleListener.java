/**
 * Callbacks for a key pressed or released on a form: a key code, or a game action when gameAction
 * is true.
 */
public interface ToggleListener {

    void keyPressed(int key, boolean gameAction);

    void keyReleased(int key, boolean gameAction);
    
}
