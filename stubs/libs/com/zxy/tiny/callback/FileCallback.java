// Stand-in for Tiny (com.zxy.tiny): the result of compressing to a file.
package com.zxy.tiny.callback;

public interface FileCallback {

    /** isSuccess with the compressed file's path, or not with the error. */
    void callback(boolean isSuccess, String outfile, Throwable t);
}
