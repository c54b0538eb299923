package com.miretra.plugins.sonar;

import org.sonar.api.batch.fs.FilePredicate;
import org.sonar.api.batch.fs.InputFile;

/**
 * Matches the Java source file of a class: a path ending with a/b/C.java for a.b.C.
 */
public class JavaFilePredicate implements FilePredicate {

	private final String path;

	public JavaFilePredicate(String className) {
		path = "/" + className.replace('.', '/') + ".java";
	}

	@Override
	public boolean apply(InputFile inputFile) {
		return ("/" + inputFile.relativePath()).endsWith(path);
	}
}
