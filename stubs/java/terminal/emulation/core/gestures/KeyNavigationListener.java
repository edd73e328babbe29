package terminal.emulation.core.gestures;

/**
 * Stand-in for the terminal library's navigation gestures, each standing for a key.
 */
public interface KeyNavigationListener {
    void onHome();

    void onEnd();

    void onPageUp();

    void onPageDown();

    void onUpArrow();

    void onDownArrow();

    void onLeftArrow();

    void onRightArrow();
}
