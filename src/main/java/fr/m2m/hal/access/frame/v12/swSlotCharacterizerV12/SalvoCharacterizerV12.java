/*
 * Parses a salvo from a ByteBuffer. A salvo holds an ID, a 12-byte gain block, an image data type
 * word and an image count, followed by the images back to back. characterizeSalvo hands each image
 * to ImageCharacterizerV12 and advances by the size it reports. It records each image in two maps,
 * one by ID and one holding its offset from the salvo start, and the image queries later consult
 * both together.
 */
package fr.m2m.hal.access.frame.v12.swSlotCharacterizerV12;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISalvoCharacteristics;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Set;

public class SalvoCharacterizerV12 extends ACharacterizer implements ISalvoCharacteristics {

	private		HashMap<Integer, IImageCharacteristics>	imageCharacteristicsMap;
	private		HashMap<IImageCharacteristics, Integer>	imageAddressMap;
	private		int										salvoId;
	private		int										gainAddress;
	private		int										gainSize;
	private		int 										salvoSize;

	public static ISalvoCharacteristics characterizeSalvo(ByteBuffer bb) {
		SalvoCharacterizerV12 salvoInfo = new SalvoCharacterizerV12();
		int salvoAddress = bb.position();
		{// --- Salvo Header ---
			int index = salvoAddress;
			salvoInfo.salvoId = bb.getShort(index);
			index += 2;
			// --- Gains ---
			salvoInfo.gainAddress = index;
			bb.getInt(index);
			index += 4;// gain_ana
			bb.getInt(index);
			index += 4;// gain_num1
			bb.getInt(index);
			index += 4;// gain_num2
			salvoInfo.gainSize = index - salvoInfo.gainAddress;
			short imageDataType = bb.getShort(index);
			index += 2;
			// Only image data type 0 is handled; any other value throws
			// UnsupportedOperationException.
			if (imageDataType == 0x0000) {
				short imageCount = bb.getShort(index);
				index += 2;

				// --- Images ---
				salvoInfo.imageCharacteristicsMap = new HashMap<>(imageCount);
				salvoInfo.imageAddressMap = new HashMap<>(imageCount);
				for (int i : MathUtil.count(imageCount)) {
					IImageCharacteristics imgInfo = ImageCharacterizerV12.characterizeImage(subBufferView(bb, index));
					salvoInfo.imageAddressMap.put(imgInfo, (index - salvoAddress));
					// If two images share an ID, the later one replaces the earlier in this map.
					salvoInfo.imageCharacteristicsMap.put(imgInfo.getImageId(), imgInfo);
					index += imgInfo.getImageSize();
				}
				// The salvo size spans the header and every image, and the slot parser uses it to
				// reach the next salvo.
				salvoInfo.salvoSize = index - salvoAddress;
			} else {
				throw new UnsupportedOperationException();
			}
		}
		return salvoInfo;
	}

	// ----- ISalvoCharacteristics -------------------------------------------
	@Override
	public boolean hasGainData() {
		return true;
	}

	@Override
	public int getGainDataAddress() {
		return gainAddress;
	}

	@Override
	public int getGainDataSize() {
		return gainSize;
	}

	@Override
	public IImageCharacteristics getImageCharacteristics(int imageId) {
		return imageCharacteristicsMap.get(imageId);
	}

	@Override
	public Integer getSalvoId() {
		return salvoId;
	}

	@Override
	public int getSalvoSize() {
		return salvoSize;
	}

	@Override
	public int getImageAddress(int imageId) {
		// For an unknown image ID both lookups yield null, and unboxing that null to int throws
		// NullPointerException.
		return imageAddressMap.get(imageCharacteristicsMap.get(imageId));
	}

	@Override
	public int getImageSize(int imageId) {
		return imageCharacteristicsMap.get(imageId).getImageSize();
	}

	@Override
	public Set<Integer> getImageIds() {
		return imageCharacteristicsMap.keySet();
	}

	// ----- Extraction Interface --------------------------------------------

	@Override
	public float extractGainAna(ByteBuffer bb) {
		// Expects a buffer whose offset 0 is the gain block; the stored integers are scaled by
		// 100.
		return bb.getInt(0) / 100.f;
	}

	@Override
	public float extractGainNum1(ByteBuffer bb) {
		return bb.getInt(4) / 100.f;
	}

	@Override
	public float extractGainNum2(ByteBuffer bb) {
		return bb.getInt(8) / 100.f;
	}
}
