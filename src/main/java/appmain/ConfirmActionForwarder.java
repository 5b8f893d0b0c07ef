/*
 * Handles confirmation in the signature-area dialog. It reads the square annotation the user drew
 * in the PDF viewer and copies its rectangle and page index into the dialog, then sets result and
 * hides the dialog.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import esicepdf.ESSquareAnnotationCallback;

import org.icepdf.ri.common.SwingController;

import javax.swing.JOptionPane;

final class ConfirmActionForwarder
  implements ActionListener
{
  ConfirmActionForwarder(SignatureAreaDialog owner)
  {
    this.owner = owner;
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    if(owner.viewer.controller != null)
    {
      SwingController ctrl = (SwingController)owner.viewer.controller;
      Object callback = ctrl.getDocumentViewController().getAnnotationCallback();
      if(callback instanceof ESSquareAnnotationCallback)
      {
        ESSquareAnnotationCallback sqcb = (ESSquareAnnotationCallback)(Object)ctrl.getDocumentViewController().getAnnotationCallback();
        // If no area has been drawn yet, the error is shown and the dialog stays open, so result,
        // signatureArea and pageIndex keep their previous values.
        if(sqcb.sigAnnotation == null)
        {
          AppSettings.showMessageDefault("Selezionare prima un'area di firma", JOptionPane.ERROR_MESSAGE);
          return;
        }
        owner.signatureArea = sqcb.sigAnnotation.getRectangle();
        owner.pageIndex = sqcb.sigAnnotation.getPage().getPageIndex();
      }
    }
    // Result is set before the dialog is hidden so that it is already in place once the dialog
    // closes.
    owner.result = true;
    owner.setVisible(false);
  }
  private SignatureAreaDialog owner;
}
