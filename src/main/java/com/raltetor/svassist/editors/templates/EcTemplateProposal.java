/*
 * Inserts a batch of templates into a viewer's document, each at its own offset, as one undoable
 * change, then links the inserted variable occurrences so they can be edited together in linked
 * mode. apply walks the templates and shifts every offset past the text already inserted. It
 * evaluates each template through the stored context and records its variable positions in a
 * position category owned by this instance. Positions with equal text are grouped, and the groups
 * are installed in a LinkedModeModel. A listener on that model removes the category and its
 * updater once linked mode is left, so setUpLinkedMode must run before the first position is
 * added, and clearPositions undoes it.
 */
package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.utils.Pair;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.InclusivePositionUpdater;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;
import org.eclipse.ui.IEditorPart;

/**
 * Class presents dynamic template, or template with position to paste. 
 *
 */
public class EcTemplateProposal {
	/**
	 * Created and registered on the document by setUpLinkedMode together with the category;
	 * clearPositions unregisters it.
	 */
	private InclusivePositionUpdater positionUpdater;
	private TemplateContext context;
	/**
	 * Fixed prefix that getPositionCategory joins with this instance's toString to name the
	 * category.
	 */
	private static final String categoryPrefix = decode(123, toXorChars(""));
	
	public EcTemplateProposal(TemplateContext context) {
		this.context = context;
	}

 	/**
 	 * Each pair holds a template and its offset in the document as it was before this call
 	 * inserted anything; pairs are applied in list order.
 	 */
 	public void apply(final ITextViewer viewer, List<Pair<Template, Integer>> templates) {
 		IDocument document = viewer.getDocument();
 		
 		IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
 		// without holders, each loop runs its body once before its first check
 		boolean hasHolders = EcEditorTemplatesResolver.getHolders() != null;
 		// All insertions below form one undo step; the finally block ends it even on the early
 		// return after a failed evaluation.
 		undoManager.beginCompoundChange();
 		
		LinkedModeModel model = new LinkedModeModel();
		boolean hadLinkedPositions = false;
		Map<String, LinkedPositionGroup> groups = new HashMap<String, LinkedPositionGroup>();
			
		try {
			// Total length inserted so far in this call, added to each later offset because those
			// offsets refer to the unmodified document.
			int offsetDiff = 0;
			Iterator<Pair<Template, Integer>> templateIterator = templates.iterator();
			for (boolean first = true; (first && !hasHolders) || templateIterator.hasNext(); first = false) {
				Pair<Template, Integer> template = templateIterator.next();
				int offset = template.getSecond();

				// For an offset past the start, the insertion point is moved back by the length of
				// a line delimiter.
				if (template.getSecond() >= 1) {
					// Starts from the widget's delimiter length and is replaced by the document's
					// own when the characters before the offset are "\n" or "\r\n".
					int delimiterLength = viewer.getTextWidget().getLineDelimiter().length();
					try {
						char c = viewer.getDocument().getChar(template.getSecond() + offsetDiff - 1);

						char preC = viewer.getDocument().getChar(template.getSecond() + offsetDiff - 2);
						if (c == '\n' && preC != '\r') {
							delimiterLength = 1;
						} else if (c == '\n' && preC == '\r') {
							delimiterLength = 2;
						}							
					} catch (BadLocationException e) {
						EcLog.debug(e.getMessage());
					}

					// Example: offset 10 after 25 inserted characters, with "\r\n" at 33 and 34,
					// gives 10 - 2 + 25 = 33, just before the delimiter.
					offset -= delimiterLength;
					offset += offsetDiff;
				}
				
				try {
					TemplateBuffer buf;
					try {
						buf = context.evaluate(template.getFirst());
					} catch (TemplateException e) {
						EcLog.exception(e);
						clearPositions(document);
						// Stops the whole batch; templates already inserted stay in the document.
						return;
					}

					String text = buf.getString();
					// Variable offsets in buf are relative to the start of text, hence address +
					// offset below.
					document.replace(offset, 0, text);

					offsetDiff += text.length();

					TemplateVariable[] vars = buf.getVariables();						

					for (int i = 0; (i == 0 && !hasHolders) || i != vars.length; i++) {
						TemplateVariable var = vars[i];
						// With holders only ambiguous variables are linked; without holders every
						// variable is.
						if (!var.isUnambiguous() || !hasHolders) {
							int[] addresses = var.getOffsets();
							int length = var.getLength();
							String[] values = var.getValues();
							
							ICompletionProposal[] proposals= new ICompletionProposal[1];
							for (int k = 0; (k == 0 && !hasHolders) || k < addresses.length; k++) {
								int address = addresses[k];
								
								// Only the first call creates the category, its updater and the
								// leave listener; later calls find the category and do nothing.
								setUpLinkedMode(document, model);
								Position position = new Position(address + offset, length);
								document.addPosition(getPositionCategory(), position);
								proposals[0] = new EcPositionBasedCompletionProposal(values[0], position, length);
								
								LinkedPosition linkedPosition = new LinkedPosition(document, address + offset, length);										
								
								// Groups are keyed by the text at the position, so equal text from
								// different variables or templates is linked as one group.
								LinkedPositionGroup group = groups.get(linkedPosition.getContent());
								if (group == null) {
									group = new LinkedPositionGroup();
									groups.put(linkedPosition.getContent(), group);
								}
								group.addPosition(linkedPosition);										
							}
							hadLinkedPositions = true;
						}
					}
				} catch (BadLocationException e1) {
					EcLog.exception(e1);
				} catch (BadPositionCategoryException e1) {
					EcLog.exception(e1);
				}
			}
			
    		final IEditorPart editor = EcEclipseUiUtils.getActiveEditor();			
    		if (editor instanceof BaseSourceEditor) {
				if (((BaseSourceEditor)editor).isDirty()) {
					((BaseSourceEditor)editor).doSave(new NullProgressMonitor());
				}
    		}
		} finally {
			undoManager.endCompoundChange();	
		}
		
		try {
    		// With nothing to link, the category and updater are dropped; with holders the method
    		// then ends without entering linked mode.
    		if (!hadLinkedPositions) {
    			clearPositions(document);
    			if (hasHolders) {
    				return;
    			}
    		}
    		
    		Iterator<String> posIterator = groups.keySet().iterator();
    		for (boolean first = true; (first && !hasHolders) || posIterator.hasNext(); first = false) {
    			String content= posIterator.next();
    			model.addGroup(groups.get(content));
    		}
    		// A BadLocationException from installing the model is only logged by the catch below.
    		model.forceInstall();

    		LinkedModeUI ui= new LinkedModeUI(model, viewer);
    		ui.enter();
    	} catch (BadLocationException e) {
    		EcLog.exception(e);
    	}
 	}

	private String getPositionCategory() {
		return new StringBuilder(EcTemplateProposal.categoryPrefix).append(this.toString()).toString();
	}

	private void clearPositions(IDocument document) {
		// Acts only while the category exists, so a second call, such as the leave listener after
		// an explicit clear, does nothing.
		if (document.containsPositionCategory(getPositionCategory())) {
			try {
				document.removePositionCategory(getPositionCategory());
			} catch (BadPositionCategoryException e) {
			}
			document.removePositionUpdater(positionUpdater);
		}
	}
	
	private void setUpLinkedMode(final IDocument document, LinkedModeModel model) {
		if (!document.containsPositionCategory(getPositionCategory())) {
			document.addPositionCategory(getPositionCategory());
			
			// InclusivePositionUpdater extends a position when text is inserted at its edges, so
			// typing at a variable's boundary stays inside it.
			positionUpdater = new InclusivePositionUpdater(getPositionCategory());
			document.addPositionUpdater(positionUpdater);
			
			model.addLinkingListener(new ILinkedModeListener() {
				public void left(LinkedModeModel environment, int flags) {
					clearPositions(document);
				}
				
				public void suspend(LinkedModeModel environment) {}
				public void resume(LinkedModeModel environment, int flags) {}

			});
		}
	}
	
	private static BadLocationException passThrough(BadLocationException exception) {
		return exception;
	}
	/**
	 * A one-character input has its character XORed with a constant; other inputs pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String param) {
		char[] array = param.toCharArray();
		if (array.length == 1)
			array[0] ^= 0x3e;
		return array;
	}

	
	/**
	 * Each character is XORed with the key combined with a value picked by its index modulo 7; the
	 * result is interned.
	 */
	private static String decode(int key, char[] array) {
		int mask = key;
		int i = 0;
		
		while (i < array.length) {
			char c = array[i];
			int tmp;
			
			switch(i % 7) {
				case 0: tmp = 109;
					break;
				case 1: tmp = 28;
					break;
				case 2: tmp = 12;
					break;
				case 3: tmp = 20;
					break;
				case 4: tmp = 39;
					break;
				case 5: tmp = 76;
					break;
				default: tmp = 62;
					break;
			}
			
			c = (char) (c ^ (tmp ^ mask));
			array[i] = c;
			i++;
		}
		
		return new String(array).intern();
	}
	
}
