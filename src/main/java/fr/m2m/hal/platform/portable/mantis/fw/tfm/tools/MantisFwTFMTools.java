/*
 * Computes TFM grid sizes and converts per-grid TOF tables into the firmware's 16-bit layout, on
 * top of the generic TFM tools it extends. The two area methods derive X and Y TOF counts and turn
 * them into pixel counts with the inherited getCountOfPixel. One area method splits a TOF budget
 * by the step ratio; the other works from the imaged width and depth. The two conversion methods
 * walk a salvo's timeslots, point both buffers at one row at a time and let the inherited putFwTof
 * fill it. The CSV export reads the filled buffer back channel by channel.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.tools;

import fr.cea.impact.core.utils.SecondDegreResolver;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.TFMAreaProperties;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.util.HashSet;
import java.util.Set;

public class MantisFwTFMTools extends AGekkoGenericFwTFMTools
{
	public MantisFwTFMTools(IGekkoFwTFMProperties properties, IPlatformTools tools)
	{
		super(properties, tools);
	}

	@Override
	public ITFMAreaProperties computeTFMAreaProperties(double StepX, double StepZ, double handledSizeX)
	{
		ITFMAreaProperties toRet;

		int maxTOF = this.getFwProperties().getTFMTofCountMax();
		double tofSizeInMillimeter = 1.0;

		// The TOF budget N is 1024 per unit of handledSizeX, rounded and capped at the firmware
		// maximum; handledSizeX 0.5 gives 512.
		int maxCountOfTOF = (int)Math.round(handledSizeX * 1024.0);

		if(maxCountOfTOF > maxTOF)	{	maxCountOfTOF = maxTOF;	}

		// With r = StepZ/StepX the quadratic x² + (r−1)x − N·r = 0 rearranges to N/x = (x−1)/r +
		// 1, so the root is the X count whose Y count y = N/x gives (x−1)·StepX = (y−1)·StepZ;
		// equal steps and N = 1024 give x² = 1024, x = 32, y = 32.
		double b = (((StepZ / StepX) - 1.0) / tofSizeInMillimeter);
		double c = (-maxCountOfTOF) * ((StepZ / StepX) / tofSizeInMillimeter);

		SecondDegreResolver resolver = new SecondDegreResolver(1.0, b, c);

		int tofX = 0, tofY = 0;

		if(resolver.getCountOfRealSolution() == 1)
		{
			tofX = (int)resolver.getX1();
		}
		else if(resolver.getCountOfRealSolution() == 2) 
		{
			// For N > 0, c is negative, so the roots have opposite signs and the larger is the
			// positive one; the cast truncates it.
			tofX = (int)((resolver.getX1() > resolver.getX2()) ? resolver.getX1(): resolver.getX2());
		}
		else
		{
			throw new HALInternalException("Can not find count of TOF X !");
		}

		// Integer division truncates: N = 1000 with equal steps gives x = 31 (from 31.62) and y =
		// 32, so x·y never exceeds N.
		tofY = maxCountOfTOF / tofX;

		int pixelX = this.getCountOfPixel(tofX);
		int pixelY = this.getCountOfPixel(tofY);

		toRet = new TFMAreaProperties(tofX, tofY, pixelX, pixelY, this.getFwProperties().getTFMTofCountMax());

		return toRet;
	}

	@Override
	public ITFMAreaProperties computeTFMAreaOptimizedProperties(double widthInMillimeters, double depthInMillimeters,double step)
	{
		int tfmPixelCountMin = this.computeTFMPixelCountMin();
		// X pixels follow depth and Y pixels follow width, both rounded up: depth 10 with step 0.5
		// gives 20 pixels, depth 10.1 gives 21.
		int countOfPixelX_ = (int) Math.ceil(depthInMillimeters / step);
		int countOfPixelY_ = (int) Math.ceil(widthInMillimeters / step);
		
		// One TOF per 8 pixels plus an end point, rounded up: 20 pixels give ceil(19/8 + 1) =
		// ceil(3.375) = 4.
		int tofX = (int)Math.ceil(((double)(countOfPixelX_ - 1)/8.0) + 1.0);
		int tofY = (int)Math.ceil(((double)(countOfPixelY_ - 1)/8.0) + 1.0);
		
		int pixelX = getCountOfPixel(tofX);
		int pixelY = getCountOfPixel(tofY);
		
		ITFMAreaProperties toRet = new TFMAreaProperties(tofX, tofY, pixelX, pixelY, this.getFwProperties().getTFMTofCountMax());
		
		// When the size-derived grid yields fewer pixels than the minimum, the counts are rebuilt
		// from computeTofXMax, which receives that minimum.
		if(toRet.getPixelX() * toRet.getPixelZ() < tfmPixelCountMin)
		{
			double computeTofXMax = this.computeTofXMax(widthInMillimeters, depthInMillimeters, tfmPixelCountMin);
			
			// The result of computeTofXMax is used as an X pixel count, and Y takes the pixel
			// count that makes the product reach the minimum; adding 1.5 before truncation rounds
			// to nearest instead of up.
			tofX = (int)(((computeTofXMax - 1)/8.0) + 1.5);
			tofY = (int)((((double)tfmPixelCountMin/computeTofXMax) - 1)/8.0 + 1.5);
			
			toRet = this.computeTFMAreaPropertiesInternal(tofX, tofY, this.getFwProperties().getTFMTofCountMax());
		}
		
		return toRet;
	}

	@Override
	public void convertCivaTofToFWTofE(ShortBuffer fwTofShortBuffer, DoubleBuffer localTofDoubleBuffer, int fwTofLineSize, ISalvoTFM salvo)
	{
		// An odd firmware line size is rejected before either buffer moves.
		if((fwTofLineSize & 0x01) != 0)
		{
			throw new HALInternalException("Invalid TOF count max (must be %2)");
		}

		double samplingFreq = salvo.getTransducerReception().getSamplingFrequency();
		int countOfTofs = salvo.getTofXCount() * salvo.getTofYCount();
		// Each emission grid index is converted once: the first timeslot using it fills that row
		// and later timeslots with the same index are skipped.
		Set<Integer> emitGridPoints = new HashSet<Integer>();
		int timeslotCount = salvo.getTimeslotCount();

		for(int index = 0; index < timeslotCount; index++)
		{
			ITimeslotTFM currentTimeSlot = salvo.getTimeslot(index);
			int currentEmitTofGridIndex = currentTimeSlot.getEmissionTofGridIndex();

			if(!emitGridPoints.contains(currentEmitTofGridIndex))
			{
				// Both buffers are addressed by grid index but with different strides:
				// fwTofLineSize shorts per firmware row against countOfTofs doubles per source
				// row.
				fwTofShortBuffer.position(currentTimeSlot.getEmissionTofGridIndex() * fwTofLineSize);
				localTofDoubleBuffer.position(currentTimeSlot.getEmissionTofGridIndex() * countOfTofs);
				this.putFwTof(samplingFreq, fwTofShortBuffer, localTofDoubleBuffer, countOfTofs);

				emitGridPoints.add(currentEmitTofGridIndex);
			}
		}
	}

	@Override
	public void convertCivaTofToFWTofR(ShortBuffer fwTofShortBuffer, DoubleBuffer localTofDoubleBuffer, int fwTofLineSize, ISalvoTFM salvo)
	{
		if((fwTofLineSize & 0x01) != 0)
		{
			throw new HALInternalException("Invalid TOF count max (must be %2)");
		}

		double samplingFreq = salvo.getTransducerReception().getSamplingFrequency();
		int countOfTofs = salvo.getTofXCount() * salvo.getTofYCount();
		// Keyed by logical channel, so the first timeslot activating a channel decides which grid
		// row and reception delay fill it.
		Set<Integer> receptionsChannels = new HashSet<Integer>();

		for(int index = 0; index < salvo.getTimeslotCount(); index++)
		{
			ITimeslotTFM currentTimeSlot = salvo.getTimeslot(index);

			for(int receptionChannel : currentTimeSlot.getReceptionActiveChannels())
			{
				if(!receptionsChannels.contains(receptionChannel))
				{
					// The firmware row is the channel's mapped hardware index, while the source
					// row is the grid index this timeslot assigns to the logical channel.
					fwTofShortBuffer.position(salvo.getTransducerReception().getChannelMapping(receptionChannel) * fwTofLineSize);
					localTofDoubleBuffer.position(currentTimeSlot.getReceptionTofGridIndex(receptionChannel) * countOfTofs);
					this.putFwTof(samplingFreq, fwTofShortBuffer, localTofDoubleBuffer, countOfTofs, currentTimeSlot.getReceptionDelay(receptionChannel));

					receptionsChannels.add(receptionChannel);
				}
			}
		}
	}

	@Override
	public void exportFwTofToCSV(File filePath, ByteBuffer buffer, int countOfChannels, int countOfTofs, ISalvoTFM salvo)
	{
		try(FileWriter fw = new FileWriter(filePath))
		{
			int counterColumn = 0;
			int tofXCount = salvo.getTofXCount(); 

			// Rewinding and forcing native order change the caller's buffer; the short view then
			// starts at byte 0 and reads channels back to back, countOfTofs values each.
			buffer.rewind();
			buffer.order(ByteOrder.nativeOrder());

			ShortBuffer shortBuffer = buffer.asShortBuffer();

			for(int chanelIndex = 0; chanelIndex < countOfChannels; chanelIndex++)
			{
				counterColumn = 0;
				fw.write("Channel #:;" + chanelIndex + "\n"); 

				for(int indexTof = 0; indexTof < countOfTofs; indexTof++)
				{
					int tofValue = shortBuffer.get() & 0x7FFFFFFF;
					fw.write(tofValue + ";");

					counterColumn++;

					// A break every tofXCount values lays each channel out as a grid; 12 TOFs with
					// tofXCount 4 give three rows.
					if(counterColumn >= tofXCount)
					{
						counterColumn = 0;
						fw.write("\n");
					}
				}

				fw.write("\n");
			}
		}
		catch (IOException e)
		{
			// Write failures surface unchecked because this method declares no checked exceptions.
			throw new RuntimeException(e);
		}
		
	}
}
