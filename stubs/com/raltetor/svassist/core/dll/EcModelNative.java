/*
 * Stand-in for the native engine's model side (JNI in the tool): the design elements that the
 * outline shows, and the lines that Add Variable to do-methods inserts, computed from the
 * declarations the EcSourceScanner finds in the files.
 */
package com.raltetor.svassist.core.dll;

import com.raltetor.svassist.core.dll.EcSourceScanner.Element;
import com.raltetor.svassist.core.dll.EcSourceScanner.Scan;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.editor.model.tree.EcTreeNode;
import com.raltetor.svassist.editors.VerilogPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EcModelNative {

	private static final Pattern CAST = Pattern.compile("\\$cast\\s*\\(\\s*(\\w+)");

	private static EcModelNative instance;

	public static synchronized EcModelNative getInstance() {
		if (instance == null) {
			instance = new EcModelNative();
		}
		return instance;
	}

	/**
	 * @return the outer design elements of the active file, as tree nodes; none where the
	 *         scalability settings disable its outline and it was not forced on
	 */
	public Object[] getBrowserRootEcChildren(String browserId) {
		String activeFilePath = EcEditorNative.getInstance().getActiveFilePath();
		Scan scan = activeFilePath == null ? null : EcSourceScanner.scan(activeFilePath);
		if (scan == null || VerilogPrefs.disableOutline(scan.lines.length)
				&& !EcEditorNative.getInstance().isOutlineForced(activeFilePath)) {
			return new Object[0];
		}
		return EcTreeNode.toTreeNodes(scan.roots.toArray());
	}

	/**
	 * @return the design elements in an element, or the outer ones of a file, as tree nodes (the
	 *         stand-in draws no clones: an instance does not repeat its module's elements)
	 */
	public Object[] getElementEcChildren(String browserId, long refTreeNode, boolean drawClones) {
		Element element = EcSourceScanner.element(refTreeNode);
		Scan scan = EcSourceScanner.isFileRef(refTreeNode) ? EcSourceScanner.scan(EcSourceScanner.filePath(refTreeNode)) : null;
		List<Element> children = element != null ? element.children : scan != null ? scan.roots : new ArrayList<Element>();
		return EcTreeNode.toTreeNodes(children.toArray());
	}

	/**
	 * Finds the class member a browser path names (its last entry, in the class named by the entry
	 * before, in the active file) and, for each do_copy / do_compare / do_print / do_record / do_pack /
	 * do_unpack method of the class that does not use it yet, the line that handles it there.
	 * 
	 * @return pairs of line text and the 0-based line to insert it before, or null if there are none
	 */
	public String[] addVariableSeqItem(String viewStrategyId, String[] qualifiers) {
		String activeFilePath = EcEditorNative.getInstance().getActiveFilePath();
		Scan scan = activeFilePath == null ? null : EcSourceScanner.scan(activeFilePath);
		if (scan == null || qualifiers == null || qualifiers.length == 0) {
			return null;
		}
		String className = qualifiers.length > 1 ? qualifiers[qualifiers.length - 2] : null;
		Element variable = null;
		for (Element element : scan.all()) {
			if (element.getType() == EcElementType.VARIABLE && element.isNamed(qualifiers[qualifiers.length - 1])
					&& (variable == null || element.parent.isNamed(className))) {
				variable = element;
			}
		}
		if (variable == null) {
			return null;
		}
		String owner = variable.parent.getName();
		List<String> items = new ArrayList<String>();
		for (Element method : scan.all()) {
			String name = method.getName();
			if (method.getType() != EcElementType.FUNCTION || method.parent != variable.parent
					&& !name.startsWith(owner + "::")) {
				continue;
			}
			String line = doMethodLine(scan, method, name.substring(name.lastIndexOf(':') + 1), variable);
			if (line != null) {
				items.add(line);
				items.add(String.valueOf(insertLine(scan, method)));
			}
		}
		return items.isEmpty() ? null : items.toArray(new String[items.size()]);
	}

	/**
	 * @return the line (with the body's indent) that a do-method needs for the variable, or null if
	 *         the method is no do-method or already uses the variable
	 */
	private static String doMethodLine(Scan scan, Element method, String methodName, Element variable) {
		StringBuilder body = new StringBuilder();
		for (int line = method.getLine(); line < method.getEndLine() - 1; line++) {
			body.append(scan.lines[line]).append('\n');
		}
		String name = variable.getName();
		if (Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(body).find()) {
			return null;
		}
		String[] arguments = method.getDetail() == null ? new String[0] : method.getDetail().split(",");
		Matcher cast = CAST.matcher(body);
		String rhs = cast.find() ? cast.group(1) : arguments.length > 0 ? arguments[0] : "rhs";
		String kind = variable.getDetail() != null && variable.getDetail().matches("(.*\\W)?string(\\W.*)?") ? "string" : "int";
		String statement;
		if (methodName.equals("do_copy")) {
			statement = name + " = " + rhs + "." + name + ";";
		} else if (methodName.equals("do_compare")) {
			String comparer = arguments.length > 1 ? arguments[1] : "comparer";
			statement = "do_compare &= " + comparer + ".compare_" + (kind.equals("int") ? "field_int" : kind) + "(\"" + name
					+ "\", " + name + ", " + rhs + "." + name + ");";
		} else if (methodName.equals("do_print")) {
			String printer = arguments.length > 0 ? arguments[0] : "printer";
			statement = printer + ".print_" + (kind.equals("int") ? "field_int" : kind) + "(\"" + name + "\", " + name + ");";
		} else if (methodName.equals("do_record")) {
			statement = "`uvm_record_field(\"" + name + "\", " + name + ")";
		} else if (methodName.equals("do_pack") || methodName.equals("do_unpack")) {
			statement = "`uvm_" + methodName.substring(3) + "_" + kind + "(" + name + ")";
		} else {
			return null;
		}
		String indent = null;
		for (int line = method.getLine(); indent == null && line < method.getEndLine() - 1; line++) {
			indent = scan.lines[line].trim().isEmpty() ? null : scan.lines[line].replaceAll("(?s)\\S.*", "");
		}
		return (indent == null ? scan.lines[method.getLine() - 1].replaceAll("(?s)\\S.*", "") + "\t" : indent) + statement;
	}

	/**
	 * @return the 0-based line to insert before: the method's closing return statement, or its end
	 */
	private static int insertLine(Scan scan, Element method) {
		for (int line = method.getEndLine() - 2; line >= method.getLine(); line--) {
			if (!scan.lines[line].trim().isEmpty()) {
				return scan.lines[line].trim().startsWith("return") ? line : method.getEndLine() - 1;
			}
		}
		return method.getEndLine() - 1;
	}
}
