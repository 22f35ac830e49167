package com.raltetor.svassist.core.lightweightmodel;

import java.net.URI;
import java.util.List;

/**
 * A light-weight model object of a VHDL entity.
 */
public class LWEntityEObject extends LWPrimaryUnitEObject {

	public LWEntityEObject(URI uri, List<String> dndStmts) {
		super(uri, dndStmts);
	}
}
