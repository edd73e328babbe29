/*
 * findUrls runs a regex over the text of one screen line and keeps each match whose character
 * range covers the column. A row outside 1 to the line count gives an empty list.
 */
package com.valmenex.terminal.utils

import app.terminal.session.TerminalSession

/**
 * Finds the web addresses on a row of the session's screen that take in a column.
 */
class UrlDetector(private val session: TerminalSession) {

    // The row counts from 1, the column from 0.
    fun findUrls(column: Int, row: Int): ArrayList<String> {
        val lines = session.terminalDisplay.lines
        val urls = ArrayList<String>()
        if (row < 1 || row > lines.size) {
            return urls
        }
        for (match in URL.findAll(lines[row - 1].toString())) {
            if (column in match.range) {
                urls.add(match.value)
            }
        }
        return urls
    }

    companion object {
        private val URL = Regex("""https?://[^\s'"<>]+""")
    }
}
