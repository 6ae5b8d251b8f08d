/*
 * Lists the file-system roots from java.io.File.listRoots as trimmed path strings.
 */
package com.a.a.file;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * FileRoots类只定义了一个静态方法listRoots ()；通过调用此方法您可以得到文件系统的根目录。
 */

public final class FileRoots {
    /**
     * 获取文件系统的根目录路径。
     *
     * @return 根目录列表
     */
    public static Enumeration<String> listRoots() {
        Vector paths;
        Enumeration rootPaths;
        File[] roots = File.listRoots();

        // A null result gives null rather than an empty enumeration; an empty array gives an empty
        // enumeration.
        if (roots == null) {
            rootPaths = null;
        } else {
            paths = new Vector();
            for (int i = 0; i < roots.length; i++) {
                String name = roots[i].getPath();
                // Null paths are skipped, and the whitespace around each path is removed.
                if (name != null)
                    paths.addElement(name.trim());
            }
            rootPaths = paths.elements();
        }
        return rootPaths;
    }
}
