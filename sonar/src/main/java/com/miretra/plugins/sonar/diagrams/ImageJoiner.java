package com.miretra.plugins.sonar.diagrams;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stacks the images of one type found in a folder into a single PNG, top to bottom in name order.
 */
public class ImageJoiner {

	private final File folder;
	private final String type;

	public ImageJoiner(File folder, String type) {
		this.folder = folder;
		this.type = type;
	}

	/**
	 * Writes the joined image to output, which is itself left out of the join. False when the
	 * folder holds no image of the type or one cannot be read or written.
	 */
	public boolean join(File output) {
		File[] files = folder.listFiles();
		if (files == null) {
			return false;
		}
		Arrays.sort(files);
		try {
			List<BufferedImage> images = new ArrayList<BufferedImage>();
			int width = 0;
			int height = 0;
			for (File file : files) {
				if (file.getName().toLowerCase().endsWith("." + type.toLowerCase()) && !file.equals(output)) {
					BufferedImage image = ImageIO.read(file);
					images.add(image);
					width = Math.max(width, image.getWidth());
					height += image.getHeight();
				}
			}
			if (images.isEmpty()) {
				return false;
			}
			BufferedImage joined = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = joined.createGraphics();
			int y = 0;
			for (BufferedImage image : images) {
				g.drawImage(image, 0, y, null);
				y += image.getHeight();
			}
			g.dispose();
			return ImageIO.write(joined, "png", output);
		} catch (IOException ex) {
			return false;
		}
	}
}
