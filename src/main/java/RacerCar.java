import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * Car driven either by player input through onEvent or by the path follower in autoDrive; m
 * holds its row-major transform, with translation in elements 3 and 11 and the forward axis in
 * elements 2 and 10.
 */
final class RacerCar extends SceneObject
{    
	int lapCount=1;
	int elapsedTime=0;
	int bonus=0;
	private float completedDistance=0;
	private float segmentDistance=0;
	float progress=0;
	private boolean steeringChanged=false;
	private int steerAngle=0;
	public Vector3 velocity=null;
	public Vector3 acceleration=null;
	Track track=null;
	int checkpoint;
	private int trackIndex;
	private float trackBoundary;
	private float curveRadius;
	private float leftOffset=5.0f;
	private float rightOffset=5.0f;
	private float angleError;
	private float posX;
	private float posZ;
	private float savedX;
	private float savedZ;
	private boolean lapFinished;
	private float wheelAngle;
	private int turnState=0;
	private javax.microedition.lcdui.Image speedoImage=null;
	javax.microedition.lcdui.Image arrowImage;
	private int nextIndex=1;
	private float peakSpeed=0;
	
	public RacerCar (Node sceneRoot, Track t)
	{
		node=sceneRoot;
		velocity=new Vector3 ();
		acceleration=new Vector3 ();
		track=t;
		checkpoint=0;
		try
		{
			speedoImage=javax.microedition.lcdui.Image.createImage ("/2D/speedoMeter.png");
			arrowImage=javax.microedition.lcdui.Image.createImage ("/2D/left.png");
		}
		catch (Exception e)
		{
		}		
	}
	
	public final void reset ()
	{
		peakSpeed=0;
		nextIndex=1;
		turnState=0;
		lapCount=1;
		checkpoint=0;
		velocity=new Vector3 ();
		acceleration=new Vector3 ();
		elapsedTime=0;
		bonus=0;
		completedDistance=0;
		segmentDistance=0;
		progress=0;
		steeringChanged=false;
		steerAngle=0;
		trackIndex=0;
		trackBoundary=0;
		curveRadius=0;
		leftOffset=5.0f;
		rightOffset=5.0f;
		angleError=0;
		posX=0;
		posZ=0;
		savedX=0;
		savedZ=0;
		lapFinished=false;
	}
	
	public final void onEvent (int event)
	{
		float dt2;
		
		elapsedTime+=GameScreen2.frameDelta;
			
		// Handle steering input
		if (((event&4)!=0)||((event&0x400)!=0))
		{
			// Steering only turns the body while the car is moving; the window is lopsided, so
			// reversing turns from a lower speed (10) than going forward (20).
			if ((velocity.x>20)||(velocity.x<-10))
			{
				rotateY ((7*GameScreen2.frameDelta)*0.01f);
				steerAngle+=7;
				steeringChanged=true;
			}
		}
		else 
		{
			if (((event&8)!=0)||((event&0x800)!=0))
			{
				if ((velocity.x>20)||(velocity.x<-10))
				{
					rotateNegY ((7*GameScreen2.frameDelta)*0.01f);
					steerAngle-=7;
					steeringChanged=true;
				}
			}
		}
		// Wheel roll follows velocity.y, so it keeps turning while the body cannot steer.
		wheelAngle-=((velocity.y*GameScreen2.frameDelta)*0.001f);	
		if (steeringChanged)
		{
			// Limit steering angle
			if (steerAngle>45)
			{
				steerAngle=45;
			}
			if (steerAngle<-45)
			{
				steerAngle=-45;
			}
			steeringChanged=false;
		}
		else
		{
			if (steerAngle!=0.0f)
			{
				// Auto-centre the steering wheel in the absence of input
				steerAngle= (int) (steerAngle/2.0f);
				if (Math.abs (steerAngle)<1.0f)
				{
					steerAngle=0;
				}
			}
		}	
		
		// Apply transform to front wheels
		Transform t= new Transform ();
		t.setIdentity ();
		// Yaw is applied before roll so the front wheels spin about their own steered axle.
		t.postRotate (steerAngle,0,1,0);
		t.postRotate (wheelAngle,1,0,0);
		((Group) node).getChild (1).setTransform (t);
		
		t.setIdentity ();
		t.postRotate (steerAngle,0,1,0);
		t.postRotate (wheelAngle,1,0,0);
		((Group) node).getChild (2).setTransform (t);
		
		// Apply transform to rear wheels
		t.setIdentity ();
		t.postRotate (wheelAngle,1,0,0);
		((Group) node).getChild (3).setTransform (t);
		
		t.setIdentity ();
		t.postRotate (wheelAngle,1,0,0);
		((Group) node).getChild (4).setTransform (t);
		
		// Move the car only when time has passed
		dt2=GameScreen2.frameDelta*0.001f;
		if (dt2>0.0)
		{
			// Integrate velocity
			velocity.addScaled (acceleration,dt2);
				
			// Save current position
			savedX=m[3];
			// Position is saved before moving so a wall hit can put the car back exactly where it
			// was.
			savedZ=m[11];
			
		    // The car moves against its forward axis, so positive speed drives along negative
		    // m[2]/m[10].
		    m[3]-=((velocity.x*dt2)*m[2]);
			m[11]-=((velocity.y*dt2)*m[10]);
			velocity.scale (0.99f);
		}
		
		updateTrackProgress ();
		// An offset under 5 means the car is inside the margin of the left or right edge.
		if ((leftOffset<5.0f)||(rightOffset<5.0f))
		{
			MainMIDlet.vibrate ();
			t.set (m);
			if (leftOffset<5.0f)
			{
				turnState=1;
				// Touching the left edge turns the car one way and the right edge the other,
				// scaled by frame time, so the bounce does not depend on frame rate.
				t.postRotate ((6*GameScreen2.frameDelta)*0.01f,0.0f,1.0f,0.0f);
			}
			else 
			if (rightOffset<5.0f)
			{
				t.postRotate ((-6*GameScreen2.frameDelta)*0.01f,0.0f,1.0f,0.0f);
				turnState=2;
			}
		
			// Restore the position matrix
			t.get (m);
			// The new rotation is kept but the step that reached the wall is undone.
			m[3]=savedX;
			m[11]=savedZ;
			
			// Cap the speed of the car
			if (velocity.x>100.0f)
			{
				velocity.x=100.0f;
				velocity.y=100.0f;
			}
		}
		else
		{
			// States 1 and 2 mark an active left or right hit; 3 and 4 let render2 finish the sign
			// animation before it clears to 0.
			if (turnState==1)
			{
				turnState=3;
			}
			else if (turnState==2)
			{
				turnState=4;
			}
		}
		
		// Progress only grows across laps, because completedDistance adds a whole lap length at
		// each wrap.
		progress=completedDistance+segmentDistance;
	}
	
	public final void autoDrive (float colVel)
	{		
		int tempIndex;
		Line2D tempLine;
		float lineDX;
		float lineDY;
		float dotProduct;
		float dt2;
		float cappedDelta;
		elapsedTime+=GameScreen2.frameDelta;
			
		// Cap the frame delta used for the acceleration
		cappedDelta=GameScreen2.frameDelta;
		// A long frame is clamped to 99 ms so one stall cannot blow up the curve acceleration.
		if (cappedDelta>=99)
		{
			cappedDelta=99;
		}
		// This loop ends only once a path line lies ahead of the car; nextIndex grows without
		// bound and is reduced modulo the path length.
		while (true)
		{
			tempIndex=nextIndex%track.lines.length;
			tempLine=track.lines[tempIndex];
			lineDX=m[3]-tempLine.originX;
			lineDY=m[11]-tempLine.originY;
			dotProduct=(tempLine.dirX*lineDX)+(tempLine.dirY*lineDY);
		
			// Skip the path points the car has already passed
			if(dotProduct<0.0f)
			{
				nextIndex++;
			}
			else
			{
				break;
			}
		}
		tempLine=track.lines[nextIndex%track.lines.length];
		lineDX=tempLine.originX-m[3];
		lineDY=tempLine.originY-m[11];
		// This divides by zero when the car sits exactly on the next path origin.
		dotProduct=(float) Math.sqrt (lineDX*lineDX+lineDY*lineDY);
		lineDX/=dotProduct;
		lineDY/=dotProduct;
		
		// Re-orient car towards the next path point
		if ((lineDX*m[2]+lineDY*m[10])<1.0f)
		{
			lineDX=lineDX-m[2];
			lineDY=lineDY-m[10];
			
			float dirLength=(float) Math.sqrt (lineDX*lineDX+lineDY*lineDY);
			lineDX=lineDX/dirLength;
			lineDY=lineDY/dirLength;
			m[0]=-lineDY;
			m[4]=0.0f;
			m[8]=lineDX;
			m[2]=-lineDX;
			m[6]=0.0f;
			m[10]=-lineDY;
		}
		
		// Compute acceleration
		if (curveRadius==0)
		{
			// On a straight
			if (checkpoint==0)
			{
				acceleration.x=30*colVel;
				acceleration.y=30*colVel;
			}
			else
			{
				acceleration.x=80*colVel;
				acceleration.y=80*colVel;
			}
		}
		// Curve with a radius up to 350
		else if (curveRadius<=350)
		{
			// On curves, acceleration follows the clamped frame time: 40 ms gives 48 on a tight
			// curve, and 90 ms gives 90/3-20 = 10.
			if (cappedDelta<=50)
			{
				acceleration.x=cappedDelta*1.2f;
				acceleration.y=cappedDelta*1.2f;
			}
			else
			{
				acceleration.x=(cappedDelta/3.0f)-20.0f;
				acceleration.y=(cappedDelta/3.0f)-20.0f;
			}
		}
		// Wider curve
		else 
		{
			if (cappedDelta<=50)
			{
				acceleration.x=cappedDelta*1.5f;
				acceleration.y=cappedDelta*1.5f;
			}
			else
			{
				acceleration.x=(cappedDelta/4.0f)-20.0f;
				acceleration.y=(cappedDelta/4.0f)-20.0f;
			}
		}
		
		// Nothing more to do when no time has passed
		dt2=GameScreen2.frameDelta*0.001f;
		// Acceleration is still worked out on a zero-length frame; only movement is skipped.
		if (dt2<=0.0)
		{
			return;
		}
		
		// Save current position
		savedX=m[3];
		savedZ=m[11];
		
		m[3]-=((velocity.x*dt2)*m[2]);
		m[11]-=((velocity.y*dt2)*m[10]);
		
		updateTrackProgress ();
		if ((leftOffset<5.0f)||(rightOffset<5.0f))
		{
			// Restore the position matrix
			m[3]=savedX;
			m[11]=savedZ;
			t.set (m);
			if (leftOffset<5.0f)
			{
				// The AI bounces off edges with a fixed 7-degree turn, independent of frame time,
				// unlike the player.
				t.postRotate (7.0f,0.0f,1.0f,0.0f);
			}
			else 
			if (rightOffset<5.0f)
			{
				t.postRotate (-7.0f,0.0f,1.0f,0.0f);
			}
			t.get (m);
				
			// Cap the speed of the car
			if (velocity.x>35.0f)
			{
				velocity.x=35.0f;
				velocity.y=35.0f;
			}
		}
		
		// Integrate velocity
		velocity.addScaled (acceleration,dt2);
		velocity.scale (0.99f);
		
		progress=completedDistance+segmentDistance;
	}
	
	public final void restorePosition ()
	{
		// Restore to previous position
		m[3]=savedX;
		m[11]=savedZ;
	}
	
	public final void updateCamera ()
	{
		// Position the camera
		GameScreen2.camera.follow (m[3],m[7],m[11],m[2],m[10]);
		
		// Camera watches over the car
		GameScreen2.camera.lookAt (m[3],m[7],m[11]);
	}
	
	/**
	 * Finds the segment the car is on, advancing checkpoint past every segment already passed,
	 * then sets edge offsets and distance inside that segment. A positive shifted radius is a left
	 * curve and a negative one is a right curve.
	 */
	private void updateTrackProgress ()
	{
		// Update the distance completed
		boolean flag=true;
		posX=m[3];
		posZ=m[11];
		while (flag)
		{
			flag=false;
			final float sx= (float) Math.sin (track.segments[checkpoint].startAngle);
			final float sy= (float) Math.cos (track.segments[checkpoint].startAngle);
			trackBoundary=track.segments[checkpoint].extent;
			curveRadius=track.offsetSegments[checkpoint].radius;
			
			// Straight
			if (curveRadius==0)
			{
				float t0=posX-track.segments[checkpoint].startX;
				float t1=posZ-track.segments[checkpoint].startY;
				// t2 is the distance along the straight and t3 the sideways offset from its start
				// line.
				float t2=(t0*sy)+(t1*sx);
				float t3=(t1*sy)-(t0*sx);
				rightOffset=t3;
				angleError=trackBoundary-t2;
		
				// Check if lap finished
				if (lapFinished&&(segmentDistance>70))
				{
					lapCount++;
					lapFinished=false;
				}
				
				if (angleError<=0.0f)
				{
					// Get to next segment
					checkpoint++;
					if (checkpoint==track.segmentCount)
					{
						completedDistance+=track.cumulativeLengths[track.segmentCount-1];
						segmentDistance=0;
						checkpoint=0;
						lapFinished=true;
					}
					
					trackIndex++;
					if (trackIndex==track.segmentCount)
					{
						trackIndex=0;
					}
					flag=true;
					continue;
				}
				leftOffset=track.width-t3;
				curveRadius=0;
			}
			// Left curve
			else if (curveRadius>0)
			{
				float t0=posX-track.segments[checkpoint].centerX;
				float t1=posZ-track.segments[checkpoint].centerY;
				float t2=Track.atan2 (t1,t0);
				angleError=track.segments[checkpoint].endAngle-t2-1.57079633f;
				// angleError is the angle left to the segment end, wrapped into roughly -pi/2 to
				// 3pi/2 so a just-passed end reads as zero or negative.
				if (angleError>4.71238898038469)
				{
					angleError=(float) (angleError-6.283185307179586);
				}
				else if (angleError<-1.5707963267948966)
				{
					angleError=(float) (angleError+6.283185307179586);
				}
				if (angleError<=0)
				{
					// Get to next segment
					checkpoint++;
					if (checkpoint==track.segmentCount)
					{
						completedDistance+=track.cumulativeLengths[track.segmentCount-1];
						segmentDistance=0;
						checkpoint=0;
						lapFinished=true;
					}
					
					trackIndex++;
					if (trackIndex==track.segmentCount)
					{
						trackIndex=0;
					}
					flag=true;
				}
				else
				{
					// Compute and save distance from "r = 0" line
					leftOffset=((float)Math.sqrt (t0*t0+t1*t1))-curveRadius;
					rightOffset=track.width-leftOffset;
				}
			}
			// Right Curve
			else 
			{
				// The right branch takes the base radius, so the distance sums below mix the two
				// radii.
				curveRadius=track.segments[checkpoint].radius;
				float t0=posX-track.segments[checkpoint].centerX;
				float t1=posZ-track.segments[checkpoint].centerY;
				float t2=Track.atan2 (t1,t0);
				angleError=-track.segments[checkpoint].endAngle+t2-1.57079633f;
				if (angleError<-1.5707963267948966)
				{
					angleError=(float) (angleError+6.283185307179586);
				}
				else if (angleError>=4.71238898038469)
				{
					angleError=(float) (angleError-6.283185307179586);
				}
				if (angleError<=0)
				{
					// Get to next segment
					checkpoint++;
					if (checkpoint==track.segmentCount)
					{
						completedDistance+=track.cumulativeLengths[track.segmentCount-1];
						segmentDistance=0;
						checkpoint=0;
						lapFinished=true;
					}
					
					trackIndex++;
					if (trackIndex==track.segmentCount)
					{
						trackIndex=0;
					}
					flag=true;
				}
				else
				{
					// Compute and save distance from "r = 0" line
					rightOffset=((float)Math.sqrt (t0*t0+t1*t1))+curveRadius;
					leftOffset=track.width-rightOffset;
				}
			}
		}	
		// cumulativeArea holds the distance at the end of each segment; subtracting what remains
		// gives the distance travelled. On arcs that is the angle times the mean of both radii.
		if (curveRadius!=0)
		{
			// Arc
			segmentDistance=track.cumulativeLengths[checkpoint]-Math.abs (((track.offsetSegments[checkpoint].radius+track.segments[checkpoint].radius)*angleError)/2.0f);
		}
		else
		{
			// Straight
			segmentDistance=track.cumulativeLengths[checkpoint]-angleError;
		}
	}
	
	public final void spinWheels ()
	{
		float angle=-velocity.y*GameScreen2.frameDelta*0.001f;
		
		// Apply transform to wheels
		((Group) node).getChild (1).postRotate (angle,1,0,0);
		((Group) node).getChild (2).postRotate (angle,1,0,0);
		((Group) node).getChild (3).postRotate (angle,1,0,0);
		((Group) node).getChild (4).postRotate (angle,1,0,0);
	}
	
	public final void render2 ()
	{
		if (turnState==0)
		{
			return;
		}
			
		marker+=GameScreen2.frameDelta;
		if (marker>600)
		{
			marker=0;
			if ((turnState==3)||(turnState==4))
			{
				// Stop the left or right turn sign display
				turnState=0;
				return;
			}
		}
		try
		{
			GameAssets.sceneRoot.animate (marker);
			if ((turnState==2)||(turnState==4))
			{
				t.set (m);
				t.postScale (-1.0f,1.0f,1.0f);
			}
			else
			{
				t.set (m);
			}
			GameScreen2.graphics3D.render (GameAssets.sceneRoot,t);
		}
		catch (Exception e)
		{
		}
	}
	
	public final void drawSpeedometer (float startAngle, int cursorPosX, int cursorPosY)
	{
		float ang;
		int indLineEndX;
		int indLineEndY;
		
		// Rotational draw
		ang=startAngle+peakSpeed;
		
		// Update highest speed
		if (velocity.x>peakSpeed-10)
		{
			peakSpeed=velocity.x;
		}
		else
		{
			// Above 450 degrees the needle is clamped, and the peak falls back by 10 each frame
			// while speed is more than 10 below it.
			peakSpeed-=10;
		}
			
		// Clamp to maximum
		if (ang>450.0f)
		{
			ang=450.0f;
		}
		// The needle is 16 pixels long, drawn from a fixed pivot at x 29.
		indLineEndX=((int)(29+(16.0f*(float) Math.cos ((ang/180.0f)*Math.PI))));
		indLineEndY=(int)(cursorPosY+(16.0f*(float) Math.sin ((ang/180.0f)*Math.PI)));
	
		// Draw the Speedo meter
		GameScreen2.graphics.drawImage (speedoImage,0,GameAssets.screenHeight-57,0);	
			
		// Display the direction line
		GameScreen2.graphics.setColor (255,0,0);
		GameScreen2.graphics.drawLine (29,cursorPosY,indLineEndX,indLineEndY);
	}
}
