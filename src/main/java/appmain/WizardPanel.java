/*
 * Drives a step-by-step form wizard built from an XML schema. The schema is parsed into a
 * SchemaTreeModel, each step's schema node becomes a FormPanel, and the panel shows one form at a
 * time in its center, with a step list on the side and Cancel/Back/Next buttons below. Navigation
 * lives in a tree of NavState objects: each holds a list of NavEntry pages and a 1-based count
 * marking the current one, and an entry whose form offers branches holds one child NavState per
 * branch, chosen by its 1-based index. Pages are created lazily by advance as the user moves
 * forward, or all at once by initNavigation when AppSettings.showAllPages is set. loadSchema or
 * showSchema must run before any navigation, because they set navState.rootNode and open the first
 * page. The static handlers at the end wrap advanceUntilInput, retreatAll and onClose with error
 * reporting.
 */
package appmain;

import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.parser.XSOMParser;
import com.sun.xml.xsom.util.DomAnnotationParserFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.xml.sax.SAXException;

import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;
import eswebgrafic.Settings;

/**
 * Subclasses can override onEnd and onClose, which are empty here, and reach the protected fields
 * and getters below.
 */
public class WizardPanel extends ResizablePanel {

    /**
     * When true, goToStep re-enables back on page 1, where showPage would otherwise disable it.
     */
    protected boolean backAllowed = false;
    protected Dialog dialog = null;
    /**
     * Layout variant passed to every form; in web mode, 0 selects the taller button bar, the
     * button colors and the right-hand step list.
     */
    protected int mode = 0;
    /**
     * Label shown on next at the last step; the value Conferma also brings in the ok icon.
     */
    protected String nextLabel = "Avanti";

    private SizedButton nextButton = null;
    private SizedButton backButton = null;
    private SizedButton cancelButton = null;
    private ResizablePanel buttonPanel = null;
    protected ResizablePanel monitorPanel = null;
    /**
     * Set by canAdvance when the current page has no further step; the next call to advance then
     * runs onEnd instead of moving.
     */
    protected boolean completed = false;
    /**
     * Root of the navigation tree; its count is the 1-based position of the current top-level
     * page, and 0 before any page exists.
     */
    protected NavState navState = new NavState(this);
    /**
     * Set only by showSchema; once set, createPage passes true as the compute flag to form.load
     * while the wizard is still at its start.
     */
    private boolean initialized = false;
    protected String schemaPath = null;
    protected String schemaId = null;
    protected String schemaLabel = null;
    protected SchemaTreeModel schemaModel = null;
    /**
     * Context objects set by showSchema and handed unchanged to every form.load.
     */
    private Object contextObj = null;
    private Object contextObj2 = null;
    /**
     * Data list passed to each new form; loadSchema refills it, while showSchema takes the
     * caller's list.
     */
    protected Vector dataList = null;
    private ImageIcon forwardIcon = null;
    private ImageIcon okIcon = null;
    /**
     * Thirty step icons, images/step01.png to step30.png, loaded by the constructor.
     */
    protected ImageIcon[] stepIcons = new ImageIcon[30];

    protected JList stepList = null;
    protected StyledScrollPane listScroll = null;
    private ItemCellRenderer stepRenderer = null;
    private SelectionHandler selectionListener = null;
    /**
     * Number of top-level entries shown in the step list; refreshList raises it to the current
     * count, and failed validation or a changed branch choice cuts it back.
     */
    protected int highestStep = 0;
    protected ResizablePanel headerPanel = null;
    /**
     * topPanel and titleLabel are used by showPage in web mode only when non-null.
     */
    protected ResizablePanel topPanel = null;
    protected TaggedLabel titleLabel = null;

    /**
     * When set, showPage moves this panel onto each shown form in web mode.
     */
    protected ResizablePanel sidePanel = null;
    /**
     * Created on first use by showPage; it is 20 pixels wide.
     */
    private ResizablePanel spacerPanel = null;
    /**
     * Created once by createPage when scaling is above 100 percent, then shared by every form.
     */
    protected ScrollAdjuster eventHandler = null;

    /**
     * Builds the fixed frame: icons, button bar at the bottom, step list on one side, and button
     * listeners. The center stays empty until a schema is shown. Any failure is logged and shown
     * rather than thrown, which leaves a partly built panel.
     */
    public WizardPanel(int mode) {
        this.mode = mode;

        try {
            // Icon names use the 1-based index padded to two digits: for i = 0, "1" is formatted
            // to " 1" and the space becomes a zero, giving step01; i = 29 gives step30.
            for (int i = 0; i < this.stepIcons.length; ++i) {
                String s2 = new Integer(i + 1).toString();
                s2 = String.format("%2s", s2);
                s2 = s2.replace(' ', '0');
                s2 = "step" + s2;
                this.stepIcons[i] = AppSettings.loadIcon("images/" + s2 + ".png");
            }

            this.forwardIcon = AppSettings.loadIcon("images/forward.png");
            this.okIcon = AppSettings.loadIcon("images/dialog-ok-2.png");
            this.setLayout(new BorderLayout());
            this.add(this.getButtonPanel(), "South");
            // In web mode with mode 0 the step list sits on the right; in every other combination
            // it sits on the left.
            if (Settings.webMode && mode == 0) {
                this.add(this.getMonitorPanel(), "East");
            } else {
                this.add(this.getMonitorPanel(), "West");
            }

            WizardPanel wp = this;
            this.getBackButton().addActionListener(new WizardBackListener(wp));
            wp.getNextButton().addActionListener(new WizardNextListener(wp));
            wp.getCancelButton().addActionListener(new WizardCancelListener(wp));
            // Input map 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so the shortcuts fire while any
            // component in the window has focus. Key codes 73, 86 and 65 are I, V and A, and
            // modifier 8 is the Alt mask, matching the tooltips.
            if (AppSettings.wizardAltShortcuts) {
                wp.getBackButton().setToolTipText("ALT+I");
                wp.getBackButton().getInputMap(2).put(KeyStroke.getKeyStroke(73, 8), "strShortcutIndietro");
                wp.getBackButton().getActionMap().put("strShortcutIndietro", new WizardBackKeyAction(wp));
                wp.getNextButton().setToolTipText("ALT+V");
                wp.getNextButton().getInputMap(2).put(KeyStroke.getKeyStroke(86, 8), "strShortcutAvanti");
                wp.getNextButton().getActionMap().put("strShortcutAvanti", new WizardNextKeyAction(wp));
                wp.getCancelButton().setToolTipText("ALT+A");
                wp.getCancelButton().getInputMap(2).put(KeyStroke.getKeyStroke(65, 8), "strShortcutAnnulla");
                wp.getCancelButton().getActionMap().put("strShortcutAnnulla", new WizardCancelKeyAction(wp));
            }
        } catch (Throwable t) {
            AppSettings.logAndShowException(t);
        }
    }

    /**
     * Jumps straight to top-level page pos (0-based) by setting navState.count to pos + 1. A
     * forward jump requires the current page to pass validation, with combos reloaded and an error
     * message shown, and aborts otherwise. A backward jump validates without reloading and goes on
     * whatever the result. Staying on the same page skips validation.
     */
    protected final void goToStep(int pos) {
        boolean valid;

        if (this.navState.count < pos + 1) {
            valid = this.validatePage(this.currentPage(navState), true);
            if (!valid) {
                return;
            }
        } else if (this.navState.count > pos + 1) {
            valid = this.validatePage(this.currentPage(navState), false);
        }

        this.navState.count = pos + 1;
        FormPanel form = this.currentPage(navState);
        this.completed = false;
        this.getNextButton().setText("Avanti");
        IndexBuffers ibuffs = new IndexBuffers(this);
        ibuffs.flags[0] = false;
        ibuffs.firstIndexes[0] = 0;
        ibuffs.lastIndexes[0] = 0;
        // A fresh IndexBuffers is needed because findNextStep lets the forms write branch data
        // into it; canAdvance then switches next to nextLabel if the target page has no further
        // step.
        valid = this.canAdvance(this.findNextStep(this.navState, ibuffs));

        this.showPage(form, false);
        // showPage disables back at the start of the wizard; backAllowed overrides that on page 1.
        if (this.backAllowed && this.navState.count == 1) {
            this.getBackButton().setEnabled(true);
        }

    }

    /**
     * Creates the list with an empty DefaultListModel, which refreshList later casts and refills.
     * Only one step can be selected at a time, and orientation 0 is JList.VERTICAL.
     */
    private static JList createStepList(String name) {
        DefaultListModel model = new DefaultListModel();
        JList list = new JList(model);

        try {
            list.setName(name);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setLayoutOrientation(0);
            list.setVisibleRowCount(-1);
        } catch (Throwable t) {
            AppSettings.logAndShowException(t);
        }

        return list;
    }

    /**
     * Builds the bottom bar once and returns the same instance afterwards. With a null layout the
     * buttons keep the absolute bounds set in their getters. The bar is 55 pixels tall, or 95 in
     * web mode with mode 0. Cancel starts hidden.
     */
    protected final ResizablePanel getButtonPanel() {
        if (this.buttonPanel == null) {
            try {
                this.buttonPanel = new ResizablePanel();
                if (!Settings.webMode) {
                    this.buttonPanel.setBorder(BorderFactory.createRaisedBevelBorder());
                }

                this.buttonPanel.setName("pnButtons");
                int height = 55;
                if (Settings.webMode && this.mode == 0) {
                    height += 40;
                }

                this.buttonPanel.setPreferredSize(new Dimension(0, height));
                this.buttonPanel.setLayout(null);
                this.buttonPanel.add(this.getCancelButton(), this.getCancelButton().getName());
                this.buttonPanel.add(this.getBackButton(), this.getBackButton().getName());
                this.buttonPanel.add(this.getNextButton(), this.getNextButton().getName());
                this.getCancelButton().setVisible(false);
                // Scaling runs after the three buttons are added, so scaleContainer sees them as
                // children.
                if (!Settings.webMode && AppSettings.scalePercent > 100) {
                    this.buttonPanel.setPreferredSize(new Dimension(AppSettings.scaleValue(this.buttonPanel.getPreferredSize().width), AppSettings.scaleValue(this.buttonPanel.getPreferredSize().height)));
                    AppSettings.scaleContainer(this.buttonPanel, AppSettings.scalePercent);
                }
            } catch (Throwable t) {
                AppSettings.logAndShowException(t);
            }
        }

        return this.buttonPanel;
    }

    /**
     * Builds, once, the side panel that holds the step list in a scroll pane, plus a header in web
     * mode. The panel is 100 pixels wide, or 250 in web mode. Each rendered step is 20 pixels
     * narrower than the panel (80 or 230) and 65 or 85 pixels tall. The selection listener is
     * attached last, after the renderer and sizes are in place.
     */
    protected final ResizablePanel getMonitorPanel() {
        ListSelectionModel m;

        if (this.monitorPanel == null) {
            try {
                this.monitorPanel = new ResizablePanel();
                this.monitorPanel.setName("pnMonitor");
                int width = 100;
                if (Settings.webMode) {
                    width += 150;
                }

                this.monitorPanel.setPreferredSize(new Dimension(width, 0));
                this.monitorPanel.setLayout(new BorderLayout());
                if (Settings.webMode) {
                    this.headerPanel = Settings.createHeader(null);
                    this.monitorPanel.add(this.headerPanel, "North");
                }

                boolean boolDisableScroll = true;
                if (Settings.webMode) {
                    boolDisableScroll = false;
                }

                this.stepList = createStepList("");
                this.listScroll = new StyledScrollPane(this.stepList, boolDisableScroll);
                if (Settings.webMode && this.mode == 0) {
                    this.stepList.setBackground(Settings.panelColor);
                }

                this.monitorPanel.add(this.listScroll, "Center");
                this.stepRenderer = new ItemCellRenderer(this);
                int stepHeight = 65;
                if (Settings.webMode) {
                    stepHeight = 85;
                }

                this.stepRenderer.setPreferredSize(new Dimension(this.monitorPanel.getPreferredSize().width - 20, stepHeight));
                this.stepList.setCellRenderer(this.stepRenderer);
                // The renderer is not added to the panel, so scaleContainer does not reach it and
                // its preferred size is scaled separately below.
                if (!Settings.webMode && AppSettings.scalePercent > 100) {
                    this.monitorPanel.sizeCallback = new ViewportRepainter(this);
                    this.monitorPanel.waitForFirstSize();
                    this.monitorPanel.setPreferredSize(new Dimension(AppSettings.scaleValue(this.monitorPanel.getPreferredSize().width), AppSettings.scaleValue(this.monitorPanel.getPreferredSize().height)));
                    AppSettings.scaleContainer(this.monitorPanel, AppSettings.scalePercent);
                    this.stepRenderer.setPreferredSize(new Dimension(AppSettings.scaleValue(this.stepRenderer.getPreferredSize().width), AppSettings.scaleValue(this.stepRenderer.getPreferredSize().height)));
                }

                this.selectionListener = new SelectionHandler(this);
                m = this.stepList.getSelectionModel();
                m.addListSelectionListener(this.selectionListener);
            } catch (Throwable t) {
                AppSettings.logAndShowException(t);
            }
        }

        return this.monitorPanel;
    }

    /**
     * Next sits 10 pixels right of back and copies cancel's top and size. Because this getter
     * calls getBackButton, which calls getCancelButton, cancel is always created before back and
     * back before next. On the desktop, cancel is at x = 340 with width 110, back at 460 and next
     * at 580.
     */
    protected final SizedButton getNextButton() {
        if (this.nextButton == null) {
            this.nextButton = new SizedButton();

            try {
                this.nextButton.setName("btAvanti");
                this.nextButton.setText("Avanti");
                this.nextButton.setBounds(this.getBackButton().getX() + this.getBackButton().getWidth() + 10, this.getCancelButton().getY(), this.getCancelButton().getWidth(), this.getCancelButton().getHeight());
                if (Settings.webMode) {
                    this.nextButton.setFont(this.getCancelButton().getFont());
                    if (this.mode == 0) {
                        this.nextButton.setBackground(Settings.buttonBackground);
                        this.nextButton.setForeground(Settings.buttonForeground);
                    }
                } else {
                    this.nextButton.setIcon(this.forwardIcon);
                }

                // LEFT puts the text before the icon, so the forward arrow stays on the right;
                // canAdvance and retreat switch this together with the icon.
                this.nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
            } catch (Throwable t) {
                AppSettings.logAndShowException(t);
            }
        }

        return this.nextButton;
    }

    /**
     * Back sits 10 pixels right of cancel with the same size; in web mode with mode 0 that is 490
     * + 120 + 10 = 620.
     */
    protected final SizedButton getBackButton() {
        if (this.backButton == null) {
            this.backButton = new SizedButton();

            try {
                this.backButton.setName("btIndietro");
                this.backButton.setText("Indietro");
                this.backButton.setBounds(this.getCancelButton().getX() + this.getCancelButton().getWidth() + 10, this.getCancelButton().getY(), this.getCancelButton().getWidth(), this.getCancelButton().getHeight());
                if (Settings.webMode) {
                    this.backButton.setFont(this.getCancelButton().getFont());
                    if (this.mode == 0) {
                        this.backButton.setBackground(Settings.buttonBackground);
                        this.backButton.setForeground(Settings.buttonForeground);
                    }
                } else {
                    this.backButton.setIcon(AppSettings.loadIcon("images/back.png"));
                }
            } catch (Throwable t) {
                AppSettings.logAndShowException(t);
            }
        }

        return this.backButton;
    }

    /**
     * Cancel anchors the button row: the other two derive their positions from its bounds, so
     * changing these bounds moves all three. Web mode enlarges the font to 14 points and uses no
     * icon.
     */
    protected final SizedButton getCancelButton() {
        if (this.cancelButton == null) {
            this.cancelButton = new SizedButton();

            try {
                this.cancelButton.setName("btAnnulla");
                this.cancelButton.setText("Annulla");
                if (Settings.webMode) {
                    if (this.mode == 0) {
                        this.cancelButton.setBounds(490, 13, 120, 38);
                    } else {
                        this.cancelButton.setBounds(490, 13, 110, 32);
                    }

                    this.cancelButton.setFont(this.cancelButton.getFont().deriveFont(14.0F));
                } else {
                    this.cancelButton.setBounds(340, 13, 110, 32);
                    this.cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
                }
            } catch (Throwable t) {
                AppSettings.logAndShowException(t);
            }
        }

        return this.cancelButton;
    }

    /**
     * Rewinds a state to its first page and recursively empties the selected branch of each entry,
     * so re-entering that branch starts over. A state with null or no items is left untouched.
     * Only the branch selected by each entry's index is touched; other branches keep their counts.
     */
    public final void resetChildren(NavState parent) {
        if (parent.items != null && parent.items.size() != 0) {
            parent.count = 1;

            for (int i = 0; i < parent.items.size(); ++i) {
                NavEntry e;
                if ((e = ((NavEntry) parent.items.elementAt(i))).index > 0 && e.children != null) {
                    // The recursive call first sets the child's count to 1 and resets its own
                    // branches; the next line then sets the count to 0.
                    this.resetChildren(e.children[e.index - 1]);
                    e.children[e.index - 1].count = 0;
                }
            }

        }
    }

    /**
     * Tells whether the chain of current pages reaches the last page created so far. At each level
     * the current entry must be the last item, and the walk then descends into that entry's
     * selected branch until it reaches an entry without one. With 3 items and count 3, where entry
     * 3 has no branch, the result is true; with count 2 it is false at once. An empty level with
     * count 0 also counts as the end.
     */
    private boolean isAtEnd(NavState parent) {
        while (true) {
            if (parent.count < parent.items.size()) {
                return false;
            }

            if (parent.count <= 0) {
                return true;
            }

            NavEntry e;
            if ((e = (NavEntry) parent.items.elementAt(parent.count - 1)).index > 0 && e.children != null) {
                parent = e.children[e.index - 1];
                continue;
            }

            return true;
        }
    }

    /**
     * True when the wizard is at its very first position: count 0, or count 1 with no page opened
     * in that entry's selected branch. Any count above 1 gives false. Only one level of branches
     * is checked. createPage and showPage use it for the form.load flag and for the back button.
     */
    public static boolean canLeave(NavState parent) {
        if (parent.count > 1) {
            return false;
        }

        if (parent.count == 1) {
            NavEntry entry;

            if ((entry = (NavEntry) parent.items.elementAt(parent.count - 1)).index > 0 && entry.children != null) {
                return entry.children[entry.index - 1].count > 0 ? false : true;
            }

            return true;
        }

        return true;
    }

    /**
     * Follows each level's current entry down through its selected branch and returns the form
     * reached. A branch whose state has count 0 yields no page, so the branching entry's own form
     * is returned; a state with count 0 returns null.
     */
    public final FormPanel currentPage(NavState parent) {
        FormPanel form;

        if (parent.count > 0) {
            NavEntry e;
            if ((e = (NavEntry) parent.items.elementAt(parent.count - 1)).index > 0 && e.children != null && (form = this.currentPage(e.children[e.index - 1])) != null) {
                return form;
            }

            return e.form;
        }

        return null;
    }

    /**
     * Moves the current position one page in the given direction, changing counts along the path,
     * and returns the form now current, or null when there is nowhere to go. Forward first
     * descends into the current entry's selected branch, and steps to the next entry at this level
     * only when that branch is exhausted. Any direction other than FORWARD is handled as backward.
     */
    public final FormPanel findPage(int dir, NavState parent) {
        if (parent.items.size() <= 0) {
            return null;
        }

        FormPanel form;
        if (dir == Direction.FORWARD) {
            if (parent.count > parent.items.size()) {
                return null;
            }

            // A level not yet entered (count 0) is entered at its first item.
            if (parent.count == 0) {
                ++parent.count;
                if (parent.count <= parent.items.size()) {
                    NavEntry e;
                    return (e = (NavEntry) parent.items.elementAt(parent.count - 1)).form;
                }

                return null;
            }

            NavEntry e;
            if ((e = (NavEntry) parent.items.elementAt(parent.count - 1)).index > 0 && e.children != null) {
                if ((form = this.findPage(dir, e.children[e.index - 1])) != null) {
                    return form;
                }

                // The branch has no page left, so move to this level's next entry and return that
                // entry's own form.
                if (parent.count < parent.items.size()) {
                    ++parent.count;
                    NavEntry iter2;
                    return (iter2 = (NavEntry) parent.items.elementAt(parent.count - 1)).form;
                }

                return null;
            }

            if (parent.count < parent.items.size()) {
                ++parent.count;
                NavEntry iter2;
                return (iter2 = (NavEntry) parent.items.elementAt(parent.count - 1)).form;
            }

            return null;
        }

        // Backward with pages open in the selected branch: step back inside it. When that empties
        // the branch, the branching entry's form becomes current. For example, a branch at count 1
        // drops to 0, its currentPage gives null, and this entry's form is returned.
        if (parent.count > 0) {
            NavEntry e;
            if ((e = (NavEntry) parent.items.elementAt(parent.count - 1)).index > 0 && e.children != null) {
                NavState child;
                if ((child = e.children[e.index - 1]).count > 0) {
                    if ((form = this.findPage(dir, child)) != null) {
                        return form;
                    }

                    return e.form;
                }

                // Otherwise step to the previous entry. currentPage then descends into that
                // entry's selected branch, so going back lands on the last page reached inside it.
                // At count 1 this drops to 0 and returns null.
                --parent.count;
                return this.currentPage(parent);
            }

            --parent.count;
            return this.currentPage(parent);
        }

        return null;
    }

    /**
     * Same descent as currentPage, but returns the NavEntry so advance can read and change its
     * branch index and children.
     */
    public final NavEntry currentEntry(NavState parent) {
        NavEntry entry;

        if (parent.count > 0) {
            NavEntry e;
            if ((e = (NavEntry) parent.items.elementAt(parent.count - 1)).index > 0 && e.children != null && (entry = this.currentEntry(e.children[e.index - 1])) != null) {
                return entry;
            }

            return e;
        }

        return null;
    }

    /**
     * Finds the state in which new pages should be appended. It follows the selected branches down
     * and returns the deepest state on that path whose dirty flag is clear, checking from the
     * bottom up. It returns null when every state on the path is dirty. findNextStep sets dirty
     * once a state has no further step.
     */
    private NavState findLeaf(NavState pars) {
        if (pars.count > 0) {
            NavEntry last;
            if ((last = (NavEntry) pars.items.elementAt(pars.count - 1)).index > 0 && last.children != null) {
                NavState iter2;
                if ((iter2 = this.findLeaf(last.children[last.index - 1])) != null) {
                    return iter2;
                }

                if (!pars.dirty) {
                    return pars;
                }

                return null;
            }

            if (!pars.dirty) {
                return pars;
            }

            return null;
        }

        if (!pars.dirty) {
            return pars;
        }

        return null;
    }

    /**
     * Asks the forms for the schema node of the page that should follow the current one, without
     * moving. A state with count 0 has no page yet and answers its rootNode. Forms write into
     * ibuffs: advance uses firstIndexes[0] as the size of a children array, lastIndexes[0] as the
     * selected 1-based branch, and stops when flags[0] is set.
     */
    private SchemaTreeNode findNextStep(NavState parent, IndexBuffers ibuffs) {
        if (parent.count > 0) {
            NavEntry e;
            if ((e = (NavEntry) parent.items.elementAt(parent.count - 1)).index > 0 && e.children != null) {
                SchemaTreeNode node;
                if ((node = this.findNextStep(e.children[e.index - 1], ibuffs)) != null) {
                    return node;
                }

                SchemaTreeNode sibling;
                // The selected branch has no further step, so the branching form is asked through
                // findNode for what comes after it. Only a node deeper than this state's rootNode
                // belongs here; otherwise the state is marked dirty as finished.
                if ((sibling = e.form.findNode(ibuffs)) != null && parent.rootNode.getLevel() < sibling.getLevel()) {
                    return sibling;
                }

                parent.dirty = true;
                return null;
            }

            // Without a branch, the current form's next node is returned, except when no branch is
            // signalled (firstIndexes[0] == 0) and the node is missing or not deeper than
            // rootNode, for example a node at the same level; then the state is finished. When a
            // branch is signalled the node is returned as is, even if null, so advance can open
            // the branch.
            SchemaTreeNode node = e.form.getNodeAt(ibuffs);
            if (ibuffs != null && ibuffs.firstIndexes[0] == 0 && (node == null || parent.rootNode.getLevel() >= node.getLevel())) {
                parent.dirty = true;
                return null;
            }

            return node;
        }

        return parent.rootNode;
    }

    // Moves the entry at the given position to position 4, shifting the entries in between.
    private static void moveEntry(NavState pars, int from, int to) {
        // Positions are 0-based. From 8, the entries at 4 to 7 shift up to 5 to 8 and the old
        // entry at 8 lands at 4. From 3, the entry at 4 moves down to 3, so the two swap. A from
        // of 4 or a null state changes nothing.
        if (4 != from && pars != null) {
            int idx;
            if (from > 4) {
                NavEntry elem = (NavEntry) pars.items.get(from);

                for (idx = from; idx > 4; --idx) {
                    pars.items.set(idx, pars.items.get(idx - 1));
                }

                pars.items.set(4, elem);
            } else {
                NavEntry elem = (NavEntry) pars.items.get(from);

                for (idx = from; idx < 4; ++idx) {
                    pars.items.set(idx, pars.items.get(idx + 1));
                }

                pars.items.set(4, elem);
            }

            // Only the last entry of the list gets clearCurrent, and only when a move took place
            // and that entry has a form.
            NavEntry dest;
            if (pars.items.size() > 0 && (dest = (NavEntry) pars.items.get(pars.items.size() - 1)).form != null) {
                dest.form.clearCurrent();
            }

        }
    }

    /**
     * Builds every page up front when showAllPages is set. The root node's page is created in the
     * deepest non-dirty state. findNextStep is then asked repeatedly, each new page becoming
     * current so the next question goes to it, until it answers null. The page total becomes
     * highestStep so the whole list shows, and the state is rewound to page 1, with the dirty mark
     * from the last query cleared.
     */
    private void initNavigation() {
        AppSettings.setWaitCursor(true, this);
        IndexBuffers ibuffs = new IndexBuffers(this);
        ibuffs.flags[0] = false;
        ibuffs.firstIndexes[0] = 0;
        ibuffs.lastIndexes[0] = 0;

        SchemaTreeNode node = this.navState.rootNode;
        NavState ns = this.findLeaf(this.navState);
        this.createPage(node, ns);

        for (SchemaTreeNode next = this.findNextStep(ns, ibuffs); next != null; next = this.findNextStep(ns, ibuffs)) {
            this.createPage(next, ns);
        }

        this.highestStep = ns.count;
        ns.dirty = false;
        ns.count = 1;
        // In interactive mode the page order is adjusted before the first page is shown. The three
        // named root elements under the given namespace move position 8 to 4 (0-based), and
        // RichiestaPignoramento in a unep act swaps positions 3 and 4.
        if (AppSettings.interactiveMode) {
            if (this.mode == 0 && AppSettings.actNamespace.contains("/siecic/concorsuali/introduttivi/")) {
                if (AppSettings.actRootElement.equals("RicorsoLiquidazioneGiudizialeCCIPU") || AppSettings.actRootElement.equals("RicorsoLiquidazioneControllataCCIPU") || AppSettings.actRootElement.equals("RicorsoDichiarazioneInsolvenzaCCIPU")) {
                    moveEntry(ns, 8, 4);
                }
            }

            if (AppSettings.unepAct && this.mode == 0 && AppSettings.actRootElement.equals("RichiestaPignoramento")) {
                moveEntry(ns, 3, 4);
            }
        }

        // count is already 1 here, so goToStep(0) validates nothing and just shows the first page.
        this.goToStep(0);
        AppSettings.setWaitCursor(false, this);
    }

    /**
     * Creates the form for a schema node, appends it to the given state and makes it that state's
     * current page by setting count to the new size. The form is loaded with the shared dialog,
     * mode, dataList, context objects and schema model. The compute flag is true only after
     * showSchema has set initialized, and only while canLeave reports the start.
     */
    private FormPanel createPage(SchemaTreeNode node, NavState parent) {
        FormPanel form = new FormPanel(this.dialog, this.mode, this.dataList);
        NavEntry iter;
        (iter = new NavEntry(this)).form = form;
        parent.items.add(iter);
        parent.count = parent.items.size();
        boolean calcola = this.initialized;
        if (this.initialized && !canLeave(this.navState)) {
            calcola = false;
        }

        // Above 100 percent scaling, one ScrollAdjuster is shared by all forms, and next is
        // disabled at each page creation.
        if (AppSettings.scalePercent > 100) {
            if (this.eventHandler == null) {
                this.eventHandler = new ScrollAdjuster(this);
            }

            this.getNextButton().setEnabled(false);
        }

        Object context = this.contextObj;
        Object context2 = this.contextObj2;
        form.load(node, calcola, context, context2, this.schemaModel, this.eventHandler);
        return form;
    }

    /**
     * Puts the given form in the center and updates the buttons and step list around it. Only the
     * first FormPanel child found is removed, which holds as long as one form is shown at a time.
     * Marking the form confirmed makes refreshList list its entry as enabled.
     */
    protected final void showPage(FormPanel form, boolean reloadCombos) {
        for (int i = 0; i < this.getComponentCount(); ++i) {
            if (this.getComponent(i) instanceof FormPanel) {
                this.remove(this.getComponent(i));
                break;
            }
        }

        form.confirmed = true;
        if (this.completed) {
            form.requiredFlag = true;
        }

        // At the start, back is disabled, and it is hidden when that page is also the last
        // (completed). Anywhere else a visible back is enabled.
        if (canLeave(this.navState)) {
            if (this.completed) {
                this.getBackButton().setVisible(false);
            }

            if (this.getBackButton().isVisible()) {
                this.getBackButton().setEnabled(false);
            }
        } else if (this.getBackButton().isVisible()) {
            this.getBackButton().setEnabled(true);
        }

        if (reloadCombos) {
            form.refreshCombos();
        }

        form.refreshCheckStates();
        this.refreshList();
        this.add(form, "Center");
        // Swing's add takes a component away from its previous parent, so the shared side, spacer
        // and top panels move from the old form to the new one.
        if (Settings.webMode) {
            if (this.sidePanel != null) {
                form.add(this.sidePanel, "West");
            }

            if (this.mode > 0) {
                if (this.spacerPanel == null) {
                    this.spacerPanel = new ResizablePanel();
                    this.spacerPanel.setPreferredSize(new Dimension(20, 0));
                }

                form.add(this.spacerPanel, "West");
            } else if (this.topPanel != null) {
                // The title label follows the title of the form being shown.
                if (this.titleLabel != null) {
                    this.titleLabel.setText(form.title);
                }

                form.add(this.topPanel, "North");
            }
        }

        // The center component changed after layout, so the panel must be revalidated and
        // repainted.
        this.revalidate();
        this.repaint();
    }

    /**
     * Called by advance when no further page can be shown, including when a completed wizard is
     * advanced; empty here.
     */
    public void onEnd() {
    }

    /**
     * Returns true when nextStep shows that there is no further step: it is null, or it is not
     * deeper than the root state's rootNode. In that case the root state is marked dirty,
     * completed is set and next shows nextLabel. With Conferma, next also gets the ok icon
     * (desktop only) and puts its text on the right. Otherwise the forward arrow and left text are
     * restored and false is returned.
     */
    private boolean canAdvance(SchemaTreeNode nextStep) {
        if (nextStep == null || this.navState.rootNode.getLevel() >= nextStep.getLevel()) {
            this.navState.dirty = true;
            this.completed = true;
            this.getNextButton().setText(this.nextLabel);
            if (this.nextLabel.equals("Conferma")) {
                if (!Settings.webMode) {
                    this.getNextButton().setIcon(this.okIcon);
                }

                this.getNextButton().setHorizontalTextPosition(SwingConstants.RIGHT);
            }

            return true;
        } else {
            if (!Settings.webMode) {
                this.getNextButton().setIcon(this.forwardIcon);
            }

            this.getNextButton().setHorizontalTextPosition(SwingConstants.LEFT);
            return false;
        }
    }

    /**
     * Rebuilds the step list from the top-level entries up to highestStep, skipping entries whose
     * form is busy, and selects the current page. The listener is detached during the rebuild so
     * clearing and selecting do not reach SelectionHandler. It is reattached only when at least
     * one item is listed.
     */
    protected final void refreshList() {
        ListSelectionModel lsModel = this.stepList.getSelectionModel();
        lsModel.removeListSelectionListener(this.selectionListener);
        this.stepList.setCellRenderer(null);
        DefaultListModel model = (DefaultListModel) this.stepList.getModel();
        model.clear();
        int currCount = this.navState.count;
        if (this.highestStep < currCount) {
            this.highestStep = currCount;
        }

        if (currCount > 0) {
            --currCount;
        }

        // The current position (count - 1) becomes a list index by counting the listed entries
        // before it. With entries 0 to 4, entry 1 busy and count 4, entries 0, 2 and 3 are listed
        // and list index 2 is selected, while that ListItem.index keeps the entry position 3.
        int count = 0;

        for (int cnt = 0; cnt < this.highestStep; ++cnt) {
            NavEntry elem;
            if (!(elem = (NavEntry) this.navState.items.elementAt(cnt)).form.busy) {
                if (cnt == currCount) {
                    currCount = count;
                }

                ListItem item;
                (item = new ListItem(this)).index = cnt;
                item.text = elem.form.description;
                item.enabled = elem.form.confirmed;
                model.addElement(item);
                ++count;
            }
        }

        if (model.getSize() > 0) {
            // When the current entry is busy it is never remapped, so an index past the end is
            // clamped to the last item.
            if (currCount >= model.getSize()) {
                currCount = model.getSize() - 1;
            }

            this.stepList.setSelectedIndex(currCount);
            this.stepList.setCellRenderer(this.stepRenderer);
            Rectangle r;
            if ((r = this.stepList.getCellBounds(currCount, currCount)) != null) {
                this.stepList.scrollRectToVisible(r);
            }

            this.stepList.invalidate();
            lsModel.addListSelectionListener(this.selectionListener);
        }

    }

    /**
     * Refreshes and validates a form; a null form always passes. On failure the pages after the
     * current one lose their place in the list. With showAllPages they stay listed but
     * unconfirmed; otherwise highestStep is cut back to the current count so they disappear. The
     * message is shown only when reloadCombos is true, as on forward moves.
     */
    private boolean validatePage(FormPanel form, boolean reloadCombos) {
        if (form != null) {
            FormPanel.refresh(form);
            String[] msgp = new String[1];
            if (!form.validate(msgp, reloadCombos)) {
                if (AppSettings.showAllPages) {
                    // count is 1-based, so used as a 0-based index it starts just after the
                    // current page.
                    for (int idx = this.navState.count; idx < this.navState.items.size(); ++idx) {
                        NavEntry page;
                        if (!(page = (NavEntry) this.navState.items.elementAt(idx)).form.busy) {
                            page.form.confirmed = false;
                        }
                    }
                } else {
                    this.highestStep = this.navState.count;
                }

                this.refreshList();
                if (reloadCombos && msgp[0] != null && msgp[0].length() > 0) {
                    AppSettings.showMessage(form, msgp[0], JOptionPane.ERROR_MESSAGE);
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Moves forward repeatedly while the page reached is flagged busy. It stops on the first page
     * that is not busy, or when advance returns null after failed validation, a stop flag or the
     * end.
     */
    public void advanceUntilInput() {
        FormPanel form;
        for (form = this.advance(); form != null && form.busy; form = this.advance()) {
        }

    }

    /**
     * Moves one page forward and returns the page shown, or null when it stays put or ends the
     * wizard. After validation it either walks into pages already created, honouring a changed
     * branch choice, or, at the end of the created path, asks findNextStep for the next node and
     * creates that page. The forms fill the fresh IndexBuffers during each query, and its fields
     * are read right after.
     */
    protected FormPanel advance() {
        IndexBuffers ibuffs = new IndexBuffers(this);
        ibuffs.flags[0] = false;
        ibuffs.firstIndexes[0] = 0;
        ibuffs.lastIndexes[0] = 0;
        FormPanel curr = this.currentPage(navState);
        if (!this.validatePage(curr, true)) {
            return null;
        } else {
            FormPanel page;
            NavEntry e;
            SchemaTreeNode node;
            // Pages already lie ahead: ask the current form which branch it selects now.
            if (curr != null && !this.isAtEnd(navState)) {
                node = curr.getNodeAt(ibuffs);
                if (ibuffs.flags[0]) {
                    return null;
                }

                // If the form signals branches and its choice differs from the stored one, the
                // list is cut at the current page and the new choice is stored. For example, a
                // form reporting 3 branches with choice 2 gets a children array of 3; if branch 2
                // has no state yet, one is rooted at the node and its first page is shown at once.
                // Choice 0 with no node ends the wizard.
                if (ibuffs.firstIndexes[0] > 0 && (e = this.currentEntry(navState)).index != ibuffs.lastIndexes[0]) {
                    this.highestStep = this.navState.count;
                    e.index = ibuffs.lastIndexes[0];
                    if (e.index > 0) {
                        if (e.children == null) {
                            e.children = new NavState[ibuffs.firstIndexes[0]];
                        }

                        if (e.children[e.index - 1] == null) {
                            e.children[e.index - 1] = new NavState(this);
                            e.children[e.index - 1].rootNode = node;
                            page = this.createPage(node, e.children[e.index - 1]);
                            this.canAdvance(this.findNextStep(this.navState, ibuffs));
                            this.showPage(page, false);
                            return page;
                        }
                    } else if (node == null) {
                        this.onEnd();
                        return null;
                    }
                }

                // Otherwise step through the existing pages; a branch visited before is entered
                // here by findPage. If that lands on the last created page the next button is
                // recomputed, but a pending branch (firstIndexes[0] > 0) keeps it at Avanti.
                page = this.findPage(Direction.FORWARD, this.navState);
                if (this.isAtEnd(this.navState)) {
                    SchemaTreeNode ret = this.findNextStep(this.navState, ibuffs);
                    this.canAdvance(ret);
                    if (ibuffs.firstIndexes[0] > 0 && this.completed) {
                        this.completed = false;
                        this.getNextButton().setText("Avanti");
                    }
                }

                this.showPage(page, true);
                return page;
            } else {
                // At the end of the created path, or before any page exists; a completed wizard
                // ends here through onEnd.
                node = null;
                if (this.completed) {
                    this.onEnd();
                    return null;
                } else {
                    // ns is where a new page will be appended, normally the deepest state not yet
                    // finished.
                    NavState ns;
                    ns = this.findLeaf(this.navState);
                    if (curr != null) {
                        node = this.findNextStep(this.navState, ibuffs);
                        if (ibuffs.flags[0]) {
                            return null;
                        }

                        // A branch is signalled at the end: a branch already created is re-entered
                        // with findPage; otherwise a new child state rooted at the node becomes
                        // the target for the new page.
                        if (ibuffs.firstIndexes[0] > 0) {
                            if ((e = this.currentEntry(navState)).children == null) {
                                e.children = new NavState[ibuffs.firstIndexes[0]];
                            }

                            e.index = ibuffs.lastIndexes[0];
                            if (e.index > 0) {
                                if (e.children[e.index - 1] != null) {
                                    page = this.findPage(Direction.FORWARD, this.navState);
                                    if (this.isAtEnd(this.navState)) {
                                        this.canAdvance(this.findNextStep(this.navState, ibuffs));
                                    }

                                    this.showPage(page, true);
                                    return page;
                                }

                                e.children[e.index - 1] = new NavState(this);
                                e.children[e.index - 1].rootNode = node;
                                ns = e.children[e.index - 1];
                            }
                        }
                    } else {
                        // With no current page this is the first call, so the wizard starts at the
                        // root node.
                        node = this.navState.rootNode;
                    }

                    // Append the page; if nothing can be appended, the wizard is finished.
                    if (node != null && ns != null) {
                        page = this.createPage(node, ns);
                        this.canAdvance(this.findNextStep(this.navState, ibuffs));
                        if (ibuffs.firstIndexes[0] > 0 && this.completed) {
                            this.completed = false;
                            this.getNextButton().setText("Avanti");
                        }

                        this.showPage(page, false);
                        return page;
                    } else {
                        this.onEnd();
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Moves back repeatedly while the page reached is busy, mirroring advanceUntilInput; it stops
     * on the first page that is not busy or on null.
     */
    public void retreatAll() {
        for (FormPanel sPage = this.retreat(); sPage != null && sPage.busy; sPage = this.retreat()) {
        }

    }

    /**
     * Moves one page back. The current page is validated without reloading combos and the result
     * is ignored, so going back is never blocked, though a failure still trims or unconfirms later
     * steps in the list. Leaving a page also clears completed and restores the forward look of
     * next.
     */
    protected FormPanel retreat() {
        FormPanel curr = this.currentPage(this.navState);
        this.validatePage(curr, false);
        FormPanel page = this.findPage(Direction.BACKWARD, this.navState);
        this.completed = false;
        this.getNextButton().setText("Avanti");
        if (!Settings.webMode) {
            this.getNextButton().setIcon(this.forwardIcon);
        }

        this.getNextButton().setHorizontalTextPosition(SwingConstants.LEFT);
        this.showPage(page, false);
        return page;
    }

    /**
     * Called by cancelButtonPressed; empty here.
     */
    public void onClose() {
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the compiler asks for no throws
        // clause. The erased cast does nothing at run time, so the original throwable propagates.
        // The RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Feeds one schema to the parser, from a bundled resource when the path starts with
     * AppSettings.resourcePrefix, and from a file otherwise. For a resource the prefix is
     * stripped, a missing stream becomes an IOException, and the stream is closed in finally even
     * when parsing fails. Every throwable is rethrown unchanged, so a SAXException reaches
     * buildSchemaModel's catch.
     */
    public static void parseSchema(XSOMParser parser, String schemaPath) {
        try {
            if (schemaPath.startsWith(AppSettings.resourcePrefix)) {
                String resource = schemaPath.substring(AppSettings.resourcePrefix.length());
                InputStream fs = AppSettings.openResourceStream(resource);
                if (fs == null) {
                    throw new IOException("Impossibile leggere dalle risorse " + resource);
                }

                try {
                    parser.parse(fs);
                } finally {
                    fs.close();
                }
            } else {
                File schemaFile = new File(schemaPath);
                parser.parse(schemaFile);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Parses a schema with XSOM, sending parse errors through ConsoleErrorHandler to standard
     * output and keeping annotations as DOM through DomAnnotationParserFactory. SchemaReader then
     * checks constraints for the namespace and builds the tree model. It returns null when the
     * parser yields no schema set, or on a SAXException, which is also logged and shown; other
     * throwables propagate.
     */
    public static SchemaTreeModel buildSchemaModel(String schemas, String schemaName, String namespace) {
        XSOMParser parser = new XSOMParser();
        parser.setErrorHandler(new ConsoleErrorHandler(System.out));
        parser.setAnnotationParser(new DomAnnotationParserFactory());

        try {
            parseSchema(parser, schemas);
            XSSchemaSet schemaSet;
            SchemaReader sReader;
            if ((schemaSet = parser.getResult()) == null) {
                System.out.println("calcolaSchemaModel: null XSSchemaSet");
                return null;
            }

            (sReader = new SchemaReader(schemas, schemaName, schemaSet)).validateConstraints(namespace);
            return sReader.getModel();
        } catch (SAXException ex) {
            AppSettings.logAndShowException(ex);
            return null;
        }
    }

    /**
     * Loads the main schema and starts the wizard on it. It parses the model, publishes
     * schema-derived values into AppSettings, sets the navigation root, refills dataList, loads
     * saved or default data into the model and opens the first pages. Any failure is rethrown
     * unchanged through sneakyThrow.
     */
    public final void loadSchema(String schemas, String schemaId, String namespace) {
        try {
            this.schemaPath = schemas;
            this.schemaId = schemaId;
            this.schemaLabel = namespace;
            // These settings are cleared before parsing, so a failed parse or a non-interactive
            // run leaves them empty.
            AppSettings.tipiAnagraficheNamespace = "";
            AppSettings.tipiAttiNamespace = "";
            AppSettings.attachmentsNamespace = "";
            AppSettings.tipiAllegatiSystemId = "";
            this.schemaModel = buildSchemaModel(schemas, schemaId, namespace);
            if (this.schemaModel == null) {
                throw new Exception(schemas + ": errore di parsing schemi");
            }

            if (AppSettings.interactiveMode) {
                // The model's description, title, label and schemaLocation texts are copied into
                // the four settings in that order.
                AppSettings.tipiAnagraficheNamespace = this.schemaModel.descriptionText;
                AppSettings.tipiAttiNamespace = this.schemaModel.titleText;
                AppSettings.tipiAttiSystemId = this.schemaModel.labelText;
                AppSettings.attachmentsNamespace = this.schemaModel.schemaLocation;
                if ((AppSettings.tipiAttiNamespace == null || AppSettings.tipiAttiNamespace.length() <= 0) && AppSettings.debug) {
                    AppSettings.showMessageDefault("Namespace tipi-atti non utilizzato da questo rootElement", JOptionPane.WARNING_MESSAGE);
                    AppSettings.showMessageDefault("Namespace tipi-atti non specificato", JOptionPane.WARNING_MESSAGE);
                }

                // compareTo compares strings, so version names are ordered lexicographically. For
                // later versions, the fixed tipi-atti namespace, or a missing attachments
                // namespace, turns newIndexFormat off, the latter with a warning. Otherwise
                // versionText must be present and is resolved into the attachments system ID. This
                // method only ever clears newIndexFormat.
                if (AppSettings.schemaVersion.compareTo("Schema20131120") > 0) {
                    if ("http://schemi.processotelematico.giustizia.it/tipi/atti".equals(AppSettings.tipiAttiNamespace)) {
                        AppSettings.newIndexFormat = false;
                    } else if (AppSettings.attachmentsNamespace != null && AppSettings.attachmentsNamespace.length() > 0) {
                        if (this.schemaModel.versionText == null || this.schemaModel.versionText.length() <= 0) {
                            throw new Exception("SystemID per tipi-allegati non specificato");
                        }

                        AppSettings.tipiAllegatiSystemId = XmlUtils.resolveSystemId(this.schemaModel.versionText);
                    } else {
                        AppSettings.newIndexFormat = false;
                        AppSettings.showMessageDefault("ATTENZIONE:\r\nnamespace tipi-allegati non specificato,\r\nquindi sara\' utilizzato il vecchio formato per indice busta", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }

            // The first page is rooted at the node getNextNode returns from the model root, not at
            // the root itself.
            this.navState.rootNode = (SchemaTreeNode) this.schemaModel.getRoot();
            if (this.navState.rootNode != null) {
                this.navState.rootNode = (SchemaTreeNode) this.navState.rootNode.getNextNode();
            }

            // An existing dataList is reused: it is cleared and refilled with copy() of each
            // AppSettings attachment.
            if (this.dataList == null) {
                this.dataList = new Vector();
            }

            this.dataList.clear();

            for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                this.dataList.add(((ActData) AppSettings.attachments.elementAt(i)).copy());
            }

            String parameters;
            // DatiAtto.xml in the current envelope directory takes priority. Otherwise readPratica
            // is tried, and only if it returns false with an act code set is
            // parameters/<actCode>.xml read, and loaded when its text is non-empty.
            if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "DatiAtto.xml")) {
                SchemaReader.loadSchemaFile(this.schemaModel, AppSettings.currentEnvelopeDir + "DatiAtto.xml", false, true, this.dataList);
                MainMenuPanel.readPratica(this.schemaModel);
            } else if (!MainMenuPanel.readPratica(this.schemaModel) && AppSettings.actCode.length() > 0 && (parameters = AppSettings.readResourceText("parameters/" + AppSettings.actCode + ".xml")).length() > 0) {
                SchemaReader.loadSchemaString(this.schemaModel, parameters, false, true, this.dataList);
            }

            // highestStep restarts at 0 so the step list grows from the first page.
            this.highestStep = 0;
            if (AppSettings.showAllPages) {
                this.initNavigation();
            } else {
                this.advanceUntilInput();
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Starts the wizard on a subtree: the subtree is wrapped as its own model and linked to the
     * given model through parentModel. Unlike loadSchema, the wrapper's root itself is the first
     * page's node. The caller's data list is used directly, and initialized is set so forms
     * created at the start get the compute flag.
     */
    public final void showSchema(SchemaTreeNode root, boolean reloadCombos, SchemaTreeModel model, Object owner, Object parent, Vector dl) {
        this.schemaModel = SchemaReader.wrapTree(root);
        this.schemaModel.parentModel = model;
        this.navState.rootNode = (SchemaTreeNode) this.schemaModel.getRoot();
        this.initialized = true;
        this.contextObj = owner;
        this.contextObj2 = parent;
        this.dataList = dl;
        this.highestStep = 0;
        if (AppSettings.showAllPages) {
            this.initNavigation();
        } else {
            this.advanceUntilInput();
        }

        // When cancel has been made visible and back is hidden, as on a single page that is also
        // the last, cancel moves into back's place.
        if (this.getCancelButton().isVisible() && !this.getBackButton().isVisible()) {
            this.getCancelButton().setLocation(this.getBackButton().getX(), this.getBackButton().getY());
        }

    }

    public final SchemaTreeModel getSchemaModel() {
        return this.schemaModel;
    }

    /**
     * Static entry points for the three buttons; each catches every throwable and reports it
     * through logAndShowException, so no exception leaves the handler.
     */
    static void backButtonPressed(WizardPanel wizard, ActionEvent event) {
        try {
            wizard.retreatAll();
        } catch (Throwable t) {
            AppSettings.logAndShowException(t);
        }
    }

    /**
     * Next runs advanceUntilInput, so busy pages are passed over.
     */
    static void nextButtonPressed(WizardPanel wizard, ActionEvent event) {
        try {
            wizard.advanceUntilInput();
        } catch (Throwable t) {
            AppSettings.logAndShowException(t);
        }
    }

    /**
     * Cancel hands over to the onClose hook.
     */
    static void cancelButtonPressed(WizardPanel wizard, ActionEvent event) {
        try {
            wizard.onClose();
        } catch (Throwable t) {
            AppSettings.logAndShowException(t);
        }
    }
}
