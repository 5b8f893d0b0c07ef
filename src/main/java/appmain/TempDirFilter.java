package appmain;

import java.io.File;
import java.io.FileFilter;

final class TempDirFilter implements FileFilter {
    /**
     * Filtro per i subfolder.
     * 
     * @param file elemento da esaminare
     * @return true se l'elemento corrisponde al filtro
     */
    @Override
    public final boolean accept(File file) {
        // accetta solo le cartelle con il prefisso previsto
        if (file.isDirectory() && file.getName().startsWith("SLpwTmpRel")) {
            return true;
        }
        return false;
    }
}
