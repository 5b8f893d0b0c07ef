/*
 * Dialog for signing a file with an external program: the user exports fileName to a chosen
 * folder, signs it elsewhere, then imports the signed .p7m or .pdf, which is stored under
 * outputDir. The package-private fields are filled by ExportButtonListener and read by
 * ImportButtonListener and cleanupFiles. Import therefore depends on an export having run first,
 * and the import button is enabled only after an export. Cancelling or closing the window deletes
 * the exported files through cleanupFiles and leaves result false.
 */
package appmain;

import javax.swing.SwingConstants;

import display.ScreenUtils;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Form che avvisa l'utente di salvare il file che deve firmare, il quale verrà
 * firmato da un programma esterno
 */
public final class ExternalSignDialog extends BaseDialog
{
  /**
   * Folder for the imported signed file; a file name is appended to it directly, so it needs a
   * trailing separator.
   */
  String outputDir = null;
  String fileName = null;
  String exportedPath = null;
  String p7mPath = null;
  String pdfPath = null;
  /**
   * Whether each path existed before the export; cleanupFiles leaves such files in place.
   */
  boolean exportedExists = false;
  boolean p7mExists = false;
  boolean pdfExists = false;
  /**
   * Cartella dove è stato esportato il file da firmare
   */
  public String directory = null;
  /**
   * Percorso in cui è stato salvato il file firmato importato (.p7m o .pdf)
   */
  public String importedPath = null;

  private SizedButton exportButton = null;
  private SizedButton importButton = null;
  private SizedButton cancelButton = null;

  /**
   * Costruttore default
   */
  public ExternalSignDialog()
  {
    super();
    setModalityType(BaseDialog.DEFAULT_MODALITY_TYPE);
    jbInit();
  }

  /**
   * Costruttore
   */
  public ExternalSignDialog(java.awt.Dialog parent, String outputDir, String fileName, String directory)
  {
    super(parent, true);
    this.outputDir = outputDir;
    this.fileName = fileName;
    this.directory = directory;
    jbInit();
  }

  /**
   * Replaces the base behaviour: no hasChanges confirmation is asked, and exported files are
   * removed before the dialog is hidden.
   */
  @Override
  protected final void cancel()
  {
    cleanupFiles();
    result = false;
    setVisible(false);
  }

  /**
   * Cancella dalla cartella di esportazione i file esportati, a meno che non
   * esistessero già prima dell'esportazione
   */
  final void cleanupFiles()
  {
    // Nothing is deleted when the export folder is the current envelope folder.
    if (!directory.equals(AppSettings.currentEnvelopeDir))
    {
      if (exportedPath != null && exportedPath.length() > 0 && !exportedExists)
        AppSettings.deleteFile(exportedPath);
      if (p7mPath != null && p7mPath.length() > 0 && !p7mExists)
        AppSettings.deleteFile(p7mPath);
      if (pdfPath != null && pdfPath.length() > 0 && !pdfExists)
        AppSettings.deleteFile(pdfPath);
    }
  }

  /**
   * Created on the first call; the listeners call it again later to enable or disable the same
   * button.
   */
  final SizedButton getExportButton()
  {
    if (exportButton == null)
    {
      exportButton = new SizedButton();
      try
      {
        exportButton.setName("btEsportaFile");
        exportButton.setText("Esporta file per firma");
        exportButton.setBounds(110, 100, 170, 28);
        exportButton.addActionListener(new ExportButtonListener(this));
      }
      catch (Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return exportButton;
  }

  final SizedButton getImportButton()
  {
    if (importButton == null)
    {
      importButton = new SizedButton();
      try
      {
        importButton.setName("btImportaFile");
        importButton.setText("Importa file firmato");
        // Placed 40 pixels below the export button with the same size, and disabled until an
        // export succeeds.
        importButton.setBounds(getExportButton().getX(),
          getExportButton().getY() + 40, getExportButton().getWidth(),
          getExportButton().getHeight());
        importButton.setEnabled(false);
        importButton.addActionListener(new ImportButtonListener(this));
      }
      catch (Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return importButton;
  }

  private SizedButton getCancelButton()
  {
    if (cancelButton == null)
    {
      cancelButton = new SizedButton();
      try
      {
        cancelButton.setName("btAnnulla");
        cancelButton.setText("Annulla");
        cancelButton.setBounds(getExportButton().getX(), 200,
          getExportButton().getWidth(), getExportButton().getHeight());
        cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
        cancelButton.addActionListener(new ExternalSignCancelListener(this));
      }
      catch (Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return cancelButton;
  }

  /**
   * Creazione del form
   */
  private void jbInit()
  {
    try
    {
      setName("ESFormFirmaEsternaDialog");

      java.awt.Dimension dim = ScreenUtils.getScreenSize();
      // Centres the 400x300 dialog on the screen, e.g. x = (1920 - 400) / 2 = 760 on a screen 1920
      // pixels wide.
      setBounds( (dim.width - 400) / 2, (dim.height - 300) / 2, 400, 300);
      setResizable(false);
      setTitle("Firma esterna di " + AppSettings.getFileName(fileName));

      // Null layout: every component is placed by its own setBounds, which overrides the
      // coordinates passed to createLabel.
      getContentPane().setLayout(null);

      TaggedLabel lbMsg = AppSettings.createLabel("lbMsg",
        "<html>Per importare un file firmato da un programma esterno, " +
        "prima è necessario salvare il file da firmare in una cartella accessibile anche all'altro programma, " +
        "poi, senza chiudere questa finestra, effettuare la firma ed infine importare il file firmato.</html>", 20, 5, 300);
      if (AppSettings.isLinux)
        lbMsg.setFont(new java.awt.Font(AppSettings.defaultFontName, java.awt.Font.PLAIN, AppSettings.labelFontSize));
      lbMsg.setBounds(10, 10, 380, 70);
      getContentPane().add(lbMsg);

      getContentPane().add(getExportButton());
      getContentPane().add(getImportButton());
      getContentPane().add(getCancelButton());

      TaggedLabel lbMsg2 = AppSettings.createLabel("lbMsg2",
        "<html>(accertarsi che la firma sia nel formato correntemente accettato)</html>", 20, 5, 300);
      if (AppSettings.isLinux)
        lbMsg2.setFont(new java.awt.Font(AppSettings.defaultFontName, java.awt.Font.PLAIN, AppSettings.labelFontSize));
      lbMsg2.setBounds(5, 240, 380, 25);
      lbMsg2.setHorizontalAlignment(SwingConstants.CENTER);
      getContentPane().add(lbMsg2);

      // Esc is ignored, but the window close button still calls cancel through
      // WindowCloseListener. This is set last, so it stays false if an earlier step throws.
      cancelKeyBlocked = true;
    }
    catch (Throwable t)
    {
      AppSettings.logAndShowException(t);
    }
  }
}
