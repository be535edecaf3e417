package com.veldevo.hanafudaol.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helper of the portal stand-in (not the real server): builds solid-colour .arb images and the
 * avatar download answers. An .arb is a ZIP whose first entry is an 8-byte header (bytes 4-5
 * width, 6-7 height, big-endian) followed by width*height RGBA8888 pixels, top row first.
 */
final class PortalArb {
	// download avatar layout: body 1,1,180x334 and faces 181,1+k*165,120x165 (k = 0..2)
	static final int AVATAR_WIDTH = 302;
	static final int AVATAR_HEIGHT = 497;
	// avatar parts texture is 256x256
	static final int PARTS_SIZE = 128;

	private PortalArb() {
	}

	/** One .arb of the given size filled with rgba (0xRRGGBBAA). */
	static byte[] solid(int width, int height, int rgba) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("image.raw"));
			byte[] header = new byte[8];
			header[4] = (byte) (width >> 8);
			header[5] = (byte) width;
			header[6] = (byte) (height >> 8);
			header[7] = (byte) height;
			zip.write(header);
			byte[] row = new byte[width * 4];
			for (int x = 0; x < width; x++) {
				ByteBuffer.wrap(row, x * 4, 4).putInt(rgba);
			}
			for (int y = 0; y < height; y++) {
				zip.write(row);
			}
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An opaque colour taken from a text, so each uid or part id gets its own. */
	static int colourOf(String key) {
		int h = key.hashCode() * 0x9E3779B1;
		return (h & 0xFFFFFF00) | 0xFF;
	}

	/** [4-byte len][profile][4-byte size][.arb] (n_ps/avatars/arb_wide). */
	static byte[] avatarAnswer(byte[] profile, byte[] arb) {
		ByteBuffer buf = ByteBuffer.allocate(8 + profile.length + arb.length);
		buf.putInt(profile.length).put(profile).putInt(arb.length).put(arb);
		return buf.array();
	}

	/** [4-byte size][.arb] (n_ps/avatar_parts/arb). */
	static byte[] partsAnswer(byte[] arb) {
		ByteBuffer buf = ByteBuffer.allocate(4 + arb.length);
		buf.putInt(arb.length).put(arb);
		return buf.array();
	}
}
