/*
 * Loads particle descriptions from JSON assets through ParticleSystem and checks the parsed
 * ranges, the use flags derived from them, the chosen emission zone, and the group and code of the
 * GameException thrown for faulty descriptions. Before each test, assets() packs the particles
 * test resources into a temporary zip. It then installs a GLView.context whose AssetManager reads
 * both the app's packaged resources and that zip, so load() can resolve particles/<name>.json.
 */
package fx.particles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.lang.GameException;
import mobi.tepexob.gamelib.GLView;

@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {
    // The descriptions are read as assets: the app's assets plus src/test/resources/particles.
    @Before
    public void assets() throws Exception {
        // The zip is rebuilt for every test and removed only when the JVM exits. Entries go under
        // assets/ because a path added to an AssetManager is read like an APK, which keeps its
        // assets in that folder.
        final File zip = File.createTempFile("particles", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Turning the resource URL into a File works only while the test resources are plain
            // files on disk, not packed inside a jar.
            for (final File f : new File(getClass().getResource("/particles").toURI()).listFiles()) {
                out.putNextEntry(new ZipEntry("assets/particles/" + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }
        final AssetManager assets = new AssetManager();
        // This relative path is resolved against the working directory, so target/resources.ap_
        // must exist there when the tests run.
        assets.addAssetPath(new File("target/resources.ap_").getAbsolutePath());
        assets.addAssetPath(zip.getAbsolutePath());
        // Only getAssets is overridden; every other call goes to the Robolectric application.
        GLView.context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static ParticleSystem load(final String name) {
        return new ParticleSystem("particles/" + name + ".json", "Gui/elems");
    }

    @Test
    public void descriptionLoadsWithOrderedRangesAndFlags() {
        final ParticleSystem sys = load("fire");
        final ParticleSystem.ParticleParams p = sys.params;
        assertEquals(6, sys.parts.length);
        assertEquals(3, sys.numPartsTypes);
        assertTrue(sys.iAtlas >= 0);
        assertArrayEquals(new int[] { 300, 900 }, p.pLiveTime);
        assertArrayEquals(new float[] { 0.1f, 0.2f }, p.pLinSpeedS, 0f);
        // shifted by 90 degrees, then reordered
        assertArrayEquals(new float[] { 80f, 100f }, p.pLinSpeedAngle_Deg, 0f);
        assertTrue(sys.useGrv && sys.useVel && sys.useMove);
        assertEquals(-0.05f, sys.gravX, 1e-6f);
        assertEquals(0f, sys.gravY, 1e-6f);
        // a missing end scale takes the start range: no scaling; the alpha changes
        assertSame(p.pScaleS, p.pScaleE);
        assertFalse(sys.useScl || sys.useRot || sys.useColorRGB);
        assertTrue(sys.useAlp && sys.useColor);
        assertEquals(ParticleSystem.ParticleParams.EMITTING_NUM_PARTS_INFINITY, (int) p.emitNumParts);
        // circle of radius 0
        assertEquals(ParticleSystem.ParticleParams.EMIT_ZONE_TYPE_POINT, p.emZoneType);
    }

    @Test
    public void emptyRectangleFallsBackToPointEmission() {
        assertEquals(ParticleSystem.ParticleParams.EMIT_ZONE_TYPE_POINT, load("rect_empty").params.emZoneType);
        // This is the control case: a non-empty rectangle keeps EMIT_ZONE_TYPE_RECT.
        assertEquals(ParticleSystem.ParticleParams.EMIT_ZONE_TYPE_RECT, load("rect").params.emZoneType);
    }

    @Test
    public void missingSpeedAngleAndRotationRangesLeaveParticlesStill() {
        final ParticleSystem sys = load("still");
        assertFalse(sys.useVel || sys.useRot || sys.useMove);
    }

    @Test
    public void missingFieldsAndBadRangesAreRejectedWithTheirCodes() {
        // The order of this array fixes the expected codes. All are in group 9 and each code is
        // the position plus two: no_max 2, no_sprites 3, no_live 4, bad_int 5, bad_float 6.
        final String[] names = { "no_max", "no_sprites", "no_live", "bad_int", "bad_float" };
        for (int i = 0; i < names.length; i++) {
            try {
                load(names[i]);
                // This is reached only when a description loads without throwing, and the message
                // names that description.
                fail(names[i]);
            } catch (GameException e) {
                assertEquals(names[i], 9, e.group);
                assertEquals(names[i], i + 2, e.code);
            }
        }
    }
}
