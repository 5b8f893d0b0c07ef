/*
 * Builds the rows of a schema-driven form. The main method turns one schema tree node into a
 * labelled table panel. It works out a caption and help text from the node and its target path,
 * and path-specific rules may make the node mandatory. The panel is sized by path and placed at
 * the running coordinates held in an LayoutCursor, then may be prefilled with elements built
 * from party, lawyer and document lists kept in AppSettings. findMatchingNode, tryFillPartyField
 * and storeReference handle the case where a field is hidden and filled with a single element
 * carrying a "ref" attribute. selectedNode and context must be set before building nodes that
 * reach the prefill and mandate branches.
 */
package appmain;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import display.MailSender;
import app.widgets.CodedComboBox;
import app.widgets.LatinTextArea;
import app.widgets.LockableCheckBox;
import app.widgets.ResizablePanel;
import app.widgets.TaggedLabel;
import app.widgets.TextFieldBase;

/**
 * Form panel whose builder methods add widgets at absolute positions and record the panels they
 * create in shared fields.
 */
final public class FormPanel extends ResizablePanel {
	private int offsetY = 0;
	public boolean requiredFlag = false, busy = false, confirmed = false;
	public String title = "", description = "";
	/**
	 * Width in pixels given to every field label and row table built by addNodeField.
	 */
	private int panelWidth = 630;
	Dialog owner = null;
	private int bannerState = 0;
	/**
	 * Shared vector handed both to each RowTablePanel and to SchemaReader.attachElement, so
	 * elements attached while building land in the same collection the panels use.
	 */
	Vector items = null;
	private String[] choices = null;
	private boolean initialized = false;

	// nodo correntemente caricato nel form
	SchemaTreeNode selectedNode = null;

	/**
	 * Read in the mandate branch of addNodeField through getRoot and parentModel, so it must be
	 * non-null before a parteRappresentata field under an Lawyer is built.
	 */
	private SchemaTreeModel context = null;

	// lista dei pannelli aggiunti via via al form
	private ArrayList fieldPanels = null;

	// pannello della parte 'Altro' nelle esecuzioni
	private RowTablePanel listPanel = null;

	// pannello dei motivi
	private RowTablePanel addressPanel = null;

	/**
	 * Set when at least one party element from the AppSettings report lists was attached while
	 * building fields.
	 */
	private boolean elementsAdded = false;
	/**
	 * Set when at least one lawyer with phone numbers was attached to an Lawyer field.
	 */
	private boolean hasLawyers = false;
	/**
	 * Set in unep mode when a beneImmobile or beneMobile field already has rows after building.
	 */
	private boolean assetElementsAdded = false;

	/**
	 * Places a check box at the current x,y of ypos but does not advance ypos.second, unlike the
	 * other add helpers, so the caller must move the y offset itself.
	 */
	private LockableCheckBox addLabel2( JComponent panel, String title, String nodename, LayoutCursor ypos, int width )
		// checkbox senza label associata
		{ LockableCheckBox lbox = createCheckBox(title,nodename,ypos.first[0],ypos.second[0],width);
		  panel.add(lbox);
		  return lbox;
		}

	/**
	 * Builds the row table for a node and returns it. The label and help text come from the node,
	 * then from an optional field spec, then from mode and path rules. The panel is placed at
	 * ypos, which is advanced past it, and is linked back to the node through node.info.widget.
	 * Rows may then be prefilled from AppSettings lists or from a hidden party reference, and
	 * existing rows are loaded into the table.
	 */
	private RowTablePanel addNodeField( JComponent panel, SchemaTreeNode node, LayoutCursor ypos )
		{ String label_str = AppSettings.normalizeLabel(node.localName);
		  String help_str = null;
		  // node.kind must be at least 1, since it indexes the table at kind minus one.
		  switch (KindTable.caseIndex[node.kind - 1])
			{
			case 1:
				label_str = getNodeLabel(node);
				break;
			// For these cases the label comes from the parent of the owner node, with the parent's
			// note and then the node's own note appended, for example "Name (a) (b)" when both
			// notes are present.
			case 2:
			case 3:
				{ SchemaTreeNode parent_node = (SchemaTreeNode) ((SchemaTreeNode) node.owner).getParent();
				  label_str = AppSettings.normalizeLabel(parent_node.localName);
				  if (parent_node.note != null && parent_node.note.length() > 0)
					  label_str += " (" + parent_node.note + ")";
				  if (node.note != null && node.note.length() > 0)
					  label_str += " (" + node.note + ")";
				  break;
				}
			// In the default case a note does not change the label, only the help text, which
			// becomes the label followed by the note in parentheses.
			default:
				if (node.note != null && node.note.length() > 0)
					help_str = label_str + " (" + node.note + ")";
				break;
			}
		  // The path starts as the owner's target name. For a Parte under AnagraficaCostituzione
		  // it is replaced by the resolved XPath only when that XPath ends with the
		  // SostituzioneCreditore variant, so the substitution rules below can tell the two apart.
		  String element_path = ((SchemaTreeNode) node.owner).targetName;
		  if (element_path != null && element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Parte"))
		    { String element_path2 = SchemaReader.resolveXPath(null,node,true,false);
			  if (element_path2 != null && element_path2.endsWith("/SostituzioneCreditore/pt:ModificheAnagrafica/pt:Partecipanti/pt:Parte"))
				  element_path = element_path2;
			}
		  // Every later suffix test includes this "/estable" ending. A null path skips all of
		  // them, and an empty path stays empty so none of them match.
		  if (element_path != null && element_path.length() > 0)
			  element_path += "/estable";

		  // elem_name_a: nome effettivo dell'elemento se viene sostituito
		  // help_and_param: descrizione aggiuntiva mostrata come tooltip
		  String[] elem_name_a = new String[1];
		  String[] help_and_param = new String[1];
		  String[] ref_name_a = new String[1];
		  // A non-negative result means a spec was loaded. Its replacement name, when present,
		  // overrides both label and help, and its extra widgets are added using ypos before the
		  // label is placed.
		  if (loadFieldSpec(element_path,null,elem_name_a,help_and_param,ref_name_a,null,null,null,null,null,null) >= 0)
			{ if (elem_name_a[0] != null && elem_name_a[0].length() > 0)
				  help_str = label_str = elem_name_a[0];
			  addSpecWidgets(panel,ref_name_a,ypos);
			}
		  int max_occurs = node.maxOccurs;

		  if (AppSettings.PCT_FLAG && element_path != null && element_path.endsWith("DatiGeneraliType/DatiFattureCollegate/estable"))
			label_str += " (se richiesto per acconti o note di credito)";

		  // The flag is only ever set to true here, never cleared, so any party field built in the
		  // session leaves it on.
		  if (element_path != null && (element_path.endsWith("pt:Partecipanti/pt:Attore/estable") || element_path.endsWith("pt:Partecipanti/pt:Convenuto/estable") || element_path.endsWith("pt:Partecipanti/pt:Chiamato/estable") || element_path.endsWith("pt:Partecipanti/pt:Parte/estable") || element_path.endsWith("pt:Partecipanti/pt:ControParte/estable") || element_path.endsWith("pt:Partecipanti/pt:Altro/estable")))
			  AppSettings.partiesPresent = true; // identita' parti coinvolte

		  // Raises minOccurs from 0 to 1 only when the signature is neither volontaria nor minor
		  // and optional counterparties are off. These minOccurs changes are made on the node
		  // itself before the RowTablePanel is built, and they persist for later builds.
		  if (element_path != null && element_path.endsWith("/pt:Partecipanti/pt:ControParte/estable") && !AppSettings.isVolontariaCode(AppSettings.activeSignature) && !AppSettings.isMinorCode(AppSettings.activeSignature) && !AppSettings.optionalCounterparty && node.minOccurs == 0)
			node.minOccurs = 1; // controparte non obbligatoria in giurisdizione volontaria

		  if (AppSettings.procedureArea != null && AppSettings.procedureArea.equals("EspropriazioniImmobiliari") && element_path != null && element_path.contains("/esecuzioni/introduttivi/") && (element_path.endsWith("/at:RiferimentoPartecipante/benePignorato/estable") || element_path.endsWith("/at:RiferimentoSoggetto/benePignorato/estable")))
			node.minOccurs = 1; // RiferimentoPartecipante obbligatorio in espropriazioni

		  if (AppSettings.executionMode && element_path != null && element_path.endsWith("/pt:Soggetti/pt:Lawyer/estable"))
			node.minOccurs = 1; // Lawyer obbligatorio

		  if (AppSettings.registryMode && element_path != null && element_path.contains("/tipi/anagrafiche/") && element_path.endsWith("/at:Soggetto/at:indirizzo/estable"))
			node.minOccurs = 1; // Indirizzo in anagrafica generica obbligatorio

		  if (AppSettings.isConcordatoProcedure(AppSettings.activeSignature) && element_path != null)
		    { if (element_path.endsWith(":RiferimentoInsinuazione/estable") && (label_str == null || label_str.length() <= 0))
			    label_str = "Riferimento Insinuazione";
		      if (element_path.endsWith(":AnagraficaProcedimentoPU/pt:Partecipanti/pt:Parte/estable"))
		        { label_str = "Debitore";
		          help_str = "Debitore";
		        }
		    }
		  // In execution mode the help text is always replaced by the label, even when no path
		  // below matches, which drops any note-based help.
		  if (AppSettings.executionMode && element_path != null)
		  	{
			  if (element_path.endsWith("/pt:Partecipanti/pt:Parte/estable"))
				  label_str = "Creditore";
			  if (element_path.endsWith("/pt:Partecipanti/pt:ControParte/estable"))
				  label_str = "Debitore";
			  // exportDir2 is compared without a null check, so it must be set whenever execution
			  // mode reaches this point.
			  if (element_path.endsWith("/pt:Partecipanti/pt:Altro/estable") && (((AppSettings.procedureArea != null && AppSettings.procedureArea.equals("EsecuzioniCivili") && AppSettings.procedureObject != null && AppSettings.procedureObject.equals("510002")) || AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoTerzo")) || AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoTerzoPignorato")))
			    { label_str = "Terzo";
			      if (AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoTerzo") || AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoTerzoPignorato"))
			        node.minOccurs = 1; // il terzo e' obbligatorio se pignoramento presso terzi
			    }
			  help_str = label_str;
			}
		  if (element_path != null && element_path.startsWith("sicid/rappcomune/") && element_path.endsWith("/DomandeClassAction/Domanda/estable"))
			  help_str = label_str;
		  // Fallbacks: an empty label becomes the node's local name, and a missing help text
		  // reuses the label.
		  if (label_str == null || label_str.length() <= 0)
			  label_str = node.localName;
		  if (help_str == null)
			  help_str = label_str;
		  // The caption feeds the column title and accessible text, while the visible label shows
		  // the help text followed by a colon; both are normalized and capitalized separately.
		  String caption_str = AppSettings.normalizeLabel(label_str);
		  caption_str = AppSettings.capitalizeFirst(caption_str);
		  help_str = AppSettings.normalizeLabel(help_str);
		  help_str = AppSettings.capitalizeFirst(help_str);
		  // The label is created with width 20 and widened to panelWidth just below, once the
		  // panel width is known.
		  TaggedLabel elem_label = addLabel(panel,"",help_str + ":",ypos,20);
		  elem_label.setToolTipText(AppSettings.wrapHtmlLines(help_str,90));
		  int field_width = panelWidth;
		  RowTablePanel fil_panel = new RowTablePanel(owner,bannerState,node,caption_str,max_occurs,isFilled(node),items);
		  String access_desc = caption_str;
		  // Mandatory panels get " elemento obbligatorio" appended to their accessible description
		  // and a red label.
		  if (fil_panel.isMandatory())
			  access_desc += " elemento obbligatorio";
		  fil_panel.getTableComponent().getAccessibleContext().setAccessibleDescription(access_desc);
		  elem_label.setBounds(elem_label.getX(),elem_label.getY(),field_width,elem_label.getHeight());
		  if (fil_panel.isMandatory())
			  elem_label.setForeground(Color.RED);
		  fil_panel.label = elem_label;
		  // Default table height is 110. Each matching path suffix overrides it, and the later
		  // test wins if two were ever to match, for example beneMobile outside unep mode gives
		  // 250.
		  int panel_height = 110;
		  if (element_path != null && element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Parte/estable"))
			  panel_height = 200;
		  if (element_path != null && element_path.endsWith("/st:beneImmobileTavolare/estable"))
			  panel_height = 250;
		  if (element_path != null && element_path.endsWith("/st:beneMobile/estable") && !AppSettings.unepMode)
			  panel_height = 250;
		  if (element_path != null && element_path.endsWith("/st:ListaBeni/estable"))
			  panel_height = 180;
		  if (element_path != null && element_path.endsWith("/at:RiferimentoSoggetto/benePignorato/estable"))
			  panel_height = 220;
		  if (AppSettings.appealMode && element_path != null && (element_path.endsWith("/bt:Motivi/bt:Motivo/estable") || element_path.endsWith("/bt:ControMotivi/bt:ControMotivo/estable") || element_path.endsWith("/pt:DocumentiECLI/pt:ECLI/estable")))
			  panel_height = 250;
		  // The table takes the label's x and y, and the y offset moves 5 pixels below its bottom;
		  // with y at 100 and height 110, the next widget starts at 215.
		  fil_panel.setBounds(ypos.first[0],ypos.second[0],field_width,panel_height);
		  ypos.second[0] += fil_panel.getHeight() + 5;
		  fil_panel.setColumnTitles(new String[]{caption_str});
		  panel.add(fil_panel);
		  // findMatchingNode later reads this back-reference as a ChoicePanel on choice nodes.
		  node.info.widget = fil_panel;
		  // Only the most recently built matching panel is kept in listPanel and addressPanel.
		  if (AppSettings.executionMode && element_path != null && element_path.endsWith("/pt:Partecipanti/pt:Altro/estable"))
			  listPanel = fil_panel;
		  if (AppSettings.appealMode && element_path != null && (element_path.endsWith("/bt:Motivi/bt:Motivo/estable") || element_path.endsWith("/bt:MotiviRevocazione391Ter/bt:MotivoRevocazione391Ter/estable") || element_path.endsWith("/bt:MotiviRevocazione391Quater/bt:MotivoRevocazione391Quater/estable")))
			  addressPanel = fil_panel;
		  if (help_and_param[0] != null && help_and_param[0].length() > 0)
			  fil_panel.setToolTipText(help_and_param[0]);
		  // In debug mode clicking the label exposes the element path through ClickListener.
		  if (AppSettings.debug)
	        { elem_label.linked = element_path;
	          elem_label.addMouseListener(new ClickListener(this));
	        }
		  // An empty vector is created so the size checks and attachElement calls below can rely
		  // on it.
		  if (node.treeModels == null)
			  node.treeModels = new Vector<SchemaTreeModel>();
		  // Prefilling from the AppSettings lists runs only in MODE_B, or in sportello mode after
		  // cleanup.
		  if (AppSettings.defaultTab == TabModes.MODE_B || (SlpctLauncher.sportelloMode && AppSettings.cleanupDone))
		    { boolean add_parties = true;
		      boolean add_counterparties = true;
		      boolean add_others = true;
		      SchemaTreeNode element_node;
		      SchemaTreeNode outer_node;
		      // For a Parte or Chiamato under AnagraficaCostituzione, two element ancestors up are
		      // examined, skipping one more level when that ancestor is CostituzioneParti. Under
		      // ModificheAnagrafica, others are never added. If ModificheAnagrafica is optional,
		      // nothing is added. For sicid Costituzione exports, court code A adds nothing, C
		      // adds only counterparties, and T adds all.
		      if (element_path != null && (element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Parte/estable") || element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Chiamato/estable"))
		    		  && (element_node = SchemaReader.findElementAncestor(node)) != null && (outer_node = SchemaReader.findElementAncestor(element_node)) != null)
		      	{ if (outer_node.localName.equals("CostituzioneParti"))
				      outer_node = SchemaReader.findElementAncestor(outer_node);
		      	  if (outer_node != null && outer_node.localName.equals("ModificheAnagrafica"))
		      	  	{ add_others = false;
		      	  	  if (outer_node.minOccurs <= 0)
		      	  	  	{ add_parties = false;
		      	  	  	  add_counterparties = false;
		      	  	  	}
		      	  	  else if (AppSettings.logDir.contains("/sicid/") && (AppSettings.exportDir2.equals("CostituzioneSemplice") || AppSettings.exportDir2.equals("CostituzioneConRiconvenzionale")))
		      	  	  	{ if (AppSettings.courtCode.equals("A"))
		      	  	  		{ add_parties = false;
		      	  	  		  add_counterparties = false;
		      	  	  		}
		      	  	  	  else if (AppSettings.courtCode.equals("C"))
		      	  	  		{ add_parties = false;
		      	  	  		  add_counterparties = true;
		      	  	  		}
		      	  	  	  else if (AppSettings.courtCode.equals("T"))
		      	  	  		{ add_parties = true;
		      	  	  		  add_counterparties = true;
		      	  	  		  add_others = true;
		      	  	  		}
		      	  	  	}
		      	  	}
		      	}
		      // Sportello mode turns parties and counterparties back on whatever was decided
		      // above, but leaves add_others as it is.
		      if (SlpctLauncher.sportelloMode)
		        { add_parties = true;
		          add_counterparties = true;
		        }
		      // The AnagraficaCostituzione Parte path also ends with Partecipanti/pt:Parte, so it
		      // can receive both these rows and the reportCols entries below. Each branch builds
		      // constraints from selectedNode's owner, so selectedNode must be set.
		      if (add_parties && AppSettings.reportRows.size() > 0 && element_path != null && (element_path.endsWith("pt:Partecipanti/pt:Attore/estable") || element_path.endsWith("pt:Partecipanti/pt:Parte/estable")))
		        { SchemaTreeModel constraints = SchemaReader.buildConstraints((SchemaTreeNode) selectedNode.owner);
		          for (int i = 0; i < AppSettings.reportRows.size(); i++)
		            { MailSender oper_data = (MailSender) AppSettings.reportRows.elementAt(i);
		              Element sender_elem = MainMenuPanel.createSenderElement(oper_data,null,node.localName,constraints,null);
		              // Records for which no element can be built return null and are skipped.
		              if (sender_elem != null)
		                { SchemaReader.attachElement(node,sender_elem,items);
		                  elementsAdded = true;
		                }
		            }
		        }
		      if (add_counterparties && AppSettings.reportCols.size() > 0 && element_path != null && (element_path.endsWith("pt:Partecipanti/pt:Convenuto/estable") || element_path.endsWith("pt:Partecipanti/pt:ControParte/estable") || element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Parte/estable")))
		        { SchemaTreeModel constraints = SchemaReader.buildConstraints((SchemaTreeNode) selectedNode.owner);
		          for (int i = 0; i < AppSettings.reportCols.size(); i++)
		            { MailSender oper_data = (MailSender) AppSettings.reportCols.elementAt(i);
		              Element sender_elem = MainMenuPanel.createSenderElement(oper_data,null,node.localName,constraints,null);
		              if (sender_elem != null)
		                { SchemaReader.attachElement(node,sender_elem,items);
		                  elementsAdded = true;
		                }
		            }
		        }
		      if (add_others && AppSettings.reportTotals.size() > 0 && element_path != null && (element_path.endsWith("pt:Partecipanti/pt:Altro/estable") || element_path.endsWith("pt:Partecipanti/pt:Chiamato/estable")))
		        { SchemaTreeModel constraints = SchemaReader.buildConstraints((SchemaTreeNode) selectedNode.owner);
		          for (int i = 0; i < AppSettings.reportTotals.size(); i++)
		            { MailSender oper_data = (MailSender) AppSettings.reportTotals.elementAt(i);
		              Element sender_elem = MainMenuPanel.createSenderElement(oper_data,null,node.localName,constraints,null);
		              if (sender_elem != null)
		                { SchemaReader.attachElement(node,sender_elem,items);
		                  elementsAdded = true;
		                }
		            }
		        }
		      // Lawyers with no phone numbers are skipped and never attached.
		      if (AppSettings.reportSummaries.size() > 0 && element_path != null && element_path.endsWith("pt:Soggetti/pt:Lawyer/estable"))
		      	{ java.util.Enumeration l_items = AppSettings.reportSummaries.elements();
		      	  while (l_items.hasMoreElements())
		      	  	{ Lawyer lawyer_info = (Lawyer) l_items.nextElement();
		      	  	  if (lawyer_info.phoneNumbers == null || lawyer_info.phoneNumbers.size() <= 0) continue;
		      	  	  Element sender_elem = MainMenuPanel.createAvvocatoElement(lawyer_info,node.localName);
		      	  	  if (sender_elem != null)
		      	  	  	{ SchemaReader.attachElement(node,sender_elem,items);
		      	  	  	  hasLawyers = true;
		      	  	  	}
		      	  	}
		      	}
		      // In relata mode, inbox items fill ParteAssistita, draft items fill
		      // AvvocatoControparte, and outbox items fill SoggettoNotificato.
		      if (AppSettings.relataMode)
		    	{
		    	  if (AppSettings.inboxItems.size() > 0 && element_path != null && element_path.endsWith("/ParteAssistita/estable"))
		    	    { java.util.Enumeration l_items = AppSettings.inboxItems.elements();
		    	      while (l_items.hasMoreElements())
				      	  { PartyData inbox_item = (PartyData) l_items.nextElement();
				      	    Element sender_elem = MainMenuPanel.createParteAssistitaElement(inbox_item);
				      	    if (sender_elem != null)
		      	  	  	    SchemaReader.attachElement(node,sender_elem,items);
				      	  }
				    }
					if (AppSettings.draftItems.size() > 0 && element_path != null && element_path.endsWith("/AvvocatoControparte/estable"))
				      { SchemaTreeModel constraints = SchemaReader.buildConstraints((SchemaTreeNode) selectedNode.owner);
		      	  		java.util.Enumeration l_items = AppSettings.draftItems.elements();
				      	while (l_items.hasMoreElements())
							{ PartyData inbox_item = (PartyData) l_items.nextElement();
				      	      Element sender_elem = MainMenuPanel.createAvvocatoControparteElement(inbox_item,constraints);
				      	      if (sender_elem != null)
		      	  	  	      	SchemaReader.attachElement(node,sender_elem,items);
				      	  	}
				      }
					if (AppSettings.outboxItems.size() > 0 && element_path != null && element_path.endsWith("/SoggettoNotificato/estable"))
					  { java.util.Enumeration l_items = AppSettings.outboxItems.elements();
					    while (l_items.hasMoreElements())
					      { PartyData inbox_item = (PartyData) l_items.nextElement();
					      	Element sender_elem = MainMenuPanel.createSoggettoNotificatoElement(inbox_item);
					      	if (sender_elem != null)
			      	  	  	  SchemaReader.attachElement(node,sender_elem,items);
					      }
					  }
				}
		    }
		  // Stores retryLabel as a hidden reference without forcing, so rows already present are
		  // kept.
		  if (AppSettings.exportDir2.equals("NominaCTPexart87") && AppSettings.retryLabel != null && AppSettings.retryLabel.length() > 0 && element_path != null && element_path.endsWith("/evp:parte/estable"))
		      storeReference(node,fil_panel,AppSettings.retryLabel,false);
		  SchemaTreeNode lawyer_node;
		  // For a parteRappresentata under an Lawyer element, the represented party is looked up
		  // from the lawyer's surroundings. When the model root repeats, the matching node from
		  // the parent model is used instead.
		  if (AppSettings.mandateMode && element_path != null && element_path.endsWith("/at:parteRappresentata/estable")
				  && (lawyer_node = SchemaReader.findElementAncestor(node)) != null && lawyer_node.typeName != null && lawyer_node.typeName.equals("Lawyer"))
		    { SchemaTreeNode root_node = (SchemaTreeNode) context.getRoot();
		      if (root_node != null && root_node.maxOccurs != 1)
		        { // cerco il nodo corrispondente nel modello padre
		          SchemaTreeModel parent_model = context.parentModel;
		          SchemaTreeNode parent_root;
		          SchemaTreeNode match_node;
		          if (parent_model != null && (parent_root = (SchemaTreeNode) parent_model.getRoot()) != null
		        		  && (match_node = findMatchingNode(parent_root,root_node)) != null)
		        	  lawyer_node = match_node;
		        }
		      // Existing rows are cleared only when no restriction lists values, because
		      // force_update is passed as the negation of this flag.
		      boolean values_found = false;
		      if (node.restrictions != null && node.restrictions.size() > 0)
		        { for (int k = 0; k < node.restrictions.size(); k++)
		            { ValueRestriction restriction = (ValueRestriction) node.restrictions.elementAt(k);
		              if (restriction.values != null && restriction.values.size() > 0)
		                { values_found = true;
		                  break;
		                }
		            }
		        }
		      SchemaTreeNode element_node;
		      SchemaTreeNode sibling_node;
		      // The element ancestor of the lawyer node is tried first. The lawyer's previous
		      // sibling is tried only when there is no such ancestor or it is not recognised as a
		      // party.
		      if (((element_node = SchemaReader.findElementAncestor(lawyer_node)) == null || !tryFillPartyField(element_node,node,fil_panel,values_found))
		    		  && (sibling_node = (SchemaTreeNode) lawyer_node.getPreviousSibling()) != null)
		    	  tryFillPartyField(sibling_node,node,fil_panel,values_found);
		    }
		  // fieldPanels keeps every panel built, in build order, and is created on first use.
		  if (fieldPanels == null)
			  fieldPanels = new ArrayList();
		  fieldPanels.add(fil_panel);
		  if (element_path != null && element_path.endsWith(":LegameParte/at:parteLegata/estable"))
		    fil_panel.listener = new ReloadListener(this);
		  if (AppSettings.unepMode && element_path != null && element_path.endsWith(":AttoIntroduttivo/Debitore/estable"))
		    fil_panel.listener = new ReloadListener(this);
		  if (AppSettings.unepMode && element_path != null && (element_path.endsWith("unep/siecic/tipibase/st:beneImmobile/estable") || element_path.endsWith("unep/siecic/tipibase/st:beneMobile/estable")))
		  	{ if (node.treeModels != null && node.treeModels.size() > 0)
		  	  	assetElementsAdded = true;
		  	}
		  // Rows beyond a positive maxOccurs are dropped, so 5 rows with maxOccurs 3 keep the
		  // first 3. A maxOccurs of 0 or less leaves the rows untouched. Each row caption is the
		  // baseName of its model's root.
		  if (node.treeModels != null && node.treeModels.size() > 0)
    	  	{ if (node.maxOccurs > 0 && node.treeModels.size() > node.maxOccurs)
    	    	  node.treeModels.setSize(node.maxOccurs);
			  String[] alt_captions = new String[node.treeModels.size()];
			  for (int i = 0; i < node.treeModels.size(); i++)
			    alt_captions[i] = ((SchemaTreeNode) ((SchemaTreeModel) node.treeModels.elementAt(i)).getRoot()).baseName;
			  fil_panel.setRowValues(alt_captions);
			  loadValues(fil_panel,node);
			  // An allegatoGenerico file field hides its input when Atto.enc exists in baseDir2.
			  if (node.localName.equals("allegatoGenerico") && node.info.kind == ButtonKind.FILE && AppSettings.fileExists(AppSettings.baseDir2 + "Atto.enc"))
	  		      fil_panel.getFieldComponent().setVisible(false);
			}
		  if (AppSettings.PCT_FLAG && !SlpctLauncher.fromEvoluzioni && AppSettings.defaultTab != TabModes.MODE_A)
		  	{
		  	  // DettaglioLinee is hidden unless fteleEditing is "R", while DatiRiepilogo is always
		  	  // hidden under these conditions.
		  	  if (element_path != null && element_path.endsWith("DatiBeniServiziType/DettaglioLinee/estable") && (SlpctLauncher.fteleEditing == null || !SlpctLauncher.fteleEditing.equals("R")))
		  	  	{ fil_panel.getLabelComponent().setVisible(false);
		  	  	  fil_panel.getFieldComponent().setVisible(false);
		  	  	}
		  	  if (element_path != null && element_path.endsWith("DatiBeniServiziType/DatiRiepilogo/estable"))
		  	    { fil_panel.getLabelComponent().setVisible(false);
  	  	  	      fil_panel.getFieldComponent().setVisible(false);
		  	  	}
		  	}
		  return fil_panel;
		}

	/**
	 * Depth-first search for a repeatable node with the same namespace and local name as
	 * original_node, checking scanning_node itself first. At a choice node only the currently
	 * selected child is searched, so no widget or no selection yields null. Elsewhere children are
	 * searched in order and the first match is returned. scanning_node's namespaceUri must be
	 * non-null.
	 */
	static private SchemaTreeNode findMatchingNode( SchemaTreeNode scanning_node, SchemaTreeNode original_node )
		{ SchemaTreeNode matching_node = null;
		  int i;
		  // controllo che scanning_node sia un nodo ripetibile corrispondente a original_node
		  if (scanning_node.maxOccurs != 1 && scanning_node.namespaceUri.equals(original_node.namespaceUri) && scanning_node.localName.equals(original_node.localName))
			  matching_node = scanning_node;
		  if (matching_node == null)
		    { if (scanning_node.kind == NodeKind.CHOICE)
			    { ChoicePanel chooser = (ChoicePanel) scanning_node.info.widget;
			      int idx;
			      if (chooser != null)
			        {
				      idx = chooser.getSelectedIndex();
				      if (idx >= 0)
					    { SchemaTreeNode child_node = (SchemaTreeNode) scanning_node.getChildAt(idx);
					      matching_node = findMatchingNode(child_node,original_node);
					    }
			        }
			    }
		      else
		        { for (i = 0; i < scanning_node.getChildCount(); i++)
		            { SchemaTreeNode child_node = (SchemaTreeNode) scanning_node.getChildAt(i);
					  matching_node = findMatchingNode(child_node,original_node);
		              if (matching_node != null) break;
		            }
		        }
		    }
		  return matching_node;
		}

	/**
	 * Returns true when node is recognised as a party, even if no usable reference was found and
	 * nothing was stored. A single-occurrence node with the fixed value "Parte" uses its
	 * identifier. A concorsuali TipoParteIstante node ending in AutoritaVigilanza or
	 * OrganismoControllo uses the first non-empty codiceFiscale among the children of its first
	 * child, which must exist. Any other node returns false. Rows are replaced only when force is
	 * requested through !values_found.
	 */
	private boolean tryFillPartyField( SchemaTreeNode node, SchemaTreeNode original_node, RowTablePanel field_panel, boolean values_found )
		{ boolean is_party = false;
		  String ref;
		  String[] standard_paths = {"AutoritaVigilanza", "OrganismoControllo"};
		  searchParty:
		    {
		      if (node.maxOccurs == 1 && node.fixedValue != null && node.fixedValue.equals("Parte"))
		        {
			      ref = getIdentifier(node);
			      if (ref != null && ref.length() > 0)
				      storeReference(original_node,field_panel,ref,!values_found);
			      is_party = true;
			      break searchParty;
		        }
		      else if (node.targetName != null && node.targetName.contains("siecic/concorsuali/introduttivi/"))
			      for (String path : standard_paths)
			        {
				      if (node.targetName.endsWith("/pt:AttoIntroduttivoPU/TipoParteIstante/" + path))
				        { SchemaTreeNode container_node = (SchemaTreeNode) node.getChildAt(0);
				          int i;
				          for (i = 0; i < container_node.getChildCount(); i++)
				            { SchemaTreeNode child_node = (SchemaTreeNode) container_node.getChildAt(i);
					          if (child_node.localName != null && child_node.localName.equals("codiceFiscale"))
					            { ref = (String) child_node.info.value;
					              if (ref != null && ref.length() > 0)
					                { storeReference(original_node,field_panel,ref,!values_found);
					                  break;
					                }
					            }
				            }
				          is_party = true;
				          break searchParty;
				        }
			        }
		    }
		  return is_party;
		}

	/**
	 * The panel and its label are always hidden, whether or not a new row is added. With
	 * force_update any existing rows are removed first. A new single element with the node's
	 * namespace, local name and a "ref" attribute is attached only when no rows remain. Any
	 * failure is logged and shown rather than rethrown, leaving the field hidden and possibly
	 * empty.
	 */
	private void storeReference( SchemaTreeNode node, RowTablePanel field_panel, String ref, boolean force_update )
		{ field_panel.setVisible(false);
		  if (field_panel.label != null) ((Component) field_panel.label).setVisible(false);
		  if (force_update && node.treeModels != null && node.treeModels.size() > 0)
		    { while (node.treeModels.size() > 0)
		        node.treeModels.remove(0);
		    }
		  // se ancora non vi sono righe per l'elemento le aggiungo
		  if (node.treeModels == null || node.treeModels.size() <= 0)
		    { try
			    { Document doc = XmlUtils.newDocument("");
			      Element elem;
			      elem = doc.createElementNS(node.namespaceUri,node.localName);
			      elem.setAttribute("ref",ref);
			      doc.appendChild(elem);
			      SchemaReader.attachElement(node,elem,items);
			    }
		      catch (Throwable e)
		  	    {
			      AppSettings.logAndShowException(e);
		  	    }
		    }
		}

	/**
	 * Adds a file field at the current coordinates and advances the y offset by its height; the
	 * form is passed as both arguments the constructor takes.
	 */
	private AttachmentPanel addListField( JComponent panel, String title, String nodename, LayoutCursor ypos, int width, boolean panel_flag, ActType act_type, boolean key_flag )
		{ AttachmentPanel elem_field = new AttachmentPanel(this,this,title,nodename,ypos.first[0],ypos.second[0],width,panel_flag,act_type,key_flag);
		  ypos.second[0] += elem_field.getHeight();
		  panel.add(elem_field);
		  return elem_field;
		}

	/**
	 * Adds a file-field panel at the current coordinates and advances the y offset by its height.
	 */
	private FileFieldPanel addCheckField( JComponent panel, String title, String nodename, LayoutCursor ypos, int width, boolean check_flag, boolean filter_flag )
		{ FileFieldPanel elem_field = new FileFieldPanel(this,title,nodename,ypos.first[0],ypos.second[0],width,check_flag,filter_flag);
		  ypos.second[0] += elem_field.getHeight();
		  panel.add(elem_field);
		  return elem_field;
		}

	/**
	 * Only text fields, coded combo boxes and Latin text areas are handled. Their linked label
	 * receives the help text and a ClickListener, and any other component type is ignored.
	 */
	private void setHelpText( Component field, String helptext )
		{ TaggedLabel label_field = null;
		  if (field instanceof TextFieldBase)
			  label_field = (TaggedLabel) ((TextFieldBase) field).linked;
		  else if (field instanceof CodedComboBox)
			  label_field = (TaggedLabel) ((CodedComboBox) field).linked;
		  else if (field instanceof LatinTextArea)
			  label_field = (TaggedLabel) ((LatinTextArea) field).linked;
		  if (label_field != null)
		    { label_field.linked = helptext;
			  label_field.addMouseListener(new ClickListener(this));
			}
		}

	// copia il testo negli appunti di sistema
	private static void copyToClipboard( String text )
		{ if (text != null)
		    { StringSelection selection = new StringSelection(text);
		      // A null owner means no lostOwnership notification arrives when other content
		      // replaces this one.
		      Clipboard system_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		      system_clipboard.setContents(selection,null);
		    }
		}

}
