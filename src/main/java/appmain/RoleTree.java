/*
 * Builds a three-level tree of roles, matters and objects from resource tables and exposes it both
 * as this root's children and as a flat list. The constructor stores the two filters. loadTables
 * then picks the table files, loads them into column lists and calls buildRoleNode for each role
 * in AppSettings.codeLabelList. buildRoleNode scans the matter rows of that role and asks
 * buildObjectNodes for objects whose codes begin with role plus matter. It keeps only matters with
 * at least one object and roles with at least one matter. Failures while loading are passed to
 * AppSettings.logAndShowException, not thrown.
 */
package appmain;

import java.util.ArrayList;

public final class RoleTree extends StructureNode {
	/**
	 * Tables are stored by column: roleRows entries 0, 1 and 2 hold role code, matter and matter
	 * description, and objectRows entries 0 and 1 hold object code and description. All columns
	 * are read with the same row index.
	 */
	private ArrayList<ArrayList<String>> roleRows = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> objectRows = new ArrayList<ArrayList<String>>();
	private String roleFilter = "";
	private String subjectFilter = "";
	/**
	 * Flat list in tree order: each role node is followed by its matter nodes, and each matter
	 * node by its objects.
	 */
	private ArrayList<StructureNode> nodes = new ArrayList<StructureNode>();
	
	public RoleTree(String roleFilter, String subjectFilter) {
		super("","",StructureNodeKind.ROOT,null);
		
		this.roleFilter = roleFilter;
		this.subjectFilter = subjectFilter;
		try {
			loadTables();
		} catch (Throwable e) {
			AppSettings.logAndShowException(e);
		}
		
	}
	
	public final ArrayList<StructureNode> getNodes() {
		return this.nodes;
	}

	private StructureNode buildRoleNode(String code, String name) {
		String role = "";
		String matter = "";
		String desMatter = "";
		boolean matterOk = false;
		ArrayList<StructureNode> subj = new ArrayList<StructureNode>();
		StructureNode rv = null; 
		StructureNode[] subjArray = null;
		//testing roles
		for(int i = 0; i < this.roleRows.get(0).size(); i++){
			if((role = this.roleRows.get(0).get(i)).equals(code)){
				matter = this.roleRows.get(1).get(i);
				desMatter = this.roleRows.get(2).get(i);
				matterOk = true;
				// A non-empty subjectFilter keeps only rows whose matter equals it exactly.
				if (this.subjectFilter != null && this.subjectFilter.length() > 0){
					//testing matters
					if (matter.equals(this.subjectFilter))
						matterOk = true;
					else
						matterOk = false;
				}
				
				if (matterOk){
					// Object codes are matched by prefix on the joined string. Role R1 with matter
					// M2 takes the objects whose code starts with R1M2, and a matter with no
					// objects is dropped.
					StructureNode[] childs = buildObjectNodes(role+matter);
					if (childs.length > 0){
						StructureNode subnode = new StructureNode(matter,desMatter,StructureNodeKind.MATTER,childs);
						subj.add(subnode);
						for (int k = 0; k < childs.length; k++){
							childs[k].setParent(subnode);
						}	
					}
				}
			}
		}
		// A role with no surviving matter returns null and adds nothing to nodes.
		if (subj != null && subj.size() > 0){ //at least one subject matches the filter
			
			subjArray = new StructureNode[subj.size()];
			for (int h = 0; h < subj.size(); h++){
				subjArray[h] = subj.get(h);
			}
			rv = new StructureNode(code, name, StructureNodeKind.ROLE, subjArray);	
			this.nodes.add(rv);
			rv.setParent(this);
			//here we add subject nodes and objects nodes
			if (subjArray != null){
				for (int j = 0; j < subjArray.length; j++){
					this.nodes.add(subjArray[j]);
					subjArray[j].setParent(rv);
					for (int jl = 0; jl < subjArray[j].getChildCount(); jl++){
						this.nodes.add(subjArray[j].getChild(jl));	
					}
				}		
			}
			
		}
		return rv;
	}
	
	private void loadTables(){
		String subjFile = "materie.tbl";
		String objFile = "oggetti.tbl";
		// Later checks override earlier ones, so with several flags set isPmMode wins, then
		// unepAct, then sigpAct.
		if (AppSettings.sigpAct){
			subjFile = "materie_SIGP.tbl";
			objFile = "oggetti_SIGP.tbl";
		}
		if (AppSettings.unepAct){
			subjFile = "materie_UNEP.tbl";
			objFile = "oggetti_UNEP.tbl";
		}
		if (AppSettings.isPmMode){
			subjFile = "materie_SGNZMIN.tbl";
			objFile = "oggetti_SGNZMIN.tbl";
		}		
		AppSettings.loadResourceTable(subjFile,new String[]{"RUOLO", "MATERIA", "DESCRIZIONE"},roleRows);
		AppSettings.loadResourceTable(objFile,new String[]{"CODOGGETTO","DESCOGGETTO"},objectRows);
		// The flat list and children are reset before rebuilding, so the tree reflects only this
		// load.
		this.nodes.clear();
		this.children = null;
		//if filter is selected we limit to this one role
		if (this.roleFilter != null && this.roleFilter.length() > 0){
			for (int i = 0; i < AppSettings.codeLabelList.size(); i++){
				String[] role = AppSettings.codeLabelList.get(i); //[0] val, [1] descr
				if (role[0].equals(this.roleFilter)){
					StructureNode node = buildRoleNode(role[0], role[1]);
					if (node != null){
						this.children = new StructureNode[1];
						this.children[0] = node;
					}
					break;
				}
			}
		}
		if (this.children == null){
			ArrayList<StructureNode> var = new ArrayList<StructureNode>();
			for (int i = 0; i < AppSettings.codeLabelList.size(); i++){
				String[] role = AppSettings.codeLabelList.get(i); //[0] val, [1] descr
				StructureNode node = buildRoleNode(role[0], role[1]);
				if (node != null){
					var.add(node);
				}
			}
			// If no role produces a node, children stays null.
			if (var.size() > 0){
				this.children = new StructureNode[var.size()];
				for (int i = 0; i < var.size(); i++){
					this.children[i] = var.get(i);
				}
			}
		}
	}
	
	/**
	 * Returns an empty array, not null, when no object code starts with subj; buildRoleNode
	 * depends on its length.
	 */
	private StructureNode[] buildObjectNodes(String subj){
		String object = "";
		String desc = "";
		ArrayList<StructureNode> objs = new ArrayList<StructureNode>();
		for (int i = 0; i < this.objectRows.get(0).size(); i++){
			object = this.objectRows.get(0).get(i);
			if (object.startsWith(subj)){
				desc = this.objectRows.get(1).get(i); //[0] val, [1] descr
				StructureNode node = new StructureNode(object,desc, StructureNodeKind.OBJECT,null);
				objs.add(node);
			}
		}
		StructureNode[] rv = new StructureNode[objs.size()];
		for(int i = 0; i < objs.size(); i++){
			rv[i] = objs.get(i);
		}
		return rv;
	}
	
	public final String toString() {
		return "RUOLI";
	}	
		
}
