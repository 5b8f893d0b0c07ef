package appmain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Funzioni di servizio per documenti xml (DOM), date e orari dei campi del form.
 * Le date dei campi sono in forma interna yyyyMMdd, gli orari HHmm.
 */
public final class XmlUtils {

	private XmlUtils() { }

	// ---- documenti ----

	// factory sicura: niente DTD esterni ne' entita' (XXE)
	public static DocumentBuilderFactory secureDocumentBuilderFactory() {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		try {
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// parser senza queste funzioni: restano i valori di default
		}
		f.setXIncludeAware(false);
		f.setExpandEntityReferences(false);
		return f;
	}

	private static DocumentBuilder newBuilder() throws Exception {
		return secureDocumentBuilderFactory().newDocumentBuilder();
	}

	public static Document parseDocument(String xml) throws Exception {
		return newBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public static Document parseFile(String path) throws Exception {
		// "res:" = file letto dalle risorse del programma (es. res:ESRelataNotifica.xsd)
		if (path.startsWith(AppSettings.resourcePrefix)) {
			java.io.InputStream in = AppSettings.openResourceStream(path.substring(AppSettings.resourcePrefix.length()));
			if (in == null) {
				throw new java.io.FileNotFoundException(path);
			}
			try {
				return newBuilder().parse(in);
			} finally {
				in.close();
			}
		}
		return newBuilder().parse(new File(path));
	}

	// documento vuoto; con un nome non vuoto crea anche l'elemento radice
	public static Document newDocument(String rootName) throws Exception {
		Document doc = newBuilder().newDocument();
		if (rootName != null && rootName.length() > 0) {
			doc.appendChild(doc.createElement(rootName));
		}
		return doc;
	}

	private static Transformer newTransformer() throws Exception {
		TransformerFactory tf = TransformerFactory.newInstance();
		try {
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		} catch (IllegalArgumentException e) {
			// attributi non supportati
		}
		Transformer t = tf.newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.METHOD, "xml");
		return t;
	}

	public static String toXmlString(Node doc) throws Exception {
		StringWriter sw = new StringWriter();
		newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}

	public static void writeDocument(String path, Node doc) throws Exception {
		OutputStream os = new FileOutputStream(path);
		try {
			newTransformer().transform(new DOMSource(doc), new StreamResult(os));
		} finally {
			os.close();
		}
	}

	// valida il testo xml con lo schema; errori e contenuto vanno ai gestori indicati
	public static void validateAgainst(String xsdPath, String xml, ErrorHandler errorHandler, ContentHandler contentHandler) throws Exception {
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = xsdPath.startsWith(AppSettings.resourcePrefix) ? sf.newSchema(AppSettings.getResourceUrl(xsdPath))
				: sf.newSchema(new File(xsdPath));
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setSchema(schema);
		try {
			spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// parser senza questa funzione
		}
		XMLReader reader = spf.newSAXParser().getXMLReader();
		if (errorHandler != null) reader.setErrorHandler(errorHandler);
		if (contentHandler != null) reader.setContentHandler(contentHandler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	// url della cartella che contiene il documento indicato (con la barra finale)
	public static String resolveSystemId(String systemId) {
		if (systemId == null) return "";
		int i = systemId.lastIndexOf('/');
		if (i < 0) i = systemId.lastIndexOf('\\');
		return i >= 0 ? systemId.substring(0, i + 1) : "";
	}

	// ---- elementi ----

	public static String elementText(Node node) {
		if (node == null) return "";
		String s = node.getTextContent();
		return s == null ? "" : s;
	}

	// testo proprio dell'elemento: i soli nodi di testo figli, non il testo degli elementi che contiene
	public static String getElementText(Node node) {
		StringBuilder s = new StringBuilder();
		for (Node n = node == null ? null : node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) s.append(n.getNodeValue());
		}
		return s.toString();
	}

	public static void setElementText(Element element, String text) {
		element.setTextContent(text == null ? "" : text);
	}

	private static String localNameOf(Node n) {
		String name = n.getLocalName();
		if (name == null) {
			name = n.getNodeName();
			int i = name.indexOf(':');
			if (i >= 0) name = name.substring(i + 1);
		}
		return name;
	}

	public static Vector childElements(Node parent) {
		Vector v = new Vector();
		if (parent == null) return v;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) v.add(n);
		}
		return v;
	}

	public static ArrayList childNodeList(Node parent) {
		return new ArrayList(childElements(parent));
	}

	// figli diretti con il nome locale indicato
	public static ArrayList getChildElements(Node parent, String name) {
		ArrayList l = new ArrayList();
		if (parent == null) return l;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localNameOf(n).equals(name)) l.add(n);
		}
		return l;
	}

	public static Element getChildElement(Node parent, String name) {
		ArrayList l = getChildElements(parent, name);
		return l.isEmpty() ? null : (Element) l.get(0);
	}

	// discendenti con namespace e nome locale indicati
	public static ArrayList findElements(Node root, String namespace, String localName) {
		ArrayList l = new ArrayList();
		NodeList nl;
		if (root instanceof Document) {
			nl = ((Document) root).getElementsByTagNameNS(namespace, localName);
		} else if (root instanceof Element) {
			nl = ((Element) root).getElementsByTagNameNS(namespace, localName);
		} else {
			return l;
		}
		for (int i = 0; i < nl.getLength(); i++) l.add(nl.item(i));
		return l;
	}

	// primo discendente con il nome locale indicato
	public static Element findFirst(Node root, String localName) {
		if (root == null) return null;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (localNameOf(n).equals(localName)) return (Element) n;
				Element e = findFirst(n, localName);
				if (e != null) return e;
			}
		}
		return null;
	}

	private static Element fill(Document doc, Element el, String text, String[] attrNames, String[] attrValues) {
		if (attrNames != null && attrValues != null) {
			for (int i = 0; i < attrNames.length && i < attrValues.length; i++) {
				if (attrNames[i] != null && attrValues[i] != null) el.setAttribute(attrNames[i], attrValues[i]);
			}
		}
		if (text != null) el.appendChild(doc.createTextNode(text));
		return el;
	}

	public static Element createElement(Document doc, String name, String text, String[] attrNames, String[] attrValues) {
		return fill(doc, doc.createElement(name), text, attrNames, attrValues);
	}

	public static Element createTextElement(Document doc, String namespace, String qualifiedName, String text, String[] attrNames, String[] attrValues) {
		return fill(doc, doc.createElementNS(namespace, qualifiedName), text, attrNames, attrValues);
	}

	private static String indentText(int level) {
		StringBuilder sb = new StringBuilder("\n");
		for (int i = 0; i < level; i++) sb.append('\t');
		return sb.toString();
	}

	// aggiunge l'elemento al padre su una nuova riga rientrata di level tabulazioni
	public static void appendIndented(Node parent, Node element, int level) {
		parent.appendChild(parent.getOwnerDocument() != null
				? parent.getOwnerDocument().createTextNode(indentText(level))
				: ((Document) parent).createTextNode(indentText(level)));
		parent.appendChild(element);
	}

	// a capo rientrato prima del tag di chiusura
	public static void indent(Node element, int level) {
		element.appendChild(element.getOwnerDocument().createTextNode(indentText(level)));
	}

	public static String escapeText(String text) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---- codifica di Avvocati.dat ----

	public static int[] toIntArray(byte[] data) {
		int[] out = new int[data.length];
		for (int i = 0; i < data.length; i++) out[i] = data[i];
		return out;
	}

	// decodifica i byte scritti da LawyerXmlCodec: chiave in testa, dati ruotati, un byte utile ogni due
	public static String decodeToString(byte[] b) {
		int n = b[15] & 0xFF;
		int len = b.length - n;
		int r = ((b[3] & 0xFF) * (b[5] & 0xFF)) % len;
		int[] d = new int[len];
		for (int i = 0; i < len; i++) d[(i + r) % len] = b[n + i] & 0xFF;
		byte[] p = new byte[len / 2];
		for (int j = 0; j < p.length; j++) p[j] = (byte) ((d[2 * j] - (b[(2 * j) % n] & 0xFF) + 256) % 256);
		return new String(p);
	}

	// ---- date (Date) ----

	// data xml (yyyy-MM-dd, anche con ora o fuso), yyyyMMdd o dd/MM/yyyy; null se non valida
	public static Date parseDate(String text) {
		if (text == null) return null;
		String s = text.trim();
		String pattern;
		if (s.length() >= 10 && s.charAt(4) == '-') {
			s = s.substring(0, 10);
			pattern = "yyyy-MM-dd";
		} else if (s.length() == 10 && s.charAt(2) == '/') {
			pattern = "dd/MM/yyyy";
		} else if (s.length() == 8) {
			pattern = "yyyyMMdd";
		} else {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			return f.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	// data in forma di visualizzazione dd/MM/yyyy
	public static String formatDate(Date date) {
		if (date == null) return "";
		return new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	// data in forma di testo (xml o interna) in forma di visualizzazione; invariata se non e' una data
	public static String formatDate(String date) {
		Date d = parseDate(date);
		return d != null ? formatDate(d) : (date == null ? "" : date);
	}

	public static Date today() {
		return new Date();
	}

	public static String normalizeDate(String text) {
		return text == null ? null : text.trim();
	}

	// data e ora in forma interna yyyyMMddHHmmss
	public static String fromDate(Date date) {
		if (date == null) return "";
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	// da yyyyMMddHHmmss a dd/MM/yyyy HH:mm:ss
	public static String formatTimestamp(String ts) {
		if (ts == null || ts.length() < 14) return ts == null ? "" : ts;
		return ts.substring(6, 8) + "/" + ts.substring(4, 6) + "/" + ts.substring(0, 4) + " "
				+ ts.substring(8, 10) + ":" + ts.substring(10, 12) + ":" + ts.substring(12, 14);
	}

	// ---- date e orari dei campi (yyyyMMdd, HHmm) ----

	// dd/MM/yyyy -> yyyyMMdd; vuoto se il campo non e' compilato
	public static String dateFromDisplay(String text) {
		if (text == null || text.replace('/', ' ').trim().length() == 0) return "";
		if (text.length() < 10) return text;
		return text.substring(6, 10) + text.substring(3, 5) + text.substring(0, 2);
	}

	public static String dateToDisplay(String date) {
		if (date == null || date.length() != 8) return date == null ? "" : date;
		return date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4);
	}

	public static String dateToXml(String date) {
		if (date == null || date.length() != 8) return "";
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	public static String dateFromXml(String xml) {
		if (xml == null) return "";
		String s = xml.trim();
		if (s.length() >= 10 && s.charAt(4) == '-') {
			return s.substring(0, 4) + s.substring(5, 7) + s.substring(8, 10);
		}
		return s;
	}

	// HH:mm -> HHmm; vuoto se il campo non e' compilato
	public static String timeFromDisplay(String text) {
		if (text == null || text.replace(':', ' ').trim().length() == 0) return "";
		if (text.length() < 5) return text;
		return text.substring(0, 2) + text.substring(3, 5);
	}

	public static String timeToDisplay(String time) {
		if (time == null || time.length() != 4) return time == null ? "" : time;
		return time.substring(0, 2) + ":" + time.substring(2, 4);
	}

	public static String timeToXml(String time) {
		if (time == null || time.length() != 4) return "";
		return time.substring(0, 2) + ":" + time.substring(2, 4) + ":00";
	}

	public static String timeFromXml(String xml) {
		if (xml == null) return "";
		String s = xml.trim();
		if (s.length() >= 5 && s.charAt(2) == ':') return s.substring(0, 2) + s.substring(3, 5);
		return s;
	}

	private static boolean setError(String[] errors, String text) {
		if (errors != null && errors.length > 0) errors[0] = text;
		return false;
	}

	// data yyyyMMdd valida e compresa tra i limiti (yyyyMMdd o yyyy-MM-dd), se indicati
	public static boolean checkDate(String date, String min, String max, String[] errors) {
		if (date == null || date.length() == 0) return true;
		Date d = date.length() == 8 ? parseDate(date) : null;
		if (d == null || !date.matches("\\d{8}")) {
			return setError(errors, ": data \"" + dateToDisplay(date) + "\" non valida");
		}
		String lo = min == null ? "" : dateFromXml(min);
		String hi = max == null ? "" : dateFromXml(max);
		if (lo.matches("\\d{8}") && date.compareTo(lo) < 0) {
			return setError(errors, ": data \"" + dateToDisplay(date) + "\" non valida: non può essere precedente al " + dateToDisplay(lo));
		}
		if (hi.matches("\\d{8}") && date.compareTo(hi) > 0) {
			return setError(errors, ": data \"" + dateToDisplay(date) + "\" non valida: non può essere successiva al " + dateToDisplay(hi));
		}
		return true;
	}

	public static boolean checkTime(String time, String[] errors) {
		if (time == null || time.length() == 0) return true;
		if (!time.matches("\\d{4}") || Integer.parseInt(time.substring(0, 2)) > 23 || Integer.parseInt(time.substring(2, 4)) > 59) {
			return setError(errors, ": orario \"" + timeToDisplay(time) + "\" non valido");
		}
		return true;
	}

	// il valore deve essere tra quelli ammessi, se ne e' stata data una lista
	public static boolean checkAllowedValue(String value, Vector allowed, String[] errors) {
		if (allowed == null || allowed.isEmpty() || value == null || value.length() == 0) return true;
		for (int i = 0; i < allowed.size(); i++) {
			Object o = allowed.elementAt(i);
			if (o != null && (value.equals(o.toString()) || value.matches(o.toString()))) return true;
		}
		return setError(errors, ": valore \"" + value + "\" non ammesso");
	}

    // ---- end of members ----
}
