/*
 * Checks and measures a V12 frame footer: a 4-byte frame statistics word followed by a 2-byte
 * end-of-frame marker, with any padding up to the frame size worked out by characterizeFooter.
 * extractFrameDuration then reads the statistics word from index 0 of the buffer it is given.
 */
package fr.m2m.hal.access.frame.v12;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;

import java.nio.ByteBuffer;

/**
 * Caractéristique du pied de trame
 */
public class FooterCharacterizerV12 extends ACharacterizer implements IFooterCharacteristics{
	/**
	 * The statistics address is always 0 and its size always 4, since the statistics open the
	 * footer.
	 */
	private int frameStatiticsDataAdress;
	private int frameStatiticsDataSize;
	private int footerPaddingSize;
	
	
	public static  IFooterCharacteristics characterizeFooter(ByteBuffer frameBuffer, int footerStartAddress, int totalFrameSize){
		FooterCharacterizerV12 res = new FooterCharacterizerV12();

		int start = frameBuffer.position();
		int addr = start;
		
		res.frameStatiticsDataAdress = addr-start;

		frameBuffer.getInt(addr);
		res.frameStatiticsDataSize = 4;
		addr += res.frameStatiticsDataSize;
		
		// Controle que les deux derniers octets donne le end of frame
		if((frameBuffer.getShort(addr)&0x0ffff)!=0x0CEAC){
			throw new IllegalStateException("End of frame not detected");
		}
		addr+=2;
		
		// addr counts from index 0 of the view, not from its position. With position 0, a footer
		// at 900 and a frame size of 1000, the padding is 1000 - (900 + 6) = 94, and it goes
		// negative if the frame size is smaller.
		res.footerPaddingSize = totalFrameSize - (footerStartAddress + addr);
		
		return res;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFooterCharacteristics#hasFooterPadding()
	 */
	@Override
	public boolean hasFooterPadding() {
		// Reports padding even when the computed size is zero or negative.
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFooterCharacteristics#getFooterPaddingSize()
	 */
	@Override
	public int getFooterPaddingSize() {
		return footerPaddingSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFooterCharacteristics#hasFrameStatistics()
	 */
	@Override
	public boolean hasFrameStatistics() {
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFooterCharacteristics#getFrameStatisticsDataAddress()
	 */
	@Override
	public int getFrameStatisticsDataAddress() {
		return this.frameStatiticsDataAdress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFooterCharacteristics#getFrameStatisticsDataSize()
	 */
	@Override
	public int getFrameStatisticsDataSize() {
		return this.frameStatiticsDataSize;
	}
	

	/*
	 * Données
	 */

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFooterCharacteristics#extractFrameDuration(java.nio.ByteBuffer)
	 * */
	@Override
	public float extractFrameDuration(ByteBuffer frameBuffer) {
		// Raw microsecond-scaled int: 2,000,000 returns 2.0.
		return frameBuffer.getInt(0)/1e6f;
	}

}
