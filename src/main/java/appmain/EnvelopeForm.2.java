/*
 * Builds Swing input widgets for the nodes of a parsed XML schema tree. buildSection turns a
 * node's children into a ChoicePanel of options. addNode lays out a value field, a bold label or
 * an anagrafiche button for one node, then adds its attribute fields through addAttributes. Layout
 * flows through an LayoutCursor whose first[0] is the x column and second[0] the running y,
 * which each step advances before the next widget is placed. Captions come from schema names, then
 * path-specific overrides, then loadFieldSpec entries, so later sources win; choice panels are
 * tracked as CheckEntry records in groups for setSectionEnabled.
 */
package appmain;
import java.awt.Color;
import java.awt.Component;
import java.util.Vector;
import javax.swing.JComponent;
import app.widgets.LockableCheckBox;
import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.StyledRadioButton;
import app.widgets.TaggedLabel;

//
// Provides a panel widget to support data input for a given complex XML schema node to build an XML document
//
public final class FormPanel extends ResizablePanel
{
	    /**
	     * Y coordinate addNode uses for the anagrafiche button on Parte and denominazione paths,
	     * instead of the running xPos.second[0].
	     */
	    private int  offsetY        = 0;

	    /**
	     * Acts only when the panel has a CheckEntry and an option is selected; a selected index of
	     * -1 leaves everything unchanged.
	     */
	    private void setSectionEnabled(ChoicePanel cp, boolean enabled)
	    {
	    	// disable (or enable) all of the objects related to selected panel and not yet selected for editing
	    	
	    	CheckEntry checkEntry = null;
	    	
	    	if ((checkEntry = findPanelGroup(cp)) != null)
	    	{
	    		int current = cp.getSelectedIndex();
	    		if (current >= 0)
	    		{
	    			// typeChoices is indexed by the panel's selected index, so option s owns the
	    			// container typeChoices[s].
	    			for (int c = 0; c < checkEntry.typeChoices[current].getComponentCount(); c ++)
	    		    {
	    		    	Component r =  checkEntry.typeChoices[current].getComponent(c);
			    	
	    		    	r.setEnabled(enabled);
	    		    }
	    		    
	    			// The first loop has just applied the enabled flag to every child, so the
	    			// isEnabled test below only passes on an enable call; disabling stops after
	    			// the first loop.
	    			for (int c = 0; c < checkEntry.typeChoices[current].getComponentCount(); c ++)
	    			{
	    				if (checkEntry.typeChoices[current].getComponent(c) instanceof LockableCheckBox)
	    		    	{
	    					LockableCheckBox r = (LockableCheckBox)checkEntry.typeChoices[current].getComponent(c);
	    						    					
	    			    	if (r.isEnabled())
	    			    	{
	    			    		if (!r.isSelected())
	    			    		{
	    			    			// An unchecked box with a linked SchemaTreeNode and at least
	    			    			// one listener keeps the fields it controls greyed out until
	    			    			// it is ticked.
	    			    			if (r.linkedLabel != null && r.linkedLabel instanceof SchemaTreeNode)
	    			    			{
	    			    				if (r.getActionListeners().length > 0)
	    			    				{
	    			    					setTreeEnabled(((SchemaTreeNode)r.linkedLabel), false);
	    			    					// Re-enabled after setTreeEnabled so the box itself
	    			    					// stays clickable while its subtree remains disabled.
	    			    					r.setEnabled(true);
	    			    				}
	    			    			}
	    			    		}
	    			    	}
	    		    	}
	    		    }

	    			// A resolved entry is marked unavailable on both enable and disable calls.
	    			if (checkEntry.resolved)
	    			{
	    				checkEntry.component.setAvailable(false);
	    			}
	    		}
	    	}
	    }
	    
	    public boolean requiredFlag = false;
	    public boolean    busy      = false;
	    public boolean    confirmed = false;
	    public String     title      = "";
	    public String     description = "";
	    private int       bannerState = 0;
	    
	    /**
	     * Holds ActData records; addNode looks them up by key through AppSettings.findIndexByKey
	     * to restore file widgets.
	     */
	    Vector            items       = null;
	    private String [] choices     = null;
	    private boolean   initialized = false;
	    
	    /**
	     * Only direct children of the panel are checked, so radio buttons nested deeper get no
	     * listener; calling this twice adds a second listener to each button.
	     */
	    private void attachListeners(ChoicePanel c)
	    {
	    	try
	    	{
		    	for (int n = 0; n < c.getComponentCount(); n ++)
		    	{
		    		if (c.getComponent(n) instanceof StyledRadioButton)
		    		{
		    			((StyledRadioButton)c.getComponent(n)).addActionListener(new SectionActionListener(this));
		        	}
		    	}
	    	}
	    	catch (Throwable e)
	    	{
	    		// Any failure while attaching is logged and shown to the user rather than thrown
	    		// to the caller.
	    		AppSettings.logAndShowException(e);	
	    	}
	    }
	    
	    /**
	     * CheckEntry records, one per registered ChoicePanel, searched linearly by findPanelGroup.
	     */
	    private Vector groups = null;
	    
	    /**
	     * Matches by object identity (==), not equals, and returns the first hit; null when groups
	     * is null or no entry matches.
	     */
	    private CheckEntry findPanelGroup(ChoicePanel c)
	    {
	    	CheckEntry checkEntry = null;

	    	if (groups != null)
	    	{
	    		for (int g = 0; g < groups.size(); g ++)
	    		{
	    			if (((CheckEntry)groups.elementAt(g)).component == c)
	    			{
	    				checkEntry = (CheckEntry)groups.elementAt(g);
	    				break;
	    			}
	    		}
	    	}
	    	
	    	return (checkEntry);
	    }
	    
	    ResizablePanel   container     = null;
	    SchemaTreeNode   selectedNode  = null;
	    /**
	     * While false, addNode sends every repeating node to addNodeField, even the selected one.
	     */
	    private boolean  calculated    = false;
	    /**
	     * Read once when the form is constructed, so later changes to the AppSettings flags do not
	     * affect this instance.
	     */
	    private boolean  reducedMode   = AppSettings.liteMode || AppSettings.viewOnly;
	    
	    /**
	     * Climbs two levels, to the node's owner and then that owner's tree parent, which must
	     * exist and have a kind of 1 or more because kind - 1 indexes switchIndex.
	     */
	    private static String getNodeLabel(SchemaTreeNode node)
	    {
	    	SchemaTreeNode owner = (SchemaTreeNode)node.owner;
	    	owner = (SchemaTreeNode)owner.getParent();
	    	   
	    	String      info1 = owner.localName;
	    	
	    	// For parent kinds mapped to 2 or 3 the type name is shown instead of the local name.
	    	switch (NodeKinds.switchIndex[owner.kind - 1])
	    	{
		    	case 2 :
		        case 3 : info1 = owner.typeName; break;
	    	}

	    	return (info1);
	    }
	    
	    /**
	     * Returns the ChoicePanel it adds to c, placed at the current x and y, after moving y
	     * below it and storing it in owner.info.widget.
	     */
	    private ChoicePanel buildSection(JComponent c, SchemaTreeNode owner, LayoutCursor xPos, int inType)
	    {
		    SchemaTreeNode options = null;
		    String info1 = null;

		    String path = ((SchemaTreeNode)owner.owner).targetName;
		    
		    // One label per child in child order, so panel option s corresponds to owner child s;
		    // this local array shadows the items field.
		    String[] items = new String[owner.getChildCount()];
		    
		    for (int s = 0; s < owner.getChildCount(); s ++)
		    {
		    	options = (SchemaTreeNode)owner.getChildAt(s);

		    	items[s] = options.localName;

		    	// For kinds mapped to 1, 2 or 3 a non-empty typeName replaces the local name.
		    	switch (NodeKinds.switchIndex[options.kind - 1])
		    	{
		    		case 1 :
		    		case 2 :
		    		case 3 :
		    				    		   if (options.typeName != null && options.typeName.length() > 0) items[s] = options.typeName;
		    				    		   break;
		    	}
		    	
		    	// The choice prompt applies in every mode; the sequence relabelling below only
		    	// applies in interactive mode.
		    	if (items[s].toLowerCase().equals("choice")) items[s] = "scegliere una delle seguenti opzioni";	    	
		    	if (items[s].toLowerCase().equals("sequence") &&  AppSettings.interactiveMode)
		    	{
		    		if (path != null && path.endsWith(":delegatoDa"                 )) items[s] = "delegante";
			    	
		    		if (path != null)
		    		{
		    			if (path.endsWith("/pt:AttoProcedimento/RapportoImmobiliare/Parti/Debitori") || path.endsWith("/pt:AttoProcedimento/RapportoMobiliare/Parti/Debitori"))
		    			{
		    				// For Debitori the first two sequence options get person and company
		    				// labels; for Creditori only the second option is renamed.
		    				if (s == 0) items[s] = "Cognome-Nome";
		    				if (s == 1) items[s] = "Denominazione";
		    			}
		    			if (path.endsWith("/pt:AttoProcedimento/RapportoImmobiliare/Parti/Creditori") || path.endsWith("/pt:AttoProcedimento/RapportoMobiliare/Parti/Creditori"))
		    			{
		    				if (s == 1) items[s] = "Cognome-Nome";
		    			}
		    		}
		    	
		    		if (options.getChildCount() > 0)
		    		{
		    			// Only the first grandchild's target name is inspected to recognise the
		    			// nuovoEsperto option.
		    			SchemaTreeNode first = (SchemaTreeNode)options.getChildAt(0);
		    			if (first.targetName  != null)
		    			{
		    				if (first.targetName.endsWith("eventi/parte/pt:IstanzaEvento/evp:nuovoEsperto"        )) items[s] = "nuovo esperto";
		    			}
		    		}
		    	}
		    	
		    	if (AppSettings.interactiveMode)
		    	{
		    		if (options.targetName  != null)
		    		{
		    			if (options.targetName.endsWith("eventi/parte/pt:IstanzaEvento/evp:cfEsperto")) items[s] = "codice fiscale esperto";
		    		}
		    		
		    		// Prefix tests are case-insensitive but substring keeps the original case,
		    		// e.g. "Evento per deposito atto" loses its first 11 characters and becomes
		    		// "deposito atto", and capitalizeFirst then gives "Deposito atto". The
		    		// prefixes are tested in sequence, so each test sees the string left by the
		    		// one before.
		    		if (path != null && path.contains("siecic/concorsuali/curatore/") && path.endsWith("/pt:AttoProcedimentoConc/deposito") && options.typeName != null && options.typeName.length() > 0)
		    		{
		    			info1 = options.typeName;
			    		if (info1.toLowerCase().startsWith("evento per ")) info1 = info1.substring(11);
			    		if (info1.toLowerCase().startsWith("evento di " )) info1 = info1.substring(10);
			    		if (info1.toLowerCase().startsWith("evento "    )) info1 = info1.substring( 7);
			    		// These suffix matches on the option name replace the stripped type text
			    		// entirely.
			    		if (items[s].endsWith("depIstLiquidAccoCompEEmissMandato")) info1 = "deposito istanza liquidazione acconto compenso e emissione mandato";
			    		if (items[s].endsWith("depIstLiquidCompEEmissMandato"    )) info1 = "deposito istanza liquidazione compenso e emissione mandato"      ;
			    		if (items[s].endsWith("depIstLiquidRimborso"             )) info1 = "deposito istanza liquidazione rimborso"                          ;
			    		if (items[s].endsWith("depIstLiquidRimborsoEEmissMandato")) info1 = "deposito istanza liquidazione rimborso e emissione mandato"      ;
			    		if (items[s].endsWith("rendicontoCustode"                )) info1 = "deposito relazione periodica (rendiconto) custode"               ;
			    		
		    			items[s] = AppSettings.capitalizeFirst(info1);
		    		}
		    		
		    		if (path  != null && 
		    			path.contains("siecic/concorsuali/parte/")  && path.endsWith("/pt:AttoProcedimentoConc/deposito"))
		    		{
		    			if (items[s] !=  null)
		    			{
		    				      if (items[s].equals("DepositoRelSitPatEcoFin"))
		    				      {
		    				    	  items[s] = "Deposito Relazione sulla Situazione Patrimoniale Economica e Finanziaria";
		    				      }
		    				 else if (items[s].equals("DepositoStatoAnaEstimativoAttivita"))
		    				      {
		    				    	  items[s] = "Deposito Stato Analitico ed Estimativo Attivita";
		    				      }
		    				 else if (items[s].equals("DepositoElencoTitDirRealiPersonali"))
		    				      {
		    				    	  items[s] = "Deposito Elenco dei Titolari Diritti Reali o Personali";
		    				      }
		    				 else if (items[s].equals("DepositoStimaValBeniCredSoci"))
		    				      {
		    				    	  items[s] = "Deposito Stima dei Beni del Valore dei Creditori dei Soci";
		    				      }
		    			}
		    		}
		    		
		    		if (SchemaReader.isProcedurePath(path) &&
		    			path.endsWith( "/pt:AttoProcedimento/dispositivo"))
		    		{
		    			if (items[s] !=  null)
		    			{
		    				      if (items[s].equals("RichiestaFissTermNoteSostUdie"))
		    				      {
		    				    	  items[s] = "Richiesta fissazione termine per note in sostituzione udienza";
		    				      }
		    				 else if (items[s].equals("OpposizioneTermNoteSostUdie"))
		    				      {
		    				    	  items[s] = "Opposizione al termine per note in sostituzione udienza";
		    				      }
		    			}
		    		}
		    		
		    		if (path != null && path.contains("sigp/cartabia/corsocausa/") &&
		    			path.endsWith( "/pt:AttoProcedimento/dispositivo"))
		    		{
		    			if (items[s] !=  null)
		    			{
		    				      if (items[s].equals("IstanzaFissazioneTermineNoteSostUdienza"))
		    				      {
		    				    	  items[s] = "Istanza fissazione termine per note in sostituzione udienza";
		    				      }
		    				 else if (items[s].equals("OpposizioneTermineNoteSostUdienza"))
		    				      {
		    				    	  items[s] = "Opposizione al termine per note in sostituzione udienza";
		    				      }
		    			}
		    		}
		    	}
		    	
		    	// In invoice mode the first two sequence options of the registry types get fixed
		    	// person labels.
		    	if (AppSettings.invoiceMode == true &&
		    		path != null              && 
		    		(path.endsWith(":AnagraficaType")  ||
		    		 path.endsWith(":RappresentanteFiscaleCessionarioType")) && items[s].toLowerCase().equals("sequence"))
		    	{
		    		if (s == 0) items[s] = "Persona Giuridica";
		    		if (s == 1) items[s] = "Persona Fisica";
		    	}

		    	// A field-spec entry keyed by path plus "/" plus the option's local name overrides
		    	// every earlier label when its text is non-empty; a non-negative result counts as
		    	// found.
		    	if (path   != null && path.length() > 0)
	    		{
		    		String   hint   = path + "/" + options.localName;
		    		String[] fields = new String[1];
		    		
		    		if (loadFieldSpec(hint, null, fields, null, null, null, null, null, null, null, null) >= 0)
			    	{
			    		if (fields[0] != null)
			    		{
			    			if (fields[0].length() > 0) items[s] = fields[0];
			    		}
			    	}
	    		}
		    }

		    // The section caption starts from the grandparent label; a bare "choice" label is
		    // blanked.
		    info1 = getNodeLabel(owner);
		    if (info1 != null && info1.toLowerCase().equals("choice")) info1 = "";
		 
		    String   caption  = info1;
		    String[] fields   = new String[1];
		    String[] captions = new String[1];
		    String[] rowOffset = new String[1];
		    String[] dimensions = new String[1];
		    
		    // The spec for the section path itself can supply the caption, the field label, a row
		    // offset and a default dimension.
		    if (loadFieldSpec(path, captions, fields, null, rowOffset, null, null, null, null, null, dimensions) >= 0)
		    {
		    	if (captions[0] != null)
		    	{
		    		if (captions[0].length() > 0) caption = captions[0];
		    	}
		    	
		    	if (fields[0] != null)
		    	{
		    		if (fields[0].length() > 0) info1 = fields[0];
		    	}
		    	
		    	// Applied before the panel is built, so any shift of xPos moves this panel.
		    	applyRowOffset(c, rowOffset, xPos);
		    	
		    	if (dimensions[0] != null && dimensions[0].length() > 0)
		    	{
		    		// The spec dimension only seeds an empty value, so a value already on the node
		    		// is kept; a non-numeric dimension string makes new Integer throw
		    		// NumberFormatException.
		    		if (owner.info.value == null)
		    		{
		    			owner.info.value = new Integer(dimensions[0]);
		    		}
		    	}
		    }
		    
		    // Falls back to the field label when neither the node nor the spec gave a caption.
		    if (caption == null || caption.length() <= 0) caption = info1;

		    // Mode 1 is set for istanze and curatore deposito paths; in relata mode the later
		    // assignments set 2 or 3 and blank the field label, overriding mode 1.
		    int mode = 0;
		    
		    if (path != null && path.endsWith("/pt:AttoIntroduttivo/istanze")) mode = 1;
		    if (path != null && path.contains("siecic/concorsuali/curatore/") &&
		    	(path.endsWith(":AttoProcedimento/deposito") || path.endsWith(":AttoProcedimentoConc/deposito"))) mode = 1;
		    
		    boolean isEditable = isFilled(owner);
		    
		    if (AppSettings.relataMode)
		    {
		    	if (path != null && path.endsWith("/QualificaMittenteRelata"  )) {info1 = ""; mode = 3;}
		    	if (path != null && path.endsWith("/tParte"                   )) {info1 = ""; mode = 2;}
		    	if (path != null && path.endsWith("/tSoggettoNotificato"      )) {info1 = ""; mode = 3;}
		    }
		    
		    ChoicePanel cp = new ChoicePanel(this, caption, info1, xPos.first[0], xPos.second[0], inType, items, mode, -1, isEditable);
		    
		    // Leaves a 10 pixel gap, e.g. a 60 pixel panel placed at y 100 moves the next widget
		    // to y 170.
		    xPos.second[0] += (cp.getHeight() + 10);

		    c.add(cp);
		    	
		    owner.info.widget = cp;
		    	
		    // The Beni section is always hidden on these paths; its value becomes 0 with an
		    // advisory label 40 pixels below the panel top for that lawyer code, otherwise 1.
		    if (AppSettings.interactiveMode &&
		    	path != null                &&
		    	path.contains("/esecuzioni/introduttivi/")  &&
		    	path.endsWith("/pt:AttoIntroduttivo/Beni"))
		    {
		    	if (AppSettings.lawyerCode != null && AppSettings.lawyerCode.equals("EspropriazioniImmobiliari"))
		    	{
			    	owner.info.value = 0;
			    	c.add(createLabel("lbMsgBeniImmDiritti", "Si consiglia nelle prossime pagine di specificare i diritti reali per ciascuno dei beni immobili qui inseriti", xPos.first[0], cp.getY() + 40, true));
		    	}
		    	else
		    	{
		    		owner.info.value = 1;
		    	}
		    	
		    	cp.setVisible(false);
		    }
		    
		    TaggedLabel q = null;
		    
		    // In debug mode the caption label carries the schema path and opens on click.
		    if (AppSettings.debug && ((q = cp.getLabel()) != null))
	        {
	      	    q.linked = path;
	      	    q.addMouseListener(new ClickListener(this));
	        }

			return (cp);
	    }
	    	
	    /**
	     * The attribute path is the parent path plus "/attr:" plus the name; nillable goes in the
	     * argument that addNode fills with its editable flag.
	     */
	    private void addAttribute(JComponent c, String path, XmlTypeRef uses, LayoutCursor xPos)
	    {
	    	buildFieldComponent(c, ((path + "/attr:" + uses.refName)), "", uses.refName, uses.typeName, uses.nillable, uses, xPos);
	    }
	    
	    /**
	     * Depth-first: each particle's own items come before its nested children, and all of them
	     * use the same parent path; null or empty input adds nothing.
	     */
	    private void addAttributes(JComponent c, String path, Vector particle, LayoutCursor xPos)
	    {
	    	if (particle        != null                  && 
	        	particle.size() >  0) 
	    	{
	    		for (int p = 0; p < particle.size(); p ++)
    		    {
	    			ContentParticle an = (ContentParticle)particle.elementAt(p);
	    			
	    			for (int m = 0; m < an.items.size(); m ++)
	    		    {
	    				addAttribute(c, path, (XmlTypeRef)an.items.elementAt(m), xPos);
	    			}
	    			
	    			if (an.children != null && an.children.size() > 0) addAttributes(c, path, an.children, xPos);
    		    }
	    	}
	    }
	    
	    /**
	     * The owner's target name is replaced by the fully resolved XPath in a few contexts, so
	     * field specs keyed by those longer paths apply to this node.
	     */
	    private void addNode(JComponent c, SchemaTreeNode node, LayoutCursor xPos)
	    {
	    	SchemaTreeNode cn = null;
	    	
	    	String           path = ((SchemaTreeNode)node.owner).targetName;
	    	String           pp   = null;
	    	
	    	if (path != null && path.endsWith("/st:creditore"))
	    	{
	    		pp = SchemaReader.resolveXPath(null, node, true, false);
	    		if (pp   != null && 
	    			pp.endsWith("/SostituzioneCreditore/st:creditore"))
	    		{
	    			path = pp;
	    		}
	    	}

	    	// The Custode rewrite runs first; once it applies, the path no longer ends with
	    	// "/at:Indirizzo/at:nome", so the curatore check below leaves it unchanged.
	    	if (AppSettings.licenseChecked == true &&
	    		
	    		path != null && path.endsWith("/at:Indirizzo/at:nome"))
	    	{
	    		pp = SchemaReader.resolveXPath(null, node, true, false);
	    		if (pp != null && 
	    		  ((pp.endsWith("/Custode/at:nome"))))
	    	    {
	    			path = pp;
	    		}
	    	}
	    	
	    	if (path   != null && path.endsWith("/at:Indirizzo/at:nome"))
	    	{
	    		pp = SchemaReader.resolveXPath(null, node, true, false);
	    		if (pp    != null)
	    		{
	    			if (pp.endsWith("/evt:curatore/at:nome") ||
				    	pp.endsWith("/curatore/at:nome"    ))
		    		{
		    			path = pp;
		    		}
	    		}
	    	}
	    	
	    	// Only the transmitter and customer VAT IdCodice positions get their full path; other
	    	// IdCodice fields keep the type-relative path.
	    	if (AppSettings.invoiceMode && path != null && path.endsWith("IdFiscaleType/IdCodice"))
	    	{
	    		pp = SchemaReader.resolveXPath(null, node, true, false);
	    		if (pp != null)
	    		{
	    			if (pp.endsWith("/FatturaElettronicaHeader/DatiTrasmissione/IdTrasmittente/IdCodice"        ))
	    			{
	    				path = pp;
	    			}
	    			else
	    			{
	    				if (pp.endsWith("/FatturaElettronicaHeader/CessionarioCommittente/DatiAnagrafici/IdFiscaleIVA/IdCodice"        ))
	    			    {
	    			    	path = pp;
	    			    }
	    			}
	    			
	    		}
	    	}
	    	
	    	// The anagrafiche button appears only when a report tab is configured and at least one
	    	// report row, column or total exists.
	    	if (AppSettings.defaultTab           != TabModes.NONE &&
	    		(AppSettings.reportRows.size()   >  0          ||
	    		 AppSettings.reportCols.size()   >  0          ||
	    		AppSettings.reportTotals.size() > 0           ) &&
	    		path                           != null        &&
	    	    (path.endsWith("pt:AttoProcedimento/Parte"                   )  ||
	    	     path.endsWith("/at:Parte/at:denominazione"                  )  ||
	    	     path.endsWith("/at:Controparte/at:denominazione"            ))
	    	    )
	    	{
	    		SchemaTreeNode f = null;
	    		
	    		if (path.endsWith("/at:Parte/at:denominazione"      ) ||
	    			path.endsWith("/at:Controparte/at:denominazione"  ))
	    		{
	    			// selectedNode must be set here; the button targets it only when it is one of
	    			// the four party elements.
	    			if (selectedNode.localName.equals("Parte")      ||
	    				selectedNode.localName.equals("ControParte")||
	    				selectedNode.localName.equals("Altro")      ||
	    				selectedNode.localName.equals("Chiamato")     )
	    			{
	    		    	f = selectedNode;
	    		    }
	    		}
	    		else
	    		{
	    			f = node;
	    			
	    			SchemaTreeNode r = SchemaReader.findElementAncestor(selectedNode);
	    			if (r != null)
	    			{
	    				// A Parte under an AttoRichiestaVisibilita request gets no button.
	    				if (r.localName.equals("AttoRichiestaVisibilita")) f = null;
	    			}
	    		}
	    		
	    		if (f != null)
	    		{
		    		SizedButton b = createAnagraficheButton(f, "btAnagrafiche", xPos.first[0] + 350, offsetY);
		    		
		    		// Added to container rather than c, at 350 pixels right of the column.
		    		container.add(b);
	    		}
	    	}

	    	// Repeating nodes go to addNodeField and return early, skipping attributes and content
	    	// children; only the selected node keeps the normal path once calculated is true.
	    	if (node.maxOccurs != 1 &&
	    		(!calculated    || 
	    		 node != selectedNode))
	    	{
	        	addNodeField(c, node, xPos);
	        	return;
	    	}
	    	else
	    	{
	    		// A node with a data type gets an input field; one without gets at most a bold
	    		// label.
	    		if (node.info.dataType != ButtonKind.NONE)
			    {
	    		    boolean isEditable = isFilled(node);
	    		    
				    if (AppSettings.interactiveMode == true && path != null && 
				    	(path.startsWith("tipi/anagrafiche/v4/at:Indirizzo/") ||
				    	 path.startsWith("tipi/anagrafiche/v3/at:Indirizzo/") ||
				    	 path.startsWith("sigp/tipi/anagrafiche/v1/at:Indirizzo/") ||
				    	 path.startsWith("sigp/tipi/anagrafiche/v2/at:Indirizzo/") 
				    	 ))
				    {
				    	cn = SchemaReader.findElementAncestor(node);
				    	if (cn != null)
				    	{
				    		// When the nearest element ancestor is not an Esperto, Curatore or
				    		// Indirizzo annotation, the search climbs one more level.
				    		if (cn.annotation == null || (!cn.annotation.equals("Esperto") && !cn.annotation.equals("Curatore") && !cn.fixedValue.equals("Indirizzo")))
				    		{
				    			cn = SchemaReader.findElementAncestor(cn);
				    		}
				    		if (cn != null && cn.sourceText != null && cn.sourceText.equals(node.namespaceUri)) // elemento "Parte" o "Indirizzo"
				    		{
				    			if (cn.fixedValue != null && 
				    			   (cn.fixedValue.equals("Parte" ) ||
				    				cn.fixedValue.equals("Indirizzo")))
				    			{
				    				// This reads the global AppSettings.busy, not this class's
				    				// busy field; when set, addresses of beneImmobile,
				    				// beneImmobileTavolare or DatiCatastali stay editable.
				    				boolean   near = false;
				    				if (AppSettings.busy == true && (cn.fixedValue.equals("Indirizzo")))
				    				{
				    					// check if parent is beneImmobile, beneImmobileTavolare or DatiCatastali
				    					
				    					SchemaTreeNode pe = SchemaReader.findElementAncestor(cn);
				    					if (pe != null && pe.localName != null)
				    					{
				    						if (pe.localName.equals ("beneImmobile"        ) ||
				    							pe.localName.equals ("beneImmobileTavolare") ||
				    							pe.localName.equals ("DatiCatastali"))
			    							{
				    							near = true;
				    							
				    							if (path.endsWith("/at:localita"))
				    							{
				    						    	pp = SchemaReader.resolveXPath(null, node, true, false);
				    						    	if (pp != null && pp.equals("st:beneImmobile/st:indirizzo/at:localita"        ))
				    						    	{
				    						    		path = pp;
				    						    	}
				    						    	
				    						    	if (pp != null && pp.equals("st:beneImmobileTavolare/st:indirizzo/at:localita"))
				    						    	{
				    						    		path = pp;
				    						    	}
				    						    	
				    								// Any DatiCatastali localita is collapsed to one
				    								// fixed relative path whatever prefix it had.
				    								if (pp != null && pp.endsWith("DatiCatastali/st:indirizzo/at:localita"))
				    								{
				    									path = "DatiCatastali/st:indirizzo/at:localita";
				    								}
				    							}
			    							}
				    					}
				    				}
				    				
				    				// Address parts of a Parte or Indirizzo element are shown
				    				// read-only unless the near case above applied.
				    				if (near == false               && 
				    					(path.endsWith("/at:via"      ) ||
				    					 path.endsWith("/at:indirizzo") ||
				    					 path.endsWith("/at:cap"      ) ||
				    					 path.endsWith("/at:localita" ) ||
				    					 path.endsWith("/at:provincia") ||
				    					 path.endsWith("/at:stato"    ) ||
				    					 path.endsWith("/at:nazione"  )))
				    				{
	    		    					isEditable = false;
	    		    				}
				    			}
				    		}
				    	}
				    }
				    
				    buildFieldComponent(c, path, node.namespaceUri, node.localName, node.typeName, isEditable, node.info, xPos);
				    
				    // File widgets are refilled from the first "id" attribute of ID type; a
				    // non-empty id must match an ActData in items, whose file name is then pushed
				    // into the AttachmentPanel or FileFieldPanel.
				    if (node.info.dataType == ButtonKind.FILE || 
				    	node.info.dataType == ButtonKind.FILE_LIST)
				    {
				    	for (int a = 0; a < node.allChildren.size(); a ++)
				    	{
				    		XmlTypeRef useRef = (XmlTypeRef)node.allChildren.elementAt(a);
				    		
				    		if (useRef.refName.equals("id") && useRef.dataType == ButtonKind.ID)
				    		{
				    			String id_acto = (String)useRef.value;
				    			
				    			if (id_acto != null && id_acto.length() > 0)
				    			{
				    				int index = AppSettings.findIndexByKey(items, id_acto, -1);
				    				
				    			    if (index >= 0)
									{
										ActData pAct = (ActData)items.elementAt(index);
										
										if (node.info.widget != null)
				    					{
				    						if (node.info.widget instanceof AttachmentPanel)
						    		    	{
				    							AttachmentPanel ff = (AttachmentPanel)node.info.widget;
				    					 
				    							ff.setFile(pAct.fileName, id_acto);
						    				}
				    						else
						    				{
				    						    if (node.info.widget instanceof FileFieldPanel)
						        				{
				    						    	FileFieldPanel fs = (FileFieldPanel)node.info.widget;
				    						    	
				    						    	fs.setFile(pAct.fileName, id_acto);
			    						    	}
						        			}
				    					}
			    			    	}
				    			}
				    			
				    			break;
				    		}
				    	}
			
					    // A single file field stops here without attribute fields; a file list
					    // goes on to its attributes.
					    if (node.info.dataType == ButtonKind.FILE) return;
				    }
			    }
	    		else
	    	    {
	    			// A label is made only when the node has no widget and no extra data, and the
	    			// label is stored as its widget, so a second call adds no duplicate.
	    			if (node.info.widget == null && node.extraData == null)
	    			{
						String info2 = node.localName;
						
						if (path      != null   && path.length() > 0)
					    {
							if (AppSettings.defaultTab != TabModes.NONE && path.endsWith(":RiferimentoAllegato/all:SoggettoNotificato"))
							{
					    		// Placed 200 pixels right of the column at the current y, and
					    		// added to container.
					    		SizedButton b = createAnagraficheButton(node, "btAnagrafiche", xPos.first[0] + 200, xPos.second[0]);
	    				
					    		container.add(b);
					    	}
							
							if (path.endsWith("eventi/parte/pt:IstanzaEvento/evp:cfEsperto")) info2 = "";
							
							if (path.contains("tipi/anagrafiche/")) if (path.endsWith("/at:Parte/at:indirizzo")) info2 = "";
							
					    	String[] fields = new String[1];

							String hint = path + "/" + node.localName;
							
					    	if (loadFieldSpec(hint, null, fields, null, null, null, null, null, null, null, null) >= 0)
					    	{
					    		if (fields[0] != null)
					    		{
					    			if (fields[0].length() > 0)
					    			{
					    				info2 = fields[0];
					    			
					    				// A spec label of "*" hides the label.
					    				if (info2.equals("*")) info2 = "";
					    			}
					    		}
					    	}

					    	// ------------------------------------------------------------------------------------
							// fattura elettronica: etichette nascoste
							// ------------------------------------------------------------------------------------
					    	
					    	if (AppSettings.invoiceMode == true &&
					    		(path.endsWith(":FatturaElettronica"       ) || path.endsWith("/FatturaElettronicaHeader"                                       ) ||
					    		 path.endsWith(":FatturaElettronicaHeaderType/DatiTrasmissione") || path.endsWith(":RappresentanteFiscaleType/DatiAnagrafici") || 
					    		 path.endsWith(":TerzoIntermediarioSoggettoEmittenteType/DatiAnagrafici")))
				    		{
				    			info2 = "";
				    		}
					    	
					    	// ------------------------------------------------------------------------------------
					    	// relata di notifica
					    	// ------------------------------------------------------------------------------------
					    	
					    	if (AppSettings.relataMode == true && path.endsWith("/ParteAssistita") && node.typeName != null && node.typeName.length() > 0)
					    	{
					    		info2 = info2 + " (" + node.typeName + ")";
					    	}
					    }
						
						String msg = "";
						
						// An empty untyped simple node shows a warning box and a coloured label
						// with a tooltip in debug mode; otherwise its label is dropped.
						if (isEmptyNode(node, false) && node.type == TreeNodeType.teSimple)
						{
							if (AppSettings.debug)
							{
								msg = "Nodo ";
								
								if (node.minOccurs > 0) 
								{
									msg = msg + "obbligatorio";
								}
								else
								{
									msg = msg + "opzionale";
								}
								
								msg = msg + " \"" + node.localName + "\" non tipizzato";
								AppSettings.showMessageDefault((Object) msg, 0);	
							}
							else
							{
								info2 = "";
							}
						}
					    
						if (info2 != null)
						{
							if (info2.length() > 0)
							{
								if (msg != null)
								{
									// The warning label gets 10 pixels of space above and 23
									// below.
									if (msg.length() > 0) xPos.second[0] += 10;
								}
								
								TaggedLabel r = addBoldLabel(c, "", info2 + ":", xPos, 20);
								
								node.info.widget = r;
								
								if (msg != null && msg.length() > 0)
	    	        			{
									r.setForeground(new Color(187, 20, 205));
									r.setToolTipText(msg);
									
									xPos.second[0] += 23;
	    	        			}
								
								if (AppSettings.debug)
	        			        {
	        			      	    r.linked = path;
	        			      	    r.addMouseListener(new ClickListener(this));
	        			        }
							}
						}
					}
	    		 }
	    	}

	    	// Attribute fields use the possibly rewritten path, so their spec keys follow the same
	    	// context.
	    	if (node.attributeUses                           !=  null &&
	    	    node.attributeUses.size()                    >   0)
	    	{
	    		for (int a = 0; a < node.attributeUses.size(); a ++)
	    		{
	    			addAttribute(c, path, (XmlTypeRef)node.attributeUses.elementAt(a), xPos);
	    		}
	    	}
	    	
	    	addAttributes(c, path, node.contentChildren, xPos);
	    	
	    	// For this export directory the Parte identifier is copied into
	    	// AppSettings.retryLabel.
	    	if (AppSettings.exportDir2.equals("NominaCTPexart87") && 
	    		path != null                              &&
	    		path.endsWith("pt:AttoProcedimento/Parte"  ))
	    	{
	    		AppSettings.retryLabel = getIdentifier(node);
	    	}
	    }
	    
	    /**
	     * Returns the value of the first "ID" reference of ID type, or "" when none exists; an
	     * empty value is first filled with the name of the node enclosing selectedNode's owner and
	     * kept on the reference.
	     */
	    private String getIdentifier(SchemaTreeNode node)
		{
			String info2 = "";
			
			for (int s1 = 0; s1 < node.allChildren.size(); s1 ++)
		    {
		    	XmlTypeRef useRef = (XmlTypeRef)node.allChildren.elementAt(s1);
		    				    	
		    	if (useRef.refName.equals("ID") && useRef.dataType == ButtonKind.ID)
	    		{
		    		info2 = (String)useRef.value;
	    			
	    			if (info2 == null || info2.length() <= 0)
	    			{
			    		useRef.value = SchemaReader.findEnclosingNode((SchemaTreeNode)selectedNode.owner).getName();
			    		
			    		info2     = (String)useRef.value;
	    			}
	    			
		    		break;
    			}
    		}
			
			return (info2);
		}
}
