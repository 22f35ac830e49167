/*
 * Stand-in for the native engine's design parser (shared by EcEditorNative, EcModelNative and
 * EcProjectNative): scans the text of a Verilog/SystemVerilog or VHDL file for its declarations
 * (module, ports, parameters, instances, class, function, task, package ...) and its `ifdef-ed
 * out lines, keeps the result per file until the file changes on disk, and hands out the tree
 * node references of files and design elements.
 */
package com.raltetor.svassist.core.dll;

import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public final class EcSourceScanner {

	/** Tree node references by key (a file path, or a file path and an element's place in it). */
	private static final Map<String, Long> refs = new HashMap<String, Long>();
	private static final Map<Long, String> keys = new HashMap<Long, String>();
	private static final Map<String, Scan> scans = new HashMap<String, Scan>();
	/** Separates a file path from an element's place in the key of the element's reference. */
	private static final String ELEMENT_SEPARATOR = "\n";

	private static final Set<String> VHDL_EXTENSIONS = new HashSet<String>(Arrays.asList("vhd", "vhdl"));
	private static final Set<String> HEADER_EXTENSIONS = new HashSet<String>(Arrays.asList("vh", "svh", "h", "inc"));
	private static final Set<String> SOURCE_EXTENSIONS = new HashSet<String>(Arrays.asList("v", "sv", "vh", "svh", "vhd", "vhdl"));

	private static final Map<String, String> SCOPES = new HashMap<String, String>();
	private static final Map<String, String> SKIPPED_BLOCKS = new HashMap<String, String>();
	/** Blocks (of SKIPPED_BLOCKS) whose keyword starts a statement wherever it stands. */
	private static final Set<String> BLOCK_STARTS = new HashSet<String>(Arrays.asList("covergroup", "specify", "primitive",
			"checker", "config"));
	private static final Set<String> QUALIFIERS = new HashSet<String>(Arrays.asList("virtual", "extern", "pure", "static",
			"automatic", "protected", "local", "rand", "randc", "const", "var", "default", "global"));
	private static final Set<String> NOISE = new HashSet<String>(Arrays.asList("begin", "end", "else", "fork", "join",
			"join_any", "join_none", "generate", "endgenerate", "endcase", "default", ";"));
	private static final Set<String> DIRECTIONS = new HashSet<String>(Arrays.asList("input", "output", "inout", "ref"));
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("alias", "always", "always_comb",
			"always_ff", "always_latch", "and", "assert", "assign", "assume", "automatic", "begin", "bind", "bit", "break",
			"buf", "bufif0", "bufif1", "byte", "case", "casex", "casez", "cell", "chandle", "checker", "class", "clocking",
			"cmos", "config", "const", "constraint", "context", "continue", "cover", "covergroup", "deassign", "default",
			"defparam", "disable", "do", "edge", "else", "end", "enum", "event", "export", "extends", "extern", "final",
			"for", "force", "foreach", "forever", "fork", "function", "generate", "genvar", "if", "iff", "import",
			"initial", "inout", "input", "int", "integer", "interconnect", "interface", "join", "let", "localparam",
			"logic", "longint", "modport", "module", "nand", "negedge", "nettype", "new", "nmos", "nor", "not",
			"notif0", "notif1", "null", "or", "output", "package", "packed", "parameter", "pmos", "posedge", "priority",
			"program", "property", "protected", "pulldown", "pullup", "pure", "rand", "randc", "real", "realtime",
			"ref", "reg", "release", "repeat", "return", "rnmos", "rpmos", "rtran", "sequence", "shortint", "shortreal",
			"signed", "specparam", "static", "string", "struct", "super", "supply0", "supply1", "task", "this", "time",
			"tran", "tri", "tri0", "tri1", "triand", "trior", "type", "typedef", "union", "unique", "unsigned", "var",
			"virtual", "void", "wait", "wand", "while", "wire", "wor", "xnor", "xor"));
	private static final Pattern DIRECTIVE = Pattern.compile("`(define|undef|ifdef|ifndef|elsif|else|endif)\\b[ \\t]*(\\w*)");
	private static final Pattern VHDL_UNIT = Pattern.compile(
			"(?i)\\b(entity|architecture|package)\\s+(?:(body)\\s+)?(\\w+)(?:\\s+of\\s+(\\w+))?\\s+is\\b");
	private static final Pattern VHDL_INSTANCE = Pattern.compile("(?i)\\b(\\w+)\\s*:\\s*(?:entity\\s+(?:\\w+\\.)?(\\w+)"
			+ "(?:\\s*\\(\\s*\\w+\\s*\\))?|component\\s+(\\w+)|(\\w+))\\s+(?:generic|port)\\s+map\\b");
	private static final Pattern VHDL_CLAUSE = Pattern.compile("(?i)\\b(generic|port)\\s*\\(");
	private static final Pattern VHDL_END = Pattern.compile("(?i)\\bend\\b");

	static {
		SCOPES.put("module", "endmodule");
		SCOPES.put("macromodule", "endmodule");
		SCOPES.put("interface", "endinterface");
		SCOPES.put("program", "endprogram");
		SCOPES.put("package", "endpackage");
		SCOPES.put("class", "endclass");
		SCOPES.put("function", "endfunction");
		SCOPES.put("task", "endtask");
		SKIPPED_BLOCKS.put("clocking", "endclocking");
		SKIPPED_BLOCKS.put("property", "endproperty");
		SKIPPED_BLOCKS.put("sequence", "endsequence");
		SKIPPED_BLOCKS.put("covergroup", "endgroup");
		SKIPPED_BLOCKS.put("specify", "endspecify");
		SKIPPED_BLOCKS.put("primitive", "endprimitive");
		SKIPPED_BLOCKS.put("checker", "endchecker");
		SKIPPED_BLOCKS.put("config", "endconfig");
	}

	private EcSourceScanner() {
	}

	/**
	 * The declarations and `ifdef-ed out lines of a file, as its text was when it was scanned.
	 */
	public static final class Scan {
		public final String path;
		public final boolean vhdl;
		public final String[] lines;
		public final List<Element> roots = new ArrayList<Element>();
		public int[] ifdefedOutLines = new int[0];
		private final long modified;
		private final long length;

		Scan(String path, String text, File file) {
			this.path = path;
			this.vhdl = VHDL_EXTENSIONS.contains(extension(path));
			this.lines = text.split("\n", -1);
			this.modified = file.lastModified();
			this.length = file.length();
		}

		/**
		 * @return every element of the file, outer ones first
		 */
		public List<Element> all() {
			List<Element> all = new ArrayList<Element>();
			for (int i = 0; i < roots.size(); i++) {
				roots.get(i).collect(all);
			}
			return all;
		}
	}

	/**
	 * A declaration found in a file.
	 */
	public static final class Element implements IEcElement {
		final EcElementType type;
		final String name;
		final String path;
		final int line;
		int endLine;
		/** Port direction and type, parameter default value, module of an instance, argument names of a function. */
		String detail;
		final Element parent;
		final List<Element> children = new ArrayList<Element>();
		long ref;

		Element(EcElementType type, String name, String path, int line, Element parent) {
			this.type = type;
			this.name = name;
			this.path = path;
			this.line = line;
			this.endLine = line;
			this.parent = parent;
		}

		public String getName() {
			return name;
		}

		public String getElementName() {
			return name;
		}

		public EcElementType getType() {
			return type;
		}

		public String getFilePath() {
			return path;
		}

		public int getLine() {
			return line;
		}

		public long getRefTreeNode() {
			return ref;
		}

		public ICElement getParent() {
			return parent;
		}

		public Object[] getChildren() {
			return children.toArray();
		}

		public ICProject getCProject() {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(path));
			return file == null ? null : CoreModel.getDefault().create(file.getProject());
		}

		/**
		 * @return the text the element was declared with: a port's direction and type, a
		 *         parameter's default value, an instance's module, a function's argument names
		 */
		public String getDetail() {
			return detail;
		}

		/**
		 * @return the last line of the element (its end keyword for a module, class, function ...)
		 */
		public int getEndLine() {
			return endLine;
		}

		/**
		 * @return whether the element has the given name (VHDL names ignore case)
		 */
		public boolean isNamed(String word) {
			return VHDL_EXTENSIONS.contains(extension(path)) ? name.equalsIgnoreCase(word) : name.equals(word);
		}

		List<Element> children(EcElementType childType) {
			List<Element> found = new ArrayList<Element>();
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i).type == childType) {
					found.add(children.get(i));
				}
			}
			return found;
		}

		private void collect(List<Element> all) {
			all.add(this);
			for (int i = 0; i < children.size(); i++) {
				children.get(i).collect(all);
			}
		}

		public boolean equals(Object other) {
			return other instanceof Element && ((Element) other).ref == ref;
		}

		public int hashCode() {
			return Long.hashCode(ref);
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * @return the absolute, normalized form of a path
	 */
	public static String normalize(String path) {
		return new File(path).getAbsoluteFile().toPath().normalize().toString();
	}

	/**
	 * @return the stable tree node reference of a key, registered on first ask
	 */
	public static synchronized long nodeRef(String key) {
		Long ref = refs.get(key);
		if (ref == null) {
			ref = Long.valueOf(refs.size() + 1);
			refs.put(key, ref);
			keys.put(ref, key);
		}
		return ref.longValue();
	}

	/**
	 * @return the path of the file a tree node reference belongs to, or null for an unknown one
	 */
	public static synchronized String filePath(long ref) {
		String key = keys.get(Long.valueOf(ref));
		if (key == null) {
			return null;
		}
		int separator = key.indexOf(ELEMENT_SEPARATOR);
		return separator < 0 ? key : key.substring(0, separator);
	}

	/**
	 * @return whether the tree node reference is a file's
	 */
	public static synchronized boolean isFileRef(long ref) {
		String key = keys.get(Long.valueOf(ref));
		return key != null && !key.contains(ELEMENT_SEPARATOR);
	}

	/**
	 * @return the element of a tree node reference, as the file now reads, or null if the reference
	 *         is a file's or the element is gone
	 */
	public static synchronized Element element(long ref) {
		String path = filePath(ref);
		Scan scan = path == null ? null : scan(path);
		if (scan == null) {
			return null;
		}
		List<Element> all = scan.all();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).ref == ref) {
				return all.get(i);
			}
		}
		return null;
	}

	/**
	 * @return whether the file is a header that other files include
	 */
	public static boolean isHeader(String path) {
		return HEADER_EXTENSIONS.contains(extension(path));
	}

	/**
	 * @return whether the file is of a kind the engine reads
	 */
	public static boolean isSource(String path) {
		return SOURCE_EXTENSIONS.contains(extension(path));
	}

	/**
	 * @return the scan of a file, scanning it again if it changed on disk, or null if it cannot be read
	 */
	public static synchronized Scan scan(String path) {
		String normalized = normalize(path);
		File file = new File(normalized);
		Scan scan = scans.get(normalized);
		if (scan != null && scan.modified == file.lastModified() && scan.length == file.length()) {
			return scan;
		}
		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			scans.remove(normalized);
			return null;
		}
		scan = new Scan(normalized, text, file);
		if (scan.vhdl) {
			scanVhdl(scan, blankComments(text, true));
		} else {
			scanVerilog(scan, blankComments(text, false));
		}
		assignRefs(normalized, scan.roots, "");
		scans.put(normalized, scan);
		return scan;
	}

	/**
	 * Drops the scan of a file, so that it is scanned again when next asked for.
	 */
	public static synchronized void forget(String path) {
		scans.remove(normalize(path));
	}

	private static void assignRefs(String path, List<Element> elements, String prefix) {
		Set<String> used = new HashSet<String>();
		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);
			String place = prefix + "/" + element.type + ":" + element.name;
			String unique = place;
			for (int n = 2; !used.add(unique); n++) {
				unique = place + "~" + n;
			}
			element.ref = nodeRef(path + ELEMENT_SEPARATOR + unique);
			assignRefs(path, element.children, unique);
		}
	}

	static String extension(String path) {
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
	}

	/**
	 * Replaces comments by blanks, keeping line breaks and strings.
	 */
	static String blankComments(String text, boolean vhdl) {
		StringBuilder out = new StringBuilder(text);
		int n = text.length();
		int i = 0;
		while (i < n) {
			char c = text.charAt(i);
			if (c == '"') {
				for (i++; i < n && text.charAt(i) != '"' && text.charAt(i) != '\n'; i++) {
					if (text.charAt(i) == '\\' && !vhdl) {
						i++;
					}
				}
				i++;
			} else if (i + 1 < n && (vhdl ? text.startsWith("--", i) : text.startsWith("//", i))) {
				for (; i < n && text.charAt(i) != '\n'; i++) {
					out.setCharAt(i, ' ');
				}
			} else if (!vhdl && text.startsWith("/*", i)) {
				int end = text.indexOf("*/", i + 2);
				end = end < 0 ? n : end + 2;
				for (; i < end; i++) {
					if (text.charAt(i) != '\n') {
						out.setCharAt(i, ' ');
					}
				}
			} else {
				i++;
			}
		}
		return out.toString();
	}

	/** Frame of an `ifdef / `ifndef block. */
	private static final class Conditional {
		boolean outerActive;
		boolean taken;
		int branchLine;
	}

	/**
	 * Finds the lines that `ifdef / `ifndef / `elsif / `else leave out, given the macros the file
	 * itself defines; returns pairs of 1-based first and last lines.
	 */
	private static int[] ifdefedOutLines(String[] lines) {
		Set<String> defined = new HashSet<String>();
		Deque<Conditional> open = new ArrayDeque<Conditional>();
		List<Integer> ranges = new ArrayList<Integer>();
		boolean active = true;
		for (int line = 0; line < lines.length; line++) {
			Matcher matcher = DIRECTIVE.matcher(lines[line]);
			while (matcher.find()) {
				String directive = matcher.group(1);
				String macro = matcher.group(2);
				Conditional conditional = open.peek();
				if (directive.equals("define") && active) {
					defined.add(macro);
				} else if (directive.equals("undef") && active) {
					defined.remove(macro);
				} else if (directive.equals("ifdef") || directive.equals("ifndef")) {
					conditional = new Conditional();
					conditional.outerActive = active;
					conditional.taken = defined.contains(macro) == directive.equals("ifdef");
					conditional.branchLine = line;
					open.push(conditional);
					active = active && conditional.taken;
				} else if (conditional != null && !directive.equals("define") && !directive.equals("undef")) {
					if (conditional.outerActive && !active && line - conditional.branchLine > 1) {
						ranges.add(Integer.valueOf(conditional.branchLine + 2));
						ranges.add(Integer.valueOf(line));
					}
					boolean branchTaken = !conditional.taken
							&& (directive.equals("else") || directive.equals("elsif") && defined.contains(macro));
					conditional.taken |= branchTaken;
					conditional.branchLine = line;
					active = conditional.outerActive && branchTaken;
					if (directive.equals("endif")) {
						open.pop();
						active = conditional.outerActive;
					}
				}
			}
		}
		int[] result = new int[ranges.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ranges.get(i).intValue();
		}
		return result;
	}

	/** A token of Verilog text and its 1-based line. */
	private static final class Token {
		final String text;
		final int line;

		Token(String text, int line) {
			this.text = text;
			this.line = line;
		}
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	private static boolean isIdentifier(Token token) {
		char c = token.text.charAt(0);
		return (Character.isLetter(c) || c == '_' || c == '\\') && !KEYWORDS.contains(token.text);
	}

	/**
	 * Splits comment-free Verilog text into tokens, leaving out compiler directives (with the macro
	 * names of `ifdef and the like) and the uses of macros with their arguments, but keeping
	 * `include and its file name.
	 */
	private static List<Token> tokenize(String text) {
		List<Token> tokens = new ArrayList<Token>();
		int n = text.length();
		int line = 1;
		int i = 0;
		while (i < n) {
			char c = text.charAt(i);
			int start = i;
			if (c == '\n') {
				line++;
				i++;
				continue;
			}
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (isWordChar(c) || c == '`') {
				for (i++; i < n && isWordChar(text.charAt(i)); i++) {
				}
			} else if (c == '\'') {
				for (i++; i < n && (isWordChar(text.charAt(i)) || text.charAt(i) == '?'); i++) {
				}
			} else if (c == '"') {
				for (i++; i < n && text.charAt(i) != '"' && text.charAt(i) != '\n'; i++) {
					if (text.charAt(i) == '\\') {
						i++;
					}
				}
				i = Math.min(i + 1, n);
			} else if (c == '\\') {
				for (i++; i < n && !Character.isWhitespace(text.charAt(i)); i++) {
				}
			} else if (c == ':' && i + 1 < n && text.charAt(i + 1) == ':') {
				i += 2;
			} else {
				i++;
			}
			String word = text.substring(start, i);
			if (c != '`' || word.equals("`include")) {
				tokens.add(new Token(word, line));
				continue;
			}
			int after = i;
			while (after < n && (text.charAt(after) == ' ' || text.charAt(after) == '\t')) {
				after++;
			}
			if (word.equals("`define") || word.equals("`timescale") || word.equals("`default_nettype")
					|| word.equals("`line") || word.equals("`pragma") || word.equals("`unconnected_drive")) {
				// the rest of the line and its continuations belong to the directive
				for (; i < n && text.charAt(i) != '\n'; i++) {
					if (text.charAt(i) == '\\' && i + 1 < n && text.charAt(i + 1) == '\n') {
						line++;
						i++;
					}
				}
			} else if (word.equals("`ifdef") || word.equals("`ifndef") || word.equals("`elsif") || word.equals("`undef")) {
				for (i = after; i < n && isWordChar(text.charAt(i)); i++) {
				}
			} else if (after < n && text.charAt(after) == '(') {
				// the arguments of a macro use
				int depth = 0;
				for (i = after; i < n; i++) {
					char a = text.charAt(i);
					if (a == '\n') {
						line++;
					} else if (a == '"') {
						for (i++; i < n && text.charAt(i) != '"' && text.charAt(i) != '\n'; i++) {
						}
					} else if (a == '(') {
						depth++;
					} else if (a == ')' && --depth == 0) {
						i++;
						break;
					}
				}
			}
		}
		return tokens;
	}

	/**
	 * @return the index of the token that closes the bracket at the given index
	 */
	private static int closing(List<Token> tokens, int open) {
		int depth = 0;
		for (int i = open; i < tokens.size(); i++) {
			String text = tokens.get(i).text;
			if (text.equals("(") || text.equals("[") || text.equals("{")) {
				depth++;
			} else if (text.equals(")") || text.equals("]") || text.equals("}")) {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return tokens.size() - 1;
	}

	/**
	 * @return whether the keyword at the index opens a module, class, function ... (and not, e.g.,
	 *         a virtual interface, a class forward declaration or a covergroup's sample function)
	 */
	private static boolean opensScope(List<Token> tokens, int index) {
		String word = tokens.get(index).text;
		if (!SCOPES.containsKey(word)) {
			return false;
		}
		String previous = index > 0 ? tokens.get(index - 1).text : "";
		String next = index + 1 < tokens.size() ? tokens.get(index + 1).text : "";
		String beforePrevious = index > 1 ? tokens.get(index - 2).text : "";
		if (previous.equals("typedef") || previous.equals("with") || previous.equals("context") || previous.equals("pure")
				|| previous.startsWith("\"") && (beforePrevious.equals("import") || beforePrevious.equals("export"))) {
			return false;
		}
		if (word.equals("interface")) {
			return !previous.equals("virtual") && !next.equals("class");
		}
		return true;
	}

	private static void scanVerilog(Scan scan, String text) {
		scan.ifdefedOutLines = ifdefedOutLines(text.split("\n", -1));
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < scan.ifdefedOutLines.length; i += 2) {
			for (int line = scan.ifdefedOutLines[i]; line <= scan.ifdefedOutLines[i + 1]; line++) {
				lines[line - 1] = "";
			}
		}
		String activeText = String.join("\n", lines);
		List<Token> tokens = tokenize(activeText);
		Deque<Element> open = new ArrayDeque<Element>();
		int n = tokens.size();
		int i = 0;
		while (i < n) {
			String word = tokens.get(i).text;
			if (SCOPES.containsValue(word)) {
				for (Element scope : open) {
					if (SCOPES.get(scopeKeyword(scope)).equals(word)) {
						while (open.pop() != scope) {
						}
						scope.endLine = tokens.get(i).line;
						break;
					}
				}
				i += i + 2 < n && tokens.get(i + 1).text.equals(":") ? 3 : 1;
				continue;
			}
			if (NOISE.contains(word)) {
				boolean labelled = i + 1 < n && tokens.get(i + 1).text.equals(":");
				i += !labelled ? 1 : word.equals("default") ? 2 : 3;
				continue;
			}
			if (i + 1 < n && tokens.get(i + 1).text.equals(":") && isIdentifier(tokens.get(i))) {
				i += 2;
				continue;
			}
			Element scope = open.peek();
			if (word.equals("`include")) {
				if (i + 1 < n && tokens.get(i + 1).text.startsWith("\"")) {
					String file = tokens.get(i + 1).text.replace("\"", "");
					add(scan, scope, new Element(EcElementType.INCLUDE, file, scan.path, tokens.get(i).line, scope));
				}
				i += 2;
				continue;
			}
			int first = i;
			while (first < n && QUALIFIERS.contains(tokens.get(first).text)) {
				first++;
			}
			String keyword = first < n ? tokens.get(first).text : "";
			int end = i;
			int depth = 0;
			for (; end < n; end++) {
				String token = tokens.get(end).text;
				if (depth == 0 && token.equals(";")) {
					break;
				}
				if (end > first && depth == 0 && (SCOPES.containsValue(token) || opensScope(tokens, end)
						|| SKIPPED_BLOCKS.containsValue(token) || BLOCK_STARTS.contains(token) || token.equals("begin"))) {
					break;
				}
				if (token.equals("(") || token.equals("[") || token.equals("{")) {
					depth++;
				} else if (token.equals(")") || token.equals("]") || token.equals("}")) {
					depth--;
					if (depth == 0 && token.equals("}") && keyword.equals("constraint")) {
						end++;
						break;
					}
				}
			}
			List<Token> statement = tokens.subList(first, Math.min(end, n));
			int next = end < n && tokens.get(end).text.equals(";") ? end + 1 : Math.max(end, i + 1);
			if (SKIPPED_BLOCKS.containsKey(keyword) && (!keyword.equals("clocking") || contains(statement, "@"))) {
				while (next < n && !tokens.get(next).text.equals(SKIPPED_BLOCKS.get(keyword))) {
					next++;
				}
				i = next + 1;
				continue;
			}
			boolean prototype = false;
			for (int k = i; k < first; k++) {
				prototype |= tokens.get(k).text.equals("extern") || tokens.get(k).text.equals("pure");
			}
			if (!statement.isEmpty() && opensScope(tokens, first)) {
				if (!prototype) {
					Element element = scopeElement(scan, scope, statement);
					if (element != null) {
						open.push(element);
					}
				}
			} else if (!statement.isEmpty()) {
				scanStatement(scan, scope, statement);
			}
			i = next;
		}
	}

	private static String scopeKeyword(Element scope) {
		switch (scope.type) {
		case MODULE:
			return "module";
		case INTERFACE:
			return "interface";
		case PROGRAM:
			return "program";
		case PACKAGE:
			return "package";
		case CLASS:
			return "class";
		case TASK:
			return "task";
		default:
			return "function";
		}
	}

	private static boolean contains(List<Token> tokens, String text) {
		for (int i = 0; i < tokens.size(); i++) {
			if (tokens.get(i).text.equals(text)) {
				return true;
			}
		}
		return false;
	}

	private static void add(Scan scan, Element scope, Element element) {
		(scope == null ? scan.roots : scope.children).add(element);
	}

	/**
	 * Adds the module, class, function ... that the statement opens, with the parameters and ports of
	 * its header.
	 */
	private static Element scopeElement(Scan scan, Element scope, List<Token> statement) {
		String keyword = statement.get(0).text;
		int line = statement.get(0).line;
		EcElementType type;
		if (keyword.equals("module") || keyword.equals("macromodule")) {
			type = EcElementType.MODULE;
		} else if (keyword.equals("interface")) {
			type = EcElementType.INTERFACE;
		} else if (keyword.equals("program")) {
			type = EcElementType.PROGRAM;
		} else if (keyword.equals("package")) {
			type = EcElementType.PACKAGE;
		} else if (keyword.equals("class")) {
			type = EcElementType.CLASS;
		} else {
			type = keyword.equals("task") ? EcElementType.TASK : EcElementType.FUNCTION;
			int paren = statement.size();
			for (int k = 1; k < statement.size(); k++) {
				if (statement.get(k).text.equals("(")) {
					paren = k;
					break;
				}
			}
			int nameIndex = paren - 1;
			if (nameIndex < 1) {
				return null;
			}
			String name = statement.get(nameIndex).text;
			if (nameIndex >= 3 && statement.get(nameIndex - 1).text.equals("::")) {
				name = statement.get(nameIndex - 2).text + "::" + name;
			}
			Element element = new Element(type, name, scan.path, line, scope);
			if (paren < statement.size()) {
				List<String> arguments = new ArrayList<String>();
				for (List<Token> argument : split(statement.subList(paren + 1, closing(statement, paren)))) {
					Token argumentName = declaredName(argument);
					if (argumentName != null) {
						arguments.add(argumentName.text);
					}
				}
				element.detail = String.join(",", arguments);
			}
			add(scan, scope, element);
			return element;
		}
		int k = 1;
		while (k < statement.size() && (statement.get(k).text.equals("static") || statement.get(k).text.equals("automatic"))) {
			k++;
		}
		if (k >= statement.size() || !isIdentifier(statement.get(k))) {
			return null;
		}
		Element element = new Element(type, statement.get(k).text, scan.path, line, scope);
		add(scan, scope, element);
		for (k++; k < statement.size() && !statement.get(k).text.equals("extends")
				&& !statement.get(k).text.equals("implements"); k++) {
			String token = statement.get(k).text;
			if (token.equals("#") && k + 1 < statement.size() && statement.get(k + 1).text.equals("(")) {
				int close = closing(statement, k + 1);
				for (List<Token> parameter : split(statement.subList(k + 2, close))) {
					addParameter(scan, element, parameter);
				}
				k = close;
			} else if (token.equals("(") && type != EcElementType.CLASS) {
				int close = closing(statement, k);
				String direction = null;
				for (List<Token> port : split(statement.subList(k + 1, close))) {
					if (!port.isEmpty() && DIRECTIONS.contains(port.get(0).text)) {
						direction = port.get(0).text;
					}
					Token portName = declaredName(port);
					if (portName != null && !port.get(0).text.equals(".")) {
						Element portElement = new Element(EcElementType.PORT, portName.text, scan.path, portName.line, element);
						portElement.detail = port.indexOf(portName) > 0 ? typeText(port, portName) : direction;
						element.children.add(portElement);
					}
				}
				k = close;
			}
		}
		return element;
	}

	private static void addParameter(Scan scan, Element scope, List<Token> parameter) {
		Token name = declaredName(parameter);
		if (name == null) {
			return;
		}
		Element element = new Element(EcElementType.PARAMETER, name.text, scan.path, name.line, scope);
		int assign = parameter.indexOf(name) + 1;
		if (assign < parameter.size() && parameter.get(assign).text.equals("=")) {
			element.detail = text(parameter.subList(assign + 1, parameter.size()));
		}
		add(scan, scope, element);
	}

	/**
	 * Adds the ports, parameters, imports, instances or class members the statement declares.
	 */
	private static void scanStatement(Scan scan, Element scope, List<Token> statement) {
		String keyword = statement.get(0).text;
		EcElementType scopeType = scope == null ? null : scope.type;
		if (keyword.equals("import")) {
			for (List<Token> item : split(statement.subList(1, statement.size()))) {
				if (!item.isEmpty() && !item.get(0).text.startsWith("\"")) {
					add(scan, scope, new Element(EcElementType.IMPORT, text(item), scan.path, item.get(0).line, scope));
				}
			}
			return;
		}
		if (scopeType == null || scopeType == EcElementType.FUNCTION || scopeType == EcElementType.TASK) {
			return;
		}
		if (keyword.equals("parameter")) {
			for (List<Token> parameter : split(statement.subList(1, statement.size()))) {
				addParameter(scan, scope, parameter);
			}
			return;
		}
		boolean design = scopeType == EcElementType.MODULE || scopeType == EcElementType.INTERFACE
				|| scopeType == EcElementType.PROGRAM;
		if (design && DIRECTIONS.contains(keyword)) {
			List<List<Token>> items = split(statement);
			String detail = null;
			for (int k = 0; k < items.size(); k++) {
				Token name = declaredName(items.get(k));
				if (name == null) {
					continue;
				}
				detail = k == 0 ? typeText(items.get(0), name) : detail;
				Element port = null;
				for (Element existing : scope.children(EcElementType.PORT)) {
					port = existing.name.equals(name.text) ? existing : port;
				}
				if (port == null) {
					port = new Element(EcElementType.PORT, name.text, scan.path, name.line, scope);
					scope.children.add(port);
				}
				port.detail = detail;
			}
			return;
		}
		if (design && statement.size() > 2 && isIdentifier(statement.get(0))) {
			int k = 1;
			if (statement.get(k).text.equals("#")) {
				k = k + 1 < statement.size() && statement.get(k + 1).text.equals("(") ? closing(statement, k + 1) + 1 : k + 2;
			}
			if (k + 1 < statement.size() && isIdentifier(statement.get(k))) {
				int paren = k + 1;
				while (paren < statement.size() && statement.get(paren).text.equals("[")) {
					paren = closing(statement, paren) + 1;
				}
				if (paren < statement.size() && statement.get(paren).text.equals("(")) {
					Element instance = new Element(EcElementType.INSTANCE, statement.get(k).text, scan.path,
							statement.get(k).line, scope);
					instance.detail = keyword;
					scope.children.add(instance);
				}
			}
			return;
		}
		if (scopeType == EcElementType.CLASS && (isDataType(keyword) || isIdentifier(statement.get(0)))) {
			List<List<Token>> items = split(statement);
			String detail = null;
			for (int k = 0; k < items.size(); k++) {
				Token name = declaredName(items.get(k));
				if (name == null || k == 0 && items.get(0).indexOf(name) == 0) {
					return;
				}
				detail = k == 0 ? typeText(items.get(0), name) : detail;
				Element variable = new Element(EcElementType.VARIABLE, name.text, scan.path, name.line, scope);
				variable.detail = detail;
				scope.children.add(variable);
			}
		}
	}

	private static boolean isDataType(String word) {
		return Arrays.asList("bit", "logic", "reg", "byte", "shortint", "int", "longint", "integer", "time", "real",
				"shortreal", "realtime", "string", "chandle", "event", "enum", "struct", "union", "interface")
				.contains(word);
	}

	/**
	 * Splits tokens at the commas outside brackets.
	 */
	private static List<List<Token>> split(List<Token> tokens) {
		List<List<Token>> items = new ArrayList<List<Token>>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < tokens.size(); i++) {
			String text = tokens.get(i).text;
			if (text.equals("(") || text.equals("[") || text.equals("{")) {
				depth++;
			} else if (text.equals(")") || text.equals("]") || text.equals("}")) {
				depth--;
			} else if (depth == 0 && text.equals(",")) {
				items.add(tokens.subList(start, i));
				start = i + 1;
			}
		}
		items.add(tokens.subList(start, tokens.size()));
		return items;
	}

	/**
	 * @return the name a declaration item declares: its last identifier outside brackets, before
	 *         any '=', or null
	 */
	private static Token declaredName(List<Token> item) {
		Token name = null;
		int depth = 0;
		for (int i = 0; i < item.size(); i++) {
			Token token = item.get(i);
			if (token.text.equals("(") || token.text.equals("[") || token.text.equals("{")) {
				depth++;
			} else if (token.text.equals(")") || token.text.equals("]") || token.text.equals("}")) {
				depth--;
			} else if (depth == 0 && token.text.equals("=")) {
				break;
			} else if (depth == 0 && isIdentifier(token) && !DIRECTIONS.contains(token.text)) {
				name = token;
			}
		}
		return name;
	}

	/**
	 * @return the text of a declaration item before the name it declares
	 */
	private static String typeText(List<Token> item, Token name) {
		return text(item.subList(0, item.indexOf(name)));
	}

	/**
	 * @return the tokens as text, with blanks only between words
	 */
	private static String text(List<Token> tokens) {
		StringBuilder text = new StringBuilder();
		String previous = "";
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i).text;
			if (!previous.isEmpty() && isWordChar(previous.charAt(previous.length() - 1)) && isWordChar(token.charAt(0))) {
				text.append(' ');
			}
			text.append(token);
			previous = token;
		}
		return text.toString();
	}

	/**
	 * @return the 1-based line of an offset, given the offsets of the text's line breaks
	 */
	private static int lineOf(int[] breaks, int offset) {
		int index = Arrays.binarySearch(breaks, offset);
		return (index < 0 ? -index - 1 : index) + 1;
	}

	/**
	 * Scans VHDL text for its entities (with generics and ports), architectures (with instances)
	 * and packages.
	 */
	private static void scanVhdl(Scan scan, String text) {
		int[] breaks = new int[text.length() - text.replace("\n", "").length()];
		for (int i = 0, b = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				breaks[b++] = i;
			}
		}
		Matcher unit = VHDL_UNIT.matcher(text);
		List<int[]> bounds = new ArrayList<int[]>();
		List<Element> units = new ArrayList<Element>();
		while (unit.find()) {
			String kind = unit.group(1).toLowerCase();
			EcElementType type = kind.equals("entity") ? EcElementType.ENTITY
					: kind.equals("architecture") ? EcElementType.ARCHITECTURE : EcElementType.PACKAGE;
			Element element = new Element(type, unit.group(3), scan.path, lineOf(breaks, unit.start()), null);
			element.detail = unit.group(4);
			scan.roots.add(element);
			units.add(element);
			bounds.add(new int[] { unit.end(), text.length() });
			if (bounds.size() > 1) {
				bounds.get(bounds.size() - 2)[1] = unit.start();
			}
		}
		for (int u = 0; u < units.size(); u++) {
			Element element = units.get(u);
			String body = text.substring(bounds.get(u)[0], bounds.get(u)[1]);
			element.endLine = lineOf(breaks, bounds.get(u)[1]) - 1;
			if (element.type == EcElementType.ENTITY) {
				Matcher end = VHDL_END.matcher(body);
				int limit = end.find() ? end.start() : body.length();
				Matcher clause = VHDL_CLAUSE.matcher(body);
				while (clause.find() && clause.start() < limit) {
					int close = clause.end();
					for (int depth = 1; close < body.length() && depth > 0; close++) {
						depth += body.charAt(close) == '(' ? 1 : body.charAt(close) == ')' ? -1 : 0;
					}
					boolean port = clause.group(1).equalsIgnoreCase("port");
					int itemStart = clause.end();
					for (String item : body.substring(clause.end(), close - 1).split(";")) {
						int colon = item.indexOf(':');
						if (colon > 0) {
							String declaration = item.substring(colon + 1).trim().replaceAll("\\s+", " ");
							int assign = declaration.indexOf(":=");
							for (String name : item.substring(0, colon).split(",")) {
								Element child = new Element(port ? EcElementType.PORT : EcElementType.PARAMETER, name.trim(),
										scan.path, lineOf(breaks, bounds.get(u)[0] + itemStart + item.indexOf(name.trim())), element);
								child.detail = port ? declaration : assign < 0 ? null : declaration.substring(assign + 2).trim();
								element.children.add(child);
							}
						}
						itemStart += item.length() + 1;
					}
					clause.region(close, body.length());
				}
			} else if (element.type == EcElementType.ARCHITECTURE) {
				Matcher instance = VHDL_INSTANCE.matcher(body);
				while (instance.find()) {
					String module = instance.group(2) != null ? instance.group(2)
							: instance.group(3) != null ? instance.group(3) : instance.group(4);
					Element child = new Element(EcElementType.INSTANCE, instance.group(1), scan.path,
							lineOf(breaks, bounds.get(u)[0] + instance.start()), element);
					child.detail = module;
					element.children.add(child);
				}
			}
		}
	}
}
