package app.graphics.atlas;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.ui.lang.GameException;
import mobi.tepexob.gamelib.GLView;
import util.core.Logger;

/**
 * Holds the regions of one atlas image plus the frame and render buffers used to draw into it;
 * width and height are the image size in pixels.
 */
public class TextureAtlas
{
	public int regionCount;
	public Region[] regions;
	public int width;
	public int height;
	public String atlasName; 
	
	/** OpenGL handle for the frame buffer **/ 
	public int framebuffer = -1; 
    
	/** OpenGL handle for the render buffer **/ 
	public int renderbuffer = -1; 
	
	/** OpenGL texture id given at construction. **/
	public final int textureId;
	
	
	public TextureAtlas(int textureId)
	{
        this.textureId = textureId;
	}

	
	/** 
	 * Atlas region described by its contour vertices.
	 */
	public static class Region
	{
	    /** Initialize rectangle region contour vertex array.
	     * Vertex order: 0 = (x, y), 1 = (x, y + h), 2 = (x + w, y), 3 = (x + w, y + h).
	    **/
	    public Region(float assignedX, float assignedY, float assignedW, float assignedH)
		{
			rectangular = true;
			
			vertexCount = 4;
			xs = new float[vertexCount];
			ys = new float[vertexCount];
			// Vertices 0 and 1 share the left edge and 0 and 2 the top edge; regionRect reads
			// vertex 0 as the corner, so this order must hold.
			xs[0] = xs[1] = assignedX;
			ys[0] = ys[2] = assignedY;
			xs[2] = xs[3] = assignedX + assignedW;
			ys[1] = ys[3] = assignedY + assignedH;
			
			width = assignedW;
			height = assignedH;
		}
	    
	    /**
	     * Builds a polygon region from separate x and y vertex coordinate lists.
	     */
	    @Deprecated
	    public Region( int[] xVals, int[] yVals )
		{
			// Lengths of xVals and yVals must match or GameException(18,1) is thrown; such a
			// region is never rectangular, so regionRect returns null for it.
			vertexCount = xVals.length;
			
			if( vertexCount != yVals.length )
				throw new GameException(18,1);

			xs = new float[vertexCount];
			ys = new float[vertexCount];
			for( int i = 0; i < vertexCount; i++ )
			{
				xs[i] = xVals[i];
				ys[i] = yVals[i];
			}
		}

		public final int vertexCount;
		
		/**Contour vertex x-coordinates; array size vertexCount**/
		public final float[] xs;
		
		/**Contour vertex y-coordinates. Array size vertexCount*/
		public final float[] ys;
		
		/** Width of a rectangular region. */
		public float width;
		
		/** Height of a rectangular region. */
		public float height;
	
		/** Flag set if region was initialized as a rectangle. **/
		public boolean rectangular;
    }// class 'Region'
	

	
	/** 
	 * Binds the frame and render buffers and switches to a camera
	 * of the atlas size.
	 */ 
	public void begin() 
	{ 
		if( framebuffer == -1 || renderbuffer == -1 )
		{
			new RuntimeException( "Atl.begin: FBO|RBO !def" );
		}
		// The frame buffer is bound before the camera switch so drawing lands in the atlas, not on
		// screen.
		GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, framebuffer );
		
		GLES20.glBindRenderbuffer( GLES20.GL_RENDERBUFFER, renderbuffer );
		
		// The camera matches the atlas size, e.g. a 512x256 atlas gets a 512x256 orthographic
		// view; end() restores the previous one.
		GLView.setCamera(new Camera(width, height));
		// Scissoring is off while drawing into the atlas; end() turns it back on.
		GLES20.glDisable( GLES20.GL_SCISSOR_TEST );
	}



	/**
	 * Unbinds the buffers and sets back the old camera. Should be called after 
	 * TextureAtlas.begin().
	 */
	public void end()
	{
		if( framebuffer == -1 || renderbuffer == -1 )
		{
			new RuntimeException( "Atl.end: FBO|RBO !def" );
		}
		// Binding 0 returns drawing to the default frame buffer, in reverse order of begin().
		GLES20.glBindRenderbuffer( GLES20.GL_RENDERBUFFER, 0 );
		GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
		GLView.restoreCamera();
		GLES20.glEnable( GLES20.GL_SCISSOR_TEST );
	}
	
	
	/**
	 * Sets up the atlas with a single region covering the whole image.
	 */
	public boolean initFullRegion(String name, int newAtlasWidth, int newAtlasHeight)
	{
		regionCount = 1;
		regions = new Region[1];
		regions[0] = new Region( 0, 0, newAtlasWidth, newAtlasHeight );
		width = newAtlasWidth;
		height = newAtlasHeight;
		atlasName = name;
		return true;
	}
	
	
	public int addRegion(float x, float y, float width, float height)
	{
		// The array grows by one per call, so adding n regions copies O(n^2) entries; regions must
		// already be non-null, e.g. after initFullRegion or loadFromBytes.
		Region[] newVec = new Region[regionCount+1];
		System.arraycopy( regions, 0, newVec, 0, regionCount );
		newVec[regionCount] = new Region( x,y, width,height );
		regions = newVec;
		regionCount++;
		// Returns the index of the new region, i.e. the old regionCount.
		return regionCount-1;
	}

	
	/**
	 * Returns the contour vertices of a region.
	 * @param index
	 * @return the vertices, an empty array if the index is past the last region,
	 * or null if the region is rectangular
	 */
	public PointF[] regionPoints( int index )
	{
		// Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
		if( index >= regionCount )
			return new PointF[]{};
		
		Region r = regions[index];
		if( r.rectangular ) return null;

		PointF[] regionVertsXY = new PointF[r.vertexCount];
		for( int i = 0; i < r.vertexCount; i++ )
			regionVertsXY[i] = new PointF( r.xs[i], r.ys[i] );
		
		return regionVertsXY;
	}
	
	
	/**
	 * Returns the bounds of a rectangular region, an empty rectangle if the index
	 * is past the last region, or null if the region is not rectangular.
	 */
	public RectF regionRect( int index )
	{
		if( index >= regionCount )
			return new RectF(0,0,0,0);
		
		final Region r = regions[index];
		if( ! r.rectangular )
			return null;
		
		float x0 = r.xs[0];
		float y0 = r.ys[0];
		// RectF takes right and bottom, so width and height are added to the corner, e.g.
		// (10,20,30x40) gives (10,20,40,60).
		return new RectF( x0, y0, r.width + x0, r.height + y0 );
	}
	
	public boolean loadFromBytes(String name, boolean shorts, int newAtlasWidth, int newAtlasHeight, byte[] content )
	{
		ByteArrayInputStream stream = 
				new ByteArrayInputStream( content, 0, content.length );
		
		DataInputStream is = new DataInputStream( stream );
		try
		{
			if( shorts )
			{
				// The count is masked to unsigned, so up to 65535 regions; the coordinates below
				// are read as signed shorts.
				regionCount = is.readShort() & 0xFFFF;
				regions = new Region[regionCount];
				float x0,y0, width,height;
		        for( int i = 0; i < regionCount; i++ )
		        {	
		        	x0 = is.readShort();
		        	y0 = is.readShort();
		        	width = is.readShort();
		        	height = is.readShort();
		        	regions[i] = new Region( x0, y0, width, height );
		        }
			}
			else
			{
				readRegions( is );
			}
		}
		catch( IOException ioex )
		{
			// A truncated stream returns false, leaving regionCount and regions partly replaced
			// while width, height and name keep their old values.
			return false;
		}
		width = newAtlasWidth;
		height = newAtlasHeight;
		atlasName = name;
		return true;
	}
	
	
	
	/** Reads four-vertex polygon regions, x and y stored as unsigned shorts. */
	public final void readRegions( DataInputStream is )
		throws IOException
	{
		// Each record is 4 vertices of x then y, each an unsigned short, so 16 bytes per region
		// after the 2-byte count.
		regionCount = is.readShort() & 0xFFFF;
		regions = new Region[regionCount];
        for( int i = 0; i < regionCount; i++ )
        {
        	int[] xs = new int[4];
        	int[] ys = new int[4];
        	for( int j = 0; j < 4; j++ )
        	{
        		xs[j] = is.readShort() & 0xFFFF;
        		ys[j] = is.readShort() & 0xFFFF;
        	}
        	regions[i] = new Region( xs, ys );
        }
	}
	
	
	/** Deletes the frame and render buffers, if both are set. */
	public void releaseBuffers()
	{
	    // Buffers are deleted only when both handles are set; -1 marks them as released.
	    if( framebuffer != -1 && renderbuffer != -1 )
	    {
    		Logger.info( "Atl:rmvFBOnRBO", "FBO= "+framebuffer +"; RBO= "+renderbuffer );
		
	    	final int[] ids = new int[1];
	    	ids[0] = renderbuffer;
	    	GLES20.glDeleteRenderbuffers( 1, ids, 0 );
		
	    	ids[0] = framebuffer;
	    	GLES20.glDeleteFramebuffers( 1, ids, 0 );
		
	    	framebuffer = -1;
	    	renderbuffer = -1;
	    }
	}
	
}//class 'TextureAtlas'
