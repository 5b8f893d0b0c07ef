/*
 * Handles the export step of external signing: it asks where to save the file to sign, copies it
 * there, and records in the dialog the exported, .p7m and signed-PDF paths and whether each
 * already existed. It then disables the export button and enables the import button.
 */
package appmain;

import javax.swing.JOptionPane;

final class ExportButtonListener implements java.awt.event.ActionListener
{
  private ExternalSignDialog dialog = null;

  ExportButtonListener(ExternalSignDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e)
  {
    ExternalSignDialog _dialog = dialog;
    String exportedPath;
    // Salva in una cartella accessibile anche al programma esterno
    if ((exportedPath = AppSettings.chooseSaveFile(_dialog,
      _dialog.directory + AppSettings.getFileName(_dialog.fileName))) != null
      && exportedPath.length() > 0)
    {
      _dialog.exportedPath = exportedPath;

      // Existence is recorded before the copy, so cleanupFiles later deletes only the files this
      // export created.
      _dialog.exportedExists = false;
      if (AppSettings.fileExists(_dialog.exportedPath))
        _dialog.exportedExists = true;

      _dialog.p7mExists = false;
      _dialog.p7mPath = CadesPadesSigner.addP7mExtension(_dialog.exportedPath);
      if (AppSettings.fileExists(_dialog.p7mPath))
        _dialog.p7mExists = true;

      _dialog.pdfExists = false;
      // The signed-PDF name is derived only for .pdf exports; otherwise pdfPath keeps its previous
      // value.
      if (_dialog.exportedPath.toLowerCase().endsWith(".pdf"))
      {
        _dialog.pdfPath = CadesPadesSigner.toSignedPdfName(_dialog.exportedPath);
        if (AppSettings.fileExists(_dialog.pdfPath))
          _dialog.pdfExists = true;
      }

      // aggiorna la cartella di esportazione
      _dialog.directory = new java.io.File(exportedPath).getParentFile().
        toString() + java.io.File.separatorChar;

      // The default save location for the next export is this chosen folder, with a trailing
      // separator so the file name can be appended directly.
      AppSettings.copyFileSafely(_dialog.fileName, exportedPath);

      AppSettings.showMessageDefault("File \"" + exportedPath +
        "\" esportato con successo.\r\nE' ora possibile firmare tale file con un programma esterno.\r\nSuccessivamente si potrà importare il file firmato con l'apposito pulsante.", JOptionPane.INFORMATION_MESSAGE);

      _dialog.getExportButton().setEnabled(false);
      _dialog.getImportButton().setEnabled(true);
    }
  }
}
