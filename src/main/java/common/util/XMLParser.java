package common.util;

import java.io.FileInputStream;
import java.io.InputStream;

import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;

/**
 * Reads an XML file into a nanoxml tree.
 */
public class XMLParser {

	private String filePath;

	public XMLParser(String filePath) {
		this.filePath = filePath;
	}

	/** Parses the file and returns its root; throws when the root is not named rootName. */
	public XMLElement getXMLTree(String rootName) throws Exception {
		StdXMLParser parser = new StdXMLParser();
		parser.setBuilder(new StdXMLBuilder());
		// With NonValidator the document is not checked against its DTD.
		parser.setValidator(new NonValidator());
		InputStream in = new FileInputStream(filePath);
		try {
			parser.setReader(new StdXMLReader(in));
			XMLElement root = (XMLElement) parser.parse();
			// The root name is checked only after the whole file is parsed; finally closes the
			// stream either way.
			if (!rootName.equals(root.getName()))
				throw new Exception(filePath + ": root is " + root.getName() + ", not " + rootName);
			return root;
		} finally {
			in.close();
		}
	}
}
