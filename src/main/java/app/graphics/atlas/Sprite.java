/*
 * Wraps a native 2D sprite object held by a handle and forwards sizing, scaling, colouring and
 * texturing calls to GLView. Texturing resolves an atlas handle through TextureManager into a
 * region rectangle, the atlas size and a GL texture id before handing them to the native sprite.
 * loadNinePatch renders a nine-patch resource into a bitmap, registers it as a one-region atlas
 * under a key, and reuses that atlas for later requests with the same id and size. The native
 * object is released in finalize.
 */
package app.graphics.atlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import mobi.tepexob.gamelib.GLView;

public class Sprite {

	/**
	 * Atlas handle from TextureManager, not the GL texture id; stays -1 until a texture is set.
	 */
	public int texture = -1;
	/**
	 * Native sprite object; freed in finalize when nonzero.
	 */
	public final long handle;
	
	public Sprite(float anchorX, float anchorY)
	{
		// A Shard2DDrawable subclass gets a native shard object instead of a plain sprite, chosen
		// here so the final handle is assigned exactly once.
		if (this instanceof Shard2DDrawable)
			handle = GLView.Shard2DNew(anchorX, anchorY);
		else
			handle = GLView.Sprite2DNew(anchorX, anchorY);
	}
	
    public static Sprite create()
    {
        // Anchors the sprite at its centre.
        return new Sprite(0.5f, 0.5f);
    }
	
	public float getScale()
	{
		return GLView.Sprite2DGetScale(handle);
	}
	
	public Sprite setTextureAtlas(int atlas_handle, int region_index)
	{
		// Keeps the atlas handle, then passes the region's left, top, right and bottom, the atlas
		// size and the GL id from getTextureId to the native sprite.
		texture = atlas_handle;
		TextureAtlas atlas = TextureManager.getAtlas(atlas_handle);
		RectF rectf = atlas.regionRect(region_index);
		float texture_rect[] = new float[]
				{ rectf.left, rectf.top, rectf.right, rectf.bottom };
		int tex_width = atlas.width;
		int tex_height = atlas.height;

		int real_handle = TextureManager.getTextureId(atlas_handle);
		GLView.Sprite2DSetTextureAtlas(handle, real_handle, region_index,
				texture_rect, tex_width, tex_height);
		return this;
	}
	
	public Sprite setTextureAtlasFlip(int atlas_handle, int region_index, boolean fx, boolean fy)
	{
		// Same steps as setTextureAtlas, with the horizontal and vertical flip flags passed
		// through.
		texture = atlas_handle;
		TextureAtlas atlas = TextureManager.getAtlas(atlas_handle);
		RectF rectf = atlas.regionRect(region_index);
		float texture_rect[] = new float[]
				{ rectf.left, rectf.top, rectf.right, rectf.bottom };
		int tex_width = atlas.width;
		int tex_height = atlas.height;

		int real_handle = TextureManager.getTextureId(atlas_handle);
		GLView.Sprite2DSetTextureAtlasFlip(handle, real_handle, region_index, fx, fy,
				texture_rect, tex_width, tex_height);
		return this;
	}
	
	public float getWidth()
	{
		return GLView.Sprite2DWidth(handle);
	}
	
	public float getHeight()
	{
		return GLView.Sprite2DHeight(handle);
	}
	
	public float getScaledWidth()
	{
		return GLView.Sprite2DGetWidthScaled(handle);
	}
	
	public float getScaledHeight()
	{
		return GLView.Sprite2DGetHeightScaled(handle);
	}
	
	public Rect loadNinePatch(int ninepatch_id, int w, int h)
	{
		// Cache key from resource id and size, so each size is rendered once; for example, id 7 at
		// 200x50 gives NinePatch_7_200x50.
		String name = "NinePatch_"+ninepatch_id+"_"+w+"x"+h;
		int tex_id = TextureManager.findAtlas(name);
		if (tex_id != -1)
		{
			this.texture = tex_id;
			setTextureAtlas(tex_id, 0);
			// A cached texture is reused, and no padding is reported on this path.
			return null;
		}
		
		// Renders the nine-patch at the exact target size into an ARGB bitmap, which becomes
		// region 0 of a new atlas.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		NinePatchDrawable npd = (NinePatchDrawable) GLView.x.getResources().getDrawable(ninepatch_id);
		npd.setBounds(0, 0, w, h);
		Canvas c = new Canvas(bmp);
		npd.draw(c);
		this.texture = TextureManager.loadBitmapTexture(name, bmp, false, true);
		this.setTextureAtlas(this.texture, 0);
		Rect rc = new Rect();
		// The bitmap is recycled once its texture is loaded; the padding is read from the
		// drawable, not the bitmap.
		if (!bmp.isRecycled())
			bmp.recycle();
		// Returns the drawable's padding only when it declares one, otherwise null.
		return npd.getPadding(rc) ? rc : null;
	}
	
	public Sprite setColor(int color)
	{
		GLView.Sprite2DSetColorOne(handle, color);
		return this;
	}
	
	public Sprite setVertexColors(float x, float y, int color)
	{
		// Rectangle from the origin to (x, y), given as left, top, right, bottom.
		float pos[] = {0, 0, x, y};
		GLView.Sprite2DSetColorOneVerts(handle, pos, color);
		return this;
	}
	
	public Sprite setColorsAt(float x, float y, int[] colors)
	{
		float pos[] = new float[] {0, 0, x, y};
		GLView.Sprite2DSetColors(handle, pos, colors, 1f);
		return this;
	}
	
	public Sprite setColors(int[] colors)
	{
		// Passes a null rectangle and full alpha, unlike setColorsAt, which passes a rectangle.
		GLView.Sprite2DSetColors(handle, null, colors, 1f);
		return this;
	}
	
	@Deprecated
	public void setColorsInRect(RectF rc, int[] rgb, float alpha)
	{
		float rect[] = null;
		// A null rectangle is passed through as null.
		if (rc != null)
		{
			rect = new float[] { rc.left, rc.top, rc.right, rc.bottom };
		}
		GLView.Sprite2DSetColors(handle, rect, rgb, alpha);
	}
	
	@Override
	public void finalize() throws Throwable {
		// A zero handle is skipped.
		if (handle != 0)
			GLView.Sprite2DFree(handle);
		super.finalize();
	}
	
	public void setScale(float scale) {
		GLView.Sprite2DSetScale(handle, scale);
	}
	
	public void setHeight(float scaledHeight) {
		// One scale factor applies to both axes, so the width follows in proportion; for example,
		// a height of 40 set to 100 gives a factor of 2.5.
		float factor = scaledHeight / getHeight();
		GLView.Sprite2DSetScale(handle, factor);
	}
	
	public void setWidth(float scaledWidth) {
		float factor = scaledWidth / getWidth();
		GLView.Sprite2DSetScale(handle, factor);
	}
	
	public void fitInside(float w, float h) {
		// Uses the smaller factor so both sides fit: 100x50 into 200x200 gives factors 2 and 4, so
		// the scale is 2 and the result is 200x100.
		float factorW = w / getWidth();
		float factorH = h / getHeight();
		float factor = Math.min(factorW, factorH);
		GLView.Sprite2DSetScale(handle, factor);
	}
}
