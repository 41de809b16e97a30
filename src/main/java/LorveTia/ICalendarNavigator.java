package LorveTia;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An iCalendar document read into a tree of XmlNode and walked with paths. A BEGIN:X .. END:X
 * component is a node named X; a property line is a child node named after the property, whose
 * text is the value (a TEXT value unescaped) and whose properties are the parameters. A path
 * names the nodes from the top component down, as in /VCALENDAR/VEVENT/VALARM[2]/TRIGGER.
 */
public class ICalendarNavigator {
	private XmlNode top;
	private XmlNode current;

	public ICalendarNavigator(String text) {
		XmlNode parent = null;
		// Folded lines go on after a line break and one space or tab.
		String[] lines = text.replaceAll("\r?\n[ \t]", "").split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			// Blank lines are skipped.
			if (lines[i].length() == 0) continue;
			// The line is cut at the first colon outside quotes; later colons stay in the value.
			// For example, X;P="a:b":c gives X;P="a:b" and c.
			String[] parts = split(lines[i], ':');
			if (parts.length < 2) throw new CodedException("The line " + lines[i] + " has no value.");
			String[] params = split(parts[0], ';');
			String name = params[0].toUpperCase();
			if (name.equals("BEGIN")) {
				XmlNode node = new XmlNode(parent, new NodeInfo(parts[1].toUpperCase()), new Vector(), new Vector(), 0, 0);
				if (parent != null) parent.addChild(node);
				else if (top == null) top = node;
				parent = node;
			} else if (name.equals("END")) {
				// END has to close the innermost open component. Both names are upper-cased, so
				// case does not matter.
				if (parent == null || !parent.getName().equals(parts[1].toUpperCase())) throw new CodedException("END:" + parts[1] + " closes no open component.");
				parent = parent.getParent();
			} else if (parent != null) {
				Vector properties = new Vector();
				for (int p = 1; p < params.length; p++) {
					String[] param = split(params[p], '=');
					String value = param.length > 1 ? param[1] : "";
					// Quotes are removed only when they stand at both ends. A single quote stays.
					if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
					// A parameter with no '=' gets an empty value.
					properties.add(new Property("", param[0].toUpperCase(), value));
				}
				XmlNode node = new XmlNode(parent, new NodeInfo(name), properties, new Vector(), 0, 0);
				// Only TEXT properties are unescaped; other values are kept as written.
				node.text.append(ICalendarWriter.TEXT_PROPERTIES.contains(name) ? ICalendarWriter.unescapeText(parts[1]) : parts[1]);
				parent.addChild(node);
			}
		}
		// Text with no BEGIN line fails here.
		if (top == null) throw new CodedException("The text holds no iCalendar component.");
		current = top;
	}

	/**
	 * The text before the first separator outside quotes, and the rest.
	 */
	private static String[] split(String s, char separator) {
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			// A separator between quotes does not count. Each quote toggles.
			if (s.charAt(i) == '"') quoted = !quoted;
			if (s.charAt(i) == separator && !quoted) {
				// With ';' the rest is split again, giving every part. Any other separator gives
				// only two parts, so a=b=c gives a and b=c.
				String[] rest = separator == ';' ? split(s.substring(i + 1), separator) : new String[] { s.substring(i + 1) };
				String[] parts = new String[rest.length + 1];
				parts[0] = s.substring(0, i);
				System.arraycopy(rest, 0, parts, 1, rest.length);
				return parts;
			}
		}
		return new String[] { s };
	}

	private XmlNode find(String path) {
		StringTokenizer steps = new StringTokenizer(path, "/");
		// An empty path, or one made only of slashes, selects the top component.
		return steps.hasMoreTokens() ? top.findNode(steps, true) : top;
	}

	public boolean exists(String path) {
		return find(path) != null;
	}

	public void select(String path) {
		XmlNode node = find(path);
		if (node == null) throw new CodedException("There is no node at " + path + ".");
		current = node;
	}

	public String getValue() {
		return current.getText();
	}

	/**
	 * The path of the selected node, without its leading slash.
	 */
	public String getCurrentPath() {
		return current.getPath().substring(1);
	}

	/**
	 * A parameter of the selected node.
	 */
	public String getAttribute(String name) {
		for (int i = 0; i < current.properties.size(); i++) {
			Property p = (Property) current.properties.get(i);
			// Names match ignoring case, and the first match wins.
			if (p.getName().equalsIgnoreCase(name)) return p.getValue();
		}
		throw new CodedException("The node " + current.getName() + " has no parameter " + name + ".");
	}
}
