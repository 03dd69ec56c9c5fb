/*
 * Builds the 4x4 view-projection matrix for 2D drawing on a pixel grid, using
 * android.opengl.Matrix. reset() fills the projection, scale, rotation and translation matrices
 * from the viewport size and then combines them. rotate(), scale() and translate() each rebuild
 * only their own part and never touch combined, so updateMatrix() must run afterwards to multiply
 * the parts into combined. The origin shift and the flipped y range put pixel (0,0) at the
 * top-left corner. applyViewport() separately passes the viewport rectangle to GL.
 */
package app.graphics.atlas;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.resources.IntRect;

public class Camera
{
	/** shared scratch matrix used while combining matrices */
	public static float[] scratchMtx4fArray = new float[16];

	public final float[] 	combined = new float[16];
	public final float[] 	projection = new float[16];

	public final float[] 	scaleMtx = new float[16];
	public final float[] 	rotationMtx = new float[16];
	public final float[] 	translationMtx = new float[16];
	/** intermediate result of updateMatrix() */
	public final float[] 	tmpMtx = new float[16];
	public final IntRect 	viewport;

	/** viewport width in pixels */
	public float screenWidth;
	/** viewport height in pixels */
	public float screenHeight;
	public final boolean perspective;
	public float scale;
	public float originX, rotX, posX;
	public float originY, rotY, posY;
	public float originZ, rotZ, posZ;
	/**
	 * Extra Y rotation in degrees, added by rotate() and applied by reset() when perspective is
	 * set.
	 */
	public final float angle;

	/** Constructs a new orthographic camera for a viewport of the given size.
	 *
	 * @param viewportW the viewportWidth   of the camera
	 * @param viewportH the viewportHeight  of the camera
	 */
	public Camera( int viewportW, int viewportH )
	{
		this.perspective = false;
		this.angle = 0f;
		this.viewport = new IntRect( 0, 0, viewportW, viewportH );
		
		reset( viewportW, viewportH );
	}

	public Camera applyViewport()
	{
		GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
		return this;
	}


	/**
	 * multiplyMM leaves the result undefined if the result array overlaps an input, so each step
	 * writes to a different array: scratch, then tmpMtx, then combined.
	 */
	public Camera updateMatrix()
	{
		/* combined = projection * scale * rotation * translation */
		Matrix.multiplyMM(scratchMtx4fArray, 0, projection, 0, scaleMtx, 0);
		Matrix.multiplyMM(tmpMtx, 0, scratchMtx4fArray, 0, rotationMtx, 0);
		Matrix.multiplyMM(combined, 0, tmpMtx, 0, translationMtx, 0);

		return this;
	}// updateMatrix


	/** Recalculates the projection and view matrix of this camera
	 * and returns the combined matrix. */
	public final float[] reset( int viewportW, int viewportH )
	{
		this.screenWidth = viewportW;
		this.screenHeight = viewportH;
		
		Matrix.setIdentityM(this.projection, 0);
		if ( perspective )
		{
			final float viewportRatio = -screenWidth / screenHeight;
			final float a1 = (1f / ((float) Math.tan(Math.toRadians(-15f))));
			this.projection[0] = a1 / viewportRatio;
			this.projection[1] = 0f;
			this.projection[2] = 0f;
			this.projection[3] = 0f;

			this.projection[4] = 0f;
			this.projection[5] = a1;
			this.projection[6] = 0f;
			this.projection[7] = 0f;

			this.projection[8] = 0f;
			this.projection[9] = 0f;
			this.projection[10] = -1f;
			this.projection[11] = -1f;

			this.projection[12] = 0f;
			this.projection[13] = 0f;
			this.projection[14] = -2f;
			this.projection[15] = 0f;
		}
		else
		{
			// The depth range is plus or minus the larger side, e.g. -800..800 for 800x480, so z
			// offsets up to that size stay inside the clip volume.
			final float zValueNearPoint = -Math.max(screenHeight, screenWidth);
			final float zValueFarPoint = Math.max(screenHeight, screenWidth);
			// Bottom is +h/2 and top is -h/2, so y grows downward on screen.
			Matrix.orthoM(this.projection, 0, -screenWidth / 2f, +screenWidth / 2f,
							+screenHeight / 2f, -screenHeight / 2f, zValueNearPoint,
							zValueFarPoint);
		}
		
		Matrix.setIdentityM(scaleMtx, 0);
		this.scale = 1f;
		Matrix.setIdentityM(rotationMtx, 0);
		if ( perspective ) 
			Matrix.setRotateM(rotationMtx, 0, angle, 0f, 1f, 0f);
		rotX = rotY = rotZ = 0f;
		Matrix.setIdentityM(translationMtx, 0);
		// Shifts by half the viewport: with 800x480, pixel (0,0) becomes (-400,-240), which the
		// projection maps to the top-left corner (-1,+1).
		originX = -screenWidth/2f;
		originY = -screenHeight/2f;
		originZ = 0f;
		Matrix.translateM(translationMtx, 0, originX, originY, originZ);
		posX = posY = posZ = 0;
		updateMatrix();
		
		return combined;
	}// reset

	/**
	 * Rebuilds rotationMtx from scratch, X first and then Y plus angle; rotZ is not applied, and
	 * combined changes only after updateMatrix().
	 */
	public Camera rotate( float rotateAngleX, float rotateAngleY )
	{
		rotX = rotateAngleX;
		rotY = rotateAngleY;
		
		Matrix.setRotateM(rotationMtx, 0, rotateAngleX, 1, 0, 0);
		Matrix.rotateM(rotationMtx, 0, rotateAngleY + angle, 0, 1, 0);
		return this;
	}

	public Camera scale( float scaleFactor )
	{
		// Skips the rebuild when the factor is unchanged; z stays 1, so depth is never scaled.
		if ( scaleFactor != scale )
		{
			scale = scaleFactor;
			Matrix.setIdentityM(scaleMtx, 0);
			Matrix.scaleM(scaleMtx, 0, scale, scale, 1f);
		}
		return this;
	}

	public Camera translate( float translateX, float translateY, float translateZ )
	{
		// Positions are absolute, not added to the previous call: translate(10,0,0) on 800x480
		// gives a translation of (-390,-240,0).
		if ( posX != translateX || posY != translateY || posZ != translateZ ) 
		{
			posX = translateX;
			posY = translateY;
			posZ = translateZ;
			Matrix.setIdentityM(translationMtx, 0);
			Matrix.translateM(translationMtx, 0,
					originX+translateX,
					originY+translateY,
					originZ+translateZ);
		}
		return this;
	}

	/**
	 * Copies each matrix element into this camera's own arrays, so later changes to either camera
	 * leave the other's matrices alone; the viewport is a new IntRect built from the source.
	 */
	public Camera( Camera copyOf )
	{
		System.arraycopy( copyOf.combined, 0, this.combined, 0, this.combined.length );
		System.arraycopy( copyOf.projection, 0, this.projection, 0, this.projection.length );
		System.arraycopy( copyOf.scaleMtx, 0, this.scaleMtx, 0, this.scaleMtx.length );
		System.arraycopy( copyOf.rotationMtx, 0, this.rotationMtx, 0, this.rotationMtx.length );
		System.arraycopy( copyOf.translationMtx, 0, this.translationMtx, 0, this.translationMtx.length );
		System.arraycopy( copyOf.tmpMtx, 0, this.tmpMtx, 0, this.tmpMtx.length );
		this.viewport = new IntRect( copyOf.viewport );
		this.screenWidth = copyOf.screenWidth;
		this.screenHeight = copyOf.screenHeight;
		this.perspective = copyOf.perspective;
		//
		this.scale = copyOf.scale;
		//
		this.originX = copyOf.originX;
		this.originY = copyOf.originY;
		this.originZ = copyOf.originZ;
		//
		this.posX = copyOf.posX;
		this.posY = copyOf.posY;
		this.posZ = copyOf.posZ;
		//
		this.rotX = copyOf.rotX;
		this.rotY = copyOf.rotY;
		this.rotZ = copyOf.rotZ;
		//
		this.angle = copyOf.angle;
	}
}
