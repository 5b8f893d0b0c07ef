/*
 * Combo box that shows labels but reads and writes codes through a parallel vector. It has a lock
 * that blocks enabling, and optional linked components follow its enabled state.
 */
package app.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class CodedComboBox extends JComboBox<Object> {

	private boolean locked;

	public boolean changed = false;

	public Object linked = null;
	public Object linkedLabel = null;
	public Object linkedPanel = null;	

	/**
	 * Parallel vectors: model index i shows labels[i] and stands for codes[i].
	 */
	public Vector codes = null;
	public Vector labels = null;

	public CodedComboBox() { 
		super();
		locked = false;
		eswebgrafic.Settings.applyColoredStyle(this, Color.WHITE);
	}

	@SuppressWarnings("unchecked")
	public CodedComboBox(@SuppressWarnings("rawtypes") Vector comboModel) {
		super(comboModel);
		locked = false;
		eswebgrafic.Settings.applyColoredStyle(this, Color.WHITE);
	}

	@SuppressWarnings("unchecked")
	public final void replaceItems(Vector codes, Vector labels) {
		// The first action listener is detached while the model is swapped and the selection
		// cleared, so neither change fires it; any other listeners still fire.
		ActionListener actionListener = null;
		if( getActionListeners().length > 0 ) {
			actionListener = getActionListeners()[0];
			removeActionListener(actionListener);
		}

		setModel(new DefaultComboBoxModel(labels));
		this.codes = codes;
		this.labels = labels;

		setSelectedIndex(-1);
		if( actionListener != null ) {
			addActionListener(actionListener);
		}
	}

	/**
	 * Without codes, the selected item itself is the code; with codes, no selection or an
	 * out-of-range index gives null.
	 */
	public final String getCode() {
		String code = null;
		if( codes != null ) {
			int index = getSelectedIndex();
			if( (index >= 0) && (index < codes.size()) ) {
				code = (String) codes.elementAt(getSelectedIndex());
			}
		}
		else {
			code = (String) this.getSelectedItem();
		}
		return code;
	}

	/**
	 * An unknown code clears the selection; without code tables, the code itself is selected as an
	 * item.
	 */
	public final void setCode(String code) {
		if( (code != null) && (codes != null) && (labels != null) ) {
			for( int i = 0; i < codes.size(); i++ ) {
				if( ((String) codes.elementAt(i)).equals(code) ) {
					setSelectedItem((String) labels.elementAt(i));
					return;
				}
			}
			setSelectedItem(null);
		}
		else {
			setSelectedItem(code);
		}
	}

	public final void setEnabled(boolean enabled)  {
		// While locked, only disable requests pass.
		if( !enabled || !locked ) {
			super.setEnabled(enabled);
			if( linked != null ) {
    			((Component) this.linked).setEnabled(enabled);
			}			
			if( linkedPanel != null ) {
				((Component) linkedPanel).setEnabled(enabled);
			}
		}
	}

	/**
	 * Locking disables linkedPanel but not linked; unlocking runs setEnabled(true), which enables
	 * both.
	 */
	public final void lock(boolean lock) {
		this.locked = lock;
		if( this.locked ) {
			super.setEnabled(false);
			if( linkedPanel != null ) {
				((Component) linkedPanel).setEnabled(false);
			}
		}
		else {
			setEnabled(true);
		}		
	}

}
