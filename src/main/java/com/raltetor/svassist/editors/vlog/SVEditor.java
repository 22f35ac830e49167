/*
 * Provides a source editor that adds a read-only mode and background shading of excluded lines on
 * top of BaseSourceEditor. When the input is set, a native project lookup sets the readOnly flag.
 * That flag then overrides editability, dirty state and the tab title suffix. After the part
 * control is created and after each save, a native call returns pairs of 1-based line numbers,
 * which are turned into document Positions. The editor listens for line backgrounds on its own
 * text widget and shades any line whose start falls inside one of those Positions, using on/off
 * and color values read from preferences.
 */
package com.raltetor.svassist.editors.vlog;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.assist.MergeSourceViewerConfiguration;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.editors.EcFileEditorInput;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.editors.EcReadOnlyEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dnd.IDragAndDropService;

public class SVEditor extends BaseSourceEditor implements EcReadOnlyEditor, LineBackgroundListener{
	/**
	 * Set in doSetInput from the native read-only flag of the input's tree node; every editability
	 * override below checks it first.
	 */
	boolean readOnly=false;
	boolean tempFile = false;
	/**
	 * Character ranges of excluded lines, in document offsets; lineGetBackground paints nothing
	 * while this is still null.
	 */
	private List<Position> ifdefedOutRanges;
	
	/**
	 * Created in installTextDragAndDrop, and stays null when the site offers no drag-and-drop
	 * service.
	 */
	public EcEditorInstantiationDropTarget ecEditorInstantiationDropTarget = null;
	
	/**
	 * Constructor for SVEditor.
	 */
	public SVEditor() {
		super(strings[3]);
	}
		
	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		// The configuration must be set here, before the part control creates the source viewer,
		// for the viewer to be built with it.
		viewerConfiguration = new MergeSourceViewerConfiguration(this);
		setSourceViewerConfiguration(viewerConfiguration);
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException 
	{
		String tagValue = getTag();
		if (input instanceof IFileEditorInput)
		{
			IFileEditorInput fileInput = (IFileEditorInput)input;
			// File inputs are rewrapped as EcFileEditorInput around the same IFile before the site
			// is initialized.
			IFileEditorInput newInput = new EcFileEditorInput(fileInput.getFile());
			super.init(site, newInput);
			if (tagValue == null)
				return;
		}
		super.init(site, input);
	}
		
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);		
		// Ranges are filled before the listener is attached, so the first paint already finds
		// them.
		updateIfdefedOutRangePositions();
		getSourceViewer().getTextWidget().addLineBackgroundListener(this);
	}
		
	public void invalidateTextPresentation() {
		super.invalidateTextPresentation();		
		SourceViewer viewer= (SourceViewer) getSourceViewer();
	    // The viewer is unconfigured first so it releases the old configuration before a fresh
	    // MergeSourceViewerConfiguration is installed.
	    viewer.unconfigure();
	    viewer.configure(new MergeSourceViewerConfiguration(this));
	}
	
	/**
	 *   Registers a drop target for local selections on the text widget.
	 */
	protected void installTextDragAndDrop(ISourceViewer viewer) {
		super.installTextDragAndDrop(viewer);
		StyledText textWidget = viewer.getTextWidget();
		IDragAndDropService service = getSite().getService(IDragAndDropService.class);
		if (service == null)
			return;
		// The target receives copy drops carried by LocalSelectionTransfer on the text widget.
		ecEditorInstantiationDropTarget = new EcEditorInstantiationDropTarget(viewer);
		service.addMergedDropTarget(textWidget, DND.DROP_COPY, new Transfer[] { LocalSelectionTransfer.getTransfer() },ecEditorInstantiationDropTarget);		
	}
	
	protected void doSetInput(IEditorInput input) {
		long eleRef = EcEclipseUiUtils.getInputFileTreeNodeRef(input);
		// When the lookup yields 0, readOnly keeps whatever value it had before.
		if(eleRef!=0){
			readOnly= EcProjectNative.getInstance().getFileElementReadOnlyFlag(eleRef);
		}
		
		// The flag is updated before super.doSetInput, so the overrides below already answer for
		// the new input during that call.
		try {
			super.doSetInput(input);
		} catch (CoreException e) {
		}			
	}	
	
	/**
	 * @return boolean 
	 */
	public boolean isReadOnlyFalg(){
		return readOnly;
	}
	
	
	/**
	 * Appends a suffix to the title when the file is read-only.
	 */
	protected void setPartName(String title) {
		if (readOnly) {
			// Read-only titles get the suffix held at strings[2].
			title = title + strings[2];
		}
		super.setPartName(title);
	}

	/**
	 * This method return true only if the file is editable (writable).
	 */
	public boolean isEditable() {
		if (readOnly) return false;
		else return super.isEditable();
	}
	
	/**
	 * This method return true only if the file is editable (writable).
	 */
	public boolean isEditorInputModifiable() {
		if (readOnly) return false;
		else return super.isEditorInputModifiable();
	}
	
	/**
	 * This always returns true when the file is read-only 
	 */
	public boolean isEditorInputReadOnly() {
		if (readOnly) return true;
		else return super.isEditorInputReadOnly();
	}
	
	public boolean isDirty() {
		// A read-only editor never reports unsaved changes, so closing it raises no save prompt.
		if (readOnly) return false;
		else return super.isDirty();
	}
	
	/**
	 * Re-applies the current editor input and refreshes the title.
	 */
	public void resetEditorInput() {
		// doSetInput rereads the read-only flag, and setPartName then adds or drops the suffix to
		// match it.
		doSetInput(getEditorInput());						
		 setPartName(getEditorInput().getName());		
	}
	
	// Removes the temporary file of the input when the editor is closed
   public  void dispose() {
	 // Removal happens before super.dispose, while getEditorInput still returns the input.
	 if (tempFile) EcEclipseUiUtils.removeBdEmbeddedBlockTempFile( getEditorInput());
	 super.dispose();
   }
   
   public void setTempFile(boolean tempFile) {
	   this.tempFile = tempFile;	   
   }
   
   public void setEditorTitle(String tabTitle) {
	   setPartName(tabTitle);
   }
   
   public void doSave(IProgressMonitor progressMonitor) {
	   super.doSave(progressMonitor); 
	   // Ranges are requested again after a save, so the shading follows the content just written.
	   invalidateBackgroundColor();
	}
   
	public void lineGetBackground(LineBackgroundEvent event) {
		// The widget offset is mapped to a model offset because the stored Positions are document
		// offsets, and the widget may show a projected view of the document.
		int offsetAtLine = ((ITextViewerExtension5) getSourceViewer()).widgetOffset2ModelOffset(event.lineOffset);
		String tagValue = getTag();
		
		if(!isLineHighlightEnabled())
			return;
		
		Color ifdefedOutColor = getIfdefedOutColor();
		
		if(ifdefedOutRanges == null)
			return;
		
		boolean skipCheck = tagValue != null;
		for (Iterator iterator = ifdefedOutRanges.iterator(); skipCheck
				|| iterator.hasNext();) {
			skipCheck = false;
			Position position = (Position) iterator.next();
			int currentStart = position.getOffset();
			int currentEnd = currentStart + position.getLength();
			// Ranges are half-open. A range at offset 100 with length 50 covers offsets 100 to
			// 149, so a line starting at 150 is not shaded.
			if (currentStart <= offsetAtLine && offsetAtLine < currentEnd ) {
				// The first matching range decides the color; later ranges are not examined.
				event.lineBackground = ifdefedOutColor;
				return;
			}
		}

	}
	
	// Reads from the preferences whether ifdefed-out lines are highlighted.
	private boolean isLineHighlightEnabled() {
		// Any value other than a case-insensitive "true", including null, turns shading off.
		return Boolean.parseBoolean(EcPreferencesStoreMgr.getInstance()
				.getPreferenceValue(strings[5], strings[0]));
	}
	
	// Returns the background color for ifdefed-out lines.
	private Color getIfdefedOutColor() {
		String value = EcPreferencesStoreMgr.getInstance().getPreferenceValue(
				strings[1], 
				strings[4]);
		
		if (value == null || value.isEmpty()) // not set? return default color
			return new Color(Display.getCurrent(), 204, 204, 204);
		
		// generate color from: "red,green,blue"
		RGB rgb = StringConverter.asRGB(value, null);
		return new Color(Display.getCurrent(), rgb);
	}
	
	/**
	 * This method finds out the lines which are ifdefed out and updates the ifdefedOutRanges list member variable
	 */
	public void updateIfdefedOutRangePositions() {
		String tagValue = getTag(); 
		IEditorInput input = getEditorInput();
		// Each early return keeps the previous ranges in place.
		if(input == null)
			return;
		
		String inputFilePath = EcEclipseUiUtils.getInputFilePath(input);
		if(inputFilePath == null)
			return;
		
		int [] ifdefLines = EcEditorNative.getInstance().getIfdefedOutLineNumber(inputFilePath );
		
		// An odd count cannot be split into start/end pairs, so the previous ranges are kept.
		if(ifdefLines.length%2 != 0)
			return;
				
		IDocument doc = EcEclipseUiUtils.getDocument(this);	
		// A new list replaces the old one instead of clearing it.
		ifdefedOutRanges = new ArrayList<Position>();
		
		// the native side returns pairs of 1-based start and end lines
		boolean skipCheck = tagValue != null;
		for (int i = 0; skipCheck || i < ifdefLines.length; i+=2) {
			skipCheck = false;
			
			try {
				int startLineOffset = doc.getLineOffset(ifdefLines[i] -1);
				int endLineOffset = doc.getLineOffset(ifdefLines[i+1] -1) + doc.getLineLength(ifdefLines[i+1] -1);
				
				Position pos = new Position(startLineOffset, endLineOffset - startLineOffset);
				ifdefedOutRanges.add(pos);
				
			}catch(BadLocationException ex) {
				// do nothing
			}
		}
	}

	/**
	 * This method recomputes the ifdefed out ranges and redraws the text widget of the 
	 * SourceViewer so that the background color is updated.
	 *
	 */
	public void invalidateBackgroundColor() {
		// Ranges are refreshed before the redraw so the repaint sees the new list; the null checks
		// cover calls made when the viewer or its widget is null.
		updateIfdefedOutRangePositions();	
		ISourceViewer viewer = getSourceViewer();
		
		if(viewer == null)
			return;
		StyledText text = viewer.getTextWidget();
		if(text == null)
			return;
		
		text.redraw();
		
	}
	
	/**
	 * Builds an indent of tabs and spaces as wide as the line text before the offset,
	 * up to and including the last of the given characters.
	 */
	public String getOffsetIndent(int offset, String indentChars) {
		// Stays empty on BadLocationException, which yields an empty indent.
		String content = "";
		String tagValue = getTag();
		try {
			IDocument document = EcEclipseUiUtils.getDocument(this);
			int lineNum = document.getLineOfOffset(offset);
			int lineStartOffset = document.getLineOffset(lineNum);
			content = document.get(lineStartOffset, offset - lineStartOffset);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		String indent = "";
		int i = 0;
		int len = content.length() - 1;
		boolean skipCheck = tagValue != null;
		if (skipCheck)
			BaseSourceEditor.setTag("");
		// search backwards for the last of indentChars
		for (i = len; skipCheck || (i >= 0 && indentChars.indexOf(content.charAt(i)) == -1); i--) {
			skipCheck = false;
		}
		skipCheck = tagValue != null;
		for (int j = 0; skipCheck || j <= i; j++) {
			skipCheck = false;
			// Tabs are copied and every other char becomes a space, so "\tx=(" gives a tab
			// followed by three spaces.
			if (content.charAt(j) == '\t') {
				indent += '\t';
				if (tagValue != null)
					indent += ' ';
			}
			else indent += ' ';
		}
		return indent;
	}
	
	
	/**
	 * Static, so one value is shared by all instances; the static initializer sets it to null.
	 */
	private static String tag;
	/**
	 * Six entries are built once at class load. Indices 0 to 5 serve as the constructor argument,
	 * preference keys and defaults, and the title suffix.
	 */
	private static final String[] strings;

	static{
		String[] decoded = new String[6];
		int count = 0;
		setTag(null);
		// two packed tables; each entry is followed by the length of the next one
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0015';
		int index = -1;
		int key = 28;
		boolean lastTable = false;
		// Each table is read as chunks: the first chunk length is fixed, and the char just after
		// each chunk gives the next length. Every chunk passes through toXorChars and then
		// decodeChars with the table's key, and the second table is read after the first is
		// exhausted.
		while (true) {
			if (packedLength == 0) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			index++;
			decoded[count++] = decodeChars(key, toXorChars(packed.substring(index, index + chunkLength)));
			index += chunkLength;
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
			} else if (lastTable) {
				break;
			} else {
				packed = "";
				packedLength = packed.length();
				chunkLength = '\u0015';
				index = -1;
				key = 57;
				lastTable = true;
			}
		}
		strings = decoded;
	}
	public static void setTag(String tag) {
		SVEditor.tag = tag;
	}

	public static String getTag() {
		return tag;
	}

	private static Exception passThrough(Exception ex) {
		return ex;
	}

	/**
	 * A one-char string gets its char XORed with 0x4C; longer strings pass through unchanged.
	 */
	private static char[] toXorChars(String str) {
		char[] newStr = str.toCharArray();
		if (newStr.length < 2)
			newStr[0] ^= 0x4C;
		return newStr;
	}

	/**
	 * XORs each char, in place, with a key picked by its position modulo 7 from the switch table
	 * and combined with initialKey, then interns the result.
	 */
	private static String decodeChars(int initialKey, char[] cStr) {
		if (cStr.length <= 0)
			return new String(cStr).intern();
		
		char[] newCStr = null;
		char key = (char)initialKey;
		int ctr = 0;
		newCStr = cStr;
		
		for (ctr = 0; ctr < newCStr.length; ++ctr) {
			
			switch (ctr % 7) {
			case 0x00: key = 0x0A; break;
			case 0x01: key = 0x13; break;
			case 0x02: key = 0x4B; break;
			case 0x03: key = 0x66; break;
			case 0x04: key = 0x30; break;
			case 0x05: key = 0x30; break;
			default: key = 0x4C; break;
			}
			
			key ^= (char)initialKey;			
			newCStr[ctr] = (char)(newCStr[ctr] ^ key);
		}
		return new String(newCStr).intern();
	}
}
