// Stand-in for Tiny (com.zxy.tiny): the source given to Tiny.source, to be compressed as a file.
package com.zxy.tiny.core;

public class CompressEngine {

    private final String mSource;

    public CompressEngine(String source) {
        mSource = source;
    }

    public FileCompressEngine asFile() {
        return new FileCompressEngine(mSource);
    }
}
