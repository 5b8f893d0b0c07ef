/*
 * Supports building a form panel from field metadata. A static lookup copies one row of
 * AppSettings.formTypeTable into one-element arrays supplied by the caller. Layout helpers then
 * move a LayoutCursor relative to the last component already in a panel. Button factories create
 * fixed-width buttons whose listeners are built with this form, and a combo-box handler walks the
 * components after the box to recolor the next "nome" field. Static predicates classify a field by
 * its name and the ending of its full slash-separated path, and every path-based one returns true
 * only while AppSettings.interactiveMode is set.
 */
package appmain;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import javax.swing.JComponent;
import app.widgets.CodedComboBox;
import app.widgets.LimitedTextField;
import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

public final class FormPanel extends ResizablePanel
{
	/**
	 * Layout metrics start at zero. In the shown code only yOffset, which applyYOffset adds to
	 * unsigned offsets, and rowHeight, the registry button height, are read, so both must be set
	 * before those helpers run.
	 */
	private int lblMarginX = 0;
	private int xGap = 0;
	private int yOffset = 0;
	private int rowHeight = 0;

	/**
	 * Public flags for other code to set and read; nothing shown here changes them.
	 */
	public boolean setError = false;
	public boolean setInConfirm = false;
	public boolean visited = false;

	/**
	 * Start as empty strings rather than null.
	 */
	public String header = "";
	public String footer = "";
	
	/**
	 * Not read by the shown code; isUfficioTarget tests AppSettings.isLoaded, not this field.
	 */
	private boolean isLoaded = false;

	/*
	 * Looks up the form type of the given field and fills the output arrays
	 * from the columns of the form type table ("-" means no value).
	 * Returns the row index, or a negative value when the field is unknown.
	 */
	private static int extractFieldMetadata(
		String fieldName,
		String[] codeRef,
		String[] descRef,
		String[] fld7Ref,
		String[] fld8Ref,
		int[] maxOccuursRef,
		int[] fld10Ref,
		int[] anchorXRef,
		int[] startYOffsetRef,
		String[] nameAsAttrRef,
		String[] objectNestedRef)
	{
		// Every output slot is cleared first, so the caller gets null or 0 for any column that is
		// missing, "-" or unparsable, and for an unknown field. descRef is written without a
		// check, so it must be a non-null array of at least one element.
		if (codeRef != null && codeRef.length > 0)
			codeRef[0] = null;
		descRef[0] = null;
		if (fld7Ref != null && fld7Ref.length > 0)
			fld7Ref[0] = null;
		if (fld8Ref != null && fld8Ref.length > 0)
			fld8Ref[0] = null;
		if (maxOccuursRef != null && maxOccuursRef.length > 0)
			maxOccuursRef[0] = 0;
		if (fld10Ref != null && fld10Ref.length > 0)
			fld10Ref[0] = 0;
		if (anchorXRef != null && anchorXRef.length > 0)
			anchorXRef[0] = 0;
		if (startYOffsetRef != null && startYOffsetRef.length > 0)
			startYOffsetRef[0] = 0;
		if (nameAsAttrRef != null && nameAsAttrRef.length > 0)
			nameAsAttrRef[0] = null;
		if (objectNestedRef != null && objectNestedRef.length > 0)
			objectNestedRef[0] = null;

		int i;

		// The row index from indexOfFormType selects the same position in each column list.
		// Columns 2 to 10 fill, in order: description, fld7, fld8, max occurs, fld10, anchor x,
		// start y offset, name-as-attribute and nested object.
		if ((i = AppSettings.indexOfFormType(fieldName)) >= 0)
		{
			String s;

			// A value such as "AB@@Some text" yields code "AB" and description "Some text", both
			// trimmed. A value without "@@" goes whole into descRef and leaves codeRef null.
			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(2)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				// "code@@description"
				if ((j = s.indexOf("@@")) >= 0)
				{
					if (codeRef != null && codeRef.length > 0)
						codeRef[0] = s.substring(0, j).trim();
					s = s.substring(j + 2).trim();
				}
				descRef[0] = s;
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(3)).get(i)) != null && s.equals("-") != true)
			{
				if (fld7Ref != null && fld7Ref.length > 0)
					fld7Ref[0] = s;
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(4)).get(i)) != null && s.equals("-") != true)
			{
				if (fld8Ref != null && fld8Ref.length > 0)
					fld8Ref[0] = s;
			}

			// Numeric columns keep only positive values. "12" gives 12, while "0", "-3" or "abc"
			// (whose parse exception is swallowed) leave the slot at 0. Columns 6, 7 and 8 follow
			// the same rule.
			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(5)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				j = 0;
				try
				{
					j = (new Integer(s)).intValue();
				}
				catch (Exception e)
				{
				}
				if (j > 0)
				{
					if (maxOccuursRef != null && maxOccuursRef.length > 0)
						maxOccuursRef[0] = j;
				}
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(6)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				j = 0;
				try
				{
					j = (new Integer(s)).intValue();
				}
				catch (Exception e)
				{
				}
				if (j > 0)
				{
					if (fld10Ref != null && fld10Ref.length > 0)
						fld10Ref[0] = j;
				}
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(7)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				j = 0;
				try
				{
					j = (new Integer(s)).intValue();
				}
				catch (Exception e)
				{
				}
				if (j > 0)
				{
					if (anchorXRef != null && anchorXRef.length > 0)
						anchorXRef[0] = j;
				}
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(8)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				j = 0;
				try
				{
					j = (new Integer(s)).intValue();
				}
				catch (Exception e)
				{
				}
				if (j > 0)
				{
					if (startYOffsetRef != null && startYOffsetRef.length > 0)
						startYOffsetRef[0] = j;
				}
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(9)).get(i)) != null && s.equals("-") != true)
			{
				if (nameAsAttrRef != null && nameAsAttrRef.length > 0)
					nameAsAttrRef[0] = s;
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(10)).get(i)) != null && s.equals("-") != true)
			{
				if (objectNestedRef != null && objectNestedRef.length > 0)
					objectNestedRef[0] = s;
			}
		}
		
		// The row index is returned even when negative, and in that case every output stays
		// cleared.
		return i;
	}

	/*
	 * "*" aligns with the last component of the panel; a signed value is a
	 * relative shift, an unsigned one also adds the standard offset.
	 */
	private void applyYOffset(
		JComponent lastPanel,
		String[] strRef,
		LayoutCursor yPosRef)
	{
		// A null or empty string leaves the cursor unchanged.
		if (strRef[0] != null && strRef[0].length() > 0)
		{
			int i;

			// "*" sets the y slot to 23 pixels above the top of the panel's last component and
			// returns without adding yOffset. An empty panel leaves y unchanged.
			if (strRef[0].equals("*") == true)
			{
				if ((i = lastPanel.getComponentCount() - 1) >= 0 && i < lastPanel.getComponentCount())
				{
					Component c;

					if ((c = lastPanel.getComponent(i)) != null)
						yPosRef.second[0] = ((int)c.getY()) - 23;
				}
				return;
			}

			// Unparsable text leaves the shift at 0, but it still gains yOffset below unless its
			// first character is a sign.
			i = 0;
			try
			{
				i = (new Integer(strRef[0])).intValue();
			}
			catch (Exception e)
			{
			}
			// Only the first character is checked. With yOffset 30, "10" adds 40 to the y slot,
			// while "-5" subtracts exactly 5.
			if (strRef[0].charAt(0) != '-' && strRef[0].charAt(0) != '+')
				i += yOffset;
			yPosRef.second[0] += i;
		}
		return;
	}

	/**
	 * Sets the x slot (first) to 20 pixels past the right edge of the panel's last component. For
	 * example, a component at x 100 with width 150 gives 270. The y argument is not read, and an
	 * empty panel leaves the cursor unchanged.
	 */
	private static void placeAfterLast(
		JComponent lastPanel,
		LayoutCursor yPosRef,
		int y)
	{
		int i;

		if ((i = lastPanel.getComponentCount() - 1) >= 0 && i < lastPanel.getComponentCount())
		{
			Component c;

			if ((c = lastPanel.getComponent(i)) != null)
				yPosRef.first[0] = ((int)c.getX()) + ((int)c.getWidth()) + 20;
		}
		return;
	}

	/**
	 * Finds comp by identity among its parent's children and returns the next child. Returns null
	 * when comp is null, not found, or already the last child; comp must have a parent.
	 */
	private static Component nextSibling(Component comp)
	{
		Container p;
		int i, last;
		Component child, found;

		found = null;
		if (comp != null)
		{
			p = comp.getParent();
			i = -1;
			for (last = 0; last < p.getComponentCount(); last++)
			{
				child = p.getComponent(last);
				if (child == comp)
				{
					i = last;
					break;
				}
			}
			if (i >= 0 && i < p.getComponentCount() - 1)
				found = p.getComponent(i + 1);
		}
		return found;
	}

	/**
	 * Builds a 120 by 23 button with Dialog 12-point text. linkedPanel is stored in the button's
	 * linked field, and the listener is constructed with this form.
	 */
	private SizedButton createProfessionalButton(
		Object linkedPanel,
		String btnName,
		int x,
		int y)
	{
		SizedButton pBtn;

		pBtn = new SizedButton();
		pBtn.linked = linkedPanel;
		pBtn.setName(btnName);
		pBtn.setBounds(x, y, 120, 23);
		pBtn.setFont(new Font("Dialog", 0, 12));
		pBtn.setText("Professionisti");
		pBtn.setToolTipText("Richiama l'elenco dei professionisti per poter selezionare uno di essi");
		pBtn.addActionListener(new ProfessionalsListener(this));
		
		return pBtn;
	}

	/**
	 * Built like the professionals button but 180 wide, with its height taken from rowHeight.
	 * While rowHeight is still 0 the button has zero height.
	 */
	private SizedButton createRegistryButton(
		Object linkedPanel,
		String btnName,
		int x,
		int y)
	{
		SizedButton fsBtn;

		fsBtn = new SizedButton();
		fsBtn.linked = linkedPanel;
		fsBtn.setName(btnName);
		fsBtn.setBounds(x, y, 180, rowHeight);
		fsBtn.setFont(new Font("Dialog", 0, 12));
		fsBtn.setText("Anagrafiche della pratica");
		fsBtn.setToolTipText("Richiama l'elenco delle anagrafiche della pratica per poter selezionare una di esse");
		fsBtn.addActionListener(new RegistryActionForwarder(this));
		
		return fsBtn;
	}

	/*
	 * Marks the following "nome" field (and its label) when the selected
	 * code is "PFI".
	 */
	private void updateNameColor(ActionEvent e)
	{
		CodedComboBox cmb;

		// The event source is cast without a check, so this handler may be registered only on
		// CodedComboBox instances.
		if ((cmb = (CodedComboBox) e.getSource()) != null)
		{
			LimitedTextField nameField;
			TaggedLabel nameLbl;
			Component sibling;

			nameField = null;
			// Scans later siblings in parent order and stops at the first LimitedTextField whose
			// name is "nome", ignoring case. Components placed before the combo box are never
			// considered.
			for (sibling = nextSibling(cmb); sibling != null; sibling = nextSibling(sibling))
			{
				LimitedTextField tf;

				if (sibling instanceof LimitedTextField && (tf = (LimitedTextField) sibling).getName().toLowerCase().equals("nome") == true)
				{
					nameField = tf;
					break;
				}
			}
			if (nameField != null)
			{
				String s;

				// Code "PFI" sets highlighted and turns the linked label red. Any other code,
				// including null, clears the flag and restores black, so changing the selection
				// undoes the mark. The field's linked object must be a TaggedLabel or null.
				if ((s = cmb.getCode()) != null && s.equals("PFI") == true)
				{
					nameField.highlighted = true;
					if ((nameLbl = (TaggedLabel) nameField.linked) != null)
						nameLbl.setForeground(Color.RED);
				}
				else
				{
					nameField.highlighted = false;
					if ((nameLbl = (TaggedLabel) nameField.linked) != null)
						nameLbl.setForeground(Color.BLACK);
				}
			}
		}
		return;
	}

	/**
	 * True when the node is required (minOccurs above 0) and not nillable, or whenever extraData
	 * is set. For example, minOccurs 1 with isNillable true and no extraData gives false.
	 */
	private static boolean isFilled(SchemaTreeNode n)
	{
		if ((n.minOccurs > 0 && n.isNillable == false) || n.extraData != null)
			return true;
		return false;
	}

	/**
	 * Matches a field named "rito" (any case) only when its path ends in one of the listed
	 * suffixes, both the "pt:"-prefixed forms and the unprefixed AttoDelega forms. A null path or
	 * non-interactive mode gives false.
	 */
	private static boolean isRitoPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("rito") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:destinazione/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimento/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoConc/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:destinazione/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoUnep/pt:destinazione/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:IntroduttivoSegnalazione/pt:destinazione/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoSegnalazione/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/AttoDelega/riferimentoCausa/attr:rito") == true ||
		     fieldFullPath.endsWith("/AttoDelega/destinazione/attr:rito") == true))
			return true;
		return false;
	}

	/**
	 * Same pattern for "valorecausa": two prefixed pt:ValoreCausa endings and one unprefixed
	 * valoreCausa ending under pt:AttoIntroduttivo.
	 */
	private static boolean isValoreCausaPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("valorecausa") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:ValoreCausa") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:ValoreCausa") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivo/valoreCausa") == true))
			return true;
		return false;
	}

	/**
	 * Uses the same container list as isRitoPath, with ruolo as the attribute.
	 */
	private static boolean isRuoloPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("ruolo") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:destinazione/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimento/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoConc/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:destinazione/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoUnep/pt:destinazione/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:IntroduttivoSegnalazione/pt:destinazione/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoSegnalazione/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/AttoDelega/riferimentoCausa/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/AttoDelega/destinazione/attr:ruolo") == true))
			return true;
		return false;
	}

	/**
	 * Only three containers are checked for a trailing pt:Oggetto element.
	 */
	private static boolean isOggettoPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("oggetto") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:Oggetto") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:Oggetto") == true ||
		     fieldFullPath.endsWith("/pt:IntroduttivoSegnalazione/pt:Oggetto") == true))
			return true;
		return false;
	}

	/**
	 * Uses the same containers as isRitoPath, with ufficio as the attribute. Order does not
	 * matter, since any single match returns true.
	 */
	private static boolean isUfficioPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("ufficio") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:destinazione/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimento/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoConc/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:destinazione/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:IntroduttivoSegnalazione/pt:destinazione/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoSegnalazione/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/AttoDelega/riferimentoCausa/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/AttoDelega/destinazione/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoUnep/pt:destinazione/attr:ufficio") == true))
			return true;
		return false;
	}

	/**
	 * Checks run in order and the first decisive one wins. The protocol Ufficio path is rejected
	 * only when AppSettings.isLoaded is set, and after that any field named "ufficio" is accepted.
	 * For example, "Ufficio" at ".../bu:Protocollo/bu:Ufficio" gives false once loaded and true
	 * before. The last three checks match by path alone, whatever the field name.
	 */
	private static boolean isUfficioTarget(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true)
		{
			if (isUfficioPath(fieldName, fieldFullPath) == true)
				return true;
			if (AppSettings.isLoaded == true && fieldFullPath != null && fieldFullPath.endsWith("/bu:Protocollo/bu:Ufficio") == true)
				return false;
			if (fieldName.toLowerCase().equals("ufficio") == true)
				return true;
			if (fieldFullPath != null && fieldFullPath.endsWith("/pt:AttoIntroduttivo/DatiFascicoloImpugnato/Fascicolo/CodiceUfficio") == true)
				return true;
			if (fieldFullPath != null && fieldFullPath.contains("unep/tipiBaseUnep/") == true && fieldFullPath.endsWith("/attr:CodiceUfficio") == true)
				return true;
			if (fieldFullPath != null && fieldFullPath.contains("unep/atti/parte/") == true && fieldFullPath.endsWith("/inoltroUG") == true)
				return true;
		}
		return false;
	}

	/**
	 * Matches the numero element under the three procedure-reference containers; the sub and year
	 * predicates below follow the same containers.
	 */
	private static boolean isProcedureNumberPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    (fieldFullPath.endsWith("/pt:RiferimentoProcedimento/pt:numero") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:numero") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoCassazione/pt:numero") == true))
			return true;
		return false;
	}

	private static boolean isProcedureSubPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    (fieldFullPath.endsWith("/pt:RiferimentoProcedimento/pt:numero/attr:sub") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:numero/attr:sub") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoCassazione/pt:numero/attr:sub") == true))
			return true;
		return false;
	}

	/**
	 * Unlike isProcedureSubPath, the Cassazione container is not accepted here.
	 */
	private static boolean isProcedureSubSocioPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    (fieldFullPath.endsWith("/pt:RiferimentoProcedimento/pt:numero/attr:subSocio") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:numero/attr:subSocio") == true))
			return true;
		return false;
	}

	/**
	 * Only the Conc procedure reference carries this attribute in the checks.
	 */
	private static boolean isCciNumberPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:numero/attr:numeroCCI") == true)
			return true;
		return false;
	}

	private static boolean isProcedureYearPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    (fieldFullPath.endsWith("/pt:RiferimentoProcedimento/pt:anno") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:anno") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoCassazione/pt:anno") == true))
			return true;
		return false;
	}

	/**
	 * True when fieldName is "codicefiscale" in any case, or when the node's local name matches
	 * one of the listed tax-code or VAT names, ignoring case. It does not depend on interactive
	 * mode. f.node is cast to SchemaTreeNode, so it must be null or a SchemaTreeNode.
	 */
	private boolean isTaxCodeField(XmlType f)
	{
		if ((f.fieldName != null && f.fieldName.toLowerCase().equals("codicefiscale") ||
		     (f.node != null && ((SchemaTreeNode)f.node).localName != null &&
		      (((SchemaTreeNode)f.node).localName.toLowerCase().equals("codicefiscale") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("partitaiva") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("offerentecf") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfaggiudicatario") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfparte") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfbeneficiario") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfcommissario") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfreferentedasostituire") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfimpresafallita") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfimprese") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfincaricato") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfincarico") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfsoggettodarevocare") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfsoci") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfdebitore") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfcreditore") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfavvocato") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("cfocc") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("piva") ||
		       ((SchemaTreeNode)f.node).localName.toLowerCase().equals("codicefiscaleparte")))) == true)
			return true;
		return false;
	}

	/**
	 * Accepts the unprefixed form, which must contain "/AnagraficaMinorenni/Minore/", and prefixed
	 * forms, where ":AnagraficaMinorenni/" and ":Minore/" must both appear but need not be
	 * adjacent. For example, ".../ns:AnagraficaMinorenni/ns:Minore/x" matches only through the
	 * second test.
	 */
	private static boolean isMinorPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode && fieldFullPath != null &&
		    (fieldFullPath.contains("/AnagraficaMinorenni/Minore/") == true ||
		     (fieldFullPath.contains(":AnagraficaMinorenni/") == true && fieldFullPath.contains(":Minore/"))) == true)
			return true;
		return false;
	}

}
