/*
 * Turns one office element into a CourtOffice appended to the caller's list, or into nothing. Two
 * XML layouts are read: in cert mode the data comes from attributes and ServizioAttivo
 * descendants, otherwise from named child elements through parseOfficeElement. Both paths settle a
 * justify flag and whether online deposit is active, then hand everything to addOffice, which
 * applies the keepEmpty filter and builds the office. The three constructor flags are fixed for
 * the handler's lifetime and shape every element it parses.
 */
package appmain;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;


public final class OfficeElementHandler extends XmlElementHandler 
{
	/**
	 * When true, offices start out excluded and are kept only if an online deposit service is
	 * found.
	 */
	private boolean excludeDeposit = false;
	/**
	 * When false, addOffice drops offices that have neither certificate name nor PEC address and
	 * no online deposit.
	 */
	private boolean keepEmpty = false; 
	private boolean certMode = false;

	public OfficeElementHandler(boolean pExcludeDeposit, boolean pKeepEmpty, boolean pCertMode)
	{
		excludeDeposit = pExcludeDeposit;
		keepEmpty = pKeepEmpty;
		certMode = pCertMode;
	}
	
	@Override
	protected final void parseElement(Element pOfficeNode, List pList) 
	{
		// Cert-mode layout: code, certificate path and PEC address are attributes; no description,
		// master office, office type or registry codes are read.
		if (certMode==true)
		{
			String codiceUfficio = pOfficeNode.getAttribute("codice");
			String pathCert = pOfficeNode.getAttribute("PathCert");
			String indirizzoPec = pOfficeNode.getAttribute("IndirizzoPEC");
			ArrayList serviziAttivi = new ArrayList();
			if (codiceUfficio!=null && codiceUfficio.length()>0)
			{
				boolean justify = true;
				boolean telematico = false;
				if (excludeDeposit==true)
					justify = false;
			    // A failure while reading services is logged, and the office is still added with
			    // whatever codes were gathered.
			    try
			    {
				    NodeList servizi = pOfficeNode.getElementsByTagName("ServizioAttivo");
				    if (servizi!=null && servizi.getLength()>0)
				    {
					    for (int i=0; i<servizi.getLength(); i++)
					    {
					    	Element servizioElement = (Element) servizi.item(i);
							String codiceServizio = servizioElement.getAttribute("codice");
							serviziAttivi.add(codiceServizio);
							if (codiceServizio.equals("Deposito_telematico"))
					    	{
								telematico = true;
								justify = true;
					    	}
					    }
				    }
			    }
			    catch(Exception ex)
				{
					AppSettings.logAndShowException(ex);
				}
			    String entiLocali = "";
				// The parent's codice becomes the local manager code only when the parent is a
				// GestoreLocale element; otherwise it stays empty.
				Element entiLocaliElement = (Element) pOfficeNode.getParentNode();
				if (entiLocaliElement.getNodeName().equals("GestoreLocale")==true)
					entiLocali = entiLocaliElement.getAttribute("codice");
				addOffice(justify, telematico, codiceUfficio, null, pathCert, indirizzoPec, entiLocali, null, null, serviziAttivi, null, pList);
			}
		}
		else
		{
			// Errors in the child-element layout are logged and shown, and the rest of that
			// element is skipped.
			try
			{
				parseOfficeElement(pOfficeNode, pList);
			}
			catch(Exception ex)
			{
				AppSettings.logAndShowException(ex);
			}
		}
	}
	
	private void parseOfficeElement(Element pOfficeNode, List pList)
	{
		String  codiceUfficio = "";
		String  descrizione = "";
		String  nomeCertificatoCifra = "";
		String  indirizzoPec = "";
		String  codiceGL = "";
		String  codiceUfficioMaster = null;
		String  tipoUfficio = null;
		ArrayList codiciServizio = new ArrayList();
		ArrayList codiciRegistro = new ArrayList();
		String  comune = "";
		String  descTipoUfficio = "";
		// Only direct children are matched by name; unknown names are ignored and a repeated name
		// keeps its last value.
		ArrayList children1 = XmlUtils.childNodeList(pOfficeNode);
		if (children1!=null && children1.size()>0)
		{
			for (int i1=0; i1<children1.size(); i1++)
			{
				Element child1 = (Element) children1.get(i1);
				if (child1.getNodeName().equals("codiceUfficio") == true)
					codiceUfficio = XmlUtils.elementText(child1);
				else if (child1.getNodeName().equals("descrizione") == true)
					descrizione = XmlUtils.elementText(child1);
				else if (child1.getNodeName().equals("comune") == true)
					comune = XmlUtils.elementText(child1);
				else if (child1.getNodeName().equals("descTipoUfficio") == true)
					descTipoUfficio = XmlUtils.elementText(child1);
				else if (child1.getNodeName().equals("nomeCertificatoCifra") == true)
				{
					// il certificato di cifratura non viene letto
				}
				else if (child1.getNodeName().equals("indirizzoPec") == true)
					indirizzoPec = XmlUtils.elementText(child1);
				else if (child1.getNodeName().equals("codiceGL") == true)
					codiceGL = XmlUtils.elementText(child1);
				else if (child1.getNodeName().equals("codiceUfficioMaster") == true)
					codiceUfficioMaster = XmlUtils.elementText(child1);
				else if (child1.getNodeName().equals("tipoUfficio") == true)
					tipoUfficio = XmlUtils.elementText(child1);
				else if (child1.getNodeName().equals("servizi") == true)
				{
					ArrayList children2 = XmlUtils.childNodeList(child1);
					if (children2!=null && children2.size()>0)
					{
						for (int i2=0; i2<children2.size(); i2++)
						{
							Element child2 = (Element) children2.get(i2);
							if (child2.getNodeName().equals("codice") == true)
							{
								String servizio = XmlUtils.elementText(child2);
								if (servizio!=null && servizio.length()>0)
									codiciServizio.add(servizio);
							}
							else if (child2.getNodeName().equals("registri") == true)
							{
								ArrayList children3 = XmlUtils.childNodeList(child2);
								if (children3!=null && children3.size()>0)
								{
									for (int i3=0; i3<children3.size(); i3++)
									{
										Element child3 = (Element) children3.get(i3);
										if (child3.getNodeName().equals("codice") == true)
										{
											String codiceRegistro = XmlUtils.elementText(child3);
											if (codiceRegistro!=null && codiceRegistro.length()>0)
											{
												// Registry codes are stored after mapping through
												// PctSoapClient.mapServiceCode, not as read.
												codiceRegistro = PctSoapClient.mapServiceCode(codiceRegistro);
												codiciRegistro.add(codiceRegistro);
											}
											// Only the first codice inside each registri element
											// is taken; the break leaves the loop even when that
											// code was empty.
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if (codiceUfficio!=null && codiceUfficio.length()>0)
		{
			boolean justify = true;
			boolean telematico = false;
			// Fallback description: with descrizione empty, descTipoUfficio T and comune C give T
			// di C; if either is empty the description stays empty.
			if (descrizione==null || descrizione.length()<=0)
			{
				if (descTipoUfficio!=null && descTipoUfficio.length()>0)
				{
					// assegnare alla descrizione dell'ufficio il valore di tipo ufficio
					if (comune!=null && comune.length()>0)
						descrizione = descTipoUfficio +" di "+ comune;
				}
			}
			if (excludeDeposit==true)
				justify = false;
			// A DEPOT service code marks online deposit and overrides the exclusion set by
			// excludeDeposit.
			for (int i1=0; i1<codiciServizio.size(); i1++)
			{
				String servizioDeposito = (String) codiciServizio.get(i1);
				if (servizioDeposito.equals("DEPOT") == true)
				{
					telematico = true;
					justify = true;
				}
			}
			if (telematico==true)
			{
				if (indirizzoPec==null || indirizzoPec.length()<=0)
				{
					// The missing-PEC warning appears only in debug mode; the office is still
					// passed on.
					if (AppSettings.debug == true) AppSettings.showMessageDefault("Ufficio '"+ codiceUfficio +"' con deposito telematico attivo ma senza indirizzo pec", JOptionPane.WARNING_MESSAGE);
				}
			}
			// nomeCertificatoCifra is still empty here, so in this layout only the PEC address or
			// online deposit can keep the office under the keepEmpty filter.
			addOffice(justify, telematico, codiceUfficio, descrizione, nomeCertificatoCifra, indirizzoPec, codiceGL, codiceUfficioMaster, tipoUfficio, codiciServizio, codiciRegistro, pList);
		}
	}
	
	private void addOffice(boolean pJustify, boolean pTelematico, String pCodiceUfficio, String pDescrizione, String pNomeCertificatoCifra, String pIndirizzoPec, String pCodiceGL, String pCodiceUfficioMaster, String pTipoUfficio, ArrayList pCodiciServizio, ArrayList pCodiciRegistro, List pList) 
	{
		boolean justify = pJustify;
		// Example with keepEmpty false: no certificate, no PEC and no deposit service turn justify
		// to false and the office is dropped, while an office with DEPOT but no PEC is kept.
		if (keepEmpty==false)
		{
			if ((pNomeCertificatoCifra!=null && pNomeCertificatoCifra.length()>0) || (pIndirizzoPec!=null && pIndirizzoPec.length()>0))
			{
				if (AppSettings.debug == true && pNomeCertificatoCifra!=null && pNomeCertificatoCifra.length()>0)
				{
					// nessuna segnalazione
				}
			}
			else if (pTelematico==false)
				justify = false;
		}
		if (justify==true)
		{
			CourtOffice office = new CourtOffice();
			office.courtCode = pCodiceUfficio;
			office.courtName = pDescrizione;
			office.encryptionCertName = pNomeCertificatoCifra;
			office.officePecAddress = pIndirizzoPec;
			office.localManagerCode = pCodiceGL;
			office.parentOfficeCode = pCodiceUfficioMaster;
			office.officeTypeCode = pTipoUfficio;
			// Service codes are copied one by one into the office's own list; registry codes are
			// null in cert mode, hence the extra null check.
			if (pCodiciServizio.size()>0)
				for (int i=0; i<pCodiciServizio.size(); i++)
					office.getServiceCodes().add(pCodiciServizio.get(i));
			if (pCodiciRegistro!=null && pCodiciRegistro.size()>0)
				for (int i=0; i<pCodiciRegistro.size(); i++)
					office.getRegistryCodes().add(pCodiciRegistro.get(i));
			pList.add(office);
		}
	}
}
