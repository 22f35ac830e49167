package com.raltetor.svassist.editors;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the content merge viewer of Verilog and SystemVerilog files.
 */
public class EcMergeViewerCreator implements IViewerCreator {

    public Viewer createViewer(Composite parent, CompareConfiguration configuration) {
        return new EcMergeViewer(parent, SWT.NONE, configuration);
    }

}
