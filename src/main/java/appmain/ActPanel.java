/*
 * Swing panel where the user sets the sender, the envelope folder and its name, narrows the act
 * catalogue by rito, registro, ruolo, oggetto and grado, and picks one act. The constructor
 * adjusts the shared AppSettings registry tables, and getPanel then builds the controls. The
 * update methods and change handlers rebuild the combos, and fillAttiLists copies the matching
 * schemaTables rows into five parallel vectors that refreshAtti shows in attiList. loadLastAtto
 * and saveLastAtto restore and store the selections through ini files. collectAndValidate turns
 * the chosen act into a schema path, namespace and root element, sets many AppSettings flags, and
 * uses pristine to record whether an act is in progress.
 */
package appmain;

import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.parser.SchemaDocument;
import com.sun.xml.xsom.parser.XSOMParser;
import com.sun.xml.xsom.util.DomAnnotationParserFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import lombok.SneakyThrows;

import app.widgets.CodedComboBox;
import app.widgets.LimitedTextField;
import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;
import display.ProgressDialog;
import eswebgrafic.Settings;

public final class ActPanel extends ResizablePanel {

    /**
     * Font name and size used by newLabel, newComboBox, the atti list and the text fields. The
     * constructor lowers fontSize to 11 on non-Windows platforms before getPanel builds any
     * control, so every control is created with the same size.
     */
    private String fontName = AppSettings.defaultFontName;
    private int fontSize = AppSettings.fontSize;
    /**
     * Height in pixels of every label, combo and text row, and the side passed for the square icon
     * buttons. It is static, so all instances share it.
     */
    private static int rowHeight = 20;

    /**
     * height of the resizable section of the panel
     */
    private int panelHeight = 0;

    /**
     * path of directory containing schemas
     */
    String schemaDir = "";

    /**
     * act codes
     */
    private Vector codes = new Vector();

    /**
     * descriptions
     */
    private Vector descriptions = new Vector();

    /**
     * target namespaces
     */
    private Vector namespaces = new Vector();

    /**
     * element names
     */
    private Vector elementNames = new Vector();

    /**
     * file names (without extension)
     */
    private Vector schemaPaths = new Vector();

    /**
     * code matching ruoli entries
     */
    Vector ruoliCodes = new Vector();

    /**
     * code matching oggetti entries
     */
    Vector oggettiCodes = new Vector();

    /**
     * Suffix added to the procedure oggetto prefix '4' and passed to OggettoDialog as the last
     * selection. updateOggettoItems empties it before building its prefixes, so inside that method
     * the procedure prefix is just '4'.
     */
    String lastSelection = "";

    /**
     * table used to match ruoli codes (column 0) with materie codes (column 1)
     */
    private ArrayList materieTables = new ArrayList();

    /**
     * table for oggetti codes (column 0) and descriptions (column 1)
     */
    private ArrayList oggettiTables = new ArrayList();

    /**
     * tables whose ith entry is: 0) registry code; 1) matching ruoli codes;
     * 2) grado code; 3) description prefix; 4) code of entry in atti list;
     * 5) description; 6) {namespace}:element; 7) file name
     * (without extension).
     */
    private ArrayList schemaTables = new ArrayList();

    /**
     * true while no act is in progress
     */
    boolean pristine = true;

    /**
     * true when the last call to loadSchema loaded the acts of the schema
     */
    private boolean schemaLoaded = false;

    /**
     * this JPanel contains all the application's GUI controls
     */
    private ResizablePanel panel = null;

    private TaggedLabel registroLabel = null;
    /**
     * Rito selector with two items. In fillAttiLists, index 0 switches to the suffixed catalogue
     * families. loadLastAtto and resetForNewAtto select it by index, so the order of its two items
     * must not change.
     */
    private CodedComboBox tipoRitoCombo = null;
    /**
     * Registry selector built from AppSettings.registryComboTable in the same order. Everywhere in
     * the class a selected index i is read back as registryComboTable[i][0], so the combo and the
     * table must stay aligned.
     */
    CodedComboBox registroCombo = null;
    private TaggedLabel ruoloLabel = null;
    /**
     * Ruolo selector; item i is the label of ruoliCodes element i. updateRuoloItems rebuilds both
     * together, and every reader maps the selected index through ruoliCodes.
     */
    CodedComboBox ruoloCombo = null;
    /**
     * Oggetto selector; item i shows 'code - description' for oggettiCodes element i. getPanel
     * creates it hidden, and saveLastAtto and collectAndValidate read it only while it is visible.
     */
    CodedComboBox oggettoCombo = null;
    private SizedButton btOggetto = null;
    private TaggedLabel gradoLabel = null;
    /**
     * Grado selector whose items are AppSettings.instanceLabels. The upper-cased item text is
     * matched against column 2 of schemaTables and stored as last-grado.
     */
    private CodedComboBox gradoCombo = null;
    private TaggedLabel tipoParteLabel = null;
    private CodedComboBox tipoParteCombo = null;
    private TaggedLabel tipoAttoLabel = null;
    private CodedComboBox tipoAttoCombo = null;
    private TaggedLabel attiLabel = null;
    /**
     * List of acts. Row i of its DefaultListModel is built from descriptions[i] and
     * elementNames[i], so any insertion into the five act vectors must also insert a model row at
     * the same index, as loadLastAtto does.
     */
    JList attiList = null;
    /**
     * Search text for searchAtti. EnterKeyListener is attached to it, and the search button is
     * linked to it.
     */
    private LimitedTextField cercaField = null;
    SizedButton btCercaAtti = null;
    private TaggedLabel codFiscLabel = null;
    private TaggedLabel cartellaLabel = null;
    private TaggedLabel idBustaLabel = null;
    private SizedButton btImporta = null;
    private SizedButton btNuovo = null;
    private SizedButton btApri = null;
    private TaggedLabel schemaRootLabel = null;
    /**
     * Schema root path display. It is created only in gsawe mode and stays null otherwise, so
     * loadLastAtto and collectAndValidate read it only inside gsawe branches.
     */
    LimitedTextField schemaRootField = null;
    private SizedButton btSchemaRoot = null;
    /**
     * Debug-only reload button, created only in debug MODE_A outside relata mode. Every use checks
     * it for null first.
     */
    private SizedButton btReloadAtto = null;

    /**
     * function invoked after changing senderCombo
     */
    private ActionListener senderListener = new SenderListener(this);

    /**
     * function invoked after changing cartellaCombo
     */
    ActionListener cartellaListener = new CartellaListener(this);

    /**
     * function invoked after changing ruoloCombo
     */
    ActionListener ruoloListener = new RuoloChangeListener(this);

    /**
     * function invoked after changing oggettoCombo
     */
    private ActionListener oggettoListener = new OggettoChangeListener(this);

    /**
     * function invoked after changing gradoCombo
     */
    private ActionListener gradoListener = new GradoChangeListener(this);

    /**
     * function invoked when an element of attiList is selected
     */
    private ListSelectionListener attiSelectionListener
            = new SelectionListener(this);

    /**
     * Sender codes. refreshSenderItems and apriBusta add items and nothing in this class removes
     * them. In MODE_A, collectAndValidate copies the selected item to
     * AppSettings.envelopeSizeText.
     */
    public CodedComboBox senderCombo = null;
    /**
     * Folder naming choice. Indexes 0, 1 and 2 match tdLibera, tdAnno and tdAnnoData in
     * resetForNewAtto. apriBusta makes it editable and puts the opened envelope's folder name in
     * it.
     */
    public CodedComboBox cartellaCombo = null;
    /**
     * Envelope name. Its enabled state also tells whether a new envelope is being set up:
     * collectAndValidate builds the envelope path only while it is enabled, and apriBusta and
     * importaBusta disable it once an envelope is open.
     */
    public LimitedTextField idBustaField = null;

    /**
     * Prepares the registry tables, schema folder and lookup tables before building the controls.
     * Order matters: getPanel reads AppSettings.registryComboTable to fill registroCombo, and its
     * final reset selects the first registry row. Most steps write static AppSettings fields that
     * other panels also see. panelHeight is kept for the atti list layout; width is not read here.
     */
    public ActPanel(int panelHeight, int width) {

        this.panelHeight = panelHeight;

        // Non-Windows platforms get a fixed font size of 11. This runs before getPanel, so every
        // control is built with it.
        if (!AppSettings.isWindows) {
            fontSize = 11;
        }

        // Runs before the filtering below, which reads AppSettings.registryTable and may replace
        // it.
        AppSettings.initTables();

        // MODE_C always lists all acts. The flag is forced before it decides how the combo table
        // is built and how fillAttiLists treats acts coded '-'.
        if (AppSettings.launchMode == TabModes.MODE_C && !AppSettings.showAllActs) {
            AppSettings.showAllActs = true;
        }

        // Removes the CSSZ row by copying the other rows into a new array of the right length. The
        // array is replaced only when a CSSZ row was found. Example: rows CC, CSSZ and LAV become
        // CC and LAV, length 2.
        if (AppSettings.hideCssz) {
            boolean removeCsz = false;
            ArrayList tempCodes = new ArrayList();
            for (int i = 0; i < AppSettings.registryTable.length; i++) {
                if (AppSettings.registryTable[i][0].equals("CSSZ")) {
                    removeCsz = true;
                } else {
                    tempCodes.add(AppSettings.registryTable[i]);
                }
            }
            if (removeCsz) {
                AppSettings.registryTable
                        = new String[tempCodes.size()][2];
                for (int i = 0; i < tempCodes.size(); i++) {
                    AppSettings.registryTable[i]
                            = (String[]) tempCodes.get(i);
                }
            }
        }

        // Keeps only a CSSZ row when one exists. Without one, the registry list becomes empty and
        // showAllActs is forced on, so the combo ends up holding only the ALL_CSSZ row set just
        // below.
        if (AppSettings.showOnlyCssz) {
            boolean haveCsz = false;
            for (int i = 0; i < AppSettings.registryTable.length; i++) {
                if (AppSettings.registryTable[i][0].equals("CSSZ")) {
                    haveCsz = true;
                    break;
                }
            }
            if (haveCsz) {
                AppSettings.registryTable = new String[1][2];
                AppSettings.registryTable[0][0] = "CSSZ";
                AppSettings.registryTable[0][1] = "Cassazione";
            } else {
                AppSettings.showAllActs = true;
                AppSettings.registryTable = new String[0][2];
            }
            AppSettings.allElementsRegistryTable = new String[1][2];
            AppSettings.allElementsRegistryTable[0][0] = "ALL_CSSZ";
            AppSettings.allElementsRegistryTable[0][1]
                    = "Cassazione (tutti gli elementi)";
        }

        // Same removal as for CSSZ but for UNEP, except that the table is rebuilt even when no
        // UNEP row exists. The copied rows keep their order.
        if (AppSettings.hideUnep) {
            ArrayList tempSections = new ArrayList();
            for (int i = 0; i < AppSettings.registryTable.length; i++) {
                if (!AppSettings.registryTable[i][0].equals("UNEP")) {
                    tempSections.add(AppSettings.registryTable[i]);
                }
            }
            AppSettings.registryTable = new String[tempSections.size()][2];
            for (int i = 0; i < tempSections.size(); i++) {
                AppSettings.registryTable[i]
                        = (String[]) tempSections.get(i);
            }
        }

        // Replaces both tables with single UNEP rows. It runs after the CSSZ branch, so when both
        // only-flags are set the UNEP tables are the ones that remain.
        if (AppSettings.showOnlyUnep) {
            AppSettings.registryTable = new String[1][2];
            AppSettings.registryTable[0][0] = "UNEP";
            AppSettings.registryTable[0][1] = "Atti UNEP";
            AppSettings.allElementsRegistryTable = new String[1][2];
            AppSettings.allElementsRegistryTable[0][0] = "ALL_UNEP";
            AppSettings.allElementsRegistryTable[0][1]
                    = "UNEP (tutti gli elementi)";
        }

        /**
         * section codes followed by the "all elements" codes
         */
        if (AppSettings.showAllActs) {
            // With showAllActs the combo table is registryTable followed by
            // allElementsRegistryTable. Example: 3 registry rows and 2 all-elements rows give 5
            // rows, the all-elements ones at indexes 3 and 4. arraycopy copies the row references,
            // not the inner arrays.
            int length = AppSettings.registryTable.length
                    + AppSettings.allElementsRegistryTable.length;
            AppSettings.registryComboTable = new String[length][2];
            System.arraycopy(AppSettings.registryTable, 0,
                    AppSettings.registryComboTable, 0, AppSettings.registryTable.length);
            System.arraycopy(AppSettings.allElementsRegistryTable, 0,
                    AppSettings.registryComboTable, AppSettings.registryTable.length,
                    AppSettings.allElementsRegistryTable.length);
        } else {
            // Without showAllActs the combo table is the very same array object as registryTable.
            AppSettings.registryComboTable = AppSettings.registryTable;
        }

        // Runs after the registry tables are final and before any schema folder is resolved below.
        AppSettings.initSchemaPaths();

        // For a launch from the fromJws path, the schema set of the current version is unpacked
        // from a classpath zip named after that version, but only when its folder is missing. A
        // missing resource is reported; any exception is logged and shown, and construction goes
        // on.
        if (SlpctLauncher.fromJws) {
            String schemaDir = AppSettings.resolveSchemaDir(AppSettings.schemaVersion);
            if (!AppSettings.directoryExists(schemaDir)) {
                try {
                    String zipName = AppSettings.schemaVersion + ".zip";
                    InputStream stream = AppSettings.openClasspathStream(zipName);
                    if (stream != null) {
                        SlpctLauncher.unzipInputStream(stream,
                                AppSettings.schemaSetsDir, null, null);
                    } else {
                        AppSettings.showMessageDefault(
                                "Impossibile trovare la risorsa '"
                                + zipName + "'",
                                JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Throwable ex) {
                    AppSettings.logAndShowException(ex);
                }
            }
        }

        /**
         * schema folder
         */
        schemaDir = AppSettings.resolveSchemaDir(AppSettings.schemaVersion)
                + "Atti" + File.separatorChar;
        // Every act schema is looked up under this Atti folder. In interactive mode a missing
        // folder is reported, but construction continues.
        if (AppSettings.interactiveMode && !AppSettings.directoryExists(schemaDir)) {
            AppSettings.showMessageDefault(
                    "Impossibile trovare il percorso " + schemaDir,
                    JOptionPane.ERROR_MESSAGE);
        }

        // Loads the two lookup tables as lists of columns. updateOggettoItems reads materieTables
        // column 0 as ruolo and column 1 as materia, and oggettiTables column 0 as code and column
        // 1 as description.
        AppSettings.loadResourceTable("materie.tbl",
                new String[]{"RUOLO", "MATERIA", "DESCRIZIONE"},
                materieTables);
        AppSettings.loadResourceTable("oggetti.tbl",
                new String[]{"CODOGGETTO", "DESCOGGETTO"},
                oggettiTables);

        // The act catalogue is loaded only in interactive mode. Otherwise schemaTables stays empty
        // and fillAttiLists returns no acts, except for the fixed entries of invoice and relata
        // modes.
        if (AppSettings.interactiveMode) {
            AppSettings.loadAttiList(schemaTables);
        }

        AppSettings.loadCustomWizardTable();

        // getPanel builds every control here, so the combo fields are set from this point on
        // unless getPanel caught an exception while building.
        setLayout(new BorderLayout());
        add(getPanel(), BorderLayout.CENTER);

        // In web mode a labelled panel created by Settings.createWebPanel is placed above the main
        // panel.
        if (Settings.webMode) {
            TaggedLabel authLabel;
            ResizablePanel authPanel = Settings.createWebPanel(authLabel = new TaggedLabel());
            authLabel.setText("Redattore web");
            add(authPanel, BorderLayout.NORTH);
        }

        // Size changes are handled by ScrollResizeListener, and the panel waits for its first
        // size. Scaling above 100 percent is then applied to the whole control panel.
        sizeCallback = new ScrollResizeListener(this);
        waitForFirstSize();
        if (AppSettings.scalePercent > 100) {
            AppSettings.scaleComponent(getPanel(), AppSettings.scalePercent);
        }
    }

    /**
     * returns the index of an entry of schemaTables given its code
     *
     * @param code an entry of schemaTables[4] or null
     * @return the index of code in the list, or -1 if not found
     */
    private int indexOfCode(String code) {
        // Scans column 4 (act code) for as many rows as column 0 has, so all columns are expected
        // to have the same length. schemaTables must already hold its columns. A null code never
        // matches, because String.equals(null) is false, so it returns -1.
        for (int i = 0; i < ((ArrayList) schemaTables.get(0)).size(); i++) {
            String s = (String) ((ArrayList) schemaTables.get(4)).get(i);
            if (s.equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * builds the information related with the sicidComplementarySchema or siecicComplementarySchema
     * variable
     *
     * @param schemaInfo the previous information, or null
     * @param code the code, as an entry of schemaTables[4]
     */
    private SchemaInfo buildSchemaInfo(SchemaInfo schemaInfo,
            String code) {
        int codeIndex;
        // A code absent from the catalogue returns null and leaves the given object untouched.
        // setupComplementaryDeposits stores that null and disables complementary deposits.
        if ((codeIndex = indexOfCode(code)) < 0) {
            return null;
        }

        String value = (String) ((ArrayList) schemaTables.get(6)).get(codeIndex);
        // Column 6 holds '{namespace}:element'. Splitting on '}:' and dropping the leading '{'
        // separates the two parts. Example: '{ns}:Deposito' gives namespace 'ns' and element
        // 'Deposito'. The value must contain the '}:' separator.
        String[] slices = value.split("}\\:");
        String namespace = slices[0];
        if (namespace.startsWith("{")) {
            namespace = namespace.substring(1, namespace.length());
        }
        String element = slices[1];

        String fileName =
                (String) ((ArrayList) schemaTables.get(7)).get(codeIndex);
        // Column 7 stores paths with backslashes. They are turned into the platform separator and
        // joined as schemaDir + name + '.xsd'. Example: 'a\b' on a slash platform becomes
        // schemaDir + 'a/b.xsd'.
        if (fileName != null) {
            fileName = fileName.replace('\\', File.separatorChar);
        }
        // An existing SchemaInfo is reused, so the shared AppSettings object passed in is updated
        // in place rather than replaced.
        if (schemaInfo == null) {
            schemaInfo = new SchemaInfo();
        }
        schemaInfo.namespace = namespace;
        schemaInfo.element = element;
        schemaInfo.file = schemaDir + fileName + ".xsd";
        return schemaInfo;
    }

    /**
     * sets up the information for the depositi complementari; asks whether
     * to proceed when it is not available
     *
     * @return false if the user decided not to proceed
     */
    private boolean setupComplementaryDeposits(boolean debugFlag,
                String attoCode, String schemaFile) {
        // Sets AppSettings.complementaryDepositsEnabled from the act-kind flags that
        // collectAndValidate sets just before the call. The first matching kind wins, in the order
        // cassazione, unep, sigp, siecic, sicid. Cassazione and unep return true at once and never
        // reach the warning below. Cassazione is enabled unless cassazioneSchemaGeneration is
        // Config.NONE.
        if (AppSettings.cassazioneAct) {
            if (AppSettings.cassazioneSchemaGeneration != Config.NONE) {
                AppSettings.complementaryDepositsEnabled = true;
            } else {
                AppSettings.complementaryDepositsEnabled = false;
            }
            return true;
        }

        if (AppSettings.unepAct) {
            AppSettings.complementaryDepositsEnabled = false;
            return true;
        }

        // For sigp, attoCode is not used and schemaFile is the Sistema-pubbl-sigp.xsd path beside
        // the act schema. Its target namespace, with root DepositoComplementare, fills the shared
        // sigpComplementarySchema. An unreadable schema gives null and disables the feature.
        if (AppSettings.sigpAct) {
            String targetNamespace = readTargetNamespace(schemaFile);
            if ((targetNamespace != null) && (targetNamespace.length() > 0)) {
                if (AppSettings.sigpComplementarySchema == null) {
                    AppSettings.sigpComplementarySchema = new SchemaInfo();
                }
                AppSettings.sigpComplementarySchema.namespace = targetNamespace;
                AppSettings.sigpComplementarySchema.element = "DepositoComplementare";
                AppSettings.sigpComplementarySchema.file = schemaFile;
                AppSettings.complementaryDepositsEnabled = true;
            } else {
                AppSettings.complementaryDepositsEnabled = false;
            }
        } else if (AppSettings.siecicAct) {
            // For siecic and sicid, attoCode is a catalogue code. buildSchemaInfo fills the shared
            // SchemaInfo from that row; a missing code sets the field to null and disables the
            // feature.
            AppSettings.siecicComplementarySchema = buildSchemaInfo(AppSettings.siecicComplementarySchema, attoCode);
            if (AppSettings.siecicComplementarySchema != null) {
                AppSettings.complementaryDepositsEnabled = true;
            } else {
                AppSettings.complementaryDepositsEnabled = false;
            }
        } else if (AppSettings.sicidAct) {
            AppSettings.sicidComplementarySchema = buildSchemaInfo(AppSettings.sicidComplementarySchema, attoCode);
            if (AppSettings.sicidComplementarySchema != null) {
                AppSettings.complementaryDepositsEnabled = true;
            } else {
                AppSettings.complementaryDepositsEnabled = false;
            }
        }

        // With the feature disabled, no debugFlag (collectAndValidate passes its faultFlag), and a
        // schema version at or after a fixed version string (compared as text), every attachment
        // marked complementary is unmarked and the user is asked to confirm. When no kind flag
        // matched, the flag keeps the false value collectAndValidate set.
        if (!AppSettings.complementaryDepositsEnabled && !debugFlag
                && AppSettings.schemaVersion.compareTo("Schema20170515") >= 0) {
            if (AppSettings.attachments != null && AppSettings.attachments.size() > 0) {
                for (int i = 0; i < AppSettings.attachments.size(); i++) {
                    ActData act = (ActData) AppSettings.attachments.elementAt(i);
                    if (act.complementary) {
                        act.complementary = false;
                    }
                }
            }
            String warning = "ATTENZIONE\n"
                    + "Impossibile trovare le informazioni per i depositi "
                    + "complementari:\r\ndepositi complementari non attivati.\r\n\r\n"
                    + "Per attivare la gestione dei depositi complementari "
                    + "provare ad eseguire File - Aggiorna elenco atti\r\n"
                    + "e poi chiudere e riaprire il programma.\r\n"
                    + "Proseguire comunque?";
            // Any answer other than Yes makes collectAndValidate return false and stop.
            if (AppSettings.askOption(this, warning,
                    JOptionPane.ERROR_MESSAGE) != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        return true;
    }

    /**
     * reloads the state of the main window from DatiAtto.ini,
     * or from slpct.ini when no envelope is open
     *
     * @return false if the user decided not to proceed or loading failed.
     */
    @SneakyThrows
    public final boolean loadLastAtto() {
        // Restores the selections of the main window. @SneakyThrows lets the checked exceptions
        // thrown below escape undeclared, so the callers apriBusta and importaBusta catch
        // Exception. Returns false when the saved schema version is unsupported or the saved act
        // cannot be found.
        String propertyFile = "";
        boolean bustaFlag = false;

        // bustaFlag is true only when the open envelope folder already has DatiAtto.ini. Otherwise
        // the global ini from getSlpctIniPath is read, and several envelope-only steps below are
        // skipped.
        if (AppSettings.currentEnvelopeDir != null) {
            if (AppSettings.currentEnvelopeDir.length() > 0) {
                propertyFile = AppSettings.currentEnvelopeDir + "DatiAtto.ini";
                if (AppSettings.fileExists(propertyFile)) {
                    bustaFlag = true;
                } else {
                    propertyFile = "";
                }
            }
        }
        if ((propertyFile == null) || (propertyFile.length() <= 0)) {
            propertyFile = AppSettings.getSlpctIniPath();
        }

        Properties p = AppSettings.loadProperties(propertyFile);

        // In MODE_C a sender saved in the envelope always replaces envelopeSizeText, while the
        // global value only fills it when empty. In MODE_A, below, any non-empty saved value
        // replaces it.
        if (AppSettings.launchMode == TabModes.MODE_C) {
            if (bustaFlag) {
                String propertyValue = p.getProperty("last-codfisc-sender");
                if ((propertyValue != null) && (propertyValue.length() > 0)) {
                    AppSettings.envelopeSizeText = propertyValue;
                }
            } else if ((AppSettings.envelopeSizeText == null)
                    || (AppSettings.envelopeSizeText.length() <= 0)) {
                String propertyValue = p.getProperty("last-codfisc-sender");
                if ((propertyValue != null) && (propertyValue.length() > 0)) {
                    AppSettings.envelopeSizeText = propertyValue;
                }
            }
        }

        if (AppSettings.launchMode == TabModes.MODE_A) {
            String propertyValue = p.getProperty("last-codfisc-sender");
            if ((propertyValue != null) && (propertyValue.length() > 0)) {
                AppSettings.envelopeSizeText = propertyValue;
            }
        } else {
            // Outside MODE_A the import button is hidden here; resetForNewAtto may show it again
            // later.
            getImportaButton().setVisible(false);
        }

        // Each value may be null when the file lacks the key; every use below checks for that.
        String lastRegistryCode = p.getProperty("last-registro-cod");
        String lastCaseType = p.getProperty("last-ruolo-cod");
        String lastCaseNumber = p.getProperty("last-oggetto-cod");
        String lastCaseInstance = p.getProperty("last-grado");
        String lastActCode = p.getProperty("last-atto-cod");
        String lastActRootNs = p.getProperty("last-atto-rootns");
        String lastActDes = p.getProperty("last-atto-des");

        // For an envelope the rito follows the saved root: a last-atto-rootns containing
        // 'cartabia' selects item 0, and anything else, including a missing value, selects item 1.
        // This happens before the registry is restored.
        if (bustaFlag) {
            boolean cartabiaFlag = false;
            if (lastActRootNs != null && lastActRootNs.contains("cartabia")) {
                cartabiaFlag = true;
            }

            if (cartabiaFlag) {
                tipoRitoCombo.setSelectedIndex(0);
            } else {
                tipoRitoCombo.setSelectedIndex(1);
            }
        }

        // Gsawe mode clears the catalogue keys, so the act can only be found by root namespace or
        // description. When the global ini is read, the remembered schema root file is parsed
        // again.
        if (AppSettings.gsaweMode) {
            lastRegistryCode = "";
            lastCaseType = "";
            lastCaseNumber = "";
            lastCaseInstance = "";
            lastActCode = "";

            /**
             * reloads the schema root file remembered in slpct.ini
             */
            if (propertyFile.equals(AppSettings.getSlpctIniPath())) {
                if (AppSettings.gsaweSchemaPath != null) {
                    if (AppSettings.gsaweSchemaPath.length() > 0) {
                        ProgressDialog progressDialog = AppSettings.createSimpleDialog(
                                "Elaborazione schema in corso ...");
                        try {
                            // schemaDir must be the schema root's folder, because loadSchema
                            // stores bare file names that collectAndValidate later joins to
                            // schemaDir. The field shows the path only if loading succeeded, and
                            // the dialog is always disposed.
                            schemaDir = AppSettings.getParentPath(AppSettings.gsaweSchemaPath)
                                    + File.separatorChar;
                            loadSchema(AppSettings.gsaweSchemaPath);
                            if (schemaLoaded) {
                                schemaRootField.setText(AppSettings.gsaweSchemaPath);
                            }
                        } finally {
                            AppSettings.disposeDialog(progressDialog);
                        }
                    }
                }
            }
        }

        // Outside MODE_B the tipo parte is reset and then taken from the file. In MODE_B it keeps
        // its value unless the file has one. tipoAttoCode is always reset first.
        if (AppSettings.launchMode != TabModes.MODE_B) {
            AppSettings.tipoParteCode = "";
        }
        AppSettings.tipoAttoCode = "";

        String reloadedCourtCode = p.getProperty("last-tipo-parte");
        if (reloadedCourtCode != null) {
            AppSettings.tipoParteCode = reloadedCourtCode;
        }
        String reloadedOfficeCode = p.getProperty("last-tipo-atto");
        if (reloadedOfficeCode != null) {
            AppSettings.tipoAttoCode = reloadedOfficeCode;
        }

        // The session first returns to the configured schema version; DatiAtto.ini may then switch
        // it. previousSchemaVersion lets the catalogue be reloaded once, below, and only when the
        // version actually changed.
        String previousSchemaVersion = AppSettings.schemaVersion;

        if (!AppSettings.schemaVersion.equals(AppSettings.configuredSchemaVersion)) {
            AppSettings.schemaVersion
                    = AppSettings.configuredSchemaVersion;
            schemaDir = AppSettings.resolveSchemaDir(
                    AppSettings.schemaVersion)
                    + "Atti" + File.separatorChar;
        }
        String loadedSchemaVersion = "";
        // An empty or missing VersioneSchema leaves the configured version in place. A version
        // that findSupportedSchemaVersion rejects aborts the load with false.
        String savedSchemaVersion = p.getProperty("VersioneSchema");
        if (savedSchemaVersion != null) {
            if (savedSchemaVersion.length() > 0) {
                String schemaVersion2
                        = AppSettings.findSupportedSchemaVersion(savedSchemaVersion);
                if (schemaVersion2 == null || schemaVersion2.length() <= 0) {
                    String warning = "Versione schema \""
                            + savedSchemaVersion + "\" non specificata o "
                            + "non valida:\r\nimpossibile riaprire la busta.";
                    // Versions compare as plain text; a saved version sorting after the configured
                    // one adds the hint that the envelope was made by a newer program.
                    if (savedSchemaVersion.compareTo(
                            AppSettings.configuredSchemaVersion) > 0) {
                        warning += ("\r\n\r\nProbabilmente"
                                + " la busta che si sta provando ad aprire "
                                + "è stata fatta con una versione più recente "
                                + "di SL pct:\r\nverificare dal menu File - "
                                + "Controllo presenza aggiornamenti per "
                                + "aggiornare anche questo computer");
                    }
                    AppSettings.showMessageDefault(warning, JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    loadedSchemaVersion = schemaVersion2;
                    if (!schemaVersion2.equals(AppSettings.configuredSchemaVersion)) {
                        // Atto.enc in the envelope means it was finished, and it keeps its own
                        // version without asking. Otherwise the user chooses, and 'No' keeps the
                        // configured version.
                        boolean yesFlag = false;

                        /**
                         * a terminated envelope keeps the schema version it was made with
                         */
                        if (AppSettings.fileExists(
                                AppSettings.currentEnvelopeDir + "Atto.enc")) {
                            yesFlag = true;
                        } else {
                            // The two notes are filled only when the saved version sorts before
                            // the configured one, recommending 'No' as the newer choice.
                            String optionNote = "";
                            String opt2 = "";
                            if (schemaVersion2.compareTo(
                                    AppSettings.configuredSchemaVersion) < 0) {
                                optionNote = "(consigliato) ";
                                opt2 = "(più aggiornata) ";
                            }
                            String schemaWarning = "ATTENZIONE\r\n"
                                    + "Busta non terminata con versione "
                                    + "schemi del file DatiAtto.xml selezionato "
                                    + "differente da quella corrente.\r\n"
                                    + "Utilizzare la versione degli schemi del "
                                    + "file DatiAtto.xml selezionato?\r\n"
                                    + "\r\n"
                                    + "Se si risponde 'No' " + optionNote
                                    + "sarà utilizzata la versione corrente "
                                    + opt2 + "degli schemi\r\n"
                                    + "ma è possibile che alcuni dati non "
                                    + "siano recuperati e sarà necessario "
                                    + "reinserirli.\r\n" + "\r\n";

                            int promptOption
                                    = AppSettings.askOptionNoCancel(this, schemaWarning,
                                            JOptionPane.ERROR_MESSAGE, 1);
                            if (promptOption == JOptionPane.YES_OPTION) {
                                yesFlag = true;
                            }
                        }
                        if (yesFlag) {
                            // The switch happens only when that version's schema folder exists;
                            // otherwise the user is told that schemaDir stayed as it was.
                            String xsdParentDir = AppSettings.resolveSchemaDir(
                                    schemaVersion2);
                            if (AppSettings.directoryExists(xsdParentDir)) {
                                AppSettings.schemaVersion
                                        = schemaVersion2;
                                schemaDir = xsdParentDir + "Atti"
                                        + File.separatorChar;
                            } else {
                                AppSettings.showMessageDefault(
                                        "Impossibile trovare il percorso "
                                        + xsdParentDir + ":\r\n"
                                        + "la cartella degli schemi è rimasta "
                                        + schemaDir,
                                        JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            }
        }

        // Reloads the catalogue only after a real version change, so that the act lookups below
        // search the right catalogue.
        if (!AppSettings.schemaVersion.equals(previousSchemaVersion)) {
            AppSettings.loadAttiList(schemaTables);
        }

        // The saved registry code is passed through mapLegacyCode before it is matched against the
        // combo table.
        String lastRegistryCode2 = AppSettings.mapLegacyCode(lastRegistryCode);

        // For MODE_B and the external launch sources, a missing registry is inferred. Outside an
        // envelope the saved registry is dropped. A six-character preset oggetto fills an empty
        // case number, and its first character becomes the ruolo. Example: preset '123456' gives
        // ruolo '1'.
        if (AppSettings.launchMode == TabModes.MODE_B
                || SlpctLauncher.pdaRt || SlpctLauncher.fromSlpw
                || SlpctLauncher.fromCassazioneNet || SlpctLauncher.fromGestioLex
                || SlpctLauncher.fromAlexPro) {
            if (!bustaFlag) {
                registroCombo.setSelectedIndex(-1);
                lastRegistryCode2 = "";
            }
            if (lastCaseType == null) {
                lastCaseType = "";
            }
            if (lastCaseNumber == null) {
                lastCaseNumber = "";
            }
            if (lastCaseNumber.length() == 0
                    && AppSettings.presetOggettoCode != null
                    && AppSettings.presetOggettoCode.length() == 6) {
                lastCaseNumber = AppSettings.presetOggettoCode;
            }
            if (lastCaseType.length() == 0 && lastCaseNumber.length() == 6) {
                lastCaseType = lastCaseNumber.substring(0, 1);
            }
            // Next, the launcher's praPwReg name is mapped to a registry code. For SIGP and the
            // two cassazione names the ruolo is cleared, matching updateRuoloItems, which hides
            // the ruolo combo for those registries.
            if (lastRegistryCode2.length() == 0) {
                if (SlpctLauncher.praPwReg != null) {
                    if (SlpctLauncher.praPwReg.length() > 0) {
                        if (SlpctLauncher.praPwReg.equals("SICC")) {
                            lastRegistryCode2 = "CC";
                        } else if (SlpctLauncher.praPwReg.equals("SIL")) {
                            lastRegistryCode2 = "LAV";
                        } else if (SlpctLauncher.praPwReg.equals("SIVG")) {
                            lastRegistryCode2 = "VG";
                        } else if (SlpctLauncher.praPwReg.equals("SIMIN")) {
                            lastRegistryCode2 = "MIN";
                        } else if (SlpctLauncher.praPwReg.equals("SIESM")) {
                            lastRegistryCode2 = "EC";
                        } else if (SlpctLauncher.praPwReg.equals("SIESIM")) {
                            lastRegistryCode2 = "EI";
                        } else if (SlpctLauncher.praPwReg.equals("SIFALL")) {
                            lastRegistryCode2 = "PRCONC";
                        } else if (SlpctLauncher.praPwReg.equals("SIGP")) {
                            lastRegistryCode2 = "SIGP";
                            lastCaseType = "";
                        } else if (SlpctLauncher.praPwReg.equals("SICSZC")
                                || SlpctLauncher.praPwReg.equals("SICSZP")) {
                            lastRegistryCode2 = "CSSZ";
                            lastCaseType = "";
                        } else if (SlpctLauncher.praPwReg.equals("SIUNEP")) {
                            lastRegistryCode2 = "UNEP";
                        } else if (SlpctLauncher.praPwReg.equals("SISGNZMIN")) {
                            lastRegistryCode2 = "SGNZMIN";
                        }
                    }
                }
            }
            // As a last resort the ruolo decides the registry, mirroring updateRuoloItems: 0, 1
            // and 3 give CC, 4 gives VG, 2 LAV, 5 EC and 6 EI. Example: ruolo '3' with no registry
            // selects CC.
            if (lastRegistryCode2.length() == 0) {
                if (lastCaseType != null) {
                    if (lastCaseType.length() > 0) {
                        if (lastCaseType.equals("0")
                                || lastCaseType.equals("1")
                                || lastCaseType.equals("3")) {
                            lastRegistryCode2 = "CC";
                        } else if (lastCaseType.equals("4")) {
                            lastRegistryCode2 = "VG";
                        } else if (lastCaseType.equals("2")) {
                            lastRegistryCode2 = "LAV";
                        } else if (lastCaseType.equals("5")) {
                            lastRegistryCode2 = "EC";
                        } else if (lastCaseType.equals("6")) {
                            lastRegistryCode2 = "EI";
                        }
                    }
                }
            }
        }
        // Selects the first combo row with this code; an absent code leaves the combo as it is.
        // The ruolo, oggetto and grado lookups below read ruoliCodes, oggettiCodes and the grado
        // items as they stand after this selection.
        if (lastRegistryCode2 != null) {
            if (lastRegistryCode2.length() > 0) {
                for (int i = 0; i < AppSettings.registryComboTable.length; i++) {
                    if (AppSettings.registryComboTable[i][0].equals(lastRegistryCode2)) {
                        registroCombo.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
        // For concordato registries the saved ruolo is converted with toRitoCode before it is
        // looked up.
        if (AppSettings.isConcordatoProcedure(lastRegistryCode2)) {
            lastCaseType = AppSettings.toRitoCode(lastCaseType);
        }
        // Each lookup selects the first entry equal to the saved code, and no match leaves the
        // selection unchanged. The grado is compared upper-cased because saveLastAtto stores it
        // that way.
        if (lastCaseType != null) {
            if (lastCaseType.length() > 0) {
                for (int i = 0; i < ruoliCodes.size(); i++) {
                    if (((String) ruoliCodes.elementAt(i)).equals(lastCaseType)) {
                        ruoloCombo.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
        if (lastCaseNumber != null) {
            if (lastCaseNumber.length() > 0) {
                for (int i = 0; i < oggettiCodes.size(); i++) {
                    if (((String) oggettiCodes.elementAt(i)).equals(lastCaseNumber)) {
                        oggettoCombo.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
        if (lastCaseInstance != null) {
            if (lastCaseInstance.length() > 0) {
                for (int i = 0; i < gradoCombo.getItemCount(); i++) {
                    if (((String) gradoCombo.getItemAt(i)).toUpperCase().equals(lastCaseInstance)) {
                        gradoCombo.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
        // For external launches outside relata mode, a generic act description is chosen by
        // registry family. It only takes effect when no code or root namespace was saved, since
        // those lookups come first. It is upper-cased because the stored descriptions are compared
        // upper-cased.
        if (SlpctLauncher.pdaRt || SlpctLauncher.fromSlpw || SlpctLauncher.fromCassazioneNet
                    || SlpctLauncher.fromGestioLex || SlpctLauncher.fromAlexPro) {
            if (!AppSettings.relataMode) {
                if (lastRegistryCode2 != null) {
                    if (lastRegistryCode2.length() > 0) {
                        if (AppSettings.isSicidRegistry(lastRegistryCode2)) {
                            lastActDes
                                    = "Atto generico / Istanza generica".toUpperCase();
                        } else if (lastRegistryCode2.equals("PRCONC")) {
                            lastActDes = ("Fase Discussione - "
                                    + "Deposito memorie - Atto generico").toUpperCase();
                        } else if (AppSettings.isExecutionCode(lastRegistryCode2)) {
                            lastActDes = "Fase Discussione - Atto generico".toUpperCase();
                        } else if (AppSettings.isSigpCode(lastRegistryCode2)) {
                            lastActDes = ("CorsoCausa - Istanza generica depositabile "
                                    + "dall'avvocato (V2)").toUpperCase();
                        }
                    }
                }
            }
        }

        // Reopening a complementary deposit takes the registry family from the namespace of
        // DatiAtto.xml's root. A root without a namespace leaves both flags false, and the SICID
        // code is chosen below.
        if (SlpctLauncher.depCompl) {
            AppSettings.sicidAct = false;
            AppSettings.siecicAct = false;

            Document doc = XmlUtils.parseFile(AppSettings.currentEnvelopeDir + "DatiAtto.xml");
            if (doc == null) {
                throw new Exception("Errore di parsing di DatiAtto.xml");
            }

            Element rootElement = doc.getDocumentElement();
            if (rootElement.getNamespaceURI() != null) {
                String namespaceURI = rootElement.getNamespaceURI();
                if (namespaceURI.startsWith(
                        "http://schemi.processotelematico.giustizia.it/siecic/sistema/pubblico/")) {
                    AppSettings.siecicAct = true;
                } else if (namespaceURI.startsWith(
                        "http://schemi.processotelematico.giustizia.it/sicid/sistema/pubblico/")) {
                    AppSettings.sicidAct = true;
                }

                if (!AppSettings.sicidAct && !AppSettings.siecicAct) {
                    throw new Exception("In riapertura di un deposito"
                            + " complementare sono gestiti solo i registri SICID e SIECIC");
                }
            }

            // The destination office comes from the first child element whose name ends with
            // ':destinazione'.
            Vector children = XmlUtils.childElements(rootElement);
            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    Element childElement = (Element) children.elementAt(i);
                    if (childElement.getNodeName().endsWith(":destinazione")) {
                        AppSettings.destinationOfficeCode = childElement.getAttribute("ufficio");
                        break;
                    }
                }
            }

            // The complementary act code replaces the saved one, so the catalogue lookup below
            // finds the complementary act.
            if (AppSettings.siecicAct) {
                lastActCode = "SIECICDEPCOMPL";
            } else {
                lastActCode = "SICIDDEPCOMPL";
            }
        }

        // The act lookup runs only when at least one of code, root namespace or description was
        // saved.
        if ((lastActCode != null && lastActCode.length() > 0)
                || (lastActRootNs != null && lastActRootNs.length() > 0)
                || (lastActDes != null && lastActDes.length() > 0)) {
            /**
             * the pignoramento act preceding DL 132/2014 is restored in the list
             */
            if (AppSettings.schemaVersion.equals("Schema20150316"))
            {
                // Only for one fixed schema version: an ISCRUOPIGN code missing from the list is
                // put back at index 1 of all five vectors and the model, with fixed values. The
                // list needs at least one row already. The selection listener is detached so the
                // insert does not reach it.
                if (lastActCode != null) {
                    if (lastActCode.equals("ISCRUOPIGN")) {
                        int existingIndex = -1;
                        for (int i = 0; i < codes.size(); i++) {
                            String s = (String) codes.elementAt(i);
                            if (s.toUpperCase().equals(lastActCode)) {
                                existingIndex = i;
                                break;
                            }
                        }
                        if (existingIndex < 0) {
                            String code = lastActCode;
                            codes.insertElementAt(code, 1);

                            String description = "Fase Introduttiva - Atto di pignoramento - precedente al DL 132/2014";
                            descriptions.insertElementAt(description, 1);

                            String namespace = "http://schemi.processotelematico.giustizia.it/siecic/esecuzioni/introduttivi/v2";
                            namespaces.insertElementAt(namespace, 1);

                            String element = "IscrizioneRuoloPignoramento";
                            elementNames.insertElementAt(element, 1);

                            String fileName = "siecic_v2\\Introduttivi-siecic-esecuzioni";
                            schemaPaths.insertElementAt(fileName, 1);

                            attiList.removeListSelectionListener(attiSelectionListener);
                            DefaultListModel model = (DefaultListModel) attiList.getModel();

                            model.insertElementAt(descriptions.elementAt(1).toString() + " - (" + elementNames.elementAt(1).toString() + ")", 1);

                            attiList.addListSelectionListener(attiSelectionListener);
                        }
                    }
                }
            }
            /**
             * the act is looked up by code, else by root element, else by description
             */
            int selectedIndex = -1;
            // Keys are tried in order: code, then root namespace, then description. The code match
            // upper-cases the list entry but not the saved code; saveLastAtto writes codes
            // upper-cased.
            if (lastActCode != null && lastActCode.length() > 0) {
                for (int i = 0; i < codes.size(); i++) {
                    String s = (String) codes.elementAt(i);
                    if (s.toUpperCase().equals(lastActCode)) {
                        selectedIndex = i;
                        break;
                    }
                }
            } else if (lastActRootNs != null && lastActRootNs.length() > 0) {
                // Rebuilds '{namespace}:element' for each row, the same form saveLastAtto writes
                // to last-atto-rootns.
                for (int i = 0; i < elementNames.size(); i++) {
                    String rootNs = "{" + namespaces.elementAt(i).toString()
                            + "}:" + elementNames.elementAt(i).toString();
                    if (rootNs.equals(lastActRootNs)) {
                        selectedIndex = i;
                        break;
                    }
                }
            } else if (lastActDes != null && lastActDes.length() > 0) {
                // Descriptions compare upper-cased, like the values saveLastAtto stores.
                for (int i = 0; i < descriptions.size(); i++) {
                    String s = (String) descriptions.elementAt(i);
                    if (s.toUpperCase().equals(lastActDes)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }

            // When not found and the list is filtered, the act's registry is taken from the
            // catalogue. For registries that have a grado, that registry is selected and the code
            // search is repeated over the list as it stands after the selection. Registries
            // without grado are skipped.
            if (selectedIndex < 0) {
                if (!AppSettings.showAllActs) {
                    /**
                     * the act may belong to another registry: select it and search again
                     */
                    if (lastActCode != null) {
                        if (lastActCode.length() > 0) {
                            int ruoloIndex = indexOfCode(lastActCode);
                            if (ruoloIndex >= 0) {
                                String sectionCode = ((String) ((ArrayList) schemaTables.get(0)).get(ruoloIndex)).toUpperCase();
                                boolean isDiscussion
                                        = AppSettings.isRegistryWithoutGrado(sectionCode);
                                if (!isDiscussion) {
                                    for (int i = 0; i < AppSettings.registryComboTable.length; i++) {
                                        if (AppSettings.registryComboTable[i][0].equals(sectionCode)) {
                                            lastRegistryCode2 = sectionCode;
                                            registroCombo.setSelectedIndex(i);
                                            break;
                                        }
                                    }
                                    for (int i = 0; i < codes.size(); i++) {
                                        String s = (String) codes.elementAt(i);
                                        if (s.toUpperCase().equals(lastActCode)) {
                                            selectedIndex = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Still not found: for a finished envelope (Atto.enc present) or an evoluzioni launch,
            // the act's catalogue row is inserted at index 0 of all five vectors and the model,
            // and then selected. This way an act absent from the filtered list can still be
            // reopened. A null code gives -1 from indexOfCode, so nothing is inserted.
            if (selectedIndex < 0) {
                int ruoloIndex = -1;
                if (((AppSettings.currentEnvelopeDir != null) && (AppSettings.currentEnvelopeDir.length() > 0)
                        && AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")) || SlpctLauncher.fromEvoluzioni
                        ) {
                    ruoloIndex = indexOfCode(lastActCode);
                }
                if (ruoloIndex >= 0) {
                    /**
                     * the act is inserted at the top of the list
                     */
                    codes.insertElementAt(lastActCode, 0);
                    lastActDes = (String) ((ArrayList) schemaTables.get(5)).get(ruoloIndex);
                    descriptions.insertElementAt(lastActDes, 0);
                    String rootNamespace = (String) ((ArrayList) schemaTables.get(6)).get(ruoloIndex);
                    String[] slices = rootNamespace.split("}\\:");
                    String namespace = slices[0];
                    if (namespace.startsWith("{")) {
                        namespace = namespace.substring(1, namespace.length());
                    }
                    String element = slices[1];
                    namespaces.insertElementAt(namespace, 0);
                    elementNames.insertElementAt(element, 0);
                    schemaPaths.insertElementAt((String) ((ArrayList) schemaTables.get(7)).get(ruoloIndex), 0);
                    attiList.removeListSelectionListener(attiSelectionListener);
                    DefaultListModel model = (DefaultListModel) attiList.getModel();
                    model.insertElementAt(descriptions.elementAt(0).toString()
                            + " - (" + elementNames.elementAt(0).toString() + ")", 0);
                    attiList.addListSelectionListener(attiSelectionListener);
                    selectedIndex = 0;
                }
            }

            // The message names the key that was searched, prefixed with the registry when one is
            // known. It is logged at WARNING and shown, and the load returns false.
            if (selectedIndex < 0) {
                String problemDescription = null;

                if (lastActCode != null && lastActCode.length() > 0) {
                    problemDescription = "Atto con codice \""
                            + lastActCode + "\" non ritrovato";
                } else {
                    if (lastActRootNs != null && lastActRootNs.length() > 0) {
                        problemDescription = "Atto relativo all'elemento\r\n\""
                                + lastActRootNs + "\"\r\nnon ritrovato.";
                    } else if (lastActDes != null && lastActDes.length() > 0) {
                        problemDescription = "Atto con nome \""
                                + lastActDes + "\" non ritrovato.";
                    }
                    if (!AppSettings.showAllActs) {
                        problemDescription += "\r\n\r\n"
                                + "Contattare Delta Informatica.";
                    }
                }

                if (problemDescription != null) {
                    if (lastRegistryCode2 != null) {
                        if (lastRegistryCode2.length() > 0) {
                            problemDescription = "Registro \""
                                    + lastRegistryCode2
                                    + "\":\r\n" + problemDescription;
                        }
                    }
                    AppSettings.logger.log(Level.WARNING, "{0}\r\n", problemDescription);
                    AppSettings.showMessageDefault(problemDescription, JOptionPane.ERROR_MESSAGE);
                }

                return false;
            }

            // Selecting the row reaches attiSelectionListener. In MODE_C the description also
            // becomes AppSettings.actDescription.
            attiList.setSelectedIndex(selectedIndex);
            attiList.scrollRectToVisible(attiList.getCellBounds(selectedIndex, selectedIndex));

            if (AppSettings.launchMode == TabModes.MODE_C) {
                AppSettings.actDescription = descriptions.elementAt(selectedIndex).toString();
            }
        }

        // The codes map to fixed combo indexes: A, C, T give 0, 1, 2 for tipo parte, and R, C, A
        // give 0, 1, 2 for tipo atto. Any other value, including the empty reset value, clears the
        // combo with -1. collectAndValidate applies the reverse mapping.
        int intCode = -1;
        if (AppSettings.tipoParteCode.equals("A")) {
            intCode = 0;
        } else if (AppSettings.tipoParteCode.equals("C")) {
            intCode = 1;
        } else if (AppSettings.tipoParteCode.equals("T")) {
            intCode = 2;
        }
        tipoParteCombo.setSelectedIndex(intCode);
        intCode = -1;
        if (AppSettings.tipoAttoCode.equals("R")) {
            intCode = 0;
        } else if (AppSettings.tipoAttoCode.equals("C")) {
            intCode = 1;
        } else if (AppSettings.tipoAttoCode.equals("A")) {
            intCode = 2;
        }
        tipoAttoCombo.setSelectedIndex(intCode);

        // The office is taken from the file only for an envelope; otherwise the current office is
        // kept.
        if (bustaFlag) {
            String officeCode = p.getProperty("last-uff-cod");
            if (officeCode != null) {
                AppSettings.destinationOfficeCode = officeCode;
            }
            String officeDescription = p.getProperty("last-uff-des");
            if (officeDescription != null) {
                AppSettings.destinationOfficeName = officeDescription;
            }
        }

        // loadedSchemaVersion is empty when the file had no supported VersioneSchema.
        AppSettings.loadBusta(loadedSchemaVersion);

        // External launches: pdaRt takes the envelope name from the launcher, and a new envelope
        // with a known registry takes the rito from cartaBia (SECOND selects item 0, THIRD item 1,
        // other values leave it).
        if (AppSettings.launchMode == TabModes.MODE_B
                || SlpctLauncher.pdaRt || SlpctLauncher.fromSlpw
                || SlpctLauncher.fromCassazioneNet || SlpctLauncher.fromGestioLex
                || SlpctLauncher.fromAlexPro) {
            if (SlpctLauncher.pdaRt) {
                if (SlpctLauncher.nomeBusta != null) {
                    if (SlpctLauncher.nomeBusta.length() > 0) {
                        idBustaField.setText(SlpctLauncher.nomeBusta);
                    }
                }
            }

            if (!bustaFlag) {
                if (lastRegistryCode2 != null) {
                    if (lastRegistryCode2.length() > 0) {
                        switch (SlpctLauncher.cartaBia) {
                            case Mode.SECOND:
                                tipoRitoCombo.setSelectedIndex(0);
                                break;
                            case Mode.THIRD:
                                tipoRitoCombo.setSelectedIndex(1);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // With no saved ruolo and more than one choice, the ruolo is cleared so the user must
            // pick it, and the act list is rebuilt for the registry alone. collectAndValidate
            // rejects an empty ruolo while the combo is visible.
            if (lastCaseType == null || lastCaseType.length() <= 0) {
                if (ruoliCodes.size() > 1) {
                    ruoloCombo.setSelectedIndex(-1);

                    try {
                        fillAttiLists(codes, descriptions, namespaces,
                                elementNames, schemaPaths);
                        refreshAtti();
                    } catch (Throwable ex) {
                        AppSettings.logAndShowException(ex);
                    }
                }
            }
        }

        // A new envelope from an external launch hides Nuovo and the reload button, and Apri too
        // except for fromSlpw and pdaRt. The launcher's office, or an empty one, replaces the
        // saved office.
        if ((SlpctLauncher.pdaRt && !bustaFlag)
                || (SlpctLauncher.fromSlpw && !bustaFlag)
                || (SlpctLauncher.fromCassazioneNet && !bustaFlag)
                || (SlpctLauncher.fromGestioLex && !bustaFlag)
                || (SlpctLauncher.fromAlexPro && !bustaFlag)) {
            getNuovoButton().setVisible(false);
            if (!SlpctLauncher.fromSlpw && !SlpctLauncher.pdaRt) {
                getApriButton().setVisible(false);
            }
            if (btReloadAtto != null) {
                btReloadAtto.setVisible(false);
            }

            if (SlpctLauncher.ufficioCode != null && SlpctLauncher.ufficioCode.length() > 0) {
                AppSettings.destinationOfficeCode = SlpctLauncher.ufficioCode;
            } else {
                AppSettings.destinationOfficeCode = "";
            }
            // setCode selects the matching item. If none matches, the user is asked to enter that
            // professional, who is saved to Avvocati.dat and then added to the combo by
            // refreshSenderItems. The combo is locked only when the first match succeeds.
            if (SlpctLauncher.senderTaxCode != null && SlpctLauncher.senderTaxCode.length() > 0) {
                AppSettings.envelopeSizeText = "";
                senderCombo.setSelectedIndex(-1);
                senderCombo.setCode(SlpctLauncher.senderTaxCode);

                if (senderCombo.getSelectedItem() != null) {
                    AppSettings.envelopeSizeText = SlpctLauncher.senderTaxCode;
                    senderCombo.setEnabled(false);
                } else {
                    AppSettings.showMessageDefault("Il codice fiscale \""
                            + SlpctLauncher.senderTaxCode + "\""
                            + " non appartiene a nessuno dei "
                            + "Professionisti presenti:\r\ninserire "
                            + "adesso i dati del professionista relativo "
                            + "a quel codice fiscale",
                            JOptionPane.ERROR_MESSAGE);

                    boolean insertSuccessful = false;

                    try {
                        Lawyer lawyer = new Lawyer();
                        lawyer.sender = true;
                        lawyer.taxCode = SlpctLauncher.senderTaxCode;

                        AvvocatoDialog w = new AvvocatoDialog(lawyer);
                        w.setTitle("Professionisti: inserimento");
                        if (w.showCentered()) {
                            insertSuccessful = true;
                            AppSettings.professionalsList.add(lawyer);
                            LawyerXmlCodec.saveLawyers(AppSettings.baseDir + "Avvocati.dat",
                                    AppSettings.professionalsList);
                        }
                        w.dispose();

                        if (insertSuccessful) {
                            refreshSenderItems();

                            senderCombo.setCode(SlpctLauncher.senderTaxCode);
                            if (senderCombo.getSelectedItem() != null) {
                                AppSettings.envelopeSizeText = SlpctLauncher.senderTaxCode;
                            }
                        }
                    } catch (Throwable ex) {
                        AppSettings.logAndShowException(ex);
                    }
                }
            } else {
                // Without a launcher sender the sender combo is left empty.
                senderCombo.setSelectedIndex(-1);
            }
            // A registry given by the launcher and a chosen ruolo are locked.
            if (registroCombo.getSelectedItem() != null) {
                if (SlpctLauncher.praPwReg != null) {
                    if (SlpctLauncher.praPwReg.length() > 0) {
                        registroCombo.setEnabled(false);
                    }
                }
            }
            if (ruoloCombo.getSelectedItem() != null) {
                ruoloCombo.setEnabled(false);
            }
        }

        // The lock is cleared first so that it does not carry over from another envelope. A value
        // of 'S' locks the envelope only when BustaBloccata.txt exists; without that file the lock
        // is dropped and the user is told.
        AppSettings.envelopeLocked = false;
        String lockedValue = p.getProperty("busta-bloccata");
        if (lockedValue != null) {
            if (lockedValue.equals("S")) {
                AppSettings.envelopeLocked = true;
                if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "BustaBloccata.txt")) {
                    AppSettings.showMessageDefault("ATTENZIONE: busta bloccata\r\n"
                            + "cliccando su 'Avanti' si andrà direttamente alla "
                            + "finestra di firma\r\nda dove si potrà importare "
                            + "il file compresso contenente i file firmati",
                            JOptionPane.WARNING_MESSAGE);
                } else {
                    AppSettings.envelopeLocked = false;
                    AppSettings.showMessageDefault("ATTENZIONE: busta bloccata"
                            + " ma file BustaBloccata.txt non trovato: "
                            + "la busta verrà sbloccata", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        return true;
    }

    /**
     * saves the state of the main window to DatiAtto.ini
     */
    public final void saveLastAtto()
            throws IOException {
        // Writes the current selections into the open envelope's DatiAtto.ini. The file is loaded
        // first, so other keys already in it are kept. currentEnvelopeDir must end with a
        // separator, as collectAndValidate and apriBusta set it.
        String propertyFile = AppSettings.currentEnvelopeDir + "DatiAtto.ini";
        Properties p = AppSettings.loadProperties(propertyFile);

        if (AppSettings.envelopeSizeText != null) { // no sender in GSAWE
            p.setProperty("last-codfisc-sender", AppSettings.envelopeSizeText);
        }
        p.setProperty("VersioneSchema", AppSettings.schemaVersion);

        String lastRegistryCode = "";
        String lastCaseType = "";
        String lastCaseNumber = "";
        String lastCaseInstance = "";

        // Empty strings stand for no selection. loadLastAtto skips empty values, so an empty combo
        // here is left unset on reload.
        if (registroCombo.getSelectedIndex() >= 0) {
            lastRegistryCode = AppSettings.registryComboTable[registroCombo.getSelectedIndex()][0];
        }
        if (ruoloCombo.getSelectedIndex() >= 0) {
            lastCaseType
                    = (String) ruoliCodes.elementAt(ruoloCombo.getSelectedIndex());
        }
        // Hidden oggetto and grado combos are saved as empty, whatever they still hold.
        if (oggettoCombo.isVisible()) {
            if (oggettoCombo.getSelectedIndex() >= 0) {
                lastCaseNumber
                        = (String) oggettiCodes.elementAt(oggettoCombo.getSelectedIndex());
            }
        }
        if (gradoCombo.isVisible()) {
            if (gradoCombo.getSelectedItem() != null) {
                lastCaseInstance
                        = gradoCombo.getSelectedItem().toString().toUpperCase();
            }
        }

        p.setProperty("last-registro-cod", lastRegistryCode);
        p.setProperty("last-ruolo-cod", lastCaseType);
        p.setProperty("last-oggetto-cod", lastCaseNumber);
        p.setProperty("last-grado", lastCaseInstance);
        p.setProperty("last-tipo-parte", AppSettings.tipoParteCode);
        p.setProperty("last-tipo-atto", AppSettings.tipoAttoCode);

        String lastActCode = "";
        String lastActRootNs = "";
        String lastActDes = "";
        // The act is stored three ways (upper-cased code, '{namespace}:element' and upper-cased
        // description) to match the three lookups loadLastAtto tries in that order. A '-' code is
        // saved empty, so the root namespace is used instead. Example: namespace 'ns' and element
        // 'Ricorso' give '{ns}:Ricorso'.
        int selectedIndex = attiList.getSelectedIndex();

        if (selectedIndex >= 0) {
            lastActCode = codes.elementAt(selectedIndex).toString().toUpperCase();
            if (lastActCode == null || lastActCode.equals("-")) {
                lastActCode = "";
            }
            lastActRootNs = "{"
                    + namespaces.elementAt(selectedIndex).toString() + "}:"
                    + elementNames.elementAt(selectedIndex).toString();
            lastActDes = descriptions.elementAt(selectedIndex).toString().toUpperCase();
        }

        p.setProperty("last-atto-cod", lastActCode);
        p.setProperty("last-atto-rootns", lastActRootNs);
        p.setProperty("last-atto-des", lastActDes);

        // Properties rejects null values, so null office fields are replaced with empty strings
        // before being stored; the shared fields keep the empty string afterwards.
        if (AppSettings.destinationOfficeCode == null) {
            AppSettings.destinationOfficeCode = "";
        }
        if (AppSettings.destinationOfficeName == null) {
            AppSettings.destinationOfficeName = "";
        }
        p.setProperty("last-uff-cod", AppSettings.destinationOfficeCode);
        p.setProperty("last-uff-des", AppSettings.destinationOfficeName);

        AppSettings.storeProperties(propertyFile, p);
    }

    private static void saveGlobalSettings()
            throws IOException {
        // Updates the global ini: the sender, the folder naming choice as its toString text and,
        // in gsawe mode, the schema root path, which is removed when empty. The VersioneES key is
        // always removed.
        String propertyFile = AppSettings.getSlpctIniPath();
        Properties p = AppSettings.loadProperties(propertyFile);

        if (AppSettings.envelopeSizeText != null) { // no sender in GSAWE (the sender row is hidden)
            p.setProperty("last-codfisc-sender", AppSettings.envelopeSizeText);
        }
        p.setProperty("last-tipo-des-cartella", AppSettings.envelopeFolderNaming.toString());
        p.remove("VersioneES");

        if (AppSettings.gsaweMode) {
            if (AppSettings.gsaweSchemaPath != null && AppSettings.gsaweSchemaPath.length() > 0) {
                p.setProperty("GSAWE-schema-path", AppSettings.gsaweSchemaPath);
            } else {
                p.remove("GSAWE-schema-path");
            }
        }

        AppSettings.storeProperties(propertyFile, p);
    }

    private TaggedLabel newLabel(String name, String text, int x, int y) {
        // Every label gets the panel font and rowHeight from this single factory.
        return AppSettings.createTextLabel(name, text, fontName, 0, fontSize,
                x, y, 0, rowHeight, false);
    }

    private CodedComboBox newComboBox(String name, int x, int y, int length, Vector items, Vector values, int selectedIndex) {
        // Null items and values give an empty combo, which updateRuoloItems, updateOggettoItems or
        // refreshSenderItems fill later.
        return AppSettings.createListFieldWithFont(name, fontName, 0, fontSize,
                x, y, length, rowHeight, items, values, selectedIndex, false);
    }

    private JList newAttiList(JComponent panel, String name, int x, int y, int length, int panelHeight) {
        // The list lives in a StyledScrollPane added to panel, so its parent is the viewport and
        // its grandparent the scroll pane. getPanel and updateRuoloItems rely on that chain. It
        // allows a single selection at a time.
        DefaultListModel model = new DefaultListModel();
        JList Jlist = new JList(model);
        try {
            JList atti = Jlist;
            atti.setName(name);
            atti.setFont(new Font(fontName, Font.PLAIN, fontSize));

            atti.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            atti.setLayoutOrientation(JList.VERTICAL);
            atti.setVisibleRowCount(-1);

            /**
             * put list in a box
             */
            StyledScrollPane sp = new StyledScrollPane(atti, true);
            // The box is given its x, y and length with zero height; the panelHeight argument is
            // not read here. Any exception is logged and the list is still returned.
            sp.setBounds(x, y, length, 0);
            panel.add(sp);
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
        }
        return Jlist;
    }

    /**
     * loads the acts of a root schema file into the atti list
     */
    private void loadSchema(String schemaPath) {
        // Replaces the act list with the global elements of a root schema chosen by the user;
        // schemaLoaded tells the callers whether that happened. XSOM parse errors go to
        // ConsoleErrorHandler on standard output, and DOM annotations are kept.
        schemaLoaded = false;
        XSOMParser schemaParser = new XSOMParser();
        schemaParser.setErrorHandler(new ConsoleErrorHandler(System.out));
        schemaParser.setAnnotationParser(new DomAnnotationParserFactory());

        try {
            schemaParser.parse(new File(schemaPath));

            XSSchema mainSchema = null;
            String mainNs = "";
            // XSOM identifies documents by file URL, so the path gets forward slashes, a leading
            // slash and the 'file:' prefix to find the document parsed for this very file.
            // Example: 'C:\s\r.xsd' becomes 'file:' + '/C:/s/r.xsd'. A mismatch leaves mainSchema
            // null and raises the error below.
            String myPath = schemaPath.replace(
                    '\\', '/');
            if (!myPath.startsWith("/")) {
                myPath = "/" + myPath;
            }
            myPath = "file:" + myPath;
            Set schemaDocs = schemaParser.getDocuments();
            for (Iterator it = schemaDocs.iterator();
                    it.hasNext();) {
                SchemaDocument doc = (SchemaDocument) it.next();
                if (doc.getSystemId().equals(myPath)) {
                    mainNs = doc.getTargetNamespace();
                    mainSchema = doc.getSchema();
                    break;
                }
            }
            if (mainSchema == null) {
                throw new Exception("Errore in " + schemaPath
                        + ":\r\nimpossibile trovare il namespace " + myPath);
            }

            XSSchemaSet xss = schemaParser.getResult();
            if (xss == null) {
                throw new Exception("Errore in\r\n" + schemaPath
                        + ":\r\nXSSchemaSet non valido");
            }

            // resetForNewAtto may ask to discard the act in progress. On refusal pristine stays
            // false and the old list is kept; otherwise all five vectors are cleared together so
            // they stay aligned.
            resetForNewAtto(null);
            if (!pristine) {
                return;
            }

            codes.clear();
            descriptions.clear();
            namespaces.clear();
            elementNames.clear();
            schemaPaths.clear();

            // SchemaReader appends element names, descriptions and namespaces in the same order,
            // one entry per act.
            SchemaReader sr = new SchemaReader(schemaPath, mainNs, xss);
            sr.collectElementNames(mainSchema, elementNames, descriptions, namespaces);

            // Elements have no catalogue code, so each gets an empty code and the same bare file
            // name. collectAndValidate joins that name to schemaDir, which the callers set to the
            // file's folder. Example: '/s/root.xsd' stores 'root'.
            String fileName = AppSettings.stripExtension(AppSettings.getFileName(schemaPath));
            for (int i = 0; i < descriptions.size(); i++) {
                codes.add("");
                schemaPaths.add(fileName);
            }

            refreshAtti();

            // A loaded schema makes Apri and the reload button visible again.
            getApriButton().setVisible(true);
            if (btReloadAtto != null) {
                btReloadAtto.setVisible(true);
            }
            schemaLoaded = true;
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
        }
    }

    /**
     * Reads the target namespace of a given root schema file.
     *
     * @param schemaPath the root schema path
     * @return the target namespace, or null if not found
     */
    private static String readTargetNamespace(String schemaPath) {
        // Same document lookup as loadSchema, but it only returns the root file's target
        // namespace. On failure it logs, shows the error and returns null, which disables sigp
        // complementary deposits.
        String result = null;

        XSOMParser schemaParser = new XSOMParser();
        schemaParser.setErrorHandler(new ConsoleErrorHandler(System.out));
        schemaParser.setAnnotationParser(new DomAnnotationParserFactory());
        try {
            schemaParser.parse(new File(schemaPath));

            XSSchema mainSchema = null;

            String myPath = schemaPath.replace(
                    '\\', '/');
            if (!myPath.startsWith("/")) {
                myPath = "/" + myPath;
            }
            myPath = "file:" + myPath;
            Set schemaDocs = schemaParser.getDocuments();
            for (Iterator it = schemaDocs.iterator();
                    it.hasNext();) {
                SchemaDocument doc = (SchemaDocument) it.next();
                if (doc.getSystemId().equals(myPath)) {
                    result = doc.getTargetNamespace();
                    mainSchema = doc.getSchema();
                    break;
                }
            }
            if (mainSchema == null) {
                throw new Exception("Errore in " + schemaPath
                        + ":\r\nimpossibile trovare il namespace " + myPath);
            }
            return result;
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
        }

        return result;
    }

    /**
     * GUI synch
     */
    public final void setControlsEnabled(boolean enabled) {
        // Enables or disables the act-selection controls together. The sender, folder, name and
        // type controls are handled elsewhere.
        tipoRitoCombo.setEnabled(enabled);
        registroCombo.setEnabled(enabled);
        ruoloCombo.setEnabled(enabled);
        oggettoCombo.setEnabled(enabled);
        btOggetto.setEnabled(enabled);
        gradoCombo.setEnabled(enabled);
        attiList.setEnabled(enabled);
        cercaField.setEnabled(enabled);
        btCercaAtti.setEnabled(enabled);
    }

    /**
     * GUI synch.
     */
    public final void setTipoEnabled(boolean enabled) {
        // A true argument is reduced to tipoParteLabel's state. onAttoSelected enables that label
        // only for acts that allow filing, so the combos stay off for other acts.
        if (enabled) {
            enabled = tipoParteLabel.isEnabled();
        }
        tipoParteCombo.setEnabled(enabled);
        tipoAttoCombo.setEnabled(enabled);
    }

    public final SizedButton getImportaButton() {
        // Built lazily and placed right of senderCombo, so senderCombo must exist first; getPanel
        // creates it after the sender row. It starts hidden, and resetForNewAtto decides its
        // visibility.
        if (btImporta == null) {
            btImporta = new SizedButton();
            try {
                SizedButton importa = btImporta;
                importa.setName("btImporta");
                importa.setText("Importa da busta");
                importa.setToolTipText("Importa da busta fatta in precedenza");
                importa.setBounds(senderCombo.getX() + senderCombo.getWidth() + 5,
                        senderCombo.getY() - 5, 125, 25);
                importa.setIcon(AppSettings.loadIcon("images/mail-generic-2.png"));
                importa.addActionListener(new ImportaListener(this));
                importa.setVisible(false);
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        return btImporta;
    }

    public final SizedButton getNuovoButton() {
        // Built lazily and placed right of cartellaCombo, which must exist first. getApriButton
        // copies its position and size.
        if (btNuovo == null) {
            btNuovo = new SizedButton();
            try {
                SizedButton nuovo = btNuovo;
                nuovo.setName("btNuovo");
                nuovo.setText("Nuovo");
                nuovo.setToolTipText("Chiude l'atto aperto e consente di creare un nuovo deposito");
                if (AppSettings.relataMode) {
                    nuovo.setToolTipText("Chiude l'atto aperto e consente di creare una nuova relata");
                }
                nuovo.setBounds(cartellaCombo.getX() + cartellaCombo.getWidth() + 5,
                        cartellaCombo.getY() - 5, 85, 25);
                nuovo.setIcon(AppSettings.loadIcon("images/mail-generic-2.png"));
                nuovo.addActionListener(new NuovoListener(this));
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        return btNuovo;
    }

    /**
     * restores the initial state of the main window to create a new deposito
     * or relata of notifica
     */
    private void resetForNewAtto(ActionEvent event) {
        // Returns the window to the state for a new envelope. A non-null event also clears
        // currentEnvelopeDir; calls with null, from getPanel and loadSchema, keep it. With an act
        // in progress and a MainMenuPanel parent holding entries, the user must confirm, and
        // refusal returns with nothing changed, pristine included.
        Container container;
        MainMenuPanel mainMenu;
        if (!pristine) {
            container = getParent();
            if (container != null) {
                if (container instanceof MainMenuPanel) {
                    mainMenu = (MainMenuPanel) container;
                    if (!mainMenu.isListEmpty()) {
                        if (AppSettings.askOption(this, "ATTENZIONE\r\nProseguendo"
                                + " si perderanno le eventuali modifiche all'atto"
                                + " corrente.\r\nProseguire comunque?",
                                JOptionPane.ERROR_MESSAGE)
                                != JOptionPane.YES_OPTION) {
                            return;
                        } else {
                            mainMenu.resetState();
                        }
                    }
                }
            }
        }

        pristine = true;

        // The sender is selected again from envelopeSizeText unless the combo already shows
        // exactly that value.
        String sender = (String) senderCombo.getSelectedItem();
        if (AppSettings.envelopeSizeText == null || AppSettings.envelopeSizeText.length() <= 0
                || sender == null || !(sender = (String) senderCombo.getSelectedItem()).equals(AppSettings.envelopeSizeText)) {
            senderCombo.setSelectedIndex(-1);
            senderCombo.setCode(AppSettings.envelopeSizeText);
        }
        senderCombo.setEnabled(true);
        cartellaCombo.setEnabled(true);
        idBustaField.setEnabled(true);
        idBustaField.setText("");
        // Import is shown unless file options are turned off, then hidden again for invoice mode
        // and, further down, sportello mode; the later checks win.
        if (!SlpctLauncher.noFileOptions) {
            getImportaButton().setVisible(true);
        }
        if (AppSettings.invoiceMode) {
            getImportaButton().setVisible(false);
        }
        getNuovoButton().setVisible(false);
        // The configured schema version is restored as in loadLastAtto, and the catalogue is
        // reloaded only when the version changed.
        String previousSchemaVersion = AppSettings.schemaVersion;
        if (!AppSettings.schemaVersion.equals(AppSettings.configuredSchemaVersion)) {
            AppSettings.schemaVersion = AppSettings.configuredSchemaVersion;
            schemaDir = AppSettings.resolveSchemaDir(AppSettings.schemaVersion)
                    + "Atti" + File.separatorChar;
        }
        if (!AppSettings.schemaVersion.equals(previousSchemaVersion)) {
            AppSettings.loadAttiList(schemaTables);
        }
        // Removing before adding leaves exactly one cartellaListener attached even after apriBusta
        // removed it, so the folder mode selection below reaches it.
        cartellaCombo.removeActionListener(cartellaListener);
        cartellaCombo.addActionListener(cartellaListener);
        switch (AppSettings.envelopeFolderNaming) {
            case tdLibera:
                cartellaCombo.setSelectedIndex(0);
                break;
            case tdAnno:
                cartellaCombo.setSelectedIndex(1);
                break;
            case tdAnnoData:
                cartellaCombo.setSelectedIndex(2);
                break;
            default:
                cartellaCombo.setSelectedIndex(-1);
                break;
        }
        setControlsEnabled(true);
        container = getParent();
        if (container != null) {
            if (container instanceof MainMenuPanel) {
                mainMenu = (MainMenuPanel) container;
                mainMenu.envelopeExists = false;
                mainMenu.firstLoad = true;
            }
        }
        // Only a user request through Nuovo, which passes its event, forgets the envelope folder.
        if (event != null) {
            AppSettings.currentEnvelopeDir = "";
        }
        if (AppSettings.launchMode != TabModes.MODE_B) {
            AppSettings.tipoParteCode = "";
        }
        AppSettings.tipoAttoCode = "";
        tipoParteCombo.setSelectedIndex(-1);
        tipoAttoCombo.setSelectedIndex(-1);
        // Outside gsawe mode the first registry row and rito item 1 are selected; gsawe mode keeps
        // what its schema root produced.
        if (!AppSettings.gsaweMode) {
            /**
             * CC
             */
            registroCombo.setSelectedIndex(0);

            /**
             * entry "Pre Cartabia" of tipoRitoCombo
             */
            tipoRitoCombo.setSelectedIndex(1);
        }
        if (SlpctLauncher.sportelloMode) {
            getImportaButton().setVisible(false);
        }
        // Clears the session state tied to the previous act, including the attachments list and
        // the cached note flag of PdfFilingGenerator.
        AppSettings.cassazioneMode = false;
        AppSettings.envelopeLocked = false;
        AppSettings.mainActPath = "";
        AppSettings.internalReference = "";
        AppSettings.attachments.clear();
        PdfFilingGenerator.noteCached = false;

        senderCombo.requestFocus();
    }

    private SizedButton getApriButton() {
        // Placed under Nuovo and level with idBustaField, so both must exist first; getPanel
        // creates it after them.
        if (btApri == null) {
            btApri = new SizedButton();
            try {
                SizedButton apri = btApri;
                apri.setName("btApri");
                apri.setText("Apri");
                apri.setToolTipText("Apre un deposito creato precedentemente");
                if (AppSettings.relataMode) {
                    apri.setToolTipText("Apre una relata creata precedentemente");
                }
                apri.setBounds(getNuovoButton().getX(), idBustaField.getY() - 2,
                        getNuovoButton().getWidth(), getNuovoButton().getHeight());
                apri.setIcon(AppSettings.loadIcon("images/folder-explore.png"));
                apri.addActionListener(new ApriListener(this));
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        return btApri;
    }

    public static void resetSchemaFlag() {
        // Clears SlpctLauncher.unusedFlag. importaBusta sets it after the sender passes
        // authorization, so clearing it makes the next import ask again.
        SlpctLauncher.unusedFlag = false;
    }

    final ResizablePanel getPanel() {
        // Builds the absolute-layout panel once. Most controls are positioned relative to the one
        // created before, so creation order matters. Any exception is logged and the partly built
        // panel is returned.
        if (panel == null) {
            try {
                panel = new ResizablePanel();
                panel.setLayout(null);

                TaggedLabel logoLabel = new TaggedLabel();
                // Relata mode uses a large logo image; the other modes use a 64-pixel icon at the
                // top right.
                if (AppSettings.relataMode) {
                    logoLabel.setBounds(420, 110, 274, 240);
                    logoLabel.setIcon(AppSettings.loadIcon("images/logo_relatanotifica.png"));
                } else {
                    logoLabel.setBounds(580, 40, 64, 64);
                    logoLabel.setIcon(AppSettings.loadIcon("images/app6464.png"));
                }
                logoLabel.addMouseListener(new LogoClickListener(this));
                logoLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));

                panel.add(logoLabel);

                ResizablePanel pnl = panel;
                TaggedLabel lbl = logoLabel;
                ResizablePanel pnl4 = pnl;
                // The second logo appears only in plain MODE_A with a visible sender and none of
                // the listed modes or sources; fromSlpw, sportello and gsawe remove its icon as
                // well.
                if (!SlpctLauncher.senderHidden
                        && (AppSettings.launchMode == TabModes.MODE_A)
                        && !SlpctLauncher.pdaRt
                        && !AppSettings.invoiceMode
                        && !AppSettings.relataMode
                        && !SlpctLauncher.fromCassazioneNet
                        && !SlpctLauncher.fromGestioLex
                        && !SlpctLauncher.fromAlexPro) {
                    TaggedLabel logoLabel2 = null;
                    ImageIcon icon2 = AppSettings.loadIcon("images/slpw_128x128.png");
                    if (SlpctLauncher.fromSlpw) {
                        icon2 = null;
                    }
                    if (SlpctLauncher.sportelloMode) {
                        icon2 = null;
                    }
                    if (AppSettings.gsaweMode) {
                        icon2 = null;
                    }
                    if (icon2 != null) {
                        logoLabel2 = new TaggedLabel();
                        logoLabel2.setBounds(lbl.getX() + 30, 100, 128, 128);
                        logoLabel2.setIcon(icon2);
                        logoLabel2.setToolTipText("<html>Consultazione dati, "
                                + "estrazione documenti del processo civile telematico<br>"
                                + "Notifiche a mezzo PEC<br>"
                                + "Ricerche delle sentenze nell'archivio giurisprudenziale "
                                + "del Ministero</html>");
                        logoLabel2.addMouseListener(new LinkClickListener());
                        logoLabel2.setCursor(new Cursor(Cursor.HAND_CURSOR));
                        pnl4.add(logoLabel2);
                    }

                    // The main logo always moves 40 px right, and 20 px up as well when the second
                    // logo is shown. Example: 580,40 becomes 620,20.
                    if (logoLabel2 != null) {
                        Rectangle bounds = lbl.getBounds();
                        bounds.x = bounds.x + 40;
                        bounds.y = bounds.y - 20;
                        lbl.setBounds(bounds);
                    } else {
                        Rectangle bounds = lbl.getBounds();
                        bounds.x = bounds.x + 40;
                        lbl.setBounds(bounds);
                    }
                } else {
                    Rectangle bounds = lbl.getBounds();
                    bounds.x = bounds.x + 40;
                    lbl.setBounds(bounds);
                }

                // Left margin of the label column: 20, or 10 in web mode.
                int standardX = 20;
                if (Settings.webMode) {
                    standardX = 10;
                }
                codFiscLabel = newLabel("lbCodFiscSender", "Codice fiscale del mittente", standardX, 10);
                panel.add(codFiscLabel);

                int listX = 175;

                // The sender combo sits at x 175 on the label's row; up to 16 rows drop down
                // without scrolling.
                senderCombo = newComboBox("cbCodFiscSender", listX, codFiscLabel.getY(), 230, null, null, -1);
                senderCombo.addActionListener(senderListener);

                senderCombo.setMaximumRowCount(16);
                refreshSenderItems();

                // Preselects the remembered sender before resetForNewAtto runs.
                senderCombo.setCode(AppSettings.envelopeSizeText);
                panel.add(senderCombo);
                codFiscLabel.setLabelFor(senderCombo);

                cartellaLabel = newLabel("lbCartella", "Cartella", standardX, senderCombo.getY() + 25);
                panel.add(cartellaLabel);

                Vector cartellaItems = new Vector();
                cartellaItems.add("libera (es. pratica o cliente)");
                cartellaItems.add("suddivisione automatica per anno");
                cartellaItems.add("suddivisione automatica per anno e data");
                // The three items must keep the order resetForNewAtto maps to the folder naming
                // modes. The editor is filtered through a NameFilterDocument built with 60, and
                // the combo stays non-editable until apriBusta changes it.
                cartellaCombo = newComboBox("edCartella", senderCombo.getX(), cartellaLabel.getY(), 270, cartellaItems, cartellaItems, -1);
                ((JTextField) cartellaCombo.getEditor().getEditorComponent()).setDocument(
                        new NameFilterDocument(this, 60, false));
                cartellaCombo.setEditable(false);
                panel.add(cartellaCombo);
                cartellaLabel.setLabelFor(cartellaCombo);

                idBustaLabel = newLabel("lbIdBusta", "Nome busta", standardX, cartellaCombo.getY() + 25);
                if (AppSettings.relataMode) {
                    idBustaLabel.setText("Nome relata");
                }
                panel.add(idBustaLabel);

                // The name field's own document is replaced by a NameFilterDocument built with 60,
                // the same filter as the folder editor.
                idBustaField = new LimitedTextField(0, 64, false, null);
                idBustaField.setName("edIdBusta");
                idBustaField.setFont(new Font(fontName, Font.PLAIN, fontSize));
                idBustaField.setToolTipText("Nome della sottocartella in cui vengono memorizzati "
                        + "i file del deposito (es. Ricorso Rossi-Bianchi)");
                if (AppSettings.relataMode) {
                    idBustaField.setToolTipText("Nome della sottocartella in cui vengono memorizzati i file della relata");
                }
                idBustaField.setBounds(senderCombo.getX(), idBustaLabel.getY(), cartellaCombo.getWidth(), rowHeight);
                idBustaField.setDocument(new NameFilterDocument(this, 60, false));
                panel.add(idBustaField);
                idBustaLabel.setLabelFor(idBustaField);

                panel.add(getImportaButton());
                panel.add(getNuovoButton());
                panel.add(getApriButton());

                // Outside MODE_A the folder and name rows and the Nuovo and Apri buttons are
                // hidden, and the sender row too when the launcher hides it.
                if (AppSettings.launchMode != TabModes.MODE_A) {
                    if (SlpctLauncher.senderHidden) {
                        codFiscLabel.setVisible(false);
                        senderCombo.setVisible(false);
                    }
                    cartellaLabel.setVisible(false);
                    cartellaCombo.setVisible(false);
                    idBustaLabel.setVisible(false);
                    idBustaField.setVisible(false);
                    getNuovoButton().setVisible(false);
                    getApriButton().setVisible(false);
                }

                // The registry row starts 30 px below the lowest visible top row. Example: sender
                // at y 10, folder at 35, name at 60, so the registry row is at 90. With only the
                // sender visible it is 40; with everything hidden it is 10.
                int newY;
                if (idBustaLabel.isVisible()) {
                    newY = 30 + idBustaLabel.getY();
                } else {
                    if (codFiscLabel.isVisible()) {
                        newY = 30 + codFiscLabel.getY();
                    } else {
                        newY = codFiscLabel.getY();
                    }
                }

                // The rito combo is wider off Windows; the registry combo's x follows its width.
                int ritoWidth = 130;
                if (!AppSettings.isWindows) {
                    ritoWidth = 145;
                }
                Vector ritoItems = new Vector();
                ritoItems.add("Cartabia");
                ritoItems.add("Pre Cartabia");
                // Starts at item 0, selected before CartabiaListener is attached, so the initial
                // value is not reported.
                tipoRitoCombo = newComboBox("cbTipoRito", 95, newY, ritoWidth, ritoItems, ritoItems, 0);
                tipoRitoCombo.setToolTipText("selezionare la riforma Cartabia "
                        + "solo per atti specifici per l'Avvocato o il Notaio");
                tipoRitoCombo.addActionListener(new CartabiaListener(this));
                panel.add(tipoRitoCombo);

                Vector registryCodes = new Vector();
                Vector registryNames = new Vector();
                for (int i = 0; i < AppSettings.registryComboTable.length; i++) {
                    registryCodes.add(AppSettings.registryComboTable[i][0]);
                    registryNames.add(AppSettings.registryComboTable[i][1]);
                }

                // The registry combo follows the rito combo and shows all rows without scrolling.
                // Its initial index 0 is set before RegistroListener is attached.
                registroCombo = newComboBox("cbRegistro", 100 + ritoWidth, newY, 440, registryCodes, registryNames, 0);
                registroCombo.setMaximumRowCount(registryCodes.size());
                registroCombo.addActionListener(new RegistroListener(this));
                panel.add(registroCombo);

                registroLabel = newLabel("lbRegistro", "Registro", standardX, registroCombo.getY());
                registroLabel.setLabelFor(registroCombo);
                panel.add(registroLabel);

                // Rows are 30 px apart. Example with the registry at 90: ruolo at 120, oggetto and
                // grado at 150.
                ruoloCombo = newComboBox("cbRuolo", 95, registroCombo.getY() + 30, registroCombo.getWidth(), null, null, -1);
                ruoloCombo.addActionListener(ruoloListener);
                panel.add(ruoloCombo);

                ruoloLabel = newLabel("lbRuolo", "Ruolo", standardX, ruoloCombo.getY());
                ruoloLabel.setLabelFor(ruoloCombo);
                panel.add(ruoloLabel);

                // 653 px wide; the search icon button is placed right after it.
                oggettoCombo = newComboBox("cbOggetto", ruoloCombo.getX(), ruoloCombo.getY() + 30,
                        653, null, null, -1);
                oggettoCombo.addActionListener(oggettoListener);
                panel.add(oggettoCombo);

                TaggedLabel oggettoLabel = newLabel("lbOggetto", "Oggetto", standardX, oggettoCombo.getY());
                oggettoLabel.setLabelFor(oggettoCombo);
                panel.add(oggettoLabel);

                /**
                 * opens the search of oggetto codes
                 */
                btOggetto = AppSettings.createIconButton(oggettoCombo, "btOggetto",
                        oggettoCombo.getX() + oggettoCombo.getWidth(), oggettoCombo.getY(),
                        rowHeight, "Oggetto", "folder-explore.png", new SearchOggettoListener(this));
                panel.add(btOggetto);

                // The oggetto row starts hidden.
                oggettoCombo.setVisible(false);
                oggettoLabel.setVisible(false);
                btOggetto.setVisible(false);

                // Only in debug MODE_A outside relata mode, placed right of Apri.
                if (AppSettings.debug && AppSettings.launchMode == TabModes.MODE_A
                        && !AppSettings.relataMode) {
                    btReloadAtto = AppSettings.createIconButton(getApriButton(),
                            "btReloadAtto",
                            getApriButton().getX() + getApriButton().getWidth(),
                            getApriButton().getY() + 2,
                            rowHeight, "Reload atto",
                            "tag.png", new ReloadAttoListener(this));
                    panel.add(btReloadAtto);
                }

                Vector gradoItems = new Vector();
                for (int i = 0; i < AppSettings.instanceLabels.length; i++) {
                    gradoItems.add(AppSettings.instanceLabels[i]);
                }

                // Grado takes the oggetto row's position, since the oggetto controls were just
                // hidden.
                gradoCombo = newComboBox("cbGrado", oggettoCombo.getX(), oggettoCombo.getY(),
                        110, gradoItems, gradoItems, 0);
                gradoCombo.addActionListener(gradoListener);
                panel.add(gradoCombo);

                gradoLabel = newLabel("lbGrado", "Grado", standardX, gradoCombo.getY());
                gradoLabel.setLabelFor(gradoCombo);
                panel.add(gradoLabel);

                // The order of these names must match the A, C, T and R, C, A index mapping in
                // loadLastAtto and collectAndValidate.
                String typeNames[] = {
                    "Attore - Appellante - Ricorrente",
                    "Convenuto - Appellato - Resistente",
                    "Terzo"
                };
                String tipoAttoNames[] = {"Ricorso", "Citazione", "Altro"};
                Vector tipoParteItems = new Vector();
                for (int i = 0; i < 3; i++) {
                    tipoParteItems.add(typeNames[i]);
                }

                tipoParteLabel = newLabel("lbTipoParte", "Tipo Parte", standardX, gradoCombo.getY() + 30);
                panel.add(tipoParteLabel);

                tipoParteCombo = newComboBox("cbTipoParte", gradoCombo.getX(), tipoParteLabel.getY(),
                        250, tipoParteItems, tipoParteItems, -1);
                panel.add(tipoParteCombo);
                tipoParteLabel.setLabelFor(tipoParteCombo);

                Vector tipoAttoItems = new Vector();
                for (int i = 0; i < 3; i++) {
                    tipoAttoItems.add(tipoAttoNames[i]);
                }

                tipoAttoLabel = newLabel("lbTipoAtto", "Tipo Atto",
                        tipoParteCombo.getX() + tipoParteCombo.getWidth() + 20, tipoParteLabel.getY());
                panel.add(tipoAttoLabel);
                tipoAttoCombo = newComboBox("cbTipoAtto", tipoAttoLabel.getX() + 65, tipoParteLabel.getY(), 100, tipoAttoItems, tipoAttoItems, -1);
                panel.add(tipoAttoCombo);
                tipoAttoLabel.setLabelFor(tipoAttoCombo);

                // The act list starts 80 px under the grado row. Example: grado at 150 puts the
                // list at 230. panelHeight - 50 is passed as its length.
                int listHeight = (gradoCombo.getY() + 80);
                int listLength = panelHeight - 50;
                attiList = newAttiList(panel, "listAtti", standardX, listHeight, listLength, 0);

                // The label sits one row above the scroll pane, reached through the viewport. Its
                // width runs up to the tipo parte column.
                attiLabel = newLabel("lbListAtti", "Atti", standardX,
                        attiList.getParent().getParent().getY() - rowHeight);
                Rectangle labelBounds = attiLabel.getBounds();
                labelBounds.width = tipoParteCombo.getX() - standardX;
                attiLabel.setBounds(labelBounds);
                panel.add(attiLabel);
                attiLabel.setLabelFor(attiList);

                // The search field spans from the tipo parte combo's left edge to the tipo atto
                // combo's right edge, with the search button right after it.
                cercaField = new LimitedTextField(0, 0, false, null);
                cercaField.setName("edCercaAtti");
                cercaField.setFont(new Font(fontName, Font.PLAIN, fontSize));
                cercaField.setBounds(tipoParteCombo.getX(),
                        attiLabel.getY() - 2,
                        tipoAttoCombo.getX() + tipoAttoCombo.getWidth() - tipoParteCombo.getX(),
                        rowHeight);
                cercaField.setToolTipText("Cerca");
                cercaField.addKeyListener(new EnterKeyListener(this));
                panel.add(cercaField);
                btCercaAtti = AppSettings.createIconButton(cercaField, "btCercaAtti",
                        cercaField.getX() + cercaField.getWidth() + 2, cercaField.getY(),
                        rowHeight, "Cerca", "folder-explore.png", new CercaAttiListener(this));
                panel.add(btCercaAtti);

                // Invoice mode hides the logo and the sender row.
                if (AppSettings.invoiceMode) {
                    logoLabel.setVisible(false);
                    codFiscLabel.setVisible(false);
                    senderCombo.setVisible(false);
                }

                // Gsawe mode swaps the sender row for a read-only schema root path and a browse
                // button, and hides Apri and reload until a schema is loaded.
                if (AppSettings.gsaweMode) {
                    logoLabel.setVisible(false);
                    codFiscLabel.setVisible(false);
                    senderCombo.setVisible(false);

                    schemaRootLabel = newLabel("lbSchemaRoot", "Schema root", standardX,
                            codFiscLabel.getY());
                    panel.add(schemaRootLabel);

                    schemaRootField = new LimitedTextField(0, 0, false, null);
                    schemaRootField.setName("edSchemaRoot");
                    schemaRootField.setFont(new Font(fontName, Font.PLAIN, fontSize));
                    schemaRootField.setToolTipText("Nome del file schema root");
                    schemaRootField.setBounds(schemaRootLabel.getX() + 70, schemaRootLabel.getY(),
                            600, rowHeight);
                    schemaRootField.setEditable(false);
                    panel.add(schemaRootField);
                    schemaRootLabel.setLabelFor(schemaRootField);

                    btSchemaRoot = AppSettings.createIconButton(getApriButton(),
                            "btSchemaRoot",
                            schemaRootField.getX() + schemaRootField.getWidth(), schemaRootField.getY(),
                            rowHeight, "Sfoglia", "folder-explore.png", new BrowseSchemaRootListener(this));
                    panel.add(btSchemaRoot);

                    getApriButton().setVisible(false);
                    if (btReloadAtto != null) {
                        btReloadAtto.setVisible(false);
                    }
                }

                // The final reset needs every control above. Called with null, it keeps
                // currentEnvelopeDir, and it asks nothing because pristine is still true.
                resetForNewAtto(null);
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        return panel;
    }

    /**
     * only add missing items
     */
    public final void refreshSenderItems() {
        // Appends each professional marked as sender whose tax code is not present yet, comparing
        // the upper-cased item with the code as stored. Items are only appended, so professionals
        // removed from the list stay in the combo. A null list adds nothing.
        if (AppSettings.professionalsList != null) {
            for (int i = 0; i < AppSettings.professionalsList.size(); i++) {
                Lawyer lawyer = (Lawyer) AppSettings.professionalsList.elementAt(i);
                if (lawyer.sender) {
                    String code = lawyer.taxCode;
                    int foundI = -1;
                    for (int j = 0; j < senderCombo.getItemCount(); j++) {
                        String item = (String) senderCombo.getItemAt(j);
                        if (item.toUpperCase().equals(code)) {
                            foundI = j;
                            break;
                        }
                    }
                    if (foundI == -1) {
                        senderCombo.insertItemAt(code, senderCombo.getItemCount());
                    }
                }
            }
        }
    }

    public final void resetRegistroSelection() {
        // With a rito chosen the registry combo is enabled and reselected: index 0 when nothing
        // was selected, or VG in sportello mode. The ruolo index read before is put back
        // afterwards. Without a rito the registry is cleared and disabled.
        if (tipoRitoCombo.getSelectedIndex() >= 0) {
            registroCombo.setEnabled(true);
            int selectedR = registroCombo.getSelectedIndex();
            int selectedRuolo = -1;
            if (selectedR >= 0) {
                selectedRuolo = ruoloCombo.getSelectedIndex();
            }
            if (SlpctLauncher.sportelloMode) {
                if (selectedR < 0) {
                    for (int i = 0; i < AppSettings.registryComboTable.length; i++) {
                        if (AppSettings.registryComboTable[i][0].equals("VG")) {
                            selectedR = i;
                            break;
                        }
                    }
                }
            }
            if (selectedR < 0) {
                selectedR = 0;
            }
            registroCombo.setSelectedIndex(selectedR);
            ruoloCombo.setEnabled(true);
            if (selectedRuolo >= 0) {
                ruoloCombo.setSelectedIndex(selectedRuolo);
            }
        } else {
            registroCombo.setSelectedIndex(-1);
            registroCombo.setEnabled(false);
        }
    }

    public final void updateRuoloItems() {
        // Rebuilds ruoliCodes and ruoloCombo for the selected registry and sets which rows are
        // visible. No registry means an empty code, which gets no ruoli.
        String selectedRegistro = "";
        if (registroCombo.getSelectedIndex() >= 0) {
            selectedRegistro = AppSettings.registryComboTable[registroCombo.getSelectedIndex()][0];
        }

        ruoliCodes.clear();
        ruoloCombo.removeAllItems();
        // CC gives 0, 1, 3; VG 4; LAV 2; MIN MIN; EC 5; EI 6; ALL_SICID 0 to 4 plus MIN; ALL_ESEC
        // 5 and 6; PRCONC and ALL_CONC take addConcorsualiRitoCodes; anything else gets none.
        if (selectedRegistro.equals("CC")) {
            ruoliCodes.add("0");
            ruoliCodes.add("1");
            ruoliCodes.add("3");
        } else if (selectedRegistro.equals("VG")) {
            ruoliCodes.add("4");
        } else if (selectedRegistro.equals("LAV")) {
            ruoliCodes.add("2");
        } else if (selectedRegistro.equals("MIN")) {
            ruoliCodes.add("MIN");
        } else if (selectedRegistro.equals("EC")) {
            ruoliCodes.add("5");
        } else if (selectedRegistro.equals("EI")) {
            ruoliCodes.add("6");
        } else if (!selectedRegistro.equals("PRCONC")
                && !selectedRegistro.equals("ALL_CONC")) {
            if (selectedRegistro.equals("ALL_SICID")) {
                ruoliCodes.add("0");
                ruoliCodes.add("1");
                ruoliCodes.add("2");
                ruoliCodes.add("3");
                ruoliCodes.add("4");
                ruoliCodes.add("MIN");
            } else if (selectedRegistro.equals("ALL_ESEC")) {
                ruoliCodes.add("5");
                ruoliCodes.add("6");
            }
        } else {
            AppSettings.addConcorsualiRitoCodes(ruoliCodes);
        }

        // The label reads 'Rito' for concordato registries. Grado shows only for registries with
        // grado that are neither execution nor concordato. The checks below then hide more rows
        // per family.
        if (AppSettings.interactiveMode) {
            ruoloLabel.setVisible(true);
            ruoloCombo.setVisible(true);
            if (AppSettings.isConcordatoProcedure(selectedRegistro)) {
                ruoloLabel.setText("Rito");
            } else {
                ruoloLabel.setText("Ruolo");
            }
            if (AppSettings.isRegistryWithoutGrado(selectedRegistro)) {
                gradoLabel.setVisible(false);
                gradoCombo.setVisible(false);
            } else if (!AppSettings.isExecutionCode(selectedRegistro)
                    && !AppSettings.isConcordatoProcedure(selectedRegistro)) {
                gradoLabel.setVisible(true);
                gradoCombo.setVisible(true);
            } else {
                gradoLabel.setVisible(false);
                gradoCombo.setVisible(false);
            }
            tipoParteLabel.setVisible(true);
            tipoParteCombo.setVisible(true);
            tipoAttoLabel.setVisible(true);
            tipoAttoCombo.setVisible(true);

            // The cassazione, UNEP and SGNZMIN families hide the ruolo, grado and both type rows;
            // SIGP hides only ruolo and grado.
            if (selectedRegistro.equals("CSSZ")
                    || selectedRegistro.equals("ALL_CSSZ")) {
                ruoloLabel.setVisible(false);
                ruoloCombo.setVisible(false);
                gradoLabel.setVisible(false);
                gradoCombo.setVisible(false);
                tipoParteLabel.setVisible(false);
                tipoParteCombo.setVisible(false);
                tipoAttoLabel.setVisible(false);
                tipoAttoCombo.setVisible(false);
            }
            if (selectedRegistro.equals("SIGP")
                    || selectedRegistro.equals("ALL_SIGP")) {
                ruoloLabel.setVisible(false);
                ruoloCombo.setVisible(false);
                gradoLabel.setVisible(false);
                gradoCombo.setVisible(false);
            }
            if (selectedRegistro.equals("UNEP")
                    || selectedRegistro.equals("ALL_UNEP")
                    || selectedRegistro.equals("SGNZMIN")
                    || selectedRegistro.equals("ALL_SGNZMIN")) {
                ruoloLabel.setVisible(false);
                ruoloCombo.setVisible(false);
                gradoLabel.setVisible(false);
                gradoCombo.setVisible(false);
                tipoParteLabel.setVisible(false);
                tipoParteCombo.setVisible(false);
                tipoAttoLabel.setVisible(false);
                tipoAttoCombo.setVisible(false);
            }
        } else {
            // Outside interactive mode the whole selection block is hidden. The act list goes too
            // unless in gsawe mode, which fills it from a schema file. The scroll pane is reached
            // as the list's grandparent.
            registroLabel.setVisible(false);
            tipoRitoCombo.setVisible(false);
            registroCombo.setVisible(false);
            ruoloLabel.setVisible(false);
            ruoloCombo.setVisible(false);
            gradoLabel.setVisible(false);
            gradoCombo.setVisible(false);
            tipoParteLabel.setVisible(false);
            tipoParteCombo.setVisible(false);
            tipoAttoLabel.setVisible(false);
            tipoAttoCombo.setVisible(false);
            if (!AppSettings.gsaweMode) {
                attiLabel.setVisible(false);
                cercaField.setVisible(false);
                btCercaAtti.setVisible(false);
                JViewport viewport = (JViewport) attiList.getParent();
                if (viewport != null) {
                    JScrollPane sp = (JScrollPane) viewport.getParent();
                    if (sp != null) {
                        sp.setVisible(false);
                    }
                }
            }
        }

        // The listener is detached while the items are added and index 0 is chosen, so the ruolo
        // handler does not run for each item. The oggetti are then built explicitly for the first
        // ruolo. With no ruoli the oggetti are emptied and the acts are rebuilt for the registry
        // alone.
        if (ruoliCodes.size() > 0) {
            ruoloCombo.removeActionListener(ruoloListener);
            for (int i = 0; i < ruoliCodes.size(); i++) {
                ruoloCombo.addItem(AppSettings.getRuoloLabel((String) ruoliCodes.elementAt(i)));
            }
            ruoloCombo.setSelectedIndex(0);
            ruoloCombo.setMaximumRowCount(22);
            ruoloCombo.addActionListener(ruoloListener);

            updateOggettoItems((String) ruoliCodes.elementAt(0));
        } else {
            oggettiCodes.clear();
            oggettoCombo.removeAllItems();

            try {
                fillAttiLists(codes, descriptions, namespaces, elementNames, schemaPaths);
                refreshAtti();
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
    }

    public final void onRuoloChanged() {
        // Skips the null selections that occur while the combo is emptied. Otherwise it rebuilds
        // the oggetti for the chosen ruolo code.
        if (ruoloCombo.getSelectedItem() == null) {
            return;
        }
        updateOggettoItems((String) ruoliCodes.elementAt(ruoloCombo.getSelectedIndex()));
    }

    private void updateOggettoItems(String str) {
        // Builds the oggetti for ruolo code str. Procedure registries or ruoli use the single
        // prefix '4' + lastSelection; others use getOggettoPrefix(str) followed by each materia
        // paired with that prefix in materieTables. Example: prefix 'X' with materie '1' and '2'
        // gives 'X1' and 'X2'.
        Vector itemCodes = new Vector();

        lastSelection = "";

        String registryCode = "";
        if (registroCombo.getSelectedIndex() >= 0) {
            registryCode = AppSettings.registryComboTable[registroCombo.getSelectedIndex()][0];
        }

        if (AppSettings.isConcordatoProcedure(registryCode)
                || AppSettings.isProcedureRuolo(str)) {
            itemCodes.clear();
            itemCodes.add("4" + lastSelection);
        } else {
            String ruoloCode = AppSettings.getOggettoPrefix(str);

            /**
             * loads oggetto prefixes
             */
            for (int i = 0; i < ((ArrayList) materieTables.get(0)).size(); i++) {
                String ruolo = (String) ((ArrayList) materieTables.get(0)).get(i);
                if (ruolo.equals(ruoloCode)) {
                    Object materia = ((ArrayList) materieTables.get(1)).get(i);
                    itemCodes.add(ruoloCode + materia);
                }
            }
        }

        oggettiCodes.clear();
        oggettoCombo.removeAllItems();

        // With no prefix no oggetto is offered, and the acts are rebuilt here because no oggetto
        // selection will follow.
        if (itemCodes.size() <= 0) {
            try {
                fillAttiLists(codes, descriptions, namespaces, elementNames, schemaPaths);
                refreshAtti();
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
            return;
        }

        // Each oggetti row starting with a prefix is added, in prefix order, with oggettiCodes
        // kept in step with the items. Example: prefix 'X1' matches code 'X1AB' and shows 'X1AB -
        // description'. The listener is detached meanwhile.
        oggettoCombo.removeActionListener(oggettoListener);
        for (int i = 0; i < itemCodes.size(); i++) {
            String itemCode = (String) itemCodes.elementAt(i);
            for (int j = 0; j < ((ArrayList) oggettiTables.get(0)).size(); j++) {
                String oggetto = (String) ((ArrayList) oggettiTables.get(0)).get(j);
                if (oggetto.startsWith(itemCode)) {
                    String oggetto2 = (String) ((ArrayList) oggettiTables.get(1)).get(j);

                    /**
                     * displays code and description separated by ' - '
                     */
                    oggettoCombo.addItem(oggetto + " - " + oggetto2);
                    oggettiCodes.add(oggetto);
                }
            }
        }
        oggettoCombo.addActionListener(oggettoListener);

        // The first oggetto is selected after the listener is back, so oggettoListener sees the
        // new list. If no row matched, nothing is selected and the acts are not rebuilt here.
        if (oggettiCodes.size() > 0) {
            oggettoCombo.setSelectedIndex(0);
        }
    }

    public final void onOggettoChanged() {
        // Skips the null selections from removeAllItems. The oggetto is not one of the
        // fillAttiLists filters; the rebuild resets the act list and selects its first act.
        if (oggettoCombo.getSelectedItem() == null) {
            return;
        }

        try {
            fillAttiLists(codes, descriptions, namespaces, elementNames, schemaPaths);
            refreshAtti();
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
        }
    }

    public final void onGradoChanged() {
        // Same as onOggettoChanged; the upper-cased grado text is what fillAttiLists compares with
        // column 2.
        if (gradoCombo.getSelectedItem() == null) {
            return;
        }

        try {
            fillAttiLists(codes, descriptions, namespaces, elementNames, schemaPaths);
            refreshAtti();
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
        }
    }


    public final void onAttoSelected() {
        // The type rows are enabled only for acts that isFilingAllowed accepts. For a finished
        // envelope (Atto.enc present) the labels show as enabled, but the combos stay locked to
        // the saved values.
        int selectedIndex = attiList.getSelectedIndex();
        if (selectedIndex < 0) {
            return;
        }

        if (AppSettings.isFilingAllowed(false,
                namespaces.elementAt(selectedIndex).toString(),
                elementNames.elementAt(selectedIndex).toString())) {
            tipoParteLabel.setEnabled(true);
            tipoAttoLabel.setEnabled(true);
            if (AppSettings.currentEnvelopeDir != null
                    && AppSettings.currentEnvelopeDir.length() > 0
                    && AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")) {
                tipoParteCombo.setEnabled(false);
                tipoAttoCombo.setEnabled(false);
            } else {
                tipoParteCombo.setEnabled(true);
                tipoAttoCombo.setEnabled(true);
            }
        } else {
            tipoParteLabel.setEnabled(false);
            tipoParteCombo.setEnabled(false);
            tipoAttoLabel.setEnabled(false);
            tipoAttoCombo.setEnabled(false);
        }
    }

    /**
     * aggiornamento GUI di attiList
     */
    private void refreshAtti() {
        // The type rows are turned off first so that an empty list leaves them off. Each act
        // becomes a 'description - (element)' row.
        tipoParteLabel.setEnabled(false);
        tipoParteCombo.setEnabled(false);
        tipoAttoLabel.setEnabled(false);
        tipoAttoCombo.setEnabled(false);

        // The listener is detached while the model is refilled and attached again only when there
        // are rows. Selecting row 0 then reaches it for the first act.
        attiList.removeListSelectionListener(attiSelectionListener);
        DefaultListModel model = (DefaultListModel) attiList.getModel();
        model.clear();
        for (int i = 0; i < descriptions.size(); i++) {
            model.addElement(descriptions.elementAt(i).toString()
                    + " - (" + elementNames.elementAt(i).toString() + ")");
        }
        if (model.getSize() > 0) {
            attiList.addListSelectionListener(attiSelectionListener);
            attiList.setSelectedIndex(0);
            attiList.scrollRectToVisible(attiList.getCellBounds(0, 0));
        }

        // Shows the count, for example 'Atti (12)'.
        attiLabel.setText("Atti ("
                + (new Integer(model.getSize()).toString()) + ")");
    }

    /**
     * fills the atti lists with the acts matching the selected registro,
     * ruolo and grado
     */
    private void fillAttiLists(Vector codes, Vector descriptions,
            Vector namespaces, Vector elementNames, Vector schemaPaths) {
        // Sets pristine back to true and refills the five vectors passed in from the schemaTables
        // rows matching registro, ruolo and grado; all call sites pass the panel's own fields.
        // refreshAtti must follow to update the model. Invoice and relata modes return fixed
        // entries without reading the catalogue.
        pristine = true;
        codes.clear();
        descriptions.clear();
        namespaces.clear();
        elementNames.clear();
        schemaPaths.clear();

        if (AppSettings.invoiceMode) {
            codes.add("");
            descriptions.add("FatturaElettronica 1.2");
            namespaces.add("http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2");
            elementNames.add("FatturaElettronica");
            schemaPaths.add("fatturapa_v1.2");

            codes.add("");
            descriptions.add("FatturaElettronica 1.1");
            namespaces.add("http://www.fatturapa.gov.it/sdi/fatturapa/v1.1");
            elementNames.add("FatturaElettronica");
            schemaPaths.add("fatturapa_v1.1");

            codes.add("");
            descriptions.add("FatturaElettronica 1.0");
            namespaces.add("http://www.fatturapa.gov.it/sdi/fatturapa/v1.0");
            elementNames.add("FatturaElettronica");
            schemaPaths.add("fatturapa_v1.0");

            return;
        }

        if (AppSettings.relataMode) {
            codes.add("");
            descriptions.add("Relata di notifica via pec");
            namespaces.add("http://schemi.vendor.example/relatanotifica/v1");
            elementNames.add("RelataNotifica");
            schemaPaths.add("ESRelataNotifica.xsd");

            return;
        }

        if (schemaTables.isEmpty()) {
            return;
        }

        // Rito item 0 switches the generic families to their suffixed codes: SICID and ESEC rows
        // are matched as SICID_CARTABIA and ESEC_CARTABIA, and the two all-elements codes gain the
        // same suffix.
        boolean adminFlag = false;
        if (tipoRitoCombo.getSelectedIndex() == 0) {
            adminFlag = true;
        }

        String standardCode = "SICID";
        String executionCode = "ESEC";
        if (adminFlag) {
            standardCode = "SICID_CARTABIA";
            executionCode = "ESEC_CARTABIA";
        }

        String selectedRegistryCode = "";
        if (registroCombo.getSelectedIndex() >= 0) {
            selectedRegistryCode = AppSettings.registryComboTable[registroCombo.getSelectedIndex()][0];
            if (adminFlag) {
                if (selectedRegistryCode.equals("ALL_SICID")) {
                    selectedRegistryCode = "ALL_SICID_CARTABIA";
                }
                if (selectedRegistryCode.equals("ALL_ESEC")) {
                    selectedRegistryCode = "ALL_ESEC_CARTABIA";
                }
            }
        }

        // A hidden grado means no grado filter.
        String selectedCaseInstance = "";
        if (gradoCombo.isVisible()) {
            selectedCaseInstance = gradoCombo.getSelectedItem().toString().toUpperCase();
        }

        String selectedCaseType = "";
        if (ruoliCodes.size() > 0) {
            if (ruoloCombo.getSelectedIndex() >= 0) {
                selectedCaseType = (String) ruoliCodes.elementAt(ruoloCombo.getSelectedIndex());
            }
        }

        // For procedure registries or ruoli the ruolo is turned into its filter code before
        // matching.
        if (AppSettings.isConcordatoProcedure(selectedRegistryCode)
                || AppSettings.isProcedureRuolo(selectedCaseType)) {
            selectedCaseType = AppSettings.ritoFilterCode(selectedCaseType);
        }

        // Every row is upper-cased: column 0 registry, 1 comma-separated ruoli, 2 grado, 4 code.
        for (int i = 0; i < ((ArrayList) schemaTables.get(0)).size(); i++) {
            String registryCode = (String) ((ArrayList) schemaTables.get(0)).get(i);
            registryCode = registryCode.toUpperCase();
            String caseType = (String) ((ArrayList) schemaTables.get(1)).get(i);
            caseType = caseType.toUpperCase();
            String caseInstance = (String) ((ArrayList) schemaTables.get(2)).get(i);
            caseInstance = caseInstance.toUpperCase();
            String prefix = "";

            // Rows coded '-' are listed with a '(*) ' prefix in show-all mode and skipped
            // otherwise.
            String code = (String) ((ArrayList) schemaTables.get(4)).get(i);
            boolean warning = true;
            if (code.equals("-")) {
                if (AppSettings.showAllActs) {
                    prefix = "(*) ";
                } else {
                    warning = false;
                }
            }

            boolean matchRegistro;

            // After mapLegacyCode, an exact registry match always counts. For schema versions
            // sorting after a fixed version string, a generic row also matches every registry of
            // its family. Example: a SICID row matches whenever isSicidRegistry accepts the
            // selected code.
            registryCode = AppSettings.mapLegacyCode(registryCode);

            if (registryCode.equals(selectedRegistryCode)) {
                matchRegistro = true;
            } else if (AppSettings.schemaVersion
                    .compareTo("Schema20131120") > 0) {
                matchRegistro = (registryCode.equals(standardCode)
                        && AppSettings.isSicidRegistry(selectedRegistryCode))
                        || (registryCode.equals(executionCode)
                        && AppSettings.isExecutionCode(selectedRegistryCode));
            } else {
                matchRegistro = false;
            }

            // Ruolo '-' or no selected ruolo matches everything. Otherwise one-character entries
            // compare with the first character of the selected code and longer ones with the whole
            // code. Example: column '0,MIN' with 'MIN' selected: '0' is not 'M', then 'MIN'
            // matches.
            boolean matchTipo = true;
            if (!caseType.equals("-") && selectedCaseType != null
                    && selectedCaseType.length() > 0) {
                matchTipo = false;
                String[] types = caseType.split("\\,");
                for (int j = 0; j < types.length; j++) {
                    if (types[j].length() == 1) {
                        matchTipo = types[j].equals(selectedCaseType.substring(0, 1));
                    } else {
                        matchTipo = types[j].equals(selectedCaseType);
                    }
                    if (matchTipo) {
                        break;
                    }
                }
            }

            // Grado '*' never matches, '-' always matches, and anything else must equal the
            // selected grado when one is set.
            boolean matchGrado = true;
            if (caseInstance.equals("*")) {
                matchGrado = false;
            } else if (!caseInstance.equals("-")) {
                if (selectedCaseInstance != null) {
                    if (selectedCaseInstance.length() > 0) {
                        matchGrado = caseInstance.equals(selectedCaseInstance);
                    }
                }
            }

            // Only rows passing all four checks are added, one entry to each of the five vectors
            // at the same index.
            if (warning) {
                if (matchRegistro) {
                    if (matchTipo) {
                        if (matchGrado) {
                            // The description is the prefix, then column 3 trimmed plus ' - '
                            // (dropped when it is '-'), then column 5 trimmed. Example: 'Fase X'
                            // and 'Ricorso' give 'Fase X - Ricorso'. A blank column 3 is kept as
                            // it is.
                            String desc = (String) ((ArrayList) schemaTables.get(3)).get(i);
                            String num = (String) ((ArrayList) schemaTables.get(5)).get(i);
                            codes.add(code);
                            if (desc != null) {
                                if (desc.trim().length() > 0) {
                                    if (desc.equals("-")) {
                                        desc = "";
                                    } else {
                                        desc = desc.trim() + " - ";
                                    }
                                }
                            }
                            if (num != null) {
                                num = num.trim();
                            }
                            descriptions.add(prefix + desc + num);

                            // Splits '{namespace}:element' exactly as buildSchemaInfo does.
                            String rootNamespace
                                    = (String) ((ArrayList) schemaTables.get(6)).get(i);
                            String[] slices = rootNamespace.split("}\\:");
                            String namespace = slices[0];
                            if (namespace.startsWith("{")) {
                                namespace = namespace.substring(1, namespace.length());
                            }
                            String element = slices[1];
                            namespaces.add(namespace);
                            elementNames.add(element);
                            schemaPaths.add((String) ((ArrayList) schemaTables.get(7)).get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the sender and, in MODE_A, the folder mode, folder name, envelope name, base folder
     * and that the envelope folder does not exist yet. On the first failure it shows a message,
     * focuses the field and returns false. Outside MODE_A only the sender is checked.
     */
    final boolean validateForm() {
        CodedComboBox cb;

        if (senderCombo.isVisible()) {
            cb = senderCombo;
            // A missing or empty sender fails. In MODE_A with an empty combo, the message also
            // says how to add a sender professional.
            if (((String) cb.getSelectedItem() == null) || ((String) (cb = senderCombo).getSelectedItem()).length() <= 0) {
                String msg = "Il codice fiscale del mittente e' un campo obbligatorio";
                if (AppSettings.launchMode == TabModes.MODE_A) {
                    if (senderCombo.getItemCount() == 0) {
                        msg += ".\r\n\r\nInserire il professionista mittente da menu File - Professionisti\r\n(ricordarsi di spuntare 'Mittente di buste per via telematica')";
                    }
                }
                AppSettings.showMessageDefault(msg, JOptionPane.ERROR_MESSAGE);
                senderCombo.requestFocus();
                return false;
            }
        }

        if (AppSettings.launchMode != TabModes.MODE_A) {
            return true;
        }

        // No folder naming mode chosen yet fails.
        if (AppSettings.envelopeFolderNaming == TdAnnotations.tdNone) {
            AppSettings.showMessageDefault("Specificare in che modo impostare il nome della cartella",
                    JOptionPane.ERROR_MESSAGE);
            cartellaCombo.requestFocus();
            return false;
        }

        cb = cartellaCombo;
        String cartella = (String) cb.getSelectedItem();
        // A free folder name is required only for tdLibera outside gsawe mode.
        if (!AppSettings.gsaweMode) {
            if (AppSettings.envelopeFolderNaming == TdAnnotations.tdLibera) {
                if (cartella == null || cartella.trim().length() == 0) {
                    AppSettings.showMessageDefault("Specificare un nome di cartella",
                            JOptionPane.ERROR_MESSAGE);
                    cartellaCombo.requestFocus();
                    return false;
                }
            }
        }

        if (idBustaField.getText() == null || idBustaField.getText().trim().length() <= 0) {
            String msg = "Il nome della busta e' un campo obbligatorio";
            if (AppSettings.relataMode) {
                msg = "Il nome della relata e' un campo obbligatorio";
            }
            AppSettings.showMessageDefault(msg, JOptionPane.ERROR_MESSAGE);
            idBustaField.requestFocus();
            return false;
        }

        if (!AppSettings.directoryExists(AppSettings.baseDir)) {
            AppSettings.showMessageDefault("Cartella base \""
                    + AppSettings.baseDir
                    + "\" non presente: impossibile continuare.\r\n"
                    + "Alternativamente ripristinare il percorso base di default "
                    + "dal menu File - Impostazioni",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The path comes from buildOutputPath with the same inputs collectAndValidate uses, so an
        // existing folder means the name is taken.
        String sender = (String) senderCombo.getSelectedItem();
        String path = AppSettings.buildOutputPath(sender,
                new String[]{idBustaField.getText().trim()},
                AppSettings.envelopeFolderNaming, cartella);
        File file = new File(path);
        if (file.exists()) {
            AppSettings.showMessageDefault("Il percorso della busta '"
                    + path
                    + "' è già stato utilizzato:\r\nutilizzare eventualmente"
                    + " 'Apri' per aprire una busta fatta in precedenza",
                    JOptionPane.ERROR_MESSAGE);
            idBustaField.requestFocus();
            return false;
        }

        return true;
    }

    @SneakyThrows
    public final boolean collectAndValidate(boolean faultFlag,
            String[] schemaPathResult,
            String[] namespaceResult,
            String[] elementNameResult,
            boolean[] pristineResult) {
        int selectedIndex;

        // Visible combos must have a selection; hidden ones are not required.
        if (registroCombo.isVisible() && (registroCombo.getSelectedItem() == null)) {
            AppSettings.showMessageDefault("Specificare un registro",
                    JOptionPane.ERROR_MESSAGE);
            registroCombo.requestFocusInWindow();
            return false;
        }

        // The message says 'rito' for concordato registries, matching the label updateRuoloItems
        // sets.
        if (ruoloCombo.isVisible() && (ruoloCombo.getSelectedItem() == null)) {
            String msg = "Specificare un ruolo";
            String selectedRegistro = "";
            if (registroCombo.getSelectedIndex() >= 0) {
                selectedRegistro = AppSettings.registryComboTable[registroCombo.getSelectedIndex()][0];
            }
            if (AppSettings.isConcordatoProcedure(selectedRegistro)) {
                msg = "Specificare un rito";
            }
            AppSettings.showMessageDefault(msg, JOptionPane.ERROR_MESSAGE);
            ruoloCombo.requestFocusInWindow();
            return false;
        }

        // In gsawe mode an empty list means either no elements or no schema root chosen yet,
        // depending on the path field.
        if (descriptions.isEmpty()) {
            String msg = "Nessun atto disponibile al momento per il registro,"
                    + " ruolo e grado selezionati";
            if (AppSettings.gsaweMode) {
                LimitedTextField field = schemaRootField;
                String str = field.getText().trim();
                if (str != null && str.length() > 0) {
                    msg = "Nessun elemento disponibile nello schema selezionato";
                } else {
                    msg = "Specificare prima uno schema root";
                }
            }
            AppSettings.showMessageDefault(msg, JOptionPane.ERROR_MESSAGE);

            return false;
        }

        // No selected act returns false without a message.
        selectedIndex = attiList.getSelectedIndex();
        if (selectedIndex < 0) {
            return false;
        }

        CodedComboBox cb;
        String sender;
        // In MODE_A the envelope folder is fixed only while the name field is enabled, that is for
        // a new envelope; for an opened one apriBusta or importaBusta already set it. The folder
        // is buildOutputPath plus a trailing separator, and envelopeSizeText takes the selected
        // sender.
        if (AppSettings.launchMode == TabModes.MODE_A) {
            if (idBustaField.isEnabled()) {
                if (!validateForm()) {
                    return false;
                }

                cb = senderCombo;
                sender = (String) cb.getSelectedItem();

                AppSettings.envelopeSizeText = sender;
                String[] id = new String[1];
                id[0] = idBustaField.getText().trim();
                cb = cartellaCombo;
                AppSettings.currentEnvelopeDir
                        = AppSettings.buildOutputPath(AppSettings.envelopeSizeText, id,
                                AppSettings.envelopeFolderNaming,
                                (String) cb.getSelectedItem())
                        + File.separatorChar;
                AppSettings.envelopeId = id[0];
            }
        } else {
            // MODE_B validates the sender, with extra help when the combo is empty. Every
            // non-MODE_A launch uses the launcher's work folder and computed id.
            if (AppSettings.launchMode == TabModes.MODE_B) {
                if (!validateForm()) {
                    if (senderCombo.getItemCount() <= 0) {
                        if (SlpctLauncher.fromEvoluzioni) {
                            AppSettings.showMessageDefault("Nessun avvocato passato dall'applicazione esterna,"
                                    + " per proseguire è necessario passare gli avvocati\r\n"
                                    + "impostando a ciascuno di essi almeno il cognome, nome e codice fiscale",
                                    JOptionPane.WARNING_MESSAGE);
                        } else {
                            AppSettings.showMessageDefault("Per proseguire è necessario "
                                    + "prima inserire gli avvocati\r\n"
                                    + "negli archivi di Delta Gestionale, dal menu Tabelle - Avvocati ed Operatori,\r\n"
                                    + "impostando a ciascuno di essi almeno il cognome, nome e codice fiscale",
                                    JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    return false;
                }

                cb = senderCombo;
                AppSettings.envelopeSizeText = (String) cb.getSelectedItem();
            }
            AppSettings.currentEnvelopeDir = SlpctLauncher.workFolder;
            AppSettings.envelopeId = SlpctLauncher.computeIdSl();
        }

        String attoNamespace = namespaces.elementAt(selectedIndex).toString();
        String attoElement = elementNames.elementAt(selectedIndex).toString();

        // Catalogue paths use backslashes and are turned into the platform separator.
        String schemaFile = schemaPaths.elementAt(selectedIndex).toString();
        if (schemaFile != null) {
            schemaFile = schemaFile.replace('\\', File.separatorChar);
        }
        // An act in progress counts as new again when the selected act's code differs from the one
        // collected before. pristineResult then reports true.
        if (!pristine) {
            if ((AppSettings.actCode != null) && (AppSettings.actCode.length() > 0)) {
                if (!AppSettings.actCode.equals(codes.elementAt(selectedIndex).toString())) {
                    pristine = true;
                }
            }
        }
        // The act fields are set again from the selection; namespace and root element are filled
        // only after the schema checks pass.
        AppSettings.actNamespace = "";
        AppSettings.actRootElement = "";
        AppSettings.procedureParteId = "";
        AppSettings.actCode = codes.elementAt(selectedIndex).toString();
        AppSettings.actDescription = descriptions.elementAt(selectedIndex).toString();

        String caseType = "";
        if (ruoloCombo.isVisible()) {
            if (ruoloCombo.getSelectedItem() == null) {
                return false;
            }
            caseType = (String) ruoliCodes.elementAt(ruoloCombo.getSelectedIndex());
        }
        AppSettings.caseRuoloCode = caseType;

        // A preset oggetto is used unless the visible oggetto combo gives one.
        AppSettings.oggettoCode = "";
        if (AppSettings.presetOggettoCode != null) {
            if (AppSettings.presetOggettoCode.length() > 0) {
                AppSettings.oggettoCode = AppSettings.presetOggettoCode;
            }
        }
        if (oggettoCombo.isVisible()) {
            if (oggettoCombo.getSelectedItem() == null) {
                return false;
            }

            AppSettings.oggettoCode = (String) oggettiCodes.elementAt(oggettoCombo.getSelectedIndex());
        }

        AppSettings.ritoValue = "";
        String registryCode = "";
        if (registroCombo.getSelectedIndex() >= 0) {
            registryCode = AppSettings.registryComboTable[registroCombo.getSelectedIndex()][0];
        }
        AppSettings.currentRegistryCode = registryCode;

        // Procedure registries or ruoli also set the rito value and, when no oggetto is set, a
        // default one based on ruolo and root element.
        if (AppSettings.isConcordatoProcedure(registryCode)
                || AppSettings.isProcedureRuolo(caseType)) {
            AppSettings.ritoValue = AppSettings.getProcedureRitoValue(caseType);
            if (AppSettings.oggettoCode == null || AppSettings.oggettoCode.length() <= 0) {
                AppSettings.oggettoCode = AppSettings.getDefaultProcedureOggetto(caseType, attoElement);
            }
        }
        AppSettings.subjectArea = AppSettings.getSubjectAreaForRuolo(caseType);

        if (gradoCombo.isVisible()) {
            AppSettings.selectedGradoText = gradoCombo.getSelectedItem().toString().toUpperCase();
        } else {
            AppSettings.selectedGradoText = "";
        }

        // validateParti records isFilingAllowed(true, ...). When the act allows filing, both type
        // combos must be set, mapped back with the same index order loadLastAtto uses; for
        // cassazione registries both codes are simply cleared.
        if (AppSettings.interactiveMode) {
            if (!faultFlag) {
                AppSettings.validateParti = AppSettings.isFilingAllowed(true, attoNamespace, attoElement); // le parti della NIR dal DatiAtto
                if (AppSettings.isFilingAllowed(false, attoNamespace, attoElement)) {
                    if (registryCode.equals("CSSZ")
                            || registryCode.equals("ALL_CSSZ")) {
                        AppSettings.tipoParteCode = "";
                        AppSettings.tipoAttoCode = "";
                    } else {
                        switch (tipoParteCombo.getSelectedIndex()) {
                            case 0:
                                AppSettings.tipoParteCode = "A";
                                break;
                            case 1:
                                AppSettings.tipoParteCode = "C";
                                break;
                            case 2:
                                AppSettings.tipoParteCode = "T";
                                break;
                            default:
                                AppSettings.showMessageDefault("E' necessario specificare un tipo parte "
                                        + "(Attore / Convenuto / Terzo)",
                                        JOptionPane.ERROR_MESSAGE);
                                tipoParteCombo.requestFocus();
                                return false;
                        }
                        switch (tipoAttoCombo.getSelectedIndex()) {
                            case 0:
                                AppSettings.tipoAttoCode = "R";
                                break;
                            case 1:
                                AppSettings.tipoAttoCode = "C";
                                break;
                            case 2:
                                AppSettings.tipoAttoCode = "A";
                                break;
                            default:
                                AppSettings.showMessageDefault("E' necessario specificare un tipo di atto "
                                        + "(Ricorso / Citazione / Altro)",
                                        JOptionPane.ERROR_MESSAGE);
                                tipoAttoCombo.requestFocus();
                                return false;
                        }
                    }
                } else {
                    // Acts that do not allow filing drop every taNIR attachment. The index
                    // advances only when nothing was removed, because remove shifts the next
                    // element into position i.
                    int i = 0;
                    while (i < AppSettings.attachments.size()) {
                        ActData act = (ActData) AppSettings.attachments.elementAt(i);
                        if (act.type == ActType.taNIR) {
                            AppSettings.attachments.remove(i);
                            continue;
                        }
                        i++;
                    }
                }
            }
        }

        // The default schema is under schemaDir. Relata uses a bundled resource, invoices are
        // under the application folder, and non-MODE_A launches may replace all of this with the
        // launcher's schema file.
        String schema = schemaDir + schemaFile + ".xsd";

        if (AppSettings.relataMode) {
            boolean ok = true;
            // Relata needs the sender professional to have a surname, first name and city. The
            // message names the missing field, checking the surname first, then the first name.
            Lawyer selectedItem = AppSettings.findSenderLawyer();
            if (selectedItem != null) {
                if (selectedItem.surname == null || selectedItem.surname.length() <= 0
                        || selectedItem.firstName == null || selectedItem.firstName.length() <= 0
                        || selectedItem.city == null || selectedItem.city.length() <= 0) {
                    ok = false;

                    String lacking;
                    if (selectedItem.surname != null && selectedItem.surname.length() > 0) {
                        if (selectedItem.firstName != null && selectedItem.firstName.length() > 0) {
                            lacking = "indirizzo pec";
                        } else {
                            lacking = "nome";
                        }
                    } else {
                        lacking = "cognome";
                    }

                    String note = "è necessario impostarlo dal menu File - Professionisti";
                    if (!SlpctLauncher.fromEvoluzioni && AppSettings.isWindows
                            && AppSettings.launchMode != TabModes.MODE_A) {
                        note = "impostarlo in Delta Gestionale da Tabelle - Avvocati ed Operatori, pulsante Varia, linguetta Recapiti (metodo consigliato)"
                                + "\r\noppure impostarlo, ma solo per questa sessione, dal menu File - Professionisti di SL pct";
                    }

                    AppSettings.showMessageDefault("Nessun "
                            + lacking + " specificato per l'avvocato mittente:\r\n"
                            + note,
                            JOptionPane.ERROR_MESSAGE);
                }
            } else {
                ok = false;
                AppSettings.showMessageDefault("Avvocato mittente non ritrovato tra i Professionisti",
                        JOptionPane.ERROR_MESSAGE);
            }
            if (!ok) {
                senderCombo.requestFocus();
                return false;
            }

            schema = AppSettings.resourcePrefix
                    + "ESRelataNotifica.xsd";

            saveGlobalSettings();
        }
        if (AppSettings.invoiceMode) {
            schema = AppSettings.appDir + schemaFile + ".xsd";
        }
        if (AppSettings.interactiveMode) {
            saveGlobalSettings();
        }
        if (AppSettings.gsaweMode) {
            saveGlobalSettings();
        }

        if (AppSettings.launchMode != TabModes.MODE_A) {
            if (SlpctLauncher.schemaFile != null) {
                if (SlpctLauncher.schemaFile.length() > 0) {
                    schema = SlpctLauncher.schemaFile;
                    schema = schema.replace('\\', File.separatorChar);
                }
            }
        }
        // Resource paths skip the file check; a missing file throws and asks the user to update
        // the program.
        if (!schema.startsWith(AppSettings.resourcePrefix)) {
            if (!AppSettings.fileExists(schema)) {
                throw new Exception("Impossibile trovare il file\r\n'" + schema
                        + "':\r\nimpossibile continuare.\r\n\r\nProbabilmente è necessario "
                        + "aggiornare il programma: verificare dal menu File - "
                        + "Controllo presenza aggiornamenti.");
            }
        }

        String targetNamespace = "";

        XSOMParser schemaParser = new XSOMParser();
        schemaParser.setErrorHandler(new ConsoleErrorHandler(System.out));
        schemaParser.setAnnotationParser(new DomAnnotationParserFactory());
        // The new index format is used in interactive mode for versions sorting after a fixed
        // version string; the tipi-atti check below may switch it off again.
        if (AppSettings.interactiveMode) {
            if (AppSettings.schemaVersion.compareTo("Schema20131120") > 0) {
                AppSettings.newIndexFormat = true;
            } else {
                AppSettings.newIndexFormat = false;
            }
        } else {
            AppSettings.newIndexFormat = false;
        }

        // Relata takes the act's own namespace, so the document search below is skipped.
        if (AppSettings.relataMode) {
            targetNamespace = attoNamespace;
        }

        try {
            // The target namespace comes from the parsed document whose id is the schema's file
            // URL, built as in loadSchema. In fault or locked sessions the tipi-atti.xsd it
            // references, and the tipi-allegati.xsd that one references, supply the namespaces and
            // system id used for attachments.
            WizardPanel.parseSchema(schemaParser, schema);

            if (targetNamespace == null || targetNamespace.length() <= 0) {
                String myPath = schema.replace(
                        '\\', '/');
                if (!myPath.startsWith("/")) {
                    myPath = "/" + myPath;
                }
                myPath = "file:" + myPath;
                Set schemaDocs = schemaParser.getDocuments();
                for (Iterator it = schemaDocs.iterator();
                        it.hasNext();) {
                    SchemaDocument doc = (SchemaDocument) it.next();
                    if (doc.getSystemId().equals(myPath)) {
                        targetNamespace = doc.getTargetNamespace();
                        if (AppSettings.interactiveMode && (faultFlag || AppSettings.envelopeLocked)) {
                            /**
                             * looks for tipi-allegati.xsd referenced by tipi-atti.xsd
                             */
                            Set referencedDocuments = doc.getReferencedDocuments();
                            for (Iterator it2 = referencedDocuments.iterator();
                                    it2.hasNext();) {
                                SchemaDocument tipiDoc = (SchemaDocument) it2.next();
                                if (tipiDoc.getSystemId().endsWith("/tipi-atti.xsd")) {
                                    // come WizardPanel per il form caricato: il namespace tipi-atti, con quello di base il vecchio formato per indice busta
                                    AppSettings.tipiAttiNamespace = tipiDoc.getTargetNamespace();
                                    if (AppSettings.tipiAttiNamespace.equals("http://schemi.processotelematico.giustizia.it/tipi/atti")) {
                                        AppSettings.newIndexFormat = false;
                                    }
                                    Set referencedDocuments2 = tipiDoc.getReferencedDocuments();
                                    for (Iterator it3 = referencedDocuments2.iterator();
                                            it3.hasNext();) {
                                        SchemaDocument allegatiDoc = (SchemaDocument) it3.next();
                                        if (allegatiDoc.getSystemId().endsWith("/tipi-allegati.xsd")) {
                                            AppSettings.tipiAllegatiSystemId
                                                    = XmlUtils.resolveSystemId(allegatiDoc.getSystemId());
                                            AppSettings.attachmentsNamespace = allegatiDoc.getTargetNamespace();
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        break;
                    }
                }
            }
        } catch (Throwable ex) {
            // A parse failure is shown and returns false, with none of the outputs written.
            AppSettings.logAndShowException(ex);
            return false;
        }

        // Outside interactive mode, a namespace from the process schemas is rejected with an
        // exception.
        if (!AppSettings.interactiveMode) {
            if (targetNamespace != null) {
                if (targetNamespace.startsWith("http://schemi.processotelematico.giustizia.it/")) {
                    throw new Exception("Atto del PCT con PCT non attivato: impossibile continuare.");
                }
            }
        }

        // The parsed namespace must equal the act's catalogue namespace. For two old schema
        // versions, two known pairs are accepted; any other mismatch throws.
        if (AppSettings.interactiveMode) {
            if (targetNamespace != null) {
                if (!targetNamespace.equals(attoNamespace)) {
                    boolean allowedException = false;
                    if (AppSettings.schemaVersion.equals("Schema20090710")
                            || AppSettings.schemaVersion.equals("Schema20130906")) {
                        if (
                                targetNamespace.equals("http://schemi.processotelematico.giustizia.it/atti/Introduttivi")
                                && attoNamespace.equals("http://schemi.processotelematico.giustizia.it/sicid/introduttivi/v1")) {
                            allowedException = true;
                        }
                        if (
                                targetNamespace.equals("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/curatore/v1")
                                && attoNamespace.equals("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/curatore/v2")) {
                            allowedException = true;
                        }
                    }
                    if (!allowedException) {
                        throw new Exception("Impossibile trovare il namespace\r\n'"
                                + attoNamespace
                                + "':\r\nimpossibile continuare.\r\n\r\nProbabilmente è necessario "
                                + "aggiornare il programma: verificare dal menu File - "
                                + "Controllo presenza aggiornamenti.");
                    }
                }
            }
        }

        // The outputs are written before pristine becomes false, so the caller sees the previous
        // state.
        schemaPathResult[0] = schema;
        namespaceResult[0] = targetNamespace;
        elementNameResult[0] = attoElement;

        pristineResult[0] = pristine;
        pristine = false;

        // No DatiAtto.xml yet means a new envelope. cassazioneMode, set by importaBusta after it
        // copies DatiAtto.xml, forces new as well.
        AppSettings.newEnvelope = !AppSettings.fileExists(AppSettings.currentEnvelopeDir + "DatiAtto.xml");
        if (AppSettings.cassazioneMode) {
            AppSettings.newEnvelope = true;
        }

        AppSettings.actNamespace = targetNamespace;
        AppSettings.actRootElement = attoElement;

        // The act-kind flags are reset so that none survive from a previous act before they are
        // derived again below.
        AppSettings.sicidAct = false;
        AppSettings.siecicAct = false;
        AppSettings.introductoryAct = false;
        AppSettings.newStyleExecutionAct = false;
        AppSettings.ccipuInsolvencyAct = false;
        AppSettings.cassazioneAct = false;
        AppSettings.cassazioneVersionedSchema = false;
        AppSettings.cassazioneSchemaV11OrLater = false;
        AppSettings.ruoloNotInDestination = false;
        AppSettings.cassazioneSchemaGeneration = Config.NONE;
        AppSettings.sigpAct = false;
        AppSettings.unepAct = false;
        AppSettings.notaryAct = false;
        AppSettings.isPmMode = false;
        AppSettings.lawyerSectionEnabled = false;
        AppSettings.isRetry = false;
        AppSettings.nirExtraData = "";
        AppSettings.complementaryDepositsEnabled = false;
        AppSettings.procedureNumber = "";
        AppSettings.procedureSubNumber = "";
        AppSettings.procedureYear = "";

        if (AppSettings.interactiveMode) {
            // Kind flags come from substrings of the lower-cased namespace ('/sicid/', '/siecic/',
            // '/introduttivi/', '/sigp/', '/notaio/'), and several may be true at once.
            if ((targetNamespace != null) && (targetNamespace.toLowerCase().contains("/sicid/"))) {
                AppSettings.sicidAct = true;
            }
            if ((targetNamespace != null) && (targetNamespace.toLowerCase().contains("/siecic/"))) {
                AppSettings.siecicAct = true;
            }
            if ((targetNamespace != null) && (targetNamespace.toLowerCase().contains("/introduttivi/"))) {
                AppSettings.introductoryAct = true;
            }
            // A siecic introductory execution act is new style when its namespace mentions
            // cartabia or ends in /v3 to /v7.
            if (AppSettings.siecicAct && AppSettings.introductoryAct) {
                if ((targetNamespace != null) && (targetNamespace.toLowerCase().contains("esecuzioni"))) {
                    if ((targetNamespace.toLowerCase().contains("cartabia"))
                            || ((targetNamespace.endsWith("/v7"))
                            || (targetNamespace.endsWith("/v6"))
                            || (targetNamespace.endsWith("/v5"))
                            || (targetNamespace.endsWith("/v4"))
                            || (targetNamespace.endsWith("/v3")))
                            ) {
                        AppSettings.newStyleExecutionAct = true;
                    }
                }
            }

            // A concordato registry with a root element ending in CCIPU sets the ccipu flag.
            if (AppSettings.isConcordatoProcedure(AppSettings.currentRegistryCode)
                    && attoElement != null && attoElement.endsWith("CCIPU")
                    ) {
                AppSettings.ccipuInsolvencyAct = true;
            }

            // Namespaces ending in /v2 to /v8 or /v11 to /v17 are versioned. /v11 to /v17 set
            // generation V11 (/v16 and /v17 also the V16 flag), /v7 and /v8 set V7, and /v2 to /v6
            // keep Config.NONE, which disables complementary deposits. Example: '/v12' gives V11,
            // while '/v5' is versioned with NONE.
            if ((targetNamespace != null) && (targetNamespace.toLowerCase().contains("cassazione"))) {
                AppSettings.cassazioneAct = true;
                if ((targetNamespace.toLowerCase().endsWith("/v17"))
                        || (targetNamespace.toLowerCase().endsWith("/v16"))
                        || (targetNamespace.toLowerCase().endsWith("/v15"))
                        || (targetNamespace.toLowerCase().endsWith("/v14"))
                        || (targetNamespace.toLowerCase().endsWith("/v13"))
                        || (targetNamespace.toLowerCase().endsWith("/v12"))
                        || (targetNamespace.toLowerCase().endsWith("/v11"))
                        || (targetNamespace.toLowerCase().endsWith("/v8"))
                        || (targetNamespace.toLowerCase().endsWith("/v7"))
                        || (targetNamespace.toLowerCase().endsWith("/v6"))
                        || (targetNamespace.toLowerCase().endsWith("/v5"))
                        || (targetNamespace.toLowerCase().endsWith("/v4"))
                        || (targetNamespace.toLowerCase().endsWith("/v3"))
                        || (targetNamespace.toLowerCase().endsWith("/v2"))
                        ) {
                    AppSettings.cassazioneVersionedSchema = true;
                    if ((!targetNamespace.toLowerCase().endsWith("/v17"))
                            && (!targetNamespace.toLowerCase().endsWith("/v16"))
                            && (!targetNamespace.toLowerCase().endsWith("/v15"))
                            && (!targetNamespace.toLowerCase().endsWith("/v14"))
                            && (!targetNamespace.toLowerCase().endsWith("/v13"))
                            && (!targetNamespace.toLowerCase().endsWith("/v12")
                            && (!targetNamespace.toLowerCase().endsWith("/v11")))) {
                        if ((targetNamespace.toLowerCase().endsWith("/v8"))
                                || (targetNamespace.toLowerCase().endsWith("/v7"))) {
                            AppSettings.cassazioneSchemaGeneration = Config.V7;
                        }
                    } else {
                        AppSettings.cassazioneSchemaV11OrLater = true;
                        AppSettings.cassazioneSchemaGeneration = Config.V11;
                        if ((targetNamespace.toLowerCase().endsWith("/v17")) || (targetNamespace.toLowerCase().endsWith("/v16"))) {
                            AppSettings.cassazioneSchemaV16OrLater = true;
                        }
                    }
                }
            }

            if ((targetNamespace != null) && (targetNamespace.toLowerCase().contains("/sigp/"))) {
                AppSettings.sigpAct = true;
            }

            if ((targetNamespace != null) && (targetNamespace.toLowerCase().contains("/notaio/"))) {
                AppSettings.notaryAct = true;
            }

            // Flags from the registry code rather than the namespace: UNEP also counts as
            // introductory, and SGNZMIN sets isPmMode.
            if ((AppSettings.currentRegistryCode.equals("UNEP")
                    || (AppSettings.currentRegistryCode.equals("ALL_UNEP")))) {
                AppSettings.unepAct = true;
                AppSettings.introductoryAct = true;
            }

            if ((AppSettings.currentRegistryCode.equals("SGNZMIN")
                    || (AppSettings.currentRegistryCode.equals("ALL_SGNZMIN")))) {
                AppSettings.isPmMode = true;
            }

            // The movable goods table is loaded for execution namespaces, expropriation or
            // execution subject areas, or UNEP, and a different table for siecic concorsuali;
            // other acts leave it as it was.
            if ((targetNamespace != null) && (targetNamespace.toLowerCase().contains("/esecuzioni/"))
                    || AppSettings.isExpropriationOrExecution(AppSettings.subjectArea)
                    || AppSettings.unepAct
                    ) {
                AppSettings.loadResourceTable("BeniMobiliEsec.tbl",
                        new String[]{"CODICE", "DESCRIZIONE"},
                        AppSettings.movableGoodsTable);
            } else if ((targetNamespace != null)
                    && (targetNamespace.toLowerCase().contains("siecic/concorsuali"))) {
                AppSettings.loadResourceTable("BeniMobiliConc.tbl",
                        new String[]{"CODICE", "DESCRIZIONE"},
                        AppSettings.movableGoodsTable);
            }
            // For new-style execution acts, non-blank DatiExtraNIR.txt content from the envelope
            // becomes nirExtraData.
            if (!faultFlag) {
                String nirData;
                if (AppSettings.newStyleExecutionAct && AppSettings.fileExists(
                        AppSettings.currentEnvelopeDir + "DatiExtraNIR.txt")) {
                    nirData = AppSettings.readStreamToString(
                            new FileInputStream(AppSettings.currentEnvelopeDir + "DatiExtraNIR.txt"));
                    if ((nirData != null) && (nirData.trim().length() > 0)) {
                        AppSettings.nirExtraData = nirData;
                    }
                }
            }

            // setupComplementaryDeposits gets the complementary code for sicid or siecic, or the
            // sibling Sistema-pubbl-sigp.xsd path for sigp; sicid wins when both flags are set.
            String schemaId = null;
            String schemaId2 = null;
            if (AppSettings.sicidAct) {
                schemaId = "SICIDDEPCOMPL";
            } else if (AppSettings.siecicAct) {
                schemaId = "SIECICDEPCOMPL";
            } else if (AppSettings.sigpAct) {
                schemaId2 = AppSettings.withTrailingSeparator(
                        AppSettings.getParentPath(schema)) + "Sistema-pubbl-sigp.xsd";
            }
            if (!setupComplementaryDeposits(faultFlag, schemaId, schemaId2)) {
                return false;
            }

            // For a new envelope whose launcher office is missing or differs, fixed office codes
            // are set by act kind and environment; cassazioneMode clears the office first.
            if (AppSettings.newEnvelope) {
                if ((SlpctLauncher.ufficioCode == null) || (SlpctLauncher.ufficioCode.length() <= 0)
                        || (!SlpctLauncher.ufficioCode.equals(AppSettings.destinationOfficeCode))) {
                    if (AppSettings.cassazioneMode) {
                        AppSettings.destinationOfficeCode = "";
                    }
                    if (AppSettings.sigpAct) {
                        if (AppSettings.testEnvironment) {
                            AppSettings.destinationOfficeCode = "ES_MO_SIGP";
                            AppSettings.destinationOfficeName = "";
                        }
                    }
                    if (AppSettings.cassazioneAct) {
                        if (AppSettings.testEnvironment) {
                            AppSettings.destinationOfficeCode = "99999CSCMO";
                        } else {
                            AppSettings.destinationOfficeCode = "80417740588";
                        }
                        AppSettings.destinationOfficeName = "";
                    }
                    if (AppSettings.unepAct) {
                        if (AppSettings.testEnvironment) {
                            AppSettings.destinationOfficeCode = "98765432SH";
                            AppSettings.destinationOfficeName = "";
                        }
                    }
                }
            }

            // The cassazione office list is loaded once, while it is still empty, behind a
            // progress dialog; errors are shown and do not stop the method.
            if (AppSettings.cassazioneVersionedSchema) {
                if (AppSettings.cassazioneOffices.isEmpty()) {
                    try {
                        ProgressDialog w
                                = AppSettings.createSimpleDialog("Lettura elenco uffici / autorità cassazione in corso ...");
                        try {
                            OfficeCertUpdater.loadQcOffices();
                        } finally {
                            AppSettings.disposeDialog(w);
                        }
                    } catch (Throwable ex) {
                        AppSettings.logAndShowException(ex);
                    }
                }
            }
        }

        // Optional dump of the schema tree for the chosen element.
        if (AppSettings.dumpSchemaTree) {
            SchemaTreeDumper treeDumper = new SchemaTreeDumper();
            treeDumper.showSchemaTree(schema, targetNamespace, attoElement);
        }

        // In debug mode an existing DatiAtto.xml is validated against the schema, and the user is
        // warned when it is invalid.
        if (AppSettings.debug) {
            if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "DatiAtto.xml")) {
                ParserErrorHandler errorHandler = new ParserErrorHandler();

                try {
                    ProgressDialog w
                            = AppSettings.createSimpleDialog("Validazione file xml in corso ...");
                    try {
                        XmlUtils.validateAgainst(schema,
                                AppSettings.readStreamToString(new FileInputStream(AppSettings.currentEnvelopeDir + "DatiAtto.xml")),
                                errorHandler, errorHandler);
                    } finally {
                        AppSettings.disposeDialog(w);
                    }
                } catch (Exception ex) {
                    AppSettings.logAndShowException(ex);
                }
                if (!errorHandler.valid) {
                    AppSettings.showMessageDefault("file xml non valido",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        // Sportello mode asks for the PDF of a new envelope; a new act clears the main act path
        // first, and cancelling returns false.
        if (SlpctLauncher.sportelloMode) {
            if (idBustaField.isEnabled()) {
                if (pristineResult[0]) {
                    AppSettings.mainActPath = "";
                    AppSettings.internalReference = "";
                }
                if (!PdfFormHelper.selectPdfFile(this)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * searches the text of the cerca field in the atti list, starting after
     * the selected act
     */
    static void searchAtti(ActPanel panel, ActionEvent event) {
        // Searches from the row after the selection, so repeated searches move through the
        // matches; with no selection the index is -1 and the search starts at row 0. A miss only
        // refocuses the field.
        SizedButton source = (SizedButton) event.getSource();
        if (source.linked != null && source.linked instanceof LimitedTextField) {
            LimitedTextField field = (LimitedTextField) source.linked;
            int found = SearchListDialog.findItemIndex(field.getText(), 0, panel.attiList.getSelectedIndex() + 1,
                    (DefaultListModel) panel.attiList.getModel());
            if (found >= 0) {
                panel.attiList.setSelectedIndex(found);
                panel.attiList.scrollRectToVisible(panel.attiList.getCellBounds(found, found));
            }
            field.requestFocus();
        }
    }

    /**
     * creates a new envelope from the DatiAtto.xml of an envelope made before
     */
    static void importaBusta(ActPanel panel, ActionEvent event) {
        // Creates a new envelope from an old DatiAtto.xml: it validates the form, builds the new
        // folder, copies the xml, writes a fresh DatiAtto.ini with the old act keys and lets
        // loadLastAtto restore them.
        if (panel.validateForm()) {
            // Authorization is asked once per session; unusedFlag records that it passed, and
            // resetSchemaFlag clears it.
            if (!SlpctLauncher.pdaRt && !SlpctLauncher.unusedFlag) {
                if (!SlpctLauncher.fromCassazioneNet && !SlpctLauncher.fromGestioLex && !SlpctLauncher.fromAlexPro
                        && AppSettings.askOption(panel,
                                "Sarà ora necessario verificare di avere questa funzionalità attiva\r\n"
                                + "tramite l'invio del codice fiscale del mittente.\r\nProseguire?",
                                JOptionPane.ERROR_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
                if (!AppSettings.isAuthorized((String) panel.senderCombo.getSelectedItem())) {
                    AppSettings.showMessageDefault("Il mittente " + (String) panel.senderCombo.getSelectedItem()
                            + " non è autorizzato ad utilizzare questa funzionalità",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                SlpctLauncher.unusedFlag = true;
            }
            // A registry and ruolo already locked by the launcher replace the source file's
            // values; ruoloFree records that the ruolo was not locked.
            String registryCode = "";
            if (panel.registroCombo.isVisible() && !panel.registroCombo.isEnabled()
                    && panel.registroCombo.getSelectedIndex() >= 0) {
                registryCode = AppSettings.registryComboTable[panel.registroCombo.getSelectedIndex()][0];
            }
            String ruoloCode = "";
            boolean ruoloFree = true;
            if (panel.ruoloCombo.isVisible() && !panel.ruoloCombo.isEnabled()
                    && panel.ruoloCombo.getSelectedIndex() >= 0) {
                ruoloCode = (String) panel.ruoliCodes.elementAt(panel.ruoloCombo.getSelectedIndex());
                ruoloFree = false;
            }
            FilteredFileChooser chooser = new FilteredFileChooser(new String[]{"DatiAtto.xml"}, "DatiAtto.xml");
            chooser.setCurrentDirectory(new File(AppSettings.baseDir));
            if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                Container parent;
                // Confirmation is needed only with an act in progress and entries in the
                // MainMenuPanel parent.
                if (!panel.pristine && (parent = panel.getParent()) != null
                        && parent instanceof MainMenuPanel && !((MainMenuPanel) parent).isListEmpty()) {
                    if (AppSettings.askOption(panel,
                            "ATTENZIONE\r\nProseguendo si perderanno le eventuali modifiche all'atto corrente.\r\nProseguire comunque?",
                            JOptionPane.ERROR_MESSAGE) != JOptionPane.YES_OPTION) {
                        return;
                    }
                    ((MainMenuPanel) parent).resetState();
                }
                File parentFile = chooser.getSelectedFile().getParentFile();
                String sourceDir = parentFile.getAbsolutePath() + File.separatorChar;
                // The source folder must have DatiAtto.ini, because the act keys are copied from
                // it.
                if (!AppSettings.fileExists(sourceDir + "DatiAtto.ini")) {
                    AppSettings.showMessageDefault("File di configurazione atto\r\n" + sourceDir
                            + "DatiAtto.ini\r\nnon trovato: impossibile proseguire",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The new folder uses the current sender, folder mode and name, as
                // collectAndValidate would build it.
                String[] id = new String[1];
                id[0] = panel.idBustaField.getText().trim();
                AppSettings.currentEnvelopeDir = AppSettings.buildOutputPath(AppSettings.envelopeSizeText, id,
                        AppSettings.envelopeFolderNaming, (String) panel.cartellaCombo.getSelectedItem())
                        + File.separatorChar;
                AppSettings.envelopeId = id[0];
                String dirPath = AppSettings.currentEnvelopeDir;
                // The trailing separator is dropped so the File points at the folder itself.
                if (dirPath.endsWith(File.separator)) {
                    dirPath = dirPath.substring(0, dirPath.length() - 1);
                }
                File dir = new File(dirPath);
                // Only a folder that does not exist yet is used; an existing one is reported and
                // left alone.
                if (!dir.exists()) {
                    try {
                        if (!dir.mkdirs()) {
                            throw new Exception("Impossibile creare la cartella\r\n" + dir);
                        }
                        boolean loaded;
                        try {
                            // Properties rejects null values, so the source file must have these
                            // keys; a missing one throws and is handled as a failed load.
                            AppSettings.copyFile(sourceDir + "DatiAtto.xml", AppSettings.currentEnvelopeDir + "DatiAtto.xml");
                            Properties source = AppSettings.loadProperties(sourceDir + "DatiAtto.ini");
                            if (registryCode == null || registryCode.length() <= 0) {
                                registryCode = source.getProperty("last-registro-cod");
                            }
                            if (ruoloCode == null || ruoloCode.length() <= 0) {
                                ruoloCode = source.getProperty("last-ruolo-cod");
                            }
                            String targetIni = AppSettings.currentEnvelopeDir + "DatiAtto.ini";
                            Properties target = AppSettings.loadProperties(targetIni);
                            target.setProperty("VersioneSchema", source.getProperty("VersioneSchema"));
                            target.setProperty("last-registro-cod", registryCode);
                            target.setProperty("last-ruolo-cod", ruoloCode);
                            target.setProperty("last-grado", source.getProperty("last-grado"));
                            target.setProperty("last-atto-cod", source.getProperty("last-atto-cod"));
                            target.setProperty("last-atto-rootns", source.getProperty("last-atto-rootns"));
                            target.setProperty("last-atto-des", source.getProperty("last-atto-des"));
                            AppSettings.storeProperties(targetIni, target);
                            loaded = panel.loadLastAtto();
                        } catch (Exception ex) {
                            loaded = false;
                            AppSettings.logAndShowException(ex);
                        }
                        // On success the top controls are locked and cassazioneMode is set, which
                        // makes collectAndValidate treat the copied envelope as new. On failure
                        // the new folder is deleted, and its parent too if that leaves it empty.
                        if (loaded) {
                            panel.setControlsEnabled(false);
                            panel.senderCombo.setEnabled(false);
                            panel.cartellaCombo.setEnabled(false);
                            panel.idBustaField.setEnabled(false);
                            AppSettings.cassazioneMode = true;
                            panel.getImportaButton().setVisible(false);
                            panel.getNuovoButton().setVisible(true);
                            // A ruolo not locked by the launcher stays editable when unset or when
                            // there is more than one choice; ruoloListener is removed from it.
                            if (ruoloFree && (panel.ruoloCombo.getSelectedItem() == null
                                    || panel.ruoloCombo.getItemCount() != 1)) {
                                panel.ruoloCombo.setEnabled(true);
                                panel.ruoloCombo.removeActionListener(panel.ruoloListener);
                            }
                        } else if (AppSettings.deleteDirectory(AppSettings.currentEnvelopeDir, true)) {
                            AppSettings.deleteIfEmpty(AppSettings.getParentPath(AppSettings.currentEnvelopeDir));
                        }
                    } catch (Throwable ex) {
                        AppSettings.logAndShowException(ex);
                    }
                } else {
                    AppSettings.showMessageDefault("Cartella " + AppSettings.currentEnvelopeDir + " già esistente",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            System.gc();
        }
    }

    static void nuovoAtto(ActPanel panel, ActionEvent event) {
        // Passes the button event, so the reset also clears currentEnvelopeDir.
        panel.resetForNewAtto(event);
    }

    /**
     * opens an envelope made before, selecting its DatiAtto.xml
     */
    static void apriBusta(ActPanel panel, ActionEvent event) {
        // Opens an existing envelope. The folder of the chosen DatiAtto.xml becomes
        // currentEnvelopeDir and its name the id. The folder two levels up becomes the sender when
        // TaxCodes.isValid accepts it. Example: '.../S/F/N/DatiAtto.xml' gives id N, folder F and
        // sender candidate S.
        FilteredFileChooser chooser = new FilteredFileChooser(new String[]{"DatiAtto.xml"}, "DatiAtto.xml");
        chooser.setCurrentDirectory(new File(AppSettings.baseDir));
        if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
            Container parent;
            if (!panel.pristine && (parent = panel.getParent()) != null
                    && parent instanceof MainMenuPanel && !((MainMenuPanel) parent).isListEmpty()) {
                if (AppSettings.askOption(panel,
                        "ATTENZIONE\r\nProseguendo si perderanno le eventuali modifiche all'atto corrente.\r\nProseguire comunque?",
                        JOptionPane.ERROR_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
                ((MainMenuPanel) parent).resetState();
            }
            File parentFile = chooser.getSelectedFile().getParentFile();
            AppSettings.currentEnvelopeDir = parentFile.getAbsolutePath() + File.separatorChar;
            AppSettings.envelopeId = parentFile.getName();
            if (!TaxCodes.isValid(AppSettings.envelopeSizeText = parentFile.getParentFile().getParentFile().getName())) {
                AppSettings.envelopeSizeText = "";
            }
            AppSettings.mainActPath = "";
            AppSettings.internalReference = "";
            AppSettings.attachments.clear();
            PdfFilingGenerator.noteCached = false;
            AppSettings.destinationOfficeCode = "";
            AppSettings.destinationOfficeName = "";
            panel.pristine = true;
            // The listener is removed and the combo made editable so the folder name can be shown
            // without acting as a folder mode change.
            panel.cartellaCombo.removeActionListener(panel.cartellaListener);
            panel.cartellaCombo.setEditable(true);
            panel.cartellaCombo.setCode(parentFile.getParentFile().getName());
            panel.idBustaField.setText(AppSettings.envelopeId);
            panel.senderCombo.setEnabled(false);
            panel.cartellaCombo.setEnabled(false);
            panel.idBustaField.setEnabled(false);
            panel.getImportaButton().setVisible(false);
            panel.getNuovoButton().setVisible(true);
            boolean loaded = true;
            // A DatiAtto.xml whose text starts with a DepositoComplementare root is rejected; the
            // main deposit must be chosen.
            if (AppSettings.interactiveMode) {
                try {
                    String content = AppSettings.readStreamToString(new FileInputStream(AppSettings.currentEnvelopeDir + "DatiAtto.xml"));
                    if (content != null && content.length() > 0
                            && content.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DepositoComplementare")) {
                        loaded = false;
                        AppSettings.showMessageDefault("Si è selezionato un deposito complementare,\r\n"
                                + "è necessario selezionare sempre \"DatiAtto.xml\" del deposito principale",
                                JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception ex) {
                    loaded = false;
                    AppSettings.logAndShowException(ex);
                }
            }
            // Loading stops at the first failure; loadLastAtto runs only when the earlier checks
            // passed.
            if (loaded && !AppSettings.fileExists(AppSettings.currentEnvelopeDir + "DatiAtto.ini")) {
                loaded = false;
                AppSettings.showMessageDefault("File di configurazione atto\r\n" + AppSettings.currentEnvelopeDir
                        + "DatiAtto.ini\r\nnon trovato: impossibile proseguire",
                        JOptionPane.ERROR_MESSAGE);
            }
            try {
                if (loaded) {
                    loaded = panel.loadLastAtto();
                }
            } catch (Exception ex) {
                loaded = false;
                AppSettings.logAndShowException(ex);
            }
            // The sender is selected again from envelopeSizeText and appended when missing, so an
            // opened envelope always shows its sender.
            panel.senderCombo.setSelectedIndex(-1);
            if (AppSettings.envelopeSizeText != null && AppSettings.envelopeSizeText.length() > 0) {
                panel.senderCombo.setCode(AppSettings.envelopeSizeText);
                if (panel.senderCombo.getSelectedIndex() < 0) {
                    panel.senderCombo.insertItemAt(AppSettings.envelopeSizeText, panel.senderCombo.getItemCount());
                    panel.senderCombo.setCode(AppSettings.envelopeSizeText);
                }
                // A launcher sender different from the envelope's own is cleared.
                if (SlpctLauncher.fromSlpw && SlpctLauncher.senderTaxCode != null
                        && SlpctLauncher.senderTaxCode.length() > 0
                        && !SlpctLauncher.senderTaxCode.equals(AppSettings.envelopeSizeText)) {
                    SlpctLauncher.senderTaxCode = "";
                }
            }
            // On success the selection controls are locked, the MainMenuPanel learns whether
            // Atto.enc exists, and invoice or relata modes advance at once. A failure resets the
            // window with the event, which also clears currentEnvelopeDir.
            if (loaded) {
                panel.setControlsEnabled(false);
                Container mainParent;
                if ((mainParent = panel.getParent()) != null && mainParent instanceof MainMenuPanel) {
                    if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")) {
                        ((MainMenuPanel) mainParent).envelopeExists = true;
                    } else {
                        ((MainMenuPanel) mainParent).envelopeExists = false;
                    }
                    ((MainMenuPanel) mainParent).firstLoad = true;
                    if (AppSettings.invoiceMode || AppSettings.relataMode) {
                        ((MainMenuPanel) mainParent).advanceUntilInput();
                        if (AppSettings.launchMode != TabModes.MODE_A) {
                            ((MainMenuPanel) mainParent).getBackButton().setEnabled(false);
                        }
                    }
                }
                AppSettings.cassazioneMode = false;
            } else {
                panel.resetForNewAtto(event);
            }
        }
        System.gc();
    }

    /**
     * opens the search dialog of oggetto codes
     */
    static void searchOggetto(ActPanel panel, ActionEvent event) {
        // The button's linked component must be the oggetto combo. Procedure registries or ruoli
        // open the dialog with ruolo '4'.
        SizedButton source = (SizedButton) event.getSource();
        if (source.linked != null && source.linked instanceof CodedComboBox) {
            String ruolo = "";
            String oggetto = "";
            if (panel.ruoloCombo.getSelectedItem() != null) {
                ruolo = (String) panel.ruoliCodes.elementAt(panel.ruoloCombo.getSelectedIndex());
            }
            if (panel.oggettoCombo.getSelectedItem() != null) {
                oggetto = (String) panel.oggettiCodes.elementAt(panel.oggettoCombo.getSelectedIndex());
            }
            String registryCode = "";
            if (panel.registroCombo.getSelectedIndex() >= 0) {
                registryCode = AppSettings.registryComboTable[panel.registroCombo.getSelectedIndex()][0];
            }
            if (AppSettings.isConcordatoProcedure(registryCode) || AppSettings.isProcedureRuolo(ruolo)) {
                ruolo = "4";
            }
            boolean confirmed = false;
            try {
                // A confirmed code is selected when it is in oggettiCodes; an unknown code leaves
                // the selection unchanged.
                OggettoDialog dialog = new OggettoDialog(ruolo, oggetto, ruolo, panel.lastSelection);
                if (dialog.showCentered()) {
                    confirmed = true;
                    oggetto = dialog.selectedCode;
                }
                dialog.dispose();
                if (confirmed) {
                    for (int i = 0; i < panel.oggettiCodes.size(); i++) {
                        if (panel.oggettiCodes.elementAt(i).equals(oggetto)) {
                            panel.oggettoCombo.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
            ((CodedComboBox) source.linked).requestFocus();
        }
    }

    static void reloadAtto(ActPanel panel, ActionEvent event) {
        // Only for an opened envelope with an act in progress: pristine is set so the next
        // collectAndValidate reports the act as new.
        if (!panel.idBustaField.isEnabled() && !panel.pristine) {
            panel.pristine = true;
            AppSettings.showMessageDefault("Reload effettuato!", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * lets the user choose the schema root file and loads its acts
     */
    static void browseSchemaRoot(ActPanel panel, ActionEvent event) {
        // The chooser starts in the folder of the current schema root, if any.
        FilteredFileChooser chooser = new FilteredFileChooser(new String[]{".xsd"}, ".xsd");
        String current = panel.schemaRootField.getText().trim();
        if (current != null && current.length() > 0) {
            chooser.setCurrentDirectory(new File(current).getParentFile());
        }
        if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
            ProgressDialog progressDialog = AppSettings.createSimpleDialog("Elaborazione schema in corso ...");
            try {
                String absolutePath = chooser.getSelectedFile().getAbsolutePath();
                File parentFile = chooser.getSelectedFile().getParentFile();
                // schemaDir switches to the chosen file's folder before loadSchema, because the
                // act paths it stores are bare file names. On failure the previous folder is
                // restored. On success the path goes to gsaweSchemaPath, which saveGlobalSettings
                // stores.
                String previousDir = panel.schemaDir;
                panel.schemaDir = parentFile.getAbsolutePath() + File.separatorChar;
                panel.loadSchema(absolutePath);
                if (panel.schemaLoaded) {
                    panel.schemaRootField.setText(absolutePath);
                    AppSettings.gsaweSchemaPath = absolutePath;
                } else {
                    panel.schemaDir = previousDir;
                }
            } finally {
                AppSettings.disposeDialog(progressDialog);
            }
        }
    }
}
