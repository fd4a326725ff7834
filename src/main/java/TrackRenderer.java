/*
 * Loads per-track graphics and track-point data for a race and hands them to RaceScreen.instance.
 * loadRoadImages turns four road images into byte colour indices plus a compact palette and
 * records their sizes and log2 values. readTrackData decodes effect entries and their placements
 * at each track point. getCarSprite, createCar and loadEffects build sprites through
 * RaceScreen.createEffect. loadRoadImages must run before getCarSprite, since it allocates
 * carCache.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class TrackRenderer implements SceneConstants{
	
	/**
	 * Scratch results of buildPalette, which loadRoadImages takes over and then clears.
	 */
	private static byte[] paletteIndices;
	private static int[] palette;
	private static int paletteSize;
	private static int imageWidth;
	private byte[] entryFlags;
	private byte[][] entryData;
	public Effect[] namedEntries;
	private byte[][] lookupCodes;
	/**
	 * For each track point and slot 0 or 1, packed triples of entry index and two parameter bytes.
	 */
	public byte[][][] pendingBytes;
	private Effect[] carCache;
	protected Effect leftSprite;
	protected Effect rightSprite;
	protected Effect slidingSmoke;
	protected Effect lightSprite;
	protected static int trackIndex;
	
	private static void buildPalette(byte[] data) {
		Bitmap bitmap;
		// Replaces each pixel with the index of its colour in first-seen order, so the palette
		// holds each distinct colour once, at most 256 of them to match byte indices.
		paletteSize=(bitmap=new Bitmap(data,null)).paletteSize;
		imageWidth=bitmap.width;
		int[] colors=(int[])bitmap.getPixels();
		int[] uniqueColors=new int[256];
		paletteIndices=new byte[colors.length];
		int count=0;
		for(int i=0;i<colors.length;i++) {
			int color=colors[i];
			int index=0;
			int j;
			// Searches the colours seen so far; j reaching count means a new colour, which is
			// appended. Pixels red, blue, red give indices 0, 1, 0.
			for(j=0;j<count;j++) if(color==uniqueColors[j]) { index=j; break; }
			if(j>=count) { uniqueColors[count]=color; index=count; count++; }
			paletteIndices[i]=(byte)index;
		}
		palette=new int[count];
		System.arraycopy(uniqueColors,0,palette,0,count);
	}
	
	public static int fadeColor(int color,int scale,int extra) {
		// Scales each RGB channel by scale/640. A scale of 0 or less gives black and 640 or more
		// keeps the colour; a channel of 200 at scale 320 becomes 100.
		if(scale<=0) return 0; if(scale>=640) return color;
		return (color>>16&255)*scale/640<<16|(color>>8&255)*scale/640<<8|(color&255)*scale/640;
	}
	
	// loadRoadImages
	public final void loadRoadImages(int first,int second) {
		carCache=new Effect[DataTables.carTypes.length];
		TrackRenderer TrkRen=this;
		RaceScreen.instance.rowData=new byte[4][];
		RaceScreen.instance.rowValues=new int[4][];
		RaceScreen.instance.segmentCurves=new int[256];
		RaceScreen.instance.segmentAngles=new int[4];
		RaceScreen.instance.segmentColors=new int[4];
		RaceScreen.instance.segmentHeights=new int[4];
		RaceScreen.instance.segmentWidths=new int[4];
		for(int road=0;road<4;road++) {
			try {
				// A failure for one road is swallowed, leaving that road's arrays null and its
				// sizes zero.
				buildPalette(ResourceLoader.loadResource("road"+RaceScreen.themeIndex+"_"+road+".png"));
				RaceScreen.instance.rowData[road]=paletteIndices; paletteIndices=null;
				RaceScreen.instance.rowValues[road]=palette; palette=null;
				// segmentAngles takes the palette size and segmentColors the image width; the next
				// two lines store the floor log2 of each.
				RaceScreen.instance.segmentAngles[road]=paletteSize;
				RaceScreen.instance.segmentColors[road]=imageWidth;
				RaceScreen.instance.segmentHeights[road]=log2(RaceScreen.instance.segmentAngles[road]);
				RaceScreen.instance.segmentWidths[road]=log2(RaceScreen.instance.segmentColors[road]);
			} catch(Exception e) {}
		}
		RaceScreen.instance.segmentFlags=new int[9680];
	}
	
	// readTrackData
	public final void readTrackData(DataInputStream stream) throws IOException {
		DataInputStream input=stream;
		TrackRenderer track=this;
		int length=RaceScreen.instance.trackPoints.length;
		track.pendingBytes=new byte[length][2][0];
		track.lookupCodes=new byte[length][2];
		Vector<?> vector=new Vector<Object>();
		int count;
		// The first byte is the entry count. Each entry is a flag byte, a UTF name when the flag
		// is 1, then a length byte and that many bytes.
		String[] names=new String[count=input.read()];
		track.namedEntries=new Effect[count];
		track.entryFlags=new byte[count];
		track.entryData=new byte[count][];
		for(int i=0;i<count;i++) {
			byte flag=input.readByte();
			track.entryFlags[i]=flag;
			if(flag==1) {
				names[i]=input.readUTF();
				// A name that yields no effect leaves a null entry, and later placements of that
				// entry are skipped.
				if((track.namedEntries[i]=RaceScreen.createEffect(names[i],1))!=null) { track.namedEntries[i].name=names[i]; track.namedEntries[i].setOrigin(0,0); }
			} else track.namedEntries[i]=null;
			byte size;
			track.entryData[i]=new byte[size=input.readByte()];
			input.readFully(track.entryData[i]);
			track.entryData[i]=new byte[2];
		}
		for(int t=0;t<length;t++) {
			int trackNo=t;
			// Each track point has a count byte, then an entry index and a slot for each
			// placement.
			int entryCount=input.read();
			for(int e=0;e<entryCount;e++) {
				int entry=input.read();
				int slot=input.read();
				byte flag2;
				if((flag2=track.entryFlags[entry])==1) {
					byte paramA=input.readByte();
					byte paramB=input.readByte();
					if(track.namedEntries[entry]!=null) {
						// Grows the slot's byte array by one triple; for example, 3 bytes become
						// 6, with the new triple at 3 to 5.
						byte[] grown=new byte[track.pendingBytes[trackNo][slot].length+3];
						System.arraycopy(track.pendingBytes[trackNo][slot],0,grown,0,track.pendingBytes[trackNo][slot].length);
						grown[track.pendingBytes[trackNo][slot].length]=(byte)entry;
						grown[track.pendingBytes[trackNo][slot].length+1]=paramA;
						grown[track.pendingBytes[trackNo][slot].length+2]=paramB;
						track.pendingBytes[trackNo][slot]=grown;
					}
				} else {
					int codeSlot=slot; byte value=flag2; int codeTrack=trackNo; TrackRenderer other=track;
					// Entries with any other flag store that flag value as the slot's code, which
					// lookupCode reads back.
					track.lookupCodes[codeTrack][codeSlot]=value;
				}
			}
		}
		// Side sprites come from two names per level, at index 2*levelIndex and the next one; the
		// text "null" means none.
		if(!DataTables.spriteNames[RaceScreen.levelIndex<<1].equals("null")) track.leftSprite=RaceScreen.createEffect(DataTables.spriteNames[RaceScreen.levelIndex<<1],1);
		if(!DataTables.spriteNames[(RaceScreen.levelIndex<<1)+1].equals("null")) track.rightSprite=RaceScreen.createEffect(DataTables.spriteNames[(RaceScreen.levelIndex<<1)+1],1);
	}
	
	// getCarSprite
	public final Object getCarSprite(int index,boolean player) {
		// Player sprites are created anew on each call, while AI sprites are created once per
		// index and cached until release.
		if(player) return RaceScreen.createEffect("car"+index,0);
		else {
			if(carCache[index]==null) carCache[index]=RaceScreen.createEffect("ai_car"+index,2);
			return carCache[index];
		}
	}
	
	// loadEffects
	public static void loadEffects(int carType) {
		RaceScreen.instance.backdrop=RaceScreen.createEffect("smoke",0);
		// Bit 32 of the track flags adds the ash overlay. In snow themes, bit 2 and then bit 8
		// choose the horizon smoke, otherwise the normal one; outside snow themes horizon is left
		// unchanged.
		if((DataTables.trackFlags[carType]&32)!=0) RaceScreen.instance.overlay=RaceScreen.createEffect("ash",0);
		else RaceScreen.instance.overlay=null;
		RaceScreen.instance.finishLine=RaceScreen.createEffect("car_light",0);
		if(DataTables.snowThemes[RaceScreen.themeIndex]) {
			if((DataTables.trackFlags[carType]&2)!=0) RaceScreen.instance.horizon=RaceScreen.createEffect("sliding_smoke_snow",0);
			else if((DataTables.trackFlags[carType]&8)!=0) RaceScreen.instance.horizon=RaceScreen.createEffect("sliding_smoke_red",0);
			else RaceScreen.instance.horizon=RaceScreen.createEffect("sliding_smoke_normal",0);
		}
	}
	
	// createCar
	public final Boat createCar(int index,boolean player) { return new Boat((Effect)getCarSprite(index,player),index); }
	
	// release
	public final void release() {
		// Expects loadRoadImages and readTrackData to have run, since it walks carCache and
		// namedEntries.
		for(int i=0;i<carCache.length;i++) carCache[i]=null; carCache=null;
		for(int i=0;i<namedEntries.length;i++) namedEntries[i]=null; namedEntries=null;
		leftSprite=null; rightSprite=null;
		paletteIndices=null; palette=null;
		entryFlags=null; entryData=null; lookupCodes=null; pendingBytes=null;
	}
	
	public final int lookupCode(int trackNo,int slot) { return lookupCodes[trackNo][slot]; }
	/**
	 * Floor of log2: 256 gives 8, 100 gives 6, and 1 or less gives 0.
	 */
	private static int log2(int value) { int result=0; for(value>>=1;value>0;value>>=1) result++; return result; }
	
}
