// Stand-in for the JEX framework's file helper.
package jex.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {

    /** dir 아래에서 exts 중 하나로 끝나는 파일들 (dir이 없으면 빈 배열) */
    public static File[] getFiles(File dir, boolean recursive, String[] exts) {
        List<File> list = new ArrayList<File>();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (recursive && f.isDirectory()) {
                list.addAll(Arrays.asList(getFiles(f, true, exts)));
            }
            for (String ext : exts) {
                if (f.isFile() && f.getName().endsWith(ext)) {
                    list.add(f);
                    break;
                }
            }
        }
        return list.toArray(new File[list.size()]);
    }
}
