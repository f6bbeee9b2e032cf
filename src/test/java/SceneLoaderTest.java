/*
 * Checks SceneLoader on missing and multi-node files. loadMesh and loadPositionedMesh return null
 * for a missing model. loadTexturedMesh with a missing PNG keeps the model's own texture.
 * loadPositionedMesh returns the world's mesh rather than its group.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

import org.junit.Test;

public class SceneLoaderTest {
	@Test
	public void aMissingModelLoadsAsNothingAndAMissingTextureKeepsTheModelsOwn() {
		assertNull(SceneLoader.loadMesh("/3D/none.m3g"));
		assertNull(SceneLoader.loadPositionedMesh("/3D/none.m3g", 0, 0, 0, 0));
		Node sky = SceneLoader.loadTexturedMesh("/3D/skyBox.m3g", "/3D/none.png");
		// The sky box must still have an image on the first texture of its first appearance.
		assertNotNull(((Mesh) sky).getAppearance(0).getTexture(0).getImage());
	}

	/** The test file's World holds two meshes and then a group. */
	@Test
	public void aRoadPieceIsTheMeshOfItsWorldNotAnotherChild() {
		// The result must be a Mesh, not the world's third child, which is a group.
		Node piece = SceneLoader.loadPositionedMesh("/twoMeshes.m3g", 10, 0, 20, 90);
		assertTrue(piece + " is a mesh", piece instanceof Mesh);
	}
}
