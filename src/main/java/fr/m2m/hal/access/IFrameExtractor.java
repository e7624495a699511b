/*
 * Decodes parts of a frame from a buffer that IFrameAccess has filled, with one method per kind of
 * data. Salvo, data, shot and channel selectors pick which part is decoded. The trigger and frame
 * statistics are decoded from the buffer alone, and every other method also takes a salvo id. The
 * buffer is expected to hold the part that the matching IFrameInfo address and size point to.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;

/**
 * Extracts the data of a frame read in a buffer.
 */
public interface IFrameExtractor {

    ITrigger extractTrigger(ByteBuffer buffer);

    IGain extractGain(ByteBuffer buffer, int salvoId);

    ICurveData extractSignalData(ByteBuffer buffer, int salvoId, int dataId, int compressionFactor, int shotIndex);

    IPeakData extractPeakData(ByteBuffer buffer, int salvoId, int dataId, int shotIndex);

    IEchoData extractPeakEchoData(ByteBuffer buffer, int salvoId, int dataId);

    /**
     * The capture example reads only the image part of a frame, then calls this with salvo 0 and
     * image data type 0.
     */
    IImageData extractImageData(ByteBuffer buffer, int salvoId, int imageDataType);

    IEchoData extractHEchoData(ByteBuffer buffer, int salvoId, int imageDataType);

    IEchoData extractVEchoData(ByteBuffer buffer, int salvoId, int imageDataType);

    ICurveData extractProfileData(ByteBuffer buffer, int salvoId, int imageDataSelectionType);

    ICurveData extractChannelData(ByteBuffer buffer, int salvoId, int maschineCode, int shotNumber, int channel);

    IChannelSaturationData extractChannelSaturationData(ByteBuffer buffer, int salvoId, int dataLevel, int shotNumber);

    ISampleSaturationData extractSampleSaturationData(ByteBuffer buffer, int salvoId, int dataLevel, int shotNumber);

    IFrameStatistics extractFrameStatisticsData(ByteBuffer buffer);

    IDataStatistics extractDataStatisticsData(ByteBuffer buffer, int salvoId, int dataId);

    IShotStatistics extractShotStatisticsData(ByteBuffer buffer, int salvoId, int dataId, int shotIndex);
}
