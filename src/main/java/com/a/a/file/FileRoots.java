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
        // Returns null, not an empty enumeration, when File.listRoots returns null. Entries are
        // trimmed paths, and null paths are skipped.
        Vector tempArray;
        Enumeration myenum;
        File[] myfile;
        try {
            myfile = File.listRoots();
        } catch (java.lang.SecurityException e3) {
            throw e3;
        }

        if (myfile == null) {
            myenum = null;
        } else {
            tempArray = new Vector();
            for (int i = 0; i < myfile.length; i++) {
                String name = myfile[i].getPath();
                if (name != null)
                    tempArray.addElement(name.trim());
            }
            myenum = tempArray.elements();
        }
        return myenum;
    }
}
