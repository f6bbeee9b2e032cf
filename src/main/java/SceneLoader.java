import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public final class SceneLoader
{
	/**
	 * Places every mesh child of the World and returns the last one, or null when the file fails to
	 * load.
	 */
	public static Node loadPositionedMesh (String filename, float xPos, float yPos, float zPos, float rotY)
	{
		Node node=null;
		Object3D objects[]=null;
		
		// Load the mesh
		try
		{
			objects=Loader.load (filename);	
		}
		catch (Exception e)
		{
			return null;
		}
		
		// Retrieve the meshes from the file
		for (int i=0;i<objects.length;i++)
		{
			if (objects[i] instanceof World)
			{
				int j=0;
				// removeChild shifts later children down, so j moves on only past a child that stays.
				do
				{
					Node child=((World) objects[i]).getChild (j);
					if (child instanceof Mesh)
					{
						node=child;
						((World) objects[i]).removeChild (node);
						
						// Apply transformations
						node.postRotate (rotY,0.0f,1.0f,0.0f);
						node.setTranslation (xPos,yPos,zPos);
					}
					else
					{
						j++;
					}
				}
				while (j< ((World) objects[i]).getChildCount ());
			}
		}
		return node;
	}
	
	public static Node loadTexturedMesh (String filename, String filename2)
	{
		Node node=null;
		Object3D[] objects=null;
		
		// Load the mesh
		try
		{
			objects=Loader.load (filename);
		}
		catch (Exception e)
		{
			return null;
		}
		
		javax.microedition.lcdui.Image image=null;
		
		// Load the required texture; without it the mesh keeps the texture of its own file
		try
		{
			image=javax.microedition.lcdui.Image.createImage (filename2);
		}
		catch (Exception e)
		{
		}
			
		// Retrieve the mesh from the file
		for (int i=0;i<objects.length;i++)
		{
			if (objects[i] instanceof World)
			{
				node=((World) objects[i]).getChild (0);
				if (node instanceof Mesh)
				{
					((World) objects[i]).removeChild (node);
					if (image!=null)
					{
						Appearance appear=((Mesh) node).getAppearance (0);
						
						// Replace the existing image with one of the required texture
						Image2D newImage=new Image2D (Image2D.RGBA,image);
						appear.getTexture(0).setImage (newImage); 
					}
				}
			}
		}
		return node;
	}
			
	public static Node loadMesh (String filename)
	{
		Node node=null;
		Object3D objects[]=null;
		
		// Load the mesh
		try
		{
			objects=Loader.load (filename);	
		}
		catch (Exception e)
		{
			return null;
		}
			
		// Retrieve the mesh from the file
		for (int i=0;i<objects.length;i++)
		{
			if (objects[i] instanceof World)
			{
				node=((World) objects[i]).getChild (0);
				((World) objects[i]).removeChild (node);
			}
		}
		return node;
	}
	
	public static void setLinearFiltering (Node node)
	{
		if (node instanceof Group)
		{
			Group group=(Group) node;			
			// For a Group, only its first child is filtered, and that child must be a textured
			// Mesh.
			Mesh mesh=(Mesh) group.getChild (0);
			Appearance appearance=mesh.getAppearance (0);
			Texture2D texture=appearance.getTexture (0);
			texture.setFiltering (Texture2D.FILTER_BASE_LEVEL,Texture2D.FILTER_LINEAR);
		}
		if (node instanceof Mesh)
		{
			Mesh mesh=(Mesh) node;
			Appearance appearance=mesh.getAppearance (0);
			Texture2D texture=appearance.getTexture (0);
			texture.setFiltering (Texture2D.FILTER_BASE_LEVEL,Texture2D.FILTER_LINEAR);
		}
	}
		
	// Track parameters
	private static final float trackData[]=
	{
		164.0f, -978.0f, 265.62473f, -974.76666f, 366.36093f, -971.24945f, 408.68192f, -969.7717f, 
		508.19046f, -966.29724f, 609.3418f, -962.7645f, 707.16486f, -968.5557f, 808.15155f, -972.4999f, 
		907.4047f, -974.5545f, 1010.73895f, -969.24524f, 1108.4758f, -962.41125f, 1208.4275f, -955.42255f, 
		1308.8467f, -948.40106f, 1406.8558f, -923.71515f, 1507.138f, -821.7617f, 1605.945f, -688.90265f, 
		1701.2277f, -539.549f, 1587.5166f, -227.66002f, 1489.2681f, -125.084206f, 1384.4244f, -43.168835f, 
		1283.6724f, 4.029564f, 1183.2451f, 15.323419f, 1086.3512f, 23.421148f, 988.5245f, 26.839106f, 
		895.2006f, 30.840027f, 795.5512f, 51.111626f, 694.6137f, 68.16105f, 597.466f, 133.53459f, 
		495.48984f, 364.74686f, 380.2021f, 902.76776f, 272.11325f, 977.30035f, 200.96567f, 987.7194f, 
		200.96567f, 987.7194f, 192.33478f, 986.81244f, 99.676186f, 938.1011f
	};
}
