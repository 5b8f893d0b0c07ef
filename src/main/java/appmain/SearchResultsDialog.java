/*
 * Shows a list of search results in a dialog with confirm and cancel buttons. Both constructors
 * store the query values and then call initLayout, which asks for the results panel and so runs
 * the search during construction. The search is a lookup by code when exactKey is set, otherwise a
 * search by category and query. Confirm and cancel set the result flag and then hide the dialog.
 */
package appmain;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import app.widgets.SizedButton;

// finestra modale di visualizzazione e selezione dei risultati di ricerca
public final class SearchResultsDialog extends BaseDialog
{
   private SearchResultsPanel resultsPanel = null;
   private SizedButton confirmButton = null, cancelButton = null;

   // valori di ricerca; se exactKey è valorizzato la ricerca avviene per codice
   private String query = null, category = null, exactKey = null;

   // costruttore con tutti i parametri necessari alla ricerca
   public SearchResultsDialog(String query, String category, String exactKey)
   {
      this.query = query;
      this.category = category;
      this.exactKey = exactKey;

      // inizializzazioni
      setModalityType(BaseDialog.DEFAULT_MODALITY_TYPE);
      // The query fields must be assigned before this call, because it runs the search with them.
      initLayout();
   }

   // costruttore con dialogo padre
   public SearchResultsDialog(Dialog dialog, String query, String category, String exactKey)
   {
      // Passing true makes the dialog modal over its parent dialog.
      super(dialog, true);
      this.query = query;
      this.category = category;
      this.exactKey = exactKey;

      initLayout();
   }

   // esecuzione ricerca e restituzione elenco risultati
   private ArrayList searchResults()
   {
      ArrayList result = null;
      try
      {
         // A null or empty exactKey selects the free search. Otherwise the single match from the
         // code lookup is wrapped in a one-element list.
         if (exactKey == null || exactKey.length() <= 0)
         {
            // non sto cercando per codice
            result = PctSoapClient.searchSubjects(AppSettings.envelopeSizeText, category, query);
         }
         else
         {
            SubjectInfo extractedSubject;
            // If the code lookup finds nothing, result stays null, and the panel gets null rather
            // than an empty list.
            if ((extractedSubject = PctSoapClient.findSubjectByCode(AppSettings.envelopeSizeText, exactKey)) != null)
            {
               // elenco con il solo risultato trovato
               result = new ArrayList();
               result.add(extractedSubject);
            }
         }
      }
      catch (Throwable exc)
      {
         // Any Throwable is logged and shown, and the method returns whatever result held, usually
         // null.
         AppSettings.logAndShowException(exc);
      }
      return result;
   }

   // pannello dei risultati, allocato alla prima richiesta
   public final SearchResultsPanel getResultsPanel()
   {
      // The panel is built once, so the search runs only on the first call, the one made from
      // initLayout.
      if (resultsPanel == null)
      {
         ArrayList searchResult = searchResults();
         try
         {
            resultsPanel = new SearchResultsPanel("Risultati ricerca", searchResult);
            // Absolute bounds are needed because the content pane has no layout manager.
            resultsPanel.setBounds(10, 10, 700, 300);
         }
         catch (Throwable exc)
         {
            AppSettings.logAndShowException(exc);
         }
      }
      return resultsPanel;
   }

   // pulsante di conferma
   private SizedButton getConfirmButton()
   {
      if (confirmButton == null)
      {
         confirmButton = new SizedButton();

         try
         {
            confirmButton.setName("btConferma");
            confirmButton.setText("Conferma");
            confirmButton.setBounds(420, 340, 110, 28);
            confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
            confirmButton.addActionListener(new SearchConfirmListener(this));
         }
         catch (Throwable exc)
         {
            AppSettings.logAndShowException(exc);
         }
      }
      return confirmButton;
   }

   // pulsante di annullamento
   private SizedButton getCancelButton()
   {
      if (cancelButton == null)
      {
         cancelButton = new SizedButton();

         try
         {
            cancelButton.setName("btAnnulla");
            cancelButton.setText("Annulla");
            // Taking the confirm button's Y puts both buttons on one row, and the call creates the
            // confirm button first if it is still null.
            cancelButton.setBounds(560, getConfirmButton().getY(), 110, 28);
            cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
            cancelButton.addActionListener(new SearchCancelListener(this));
         }
         catch (Throwable exc)
         {
            AppSettings.logAndShowException(exc);
         }
      }
      return cancelButton;
   }

   // chiude il dialogo senza conferma
   @Override
   protected final void cancel()
   {
      // Records a cancellation in the result flag before hiding the dialog.
      result = false;
      setVisible(false);
   }

   private void initLayout()
   {
      try
      {
         setName("esSearchReGIndEDialog");
         setSize(new Dimension(730, 420));
         setResizable(false);
         setTitle("Risultati ricerca");
         // With a null layout, each child appears only at its setBounds position within the
         // 730x420 dialog.
         getContentPane().setLayout(null);

         getContentPane().add(getResultsPanel());
         getContentPane().add(getConfirmButton());
         getContentPane().add(getCancelButton());
      }
      catch (Throwable exc)
      {
         AppSettings.logAndShowException(exc);
      }
   }

   // chiude il dialogo con conferma
   static void confirm(SearchResultsDialog dialog, ActionEvent event)
   {
      // Records the confirmation on the given dialog before hiding it.
      dialog.result = true;
      dialog.setVisible(false);
   }
}
