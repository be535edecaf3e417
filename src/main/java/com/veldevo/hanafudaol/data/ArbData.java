/*
 * Turns a zipped raw RGBA image into a libGDX Texture. The loadFromZipArb overloads go from a path
 * to a FileHandle to a byte array. The byte version reads the first zip entry, takes the real
 * width and height from its 8-byte header, and gathers the rest into a direct buffer. It then
 * uploads that buffer with glTexSubImage2D into a texture whose size was set by the constructor or
 * setSize. The object owns the texture: a successful load disposes the previous one, and dispose
 * releases it. Texture creation needs the GL thread.
 */
package com.veldevo.hanafudaol.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.veldevo.hanafudaol.game.GameDefine;

import java.io.ByteArrayInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipInputStream;

public class ArbData
{
	private static final String TAG = "ArbData";

	/**
	 * These are the allocated texture size, not the image size, and both must be nonzero before a
	 * load.
	 */
	private int mWidth		= 0;
	private int mHeight		= 0;
	private Texture mTexture	= null;

	public ArbData( int width, int height )
	{
		setSize( width, height );
	}

	public void setSize( int width, int height )
	{
		mWidth	= width;
		mHeight	= height;
	}

	public Texture getTexture()
	{
		return mTexture;
	}

	public boolean isLoaded()
	{
		return mTexture != null;
	}

	public boolean loadFromZipArb( String filepath )
	{
		return loadFromZipArb( Gdx.files.internal( filepath ) );
	}

	public boolean loadFromZipArb( FileHandle handle )
	{
		// A missing file returns false and leaves any current texture in place.
		if( !handle.exists() )
		{
			return false;
		}
		return loadFromZipArb( handle.readBytes() );
	}

	public boolean loadFromZipArb( byte[] data )
	{
		if( data == null )
		{
			return false;
		}
		if( data.length == 0 )
		{
			return false;
		}
		// The texture size has to be set first. If either dimension is 0, the load returns false
		// before anything is read.
		if( mWidth == 0 || mHeight == 0 )
		{
			return false;
		}

		ZipInputStream zin = null;
		try
		{
			int size;
			byte buffer[] = new byte[1024];

			zin = new ZipInputStream( new ByteArrayInputStream( data ) );
			// Only the first entry in the archive is read.
			zin.getNextEntry();

			// 先頭8バイトのヘッダから実サイズを取得
			buffer = new byte[8];
			zin.read( buffer );
			int realWidth = 0;
			// Width is in header bytes 4 and 5 and height in bytes 6 and 7, high byte first. For
			// example, bytes 0x02 and 0x00 give 512.
			realWidth |= buffer[4] << 8;
			realWidth |= buffer[5] & 0xff;
			int realHeight = 0;
			realHeight |= buffer[6] << 8;
			realHeight |= buffer[7] & 0xff;

			// Each RGBA pixel takes 4 bytes, so 256x128 gives 131072 bytes. Data longer than this
			// throws BufferOverflowException, which is caught below and makes the method return
			// false.
			ByteBuffer bb = ByteBuffer.allocateDirect(realWidth * realHeight * 4);
			bb.order( ByteOrder.BIG_ENDIAN );

			buffer = new byte[1024];
            while( (size = zin.read(buffer)) > 0 ) {
                bb.put(buffer, 0, size );
            }
			zin.closeEntry();
			zin.close();
			zin = null;

			// The old texture is disposed only after the data has been read in full, so a failed
			// read keeps the previous texture usable.
			dispose();

			// The texture is allocated at mWidth x mHeight, while the upload covers only realWidth
			// x realHeight starting at the origin. The image therefore has to fit inside the
			// allocated size.
			mTexture = new Texture( mWidth, mHeight, Pixmap.Format.RGBA8888 );
			mTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

			((Buffer) bb).position( 0 );
			// The texture is bound so that glTexSubImage2D writes into it, and it stays bound
			// afterwards.
			Gdx.gl.glBindTexture( GL20.GL_TEXTURE_2D, mTexture.getTextureObjectHandle() );
			Gdx.gl.glTexSubImage2D( GL20.GL_TEXTURE_2D, 0, 0, 0, realWidth, realHeight, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, bb );

			GameDefine.log( "info", "ArbData.loadFromZipArb success." );
			return true;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// On the failure path the stream is closed here. Errors while closing are only printed.
		if( zin != null )
		{
			try
			{
				zin.closeEntry();
				zin.close();
				zin = null;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		GameDefine.log( "info", "ArbData.loadFromZipArb failed." );
		return false;
	}

	/**
	 * Releases the GL texture. Afterwards isLoaded returns false until the next successful load.
	 */
	public void dispose()
	{
		if( mTexture != null )
		{
			mTexture.dispose();
			mTexture = null;
		}
	}
}
