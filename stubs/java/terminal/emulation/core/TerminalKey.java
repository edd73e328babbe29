package terminal.emulation.core;

/**
 * Stand-in for the terminal library's special keys, each with the characters it sends (the
 * modifiers send none).
 */
public enum TerminalKey {
    Key_Ctrl(null), Key_Alt(null), Key_Esc("\u001b"), Key_BackSpace("\u007f"), Key_Delete("\u001b[3~"),
    Key_Home("\u001b[H"), Key_Home_APP("\u001bOH"), Key_End("\u001b[F"), Key_End_APP("\u001bOF"),
    Key_Page_Up("\u001b[5~"), Key_Page_Down("\u001b[6~"),
    Key_UpArrow("\u001b[A"), Key_UpArrow_APP("\u001bOA"), Key_DownArrow("\u001b[B"), Key_DownArrow_APP("\u001bOB"),
    Key_RightArrow("\u001b[C"), Key_RightArrow_APP("\u001bOC"), Key_LeftArrow("\u001b[D"), Key_LeftArrow_APP("\u001bOD"),
    Key_F1("\u001bOP"), Key_F2("\u001bOQ"), Key_F3("\u001bOR"), Key_F4("\u001bOS"),
    Key_F5_VT100("\u001bOT"), Key_F6_VT100("\u001bOU"), Key_F7_VT100("\u001bOV"), Key_F8_VT100("\u001bOW"),
    Key_F9_VT100("\u001bOX"), Key_F10_VT100("\u001bOY"),
    Key_F5_XTERM("\u001b[15~"), Key_F6_XTERM("\u001b[17~"), Key_F7_XTERM("\u001b[18~"), Key_F8_XTERM("\u001b[19~"),
    Key_F9_XTERM("\u001b[20~"), Key_F10_XTERM("\u001b[21~"), Key_F11_XTERM("\u001b[23~"), Key_F12_XTERM("\u001b[24~");

    final String chars;

    TerminalKey(String chars) {
        this.chars = chars;
    }
}
