package appmain;

import java.io.File;
import java.io.FileFilter;

final class CacheFileFilter implements FileFilter {
    /**
     * Filtro per i file in cache che vengono scaricati di nuovo quando mancano
     * (elenchi degli uffici).
     *
     * @param file elemento da esaminare
     * @return true se l'elemento corrisponde al filtro
     */
    @Override
    public final boolean accept(File file) {
        if (file.isFile()) {
            String name = file.getName().toLowerCase();
            return name.equals("uffici.xml") || name.equals("qc_uffici.xml");
        }
        return false;
    }
}
