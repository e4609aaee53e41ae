// Stand-in for Tiny (com.zxy.tiny): image compression. Tiny.getInstance().source(path).asFile()
// .withOptions(new Tiny.FileCompressOptions()).compress(FileCallback) writes a smaller JPEG of the
// image and calls back on the main thread.
package com.zxy.tiny;

import com.zxy.tiny.core.CompressEngine;

public class Tiny {

    private static final Tiny sInstance = new Tiny();

    private Tiny() {
    }

    public static Tiny getInstance() {
        return sInstance;
    }

    /** The image file to compress. */
    public CompressEngine source(String file) {
        return new CompressEngine(file);
    }

    /** How a file is compressed: the JPEG quality and where it goes. */
    public static class FileCompressOptions {
        /** The JPEG quality, 0..100. */
        public int quality = 76;
        /** The output file; null for a new file in the cache directory. */
        public String outfile;
    }
}
