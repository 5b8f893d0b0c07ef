package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The act schemas read into the form model (SchemaReader) and prefilled from XML (the form the user sees
 * prefilled: ActFormTest.openPrefilled).
 */
class SchemaReaderTest {

	static final String SET = "src/main/dist/Schema20210426/";
	static final String INTRO = SET + "Atti/AttoIntroduttivo.xsd";
	static final String MEMORIA = SET + "Atti/Memoria.xsd";
	static final String NS_INTRO = "http://schemi.processotelematico.giustizia.it/sicid/atti/introduttivi/v1";
	static final String NS_MEMORIA = "http://schemi.processotelematico.giustizia.it/sicid/atti/memoria";
	static final String NS_AT = "http://schemi.processotelematico.giustizia.it/tipi/anagrafiche";
	static final String NS_TA = "http://schemi.processotelematico.giustizia.it/tipi/atti/v1";

	static final String INTRO_XML = "<AttoIntroduttivo xmlns='" + NS_INTRO + "' xmlns:at='" + NS_AT + "' xmlns:pt='" + NS_TA + "'>"
			+ "<pt:destinazione ufficio='0000000001'/><parti><pt:Partecipanti>"
			+ "<pt:Attore ID='1' naturaGiuridica='PF'><at:denominazione>Rossi</at:denominazione><at:nome>Mario</at:nome>"
			+ "<at:codiceFiscale>RSSMRA85T10A562S</at:codiceFiscale></pt:Attore>"
			+ "<pt:Attore ID='2' naturaGiuridica='PG'><at:denominazione>Alfa srl</at:denominazione><at:codiceFiscale>01234567897</at:codiceFiscale>"
			+ "<at:indirizzo><at:via>Via Roma</at:via><at:civico>1</at:civico><at:localita>Milano</at:localita></at:indirizzo></pt:Attore>"
			+ "<pt:Convenuto ID='3' naturaGiuridica='PF'><at:denominazione>Bianchi</at:denominazione><at:codiceFiscale>BNCGNI70B02F205T</at:codiceFiscale></pt:Convenuto>"
			+ "</pt:Partecipanti></parti>"
			+ "<difensori><pt:Avvocato><at:cognome>Neri</at:cognome><at:nome>Anna</at:nome><at:codiceFiscale>NRENNA75C41H501A</at:codiceFiscale>"
			+ "<at:parteRappresentata ref='1'/><at:parteRappresentata ref='2'/></pt:Avvocato></difensori>"
			+ "<valoreCausa>1500.50</valoreCausa>"
			+ "<elezioneDomicilio><pt:indirizzoPec>anna.neri@pec.example</pt:indirizzoPec></elezioneDomicilio>"
			+ "</AttoIntroduttivo>";

	@BeforeEach
	void setUp() {
		AppSettings.interactiveMode = true;
		AppSettings.schemaVersion = AppSettings.configuredSchemaVersion;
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
}
