/*
 * Converts lawyer records between DOM XML and Lawyer objects. It reads either a plain XML file or
 * one whose bytes are decoded first, and it writes an encoded file. parseLawyers and
 * parseEncryptedLawyers both collect every Avvocato element and hand each one to parseLawyer.
 * parseLawyer fills one Lawyer from child elements and calls parseOffice for each PWUfficio.
 * saveLawyers rebuilds the same element names into an Avvocati document, then scrambles its bytes
 * with a random key before writing them. Exceptions are caught and handed to
 * AppSettings.logAndShowException rather than thrown from these methods.
 */
package appmain;

import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The professionals lawyers data handling.
 */
public class LawyerXmlCodec {
    public String code = "";
    public String role = "";
    public String surname = "";
    public String firstName = "";
    public String pecAddress = "";
    public String titleText = "";

    /**
     * Fills an Office from its children: codice text goes to name, descrizione text goes to code,
     * and each non-empty PWRegistro under PWRegistri is appended to items. Other element names are
     * skipped, and a repeated codice or descrizione overwrites the earlier value. Any exception is
     * logged, and the bundle keeps whatever was set before the failure.
     */
    private static void parseOffice(Element parent, Office parentBundle) {
        try {
            Vector _children = null;
            if ((_children = XmlUtils.childElements(parent)) != null && _children.size() > 0) {
                Element _element = null;
                String _name = "";

                /* loop on parent elements */
                for (int i = 0; i < _children.size(); i++) {
                    _element = (Element) _children.elementAt(i);
                    _name = _element.getNodeName();

                    if (_name.equals("codice")) {
                        parentBundle.name = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("descrizione")) {
                        parentBundle.code = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("PWRegistri")) {
                        // items is created only when null, so several PWRegistri blocks collect
                        // into one list. A PWRegistri with no PWRegistro children still leaves
                        // items non-null but empty.
                        if (parentBundle.items == null) {
                            parentBundle.items = new ArrayList();
                        }

                        /* get children of children element */
                        Vector _children2 = null;
                        if ((_children2 = XmlUtils.childElements(_element)) != null && _children2.size() > 0) {
                            Element _element2 = null;
                            String _name2 = "";
                            String _data2 = "";

                            /* loop on children elements */
                            for (int i2 = 0; i2 < _children2.size(); i2++) {
                                _element2 = (Element) _children2.elementAt(i2);
                                _name2 = _element2.getNodeName();

                                if (_name2.equals("PWRegistro")) {
                                    _data2 = XmlUtils.getElementText(_element2);

                                    // Null or zero-length text is dropped. Whitespace-only text is
                                    // kept, because no trim is done here.
                                    if (_data2 != null && _data2.length() > 0) {
                                        parentBundle.items.add(_data2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            AppSettings.logAndShowException(e);
        }
    }

    /**
     * Builds one Lawyer from an Avvocato element. Each known child name writes one Lawyer field, a
     * repeated child overwrites the earlier value, and unknown names are ignored. If an exception
     * escapes the loop, it is logged and the partly filled Lawyer is still returned, so the caller
     * gets a non-null object.
     */
    private static Lawyer parseLawyer(Element avvocatoElement) {
        Lawyer lawyer = new Lawyer();

        try {
            // Boolean.parseBoolean gives true only for a case-insensitive "true". A missing
            // mittente attribute, which getAttribute returns as an empty string, therefore makes
            // sender false.
            lawyer.sender = Boolean.parseBoolean(avvocatoElement.getAttribute("mittente"));

            /* get children of root element */
            Vector _children = null;
            if ((_children = XmlUtils.childElements(avvocatoElement)) != null && _children.size() > 0) {
                Element _element = null;
                String _name = "";

                /* loop on root children elements */
                for (int i = 0; i < _children.size(); i++) {
                    _element = (Element) _children.elementAt(i);
                    _name = _element.getNodeName();

                    // The mapping is fixed by name: Ruolo to notes, Cognome to surname, Nome to
                    // firstName, CodiceFiscale to taxCode, IndirizzoPec to city, Titolo to title,
                    // HostPec to postalCode, PortHostPec to phone, UsernamePec to email and
                    // PasswordPec to cellPhone. saveLawyers writes the same pairs back.
                    if (_name.equals("Ruolo")) {
                        lawyer.notes = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("Cognome")) {
                        lawyer.surname = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("Nome")) {
                        lawyer.firstName = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("CodiceFiscale")) {
                        lawyer.taxCode = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("IndirizzoPec")) {
                        lawyer.city = XmlUtils.getElementText(_element);
                        // The SmtpActive attribute of IndirizzoPec is stored in deleted.
                        // saveLawyers writes deleted back into that same attribute, so the two
                        // stay paired across a save and a load.
                        lawyer.deleted = Boolean.parseBoolean(_element.getAttribute("SmtpActive"));
                    }
                    else if (_name.equals("Titolo")) {
                        lawyer.title = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("HostPec")) {
                        lawyer.postalCode = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("PortHostPec")) {
                        lawyer.phone = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("UsernamePec")) {
                        lawyer.email = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("PasswordPec")) {
                        lawyer.cellPhone = XmlUtils.getElementText(_element);
                    }
                    else if (_name.equals("Indirizzi")) {
                        /* get children of children element */
                        Vector _children2 = null;
                        if ((_children2 = XmlUtils.childElements(_element)) != null && _children2.size() > 0) {
                            Element _element2 = null;
                            String _name2 = "";

                            /* loop on root children elements */
                            for (int i2 = 0; i2 < _children2.size(); i2++) {
                                _element2 = (Element) _children2.elementAt(i2);
                                _name2 = _element2.getNodeName();

                                // Every Indirizzo writes into the single lawyer.store. With
                                // several Indirizzo elements, a later one overwrites the parts it
                                // contains, and parts it lacks keep their earlier values.
                                if (_name2.equals("Indirizzo")) {
                                    /* read the address parts */
                                    try {
                                        Vector _children3 = null;
                                        if ((_children3 = XmlUtils.childElements(_element2)) != null && _children3.size() > 0) {
                                            Element _element3 = null;
                                            String _name3 = "";

                                            for (int i3 = 0; i3 < _children3.size(); i3++) {
                                                _element3 = (Element) _children3.elementAt(i3);
                                                _name3 = _element3.getNodeName();

                                                if (_name3.equals("Via")) {
                                                    lawyer.store.street = XmlUtils.getElementText(_element3);
                                                }
                                                else if (_name3.equals("Civico")) {
                                                    lawyer.store.number = XmlUtils.getElementText(_element3);
                                                }
                                                else if (_name3.equals("Cap")) {
                                                    lawyer.store.postalCode = XmlUtils.getElementText(_element3);
                                                }
                                                else if (_name3.equals("Localita")) {
                                                    lawyer.store.city = XmlUtils.getElementText(_element3);
                                                }
                                                else if (_name3.equals("Provincia")) {
                                                    lawyer.store.province = XmlUtils.getElementText(_element3);
                                                }
                                                else if (_name3.equals("Nazione")) {
                                                    lawyer.store.country = XmlUtils.getElementText(_element3);
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        AppSettings.logAndShowException(e);
                                    }
                                }
                            }
                        }
                    }
                    else if (_name.equals("PWUffici")) {
                        // attachments is created on the first PWUffici even when that element
                        // holds no offices, and it is reused if PWUffici appears again.
                        if (lawyer.attachments == null) {
                            lawyer.attachments = new ArrayList();
                        }

                        /* get children of children element */
                        Vector _children2 = null;
                        if ((_children2 = XmlUtils.childElements(_element)) != null && _children2.size() > 0) {
                            Element _element2 = null;
                            String _name2 = "";
                            Office _bundle = null;

                            /* loop on root children elements */
                            for (int i2 = 0; i2 < _children2.size(); i2++) {
                                _element2 = (Element) _children2.elementAt(i2);
                                _name2 = _element2.getNodeName();

                                if (_name2.equals("PWUfficio")) {
                                    _bundle = new Office();
                                    parseOffice(_element2, _bundle);
                                    // An office is kept only when parseOffice found a codice whose
                                    // text is not blank after trimming. Other offices are parsed
                                    // and then discarded.
                                    if (_bundle.name != null && _bundle.name.trim().length() > 0) {
                                        lawyer.attachments.add(_bundle);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            /* consistency check for pecs */
            if (lawyer.postalCode != null && lawyer.postalCode.length() > 0) {
                if (lawyer.city != null && lawyer.city.length() > 0) {
                    if (lawyer.email == null || lawyer.email.length() == 0) {
                        lawyer.email = lawyer.city;
                    }
                }
            }
        }
        catch (Exception e) {
            AppSettings.logAndShowException(e);
        }
        return lawyer;
    }

    /**
     * Loads the lawyers from an xml file.
     *
     * @param filepath
     * @return lawyers vector.
     */
    public static Vector parseLawyers(String filepath) {
        // Returns an empty Vector when the file is missing, has size zero, or yields a null
        // document or no Avvocato elements. A parse failure is also logged and returns the empty
        // Vector.
        Vector lawyers = new Vector();
        lawyers.clear();

        if (AppSettings.fileExists(filepath) && AppSettings.getFileSize(filepath) != 0) {

            try {
                Document doc = XmlUtils.parseFile(filepath);
                NodeList nodeList = null;

                /* get <Avvocato> elements */
                if (doc != null && (nodeList = doc.getElementsByTagName("Avvocato")) != null && nodeList.getLength() > 0) {

                    /* loop on root children elements */
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        // The cast holds because getElementsByTagName returns only elements. Each
                        // parsed Lawyer is added even if parseLawyer stopped part way through.
                        lawyers.add(parseLawyer((Element) (nodeList.item(i))));
                    }
                }
            }
            catch (Exception e) {
                AppSettings.logAndShowException(e);
            }
        }

        return lawyers;
    }

    /**
     * Loads the lawyers from an encoded file.
     *
     * @param filepath
     * @return lawyers vector.
     */
    public static Vector parseEncryptedLawyers(String filepath) {
        Vector lawyers = new Vector();
        lawyers.clear();

        // Follows the same flow as parseLawyers, except that the file bytes pass through
        // SignerBase.readEncodedBytes and XmlUtils.decodeToString and the XML is parsed from the
        // resulting string. A failure while decoding is logged and returns the empty Vector.
        if (AppSettings.fileExists(filepath) && AppSettings.getFileSize(filepath) != 0) {

            try {
                /* decode file bytes to xml */
                String data = XmlUtils.decodeToString(SignerBase.readEncodedBytes(filepath));

                Document doc = XmlUtils.parseDocument(data);
                NodeList nodeList = null;

                /* get <Avvocato> elements */
                if (doc != null && (nodeList = doc.getElementsByTagName("Avvocato")) != null && nodeList.getLength() > 0) {

                    /* loop on root children elements */
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        lawyers.add(parseLawyer((Element) (nodeList.item(i))));
                    }
                }

            }
            catch (Exception e) {
                AppSettings.logAndShowException(e);
            }
        }
        return lawyers;
    }

    /**
     * Saves the lawyers to an encoded file.
     *
     * @param filepath
     * @param lawyers  vector.
     */
    public static void saveLawyers(String filepath, Vector lawyers) {
        // A null Vector returns at once and writes nothing. An empty Vector still writes a file,
        // holding the encoded Avvocati root with no children.
        if (lawyers == null) {
            return;
        }

        try {
            /* generate xml data */
            Document doc = XmlUtils.newDocument("Avvocati");
            Lawyer lawyer = null;
            Element avvocato = null;
            Element indirizzi = null;
            Element indirizzo = null;
            Office _bundle = null;
            Element pwUffici = null;
            Element pwUfficio = null;
            Element pwRegistri = null;

            for (int i = 0; i < lawyers.size(); i++) {
                lawyer = (Lawyer) lawyers.elementAt(i);

                // Each lawyer is built inside its own try, so a thrown exception is logged and the
                // next lawyer is processed. Because avvocato is attached to the root before its
                // children are added, a failing lawyer leaves a partial Avvocato in the output
                // rather than none.
                try {
                    Element rootElement = doc.getDocumentElement();
                    avvocato = XmlUtils.createElement(doc, "Avvocato", null,
                            new String[] { "mittente" }, new String[] { Boolean.toString(lawyer.sender) });
                    rootElement.appendChild(avvocato);

                    // Ruolo is written only for a sender with non-empty notes. Notes on a
                    // non-sender are therefore not saved, even though parseLawyer reads Ruolo for
                    // any lawyer.
                    if (lawyer.sender && (lawyer.notes != null && lawyer.notes.length() > 0)) {
                        avvocato.appendChild(XmlUtils.createElement(doc, "Ruolo", lawyer.notes, null, null));
                    }

                    avvocato.appendChild(XmlUtils.createElement(doc, "Cognome", lawyer.surname, null, null));
                    avvocato.appendChild(XmlUtils.createElement(doc, "Nome", lawyer.firstName, null, null));
                    avvocato
                            .appendChild(XmlUtils.createElement(doc, "CodiceFiscale", lawyer.taxCode, null, null));
                    // deleted is unboxed with booleanValue(), so a null deleted throws and falls
                    // into the per-lawyer catch.
                    avvocato.appendChild(XmlUtils
                            .createElement(doc, "IndirizzoPec", lawyer.city,
                                    new String[] { "SmtpActive" },
                                    new String[] { Boolean.toString(lawyer.deleted.booleanValue()) }));
                    avvocato.appendChild(XmlUtils.createElement(doc, "Titolo", lawyer.title, null, null));
                    avvocato.appendChild(XmlUtils.createElement(doc, "HostPec", lawyer.postalCode, null, null));
                    avvocato.appendChild(XmlUtils.createElement(doc, "PortHostPec", lawyer.phone, null, null));
                    avvocato.appendChild(XmlUtils.createElement(doc, "UsernamePec", lawyer.email, null, null));
                    avvocato.appendChild(XmlUtils
                            .createElement(doc, "PasswordPec", lawyer.cellPhone, null, null));

                    /* Get a DOM element which represent the "Indirizzi" node. */
                    indirizzi = doc.createElement("Indirizzi");

                    // One Indirizzo is written per lawyer, built from lawyer.store, with all six
                    // parts emitted whatever their values.
                    indirizzo = doc.createElement("Indirizzo");
                    indirizzo.appendChild(XmlUtils.createElement(doc, "Via", lawyer.store.street, null, null));
                    indirizzo
                            .appendChild(XmlUtils.createElement(doc, "Civico", lawyer.store.number, null, null));
                    indirizzo
                            .appendChild(XmlUtils.createElement(doc, "Cap", lawyer.store.postalCode, null, null));
                    indirizzo.appendChild(XmlUtils.createElement(doc, "Localita", lawyer.store.city, null, null));
                    indirizzo.appendChild(XmlUtils.createElement(doc, "Provincia", lawyer.store.province, null, null));
                    indirizzo.appendChild(XmlUtils.createElement(doc, "Nazione", lawyer.store.country, null, null));

                    indirizzi.appendChild(indirizzo);
                    avvocato.appendChild(indirizzi);

                    /* offices in arrays */
                    pwUffici = doc.createElement("PWUffici");

                    // PWUffici is appended even when attachments is null or empty. Reading it back
                    // then creates an empty, non-null attachments list.
                    if (lawyer.attachments != null) {

                        for (int i2 = 0; i2 < lawyer.attachments.size(); i2++) {
                            _bundle = (Office) lawyer.attachments.get(i2);

                            pwUfficio = doc.createElement("PWUfficio");

                            // name goes to codice and code goes to descrizione, matching
                            // parseOffice. PWRegistri is written even with no items, with one
                            // PWRegistro per entry in list order.
                            pwUfficio.appendChild(XmlUtils.createElement(doc, "codice", _bundle.name, null, null));
                            pwUfficio.appendChild(XmlUtils
                                    .createElement(doc, "descrizione", _bundle.code, null, null));

                            pwRegistri = doc.createElement("PWRegistri");

                            if (_bundle.items != null) {
                                for (int i3 = 0; i3 < _bundle.items.size(); i3++) {
                                    pwRegistri.appendChild(XmlUtils.createElement(doc, "PWRegistro",
                                            (String) _bundle.items.get(i3), null, null));
                                }
                            }

                            pwUfficio.appendChild(pwRegistri);

                            pwUffici.appendChild(pwUfficio);
                        }
                    }

                    avvocato.appendChild(pwUffici);
                }
                catch (Exception e) {
                    AppSettings.logAndShowException(e);
                }
            }

            // The serialized document is then turned into bytes with getBytes(), which uses the
            // platform default charset, and scrambled in place. A failure before writeBytes is
            // logged by the outer catch, and no file is written.
            String xmldata = XmlUtils.toXmlString(doc);

            /* randomly size the key... */
            int[] dataKey = new int[(int) (Math.random() * 112 + 16)];

            /* ...and generate it */
            for (int i = 0; i < dataKey.length; i++) {
                // Math.random() * 112 + 16 truncates to a key length between 16 and 127, so index
                // 15 always exists. Each entry is a value from 0 to 255, except index 15, which is
                // overwritten with the length. For example, a 40-entry key has dataKey[15] = 40.
                dataKey[i] = (int) (Math.random() * 256);

                /* save key size so it can be found for data decoding */
                if (i == 15) {
                    // The length is at most 127, so it survives the later (byte) cast unchanged.
                    dataKey[i] = dataKey.length;
                }
            }

            /* prepare data to encrypt */
            int[] dataWrap = XmlUtils.toIntArray(xmldata.getBytes());

            /* interleave random filler values */
            int[] data = new int[dataWrap.length << 1];
            // This doubles the length: payload byte k sits at index 2k and a random filler from 0
            // to 255 sits at 2k + 1. For example, payload [p0, p1] becomes [p0, r0, p1, r1].
            for (int i = 0; i < dataWrap.length; i++) {
                data[2 * i] = dataWrap[i];
                data[2 * i + 1] = (int) (Math.random() * 256);
            }

            /* add the key values modulo 256 */
            for (int i = 0; i < data.length; i++) {
                // The key repeats over the data, so entry i adds dataKey[i % keyLength]. For
                // example, with a 20-entry key, index 45 uses dataKey[5], and a sum of 200 + 100
                // wraps to 44.
                data[i] = (data[i] + dataKey[i % dataKey.length]) % 256;
            }

            /* rotate data by a key-derived offset */
            int index = (dataKey[3] * dataKey[5]) % data.length;
            // index is (dataKey[3] * dataKey[5]) modulo the data length, and moved[i] takes
            // data[(i + index) % n], which is a left rotation. For example, n = 6 and index = 2
            // give data[2..5] followed by data[0..1]. The product is at most 255 * 255, so it
            // cannot overflow an int.
            int[] moved = new int[data.length];
            for (int i = 0; i < moved.length; i++) {
                moved[i] = data[(i + index) % data.length];
            }

            /* prepend the key */
            int[] encoded = new int[moved.length + dataKey.length];
            // The key goes first, unchanged, so the output length is keyLength + 2 *
            // payloadLength. For example, a 20-entry key and 100 payload bytes give 220 bytes.
            for (int i = 0; i < encoded.length; i++) {
                if (i < dataKey.length) {
                    encoded[i] = dataKey[i];
                }
                else {
                    encoded[i] = moved[i - dataKey.length];
                }
            }

            /* store data into ByteArray */
            byte[] dataEncoded = new byte[encoded.length];

            for (int i = 0; i < dataEncoded.length; i++) {
                // The (byte) cast keeps the low eight bits, so values from 128 to 255 become
                // negative bytes with the same bit pattern.
                dataEncoded[i] = (byte) encoded[i];
            }

            /* save to file */
            SignerBase.writeBytes(dataEncoded, filepath);

        }
        catch (Exception e) {
            AppSettings.logAndShowException(e);
        }
    }

}
