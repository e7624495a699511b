/*
 * Configures the generic mux-aware TFM settings generator for Mantis. The public constructor
 * creates Mantis TFM tools from the given properties and platform tools. The private one wires
 * those tools to an acquisition-information generator and a mux buffer writer sized by the
 * platform's reception and total phased-array channel counts. Pulse voltage and width are
 * delegated to Mantis helper routines, and setTFMDimensions writes the image sizes for a run of
 * salvos.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.MantisFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.tools.MantisFwTFMTools;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class MantisFwTFMSettingsGenerator extends GenericFwTFMWithMuxSettingsGenerator<GenericFwTFMWithMuxSettingsBufferWriter> {

	public MantisFwTFMSettingsGenerator(final IGekkoFwTFMProperties fwProperties,
			final File mapFile, final File valFile,
			final ISettingsAjuster settingsAjuster,
			final IPlatformTools platTools,
			final IDataProvider dataProvider,
			final IPlatformProperties platformProperties) {
		// Creating the tools inside the delegation lets them be built before the superclass
		// constructor runs.
		this(fwProperties,
				mapFile,
				valFile,
				settingsAjuster,
				platTools,
				new MantisFwTFMTools(fwProperties, platTools),
				dataProvider,
				platformProperties);
	}

	private MantisFwTFMSettingsGenerator(final IGekkoFwTFMProperties fwProperties,
			final File mapFile, final File valFile,
			final ISettingsAjuster settingsAjuster,
			final IPlatformTools platTools,
			final IFwTFMTools fwTools,
			final IDataProvider dataProvider,
			final IPlatformProperties platformProperties) {
		super(platformProperties,
				fwProperties,
				settingsAjuster,
				platTools,
				fwTools,
				dataProvider,
				new GekkoGenericFwTFMAcquisitionInformationGenerator(platformProperties, fwProperties, platTools, false),
				new GenericFwTFMWithMuxSettingsBufferWriter(createBufferMapperSupport(mapFile, valFile), fwProperties, platformProperties.getCountOfPAChannelReceptionMax(),
						platformProperties.getCountOfPAChannelMax(),
						platformProperties));
	}
	
	@Override
	public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(final T setter, final IFullSettingsDataGeneric fullSettingDataGeneric,
			final ISettingsAjuster settingsAjuster) {
		// Delegates to the shared Mantis helper and forwards the settings adjuster to it.
		MantisFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(setter, fullSettingDataGeneric, settingsAjuster);
	}
	
	@Override
	public <T extends IChunkDigitizationPASetter> void initializePulseWidth(final T setter, final IFullSettingsDataGeneric fullSettingDataGeneric) {
		// Delegates to the shared Mantis helper with the same setter and settings data.
		MantisFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(setter, fullSettingDataGeneric);
	}
	
	@Override
	public void setTFMDimensions(final ISalvoTFM salvoTFM, final int salvoIdxStart, final int salvoIdxEnd) {
		// The a1 parameters take the time-of-flight grid and the a2 parameters take the pixel
		// grid, each as an x count, a z count taken from the y count, and their product. For
		// example, a 10 by 20 time-of-flight grid gives 200 for ftp_pixel_qty_a1.
		final int tof1x   = salvoTFM.getTofXCount();
		final int pixel1x = salvoTFM.getPixelXCount();
		final int tof1y   = salvoTFM.getTofYCount();
		final int pixel1y = salvoTFM.getPixelYCount();
		
		// The range is inclusive at both ends, so a start equal to the end writes one salvo and a
		// start past the end writes none.
		for (int salvoIdx = salvoIdxStart; salvoIdx <= salvoIdxEnd; ++salvoIdx) {
			getSetter().set_dynamicParam_ftp_pixel_qty_x_a1(salvoIdx, tof1x);
			getSetter().set_dynamicParam_ftp_pixel_qty_z_a1(salvoIdx, tof1y);
			getSetter().set_dynamicParam_ftp_pixel_qty_x_a2(salvoIdx, pixel1x);
			getSetter().set_dynamicParam_ftp_pixel_qty_z_a2(salvoIdx, pixel1y);
			getSetter().set_dynamicParam_ftp_pixel_qty_a1(salvoIdx, tof1x * tof1y);
			getSetter().set_dynamicParam_ftp_pixel_qty_a2(salvoIdx, pixel1x * pixel1y);
		}
	}
}
