/*
 * Stand-in for the native engine's editor side (JNI in the tool): the registry of the tabs the
 * editors open on files, the active tab, and what the engine tells an editor about its file
 * (`ifdef-ed out lines, the element under a word, the statement for a dropped design element),
 * computed from the files by the EcSourceScanner.
 */
package com.raltetor.svassist.core.dll;

import com.raltetor.svassist.core.dll.EcSourceScanner.Element;
import com.raltetor.svassist.core.dll.EcSourceScanner.Scan;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.editors.EcEditorsCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EcEditorNative {

	/** Statement kinds of getDropStatement: the first entry of its result. */
	private static final String INCLUDE_STATEMENT = "include";
	private static final String MODULE_STATEMENT = "module";
	private static final String IMPORT_STATEMENT = "import";
	private static final String CLASS_STATEMENT = "class";

	private static EcEditorNative instance;

	/** The open tabs: tab id to the tree node reference of the tab's file. */
	private final Map<String, Long> tabs = new LinkedHashMap<String, Long>();
	private final Set<String> outlineForcedFiles = new HashSet<String>();
	private int tabCounter;
	private String latestCreatedTabId;
	private String activeTabId;
	private String lastUpdatedTabId;

	public static synchronized EcEditorNative getInstance() {
		if (instance == null) {
			instance = new EcEditorNative();
		}
		return instance;
	}

	/**
	 * Opens a tab on the file of the reference.
	 * 
	 * @return false if the reference has no file
	 */
	public synchronized boolean createTextFileTab(long fileTreeNodeRef) {
		if (EcSourceScanner.filePath(fileTreeNodeRef) == null) {
			return false;
		}
		latestCreatedTabId = String.valueOf(++tabCounter);
		tabs.put(latestCreatedTabId, Long.valueOf(fileTreeNodeRef));
		return true;
	}

	/**
	 * Opens a tab of a visualization view on the file of the reference.
	 * 
	 * @return false if the reference has no file
	 */
	public synchronized boolean createVizFileTab(long fileTreeNodeRef) {
		return createTextFileTab(fileTreeNodeRef);
	}

	/**
	 * @return the id of the tab created last
	 */
	public synchronized String getLatestCreatedTabId() {
		return latestCreatedTabId;
	}

	/**
	 * @return the id of a tab open on the file (of the project, if one is named), or null
	 */
	public synchronized String getFileTabId(String filePath, String projectName) {
		if (filePath == null) {
			return null;
		}
		for (Map.Entry<String, Long> tab : tabs.entrySet()) {
			if (EcSourceScanner.normalize(filePath).equals(EcSourceScanner.filePath(tab.getValue().longValue()))
					&& (projectName == null || projectName.isEmpty()
							|| EcProjectNative.getInstance().isProjectContainsFileLocation(projectName, filePath))) {
				return tab.getKey();
			}
		}
		return null;
	}

	/**
	 * @return the path of the tab's file, or an empty string for an unknown tab
	 */
	public synchronized String getFilePathFromTabId(String tabId) {
		Long ref = tabs.get(tabId);
		return ref == null ? "" : EcSourceScanner.filePath(ref.longValue());
	}

	/**
	 * Makes the tab the active one; with rebuildOutline, its file is scanned anew.
	 */
	public synchronized void setActiveEditorTab(String tabId, boolean rebuildOutline) {
		activeTabId = tabs.containsKey(tabId) ? tabId : null;
		if (rebuildOutline && activeTabId != null) {
			EcSourceScanner.forget(getActiveFilePath());
		}
	}

	/**
	 * Leaves no tab active (the active editor has none).
	 */
	public synchronized void disableActiveEditorTab() {
		activeTabId = null;
	}

	/**
	 * Closes the tab.
	 */
	public synchronized void closeEditorTab(String tabId) {
		tabs.remove(tabId);
		if (tabId != null && tabId.equals(activeTabId)) {
			activeTabId = null;
		}
	}

	/**
	 * Scans the tab's file again if it changed on disk, and remembers the tab.
	 */
	public synchronized void updateFileIfModified(String tabId) {
		lastUpdatedTabId = tabId;
		String filePath = getFilePathFromTabId(tabId);
		if (!filePath.isEmpty()) {
			EcSourceScanner.scan(filePath);
		}
	}

	/**
	 * @return the tab last given to updateFileIfModified
	 */
	public synchronized String getLastUpdatedTabId() {
		return lastUpdatedTabId;
	}

	/**
	 * @return the path of the active tab's file, or null
	 */
	public synchronized String getActiveFilePath() {
		return activeTabId == null ? null : getFilePathFromTabId(activeTabId);
	}

	/**
	 * @return whether the file of the reference holds binary data and is not of a kind the engine reads
	 */
	public boolean isBinaryAndUnknownFile(long fileTreeNodeRef) {
		String filePath = EcSourceScanner.filePath(fileTreeNodeRef);
		if (filePath == null || EcSourceScanner.isSource(filePath)) {
			return false;
		}
		byte[] head = new byte[4096];
		try (InputStream in = new FileInputStream(filePath)) {
			int read = in.read(head);
			for (int i = 0; i < read; i++) {
				if (head[i] == 0) {
					return true;
				}
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}

	/**
	 * @return the 0-based first and last lines of the file's modules, classes, functions ... that
	 *         span more than one line
	 */
	public int[][] getFoldingRegions(String filePath) {
		Scan scan = EcSourceScanner.scan(filePath);
		List<int[]> regions = new ArrayList<int[]>();
		for (Element element : scan == null ? new ArrayList<Element>() : scan.all()) {
			if (element.getEndLine() > element.getLine()) {
				regions.add(new int[] { element.getLine() - 1, element.getEndLine() - 1 });
			}
		}
		return regions.toArray(new int[regions.size()][]);
	}

	/**
	 * @return the `ifdef-ed out lines of the file, as pairs of 1-based first and last lines
	 */
	public int[] getIfdefedOutLineNumber(String filePath) {
		Scan scan = EcSourceScanner.scan(filePath);
		return scan == null ? new int[0] : scan.ifdefedOutLines.clone();
	}

	/**
	 * @return the element a word on a 1-based line of the active file names: declared on that
	 *         line, else in a scope around it, else anywhere in the file, else a design unit of
	 *         another open file; null if none
	 */
	public Object getEcElementFromWord(String word, int lineNumber) {
		String activeFilePath = getActiveFilePath();
		Scan scan = activeFilePath == null ? null : EcSourceScanner.scan(activeFilePath);
		if (scan == null) {
			return null;
		}
		Element found = null;
		int foundScore = -1;
		for (Element element : scan.all()) {
			int score = element.getLine() == lineNumber ? 3 : encloses(element.parent, lineNumber) ? 2
					: element.parent == null ? 1 : 0;
			if (element.isNamed(word) && score > foundScore) {
				found = element;
				foundScore = score;
			}
		}
		return found != null ? found : findDesignUnit(word);
	}

	/**
	 * @return the module, class, package, entity ... of the name that a file of an open tab declares, or null
	 */
	private Element findDesignUnit(String name) {
		List<Long> refs;
		synchronized (this) {
			refs = new ArrayList<Long>(tabs.values());
		}
		for (Long ref : refs) {
			Scan scan = EcSourceScanner.scan(EcSourceScanner.filePath(ref.longValue()));
			for (int i = 0; scan != null && i < scan.roots.size(); i++) {
				if (scan.roots.get(i).isNamed(name)) {
					return scan.roots.get(i);
				}
			}
		}
		return null;
	}

	private static boolean encloses(Element scope, int lineNumber) {
		return scope != null && scope.getLine() <= lineNumber && lineNumber <= scope.getEndLine();
	}

	/**
	 * Builds the statement for a design element (or a file) dropped on the active file at an
	 * offset: an include of a header, an instance of each module (or entity) with its parameters
	 * and ports, an import of a package, a declaration of each class.
	 * 
	 * @return the statement kind followed by pairs of statement and 0-based line to insert it
	 *         before, or an empty array
	 */
	public String[] getDropStatement(long ref, int offset) {
		String activeFilePath = getActiveFilePath();
		String droppedPath = EcSourceScanner.filePath(ref);
		Scan target = activeFilePath == null ? null : EcSourceScanner.scan(activeFilePath);
		Scan dropped = droppedPath == null ? null : EcSourceScanner.scan(droppedPath);
		if (target == null || dropped == null) {
			return new String[0];
		}
		String line = String.valueOf(dropLine(target, offset));
		boolean fileRef = EcSourceScanner.isFileRef(ref);
		if (fileRef && EcSourceScanner.isHeader(droppedPath)) {
			return new String[] { INCLUDE_STATEMENT, "`include \"" + includeName(activeFilePath, droppedPath) + "\"", line };
		}
		List<Element> units = new ArrayList<Element>();
		Element element = EcSourceScanner.element(ref);
		if (element != null) {
			units.add(element);
		} else if (fileRef) {
			units.addAll(dropped.roots);
		}
		// a file's modules (or entities) go first, else its classes, else its packages
		for (String kind : new String[] { MODULE_STATEMENT, CLASS_STATEMENT, IMPORT_STATEMENT }) {
			List<String> results = new ArrayList<String>();
			for (Element unit : units) {
				EcElementType type = unit.getType();
				if (kind.equals(MODULE_STATEMENT) && (type == EcElementType.MODULE || type == EcElementType.INTERFACE
						|| type == EcElementType.ENTITY)) {
					results.add(instance(unit));
				} else if (kind.equals(CLASS_STATEMENT) && type == EcElementType.CLASS) {
					results.add(unit.getName() + " " + unit.getName() + "_h;");
				} else if (kind.equals(IMPORT_STATEMENT) && type == EcElementType.PACKAGE) {
					results.add("import " + unit.getName() + "::*;");
				} else {
					continue;
				}
				results.add(line);
			}
			if (!results.isEmpty()) {
				results.add(0, kind);
				return results.toArray(new String[results.size()]);
			}
		}
		return new String[0];
	}

	/**
	 * Places the statement lines of a dropped VHDL primary unit on the active file at an offset.
	 * 
	 * @return the statement kind followed by the statement and the 0-based line to insert it before
	 */
	public String[] getVHDLDropStatement(Object[] dndStmts, int offset) {
		String activeFilePath = getActiveFilePath();
		Scan target = activeFilePath == null ? null : EcSourceScanner.scan(activeFilePath);
		if (target == null || dndStmts.length == 0) {
			return new String[0];
		}
		List<String> statement = new ArrayList<String>();
		for (Object line : dndStmts) {
			statement.add(String.valueOf(line));
		}
		return new String[] { MODULE_STATEMENT, String.join("\n", statement), String.valueOf(dropLine(target, offset)) };
	}

	/**
	 * @return the instance of a module or entity, its parameters and ports connected to names of their own
	 */
	private static String instance(Element unit) {
		StringBuilder text = new StringBuilder(unit.getName());
		List<Element> parameters = unit.children(EcElementType.PARAMETER);
		for (int i = 0; i < parameters.size(); i++) {
			Element parameter = parameters.get(i);
			String value = parameter.getDetail() == null ? parameter.getName() : parameter.getDetail();
			text.append(i == 0 ? " #(\n" : ",\n").append("\t.").append(parameter.getName()).append('(').append(value)
					.append(')');
		}
		text.append(parameters.isEmpty() ? " " : "\n) ").append(unit.getName()).append("_inst (");
		List<Element> ports = unit.children(EcElementType.PORT);
		for (int i = 0; i < ports.size(); i++) {
			text.append(i == 0 ? "\n" : ",\n").append("\t.").append(ports.get(i).getName()).append('(')
					.append(ports.get(i).getName()).append(')');
		}
		return text.append(ports.isEmpty() ? ");" : "\n);").toString();
	}

	/**
	 * @return the 0-based line of the offset in the file, but not the first one
	 */
	private static int dropLine(Scan target, int offset) {
		int line = 0;
		for (int start = 0; line < target.lines.length - 1 && start + target.lines[line].length() < offset; line++) {
			start += target.lines[line].length() + 1;
		}
		return Math.max(line, Math.min(1, target.lines.length - 1));
	}

	/**
	 * @return the header's path relative to the including file's folder, or its name if it is elsewhere
	 */
	private static String includeName(String includingPath, String headerPath) {
		File folder = new File(includingPath).getParentFile();
		String relative = folder.toPath().relativize(new File(headerPath).toPath()).toString().replace('\\', '/');
		return relative.startsWith("..") ? new File(headerPath).getName() : relative;
	}

	/**
	 * Scans the active file anew and has the editors apply their scalability settings to it.
	 */
	public void reBuildOutlineOfActiveFile() {
		String activeFilePath = getActiveFilePath();
		if (activeFilePath == null) {
			return;
		}
		EcSourceScanner.forget(activeFilePath);
		EcEditorsCallbacks.updateScalabilitySettingsOfActiveEditor();
	}

	/**
	 * Shows the outline of the active file even where the scalability settings disable it.
	 */
	public void forceEnableOutlineOfActiveFile() {
		String activeFilePath = getActiveFilePath();
		if (activeFilePath == null) {
			return;
		}
		synchronized (this) {
			outlineForcedFiles.add(activeFilePath);
		}
		EcEditorsCallbacks.updateScalabilitySettingsOfActiveEditor();
	}

	/**
	 * @return whether the outline of the file was forced on
	 */
	public synchronized boolean isOutlineForced(String filePath) {
		return outlineForcedFiles.contains(filePath);
	}
}
