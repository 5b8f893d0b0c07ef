/*
 * Builds the scrollable form for one node of a schema tree and picks the node the caller should
 * handle next. load records the selection and context and fills a table of local-name and
 * namespace-prefix pairs. It then either skips the node or gathers its visible nodes with
 * visibleNodesFor and lays them out with buildComponents. Last, it sets currentNode and busy from
 * what was gathered. collectVisible and countRequired walk subtrees recursively, using
 * isSkippable, isEmptyNode, matchesRequired and isSimpleNode to decide which nodes join the list
 * and where collecting stops.
 */
package appmain;

import app.widgets.LockableCheckBox;
import app.widgets.ResizablePanel;
import app.widgets.ScrollController;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;
import eswebgrafic.Settings;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;
import org.w3c.dom.Element;

// Panel that lays out the labels and fields for one node of the schema tree,
// and decides which nodes of the tree are shown in it.
public final class FormPanel extends ResizablePanel {

  /**
   * columnX is set to iah.orig[0] just before the node fields are laid out; offsetY is the
   * vertical base for the extra buttons; baseOffsetY is added to the starting vertical position of
   * 10.
   */
  private int columnX = 0;
  private int gap = 0;
  private int baseOffsetY = 0;
  private int offsetY = 0;

  /**
   * Widest allowed banner label; a wider title is clipped to this width and wrapped as HTML so it
   * breaks onto more lines.
   */
  private int panelWidth = 630;

    Dialog dialog = null;

    /**
     * A nonzero value forces the banner label to show even when Settings.hideBanner is set.
     */
    private int bannerState = 0;

    Vector nodeList = null;

    /**
     * When true, collectVisible adds a complex child that is not simple only while every entry
     * gathered so far passes isEmptyNode.
     */
    private boolean ignoreEmpty = AppSettings.fontsScaled;
    /**
     * When true, collectVisible adds a child that isSimpleNode accepts without ending the walk.
     */
    private boolean allowCollapse = true;
    /**
     * Parallel arrays filled by load: requiredNames[i] must equal a node's local name and
     * choices[i] must be a prefix of its namespace for matchesRequired to match.
     */
    private String requiredNames[] = null, choices[] = null;

    private boolean initialized = false;
    /**
     * When true, isSimpleNode accepts every node without checking its children.
     */
    private boolean enabledByDefault = AppSettings.headerVisible;

    ResizablePanel container = null;
    SchemaTreeNode selectedNode = null;

    /**
     * Node the caller should move to after this panel; null when load gathered nothing to show.
     */
    private SchemaTreeNode currentNode = null;
    private boolean calculated = false;
    private Object initialValue = null, pendingValue = null;
    private SchemaTreeModel context = null;
    private FieldGroup currentGroup = null;

    /**
     * When currentGroup is set, load resumes at the first node after this node's subtree instead
     * of after the last gathered node.
     */
    private SchemaTreeNode contextNode = null;

    /**
     * Nodes gathered by visibleNodesFor for the current selection; load sets it to null when the
     * selection is skipped.
     */
    private Vector pendingNodes = null;
    private boolean isHidden = false;
    private boolean refreshPending = false;
    /**
     * Each entry is a LockableCheckBox whose linkedLabel holds a SchemaTreeNode; load appends
     * these nodes to a new document element in sportello mode.
     */
    private ArrayList linkedFields = null;

    private boolean beneficiarioLoaded = false;

    /**
     * Stores the arguments, rebuilds the required-name table and then either skips the selection
     * or lays it out. After that it sets busy and currentNode so the caller knows whether anything
     * was shown and where to continue.
     */
    public final void load(
            SchemaTreeNode inpnode, boolean calc
          , Object init, Object value
          , SchemaTreeModel ctxmod, ScrollController sc) {

        selectedNode = inpnode;
        calculated = calc;
        initialValue = init;
        pendingValue = value;
        context = ctxmod;

        // vca and vcb are filled in step, one add each, so index i pairs a local name with the
        // namespace prefix it needs.
        ArrayList vca = new ArrayList();
        ArrayList vcb = new ArrayList();

            // The table is filled only in interactive mode; otherwise both lists stay empty.
            if (AppSettings.interactiveMode) {

                if (AppSettings.confirmDelete) {
                    vca.add("SpeseGiustizia"); vcb.add(AppSettings.schemaId);
                } else {
                    vca.add("ContributoUnificato"); vcb.add(AppSettings.schemaId);
                    vca.add("domanda"); vcb.add(AppSettings.schemaId);
                    if (AppSettings.isAlternateSchema) {
                        // The same local name appears twice with different namespace prefixes
                        // because matchesRequired tests each pair on its own.
                        vca.add("Lawyer"); vcb.add("http://schemi.processotelematico.giustizia.it/sigp/cartabia/corsocausa/");
                        vca.add("Lawyer"); vcb.add("http://schemi.processotelematico.giustizia.it/sigp/corsocausa/");
                    } else
                        { vca.add("SportelloProssimita"); vcb.add(AppSettings.schemaId);
                          vca.add("Funzionario"); vcb.add(AppSettings.logDir); }
                }

                vca.add("Soggetti"); vcb.add(AppSettings.schemaId);

                if (AppSettings.busy) {
                    vca.add("contributoUnificato"); vcb.add(AppSettings.logDir);
                    vca.add("titolo"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/tipibase");
                    vca.add("Allegati"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/curatore/");
                    vca.add("Uscite"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/curatore/");
                    vca.add("avvocato"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/introduttivi/");
                    vca.add("Lawyer"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/parte/");
                    // DirittiBeni is added only when logDir contains that path segment, and logDir
                    // itself is its namespace prefix.
                    if (AppSettings.logDir.contains("/concorsuali/curatore/")) {
                        vca.add("DirittiBeni");
                        vcb.add(AppSettings.logDir);
                    }
                }

                if (AppSettings.isLoaded) {
                    if (AppSettings.licenseValid) {
                        vca.add("Debitore"); vcb.add("http://schemi.processotelematico.giustizia.it/unep/atti/parte/");
                    }
                    vca.add("Comproprietario"); vcb.add("http://schemi.processotelematico.giustizia.it/unep/atti/parte/");
                }

            }

        // With an empty list the arrays are not reassigned, so they keep whatever a previous load
        // put in them.
        if (vca.size() > 0) {
            requiredNames = new String[vca.size()];
            choices = new String[vca.size()];
            for (int i = 0; i < vca.size(); i++) {
                requiredNames[i] = (String)vca.get(i);
                choices[i] = (String)vcb.get(i);
            }
        }

        boolean skipNode = false;
        SchemaTreeNode node = selectedNode;

        // The selection is skipped when its owner's target is the DatiMinore section and the
        // active signature is neither a volontaria nor a minor code, or when it is the
        // SportelloProssimita section while not in sportello mode and the codes are not loaded.
        if (AppSettings.interactiveMode) {
            String obj;
            if ( (obj = ((SchemaTreeNode)node.owner).targetName) != null
                 && obj.endsWith("pt:AttoIntroduttivo/DatiMinore")
                 && (! AppSettings.isVolontariaCode(AppSettings.activeSignature)
                     && ! AppSettings.isMinorCode(AppSettings.activeSignature)) ) {

                skipNode = true;
            }
            else if ( ! SlpctLauncher.sportelloMode && ! AppSettings.codesLoaded
                 && (obj != null && obj.endsWith("pt:AnagraficaProcedimento/pt:Partecipanti/pt:SportelloProssimita")) ) {

                skipNode = true;
            }
        }

        // No components are built: busy marks the panel as empty, and currentNode jumps to the
        // first node after the selection's whole subtree before skipHidden runs.
        if (skipNode) {
            pendingNodes = null;
            busy = true;
            currentNode = nextSibling(selectedNode);
            skipHidden();
            return;
        }

        // In sportello mode with a volontaria signature, a Beneficiario selection sets
        // beneficiarioLoaded once cleanup is done.
        if (SlpctLauncher.sportelloMode &&  AppSettings.isVolontariaCode(AppSettings.activeSignature)) {
            if (node.targetName != null && node.targetName.endsWith("/Beneficiario")) {
                if (AppSettings.cleanupDone) {
                    beneficiarioLoaded = true;
                }
            }
        }

        pendingNodes = visibleNodesFor(selectedNode);
        buildComponents(pendingNodes, sc);


            Object obj;
            display.MailSender filter;
            // The linked fields are appended only in sportello mode, with a non-empty
            // linkedFields, and either after cleanup on a non-calculated load or on a calculated
            // load whose init is a negative Integer. Short-circuiting means initNavigation is
            // called only after all earlier tests pass, and init must be an Integer when calc is
            // true.
            if (SlpctLauncher.sportelloMode
                && linkedFields != null && ! linkedFields.isEmpty()
                && ( (AppSettings.cleanupDone && ! calc)
                    || (calc && init != null && ((Integer)init).intValue() < 0) )
                && (filter = MainMenuPanel.initNavigation()) != null) {

                // Constraints are built from the owner of the selection before the linked nodes
                // are cloned.
                SchemaTreeModel rns = SchemaReader.buildConstraints((SchemaTreeNode)node.owner);

                // The first linked field's node supplies the namespace and local name of the
                // element that createElement builds.
                obj = (LockableCheckBox)linkedFields.get(0);
                SchemaTreeNode nodex2 = (SchemaTreeNode)((LockableCheckBox)obj).linkedLabel;

                Element rne;
                if ( ( (rne =
                        MainMenuPanel.createElement(
                            filter, nodex2.namespaceUri, nodex2.localName, rns, null)) ) != null ) {

                    // Each linked node's subtree is cloned and appended to the document that owns
                    // the new element, and the node is then made visible.
                    int i;
                    for (i = 0; i < linkedFields.size(); i++) {
                        SchemaTreeNode lNode = (SchemaTreeNode)((LockableCheckBox)linkedFields.get(i)).linkedLabel;
                        SchemaTreeModel lfmdl = SchemaReader.cloneSubtree(lNode, true);

                        SchemaReader.appendToDocument((SchemaTreeNode)lfmdl.getRoot(), rne.getOwnerDocument(), true, null);
                        setNodeVisible(lNode, true);
                    }
                }

            }

        // An empty or null list leaves nothing to edit here, so busy is set and there is no next
        // node.
        if (pendingNodes == null || pendingNodes.size() <= 0) {
            busy = true;
            currentNode = null;
            return;
        }

        // Resumes from the last gathered node, as the gathered nodes are in tree order.
        busy = false;
        currentNode = (SchemaTreeNode)pendingNodes.elementAt(pendingNodes.size() - 1);

        if (currentNode != null) {

            // A repeatable last node, or a hidden one outside a group, is passed over with its
            // whole subtree. Otherwise the next node from getNextNode is taken, which unlike
            // nextSibling can be a child of it.
            if (currentNode.maxOccurs != 1) {
                currentNode = nextSibling(currentNode);
            }
            else if (currentGroup == null && currentNode.kind == NodeKind.hidden) {
                currentNode = nextSibling(currentNode);
            }
            else if (currentGroup != null) {
                currentNode = nextSibling(contextNode);
            } else {
                currentNode = (SchemaTreeNode)currentNode.getNextNode();
            }

            skipHidden();

        }
    }

    public boolean requiredFlag = false;
    /**
     * Set by load: true when the selection was skipped or nothing was gathered.
     */
    public boolean busy = false;
    public boolean confirmed = false;
    /**
     * title is built by buildComponents from the element ancestor's label plus an optional
     * attribute name; description is the part after its last hyphen.
     */
    public String title = "";
    public String description = "";
    String label = "";

  /**
   * Builds a null-layout container inside a scroll pane. It adds an optional red banner, extra
   * search buttons for certain nodes, and then one component per gathered node. iah.orig[0] is the
   * running vertical position, and its final value becomes the container's preferred height.
   */
  private void buildComponents(Vector inpnds, ScrollController sc) {

    setLayout(new BorderLayout());
    setBorder(null);

    container = new ResizablePanel();
    container.setLayout(null);

    KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // A new focus-owner listener is registered on the global focus manager on every call.
    kfm.addPropertyChangeListener("focusOwner", new SectionComponentListener(this));

    StyledScrollPane styledScrollPane = new StyledScrollPane(container);
    add(styledScrollPane, BorderLayout.CENTER);

    int i, a, b;

    // cast[0] is the left x for components, 10; orig[0] is the vertical cursor, starting at 10
    // plus baseOffsetY.
    LayoutCursor iah = new LayoutCursor(this);
    iah.cast[0] = 10;
    iah.orig[0] = 10 + baseOffsetY;


        i = 0;
        // With no nodes the method returns after creating the empty scroll pane, so no title or
        // description is built.
        if (inpnds == null || inpnds.isEmpty()) { return; }

        SchemaTreeNode tnd = (SchemaTreeNode)inpnds.elementAt(i);

            // The banner text comes from the nearest element ancestor of the first node's owner.
            SchemaTreeNode rdl = SchemaReader.findElementAncestor((SchemaTreeNode)tnd.owner);

            title = buildNodeLabel(rdl);

            String iTtl = "";
            // A leading attribute adds its normalized name to the title only when every later node
            // is deeper than it. For example, levels 3, 4, 4 keep the name, while levels 3, 4, 3
            // clear it; relata mode always clears it.
            if (tnd.kind == NodeKind.attribute && tnd.localName != null && tnd.localName.length() > 0) {

                iTtl = AppSettings.normalizeLabel(tnd.localName);

                    for (i = 1; i < inpnds.size(); i++) {
                        SchemaTreeNode tmpn = (SchemaTreeNode)inpnds.elementAt(i);
                        if (tmpn.getLevel() <= tnd.getLevel()) {
                            iTtl = "";
                            break;
                        }
                    }

                    if (AppSettings.relataMode) {
                        iTtl = "";
                    }

            }

            // objtr holds the owner target of the first node and is reused for the inoltroUG test
            // below unless the relata check reassigns it.
            String objtr;
            if (
                (objtr = ((SchemaTreeNode)tnd.owner).targetName) != null
                && objtr.endsWith("/st:beneImmobileTavolare")) {
                // This fixed text replaces any attribute name for the beneImmobileTavolare
                // section.
                iTtl = "Bene immobile";
            }

            if (iTtl.length() > 0) {
                if (title != null && title.length() > 0) {
                    title += " - ";
                }
                title += AppSettings.capitalizeFirst(iTtl);
            }

                TaggedLabel lbl;
                // The banner is drawn unless hideBanner is set with bannerState still 0.
                if (! Settings.hideBanner || bannerState != 0) {

                    lbl = addLabel(container, "lbMaster", title, iah, 50);
                    lbl.setForeground(Color.RED);

                    // A label too wide for the panel is moved to y 5 with height 46 and width
                    // panelWidth; the HTML wrapper lets its text wrap inside that box.
                    if (lbl.getWidth() > panelWidth) {
                        Rectangle rect = lbl.getBounds();
                        rect.y = 5;
                        rect.height = 46;
                        rect.width = panelWidth;
                        lbl.setBounds(rect);
                        lbl.setText("<html>" + lbl.getText() + "</html>");
                    }

                }


                // Takes the text after the last hyphen. For example, "Parte - Lawyer" has its
                // last hyphen at index 6, so the substring from 7 trims to "Lawyer"; a title
                // with no hyphen is used whole.
                int tmpint = title.lastIndexOf("-");
                tmpint = (tmpint < 0) ? 0 : tmpint + 1;
                description = title.substring(tmpint).trim();
                description = AppSettings.capitalizeFirst(
                                AppSettings.normalizeLabel(description));

                // The professional-list button appears for a node whose local name is avvocato in
                // any case. The node must be single-occurrence or the load must be calculated, and
                // its namespace must equal schemaId or start with one of the listed prefixes.
                if (selectedNode.localName.toLowerCase().equals("avvocato")
                && (selectedNode.maxOccurs == 1 || calculated)
                && (selectedNode.namespaceUri.equals(AppSettings.schemaId)
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sicid/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sicid/cartabia/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/esecuzioni/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/cartabia/esecuzioni/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/introduttivi/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/curatore/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/cassazione/Parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sigp/cartabia/corsocausa/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sigp/corsocausa/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/unep/atti/parte/"))

                    ) {


                    SizedButton btn =
                    createProfessionalButton(
                            selectedNode, "btAvvocati", iah.cast[0], offsetY);

                    container.add(btn);

                }


            // Because && binds tighter than ||, Funzionari is paired only with the eventi prefix
            // and Funzionario only with the two sicid prefixes. The button sits 450 to the right
            // and 10 below the avvocato button's place.
            if (SlpctLauncher.sportelloMode && calculated
                && (
                    selectedNode.localName.equals("Funzionari")
                    && selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/eventi/parte")

                    || selectedNode.localName.equals("Funzionario")
                    && (
                        selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sicid/parte/")
                        || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sicid/cartabia/parte/")
                       )
                ))
            {

                SizedButton btn =
                createProfessionalButton(
                        selectedNode
                      , "btAvvocati", iah.cast[0] + 450, offsetY + 10);

                container.add(btn);

            }

            // The ReGIndE search button is added only for the AvvocatoControparte section of a
            // calculated relata load outside PDA mode, at 300 right and 165 below offsetY.
            if (
                AppSettings.relataMode
                && ! SlpctLauncher.pdaRt
                && (objtr = ((SchemaTreeNode)selectedNode.owner).targetName) != null
                && objtr.endsWith("/RelataNotifica/AvvocatoControparte")
                && calculated) {


                SizedButton btn = new SizedButton();
                btn.linked = selectedNode;
                btn.setName("btSearchReGIndE");
                btn.setBounds(iah.cast[0] + 300, offsetY + 165, 160, 23);
                btn.setFont(new Font("Dialog", 0, 12));
                btn.setText("Cerca nel ReGIndE");
                btn.setToolTipText("Cerca nel ReGIndE in base al nome, cognome o codice fiscale");
                btn.addActionListener(new ButtonListener1(this));

                container.add(btn);

            }

        // trailing empty nodes are not laid out
        a = inpnds.size();
        // Walks back from the end and lowers a past each trailing node that isEmptyNode accepts,
        // stopping at the first one it rejects. For example, with 5 nodes where the last two are
        // accepted, a ends at 3 and only nodes 0 to 2 are laid out.
        for (b = a; b > 0; b--) {
            tnd = (SchemaTreeNode)inpnds.elementAt(b - 1);
            if (! isEmptyNode(tnd, false)) {
                    break;
            }
            if (AppSettings.debug) {
                String stmp = "Nodo ";
                stmp = (tnd.minOccurs > 0) ? stmp + "obbligatorio" : stmp + "opzionale";
                stmp += " \"" + tnd.localName + "\":\r\n" +
                            "trovato elemento vuoto in fondo (tipo: " + tnd.type.toString() + ")";

                AppSettings.showMessageDefault((Object) stmp, 0);
            }
            a = b - 1;
        }
        // In debug mode the trailing nodes are only reported, and every node is still laid out.
        if (AppSettings.debug) {
            a = inpnds.size();
        }



        Vector aux = null;
        // For this inoltroUG case the Debitore node is moved two places later for layout only. aux
        // keeps the original order, which is restored once the components are added.
        if (! AppSettings.licenseValid && AppSettings.isLoaded
            && objtr != null && objtr.endsWith("/pt:AttoIntroduttivo/inoltroUG")) {

                aux = new Vector();
                aux.addAll(inpnds);
                // The search stops at a, so a trailing node that was cut is never moved.
                for (i = 0; i < a; i++) {
                    tnd = (SchemaTreeNode)inpnds.elementAt(i);
                    if (tnd.targetName != null && tnd.targetName.endsWith("/pt:AttoIntroduttivo/Debitore")) {
                        AppSettings.moveElement(inpnds, i, i + 2);
                        break;
                    }
                }
        }

        columnX = iah.orig[0];

        // Components are added in list order; addNodeComponent gets the shared iah for positions.
        for (i = 0; i < a; i++) {
            tnd = (SchemaTreeNode)inpnds.elementAt(i);
            addNodeComponent(container, tnd, iah);
        }

        if (aux != null) {
            inpnds.clear(); inpnds.addAll(aux);
        }

        if (AppSettings.gestiolexMode && ! SlpctLauncher.fromEvoluzioni
            && AppSettings.defaultTab != TabModes.standard) {

            applyNodeFilters();
        }


        // Width 0 leaves the width to the layout, and the height is the final vertical cursor.
        container.setPreferredSize(new Dimension(0, iah.orig[0]));

        // The scroll controller is attached only when maxRows exceeds 100 and one was passed in.
        if (AppSettings.maxRows > 100 && sc != null) {
            container.scrollController = sc;
            container.waitForFirstSize();
        }

        return;
    }


    /**
     * Only in interactive mode: submit buttons, and the DatiCreditore extension for the three
     * named CCIPU export types, are passed over by collectVisible.
     */
    private static boolean isSkippable(SchemaTreeNode node) {

        if (AppSettings.interactiveMode) {
            if (node.info.kind == ButtonKind.submit) {
                return true;
            }
            else if (node.targetName != null
                    && node.targetName.endsWith(":AttoIntroduttivoPU/EstensioneAnagrafica/DatiCreditore")
                    && (AppSettings.exportDir2.equals("RicorsoLiquidazioneGiudizialeCCIPU")
                        || AppSettings.exportDir2.equals("RicorsoLiquidazioneControllataCCIPU")
                        || AppSettings.exportDir2.equals("RicorsoDichiarazioneInsolvenzaCCIPU")) ) {

                return true;
            }
        }

        return false;
    }


    /**
     * Returns false for repeatable nodes (except the selected node of a calculated load) and for
     * hidden, non-renderable, non-plain or hidden-marked nodes. Otherwise it returns true when
     * isrepeatable is set or the node is optional, and for a required node it returns the negation
     * of hasNoValue.
     */
    private boolean isEmptyNode(SchemaTreeNode node, boolean isrepeatable) {

        if (node.maxOccurs != 1
            && (! calculated || node != selectedNode)) {

            return false;
        }
        if (node.kind == NodeKind.hidden
                || ! SchemaReader.isRenderable(node)
                || node.info.kind != ButtonKind.plain
                || SchemaReader.isHiddenNode(node)) {

            return false;
        }
        if (isrepeatable || node.minOccurs <= 0) {

            return true;

        }
        return ! SchemaReader.hasNoValue(node);
    }


    /**
     * Returns true for an empty vector, so the first node gathered never counts as following
     * content.
     */
    private boolean areAllEmpty(Vector vec) {

      for (int i = 0; i < vec.size(); i++) {
        if (! isEmptyNode((SchemaTreeNode)vec.elementAt(i), false)) {
            return false;
        }
      }
      return true;

    }


    /**
     * Local names must match exactly, while the namespace needs only to start with the paired
     * prefix; null names, a null namespace or a null table never match.
     */
    private boolean matchesRequired(SchemaTreeNode node) {

        if ( requiredNames != null
            && node.localName != null && node.namespaceUri != null) {

            for (int i = 0; i < requiredNames.length; i++) {
                if ( node.localName.equals(requiredNames[i])
                  && node.namespaceUri.startsWith(choices[i])) {

                    return true;
                }
            }
        }

        return false;

    }


    /**
     * Appends to obvec the nodes of nd2's subtree that belong on the form and returns a depth-like
     * count. single marks the top-level call. facFlag is a one-slot flag shared down the
     * recursion; once set, every level returns at once.
     */
    private int collectVisible(boolean single, SchemaTreeNode nd2, Vector obvec, boolean [] facFlag) {

        int e, cnt = 0;

        SchemaTreeNode indx;
        SchemaTreeNode ndx = nd2;

        // A fresh flag is made when none is given and is passed to every recursive call, so they
        // all share it.
        if (facFlag == null) {
            (facFlag = new boolean[1])[0] = false;
        }

        // A top-level call moves past skippable nodes to the next one after each subtree and
        // returns 0 when none remain; a nested call gives up on a skippable node.
        for (;;) {
            if (isSkippable(ndx)) {
                if (! single) { return 0; }
                if ( (ndx = nextSibling(ndx)) == null) {
                    return 0;
                }
            } else {
                break;
            }
        }

            // A node from the required-name table ends collecting once any gathered entry fails
            // isEmptyNode; the flag tells the callers to stop too.
            if (matchesRequired(ndx) && ! areAllEmpty(obvec)) {
                if (facFlag != null && facFlag.length > 0) {
                    facFlag[0] = true;
                }
                return 0;
            }

        // etSwitchMap turns the node kind into a case number: kinds mapped to 2 or 3 are added
        // only when isEmptyNode rejects them, and kinds mapped to 4 or 5 are always added.
        switch (NodeTypeMap.etSwitchMap[ndx.kind - 1]) {
            case 2: case 3:
                if (! isEmptyNode(ndx, false)) {
                    obvec.add(ndx); cnt++;
                }
                break;

            case 4: case 5:
                obvec.add(ndx); cnt++;
                break;
        }

        // A nested repeatable node is counted but its children are not walked.
        if (! single && ndx.maxOccurs != 1) {
            return cnt;
        }

        if (ndx.isLeaf()) {
            if (AppSettings.debug) {
                if (isEmptyNode(ndx, false)) {
                    System.out.println("foglia vuota: " + ndx.localName);
                }
                if (single) {
                    System.out.println("radice foglia: " + ndx.localName);
                }
            }
        } else {

            // Children add only the largest count any of them returned, not the sum. For example,
            // child counts 1, 3 and 2 add 3 to cnt.
            int l, max = 0;
            for (l = 0; l < ndx.getChildCount(); l++) {
                indx = (SchemaTreeNode)ndx.getChildAt(l);
                switch (NodeTypeMap.etSwitchMap[indx.kind - 1]) {

                    case 1:
                       // A case-1 child is added and the walk goes on only when collapsing is
                       // allowed and the child is simple; otherwise it may be added, the stop flag
                       // is set and the walk ends.
                       if (allowCollapse && isSimpleNode(indx)) {
                            obvec.add(indx); break;
                        }
                        if (! ignoreEmpty || areAllEmpty(obvec)) {
                            obvec.add(indx);
                        }
                        if (facFlag != null && facFlag.length > 0) {
                            facFlag[0] = true;
                        }
                        return cnt + max;

                    case 2: case 3:
                        if ( (e = collectVisible(false, indx, obvec, facFlag)) > max) {
                            max = e;
                        }
                        break;

                    case 4: case 5:
                        if ( (e = collectVisible(false, indx, obvec, facFlag)) > max) {
                            max = e;
                        }
                        break;
                }
                // Checked after every child so that a stop raised deep in the tree ends this loop
                // too.
                if (facFlag != null && facFlag.length > 0 && facFlag[0]) {
                    return cnt + max;
                }
            }

            cnt += max;
        }

       return cnt;
    }


    /**
     * Counts the number of case 1, case 4 or case 5 nodes along the deepest path of nd2's subtree,
     * counting case 4 only when isEmptyNode with isrepeatable set rejects it. A required-name
     * match returns 2 at once, which is above the limit of 1 that isSimpleNode allows. Repeatable
     * nodes are not descended.
     */
    private int countRequired(SchemaTreeNode nd2) {

        int i, e, n = 0;

        SchemaTreeNode nd4 = nd2;
        if (matchesRequired(nd4)) { return 2; }
        switch (NodeTypeMap.etSwitchMap[nd4.kind - 1]) {
            case 1: case 5:
                n++; break;

            case 4:
                if (! isEmptyNode(nd4, true)) { n++; } break;

        }

        if (nd4.maxOccurs != 1) {
            return n;
        }

        if (! nd4.isLeaf()) {
            int max;
            for (i = 0, max = 0; i < nd4.getChildCount(); i++) {
                if ( (e = countRequired((SchemaTreeNode)nd4.getChildAt(i))) > max) {
                    max = e;
                }
            }
            n += max;
        }

        return n;

    }

    /**
     * Accepts a node when enabledByDefault is set or its owner's target matches one of the listed
     * section patterns. Otherwise it is accepted only if every child's countRequired is at most 1.
     */
    private boolean isSimpleNode(SchemaTreeNode nd1) {


        if (enabledByDefault) {
            return true;
        }


        String ob2;
        if (    (ob2 = ((SchemaTreeNode)nd1.owner).targetName) != null
            &&
                ob2.contains("/esecuzioni/introduttivi/")
            &&
                ob2.endsWith("/EstensioneDatiRito")) {

            return true;
        }
        else if (
                ob2 != null
                &&
                ob2.endsWith("/st:Titolo"))
        {
            return true;
        }
        else if (
                ob2 != null
                &&
                ob2.endsWith(":AttoIntroduttivo/DatiDivorzio"))
        {
            return true;
        }
        else if ( ob2 != null
                &&
                (ob2.endsWith("/DatiDivorzio/Congiunto") || ob2.endsWith("/DatiDivorzio/Giudiziale"))) {

            return true;
        }
        else if ( ob2 != null
                && ob2.contains(":AttoTrasmissione/")
                &&
                ob2.endsWith("/DatiSeparazione")) {

            return true;
        }
        else if ( ob2 != null
            && ob2.contains("siecic/concorsuali/curatore/")
            &&
            ob2.endsWith("/st:RiferimentoInsinuazione"))
        {
            return true;
        }

        else if (ob2 != null
                  && ob2.endsWith("/TipiIstanzeMemorieGeneriche")) {

            return true;
        }
        else if (ob2 != null
                  && ob2.endsWith("pt:AttoProcedimento/documenti")) {

            return true;
        }
        else if (AppSettings.confirmDelete
                  && ob2 != null && ob2.endsWith(":AttoIntroduttivo")) {

                return true;
        }
        else if ( SchemaReader.isSchemaContext(ob2)
                 && ob2.endsWith(":AttoProcedimento/deposito"))
        {
            return true;

        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/curatore/")
                  && (ob2.endsWith(":AttoProcedimento/ResponsabilitaCivile")
                      ||
                      ob2.endsWith(":AttoProcedimento/ResponsabilitaPenale")))
        {
            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/curatore/")
                  && (ob2.endsWith(":AttoProcedimento/Attivo/Immobiliare/Lotto/Proprietario")
                      ||
                      ob2.endsWith(":AttoProcedimento/Attivo/Mobiliare/DirittoAutore/Proprietario")))
        {
            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/parte/")
                  && (ob2.endsWith(":AttoProcedimento/deposito")
                      ||
                      ob2.endsWith(":AttoProcedimentoConc/deposito")))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/parte/")
                  && (ob2.endsWith(":AttoProcedimento/dispositivo")
                      ||
                      ob2.endsWith(":AttoProcedimentoConc/dispositivo")))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/curatore/")
                  && (ob2.endsWith(":AttoProcedimento/deposito")
                      ||
                      ob2.endsWith(":AttoProcedimentoConc/deposito")))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/curatore/")
                  && (ob2.endsWith(":AttoProcedimento/dispositivo")
                      ||
                      ob2.endsWith(":AttoProcedimentoConc/dispositivo")))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.endsWith(":AttoIntroduttivoPU"))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("unep/tipi/atti/")
                  && ob2.endsWith(":TipoRichiesta"))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("unep/tipi/atti/")
                  && ob2.endsWith(":TipoRichiestaPign"))
        {

            return true;
        }


        int e;
        for (int i = 0; i < nd1.getChildCount(); i++) {
            if ( (e = countRequired((SchemaTreeNode)nd1.getChildAt(i))) > 1) {
                return false;
            }
        }

        return true;

    }

    /**
     * Returns the first node after nds's whole subtree by skipping every following node deeper
     * than nds. For example, from A at level 2, a child at 3 and a grandchild at 4 are passed and
     * the next node at level 2 or less is returned. The result is null when nds is null or nothing
     * follows.
     */
    private static SchemaTreeNode nextSibling(SchemaTreeNode nds) {

      if (nds == null) { return null; }
      SchemaTreeNode nd2 = nds;
      SchemaTreeNode node = (SchemaTreeNode)nds.getNextNode();
      while (node != null && node.getLevel() > nd2.getLevel()) {
        node = (SchemaTreeNode)node.getNextNode();
      }
      return node;

    }

    // Drops leading empty nodes whose following entries are not their descendants.
    private Vector visibleNodesFor(SchemaTreeNode root) {
        // Removes the first node while isEmptyNode accepts it and every other node is deeper than
        // it, so a removed node is always followed only by its own descendants.
        Vector nodes;
        if ((nodes = this.collectNodes(root, false)) != null) {
            // For example, with P at level 2 accepted, followed by c and d at level 3, P is
            // dropped; then d at level 3 is not deeper than c, so [c, d] is returned. The list can
            // end up empty, which load treats like no nodes.
            while (nodes.size() > 0) {
                SchemaTreeNode first = (SchemaTreeNode)nodes.elementAt(0);
                if (!this.isEmptyNode(first, false)) {
                    return nodes;
                }

                boolean onlyDescendants = true;
                for (int k = 1; k < nodes.size(); k++) {
                    SchemaTreeNode other;
                    if ((other = (SchemaTreeNode)nodes.elementAt(k)).getLevel() <= first.getLevel()) {
                        onlyDescendants = false;
                        break;
                    }
                }
                if (!onlyDescendants) {
                    return nodes;
                }
                nodes.remove(0);
            }
        }
        return nodes;
    }

}
