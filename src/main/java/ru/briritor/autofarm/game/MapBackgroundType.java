/*
 * Builds one animated 64x64 background image set from several game textures layered on top of each
 * other, and keeps the source description (texture indices, per-texture states and clip flags)
 * that it was built from. The constructor looks up each texture by index, makes as many frames as
 * the longest-running layer has, and draws every layer into every frame. Drawing and ordering then
 * go through the built texture and the source data. MBTSrcData is the serializable, comparable,
 * hashable key for a background type, and it keeps its own copies of its arrays.
 */
package ru.briritor.autofarm.game;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;

public class MapBackgroundType implements Comparable<MapBackgroundType> {


	private final Texture		texture;
	private final MBTSrcData	mbtSrcData;

	public MapBackgroundType(MBTSrcData mbtSrcData)
	{

		if (mbtSrcData == null)
			throw new NullPointerException("mbtSrcData == null");

		// Works from a private copy, so this instance never shares arrays with the object it was
		// given.
		this.mbtSrcData = new MBTSrcData(mbtSrcData);
		int texQuantity = this.mbtSrcData.getTexturesQuantity();

		Texture[] atex = new Texture[texQuantity];

		GameRes gameRes = GameRes.getInstance();

		for (int i = 0; i < texQuantity; i++)
		{
			atex[i] = gameRes.getTexture(this.mbtSrcData.getTextureIndex(i));

			// A missing texture stops construction here, so drawing never meets a null layer.
			if (atex[i] == null)
				throw new NullPointerException("Texture ["
						+ this.mbtSrcData.getTextureIndex(i) + "] not found.");
		}

		// The composite has as many frames as its longest layer, e.g. layers with 4 and 2 frames
		// give 4 frames. With no textures this stays 0 and the frame array is empty.
		int framesQuantity = 0;

		for (int i = 0; i < texQuantity; i++)
			if (framesQuantity < atex[i].getFramesQuantity())
			{
				framesQuantity = atex[i].getFramesQuantity();
			}

		GraphicsConfiguration graphicsConfiguration = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration();

		BufferedImage[][] ai = new BufferedImage[1][framesQuantity];
		BufferedImage[] bi = ai[0];

		for (int i = 0; i < framesQuantity; i++)
		{

			// Every composite frame is a fixed 64x64 image made compatible with the default
			// screen, and each layer is drawn into it at offset (32, 32).
			bi[i] = graphicsConfiguration.createCompatibleImage(64, 64);

			Graphics2D gr = bi[i].createGraphics();

			// Layers are painted in array order, so later textures cover earlier ones. Shorter
			// layers loop: in frame 3 a 2-frame layer shows its frame 3 % 2 = 1.
			for (int j = 0; j < texQuantity; j++)
			{
				Texture tex = atex[j];
				tex.draw(gr, 32, 32, this.mbtSrcData.getTextureState(j), i
						% tex.getFramesQuantity(), 0);
			}

			// Frees the drawing context made for this frame before the next frame is built.
			gr.dispose();

		}

		texture = new Texture(0, ai);
	}

	public void draw(Graphics2D gr, int x, int y, int frameIndex)
	{
		// Wraps any running frame counter into range, e.g. tick 7 on a 3-frame texture draws frame
		// 1.
		texture.draw(gr, x, y, 0, frameIndex % texture.getFramesQuantity(), 0);
	}

	final MBTSrcData getSource()
	{
		return mbtSrcData;
	}

	public final int getClipFlags()
	{
		return mbtSrcData.getClipFlags();
	}

	public String toString()
	{
		return "MapBackgroundType: " + mbtSrcData.toString();
	}

	@Override
	public int compareTo(MapBackgroundType mapBackgroundType)
	{
		if (mapBackgroundType == null)
			throw new NullPointerException();
		else
			return mbtSrcData.compareTo(mapBackgroundType.mbtSrcData);
	}

	public static final class MBTSrcData implements Serializable,
			Comparable<MBTSrcData> {

		private static final long serialVersionUID = -1285284643735974607L;

		private final int iClipFlags;

		private final int[] aiTextures;
		private final int[] aiTexturesState;

		/**
		 * Caches the hash, and 0 means it has not been computed yet. Being transient, it starts at
		 * 0 after deserialization.
		 */
		private transient int iHash;

		private void writeObject(ObjectOutputStream os) throws IOException
		{
			os.defaultWriteObject();
		}

		private void readObject(ObjectInputStream is) throws IOException,
				ClassNotFoundException
		{
			is.defaultReadObject();
		}

		/**
		 * Swaps the deserialized object for a fresh copy, so the result holds arrays of its own
		 * with an empty hash cache.
		 */
		private Object readResolve() throws ObjectStreamException
		{
			return new MBTSrcData(this);
		}

		/**
		 * Both arrays are copied, so later changes by the caller do not reach this object.
		 */
		public MBTSrcData(int[] aiTextures, int[] aiTexturesState,
				int iClipFlags)
		{
			if (aiTextures == null)
				throw new NullPointerException("aiTextures == null");

			if (aiTexturesState == null)
				throw new NullPointerException("aiTexturesState == null");

			this.iClipFlags = iClipFlags;

			this.aiTextures = new int[aiTextures.length];
			System.arraycopy(aiTextures, 0, this.aiTextures, 0, aiTextures.length);

			this.aiTexturesState = Arrays.copyOf(aiTexturesState,
					aiTexturesState.length);
		}

		MBTSrcData(MBTSrcData mbtSrcData)
		{
			if (mbtSrcData == null)
				throw new NullPointerException("mbtSrcData == null");

			iClipFlags = mbtSrcData.iClipFlags;

			aiTextures = new int[mbtSrcData.aiTextures.length];
			System.arraycopy(mbtSrcData.aiTextures, 0, aiTextures, 0,
					mbtSrcData.aiTextures.length);

			aiTexturesState = Arrays.copyOf(mbtSrcData.aiTexturesState,
					mbtSrcData.aiTexturesState.length);
		}

		public int getClipFlags()
		{
			return iClipFlags;
		}

		int getTextureIndex(int iTextureIndex)
		{
			if (iTextureIndex < 0 || iTextureIndex >= aiTextures.length)
				throw new IndexOutOfBoundsException("0 >= " + iTextureIndex
						+ " < " + aiTextures.length);
			else
				return aiTextures[iTextureIndex];
		}

		int getTextureState(int iTextureIndex)
		{
			if (iTextureIndex < 0 || iTextureIndex >= aiTexturesState.length)
				throw new IndexOutOfBoundsException("0 <= " + iTextureIndex
						+ " < " + aiTexturesState.length);
			else
				return aiTexturesState[iTextureIndex];
		}

		int getTexturesQuantity()
		{
			return aiTextures.length;
		}

		/**
		 * Lists only the clip flags and texture indices, not the texture states.
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder(64);
			sb.append("MBTSrcData: ClipFlags: ");
			sb.append(iClipFlags);
			sb.append("; Textures[");
			sb.append(aiTextures.length);
			sb.append("]: ");

			for (int i = 0; i < aiTextures.length; i++)
			{
				sb.append('[');
				sb.append(i);
				sb.append("]: ");
				sb.append(aiTextures[i]);
				sb.append(';');
			}

			return sb.toString();
		}

		@Override
		public int compareTo(MBTSrcData mbtSrcData)
		{

			if (mbtSrcData == null)
				throw new NullPointerException();

			// Orders first by clip flags, then by layer count, then position by position by
			// texture index and then state. For example, {5,7} sorts before {5,9} when the clip
			// flags are equal.
			if (iClipFlags != mbtSrcData.iClipFlags)
				return iClipFlags - mbtSrcData.iClipFlags;

			if (aiTextures.length != mbtSrcData.aiTextures.length)
				return aiTextures.length - mbtSrcData.aiTextures.length;

			for (int i = 0, si; i < aiTextures.length; i++)
				if ((si = (aiTextures[i] - mbtSrcData.aiTextures[i])) != 0)
					return si;
				else if ((si = (aiTexturesState[i] - mbtSrcData.aiTexturesState[i])) != 0)
					return si;

			return 0;
		}

		@Override
		public int hashCode()
		{
			// Computed at most once per instance while the result is non-zero, then served from
			// the cache.
			if (iHash != 0)
				return iHash;

			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(aiTextures);
			result = prime * result + Arrays.hashCode(aiTexturesState);
			result = prime * result + iClipFlags;

			iHash = result;
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;

			if (obj == null)
				return false;

			if (!(obj instanceof MBTSrcData))
				return false;

			final MBTSrcData other = (MBTSrcData) obj;

			// Uses the same three fields as compareTo, so equal objects also compare as 0.
			return iClipFlags == other.iClipFlags
					&& Arrays.equals(aiTextures, other.aiTextures)
					&& Arrays.equals(aiTexturesState, other.aiTexturesState);
		}

	}

}
