package app.terminal.core.emulator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.terminal.core.EmulatorCallback;
import app.terminal.core.decoder.ScreenLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import terminal.emulation.core.settings.TerminalSettings;

/**
 * Stand-in for the terminal library's emulator, and a plain one: a rows x columns screen buffer
 * with a cursor and the lines scrolled off its top. It takes printable text, CR, LF (which starts
 * a new line, as a pty's output turns LF into CR LF), backspace and tab; escape sequences are skipped, not acted on (no colours, cursor moves or alternate
 * screen). The session reads its text and lines, the view draws it.
 */
public final class Emulator {
    private int columns;
    private int rows;
    private ScreenLine[] lines;
    private final List<ScreenLine> history = new ArrayList<>();
    private int cursorRow;
    private int cursorColumn;
    private int scrollOffset;
    private boolean changed;
    private boolean textReady;
    private boolean cursorEnabled = true;
    // 0 outside an escape sequence, else the state of the one being skipped: ESC, CSI or OSC.
    private int escape;
    private TerminalSettings settings = new TerminalSettings();

    public Emulator(int columns, int rows) {
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
        lines = new ScreenLine[this.rows];
        for (int i = 0; i < this.rows; i++) {
            lines[i] = new ScreenLine(this.columns);
        }
    }

    public synchronized void process(String text) {
        for (char c : text.toCharArray()) {
            if (escape != 0) {
                skipEscape(c);
            } else if (c == 27) {
                escape = 1;
            } else if (c == '\r') {
                cursorColumn = 0;
            } else if (c == '\n') {
                cursorColumn = 0;
                lineFeed();
            } else if (c == '\b') {
                cursorColumn = Math.max(0, cursorColumn - 1);
            } else if (c == '\t') {
                cursorColumn = Math.min(columns - 1, (cursorColumn / 8 + 1) * 8);
            } else if (c >= ' ') {
                if (cursorColumn >= columns) {
                    cursorColumn = 0;
                    lineFeed();
                }
                lines[cursorRow].set(cursorColumn++, c);
            }
        }
        changed = true;
    }

    // ESC [ ends at a byte from @ to ~, ESC ] at BEL or ESC \, any other ESC x after x.
    private void skipEscape(char c) {
        if (escape == 1) {
            escape = c == '[' ? 2 : c == ']' ? 3 : 0;
        } else if (escape == 2) {
            escape = c >= '@' && c <= '~' ? 0 : 2;
        } else if (c == 7 || c == 27) {
            escape = c == 27 ? 1 : 0;
        }
    }

    private void lineFeed() {
        if (cursorRow < rows - 1) {
            cursorRow++;
            return;
        }
        history.add(lines[0]);
        System.arraycopy(lines, 1, lines, 0, rows - 1);
        lines[rows - 1] = new ScreenLine(columns);
    }

    public synchronized void flush() {
        textReady |= changed;
        changed = false;
    }

    public synchronized boolean isTextReady() {
        return textReady;
    }

    public synchronized void setTextReady(boolean textReady) {
        this.textReady = textReady;
    }

    // The screen's rows, one a line, without the blank ones at its end.
    public synchronized String getText() {
        return join(Arrays.asList(lines)).replaceAll("\n+$", "");
    }

    // The lines scrolled off and the screen.
    public synchronized String getSnapshot() {
        List<ScreenLine> all = new ArrayList<>(history);
        all.addAll(Arrays.asList(lines));
        return join(all);
    }

    private static String join(List<ScreenLine> all) {
        StringBuilder text = new StringBuilder();
        for (ScreenLine line : all) {
            text.append(line).append('\n');
        }
        return text.toString();
    }

    public synchronized ScreenLine[] getLines() {
        return lines.clone();
    }

    public ScreenLine[] getBuffer() {
        return getLines();
    }

    public synchronized ScreenLine getCurrentLine() {
        return lines[cursorRow];
    }

    public synchronized int getCursorRow() {
        return cursorRow;
    }

    public synchronized int getCursorColumn() {
        return Math.min(cursorColumn, columns - 1);
    }

    public synchronized int getColumns() {
        return columns;
    }

    public synchronized int getRows() {
        return rows;
    }

    // Rows that no longer fit go to the lines scrolled off, keeping the cursor's row on screen.
    public synchronized void resizeBuffer(int columns, int rows) {
        int shift = Math.max(0, cursorRow + 1 - rows);
        history.addAll(Arrays.asList(lines).subList(0, shift));
        ScreenLine[] resized = new ScreenLine[rows];
        for (int i = 0; i < rows; i++) {
            resized[i] = i + shift < this.rows ? lines[i + shift].resized(columns) : new ScreenLine(columns);
        }
        lines = resized;
        cursorRow -= shift;
        cursorColumn = Math.min(cursorColumn, columns);
        this.columns = columns;
        this.rows = rows;
        changed = true;
    }

    // This buffer answers no queries and asks for no size, so it calls neither back.
    public void setEmulatorCallback(EmulatorCallback callback) {
    }

    public void setEmulatorListener(EmulatorListener listener) {
    }

    public void applySettings(TerminalSettings settings) {
        if (settings != null) {
            this.settings = settings;
        }
    }

    public void setAttached(boolean attached) {
    }

    public synchronized void draw(Canvas canvas, int top, int left) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(android.graphics.Typeface.MONOSPACE);
        paint.setTextSize(settings.getFontSize());
        int charHeight = settings.getCharHeight();
        List<ScreenLine> all = new ArrayList<>(history);
        all.addAll(Arrays.asList(lines));
        int first = all.size() - rows - scrollOffset;
        for (int i = 0; i < rows; i++) {
            paint.setColor(Color.BLACK);
            canvas.drawText(all.get(first + i).toString(), left, top + (i + 1) * charHeight - paint.descent(), paint);
        }
        if (cursorEnabled && scrollOffset == 0) {
            int x = left + getCursorColumn() * settings.getCharWidth();
            int y = top + cursorRow * charHeight;
            canvas.drawRect(x, y, x + settings.getCharWidth(), y + charHeight, paint);
        }
    }

    public synchronized boolean isAtBottom() {
        return scrollOffset == 0;
    }

    public synchronized void scrollToBottom() {
        scrollOffset = 0;
    }

    public synchronized void scrollUp(int lines) {
        scrollOffset = Math.min(history.size(), scrollOffset + Math.abs(lines));
    }

    public synchronized void scrollDown(int lines) {
        scrollOffset = Math.max(0, scrollOffset - Math.abs(lines));
    }

    // The primary screen: this stand-in has no alternate one.
    public int getScreenType() {
        return 0;
    }

    public String getTitle() {
        return "";
    }

    public boolean isCursorEnabled() {
        return cursorEnabled;
    }

    public void setCursorEnabled(boolean cursorEnabled) {
        this.cursorEnabled = cursorEnabled;
    }

    public boolean isApplicationCursorKeys() {
        return false;
    }

    public boolean isAutoLineFeedMode() {
        return false;
    }

    public int getMouseTrackingMode() {
        return 0;
    }

    public void prepareForInput() {
        scrollToBottom();
    }
}
