package com.miretra.plugins.sonar.diagrams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Encodes an image file as Base64, the form the diagrams measure is stored in.
 */
public class ImageEncoder {

	public byte[] encodeImage(File image) {
		try {
			return Base64.getEncoder().encode(Files.readAllBytes(image.toPath()));
		} catch (IOException ex) {
			throw new IllegalStateException("Cannot read image " + image, ex);
		}
	}
}
