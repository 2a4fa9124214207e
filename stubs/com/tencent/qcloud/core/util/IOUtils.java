// Stand-in for the maker's cloud core SDK IO helper: hands on to commons-io.
package com.tencent.qcloud.core.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    public static String toString(InputStream input, String charset) throws IOException {
        return org.apache.commons.io.IOUtils.toString(input, charset);
    }
}
