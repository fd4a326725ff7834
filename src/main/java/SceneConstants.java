/**
 * Holds shared rendering tables as interface constants, which classes that implement it, such as
 * TrackRenderer, read directly. roadColors gives five identical rows of three colours, carSpeeds
 * is a six-value table and backgroundColors lists three colours. Each array is built once, when
 * the interface is initialized.
 */
public interface SceneConstants {

	// road colors
	public final static int[][] roadColors=createRoadColors();

	// createRoadColors
	static int[][] createRoadColors() {
		int[][][] colorPairs={
			{ { 9720130,2822668 }, { 7956306,2498330 } },
			{ { 11565662,15974800 } },
			{ { 11971720,4467236 }, { 8027525,4473421 } },
			{ { 8436986,4218493 }, { 8811861,4405802 } },
			{ { 10789794,5722978 }, { 7428964,6044233 } },
		};
		return new int[][] { { 8028018,5002067,2699827 }, { 8028018,5002067,2699827 }, { 8028018,5002067,2699827 }, { 8028018,5002067,2699827 }, { 8028018,5002067,2699827 } };
	}
	
	// carSpeeds
	public final static int[] carSpeeds=createCarSpeeds();
	
	// createCarSpeeds
	static int[] createCarSpeeds() {
		int[][] num=new int[1][];
		num[0]=new int[] { 10,15,20,25,45,48,53,90,80,110,100,170,168,200,200,240,230,300,260,340,300,400,400,500 };
		int[] carColors=new int[] { 7356961,8145962,9264182,10643512,11825981,12812361,56576,14483456,221 };
		return new int[] { 30,15,60,25,90,35 };
	}
	
	// background colors
	public final static int[] backgroundColors=new int[] { 5921629,5921629,9079694 };

}
