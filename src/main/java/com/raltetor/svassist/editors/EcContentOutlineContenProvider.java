/*
 * Supplies the children shown in an outline tree viewer, mixing CDT model objects (ICModel,
 * ITranslationUnit) with the plugin's own elements (IEcElement, EcGroupingContainer, EcTreeNode).
 * Children come from the EcModelNative singleton, from the elements themselves, or from an
 * EcTreeNodeExpander that fills a node while hasChildren runs. Most results pass through
 * EcOutlineFilter, configured by the source name and kind. One inner listener, registered with
 * CoreModel and EcProjectManager in the constructor and removed in dispose, turns model and
 * project events into an asynchronous viewer refresh. The treeView flag chooses between the native
 * browser route and each element's own getChildren.
 */
package com.raltetor.svassist.editors;

import com.raltetor.svassist.common.EcVisUtilsAbstract;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.lightweightmodel.LWEntityEObject;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.model.tree.EcExpandMode;
import com.raltetor.svassist.editor.model.tree.EcTreeNode;
import com.raltetor.svassist.editor.model.tree.EcTreeNodeExpander;
import com.raltetor.svassist.editor.ui.browsers.EcBrowserDescription;
import com.raltetor.svassist.editor.ui.filter.EcFilterSettings;
import com.raltetor.svassist.editor.ui.filter.EcOutlineFilter;
import com.raltetor.svassist.ui.EcDrawClones;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import java.util.HashMap;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ElementChangedEvent;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.IElementChangedListener;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.editor.CContentOutlinerProvider;
import org.eclipse.cdt.internal.ui.util.PendingUpdateAdapter;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class EcContentOutlineContenProvider extends CContentOutlinerProvider implements EcDrawClones {
	
	/**
	 * A single listener object serves both CoreModel element events and EcProjectManager events,
	 * so dispose can remove the same instance from both registries.
	 */
	private EcDMChangeListener changeListener = new EcDMChangeListener();	
	/**
	 * Remembered from inputChanged and made consistent by contentUpdated before each refresh;
	 * stays null until an ITranslationUnit becomes the input.
	 */
	private ITranslationUnit translationUnit;
	protected TreeViewer treeViewer;
	/**
	 * False selects the native browser route in getChildren and hasChildren; true uses each
	 * element's own getChildren.
	 */
	private boolean treeView = false;
	/**
	 * Passed to every getElementEcChildren call, so changing it only affects queries made after
	 * the change.
	 */
	protected boolean drawClones = true;
	/**
	 * Selects the filter settings through EcFilterSettings.forSource and is passed, with
	 * sourceKind, to every EcOutlineFilter.filter call.
	 */
	protected String sourceName;
	protected String sourceKind;
	/**
	 * Handed to EcTreeNodeExpander.expand; while it is zero, hasChildren answers false for
	 * childless entity nodes without expanding them.
	 */
	protected long nlvDiagramRef = 0;
	public static int counter = 0;
	
	
	/**
	 * Does not refresh the viewer; the new mode is used from the next getChildren or hasChildren
	 * call.
	 */
	public void setTreeView(boolean treeView) {
		this.treeView = treeView;
	}

	/**
	 * The static initializer has already filled lookupStrings when this runs, so entries 0, 3 and
	 * 4 can pick the browser description and set its title and id. The sourceType argument is
	 * stored as sourceKind.
	 */
	public EcContentOutlineContenProvider(TreeViewer treeViewer, String sourceName, String sourceType) {
		super(treeViewer);
		String flags[] = EcEditorUtils.getFlags();
		this.treeViewer = treeViewer;
		CoreModel.getDefault().addElementChangedListener( changeListener );
		
		EcProjectManager.addProjectListener( changeListener );
		EcBrowserDescription mBrwDesc = EcBrowserFactory.getBrowsersDescription( lookupStrings[0] );
		mBrwDesc.setTitle( lookupStrings[3] );
		mBrwDesc.setBrowserId( lookupStrings[4] );
		this.sourceName = sourceName;
		this.sourceKind = sourceType;
		
		if ( flags != null ){
			BaseSourceEditor.setFlag( "" );
		}
	}
	
	/**
	 * Only ITranslationUnit inputs are remembered; any other input leaves the previous
	 * translationUnit in place. The superclass method is not called.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if( newInput instanceof ITranslationUnit ) {
			translationUnit = (ITranslationUnit)newInput;
			CoreModel.getDefault().addElementChangedListener( changeListener );
		}
	}
	
	/**
	 * Unregisters the listener from both registries it was added to; the superclass dispose is not
	 * called.
	 */
	@Override
	public void dispose() {
		CoreModel.getDefault().removeElementChangedListener( changeListener );
		EcProjectManager.removeProjectListener( changeListener );
	}
	
	/**
	 * Five entries, set once by the static initializer. Entry 4 keys the root and native node
	 * queries, entry 1 keys translation-unit children in getChildren and entry 2 keys the same
	 * query in hasChildren.
	 */
	private static final String lookupStrings[];
	
	// decodes the encrypted lookup strings block by block
	static {
	
		// decoded receives one string per block and n is the next free slot. blocksize holds the
		// current block's length as a char, read from the text right after each block.
		String decoded[] = new String[5];
		int n = 0;
		String encoded = "";
		int encchars = "".length();
		char blocksize = '#';
		int encpos = -1;
		outerloop: while (true) {
			// With no characters left to read, all five slots are set to empty strings and both
			// static finals are published, so every exit path assigns them.
			if (encchars == 0) { java.util.Arrays.fill(decoded, ""); lookupStrings = decoded; FILE_CONTENTS = lookupStrings[4]; break; }
			// The first block of each outer pass is decoded with key 4; blocks read inside the
			// inner loop use key 124.
			int key = 4;
			encpos++;
			String block = encoded.substring(encpos, encpos + blocksize);
			int count = -1;
			
			while (true) {
				String id = decrypt(key, toXorChars(block));
				
				// count is -1 for the first block of a pass and 0 afterwards. Case 0 either reads
				// the next length and stays in the inner loop or publishes the table and exits;
				// the default case continues the outer loop with the next length.
				switch (count) {
				case ( 0 ):
					decoded[n++] = id;
					if ((encpos += blocksize) < encchars) {
						blocksize = encoded.charAt(encpos);
						break;
					}
					lookupStrings = decoded;
					FILE_CONTENTS = lookupStrings[4];
					break outerloop;
					
				default:
					decoded[n++] = id;
					if ((encpos += blocksize) < encchars) {
						blocksize = encoded.charAt(encpos);
						continue outerloop;
					}
					encoded = "";
					encchars = "".length();
					blocksize = '\r';
					encpos = -1;
					break;
				}
				
				key = 124;
				encpos++;
				block = encoded.substring(encpos, encpos + blocksize);
				count = 0;
				
			} 
		}
	}
	/**
	 * Public copy of lookupStrings[4], assigned wherever lookupStrings is published.
	 */
	public final static String FILE_CONTENTS;
	
	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] allChildren = null;
		// When getFlags returns null, most branches return their filtered result at once;
		// otherwise they fall through to later checks and the final filter. For example, a
		// translation unit with treeView false returns filtered root children, but with non-null
		// flags that result is replaced by the lookupStrings[1] query.
		String flags[] = EcEditorUtils.getFlags();
		/**
		 * Populates the root browser node
		 */
		if(parentElement instanceof ICModel) {
			// No early return here, so the root children reach the filter at the end of the
			// method.
			allChildren = EcModelNative.getInstance().getBrowserRootEcChildren(lookupStrings[4]);
		}
		
		if(parentElement instanceof ITranslationUnit) {
			ITranslationUnit tu = (ITranslationUnit) parentElement;
			if( !treeView ){
				allChildren = EcModelNative.getInstance().getBrowserRootEcChildren( lookupStrings[4] );
				if ( flags == null )
					return EcOutlineFilter.filter( parentElement, allChildren, EcFilterSettings.forSource( this.sourceName ), this.sourceKind, this.sourceName );
			}
			
			allChildren = EcModelNative.getInstance().getElementEcChildren(
					lookupStrings[1],
					VerilogLanguage.getTranslationUnitRefrence(tu), drawClones);
			
			if ( flags == null )
				return EcOutlineFilter.filter( parentElement, allChildren, EcFilterSettings.forSource( this.sourceName ), this.sourceKind, this.sourceName );
		}
		
		// Grouping-container children are returned unfiltered. On failure allChildren is still
		// null when it is filtered.
		if( parentElement instanceof EcGroupingContainer ){
			try {
				return ((EcGroupingContainer) parentElement ).getChildren();
			} catch (CModelException e) {
				EcLog.exception(e);
				if ( flags == null )
					return EcOutlineFilter.filter( parentElement, allChildren, EcFilterSettings.forSource( this.sourceName ), this.sourceKind, this.sourceName );
			}
		}
		
		if( parentElement instanceof IEcElement ){
			IEcElement element = (IEcElement) parentElement;
			if( !this.treeView ){
				// A non-zero reference means the native model holds a node for this element. VHDL
				// protocol nodes skip that query and use their EcTreeNode children.
				long refTreeNode = element.getRefTreeNode() ;
				if( refTreeNode != 0 && !isVhdlProtocolNode( element ) ) {
					allChildren =
						EcModelNative.getInstance().getElementEcChildren( lookupStrings[4], refTreeNode, drawClones );
					
					if ( flags == null )
						return EcOutlineFilter.filter( parentElement, allChildren, EcFilterSettings.forSource( this.sourceName ), this.sourceKind, this.sourceName );
				}
				
				EcTreeNode treeNode = null;
				
				if(parentElement instanceof EcTreeNode){
					treeNode = (EcTreeNode) parentElement;
				}else if( parentElement instanceof EcElementWrraper ){
					treeNode = (EcTreeNode) ((EcElementWrraper) parentElement).getObject();
				}
				
				try {
					allChildren = treeNode.getChildren();
					// This return filters whatever the flags are.
					return EcOutlineFilter.filter( parentElement, allChildren, EcFilterSettings.forSource( this.sourceName ), this.sourceKind, this.sourceName );
				} catch (CModelException e) {
					EcLog.error( e.getMessage() );
					if ( flags == null )
						return EcOutlineFilter.filter( parentElement, allChildren, EcFilterSettings.forSource( this.sourceName ), this.sourceKind, this.sourceName );
				}
			}
			// Reached in tree view, or after a failed lookup while flags are non-null.
			try {
				allChildren = element.getChildren();
			} catch (CModelException e) {
				EcLog.exception(e);
			}
		}
		
		return EcOutlineFilter.filter( parentElement, allChildren, EcFilterSettings.forSource( this.sourceName ), this.sourceKind, this.sourceName );
	}
	
	/**
	 * Mirrors getChildren but answers by whether the array is non-empty. It can also expand an
	 * EcTreeNode in place, which changes what a later getChildren returns for that node.
	 */
	public boolean hasChildren(Object element) {
		Object[] allChildren = null;
		/**
		 * Populates the root browser node
		 */
		String flags[] = EcEditorUtils.getFlags();
		
		if( element instanceof ICModel ){
			allChildren = EcModelNative.getInstance().getBrowserRootEcChildren(
					lookupStrings[4]);
		};
		
		if( element instanceof ITranslationUnit ){
			ITranslationUnit tu = (ITranslationUnit) element;
			try {
				// pending node for translation units that are still being processed
				if(!tu.getWorkingCopy().isOpen()) {
					// CDT's PendingUpdateAdapter placeholder makes the answer true while the
					// working copy is not yet open.
					allChildren = new Object[] {new PendingUpdateAdapter()};
					if ( flags == null )
						return allChildren != null && allChildren.length > 0;
				}
				
				if( !treeView ){
					allChildren =
						EcModelNative.getInstance().getBrowserRootEcChildren(lookupStrings[4]);
					if ( flags == null )
						return allChildren != null && allChildren.length > 0;
				}
				
				// Uses lookupStrings[2], whereas getChildren uses lookupStrings[1] for the same
				// translation-unit query.
				allChildren =
					EcModelNative.getInstance().getElementEcChildren(
							lookupStrings[2],
							VerilogLanguage.getTranslationUnitRefrence(tu), drawClones );
				return allChildren != null && allChildren.length > 0;
			} catch (CModelException e) {
				EcLog.exception(e);
				if ( flags == null )
					return allChildren != null && allChildren.length > 0;
			}
		}
		
		if (element instanceof EcGroupingContainer) {
			try {
				allChildren = ((EcGroupingContainer) element)
						.getChildren();
				return allChildren != null && allChildren.length > 0;
			} catch (CModelException e) {
				EcLog.exception(e);
				if ( flags == null )
					return allChildren != null && allChildren.length > 0;
			}
		}
		
		if (element instanceof IEcElement) {
			IEcElement parent = (IEcElement) element;
			if( !treeView ){
				
				EcTreeNode elem = null;
				
				if( element instanceof EcElementWrraper ){
					elem = (EcTreeNode) ((EcElementWrraper) element).getObject();
				}else if(element instanceof EcTreeNode){
					elem =(EcTreeNode) element;
				}
				
				// VHDL protocol nodes always report children, with no query made.
				if( isVhdlProtocolNode( parent ) ) return true;
				long refTreeNode = parent.getRefTreeNode();
				if( refTreeNode != 0 && !elem.isVHDLElementType() ){
					allChildren =  EcModelNative.getInstance().getElementEcChildren( lookupStrings[4], refTreeNode, drawClones );
					
					if ( flags == null )
						return allChildren != null && allChildren.length > 0;
				}
				
				try {
					EcTreeNodeExpander appendUtil = new EcTreeNodeExpander();
					// A node that already has children answers true before any expansion, so
					// expansion runs only while its child list is empty.
					if (elem.getChildren().length > 0)
						return true;
					
					HashMap usedNets = null;
					HashMap protocolPorts = null;
					LWEObject lweObj = elem.getXTextRefTreeNode();
					LWEObject lweParent = null;
					// An entity looks up its nets and protocol ports by its own URI, while other
					// objects use their parent entity's URI. With no parent entity both maps stay
					// null. An unnamed entity, or a zero nlvDiagramRef, answers false before any
					// lookup or expansion.
					if (lweObj instanceof LWEntityEObject) {
						if (elem.getName() == null)
							return false;
						
						usedNets = (HashMap) EcVisUtilsAbstract.usedNets
								.get(lweObj.getURI());
						protocolPorts = (HashMap) EcVisUtilsAbstract.protocolPorts
								.get(lweObj.getURI());
						if (nlvDiagramRef == 0)
							return false;
					} else {
						lweParent = lweObj.getParentEntity();
						if (lweParent!=null) {
							usedNets = (HashMap) EcVisUtilsAbstract.usedNets
									.get(lweParent.getURI());
							protocolPorts = (HashMap) EcVisUtilsAbstract.protocolPorts
									.get(lweParent.getURI());
						}
						
					}
					
					// Expansion in OUTLINE mode adds the children to elem itself; the next line
					// reads them back.
					appendUtil.expand( elem, EcExpandMode.OUTLINE, false, nlvDiagramRef, usedNets, protocolPorts);
					allChildren = elem.getChildren();
					return allChildren != null && allChildren.length > 0;
				} catch (CModelException e) {
					EcLog.exception(e);
					if ( flags == null )
						return allChildren != null && allChildren.length > 0;
				}
			}
			try {
				allChildren = parent.getChildren();
			} catch (CModelException e) {
				EcLog.exception(e);
			}
		}
		return allChildren!= null && allChildren.length > 0;
	}

	public boolean isTreeView() {
		return treeView;
	}
	
	/**
	 * May be called from any thread. The work is posted to the control's display, and disposal is
	 * checked again inside the runnable because the control can be disposed between posting and
	 * running. A CModelException from makeConsistent is ignored and the refresh(true), which also
	 * updates labels, still happens.
	 */
	public void contentUpdated(){
		if(treeViewer != null && !treeViewer.getControl().isDisposed()){
			treeViewer.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
						if(!treeViewer.getControl().isDisposed()){
							try {
								if( translationUnit != null )
									translationUnit.makeConsistent( new NullProgressMonitor(), true );
							} catch (CModelException e) {
							}
							treeViewer.refresh(true);
						}
				}
			});
		}
	}	

	/**
	 * Any element-changed event triggers a full refresh; project open and close events do nothing.
	 */
	class EcDMChangeListener implements IElementChangedListener, EcProjectManager.IEcProjectChangeListener{
		
		public void elementChanged(ElementChangedEvent event) {
			contentUpdated();
		}
		
		public void projectOpened(String projectName) {
			
		}
		public void projectClosed(String projectName,
				String projectRealitivePath, boolean deleteContent) {
		}
		/**
		 * allowRefresh is checked before posting and again when the runnable runs. When the
		 * runnable allows it and flags are null, it only refreshes. Otherwise it schedules a
		 * WorkspaceJob whose refreshVirtualFolders call resolves to this listener method, so the
		 * whole check runs again; any exception there ends the job with CANCEL_STATUS.
		 */
		public void refreshVirtualFolders(final String projectName) {
			if(EcProjectManager.allowRefresh()) {
				Display.getDefault().asyncExec(new Runnable() {

					// Built once per posted runnable, before run is called, and used as the
					// WorkspaceJob's name.
					private final String jobName = decryptJobName(49, toJobNameChars(""));
					
					public void run() {
						String[] flags = EcEditorUtils.getFlags();
						if (EcProjectManager.allowRefresh()) {
							contentUpdated();
							if ( flags == null )
								return;
						}
						new WorkspaceJob( jobName ) {

							public IStatus runInWorkspace(final IProgressMonitor monitor)
									throws CoreException {
								try {
									refreshVirtualFolders(projectName);
								} catch (Exception e) {
									return Status.CANCEL_STATUS;
								}
								return Status.OK_STATUS;
							}
							
						}.schedule();
					}

					// A one-character input has 0x7e XORed into it; inputs of any other length
					// pass through unchanged.
					private char[] toJobNameChars(String s) {
						char[] chars = s.toCharArray();
						if (chars.length == 1) {
							chars[0] ^= 0x7e;
						}
						return chars;
					}

					// Each char is XORed with key ^ mask, where the mask repeats every seven
					// positions. For key 49 at position 8, 8 % 7 = 1 gives mask 52, so the char is
					// XORed with 49 ^ 52 = 5. The result is interned.
					private String decryptJobName(int key, char[] chars) {
						for (int pos = 0; pos < chars.length; pos++) {
							int mask;
							switch (pos % 7) {
							case 0:
								mask = 42;
								break;
							case 1:
								mask = 52;
								break;
							case 2:
								mask = 41;
								break;
							case 3:
								mask = 115;
								break;
							case 4:
								mask = 51;
								break;
							case 5:
								mask = 60;
								break;
							default:
								mask = 126;
								break;
							}
							chars[pos] = (char) (chars[pos] ^ (key ^ mask));
						}
						return new String(chars).intern();
					}
				});
			}
		}
	}

	public boolean isDrawClones() {
		return drawClones;
	}

	/**
	 * Takes effect only on later native queries, because the viewer is not refreshed here.
	 */
	public void setDrawClones(boolean drawClones) {
		this.drawClones = drawClones;
	}
	
	
	/**
	 * Vhdl related methods
	 */
	public boolean isVhdlProtocolNode(IEcElement element) {
		// True only when the element is a PROTOCOL_PORT or PROTOCOL_BUS and its parent, unwrapped
		// from EcElementWrraper if needed, is an EcTreeNode of VHDL element type.
		if (element == null) return false;
		boolean isProtocolNode = element.getType().equals(EcElementType.PROTOCOL_PORT) || element.getType().equals(EcElementType.PROTOCOL_BUS);
		ICElement p = element.getParent();
		EcTreeNode treeNode = null;
		
		if( p instanceof EcElementWrraper ){
			treeNode = ( EcTreeNode)(
					(EcElementWrraper) p ).getObject();
		}else if(p instanceof EcTreeNode){
			treeNode =(EcTreeNode) p;
		}
		
		if(isProtocolNode && treeNode != null && treeNode.isVHDLElementType()){
			return true;
		}
		return false;
		
	}

	/**
	 * Zero disables entity expansion in hasChildren; the viewer is not refreshed.
	 */
	public void setNlvDiagramRef(long nlvDiagramRef) {
		this.nlvDiagramRef = nlvDiagramRef;
		
	}

	public long getNlvDiagramRef() {
		return nlvDiagramRef;
	}

	/**
	 * Inputs shorter than two chars have 0x38 XORed into their first char; longer inputs are
	 * returned unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x38;
		}
		return chars;
	}

	/**
	 * Same scheme as decryptJobName, with its own seven masks. With key 4 at position 3 the mask
	 * is 47, so the char is XORed with 47 ^ 4 = 43. With key 124 at position 0 the mask is 73,
	 * giving 73 ^ 124 = 53.
	 */
	private static String decrypt(int key, char[] chars) {
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 73;
				break;
			case 1:
				mask = 73;
				break;
			case 2:
				mask = 49;
				break;
			case 3:
				mask = 47;
				break;
			case 4:
				mask = 68;
				break;
			case 5:
				mask = 35;
				break;
			default:
				mask = 56;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
