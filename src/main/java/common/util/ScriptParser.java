package common.util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Substitutes the variables in the parsable files of the packs, in place (UTF-8).
 */
public class ScriptParser {

	/** ParsableFile objects. */
	private ArrayList files;

	private VariableSubstitutor vs;

	public ScriptParser(ArrayList files, VariableSubstitutor vs) {
		this.files = files;
		this.vs = vs;
	}

	/** Rewrites each file with its variables substituted. */
	public void parseFiles() throws Exception {
		for (int i = 0; i < files.size(); i++) {
			Path path = Paths.get(((ParsableFile) files.get(i)).path);
			String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			// The whole file is replaced; an exception on one file stops the loop and leaves the
			// later files unsubstituted.
			Files.write(path, vs.substitute(text, null).getBytes(StandardCharsets.UTF_8));
		}
	}
}
