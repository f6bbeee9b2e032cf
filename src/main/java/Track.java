/**
 * Builds one of eight built-in road layouts, chosen by index, as a chain of straight and circular
 * segments stored as (radius, extent) pairs, and for some tracks also a list of path points. The
 * constructor loads the chosen data and then calls initSegments, computeLimits and buildPath in
 * that order. initSegments turns the flat data into the main chain and a second chain offset by
 * the road width. computeLimits walks both chains from the start point to fill in each record's
 * position, heading and curve centre, and sums running lengths along the middle line. buildPath
 * turns the point list into line entries. A static atan2, built on a rational arc-tangent
 * approximation, sits alongside and does not touch the track state.
 */
class Track {
    /**
     * Number of segments in both chains, read from startParams[0]; every per-segment array is this
     * long.
     */
    int segmentCount;
    /**
     * Road width, fixed at 70 by initSegments. The offset chain runs this far from the main chain,
     * and its curve radii differ from the main chain's by this amount.
     */
    float width;
    /**
     * The smaller of the two chain lengths that walkChain returns.
     */
    private float minLength;
    /**
     * Main chain. A radius of 0 marks a straight whose extent is its length; a nonzero radius
     * marks a curve whose extent is an angle, in radians after initSegments. Positions and angles
     * are filled in by computeLimits.
     */
    FloatRecord[] segments;
    /**
     * Chain parallel to segments at distance width, with the same extents and with curve radii
     * reduced by width.
     */
    FloatRecord[] offsetSegments;
    /**
     * Running length along the line midway between the two chains, one entry per segment, so the
     * last entry covers the whole chain.
     */
    float[] cumulativeLengths;
    /**
     * Flat input array that each case replaces; initSegments reads only the first 2*segmentCount
     * values.
     */
    private float[] segmentData;
    private float[] startParams;
    /**
     * Start point of the main chain; the offset chain starts at (startX, startY + width).
     */
    private float startX;
    private float startY;
    /**
     * One entry per path point, built by buildPath. It stays null for indexes 2, 3 and 7 and for
     * any index outside 0 to 7.
     */
    Line2D[] lines;
    
 /**
  * Loads the data for trackIndex and derives all geometry from it; the three calls at the end rely
  * on the switch having already set segmentData and startParams.
  */
 Track(String trackName, int trackIndex) {
    // Zero defaults: if no case matches, startParams[0] stays 0, so the later steps build zero
    // segments.
    segmentData = new float[20];
    startParams = new float[3];
    // segmentData holds (radius, extent) pairs; startParams holds segment count, start x and start y
	switch( trackIndex )
	{
		// An unmatched index keeps the zeros, giving segmentCount 0, empty chains, an empty
		// cumulativeLengths and a null lines.
		default:
			break;
		case 0:
      segmentData = new float[]{
        0.0F, 992.0F, 515.0F, 175.0F, 0.0F, 410.0F, -315.0F, 75.0F,
        0.0F, 480.0F, 235.0F, 180.0F, 0.0F, 480.0F, 235.0F, 75.0F,
        -165.0F, 180.0F, 0.0F, 660.0F, -165.0F, 180.0F, 235.0F, 200.0F,
        0.0F, 830.0F, 515.0F, 145.0F, 0.0F, 992.0F, 515.0F, 20.0F,
        0.0F, 345.0F
      };
      // A count of 17 needs 34 values, which is the length of the array above. Every case keeps
      // count*2 equal to its array length, because initSegments reads segmentData[i*2+1] for each
      // segment up to the count.
      startParams[0] = 17.0F;
      startParams[1] = 198.44843F;
      startParams[2] = -998.28296F;
      break;
		case 1:
      segmentData = new float[]{
        0.0F, 504.0F, 385.0F, 75.0F, 0.0F, 830.0F, 135.0F, 175.0F,
        -315.0F, 75.0F, -315.0F, 75.0F, 135.0F, 175.0F, -165.0F, 75.0F,
        385.0F, 75.0F, 135.0F, 175.0F, -165.0F, 75.0F, -165.0F, 200.0F,
        235.0F, 185.0F
      };
      startParams[0] = 13.0F;
      startParams[1] = -347.09418F;
      startParams[2] = -665.61865F;
      break;
		case 2:
      segmentData = new float[]{
        0.0F, 1000.0F, 235.0F, 75.0F, -165.0F, 200.0F, 135.0F, 175.0F,
        -65.0F, 175.0F, 135.0F, 175.0F, 0.0F, 800.0F, 135.0F, 175.0F,
        -365.0F, 135.0F, -365.0F, 135.0F, 0.0F, 1000.0F, -445.0F, 175.0F,
        135.0F, 175.0F, -445.0F, 175.0F, 0.0F, 300.0F
      };
      startParams[0] = 15.0F;
      startParams[1] = -1637.5358F;
      startParams[2] = 165.3124F;
      break;
		case 3:
      segmentData = new float[]{
        0.0F, 1000.0F, 235.0F, 180.0F, 0.0F, 720.0F, -165.0F, 180.0F,
        0.0F, 720.0F, 235.0F, 180.0F, 0.0F, 480.0F, -445.0F, 175.0F,
        0.0F, 660.0F, -445.0F, 145.0F, 135.0F, 175.0F, 0.0F, 480.0F,
        0.0F, 300.0F
      };
      startParams[0] = 13.0F;
      startParams[1] = -837.252F;
      startParams[2] = -1147.801F;
      break;
		case 4:
      segmentData = new float[]{
        0.0F, 660.0F, -165.0F, 180.0F, 0.0F, 1000.0F, -315.0F, 75.0F,
        235.0F, 200.0F, 0.0F, 720.0F, 285.0F, 55.0F, 285.0F, 55.0F,
        -315.0F, 75.0F, 515.0F, 20.0F, 0.0F, 1000.0F, 620.0F, 100.0F,
        620.0F, 100.0F, -445.0F, 20.0F, 0.0F, 992.0F, 189.0F, 180.0F
      };
      startParams[0] = 16.0F;
      startParams[1] = -436.208F;
      startParams[2] = 280.845F;
      break;
		case 5:
      segmentData = new float[]{
        0.0F, 660.0F, -165.0F, 180.0F, 385.0F, 75.0F, -315.0F, 75.0F,
        0.0F, 1000.0F, -550.0F, 100.0F, 235.0F, 75.0F, -365.0F, 135.0F,
        -365.0F, 135.0F, 515.0F, 145.0F, 515.0F, 20.0F, 0.0F, 345.0F,
        -160.0F, 50.0F
      };
      startParams[0] = 13.0F;
      startParams[1] = 546.61865F;
      startParams[2] = 51.73426F;
      break;
		case 6:
      segmentData = new float[]{
        0.0F, 410.0F, -165.0F, 75.0F, 0.0F, 1000.0F, 135.0F, 86.0F,
        -165.0F, 180.0F, 135.0F, 86.0F, 0.0F, 1000.0F, -65.0F, 86.0F,
        0.0F, 660.0F, -165.0F, 180.0F, 135.0F, 175.0F, -65.0F, 86.0F,
        0.0F, 720.0F, 0.0F, 660.0F, 385.0F, 75.0F, -65.0F, 175.0F,
        135.0F, 175.0F, -65.0F, 175.0F, 0.0F, 410.0F
      };
      startParams[0] = 19.0F;
      startParams[1] = -361.91602F;
      startParams[2] = 1425.3652F;
      break;
		case 7:
      segmentData = new float[]{
        0.0F, 1000.0F, 135.0F, 175.0F, -65.0F, 175.0F, 135.0F, 175.0F,
        -65.0F, 175.0F, 235.0F, 75.0F, 0.0F, 1000.0F, 515.0F, 175.0F,
        -445.0F, 175.0F, 135.0F, 175.0F, -65.0F, 175.0F, 0.0F, 1000.0F,
        0.0F, 300.0F
      };
      startParams[0] = 13.0F;
      startParams[1] = -388.886F;
      startParams[2] = -1809.523F;
	}

  // initSegments must run first, because computeLimits reads the chains and the width it creates;
  // buildPath uses only the index.
  initSegments();
  computeLimits();
  buildPath(trackIndex);
  
}
 
 
 /**
  * Fills lines from a fixed point list for tracks 0, 1, 4, 5 and 6.
  */
 private void buildPath(int trackID) {
	    Vector3[] points = null;
	    switch(trackID) {
	        case 0:
	            Vector3[] mountWash = {
	                new Vector3(200.80121F, 0.0F, -962.1133F),
	                new Vector3(1190.4541F, 0.028702F, -961.91406F),
	                new Vector3(1423.5054F, 0.057404F, -901.2654F),
	                new Vector3(1597.4578F, 0.057404F, -734.7423F),
	                new Vector3(1668.1985F, 0.057404F, -504.55756F),
	                new Vector3(1617.7888F, 0.057405F, -269.08316F),
	                new Vector3(1459.012F, 0.057404F, -88.03288F),
	                new Vector3(1232.1304F, 0.028702F, -7.335795F),
	                new Vector3(823.6891F, 0.0F, 28.381165F),
	                new Vector3(616.9404F, 0.0F, 119.35269F),
	                new Vector3(508.29584F, 0.0F, 317.38586F),
	                new Vector3(424.9448F, 0.0F, 790.0935F),
	                new Vector3(345.7357F, 0.0F, 909.8576F),
	                new Vector3(194.82169F, 0.0F, 951.2274F),
	                new Vector3(75.137566F, 0.0F, 880.85596F),
	                new Vector3(33.68776F, 0.0F, 721.1044F),
	                new Vector3(117.038895F, 0.0F, 248.39667F),
	                new Vector3(178.46385F, 0.0F, 136.43379F),
	                new Vector3(295.3542F, 0.0F, 85.00078F),
	                new Vector3(422.42465F, 0.0F, 24.515013F),
	                new Vector3(478.84833F, 0.0F, -104.410515F),
	                new Vector3(437.0622F, 0.0F, -238.79556F),
	                new Vector3(345.16882F, 0.0F, -305.33746F),
	                new Vector3(260.25598F, 0.25F, -316.17398F),
	                new Vector3(-397.1889F, 0.0F, -258.15305F),
	                new Vector3(-524.25934F, 0.0F, -197.66728F),
	                new Vector3(-580.683F, 0.0F, -68.74176F),
	                new Vector3(-554.81036F, 0.0F, 41.724594F),
	                new Vector3(-473.32227F, 0.0F, 120.66695F),
	                new Vector3(-362.0907F, 0.0F, 143.02174F),
	                new Vector3(-230.83919F, 0.0F, 178.19171F),
	                new Vector3(-152.90158F, 0.0F, 289.49927F),
	                new Vector3(-164.74438F, 0.0F, 424.86304F),
	                new Vector3(-260.8263F, 0.0F, 520.94586F),
	                new Vector3(-396.19098F, -0.0F, 532.7899F),
	                new Vector3(-1197.9094F, 0.0F, 317.9701F),
	                new Vector3(-1353.4333F, 1.0E-6F, 244.26442F),
	                new Vector3(-1472.8334F, 1.0E-6F, 120.31323F),
	                new Vector3(-1540.6724F, 1.0E-6F, -37.857956F),
	                new Vector3(-1548.1796F, 1.0E-6F, -209.79947F),
	                new Vector3(-1494.3843F, 1.0E-6F, -373.2813F),
	                new Vector3(-1386.2416F, -2.0E-6F, -507.16733F),
	                new Vector3(-1237.7334F, 1.0E-6F, -594.1472F),
	                new Vector3(-771.64575F, 0.0F, -763.7891F),
	                new Vector3(-305.55835F, 0.0F, -933.4311F),
	                new Vector3(-224.96774F, 0.0F, -955.02515F),
	                new Vector3(-141.85165F, 0.0F, -962.2971F),
	                new Vector3(200.80121F, 0.0F, -962.1128F)
	            };
	            points = mountWash;
	            break;
	            
	        case 1:
	            Vector3[] summers = {
	                new Vector3(-253.07903F, 0.0F, -630.4086F),
	                new Vector3(156.90582F, 0.0F, -630.4086F),
	                new Vector3(247.43811F, 0.0F, -618.4898F),
	                new Vector3(331.80078F, 0.0F, -583.54565F),
	                new Vector3(404.24466F, 0.0F, -527.9575F),
	                new Vector3(459.83282F, 0.0F, -455.51367F),
	                new Vector3(494.77695F, 0.0F, -371.15097F),
	                new Vector3(709.59607F, 0.0F, 430.56482F),
	                new Vector3(709.9595F, 0.0F, 480.8078F),
	                new Vector3(685.7889F, 0.0F, 524.86487F),
	                new Vector3(643.2118F, 0.0F, 551.55615F),
	                new Vector3(593.025F, 0.0F, 554.1132F),
	                new Vector3(547.95557F, 0.0F, 531.8874F),
	                new Vector3(477.2153F, 0.0F, 409.4119F),
	                new Vector3(415.4507F, 0.0F, 342.0077F),
	                new Vector3(338.34518F, 0.0F, 292.88605F),
	                new Vector3(251.15338F, 0.0F, 265.3946F),
	                new Vector3(159.8172F, 0.0F, 261.40674F),
	                new Vector3(70.56113F, 0.0F, 281.19434F),
	                new Vector3(-10.532196F, 0.0F, 323.40887F),
	                new Vector3(-77.93643F, 0.0F, 385.17346F),
	                new Vector3(-127.05806F, 0.0F, 462.27896F),
	                new Vector3(-175.45328F, 0.0F, 595.1573F),
	                new Vector3(-215.97858F, 0.0F, 624.8717F),
	                new Vector3(-265.84683F, 0.0F, 631.0683F),
	                new Vector3(-312.41205F, 0.0F, 612.17596F),
	                new Vector3(-343.86584F, 0.0F, 572.98535F),
	                new Vector3(-354.50983F, 0.0F, 471.2093F),
	                new Vector3(-370.22635F, 0.0F, 421.36298F),
	                new Vector3(-398.30847F, 0.0F, 377.28287F),
	                new Vector3(-436.84247F, 0.0F, 341.97293F),
	                new Vector3(-564.1985F, 0.0F, 275.67563F),
	                new Vector3(-631.52185F, 0.0F, 213.98514F),
	                new Vector3(-680.5846F, 0.0F, 136.9721F),
	                new Vector3(-708.0431F, 0.0F, 49.88488F),
	                new Vector3(-712.02637F, 0.0F, -41.338966F),
	                new Vector3(-695.1838F, 0.0F, -88.6762F),
	                new Vector3(-657.40247F, 0.0F, -121.80952F),
	                new Vector3(-608.26404F, 0.0F, -132.3289F),
	                new Vector3(-560.22943F, 0.0F, -117.56685F),
	                new Vector3(-525.4796F, 0.0F, -81.266754F),
	                new Vector3(-506.00574F, 0.0F, 19.194311F),
	                new Vector3(-486.00464F, 0.0F, 67.481155F),
	                new Vector3(-454.18756F, 0.0F, 108.94603F),
	                new Vector3(-412.7227F, 0.0F, 140.7631F),
	                new Vector3(-364.43582F, 0.0F, 160.76419F),
	                new Vector3(-272.13162F, 0.0F, 163.45016F),
	                new Vector3(-188.4409F, 0.0F, 124.42313F),
	                new Vector3(-131.16743F, 0.0F, 51.987732F),
	                new Vector3(-112.49438F, 0.0F, -38.446846F),
	                new Vector3(-136.39397F, 0.0F, -127.64276F),
	                new Vector3(-197.7825F, 0.0F, -196.62524F),
	                new Vector3(-283.60065F, 0.0F, -230.71928F),
	                new Vector3(-412.9551F, 0.0F, -242.3452F),
	                new Vector3(-462.69492F, 0.0F, -267.8794F),
	                new Vector3(-503.41162F, 0.0F, -306.19638F),
	                new Vector3(-531.91644F, 0.0F, -354.2954F),
	                new Vector3(-545.97705F, 0.0F, -408.40955F),
	                new Vector3(-544.49225F, 0.0F, -464.30087F),
	                new Vector3(-527.57837F, 0.0F, -517.59216F),
	                new Vector3(-496.56F, 0.0F, -564.11F),
	                new Vector3(-453.86633F, 0.0F, -600.2111F),
	                new Vector3(-402.84094F, 0.0F, -623.0684F),
	                new Vector3(-347.28708F, 0.0F, -630.65015F)
	            };
	            points = summers;
	            break;
	            
	        case 4:
	            Vector3[] circle = {
	                new Vector3(-436.20776F, 0.0F, 317.4233F),
	                new Vector3(223.79222F, 0.0F, 316.92334F),
	                new Vector3(332.63873F, 0.0F, 284.9631F),
	                new Vector3(406.9273F, 0.0F, 199.22957F),
	                new Vector3(423.07172F, 0.0F, 86.94252F),
	                new Vector3(375.94635F, 0.0F, -16.2477F),
	                new Vector3(307.4272F, 0.0F, -67.540474F),
	                new Vector3(223.7922F, 0.0F, -85.734146F),
	                new Vector3(-776.20776F, 0.0F, -85.734146F),
	                new Vector3(-951.8722F, 0.0F, -38.665024F),
	                new Vector3(-1080.4674F, 0.0F, 89.93022F),
	                new Vector3(-1159.0544F, 0.0F, 255.32013F),
	                new Vector3(-1324.7822F, 0.0F, 321.15753F),
	                new Vector3(-1447.9475F, 0.0F, 263.7246F),
	                new Vector3(-1505.3811F, 0.0F, 140.55948F),
	                new Vector3(-1470.209F, 0.0F, 9.290953F),
	                new Vector3(-1057.2339F, 0.0F, -580.49854F),
	                new Vector3(-968.358F, 0.0F, -658.4407F),
	                new Vector3(-853.5344F, 0.0F, -686.53784F),
	                new Vector3(-738.71075F, 0.0F, -658.4407F),
	                new Vector3(-649.83484F, 0.0F, -580.4986F),
	                new Vector3(-510.52112F, 0.0F, -463.60046F),
	                new Vector3(-331.42285F, 0.0F, -432.02063F),
	                new Vector3(-188.55566F, 0.0F, -467.83618F),
	                new Vector3(-78.16647F, 0.0F, -480.73886F),
	                new Vector3(921.8335F, 0.0F, -480.7389F),
	                new Vector3(1089.2324F, 0.0F, -456.21854F),
	                new Vector3(1242.5662F, 0.0F, -384.71777F),
	                new Vector3(1368.9517F, 0.0F, -272.24426F),
	                new Vector3(1457.7699F, 0.0F, -128.24796F),
	                new Vector3(1501.5582F, 0.0F, 35.17231F),
	                new Vector3(1496.6375F, 0.0F, 204.28586F),
	                new Vector3(1443.4211F, 0.0F, 364.88358F),
	                new Vector3(1346.3806F, 0.0F, 503.47186F),
	                new Vector3(1213.6692F, 0.0F, 608.4065F),
	                new Vector3(1056.4373F, 0.0F, 670.8707F),
	                new Vector3(887.896F, 0.0F, 685.6161F),
	                new Vector3(557.58203F, 0.0F, 622.3763F),
	                new Vector3(-434.41797F, 0.0F, 622.3763F),
	                new Vector3(-519.22076F, 0.0F, 596.62146F),
	                new Vector3(-575.4629F, 0.0F, 528.1278F),
	                new Vector3(-584.12256F, 0.0F, 439.92688F),
	                new Vector3(-542.37036F, 0.0F, 361.7525F)
	            };
	            points = circle;
	            break;
	            
	        case 5:
	            Vector3[] cliffskip = {
	                new Vector3(537.61865F, 0.0F, 87.82419F),
	                new Vector3(1197.6187F, 0.0F, 87.32419F),
	                new Vector3(1281.0505F, 0.0F, 69.1747F),
	                new Vector3(1349.4033F, 0.0F, 18.00645F),
	                new Vector3(1390.3232F, 0.0F, -56.932594F),
	                new Vector3(1396.4143F, 0.0F, -142.09824F),
	                new Vector3(1366.5759F, 0.0F, -222.09799F),
	                new Vector3(1306.2009F, 0.0F, -282.47302F),
	                new Vector3(1226.2012F, 0.0F, -312.3114F),
	                new Vector3(1107.2494F, 0.0F, -326.253F),
	                new Vector3(1023.0387F, 0.0F, -361.13422F),
	                new Vector3(920.6114F, 0.0F, -450.9605F),
	                new Vector3(860.35596F, 0.0F, -573.1464F),
	                new Vector3(799.8106F, 0.0F, -695.92017F),
	                new Vector3(696.89056F, 0.0F, -786.17865F),
	                new Vector3(521.4706F, 0.0F, -833.1824F),
	                new Vector3(-478.52942F, 0.0F, -833.1824F),
	                new Vector3(-605.32837F, 0.0F, -819.29553F),
	                new Vector3(-726.1161F, 0.0F, -778.2936F),
	                new Vector3(-835.16614F, 0.0F, -712.1205F),
	                new Vector3(-927.30884F, 0.0F, -623.9131F),
	                new Vector3(-998.1758F, 0.0F, -517.8531F),
	                new Vector3(-1044.4072F, -1.0E-6F, -398.9689F),
	                new Vector3(-1063.8118F, 0.0F, -272.89633F),
	                new Vector3(-1055.469F, 0.0F, -145.61232F),
	                new Vector3(-1064.4541F, 0.0F, -42.9118F),
	                new Vector3(-1123.5857F, 0.0F, 41.536907F),
	                new Vector3(-1255.6875F, 0.0F, 125.69502F),
	                new Vector3(-1353.582F, 0.0F, 247.66898F),
	                new Vector3(-1397.3472F, 0.0F, 397.82083F),
	                new Vector3(-1380.3203F, 0.0F, 553.29126F),
	                new Vector3(-1305.0938F, 0.0F, 690.4114F),
	                new Vector3(-1183.1196F, 0.0F, 788.3058F),
	                new Vector3(-1032.9678F, 0.0F, 832.07104F),
	                new Vector3(-877.4975F, 0.0F, 815.0442F),
	                new Vector3(-740.37744F, 0.0F, 739.8175F),
	                new Vector3(-642.4829F, 0.0F, 617.84357F),
	                new Vector3(-598.7178F, 0.0F, 467.6917F),
	                new Vector3(-615.7445F, 0.0F, 312.2213F),
	                new Vector3(-664.07874F, 1.0E-6F, 181.98047F),
	                new Vector3(-679.5834F, 1.0E-6F, 53.385506F),
	                new Vector3(-660.0789F, 1.0E-6F, -74.663864F),
	                new Vector3(-582.43555F, 1.0E-6F, -228.46684F),
	                new Vector3(-455.41003F, 0.0F, -344.86432F),
	                new Vector3(-295.42523F, 0.0F, -408.8074F),
	                new Vector3(-123.165375F, 0.0F, -412.0291F),
	                new Vector3(39.09852F, 0.0F, -354.11267F),
	                new Vector3(166.57645F, 0.0F, -247.14607F),
	                new Vector3(388.33817F, 0.0F, 17.13925F),
	                new Vector3(455.59473F, 0.0F, 68.74704F),
	                new Vector3(538.3602F, 0.0F, 87.095695F)
	            };
	            points = cliffskip;
	            break;
	            
	        case 6:
	            Vector3[] funrun = {
	                new Vector3(-361.9162F, 0.0F, 1459.7045F),
	                new Vector3(48.0838F, 0.0F, 1459.7045F),
	                new Vector3(99.676575F, 0.0F, 1452.9121F),
	                new Vector3(147.7534F, 0.0F, 1432.998F),
	                new Vector3(189.03792F, 0.0F, 1401.3193F),
	                new Vector3(240.6307F, 0.0F, 1311.958F),
	                new Vector3(499.4497F, 0.0F, 346.03226F),
	                new Vector3(523.86566F, 0.0F, 302.58276F),
	                new Vector3(566.13214F, 0.0F, 276.17172F),
	                new Vector3(672.5568F, 0.0F, 276.06345F),
	                new Vector3(776.8978F, 0.0F, 234.48358F),
	                new Vector3(842.1953F, 0.0F, 143.09332F),
	                new Vector3(853.0214F, 0.0F, 87.39789F),
	                new Vector3(847.7178F, 0.0F, 30.908451F),
	                new Vector3(826.71405F, 0.0F, -21.798555F),
	                new Vector3(745.5468F, 0.0F, -99.4376F),
	                new Vector3(646.9121F, 0.0F, -139.4054F),
	                new Vector3(617.61707F, 0.0F, -179.72656F),
	                new Vector3(611.2555F, 0.0F, -229.1586F),
	                new Vector3(733.12476F, 0.0F, -1221.7047F),
	                new Vector3(726.8467F, 0.0F, -1270.4878F),
	                new Vector3(697.9363F, 0.0F, -1310.2795F),
	                new Vector3(653.48083F, 0.0F, -1331.3252F),
	                new Vector3(5.511514F, 0.0F, -1456.7683F),
	                new Vector3(-51.157715F, 0.0F, -1459.558F),
	                new Vector3(-106.31738F, 0.0F, -1446.269F),
	                new Vector3(-155.49875F, 0.0F, -1417.978F),
	                new Vector3(-194.71747F, 0.0F, -1376.9772F),
	                new Vector3(-220.79625F, 0.0F, -1326.5879F),
	                new Vector3(-231.62234F, 0.0F, -1270.8923F),
	                new Vector3(-226.3187F, 0.0F, -1214.4031F),
	                new Vector3(-205.31494F, 0.0F, -1161.6959F),
	                new Vector3(-124.14773F, 0.0F, -1084.0569F),
	                new Vector3(-24.838774F, 0.0F, -1043.5254F),
	                new Vector3(4.416896F, 0.0F, -1002.1295F),
	                new Vector3(9.788772F, 0.0F, -951.72473F),
	                new Vector3(-10.085323F, 0.0F, -905.0929F),
	                new Vector3(-50.16564F, 0.0F, -874.0594F),
	                new Vector3(-148.95428F, 0.0F, -859.3655F),
	                new Vector3(-188.23549F, 0.0F, -829.76495F),
	                new Vector3(-208.50204F, 0.0F, -784.94904F),
	                new Vector3(-447.6441F, 0.0F, 574.1725F),
	                new Vector3(-475.17096F, 0.0F, 661.47656F),
	                new Vector3(-524.3558F, 0.0F, 738.6813F),
	                new Vector3(-591.8468F, 0.0F, 800.5254F),
	                new Vector3(-673.04443F, 0.0F, 842.7942F),
	                new Vector3(-809.5567F, 0.0F, 879.37445F),
	                new Vector3(-842.54034F, 0.0F, 916.9851F),
	                new Vector3(-853.0122F, 0.0F, 965.9016F),
	                new Vector3(-838.3169F, 0.0F, 1013.7192F),
	                new Vector3(-802.1807F, 0.0F, 1048.312F),
	                new Vector3(-704.72034F, 0.0F, 1073.671F),
	                new Vector3(-653.2126F, 0.0F, 1157.1777F),
	                new Vector3(-663.8237F, 0.0F, 1206.745F),
	                new Vector3(-697.2462F, 0.0F, 1244.856F),
	                new Vector3(-792.1456F, 0.0F, 1278.6133F),
	                new Vector3(-825.1293F, 0.0F, 1316.224F),
	                new Vector3(-835.60114F, 0.0F, 1365.1404F),
	                new Vector3(-820.90576F, 0.0F, 1412.9581F),
	                new Vector3(-784.76965F, 0.0F, 1447.5509F),
	                new Vector3(-736.3647F, 0.0F, 1459.9255F),
	                new Vector3(-391.36774F, 0.0F, 1459.7045F)
	            };
	            points = funrun;
	            break;
	    }
	    
	    // Any other index returns here and leaves lines null.
	    if (points == null) return;
	    
	    // Sized to the point list, so there is exactly one entry per point.
	    lines = new Line2D[points.length];
	    // This seeds the backward walk with the first point, so the last entry's delta runs from
	    // point 0, and each earlier entry's delta runs from the point after it. The length
	    // computed inside the loop is never stored. The points are (x, height, z): only x and z are
	    // read here, as the road plane's two axes; the height is ignored.
	    float prevX = points[0].x;
	    float prevY = points[0].z;
	    
	    // walk backwards, each line stores its point and the offset from the previously visited point
	    for (int i = lines.length - 1; i >= 0; i--) {
	        // Worked case: for the last index of track 0, the delta is (200.80121 - 200.80121,
	        // -962.1128 - (-962.1133)), about (0, 0.0005), because that list ends where it begins.
	        // In the other lists the last delta spans the whole gap from the first point back to
	        // the last.
	        float deltaX = points[i].x - prevX;
	        float deltaY = points[i].z - prevY;
	        float length = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	        // The delta runs from the later point back to point i, against list order. For
	        // example, with points (0,0) then (3,4), entry 0 gets the delta (-3,-4).
	        lines[i] = new Line2D(points[i].x, points[i].z, deltaX, deltaY);
	        // The current point becomes the origin for the entry before it.
	        prevX = points[i].x;
	        prevY = points[i].z;
	    }
	}
 

 /**
  * Copies segmentData into the main chain, converts curve extents to radians when needed, and
  * derives the offset chain. Positions and angles stay unset until computeLimits runs.
  */
 private void initSegments() {
   // -1 means no curve has been seen yet, 0 means radians and 1 means degrees.
   int modeFlag = -1;
   segmentCount = (int)startParams[0];
   // The same width is used for every track.
   width = 70.0F;
   startX = startParams[1];
   startY = startParams[2];
   segments = new FloatRecord[segmentCount];
   offsetSegments = new FloatRecord[segmentCount];

   for(int i = 0; i < segmentCount; ++i) {
     segments[i] = new FloatRecord();
     offsetSegments[i] = new FloatRecord();
     segments[i].radius = segmentData[i * 2];
     segments[i].extent = segmentData[i * 2 + 1];
     // the first curve decides whether curve extents are given in radians or in degrees
     if (modeFlag == -1 && segments[i].radius != 0.0D) {
       // An extent below 5 is taken as radians. For example, track 0's first curve has radius 515
       // and extent 175, so degrees mode is chosen.
       if (segments[i].extent < 5.0D) {
         modeFlag = 0;
       } else {
         modeFlag = 1;
       }
     }

     // Once degrees mode is set, that curve and every later curve are multiplied by pi/180, so 175
     // becomes about 3.0543. Straights keep their extent as a length. If no segment is a curve,
     // nothing is converted.
     if (modeFlag == 1 && segments[i].radius != 0.0D) {
       segments[i].extent = (float)((double)segments[i].extent * 0.017453292519943295D);
     }
   }

   for(int i = 0; i < segmentCount; ++i) {
     // Straights stay straights in the offset chain, with the same length.
     if (segments[i].radius == 0.0D) {
       offsetSegments[i].radius = segments[i].radius;
     } else {
       // Both chains share each curve's centre (see computeLimits), so subtracting width keeps the
       // offset edge at distance width. A radius of 515 becomes 445, a tighter turn; a negative
       // radius such as -165 becomes -235, a wider turn on the outside.
       offsetSegments[i].radius = segments[i].radius - width;
     }

     // The extents are kept equal so that both chains turn through the same angles and their
     // headings stay matched segment by segment.
     offsetSegments[i].extent = segments[i].extent;
   }

 }

 /**
  * Lays the chain end to end from (originX, originY) with heading 0 and writes into each record
  * its start point, its heading before and after, and, for curves, its centre. It returns the
  * summed length along this chain. Each segment begins where the previous one ended, with the same
  * heading, so every join is tangent. chain must hold at least segmentCount records.
  */
 private float walkChain(float originX, float originY, float initialAngle, FloatRecord[] chain) {
   float total = 0.0F;
   float x = originX;
   float y = originY;
   float angle = 0.0F;

   for(int i = 0; i < segmentCount; ++i) {
     float nextX;
     float nextY;
     float centerX;
     float endAngle;
     // Straight: the length is the extent, the move follows the current heading, and the heading
     // does not change.
     if (chain[i].radius == 0.0D) {
       total += chain[i].extent;
       nextX = x + chain[i].extent * (float)Math.cos((double)angle);
       nextY = y + chain[i].extent * (float)Math.sin((double)angle);
       chain[i].startX = x;
       chain[i].startY = y;
       chain[i].endAngle = chain[i].startAngle = angle;
       endAngle = angle;
     } else if (chain[i].radius > 0.0D) {
       total += chain[i].radius * chain[i].extent;
       centerX = x - chain[i].radius * (float)Math.sin((double)angle);
       nextY = y + chain[i].radius * (float)Math.cos((double)angle);
       chain[i].centerX = centerX;
       chain[i].centerY = nextY;
       chain[i].startAngle = angle;
       endAngle = angle + chain[i].extent;
       // The heading is pulled back by one full turn once it passes 2*pi; for example, 6.0 + 0.5
       // becomes about 0.2168.
       if (endAngle > 6.283185307179586D) {
         endAngle = (float)((double)endAngle - 6.283185307179586D);
       }

       chain[i].endAngle = endAngle;
       // The end point is measured from the centre in the same way as the centre was measured from
       // the start, so an end heading equal to the start heading would return (x, y).
       nextX = centerX + chain[i].radius * (float)Math.sin((double)endAngle);
       nextY -= chain[i].radius * (float)Math.cos((double)endAngle);
       chain[i].startX = x;
       chain[i].startY = y;
     } else {
       // The radius is negative here, so subtracting radius*extent adds |radius|*extent; for
       // example, -165 with pi adds about 518.4.
       total -= chain[i].radius * chain[i].extent;
       // The same formulas with a negative radius put the centre on the other side, and the
       // heading decreases. From (0,0) with heading 0, radius -100 and extent pi/2, the centre is
       // (0,-100), the end heading is -pi/2 and the end point is (100,-100).
       centerX = x - chain[i].radius * (float)Math.sin((double)angle);
       nextY = y + chain[i].radius * (float)Math.cos((double)angle);
       chain[i].centerX = centerX;
       chain[i].centerY = nextY;
       chain[i].startAngle = angle;
       endAngle = angle - chain[i].extent;
       // This mirrors the upper wrap: the heading is pushed up by one full turn once it goes below
       // -2*pi.
       if (endAngle < -6.283185307179586D) {
         endAngle = (float)((double)endAngle + 6.283185307179586D);
       }

       chain[i].endAngle = endAngle;
       nextX = centerX + chain[i].radius * (float)Math.sin((double)endAngle);
       nextY -= chain[i].radius * (float)Math.cos((double)endAngle);
       chain[i].startX = x;
       chain[i].startY = y;
     }

     // The end point and heading carry over as the next segment's start, which is what keeps the
     // chain continuous.
     x = nextX;
     y = nextY;
     angle = endAngle;
   }

   // The total follows this chain's own radii, so it is measured along that edge and not along the
   // middle line.
   return total;
 }

 /**
  * Runs walkChain on both chains, which fills their geometry, keeps the shorter total in
  * minLength, and then builds cumulativeLengths.
  */
 private void computeLimits() {
   this.minLength = this.walkChain(this.startX, this.startY, 0.0F, this.segments);
   float offsetLength;
   // The offset chain starts width along +y, which at heading 0 is the normal side; that places
   // its curve centres exactly on the main chain's centres, since each offset radius is the main
   // radius minus width.
   if ((offsetLength = this.walkChain(this.startX, this.startY + this.width, 0.0F, this.offsetSegments)) < this.minLength) {
     this.minLength = offsetLength;
   }

   // One entry per segment, filled in order because each entry builds on the one before it.
   this.cumulativeLengths = new float[this.segmentCount];

   for(int i = 0; i < this.segmentCount; ++i) {
     if (i != 0) {
       this.cumulativeLengths[i] = this.cumulativeLengths[i - 1];
     } else {
       // The running total starts from zero, and the lines below add segment 0. Each entry i is
       // the length up to and including segment i.
       this.cumulativeLengths[i] = 0.0F;
     }

     if (this.offsetSegments[i].radius != 0.0F) {
       // The arc uses the mean of the two radii, giving the middle line's length. With radii 515
       // and 445 and extent 3.0543, that is 3.0543 * 480, about 1466.1. With radii -165 and -235
       // over pi, abs keeps the result positive: 200 * pi, about 628.3.
       this.cumulativeLengths[i] += Math.abs(this.offsetSegments[i].extent * (this.offsetSegments[i].radius + this.segments[i].radius) / 2.0F);
     } else {
       // A straight has the same length in both chains, so its extent is added as it stands; track
       // 0's first straight adds 992.
       this.cumulativeLengths[i] += this.offsetSegments[i].extent;
     }
   }

 }

 /**
  * Leaves every field at its default: no segments, null arrays and a width of 0, with nothing
  * derived.
  */
 Track() {
 }

// rational approximation of atan(x) for small x
private static float atanSeries(float x) {
  // Both polynomials are evaluated by Horner's scheme in xSq; x*x is computed in float before it
  // is widened. The constant terms of the numerator and denominator are equal, so the ratio tends
  // to 1 and the result tends to x as x nears 0.
  double xSq = x * x;
  double numerator = ((((xSq * 16.153640747070312D + 268.42547607421875D) * xSq
          + 1153.029296875D) * xSq + 1780.4063720703125D) * xSq
          + 896.7859497070312D);
  double denominator = (((((xSq + 58.95697021484375D) * xSq + 536.265380859375D) * xSq
          + 1666.7838134765625D) * xSq + 2079.3349609375D) * xSq
          + 896.7859497070312D);
  // Multiplying by x makes the result odd: atanSeries(-x) equals -atanSeries(x).
  return (float) ((numerator / denominator) * x);
}

/**
 * Range reduction for x of at least 0, which is all that atan2 passes. Each branch hands
 * atanSeries an argument whose magnitude is at most about 0.4142.
 */
private static float atanReduce(float x) {
  // Below tan(pi/8), about 0.41421357, the series is used directly.
  if (x < 0.41421357F) {
    return atanSeries(x);
  } else if (x > 2.4142137F) {
    // Uses atan(x) = pi/2 - atan(1/x) for x > 0; for example, x = 10 becomes pi/2 - atan(0.1).
    return 1.5707964F - atanSeries(1.0F / x);
  } else {
    // Uses atan(x) = pi/4 + atan((x-1)/(x+1)): x = 1 gives exactly pi/4, and x = 2 gives pi/4 +
    // atan(1/3).
    return 0.7853982F + atanSeries((x - 1.0F) / (x + 1.0F));
  }
}

/**
 * Returns the angle of the vector (x, y), roughly between -pi and pi.
 */
public static float atan2(float y, float x) {
  // True when x is zero or too small to change y in float, for example y = 1e8 with x = 1; the
  // vector is then treated as pointing straight along plus or minus y. When both are zero, the
  // result is pi/2.
  if (y + x == y) {
    if (y >= 0.0F) {
      return 1.5707964F;
    } else {
      return -1.5707964F;
    }
  } else {
    float ratio = y / x;
    // atanReduce takes only non-negative input, so a negative ratio is flipped and the sign
    // restored afterwards.
    float angle = ratio > 0.0F ? atanReduce(ratio) : -atanReduce(-ratio);
    // For x < 0 the result is moved into the opposite half-plane. For y = 1, x = -1: -pi/4 + pi
    // gives 3*pi/4. For y = -1, x = -1: pi/4 - pi gives -3*pi/4.
    if (x < 0.0F) {
      if (angle <= 0.0F) {
        return (float)((double)angle + 3.141592653589793D);
      } else {
        return (float)((double)angle - 3.141592653589793D);
      }
    } else {
      return angle;
    }
  }
}

 
}
