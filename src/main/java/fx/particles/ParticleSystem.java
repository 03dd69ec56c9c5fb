/*
 * Loads a particle effect description from a JSON file with Gson into ParticleParams, checks its
 * required fields and normalizes it. Normalization fills missing end ranges from start ranges,
 * shifts angles by 90 degrees, orders every two-element range from low to high and turns empty
 * emission zones into a point. It then derives flags for which channels vary, computes gravity
 * components, loads the atlas and preallocates a fixed pool of inactive Particle objects. Particle
 * holds the state of one particle; ParticleParams holds the parsed settings, whose ranges are
 * two-element arrays.
 */
package fx.particles;

import android.graphics.PointF;

import app.resources.Units;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.ui.lang.GameException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class ParticleSystem {
	public static boolean OnSystemStop = false;
	public final ParticleParams params;
	public int countEmittedParts;
	public final int iAtlas;
	public final int maxParts;
	public Particle[] parts;
	public PointF pEmitCenter;
	public final int numPartsTypes;
	public PointF pntTmp = new PointF();
	public float gravX = 0;
	public float gravY = 0;

	public boolean isActive;
	public float baseParticleSizeWH = 0;
	public boolean is1stEmit;
	public float maxDist = Float.MAX_VALUE;
	public boolean useMove = false;
	public boolean useVel = false;
	public boolean useGrv = false;
	public boolean useDmp = false;
	public boolean useMaxDist = false;
	public boolean useColor = false;
	public boolean useAlp = false;
	public boolean useColorRGB = false;
	public boolean useScl = false;
	public boolean useRot = false;


	public ParticleSystem(String jsonFileName, String atlasName) {
		isActive = false;
		pEmitCenter = new PointF();

		byte[] jsonBytes = Units.readFileOrNull(jsonFileName, 0);
		// Decodes the file bytes with the platform default charset.
		String jsonString = new String(jsonBytes);

		Gson gson = new GsonBuilder().create();
		this.params = gson.fromJson(jsonString, ParticleParams.class);

		// Sprite list, pool size and lifetime are required; every other field may be absent.
		if (this.params.sprsList == null) throw new GameException(9, 3);
		if (this.params.maxParts == null) throw new GameException(9, 2);
		if (this.params.pLiveTime == null) throw new GameException(9, 4);

		// A missing end range reuses the start array itself, not a copy, which is what makes the
		// reference comparisons in the use flags below see no change.
		if (params.pScaleE == null) params.pScaleE = params.pScaleS;
		if (params.pColAlphaE == null) params.pColAlphaE = params.pColAlphaS;
		if (params.pColHueE == null) params.pColHueE = params.pColHueS;
		if (params.pColSatE == null) params.pColSatE = params.pColSatS;
		if (params.pColLgtE == null) params.pColLgtE = params.pColLgtS;

		// The 90 degree shift makes angle 0 point along +Y: cos 90 is 0 and sin 90 is 1.
		params.gravAngle += 90;
		if (params.pLinSpeedAngle_Deg != null) {
			params.pLinSpeedAngle_Deg[0] += 90;
			params.pLinSpeedAngle_Deg[1] += 90;
		}

		// Runs after the end defaults, so an end array shared with its start is already ordered
		// and ordering it again changes nothing. Each present range must have exactly two
		// elements.
		params.orderIntRange(params.emStartTime);
		params.orderIntRange(params.emPeriodTime);
		params.orderIntRange(params.emitActiveTime);
		params.orderIntRange(params.pLiveTime);
		params.orderFloatRange(params.pLinSpeedS);
		params.orderFloatRange(params.pLinSpeedAngle_Deg);
		params.orderFloatRange(params.pLinSpeedDmp);
		params.orderFloatRange(params.pRotAngleS_Deg);
		params.orderFloatRange(params.pRotSpeed_DegMSec);
		params.orderFloatRange(params.pScaleS);
		params.orderFloatRange(params.pScaleE);
		params.orderIntRange(params.pColAlphaS);
		params.orderIntRange(params.pColAlphaE);
		params.orderIntRange(params.pColHueS);
		params.orderIntRange(params.pColHueE);
		params.orderIntRange(params.pColSatS);
		params.orderIntRange(params.pColSatE);
		params.orderIntRange(params.pColLgtS);
		params.orderIntRange(params.pColLgtE);

		// An absent count becomes Integer.MAX_VALUE, the infinity marker.
		if (params.emitNumParts == null) params.emitNumParts = ParticleParams.EMITTING_NUM_PARTS_INFINITY;

		countEmittedParts = 0;

		// Example: gravForce 500 and gravAngle 0 become angle 90, normGrav 0.05, gravX about 0 and
		// gravY 0.05.
		if (this.params.gravForce != 0) {
			useGrv = true;
			final double angle = Math.toRadians(params.gravAngle);
			final float normGrav = params.gravForce / 10000.0f;
			gravX = (float) (normGrav * Math.cos(angle));
			gravY = (float) (normGrav * Math.sin(angle));
		}

		// Velocity is used if the range is given and not exactly {0, 0}.
		if (params.pLinSpeedS != null && (params.pLinSpeedS[0] != 0.0f || params.pLinSpeedS[1] - params.pLinSpeedS[0] != 0.0f)) {
			useVel = true;
		}
		// Damping stays off whatever pLinSpeedDmp holds, so useMove depends only on velocity and
		// gravity.
		useDmp = false;
		useMove = useVel || useGrv;

		// These compare array references, not contents: an end range written out with the same
		// values as the start still counts as changing, and only an omitted end (copied above) or
		// both absent gives false.
		this.useScl = (params.pScaleS != params.pScaleE);
		// Same rule as velocity: on unless the range is absent or exactly {0, 0}; {0, 0.1} turns
		// it on.
		this.useRot = params.pRotSpeed_DegMSec != null && (params.pRotSpeed_DegMSec[0] != 0.0f || params.pRotSpeed_DegMSec[1] - params.pRotSpeed_DegMSec[0] != 0.0f);
		this.useAlp = (params.pColAlphaS != params.pColAlphaE);
		this.useColorRGB = (params.pColHueS != params.pColHueE || params.pColSatS != params.pColSatE || params.pColLgtS != params.pColLgtE);
		this.useColor = this.useAlp || this.useColorRGB;

		this.iAtlas = TextureManager.loadAjpTexture(atlasName);

		this.maxParts = this.params.maxParts;
		// Every particle is created up front, so the pool never grows past maxParts.
		this.parts = new Particle[this.maxParts];
		for (int i = 0; i < this.maxParts; i++) {
			this.parts[i] = new Particle(this);
		}

		this.numPartsTypes = this.params.sprsList.length;

		// A circle without a radius or with a second radius value of 0, and a rectangle without a
		// size or with both sides 0, become point emitters.
		switch (this.params.emZoneType) {
			case ParticleParams.EMIT_ZONE_TYPE_CIRC:
				if (this.params.emZoneRadius == null || this.params.emZoneRadius[1] == 0.0f) {
					this.params.emZoneType = ParticleParams.EMIT_ZONE_TYPE_POINT;
				}
				break;
			case ParticleParams.EMIT_ZONE_TYPE_RECT:
				if (this.params.emZoneRectWH == null || this.params.emZoneRectWH[0] == 0.0f && this.params.emZoneRectWH[1] == 0.0f) {
					this.params.emZoneType = ParticleParams.EMIT_ZONE_TYPE_POINT;
				}
				break;
		}
	}

	/**
	 * Static so particles do not capture an outer instance; the private constructor leaves
	 * creation to the enclosing system. Defaults give full lightness, full alpha and scale 1.
	 */
	public static class Particle {

		public float timer;
		public float maxTime;
		public float timerPerc;

		public final ParticleSystem sys;
		public final Sprite spr;
		public boolean isActive;
		public int iSpr;

		public float x0;
		public float y0;

		public float vLinX;
		public float vLinY;

		public float cX;
		public float cY;

		public int cRGB;

		public int cHue;
		public int sHue;
		public int dHue;

		public int cSat;
		public int sSat;
		public int dSat;

		public int cLgt;
		public int sLgt;
		public int dLgt;

		public int cAlp24;
		public int sAlp;
		public int dAlp;

		public float cScl;
		public float sScl;
		public float dScl;

		public float cRot;
		public float sRot;
		public float vRot;

		public boolean flipH;
		public boolean flipV;

		private Particle(ParticleSystem sys) {
			this.timer = 0.0f;
			this.iSpr = -1;
			this.x0 = 0.0f;
			this.y0 = 0.0f;
			this.vLinX = 0.0f;
			this.vLinY = 0.0f;
			this.cX = 0.0f;
			this.cY = 0.0f;
			this.cHue = 0;
			this.sHue = 0;
			this.dHue = 0;
			this.cSat = 0;
			this.sSat = 0;
			this.dSat = 0;
			this.cLgt = 100;
			this.sLgt = 100;
			this.dLgt = 0;
			// 255 shifted left by 24, the starting alpha sAlp placed in the top byte.
			this.cAlp24 = -16777216;
			this.sAlp = 255;
			this.dAlp = 0;
			this.sScl = 1.0f;
			this.dScl = 0.0f;
			this.cRot = 0.0f;
			this.sRot = 0.0f;
			this.vRot = 0.0f;

			this.sys = sys;
			this.spr = Sprite.create();
			this.isActive = false;
		}
	}
	/**
	 * Filled by Gson from the JSON; the constructor later edits the parsed arrays in place.
	 */
	public class ParticleParams {

		public static final int VALUE_NOT_DEFINED = -1;
		public static final int PART_ROT_DIR_LEFT = -1;
		public static final int PART_ROT_DIR_BOTH = 0;
		public static final int PART_ROT_DIR_RIGHT = 1;
		public static final int EMITTING_NUM_PARTS_INFINITY = Integer.MAX_VALUE;
		public static final int EMITTING_TIME_INFINITY = -1;
		public static final int BLEND_MODE_ADD = 0;
		public static final int BLEND_MODE_MULTIPLY = 1;
		public static final int EMIT_ZONE_TYPE_POINT = 0;
		public static final int EMIT_ZONE_TYPE_RECT = 1;
		public static final int EMIT_ZONE_TYPE_CIRC = 2;
		@SerializedName("maxParts")
		public Integer maxParts;
		public int blendType;
		public int emZoneType;
		public float emZoneRectWH[];
		public float emZoneRadius[];
		public Integer emitNumParts;
		public int[] emStartTime;
		public int[] emPeriodTime;
		public int[] emitActiveTime;
		public float[] pLinSpeedS;
		public float[] pLinSpeedAngle_Deg;
		public float[] pLinSpeedDmp;
		public boolean sprFlipH;
		public boolean sprFlipV;
		public int pRotDir;
		public float[] pRotAngleS_Deg;
		public float[] pRotSpeed_DegMSec;
		public float gravAngle;
		public float gravForce;
		@SerializedName("pLiveTime")
		public int[] pLiveTime;
		public float[] pScaleS;
		public float[] pScaleE;
		public int[] pColAlphaS;
		public int[] pColAlphaE;
		public int[] pColHueS;
		public int[] pColHueE;
		@SerializedName("pColSatS")
		public int[] pColSatS;
		public int[] pColSatE;
		public int[] pColLgtS;
		public int[] pColLgtE;
		@SerializedName("sprsList")
		public int[] sprsList;

		/**
		 * Swaps in place, so {500, 200} becomes {200, 500}; null is left alone and any length
		 * other than 2 throws.
		 */
		public final void orderIntRange(int[] r) {

			if (r == null) return;

			if (r.length != 2) throw new GameException(9, 5);

			if (r[1] < r[0]) {
				int p = r[1];
				r[1] = r[0];
				r[0] = p;
			}
		}

		/**
		 * Float counterpart of orderIntRange, throwing with a different code on a bad length.
		 */
		public final void orderFloatRange(float[] r) {
			if (r == null) return;
			if (r.length != 2) throw new GameException(9, 6);
			if (r[1] < r[0]) {
				float p = r[1];
				r[1] = r[0];
				r[0] = p;
			}
		}
	}
}
