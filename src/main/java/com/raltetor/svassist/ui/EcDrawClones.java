package com.raltetor.svassist.ui;

/**
 * A browser content that can show or hide the clones of the design elements.
 */
public interface EcDrawClones {

	public boolean isDrawClones();

	public void setDrawClones(boolean drawClones);
}
