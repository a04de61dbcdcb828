// Stand-in for the MuPDF renderer wrapper (com.callerix.pdf.MuPDFCore); the work is handed on to Apache PDFBox.
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Opens a PDF file and draws its pages into Android bitmaps. Both the plain names (countPages,
 * getPageSize, drawPage) and the short ones the app also calls (a, a(int), a(8 ints), e) are here.
 * Several threads may draw at once: every use of the document is synchronized on it.
 */
public class MuPDFCore {

	private final Object lock = new Object();
	private PDDocument document;
	private PDFRenderer renderer;

	/** Throws when the file can't be read or parsed as a PDF. */
	public MuPDFCore(Context context, String path) throws IOException {
		document = Loader.loadPDF(new File(path));
		renderer = new PDFRenderer(document);
	}

	public int countPages() {
		synchronized (lock) {
			return document == null ? 0 : document.getNumberOfPages();
		}
	}

	public int a() {
		return countPages();
	}

	/** Page size in points as drawn (x = width, y = height), the page's rotation applied. */
	public PointF getPageSize(int page) {
		synchronized (lock) {
			if (document == null) {
				return new PointF(0, 0);
			}
			PDPage p = document.getPage(page);
			// The crop box (the media box when none is set) is what the renderer draws.
			PDRectangle box = p.getCropBox();
			int rotation = ((p.getRotation() % 360) + 360) % 360;
			if (rotation == 90 || rotation == 270) {
				return new PointF(box.getHeight(), box.getWidth());
			}
			return new PointF(box.getWidth(), box.getHeight());
		}
	}

	public PointF a(int page) {
		return getPageSize(page);
	}

	/**
	 * Draws the part (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH.
	 * The last argument is accepted and not used. Returns null once the document is released.
	 */
	public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int unused) {
		if (pageW <= 0 || pageH <= 0 || patchW <= 0 || patchH <= 0) {
			return null;
		}
		BufferedImage rendered;
		synchronized (lock) {
			if (document == null) {
				return null;
			}
			PointF size = getPageSize(page);
			// Render at the larger of the two scales, then fit to the asked size below.
			float scale = Math.max(pageW / size.x, pageH / size.y);
			try {
				rendered = renderer.renderImage(page, scale, ImageType.RGB);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		BufferedImage patch = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = patch.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(rendered, -patchX, -patchY, pageW, pageH, null);
		g.dispose();
		int[] argb = patch.getRGB(0, 0, patchW, patchH, null, 0, patchW);
		return Bitmap.createBitmap(argb, patchW, patchH, Bitmap.Config.ARGB_8888);
	}

	public Bitmap a(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int unused) {
		return drawPage(page, pageW, pageH, patchX, patchY, patchW, patchH, unused);
	}

	/** Releases the document; later calls count 0 pages and draw nothing. */
	public void e() {
		synchronized (lock) {
			if (document != null) {
				try {
					document.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				document = null;
				renderer = null;
			}
		}
	}
}
