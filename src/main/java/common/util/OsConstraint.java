package common.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import net.n3.nanoxml.XMLElement;

/**
 * A system that a pack, file or shortcut is meant for: family ("windows", "unix"), name and arch,
 * each null for any.
 */
public class OsConstraint implements Serializable {

	private static final long serialVersionUID = 1L;

	public String family;

	public String name;

	public String arch;

	public OsConstraint(String family, String name, String arch) {
		this.family = family;
		this.name = name;
		this.arch = arch;
	}

	public boolean matchCurrentSystem() {
		String osName = System.getProperty("os.name").toLowerCase();
		// Any family other than "windows", "unix" included, matches every non-Windows system.
		boolean familyMatch = family == null
				|| (family.equalsIgnoreCase("windows") ? OsVersion.IS_WINDOWS : !OsVersion.IS_WINDOWS);
		// name matches as a substring of os.name, ignoring case; arch must equal os.arch apart
		// from case.
		return familyMatch && (name == null || osName.contains(name.toLowerCase()))
				&& (arch == null || System.getProperty("os.arch").equalsIgnoreCase(arch));
	}

	/** True when the list is null or empty, or one of its constraints matches. */
	public static boolean oneMatchesCurrentSystem(List constraints) {
		// No constraint means the item is meant for every system.
		if (constraints == null || constraints.isEmpty())
			return true;
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			if (((OsConstraint) it.next()).matchCurrentSystem())
				return true;
		}
		return false;
	}

	/** Reads the &lt;os family name arch/&gt; children of an element. */
	public static boolean oneMatchesCurrentSystem(XMLElement element) {
		List constraints = new java.util.ArrayList();
		// An element with no os children matches everywhere.
		for (Iterator it = element.getChildrenNamed("os").iterator(); it.hasNext();) {
			XMLElement os = (XMLElement) it.next();
			constraints.add(new OsConstraint(os.getAttribute("family"), os.getAttribute("name"), os.getAttribute("arch")));
		}
		return oneMatchesCurrentSystem(constraints);
	}
}
