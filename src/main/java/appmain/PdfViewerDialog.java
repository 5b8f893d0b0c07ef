/*
 * Shows a PDF document in a resizable dialog that fills the screen and is titled with the file
 * name. Calling display() builds the viewer, centres the window and shows it. Because the dialog
 * is created modal, the call returns only after the dialog is closed, and it always returns true.
 * Closing the dialog disposes it.
 */
package appmain;

import esicepdf.ESICEpdfViewer;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import display.ScreenUtils;

public final class PdfViewerDialog
  extends JDialog
{
  public PdfViewerDialog(Dialog parent, String docPath)
  {
    super(parent, true);
    // These are placeholder sizes; configure() replaces them with the screen size before the
    // dialog is shown.
    width = 800;
    height = 600;
    documentPath = null;
    documentPath = docPath;
  }
  public final boolean display()
  {
    configure();
    ScreenUtils.centerOnScreen(this);
    setVisible(true);
    return true;
  }
  private void configure()
  {
    Dimension d = ScreenUtils.getScreenSize();
    width = d.width;
    height = d.height;
    setTitle(AppSettings.getFileName(documentPath));
    setBounds(0, 0, width, height);
    setFocusable(true);
    setResizable(true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    ESICEpdfViewer.ICEpdfViewer viewer = ESICEpdfViewer.initViewer(false);
    if(viewer.panel != null)
    {
      viewer.panel.setSize(new Dimension(width, height - AppSettings.titleBarExtraHeight));
      getContentPane().add(viewer.panel);
      if(viewer.controller != null)
        ESICEpdfViewer.openDocument(viewer, documentPath, 0.0F);
    }
  }
  private int width;
  private int height;
  private String documentPath;
}
