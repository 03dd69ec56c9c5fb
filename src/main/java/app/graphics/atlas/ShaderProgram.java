package app.graphics.atlas;

import android.opengl.GLES20;

import app.resources.Units;
import app.ui.lang.GameException;
import mobi.tepexob.gamelib.GLView;
import util.core.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

public class ShaderProgram
{
	public final int		program;
	public final int 		posAttrib;
	public final int 		texCoordAttrib;
	public final int		useTexUniform;
	public final int 		mvpUniform;
	public final int 		timeUniform;
	public final int 		param1Uniform;
	public final int 		param2Uniform;
	public final int 		colorAttrib;
	public final int 		vertIdAttrib;
	public final int 		vec2Attrib;

	/**
	 * Caches shader ids by file name with extension; a cached shader is reused across programs and
	 * never deleted here.
	 */
	public static final HashMap<String,Integer> vertexCache = new HashMap<String,Integer>();
	public static final HashMap<String,Integer> fragmentCache = new HashMap<String,Integer>();
	
	public static final float[] tmpMatrix = new float[16];
	
	/** true = linear texture filtering, false = nearest */
	public static boolean linearFilter = false;

	/** Vertex ids 0..3 as floats. */
	public static final FloatBuffer vertexIdBuffer = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();

	public static ShaderProgram[] programs;
	public static int index;
	public static int currentIndex = -1;
	
	static
	{
		for( int i = 0; i < 4; i++ )
			vertexIdBuffer.put(i);
		vertexIdBuffer.position(0);
		ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	/**
	 * Sets linear or nearest filtering for the bound 2D texture, see linearFilter.
	 */
	public final static void applyTexFilter()
	{
		if( linearFilter )
		{
			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, 
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, 
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
		}
		else
		{
			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, 
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, 
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST );
		}
	}
	
	
	/**
	 * Create shader program from two naked "basepath + filename".
	 * Adds the ".vert" and ".frag" extensions.
	 * @param vert_base_filename
	 * @param frag_base_filename
	 * @return the program, or null if compiling or linking failed
	 */
	public static ShaderProgram createProgram(String vert_base_filename, String frag_base_filename) 
	{
		int vertexShader = compileShader(true,vert_base_filename);
        // compileShader returns negative codes on failure, so any non-positive id is treated as
        // failure.
        if( vertexShader <= 0 )
            return null;
		
		int fragmentShader = compileShader(false,frag_base_filename);
        if( fragmentShader <= 0 )
            return null;
		
  		// create empty OpenGL ES Program
        int programId = GLES20.glCreateProgram();
 
        if( programId != 0) 
        {
            // attach the vertex shader to program
            GLES20.glAttachShader(programId, vertexShader);
            // attach the fragment shader to program
            GLES20.glAttachShader(programId, fragmentShader);

            // Link the program.
            GLES20.glLinkProgram(programId);

            // Check the link status.
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) 
            {
                Logger.error("ProgramGL", "Could not link program: ");
                Logger.error("ProgramGL", GLES20.glGetProgramInfoLog(programId));
                GLES20.glDeleteProgram(programId);
                // A failed link gives -1 so the check below returns null; the compiled shaders
                // stay cached.
                programId = -1;
            }
        }
        
        if( programId <= 0 )
        	return null;
        return new ShaderProgram(programId);
	}// createProgram(base_filename)
	
	
	/**
	 * Create a vertex or fragment shader. Placeholders "@{value unit}" in the source
	 * are replaced by the value in pixels; units are MM, PX, %MAX, %MIN, %W and %H.
	 * @param vert if true vertex shader else fragment shader
	 * @return shader id, or -2 if the file is missing, -3 if it is unreadable,
	 * -4 if it does not compile
	 */
	public static int compileShader( boolean vert, String base_fname )
	{
		final String fname = base_fname + (vert ? ".vert" : ".frag");
		final HashMap<String,Integer> cache = vert ? vertexCache : fragmentCache;
		// Cache hits skip placeholder replacement, so screen-size units are resolved once per
		// file, using the screen size at first compile.
		if( cache.containsKey(fname) )
		{
			return cache.get(fname);
		}

		final byte[] bs = Units.readFileOrNull( fname,0 );
		if( bs == null )
			return -2;
		else
		{
			String source = null;
			try
			{
				// Decodes with the platform default charset.
				source = new String( bs );
			}
			catch( Exception ex )
			{
				return -3;
			}
			
			int kind = vert ? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER;

			final float refW = GLView.screenWidth;
			final float refH = GLView.screenHeight;
			final float refMax = (refW>=refH?refW:refH);
			final float refMin = (refW<=refH?refW:refH);
			
			int shaderId = 0;
			String val;
			int cpos = -2, npos = 0;
			
			// cpos starts at -2 so the first search begins at index 0.
			while( ( cpos = source.indexOf( "@{", cpos+2 ) ) != -1 )
			{
				npos = cpos;
				int endind;
				if( ( endind = source.indexOf("}", npos+2) ) == -1 )
					throw new GameException(4,1);
				
				final String repl = source.substring( cpos, endind+1 );
				val = source.substring( npos+2, endind );
				val = val.toUpperCase().trim();
				float baseUnitRel = 1f;
				// Suffix order matters: %MAX and %MIN must be tested before a shorter ending could
				// match. "@{2MM}" becomes mmToPx(1)*2; "@{50%W}" on a 1080-wide screen becomes
				// 540.00.
				if(( val.endsWith("MM") )){baseUnitRel = Units.mmToPx(1f); val=val.substring(0,val.length()-2);}
				else if(( val.endsWith("PX") )){ val=val.substring(0,val.length()-2); }
				else
				if(( val.endsWith("%MAX") )){val= val.substring(0,val.length()-4); baseUnitRel = refMax / 100f;}
				else
				if(( val.endsWith("%MIN") )){val= val.substring(0,val.length()-4); baseUnitRel = refMin / 100f;}
				else
				if(( val.endsWith("%W") )){val= val.substring(0,val.length()-2); baseUnitRel = refW / 100f;}
				else
				if(( val.endsWith("%H") )){val= val.substring(0,val.length()-2); baseUnitRel = refH / 100f;}
				
				else
				{
					// An unknown unit throws with the whole source in the message.
					throw new GameException(4,2,"InShad vrt= "+kind + ": val='" + val + "' || par='" + repl +"' || all='"+source+"'");
				}
				
				val = val.trim();
				float base = Float.parseFloat( val ) * baseUnitRel;
				// replace swaps every copy of the same placeholder text at once.
				source = source.replace( repl, "" + Units.formatFloat( base, 2 ) );
			}//while get "@{" && "}" 
          	// create new shader
            shaderId = GLES20.glCreateShader(kind);
            
            if( shaderId != 0 ) 
            {
            	// Pass in the shader source.
                GLES20.glShaderSource(shaderId, source);
                // Compile the shader.
                GLES20.glCompileShader(shaderId);
                // Get the compilation status.
                
                final int[] compileStatus = new int[1];
                GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
                // If the compilation failed, delete the shader.
                if( compileStatus[0] == 0 ) 
                {
                	Logger.error("ProgramGL", "N'Comp Shader type: " + kind + ": '"+fname+"'");
                	Logger.error("ProgramGL", GLES20.glGetShaderInfoLog(shaderId));
                	GLES20.glDeleteShader(shaderId);
                	shaderId = 0;
                }
            }
            
            if( shaderId == 0 )
            	return -4;
            
            cache.put( fname, shaderId );
            return shaderId;
		}
	}//compileShader()
	
	
	public ShaderProgram( final int pid )
	 {
        program = pid;
  		this.posAttrib = GLES20.glGetAttribLocation(program, "aPos");
  		if( posAttrib == -1 ) {
  			throw new RuntimeException("Could not get attrib location for aPos");
  		}
          
          texCoordAttrib = GLES20.glGetAttribLocation(program, "aTexCoord");
          useTexUniform = GLES20.glGetUniformLocation(program, "useTex");
          colorAttrib = GLES20.glGetAttribLocation(program, "aColor");
  		if( colorAttrib == -1 ) {
  			throw new RuntimeException("Could not get attrib location for aColor");
  		}
          mvpUniform = GLES20.glGetUniformLocation(program, "uMxVP");
  		if( mvpUniform == -1 ) {
  			throw new RuntimeException("Could not get attrib location for uMxVP");
  		}
          timeUniform = GLES20.glGetUniformLocation(program, "uTime");
          param1Uniform = GLES20.glGetUniformLocation(program, "ufParam1");
          param2Uniform = GLES20.glGetUniformLocation(program, "ufParam2");
          
          this.vertIdAttrib = GLES20.glGetAttribLocation(program, "aVertId");
          this.vec2Attrib = GLES20.glGetAttribLocation(program, "aVec2XY");
        }//constructor

	

/**
 * Builds all programs; a program that fails falls back to the one at startIndex,
 * which is then made current.
 */
public static final void loadPrograms( String dirAndBasename, String[][] vertexAndFragmentFileNameArr, int startIndex )
{
	// Builds the fallback program first; if it fails, GameException(4,0) is thrown and nothing is
	// loaded.
	programs = new ShaderProgram[vertexAndFragmentFileNameArr.length];
	index = startIndex;
	ShaderProgram defProgram = createProgram(
			dirAndBasename + vertexAndFragmentFileNameArr[index][0]
			,dirAndBasename + vertexAndFragmentFileNameArr[index][1] );
	if( defProgram == null )
		throw new GameException(4,0);
	
	for( int i = 0; i < programs.length; i++ )
	{
		ShaderProgram program = i == index ? defProgram : createProgram(
				dirAndBasename + vertexAndFragmentFileNameArr[i][0]
				,dirAndBasename + vertexAndFragmentFileNameArr[i][1] );
		if( program == null )
			program = defProgram;
		programs[i] = program;
	}
	// currentIndex may still equal startIndex from an earlier load, so it is cleared to bind the
	// new program.
	currentIndex = -1;
	useProgram(ShaderProgram.index);
}

	
public static final void useProgram( int programIndex )
{
	// Skips rebinding when the index is unchanged; programs must be loaded first.
	if( currentIndex != programIndex )
	{
		ShaderProgram p = programs[programIndex];
		GLES20.glUseProgram(p.program);
		currentIndex = programIndex;
		
		GLView.ProgramInitShadersProgram(p.posAttrib, p.texCoordAttrib, p.colorAttrib, p.useTexUniform
			, p.mvpUniform, p.timeUniform, p.param1Uniform, p.param2Uniform
			, p.vertIdAttrib, p.vec2Attrib );
	}
}

	public static void setTransform( float[] matrix )
	{
		GLView.ProgramSetVertexesTrans(matrix);
	}
	public static void resetTexture()
	{
		GLView.ProgramResetLastBindedTextureID();
	}
}
