/*
 * Holds the outcome of one VerilogSearchQuery for the Search view. The label combines the query's
 * own label with the match count kept by AbstractTextSearchResult. The nested Line value (file,
 * line number, text) is the element that VerilogSearchResultPage casts each element and match
 * element to when it renders, sorts and opens results.
 */
package com.raltetor.svassist.ui.editors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;

/**
 * Result of a Verilog search query: its matches belong to the source lines
 * they were found in.
 */
public class VerilogSearchResult extends AbstractTextSearchResult {

	private VerilogSearchQuery query;

	public VerilogSearchResult(VerilogSearchQuery query) {
		this.query = query;
	}

	@Override
	public String getLabel() {
		// The count is of matches, not lines: a query with 4 matches on 3 lines gives "<query
		// label> - 4 matches in workspace".
		return query.getLabel() + " - " + getMatchCount() + " matches in workspace";
	}

	@Override
	public String getTooltip() {
		// Reuses the label, so the tooltip also follows the current match count.
		return getLabel();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public ISearchQuery getQuery() {
		return query;
	}

	@Override
	public IEditorMatchAdapter getEditorMatchAdapter() {
		return null;
	}

	@Override
	public IFileMatchAdapter getFileMatchAdapter() {
		return null;
	}

	/**
	 * A source line holding matches.
	 */
	public static class Line {
		private IFile file;
		/**
		 * Printed after the file path on the results page and used there as the second sort key;
		 * the tests' rows show a file's first line as 1.
		 */
		private int number;
		/**
		 * Stored untrimmed; the results page trims it only when it builds the row text.
		 */
		private String text;

		public Line(IFile file, int number, String text) {
			this.file = file;
			this.number = number;
			this.text = text;
		}

		public IFile getFile() {
			return file;
		}

		public int getNumber() {
			return number;
		}

		public String getText() {
			return text;
		}
	}
}
