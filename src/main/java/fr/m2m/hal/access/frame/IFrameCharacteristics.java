package fr.m2m.hal.access.frame;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

public interface IFrameCharacteristics {

	/**
	 * Get Frame Version.
	 *
	 * @return Frame Version
	 */
	public int getFrameVersion();

	/**
	 * Get Frame ID.
	 *
	 * @return Frame ID
	 */
	public int getFrameId();

	/**
	 * Get Settings MajorID.
	 *
	 * @return Settings MajorID
	 */
	public int getSettingsMajorId();

	/**
	 * Get Settings MinorID.
	 *
	 * @return Settings MinorID
	 */
	public int getSettingsMinorId();

	/**
	 * Get Frame Size.
	 *
	 * @return Frame Size
	 */
	public int getFrameSize();

	/**
	 * Get Coder count.
	 *
	 * @return coder count
	 */
	public int getCodeurCount();

	/**
	 * Get Coder data start address.
	 *
	 * @return coder data address
	 */
	public int getCoderDataAddress();

	/**
	 * Get Coder data Size.
	 *
	 * @return coder data size
	 */
	public int getCoderDataSize();

	/**
	 * Get Data slot start address.
	 *
	 * @return data slot address
	 */
	public int getDataSlotAddress();

	/**
	 * Get Data slot Size.
	 *
	 * @return data slot size
	 */
	public int getDataSlotSize();

	/**
	 * Get Max slot start address.
	 *
	 * @return max slot address
	 */
	public int getMaxSlotAddress();

	/**
	 * Get Max slot Size.
	 *
	 * @return max slot size
	 */
	public int getMaxSlotSize();

	/**
	 * Get Fmc Slot start address.
	 *
	 * @return Fmc data slot address
	 */
	public int getFmcDataSlotAddress();

	/**
	 * Get Fmc data slot Size.
	 *
	 * @return Fmc data slot size
	 */
	public int getFmcDataSlotSize();

	/**
	 * Get Header characteristics addresses.
	 *
	 * @return header addresses
	 */
	public IHeaderAddresses getHeaderAddresses();

	/**
	 * Get Sw slot start address.
	 *
	 * @return Sw slot address
	 */
	public int getSwSlotAddress();

	/**
	 * Get Sw slot Size.
	 *
	 * @return Sw slot size
	 */
	public int getSwSlotSize();

	/**
	 * Get Footer slot start address.
	 *
	 * @return Footer slot address
	 */
	public int getFooterSlotAddress();

	/**
	 * Get Footer slot Size.
	 *
	 * @return Footer slot size
	 */
	public int getFooterSlotSize();

	/**
	 * Get the number of salvos in this data slot.
	 *
	 * @return salvo count
	 */
	public int getSalvoCount();

	/**
	 * Have this frame padding?
	 *
	 * @return true if this frame have a padding data.
	 */
	public boolean hasFooterPadding();

	/**
	 * Get padding size.
	 *
	 * @return padding Size
	 */
	public int getFooterPaddingSize();

	/**
	 * Get shot count for given salvo.
	 *
	 * @param inSalvo salvo id.
	 *
	 * @return shot count
	 */
	public int getShotCount(int inSalvo);
	
	/**
	 * Returns the shot address in given frame.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 *
	 * @return shot address
	 */
	public int getShotAddress(int inSalvo, int inShot);

	/**
	 * Returns the shot size in given frame.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 *
	 * @return shot size
	 */
	public int getShotSize(int inSalvo, int inShot);

	/**
	 * Returns the shot sample count.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return sample count
	 */
	public int getSampleCount(int inSalvo, int inShot);

	/**
	 * Returns true if sample saturation is activated.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return true if saturation enabled
	 */
	public boolean isSaturationEnabled(int inSalvo, int inShot);

	/**
	 * Have this shot Gain Info ?
	 *
	 * @param inSalvo salvo index
	 * @return true if this shot have gain info.
	 */
	public boolean hasGainInfo(int inSalvo);

	/**
	 * Get GainData start address for given salvo.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return int gain data address
	 */
	public int getGainDataAddress(int inSalvo, int inShot);

	/**
	 * Get GainData size for given salvo and shot.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return int gain data size
	 */
	public int getGainDataSize(int inSalvo, int inShot);

	/**
	 * Get the salvo shot type for given salvo index.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return salvo shot type
	 */
	public IShotCharacteristics.EnumShotType getShotType(int inSalvo);

	/**
	 * Get data ids for given salvo.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return data id set
	 */
	public Set<Integer> getDataIds(int inSalvo);

	/**
	 * Get peak gate ids for given salvo.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return peak gate id set
	 */
	public Set<Integer> getPeakGateIds(int inSalvo);

	/**
	 * Get signal gate ids for given salvo.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return signal gate id set
	 */
	public Set<Integer> getSignalGateIds(int inSalvo);

	/**
	 * Get gate compression populated ids.
	 *
	 * @param inSalvo Salvo index
	 * @param inGateId Peak gate id
	 *
	 * @return Gate compression factors
	 */
	SortedSet<Integer> getGateCompressionFactors(int inSalvo, int inGateId);

	/**
	 * Returns true if the gate is synchronized.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 *
	 * @return true if synchronized.
	 */	
	public boolean isGateSynchronized(int inSalvo, int inShot);

	/**
	 * Returns the gate data count.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId gate id
	 *
	 * @return data count
	 */
	public int getGateLength(int inSalvo, int inShot, int inGateId);

	/**
	 * Returns the compressed gate data count.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId gate id
	 * @param theCompressionValue compression value
	 *
	 * @return data count
	 */
	public int getCompressedGateLength(int inSalvo, int inShot, int inGateId, int theCompressionValue);

	/**
	 * Get peak gate address for given salvo, shot and gate.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId Peak gate index
	 *
	 * @return peak gate address
	 */	
	public int getPeakGateAddress(int inSalvo, int inShot, int inGateId);

	/**
	 * Get peak gate size for given salvo, shot and gate.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId Peak gate index
	 *
	 * @return peak gate size
	 */
	public int getPeakGateSize(int inSalvo, int inShot, int inGateId);

	/**
	 * Get peak gate data address for given salvo, shot and gate.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId Peak gate index
	 *
	 * @return data address
	 */	
	public int getPeakGateDataAddress(int inSalvo, int inShot, int inGateId);

	/**
	 * Get peak gate data size for given salvo, shot and gate.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId Peak gate index
	 *
	 * @return gate shot data size
	 */	
	public int getPeakGateDataSize(int inSalvo, int inShot, int inGateId);

	/**
	 * Get signal gate address for given salvo, shot, gate and compression.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId Signal gate id
	 * @param inCompressionFactor Compression factor.
	 *
	 * @return signal gate address
	 */	
	public int getSignalGateAddress(int inSalvo, int inShot, int inGateId, int inCompressionFactor);

	/**
	 * Get signal gate size for given salvo, shot, gate and compression.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId Signal gate id
	 * @param inCompressionFactor Compression factor.
	 *
	 * @return signal gate size
	 */	
	public int getSignalGateSize(int inSalvo, int inShot, int inGateId, int inCompressionFactor);

	/**
	 * Get signal gate data address for given salvo, shot, gate and compression.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId Signal gate id
	 * @param inCompressionFactor Compression factor.
	 *
	 * @return signal gate data address
	 */	
	public int getSignalGateDataAddress(int inSalvo, int inShot, int inGateId, int inCompressionFactor);

	/**
	 * Get signal gate data size for given salvo, shot, gate and compression.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inGateId Signal gate id
	 * @param inCompressionFactor Compression factor.
	 *
	 * @return signal gate data size
	 */	
	public int getSignalGateDataSize(int inSalvo, int inShot, int inGateId, int inCompressionFactor);

	/**
	 * Returns the image horizontal pixel count.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index 
	 *
	 * @return horizontal pixel count
	 */	
	int getTfmColumnCount(int inSalvo, int inShot);

	/**
	 * Returns the image vertical pixel count.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index 
	 *
	 * @return vertical pixel count
	 */	
	int getTfmRowCount(int inSalvo, int inShot);

	/**
	 * Returns the pixel data start address for given shot index and salvo.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return address
	 */
	public int getPixelDataAddress(int inSalvo, int inShot);

	/**
	 * Returns the pixel data size for given shot index and salvo.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return size
	 */
	public int getPixelDataSize(int inSalvo, int inShot);

	/**
	 * Have this shot pixel data ?
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index 
	 *
	 * @return true if this shot have pixel data.
	 */
	public boolean hasPixelData(int inSalvo, int inShot);

	/**
	 * Is this shot TFM H echo calculated ?
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index 
	 *
	 * @return true if this shot have H echo data.
	 */	
	public boolean hasTfmHEcho(int inSalvo, int inShot);

	/**
	 * Is this shot TFM V echo calculated ?
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index 
	 *
	 * @return true if this shot have V echo.
	 */	
	public boolean hasTfmVEcho(int inSalvo, int inShot);

	/**
	 * Returns the echo V data start address, or -1 if no v echo data.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return address
	 */
	public int getTfmVEchoDataAddress(int inSalvo, int inShot);

	/**
	 * Returns the echo V data size, or -1 if no v echo data.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return size
	 */
	public int getTfmVEchoDataSize(int inSalvo, int inShot);

	/**
	 * Returns the echo H data start address.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return address
	 */
	public int getTfmHEchoDataAddress(int inSalvo, int inShot);

	/**
	 * Returns the echo H data size, or -1 if no h echo data.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return size
	 */
	public int getTfmHEchoDataSize(int inSalvo, int inShot);

	/**
	 * Is this salvo ATFM profile image calculated ?
	 *
	 * @param inSalvo salvo index
	 *
	 * @return true if this salvo have profile data.
	 */	
	public boolean hasAtfmProfilePixel(int inSalvo);

	/**
	 * Returns the profile image horizontal pixel count.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return horizontal pixel count
	 */	
	public int getAtfmProfileColumnCount(int inSalvo);

	/**
	 * Returns the profile image vertical pixel count.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return vertical pixel count
	 */	
	public int getAtfmProfileRowCount(int inSalvo);

	/**
	 * Returns the profile pixel data start address.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return address
	 */
	public int getAtfmProfilePixelDataAddress(int inSalvo);

	/**
	 * Returns the profile pixel data size.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return size
	 */
	public int getAtfmProfilePixelDataSize(int inSalvo);

	/**
	 * Returns true if this salvo have ATFM profile curve data.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return true if ATFM profile curve data exist.
	 */
	public boolean hasAtfmProfileCurve(int inSalvo);

	/**
	 * Returns the profile curve data start address.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return profile curve data address
	 */
	public int getAtfmProfileCurveDataAddress(int inSalvo);

	/**
	 * Returns the profile curve data size.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return profile curve data size
	 */
	public int getAtfmProfileCurveDataSize(int inSalvo);

	/**
	 * Is this salvo ATFM Specimen image calculated ?
	 *
	 * @param inSalvo salvo index
	 *
	 * @return true if this salvo have Specimen data.
	 */	
	public boolean hasAtfmSpecimenPixel(int inSalvo);

	/**
	 * Returns the Specimen image horizontal pixel count.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return horizontal pixel count
	 */	
	public int getAtfmSpecimenColumnCount(int inSalvo);

	/**
	 * Returns the Specimen image vertical pixel count.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return vertical pixel count
	 */	
	public int getAtfmSpecimenRowCount(int inSalvo);

	/**
	 * Returns the Specimen pixel data start address.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return address
	 */
	public int getAtfmSpecimenPixelDataAddress(int inSalvo);

	/**
	 * Returns the Specimen pixel data size.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return size
	 */
	public int getAtfmSpecimenPixelDataSize(int inSalvo);

	/**
	 * Returns true if this salvo have ATFM Specimen H echo data.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return true if ATFM Specimen H echo data exist.
	 */
	public boolean hasAtfmSpecimenHEcho(int inSalvo);

	/**
	 * Returns the Specimen H echo data start address.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return Specimen H echo data address
	 */
	public int getAtfmHEchoDataAddress(int inSalvo);

	/**
	 * Returns the Specimen Horizontal echo data size.
	 *
	 * @param inSalvo Salvo index
	 *
	 * @return Specimen Horizontal echo data size
	 */
	public int getAtfmHEchoDataSize(int inSalvo);

	/**
	 * Returns true if this salvo have ATFM Specimen Vertical echo data.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return true if ATFM Specimen V echo data exist.
	 */
	public boolean hasAtfmSpecimenVEcho(int inSalvo);

	/**
	 * Returns the Specimen V echo data start address.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return Specimen V echo data address
	 */
	public int getAtfmVEchoDataAddress(int inSalvo);

	/**
	 * Returns the Specimen Vertical echo data size.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return Specimen Vertical echo data size
	 */
	public int getAtfmVEchoDataSize(int inSalvo);

	/**
	 * Get max gate ids for given salvo.
	 *
	 * @param inSalvo Salvo index
	 *
	 * @return maxgate ids
	 */	
	public Set<Integer> getMaxGateIds(int inSalvo);

	/**
	 * Returns the gate shot max count.
	 *
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 *
	 * @return Returns the max count.
	 */
	public int getMaxCount(int inSalvo, int inShot);

	/**
	 * Address of the max item for one salvo and shot. It pairs with getMaxSize and is a different
	 * getter from getMaxDataAddress below, so keep each address with its own size when slicing.
	 */
	public int getMaxAddress(int inSalvo, int inShot);

	/**
	 * Size that belongs with getMaxAddress, not with getMaxDataAddress.
	 */
	public int getMaxSize(int inSalvo, int inShot);	

	/**
	 * Returns the max data start address for given salvo and shot.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return Max value data address
	 */
	public int getMaxDataAddress(int inSalvo, int inShot);

	/**
	 * Returns the Max data size for given salvo and shot.
	 *
	 * @param inSalvo salvo index
	 * @param inShot shot index
	 *
	 * @return Max data size
	 */
	public int getMaxDataSize(int inSalvo, int inShot);

	/**
	 * Returns true if this shot have Fmc Data.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return true if this shot Fmc shots data exist.
	 */
	public boolean hasFmcSignals(int inSalvo);

	/**
	 * Returns the Fmc shot count.
	 *
	 * @param inSalvo salvo index
	 *
	 * @return Fmc shot count
	 */
	public int getFmcShotCount(int inSalvo);

	/**
	 * Returns the Fmc shot channel count.
	 *
	 * @param inSalvo Salvo index
	 * @param inFmcShot Shot index
	 *
	 * @return channel count
	 */
	public int getFmcChannelCount(int inSalvo, int inFmcShot);

	/**
	 * Returns the Fmc signal sample count for given salvo and shot.
	 *
	 * @param inSalvo Salvo index
	 * @param inFmcShot Fmc shot index
	 *
	 * @return sample count
	 */
	public int getFmcLength(int inSalvo, int inFmcShot);

	/**
	 * Address of the Fmc signal item for one salvo, Fmc shot and channel. It pairs with
	 * getFmcSignalSize and is a different getter from getFmcSignalDataAddress below.
	 */
	public int getFmcSignalAddress(int inSalvo, int inFmcShot, int inChannel);

	/**
	 * Size that belongs with getFmcSignalAddress, not with getFmcSignalDataAddress.
	 */
	public int getFmcSignalSize(int inSalvo, int inFmcShot, int inChannel);

	/**
	 * Returns the Fmc signal data start address for given salvo, shot and channel.
	 *
	 * @param inSalvo Salvo index
	 * @param inFmcShot Fmc shot index
	 * @param inChannel Channel index
	 *
	 * @return Fmc signal data address
	 */
	public int getFmcSignalDataAddress(int inSalvo, int inFmcShot, int inChannel);

	/**
	 * Returns the Fmc signal data size for given salvo, shot and channel.
	 *
	 * @param inSalvo Salvo index
	 * @param inFmcShot Fmc shot index
	 * @param inChannel Channel index
	 *
	 * @return Fmc signal data size
	 */
	public int getFmcSignalDataSize(int inSalvo, int inFmcShot, int inChannel);

	/**
	 * Have this shot Channel Saturation ?  
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index 
	 * @return true if this shot have Shot Channel Saturation data.
	 */
	public boolean hasChannelSaturationData(int inSalvo, int inShot);

	/**
	 * Get the channel count for this shot.
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index 
	 * @return return the channel count
	 */
	int getChannelCount(int inSalvo, int inShot);

	/**
	 * Get Shot Channel Saturation data start address. 
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index 
	 * @param inChannelIndex Channel index
	 * @return  Shot Channel Saturation data start address
	 */
	public int getChannelSaturationDataAddress(int inSalvo, int inShot, int inChannelIndex);

	/**
	 * Get Shot Channel Saturation data size.  
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index 
	 * @param inChannelIndex Channel index
	 * @return Shot Channel Saturation data size
	 */
	public int getChannelSaturationDataSize(int inSalvo, int inShot, int inChannelIndex);

	/**
	 * Have this shot Sample Saturation ?  
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * 
	 * @return true if this shot have Sample Saturation data per channel.
	 */
	public boolean hasSampleSaturationData(int inSalvo, int inShot);

	/**
	 * Get Sample Saturation data start address. 
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inChannelIndex Channel index
	 * 
	 * @return Saturation SampleData start address
	 */
	public int getSampleSaturationDataAddress(int inSalvo, int inShot, int inChannelIndex);

	/**
	 * Get Sample Saturation data size. 
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inChannelIndex Channel index
	 * 
	 * @return  Saturation Sample Data Size  
	 */
	public int getSampleSaturationDataSize(int inSalvo, int inShot, int inChannelIndex);

	/**
	 * Have this shot Shot statistics?  
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * 
	 * @return true if this shot have Shot statistics.
	 */
	public boolean hasShotStatistics(int inSalvo, int inShot);

	/**
	 * Get ShotStatistics data start address. 
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inChannelIndex Channel index
	 *
	 * @return ShotStatistics data start address.
	 */
	public int getShotStatisticsDataAddress(int inSalvo, int inShot, int inChannelIndex);

	/**
	 * Get ShotStatistics data size. 
	 * 
	 * @param inSalvo Salvo index
	 * @param inShot Shot index
	 * @param inChannelIndex Channel index
	 * 
	 * @return ShotStatistics data size
	 */
	public int getShotStatisticsDataSize(int inSalvo, int inShot, int inChannelIndex);

	/**
	 * Have this frame Frame statistics?
	 * 
	 * @return true if this frame have Frame statistics.
	 */
	public boolean hasFrameStatistics();

	/**
	 * Get Frame statistics data start address. 
	 * 
	 * @return FrameStatisticsData Address
	 */
	public int getFrameStatisticsDataAddress();

	/**
	 * Get Frame statistics data size.
	 * 
	 * @return FrameStatisticsData Size
	 */
	public int getFrameStatisticsDataSize();

	/**
	 * Extract the coder value with the index value
	 * @param inFrame input frame buffer
	 * @param inSalvo coder value index
	 * @return Coder value
	 */
	int extractCoderValue(ByteBuffer inFrame, int inSalvo);

	/** Returns the timer value of the frame. */
	public float extractTimerValue(ByteBuffer inFrame);

	/**
	 * Extract the gain ana for salvo and shot positions.
	 * @param inSalvo
	 * @param inShot
	 * @return gain in ana
	 */
	float extractGainAna(int inSalvo, int inShot, ByteBuffer inFrame);

	/**
	 * Extract the gain num1 for salvo and shot positions.
	 * @param inSalvo
	 * @param inShot
	 * @return gain in num1
	 */
	float extractGainNum1(int inSalvo, int inShot, ByteBuffer inFrame);

	/**
	 * Extract the gain num2 for salvo and shot positions.
	 * @param inSalvo
	 * @param inShot
	 * @return gain in num2
	 */
	float extractGainNum2(int inSalvo, int inShot, ByteBuffer inFrame);

	/** Returns the gate start of given shot.
	 * @param inSalvo Salvo position.
	 * @param inShot Shot position.
	 * @param inGateId Gate id.
	 * @param inFactor Compression factor.
	 * @param inFrame Frame
	 * @return start offset in ns.
	 */
	int extractGateSignalGateStart(int inSalvo, int inShot, int inGateId, int inFactor, ByteBuffer inFrame);

	/**
	 * Extract float value in ultrason units from signal gate sample value.
	 * @param inSalvo Salvo position.
	 * @param inShot Shot position.
	 * @param inGateId gate id
	 * @param inCompressionFactor Compression factor.
	 * @param inFrame Frame
	 * @param inSample Measure sample position.
	 * @return signal gate precise value.
	 */
	float extractGateSignalValue(int inSalvo, int inShot, int inGateId, int inCompressionFactor, ByteBuffer inFrame, int inSample);

	/** Returns the gate peak start of given shot.
	 * @param inSalvo Salvo position.
	 * @param inShot Shot position.
	 * @param inGateId Gate id.
	 * @param inFrame Frame
	 * @return start offset in ns.
	 */
	int extractGatePeakGateStart(int inSalvo, int inShot, int inGateId, ByteBuffer inFrame);

	/** 
	 * Extract float value in ultrason units from peak gate.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inGateId Gate id.
	 * @param inFrame Frame
	 *
	 * @return peak value.
	 */
	float extractGatePeakValue(int inSalvo, int inShot, int inGateId, ByteBuffer inFrame);

	/**
	 * Extract peak sample position from peak gate.
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inGateId Gate id.
	 * @param inFrame Frame
	 *
	 * @return peak sample number.
	 */
	int extractGatePeakSampleIndex(int inSalvo, int inShot, int inGateId, ByteBuffer inFrame);

	/**
	 * Returns peak value validity.
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inGateId Gate id.
	 * @param inFrame Frame
	 *
	 * @return  validity
	 */
	boolean extractGatePeakValidity(int inSalvo, int inShot, int inGateId, ByteBuffer inFrame);

	/**
	 * Returns true if the gate input signal is not detected in the defined gate.
	 *
	 * @return true if the gate input signal is not detected in the defined gate.
	 */
	public boolean extractGatePeakNotDetected(int inSalvo, int inShot, int inGateId, ByteBuffer inFrame);

	/**
	 * Returns true if synchro failure on received signal.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inGateId  Gate id.
	 *
	 * @return true if synchro failure on received signal.
	 */
	public boolean extractGatePeakSynchroLoss(int inSalvo, int inShot, int inGateId, ByteBuffer inFrame);

	/**
	 * Extract float value in ultrason units from a pixel of TFM.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inFrame Frame
	 * @param inColumn column pixel index.
	 * @param inRow row pixel index.
	 *
	 * @return pixel value.
	 */
	float extractTfmPixelValue(int inSalvo, int inShot, ByteBuffer inFrame, int inColumn, int inRow);

	/**
	 * Extract float value in ultrason units from a H echo of TFM.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inFrame Frame
	 * @param inIndex TFM array index.
	 *
	 * @return TFM signed H echo signal
	 */
	public float extractTfmHEchoValue(int inSalvo, int inShot, ByteBuffer inFrame, int inIndex);

	/** Returns the TFM H Echo max index.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inFrame Frame
	 * @param inIndex TFM array index.
	 *
	 * @return max index.
	 */
	public int extractTfmHEchoRowIndex(int inSalvo, int inShot, ByteBuffer inFrame, int inIndex);

	/**
	 * Extract float value in ultrason units from a V echo of TFM.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inFrame input frame
	 * @param inIndex TFM array index.
	 *
	 * @return TFM signed V echo signal
	 */
	public float extractTfmVEchoValue(int inSalvo, int inShot, ByteBuffer inFrame, int inIndex);

	/**
	 * Returns the TFM V Echo max index.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inIndex TFM array index.
	 * @param inFrame input frame
	 *
	 * @return max index.
	 */
	public int extractTfmVEchoColumnIndex(int inSalvo, int inShot, ByteBuffer inFrame, int inIndex);

	/**
	 * Returns float value in ultrason units from a pixel of ATFM profile.
	 *
	 * @param inSalvo Salvo.
	 * @param inFrame input frame
	 * @param inColumn column pixel index.
	 * @param inRow row pixel index.
	 *
	 * @return pixel value.
	 */
	float extractAtfmProfilePixelValue(int inSalvo, ByteBuffer inFrame,
			int inColumn, int inRow);

	/**
	 * Returns the profile curve depth for value.
	 *
	 * @param inSalvo Salvo.
	 * @param inFrame input frame
	 * @param inSample  curve sample
	 *
	 * @return depth in mm.
	 */
	float extractAtfmProfileCurveDepth(int inSalvo, ByteBuffer inFrame, int inSample);

	/**
	 * Returns float value in ultrason units from a pixel of ATFM Specimen.
	 *
	 * @param inSalvo Salvo.
	 * @param inFrame input frame
	 * @param inColumn column pixel index.
	 * @param inRow row pixel index.
	 *
	 * @return pixel value.
	 */
	float extractAtfmSpecimenPixelValue(int inSalvo, ByteBuffer inFrame,
			int inColumn, int inRow);

	/**
	 * Returns the Specimen H Echo value in ultrason units from a pixel of Specimen.
	 *
	 * @param inSalvo Salvo.
	 * @param inFrame input frame
	 * @param inIndex Specimen array index.
	 *
	 * @return Specimen H echo value.
	 */
	public float extractAtfmSpecimenHEchoValue(int inSalvo, ByteBuffer inFrame, int inIndex);

	/**
	 * Returns the Specimen Horizontal Echo row index.
	 *
	 * @param inSalvo Salvo.
	 * @param inFrame input frame
	 * @param inIndex Specimen array index.
	 *
	 * @return max index.
	 */
	public int extractAtfmSpecimenHEchoRowIndex(int inSalvo, ByteBuffer inFrame, int inIndex);

	/**
	 * Returns the Specimen V Echo value in ultrason units from a pixel of Specimen.
	 *
	 * @param inSalvo Salvo.
	 * @param inFrame input frame
	 * @param inColumn column pixel index.
	 *
	 * @return Specimen V echo value.
	 */
	public float extractAtfmSpecimenVEchoValue(int inSalvo, ByteBuffer inFrame, int inColumn);

	/**
	 * Returns the Specimen V Echo column index.
	 *
	 * @param inSalvo Salvo.
	 * @param inFrame input frame
	 * @param inIndex Specimen array index.
	 *
	 * @return max index.
	 */
	public int extractAtfmSpecimenVEchoColumnIndex(int inSalvo, ByteBuffer inFrame, int inIndex);

	/**
	 * Extract float value in ultrason units from max gate.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inFrame Frame
	 * @param inMaxGate MaxGate id.
	 *
	 * @return signed max value.
	 */
	float extractMaxValue(int inSalvo, int inShot, ByteBuffer inFrame, int inMaxGate);

	/**
	 * Extract max sample position from Max gate data.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inFrame Frame
	 * @param inMaxGate MaxGate id.
	 *
	 * @return Max sample index.
	 */
	int extractMaxSampleIndex(int inSalvo, int inShot, ByteBuffer inFrame, int inMaxGate);

	/**
	 * Returns Max value validity.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inFrame Frame
	 * @param inMaxGate Max gate id.
	 *
	 * @return max value validity.
	 */
	boolean extractMaxValidity(int inSalvo, int inShot, ByteBuffer inFrame, int inMaxGate);

	/**
	 * Returns true if the Max input signal is not detected in the defined gate.
	 *
	 * @return true if the Max input signal is not detected in the defined gate.
	 */
	public boolean extractMaxNotDetected(int inSalvo, int inShot, ByteBuffer inFrame, int inMaxGate);

	/**
	 * Returns true if synchro failure on received signal for max gate.
	 *
	 * @param inSalvo Salvo.
	 * @param inShot Shot.
	 * @param inFrame Frame
	 * @param inMaxGate Max gate id.
	 *
	 * @return true if synchro failure on received signal.
	 */
	public boolean extractMaxSynchroLoss(int inSalvo, int inShot, ByteBuffer inFrame, int inMaxGate);

	/**
	 * Extract a FmcSignal sample value.
	 *
	 * @param inSalvo Salvo.
	 * @param inFmcShot Shot.
	 * @param inChannel Channel index.
	 * @param inFrame Frame
	 * @param inSample Sample index.
	 *
	 * @return float value.
	 */		
	public float extractFmcSignalValue(int inSalvo, int inFmcShot, int inChannel, ByteBuffer inFrame, int inSample);

	/**
	 * Returns true if a max channel is saturated.
	 *
	 * @param inSalvo salvo
	 * @param inShot shot index
	 * @param inChannelIndex channel index
	 * @param inFrame input frame
	 * @param inSampleIndex column index
	 *
	 * @return true if a channel is saturated
	 */
	boolean extractChannelSaturation(int inSalvo, int inShot, int inChannelIndex, ByteBuffer inFrame, int inSampleIndex);

	/**
	 * Returns true if a max sample is saturated.
	 * 
	 * @param inSalvo salvo
	 * @param inShot shot index
	 * @param inChannelIndex channel index
	 * @param inFrame input frame
	 * @param inSample column index
	 * 
	 * @return true if any sample of a channel is saturated
	 */
	boolean extractSampleSaturation(int inSalvo, int inShot, int inChannelIndex, ByteBuffer inFrame, int inSample);

	/**
	 * Returns the shot heat & vibration status.
	 * 
	 * @param inSalvo salvo
	 * @param inShot shot index
	 * @param inStatusValue status value
	 * @param inFrame input frame
	 * 
	 * @return status
	 */
	boolean extractShotHVStatus(int inSalvo, int inShot, int inStatusValue, ByteBuffer inFrame);

	/** Returns the shot duration in milli seconds. */
	public float extractShotDuration(int inSalvo, int inShot, int inDurationValue, ByteBuffer inFrame);

	/** Returns the frame duration in milli seconds. */
	public float extractFrameDuration(ByteBuffer inFrame);
}
