/*
 * Runs the main wizard screen and reads and writes the party, lawyer, asset and notification XML
 * of a filing envelope. The screen swaps three views in the CENTER slot, tracked by searchVisible
 * and detailVisible: the act-search panel, the schema form pages held in navState, and the
 * DepositPanel. advance and retreat move between them. generaBusta turns the filled schema model
 * into a DOM, checks it and writes DatiAtto.xml. The static readers and builders share state
 * through static lists on AppSettings. loadParti clears the lists it owns and then fills them
 * through parseParte, parseAvvocato, parseBeniImmobiliMobili, applyDebitoreData and the other
 * helpers, so checks that read those lists rely on loadParti having run first.
 */
package appmain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import display.ProgressDialog;
import eswebgrafic.Settings;
import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Wizard panel that uses the state it inherits from WizardPanel (navState, schemaModel,
 * schemaPath, schemaId, schemaLabel, dataList, completed, highestStep and the button panels) and
 * adds the search and deposit views around the form pages.
 */
public final class MainMenuPanel extends WizardPanel {
    /**
     * Owner window. The web-mode menu buttons copy the enabled and visible state of its menu
     * items, and setActionsEnabled toggles three of those items.
     */
    protected MainFrame frame = null;
    /**
     * Act-search view. showSearchPanel creates a fresh ActPanel here and the field stays null
     * until then, which is why every use checks it for null and for instanceof ActPanel before
     * casting.
     */
    protected ResizablePanel searchPanel = null;
    /**
     * Final deposit view. showDetailPanel builds a new one each time, and retreat removes it and
     * sets this back to null.
     */
    private ResizablePanel detailPanel = null;
    /**
     * Logo in the button panel. updateLogoVisibility shows it only while the deposit view is up.
     */
    private TaggedLabel topLogo = null;
    /**
     * Clickable logo that is created only outside webStart and pdaRt, so every use checks it for
     * null. It is shown only while the search view is up.
     */
    private TaggedLabel esLogo = null;
    /**
     * When both flags are false the form pages are on screen. When searchVisible is true the
     * search panel is in CENTER, and updateLogoVisibility tests it before detailVisible.
     */
    protected boolean searchVisible = false;
    protected boolean detailVisible = false;
    /**
     * Height given to ActPanel and DepositPanel: content height minus the button panel height,
     * computed in showSearchPanel. It stays 0 until that method has run.
     */
    private int panelHeight = 0;
    /**
     * envelopeExists is true when Atto.enc is present and the user kept it rather than
     * regenerating it. firstLoad lets only the first advance in MODE_A jump straight to the
     * deposit view for an existing envelope.
     */
    protected boolean envelopeExists = false, firstLoad = true;

    /**
     * The header, menu and sidebar components below are created only in web mode and stay null
     * otherwise. setActionsEnabled and setSidebarVisible test Settings.webMode before touching
     * them, and the resize and window-state listeners that rely on them are registered only in web
     * mode.
     */
    TaggedLabel leftLogo = null;
    TaggedLabel rightLogo = null;
    private ResizablePanel headerPanel2 = null;
    private ResizablePanel headerSpacer = null;
    ResizablePanel leftHeader = null;
    ResizablePanel centerArea = null;
    private ResizablePanel menuPanel = null;
    private ResizablePanel contentPanel = null;
    private ResizablePanel toolbarPanel = null;
    private ResizablePanel welcomePanel = null;
    private ResizablePanel stepListPanel = null;
    /**
     * Menu buttons kept in fields so their enabled state can be changed later. The PDF-models and
     * info buttons are created without being stored, so nothing toggles them after construction.
     */
    private SizedButton professionistiButton = null;
    private SizedButton settingsButton = null;
    private SizedButton attestazioniButton = null;
    private SizedButton elencoUfficiButton = null;
    private SizedButton elencoAttiButton = null;
    private SizedButton checkUpdateButton = null;

    /**
     * Builds the whole screen in one pass. The web-mode part depends on owner already having a
     * width, because the header spacer is sized from owner.getWidth() at this moment.
     */
    public MainMenuPanel(MainFrame owner) {
        super(0);

        frame = owner;

        // Top logo placed at fixed bounds (x 20, 50 by 50 pixels) in the button panel and visible
        // only while updateLogoVisibility allows it.
        topLogo = new TaggedLabel();
        topLogo.setBounds(20, 0, 50, 50);
        topLogo.setIcon(AppSettings.loadIcon("images/app4848.png"));
        getButtonPanel().add(topLogo);

        // In web mode the panel gets a two-logo header in NORTH, a 250-pixel side menu and a
        // sidebar that swaps the welcome area and the step list. Outside web mode none of this is
        // built.
        if (Settings.webMode) {
            headerPanel2 = new ResizablePanel();
            headerPanel2.setLayout(new BorderLayout());

            leftLogo = new TaggedLabel();
            rightLogo = new TaggedLabel();

            // pdaRt uses an image logo on both sides, and each falls back to the generic
            // application icon when loadIcon returns null.
            if (SlpctLauncher.pdaRt) {
                ImageIcon icon = AppSettings.loadIcon("images/logo_rt.png");
                if (icon == null) {
                    icon = AppSettings.loadIcon("images/app9696.png");
                }
                leftLogo.setIcon(icon);
                icon = AppSettings.loadIcon("images/logo-cancelleria_riscalato4.png");
                if (icon == null) {
                    icon = AppSettings.loadIcon("images/app9696.png");
                }
                rightLogo.setIcon(icon);
            } else {
                // Outside pdaRt the left logo only reserves 400 by 96 pixels and the right logo
                // gets no icon, so rightWidth below comes out 0.
                leftLogo.setPreferredSize(new Dimension(400, 96));
                if (SlpctLauncher.fromCassazioneNet) {
                    // The left header becomes styled HTML text at 38 pt instead of an image in
                    // this launch mode.
                    String label = "<html>&nbsp;&nbsp;<font color=black>PORTALE</font><i><font color=#FFB400>.example</font></i>";
                    leftLogo.setFont(new Font("Times New Roman", Font.PLAIN, 38));
                    leftLogo.setText(label);
                }
            }

            leftHeader = new ResizablePanel();
            leftHeader.setLayout(new BorderLayout());
            leftHeader.add(leftLogo, BorderLayout.WEST);
            headerSpacer = new ResizablePanel();
            // The spacer makes leftLogo plus spacer exactly (owner width minus right icon width) /
            // 2 wide, so the right logo starts where it sits centred. Example: owner 1280, right
            // icon 300 and left icon 96 give (1280 - 300) / 2 - 96 = 394 pixels of spacer.
            int rightWidth = (rightLogo.getIcon() != null) ? rightLogo.getIcon().getIconWidth() : 0;
            int leftWidth = (leftLogo.getIcon() != null) ? leftLogo.getIcon().getIconWidth() : 0;
            headerSpacer.setPreferredSize(new Dimension(
                    (owner.getWidth() - rightWidth) / 2 - leftWidth, 0));
            leftHeader.add(headerSpacer, BorderLayout.CENTER);
            headerPanel2.add(leftHeader, BorderLayout.WEST);

            // The right logo goes in CENTER so it takes whatever width is left of the header after
            // leftHeader.
            headerPanel2.add(rightLogo, BorderLayout.CENTER);

            // White backgrounds on all three header containers so the text logo sits on a uniform
            // white strip.
            if (SlpctLauncher.fromCassazioneNet) {
                leftHeader.setBackground(Color.WHITE);
                headerPanel2.setBackground(Color.WHITE);
                headerSpacer.setBackground(Color.WHITE);
            }

            add(headerPanel2, BorderLayout.NORTH);

            menuPanel = new ResizablePanel();
            menuPanel.setBackground(Settings.menuBackground);
            // The menu is fixed at 250 pixels wide. This has to be set before the buttons are
            // created, because createMenuButton copies this width into each button's maximum size.
            menuPanel.setPreferredSize(new Dimension(250, 0));

            menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.Y_AXIS));
            // A 45-pixel gap above the first button. The buttons then stack in the order they are
            // created below.
            menuPanel.add(Box.createRigidArea(new Dimension(0, 45)));

            // Each call adds its button to menuPanel, so the on-screen order is the order of these
            // calls. Each listener object receives this panel.
            professionistiButton = createMenuButton(menuPanel, "Professionisti", "btMenuProfessionisti", new ProfessionalsButtonListener(this));
            settingsButton = createMenuButton(menuPanel, "Impostazioni", "btMenuImpostazioni", new SettingsButtonListener(this));
            attestazioniButton = createMenuButton(menuPanel, "Attestazioni di conformit\u00e0", "btMenuAttConf", new CertificationButtonListener(this));
            elencoUfficiButton = createMenuButton(menuPanel, "Aggiorna elenco uffici", "btMenuElencoUffici", new UpdateOfficesButtonListener(this));
            elencoAttiButton = createMenuButton(menuPanel, "Aggiorna elenco atti", "btMenuElencoAtti", new UpdateActsButtonListener(this));
            // The PDF-models button exists only in sportelloMode.
            if (SlpctLauncher.sportelloMode) {
                createMenuButton(menuPanel, "Aggiorna modelli PDF", "btMenuSportelloUpgrade", new UpdatePdfModelsButtonListener(this));
            }
            checkUpdateButton = createMenuButton(menuPanel, "Controllo aggiornamenti", "btMenuCheckUpdate", new CheckUpdatesButtonListener(this));
            createMenuButton(menuPanel, "Informazioni su", "btMenuInfo", new InfoButtonListener(this));

            // The buttons start with the enabled and visible state of the matching frame menu
            // items. Afterwards only setActionsEnabled keeps three of them in step.
            professionistiButton.setEnabled(frame.professionalsItem.isEnabled());
            professionistiButton.setVisible(frame.professionalsItem.isVisible());
            settingsButton.setEnabled(frame.settingsItem.isEnabled());
            settingsButton.setVisible(frame.settingsItem.isVisible());
            attestazioniButton.setEnabled(frame.certificationItem.isEnabled());
            attestazioniButton.setVisible(frame.certificationItem.isVisible());
            elencoUfficiButton.setEnabled(frame.updateOfficesItem.isEnabled());
            elencoUfficiButton.setVisible(frame.updateOfficesItem.isVisible());
            elencoAttiButton.setEnabled(frame.updateActsItem.isEnabled());
            elencoAttiButton.setVisible(frame.updateActsItem.isVisible());
            checkUpdateButton.setEnabled(frame.updateCheckItem.isEnabled());
            checkUpdateButton.setVisible(frame.updateCheckItem.isVisible());

            // Replaces the inherited title label, top panel and side panel with web-mode versions.
            titleLabel = new TaggedLabel();
            topPanel = Settings.wrapInStyle(titleLabel);
            sidePanel = new ResizablePanel();

            // barra laterale: benvenuto (ricerca atti e deposito) o elenco dei passi (wizard)
            stepListPanel = new ResizablePanel();
            stepListPanel.setLayout(new BorderLayout());
            stepListPanel.add(listScroll, BorderLayout.CENTER);
            welcomePanel = new ResizablePanel();
            welcomePanel.setBackground(Settings.panelColor);
            ResizablePanel sideArea = new ResizablePanel();
            // OverlayLayout stacks the welcome area and the step list in the same space.
            // setSidebarVisible then shows exactly one of them, so the sidebar keeps its size when
            // the view changes.
            sideArea.setLayout(new javax.swing.OverlayLayout(sideArea));
            sideArea.add(welcomePanel);
            sideArea.add(stepListPanel);
            getMonitorPanel().add(sideArea, BorderLayout.CENTER);

            // centerArea holds the menu on the left and the content column. Its preferred width is
            // later set by setSidebarVisible and recenterControls to push the wizard content
            // toward the centre of the window.
            centerArea = new ResizablePanel();
            centerArea.setLayout(new BorderLayout());
            centerArea.add(menuPanel, BorderLayout.WEST);
            contentPanel = new ResizablePanel();
            contentPanel.setLayout(new BorderLayout());
            centerArea.add(contentPanel, BorderLayout.CENTER);

            toolbarPanel = Settings.wrapInStyle(null);
            contentPanel.add(toolbarPanel, BorderLayout.NORTH);

            // centerArea goes WEST of this panel, so the view that later fills CENTER starts after
            // the menu and the computed margin.
            add(centerArea, BorderLayout.WEST);

            // Resize and window-state listeners are registered only here, in web mode, where every
            // component they rely on exists.
            addComponentListener(new EditorResizeListener(this));

            owner.addWindowStateListener(new EditorWindowStateListener(this));
        }

        // The clickable logo exists only when the program is neither webStart nor pdaRt.
        if (!SlpctLauncher.webStart && !SlpctLauncher.pdaRt) {
            esLogo = new TaggedLabel();
            esLogo.setBounds(20, 18, 135, 20);
            esLogo.setIcon(AppSettings.loadIcon("images/es3.png"));
            esLogo.addMouseListener(new WebsiteLinkListener(this));
            esLogo.setCursor(new Cursor(Cursor.HAND_CURSOR));
            getButtonPanel().add(esLogo);
        }

        // Back is allowed by default. In invoice mode launched in any mode other than MODE_A it is
        // turned off, matching the rule retreat applies on the first page.
        this.backAllowed = true;

        if (
                (AppSettings.invoiceMode) && (
                        (AppSettings.launchMode != TabModes.MODE_A))) {
            this.backAllowed = false;
        }
    }

    /**
     * Creates one styled, left-aligned menu button, adds it to section and returns it. The maximum
     * size of section width by 45 stops BoxLayout from stretching the button taller than 45
     * pixels. The focus and hover listeners are bound to this panel.
     */
    private SizedButton createMenuButton(ResizablePanel section, String label, String tag, ActionListener dispatcher) {
        SizedButton btn = new SizedButton();
        btn.setFocusPainted(false);
        btn.addFocusListener(new FieldFocusListener(this));
        btn.setName(tag);
        btn.setBackground(Settings.buttonBackground);
        btn.setForeground(Settings.textForeground);
        btn.setBorderPainted(false);
        btn.addMouseListener(new FieldHoverListener(this));
        btn.setFont(btn.getFont().deriveFont(16f));
        // The width comes from section's preferred size at call time, so the section must already
        // have its width set (250 for menuPanel).
        btn.setMaximumSize(new Dimension(section.getPreferredSize().width, 45));
        btn.setText(label);
        btn.addActionListener(dispatcher);
        btn.setHorizontalAlignment(SwingConstants.LEFT);
        section.add(btn);
        return btn;
    }

    /**
     * The menu handlers below ignore the event and delegate to the frame. The instance ones go
     * through frame and the static ones call MainFrame directly.
     */
    void onProfessionalsButton(java.awt.event.ActionEvent e) {
        frame.openProfessionalsDialog();
    }

    void onSettingsButton(java.awt.event.ActionEvent e) {
        MainFrame.openSettingsDialog();
    }

    void onCertificationButton(java.awt.event.ActionEvent e) {
        MainFrame.openCertificationDialog();
    }

    void onUpdateOfficesButton(java.awt.event.ActionEvent e) {
        frame.updateOfficeList();
    }

    void onUpdateActsButton(java.awt.event.ActionEvent e) {
        frame.updateActsList();
    }

    void onUpdatePdfModelsButton(java.awt.event.ActionEvent e) {
        frame.updatePdfModels();
    }

    void onCheckUpdatesButton(java.awt.event.ActionEvent e) {
        frame.checkForUpdates();
    }

    void onInfoButton(java.awt.event.ActionEvent e) {
        MainFrame.showAbout();
    }

    /**
     * Picks the logos for the current view: the search view shows only esLogo, the deposit view
     * shows only topLogo, and the form pages show neither. If both flags were true, searchVisible
     * would win.
     */
    private void updateLogoVisibility() {
        if (searchVisible) {
            topLogo.setVisible(false);
            if (esLogo != null) {
                esLogo.setVisible(true);
            }
        } else if (detailVisible) {
            topLogo.setVisible(true);
            if (esLogo != null) {
                esLogo.setVisible(false);
            }
        } else {
            topLogo.setVisible(false);
            if (esLogo != null) {
                esLogo.setVisible(false);
            }
        }
    }

    /**
     * A debug-only check that shows an error when the anagrafiche namespace is missing, using
     * context as the label before "()". It does not stop the caller, which goes on to compute a
     * prefix from the empty or null namespace.
     */
    private static void checkNamespace(String context) {
        if (AppSettings.debug && (AppSettings.tipiAnagraficheNamespace == null || AppSettings.tipiAnagraficheNamespace.length() <= 0)) {
            String tmpstr = context + "(): namespace tipi-anagrafiche non valorizzato";
            AppSettings.showMessageDefault(tmpstr, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Fills praticaAttori, praticaConvenuti, praticaAltri and praticaLawyers from the practice XML
     * an external program supplies, and sets the intestatario, fallbackText and controparte shown
     * for the act. Null or empty input leaves every list and field as it was.
     */
    private static void loadPraticaFromXml(String xml) {
        if (xml != null && xml.length() > 0) {
            try {
                String nomeLista;
                Element el;
                int j;
                NodeList nl;
                Document doc;
                doc = XmlUtils.parseDocument(xml);
                // The four lists are cleared after parsing but before the null check, so an input
                // that parses to null still empties them. A parse that throws skips the clearing
                // because control jumps to the catch.
                AppSettings.praticaAttori.clear();
                AppSettings.praticaConvenuti.clear();
                AppSettings.praticaAltri.clear();
                AppSettings.praticaLawyers.clear();
                if (doc == null) {
                    return;
                }
                // Element names are matched as qualified names, so the document must use the same
                // prefix that prefixWithColon derives from tipiAttiNamespace. readPratica rewrites
                // namespace URIs before calling this method.
                nomeLista = AppSettings.prefixWithColon(AppSettings.tipiAttiNamespace);
                nl = doc.getElementsByTagName(nomeLista + "Attore");
                if (nl != null && nl.getLength() > 0) {
                    for (j = 0; j < nl.getLength(); j++) {
                        el = (Element) nl.item(j);
                        final ActParty crp = parseParte(el, true);
                        // The incoming ID moves to linkedId and id becomes null.
                        // createParteElement then gives the party a fresh ID and uses linkedId to
                        // carry over the lawyers that referred to the old one.
                        crp.linkedId = crp.id;
                        crp.id = null;
                        AppSettings.praticaAttori.add(crp);
                    }
                }
                nl = doc.getElementsByTagName(nomeLista + "Convenuto");
                if (nl != null && nl.getLength() > 0) {
                    for (j = 0; j < nl.getLength(); j++) {
                        el = (Element) nl.item(j);
                        final ActParty cpc = parseParte(el, true);
                        cpc.linkedId = cpc.id;
                        cpc.id = null;
                        AppSettings.praticaConvenuti.add(cpc);
                    }
                }
                nl = doc.getElementsByTagName(nomeLista + "Altro");
                if (nl != null && nl.getLength() > 0) {
                    for (j = 0; j < nl.getLength(); j++) {
                        el = (Element) nl.item(j);
                        final ActParty tot = parseParte(el, true);
                        tot.linkedId = tot.id;
                        tot.id = null;
                        AppSettings.praticaAltri.add(tot);
                    }
                }
                // The three header fields are reset first, so a practice with no matching party
                // leaves them empty rather than holding values from the previous practice.
                SlpctLauncher.intestatario = "";
                SlpctLauncher.fallbackText = "";
                SlpctLauncher.controparte = "";
                // With tipoParte "A" the first attore is the party filing and the first convenuto
                // the counterpart. With "C" the roles swap. With any other value the first Altro
                // is used and no counterpart is set. Example: name "Alfa" with an empty firstName
                // gives "Alfa " trimmed to "Alfa".
                if (SlpctLauncher.tipoParte.equals("A")) {
                    if (AppSettings.praticaAttori.size() > 0) {
                        final ActParty l_int = (ActParty) AppSettings.praticaAttori.elementAt(0);
                        SlpctLauncher.intestatario = (l_int.name + " " + l_int.firstName).trim();
                        SlpctLauncher.fallbackText = l_int.taxCode;
                        if (AppSettings.praticaConvenuti.size() > 0) {
                            final ActParty l_cntr = (ActParty) AppSettings.praticaConvenuti.elementAt(0);
                            SlpctLauncher.controparte = (l_cntr.name + " " + l_cntr.firstName).trim();
                        }
                    }
                } else if (SlpctLauncher.tipoParte.equals("C")) {
                    if (AppSettings.praticaConvenuti.size() > 0) {
                        final ActParty l_int = (ActParty) AppSettings.praticaConvenuti.elementAt(0);
                        SlpctLauncher.intestatario = (l_int.name + " " + l_int.firstName).trim();
                        SlpctLauncher.fallbackText = l_int.taxCode;
                        if (AppSettings.praticaAttori.size() > 0) {
                            final ActParty l_cntr = (ActParty) AppSettings.praticaAttori.elementAt(0);
                            SlpctLauncher.controparte = (l_cntr.name + " " + l_cntr.firstName).trim();
                        }
                    }
                } else if (AppSettings.praticaAltri.size() > 0) {
                    final ActParty tot = (ActParty) AppSettings.praticaAltri.elementAt(0);
                    SlpctLauncher.intestatario = (tot.name + " " + tot.firstName).trim();
                    SlpctLauncher.fallbackText = tot.taxCode;
                }
                nl = doc.getElementsByTagName(nomeLista + "Avvocato");
                if (nl != null && nl.getLength() > 0) {
                    for (j = 0; j < nl.getLength(); j++) {
                        el = (Element) nl.item(j);
                        // parseAvvocato collects parteRappresentata refs into assignedIds. Here
                        // they are moved into documents, which holds the old party IDs, and
                        // assignedIds is left null so createParteElement can rebuild it with the
                        // new IDs.
                        final Lawyer avv = parseAvvocato(el, true);
                        if (avv.assignedIds != null) {
                            // The shallow clone keeps the entries in documents after the original
                            // vector is cleared.
                            avv.documents = (Vector) avv.assignedIds.clone();
                            avv.assignedIds.clear();
                            avv.assignedIds = null;
                        }
                        if (avv.documents != null) {
                            // Each old ID a lawyer refers to must be the linkedId of a party in
                            // one of the three lists. The first one that is not found discards
                            // documents entirely, which makes the lawyer fail the required-data
                            // check below.
                            for (int k = 0; k < avv.documents.size(); k++) {
                                final RepresentedPartyRef nvp = (RepresentedPartyRef) avv.documents.elementAt(k);
                                String refId = nvp.name;
                                boolean found = false;
                                if (MainMenuPanel.indexOfByRef(AppSettings.praticaAttori, refId) >= 0) {
                                    found = true;
                                }
                                if (!found) {
                                    if (MainMenuPanel.indexOfByRef(AppSettings.praticaConvenuti, refId) >= 0) {
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    if (MainMenuPanel.indexOfByRef(AppSettings.praticaAltri, refId) >= 0) {
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    avv.documents.clear();
                                    avv.documents = null;
                                    break;
                                }
                            }
                        }
                        // A lawyer is kept only with a surname, first name, tax code and at least
                        // one represented party that resolved. Otherwise an error names the lawyer
                        // and the lawyer is skipped, while the loop goes on with the next one.
                        if (avv.surname != null && avv.surname.length() > 0 && avv.firstName != null && avv.firstName.length() > 0 && avv.taxCode != null && avv.taxCode.length() > 0 && avv.documents != null && avv.documents.size() > 0) {
                            AppSettings.praticaLawyers.add(avv);
                        } else {
                            AppSettings.showMessageDefault("Avvocato \"" + avv.surname + " " + avv.firstName + "\" passato da applicazione esterna\r\nmancante di uno o pi\u00f9 dati obbligatori: impossibile inserire tale elemento", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
    }

    /**
     * Loads pratica.xml from the current envelope folder, if present, to prefill the act. Returns
     * true whenever that file was found outside MODE_A, including the case where the atti
     * namespace is missing and nothing is read. Returns false otherwise. currentEnvelopeDir is
     * expected to end with a separator, as the path is formed by plain concatenation.
     */
    public static boolean readPratica(SchemaTreeModel msh) throws IOException {
        // The four pratica lists are cleared on every call, so they end up empty when the file is
        // absent.
        AppSettings.praticaAttori.clear();
        AppSettings.praticaConvenuti.clear();
        AppSettings.praticaAltri.clear();
        AppSettings.praticaLawyers.clear();
        String fileToRead = AppSettings.currentEnvelopeDir + "pratica.xml";
        if (AppSettings.launchMode != TabModes.MODE_A && AppSettings.fileExists(fileToRead)) {
            // In relataMode the file describes notification parties and is read by
            // readPartiFromFile. No namespace is needed for it.
            if (AppSettings.relataMode) {
                readPartiFromFile(fileToRead);
                return true;
            } else if (AppSettings.tipiAttiNamespace != null && AppSettings.tipiAttiNamespace.length() > 0) {
                // When the anagrafiche namespace is not configured it is set to the standard URI,
                // so the replace below leaves that URI unchanged and later prefix lookups have a
                // value to work with.
                if (AppSettings.tipiAnagraficheNamespace == null || AppSettings.tipiAnagraficheNamespace.length() <= 0) {
                    final String tmpstr = "leggiPraticaSL(): namespace tipi-anagrafiche non specificato";
                    if (AppSettings.debug) {
                        AppSettings.showMessageDefault(tmpstr, JOptionPane.WARNING_MESSAGE);
                    }
                    AppSettings.tipiAnagraficheNamespace = "http://schemi.processotelematico.giustizia.it/tipi/anagrafiche";
                }
                // The standard namespace URIs, quoted, are replaced with the configured ones, so
                // the prefixes resolved from AppSettings match the parsed document. The quotes
                // restrict the change to exact attribute values.
                String xmlStr = AppSettings.readStreamToString(new FileInputStream(fileToRead));
                xmlStr = xmlStr.replace("\"" + "http://schemi.processotelematico.giustizia.it/tipi/anagrafiche" + "\"",
                        "\"" + AppSettings.tipiAnagraficheNamespace + "\"");
                xmlStr = xmlStr.replace("\"" + "http://schemi.processotelematico.giustizia.it/tipi/atti" + "\"",
                        "\"" + AppSettings.tipiAttiNamespace + "\"");
                // fromEvoluzioniNewPf loads the parties into the pratica lists. MODE_B loads the
                // whole XML into the schema model, together with the attachments. In any other
                // mode the text is read and discarded, and the method still returns true.
                if (SlpctLauncher.fromEvoluzioniNewPf) {
                    loadPraticaFromXml(xmlStr);
                } else if (AppSettings.launchMode == TabModes.MODE_B) {
                    SchemaReader.loadSchemaString(msh, xmlStr, false, false, AppSettings.attachments);
                }
                return true;
            } else {
                // Without an atti namespace the file is left unread, with a warning only in debug
                // mode, yet true is still returned.
                final String tmpstr = "leggiPraticaSL(): namespace tipi-atti non specificato";
                if (AppSettings.debug) {
                    AppSettings.showMessageDefault(tmpstr, JOptionPane.WARNING_MESSAGE);
                }

                return true;
            }
        } else if (SlpctLauncher.sportelloMode) {
            PdfFormHelper.applyFormData();
        }
        return false;
    }

    /**
     * Reads the party described by Sportello.xml in baseDir, with its tax code and province
     * upper-cased. Returns null when the file is missing or reading or parsing fails.
     */
    public static ActParty readSportello() {
        ActParty intestata = null;
        final String fileToRead = AppSettings.baseDir + "Sportello.xml";
        if (AppSettings.fileExists(fileToRead)) {
            try {
                String xmlStr = AppSettings.readStreamToString(new FileInputStream(fileToRead));
                // Swaps the file's fixed namespace URIs for the configured ones, as readPratica
                // does, so parseParte finds children under the configured prefix.
                xmlStr = xmlStr.replace("\"http://schemi.example/tipi/anagrafiche\"", "\"" + AppSettings.tipiAnagraficheNamespace + "\"");
                xmlStr = xmlStr.replace("\"http://schemi.example/tipi/atti\"", "\"" + AppSettings.tipiAttiNamespace + "\"");
                final Document doc = XmlUtils.parseDocument(xmlStr);
                intestata = parseParte(doc.getDocumentElement(), true);
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        return intestata;
    }

    /**
     * Builds a standalone party element with the anagrafiche prefix declared and an indirizzo
     * child whose address fields are all empty. Returns null on failure. The element has no ID or
     * name children.
     */
    public static Element createEmptyParte(String namespaceURI, String nomeTag) {
        checkNamespace("setParteVuota");
        final String tipiAnaNsUri = AppSettings.tipiAnagraficheNamespace;
        String tipiAnaNsPfx = AppSettings.prefixWithColon(tipiAnaNsUri);
        Element el = null;
        try {
            final Document doc = XmlUtils.newDocument("");
            el = doc.createElementNS(namespaceURI, nomeTag);
            // The declaration name drops the trailing colon of the prefix. Example: prefix "p:"
            // gives the attribute xmlns:p.
            el.setAttribute("xmlns:" + tipiAnaNsPfx.substring(0, tipiAnaNsPfx.length() - 1), tipiAnaNsUri);
            final Element ind = doc.createElementNS(tipiAnaNsUri, tipiAnaNsPfx + "indirizzo");
            appendIndirizzo(doc, tipiAnaNsUri, tipiAnaNsPfx, ind, null);
            el.appendChild(ind);
            doc.appendChild(el);
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
            el = null;
        }
        return el;
    }

    /**
     * Builds a party element from source in its own document, with ID, legal nature,
     * denominazione, nome and codiceFiscale, plus an address and PA code when they have content.
     * Returns null on failure. A new ID also links any practice lawyer that represented the
     * party's old ID.
     */
    public static Element createParteElement(ActParty source, String namespaceURI, String nomeTag, SchemaTreeModel cs, String idOverride) {
        checkNamespace("setParte");
        final String tipiAnaNsUri = AppSettings.tipiAnagraficheNamespace;
        String tipiAnaNsPfx = AppSettings.prefixWithColon(tipiAnaNsUri);
        Element el = null;
        try {
            final Document doc = XmlUtils.newDocument("");
            // With no namespaceURI the element goes in the atti namespace under its prefix, and
            // that prefix is declared on the element. The anagrafiche prefix is declared in both
            // cases.
            if (namespaceURI != null && namespaceURI.length() > 0) {
                el = doc.createElementNS(namespaceURI, nomeTag);
            } else {
                String atNsPfx = AppSettings.prefixWithColon(AppSettings.tipiAttiNamespace);
                el = doc.createElementNS(AppSettings.tipiAttiNamespace, atNsPfx + nomeTag);
                el.setAttribute("xmlns:" + atNsPfx.substring(0, atNsPfx.length() - 1), AppSettings.tipiAttiNamespace);
            }
            el.setAttribute("xmlns:" + tipiAnaNsPfx.substring(0, tipiAnaNsPfx.length() - 1), tipiAnaNsUri);
            doc.appendChild(el);
            // idOverride keeps an existing ID. Only when it is null or empty is a new one taken
            // from cs.nextId, and only then are practice lawyers relinked.
            String id = idOverride;
            if (id == null || id.length() <= 0) {
                id = cs.nextId();
                // For each practice lawyer whose documents name this party's linkedId, an entry is
                // added to assignedIds with the new ID and the same value from documents. An entry
                // with the same new ID is never added twice. Example: linkedId "P1", documents
                // [("P1","t")] and new ID N add ("N","t").
                if (AppSettings.praticaLawyers.size() > 0) {
                    if (source.linkedId != null && source.linkedId.length() > 0) {
                        for (int i = 0; i < AppSettings.praticaLawyers.size(); i++) {
                            Lawyer avv = (Lawyer) AppSettings.praticaLawyers.elementAt(i);
                            if (avv.documents != null) {
                                for (int j = 0; j < avv.documents.size(); j++) {
                                    RepresentedPartyRef nvp = (RepresentedPartyRef) avv.documents.elementAt(j);
                                    String refId = nvp.name;
                                    String refPos = nvp.value;
                                    if (refId != null && refId.equals(source.linkedId)) {
                                        if (avv.assignedIds == null) {
                                            avv.assignedIds = new Vector<RepresentedPartyRef>();
                                        }
                                        boolean found = false;
                                        for (int k = 0; k < avv.assignedIds.size(); k++) {
                                            final RepresentedPartyRef tmpPair = (RepresentedPartyRef) avv.assignedIds.elementAt(k);
                                            if (tmpPair.name != null) {
                                                if (tmpPair.name.equals(id)) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!found) {
                                            final RepresentedPartyRef toas = new RepresentedPartyRef();
                                            toas.name = id;
                                            toas.value = refPos;
                                            avv.assignedIds.add(toas);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            el.setAttribute("ID", id);
            el.setAttribute("naturaGiuridica", source.natureCode);
            el.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "denominazione", source.name, null, null));
            el.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "nome", source.firstName, null, null));
            el.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "codiceFiscale", source.taxCode, null, null));
            // The address block is written only when street or city has text. source.address is
            // dereferenced here, so it must not be null.
            if ((source.address.street != null && source.address.street.length() > 0) || (source.address.city != null && source.address.city.length() > 0)) {
                Element indirizzo = doc.createElementNS(tipiAnaNsUri, tipiAnaNsPfx + "indirizzo");
                appendIndirizzo(doc, tipiAnaNsUri, tipiAnaNsPfx, indirizzo, source.address);
                el.appendChild(indirizzo);
            }
            // codiceUnivocoPA is added only when the party has a PA code.
            if (source.paCode != null && source.paCode.length() > 0) {
                el.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "codiceUnivocoPA", source.paCode, null, null));
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
            el = null;
        }
        return el;
    }

    /**
     * Returns the root of createAvvocatoDocument. That method catches its own errors, so a
     * document that could not be created shows up here as a NullPointerException, which is caught
     * and turns into a null result.
     */
    public static Element createAvvocatoElement(Lawyer avvocato, String foglio1Ns) {
        Element el = null;
        try {
            final Document doc = createAvvocatoDocument(avvocato, foglio1Ns);
            el = doc.getDocumentElement();
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
        return el;
    }

    /**
     * Builds a counterpart element whose data sits in three attributes: tax code, PEC and public
     * register entry. It has no ID and no children.
     */
    public static Element createControparteElement(ActParty source, String namespaceURI, String nomeTag) {
        String prefix = AppSettings.prefixWithColon(namespaceURI);
        Element el = null;
        try {
            final Document doc = XmlUtils.newDocument("");
            el = doc.createElementNS(namespaceURI, prefix + nomeTag);
            doc.appendChild(el);
            el.setAttribute("codiceFiscale", source.taxCode);
            el.setAttribute("indirizzoPec", source.pec);
            el.setAttribute("pubblicoElenco", source.publicEntry);
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
            el = null;
        }
        return el;
    }

    /**
     * Reads one party from unprefixed child elements into PartyData, ignoring unknown children.
     * Returns the partly filled object if reading fails midway.
     */
    private static PartyData parsePersona(Element personaGiuridica) {
        PartyData party = new PartyData();
        try {
            String nomeNodo;
            Element el;
            final Vector childNodes = XmlUtils.childElements(personaGiuridica);
            String s1;
            if (childNodes != null && childNodes.size() > 0) {
                for (int j = 0; j < childNodes.size(); j++) {
                    el = (Element) childNodes.elementAt(j);
                    nomeNodo = el.getNodeName();
                    // isPersGiur counts as a legal entity only when its text is "true" in any
                    // letter case. An empty element leaves the default.
                    if (nomeNodo.equals("isPersGiur")) {
                        s1 = XmlUtils.elementText(el);
                        if (s1 != null && s1.length() > 0) {
                            party.isLegalEntity = s1.toLowerCase().equals("true");
                        }
                    } else if (nomeNodo.equals("denominazione") || nomeNodo.equals("cognome")) {
                        party.surname = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals("nome")) {
                        party.firstName = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals("codiceFiscale")) {
                        party.taxCode = XmlUtils.elementText(el);
                        // Tax codes are upper-cased so later comparisons by tax code are not
                        // thrown off by case.
                        if (party.taxCode != null && party.taxCode.length() > 0) {
                            party.taxCode = party.taxCode.toUpperCase();
                        }
                    } else if (nomeNodo.equals("partitaIVA")) {
                        party.vatNumber = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals("rappresentanteLegale")) {
                        party.legalRepresentative = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals("indirizzoPec")) {
                        party.pec = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals("pubblicoElenco")) {
                        party.publicEntry = AppSettings.toPublicRegisterCode(XmlUtils.elementText(el));
                    }
                }
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
        return party;
    }

    /**
     * Refills relataParti, relataControparti and relataOpposingLawyers from the given file.
     * getElementsByTagName searches the whole document in document order, so matching elements at
     * any depth are read, and their names must be unprefixed to match.
     */
    private static void readPartiFromFile(String inputPath) {
        AppSettings.relataParti.clear();
        AppSettings.relataControparti.clear();
        AppSettings.relataOpposingLawyers.clear();
        if (AppSettings.fileExists(inputPath)) {
            try {
                NodeList nl;
                final Document doc = XmlUtils.parseFile(inputPath);
                final String tmpstr = "Parte";
                nl = doc.getElementsByTagName(tmpstr);
                if (nl != null && nl.getLength() > 0) {
                    for (int j = 0; j < nl.getLength(); j++) {
                        final Element el2 = (Element) nl.item(j);
                        final PartyData party = parsePersona(el2);
                        AppSettings.relataParti.add(party);
                    }
                }
                nl = doc.getElementsByTagName("Controparte");
                if (nl != null && nl.getLength() > 0) {
                    for (int j = 0; j < nl.getLength(); j++) {
                        final Element el2 = (Element) nl.item(j);
                        final PartyData party = parsePersona(el2);
                        AppSettings.relataControparti.add(party);
                    }
                }
                nl = doc.getElementsByTagName("AvvocatoControparte");
                if (nl != null && nl.getLength() > 0) {
                    for (int j = 0; j < nl.getLength(); j++) {
                        final Element el2 = (Element) nl.item(j);
                        final PartyData party = parsePersona(el2);
                        AppSettings.relataOpposingLawyers.add(party);
                    }
                }
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
    }

    /**
     * Builds a PersonaFisica or PersonaGiuridica element in targetNamespace with the name, tax
     * code and VAT number, plus the legal representative for a legal entity only.
     */
    private static Element createPersonaElement(Document doc, String targetNamespace, PartyData p) {
        Element el;
        if (p.isLegalEntity) {
            el = doc.createElementNS(targetNamespace, "PersonaGiuridica");
        } else {
            el = doc.createElementNS(targetNamespace, "PersonaFisica");
        }
        // Surname and first name are joined into one denominazione. Example: "Alfa" and "Beta"
        // give "Alfa Beta". parsePersonaField reads that text back as a single name.
        String name = p.surname;
        if (p.firstName != null && p.firstName.length() > 0) {
            name += " " + p.firstName;
        }
        el.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "denominazione", name, null, null));
        el.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "codiceFiscale", p.taxCode, null, null));
        el.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "partitaIVA", p.vatNumber, null, null));
        if (p.isLegalEntity) {
            el.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "rappresentanteLegale", p.legalRepresentative, null, null));
        }
        return el;
    }

    /**
     * Wraps one persona element in ParteAssistita under the relata namespace, declared as the
     * default xmlns so the children need no prefix. Returns null on failure.
     */
    public static Element createParteAssistitaElement(PartyData p) {
        final String targetNamespace = "http://schemi.vendor.example/relatanotifica/v1";
        Element el = null;
        try {
            final Document doc = XmlUtils.newDocument("");
            el = doc.createElementNS(targetNamespace, "ParteAssistita");
            el.setAttribute("xmlns", targetNamespace);
            doc.appendChild(el);
            final Element sub = createPersonaElement(doc, targetNamespace, p);
            el.appendChild(sub);
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
            el = null;
        }
        return el;
    }

    /**
     * Builds an opposing-lawyer element with a fresh ID from cs and five text children in the
     * order nome, cognome, codiceFiscale, indirizzoPec, pubblicoElenco, the same names
     * checkQualificaAndNotifiche reads back.
     */
    public static Element createAvvocatoControparteElement(PartyData p, SchemaTreeModel cs) {
        final String targetNamespace = "http://schemi.vendor.example/relatanotifica/v1";
        Element el = null;
        try {
            final Document doc = XmlUtils.newDocument("");
            el = doc.createElementNS(targetNamespace, "AvvocatoControparte");
            el.setAttribute("xmlns", targetNamespace);
            el.setAttribute("ID", cs.nextId());
            doc.appendChild(el);
            el.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "nome", p.firstName, null, null));
            el.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "cognome", p.surname, null, null));
            el.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "codiceFiscale", p.taxCode, null, null));
            el.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "indirizzoPec", p.pec, null, null));
            el.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "pubblicoElenco", p.publicEntry, null, null));
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
            el = null;
        }
        return el;
    }

    /**
     * Builds a notified subject: the persona element followed by NotificaDiretta, which carries
     * the PEC and register entry that checkQualificaAndNotifiche requires when it checks data.
     */
    public static Element createSoggettoNotificatoElement(PartyData p) {
        final String targetNamespace = "http://schemi.vendor.example/relatanotifica/v1";
        Element el = null;
        try {
            final Document doc = XmlUtils.newDocument("");
            el = doc.createElementNS(targetNamespace, "SoggettoNotificato");
            el.setAttribute("xmlns", targetNamespace);
            doc.appendChild(el);
            final Element sub = createPersonaElement(doc, targetNamespace, p);
            el.appendChild(sub);
            final Element subNotifica = doc.createElementNS(targetNamespace, "NotificaDiretta");
            subNotifica.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "indirizzoPec", p.pec, null, null));
            subNotifica.appendChild(XmlUtils.createTextElement(doc, targetNamespace, "pubblicoElenco", p.publicEntry, null, null));
            el.appendChild(subNotifica);
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
            el = null;
        }
        return el;
    }

    /**
     * Appends the address fields to indirizzo in a fixed order. With a null address each field is
     * written empty. A null indirizzo adds nothing.
     */
    private static void appendIndirizzo(Document doc, String tipiAnaNsUri, String tipiAnaNsPfx, Element indirizzo, PostalAddress address) {
        if (indirizzo != null) {
            if (address != null) {
                // In cassazione or single-field mode the house number is folded into the street of
                // the caller's own address object. The endsWith test keeps a second call from
                // adding it again. Example: "Via Roma" and "10" become "Via Roma, 10", and a later
                // call leaves that unchanged.
                if ((AppSettings.cassazioneMode || AppSettings.singleAddressField) && address.street != null && address.street.length() > 0 && address.number != null && address.number.length() > 0 && !address.street.toLowerCase().endsWith(address.number.toLowerCase())) {
                    address.street = address.street + ", " + address.number;
                }
                if (AppSettings.singleAddressField) {
                    indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "indirizzo", address.street, null, null));
                } else {
                    indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "via", address.street, null, null));
                }
                // civico is written only when the number has text, and number must not be null at
                // this point.
                if (address.number.length() > 0) {
                    indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "civico", address.number, null, null));
                }
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "cap", address.postalCode, null, null));
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "localita", address.city, null, null));
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "provincia", address.province, null, null));
                // The country goes into both stato and nazione. parseIndirizzo maps both back to
                // country.
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "stato", address.country, null, null));
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "nazione", address.country, null, null));
            } else {
                if (AppSettings.singleAddressField) {
                    indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "indirizzo", "", null, null));
                } else {
                    indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "via", "", null, null));
                }
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "civico", "", null, null));
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "cap", "", null, null));
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "localita", "", null, null));
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "provincia", "", null, null));
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "stato", "", null, null));
                indirizzo.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "nazione", "", null, null));
            }
        }
    }

    /**
     * Creates a lawyer document whose root comes from XmlUtils.newDocument(foglio1Ns), declares
     * the anagrafiche prefix on it and adds an empty address element where the mode calls for one.
     * Returns null only when the document itself cannot be created.
     */
    public static Document createEmptyAvvocatoDocument(String foglio1Ns) {
        checkNamespace("createDOMXML_AvvocatoVuoto");
        Document doc = null;
        try {
            final String tipiAnaNsUri = AppSettings.tipiAnagraficheNamespace;
            String tipiAnaNsPfx = AppSettings.prefixWithColon(tipiAnaNsUri);
            doc = XmlUtils.newDocument(foglio1Ns);
            final Element el = doc.getDocumentElement();
            el.setAttribute("xmlns:" + tipiAnaNsPfx.substring(0, tipiAnaNsPfx.length() - 1), tipiAnaNsUri);

            Element ind = null;

            // unepAct uses an unprefixed indirizzo in altNamespace. Other modes use a prefixed
            // domicilio, except cassazione and single-field mode, which get no address element
            // here.
            if (AppSettings.unepAct) {
                ind = doc.createElementNS(AppSettings.altNamespace, "indirizzo");
            } else if (!AppSettings.cassazioneMode && !AppSettings.singleAddressField) {
                ind = doc.createElementNS(tipiAnaNsUri, tipiAnaNsPfx + "domicilio");
            }
            if (ind != null) {
                appendIndirizzo(doc, tipiAnaNsUri, tipiAnaNsPfx, ind, null);
                el.appendChild(ind);
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
        return doc;
    }

    /**
     * Fills a lawyer document with surname, first name, tax code, an optional address, one
     * parteRappresentata per assigned ID and, in cassazione mode, the cassazionista flag. A
     * document that fails midway is returned partly filled.
     */
    public static Document createAvvocatoDocument(Lawyer l, String foglio1Ns) {
        checkNamespace("createDOMXML_Avvocato");
        Document doc = null;
        try {
            final String tipiAnaNsUri = AppSettings.tipiAnagraficheNamespace;
            String tipiAnaNsPfx = AppSettings.prefixWithColon(tipiAnaNsUri);
            doc = XmlUtils.newDocument(foglio1Ns);
            final Element el = doc.getDocumentElement();
            el.setAttribute("xmlns:" + tipiAnaNsPfx.substring(0, tipiAnaNsPfx.length() - 1), tipiAnaNsUri);
            el.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "cognome", l.surname, null, null));
            el.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "nome", l.firstName, null, null));
            el.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "codiceFiscale", l.taxCode, null, null));

            // The address is written when street, postal code, city or province has text. All four
            // store fields are dereferenced, so none may be null.
            if (l.store.street.length() > 0 || l.store.postalCode.length() > 0 || l.store.city.length() > 0 || l.store.province.length() > 0) {
                Element ind = null;
                // unepAct uses indirizzo in altNamespace. Cassazione and single-field mode use the
                // prefixed indirizzo. All other modes use domicilio, the name parseAvvocato reads
                // into store.
                if (AppSettings.unepAct) {
                    ind = doc.createElementNS(AppSettings.altNamespace, "indirizzo");
                } else {
                    if (AppSettings.cassazioneMode || AppSettings.singleAddressField) {
                        ind = doc.createElementNS(tipiAnaNsUri, tipiAnaNsPfx + "indirizzo");
                    } else {
                        ind = doc.createElementNS(tipiAnaNsUri, tipiAnaNsPfx + "domicilio");
                    }
                }
                appendIndirizzo(doc, tipiAnaNsUri, tipiAnaNsPfx, ind, l.store);
                el.appendChild(ind);
            }

            // Each assigned ID with a non-empty name becomes a parteRappresentata with a ref
            // attribute. In cassazione mode a tipoDifensore child carries the entry's value,
            // mirroring what parseAvvocato reads back.
            if (l.assignedIds != null) {
                for (int k = 0; k < l.assignedIds.size(); k++) {
                    RepresentedPartyRef nvp = (RepresentedPartyRef) l.assignedIds.elementAt(k);
                    String refId = nvp.name;
                    if (refId != null && refId.length() > 0) {
                        Element subel = XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "parteRappresentata", null, new String[]{"ref"}, new String[]{refId});
                        if (AppSettings.cassazioneMode) {
                            subel.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "tipoDifensore", nvp.value, null, null));
                        }
                        el.appendChild(subel);
                    }
                }
            }
            if (AppSettings.cassazioneMode) {
                // The flag is written as the text "true" or "false", and parseAvvocato accepts
                // only the exact text "true".
                el.appendChild(XmlUtils.createTextElement(doc, tipiAnaNsUri, tipiAnaNsPfx + "cassazionista", Boolean.toString(l.specialist), null, null));
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
        return doc;
    }

    /**
     * Reads address children whose names carry the given prefix into a new PostalAddress. Fields
     * with no matching child keep PostalAddress's own defaults.
     */
    private static PostalAddress parseIndirizzo(String tipiAnaNsPfx, Element ind, boolean allowUpper) {
        final PostalAddress address = new PostalAddress();
        Element el;
        String nomeNodo;
        final Vector childNodes = XmlUtils.childElements(ind);
        if (childNodes != null && childNodes.size() > 0) {
            for (int j = 0; j < childNodes.size(); j++) {
                el = (Element) childNodes.elementAt(j);
                nomeNodo = el.getNodeName();
                // via and indirizzo both fill street, and stato and nazione both fill country, so
                // the later child wins when both appear.
                if (nomeNodo.equals(tipiAnaNsPfx + "via") || nomeNodo.equals(tipiAnaNsPfx + "indirizzo")) {
                    address.street = XmlUtils.elementText(el);
                } else if (nomeNodo.equals(tipiAnaNsPfx + "cap")) {
                    address.postalCode = XmlUtils.elementText(el);
                } else if (nomeNodo.equals(tipiAnaNsPfx + "localita")) {
                    address.city = XmlUtils.elementText(el);
                } else if (nomeNodo.equals(tipiAnaNsPfx + "provincia")) {
                    address.province = XmlUtils.elementText(el);
                    if (allowUpper && (address.province != null && address.province.length() > 0)) {
                        address.province = address.province.toUpperCase();
                    }
                } else if (nomeNodo.equals(tipiAnaNsPfx + "stato")) {
                    address.country = XmlUtils.elementText(el);
                } else if (nomeNodo.equals(tipiAnaNsPfx + "nazione")) {
                    address.country = XmlUtils.elementText(el);
                } else if (nomeNodo.equals(tipiAnaNsPfx + "civico")) {
                    address.number = XmlUtils.elementText(el);
                }
            }
        }
        return address;
    }

    /**
     * Reads a party. atNsPfx prefixes its own child names and tipiAnaNsPfx those of its address.
     * Empty strings make the child names unprefixed, and an empty tipiAnaNsPfx falls back to the
     * configured anagrafiche prefix.
     */
    private static ActParty parseParte(Element parte, boolean allowUpper, String atNsPfx, String tipiAnaNsPfx) {
        if (tipiAnaNsPfx == null || tipiAnaNsPfx.length() <= 0) {
            checkNamespace("getValoriParte_Low");
            tipiAnaNsPfx = AppSettings.prefixWithColon(AppSettings.tipiAnagraficheNamespace);
        }
        Element el;
        String nomeNodo;
        final ActParty crp = new ActParty();
        try {
            // getAttribute returns an empty string for a missing attribute, so id and natureCode
            // are never null after these lines.
            crp.id = parte.getAttribute("ID");
            crp.natureCode = parte.getAttribute("naturaGiuridica");
            final Vector childNodes = XmlUtils.childElements(parte);
            if (childNodes != null && childNodes.size() > 0) {
                for (int j = 0; j < childNodes.size(); j++) {
                    el = (Element) childNodes.elementAt(j);
                    nomeNodo = el.getNodeName();
                    if (nomeNodo.equals(atNsPfx + "denominazione") || nomeNodo.equals(atNsPfx + "cognome")) {
                        crp.name = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals(atNsPfx + "nome")) {
                        crp.firstName = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals(atNsPfx + "codiceFiscale")) {
                        crp.taxCode = XmlUtils.elementText(el);
                        // With allowUpper the tax code is upper-cased, so the indexOfByTaxCode
                        // lookups, which are case-sensitive, match.
                        if (allowUpper && (crp.taxCode != null && crp.taxCode.length() > 0)) {
                            crp.taxCode = crp.taxCode.toUpperCase();
                        }
                    } else if (nomeNodo.equals(atNsPfx + "indirizzoPec")) {
                        crp.pec = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals(atNsPfx + "pubblicoElenco")) {
                        crp.publicEntry = AppSettings.toPublicRegisterCode(XmlUtils.elementText(el));
                    } else if (nomeNodo.equals(atNsPfx + "indirizzo")) {
                        crp.address = parseIndirizzo(tipiAnaNsPfx, el, allowUpper);
                    } else if (nomeNodo.equals(atNsPfx + "codiceUnivocoPA")) {
                        crp.paCode = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals(atNsPfx + "avvocato")) {
                        AppSettings.caseLawyers.add(parseAvvocato(el, allowUpper));
                    }
                }
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
        return crp;
    }

    /**
     * Uses the anagrafiche prefix for both the party children and the address children.
     */
    private static ActParty parseParte(Element parte, boolean allowUpper) {
        checkNamespace("getValoriParte");
        final String tipiAnaNsPfx = AppSettings.prefixWithColon(AppSettings.tipiAnagraficheNamespace);
        return parseParte(parte, allowUpper, tipiAnaNsPfx, tipiAnaNsPfx);
    }

    /**
     * Reads a lawyer from children under the anagrafiche prefix: names, tax code, domicilio
     * address, represented parties and the cassazionista flag. Returns the partly filled lawyer if
     * reading fails.
     */
    private static Lawyer parseAvvocato(Element avv, boolean allowUpper) {
        checkNamespace("getValoriAvvocato");
        final String foglio1NsPfx = AppSettings.prefixWithColon(AppSettings.tipiAnagraficheNamespace);
        Element el;
        String nomeNodo;

        final Lawyer avvocato = new Lawyer();
        try {
            RepresentedPartyRef nvp;
            String s1;
            final Vector childNodes = XmlUtils.childElements(avv);
            if (childNodes != null && childNodes.size() > 0) {
                for (int j = 0; j < childNodes.size(); j++) {
                    el = (Element) childNodes.elementAt(j);
                    nomeNodo = el.getNodeName();
                    if (nomeNodo.equals(foglio1NsPfx + "cognome")) {
                        avvocato.surname = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals(foglio1NsPfx + "nome")) {
                        avvocato.firstName = XmlUtils.elementText(el);
                    } else if (nomeNodo.equals(foglio1NsPfx + "codiceFiscale")) {
                        avvocato.taxCode = XmlUtils.elementText(el);
                        if (allowUpper && (avvocato.taxCode != null && avvocato.taxCode.length() > 0)) {
                            avvocato.taxCode = avvocato.taxCode.toUpperCase();
                        }
                    } else if (nomeNodo.equals(foglio1NsPfx + "domicilio")) {
                        avvocato.store = parseIndirizzo(foglio1NsPfx, el, allowUpper);
                    } else if (nomeNodo.equals(foglio1NsPfx + "indirizzo")) {
                        // the lawyer's "indirizzo" element is not read
                    } else if (nomeNodo.equals(foglio1NsPfx + "parteRappresentata")) {
                        // assignedIds is created only when the first parteRappresentata appears,
                        // so it stays null for a lawyer who represents nobody.
                        if (avvocato.assignedIds == null) {
                            avvocato.assignedIds = new Vector<RepresentedPartyRef>();
                        }
                        // Each represented party becomes a ref plus its tipoDifensore text, or ""
                        // when that child is absent. el and nomeNodo are reused by the inner loop,
                        // which is harmless because the outer loop reloads el from childNodes on
                        // each turn.
                        nvp = new RepresentedPartyRef();
                        nvp.name = el.getAttribute("ref");
                        nvp.value = "";
                        final Vector parteChildNodes = XmlUtils.childElements(el);
                        if (parteChildNodes != null && parteChildNodes.size() > 0) {
                            for (int k = 0; k < parteChildNodes.size(); k++) {
                                el = (Element) parteChildNodes.elementAt(k);
                                nomeNodo = el.getNodeName();
                                if (nomeNodo.equals(foglio1NsPfx + "tipoDifensore")) {
                                    nvp.value = XmlUtils.elementText(el);
                                }
                            }
                        }
                        avvocato.assignedIds.add(nvp);
                    } else if (nomeNodo.equals(foglio1NsPfx + "cassazionista")) {
                        s1 = XmlUtils.elementText(el);
                        if (s1 != null && s1.equals("true")) {
                            avvocato.specialist = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
        return avvocato;
    }

    /**
     * Refills seizedAssets from the st: immovable and movable asset elements of an act, turning
     * each into display text. The list is cleared even when siecicAct is off, and in that case it
     * stays empty.
     */
    private static void parseBeniImmobiliMobili(Document doc) {
        AppSettings.seizedAssets.clear();
        if (!AppSettings.siecicAct) {
            return;
        }
        // The st: prefix is fixed, so assets are found only when the act uses exactly that prefix.
        String stAtNsPfx = "st:";
        int j;
        Element el, el1;
        Vector childNodes;
        String nomeNodo, s;
        StringBuilder sb;
        try {
            NodeList nl;
            // beneImmobileTavolare is read only when there is no beneImmobile at all.
            nl = doc.getElementsByTagName(stAtNsPfx + "beneImmobile");
            if (nl == null || nl.getLength() <= 0) {
                nl = doc.getElementsByTagName(stAtNsPfx + "beneImmobileTavolare");
            }
            if (nl != null && nl.getLength() > 0) {
                checkNamespace("getValoriBeni_IMM");
                final String tipiAnaNsUri = AppSettings.tipiAnagraficheNamespace;
                final String tipiAnaNsPfx = AppSettings.prefixWithColon(tipiAnaNsUri);
                for (j = 0; j < nl.getLength(); j++) {
                    el = (Element) nl.item(j);
                    final Asset beng = new Asset();
                    beng.id = el.getAttribute("ID");
                    beng.kind = "IMM";
                    sb = new StringBuilder();
                    String tipologia = "";
                    String classe = "";
                    childNodes = XmlUtils.childElements(el);
                    if (childNodes != null && childNodes.size() > 0) {
                        for (int k = 0; k < childNodes.size(); k++) {
                            el = (Element) childNodes.elementAt(k);
                            nomeNodo = el.getNodeName();
                            if (nomeNodo.equals(stAtNsPfx + "descrizione")) {
                                beng.description = XmlUtils.elementText(el);
                            } else if (nomeNodo.equals(stAtNsPfx + "catasto")) {
                                s = XmlUtils.elementText(el);
                                if (s != null && s.length() > 0) {
                                    // Only the codes NCEU and NCT get a cadastre label. Any other
                                    // code leaves tipologia empty, and no "Tipologia catasto" line
                                    // is produced.
                                    if (s.equals("NCEU")) {
                                        tipologia = "Nuovo Catasto Edilizio Urbano";
                                    }
                                    if (s.equals("NCT")) {
                                        tipologia = "Nuovo Catasto Terreni";
                                    }
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "classe")) {
                                s = XmlUtils.elementText(el);
                                if (s != null && s.length() > 0) {
                                    classe = AppSettings.describeCadastralClass(s);
                                    final String s2 = el.getAttribute("classato");
                                    // When the classato attribute is true the raw class code is
                                    // put in front of its description, for example "A2 - "
                                    // followed by the text.
                                    if (s2 != null && s2.length() > 0) {
                                        boolean b = Boolean.valueOf(s2);
                                        if (b) {
                                            classe = s + " - " + classe;
                                        }
                                    }
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "edificio")) {
                                // edificio, scala, interno and piano are joined with ", " in
                                // document order. Example: edificio "B" and piano "2" give
                                // "edificio: B, piano: 2".
                                s = XmlUtils.elementText(el);
                                if (s != null && s.length() > 0) {
                                    s = "edificio: " + s;
                                    if (sb.length() > 0) {
                                        sb.append(", ");
                                    }
                                    sb.append(s);
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "scala")) {
                                s = XmlUtils.elementText(el);
                                if (s != null && s.length() > 0) {
                                    s = "scala: " + s;
                                    if (sb.length() > 0) {
                                        sb.append(", ");
                                    }
                                    sb.append(s);
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "interno")) {
                                s = XmlUtils.elementText(el);
                                if (s != null && s.length() > 0) {
                                    s = "interno: " + s;
                                    if (sb.length() > 0) {
                                        sb.append(", ");
                                    }
                                    sb.append(s);
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "piano")) {
                                s = XmlUtils.elementText(el);
                                if (s != null && s.length() > 0) {
                                    s = "piano: " + s;
                                    if (sb.length() > 0) {
                                        sb.append(", ");
                                    }
                                    sb.append(s);
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "superficie")) {
                                s = XmlUtils.elementText(el);
                                if (s != null && s.length() > 0) {
                                    String s3;
                                    // The surface unit codes MQ, HA, AR and CA get readable names.
                                    // Any other code is printed as is. Example: "120" with MQ
                                    // gives "Superficie terreno: 120 mq".
                                    String s2 = el.getAttribute("unitamisura");
                                    s3 = s2;
                                    if (s2 != null && s2.length() > 0) {
                                        if (s2.equals("MQ")) {
                                            s3 = "mq";
                                        }
                                        if (s2.equals("HA")) {
                                            s3 = "Ettari";
                                        }
                                        if (s2.equals("AR")) {
                                            s3 = "Are";
                                        }
                                        if (s2.equals("CA")) {
                                            s3 = "Centiare";
                                        }
                                    }
                                    beng.surface = "Superficie terreno: " + s + " " + s3;
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "indirizzo")) {
                                beng.location = parseIndirizzo(tipiAnaNsPfx, el, false);
                            } else if (nomeNodo.equals(stAtNsPfx + "datiCatastali")) {
                                final StringBuilder sb2 = new StringBuilder();
                                final Vector childNodes2 = XmlUtils.childElements(el);
                                if (childNodes2 != null && childNodes2.size() > 0) {
                                    for (int k2 = 0; k2 < childNodes2.size(); k2++) {
                                        el1 = (Element) childNodes2.elementAt(k2);
                                        nomeNodo = el1.getNodeName();
                                        if (nomeNodo.equals(stAtNsPfx + "sezione")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "sez.: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "foglio")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "foglio: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "particella")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "partic.: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "subparticella")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "subpartic.: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "subalterno")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "subalterno: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "subalterno2")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "subalterno2: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "graffato")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "graffato: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        }
                                    }
                                    // Each datiCatastali block adds one indented line under a
                                    // "Dati catastali:" header. A datiDenuncia block, by contrast,
                                    // replaces details entirely, so the order of these children in
                                    // the XML decides what remains.
                                    if (beng.details != null && beng.details.length() > 0) {
                                        beng.details += "\n";
                                    } else {
                                        beng.details = "Dati catastali:\n";
                                    }
                                    beng.details += "    " + sb2.toString();
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "datiDenuncia")) {
                                final StringBuilder sb2 = new StringBuilder();
                                final Vector childNodes2 = XmlUtils.childElements(el);
                                if (childNodes2 != null && childNodes2.size() > 0) {
                                    for (int k2 = 0; k2 < childNodes2.size(); k2++) {
                                        el1 = (Element) childNodes2.elementAt(k2);
                                        nomeNodo = el1.getNodeName();
                                        if (nomeNodo.equals(stAtNsPfx + "tipologia")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                String s4 = s;
                                                // Filing types P, S and V become their names. Other
                                                // values are shown unchanged.
                                                if (s.equals("P")) {
                                                    s4 = "Protocollo";
                                                }
                                                if (s.equals("S")) {
                                                    s4 = "Scheda";
                                                }
                                                if (s.equals("V")) {
                                                    s4 = "Variazione";
                                                }
                                                s = "tipologia: " + s4;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "numero")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "numero: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "anno")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "anno: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "data")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "data: " + XmlUtils.formatDate(XmlUtils.parseDate(s));
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        }
                                    }
                                    beng.details = "Dati denuncia: " + sb2.toString();
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "datoTavolare")) {
                                final StringBuilder sb2 = new StringBuilder();
                                final Vector childNodes2 = XmlUtils.childElements(el);
                                if (childNodes2 != null && childNodes2.size() > 0) {
                                    for (int k2 = 0; k2 < childNodes2.size(); k2++) {
                                        el1 = (Element) childNodes2.elementAt(k2);
                                        nomeNodo = el1.getNodeName();
                                        if (nomeNodo.equals(stAtNsPfx + "comune")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "comune: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "partitaTavolare")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "partita tav.: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                                // The tipologia attribute is added only when
                                                // partitaTavolare itself has text.
                                                final String s2 = el1.getAttribute("tipologia");
                                                if (s2 != null && s2.length() > 0) {
                                                    s = "tipologia: " + s2;
                                                    if (sb2.length() > 0) {
                                                        sb2.append(", ");
                                                    }
                                                    sb2.append(s);
                                                }
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "corpoTavolare")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "corpo tav.: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "particellaCatastale")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "part. catast.: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "subalterno")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "subalterno: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "particellaFondiaria")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "part. fondiaria: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "particellaEdilizia")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "part. edil.: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        } else if (nomeNodo.equals(stAtNsPfx + "particelleMateriali")) {
                                            s = XmlUtils.elementText(el1);
                                            if (s != null && s.length() > 0) {
                                                s = "part. mat.: " + s;
                                                if (sb2.length() > 0) {
                                                    sb2.append(", ");
                                                }
                                                sb2.append(s);
                                            }
                                        }
                                    }
                                    beng.registryText = "Dato tavolare: " + sb2.toString();
                                }
                            }
                        }
                        // When building details were found, their joined text replaces surface,
                        // including a value set by superficie.
                        if (sb.length() > 0) {
                            beng.surface = sb.toString();
                        }
                        if (tipologia.length() > 0) {
                            beng.typology = "Tipologia catasto: " + tipologia;
                        }
                        // The class text follows the cadastre type with " - " between them.
                        // Example: both present give "Tipologia catasto: ... - Classe/tipologia:
                        // ...".
                        if (classe.length() > 0) {
                            if (beng.typology.length() > 0) {
                                beng.typology += " - ";
                            }
                            beng.typology += "Classe/tipologia: " + classe;
                        }
                    }
                    AppSettings.seizedAssets.add(beng);
                }
            }
            nl = doc.getElementsByTagName(stAtNsPfx + "beneMobile");
            if (nl != null && nl.getLength() > 0) {
                checkNamespace("getValoriBeni_MOB");
                final String tipiAnaNsPfx = AppSettings.prefixWithColon(AppSettings.tipiAnagraficheNamespace);
                for (j = 0; j < nl.getLength(); j++) {
                    el = (Element) nl.item(j);
                    final Asset bgm = new Asset();
                    bgm.id = el.getAttribute("ID");
                    bgm.kind = "MOB";
                    childNodes = XmlUtils.childElements(el);
                    if (childNodes != null && childNodes.size() > 0) {
                        for (int k = 0; k < childNodes.size(); k++) {
                            el = (Element) childNodes.elementAt(k);
                            nomeNodo = el.getNodeName();
                            if (nomeNodo.equals(stAtNsPfx + "tipologia")) {
                                s = XmlUtils.elementText(el);
                                if (s != null && s.length() > 0) {
                                    // The movable-goods table holds codes in row 0 and labels in
                                    // row 1 at the same index. A code is matched by upper-casing
                                    // the table entry and comparing it with the XML text, and no
                                    // match leaves typology unset.
                                    for (int i = 0; i < ((ArrayList) AppSettings.movableGoodsTable.get(0)).size(); i++) {
                                        String s5 = ((String) ((ArrayList) AppSettings.movableGoodsTable.get(0)).get(i)).toUpperCase();
                                        if (s5.equals(s)) {
                                            String s6 = (String) ((ArrayList) AppSettings.movableGoodsTable.get(1)).get(i);
                                            bgm.typology = "tipologia: " + s6;
                                            break;
                                        }
                                    }
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "descrizione")) {
                                bgm.description = XmlUtils.elementText(el);
                            } else if (nomeNodo.equals(stAtNsPfx + "quantita")) {
                                s = XmlUtils.elementText(el);
                                if (s != null && s.length() > 0) {
                                    String s2 = el.getAttribute("unitamisura");
                                    // Quantity units default to "unità". MT, KG and LT get their
                                    // names.
                                    String s3 = "unit\u00e0";
                                    if (s2 != null && s2.length() > 0) {
                                        if (s2.equals("MT")) {
                                            s3 = "metri";
                                        }
                                        if (s2.equals("KG")) {
                                            s3 = "chilogrammi";
                                        }
                                        if (s2.equals("LT")) {
                                            s3 = "litri";
                                        }
                                    }
                                    bgm.details = "quantit\u00e0: " + s + " " + s3;
                                }
                            } else if (nomeNodo.equals(stAtNsPfx + "valoreBene")) {
                                bgm.value = XmlUtils.elementText(el);
                            } else if (nomeNodo.equals(stAtNsPfx + "ubicazione")) {
                                bgm.location = parseIndirizzo(tipiAnaNsPfx, el, false);
                            }
                        }
                    }
                    AppSettings.seizedAssets.add(bgm);
                }
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
    }

    /**
     * Applies one DatiDebitore or DatiProcedente element to the convenuto party whose tax code
     * matches its codiceFiscale attribute. With no match nothing is read. Seized assets must
     * already be loaded, because each benePignorato is resolved in seizedAssets by ID.
     */
    private static void applyDebitoreData(Element el) {
        if (el != null) {
            String tmpstr = el.getAttribute("codiceFiscale");
            Vector childNodes;
            Element el2;
            String nomeNodo;
            final int i = indexOfByTaxCode(AppSettings.convenutoParties, tmpstr);
            if (i >= 0) {
                final ActParty debt = (ActParty) AppSettings.convenutoParties.elementAt(i);
                childNodes = XmlUtils.childElements(el);
                if (childNodes != null && childNodes.size() > 0) {
                    for (int k = 0; k < childNodes.size(); k++) {
                        el = (Element) childNodes.elementAt(k);
                        nomeNodo = el.getNodeName();
                        // Both dates are stored on the shared party object, so they are visible
                        // wherever that party is listed.
                        if (nomeNodo.equals("dataNotificaPrecetto")) {
                            debt.notifyPrecettoDate = XmlUtils.parseDate(XmlUtils.elementText(el));
                        } else if (nomeNodo.equals("dataPignoramento")) {
                            debt.pignoramentoDate = XmlUtils.parseDate(XmlUtils.elementText(el));
                        } else if (nomeNodo.equals("benePignorato")) {
                            tmpstr = el.getAttribute("refBene");
                            final Vector v = AppSettings.seizedAssets;
                            // look up the asset by its ID
                            int i2 = -1;
                            for (int i1 = 0; i1 < v.size(); i1++) {
                                final Asset candidate = (Asset) v.elementAt(i1);
                                if (candidate.id != null && candidate.id.equals(tmpstr)) {
                                    i2 = i1;
                                    break;
                                }
                            }
                            if (i2 >= 0) {
                                final Asset beng = (Asset) AppSettings.seizedAssets.elementAt(i2);
                                final Vector childNodes2 = XmlUtils.childElements(el);
                                if (childNodes2 != null && childNodes2.size() > 0) {
                                    for (int k2 = 0; k2 < childNodes2.size(); k2++) {
                                        el2 = (Element) childNodes2.elementAt(k2);
                                        nomeNodo = el2.getNodeName();
                                        // Each real right with a quota adds one line to the
                                        // asset's debtorText, separated by newlines. generaBusta
                                        // later lists the assets whose debtorText is still empty.
                                        // The quota is printed as a Java double.
                                        if (nomeNodo.equals("dirittiReali")) {
                                            tmpstr = el2.getAttribute("quota");
                                            if (tmpstr != null && tmpstr.length() > 0) {
                                                final double nu = AppSettings.parseDecimal(tmpstr);
                                                String desc = XmlUtils.elementText(el2);
                                                if (desc != null && desc.length() > 0) {
                                                    desc = AppSettings.describeRealRight(desc);
                                                }
                                                final StringBuilder sb = new StringBuilder();
                                                sb.append("    Debitore: " + debt.name);
                                                if (debt.firstName != null && debt.firstName.length() > 0) {
                                                    sb.append(" " + debt.firstName);
                                                }
                                                if (debt.taxCode != null && debt.taxCode.length() > 0) {
                                                    sb.append(" (C.F. " + debt.taxCode + ")");
                                                }
                                                sb.append(" - " + desc + " - " + "quota: " + nu);
                                                if (beng.debtorText != null && beng.debtorText.length() > 0) {
                                                    beng.debtorText += "\n";
                                                }
                                                beng.debtorText += sb.toString();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds cassazioneData: one ContestedRuling per Provvedimento element, plus the year and
     * office from the first InizioGiudizioPrimoGrado. The other rulings and other documents lists
     * are only cleared here.
     */
    private static void parseProvvedimenti(Document doc, String atNsPfx) {
        AppSettings.cassazioneData.rulings.clear();
        AppSettings.cassazioneData.year = "";
        AppSettings.cassazioneData.office = "";
        AppSettings.cassazioneData.otherRulings.clear();
        AppSettings.cassazioneData.otherDocuments.clear();
        try {
            NodeList nl = doc.getElementsByTagName("Provvedimento");
            if (nl != null && nl.getLength() > 0) {
                for (int j = 0; j < nl.getLength(); j++) {
                    final Element el = (Element) nl.item(j);
                    final ContestedRuling prov = new ContestedRuling();
                    String nomeNodo;
                    final Vector childNodes = XmlUtils.childElements(el);
                    if (childNodes != null && childNodes.size() > 0) {
                        for (int k = 0; k < childNodes.size(); k++) {
                            final Element el2 = (Element) childNodes.elementAt(k);
                            // Numero and Anno appear in both blocks and go to different fields by
                            // parent: DatiFascicolo fills the file number and year,
                            // DatiProvvedimento the ruling number and year.
                            if (el2.getNodeName().equals(atNsPfx + "DatiFascicolo")) {
                                final Vector childNodes2 = XmlUtils.childElements(el2);
                                if (childNodes2 != null && childNodes2.size() > 0) {
                                    for (int k2 = 0; k2 < childNodes2.size(); k2++) {
                                        final Element el3 = (Element) childNodes2.elementAt(k2);
                                        nomeNodo = el3.getNodeName();
                                        if (nomeNodo.equals(atNsPfx + "Ufficio")) {
                                            prov.office = XmlUtils.elementText(el3);
                                        } else if (nomeNodo.equals(atNsPfx + "Ruolo")) {
                                            prov.role = XmlUtils.elementText(el3);
                                        } else if (nomeNodo.equals(atNsPfx + "Rito")) {
                                            prov.rite = XmlUtils.elementText(el3);
                                        } else if (nomeNodo.equals(atNsPfx + "Numero")) {
                                            prov.number = XmlUtils.elementText(el3);
                                        } else if (nomeNodo.equals(atNsPfx + "Sub")) {
                                            prov.sub = XmlUtils.elementText(el3);
                                        } else if (nomeNodo.equals(atNsPfx + "Anno")) {
                                            prov.fileYear = XmlUtils.elementText(el3);
                                        }
                                    }
                                }
                            } else if (el2.getNodeName().equals(atNsPfx + "DatiProvvedimento")) {
                                final Vector childNodes2 = XmlUtils.childElements(el2);
                                if (childNodes2 != null && childNodes2.size() > 0) {
                                    for (int k2 = 0; k2 < childNodes2.size(); k2++) {
                                        final Element el3 = (Element) childNodes2.elementAt(k2);
                                        nomeNodo = el3.getNodeName();
                                        if (nomeNodo.equals(atNsPfx + "Numero")) {
                                            prov.rulingNumber = XmlUtils.elementText(el3);
                                        } else if (nomeNodo.equals(atNsPfx + "Bis")) {
                                            prov.bis = XmlUtils.elementText(el3);
                                        } else if (nomeNodo.equals(atNsPfx + "Anno")) {
                                            prov.rulingYear = XmlUtils.elementText(el3);
                                        } else if (nomeNodo.equals(atNsPfx + "Tipo")) {
                                            prov.type = AppSettings.translateType(XmlUtils.elementText(el3));
                                        } else if (nomeNodo.equals(atNsPfx + "Natura")) {
                                            prov.nature = AppSettings.translateNature(XmlUtils.elementText(el3));
                                        } else if (nomeNodo.equals(atNsPfx + "DataDeposito")) {
                                            prov.depositDate = XmlUtils.parseDate(XmlUtils.elementText(el3));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    AppSettings.cassazioneData.rulings.add(prov);
                }
            }
            nl = doc.getElementsByTagName("InizioGiudizioPrimoGrado");
            if (nl != null && nl.getLength() > 0) {
                final Element el = (Element) nl.item(0);
                final Vector childNodes = XmlUtils.childElements(el);
                if (childNodes != null && childNodes.size() > 0) {
                    for (int k = 0; k < childNodes.size(); k++) {
                        final Element el3 = (Element) childNodes.elementAt(k);
                        String nomeNodo = el3.getNodeName();
                        // Only the prefixed children count here: the suffix test matches ":anno"
                        // and ":Ufficio" under any prefix, but an unprefixed name never matches.
                        if (nomeNodo.endsWith(":anno")) {
                            AppSettings.cassazioneData.year = XmlUtils.elementText(el3);
                        } else if (nomeNodo.endsWith(":Ufficio")) {
                            AppSettings.cassazioneData.office = XmlUtils.elementText(el3);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
    }

    /**
     * Appends the parties of the first TipoParteIstante element to convenutoParties, and its
     * creditor's lawyers to caseLawyers. Afterwards, unless the first child is a debitore, it
     * calls AppSettings.swapContents on the convenuto and attore lists. The lists are not cleared
     * here, so this runs after loadParti has filled them.
     */
    private static void parseTipoParteIstante(Document doc) {
        NodeList nl = doc.getElementsByTagName("TipoParteIstante");
        Element el1;
        String partType = "";
        ActParty myself;
        if (nl != null && nl.getLength() > 0) {
            el1 = (Element) nl.item(0);
            try {
                final Vector childNodes = XmlUtils.childElements(el1);
                if (childNodes != null && childNodes.size() > 0) {
                    // The name of the first child sets partType, which decides the swap at the
                    // end.
                    partType = ((Element) childNodes.elementAt(0)).getNodeName();
                    for (int j = 0; j < childNodes.size(); j++) {
                        if (((Element) childNodes.elementAt(j)).getNodeName().equals("AutoritaVigilanza")) {
                            // AutoritaVigilanza is read with empty prefixes, so its children must
                            // be unprefixed.
                            AppSettings.convenutoParties.add(parseParte((Element) childNodes.elementAt(j), false, "", ""));
                        } else if (((Element) childNodes.elementAt(j)).getNodeName().equals("Creditore")) {
                            final ArrayList parteChildNodes = XmlUtils.childNodeList((Element) childNodes.elementAt(j));
                            if (parteChildNodes != null && parteChildNodes.size() > 0) {
                                for (int k = 0; k < parteChildNodes.size(); k++) {
                                    if (((Element) parteChildNodes.get(k)).getNodeName().equals("creditore")) {
                                        AppSettings.convenutoParties.add(parseParte((Element) parteChildNodes.get(k), false));
                                    } else if (((Element) parteChildNodes.get(k)).getNodeName().equals("avvocato")) {
                                        AppSettings.caseLawyers.add(parseAvvocato((Element) parteChildNodes.get(k), false));
                                    }
                                }
                            }
                        } else if (((Element) childNodes.elementAt(j)).getNodeName().equals("Curatore")) {
                            final ArrayList parteChildNodes = XmlUtils.childNodeList((Element) childNodes.elementAt(j));
                            if (parteChildNodes != null && parteChildNodes.size() > 0) {
                                for (int k = 0; k < parteChildNodes.size(); k++) {
                                    if (((Element) parteChildNodes.get(k)).getNodeName().equals("curatore")) {
                                        myself = parseParte((Element) parteChildNodes.get(k), false);
                                        // A party with a first name is marked as a natural person
                                        // (PFI). One without keeps the nature read from its
                                        // attribute.
                                        if (myself.firstName != null && myself.firstName.length() > 0) {
                                            myself.natureCode = "PFI";
                                        }
                                        AppSettings.convenutoParties.add(myself);
                                    }
                                }
                            }
                        } else if (((Element) childNodes.elementAt(j)).getNodeName().equals("OrganismoControllo")) {
                            myself = parseParte((Element) childNodes.elementAt(j), false, "", "");
                            if (myself.firstName != null && myself.firstName.length() > 0) {
                                myself.natureCode = "PFI";
                            }
                            AppSettings.convenutoParties.add(myself);
                        } else if (((Element) childNodes.elementAt(j)).getNodeName().equals("Socio")) {
                            final ArrayList parteChildNodes = XmlUtils.childNodeList((Element) childNodes.elementAt(j));
                            if (parteChildNodes != null && parteChildNodes.size() > 0) {
                                // For Socio only the first child is read, and its element name
                                // decides the nature: personaGiuridica gives PGI and anything else
                                // gives PFI.
                                myself = parseParte((Element) parteChildNodes.get(0), false, "", "");
                                if (((Element) parteChildNodes.get(0)).getNodeName().equals("personaGiuridica")) {
                                    myself.natureCode = "PGI";
                                } else {
                                    myself.natureCode = "PFI";
                                }
                                AppSettings.convenutoParties.add(myself);
                            }
                        }
                    }
                }
                if (partType != null && partType.length() > 0) {
                    if (!partType.toLowerCase().equals("debitore")) {
                        AppSettings.swapContents(AppSettings.convenutoParties, AppSettings.attoreParties);
                    }
                }
            } catch (Exception ex) {
                AppSettings.logAndShowException(ex);
            }
        }
    }

    /**
     * Refills attoreParties, convenutoParties, otherParties and caseLawyers from the generated
     * act, then the contributo, assets, enforcement data and optional sections. The order matters:
     * parties and assets must be loaded before applyDebitoreData looks them up.
     */
    private void loadParti(Document doc) {
        String s, atNsPfx = AppSettings.prefixWithColon(AppSettings.tipiAttiNamespace);
        AppSettings.attoreParties.clear();
        AppSettings.convenutoParties.clear();
        AppSettings.otherParties.clear();
        AppSettings.caseLawyers.clear();
        int j, k;
        Element el;
        NodeList nl = doc.getElementsByTagName(atNsPfx + "Attore");
        if (nl != null && nl.getLength() > 0) {
            for (j = 0; j < nl.getLength(); j++) {
                el = (Element) nl.item(j);
                final ActParty crp = parseParte(el, false);
                AppSettings.attoreParties.add(crp);
            }
        }
        nl = doc.getElementsByTagName(atNsPfx + "Convenuto");
        if (nl != null && nl.getLength() > 0) {
            for (j = 0; j < nl.getLength(); j++) {
                el = (Element) nl.item(j);
                final ActParty cpc = parseParte(el, false);
                AppSettings.convenutoParties.add(cpc);
            }
        }
        nl = doc.getElementsByTagName(atNsPfx + "Chiamato");
        if (nl != null && nl.getLength() > 0) {
            for (j = 0; j < nl.getLength(); j++) {
                el = (Element) nl.item(j);
                final ActParty crp = parseParte(el, false);
                AppSettings.otherParties.add(crp);
            }
        }
        String nomeNodo;
        ActParty crp;
        // Parte, ControParte and Altro are read only when no Attore and no Convenuto were found.
        // Chiamato parties alone do not stop this fallback.
        if (AppSettings.attoreParties.isEmpty() && AppSettings.convenutoParties.isEmpty()) {
            nl = doc.getElementsByTagName(atNsPfx + "Parte");
            if (nl != null && nl.getLength() > 0) {
                for (j = 0; j < nl.getLength(); j++) {
                    el = (Element) nl.item(j);
                    crp = parseParte(el, false);
                    AppSettings.attoreParties.add(crp);
                }
            }
            nl = doc.getElementsByTagName(atNsPfx + "ControParte");
            if (nl != null && nl.getLength() > 0) {
                for (j = 0; j < nl.getLength(); j++) {
                    el = (Element) nl.item(j);
                    final ActParty cpc = parseParte(el, false);
                    AppSettings.convenutoParties.add(cpc);
                }
            }
            nl = doc.getElementsByTagName(atNsPfx + "Altro");
            if (nl != null && nl.getLength() > 0) {
                for (j = 0; j < nl.getLength(); j++) {
                    el = (Element) nl.item(j);
                    crp = parseParte(el, false);
                    AppSettings.otherParties.add(crp);
                }
            }
        }
        nl = doc.getElementsByTagName(atNsPfx + "Avvocato");
        if (nl != null && nl.getLength() > 0) {
            for (j = 0; j < nl.getLength(); j++) {
                el = (Element) nl.item(j);
                final Lawyer l_av = parseAvvocato(el, false);
                AppSettings.caseLawyers.add(l_av);
            }
        }
        // The case value is reformatted every time, whether or not ContributoUnificato is present.
        AppSettings.caseValue = AppSettings.formatDecimalComma(AppSettings.caseValue);
        AppSettings.contributoPresent = false;
        AppSettings.contributoAmount = "";
        nl = doc.getElementsByTagName(atNsPfx + "ContributoUnificato");
        if (nl != null && nl.getLength() > 0) {
            try {
                Vector childNodes;
                el = (Element) nl.item(0);
                childNodes = XmlUtils.childElements(el);
                if (childNodes != null && childNodes.size() > 0) {
                    for (int k2 = 0; k2 < childNodes.size(); k2++) {
                        el = (Element) childNodes.elementAt(k2);
                        nomeNodo = el.getNodeName();
                        // Only an Importo child of the first ContributoUnificato turns
                        // contributoPresent on, and the first one found is used.
                        if (nomeNodo.equals(atNsPfx + "Importo")) {
                            AppSettings.contributoPresent = true;
                            AppSettings.contributoAmount = AppSettings.formatDecimalComma(XmlUtils.elementText(el));
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        // Assets are parsed before the sigp block because applyDebitoreData resolves benePignorato
        // references in seizedAssets.
        parseBeniImmobiliMobili(doc);
        // Enforcement fields are reset here, so they stay empty for acts that are not sigpAct.
        AppSettings.precettoAmount = "";
        AppSettings.pignoramentoDeliveryDate = null;
        AppSettings.pignoramentoChronoNumber = "";
        AppSettings.enforcementTitle.header = "";
        AppSettings.enforcementTitle.description = "";
        AppSettings.enforcementTitle.creditor = "";
        AppSettings.enforcementTitle.debtor = "";
        AppSettings.citationDate = null;
        AppSettings.garnishedThirdParties = null;
        AppSettings.custodianParty = null;
        AppSettings.proceedingParty = null;
        if (AppSettings.sigpAct) {
            final String stAtNsPfx = "st:";
            ActParty creditore = null;
            try {
                Vector childNodes;
                nl = doc.getElementsByTagName("EstensioneAnagrafica");
                if (nl != null && nl.getLength() > 0) {
                    el = (Element) nl.item(0);
                    childNodes = XmlUtils.childElements(el);
                    if (childNodes != null && childNodes.size() > 0) {
                        Element procEl = null;
                        Element debEl = null;
                        for (int k2 = 0; k2 < childNodes.size(); k2++) {
                            if (((Element) childNodes.elementAt(k2)).getNodeName().equals("DatiDebitore")) {
                                applyDebitoreData((Element) childNodes.elementAt(k2));
                            } else if (((Element) childNodes.elementAt(k2)).getNodeName().equals("DatiProcedente")) {
                                debEl = (Element) childNodes.elementAt(k2);
                                if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramento")) {
                                    procEl = debEl;
                                } else if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoDebitore")) {
                                    applyDebitoreData(debEl);
                                }
                            }
                        }
                        if (procEl != null) {
                            s = procEl.getAttribute("codiceFiscale");
                            j = indexOfByTaxCode(AppSettings.attoreParties, s);
                            if (j >= 0) {
                                creditore = (ActParty) AppSettings.attoreParties.elementAt(j);
                            }
                        }
                        // The proceeding party is looked up by tax code in attore, then convenuto,
                        // then other parties, and the first match is used.
                        if (debEl != null) {
                            s = debEl.getAttribute("codiceFiscale");
                            j = indexOfByTaxCode(AppSettings.attoreParties, s);
                            if (j >= 0) {
                                AppSettings.proceedingParty = (ActParty) AppSettings.attoreParties.elementAt(j);
                            } else {
                                j = indexOfByTaxCode(AppSettings.convenutoParties, s);
                                if (j >= 0) {
                                    AppSettings.proceedingParty = (ActParty) AppSettings.convenutoParties.elementAt(j);
                                } else {
                                    j = indexOfByTaxCode(AppSettings.otherParties, s);
                                    if (j >= 0) {
                                        AppSettings.proceedingParty = (ActParty) AppSettings.otherParties.elementAt(j);
                                    }
                                }
                            }
                        }
                    }
                }
                nl = doc.getElementsByTagName("ImportoPrecetto");
                if (nl != null && nl.getLength() > 0) {
                    el = (Element) nl.item(0);
                    AppSettings.precettoAmount = XmlUtils.elementText(el);
                }
                nl = doc.getElementsByTagName("DataConsegnaPignoramento");
                if (nl != null && nl.getLength() > 0) {
                    el = (Element) nl.item(0);
                    AppSettings.pignoramentoDeliveryDate = XmlUtils.parseDate(XmlUtils.elementText(el));
                }
                nl = doc.getElementsByTagName("CronologicoPignoramento");
                if (nl != null && nl.getLength() > 0) {
                    el = (Element) nl.item(0);
                    AppSettings.pignoramentoChronoNumber = XmlUtils.elementText(el);
                }
                nl = doc.getElementsByTagName(stAtNsPfx + "titolo");
                if (nl != null && nl.getLength() > 0) {
                    el = (Element) nl.item(0);
                    childNodes = XmlUtils.childElements(el);
                    if (childNodes != null && childNodes.size() > 0) {
                        Element debEl = null;
                        for (j = 0; j < childNodes.size(); j++) {
                            // Only the first st:debitore child is used, and its party is looked up
                            // in convenutoParties by tax code.
                            if (((Element) childNodes.elementAt(j)).getNodeName().equals(stAtNsPfx + "debitore")) {
                                debEl = (Element) childNodes.elementAt(j);
                                break;
                            }
                        }
                        if (debEl != null) {
                            s = debEl.getAttribute("codiceFiscale");
                            j = indexOfByTaxCode(AppSettings.convenutoParties, s);
                            if (j >= 0) {
                                final ActParty deb = (ActParty) AppSettings.convenutoParties.elementAt(j);
                                final StringBuilder sb = new StringBuilder();
                                sb.append("Debitore: " + deb.name);
                                if (deb.firstName != null && deb.firstName.length() > 0) {
                                    sb.append(" " + deb.firstName);
                                }
                                if (deb.taxCode != null && deb.taxCode.length() > 0) {
                                    sb.append(" (C.F. " + deb.taxCode + ")");
                                }
                                AppSettings.enforcementTitle.debtor = sb.toString();
                            }
                        }
                        // When no creditor was named through DatiProcedente, the first attore
                        // party is used. Example text: "Creditore: Alfa Beta (C.F. X)".
                        if (creditore == null) {
                            if (AppSettings.attoreParties.size() > 0) {
                                creditore = (ActParty) AppSettings.attoreParties.elementAt(0);
                            }
                        }
                        if (creditore != null) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append("Creditore: " + creditore.name);
                            if (creditore.firstName != null && creditore.firstName.length() > 0) {
                                sb.append(" " + creditore.firstName);
                            }
                            if (creditore.taxCode != null && creditore.taxCode.length() > 0) {
                                sb.append(" (C.F. " + creditore.taxCode + ")");
                            }
                            AppSettings.enforcementTitle.creditor = sb.toString();
                        }
                        Element el3;
                        Vector childNodes2;
                        // When both titoloNonEsecutivo and titoloEsecutivo are present, the later
                        // one sets the header. Only titoloEsecutivo supplies a description.
                        for (j = 0; j < childNodes.size(); j++) {
                            if (((Element) childNodes.elementAt(j)).getNodeName().equals(stAtNsPfx + "titoloNonEsecutivo")) {
                                el3 = (Element) childNodes.elementAt(j);
                                s = el3.getAttribute("tipologia");
                                if (s != null && s.length() > 0) {
                                    AppSettings.enforcementTitle.header = "Titolo Non Esecutivo: " + AppSettings.describeNonEnforcementTitleType(s);
                                }
                            } else if (((Element) childNodes.elementAt(j)).getNodeName().equals(stAtNsPfx + "titoloEsecutivo")) {
                                el3 = (Element) childNodes.elementAt(j);
                                s = el3.getAttribute("tipologia");
                                if (s != null && s.length() > 0) {
                                    AppSettings.enforcementTitle.header = "Titolo Esecutivo: " + AppSettings.describeEnforcementTitleType(s);
                                }
                                childNodes2 = XmlUtils.childElements(el3);
                                if (childNodes2 != null && childNodes2.size() > 0) {
                                    for (k = 0; k < childNodes2.size(); k++) {
                                        el3 = (Element) childNodes2.elementAt(k);
                                        nomeNodo = el3.getNodeName();
                                        if (nomeNodo.equals(stAtNsPfx + "descrizione")) {
                                            AppSettings.enforcementTitle.description = XmlUtils.elementText(el3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                nl = doc.getElementsByTagName("EstensioneDatiRito");
                if (nl != null && nl.getLength() > 0) {
                    el = (Element) nl.item(0);
                    childNodes = XmlUtils.childElements(el);
                    if (childNodes != null && childNodes.size() > 0) {
                        Vector childNodes2;
                        Element el3;
                        for (j = 0; j < childNodes.size(); j++) {
                            // A Custode is read under pressoDebitore or pressoTerzo. The later one
                            // in the document sets custodianParty.
                            if (((Element) childNodes.elementAt(j)).getNodeName().equals("pressoDebitore")) {
                                el3 = (Element) childNodes.elementAt(j);
                                childNodes2 = XmlUtils.childElements(el3);
                                if (childNodes2 != null && childNodes2.size() > 0) {
                                    for (k = 0; k < childNodes2.size(); k++) {
                                        el3 = (Element) childNodes2.elementAt(k);
                                        nomeNodo = el3.getNodeName();
                                        if (nomeNodo.equals("Custode")) {
                                            AppSettings.custodianParty = parseParte(el3, false);
                                        }
                                    }
                                }
                            } else if (((Element) childNodes.elementAt(j)).getNodeName().equals("pressoTerzo")) {
                                el3 = (Element) childNodes.elementAt(j);
                                childNodes2 = XmlUtils.childElements(el3);
                                if (childNodes2 != null && childNodes2.size() > 0) {
                                    Element el2;
                                    for (k = 0; k < childNodes2.size(); k++) {
                                        el2 = (Element) childNodes2.elementAt(k);
                                        nomeNodo = el2.getNodeName();
                                        if (nomeNodo.equals("Custode")) {
                                            AppSettings.custodianParty = parseParte(el2, false);
                                        } else if (nomeNodo.equals("dataCitazione")) {
                                            AppSettings.citationDate = XmlUtils.parseDate(XmlUtils.elementText(el2));
                                        } else if (nomeNodo.equals("DatiTerzo")) {
                                            final String taxCode = el2.getAttribute("codiceFiscale");
                                            final int idx = indexOfByTaxCode(AppSettings.otherParties, taxCode);
                                            if (idx >= 0) {
                                                if (AppSettings.garnishedThirdParties == null) {
                                                    AppSettings.garnishedThirdParties = new Vector<ActParty>();
                                                }
                                                final ActParty terzo = (ActParty) AppSettings.otherParties.elementAt(idx);
                                                final Vector terzoNds = XmlUtils.childElements(el2);
                                                if (terzoNds != null && terzoNds.size() > 0) {
                                                    for (int k3 = 0; k3 < terzoNds.size(); k3++) {
                                                        el3 = (Element) terzoNds.elementAt(k3);
                                                        nomeNodo = el3.getNodeName();
                                                        if (nomeNodo.equals("dataNotificaPrecetto")) {
                                                            terzo.notifyPrecettoDate = XmlUtils.parseDate(XmlUtils.elementText(el3));
                                                        } else if (nomeNodo.equals("dataNotificaPignoramento")) {
                                                            terzo.pignoramentoDate = XmlUtils.parseDate(XmlUtils.elementText(el3));
                                                        }
                                                    }
                                                }
                                                AppSettings.garnishedThirdParties.add(terzo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        // The optional sections run after the sigp block, so the parties parseTipoParteIstante
        // appends, and its swap, are not seen by the lookups above.
        if (AppSettings.hasTipoParteIstante) {
            parseTipoParteIstante(doc);
        }
        if (AppSettings.hasProvvedimenti) {
            parseProvvedimenti(doc, atNsPfx);
        }
    }

    /**
     * The lookups below return the index of the first ActParty whose field equals the value
     * exactly and case-sensitively, or -1. A null value never matches. indexOfById compares id.
     */
    private static int indexOfById(Vector v, String id) {
        for (int i = 0; i < v.size(); i++) {
            ActParty crp = (ActParty) v.elementAt(i);
            if (crp.id != null && crp.id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares linkedId, the ID a party had in the imported practice before it was renumbered.
     */
    private static int indexOfByRef(Vector v, String id) {
        for (int i = 0; i < v.size(); i++) {
            ActParty crp = (ActParty) v.elementAt(i);
            if (crp.linkedId != null && crp.linkedId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares taxCode. Upper-casing happens only where parseParte was called with allowUpper.
     */
    private static int indexOfByTaxCode(Vector v, String taxCode) {
        for (int i = 0; i < v.size(); i++) {
            ActParty crp = (ActParty) v.elementAt(i);
            if (crp.taxCode != null && crp.taxCode.equals(taxCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lists the parties in v that no case lawyer represents, by matching the party's id, or its
     * tax code when id is empty, against the lawyers' assignedIds. Parties with neither are always
     * listed. Names are CRLF-separated and capped at 10. Example: 13 unmatched parties give 10
     * names, then "ed altre 3.".
     */
    private static String buildPartiSenzaAvvocato(Vector v) {
        String s = "";
        int n = 0;
        boolean found;
        for (int i = 0; i < v.size(); i++) {
            final ActParty crp = (ActParty) v.elementAt(i);
            found = false;
            if ((crp.id != null && crp.id.length() > 0) || (crp.taxCode != null && crp.taxCode.length() > 0)) {
                String value = "";
                if (crp.id != null && crp.id.length() > 0) {
                    value = crp.id;
                } else {
                    value = crp.taxCode;
                }
                lawyerSearch:
                for (int k = 0; k < AppSettings.caseLawyers.size(); k++) {
                    final Lawyer lawyer = (Lawyer) AppSettings.caseLawyers.elementAt(k);
                    if (lawyer.assignedIds != null) {
                        for (int k2 = 0; k2 < lawyer.assignedIds.size(); k2++) {
                            final RepresentedPartyRef ph = (RepresentedPartyRef) lawyer.assignedIds.elementAt(k2);
                            if (ph.name != null) {
                                if (ph.name.equals(value)) {
                                    found = true;
                                    break lawyerSearch;
                                }
                            }
                        }
                    }
                }
            }
            if (!found) {
                n++;
                if (n <= 10) {
                    if (s.length() > 0) {
                        s += "\r\n";
                    }
                    s += (crp.name + " " + crp.firstName).trim();
                }
            }
        }
        if (n > 10) {
            s += "\r\n\r\ned altre " + new Integer(n - 10).toString() + ".";
        }
        return s;
    }

    /**
     * Checks one party: a PFI (natural person) needs a first name and every party needs a tax
     * code. The first rule that fails writes its message to erm[0], when erm has room, and returns
     * false.
     */
    private static boolean checkParteData(ActParty crp, String parteDesc, String[] erm) {
        if (crp.natureCode != null && crp.natureCode.equals("PFI")) {
            if (crp.firstName == null || crp.firstName.length() <= 0) {
                if (erm != null && erm.length > 0) {
                    erm[0] = parteDesc + " \"" + crp.name + "\":\r\n\u00e8 necessario specificare anche il nome";
                }
                return false;
            }
        }
        if (crp.taxCode == null || crp.taxCode.length() <= 0) {
            if (erm != null && erm.length > 0) {
                erm[0] = parteDesc + " \"" + crp.name + "\":\r\n\u00e8 necessario specificare il codice fiscale o partita iva";
            }
            return false;
        }
        return true;
    }

    /**
     * When validateParti is on, checks every Parte and ControParte in doc with checkParteData and
     * stops at the first failure. Attore and Convenuto elements are not checked here. Parsing each
     * party also appends any nested lawyer to caseLawyers.
     */
    private boolean checkPartiData(Document doc, String[] erm) {
        if (AppSettings.validateParti) {
            final String atNsPfx = AppSettings.prefixWithColon(AppSettings.tipiAttiNamespace);
            NodeList nl;
            nl = doc.getElementsByTagName(atNsPfx + "Parte");
            if (nl != null && nl.getLength() > 0) {
                for (int k = 0; k < nl.getLength(); k++) {
                    final Element el = (Element) nl.item(k);
                    final ActParty crp = parseParte(el, false);
                    if (!checkParteData(crp, "Parte", erm)) {
                        return false;
                    }
                }
            }
            nl = doc.getElementsByTagName(atNsPfx + "ControParte");
            if (nl != null && nl.getLength() > 0) {
                for (int k = 0; k < nl.getLength(); k++) {
                    final Element el = (Element) nl.item(k);
                    final ActParty crp = parseParte(el, false);
                    if (!checkParteData(crp, "Controparte", erm)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks the form without writing anything: it calls FormPanel.populate on the model, converts
     * the model to a DOM and applies the party rules. A conversion error goes to erm[0]. No XSD
     * validation happens here, unlike in generaBusta.
     */
    public final boolean validateSchema(String[] erm) {
        if (this.schemaModel == null) {
            return false;
        }
        FormPanel.populate(this.schemaModel);
        Document doc;
        try {
            doc = SchemaReader.toDocument(this.schemaModel, null);
        } catch (Throwable ex) {
            ex.printStackTrace(System.out);
            if (erm != null && erm.length > 0) {
                erm[0] = ex.toString();
            }
            return false;
        }
        if (!checkPartiData(doc, erm)) {
            return false;
        }
        return true;
    }

    /**
     * Maps one unprefixed persona child onto PersonEntry and ignores any other name.
     */
    private static void parsePersonaField(Element el, PersonEntry m) {
        String nomeNodo = el.getNodeName();
        if (nomeNodo.equals("denominazione")) {
            m.name = XmlUtils.elementText(el);
        } else if (nomeNodo.equals("codiceFiscale")) {
            m.taxCode = XmlUtils.elementText(el);
        } else if (nomeNodo.equals("partitaIVA")) {
            m.vatNumber = XmlUtils.elementText(el);
        } else if (nomeNodo.equals("rappresentanteLegale")) {
            m.legalRepresentative = XmlUtils.elementText(el);
        }
    }

    /**
     * Sets legalEntity from the element name and reads its children. An element with another name
     * leaves legalEntity and the fields unchanged.
     */
    private void parsePersonaGiuridica(Element el, PersonEntry a) {
        String nomeNodo = el.getNodeName();
        if (nomeNodo.equals("PersonaFisica")) {
            a.legalEntity = false;
            final Vector childNodes = XmlUtils.childElements(el);
            if (childNodes != null && childNodes.size() > 0) {
                for (int i = 0; i < childNodes.size(); i++) {
                    final Element el3 = (Element) childNodes.elementAt(i);
                    parsePersonaField(el3, a);
                }
            }
        } else if (nomeNodo.equals("PersonaGiuridica")) {
            a.legalEntity = true;
            final Vector childNodes = XmlUtils.childElements(el);
            if (childNodes != null && childNodes.size() > 0) {
                for (int i = 0; i < childNodes.size(); i++) {
                    final Element el3 = (Element) childNodes.elementAt(i);
                    parsePersonaField(el3, a);
                }
            }
        }
    }

    /**
     * Rebuilds AppSettings.notificationTask from a relata document: sender role, assisted parties,
     * opposing lawyers, notified subjects and the subject of the procedure. With checkData set,
     * the first missing required field writes erm[0] and returns false, leaving the task partly
     * filled. An unknown sender role fails even without checkData.
     */
    private boolean checkQualificaAndNotifiche(Document doc, boolean checkData, String[] erm) {
        String nomeNodo;
        NodeList nl;
        Vector childNodes;
        Element el0, el, el2;
        // The task and its three lists are created on first use, then cleared on every call so
        // repeated calls do not accumulate entries.
        if (AppSettings.notificationTask == null) {
            AppSettings.notificationTask = new NotificationTask();
            AppSettings.notificationTask.clients = new ArrayList<AssistedParty>();
            AppSettings.notificationTask.domicileLawyers = new ArrayList<DomicileLawyer>();
            AppSettings.notificationTask.recipients = new ArrayList<Recipient>();
        }
        AppSettings.notificationTask.clients.clear();
        AppSettings.notificationTask.domicileLawyers.clear();
        AppSettings.notificationTask.recipients.clear();
        AppSettings.notificationTask.procedureSubject = "";
        AppSettings.notificationTask.selfDefense = false;
        nl = doc.getElementsByTagName("QualificaMittenteRelata");
        // When QualificaMittenteRelata is missing or empty, senderRole keeps the value from the
        // previous call.
        if (nl != null && nl.getLength() > 0) {
            el0 = (Element) nl.item(0);
            childNodes = XmlUtils.childElements(el0);
            if (childNodes != null && childNodes.size() > 0) {
                el0 = (Element) childNodes.elementAt(0);
                nomeNodo = el0.getNodeName();
                if (nomeNodo.equals("Avvocato")) {
                    AppSettings.notificationTask.senderRole = SenderRole.LAWYER;
                    final Vector childNodes2 = XmlUtils.childElements(el0);
                    if (childNodes2 != null && childNodes2.size() > 0) {
                        for (int k = 0; k < childNodes2.size(); k++) {
                            el = (Element) childNodes2.elementAt(k);
                            if (el.getNodeName().equals("ParteAssistita")) {
                                AssistedParty a = new AssistedParty();
                                final Vector childNodes3 = XmlUtils.childElements(el);
                                if (childNodes3 != null && childNodes3.size() > 0) {
                                    for (int j2 = 0; j2 < childNodes3.size(); j2++) {
                                        el2 = (Element) childNodes3.elementAt(j2);
                                        nomeNodo = el2.getNodeName();
                                        if (nomeNodo.equals("PersonaFisica") || nomeNodo.equals("PersonaGiuridica")) {
                                            parsePersonaGiuridica(el2, a);
                                        }
                                    }
                                }
                                if (checkData) {
                                    // Parties without a name skip the checks. A named party needs
                                    // a tax code.
                                    if (a.name != null && a.name.length() > 0) {
                                        if (a.taxCode == null || a.taxCode.length() <= 0) {
                                            if (erm != null && erm.length > 0) {
                                                erm[0] = "Parte \"" + a.name + "\": codice fiscale non specificato";
                                            }
                                            return false;
                                        }
                                        // k counts every child of Avvocato, so selfDefense is set
                                        // only when the very first child is a natural person whose
                                        // tax code equals envelopeSizeText.
                                        if (k == 0 && !a.legalEntity && a.taxCode.equals(AppSettings.envelopeSizeText)) {
                                            AppSettings.notificationTask.selfDefense = true;
                                        }
                                    }
                                }
                                AppSettings.notificationTask.clients.add(a);
                            }
                        }
                    }
                } else if (nomeNodo.equals("DelegatoAllaVendita")) {
                    AppSettings.notificationTask.senderRole = SenderRole.SALE_DELEGATE;
                } else if (nomeNodo.equals("CustodeGiudiziario")) {
                    AppSettings.notificationTask.senderRole = SenderRole.JUDICIAL_CUSTODIAN;
                } else {
                    if (erm != null && erm.length > 0) {
                        erm[0] = "Qualifica mittente \"" + nomeNodo + "\" non valida";
                    }
                    return false;
                }
            }
        }
        nl = doc.getElementsByTagName("AvvocatoControparte");
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                final DomicileLawyer av = new DomicileLawyer();
                el0 = (Element) nl.item(i);
                av.id = el0.getAttribute("ID");
                childNodes = XmlUtils.childElements(el0);
                if (childNodes != null && childNodes.size() > 0) {
                    for (int j = 0; j < childNodes.size(); j++) {
                        el = (Element) childNodes.elementAt(j);
                        nomeNodo = el.getNodeName();
                        if (nomeNodo.equals("nome")) {
                            av.firstName = XmlUtils.elementText(el);
                        } else if (nomeNodo.equals("cognome")) {
                            av.surname = XmlUtils.elementText(el);
                        } else if (nomeNodo.equals("codiceFiscale")) {
                            av.taxCode = XmlUtils.elementText(el);
                        } else if (nomeNodo.equals("indirizzoPec")) {
                            av.pec = XmlUtils.elementText(el);
                        } else if (nomeNodo.equals("pubblicoElenco")) {
                            av.publicEntry = XmlUtils.elementText(el);
                        }
                    }
                }
                // Opposing lawyers without a surname pass unchecked. Otherwise a tax code, a PEC
                // address and a PEC type are required, tested in that order.
                if (checkData) {
                    if (av.surname != null && av.surname.length() > 0) {
                        String s = av.surname;
                        if (av.firstName != null && av.firstName.length() > 0) {
                            s = av.firstName + " " + s;
                        }
                        if (av.taxCode == null || av.taxCode.length() <= 0) {
                            if (erm != null && erm.length > 0) {
                                erm[0] = "Avvocato di controparte \"" + s + "\": codice fiscale non specificato";
                            }
                            return false;
                        }
                        if (av.pec == null || av.pec.length() <= 0) {
                            if (erm != null && erm.length > 0) {
                                erm[0] = "Avvocato di controparte \"" + s + "\": indirizzo pec non specificato";
                            }
                            return false;
                        }
                        if (av.publicEntry == null || av.publicEntry.length() <= 0) {
                            if (erm != null && erm.length > 0) {
                                erm[0] = "Avvocato di controparte \"" + s + "\": tipo di indirizzo pec non specificato";
                            }
                            return false;
                        }
                    }
                }
                AppSettings.notificationTask.domicileLawyers.add(av);
            }
        }
        nl = doc.getElementsByTagName("SoggettoNotificato");
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                final Recipient r = new Recipient();
                el0 = (Element) nl.item(i);
                childNodes = XmlUtils.childElements(el0);
                if (childNodes != null && childNodes.size() > 0) {
                    for (int j = 0; j < childNodes.size(); j++) {
                        el = (Element) childNodes.elementAt(j);
                        nomeNodo = el.getNodeName();
                        if (nomeNodo.equals("PersonaFisica") || nomeNodo.equals("PersonaGiuridica")) {
                            parsePersonaGiuridica(el, r);
                        } else if (nomeNodo.equals("NotificaDiretta")) {
                            final Vector childNodes2 = XmlUtils.childElements(el);
                            if (childNodes2 != null && childNodes2.size() > 0) {
                                for (int k = 0; k < childNodes2.size(); k++) {
                                    el2 = (Element) childNodes2.elementAt(k);
                                    nomeNodo = el2.getNodeName();
                                    if (nomeNodo.equals("indirizzoPec")) {
                                        r.pec = XmlUtils.elementText(el2);
                                    } else if (nomeNodo.equals("pubblicoElenco")) {
                                        r.publicEntry = XmlUtils.elementText(el2);
                                    }
                                }
                            }
                            // A subject notified directly needs a PEC address and a PEC type.
                            if (checkData) {
                                if (r.name != null && r.name.length() > 0) {
                                    if (r.pec == null || r.pec.length() <= 0) {
                                        if (erm != null && erm.length > 0) {
                                            erm[0] = "Soggetto notificato \"" + r.name + "\": indirizzo pec non specificato";
                                        }
                                        return false;
                                    } else if (r.publicEntry == null || r.publicEntry.length() <= 0) {
                                        if (erm != null && erm.length > 0) {
                                            erm[0] = "Soggetto notificato \"" + r.name + "\": tipo di indirizzo pec non specificato";
                                        }
                                        return false;
                                    }
                                }
                            }
                        } else if (nomeNodo.equals("PressoDomicilioEletto") || nomeNodo.equals("AvvocatoControparte")) {
                            final Vector childNodes2 = XmlUtils.childElements(el);
                            if (childNodes2 != null && childNodes2.size() > 0) {
                                for (int k = 0; k < childNodes2.size(); k++) {
                                    el2 = (Element) childNodes2.elementAt(k);
                                    if (el2.getNodeName().equals("Avvocato")) {
                                        r.lawyerRef = el2.getAttribute("ref");
                                        if (nomeNodo.equals("PressoDomicilioEletto")) {
                                            r.electedDomicile = true;
                                        } else {
                                            r.electedDomicile = false;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (checkData) {
                                if (r.name != null && r.name.length() > 0) {
                                    if (r.lawyerRef == null || r.lawyerRef.length() <= 0) {
                                        if (erm != null && erm.length > 0) {
                                            erm[0] = "Soggetto notificato \"" + r.name + "\": avvocato del domicilio eletto o procuratore domiciliatario non specificato";
                                        }
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
                AppSettings.notificationTask.recipients.add(r);
            }
        }
        nl = doc.getElementsByTagName("Procedimento");
        if (nl != null && nl.getLength() > 0) {
            el0 = (Element) nl.item(0);
            AppSettings.notificationTask.procedureSubject = XmlUtils.elementText(el0);
        }
        return true;
    }

    /**
     * Builds the envelope data from the form. It asks about an existing envelope, converts and,
     * with queryControls, validates the XML, then prunes attachments and writes DatiAtto.xml.
     * Returns true when the existing envelope is kept, when the invoice question is answered No,
     * or when writing succeeds. It returns false on cancel, on a failed check or on an error.
     */
    public final boolean generaBusta(boolean queryControls) {
        envelopeExists = false;
        if (
                (AppSettings.invoiceMode) && (
                        (queryControls) && (AppSettings.launchMode != TabModes.MODE_A))) {
            // In invoice mode outside MODE_A: Yes goes on to save, No returns true without saving,
            // and cancel returns false.
            final int n = AppSettings.askOption(this, "Salvare eventuali modifiche apportate alla fattura?", JOptionPane.YES_NO_CANCEL_OPTION);
            switch (n) {
                case JOptionPane.YES_OPTION:
                    break;
                case JOptionPane.NO_OPTION:
                    return true;
                default:
                    return false;
            }
        }
        if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")) {
            int n;
            // Interactively the user may keep the envelope, regenerate it after a second
            // confirmation, or cancel. Without queryControls saving simply needs a confirmation,
            // and envelopeExists stays false.
            if (queryControls) {
                String msg = "Per questo atto \u00e8 gi\u00e0 presente una busta.\r\n";
                msg += "Mantenere la busta presente o rigenerarne una nuova?";
                final String[] options = new String[]{"Mantieni", "Rigenera", "Annulla"};
                n = JOptionPane.showOptionDialog(this, "ATTENZIONE\n" + msg, "SL pct", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, "Annulla");
                switch (n) {
                    case JOptionPane.YES_OPTION:
                        envelopeExists = true;
                        break;
                    case JOptionPane.NO_OPTION:
                        envelopeExists = false;
                        break;
                    default:
                        return false;
                }
                if (!envelopeExists) {
                    msg = "Si \u00e8 scelto di rigenerare completamente la busta.\r\n";
                    msg += "Se si prosegue questa busta verr\u00e0 INVALIDATA, dovr\u00e0 essere rielaborata e rifirmata.\r\n";
                    msg += "Proseguire?";
                    n = AppSettings.askOption(this, "ATTENZIONE\n" + msg, JOptionPane.YES_NO_OPTION);
                    // askOption's answer is compared with 0, JOptionPane's YES_OPTION, so anything
                    // but Yes cancels.
                    if (n != 0) {
                        return false;
                    }
                }
            } else {
                String msg = "Per questo atto \u00e8 gi\u00e0 presente una busta.\r\n";
                msg += "Il salvataggio di eventuali modifiche ai dati dell'atto comporter\u00e0 l'INVALIDAZIONE della busta creata in precedenza.\r\n";
                msg += "Salvare comunque?";
                n = AppSettings.askOption(this, "ATTENZIONE\n" + msg, JOptionPane.YES_NO_OPTION);
                if (n != 0) {
                    return false;
                }
            }
            // When regenerating while complementary deposits exist but are switched off, the user
            // must confirm, and then every attachment in dataList loses its complementary flag.
            if (!envelopeExists && AppSettings.hasComplementaryDeposits && !AppSettings.complementaryDepositsEnabled) {
                String msg = "Questo atto contiene dei depositi complementari ma la gestione dei depositi complementari non \u00e8 attivata:\r\n";
                msg += "se si prosegue nella rigenerazione della busta gli allegati non potranno essere inclusi in depositi complementari.\r\n";
                msg += "Per attivare la gestione dei depositi complementari provare ad eseguire File - Aggiorna elenco atti\r\n";
                msg += "e poi chiudere e riaprire il programma.\r\n";
                msg += "Proseguire comunque?";
                if (AppSettings.askOption(this, "ATTENZIONE\n" + msg, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return false;
                }
                if (dataList != null && dataList.size() > 0) {
                    for (int k = 0; k < dataList.size(); k++) {
                        final ActData attach = (ActData) dataList.elementAt(k);
                        if (attach.complementary) {
                            attach.complementary = false;
                        }
                    }
                }
            }
        }
        // A kept envelope ends here, with Atto.enc and the files untouched.
        if (envelopeExists) {
            return true;
        }
        // la busta presente e' invalidata: non resta da inviare
        AppSettings.deleteFile(AppSettings.currentEnvelopeDir + "Atto.enc");
        // A relata the user has edited can be kept (Yes), reset so it is regenerated (No clears
        // relataCached), or the whole save cancelled.
        if (
                (AppSettings.relataMode) && (
                        (PdfFilingGenerator.relataCached))) {
            String msg = "Questa relata \u00e8 stata modificata da utente.\r\n";
            msg += "Annullare le modifiche fatte per consentire di rigenerarla automaticamente?";
            final String[] options = new String[]{"Mantieni modifiche", "Rigenera", "Annulla"};
            final int n = JOptionPane.showOptionDialog(this, "ATTENZIONE\n" + msg, "SL pct", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, "Annulla");
            switch (n) {
                case JOptionPane.YES_OPTION:
                    break;
                case JOptionPane.NO_OPTION:
                    PdfFilingGenerator.relataCached = false;
                    break;
                default:
                    return false;
            }
        }
        Document doc;
        if (this.schemaModel == null) {
            AppSettings.showMessageDefault("schemaModel non impostato: impossibile creare file xml", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The shared attachments list is replaced with the form's current dataList entries, the
        // same objects, before conversion.
        AppSettings.attachments.clear();
        AppSettings.attachments.addAll(dataList);
        System.gc();
        final Vector keys = new Vector();
        int k;
        String fileId;
        // The progress dialog is disposed in the finally block, so it closes even when conversion
        // fails and the method returns false.
        final ProgressDialog pd = AppSettings.createSimpleDialog("generazione file xml in corso ...");
        try {
            FormPanel.populate(this.schemaModel);
            try {
                doc = SchemaReader.toDocument(this.schemaModel, keys);
                AppSettings.addGeneratorComment(doc);
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
                return false;
            }
        } finally {
            AppSettings.disposeDialog(pd);
        }
        if (queryControls) {
            // Every ID referenced by the XML must match an attachment. The first one missing stops
            // the save with an error.
            for (k = 0; k < keys.size(); k++) {
                fileId = (String) keys.elementAt(k);
                int l = AppSettings.findInAttachmentsByKey(fileId, -1);
                if (l < 0) {
                    AppSettings.showMessageDefault("Allegato con id \"" + fileId + "\" non ritrovato", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            if (AppSettings.relataMode) {
                try {
                    final String[] erm = new String[1];
                    if (!checkQualificaAndNotifiche(doc, true, erm)) {
                        AppSettings.showMessageDefault(erm[0], JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } catch (Exception ex) {
                    AppSettings.logAndShowException(ex);
                    return false;
                }
            }
            final String[] erm = new String[1];
            if (!checkPartiData(doc, erm)) {
                AppSettings.showMessageDefault(erm[0], JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The XML is validated against the XSD at schemaPath. When the handler marks it
            // invalid the save stops without a message from this method.
            final ParserErrorHandler peh = new ParserErrorHandler();
            try {
                XmlUtils.validateAgainst(this.schemaPath, XmlUtils.toXmlString(doc), peh, peh);
            } catch (Exception ex) {
                AppSettings.logAndShowException(ex);
                return false;
            }
            if (!peh.valid) {
                return false;
            }
            // The destination office name is filled in from the office code when it is empty or
            // just repeats the code.
            if (AppSettings.destinationOfficeName == null || AppSettings.destinationOfficeName.length() == 0 || AppSettings.destinationOfficeName.equals(AppSettings.destinationOfficeCode)) {
                AppSettings.destinationOfficeName = AppSettings.getOfficeDescription(AppSettings.destinationOfficeCode);
            }
            // The lawyer and asset checks below read the lists loadParti fills, so with
            // validateParti off they see whatever the lists last held.
            if (AppSettings.validateParti) {
                loadParti(doc);
            }
            boolean found;
            // The sender is the case lawyer whose tax code equals envelopeSizeText. If none
            // matches, volontaria and minor subject areas ask for confirmation. Other areas fail,
            // unless the act has TipoParteIstante, in which case it passes silently.
            if (AppSettings.checkSenderLawyer) {
                found = false;
                for (int k2 = 0; k2 < AppSettings.caseLawyers.size(); k2++) {
                    final Lawyer al = (Lawyer) AppSettings.caseLawyers.elementAt(k2);
                    if (al.taxCode != null) {
                        if (al.taxCode.equals(AppSettings.envelopeSizeText)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    if (AppSettings.isVolontariaCode(AppSettings.subjectArea) || AppSettings.isMinorCode(AppSettings.subjectArea)) {
                        String msg = "Il mittente della busta non \u00e8 stato inserito tra gli avvocati del procedimento.\r\n";
                        msg += "Proseguire comunque?";
                        if (AppSettings.askOption(this, "ATTENZIONE\n" + msg, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                            return false;
                        }
                    } else if (!AppSettings.hasTipoParteIstante) {
                        AppSettings.showMessageDefault("L'avvocato mittente non \u00e8 stato inserito tra gli avvocati del procedimento", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
            // For introductory acts the first lawyer's first represented ID decides which side to
            // check for parties without a lawyer: attore when it matches there by ID or tax code,
            // or when tipoParteCode is "A"; convenuto when it matches there or the code is "C";
            // otherwise the other parties.
            if (AppSettings.introductoryAct) {
                f1_if:
                if (AppSettings.caseLawyers.size() > 0) {
                    final Lawyer al = (Lawyer) AppSettings.caseLawyers.elementAt(0);
                    // A first lawyer with no represented parties leaves the labelled block, and no
                    // side is checked.
                    if (al.assignedIds == null || al.assignedIds.size() <= 0) {
                        break f1_if;
                    }
                    final RepresentedPartyRef ph = (RepresentedPartyRef) al.assignedIds.elementAt(0);
                    String id = ph.name;
                    boolean r1 = false;
                    boolean r2 = false;
                    if (indexOfById(AppSettings.attoreParties, id) >= 0) {
                        r1 = true;
                    } else {
                        if (indexOfByTaxCode(AppSettings.attoreParties, id) >= 0) {
                            r1 = true;
                        }
                    }
                    if (r1 == false) {
                        if (indexOfById(AppSettings.convenutoParties, id) >= 0) {
                            r2 = true;
                        } else {
                            if (indexOfByTaxCode(AppSettings.convenutoParties, id) >= 0) {
                                r2 = true;
                            }
                        }
                    }
                    if (r1 || AppSettings.tipoParteCode.equals("A")) {
                        final String bez = buildPartiSenzaAvvocato(AppSettings.attoreParties);
                        if (bez.length() > 0) {
                            String msg = "Alle seguenti parti non \u00e8 stato impostato l'avvocato:\r\n";
                            msg += bez + "\r\n";
                            msg += "Proseguire comunque?";
                            if (AppSettings.askOption(this, "ATTENZIONE\n" + msg, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return false;
                            }
                        }
                    } else if (r2 || AppSettings.tipoParteCode.equals("C")) {
                        final String bez = buildPartiSenzaAvvocato(AppSettings.convenutoParties);
                        if (bez.length() > 0) {
                            String msg = "Alle seguenti controparti non \u00e8 stato impostato l'avvocato:\r\n";
                            msg += bez + "\r\n";
                            msg += "Proseguire comunque?";
                            if (AppSettings.askOption(this, "ATTENZIONE\n" + msg, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return false;
                            }
                        }
                    } else {
                        final String bez = buildPartiSenzaAvvocato(AppSettings.otherParties);
                        if (bez.length() > 0) {
                            String msg = "Alle seguenti terze parti non \u00e8 stato impostato l'avvocato:\r\n";
                            msg += bez + "\r\n";
                            msg += "Proseguire comunque?";
                            if (AppSettings.askOption(this, "ATTENZIONE\n" + msg, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return false;
                            }
                        }
                    }
                } else {
                    // With no lawyers at all, and the sender check on, a non-empty attore list
                    // triggers a single warning. It mentions the counterparts too when there are
                    // any.
                    if (AppSettings.checkSenderLawyer && (AppSettings.attoreParties.size() > 0)) {
                        String msg = "A nessuna delle parti";
                        if (AppSettings.convenutoParties.size() > 0) {
                            msg += " e delle controparti";
                        }
                        msg += " \u00e8 stato impostato l'avvocato.\r\n";
                        msg += "Proseguire comunque?";
                        if (AppSettings.askOption(this, "ATTENZIONE\n" + msg, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                            return false;
                        }
                    }
                }
            }
            if (AppSettings.sigpAct) {
                // For real-estate seizures each asset whose debtorText is empty, meaning no real
                // right was applied to it, is listed, up to 10, before asking to continue.
                // Immovable assets show description and location, others typology and description.
                if (AppSettings.subjectArea != null) {
                    if (AppSettings.subjectArea.equals("EspropriazioniImmobiliari")) {
                        String msg = "";
                        int n = 0;
                        for (int k2 = 0; k2 < AppSettings.seizedAssets.size(); k2++) {
                            final Asset beng = (Asset) AppSettings.seizedAssets.elementAt(k2);
                            if (beng.debtorText == null || beng.debtorText.length() <= 0) {
                                n++;
                                if (n <= 10) {
                                    if (msg.length() > 0) {
                                        msg += "\r\n";
                                    }
                                    if (beng.kind.equals("IMM")) {
                                        msg += beng.description;
                                        final StringBuilder sb = AppSettings.describeAssetLocation(beng.location);
                                        if (sb.length() > 0) {
                                            msg += " - " + sb.toString().trim();
                                        }
                                    } else {
                                        msg += beng.typology + " - " + beng.description;
                                    }
                                }
                            }
                        }
                        if (n > 10) {
                            msg += "\r\n\r\ned altri " + new Integer(n - 10).toString() + ".";
                        }
                        if (msg.length() > 0) {
                            msg = "Ai seguenti beni non sono stati impostati i diritti:\r\n\r\n" + msg;
                            msg += "\r\n\r\nProseguire comunque?";
                            if (AppSettings.askOption(this, "ATTENZIONE\n" + msg, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return false;
                            }

                        }
                    }
                }
            }
        }
        String tmpstr = AppSettings.currentEnvelopeDir;
        // The trailing separator is removed before File is built. Creating the folder for the
        // first time locks the sender, folder and envelope-ID controls of the search panel, and
        // swaps its import button for the new button.
        if (tmpstr.endsWith(File.separator)) {
            tmpstr = tmpstr.substring(0, tmpstr.length() - 1);
        }
        File fo = new File(tmpstr);
        if (!fo.exists()) {
            try {
                if (!fo.mkdirs()) {
                    throw new Exception("Impossibile creare la cartella\r\n" + fo);
                } else {
                    if (this.searchPanel != null) {
                        if (this.searchPanel instanceof ActPanel) {
                            final ActPanel d = (ActPanel) this.searchPanel;
                            d.senderCombo.setEnabled(false);
                            d.cartellaCombo.setEnabled(false);
                            d.idBustaField.setEnabled(false);
                            d.getImportaButton().setVisible(false);
                            d.getNuovoButton().setVisible(true);
                        }
                    }
                }
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
                return false;
            }
        }
        // pratica.xml is deleted outside MODE_A so that readPratica, which reads it only when it
        // exists, does not import the practice again over the saved data.
        if (AppSettings.launchMode != TabModes.MODE_A) {
            String fileToDelete = AppSettings.currentEnvelopeDir + "pratica.xml";
            AppSettings.deleteFile(fileToDelete);
        }
        if (AppSettings.launchMode == TabModes.MODE_A) {
            if (AppSettings.mainActPath != null && AppSettings.mainActPath.length() > 0) {
                // In MODE_A the signed copies of the main act are deleted. When the main act is a
                // .p7m inside the envelope folder, the file path CadesPadesSigner derives from it
                // is deleted as well.
                CadesPadesSigner.deleteSignedCopies(AppSettings.currentEnvelopeDir, AppSettings.mainActPath);
                if (AppSettings.mainActPath.startsWith(AppSettings.currentEnvelopeDir) && AppSettings.mainActPath.toLowerCase().endsWith(".p7m")) {
                    AppSettings.deleteFile(CadesPadesSigner.originalFilePath(AppSettings.currentEnvelopeDir, AppSettings.mainActPath));
                }
            }
        }
        ActData o;
        k = 0;
        // drop attachments whose id is no longer referenced by the generated xml
        while (k < AppSettings.attachments.size()) {
            o = (ActData) AppSettings.attachments.elementAt(k);
            boolean keep = false;
            if (o.idRequired) {
                keep = false;
                if (o.id != null && o.id.length() > 0) {
                    int l = 0;
                    for (l = 0; l < keys.size(); l++) {
                        fileId = (String) keys.elementAt(l);
                        if (o.id.equals(fileId)) {
                            keep = true;
                            break;
                        }
                    }
                }
            } else {
                keep = true;
            }
            if (!keep) {
                if (o.fileName != null && o.fileName.length() > 0) {
                    tmpstr = AppSettings.currentEnvelopeDir;
                    if (o.fileName.startsWith(tmpstr)) {
                        AppSettings.deleteFile(o.fileName);
                    }
                }
                AppSettings.attachments.removeElementAt(k);
            } else {
                k++;
            }
        }
        AppSettings.removeStrayFiles();
        if (this.searchPanel != null) {
            if (this.searchPanel instanceof ActPanel) {
                // After saving, the search panel records this act as the last one and locks its
                // controls except the type.
                try {
                    ((ActPanel) this.searchPanel).saveLastAtto();
                    ((ActPanel) this.searchPanel).setControlsEnabled(false);
                    ((ActPanel) this.searchPanel).setTipoEnabled(true);
                } catch (Throwable ex) {
                    AppSettings.logAndShowException(ex);
                }
            }
        }
        try {
            if (AppSettings.newIndexFormat) {
                // The new-format envelope index uses the internal reference, or "1" when none is
                // set.
                String riferimentoInterno = "1";
                if ((AppSettings.internalReference != null && AppSettings.internalReference.length() > 0)) {
                    riferimentoInterno = AppSettings.internalReference;
                }
                AppSettings.buildIndiceBusta(doc, riferimentoInterno, false, AppSettings.attachments, true);
            }
            final String outputPath = AppSettings.currentEnvelopeDir + "DatiAtto.xml";
            XmlUtils.writeDocument(outputPath, doc);
            AppSettings.saveEnvelopeConfig();
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
            return false;
        }
        return true;
    }

    /**
     * Finishing the wizard runs the full interactive save, and on success shows the deposit view.
     */
    @Override
    public final void onEnd() {
        if (generaBusta(true)) {
            showDetailPanel();
        }
    }

    /**
     * Shows a fresh ActPanel for choosing the act, restores the last act into it and fills the
     * sender from envelopeSizeText. Depending on launch mode it may then jump ahead: it advances
     * automatically for some relata and invoice launches, and goes straight to the deposit view in
     * MODE_C when an envelope exists or the launch is fromLegalSuite.
     */
    public final void showSearchPanel() {
        int endIndex = AppSettings.endIndex;
        int width = this.getMonitorPanel().getPreferredSize().width;
        this.panelHeight = AppSettings.contentHeight - this.getButtonPanel().getPreferredSize().height;
        if (AppSettings.launchMode == TabModes.MODE_C) {
            AppSettings.destinationOfficeCode = "";
            AppSettings.destinationOfficeName = "";
        }
        this.getNextButton().setEnabled(false);
        this.getBackButton().setEnabled(false);
        final ActPanel panella = new ActPanel(this.panelHeight, AppSettings.contentWidth);
        this.searchPanel = panella;
        panella.updateRuoloItems();
        try {
            panella.loadLastAtto();
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
        }
        // Outside MODE_A the sender is forced to envelopeSizeText, and the value is added to the
        // combo first if it is not one of its items. MODE_C then locks the sender and the other
        // controls.
        if (AppSettings.launchMode != TabModes.MODE_A) {
            panella.senderCombo.setSelectedIndex(-1);
            panella.senderCombo.setCode(AppSettings.envelopeSizeText);
            if (panella.senderCombo.getSelectedIndex() < 0) {
                panella.senderCombo.insertItemAt(AppSettings.envelopeSizeText, panella.senderCombo.getItemCount());
                panella.senderCombo.setCode(AppSettings.envelopeSizeText);
            }
            if (AppSettings.launchMode == TabModes.MODE_C) {
                panella.senderCombo.setEnabled(false);
                panella.setControlsEnabled(false);
            }
        }
        this.getMonitorPanel().setVisible(false);
        this.setSidebarVisible(false);
        this.getBackButton().setEnabled(false);
        this.searchVisible = true;
        this.add(this.searchPanel, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
        this.updateLogoVisibility();
        // An existing Atto.enc marks the envelope as present, which changes how collectAndValidate
        // and the deposit view behave.
        if (AppSettings.currentEnvelopeDir != null && AppSettings.currentEnvelopeDir.length() > 0) {
            if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")) {
                this.envelopeExists = true;
            }
        }
        this.searchPanel.requestFocus();
        if (
                AppSettings.relataMode) {
            AppSettings.loadOfficesIfEmpty();
            this.frame.getMainContentPane().repaint();
            // In MODE_B relata launches with a locked, already chosen sender, the search step is
            // passed automatically up to the first page that needs input.
            if (AppSettings.launchMode == TabModes.MODE_B
                    && !panella.senderCombo.isEnabled()
                    && panella.senderCombo.getSelectedIndex() >= 0) {
                this.advanceUntilInput();
                this.getNextButton().setEnabled(true);
            }
        }
        if (AppSettings.launchMode == TabModes.MODE_C) {
            if ((this.envelopeExists)
                    || (SlpctLauncher.fromLegalSuite)) {
                final String[] fp2 = new String[1];
                final String[] al3 = new String[1];
                final String[] ap4 = new String[1];
                final boolean[] prb = new boolean[1];
                if (this.searchPanel instanceof ActPanel) {
                    final ActPanel dh = (ActPanel) this.searchPanel;
                    if (dh.collectAndValidate(this.envelopeExists, fp2, al3, ap4, prb)) {
                        this.schemaPath = fp2[0];
                        this.schemaId = al3[0];
                        this.schemaLabel = ap4[0];
                    }
                }
                // When the search panel gave no schema, the last act's root is read from
                // DatiAtto.ini as "{ns}:label". Example: "{urn:x}:Atto" has "}:" at index 6,
                // giving schemaId "urn:x" and schemaLabel "Atto".
                if (this.schemaLabel == null) {
                    String tmpPath = AppSettings.currentEnvelopeDir + "DatiAtto.ini";
                    if (AppSettings.fileExists(tmpPath)) {
                        Properties p = AppSettings.loadProperties(tmpPath);
                        String s = p.getProperty("last-atto-rootns");
                        if (s != null && s.length() > 0) {
                            int idx = s.lastIndexOf("}:");
                            if (idx >= 0) {
                                this.schemaId = s.substring(1, idx);
                                this.schemaLabel = s.substring(idx + 2);
                            }
                        }
                    }
                }
                if (AppSettings.validateParti) {
                    if (SlpctLauncher.fromLegalSuite) {
                        this.getNextButton().setVisible(false);
                        this.getBackButton().setVisible(false);
                    }
                }
                // MODE_C skips the form pages. The search panel is removed, the procedure number
                // is read back for an existing envelope, and the deposit view is shown.
                this.remove(this.searchPanel);
                this.searchVisible = false;
                AppSettings.loadOfficesIfEmpty();
                if (this.envelopeExists) {
                    readProcedureReference();
                }
                showDetailPanel();
                this.getBackButton().setEnabled(true);
                if (SlpctLauncher.webStart) {
                    this.getNextButton().setVisible(false);
                    this.getBackButton().setVisible(false);
                }
            }
        }
        // Invoice launches outside MODE_A pass straight to the first form page that needs input,
        // with Back disabled so the user cannot return to the search view.
        if (
                (AppSettings.invoiceMode) && (
                        (AppSettings.launchMode != TabModes.MODE_A))) {
            this.advanceUntilInput();
            this.getBackButton().setEnabled(false);
            this.getNextButton().setEnabled(true);
        }
    }

    public final void finishStartup() {
        // Next is enabled only if the search view is still up once startup has finished.
        if (this.searchVisible) {
            this.getNextButton().setEnabled(true);
        }
    }

    public final boolean isListEmpty() {
        // The list counts as empty when navState or its items are null as well as when no items
        // are present.
        if (navState != null) {
            if (navState.items != null
                    && navState.items.size() > 0) {
                return false;
            }
        }
        return true;
    }

    public final void resetState() {
        // Drops every form page and resets the counters and the Next label, so the next advance
        // loads the schema from scratch. navState and its items must not be null here.
        this.navState.items.clear();
        navState.dirty = false;
        navState.count = 0;
        this.highestStep = 0;
        this.completed = false;
        this.nextLabel = "Avanti";
        this.refreshList();
        System.gc();
    }

    /**
     * The case number of an envelope reopened with its Atto.enc, whose form pages are not passed: read from its
     * DatiAtto.xml into the fields the form's procedure reference sets (FormPanel.getComponentValue), for the
     * deposit note's R.G.
     */
    private static void readProcedureReference() {
        try {
            // Reads the first riferimentoProcedimento in DatiAtto.xml. procedureSubNumber becomes
            // "" when there is no numero element.
            if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "DatiAtto.xml")) {
                Element rif = XmlUtils.findFirst(XmlUtils.parseFile(AppSettings.currentEnvelopeDir + "DatiAtto.xml"), "riferimentoProcedimento");
                if (rif != null) {
                    Element numero = XmlUtils.getChildElement(rif, "numero");
                    AppSettings.procedureNumber = XmlUtils.getElementText(numero);
                    AppSettings.procedureSubNumber = numero != null ? numero.getAttribute("sub") : "";
                    AppSettings.procedureYear = XmlUtils.getElementText(XmlUtils.getChildElement(rif, "anno"));
                }
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
    }

    /**
     * Replaces the current form page with a new DepositPanel built from the current schema and
     * envelope state, and disables the frame's list and update actions while it is shown.
     */
    private void showDetailPanel() {
        NavEntry entry;
        if (AppSettings.relataMode) {
            // When a relata envelope was kept and no notification task exists yet, the task is
            // rebuilt from DatiAtto.xml without checks. A parse failure aborts before the panel is
            // shown.
            if (this.envelopeExists) {
                if (AppSettings.notificationTask == null) {
                    if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "DatiAtto.xml")) {
                        try {
                            checkQualificaAndNotifiche(XmlUtils.parseFile(AppSettings.currentEnvelopeDir + "DatiAtto.xml"), false, null);
                        } catch (Exception ex) {
                            AppSettings.logAndShowException(ex);
                            return;
                        }
                    }
                }
            }
        }
        if ((entry = currentEntry(this.navState)) != null) {
            this.remove(entry.form);
        }
        this.detailPanel = new DepositPanel(this.searchPanel, this.schemaPath, this.schemaId, this.schemaLabel, this.envelopeExists, AppSettings.endIndex, this.panelHeight);
        this.getMonitorPanel().setVisible(false);
        this.setSidebarVisible(false);
        if (
                Settings.webMode) {
            this.getMonitorPanel().setVisible(false);
        }
        this.getNextButton().setEnabled(false);
        this.detailVisible = true;
        this.add(this.detailPanel, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
        this.setActionsEnabled(false);
        this.updateLogoVisibility();
        this.detailPanel.requestFocus();
        // In invoice mode outside MODE_A the search panel, assumed to be an ActPanel, refreshes
        // its ruolo items.
        if (
                (AppSettings.invoiceMode) && (
                        (AppSettings.launchMode != TabModes.MODE_A))) {
            ((ActPanel) this.searchPanel).updateRuoloItems();
        }
    }

    @Override
    public final void advanceUntilInput() {
        FormPanel panel;
        panel = this.advance();
        while (panel != null && panel.busy) {
            panel = this.advance();
        }
    }

    @Override
    protected final FormPanel advance() {
        FormPanel panel = null;
        try {
            if (!this.searchVisible) {
                panel = super.advance();
                this.getBackButton().setVisible(true);
                this.getBackButton().setEnabled(true);
            } else if (this.searchPanel != null) {
                final String[] fp2 = new String[1];
                final String[] al3 = new String[1];
                final String[] ap4 = new String[1];
                final boolean[] prb = new boolean[1];
                boolean collected = false;
                if (this.searchPanel instanceof ActPanel) {
                    final ActPanel dh = (ActPanel) this.searchPanel;
                    collected = dh.collectAndValidate(this.envelopeExists, fp2, al3, ap4, prb);
                }
                if (collected) {
                    // Only the first advance in MODE_A with an existing envelope goes straight to
                    // the deposit view. firstLoad then turns false.
                    if (AppSettings.launchMode == TabModes.MODE_A) {
                        if (this.firstLoad) {
                            if (this.envelopeExists) {
                                this.resetState();
                                firstLoad = false;
                                this.remove(this.searchPanel);
                                this.searchVisible = false;
                                readProcedureReference();
                                showDetailPanel();
                                this.getBackButton().setEnabled(true);
                                return null;
                            }
                        }
                    }
                    // A locked envelope goes straight to the deposit view, which immediately
                    // creates the envelope.
                    if (
                            (AppSettings.envelopeLocked)) {
                        this.resetState();
                        this.schemaPath = fp2[0];
                        this.schemaId = al3[0];
                        this.schemaLabel = ap4[0];
                        this.remove(this.searchPanel);
                        this.searchVisible = false;
                        showDetailPanel();
                        this.getBackButton().setEnabled(true);
                        ((DepositPanel) detailPanel).createBusta();
                        return null;
                    }
                    // An empty page list forces a reload even when the chosen schema is unchanged.
                    if (this.isListEmpty()) {
                        prb[0] = true;
                    }
                    this.remove(this.searchPanel);
                    this.searchVisible = false;
                    this.getMonitorPanel().setVisible(true);
                    this.setSidebarVisible(true);
                    this.setActionsEnabled(false);
                    // The schema is reloaded when the search panel asks for it or when its path,
                    // ID or label differs from the current ones. Otherwise the existing pages are
                    // reset and the current one is shown again.
                    if ((prb[0])
                            || (!fp2[0].equals(this.schemaPath))
                            || (!al3[0].equals(this.schemaId))
                            || (!ap4[0].equals(this.schemaLabel))) {
                        this.resetState();
                        this.schemaPath = fp2[0];
                        this.schemaId = al3[0];
                        this.schemaLabel = ap4[0];
                        if (AppSettings.debug) {
                            AppSettings.logDebugInfo();
                        }
                        try {
                            final ProgressDialog pd = AppSettings.createSimpleDialog("Lettura schema e file xml in corso ...");
                            try {
                                this.loadSchema(this.schemaPath, this.schemaId, this.schemaLabel);
                            } finally {
                                AppSettings.disposeDialog(pd);
                            }
                        } catch (Throwable ex) {
                            AppSettings.logAndShowException(ex);
                            this.restoreSearchPanel();
                            return null;
                        }
                    } else {
                        this.resetChildren(this.navState);
                        final FormPanel page = this.currentPage(this.navState);
                        this.completed = false;
                        this.showPage(page, false);
                        this.getBackButton().setVisible(true);
                        this.getBackButton().setEnabled(true);
                        panel = page;
                    }
                }
            }
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
        }
        this.updateLogoVisibility();
        return panel;
    }

    /**
     * Puts the search panel back in CENTER with Next enabled and Back disabled. The frame actions
     * are re-enabled unless fileTrace is on.
     */
    private void restoreSearchPanel() {
        this.getMonitorPanel().setVisible(false);
        this.setSidebarVisible(false);
        this.getNextButton().setEnabled(true);
        this.getBackButton().setEnabled(false);
        this.searchVisible = true;
        if (!AppSettings.fileTrace) {
            setActionsEnabled(true);
        }
        this.add(this.searchPanel, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    @Override
    public final void retreatAll() {
        FormPanel panel;
        panel = this.retreat();
        while (panel != null && panel.busy) {
            panel = this.retreat();
        }
    }

    @Override
    protected final FormPanel retreat() {
        FormPanel panel = null;
        // From a page that canLeave allows leaving, which in this class is the first form page,
        // the page is removed and the search view comes back.
        if (!this.searchVisible && !this.detailVisible && this.canLeave(navState)) {
            this.remove(currentEntry(this.navState).form);
            this.restoreSearchPanel();
        } else if (this.detailVisible) {
            // Leaving the deposit view without a kept envelope copies each attachment back into
            // dataList, so the form pages work on their own copies rather than the objects
            // generaBusta put in the shared list.
            if (!this.envelopeExists) {
                try {
                    if (dataList == null) {
                        dataList = new Vector<ActData>();
                    }
                    dataList.clear();
                    for (int i = 0; i < AppSettings.attachments.size(); i++) {
                        dataList.add(((ActData) AppSettings.attachments.elementAt(i)).copy());
                    }
                } catch (Throwable ex) {
                    AppSettings.logAndShowException(ex);
                }
            }
            this.remove(this.detailPanel);
            this.detailVisible = false;
            this.detailPanel = null;
            this.getMonitorPanel().setVisible(true);
            this.setSidebarVisible(true);
            this.completed = false;
            final FormPanel page;
            // The deposit view returns to the current form page, or to the search view when there
            // is none.
            if ((page = this.currentPage(navState)) != null) {
                this.showPage(page, false);
                this.getNextButton().setEnabled(true);
                this.getBackButton().setVisible(true);
                this.getBackButton().setEnabled(true);
                panel = page;
            } else {
                this.restoreSearchPanel();
            }
        } else {
            panel = super.retreat();
            this.getBackButton().setVisible(true);
            this.getBackButton().setEnabled(true);
            // In invoice mode outside MODE_A the first page keeps Back disabled, matching
            // backAllowed in the constructor.
            if (AppSettings.invoiceMode && AppSettings.launchMode != TabModes.MODE_A && this.navState.count == 1) {
                this.getBackButton().setEnabled(false);
            }
        }
        this.updateLogoVisibility();
        return panel;
    }

    /**
     * Toggles the frame's office-list, act-list and update-check items, and in web mode the menu
     * buttons that mirror them. The professionals, settings and certification buttons are left as
     * they are.
     */
    private void setActionsEnabled(boolean enabled) {
        this.frame.updateOfficesItem.setEnabled(enabled);
        this.frame.updateActsItem.setEnabled(enabled);
        this.frame.updateCheckItem.setEnabled(enabled);
        if (
                Settings.webMode) {
            this.elencoUfficiButton.setEnabled(enabled);
            this.elencoAttiButton.setEnabled(enabled);
            this.checkUpdateButton.setEnabled(enabled);
        }
    }

    private void setSidebarVisible(boolean visible) {
        if (
                Settings.webMode) {
            // In web mode the monitor panel ends up visible even though callers hide it just
            // before calling this, and shows either the step list (visible) or the welcome area.
            this.getMonitorPanel().setVisible(true);
            this.welcomePanel.setVisible(!visible);
            this.stepListPanel.setVisible(visible);
            if (!visible) {
                // Hiding the steps recentres the content. Example: a 1600-pixel frame and a scaled
                // centre width of 800 give centerLeft (1600 - 500 - 800) / 2 = 150, so centerArea
                // becomes 150 + 200 = 350 pixels wide.
                final int centerWidth = AppSettings.scaleValue(AppSettings.contentWidth - 100);
                final int centerLeft = (frame.getWidth() - 500 - centerWidth) / 2;
                this.centerArea.setPreferredSize(new Dimension(centerLeft + 250 - 50, 0));
            }
        }
    }

    /**
     * Re-centres the wizard buttons and the header when the window size changes.
     */
    void recenterControls(MainMenuPanel panel) {
        // Uses the same centerLeft as setSidebarVisible. Cancel goes to centerLeft + 490, and Back
        // and Next follow, each 10 pixels after the previous button's right edge.
        final int centerLeft = (frame.getWidth() - 500 - AppSettings.scaleValue(AppSettings.contentWidth - 100)) / 2;
        this.sidePanel.setPreferredSize(new Dimension(40, 0));
        this.getCancelButton().setBounds(centerLeft + 490, this.getCancelButton().getY(), this.getCancelButton().getWidth(), this.getCancelButton().getHeight());
        this.getBackButton().setBounds(this.getCancelButton().getX() + this.getCancelButton().getWidth() + 10, this.getBackButton().getY(), this.getBackButton().getWidth(),
                this.getBackButton().getHeight());
        this.getNextButton().setBounds(this.getBackButton().getX() + this.getBackButton().getWidth() + 10, this.getNextButton().getY(), this.getNextButton().getWidth(),
                this.getNextButton().getHeight());
        // centerArea is resized only for the search and deposit views. The form pages keep the
        // layout given by the sidebar.
        if (this.searchVisible || this.detailVisible) {
            this.centerArea.setPreferredSize(new Dimension(centerLeft + 250 - 50, 0));
        }
        int rightWidth = 0;
        if (this.rightLogo.getIcon() != null) {
            rightWidth = this.rightLogo.getIcon().getIconWidth();
        }
        int leftHeight = 0;
        if (this.leftLogo.getIcon() != null) {
            leftHeight = this.leftLogo.getIcon().getIconHeight();
        }
        // Same centring as the constructor: the left header is half of the frame width minus the
        // right logo width, and as tall as the left logo.
        final int headerWidth = (frame.getWidth() - rightWidth) / 2;
        this.leftHeader.setPreferredSize(new Dimension(headerWidth, leftHeight));
    }

}
