/*
 * Accepts only directories whose name starts with "DepCompl" and rejects plain files and all other
 * directories.
 */
package appmain;

import java.io.File;
import java.io.FileFilter;

final class DepComplDirFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        if (pathname.isDirectory() && pathname.getName().startsWith("DepCompl"))
            return true;
        else
            return false;
    }
    
}
