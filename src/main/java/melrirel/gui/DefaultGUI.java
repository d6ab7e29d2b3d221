package melrirel.gui;

/**
 * A GUI that shows nothing, for tables played without a window.
 */
public class DefaultGUI extends GUI {
}
