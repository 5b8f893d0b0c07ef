/*
 * Handles the import step: the user picks a signed .p7m or .pdf, which is checked against the
 * exported file and moved under outputDir with a conventional name. The exported files are then
 * cleaned up and the dialog closes with result true. Any failed check or refused confirmation
 * returns early and leaves the dialog open for another try.
 */
package appmain;

import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ImportButtonListener implements java.awt.event.ActionListener
{
  private ExternalSignDialog dialog = null;

  ImportButtonListener(ExternalSignDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e)
  {
    ExternalSignDialog _dialog = dialog;
    FilteredFileChooser fch = new FilteredFileChooser(new String[]
      { ".p7m", ".pdf" }, "file firmato (.p7m o .pdf)");
    // The signed PDF is preselected only with PAdES signing and a known pdfPath; otherwise the
    // .p7m name derived at export is preselected.
    if (AppSettings.padesSignature && _dialog.pdfPath != null &&
      _dialog.pdfPath.length() > 0)
      fch.setSelectedFile(new java.io.File(_dialog.pdfPath));
    else
      fch.setSelectedFile(new java.io.File(_dialog.p7mPath));
    if (fch.showOpenDialog(_dialog) == JFileChooser.APPROVE_OPTION)
    {
      String signedPath = fch.getSelectedFile().getAbsolutePath();
      String savePath = "";
      // For any other extension savePath stays empty, so the copy step below is skipped and the
      // dialog stays open.
      if (signedPath.toLowerCase().endsWith(".p7m"))
      {
        savePath = _dialog.outputDir +
          CadesPadesSigner.addP7mExtension(AppSettings.getFileName(_dialog.
          fileName));
        // A content mismatch only warns; answering Yes imports the file anyway.
        if (!AppSettings.sameSignedContent(_dialog.fileName, signedPath))
          if (AppSettings.askOption(_dialog,
            "ATTENZIONE\r\nIl file firmato \"" + signedPath + "\"\r\n" +
            "sembra avere un contenuto differente dal file da firmare.\r\n" +
            "Proseguire comunque?", JOptionPane.YES_NO_OPTION) !=
            JOptionPane.YES_OPTION)
            return;
      }
      else if (signedPath.toLowerCase().endsWith(".pdf"))
      {
        // Only names are compared here: the chosen path must start with the exported path minus
        // its extension.
        if (!signedPath.startsWith(AppSettings.stripExtension(_dialog.
          exportedPath)))
        {
          if (AppSettings.askOption(_dialog,
            "ATTENZIONE\r\n" + "Il file firmato \"" + signedPath + "\"\r\n" +
            "ha un nome che inizia in modo differente da quello del file da firmare:\r\n" +
            "è probabile che il file firmato selezionato non corrisponda all'originale esportato.\r\n" +
            "Proseguire comunque?", JOptionPane.YES_NO_OPTION) !=
            JOptionPane.YES_OPTION)
            return;
        }

        // determina il nome convenzionale per il pdf firmato
        savePath = _dialog.outputDir +
          CadesPadesSigner.toSignedPdfName(AppSettings.getFileName(_dialog.
          fileName));
        // Controlla se e' effettivamente firmato
        if (!CadesPadesSigner.isSignableFile(signedPath))
        {
          AppSettings.showMessageDefault("File " + signedPath + " non firmato.", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

      if (AppSettings.validateFileName(signedPath, true, true))
      {
        // controlli aggiuntivi per importazioni esterne
        if (signedPath.toLowerCase().endsWith(".p7m.p7m"))
        {
          AppSettings.showMessageDefault("File " + signedPath +
            ":\r\nimpossibile importare da questa finestra un file firmato a piu' livelli.", JOptionPane.ERROR_MESSAGE);
          return;
        }
        // se il file di destinazione esiste già, chiedi conferma
        if (savePath.length() > 0
          && (!AppSettings.fileExists(savePath)
          || AppSettings.confirmReplaceFile(_dialog, new java.io.File(
          savePath)) != JOptionPane.NO_OPTION))
        {
          // copia il file firmato nella cartella di destinazione
          if (!new java.io.File(signedPath).getAbsoluteFile().equals(
            new java.io.File(savePath).getAbsoluteFile()))
          {
            AppSettings.copyFileSafely(signedPath, savePath);
            AppSettings.deleteFile(signedPath);
          }
          _dialog.importedPath = savePath;
          // elimina i file esportati
          _dialog.cleanupFiles();

          AppSettings.logger.log(Level.INFO,
                                   "File firmato \"{0}\" importato con successo.",
                                   signedPath);
          AppSettings.showMessageDefault("File firmato \"" + signedPath +
                              "\" importato con successo.", JOptionPane.INFORMATION_MESSAGE);
          _dialog.result = true;
          _dialog.setVisible(false);
        }
      }
    }
  }
}
