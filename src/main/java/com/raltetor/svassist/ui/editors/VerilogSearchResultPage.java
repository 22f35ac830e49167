/*
 * Shows a VerilogSearchResult in the Search view as a flat table with one row per Line, which can
 * hold several matches. Rows read "fullPath:number: trimmed text" and are sorted by path, then by
 * line number. Any change, and clearing, refreshes the whole viewer, which sorts again. Opening a
 * match opens the Line's file and selects the match's current range.
 */
package com.raltetor.svassist.ui.editors;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Search view page of the Verilog search results: the lines holding matches,
 * listed by file and line.
 */
public class VerilogSearchResultPage extends AbstractTextSearchViewPage {

	public VerilogSearchResultPage() {
		// Only the flat layout is requested, so the framework configures the table viewer;
		// configureTreeViewer throws if the tree layout is ever reached.
		super(AbstractTextSearchViewPage.FLAG_LAYOUT_FLAT);
	}

	@Override
	protected void configureTableViewer(TableViewer viewer) {
		viewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The viewer's input is the search result itself, and its elements are the Line
				// objects, so a line with two matches still gives a single row.
				return ((AbstractTextSearchResult) inputElement).getElements();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				VerilogSearchResult.Line line = (VerilogSearchResult.Line) element;
				// Example: a Line for /hdl/top.sv, number 2, text "  sbq u_sbq(.rfc(rfc));" gives
				// "/hdl/top.sv:2: sbq u_sbq(.rfc(rfc));".
				return line.getFile().getFullPath() + ":" + line.getNumber() + ": " + line.getText().trim();
			}

			@Override
			public Image getImage(Object element) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
			}
		});
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				VerilogSearchResult.Line line1 = (VerilogSearchResult.Line) e1;
				VerilogSearchResult.Line line2 = (VerilogSearchResult.Line) e2;
				// Full paths are compared as strings: "/hdl/sbq.sv" sorts before "/hdl/top.sv".
				int result = line1.getFile().getFullPath().toString().compareTo(line2.getFile().getFullPath().toString());
				// Within one file the lower line number comes first, so top.sv:1 comes before
				// top.sv:2.
				return result != 0 ? result : line1.getNumber() - line2.getNumber();
			}
		});
	}

	@Override
	protected void configureTreeViewer(TreeViewer viewer) {
		throw new IllegalStateException("The Verilog search results are shown as a list only");
	}

	@Override
	protected void elementsChanged(Object[] objects) {
		// The changed objects are ignored; refreshing everything also applies the comparator
		// again, so new rows land in sorted order.
		getViewer().refresh();
	}

	@Override
	protected void clear() {
		getViewer().refresh();
	}

	/**
	 * Opens the file of the match and selects it.
	 */
	@Override
	protected void showMatch(Match match, int currentOffset, int currentLength, boolean activate) throws PartInitException {
		VerilogSearchResult.Line line = (VerilogSearchResult.Line) match.getElement();
		// The offset and length come from the framework for the selected match; only the file is
		// taken from the Line.
		openAndSelect(getSite().getPage(), line.getFile(), currentOffset, currentLength, activate);
	}
}
