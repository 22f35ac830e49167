/*
 * Finds whole-word occurrences of a word in the workspace's HDL files and groups them by line for
 * the search view. init, if called before run, fills an empty word from the word at the caret of
 * the active text editor. run clears the result, then lets the text search engine hand each match
 * to a requestor that counts newlines up to the match to get its 1-based line number. The
 * requestor builds one Line, holding that line's text, for each line that has a match.
 */
package com.raltetor.svassist.ui.editors;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Searches the workspace's HDL files for the references of a word.
 */
public class VerilogSearchQuery implements ISearchQuery {

	/** Name patterns of the HDL files searched. */
	private static final String[] HDL_FILE_PATTERNS = { "*.v", "*.sv", "*.vh", "*.svh", "*.vhd", "*.vhdl" };

	private String queryString;
	private VerilogSearchResult searchResult;

	public VerilogSearchQuery(String queryString) {
		this.queryString = queryString;
		// The result keeps a reference back to this query.
		this.searchResult = new VerilogSearchResult(this);
	}

	/**
	 * Takes the word under the caret of the active editor when no word was given.
	 */
	public void init() {
		IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
		// Only an empty word is replaced; a null word, from an editor without a document, leaves
		// it empty.
		if (queryString.isEmpty() && editor instanceof ITextEditor) {
			ITextEditor textEditor = (ITextEditor) editor;
			ITextSelection selection = (ITextSelection) textEditor.getSelectionProvider().getSelection();
			String word = EcEclipseUiUtils.getWordAtOffset(textEditor, selection.getStartLine(), selection.getOffset());
			if (word != null) {
				queryString = word.trim();
			}
		}
	}

	@Override
	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
		// Clearing first keeps a rerun from adding its matches a second time.
		searchResult.removeAll();
		if (queryString.isEmpty()) {
			return Status.OK_STATUS;
		}
		// the word, not a part of a longer identifier
		Pattern pattern = Pattern.compile("(?<![\\w$])" + Pattern.quote(queryString) + "(?![\\w$])");
		TextSearchRequestor requestor = new TextSearchRequestor() {
			// State kept between matches of one file: the offset up to which newlines were
			// counted, the 1-based line at that offset, and the Line of the last match.
			private IFile file;
			private int position;
			private int lineNumber;
			private VerilogSearchResult.Line line;

			@Override
			public boolean acceptPatternMatch(TextSearchMatchAccess access) throws CoreException {
				int offset = access.getMatchOffset();
				if (!access.getFile().equals(file)) {
					file = access.getFile();
					position = 0;
					lineNumber = 1;
					line = null;
				}
				// matches of a file come in the order of their offsets
				for (; position < offset; position++) {
					if (access.getFileContentChar(position) == '\n') {
						lineNumber++;
					}
				}
				// Matches on the same line share one Line; for "ab\ncd x", a match at 6 walks back
				// to 3 and forward to 7, giving "cd x".
				if (line == null || line.getNumber() != lineNumber) {
					int start = offset;
					while (start > 0 && access.getFileContentChar(start - 1) != '\n') {
						start--;
					}
					int end = offset;
					while (end < access.getFileContentLength() && access.getFileContentChar(end) != '\n') {
						end++;
					}
					line = new VerilogSearchResult.Line(file, lineNumber, access.getFileContent(start, end - start));
				}
				searchResult.addMatch(new Match(line, offset, access.getMatchLength()));
				return true;
			}
		};
		// false leaves derived resources out of the search.
		return TextSearchEngine.create().search(FileTextSearchScope.newWorkspaceScope(HDL_FILE_PATTERNS, false),
				requestor, pattern, monitor);
	}

	@Override
	public String getLabel() {
		return "References to '" + queryString + "'";
	}

	@Override
	public boolean canRerun() {
		return true;
	}

	@Override
	public boolean canRunInBackground() {
		return true;
	}

	@Override
	public ISearchResult getSearchResult() {
		return searchResult;
	}
}
