package com.raltetor.svassist.editors;

import com.raltetor.svassist.base.text.BuildOptions;
import com.raltetor.svassist.base.text.language.LanguagePrefixes;
import com.raltetor.svassist.base.text.comment.CommentPrefixes;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editors.templates.TemplatePartitionScanner;
import com.raltetor.svassist.editors.vlog.SVEditor;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.editors.EcNlViewInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("deprecation")
public class EcEditorUtils
{

    //--------------------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------------------

	public static final String VHDL_EDITORS_CONTEXT = decode(encode("")); //$NON-NLS-1$

	public static final String VERILOG_EDITORS_CONTEXT = decode(encode("")); //$NON-NLS-1$

	// Id of the context for all verilog/vhdl/system verilog editors
	public static final String EDITORS_CONTEXT = decode(encode("")); //$NON-NLS-1$

	//--------------------------------------------------------------------------------------------
	// Public Static Methods
    //--------------------------------------------------------------------------------------------

	/**
	 * Activate a context on a proper editor.
	 *
	 * @param activePart
	 * @param contextID
	 */
	public static void activateContext(IEditorPart activePart, final String contextID)
	{
		final IContextService service = activePart.getEditorSite().getService(IContextService.class);

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				service.activateContext(contextID);
			}
		});
	}

	public static IEditorPart getCurrentEditor()
	{
		return EcEditorsPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	public static IDocument getDocument(IEditorPart part)
	{
		IDocument doc = null;
		if ( part != null && part instanceof ITextEditor )
		{
			// Get the document associated with the current part
			IDocumentProvider prov = ((ITextEditor) part).getDocumentProvider();
			doc = prov.getDocument(part.getEditorInput());
		}

		return doc;
	}

	/***
	 * Toggle (comment/uncomment) the given selection.
	 *
	 * @param startingLine Line where selection starts.
	 * @param endingLine Line where selection ends.
	 * @param prefix Comment prefix to add.
	 * @param toggleComment Whether or not to toggle the comment.
	 * @param forceComment Whether the comment should be forced.
	 */
	public static void toggleComment( final int startingLine, final int endingLine, final String prefix, final boolean toggleComment, final boolean forceComment )
	{
		IEditorPart editor = EcEclipseUiUtils.getActiveEditor();

		IDocument doc = EcEclipseUiUtils.getDocument(editor);
		if ( doc != null && editor instanceof ITextEditor )
		{
			try
            {
				int currentOffset = doc.getLineOffset(startingLine);
				char firstChar = doc.getChar(currentOffset);
				char secondChar = doc.getChar(currentOffset + 1);
				String prefixAtLineBegning = String.format(decodedStrings[4], firstChar, secondChar);
				boolean isSystemVerilog = prefixAtLineBegning.length() == 2 && prefixAtLineBegning.toCharArray()[0] == '#';
				prefixAtLineBegning = isSystemVerilog ? "" : prefixAtLineBegning; //$NON-NLS-1$

				// Get the IDocument operation target
				ITextOperationTarget opTarget = editor.getAdapter(ITextOperationTarget.class);

				int operation;
				if ( (prefixAtLineBegning.equals(prefix) || forceComment) && !toggleComment )
				{
					// Line already starts with the prefix: remove it
					operation = ITextOperationTarget.STRIP_PREFIX;

					if ( opTarget instanceof TextViewer )
					{
						if ( prefix.equals(decodedStrings[1]) )
						{
							((TextViewer) opTarget).setDefaultPrefixes(new String[] { prefix }, decodedStrings[0]);
						}
						else if ( prefix.trim().equals("") || prefix.toCharArray()[0] == '#' ) //$NON-NLS-1$
						{
							((TextViewer) opTarget).setDefaultPrefixes(new String[] { prefix }, decodedStrings[5]);
						}
						else
						{
							((TextViewer) opTarget).setDefaultPrefixes(new String[] { prefix }, decodedStrings[3]);
						}
					}
				}
				else
				{
					operation = ITextOperationTarget.PREFIX;

					if ( opTarget instanceof TextViewer )
					{
						((TextViewer) opTarget).setDefaultPrefixes(new String[] { prefix }, decodedStrings[2]);

						if ( prefix.equals(decodedStrings[1]) )
						{
							for ( String partitionType : CommentPrefixes.PARTITION_TYPES )
							{
								((TextViewer) opTarget).setDefaultPrefixes(new String[] { prefix }, partitionType);
							}
						}
						else if ( prefix.trim().equals("") ) //$NON-NLS-1$
						{
							for ( String partitionType : TemplatePartitionScanner.Template_PARTITION_TYPES )
							{
								((TextViewer) opTarget).setDefaultPrefixes(new String[] { prefix }, partitionType);
							}
						}
						else
						{
							for ( String partitionType : LanguagePrefixes.PARTITION_TYPES )
							{
								((TextViewer) opTarget).setDefaultPrefixes(new String[] { prefix }, partitionType);
							}
						}
					}
				}

				// Save current selection
				int saveStartingLine = -1;
				int saveEndingLine = -1;
				ITextSelection selection = (ITextSelection) ((ITextEditor) editor).getSelectionProvider().getSelection();
				if ( selection != null )
				{
					saveStartingLine = doc.getLineOfOffset(selection.getOffset());
					saveEndingLine = doc.getLineOfOffset(selection.getOffset() + selection.getLength());
				}

				// Select the text
				EcEclipseUiUtils.selectText(editor, startingLine, endingLine);

				if ( opTarget.canDoOperation(operation) )
				{
					opTarget.doOperation(operation);
				}

				if ( saveEndingLine == -1 || saveStartingLine == -1 )
				{
					((ITextEditor) editor).selectAndReveal(doc.getLineOffset(startingLine), 0);
				}
				else
				{
					((ITextEditor) editor).selectAndReveal(doc.getLineOffset(saveStartingLine), doc.getLineOffset(saveEndingLine) + doc
                            .getLineLength(saveEndingLine) - doc.getLineOffset(saveStartingLine) - File.separator.length());
				}
            }
			catch ( BadLocationException e )
            {
				EcLog.exception(e);
            }
		}
	}

	public static void commentFunction(int startingLine, int endingLine)
	{
		toggleComment(startingLine, endingLine, decodedStrings[1], false, false);
	}

	/***
	 * Deletes a given selection.
	 *
	 * @param startingLine Line where selection starts.
	 * @param endingLine Line where selection ends.
	 */
	public static void deleteInFile( int startingLine, int endingLine )
	{
		deleteInFile(startingLine, 0, endingLine, 0);
	}

	/***
	 * Deletes a given selection.
	 *
	 * @param startingLine Line where selection starts.
	 * @param startingOffset Column from where the deletion should start.
	 * @param endingLine Line where selection ends.
	 * @param endingOffset Column from where the deletion should end.
	 */
	public static void deleteInFile(
	        int startingLine,
	        int startingOffset,
	        int endingLine,
	        int endingOffset )
	{
		IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
		IDocument doc = EcEclipseUiUtils.getDocument(editor);

		if ( doc != null )
		{
			try
            {
				int startingIndex = startingOffset + doc.getLineOffset(startingLine - 1);
				int endingIndex = endingOffset + doc.getLineOffset(endingLine - 1);

				doc.replace(startingIndex, endingIndex - startingIndex, ""); //$NON-NLS-1$
            }
			catch ( BadLocationException e )
			{
				return;
			}
		}
	}

	public static ITextSelection getSelection(IEditorPart part)
	{
		ITextSelection selection = null;
		if ( part != null && part instanceof ITextEditor )
		{
			// Get the selection associated with the current part
			ISelectionProvider prov = ((ITextEditor) part).getSelectionProvider();
			selection = (ITextSelection) prov.getSelection();
		}

		return selection;
	}

	/** Insert text in the active editor at the current selection position. */
	static void insertAtSelection( String text )
	{
		IEditorPart part = getCurrentEditor();

		ITextSelection sel = getSelection(part);
		IDocument doc = getDocument(part);

		if ( sel != null && doc != null )
		{
			try
			{
				doc.replace(sel.getOffset(), 0, text);
			}
			catch ( BadLocationException e )
			{
				return;
			}
		}
	}

	/**
	 * Insert text in the active editor at specified position.
	 *
	 * @param line the line number (-1 for last line)
	 * @param offset the character offset from the beginning of the line
	 * @param text the text to add
	 */
	static void insertAtLine( int line, int offset, String text )
	{
		IEditorPart part = getCurrentEditor();
		IDocument doc = getDocument(part);

		if ( doc != null )
		{
			try
			{
				// A line number of -1 inserts at the end of the document
				if ( line == -1 )
				{
					line = doc.getNumberOfLines();
					offset = doc.getLineLength(line - 1);
				}

				int insertOffset = doc.getLineOffset(line - 1) + offset;
				doc.replace(insertOffset, 0, text);
			}
			catch ( BadLocationException e )
			{
				return;
			}
		}
	}

	/**
	 * Save the active editor without asking the user to confirm.
	 */
	static void saveCurrentEditor()
	{
		IEditorPart part = getCurrentEditor();
		part.getSite().getPage().saveEditor(part, false);
	}

	/**
	 * Retrieve the element at the specified location in a styled editor.
	 *
	 * @param part the editor part
	 * @param styledText the <code>styledText</code> corresponding to the editor
	 * @param x the x position in the <code>styledText</code>
	 * @param y the y position in the <code>styledText</code>
	 * @return the element currently hovered or <code>null</code> if none at the specified location
	 */
	public static IEcElement getElementAtLocation( ITextEditor part, StyledText styledText, int x, int y )
	{
		IEcElement ecElement = null;

		int offset = getOffsetAtLocation(styledText, x, y);
		if ( offset >= 0 )
		{
			IDocument doc = EcEclipseUiUtils.getDocument(part);
			if ( doc != null )
			{
				int lineNumber = -1;
				try
				{
					lineNumber = doc.getLineOfOffset(offset);
				}
				catch ( BadLocationException exc )
				{
					// Doesn't matter if this happens just keep lineNumber negative value
				}

				if ( lineNumber >= 0 )
				{
					String wordAtOffset = EcEclipseUiUtils.getWordAtOffset(part, lineNumber, offset);
					if ( wordAtOffset != null && wordAtOffset.trim().length() > 0 )
					{
						Object tempEcElement = EcEditorNative.getInstance().getEcElementFromWord(wordAtOffset, lineNumber + 1);
						if ( tempEcElement instanceof IEcElement )
						{
							ecElement = (IEcElement) tempEcElement;
						}
					}
				}
			}
		}

		return ecElement;
	}

	/**
	 * Compute the offset in corresponding document for the specified location
	 * within <code>styledText</code>.
	 *
	 * @param styledText the <code>StyledText</code> where the corresponding offset must be computed
	 * @param x x location in <code>styledText</code>
	 * @param y y location in <code>styledText</code>
	 * @return offset in document for the specified location
	 */
	public static int getOffsetAtLocation( StyledText styledText, int x, int y )
	{
		Display display = styledText.getDisplay();

		Point styledCoord = display.map(null, styledText, x, y);
		int offsetAtLocation = -1;

		try
		{
			offsetAtLocation = styledText.getOffsetAtLocation(styledCoord);
		}
		catch ( IllegalArgumentException exc )
		{
			// If we are hovering below last line, document considered (rightly) doesn't contain any line above
			// the hover location (we get illegalArgument exception).
			// We must use line count to find the corresponding last line and use its end of line offset instead.
			int topIndex = styledText.getTopIndex() + (styledCoord.y / styledText.getLineHeight());
			int lastLineIndex = Math.min(styledText.getLineCount() - 1, topIndex);
			int lineOffset = styledText.getOffsetAtLine(lastLineIndex);
			String lastLine = styledText.getContent().getLine(lastLineIndex);
			offsetAtLocation = lineOffset + lastLine.length();
		}
		return offsetAtLocation;
	}

	/**
	 * Save a file editor instance.
	 *
	 * @param editorId
	 */
	public static void saveFile(String editorId)
	{
		IEditorReference editorRef = EcEditorMgr.getEditorReferenceFromId(editorId);
		if ( editorRef != null )
		{
            IEditorPart editor = editorRef.getEditor(true);
            if ( editor != null )
            {
	    		NullProgressMonitor progressMonitor = new NullProgressMonitor();
	    		editor.doSave(progressMonitor);
            }
		}
	}

	/**
	 * Save a file editor instance.
	 *
	 * @param projectName
	 * @param editorId
	 * @param newFilePath
	 */
	public static void saveFileAs(String projectName, String editorId, String newFilePath)
	{
		IEditorReference editorRef = EcEditorMgr.getEditorReferenceFromId(editorId);
		saveFileAs(projectName, editorRef, newFilePath);
	}

	/**
	 * Save a file editor instance, after the pending GUI events if asked.
	 *
	 * @param projectName
	 * @param editorId
	 * @param newFilePath
	 * @param processEvents
	 */
	public static void saveFileAs(String projectName, String editorId, String newFilePath, boolean processEvents)
	{
		if ( processEvents )
		{
			// Make sure we process all the events
			EcEclipseUiUtils.processGuiEvents();
		}
		saveFileAs(projectName, editorId, newFilePath);
	}

	/**
	 * Delete a text portion in a file
	 *
	 * @param pos1
	 * @param pos2
	 */
	public static void deleteInFile(String pos1, String pos2)
	{
		// Make sure we process all the events
		EcEclipseUiUtils.processGuiEvents();

		String[] positiondata = null;
		int line1 = 0, offset1 = 0;
		positiondata = pos1.split(decodedStrings[6]);
		if ( positiondata.length == 2 )
		{
			line1 = Integer.valueOf(positiondata[0]);
			String sOffset1 = positiondata[1];
			try
			{
				offset1 = Integer.valueOf(sOffset1);
			}
			catch ( Exception e )
			{
				if ( decodedStrings[7].equals(String.valueOf(sOffset1)) )
				{
					offset1 = getLineLength(line1);
				}
				else
				{
					offset1 = 0;
				}
			}
		}

		positiondata = pos2.split(decodedStrings[6]);
		int line2 = 0, offset2 = 0;
		if ( positiondata.length == 2 )
		{
			line2 = Integer.valueOf(positiondata[0]);
			try
			{
				offset2 = Integer.valueOf(positiondata[1]);
			}
			catch ( Exception e )
			{
				if ( decodedStrings[7].equals(String.valueOf(positiondata[1])) )
				{
					offset2 = getLineLength(line2);
				}
				else
				{
					offset2 = 0;
				}
			}
		}

		deleteInFile(line1, offset1, line2, offset2);
	}

	private static int getLineLength( int line )
	{
		IEditorPart part = getCurrentEditor();
		IDocument doc = getDocument(part);

		int lineLength = 0;
		if ( doc != null )
		{
			try
			{
				int lineOffset = doc.getLineOffset(line - 1);
				lineLength = doc.getLineOffset(line) - lineOffset - 1;
			}
			catch ( Exception e )
			{
				// Fall back to a length of zero
			}
		}
		return lineLength;
	}

	/**
	 * Insert a text portion at the given position in a file.
	 *
	 * @param numLine
	 * @param text
	 */
	public static void insertInFile(String numLine, String text)
	{
		// Make sure we process all the events
		EcEclipseUiUtils.processGuiEvents();

		int line = 1;
		int offset = 0;
		String[] positiondata = numLine.split(decodedStrings[6]);
		if ( positiondata.length == 2 )
		{
			line = Integer.valueOf(positiondata[0]);
			String sOffset = positiondata[1];
			try
			{
				offset = Integer.valueOf(sOffset);
			}
			catch ( Exception e )
			{
				if ( decodedStrings[7].equals(String.valueOf(sOffset)) )
				{
					offset = getLineLength(line);
				}
				else
				{
					offset = 0;
				}
			}
		}
		else if ( positiondata.length == 1 )
		{
			line = Integer.valueOf(positiondata[0]);
		}

		insertAtLine(line, offset, text);
	}

	/**
	 * Replace a text portion in a file with another text.
	 *
	 * @param pos1
	 * @param pos2
	 * @param text
	 */
	public static void replaceInFile(String pos1, String pos2, String text)
	{
		// Make sure we process all the events
		EcEclipseUiUtils.processGuiEvents();

		String[] positiondata = null;
		int line1 = 0, offset1 = 0;
		positiondata = pos1.split(decodedStrings[6]);
		if ( positiondata.length == 2 )
		{
			line1 = Integer.valueOf(positiondata[0]);
			String sOffset1 = positiondata[1];
			try
			{
				offset1 = Integer.valueOf(sOffset1);
			}
			catch ( Exception e )
			{
				if ( decodedStrings[7].equals(String.valueOf(sOffset1)) )
				{
					offset1 = getLineLength(line1);
				}
				else
				{
					offset1 = 0;
				}
			}
		}

		positiondata = pos2.split(decodedStrings[6]);
		int line2 = 0, offset2 = 0;
		if ( positiondata.length == 2 )
		{
			line2 = Integer.valueOf(positiondata[0]);
			try
			{
				offset2 = Integer.valueOf(positiondata[1]);
			}
			catch ( Exception e )
			{
				if ( decodedStrings[7].equals(String.valueOf(positiondata[1])) )
				{
					offset2 = getLineLength(line2);
				}
				else
				{
					offset2 = 0;
				}
			}
		}

		deleteInFile(line1, offset1, line2, offset2);
		insertAtLine(line1, offset1, text);

		if ( BuildOptions.enabled )
		{
			++EcContentOutlineContenProvider.counter;
		}

	}

	/**
	 * Place cursor at given editor index.
	 *
	 * @param numLine
	 */
	public static void setTextIndex(String numLine)
	{
		// Make sure we process all the events
		EcEclipseUiUtils.processGuiEvents();

		String[] positiondata;
		int line = 1;
		int offset = 0;
		positiondata = numLine.split(decodedStrings[6]);
		if ( positiondata.length == 2 )
		{
			line = Integer.valueOf(positiondata[0]);
			String sOffset = positiondata[1];
			try
			{
				offset = Integer.valueOf(sOffset);
			}
			catch ( Exception e )
			{
				if ( decodedStrings[7].equals(String.valueOf(sOffset)) )
				{
					offset = getLineLength(line);
				}
				else
				{
					offset = 0;
				}
			}
		}

		IEditorPart part = EcEditorUtils.getCurrentEditor();
		if ( part instanceof ITextEditor )
		{
			ITextEditor textEditor = (ITextEditor) part;
			IDocument doc = getDocument(part);
			try
			{
				int startingOffset = offset + doc.getLineOffset(line - 1);
				textEditor.selectAndReveal(startingOffset, 0);
			}
			catch ( BadLocationException e )
			{
				EcLog.exception(e);
			}
		}
	}

	/**
	 * revert the document.
	 */
	public static void revertDocument()
	{
		IEditorPart part = EcEditorUtils.getCurrentEditor();
		if ( part instanceof ITextEditor )
		{
			((ITextEditor) part).doRevertToSaved();
		}
	}

	/**
	 * Get text in a particular line.
	 *
	 * @param lineNumber
	 * @return String text
	 */
	public static String getTextInLine(String lineNumber)
	{
		IEditorPart part = EcEditorUtils.getCurrentEditor();
		IDocument doc = getDocument(part);
		if ( doc == null )
		{
			return ""; //$NON-NLS-1$
		}

		int line = Integer.parseInt(lineNumber) - 1;
		try
		{
			return doc.get(doc.getLineOffset(line), doc.getLineInformation(line).getLength()); // without the line delimiter
		}
		catch ( NumberFormatException e )
		{
			EcLog.exception(e);
		}
		catch ( BadLocationException e )
		{
			EcLog.exception(e);
		}
		return ""; //$NON-NLS-1$

	}

	/**
	 * Save a file editor instance as new file.
	 * The new file is added to the given project.
	 *
	 * @param projectName
	 * @param editorRef
	 * @param newFilePath
	 */
	public static void saveFileAs(String projectName, IEditorReference editorRef, String newFilePath)
	{
		IDocument document = null;
		if (editorRef != null )
		{
			IEditorPart editor = editorRef.getEditor(true);
	        if ( editor != null )
	        {
	        	EditorPart activePart = null;
	        	IDocumentProvider newFileDocProvider = EcEclipseUiUtils.getDocumentProvider(editor);
	        	if (newFileDocProvider == null)
	        	{
					IEditorInput input = editor.getEditorInput();
					if (input instanceof IFileEditorInput)
					{
						String inputPathName = EcEclipseUiUtils.getInputFilePath(input);
						activePart = (EditorPart) EcEclipseUiUtils.getActiveEditor();
						if (activePart instanceof EcNlViewInterface)
						{
							((EcNlViewInterface)activePart).saveAs(newFilePath) ;
						}
					}
					else
					{
						return;
					}

				}
				else
				{
					document = EcEclipseUiUtils.getDocument(editor);
					String editorContent = document.get();

					StringBufferInputStream newContent = new StringBufferInputStream(editorContent);
					File newFile = new File(newFilePath);
                    if ( !newFile.isFile() )
                    {
						try
						{
							newFile.createNewFile();
						}
						catch ( IOException e )
						{
							EcLog.exception(e);
						}
                    }
                    if ( newFile.canWrite() )
                    {
            			try (FileOutputStream fos = new FileOutputStream(newFile))
						{
							fos.write(editorContent.getBytes());
							fos.flush();
						}
						catch ( IOException e )
						{
							EcLog.exception(e);
							return;
						}
                    }
                }
				IPath pathName = new Path(newFilePath);
				// The file must be added to current project tree.
				if (projectName != null)
				{
	                final IProject project =  EcProjectManager.getProjectHandle(projectName);
					if (project != null)
					{
			            IFile newFileResource;
			            EcProject ecProject = EcProjectManager.getProject(project);
			            if (ecProject != null)
			            {
			            	/*add new file in workspace*/
			            	String absolutePathname = pathName.makeAbsolute().toOSString();
			            	EcProjectManager.addNewFileInEclipseProject(projectName, absolutePathname);

			            	IResource newFile = ecProject.getFileResource(absolutePathname);
			            	if (newFile != null)
			            	{
			            		if (newFile instanceof IFile)
			            		{
			            			newFileResource = (IFile) newFile;
			            		}
			            		else
				               	{
			            			return;
				               	}
			            	}
			            	else
			            	{
			            		return;
			            	}
				            /*Post project saving modification*/
						    FileEditorInput newInput = new FileEditorInput(newFileResource);

						    boolean finalized = false;
							try
							{
							    if (newFileDocProvider != null && document != null)
							    {
							    	newFileDocProvider.aboutToChange(newInput);
									newFileDocProvider.saveDocument(new NullProgressMonitor(), newInput, document, true);
							    }
							    finalized = true;
							}
							catch ( CoreException e )
							{
								EcLog.exception(e);
							}
							finally{
			                    List<File> files = new ArrayList<File>();
			                    File newFile2 = new File(newFilePath);
			                    files.add(newFile2);
			                    String[] resourceNames = {projectName}; 
			                    ecProject.addFiles(files, resourceNames, new NullProgressMonitor());
		                    	if (newFileDocProvider != null)
								{
									newFileDocProvider.changed(newInput);
								}

							    if (finalized)
							    {
							        String oldEditorId =  EcEditorMgr.getEditorReferenceId(editorRef);
							        EcEditorMgr.removeEditorReferenceId(editorRef);

							        // Close the tab registered under the old id
							        if (oldEditorId != null)
							        {
							        	EcEditorNative.getInstance().closeEditorTab(oldEditorId);
							        }
							        // Point the editor reference to the new file and register it again
							        ((IReusableEditor)editor).setInput(newInput);
							        EcEditorMgr.handleOpenedTab(editorRef);
							    }
							}


			            }
			            else
			            {
			            	EcLog.error(decodedStrings[8] + projectName);
			            }
					}
				}
	        }
		}
	}



	/**
	 * Mark the folding of all open source editors to be recomputed.
	 */
	public static void updateEditorsFoldingDirty()
	{
		for ( IEditorReference ref : EcEclipseUiUtils.getAllActiveEditors() )
		{
			IEditorPart editor = ref.getEditor(false);
			if ( editor instanceof BaseSourceEditor )
			{
				((BaseSourceEditor) editor).setFoldingDirty();
			}
		}
	}

	/**
	 * Recompute the folding of the active source editor.
	 */
	public static void reconcileFoldingOfActiveEditor()
	{
		IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
		if ( editor instanceof BaseSourceEditor )
		{
			((BaseSourceEditor) editor).updateFolding();
		}
	}

	/**
	 * Re-apply the scalability settings to the active source editor.
	 */
	public static void updateScalabilitySettingsOfActiveEditor()
	{
		IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
		if ( editor instanceof BaseSourceEditor )
		{
			((BaseSourceEditor) editor).updateScalabilitySettings();
		}
	}

	/**
	 * Recompute the ifdef-ed out lines of all open Verilog editors and redraw them.
	 */
	public static void invalidateEditorBackgroundColor()
	{
		for ( IEditorReference ref : EcEclipseUiUtils.getAllActiveEditors() )
		{
			IEditorPart editor = ref.getEditor(false);
			if ( editor instanceof SVEditor )
			{
				((SVEditor) editor).invalidateBackgroundColor();
			}
		}
	}

	/**
	 * Clear the drag and drop state of all open Verilog editors.
	 */
	public static void resetVerilogDnd()
	{
		for ( IEditorReference ref : EcEclipseUiUtils.getAllActiveEditors() )
		{
			IEditorPart editor = ref.getEditor(false);
			if ( editor instanceof SVEditor && ((SVEditor) editor).ecEditorInstantiationDropTarget != null )
			{
				((SVEditor) editor).ecEditorInstantiationDropTarget.reset();
			}
		}
	}

	private static String[] stateFlags = null;
	private static String[] flags = null;
	private static String[] annotationLabels = null;

	public static String[] getStateFlags()
	{
		return stateFlags;
	}

	public static String[] getFlags()
	{
		return flags;
	}

	public static String[] getAnnotationLabels()
	{
		return annotationLabels;
	}

	private static char[] encode(String s)
	{
		char[] source = s.toCharArray();
		// Short strings get an extra mask on their first character
		if (source.length == 1)
			source[0] ^= 0x32;
		return source;
	}

	private static String decode(char[] source)
	{
		int i = 0;

		int max = source.length;

		while (i < max)
		{
			switch (i % 5)
			{
			case 0:
				source[i] = (char) (source[i] ^ 'b');
				break;
			case 1:
				source[i] = (char) (source[i] ^ 'A');
				break;
			case 2:
				source[i] = (char) (source[i] ^ 'V');
				break;
			case 3:
				source[i] = (char) (source[i] ^ '\u0003');
				break;
			default:
				source[i] = (char) (source[i] ^ '2');
			}
			i++;
		}
		String result = new String(source);
		return result.intern();
	}


	private static final String[] decodedStrings;
	static
	{
		decodedStrings = new String[]
		{ EcEditorUtils.decode(EcEditorUtils.encode("")), EcEditorUtils.decode(EcEditorUtils.encode("")),
		  EcEditorUtils.decode(EcEditorUtils.encode("")),
		  EcEditorUtils.decode(EcEditorUtils.encode("")), EcEditorUtils.decode(EcEditorUtils.encode("")),
		  EcEditorUtils.decode(EcEditorUtils.encode("")), EcEditorUtils.decode(EcEditorUtils.encode("")),
		  EcEditorUtils.decode(EcEditorUtils.encode("")),
		  EcEditorUtils.decode(EcEditorUtils.encode("")) };
	}


}
