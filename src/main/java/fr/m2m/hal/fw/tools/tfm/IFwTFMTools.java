package fr.m2m.hal.fw.tools.tfm;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * The tools of a TFM firmware.
 */
public interface IFwTFMTools extends IHALFirmwareTools {

    /**
     * Converts the times of flight of the salvo (doubles, us) into those of the firmware (samples).
     */
    ByteBuffer convertCivaTofToFWTof(ByteBuffer tof, int channelCount, int fwTofLineSize, ISalvoTFM salvo);

    ITFMDigitalGains computeTFMDigitalGains(double firstNumericGainOnSum, double secondNumericGainOnSum,
            boolean boostEnabled, boolean pciEnabled);

    void exportCivaTofToCSV(File file, ByteBuffer tof, ISalvoTFM salvo);

    void exportFwTofToCSV(File file, ByteBuffer fwTof, int channelCount, int fwTofLineSize, ISalvoTFM salvo);
}
