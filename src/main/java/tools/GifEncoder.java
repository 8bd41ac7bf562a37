package tools;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as GIF to a stream, which it leaves open.
 */
public class GifEncoder {

	private Image image;
	private OutputStream out;

	public GifEncoder(Image image, OutputStream out) {
		this.image = image;
		this.out = out;
	}

	public void encode() throws IOException {
		if (!ImageIO.write((RenderedImage) image, "gif", out)) //$NON-NLS-1$
			throw new IOException("no GIF writer"); //$NON-NLS-1$
	}
}
