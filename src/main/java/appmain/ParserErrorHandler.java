/*
 * Works as both SAX content handler and error handler. Content callbacks record the current
 * element name and the text of the element being read, and keep a party's denomination and name
 * until that party's element ends. Every error, fatal error and warning goes through reportError,
 * which reformats the parser message, prefixes it with that context and throws. Only startElement,
 * characters and endElement keep state; the other content callbacks do nothing.
 */
package appmain;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Tracks the element being parsed and turns errors and warnings
 * into SAXExceptions with a readable message
 *
 */
public final class ParserErrorHandler implements ContentHandler, ErrorHandler { 
	/**
	 * False once an error or warning has been reported
	 */ 
	public boolean valid = true;
	
	/**
	 * Holds the text of the most recently opened element; it is cleared at each start tag, so a
	 * nested element discards the text gathered before it.
	 */
	private StringBuffer textBuffer = new StringBuffer();
	private String denomination = "";
	private String personName = "";
	private String elementName = "";	

	public final void setDocumentLocator(Locator locator) {
	}	
	
	public final void startDocument() {
	}

	public final void endDocument() {
	}

	public final void startPrefixMapping(String prefix, String uri) {
	}

	public final void endPrefixMapping(String prefix) {
	}
	
	public final void startElement(String namespaceURI, String localName, String rawName, Attributes attributes){
		elementName = rawName;
		textBuffer.setLength(0);
	}
	
	public final void characters(char[] ch, int start, int length) {
		textBuffer.append(new String(ch, start, length));
	}

	/**
	 * Only elements in the two AppSettings namespaces matter. denominazione and nome capture the
	 * buffered text, and the end of an Attore, Convenuto, Parte or ControParte element clears
	 * both, so later errors are not tagged with a party that has already ended.
	 */
	public final void endElement(String namespaceURI, String localName, String rawName) {
		if (localName.equals("denominazione") && namespaceURI.equals(AppSettings.tipiAnagraficheNamespace)) {
			denomination = textBuffer.toString();
		} else if (localName.equals("nome") && namespaceURI.equals(AppSettings.tipiAnagraficheNamespace)) {
			personName = textBuffer.toString();
		} else if (namespaceURI.equals(AppSettings.tipiAttiNamespace) && (localName.equals("Attore") || localName.equals("Convenuto") || localName.equals("Parte") || localName.equals("ControParte"))) {
			denomination = "";
			personName = "";
		}
	}

	public final void ignorableWhitespace(char[] ch, int start, int length) {
	}

	public final void processingInstruction(String target, String data) {
	}

	public final void skippedEntity(String name) {
	}

	public final void error(SAXParseException ex) throws SAXException {
		reportError(ex);
	}

	public final void fatalError(SAXParseException ex) throws SAXException {
		reportError(ex);
	}

	public final void warning(SAXParseException ex) throws SAXException {
		reportError(ex);
	}
	
	/**
	 * Every call throws, so the first warning or error stops parsing. valid is cleared first so a
	 * caller that catches the exception can still see it.
	 */
	private void reportError(SAXParseException ex) throws SAXException {		
		int pos;
		valid = false;
		
		String msg = ex.getMessage();
		// every sentence or clause of the message goes on its own line
		if ((pos = msg.indexOf(". ")) <= 0)
			pos = msg.indexOf(", ");

		// Example: "A. B, C" becomes "A." CRLF "B, C", then "A." CRLF "B," CRLF "C". A comma break
		// is sought only when no period break remains past position 0. Each pass removes the space
		// it found, so the loop ends.
		while(pos > 0){
			msg = msg.substring(0,pos+1).trim() + "\r\n" + msg.substring(pos+2).trim();
			if ((pos = msg.indexOf(". ")) <= 0)
				pos = msg.indexOf(", ");
		}
		
		String lowerMsg = msg.toLowerCase();
		// Identity-constraint key errors, in Italian or English wording, get an extra line saying
		// the referenced element is no longer present.
		if ((lowerMsg.contains("chiave ") && lowerMsg.contains("non trovata per il vincolo di identit"))
				||
			(lowerMsg.contains("key ") && lowerMsg.contains("not found for identity constraint"))
			){
			msg = msg + "\r\n(si fa riferimento ad un elemento non più presente)";
		}
		// A recorded denomination takes priority over the element name as the prefix. The
		// denomination and personName are joined by a space.
		if (denomination != null && denomination.length() > 0){
			String anagrafica = denomination;
			if (personName != null && personName.length() > 0)
				anagrafica += " " + personName;
			msg = "Anagrafica \"" + anagrafica + "\":\r\n" + msg;				
		}else if (elementName != null && elementName.length() > 0){
			msg = "elemento \"" + elementName + "\":\r\n" + msg;
		}
		String error = "\r\n" + msg;
		
		throw new SAXException(error);
	}	
}
