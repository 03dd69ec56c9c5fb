/*
 * Keeps a process-wide table of texture atlases in a 512-slot array, where an atlas index is the
 * handle the other methods take and return. findAtlas must run before storeAtlas, because it
 * allocates the array on first use and lets every loader reuse an atlas already registered under
 * the same name. Loaders create a GL texture with genTexture, which leaves it bound so the
 * following parameter and upload calls affect it, then wrap it in a TextureAtlas and register it.
 * The AJP path composites a colour image and a mask into an offscreen texture through a
 * framebuffer, then frees the two temporary atlases.
 */
package app.graphics.atlas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.GLUtils;

import app.resources.Units;
import app.ui.lang.GameException;
import util.core.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import mobi.tepexob.gamelib.GLView;

public class TextureManager {
	/**
	 * Slots may be null after freeAtlas; storeAtlas refills the lowest null slot first.
	 */
	public static TextureAtlas[] atlases;
	/**
	 * One past the highest slot counted as in use; getAtlas and getTextureId treat any index at or
	 * above it as missing.
	 */
	public static int atlasCount;
	public static int textureCount;

	//  Creates a new preallocated texture in videocard memory
	public static int createOffscreenTexture(String nm, int w, int h) {
		// A name already registered returns its existing index without allocating, so the
		// requested size is not applied to it.
		int iAtlas = findAtlas(nm);
		if (iAtlas != -1) {
			return iAtlas;
		}
		int glTextureID = genTexture();
		Logger.debug("AM:CrOffScr", "glTexID= " + glTextureID);
		ShaderProgram.applyTexFilter();
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// A null pixel pointer reserves w x h RGBA storage without uploading data, so the contents
		// stay undefined until something is rendered into it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		setBlendNormal();
		TextureAtlas atl = new TextureAtlas(glTextureID);
		atl.initFullRegion(nm, w, h);
		Logger.debug("AM:CrOffScr","'" + nm + "': glTexID= " + glTextureID + "; WxH= " + w + "x" + h);
		iAtlas = storeAtlas(atl);
		return iAtlas;
	}

	/**
	 * Returns {framebuffer id, renderbuffer id}; the framebuffer is left bound, so callers rebind
	 * framebuffer 0 after storing the ids.
	 */
	public static int[] createFramebuffer(int w, int h, int iTextureAtlas) {
		int[] ids = new int[1];
		GLES20.glGenFramebuffers(1, ids, 0);
		int nFBO = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, nFBO);

		ids = new int[1];
		GLES20.glGenRenderbuffers(1, ids, 0);
		int nZBO = ids[0];
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, nZBO);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_RGBA4, w, h);
		
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, nZBO);
		int tid = getTextureId(iTextureAtlas);
		// Attaches the atlas texture as the colour target, so drawing into this framebuffer lands
		// in that texture.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tid, 0);
		// An incomplete framebuffer raises GameException(16, 1) with the status in hex, and the
		// generated ids are not returned.
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			throw new GameException(16, 1, "FB is not complete: 0x" + Integer.toHexString(status));			
		}
		int[] retRes = new int[2];
		retRes[0] = nFBO;
		retRes[1] = nZBO;
		return retRes;
	}

	//  Remove Atlas record and free it's texture box from memory
	//  iAtlas - idx of atl. array
	public static void freeAtlas(int iAtlas) {
		// -1, which is the loaders' failure index, and an already freed slot are both ignored, so
		// freeing twice does nothing further.
		if (iAtlas == -1) {
			return;
		}
		Logger.warn("AM:freeAtl&Tex", "iAtlas= " + iAtlas);
		if (atlases[iAtlas] == null) {
			return;
		}
		atlases[iAtlas].releaseBuffers();
		int glTextureID = atlases[iAtlas].textureId;
		ShaderProgram.resetTexture();
		deleteTexture(glTextureID);
		atlases[iAtlas] = null;

		// Only freeing the top slot shrinks atlasCount; e.g. with slots 0..2 used and count 3,
		// freeing slot 1 keeps count 3, and the next storeAtlas refills slot 1.
		if (iAtlas == atlasCount - 1) {
			atlasCount--;
		}
		textureCount--;
		Logger.warn("AM:freeAtl&Tex", "glTexID= " + glTextureID + "; numAtls= " + atlasCount);
	}
	
	public static void deleteTexture(int glTextureID) {
		GLES20.glDeleteTextures(1, new int[]{ glTextureID }, 0);
	}

	//  Alloc & Bind texture
	public static int genTexture() {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		// glGetError is read right after generation; a non-zero code is logged, and a 0 id also
		// logs the error's name.
		int dwErrDebug = GLES20.glGetError();
		if (dwErrDebug != 0) {
			Logger.debug("AM:Gen&BindNewTex", "Debug Error id = " + dwErrDebug);
		}

		int newTextureID = ids[0];
		if (newTextureID == 0) {
			Logger.error("AM:Gen&BindNewTex", "GenTextures return 0. Error id = " + dwErrDebug 
					+ "(" + GLU.gluErrorString(dwErrDebug) + ")");
		}
		// Binding here is what makes the callers' glTexParameterf and texImage calls target the
		// new texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, newTextureID);
		return newTextureID;
	}

	public static TextureAtlas getAtlas(int iAtlas) {
		if (iAtlas >= 0 && iAtlas < atlasCount) {
			return atlases[iAtlas];
		}
		return null;
	}
	
	public static int getTextureId(int iAtlas) {
		if (iAtlas >= 0 && iAtlas < atlasCount) {
			return atlases[iAtlas].textureId;
		}
		return -1;
	}

	//  Load an AJP texture (colour image plus mask) and render it into
	//  a framebuffer-backed Atlas of the same size
	public static int loadAjpTexture(String nm) {
		// The whole AJP path runs only for an unknown name; a known name returns its index at
		// once.
		int iAtlas = findAtlas(nm);
		if (iAtlas == -1) {
			String fileName = nm + ".ajp";
			byte[] dat = Units.readFileOrNull(fileName, 0);

			ByteArrayInputStream in = new ByteArrayInputStream(dat);
			DataInputStream fis = new DataInputStream(in);
			short rgnLen;
			int jpgLen;
			int maskLen;
			byte[] rgnFile = null;
			byte[] jpgByt = null;
			byte[] maskByt = null;
			try {
				// Header, read big-endian: one skipped byte, a short region length, an int mask
				// length and an int JPEG length; the three blocks follow in region, mask, JPEG
				// order.
				fis.readByte();
				rgnLen = fis.readShort();
				maskLen = fis.readInt();
				jpgLen = fis.readInt();

				rgnFile = new byte[rgnLen];
				fis.read(rgnFile, 0, rgnLen);
				maskByt = new byte[maskLen];
				fis.read(maskByt, 0, maskLen);
				jpgByt = new byte[jpgLen];
				fis.read(jpgByt, 0, jpgLen);
			}
			catch (IOException ex) {
				Logger.errorWithException("AM:loadAJP", "ERROR parsing", ex);
				return -1;
			}

			Bitmap jbmp = BitmapFactory.decodeByteArray(jpgByt, 0, jpgByt.length);
			Bitmap mbmp = BitmapFactory.decodeByteArray(maskByt, 0, maskByt.length);

			// Mask and colour image must have equal dimensions, else GameException(3, 0); the
			// composite is sized from them.
			if ((jbmp.getWidth() != mbmp.getWidth()) || (jbmp.getHeight() != mbmp.getHeight())) {
				throw new GameException(3, 0);
			}
			int w = jbmp.getWidth();
			int h = jbmp.getHeight();

			Logger.info("AM:loadAJP", "WxH= " + w + "x" + h);
			Logger.info("AM:loadAJP", "GPU= " + GLES20.glGetString(GLES20.GL_RENDERER));

			//  Create frame buffer and texture through which rendering will be done
			//  (sized like the decoded images)
			iAtlas = createOffscreenTexture(nm, w, h);
			int[] buffers = createFramebuffer(w, h, iAtlas);
			int nFBO = buffers[0];
			int nZBO = buffers[1];
			Logger.info("AM:loadAJP", "FBO= " + nFBO + "; RBO= " + nZBO);
			TextureAtlas pAtl = getAtlas(iAtlas);
			pAtl.framebuffer = nFBO;
			pAtl.renderbuffer = nZBO;
			// Restores the default framebuffer while the two source textures are uploaded.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

			//  Create Mask Texture 
			int iMaskTexture2D = loadBitmapTexture(nm + "_mask", mbmp, false, true);
			mbmp.recycle();
			Sprite mask = new Sprite(0f, 0f);
			mask.setTextureAtlasFlip(iMaskTexture2D, 0, false, true);

			//  Create JPG Texture
			int iJpgTexture2D = loadBitmapTexture(nm + "_jpg", jbmp, false, true);
			jbmp.recycle();
			Sprite jmap = new Sprite(0f, 0f);
			jmap.setTextureAtlasFlip(iJpgTexture2D, 0, false, true);

			pAtl.begin();

			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// The colour image is drawn first with ordinary alpha blending; the mask is then drawn
			// with factors (ONE, SRC_ALPHA), so each pixel becomes the mask colour plus the
			// existing colour scaled by the mask alpha.
			GLView.Sprite2DDraw(jmap.handle, 0, 0);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_SRC_ALPHA);
			GLView.Sprite2DDraw(mask.handle, 0, 0);
			// Restores the normal blend function so later drawing is unaffected.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			pAtl.end();
			pAtl.releaseBuffers();

			// Once composited, the source textures are no longer needed, so their atlases and GL
			// textures are deleted.
			freeAtlas(iMaskTexture2D);
			freeAtlas(iJpgTexture2D);

			// The region bytes describe frames inside the composite; on failure the atlas and its
			// texture are freed.
			boolean ok = pAtl.loadFromBytes(nm, true, w, h, rgnFile);
			if (!ok) {
				Logger.info("AM:loadAJP", "Can't init Atlas '" + nm + "'");
				freeAtlas(iAtlas);
				iAtlas = -1;
			}
		}
		return iAtlas;
	}

	
	/**
	 * Linear scan over all 512 slots comparing names exactly; the first match wins, and -1 means
	 * not registered.
	 */
	public static int findAtlas(String nm) {
		int iAtlas = -1;
		if (atlases == null) {
			// Lazy allocation: the first lookup creates the table, which is why loaders call
			// findAtlas before storeAtlas.
			atlases = new TextureAtlas[512];
		} else {
			for (int i = 0; i < atlases.length; i++)
			if ((atlases[i] != null) && (atlases[i].atlasName.equals(nm))) {
				iAtlas = i;
				Logger.verbose("AM:isLdTex", "Atlas '" + nm + "' already is " + iAtlas);
				break;
			}
		}
		return iAtlas;
	}

	//  Пробует загрузить png фатлас и определение
	public static int loadPngTexture(String nm) {
		int iAtlas = findAtlas(nm);
		if (iAtlas == -1) {
			String fileName = nm + ".png";
			byte[] pngData = Units.readFileOrNull( fileName, 0);
			// A missing PNG returns -1 without touching GL.
			if (pngData == null) {
				return -1;
			}
			
			Bitmap bmp = BitmapFactory.decodeByteArray(pngData, 0, pngData.length);
			iAtlas = loadBitmapTexture(nm, bmp, true, true);
			// With atlasFromFile true, loadBitmapTexture may already have recycled the bitmap, so
			// it is recycled here only if still live.
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
			Logger.verbose("AM:loadA&T", "iAtlas= " + iAtlas);
		}
		return iAtlas;
	}

	//  Create and setup new texture from BMP
	//  [atlasFromFile] loads the atlas definition from file and recycles the bitmap
	public static int loadBitmapTexture(String nm, Bitmap bmp, boolean atlasFromFile, boolean alpha) {
		Logger.info("AM:TexFrBmp", "nm = '" + nm + "'; Bmp WH= " + bmp.getWidth() + "x" + bmp.getHeight() +
				"; AtlFrFile= " + atlasFromFile);
		int iAtlas = findAtlas(nm);
		if (iAtlas != -1) {
			return iAtlas;
		}
		
		int glTextureID = genTexture();
		Logger.info("AM:TexFrBmp", "glTexID= " + glTextureID);
		// The size is read before the bitmap can be recycled below, and it is passed on to the
		// atlas definition.
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		ShaderProgram.applyTexFilter();
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		
		//  Load the bitmap into the bound texture.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		if (atlasFromFile) {
			bmp.recycle();
		}		
		setBlendNormal();
		TextureAtlas atl = new TextureAtlas(glTextureID);
		boolean ok = true;
		if (atlasFromFile) {
			// alpha selects the definition file: ".atl" when true, ".at4" when false; e.g. "hero"
			// with alpha false reads "hero.at4".
			String atlFile = nm + ((alpha) ? ".atl" : ".at4");
			ok = atl.loadFromBytes(nm, alpha, w, h, Units.readFileOrNull(atlFile, 0));
		} else {
			atl.initFullRegion(nm, w, h);
		}
		// When the definition fails to load, the texture is deleted and nothing is stored, so no
		// slot is used.
		if (!ok) {
			Logger.info("AM:TexFrBmp", "Can't load Atlas '" + nm + "'");
			deleteTexture(glTextureID);
			return -1;
		}
		return storeAtlas(atl);
	}

	//  Set normal blending mode with preserving transparency in image
	public static void setBlendNormal() {
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	public static int createTextureWithRBO(String name, int w, int h) {
		// Null, empty or whitespace-only names raise GameException(16, 0) before any GL work.
		if ((name == null) || (name.trim().equals(""))) {
			throw new GameException(16, 0);
		}

		int iAtlas = createOffscreenTexture(name, w, h);
		int[] handles;
		Logger.info("AM:crTexWithRBO", "iAtlas= " + iAtlas);
		if (iAtlas != -1) {
			int[] buffers = createFramebuffer(w, h, iAtlas);
			int nFBO = buffers[0];
			int nZBO = buffers[1];
			Logger.info("AM:crTexWithRBO", "FBO= " + nFBO + "; RBO= " + nZBO);
			handles = new int[3];
			handles[0] = iAtlas;
			handles[1] = nFBO;
			handles[2] = nZBO;
		} else {
			handles = null;
		}
		if (handles == null) {
			return -1;
		}
		
		iAtlas = handles[0];
		TextureAtlas atl = atlases[iAtlas];
		// The atlas' previous buffers are released before its framebuffer and renderbuffer fields
		// are overwritten with the new ids.
		atl.releaseBuffers();
		atl.framebuffer = handles[1];
		atl.renderbuffer = handles[2];
		// createFramebuffer leaves its framebuffer bound; rebinding 0 sends later drawing back to
		// the default target.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		return iAtlas;
	}

	//  Register new Atlas, create and return his handle
	public static int storeAtlas(TextureAtlas atlas) {
		// Scans the whole table to find the lowest null slot and to count free slots for the log.
		int atlId = -1;
		int i = 0;
		int freeSlots = 0;
		while (i < atlases.length) {
			if (atlases[i] == null) {
				if (atlId == -1) {
					atlId = i;
				}
				freeSlots++;
			}
			i++;
		}
		Logger.verbose("AM:GetFreeAtlID", "Free slots: " + freeSlots + "/" + atlases.length);

		// atlasCount grows only when the chosen slot is exactly at the current count; reusing a
		// hole below it leaves the count unchanged.
		if (atlId == atlasCount) {
			atlasCount++;
		}
		textureCount++;
		Logger.info("AM:storeAtl", "atlId= " + atlId);
		atlases[atlId] = atlas;
		return atlId;
	}
}
