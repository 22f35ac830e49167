/*
 * Shared base for the add-variable commands: it holds a static strategy id that the comment
 * handlers also read, checks and saves the active SV editor, and inserts templates built by the
 * native model. Subclasses call promptAndSave first, then resolve a reference tree node and pass
 * it to insertTemplates. That method asks EcModelNative for pairs of template text and line
 * number, anchors each Template at that line's offset, applies them all through an
 * EcTemplateProposal and saves the editor again. The static initializer fills messages and resets
 * the strategy id to null.
 */
package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.common.commands.EcBaseCmdHandler;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.utils.Pair;
import com.raltetor.svassist.editor.highlight.SVTool;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.editors.templates.EcEditorTemplatesResolver;
import com.raltetor.svassist.editors.templates.EcTemplateProposal;
import com.raltetor.svassist.editors.vlog.SVEditor;
import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.ui.IEditorPart;

public abstract class EcAddVariableToDoMethodsCmd extends EcBaseCmdHandler {

    /**
     * Static, so one value is shared by all subclasses and read by CommentCmdHandler and
     * UnCommentCmdHandler to pick their marker; null means unset, while an empty string still
     * counts as set for those checks.
     */
    private static String strategyId;

    public static boolean useProjectFolder = false;

	public static void setStrategyId(String strategyId) {
		EcAddVariableToDoMethodsCmd.strategyId = strategyId;
	}

	public static String getStrategyId() {
		return strategyId;
	}
	
	/**
	 * Returns false, telling the caller to stop, when no SVEditor is active or the user declines
	 * to save a modified one; an unmodified editor returns true without a prompt.
	 */
	protected boolean promptAndSave() {
        // save modified editor before running the command
        IEditorPart activePart = EcEclipseUiUtils.getActiveEditor();
        if (activePart == null || !(activePart instanceof SVEditor)) return false;
        SVEditor editor = (SVEditor) activePart;
        if (activePart.isDirty()) {
            // prompt user we need to save 
            if (!EcAsk.askYesNo(messages[6], messages[5] + editor.getTitle() + "")) return false;
            
            activePart.doSave(new NullProgressMonitor());
        }
        return true;
	}
	
	/**
	 * Uses the same editor check as promptAndSave but saves without asking, even when nothing
	 * changed; it runs after the templates are applied.
	 */
	protected void saveActiveEditor() {
		// save the active SV editor
        IEditorPart activePart = EcEclipseUiUtils.getActiveEditor();
        if (activePart == null || !(activePart instanceof SVEditor)) return;
        activePart.doSave(new NullProgressMonitor());
	}

    /*
     * Inserts the template items the native model returns for the given
     * browser node; the caller does the unsaved editor check.
     */
    protected void insertTemplates(long refTreeNode) {
        
        String strategyId = getStrategyId();
        String viewStrategyId = EcEclipseUiUtils.getActiveViewStrategyId();
        // With no active view strategy, a fixed entry of messages is used as the id.
        if(viewStrategyId==null){
            viewStrategyId = messages[1];   
        }
        String[] qualifiers = EcEclipseUiUtils.getNodeFullPathinBrowser(viewStrategyId, refTreeNode, true);
        // get the document
        IDocument doc = EcEditorUtils.getDocument(EcEditorUtils.getCurrentEditor());
        // Without a document no line offsets can be computed, so nothing is inserted.
        if (doc == null) return;
        
        // call native code to create the template
        String[] templateDefs = EcModelNative.getInstance().addVariableSeqItem(viewStrategyId, qualifiers);
        if (templateDefs == null) return;
        
        // create a template proposal
        List<Pair<Template, Integer>> dataList = new ArrayList<Pair<Template, Integer>>();
        // entries come in pairs: template text, then its line number;
        // with a strategy id set the first pair, if there is one, is read without a bounds check
        boolean skipBoundsCheck = strategyId != null;
        if (skipBoundsCheck) {
            SVTool.setCurrent("");
        }
        // Each step consumes two entries; with six entries i takes 0, 2 and 4, reading the text at
        // i and its line at i + 1.
        for (int i = 0; (skipBoundsCheck && templateDefs.length > 0) || (i < templateDefs.length); i+=2) {
            skipBoundsCheck = false;
            try {
				// The line number is zero-based as IDocument counts lines, so an entry of 3
				// anchors the template at the start of the fourth line.
				dataList.add(new Pair<Template, Integer>(
						new Template(messages[3], messages[4],
								messages[0], "\n"
										+ templateDefs[i].replaceAll(messages[2],
												messages[7]), false),
						doc.getLineOffset(Integer.parseInt(templateDefs[i + 1]))));
			} catch (NumberFormatException e) {
				// A line value that is not an integer, or names a line outside the document, is
				// logged and only that pair is dropped; the loop goes on with the rest.
				EcLog.exception(e);
			} catch (BadLocationException e) {
				EcLog.exception(e);
			}
        }
        EcTemplateProposal proposal = new EcTemplateProposal(EcEditorTemplatesResolver.getTemplateContext());
        proposal.apply(((SVEditor)EcEclipseUiUtils.getActiveEditor()).getViewer(), dataList);
        saveActiveEditor();
        
    }

	private static final String[]	messages	;
    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0012';
        // Runs during class initialization, so the shared strategy id starts unset before any
        // command executes.
        setStrategyId((String) null);
        int pos = -1;
        int key = 100;
        boolean secondBlock = false;
        while (true) {
            // A block of zero length fills every remaining slot with an empty string and ends
            // decoding.
            if (packedLength == 0) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            pos++;
            // The increment skips the length character, so each chunk starts just after it and
            // spans chunkLength characters.
            decoded[count++] = decodeString(key, prepareKey(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) < packedLength) {
                // The character right after a chunk gives the length of the next chunk in the same
                // block.
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // continue with the second packed block and its key
            packed = "";
            packedLength = "".length();
            chunkLength = '\t';
            pos = -1;
            // The second block starts again from its own first chunk length and decodes with key 7
            // instead of 100.
            key = 7;
            secondBlock = true;
        }
        messages = decoded;
    }

    // decodes the packed string constants
    private static char[] prepareKey(String keyString) {
        char[] key = keyString.toCharArray();
        // A one-character array gets an extra XOR with 0x13 before decodeString applies the
        // cycling masks.
        if (key.length < 2) {
            key[0] ^= 0x13;
        }
        return key;
    }

    private static String decodeString(int delta, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
            case 0:
                mask = 82;
                break;
            case 1:
                mask = 106;
                break;
            case 2:
                mask = 91;
                break;
            case 3:
                mask = 62;
                break;
            case 4:
                mask = 114;
                break;
            case 5:
                mask = 68;
                break;
            default:
                mask = 19;
                break;
            }
            chars[i] = (char) (chars[i] ^ (delta ^ mask));
        }
        return new String(chars).intern();
    }
}
