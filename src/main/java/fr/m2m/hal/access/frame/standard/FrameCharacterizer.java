/*
 * Reads the common frame preamble (a 4-byte marker int, a 4-byte frame size, a 2-byte minor id and
 * a 2-byte major id) and uses the major id to hand frame, header, frame-id address, header-size
 * and gate queries to version-specific characterizers for versions 5 to 12. The public entry
 * points that take only a buffer read the preamble with absolute gets relative to the buffer's
 * current position, so the caller must place that position at the frame start, and these reads do
 * not move it. getFrameVersion reads the same preamble from a file offset instead. main and its
 * private helpers load a capture file, check the marker and the footer just before the frame end,
 * then print a text summary built from the frame characteristics.
 */
package fr.m2m.hal.access.frame.standard;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.v10.FrameCharacterizerV10;
import fr.m2m.hal.access.frame.v10.GateCharacterizerV10;
import fr.m2m.hal.access.frame.v10.HeaderCharacterizerV10;
import fr.m2m.hal.access.frame.v11.FrameCharacterizerV11;
import fr.m2m.hal.access.frame.v11.GateCharacterizerV11;
import fr.m2m.hal.access.frame.v11.HeaderCharacterizerV11;
import fr.m2m.hal.access.frame.v12.FrameCharacterizerV12;
import fr.m2m.hal.access.frame.v12.HeaderCharacterizerV12;
import fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12.GateCharacterizerV12;
import fr.m2m.hal.access.frame.v5.FrameCharacterizerV5;
import fr.m2m.hal.access.frame.v5.HeaderCharacterizerV5;
import fr.m2m.hal.access.frame.v6.FrameCharacterizerV6;
import fr.m2m.hal.access.frame.v6.HeaderCharacterizerV6;
import fr.m2m.hal.access.frame.v7.FrameCharacterizerV7;
import fr.m2m.hal.access.frame.v7.HeaderCharacterizerV7;
import fr.m2m.hal.access.frame.v8.FrameCharacterizerV8;
import fr.m2m.hal.access.frame.v8.HeaderCharacterizerV8;
import fr.m2m.hal.access.frame.v9.FrameCharacterizerV9;
import fr.m2m.hal.access.frame.v9.GateCharacterizerV9;
import fr.m2m.hal.access.frame.v9.HeaderCharacterizerV9;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;

/**
 * Holds only static entry points; every switch on the major id throws
 * UnsupportedOperationException for any value outside 5 to 12.
 */
public class FrameCharacterizer extends ACharacterizer{

	/**
	 * Please initialize the buffer BEFORE. (the position is mandatory)
	 */
	public static IFrameCharacteristics characterizeFrame(final ByteBuffer f) {

		// Ne touche jamais au position de f !

		int address = f.position();

		// read MAGIC_NUMBER & FRAME_SIZE
		int magic_number	= f.getInt(address);	address += 4;
		// magic number
		if (magic_number != -3232534)
			throw new IllegalStateException();

		// The size sits at +4, the minor id at +8 and the major id at +10 from the frame start, so
		// a frame at position 100 has its major id at 110; only the major id decides the dispatch.
		int frame_size		= f.getInt(address);	address += 4;
		short minor_id		= f.getShort(address);	address += 2;
		short major_id		= f.getShort(address);	address += 2;

		// f reaches the version dispatch with its position unchanged, still at the frame start.
		return characterizeFrame(f, major_id);
	}

	/**
	 * Please initialize the buffer BEFORE. (the position is mandatory)
     */
	public static IFrameCharacteristics characterizeFrame(final ByteBuffer f,int major_id) {

		// switch version
		switch(major_id) {

		// Each case hands f over as is, so the version parser starts wherever the caller left the
		// position.
		case 5:
			return FrameCharacterizerV5.characterizeFrame(f);

		case 6:
			return FrameCharacterizerV6.characterizeFrame(f);

		case 7:
			return FrameCharacterizerV7.characterizeFrame(f);

		case 8:
			return FrameCharacterizerV8.characterizeFrame(f);
			
		case 9:
			return FrameCharacterizerV9.characterizeFrame(f);
		
		case 10:
			return FrameCharacterizerV10.characterizeFrame(f);
		
		case 11:
			return FrameCharacterizerV11.characterizeFrame(f);
		
		case 12:
			return FrameCharacterizerV12.characterizeFrame(f);
			
		default:
			throw new UnsupportedOperationException();

		}

	}
	
	/**
	 * Please initialize the buffer BEFORE. (the position is mandatory)
     */
	public static IHeaderCharacteristics characterizeHeader(final ByteBuffer f) {

		// Ne touche jamais au position de f !

		int address = f.position();

		// read MAGIC_NUMBER & FRAME_SIZE
		int magic_number	= f.getInt(address);	address += 4;
		// magic number
		if (magic_number != -3232534)
			throw new IllegalStateException();

		// Same preamble layout as characterizeFrame; the marker check above is the only validation
		// before dispatch.
		int frame_size		= f.getInt(address);	address += 4;
		short minor_id		= f.getShort(address);	address += 2;
		short major_id		= f.getShort(address);	address += 2;

		return characterizeHeader(f, major_id);
	}

	/**
	 * Please initialize the buffer BEFORE. (the position is mandatory)
     */
	public static IHeaderCharacteristics characterizeHeader(final ByteBuffer f,int major_id) {

		// switch version
		switch(major_id) {

		// Mirrors the frame dispatch: the same major ids map to the header characterizer of that
		// version.
		case 5:
			return HeaderCharacterizerV5.characterizeHeader(f);
			
		case 6:
			return HeaderCharacterizerV6.characterizeHeader(f);
			
		case 7:
			return HeaderCharacterizerV7.characterizeHeader(f);
			
		case 8:
			return HeaderCharacterizerV8.characterizeHeader(f);
			
		case 9:
			return HeaderCharacterizerV9.characterizeHeader(f);
			
		case 10:
			return HeaderCharacterizerV10.characterizeHeader(f);
			
		case 11:
			return HeaderCharacterizerV11.characterizeHeader(f);
		
		case 12:
			return HeaderCharacterizerV12.characterizeHeader(f);
			
		default:
			throw new UnsupportedOperationException();

		}

	}

	/**
	 * Returns the frame id address that the header characterizer of the given version reports, for
	 * callers that already know the major id.
	 */
	public static int positionFrameIdFromHeader(int major_id){
		switch(major_id) {
		case 5:
			return HeaderCharacterizerV5.getFrameIdAddress();

		case 6:
			return HeaderCharacterizerV6.getFrameIdAddress();

		case 7:
			return HeaderCharacterizerV7.getFrameIdAddress();

		case 8:
			return HeaderCharacterizerV8.getFrameIdAddress();


		case 9:
			return HeaderCharacterizerV9.getFrameIdAddress();


		case 10:
			return HeaderCharacterizerV10.getFrameIdAddress();


		
		case 11:
			return HeaderCharacterizerV11.getFrameIdAddress();
		case 12:
			return HeaderCharacterizerV12.getFrameIdAddress();


			
		default:
			throw new UnsupportedOperationException();
		}
	}


	/**
	 * Reads the 12-byte preamble through the channel's positional read, which leaves the stream's
	 * own position untouched; if fewer than 4 bytes are read, the zero-filled buffer fails the
	 * marker check and IllegalStateException is thrown.
	 */
	public static int getFrameVersion (FileInputStream fis, long startOffset) throws IOException {

		// magic number, frame size, minor id, major id
		ByteBuffer f = ByteBuffer.allocate(12);
		// Native order, as in every reader in this class, so files must come from a machine with
		// the same byte order.
		f.order(ByteOrder.nativeOrder());
		fis.getChannel().read(f, startOffset);

		int address = 0;
		int magic_number = f.getInt(address); address += 4;
		int frame_size = f.getInt(address); address += 4;
		int minor_id = f.getShort(address); address += 2;
		int major_id = f.getShort(address);
		f.clear();

		// The marker is checked only after all reads, so a bad offset still throws here rather
		// than returning a meaningless major id.
		if (magic_number != -3232534)
			throw new IllegalStateException();

		return major_id;

	}
	
	/**
	 * Header size in bytes for the given version, as its header characterizer defines it.
	 */
	public static int getHeaderSize(int major_id){
		
		// switch version
		switch(major_id) {

			case 5:
				return HeaderCharacterizerV5.getHeaderSize();
				
			case 6:
				return HeaderCharacterizerV6.getHeaderSize();
				
			case 7:
				return HeaderCharacterizerV7.getHeaderSize();
				
			case 8:
				return HeaderCharacterizerV8.getHeaderSize();
				
			case 9:
				return HeaderCharacterizerV9.getHeaderSize();
			
			case 10:
				return HeaderCharacterizerV10.getHeaderSize();
				
			case 11:
				return HeaderCharacterizerV11.getHeaderSize();
			
			case 12:
				return HeaderCharacterizerV12.getHeaderSize();
				
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * Caps the bytes the diagnostic helpers load: a 100 MB file is read only up to 67108864 bytes,
	 * a 10 MB file whole.
	 */
	private static int MAX_FRAME_SIZE = 64 * 1024 * 1024; // 64Mo

	/**
	 * Builds the path from the GEK_APP_HOME environment variable; if it is unset, string
	 * concatenation yields a path starting with "null".
	 */
	public static void main (String[] args) {
		
		File INSPECTION_DIR = new File(System.getenv("GEK_APP_HOME") + "/DefaultRepository/inspection files");
		
		File inspectionFile = new File(INSPECTION_DIR, "TFM+FMC.capture_acq/data.bin");
		
		if(checkHeaderAndFooter(inspectionFile))
			printFrameInfoDescription(inspectionFile);		
	}

	/**
	 * Returns true when the marker matches and either a footer short ends at the last non-zero
	 * byte before fs or the seven bytes below fs are all zero; any exception, such as fs beyond
	 * the loaded bytes, is printed and gives false.
	 */
	private static boolean checkHeaderAndFooter(File f) {
		try (FileInputStream fis = new FileInputStream(f)){

			// Read header & footer
			// HEADER
			ByteBuffer headerBuffer = ByteBuffer.allocate(MAX_FRAME_SIZE < fis.getChannel().size()? MAX_FRAME_SIZE : (int)(fis.getChannel().size()));
			headerBuffer.order(ByteOrder.nativeOrder());
			fis.getChannel().read(headerBuffer);
			// read advanced the position to the byte count; rewinding sets it to 0 so the absolute
			// offsets below count from the file start.
			headerBuffer.rewind();
			int a = headerBuffer.position();


			int magic_number = headerBuffer.getInt(a); 	a += Integer.BYTES;
			if (magic_number != -3232534) {
				LogSettings.printLn("Bad HEADER !");
				return false;
			}
			
			int fs = headerBuffer.getInt(a); 				a += Integer.BYTES;
			// skip the zero padding before the footer (at most 7 bytes)
			int j = fs-1;
			// For fs = 64 with bytes 61 to 63 zero and byte 60 non-zero, the loop stops at j = 60
			// and the footer is read from bytes 59 and 60.
			while (j > fs-8 && headerBuffer.get(j) == 0)
				j--;
			// All of bytes fs-7 to fs-1 are zero here, and the check ends true without reading any
			// footer.
			if (j <= fs-8)
				return true;
			
			// footer
			if (headerBuffer.getShort(j-1) != -12628) {
				LogSettings.printLn("Bad FOOTER (bad frame size computed ?)");
				// On a mismatch, the first footer value found anywhere in the buffer is used to
				// estimate the real frame size for the log.
				int fw = searchFooter(headerBuffer);
				if (fw==-1)
					LogSettings.printLn("Bad FOOTER (Footer not found !)");
				else{
					fw+=2;
					// fw is the index just past the footer, rounded up to a multiple of 8: a
					// footer at 61 gives 63, then 64.
					fw += fw%8 <= 0? 0 :  8 - fw%8;
					// A non-zero delta is how far the size field differs from the size implied by
					// the footer's position.
					LogSettings.printLn("Size SW = " + fs + " Size FW = " + fw+" delta SW-FW="+(fs-fw));
				}
				return false;
			}
			return true;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Scans from byte 4, past the marker, for the first index holding the footer value; stopping
	 * one byte before remaining() keeps the two-byte read inside the buffer, and since the
	 * caller's position is 0, remaining() is the whole buffer.
	 */
	private static int searchFooter(ByteBuffer headerBuffer) {
		for (int i=Integer.BYTES; i<headerBuffer.remaining()-1; i++)
			if (headerBuffer.getShort(i) == -12628)
				return i;
		return -1;
	}

	/**
	 * Loads the file the same way as checkHeaderAndFooter and prints the summary of its first
	 * frame; any exception is printed, not rethrown.
	 */
	private static void printFrameInfoDescription(File f) {
		try (FileInputStream fis = new FileInputStream(f)){

			// Read header & footer
			// HEADER
			ByteBuffer headerBuffer = ByteBuffer.allocate(MAX_FRAME_SIZE < fis.getChannel().size()? MAX_FRAME_SIZE : (int)(fis.getChannel().size()));
			headerBuffer.order(ByteOrder.nativeOrder());
			fis.getChannel().read(headerBuffer);
			headerBuffer.rewind();

			// Position is 0 after rewind, so the preamble is read at the file start.
			IFrameCharacteristics frameCharac = characterizeFrame(headerBuffer);

			System.out.println("##########################################################");
			System.out.println(f.getAbsolutePath());
			System.out.println("##########################################################");
			System.out.println(FrameCharacterizer.buildFrameInfoDescription(frameCharac));
			System.out.println("##########################################################");
			System.out.println("##########################################################");
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Emits the frame-level sizes, then one block per salvo: shot count and shot sizes, and, for
	 * gate shots only, each gate id with its peak data size and one signal data size per
	 * compression factor.
	 */
	private static String buildFrameInfoDescription(IFrameCharacteristics frameCharac){
		StringBuilder str = new StringBuilder();

		str.append("Frame info :");											str.append(System.lineSeparator());
		str.append("Frame version : ");										str.append(frameCharac.getFrameVersion());						str.append(System.lineSeparator());
		str.append("Frame settings id : ");									str.append(frameCharac.getSettingsMajorId()); str.append(".");	str.append(frameCharac.getSettingsMinorId());	str.append(System.lineSeparator());
		str.append("Frame size : ");										str.append(frameCharac.getFrameSize());				str.append(System.lineSeparator());
		str.append("Dataslot size : ");										str.append(frameCharac.getDataSlotSize());				str.append(System.lineSeparator());
		if (frameCharac.getFrameVersion() < 12) { // V12 frames have no max slot
			str.append("Maxslot size : ");										str.append(frameCharac.getMaxSlotSize());				str.append(System.lineSeparator());
		}
		str.append("Salvo count : ");										str.append(frameCharac.getSalvoCount());	str.append(System.lineSeparator());

		for (int iS=0; iS<frameCharac.getSalvoCount(); iS++) {
			str.append("Salvo #"); str.append(iS); str.append(System.lineSeparator());
			str.append("--- "); str.append("Shot count :"); str.append(frameCharac.getShotCount(iS));str.append(System.lineSeparator());
			for(int iT = 0; iT<frameCharac.getShotCount(iS); iT++){
				// All shot sizes of a salvo go on one line, which is closed after the loop.
				str.append("  #"); str.append(iT); str.append(" size=");str.append(frameCharac.getShotSize(iS, iT));

			}str.append(System.lineSeparator());
			if (frameCharac.getShotType(iS) != IShotCharacteristics.EnumShotType.GATE) { // only a gate shot has gates
				str.append("------------------------------------------"); str.append(System.lineSeparator());
				continue;
			}
			// The peak and signal sets are checked independently below, so a gate id found in both
			// prints both kinds of lines and one in neither prints only its id.
			Set<Integer> gateIdList = frameCharac.getDataIds(iS);
			Set<Integer> peakGateIdList = frameCharac.getPeakGateIds(iS);
			Set<Integer> signalGateIdList = frameCharac.getSignalGateIds(iS);
			str.append("--- "); str.append("Gate count :"); str.append(gateIdList.size());str.append(System.lineSeparator());

			for (int iG : gateIdList) {
				str.append("--- --- "); str.append("Gate id"); str.append(iG); str.append(System.lineSeparator());
				if(peakGateIdList.contains(iG)){
					str.append("--- --- "); str.append("Peak Gate ");
					// The middle argument of both size queries is fixed at 0.
					str.append("data size  "); str.append(frameCharac.getPeakGateDataSize(iS,0,iG));	str.append(System.lineSeparator());
				}
				if(signalGateIdList.contains(iG)){
					// One line per compression factor the characteristics report for this gate.
					for (int f : frameCharac.getGateCompressionFactors(iS, iG)) {
						str.append("--- --- "); str.append("Signal Gate ");
						str.append("data size ");str.append("(compression x" + f+")" +" ");
						str.append(frameCharac.getSignalGateDataSize(iS, 0, iG,f)); str.append(System.lineSeparator());
					}
				}
			}
			str.append("------------------------------------------"); str.append(System.lineSeparator());
		}

		return str.toString();
	}

	/**
	 * Versions 5 to 9 all share the version 9 gate characterizer; versions 10, 11 and 12 each have
	 * their own.
	 */
	public static IGateCharacteristics caraterizeGate(ByteBuffer f ,int major_id) {

		switch(major_id) {
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				return GateCharacterizerV9.characterizeGate(f);

			case 10:
				return GateCharacterizerV10.characterizeGate(f);
				

			case 11:
				return GateCharacterizerV11.characterizeGate(f);
			
			case 12:
				return GateCharacterizerV12.characterizeGate(f);
			
			default:
				throw new UnsupportedOperationException();
		}

	}

}
