/*
 * Provides an outline page for a source editor that shows either a filtered, column-aware tree of
 * outline elements or a small panel of help links, switching between them through a StackLayout
 * driven by the emptyOutline flag. createControl builds the tree, the context menu and the help
 * panel. updateTopControl then picks the visible child, installs the matching content provider and
 * shows or hides the toolbar items. The editor receives tree selections as a listener, and
 * selectElement drives the selection the other way without echoing it back. Expansion state can be
 * saved by maintainExpansion and is restored once by the next refresh.
 */
package com.raltetor.svassist.editor.highlight;

import com.raltetor.prefs.ui.EcPreferencesDialog;
import com.raltetor.svassist.editor.views.columns.providers.EcColumnAwareLabelProvider;
import com.raltetor.svassist.editor.views.labels.ProblemLabelProvider;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.editors.EcContentEmptyOutlineContenProvider;
import com.raltetor.svassist.editors.EcContentOutlineContenProvider;
import com.raltetor.svassist.ui.EcBrowserFilter;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;
import com.raltetor.svassist.ui.browsers.EcMenuManager;
import com.raltetor.svassist.ui.cdt.browsers.CustomizeViewPreferenceNode;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;
import com.raltetor.svassist.ui.preferences.EcUiPreferences;

import java.util.HashMap;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.cdt.internal.ui.util.ProblemTreeViewer;
import org.eclipse.cdt.internal.ui.viewsupport.CUILabelProvider;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class OutlineBrowser extends ContentOutlinePage implements IColumnAwareBrowser {

    /**
     * Control handed to the workbench by getControl; its StackLayout shows either viewerComposite
     * or helpControl, never both.
     */
    private Composite rootComposite;
    private Composite viewerComposite;
    private TreeViewer viewer;
    private EcColumnAwareLabelProvider labelProvider;
    private ITextEditor editor;
    /**
     * Snapshot taken by maintainExpansion; refresh applies it once and then clears it, so a later
     * refresh does not reapply stale paths.
     */
    private  TreePath[] expandedPaths;
    private StackLayout stackLayout;
    private Control helpControl;
    /**
     * When true the help panel is meant to be shown, the empty content provider is installed and
     * every toolbar item is hidden; it changes only through setEmptyOutline.
     */
    private boolean emptyOutline;
	/**
	 * Assigned at the end of the static initializer and used both to create the MenuManager and to
	 * register the menu with the page site.
	 */
	private static String contextMenuId;
	/**
	 * Fixed table of 14 strings read by constant index throughout the class; it must be filled
	 * before addCustomizePreferenceNode or any instance uses it.
	 */
	private static final String[] lookupStrings;
	// decodes the lookup strings chunk by chunk
	static  {	
            // Each processed chunk fills the next slot in order, so the number of chunks must not
            // exceed the 14 slots.
            String[] strings = new String[14];
            int i = 0;
            String string = "";
            int length = string.length();
            // The first chunk has a fixed length of 62; every later length is read as the char
            // value found just after the previous chunk.
            int chunkLength = 62;
            int j = -1;
        nextChunk:
            while (true) {
                // An empty source string fills every slot with the same value and ends the loop at
                // once.
                if (length == 0) { java.util.Arrays.fill(strings, ""); break; }
                int key = 19;
                ++j;
                String substring = string.substring(j, j + chunkLength);
                int k = -1;
                // Inner state machine: k starts at -1 so the default branch handles the first
                // source with key 19, then k becomes 0 and case 0 handles the second source with
                // key 18.
                while (true) {
                    final int state = k;
                    switch (state) {
                        case 0: {
                            strings[i++] = decodeString(key, toCharBuffer(substring));
                            j += chunkLength;
                            if (j < length) {
                                chunkLength = string.charAt(j);
                                break;
                            }
                            break nextChunk;
                        }
                        default: {
                            strings[i++] = decodeString(key, toCharBuffer(substring));
                            j += chunkLength;
                            if (j < length) {
                                chunkLength = string.charAt(j);
                                continue nextChunk;
                            }
                            // The first source is exhausted, so the loop switches to the second
                            // source, whose first chunk length is 9 and which is read from index 0
                            // after the increment below.
                            string = "";
                            length = string.length();
                            chunkLength = 9;
                            j = -1;
                            break;
                        }
                    }
                    k = 0;
                    key = 18;
                    ++j;
                    substring = string.substring(j, j + chunkLength);
                }
            }
            // The table is published before addCustomizePreferenceNode runs, because that method
            // reads it.
            lookupStrings = strings;
            addCustomizePreferenceNode();
            contextMenuId = OutlineBrowser.lookupStrings[2];
	}

    /**
     * The editor is kept for input and selection wiring; createControl uses it only when it is a
     * BaseSourceEditor.
     */
    public OutlineBrowser(ITextEditor editor) {
        super();
        this.editor = editor;
    }

    public TreeViewer getViewer() {
        return this.viewer;
    }

    /**
     * Called on every menu show because the manager removes all items first; a single selection or
     * a selection of same-typed nodes gets element items, anything else gets only general items.
     */
    private void fillContextMenu(IMenuManager menu) {
		final String[] settings = SyntaxConfiguration.getSettings();
		IStructuredSelection selection = EcEclipseUiUtils.getSelection();
		if (selection.size() == 1 || EcMenuManager.isSelectedNodesHaveSameType(selection)) {
			Object selectedElement = selection.getFirstElement();
			if (selectedElement instanceof IEcElement) {				
				EcMenuManager.getElementContextMenu(selectedElement, menu,
						EcEclipseUiUtils.getActivePart(), selection.size(),"");
			
				// General items are added after the element items only when syntax settings are
				// available.
				if (settings != null) {
					EcMenuManager.getGeneralContextMenu(menu);
				}
			}
		} else {
			EcMenuManager.getGeneralContextMenu(menu);
		}
    }

    /**
     * Adds the customize-view node under the parent found by strings[7], but only if that parent
     * exists and has no sub node named strings[3]; it runs once, from the static initializer.
     */
    private static void addCustomizePreferenceNode() {
		final String[] strings = OutlineBrowser.lookupStrings;
        CustomizeViewPreferenceNode node = new CustomizeViewPreferenceNode(strings[5],strings[13],null);
        IPreferenceNode parentNode = EcPreferencesDialog.getNode(strings[7]);
		if (parentNode != null && parentNode.findSubNode(strings[3]) == null) {
        	parentNode.add(node);		
		}
    }

    /**
     * Requires createControl to have run; before that the viewer is null.
     */
    public void setFocus() {
        getViewer().getControl().setFocus();
    }

    /**
     * Intentionally empty; tree selections reach the editor through the listener added in
     * createControl instead.
     */
    public void selectionChanged(SelectionChangedEvent event) {

    }

    @Override
    public void createControl(Composite parent) {
        // Order matters: the tree is built first so the viewer exists for input, menu and
        // selection provider; the help panel is created after it, and only then can
        // updateTopControl choose the visible child.
        rootComposite = new Composite(parent, SWT.NULL);
		final  String[] settings = SyntaxConfiguration.getSettings();
        stackLayout = new StackLayout();
        rootComposite.setLayout(stackLayout);
        viewerComposite = new Composite(this.rootComposite, SWT.NULL);
        viewerComposite.setLayout(new FillLayout());
        createFilteredTree(viewerComposite);
        
        // Only a BaseSourceEditor supplies outline input, and it is cast to
        // ISelectionChangedListener, so such an editor must implement that interface.
        if (this.editor instanceof BaseSourceEditor){
            viewer.setInput(((BaseSourceEditor)this.editor).getOutlineInput());
            viewer.addSelectionChangedListener((ISelectionChangedListener)editor);
        }

        MenuManager menuManager = new MenuManager(contextMenuId);
        // Clearing on each show lets fillContextMenu rebuild the menu from the current selection
        // every time.
        menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {

			@Override
            public void menuAboutToShow(IMenuManager menu) {
				fillContextMenu(menu);
			}
		});

        Control control = this.viewer.getControl();
        Menu contextMenu = menuManager.createContextMenu(control);
        control.setMenu(contextMenu);
        IPageSite site = this.getSite();
        // Registering under contextMenuId lets other contributions add to this menu for the
        // viewer's selection.
        site.registerContextMenu(contextMenuId, menuManager, this.viewer);
        
        site.setSelectionProvider(viewer);
        helpControl = createHelpLinks(rootComposite);
        updateTopControl();
		if (settings != null) {
			BaseSourceEditor.setStatusText("");
		}
    }

	/**
	 * Builds the panel shown in place of the tree when the outline is empty: one link opens a
	 * preferences page and the other asks the native side to enable the outline for the active
	 * file.
	 */
	private Control createHelpLinks(Composite parent) {
		final String[] strings = OutlineBrowser.lookupStrings;
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1,
				1));

		Link preferenceLink = new Link(body, SWT.NONE);
		preferenceLink.setText(strings[4]);
		preferenceLink.setToolTipText(strings[1]);
		preferenceLink.addSelectionListener(new SelectionAdapter() {
                        
            // Computed once when the listener class initializes, with the same per-character XOR
            // scheme as decodeString but with base 88 and its own seven-step key cycle.
            private static final String pageId = decodePageId(88, toPageIdChars(""));
            
			public void widgetSelected(SelectionEvent e) {
				EcPreferencesDialog dialog = new EcPreferencesDialog();
				dialog.openToPage(pageId);
			}

		    // Only a one-character input is altered (XOR with 0x64); longer input is returned
		    // unchanged.
		    private static char[] toPageIdChars(String input) {
		        final char[] chars = input.toCharArray();
		        if (chars.length == 1) {
		            chars[0] ^= 0x64;
		        }
		        return chars;
		    }

		    // Each char is XORed with n ^ key, where key cycles through seven values by index % 7;
		    // the result is interned so equal ids share one instance.
		    private static String decodePageId(final int n, char[] buffer) {
		        int length = buffer.length;
		        for (int index = 0; length > index; ++index) {
		            char c = buffer[index];
		            int key;
		            switch (index % 7) {
		                case 0:
		                    key = 114;
		                    break;
		                case 1:
		                    key = 106;
		                    break;
		                case 2:
		                    key = 37;
		                    break;
		                case 3:
		                    key = 113;
		                    break;
		                case 4:
		                    key = 51;
		                    break;
		                case 5:
		                    key = 22;
		                    break;
		                default:
		                    key = 100;
		                    break;
		            }
		            buffer[index] = (char) (c ^ (n ^ key));
		        }
		        return new String(buffer).intern();
		    }
		});

		Link enableOutlineLink = new Link(body, SWT.NONE);
		enableOutlineLink.setText(strings[11]);
		enableOutlineLink.setToolTipText(strings[0]);
		enableOutlineLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// No UI state changes here; presumably the native side later updates the outline,
				// which would flip emptyOutline through setEmptyOutline.
				EcEditorNative.getInstance()
						.forceEnableOutlineOfActiveFile();
			}

		});

		return body;
	}

    /**
     * Creates the filtered tree with its viewer and label provider.
     */
    protected ProblemTreeViewer createFilteredTree(Composite parent) {
        // The viewer is still null on first call, so the filter is created without one and wired
        // to the real viewer with setViewer once the tree exists.
        EcBrowserFilter filter = new EcBrowserFilter(this.getViewer());
        FilteredTree filteredTree = new FilteredTree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, filter, true) {
            @Override
			protected TreeViewer doCreateTreeViewer(Composite ccparent, int style) {
                // FilteredTree calls this during its own construction, so the content provider is
                // chosen from emptyOutline as it stands at that moment.
                ProblemTreeViewer treeViewer = new ProblemTreeViewer(ccparent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL) {
                	
                	@Override
					public void refresh(boolean updateLabels) {
                		// Any SWTException from a refresh is caught and dropped so it never
                		// reaches the caller of refresh.
                		try{
                			super.refresh(updateLabels);
                		}catch (SWTException e) {
						}
                	};
                };
                
                installContentProvider(treeViewer);
                return treeViewer;
            }
        };
        // The field must be set before createLabelProvider, which builds its menu and columns on
        // getViewer().
        viewer = filteredTree.getViewer();
        CUILabelProvider cuiLabelProvider = createLabelProvider();
        // The column-aware provider is wrapped so problem decorations are added on top of its
        // labels.
        filteredTree.getViewer().setLabelProvider(new ProblemLabelProvider(cuiLabelProvider));
        filter.setViewer(filteredTree.getViewer());
        EcEclipseUiUtils.setWidgetName(filteredTree.getViewer().getTree(), lookupStrings[6]);
        return (ProblemTreeViewer) filteredTree.getViewer();
    }

    @Override
    public Control getControl() {
        return rootComposite;
    }

    /**
     * Installs the empty or the regular outline content provider.
     */
    protected void installContentProvider(TreeViewer treeViewer) {
		// The current provider is read once before any change, so the check at the end still sees
		// the previous provider even after the empty one has just been set. Trace: empty outline,
		// settings present and no prior provider means the empty provider is set and then replaced
		// by the regular one.
		final String[] settings = SyntaxConfiguration.getSettings();
        if (treeViewer == null) {
            return;
        }
        IContentProvider contentProvider = treeViewer.getContentProvider();
        if (emptyOutline) {
            if (contentProvider instanceof EcContentEmptyOutlineContenProvider) {
                return;
            }
            treeViewer.setContentProvider(new EcContentEmptyOutlineContenProvider(treeViewer));
			if (settings == null) {
				return;
			}
        }
        if (!(contentProvider instanceof EcContentOutlineContenProvider)) {
        	String str[] = OutlineBrowser.lookupStrings;
            treeViewer.setContentProvider(new EcContentOutlineContenProvider(treeViewer, str[5], str[8]));
        }
    }

    protected TreeViewer getTreeViewer() {
        return this.viewer;
    }

    /**
     * Groups and translation units are never selected; the editor listener is detached around
     * setSelection so a programmatic selection is not sent back into the editor.
     */
    public void selectElement(ICElement element) {

        // select only if the element is valid
        if (element != null && !(element instanceof EcGroupingContainer) && !(element instanceof ITranslationUnit)) {
            StructuredSelection selection = new StructuredSelection(element);
            this.viewer.removeSelectionChangedListener((ISelectionChangedListener)this.editor);
            viewer.setSelection(selection, true);
            this.viewer.addSelectionChangedListener((ISelectionChangedListener)this.editor);
        }
    }

    /**
     * Does nothing on a missing or disposed tree; columns are reordered before the refresh so
     * labels match the current column order.
     */
    public void refresh() {

        if (this.viewer != null) {

            if (viewer.getTree() != null && !viewer.getTree().isDisposed()) {
                reOrderColumns();
                this.viewer.refresh();
                if (this.expandedPaths!=null){
                	getViewer().setExpandedTreePaths(this.expandedPaths);
                	this.expandedPaths = null;
                }

            }
        }
    }

    public Tree getTree() {
        return this.viewer.getTree();

    }

    public void expandAll() {
        this.viewer.expandAll();

    }

    /**
     * Registers this browser's id with the UI preferences and shares one header menu between the
     * label provider and the tree header, then adds tree tooltips.
     */
    protected CUILabelProvider createLabelProvider() {
		final String[] strings = OutlineBrowser.lookupStrings;
        EcUiPreferences.addColumnAwareBrowser(strings[5], null);
        final Menu menu = new Menu(getViewer().getTree());
        labelProvider = new EcColumnAwareLabelProvider(strings[5], getViewer(), menu,
                null);
        EcBrowsersUtils.addHeaderMenu(getViewer().getTree(), menu);
        EcBrowsersUtils.addToolTip(getViewer().getTree());
        return labelProvider;
    }

    /**
     * Delegates to the label provider created in createLabelProvider; calling it before
     * createControl fails because that field is still null.
     */
    @Override
    public void reOrderColumns() {
        labelProvider.reorderColumns();

    }

    @Override
    public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager,
            IStatusLineManager statusLineManager) {
        // Stays false unless the regular outline provider is installed, so with the empty provider
        // the check item starts unchecked.
        boolean isListView = false;
        IContentProvider contentProvider = getViewer().getContentProvider();
        if (contentProvider instanceof EcContentOutlineContenProvider) {
            EcContentOutlineContenProvider outlineContentProvider = (EcContentOutlineContenProvider)contentProvider;
            isListView = !outlineContentProvider.isTreeView();
        }
        HashMap parameters = new HashMap();
        CommandContributionItemParameter listCommandItemParm = null;
		final String[] strings = OutlineBrowser.lookupStrings;
        listCommandItemParm = new CommandContributionItemParameter(PlatformUI.getWorkbench(), null,
                strings[9], parameters, null, null, null, "", "", strings[12], CommandContributionItem.STYLE_CHECK, "",
                isListView);
        toolBarManager.add(new CommandContributionItem(listCommandItemParm));
        EcBrowsersUtils.addToolBarCommandsforOutlineBrowser(toolBarManager ,strings[10]);
        super.makeContributions(menuManager, toolBarManager, statusLineManager);
        updateToolBarVisibility();
    }

    /**
     * Flips between tree and list presentation and asks the provider to rebuild; with the empty
     * provider it does nothing.
     */
    public void changeView() {
        IContentProvider contentProvider = getViewer().getContentProvider();
        if (contentProvider instanceof EcContentOutlineContenProvider) {
            EcContentOutlineContenProvider outlineContentProvider = (EcContentOutlineContenProvider)contentProvider;
            final boolean treeView = outlineContentProvider.isTreeView();
            outlineContentProvider.setTreeView(!treeView);
			outlineContentProvider.contentUpdated();
        }
    }

    public void collapseAll() {
        this.viewer.collapseAll();

    }

    /**
     * Same value as getPrefrenceId, the label provider id and the customize preference node id, so
     * these stay linked.
     */
    @Override
    public String getId() {
        return lookupStrings[5];
    }

    @Override
    public String getPrefrenceId() {
        return lookupStrings[5];
    }

    /**
     * Looks the column up by name; the label provider must know that name.
     */
    @Override
    public void changeColumnIndex(int index, String columnName) {
        labelProvider.getColumn(columnName).setIndex(index);

    }

    @Override
    public void showHideColumn(boolean show, String columnName) {
        labelProvider.getColumn(columnName).setShown(show);
    }

    /**
     * Silently ignores calls when the tree is missing or disposed. The working copy is made
     * consistent first so the outline reflects its current content.
     */
    public void setInput(IWorkingCopy workingCopy) {

		if (this.getViewer() == null) {
			return;
		}
		if (this.getViewer().getTree() == null
				|| this.getViewer().getTree().isDisposed()) {
			return;
		}
        // A CModelException is dropped and the input is still set; a null working copy skips
        // reconciling and is set as the input as is.
        try {
        	if (workingCopy!=null){
                workingCopy.makeConsistent(null);
        	}
        } catch (CModelException ex) {
        }

        this.getViewer().setInput(workingCopy);
    }
    
    /**
     * Chooses the visible child and then always refreshes toolbar visibility and the content
     * provider. Trace: empty outline with settings present shows the help panel and then falls
     * through to show the viewer again; without settings it stays on the help panel.
     */
    private void updateTopControl() {
		final String[] settings = SyntaxConfiguration.getSettings();
		// Safe to call before createControl or after disposal because it returns early then.
		if (stackLayout == null || rootComposite.isDisposed()) {
			return;
		}
		if (emptyOutline) {
			if (stackLayout.topControl == helpControl) {
				updateToolBarVisibility();
				installContentProvider(this.viewer);
				return;
			}
			stackLayout.topControl = helpControl;
			rootComposite.layout();
			if (settings == null) {
				updateToolBarVisibility();
				installContentProvider(this.viewer);
				return;
			}
		}
		if (stackLayout.topControl != this.viewerComposite) {
			stackLayout.topControl = viewerComposite;
			rootComposite.layout();
		}
		updateToolBarVisibility();
		installContentProvider(this.viewer);
    }
    
    /**
     * Every toolbar item, including those added by the superclass, gets the same visibility, so
     * nothing is shown while the outline is empty.
     */
    private void updateToolBarVisibility() {
		final boolean isItemsVisible = !emptyOutline;
		IActionBars actionBars = getSite().getActionBars();
		if (actionBars == null) {
			return;
		}
		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		if (toolBarManager == null) {
			return;
		}
		IContributionItem[] items = toolBarManager.getItems();
        for (int index = 0, length = items.length; index < length; index++) {
        	items[index].setVisible(isItemsVisible);
        }
		actionBars.updateActionBars();
    }
    
    @Override
    protected void fireSelectionChanged(ISelection selection) {
    	EcEclipseUiUtils.markLocation();
    	super.fireSelectionChanged(selection);
    	EcEclipseUiUtils.markLocation();
    }
    
    @Override
	public void dispose() {
	    this.rootComposite.dispose();
        this.labelProvider.dispose();
    	super.dispose();
    }

    @Override
    public void hideAllColumns() {
        labelProvider.hideAllColumns();
    }
    
    /**
     * Pairs with refresh: the paths saved here are restored by the next refresh and then
     * discarded.
     */
    public void maintainExpansion() {
    	if (this.getViewer() != null){
        	this.expandedPaths = this.getViewer().getExpandedTreePaths();
    	}
    	
    }

    
    /**
     * Always false for this browser.
     */
    public boolean isNLViewInstance(){
    	return false;
    }

	/**
	 * @return the emptyOutline
	 */
    public boolean isEmptyOutline() {
		return emptyOutline;
	}

	/**
	 * @param isEmptyOutline the emptyOutline to set
	 */
    public void setEmptyOutline(boolean isEmptyOutline) {
		// An unchanged value returns early, avoiding a relayout and provider reinstall.
		if(this.emptyOutline == isEmptyOutline) {
			return;
		}
		this.emptyOutline = isEmptyOutline;
		updateTopControl();
	}
    
    /**
     * Only a single-character input is altered, by XOR with 0x10; longer chunks pass through
     * unchanged.
     */
    private static char[] toCharBuffer(String input) {
        final char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x10;
        }
        return chars;
    }
    
    /**
     * Each char is XORed with n ^ key, with key taken from a seven-value cycle by index % 7; the
     * static initializer passes n as 19 or 18 depending on the source string being read.
     */
    private static String decodeString(final int n, char[] buffer) {
        int length = buffer.length;
        for (int index = 0; length > index; ++index) {
            char c = buffer[index];
            int key;
            switch (index % 7) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 14;
					break;
				case 4:
					key = 38;
					break;
				case 5:
					key = 38;
					break;
				default:
					key = 16;
					break;
			}
            buffer[index] = (char)(c ^ (n ^ key));
        }
		return new String(buffer).intern();
	}
}
