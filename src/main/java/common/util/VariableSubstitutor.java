package common.util;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces $NAME and ${NAME} by the values of variables; unknown names stay as written.
 */
public class VariableSubstitutor {

	/**
	 * Braced names may contain '.', bare ones may not: in $a.b only a is the name.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)\\}|\\$([A-Za-z0-9_]+)");

	private Properties variables;

	public VariableSubstitutor(Properties variables) {
		this.variables = variables;
	}

	/** The type is unused: values are substituted as plain text. */
	public String substitute(String text, String type) {
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1) != null ? m.group(1) : m.group(2);
			String value = variables.getProperty(name);
			// quoteReplacement keeps '$' and '\\' in values from being read as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
