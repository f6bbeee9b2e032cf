/*
 * Keeps a camera's 4x4 row-major transform in one float array and hands it to the shared
 * Graphics3D. follow and resetPosition only move the translation entries (3, 7, 11), and lookAt
 * then rebuilds the rotation from that position and pushes it, so the per-frame order is follow,
 * then lookAt. setProjection sets the perspective and pushes the current matrix through
 * applyCamera.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class CameraRig {
	private Camera camera  = null;
	private Transform transform = null;
	private float[] matrix = null;
	public float fieldOfView = 35;
	
	public CameraRig() {
        camera  = new Camera();
        transform = new Transform();
		
		matrix = new float[16];
		matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1.0f;
	}
	
	public final void follow(float playerX, float playerY, float playerZ, float targetX, float targetZ) {
		// loose follow
		float interpX = matrix[2] + (targetX - matrix[2]) * 0.3f;
		float interpZ = matrix[10] + (targetZ - matrix[10]) * 0.3f;
		matrix[3] = playerX + interpX * fieldOfView;
		matrix[7] = playerY + 9;
		matrix[11] = playerZ + interpZ * fieldOfView;		
	}

	public final void resetPosition(float playerX, float playerY, float playerZ) {
		matrix[3] = playerX;
		matrix[7] = playerY;
		matrix[11] = playerZ;
		
		return;
	}
	
	public final void lookAt(float playerX, float playerY, float playerZ) {
		// look slightly above the target
		float y = 2;

		float forwardX = playerX - matrix[3];
		float forwardY = playerY - matrix[7] + y;
		float forwardZ = playerZ - matrix[11];
		
		// If the camera sits exactly on the aim point, this length is zero and every entry built
		// from it becomes non-finite.
		float mult = 1 / (float)Math.sqrt(forwardX*forwardX + forwardY*forwardY + forwardZ * forwardZ);

		forwardX *= mult;
		forwardY *= mult;
		forwardZ *= mult;
		float rightX = -forwardZ;
		// The right and up axes are as long as forward's level part; side scales them to unit length.
		float side = 1 / (float)Math.sqrt(forwardX*forwardX + forwardZ*forwardZ);
		
		matrix[1] = (forwardZ * 0 - forwardX * forwardY) * side;
		matrix[5] = (forwardX * forwardX - rightX * forwardZ) * side;
		matrix[9] = (rightX * forwardY - forwardX * 0) * side;
		
		matrix[0] = rightX * side;
		matrix[4] = 0;
		matrix[8] = forwardX * side;

		// Column 2 is the reverse of forward, because an M3G camera looks down its local -Z.
		matrix[2] = -forwardX;
		matrix[6] = -forwardY;
		matrix[10] = rightX;
		
		transform.set(matrix);
		GameScreen2.graphics3D.setCamera(camera, transform);
		
		return;
	}
	
	public final void setProjection (float fov, float nearClip, float farClip) {
		camera.setPerspective(
			fov,  (float)GameAssets.screenWidth / GameAssets.screenHeight,
			nearClip, farClip);
		
	    applyCamera();
	}

	public final void applyCamera () {
		transform.set(matrix);
		GameScreen2.graphics3D.setCamera(camera, transform);
		
		return;
	}

}
