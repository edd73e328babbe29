/*
 * Joins a program name onto the app's private files directory and returns the absolute path. The
 * private constructor leaves the one static method as the only way in.
 */
package com.server.auditor.ssh.client.utils.shell;

import android.content.Context;

import java.io.File;

/**
 * Where the programs the app keeps for its local terminals are.
 */
public final class ShellPathResolver {

    private ShellPathResolver() {
    }

    /**
     * The absolute path of the named program in the app's files folder.
     */
    public static String resolve(Context context, String name) {
        // The name becomes a child of getFilesDir, so "bash" maps to the files directory plus
        // "/bash". Nothing checks that the file exists.
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }
}
