/*
 * Parses an XML stream with the factory from XmlUtils.secureDocumentBuilderFactory. It then hands
 * every element with the given tag name, in document order, to the subclass's parseElement, which
 * appends records to one shared list. Subclasses such as OfficeXmlReader decide what each element
 * becomes.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class XmlElementHandler {

    
    public List parse(InputStream in, String tagName) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = XmlUtils.secureDocumentBuilderFactory();
        DocumentBuilder builder = factory.newDocumentBuilder();     
        Document doc = builder.parse(in);
        return collectElements(doc, tagName);
    }
    
    private List collectElements(Document doc, String tagName) {
        LinkedList records = new LinkedList();
        Element root = doc.getDocumentElement();
        try {
            // getElementsByTagName searches all descendants of the root, not only direct children,
            // and never includes the root itself.
            NodeList children = root.getElementsByTagName(tagName);
            if (children != null && children.getLength() > 0) {
                for (int i = 0; i < children.getLength(); i++) {
                    Element elem = (Element)children.item(i);
                    parseElement(elem, records);
                }
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
        return records;
    }
    
    protected abstract void parseElement(Element elem, List records);
    
}
