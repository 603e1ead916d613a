/*
 * Decodes, resizes, rotates and downloads bitmaps while keeping memory low. The four-argument
 * scaleImage calls the three-argument overload with a sample size of 8, then stretches the result
 * to the exact size asked for. At each step it recycles the intermediate bitmap, so only the
 * returned bitmap stays alive. loadBitmap reads a URL fully into memory and decodes the bytes. The
 * close helpers swallow IOException, so cleanup never replaces the result or the original
 * exception.
 */
package and.blogger.paid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class ImageUtil {

	/**
	 * Rotation counts quarter turns, e.g. 1 gives 90 degrees and 3 gives 270. The source bitmap is
	 * recycled unless it is the one returned, so callers must use only the returned one.
	 */
	public static Bitmap rotateBitmap(final Bitmap src, final int rotation) {
		int w = src.getWidth();
		int h = src.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(rotation * 90);
		final Bitmap rotatedBMP = Bitmap.createBitmap(src, 0, 0, w, h, mtx, true);
		// without a turn createBitmap hands back the source itself
		if (rotatedBMP != src) {
			src.recycle();
		}
		
		return rotatedBMP;
	}

	public static Bitmap scaleImage(final Context ctx, final Uri source,
			final int newWidth, final int newHeight)
			throws FileNotFoundException {
		Bitmap bm = null;
		try {
			// A sample size of 8 keeps one pixel in eight along each side, e.g. 3264x2448 decodes
			// as 408x306, before the bitmap is stretched to newWidth x newHeight.
			bm = scaleImage(ctx, source, 8);

			final Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm,
					newWidth, newHeight, true);
			// at the size already, createScaledBitmap hands back bm itself
			if (resizedBitmap != bm) {
				bm.recycle();
			}
			// Cleared so the finally block cannot recycle bm when it is the very bitmap being
			// returned.
			bm = null;

			return resizedBitmap;
		} finally {
			// only reached with a live bitmap when scaling failed
			if (bm != null) {
				bm.recycle();
				System.gc();
			}
		}
	}

	public static Bitmap scaleImage(final Context ctx, final Uri source,
			final int sampleSize) throws FileNotFoundException {
		InputStream is = null;
		try {
			is = ctx.getContentResolver().openInputStream(source);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// A value of 2 halves each side, e.g. 2000x1000 decodes as 1000x500; 1 or less decodes
			// at full size.
			options.inSampleSize = sampleSize;
			final Bitmap bm = BitmapFactory.decodeStream(is, null, options);
			// decodeStream gives null for data it cannot decode, which is reported as
			// FileNotFoundException so callers handle a single checked type.
			if (bm == null) {
				throw new FileNotFoundException("Not an image: " + source);
			}

			return bm;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
	}

    public static Bitmap loadBitmap(final String url) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream());
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream);
            copy(in, out);
            out.flush();
            final byte[] data = dataStream.toByteArray();
            // Unlike scaleImage, this returns null rather than throwing when the bytes are not an
            // image.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            // Both helpers accept null, so a failure before a stream is opened still passes
            // through cleanup without a NullPointerException.
            closeInputStream(in);
            closeOutputStream(out);
        }
    }

    private static void copy(final BufferedInputStream in, final BufferedOutputStream out) throws IOException {
        int d;
        // Copies one byte per call; the buffered wrappers keep each call from reaching the network
        // or the array directly.
        while ((d = in.read()) != -1) {
            out.write(d);
        }
    }

    private static void closeOutputStream(final OutputStream s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    private static void closeInputStream(final InputStream s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }


}
