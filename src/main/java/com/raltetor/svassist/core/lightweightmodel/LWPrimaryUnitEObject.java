package com.raltetor.svassist.core.lightweightmodel;

import java.net.URI;
import java.util.List;

/**
 * A light-weight model object of a VHDL primary unit, with the statements
 * that instantiate it when it is dropped on an editor.
 */
public class LWPrimaryUnitEObject extends LWEObject {
	private final List<String> dndStmts;

	public LWPrimaryUnitEObject(URI uri, List<String> dndStmts) {
		super(uri, null);
		this.dndStmts = dndStmts;
	}

	/**
	 * @return the lines of the unit's drop statement
	 */
	public List<String> getDndStmts() {
		return dndStmts;
	}
}
