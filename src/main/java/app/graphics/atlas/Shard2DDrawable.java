/*
 * Sprite whose state lives in a native 2D shard inside GLView, addressed by the inherited handle.
 * Its getters and setters forward to GLView calls. Sizing goes through one uniform scale.
 * Texturing reads a region's contour points from the TextureAtlas, flattens them and passes them
 * on with the GL texture id and the atlas size. Nine-patch loading and per-rect colors throw
 * GameException.
 */
package app.graphics.atlas;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.ui.lang.GameException;
import mobi.tepexob.gamelib.GLView;

/** Sprite backed by a native 2D shard of GLView.
 */
public class Shard2DDrawable extends Sprite
{
	public Shard2DDrawable( float anchorX, float anchorY ) 
	{
		super( anchorX,anchorY );
	}// .ctor
	
	
	@Override public float getHeight()
	{
		return GLView.Shard2DHeight(handle);
	}
	@Override public float getScaledHeight()
	{
		return GLView.Shard2DGetHeightScaled(handle);
	}
	
	@Override public Sprite setColor( int color )
	{
		GLView.Shard2DSetColorOne(handle, color);
		return this;
	}

	@Override public Sprite setColors( int[] colors )
	{
		GLView.Shard2DSetColors(handle, null, colors, 1);
		return this; 
	}

	/** Not supported by shards. */
	@Override @Deprecated public void setColorsInRect( RectF rect, int[] colors, float alpha )
	{
		throw new GameException(6,3);
	}
	
	/**
	 * Not supported by shards.
	 */
	@Override @Deprecated public Rect loadNinePatch( int ninepatch_id, int w, int h )
	{
		throw new GameException(6,0);
	}
	
	/**
	 * @param scale
	 */
	@Override
	public void setScale( float scale )
	{
		GLView.Shard2DSetScale(handle, scale);
	}
	
	
	
	/**
	 * Scales this one to the given height.
	 */
	@Override
	public void setHeight( float h)
	{
		// Uniform scale taken from the unscaled height, so the width follows: a shard 50 px tall
		// with h = 100 gets scale 2.
		float scale = h / GLView.Shard2DHeight(handle);
		GLView.Shard2DSetScale(handle, scale);
	}// setHeight
	
	
	/**
	 * Scales this one to the given width.
	 */
	@Override
	public void setWidth( float w)
	{
		// Same as setHeight but based on width; the height changes by the same factor.
		float scale = w / GLView.Shard2DWidth(handle);
		GLView.Shard2DSetScale(handle, scale);
	}// setWidth
	
	
	@Override
	public Sprite setTextureAtlas( int atlas, int region )
	{
		setAtlasRegion( atlas, region );
		return this;
	}
	
	@Override
	public Sprite setTextureAtlasFlip( int atlas, int region, boolean flipX, boolean flipY ) 
	{
		// texture keeps the atlas index, and the GL id is looked up separately for the native
		// call.
		this.texture = atlas;
		final TextureAtlas texAtlas = TextureManager.getAtlas(atlas);
		PointF[] polygon = texAtlas.regionPoints(region);
		int texAtlasW = texAtlas.width, texAtlasH = texAtlas.height;
		int texID = TextureManager.getTextureId(atlas);
		// Only the first four contour points go to the native call, so the region must be a
		// polygon with at least four vertices.
		GLView.Shard2DSetTextureAtlasFlip(handle, texID, region, flipX, flipY, 
				new float[]{
						polygon[0].x,polygon[0].y , polygon[1].x,polygon[1].y , polygon[2].x,polygon[2].y , polygon[3].x,polygon[3].y
				}, texAtlasW,texAtlasH );
		return this;
	}// setTextureAtlasFlip
	
	
	@Override
	public float getWidth()
	{
		return GLView.Shard2DWidth(handle);
	}

	@Override
	public float getScaledWidth()
	{
		return GLView.Shard2DGetWidthScaled(handle);
	}
	
	/**
	 * Sets an atlas region; quads and polygons with other vertex counts
	 * are passed to different native calls.
	 * @param atlas
	 * @param region
	 */
	public Shard2DDrawable setAtlasRegion( int atlas, int region ) 
	{
		this.texture = atlas;
		final TextureAtlas texAtlas = TextureManager.getAtlas(atlas);
		PointF[] polygon = texAtlas.regionPoints(region);
		int n = polygon.length;
		// An index past the last region makes regionPoints return an empty array, which is
		// rejected here.
		if( n == 0 )
			throw new GameException(6,1);
		
		// Interleaves the points as x0,y0,x1,y1,..., so four points give eight floats.
		float[] xyForL = new float[ n * 2 ];
		for( int i = 0; i < n; i++ ) 
		{
			xyForL[i*2] = polygon[i].x;
			xyForL[i*2+1] = polygon[i].y;
		}
		
		int texAtlasW = texAtlas.width, texAtlasH = texAtlas.height;
		int texID = TextureManager.getTextureId(atlas);
		// Four-point regions use the quad call; any other count goes to the call that takes n
		// explicitly.
		if( n == 4 )
			GLView.Shard2DSetTextureAtlas(handle, texID, region, xyForL, texAtlasW,texAtlasH );
		else
			GLView.Shard2DSetTextureAtlasNVerts(handle, texID, region, n, xyForL, texAtlasW,texAtlasH );
		return this;
	}// setAtlasRegion
	
}
