/*
 * Saves a GameSettings object to a local file and reads it back, with a CRC32 checksum guarding
 * the bytes. save serializes the object with Java serialization, puts an 8-byte checksum in front
 * and writes the result under Gdx local storage. load reads that header, computes the checksum of
 * the rest and deserializes only when the two values match. Before that, load calls loadItemTrans,
 * which copies item transfer values from platform storage into the platform factory. save, load,
 * isExist and deleteFile all build the path the same way, so each filename refers to one location.
 */
package com.veldevo.hanafudaol.data;

import com.badlogic.gdx.Gdx;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.platform.PlatformFactoryInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.CRC32;

public class SaveDataManager {
	
	// セーブ
	public static boolean save(GameSettings data, String filename) {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(data);
			byte [] buf = baos.toByteArray();
			long crc = GetCRC( buf );
			// The file holds the checksum first and the data after it. A 300-byte serialized
			// object gives a 308-byte array, with the payload starting at offset 8, which is the
			// layout load reads back.
			byte [] newbuf = new byte[ 8 + buf.length ];
			GameDefine.longToByte( newbuf , 0 , crc);
			System.arraycopy( buf , 0 , newbuf , 8 , buf.length );
			String path = Gdx.files.getLocalStoragePath() + "/" + filename;
			fos = new FileOutputStream(path);
			fos.write(newbuf);
			oos.close();
			baos.close();
			fos.close();
			GameDefine.log("HanaFudaSaveDataManager", "save success");
		} catch (Exception e) {
			GameDefine.log("HanaFudaSaveDataManager", "save error = " + e);
			try {
				if (baos != null) {
					baos.close();
				}
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				
			}
			// Any failure returns false after a best-effort close of the streams. This includes
			// serializing an object that has a non-serializable field.
			return false;
		}
		return true;
	}
	
	public static GameSettings load(String filename) {
		// This runs even when the settings file is missing, so item transfer values are applied on
		// every load call.
		loadItemTrans();
		GameSettings load_data = null;
			
		if (isExist(filename) == false) {
			GameDefine.log("HanafudaSaveDataManager", "file not exist [" + filename + "]");

		} else {
			byte [] crc = new byte[8];
			byte []buf;
			byte [] databuf;
			FileInputStream fis = null;
			ByteArrayOutputStream baos = null;
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try {
				String path = Gdx.files.getLocalStoragePath() + "/" + filename;
				fis = new FileInputStream(path);
				baos = new ByteArrayOutputStream();
				int size;
				fis.read(crc, 0, crc.length);

				for (;;) {
					buf = new byte[1024];
					size = fis.read(buf);
					if (size <= 0) {
						break;
					}
					baos.write(buf, 0, size);
				}
				databuf = baos.toByteArray();

				long loadcrc = GameDefine.byteToLong(crc, 0);
				long datacrc = GetCRC( databuf );
				// On a mismatch, such as a truncated or edited file, load_data stays null. The
				// method then returns null, just as it does for a missing file or an exception.
				if (loadcrc == datacrc) {
					bais = new ByteArrayInputStream(databuf);
					ois = new ObjectInputStream(bais);
					load_data = (GameSettings) ois.readObject();
					bais.close();
					ois.close();
				}
				fis.close();
				baos.close();

				GameDefine.log("HanafudaSaveDataManager", "load success");

			} catch (Exception e) {
				GameDefine.log("HanafudaSaveDataManager", "load error = " + e);
				try {
					if (fis != null) {
						fis.close();
					}
					if (baos != null) {
						baos.close();
					}
					if (bais != null) {
						bais.close();
					}
					if (ois != null) {
						ois.close();
					}
				} catch (Exception ex) {

				}
			}
		}
		return load_data;
	}
	
	// アイテムトランスファーに関わるデータを読み込み
	public static void loadItemTrans() {
		PlatformFactoryInterface factory = PlatformFactory.get();
		String transCode = factory.readFromFile( "transcode" , "");
		int transContent = factory.readFromFile( "transcontent" ,  0 );
		// Both values must be present. An empty code or a zero content leaves the factory
		// untouched.
		if( !transCode.isEmpty() && transContent != 0){
			factory.setItemTransCode( transCode );
			factory.setItemTransContent( transContent );
		}
	}

	public static boolean isExist(String filename) {
		String path = Gdx.files.getLocalStoragePath() + "/" + filename;
		File file = new File(path);
		return file.exists();
	}
	
	public static boolean deleteFile(String filename) {
		String path = Gdx.files.getLocalStoragePath() + "/" + filename;
		File file = new File(path);
		return file.delete();
	}

	// CRC算出
	private static long GetCRC(byte[] buf) {
		CRC32 checkcrc = new CRC32();
		checkcrc.reset();
		checkcrc.update(buf);
		return checkcrc.getValue();
	}
	
}
