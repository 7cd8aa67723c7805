// Stand-in for the MagicImage library (not served by any registry): reads an image file through
// javax.imageio.
package org.magiclen.magicimage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class ImageBuffer {

    /** The images in the file: one for a PNG; none when the file holds no image it can read. */
    public static BufferedImage[] getBufferedImages(File file) {
        try {
            BufferedImage image = ImageIO.read(file);
            return image == null ? new BufferedImage[0] : new BufferedImage[] {image};
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
