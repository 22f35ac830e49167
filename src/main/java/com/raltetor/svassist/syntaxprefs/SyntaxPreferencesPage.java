/*
 * Builds a syntax-coloring preference page: a tree of highlighting categories beside four field
 * editors (color, bold, italic, underline) and a read-only preview viewer below them. Selecting a
 * tree item points the editors at that category's preference names and loads them. Every editor
 * change is written straight to the plugin store and the preview is rebuilt, so the preview shows
 * unsaved edits. One ItemSettings snapshot per section lets cancel write the old values back and
 * lets OK take a new snapshot. Subclasses must assign keys, documentSetup and highlighter and call
 * loadSource and buildCategories before createContents runs, since this class reads them but never
 * assigns them.
 */
package com.raltetor.svassist.syntaxprefs;

import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.ColorRuleScanner;
import com.raltetor.svassist.editor.highlight.EmptyDocumentSetupParticipant;
import com.raltetor.svassist.editor.highlight.SyntaxColorScheme;
import com.raltetor.svassist.editor.highlight.SyntaxConfiguration;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.editors.EcEditorsPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;

public abstract class SyntaxPreferencesPage extends EcPreferencesPage {

    /**
     * Node of the category tree. The constructor appends the new node to its parent's child list,
     * so a tree is built by construction alone and children keep construction order. The key is
     * stored as tree item data and later selects the preference names.
     */
    public class Category {
        private final String name, key;
        /**
         * Returned live by getChildren and walked by addTreeItems, so the order here is the order
         * of items in the tree.
         */
        private final List<Category> children = new ArrayList<Category>();       

        public Category(String name, String key, Category parent) {
            this.name = name;
            this.key = key;
            if (parent != null) {
                parent.children.add(this);
            }
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public List<Category> getChildren() {
            return children;
        }
    }

    /**
     * Taken from the static string table, which the static initializer fills before any instance
     * field is set.
     */
    private final String title = str[5];
    protected Tree tree = null;
    private BooleanFieldEditor boldEditor = null;
    private BooleanFieldEditor italicEditor = null;
    private BooleanFieldEditor underlineEditor = null;
    private ColorFieldEditor colorEditor = null;
    /**
     * One snapshot per section added through addPage. Cancel, OK and defaults all act on this
     * list.
     */
    private ArrayList<ItemSettings> items = null;
    protected SourceViewer viewer = null;
    protected BaseSourceEditor registry = null;
    private SyntaxConfiguration sourceConfiguration = null;
    protected EmptyDocumentSetupParticipant documentSetup = null;
    /**
     * Assigned by subclasses. refreshRules is called after every change so that the next
     * configuration picks up the store's current values.
     */
    protected ColorRuleScanner highlighter = null;
    private String sourceText = null;
    /**
     * Maps a section key to its bold, italic, underline and color preference names. The
     * ItemSettings constructor, buildCategories and the tree listener all call it, so it must be
     * set before any of them runs.
     */
    protected SyntaxColorScheme keys = null;   
    /**
     * Stays null until a tree item that carries data is selected. performOk commits only when it
     * is not null.
     */
    protected String selectedKey = null;
    /**
     * Static, so every page instance reads and replaces the same array.
     */
    private static BaseSourceEditor[] sharedRegistry;
    protected abstract SyntaxConfiguration getNewSourceConfiguration();
    protected abstract Category getRootCategory();

    protected SyntaxPreferencesPage() {
        super();
        items = new ArrayList<ItemSettings> (6);     
        // The field editors and ItemSettings use this same plugin store, so all three read and
        // write the same values.
        setPreferenceStore(EcEditorsPlugin.getDefault().getPreferenceStore());
    }

    protected void loadSource(String preferenceKey) {        
        // The text becomes the preview document in createContents, so this must run before the
        // page contents are created.
        sourceText = EcEclipseUtils.readFile(str[3], preferenceKey);
    }

    /**
     * The editors are built in createEditors and registered with addField in createContents
     * instead.
     */
    @Override
    protected void createFieldEditors() {
        // nop, the fields are added to the current page manually.
    }

    public void init(IWorkbench workbench) {

    }

    protected void addPage(String name) {        
        items.add(createPage(name));
    }

    /**
     * Overridable to supply a subclass of ItemSettings. Its constructor loads at once, so the
     * snapshot is taken when addPage is called.
     */
    protected ItemSettings createPage(String key) {
        return new ItemSettings(key);
    }

    protected void createEditors(Composite parent) {        
        Composite panel = new Composite(parent, SWT.NONE);

        // The preference name starts empty. The tree listener sets the real name for all four
        // editors when a category is selected.
        colorEditor = new ColorFieldEditor("", str[1], panel);  
        colorEditor.setPreferenceStore(EcEditorsPlugin.getDefault().getPreferenceStore());
        
        boldEditor = new BooleanFieldEditor("", str[6], panel);
        boldEditor.setPreferenceStore(EcEditorsPlugin.getDefault().getPreferenceStore());

        italicEditor = new BooleanFieldEditor("", str[4], panel);
        italicEditor.setPreferenceStore(EcEditorsPlugin.getDefault().getPreferenceStore());
        
        underlineEditor = new BooleanFieldEditor("", str[2], panel);
        underlineEditor.setPreferenceStore(EcEditorsPlugin.getDefault().getPreferenceStore());
        
        GridData layout = new GridData(SWT.BEGINNING, SWT.RIGHT, false, false);
        layout.horizontalSpan = 1;
        panel.setLayoutData(layout);        
        if (BaseSourceEditor.getActive() != null) {
            setRegistry(new BaseSourceEditor[3]);
        }
    }

    public void storeEditors() {
        // The color value serves as the test for all four editors, because the tree listener
        // always retargets and loads them as a group.
        if (colorEditor.getColorSelector().getColorValue() == null) {
            return; // no item chosen yet
        }
        colorEditor.store();
        underlineEditor.store();
        italicEditor.store();
        boldEditor.store();
    }

    /**
     * Copies the default of every section into the store, then reloads the editors so they show
     * the defaults for the selected section. Finally it rebuilds the preview. The viewer is
     * unconfigured before configure so the old configuration's parts are removed before a new
     * configuration is installed.
     */
    @Override
    protected void performDefaults() {
        BaseSourceEditor[] currentRegistry = getRegistry();

        // without a registry the first item is taken before checking for more
        Iterator<ItemSettings> iterator = items.iterator();
        boolean unchecked = currentRegistry == null;
        while (unchecked || iterator.hasNext()) {
            unchecked = false;
            iterator.next().restoreDefaults();
        }
        colorEditor.load();
        underlineEditor.load();
        italicEditor.load();
        boldEditor.load();

        highlighter.refreshRules();
        viewer.invalidateTextPresentation();
        viewer.unconfigure();
        viewer.configure(getNewSourceConfiguration());
    }

    @Override
    protected Control createContents(Composite parent) {
        // One column overall: the tree and editors share a two-column row, and the preview fills
        // the width below.
        parent.setLayout(new GridLayout(1, true));     
       final BaseSourceEditor[] currentRegistry = getRegistry();
        
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, true));
        createTree(panel, getRootCategory());
        createEditors(panel);           

        // No vertical ruler is passed, so the preview shows only text with scroll bars.
        viewer = new SourceViewer(parent, null, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        sourceConfiguration = getNewSourceConfiguration();
        viewer.configure(sourceConfiguration);
        viewer.setEditable(false);

        // The document is set up before it is attached, so the preview is partitioned before the
        // first highlighting pass.
        Document doc = new Document(sourceText);
        documentSetup.setup(doc);
        viewer.setDocument(doc);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewer.getControl().setLayoutData(layoutData);
        // Setting the hint after setLayoutData still works, because the viewer holds this same
        // GridData object and layout happens later at pack.
        layoutData.heightHint = 200;

        // Each of the four editor listeners does the same thing. It stores all four editors,
        // rereads the rules and reconfigures the preview, so one changed checkbox also rewrites
        // the other three values of the current section.
        boldEditor.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {                  
               storeEditors();          
               highlighter.refreshRules();                
                viewer.invalidateTextPresentation();
                viewer.unconfigure();         
                viewer.configure(getNewSourceConfiguration());              
            }
        });

        italicEditor.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
            storeEditors();        
            highlighter.refreshRules();

            viewer.invalidateTextPresentation();
            viewer.unconfigure();    
            viewer.configure(getNewSourceConfiguration());            
            }
        });

        underlineEditor.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                 storeEditors();         
                 highlighter.refreshRules();
                 viewer.invalidateTextPresentation();
                 viewer.unconfigure();
                 viewer.configure(getNewSourceConfiguration());             
            }
        });

        colorEditor.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {                
                storeEditors();         
                highlighter.refreshRules();
                viewer.invalidateTextPresentation();
                viewer.unconfigure();
                viewer.configure(getNewSourceConfiguration());                
            }
        });
        
        
        // needs to be here to connect to true store/load mechanism
        addField(boldEditor);
        // Registering the editors lets the inherited performOk store them. That is how performOk
        // commits the selected section.
        addField(italicEditor);
        addField(underlineEditor);
        addField(colorEditor);            

        parent.pack();
        if (currentRegistry == null){
         BaseSourceEditor.setSource("");   
        }
        return parent;
    }

    protected void createTree(Composite parent, Category root) {
        GridData layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        // The size comes from the dialog font: eight lines tall and twelve characters wide.
        layoutData.heightHint = convertHeightInCharsToPixels(8);
        layoutData.widthHint = convertWidthInCharsToPixels(12);
        layoutData.verticalSpan = 1;

        tree = new Tree(parent, SWT.NONE);

        // A null parent item makes the root's children top-level items; the root itself never gets
        // an item.
        addTreeItems(root, layoutData, tree, null);

        // listener
        tree.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                // The data is the Category key. Items with no key leave the editors where they
                // are.
                selectedKey = (String) event.item.getData();
                if (null!= selectedKey){
                    // The editors are retargeted first, then each load reads the store's current
                    // value, including anything the change listeners have already stored.
                    boldEditor.setPreferenceName(keys.getBoldKey(selectedKey));
                    italicEditor.setPreferenceName(keys.getItalicKey(selectedKey));
                    underlineEditor.setPreferenceName(keys.getUnderlineKey(selectedKey));
                    colorEditor.setPreferenceName(keys.getPreferenceKey(selectedKey));                
                    boldEditor.load();
                    italicEditor.load();
                    underlineEditor.load();
                    colorEditor.load();
                }
            }

            public void widgetDefaultSelected(SelectionEvent event) {

            }
        });       
    }

    /**
     * Walks the tree depth first. Each child gets its item before its own children are added, so
     * grandchildren nest under that item.
     */
    private void addTreeItems(Category category, GridData layout, Tree tree, TreeItem parent){
        final BaseSourceEditor[] currentRegistry = getRegistry();
        List<Category> children = category.getChildren();

        if (children.isEmpty()){
            return;
        }
   
        Iterator<Category> iterator = children.iterator();
        boolean unchecked = null == currentRegistry;
        while (unchecked || iterator.hasNext()) {
            unchecked = false;
            Category c = iterator.next();
            addTreeItems(c, layout, tree, createTreeItem(layout, c, tree, parent));
        }
    }
    
    /**
     * Creates an item showing the category name with its key as data, and applies the shared
     * layout data to the tree on every call.
     */
    private TreeItem createTreeItem(GridData layout, Category c, Tree tree, TreeItem parent){
        final BaseSourceEditor[] currentRegistry = getRegistry();
        TreeItem item;
       
        if(null != parent) {                  
            item = new TreeItem(parent, 1);
            if (null != currentRegistry){  
                item.setText(c.getName());
                item.setData(c.getKey());
                this.tree.setLayoutData(layout);
                return item;
            }
        }
        item = new TreeItem(tree, 1);
        item.setText(c.getName());
        item.setData(c.getKey());
        this.tree.setLayoutData(layout);
        return item;
    }

    /**
     * Adds a snapshot and a category under root for each section name, except the one that matches
     * str[0] ignoring case. The display name drops the key's first and last characters: a
     * five-character key gives substring(1, 4), which leaves its three middle characters.
     */
    protected void buildCategories(Category root) {
        Set<String> sectionNames = keys.getSectionNames();
        final BaseSourceEditor[] currentRegistry = getRegistry();
        
        Iterator<String> iterator = sectionNames.iterator();
        boolean unchecked = currentRegistry == null;
        while (unchecked || iterator.hasNext()) {
            unchecked = false;
            String key = iterator.next();
           if (!key.equalsIgnoreCase(str[0])) {
               addPage(key);
               String name = key.substring(1, key.length() - 1);
               new Category(name, key, root); 
            }                       
        }        
    }

    /**
     * Rules and every open editor are refreshed first; the editors already hold the values the
     * change listeners stored. If a category was selected, the field editors are committed and
     * every snapshot is reloaded, so a later cancel falls back to these values.
     */
    @Override
    public boolean performOk() {
        boolean performOk = true;
        final BaseSourceEditor[] currentRegistry = getRegistry();
        
        highlighter.refreshRules();
        SyntaxConfiguration.refreshAllEditors();
        
        if (selectedKey != null) {
            performOk = super.performOk();     
            Iterator<ItemSettings> iterator = items.iterator();
            boolean unchecked = currentRegistry == null;
            while (unchecked || iterator.hasNext()) {
                unchecked = false;
                iterator.next().load();
            }
        }

        return performOk;
    }

    /**
     * Writes each snapshot back to the store, which undoes what the change listeners stored since
     * the last OK. The viewer check covers a cancel made before the contents were built.
     */
    @Override
    public boolean performCancel() {
        final BaseSourceEditor[] currentRegistry = getRegistry();
        boolean result = super.performCancel();
        Iterator<ItemSettings> iterator = items.iterator();        
        boolean unchecked = currentRegistry == null;
        while (unchecked || iterator.hasNext()) {
            unchecked = false;
            iterator.next().save();
        }

        highlighter.refreshRules();

        if (viewer != null) {
            viewer.invalidateTextPresentation();
        }

        return result;
    }
    
    /**
     * Four stored values of one section (bold, italic, underline and the color string), read from
     * the store when the object is created.
     */
    public class ItemSettings
    {
        protected String key;
        protected boolean bold, italic, underline;
        protected String color;

        public ItemSettings(String key) {
            this.key = key;

            load();
        }

        public void save() {
            IPreferenceStore store = EcEditorsPlugin.getDefault().getPreferenceStore();
            store.setValue(keys.getBoldKey(key), bold);
            store.setValue(keys.getItalicKey(key), italic);
            store.setValue(keys.getUnderlineKey(key), underline);
            store.setValue(keys.getPreferenceKey(key), color);
        }

        public void load() {
            IPreferenceStore store = EcEditorsPlugin.getDefault().getPreferenceStore();
            bold = store.getBoolean(keys.getBoldKey(key));
            italic = store.getBoolean(keys.getItalicKey(key));
            underline = store.getBoolean(keys.getUnderlineKey(key));
            color = store.getString(keys.getPreferenceKey(key));
        }

        /**
         * Copies each default into the current value instead of the snapshot fields, so the
         * snapshot is unchanged and a later cancel still restores it.
         */
        public void restoreDefaults() {
            IPreferenceStore store = EcEditorsPlugin.getDefault().getPreferenceStore();

            String preferenceKey = keys.getBoldKey(key);
            store.setValue(preferenceKey, store.getDefaultBoolean(preferenceKey));

            preferenceKey = keys.getItalicKey(key);
            store.setValue(preferenceKey, store.getDefaultBoolean(preferenceKey));

            preferenceKey = keys.getUnderlineKey(key);
            store.setValue(preferenceKey, store.getDefaultBoolean(preferenceKey));

            preferenceKey = keys.getPreferenceKey(key);
            store.setValue(preferenceKey, store.getDefaultString(preferenceKey));
        }
    }
    
    /**
     * Static, so every page instance shares one array.
     */
    public static void setRegistry(final BaseSourceEditor[] registry){
        sharedRegistry = registry;
    }
    
    public static BaseSourceEditor[] getRegistry(){
        return sharedRegistry ;
    }

    /**
     * Only a one-character string is changed, by XOR with 0x5a; longer strings are returned as
     * plain character arrays.
     */
    private static char[] unmaskChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * Each character is XORed with key ^ mask, where the mask cycles through seven constants by
     * index % 7. Running it again with the same key restores the input.
     */
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 63;
                    break;
                case 4:
                    mask = 12;
                    break;
                case 5:
                    mask = 11;
                    break;
                default:
                    mask = 90;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        // intern returns the canonical String instance for equal content.
        return new String(chars).intern();
    }
    
    private static final String[] str;

    // sets up the initial registry and decodes the page's string table
    static {
        // Seven entries, one for each str index from 0 to 6 used by the page.
        String[] decoded = new String[7];
        int count = 0;
        BaseSourceEditor[] initialRegistry = new BaseSourceEditor[5];
        String encoded = "";
        int length = "".length();
        setRegistry(initialRegistry);
        char chunkLength = '\u0014';
        int position = -1;
        outer: while (true) {
            if (length == 0) { java.util.Arrays.fill(decoded, ""); str = decoded; break; }
            int key = 5;
            position++;
            // Each chunk is read at the current position with the current chunk length. The
            // character after a chunk gives the length of the next one.
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                String value = decode(key, unmaskChars(chunk));
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        str = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = "".length();
                        chunkLength = '\u0014';
                        position = -1;
                        break;
                }
                key = 78;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
    }

}
