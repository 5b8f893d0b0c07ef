package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.parser.XSOMParser;
import com.sun.xml.xsom.util.DomAnnotationParserFactory;

/**
 * The act schemas read into the form model (SchemaReader), prefilled from XML and written back as DatiAtto.xml
 * (jobs J22 act list, J27 model, J33 XML writer, J53 any schema folder).
 */
class SchemaReaderTest {

	static final String SET = "src/main/dist/Schema20210426/";
	static final String INTRO = SET + "Atti/AttoIntroduttivo.xsd";
	static final String MEMORIA = SET + "Atti/Memoria.xsd";
	static final String NS_INTRO = "http://schemi.processotelematico.giustizia.it/sicid/atti/introduttivo";
	static final String NS_MEMORIA = "http://schemi.processotelematico.giustizia.it/sicid/atti/memoria";
	static final String NS_AT = "http://schemi.processotelematico.giustizia.it/tipi/anagrafiche";
	static final String NS_TA = "http://schemi.processotelematico.giustizia.it/tipi/atti/v1";

	static final String INTRO_XML = "<p:AttoIntroduttivo xmlns:p='" + NS_INTRO + "' xmlns:at='" + NS_AT + "' xmlns:ta='" + NS_TA + "'>"
			+ "<Attore ID='1' naturaGiuridica='PF'><at:denominazione>Rossi</at:denominazione><at:nome>Mario</at:nome>"
			+ "<at:codiceFiscale>RSSMRA85T10A562S</at:codiceFiscale></Attore>"
			+ "<Attore ID='2' naturaGiuridica='PG'><at:denominazione>Alfa srl</at:denominazione><at:codiceFiscale>01234567897</at:codiceFiscale>"
			+ "<at:indirizzo><at:via>Via Roma</at:via><at:civico>1</at:civico><at:localita>Milano</at:localita></at:indirizzo></Attore>"
			+ "<Convenuto ID='3' naturaGiuridica='PF'><at:denominazione>Bianchi</at:denominazione><at:codiceFiscale>BNCGNI70B02F205T</at:codiceFiscale></Convenuto>"
			+ "<difensori><ta:Avvocato><at:cognome>Neri</at:cognome><at:nome>Anna</at:nome><at:codiceFiscale>NRENNA75C41H501A</at:codiceFiscale>"
			+ "<at:parteRappresentata ref='1'/><at:parteRappresentata ref='2'/></ta:Avvocato></difensori>"
			+ "<valoreCausa>1500.50</valoreCausa>"
			+ "<elezioneDomicilio><ta:indirizzoPec>anna.neri@pec.example</ta:indirizzoPec></elezioneDomicilio>"
			+ "</p:AttoIntroduttivo>";

	@BeforeEach
	void setUp() {
		AppSettings.interactiveMode = true;
		AppSettings.schemaVersion = AppSettings.currentCaseType;
	}

	@AfterEach
	void tearDown() {
		AppSettings.interactiveMode = false;
	}

	static SchemaTreeNode find(SchemaTreeNode from, String localName) {
		if (localName.equals(from.localName))
			return from;
		for (int i = 0; i < from.getChildCount(); i++) {
			SchemaTreeNode n = find((SchemaTreeNode) from.getChildAt(i), localName);
			if (n != null)
				return n;
		}
		return null;
	}

	static SchemaTreeModel loadedIntro() {
		SchemaTreeModel model = WizardPanel.buildSchemaModel(INTRO, NS_INTRO, "AttoIntroduttivo");
		SchemaReader.loadSchemaString(model, INTRO_XML, false, true, new Vector());
		return model;
	}

	static String validate(String xsd, String xml) throws Exception {
		ParserErrorHandler peh = new ParserErrorHandler();
		XmlUtils.validateAgainst(xsd, xml, peh, peh);
		assertTrue(peh.valid);
		return xml;
	}

	@Test
	void listsTheActTypesOfASchemaInAFolderWithSpaces(@TempDir Path tmp) throws Exception {
		Path set = tmp.resolve("schemi con spazi");
		try (Stream<Path> files = Files.walk(Path.of(SET))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = set.resolve(Path.of(SET).relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		String xsd = set.resolve("Atti/AttoIntroduttivo.xsd").toString();
		XSOMParser parser = new XSOMParser();
		parser.setAnnotationParser(new DomAnnotationParserFactory());
		WizardPanel.parseSchema(parser, xsd);
		XSSchemaSet schemas = parser.getResult();
		Vector names = new Vector(), labels = new Vector(), namespaces = new Vector();
		new SchemaReader(xsd, NS_INTRO, schemas).collectElementNames(schemas.getSchema(NS_INTRO), names, labels, namespaces);
		assertEquals("[AttoIntroduttivo]", names.toString());
		assertEquals("[Atto introduttivo]", labels.toString());
		assertEquals(NS_INTRO, namespaces.get(0));
	}

	@Test
	void theModelHoldsRowTablesChoicesAndKeyReferences() {
		SchemaTreeModel model = WizardPanel.buildSchemaModel(INTRO, NS_INTRO, "AttoIntroduttivo");
		assertEquals(NS_AT, model.descriptionText);
		assertEquals(NS_TA, model.titleText);
		SchemaTreeNode root = (SchemaTreeNode) model.getRoot();
		SchemaTreeNode attore = find(root, "Attore");
		assertEquals(-1, attore.maxOccurs);
		// the path of each node is what the form rules read
		assertTrue(attore.targetName.endsWith("pt:AttoIntroduttivo/Attore"), attore.targetName);
		// the destination office sits where the office rules look for it (isUfficioPath)
		assertTrue(find(root, "destinazione").targetName.endsWith("/pt:AttoIntroduttivo/pt:destinazione"), find(root, "destinazione").targetName);
		assertEquals("Parte", attore.fixedValue);
		assertEquals(NodeKind.CHOICE, ((SchemaTreeNode) find(root, "elezioneDomicilio").getChildAt(0)).kind);
		assertEquals(ButtonKind.CURRENCY, find(root, "valoreCausa").info.kind);
		assertEquals(2, model.entries.size());
		XmlTypeRef ref = (XmlTypeRef) find(root, "parteRappresentata").allChildren.elementAt(0);
		assertEquals("ref", ref.refName);
		assertTrue(ref.constraintNames.contains("riferimentoParte"));
	}

	@Test
	void aPrefilledActIsWrittenBackAsValidDatiAtto() throws Exception {
		SchemaTreeModel model = loadedIntro();
		SchemaTreeNode attore = find((SchemaTreeNode) model.getRoot(), "Attore");
		assertEquals(2, attore.treeModels.size());
		assertEquals("Via Roma", find((SchemaTreeNode) ((SchemaTreeModel) attore.treeModels.get(1)).getRoot(), "via").info.value);

		String xml = validate(INTRO, XmlUtils.toXmlString(SchemaReader.toDocument(model, new Vector())));
		assertTrue(xml.contains("xmlns:at=\"" + NS_AT + "\""), xml);
		assertTrue(xml.contains("<at:parteRappresentata ref=\"2\"/>"), xml);
		assertTrue(xml.contains("<pt:indirizzoPec>anna.neri@pec.example</pt:indirizzoPec>"), xml);
		assertEquals(2, xml.split("<Attore ").length - 1);
	}

	@Test
	void nilElementsAndAttachmentIdsAreWritten() throws Exception {
		String data = "<p:Memoria xmlns:p='" + NS_MEMORIA + "' xmlns:ta='" + NS_TA + "'>"
				+ "<numeroRuolo>1234</numeroRuolo><anno>2025</anno>"
				+ "<dataUdienza xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:nil='true'/><oggetto>Memoria istruttoria</oggetto>"
				+ "<allegati><ta:allegato id='ID0000000000000000001'/><ta:allegato id='ID0000000000000000002'/></allegati></p:Memoria>";
		SchemaTreeModel model = WizardPanel.buildSchemaModel(MEMORIA, NS_MEMORIA, "Memoria");
		SchemaReader.loadSchemaString(model, data, false, true, new Vector());
		Vector ids = new Vector();
		String xml = validate(MEMORIA, XmlUtils.toXmlString(SchemaReader.toDocument(model, ids)));
		assertEquals("[ID0000000000000000001, ID0000000000000000002]", ids.toString());
		assertTrue(xml.contains("<dataUdienza xsi:nil=\"true\"/>"), xml);
		assertTrue(xml.contains("<pt:allegato id=\"ID0000000000000000002\"/>"), xml);
	}

	@Test
	void aPartyALawyerRepresentsCannotBeDeleted() {
		SchemaTreeModel model = loadedIntro();
		SchemaTreeNode root = (SchemaTreeNode) model.getRoot();
		SchemaTreeNode attore = find(root, "Attore");
		String[] err = new String[1];
		assertFalse(SchemaReader.checkDeletable(SchemaReader.modelOf(attore), (SchemaTreeModel) attore.treeModels.get(0), err));
		assertNotNull(err[0]);
		SchemaTreeNode convenuto = find(root, "Convenuto");
		assertTrue(SchemaReader.checkDeletable(SchemaReader.modelOf(convenuto), (SchemaTreeModel) convenuto.treeModels.get(0), new String[1]));
	}

	@Test
	void aRowCopyKeepsItsValues() {
		SchemaTreeModel model = loadedIntro();
		SchemaTreeNode attore = find((SchemaTreeNode) model.getRoot(), "Attore");
		SchemaTreeModel row = (SchemaTreeModel) attore.treeModels.get(0);
		// the row wizard works on a copy of the row and puts a copy of its result back
		SchemaTreeModel edited = SchemaReader.cloneModelFromRoot(SchemaReader.wrapTree((SchemaTreeNode) row.getRoot()));
		assertEquals("Rossi", find((SchemaTreeNode) edited.getRoot(), "denominazione").info.value);
		assertNotSame(row.getRoot(), edited.getRoot());
	}
}
