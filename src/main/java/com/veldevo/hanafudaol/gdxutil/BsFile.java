/*
 * Reads and writes byte data through libGDX file handles, using internal assets for reads and
 * local storage for reads and writes, and converts between big-endian byte sequences and short,
 * int and long values.
 */
package com.veldevo.hanafudaol.gdxutil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BsFile {

	public static byte[] loadZipResource(String fileName) throws IOException {

		ZipInputStream zis;
		int length;
		FileHandle fh;

		fh = Gdx.files.internal(fileName);

		zis = new ZipInputStream(fh.read());
		try {
			ZipEntry ze;
			// Skips directory entries and stops at the first file entry; only that entry's data is
			// returned, and later entries are ignored.
			while((ze=zis.getNextEntry())!=null) {
				if (ze.isDirectory()) continue;
				break;
			}
			length = (int)ze.getSize();
			byte[] outData = new byte[length];
			// 一度のreadで全て読めるとは限らないので、エントリの終わりまで読む
			int readTotal = 0;
			while (readTotal < length) {
				int readSize = zis.read(outData, readTotal, length - readTotal);
				// A negative read means the entry ended early; the loop stops and the rest of the
				// array stays zero.
				if (readSize < 0) break;
				readTotal += readSize;
			}
			return outData;
		} finally {
			// Closing the zip stream also closes the asset stream it wraps.
			zis.close();
		}
	}

	public static byte[] loadResource(String fileName) {

		FileHandle fh;

		fh = Gdx.files.internal(fileName);

		return fh.readBytes();
	}

	public static byte[] read(String fileName) {

		FileHandle fh;

		fh = Gdx.files.local(fileName);

		return fh.readBytes();
	}

	public static boolean write(String fileName, byte[] data) {

		FileHandle fh;

		fh = Gdx.files.local(fileName);
		// Passing false overwrites any existing file instead of appending; the method returns true
		// whenever writeBytes returns.
		fh.writeBytes(data, false);

		return true;
	}

	public static short byteToShort(byte[] buf, int offset) {

		short ret = 0;
		// Big-endian: buf[offset] is the high byte, and masking with 0xFF stops sign extension;
		// for example, bytes 0x01 and 0xFF give 511.
		ret = (short)(ret|((buf[offset	]&0xFF)<<8));
		ret = (short)(ret|(buf[offset+1]&0xFF));

		return ret;
	}

	public static void shortToByte(byte[] buf, int offset, short data) {

		buf[offset		] = (byte)((byte)(data>>8) & 0xFF);
		buf[offset+1		] = (byte)((byte)(data) & 0xFF);
	}

	public static int byteToInt(byte[] buf, int offset) {

		int ret = 0;
		for(int i = offset; i < offset + 4; i++) {
			// The shift is (offset+3-i)*8, so the first byte lands in bits 24 to 31; for example,
			// bytes 00 00 01 02 give 258.
			ret = ret | ((int)(buf[i] & 0xFF) << (((offset + 4) - i - 1) << 3));
		}

		return ret;
	}

	public static void intToByte(byte[] buf, int offset, int data) {

		for(int i = 0; i < 4; i++) {
			// Writes the high byte first, mirroring byteToInt.
			buf[offset + i] = (byte)((data >> ((3 - i) << 3)) & 0xFF);
		}
	}

	public static long byteToLong(byte[] buf, int offset) {

		long ret = 0;
		for(int i = offset; i < offset + 8; i++) {
			// The cast to long before shifting is needed, because an int shift uses only the low
			// five bits, so a shift of 56 would act as 24.
			ret = ret | ((long)(buf[i] & 0xFF) << (((offset + 8) - i - 1) << 3));
		}

		return ret;
	}

	public static void longToByte(byte[] buf, int offset, long data) {

		for(int i = 0; i < 8; i++) {
			buf[offset + i] = (byte)((data >> ((7 - i) << 3)) & 0xFF);
		}
	}

}
