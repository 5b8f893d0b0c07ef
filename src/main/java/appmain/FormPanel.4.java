/*
 * Builds a Swing form by walking a tree of SchemaTreeNode schema nodes and placing captions, check
 * fields and choice sections at absolute positions inside null-layout panels. layoutChildren walks
 * the nodes below a starting node and hands each non-empty one to addNodeComponent. That method
 * builds either a choice section, with one scroll panel per alternative, or a LockableCheckBox
 * field, and then passes the node to addNode. A LayoutCursor carries the running position, so
 * every placement pushes later ones down. Global AppSettings flags and the suffix of a node's
 * target path decide which fields are hidden, relabelled or preselected, and some built fields and
 * entries are kept in instance state for later use.
 */
package appmain;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JComponent;
import app.widgets.LockableCheckBox;
import app.widgets.ResizablePanel;
import app.widgets.StyledRadioButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;

public final class FormPanel extends ResizablePanel {

    /**
     * Y threshold for form fields: once the cursor's y is past it, a field gets extra vertical
     * spacing before it. At 0, every field placed below the very top qualifies.
     */
    private int columnX = 0;
    private int gap = 0;
    /**
     * Y used for the lawyer button placed for parte-namespace Lawyer nodes; it does not follow
     * the layout cursor.
     */
    private int offsetY = 0;
    public boolean requiredFlag = false;
    public boolean busy = false;
    public boolean confirmed = false;
    public String title = "";
    public String description = "";
    String label = "";
    /**
     * Width that field captions are aligned to; choice sections are built 30 wider.
     */
    private int panelWidth = 630;
    /**
     * When false, every single-occurrence choice takes the plain-section path instead of the
     * radio-plus-alternatives layout.
     */
    private boolean allowCollapse = true;
    private boolean initialized = false;

    /**
     * Together with calculated, decides whether a repeated choice is drawn as a full section
     * instead of a plain field; also checked when collecting sportello fields.
     */
    SchemaTreeNode selectedNode = null;
    private SchemaTreeNode currentNode = null;
    private boolean calculated = false;
    /**
     * Section and node of the last choice built on the plain-section path.
     */
    private ChoicePanel currentGroup = null;
    private SchemaTreeNode contextNode = null;
    /**
     * CheckEntry objects for every collapsible choice built; the Vector is created on first use.
     */
    private Vector groups = null;
    /**
     * Fields remembered for two specific target paths so other code can reach them after layout.
     */
    private LockableCheckBox estremiField = null;
    private LockableCheckBox sospensioneField = null;
    /**
     * Visible sportello fields collected in sportelloMode; the list is created lazily.
     */
    private ArrayList linkedFields = null;
    private boolean naturaGiuridicaSet = false;
    /**
     * While false, the Beni choice of a loaded RichiestaPignoramento preselects alternative 1.
     */
    private boolean assetElementsAdded = false;

    // Lays out the subtree of node into parent; returns the height used, or 0 when the section is to stay hidden.
    private int layoutChildren(JComponent parent, SchemaTreeNode node, int x, int y) {
        // The cursor's x and y are one-element arrays, so the methods it is passed to can advance
        // the shared position; it starts at 10,5 inside parent.
        LayoutCursor layout = new LayoutCursor(this);
        layout.x[0] = 10;
        layout.y[0] = 5;
        // ok only affects the returned height. Components are still added when it is false, and
        // the caller hides the matching radio option when it gets 0 back.
        boolean ok = true;
        // In interactive mode, the listed event paths are hidden unless the active signature
        // passes isVolontariaCode.
        if (AppSettings.interactiveMode && node != null && node.targetName != null) {
            if (!AppSettings.isVolontariaCode(AppSettings.activeSignature)) {
                if (node.targetName.endsWith("/evp:DepositoMemoria2409")
                        || node.targetName.endsWith("/evp:SostituzioneAmministrazioneSostegno")
                        || node.targetName.endsWith("/evp:RimozioneAmministrazioneSostegno")
                        || node.targetName.endsWith("/evp:ConvocazionePartiDinanziAlGiudice")
                        || node.targetName.endsWith("/evp:IstanzaRinnovoTSO")
                        || node.targetName.endsWith("/evp:IstanzaRevocaTSO")
                        || node.targetName.endsWith("/evp:CessazioneTSO")
                        || node.targetName.endsWith("eventi/parte/evp:RelazioneAmministrazioneSostegno")
                        || node.targetName.endsWith("eventi/parte/evp:RendicontoAmministrazioneSostegno")
                        || node.targetName.endsWith("eventi/parte/evp:RendicontoEreditaGiacente")
                        || node.targetName.endsWith("eventi/parte/evp:InventarioEreditaGiacente")
                        || node.targetName.endsWith("eventi/parte/evp:RelazioneFinaleArt2409cc")
                        || node.targetName.endsWith("eventi/parte/evp:RelazioneIspettoreArt2409cc")
                        || node.targetName.endsWith("eventi/parte/evp:DocumentazioneIntegrativaAUSL")
                        || node.targetName.endsWith("eventi/parte/evp:DocumentazioneIntegrativaPM")) ok = false;
            }
            if (AppSettings.isLoaded && AppSettings.exportDir2.equals("RichiestaParte")
                    && node.targetName.endsWith("/pt:TipoRichiesta/pt:AttoEsenteGdp")) ok = false;
        }

        // The walk starts at node itself and covers its descendants. It ends as soon as the next
        // node is no deeper than node.
        SchemaTreeNode n = node;
        while (n != null) {
            if (!isEmptyNode(n, true)) {
                boolean ok1 = true;
                if (AppSettings.interactiveMode && node != null && node.targetName != null) {
                    // Under depIstEmissMandPagGenerico, an optional causale (minOccurs 0) gets no
                    // component at all.
                    if (node.targetName.endsWith("siecic/eventi/evt:depIstEmissMandPagGenerico")
                            && n.targetName != null && n.targetName.endsWith("siecic/eventi/pt:IstanzaEvento/evt:causale") && n.minOccurs == 0) ok1 = false;
                }
                if (ok1) addNodeComponent(parent, n, layout);
            } else {
                if (n.kind == NodeType.GROUP) {
                    // An empty group node gets a bold caption with its name, unless it carries the
                    // same name as the starting node or is the amministrazione group.
                    if (n.localName != null && node != null && !n.localName.equals(node.localName)) {
                        boolean isStato = true;
                        if (n.targetName != null && n.targetName.endsWith("/pt:IstanzaEvento/evp:amministrazione")) isStato = false;
                        if (isStato) {
                            Component last = null;
                            int i = parent.getComponentCount() - 1;
                            // On an empty parent, i is -1 and last stays null, so the first
                            // caption gets no extra gap.
                            if (i >= 0 && i < parent.getComponentCount()) {
                                last = parent.getComponent(i);
                            }
                            if (last != null) {
                                // A 20 px gap goes before the caption unless the previous
                                // component is already a label or the cursor is still near the
                                // top. For example, after a field that leaves y at 85, the caption
                                // goes at 105.
                                if (!(last instanceof TaggedLabel) && layout.y[0] > 10) layout.y[0] += 20;
                            }
                            TaggedLabel label2 = addBoldLabel(parent, "", n.localName + ":", layout, 20);
                            // The caption is stored on the node so later code can reach it through
                            // n.info.label.
                            n.info.label = label2;
                        }
                    }
                }
            }
            // Choice nodes and repeated nodes jump to the next sibling, so their children are not
            // walked here. Single-occurrence nodes advance with getNextNode, so their children are
            // visited in turn.
            if (n.kind == NodeType.CHOICE) n = nextSibling(n);
            else if (n.maxOccurs == 1) n = (SchemaTreeNode) n.getNextNode();
            else n = nextSibling(n);
            // Example: starting at level 2, reaching a level-2 sibling or a level-1 ancestor's
            // sibling ends the walk.
            if (n == null || n.getLevel() <= node.getLevel()) break;
        }

        // The returned height is the cursor's final y, counted from the start of 5.
        if (ok) return layout.y[0];
        else return 0;
    }

    /**
     * Stores the flag in userData and applies it to the field held in extraData. extraData must
     * already hold that field, which is why addNodeComponent assigns it before calling this.
     */
    private static void setNodeVisible(SchemaTreeNode n, boolean visible) {
        n.userData = visible;
        setComponentEnabled((Component) n.extraData, n.userData);
    }

    /**
     * Places one node. Choice nodes are fully handled in the first branch, which returns early, so
     * addNode and the trailing y adjustments never run for them. Form fields get a
     * LockableCheckBox plus path-specific tweaks. Every other node goes straight to the y
     * adjustments and addNode.
     */
    private void addNodeComponent(JComponent parent, SchemaTreeNode n, LayoutCursor layout) {
        // The button is placed at the cursor's x but at the fixed offsetY, so it does not move the
        // cursor.
        if (n.localName.equals("Lawyer")
                && n.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/unep/atti/parte/")) {
            parent.add(createProfessionalButton(n, "btAvvocati", layout.x[0], offsetY));
        }

        // In contro-ricorso exports, a procedimento with a ruolo path sets the choice above its
        // owner to alternative 1 before that choice is drawn.
        if (AppSettings.confirmDelete && AppSettings.cleanupDone && AppSettings.isControRicorsoType(AppSettings.exportDir2)) {
            if (n.localName.equals("procedimento")
                    && isRuoloPath("ruolo", n.targetName + "/attr:ruolo")) {
                SchemaTreeNode p2 = (SchemaTreeNode) n.owner;
                p2 = (SchemaTreeNode) p2.getParent();
                if (p2 != null && p2.kind == NodeType.CHOICE) {
                    p2.info.value = 1;
                }
            }
        }

        if (n.kind == NodeType.CHOICE) {
            // A repeated choice is drawn as a plain field, unless calculated is set and this node
            // is selectedNode.
            if (n.maxOccurs != 1 && (!calculated || n != selectedNode)) {
                addNodeField(parent, n, layout);
            } else {
                // Choices that may not collapse, or are not simple, get a section with any stored
                // value applied and all of it selected.
                if (!allowCollapse || !isSimpleNode(n)) {
                    contextNode = n;
                    currentGroup = buildSection(parent, n, layout, panelWidth + 30);
                    if (n.info.value != null) {
                        setSectionEnabled(currentGroup, n.info.value);
                        currentGroup.selectAll(true);
                    }
                } else {
                    // A collapsible choice pairs a radio section (component) with a panel (type)
                    // below it that holds one scroll pane per alternative; all the panes start
                    // hidden.
                    CheckEntry choice = new CheckEntry(this);

                    choice.component = buildSection(parent, n, layout, panelWidth + 30);
                    attachListeners(choice.component);

                    choice.type = new ResizablePanel();
                    choice.type.setLayout(null);
                    // The type panel starts 240 high, the same as each scroll pane, and is resized
                    // once the alternatives are measured.
                    choice.type.setBounds(layout.x[0], layout.y[0], choice.component.getWidth(), 240);

                    // one scrollable panel per alternative, sized to the tallest one
                    int hh = 0;
                    choice.typeChoices = new ResizablePanel[n.getChildCount()];
                    for (int i = 0; i < n.getChildCount(); i++) {
                        choice.typeChoices[i] = new ResizablePanel();
                        choice.typeChoices[i].setLayout(null);
                        StyledScrollPane sp = new StyledScrollPane(choice.typeChoices[i], true);
                        sp.setSize(choice.component.getWidth(), choice.type.getHeight());
                        choice.type.add(sp);
                        sp.setVisible(false);

                        SchemaTreeNode node = (SchemaTreeNode) n.getChildAt(i);
                        // A height of 0 means the alternative is to stay hidden, so its radio
                        // button is hidden too.
                        int h = layoutChildren(choice.typeChoices[i], node, 10, 5);
                        if (h <= 0) {
                            StyledRadioButton rb = choice.component.getOption(i);
                            if (rb != null) rb.setVisible(false);
                        }
                        choice.typeChoices[i].setPreferredSize(new Dimension(sp.getWidth() - 25, h));
                        if (hh < h) hh = h;
                    }

                    // hh > 5 means at least one alternative placed something beyond the starting y
                    // of 5. For example, if the tallest alternative returns 180, the panes and the
                    // type panel become 190 high and the cursor moves down 200. Hidden
                    // alternatives return 0 and never raise hh.
                    if (hh > 5) {
                        hh += 10;
                        for (int i = 0; i < choice.typeChoices.length; i++) {
                            // getComponent(i) is the i-th scroll pane because the panes were added
                            // to type in index order.
                            choice.type.getComponent(i).setSize(new Dimension(choice.type.getComponent(i).getWidth(),
                                    hh));
                        }
                        Rectangle r = choice.type.getBounds();
                        r.height = hh;
                        choice.type.setBounds(r);

                        layout.y[0] += choice.type.getHeight() + 10;
                    } else {
                        choice.type.setVisible(false);
                        layout.y[0] += 10;
                    }

                    // For the EstensioneDatiRito choice in executions, EspropriazioniImmobiliari
                    // hides options 1 and 2 and collapses the type panel. Every other lawyer code
                    // hides option 0 and defaults the value to 1 or 2.
                    if (AppSettings.interactiveMode) {
                        String targetName = ((SchemaTreeNode) n.owner).targetName;
                        if (targetName != null && targetName.contains("/esecuzioni/introduttivi/")
                                && targetName.endsWith("/EstensioneDatiRito")) {
                            if (AppSettings.lawyerCode != null && AppSettings.lawyerCode.equals("EspropriazioniImmobiliari")) {
                                if (AppSettings.cleanupDone) n.info.value = 0;
                                Rectangle r;
                                StyledRadioButton option = choice.component.getOption(1);
                                if (option != null) {
                                    option.setVisible(false);
                                }
                                option = choice.component.getOption(2);
                                if (option != null) {
                                    option.setVisible(false);
                                }
                                r = choice.type.getBounds();
                                r.height = 0;
                                choice.type.setBounds(r);
                                choice.type.setVisible(false);
                                // Resetting y to the panel's top undoes the height plus 10 added
                                // above, so the next component starts right under the radios.
                                layout.y[0] = r.y;
                            } else {
                                // The default is rewritten after cleanup or when nothing was
                                // stored yet; one case number selects 2 instead of 1.
                                if (AppSettings.cleanupDone || n.info.value == null) {
                                    n.info.value = 1;
                                    if (AppSettings.caseNumber != null) {
                                        if (AppSettings.caseNumber.equals("510001")) n.info.value = 1;
                                        else if (AppSettings.caseNumber.equals("510002")) n.info.value = 2;
                                    }
                                }

                                StyledRadioButton option = choice.component.getOption(0);
                                if (option != null) {
                                    option.setVisible(false);
                                }
                            }
                        }

                        if (AppSettings.isLoaded && !AppSettings.cleanupDone && AppSettings.exportDir2.equals("RichiestaPignoramento")) {
                            if (targetName != null && (targetName.endsWith("/pt:AttoIntroduttivo/Beni"))) {
                                if (!assetElementsAdded) n.info.value = 1;
                            }
                        }
                    }

                    // The type panel goes in after the radio section that buildSection already
                    // placed in parent.
                    parent.add(choice.type);

                    if (groups == null) groups = new Vector();
                    groups.add(choice);

                    // A stored value selects its alternative; without one, the first radio is
                    // selected.
                    if (n.info.value != null) {
                        setSectionEnabled(choice.component, n.info.value);
                        choice.component.selectAll(true);
                    } else {
                        if (choice.component.getOptionCount() > 0) choice.component.setSelectedIndex(0);
                    }

                    // If isAllSelected reports false after this, the whole section is disabled.
                    if (!choice.component.isAllSelected()) {
                        setSectionEnabled(choice.component, false);
                    }

                    if (AppSettings.interactiveMode) {
                        String targetName = ((SchemaTreeNode) n.owner).targetName;
                        // For IstanzeGeneriche, the eleventh loadFieldSpec slot holds an
                        // alternative index. When it equals the stored value, the entry is marked
                        // resolved. A non-numeric value there makes the Integer constructor throw
                        // NumberFormatException.
                        if (targetName != null && targetName.endsWith("/IstanzeGeneriche") && n.info.value != null) {
                            String[] resolved = new String[1];
                            String[] cod = new String[1];
                            String[] ref = new String[1];
                            String[] describe = new String[1];

                            int i = loadFieldSpec(targetName, resolved, cod, null, ref, null, null, null,
                                    null, null, describe);
                            if (i >= 0) {
                                if (describe[0] != null && describe[0].length() > 0
                                        && n.info.value.equals(new Integer(describe[0]))) {
                                    choice.resolved = true;
                                }
                            }
                        }
                    }
                }
            }
            return;
        } else if (Settings.isFormField(n)) {
            String labelText = n.localName;
            SchemaTreeNode p;
            // for some node kinds the caption is taken from the owner's parent
            switch (NodeKindSwitch.cases[n.kind - 1]) {
                case 2:
                case 3:
                    p = (SchemaTreeNode) n.owner;
                    p = (SchemaTreeNode) p.getParent();
                    labelText = p.localName;
                    break;
                default:
                    break;
            }
            // The type name is appended in brackets: a caption of "indirizzo" with type
            // "Residenza" becomes "indirizzo (Residenza)", and with no caption the type name alone
            // is used.
            if (n.typeName != null && n.typeName.length() > 0) {
                if (labelText != null && labelText.length() > 0) labelText += " (" + n.typeName + ")";
                else labelText = n.typeName;
            }

            labelText = AppSettings.normalizeLabel(labelText);

            String cap = "";
            String targetName = ((SchemaTreeNode) n.owner).targetName;

            String[] cod = new String[1];
            String[] describe = new String[1];
            String[] ref = new String[1];
            String[] y = new String[1];
            String[] cf = new String[1];
            // A non-negative result means a spec was found for the owner's path. Slot one gives
            // the caption prefix, slot two replaces the label, slot three is the tooltip, slot
            // four is a row offset, and slot eleven is the initial value, where only "true" in any
            // case yields Boolean.TRUE.
            int i = loadFieldSpec(targetName, cod, describe, ref, y, null, null, null,
                    null, null, cf);
            if (i >= 0) {
                if (cod[0] != null && cod[0].length() > 0) {
                    cap = cod[0];
                }

                if (describe[0] != null && describe[0].length() > 0) {
                    labelText = describe[0];
                }

                applyRowOffset(parent, y, layout);

                if (cf[0] != null && cf[0].length() > 0) {
                    n.info.value = Boolean.valueOf(cf[0]);
                }
            }

            if (AppSettings.confirmDelete) {
                if (targetName != null && targetName.contains("/tipi/anagrafiche/")
                        && targetName.endsWith("/at:DL_196-2003_art_52_comma_1")) {
                    labelText = "Privacy";
                }
                if (targetName != null && targetName.contains("/tipi/anagrafiche/")
                        && targetName.endsWith("/at:Notifica")) {
                    labelText = "Notifica";
                }
            }

            SchemaTreeNode parent2;
            // A domicilio inside a Procedente entity gets a fixed label.
            if (AppSettings.isLoaded && targetName != null && targetName.endsWith(":Parte/domicilio")
                    && (parent2 = Settings.enclosingEntity(n)) != null && parent2.localName != null
                    && parent2.localName.equals("Procedente")) {
                labelText = "Domicilio del Procedente";
            }

            if (AppSettings.invoiceMode) {
                // ContattiTrasmittente is pushed 50 px further down in invoice mode.
                if (targetName != null && targetName.endsWith("DatiTrasmissioneType/ContattiTrasmittente")) {
                    layout.y[0] += 50;
                }

                if (targetName != null && targetName.endsWith("CessionarioCommittenteType/StabileOrganizzazione")) {
                    labelText += " (specificare se non residente in Italia ma con Stabile Organizzazione in Italia)";
                }
                if (targetName != null && targetName.endsWith("CessionarioCommittenteType/RappresentanteFiscale")) {
                    labelText += " (specificare se non residente in Italia ma con Rappr.nte Fisc. in Italia)";
                }
            }

            // Fields below columnX normally get 20 px of spacing. EstremiPagamento is pulled up 10
            // instead, and documenti gets a fixed label with a net 5 px of spacing.
            if (layout.y[0] > columnX) {
                if (targetName != null && targetName.endsWith("pt:ContributoUnificato/pt:EstremiPagamento")) {
                    layout.y[0] -= 10;
                } else {
                    layout.y[0] += 20;

                    if (targetName != null && targetName.endsWith("pt:AttoProcedimento/documenti")) {
                        labelText = "Documenti (tipo di atto depositato)";
                        layout.y[0] -= 15;
                    }
                }
            }

            // alignAt is where addLabel2 aligns the field. Single Lawyer nodes in these two
            // namespaces align at 100, leaving room for the lawyer button placed 100 px right of
            // the cursor.
            int alignAt = panelWidth;
            if (n.localName.equals("Lawyer") && n.maxOccurs == 1
                    && (n.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/eventi")
                    || n.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/eventi/crisiimpresa"))) {
                alignAt = 100;
                parent.add(createProfessionalButton(n, "btAvvocati", layout.x[0] + 100, layout.y[0]));
            }

            LockableCheckBox field = addLabel2(parent, cap, labelText, layout, alignAt);

            field.linkedLabel = n;
            // The node is linked to the field so ButtonListener can find which node a click
            // belongs to.
            field.addActionListener(new ButtonListener(this));

            if (ref[0] != null && ref[0].length() > 0) {
                field.setToolTipText(ref[0]);
            }

            // Every field takes 25 px of height; later adjustments only subtract from or add to
            // this.
            layout.y[0] += 25;

            // The quantita field is narrowed to 100 and moved 10 down; its bold caption, made
            // later from the field's position, inherits that shift.
            if (targetName != null && targetName.endsWith("/st:BeneMobile/st:quantita")) {
                Rectangle r;

                r = field.getBounds();
                r.width = 100;
                r.y += 10;
                field.setBounds(r);
            }

            n.extraData = field;

            // The initial enabled state comes from the node's userData.
            setComponentEnabled(field, n.userData);

            // The EstremiPagamento field gets a fixed text and a bold note 5 px up, linked to each
            // other in both directions; the note's tooltip is its own text wrapped at 90
            // characters.
            if (targetName != null && targetName.endsWith("pt:ContributoUnificato/pt:EstremiPagamento")) {
                estremiField = field;

                field.setText("Estremi Pagamento");

                layout.y[0] -= 5;
                TaggedLabel note = addBoldLabel(parent, "lbEstremiPagamento",
                        "(ignorare se effettuato con Ricevuta Telematica - allegare la ricevuta di pagamento nella finestra degli allegati)",
                        layout, 20);
                note.setToolTipText(AppSettings.wrapHtmlLines(note.getText(), 90));

                field.linked = note;
                note.setLabelFor(field);
            }

            if (Settings.hasText(targetName)
                    && targetName.endsWith("/pt:AttoIntroduttivo/istanzaSospensione")) {
                sospensioneField = field;
            }

            // When busy, a codicefiscale field is hidden but its node stays visible, and the
            // cursor is pulled back 43. With the 20 px spacing applied, that gives +20, +25, then
            // -43: a net 2 px, so the next field nearly takes its place.
            if (AppSettings.busy && n.info.format != null) {
                if (n.info.format.toLowerCase().equals("codicefiscale")) {
                    setNodeVisible(n, true);
                    field.setVisible(false);
                    layout.y[0] -= 23 + 20;
                }
            }

            // In the branches below, the node is marked visible while its checkbox is hidden, so
            // its content is shown with no toggle the user can reach.
            if (targetName != null && targetName.contains("/esecuzioni/introduttivi/")
                    && targetName.endsWith("/pt:AttoIntroduttivo/EstensioneAnagrafica")) {
                setNodeVisible(n, true);
                field.setVisible(false);
            }

            if (targetName != null && targetName.contains("siecic/concorsuali/introduttivi/")
                    && targetName.endsWith("/pt:AttoIntroduttivo/EstensioneAnagrafica")) {
                if (AppSettings.cleanupDone) setNodeVisible(n, true);
            }

            if (targetName != null && targetName.contains("siecic/")
                    && (targetName.endsWith("/pt:AttoProcedimento/Beni")
                    || targetName.endsWith("/pt:AttoIntroduttivo/Beni"))) {
                setNodeVisible(n, true);
                field.setVisible(false);
            }

            if (targetName != null && targetName.endsWith("siecic/tipibase/st:titolo")
                    && AppSettings.exportDir2.equals("AttoIntervento")
                    && AppSettings.logDir.contains("/esecuzioni/parte/")) {
                setNodeVisible(n, true);
                field.setVisible(false);
            }

            // caseType matching instanceLabels[0] hides DatiAppello entirely, and
            // instanceLabels[1] shows it without a toggle; any other caseType leaves the field as
            // built.
            if (targetName != null && targetName.endsWith("/pt:AttoIntroduttivo/DatiAppello")) {
                if (AppSettings.caseType.equals(AppSettings.instanceLabels[0])) {
                    setNodeVisible(n, false);
                    field.setVisible(false);
                } else if (AppSettings.caseType.equals(AppSettings.instanceLabels[1])) {
                    setNodeVisible(n, true);
                    field.setVisible(false);
                }
            }

            if (AppSettings.cleanupDone && (targetName != null && targetName.endsWith("/pt:AttoProcedimento/relazioneNotarile"))) {
                setNodeVisible(n, true);
            }

            if (n.localName.equals("istanze")) {
                field.setText("Abilita la scelta");
                field.setToolTipText(n.localName);
            }

            // Outside a retry, and before update or busy, SportelloProssimita is turned off and
            // its checkbox is replaced by a plain caption at the same spot.
            if (!AppSettings.updateDone && !AppSettings.busy) {
                if (n.targetName != null) {
                    if (n.targetName.endsWith(":IstanzaEvento/evp:SportelloProssimita")) {
                        if (!AppSettings.isRetry) {
                            setNodeVisible(n, false);
                            field.setVisible(false);
                            TaggedLabel label2 = createLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                            parent.add(label2);

                            n.info.label = label2;
                        }
                    }
                }
            }

            // In loaded mode, these fields become bold captions at the field's position while
            // their nodes stay visible.
            if (AppSettings.isLoaded) {
                if (n.targetName != null) {
                    if (n.targetName.endsWith("/st:BeneMobile/st:ubicazione")) {
                        setNodeVisible(n, true);
                        field.setVisible(false);
                        TaggedLabel label2 = createBoldLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                        parent.add(label2);

                        n.info.label = label2;
                    }
                    if (n.targetName.endsWith("/st:BeneMobile/st:quantita")) {
                        setNodeVisible(n, true);
                        field.setVisible(false);
                        TaggedLabel label2 = createBoldLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                        parent.add(label2);

                        n.info.label = label2;
                    }
                }
            }

            if (AppSettings.isLoaded) {
                if (n.targetName != null) {
                    if (n.targetName.endsWith("/at:Parte/at:indirizzo")) {
                        SchemaTreeNode n2 = Settings.enclosingEntity(n);
                        // Only an indirizzo whose enclosing entity is Debitore is converted; the
                        // same address under other entities keeps its checkbox.
                        if (n2 != null && n2.localName != null && n2.localName.equals("Debitore")) {
                            setNodeVisible(n, true);
                            field.setVisible(false);
                            TaggedLabel label2 = createBoldLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                            parent.add(label2);

                            n.info.label = label2;
                        }
                    }
                }
            }

            if (AppSettings.isLoaded && (AppSettings.exportDir2.equals("RichiestaParte") || AppSettings.exportDir2.equals("RichiestaIntegrazionePagamenti"))) {
                if (n.targetName != null) {
                    if (n.targetName.endsWith("/at:Soggetto/indirizzo")) {
                        SchemaTreeNode n2 = Settings.enclosingEntity(n);
                        if (n2 != null && n2.localName != null && n2.localName.equals("Destinatario")) {
                            setNodeVisible(n, true);
                            field.setVisible(false);
                            TaggedLabel label2 = createBoldLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                            parent.add(label2);

                            n.info.label = label2;
                        }
                    }
                }
            }

            if (Features.sportelloMode && n.targetName != null) {
                // Only still-visible fields are collected, so a sportello field already replaced
                // by a caption is left out.
                if (n.targetName.endsWith(":SportelloProssimita") && field.isVisible()) {
                    if (linkedFields == null) linkedFields = new ArrayList();
                    linkedFields.add(field);

                    if (n.equals(selectedNode)) {
                        naturaGiuridicaSet = true;
                    }
                }
            }

            if (AppSettings.invoiceMode && targetName != null
                    && targetName.endsWith("DatiAnagraficiCessionarioType/IdFiscaleIVA")) {
                field.setText("Abilita Partita IVA");
            }
        }

        // These adjustments run for every node that is not a choice, form field or not, just
        // before addNode draws the node's own content.
        if (n.targetName != null && n.targetName.endsWith("/Beneficiario/Cognome")) {
            layout.y[0] -= 20;
        }

        if (AppSettings.relataMode && n.targetName != null && n.targetName.endsWith("/QualificaMittenteRelata")) {
            layout.y[0] -= 25;
        }

        if (n.targetName != null && n.targetName.endsWith("/DatiTestamento/Tipo")) {
            layout.y[0] -= 20;
        }

        addNode(parent, n, layout);
    }

    /**
     * Builds a path-like caption by recursing through enclosing entities and joining the names
     * with " - ", as in "Atto - Parte". The recursion ends at an entity with no name or no
     * enclosing entity. An ESAllegatoConXml node adds nothing of its own and returns its
     * ancestors' caption.
     */
    private String buildNodeLabel(SchemaTreeNode n) {
        String label = "";
        SchemaTreeNode p = Settings.enclosingEntity(n);
        if (p != null) {
            if (p.localName != null && p.localName.length() > 0) {
                label = buildNodeLabel(p) + label;
            }
        }

        if (n.localName != null && n.localName.equals("ESAllegatoConXml")) {
            return label;
        }

        // The separator is added only when an ancestor contributed text, so a top-level node gets
        // just its own normalized, capitalized name.
        if (label != null && label.length() > 0) label += " - ";
        label += AppSettings.capitalizeFirst(AppSettings.normalizeLabel(n.localName));

        return label;
    }

    // Moves currentNode past skippable nodes; clears it when nothing visible is left.
    private void skipHidden() {
        if (currentNode != null) {
            while (currentNode != null) {
                // Skippable nodes are passed over by sibling, so their children are never
                // considered.
                if (isSkippable(currentNode)) currentNode = nextSibling(currentNode);
                else {
                    break;
                }
            }

            // If the first non-skippable node has no visible nodes, currentNode is cleared rather
            // than moved on to a later sibling.
            Vector paths = visibleNodesFor(currentNode);
            if (paths == null || paths.size() <= 0) {
                currentNode = null;
            }
        }
    }
}
