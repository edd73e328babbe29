package app.terminal.core.decoder;

import java.util.Arrays;

/**
 * Stand-in for the terminal library's screen line: one row of cells.
 */
public final class ScreenLine {
    final char[] cells;

    public ScreenLine(int columns) {
        cells = new char[columns];
        Arrays.fill(cells, ' ');
    }

    public int getLength() {
        return cells.length;
    }

    public void set(int column, char c) {
        cells[column] = c;
    }

    public ScreenLine resized(int columns) {
        ScreenLine line = new ScreenLine(columns);
        System.arraycopy(cells, 0, line.cells, 0, Math.min(columns, cells.length));
        return line;
    }

    // The row's text without its trailing blanks.
    @Override
    public String toString() {
        return new String(cells).replaceAll(" +$", "");
    }
}
