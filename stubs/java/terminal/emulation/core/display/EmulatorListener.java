package terminal.emulation.core.display;

/**
 * Stand-in for the terminal library's display listener: the screen changed or scrolled.
 */
public interface EmulatorListener {
    void onUpdate();

    void onScrolled(int topLine, boolean fromUser);
}
