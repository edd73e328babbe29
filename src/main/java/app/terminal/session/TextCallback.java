/*
 * Callback for emulator text, called on the parser thread when text is ready.
 */
package app.terminal.session;

public interface TextCallback {

    void onTextReceived(String text);

}
