package com.valmenex.termius.libtermius.sftp;

/** Stand-in for the terminal library's type of the same name: the S3 transport only names it. */
public interface IReadFileCallback {
}
