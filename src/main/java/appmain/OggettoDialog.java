package appmain;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;

/**
 * Ricerca del codice oggetto: albero ruolo - materia - oggetto
 */
final class OggettoDialog extends BaseDialog {

	private JTree tree = null;

	/** codice dell'oggetto scelto */
	String selectedCode = null;

	/**
	 * @param ruolo ruolo (o materia) a cui limitare l'albero (vuoto: tutti)
	 * @param oggetto codice dell'oggetto da selezionare all'apertura
	 * @param ruoloAperto ruolo da espandere all'apertura
	 * @param materia materia a cui limitare l'albero (vuoto: tutte)
	 */
	OggettoDialog(String ruolo, String oggetto, String ruoloAperto, String materia) {
		super();
		setName("esOggettoDialog");
		setTitle("Ricerca oggetto");
		setSize(new Dimension(700, 500));
		setResizable(false);
		getContentPane().setLayout(null);

		if (AppSettings.codeLabelList.isEmpty()) {
			// ruoli dell'albero: prefisso dei codici oggetto (colonna RUOLO di materie.tbl) e descrizione
			for (String r : new String[]{"0", "2", "3", "4", "5", "6", "MIN"}) {
				AppSettings.codeLabelList.add(new String[]{AppSettings.getOggettoPrefix(r), AppSettings.getRuoloLabel(r)});
			}
		}
		tree = new JTree(new StructureTreeModel(AppSettings.getOggettoPrefix(ruolo), materia));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && selectedObject() != null) {
					confirm();
				}
			}
		});
		StyledScrollPane scroll = new StyledScrollPane(tree, true);
		scroll.setBounds(10, 10, 675, 405);
		getContentPane().add(scroll);

		SizedButton okButton = new SizedButton();
		okButton.setName("btConferma");
		okButton.setText("Conferma");
		okButton.setBounds(440, 425, 110, 28);
		okButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
		okButton.addActionListener(e -> confirm());
		getContentPane().add(okButton);

		SizedButton cancelButton = new SizedButton();
		cancelButton.setName("btAnnulla");
		cancelButton.setText("Annulla");
		cancelButton.setBounds(575, 425, 110, 28);
		cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
		cancelButton.addActionListener(e -> cancel());
		getContentPane().add(cancelButton);
		getRootPane().setDefaultButton(okButton);

		select(oggetto, AppSettings.getOggettoPrefix(ruoloAperto));
	}

	/**
	 * seleziona l'oggetto indicato, oppure espande il ruolo indicato
	 */
	private void select(String oggetto, String ruoloAperto) {
		RoleTree root = (RoleTree) tree.getModel().getRoot();
		if (root == null) {
			return;
		}
		for (StructureNode node : root.getNodes()) {
			if (node.getType() == StructureNodeKind.OBJECT && oggetto != null && node.getName().equals(oggetto)) {
				TreePath path = new TreePath(node.getPathFromRoot());
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
				return;
			}
		}
		for (StructureNode node : root.getNodes()) {
			if (node.getType() == StructureNodeKind.ROLE && ruoloAperto != null && node.getName().equals(ruoloAperto)) {
				tree.expandPath(new TreePath(node.getPathFromRoot()));
				return;
			}
		}
	}

	private StructureNode selectedObject() {
		Object last = tree.getLastSelectedPathComponent();
		if (last instanceof StructureNode && ((StructureNode) last).getType() == StructureNodeKind.OBJECT) {
			return (StructureNode) last;
		}
		return null;
	}

	private void confirm() {
		StructureNode node = selectedObject();
		if (node == null) {
			AppSettings.showMessageDefault("Selezionare un oggetto", JOptionPane.ERROR_MESSAGE);
			return;
		}
		selectedCode = node.getName();
		result = true;
		setVisible(false);
	}
}
