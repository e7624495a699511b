/*
 * Drives one capture end to end, in two stages that share only the platform type, the recording
 * file and the live platform's properties. The first stage opens a TFM session, configures and
 * sends the settings that tfmSettings builds, then records about one second of frames. The second
 * stage reads the last recorded frame through a separate review-only platform. Session calls go in
 * the order open, configure, update, start, stop, close, and the file is read only after the
 * session is closed.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.CaptureHALPlatformPortableBuilder;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.IImageData;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.base.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.base.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.base.TransducerReception;
import fr.m2m.hal.settings.data.implementations.overwritter.base.ASalvoTFMOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Optional;

/**
 * The host's part: builds a platform (GEKKO, MANTIS or SALAMANDER, the first argument) from the shipped firmware and
 * calibration folders, opens its session with the TFM firmware, configures a small TFM acquisition, sends it to the
 * device and prints its acquisition information; then records an acquisition into target/example_data.bin for a
 * moment and opens the recording for review, printing how many frames it holds, their first and last ids, and the
 * size and one pixel of the processed image of the last one.
 */
public class CaptureHALExample {

    /**
     * Four elements give four timeslots in tfmSettings, one per firing element, and a time of
     * flight table of 4 x 2 x 2 values.
     */
    private static final int ELEMENT_COUNT = 4;
    /**
     * Size of the time of flight grid; the Z count is stored into the salvo's tofYCount.
     */
    private static final int TOF_X_COUNT = 2, TOF_Z_COUNT = 2;

    public static void main(String[] args) throws Exception {
        // The first argument names the platform in any case, such as "mantis"; a missing argument
        // or an unknown name throws before anything is opened.
        EnumPlatform platformType = EnumPlatform.valueOf(args[0].toUpperCase());
        // Each platform is built with its own multiplexer: GEKKO takes 64x64, MANTIS takes 16x64,
        // and any other platform takes 64x128.
        EnumMuxUS muxUS = platformType == EnumPlatform.GEKKO ? EnumMuxUS.MUX_64x64
                : platformType == EnumPlatform.MANTIS ? EnumMuxUS.MUX_16x64 : EnumMuxUS.MUX_64x128;
        // Capitalises the argument to find its calibration folder; "gEKKO" gives "Gekko", so the
        // folder is calibration/Gekko.
        String name = args[0].substring(0, 1).toUpperCase() + args[0].substring(1).toLowerCase();
        File calibration = new File("calibration", name);

        CaptureHALPlatformPortableBuilder builder = new CaptureHALPlatformPortableBuilder();
        // The same calibration folder is passed for both folder arguments, and the firmware comes
        // from the "firmware" folder.
        IPlatform platform = builder.createPlatform(new File("firmware"), calibration, calibration, platformType, muxUS,
                Optional.empty());
        File recording = new File("target", "example_data.bin");
        // The session must be open before the settings generator is used, because the generator
        // belongs to the firmware that openSession loads.
        platform.openSession(EnumFirmwareCategory.TFM);
        try {
            // configure only prepares the firmware settings on the host; they reach the device in
            // the next call.
            platform.getSettingsGenerator().configure(tfmSettings());
            // Sends the configured settings as settings id 1, revision 0.
            platform.updateSettings((short) 1, (short) 0);
            System.out.println(platform.getSettingsGenerator().getAcquisitionInformation());

            // A non-null file records the acquisition instead of showing it live.
            platform.startAcquisition(recording);
            Thread.sleep(1000);
            // stopAcquisition processes and records all acquired frames first, so the file is
            // complete before it is read below.
            platform.stopAcquisition();
        } finally {
            // Runs even when configuring or acquiring throws, so the device session is never left
            // open.
            platform.closeSession();
        }

        // The review-only platform reads the file with the live platform's properties;
        // try-with-resources closes the access even if reading throws.
        try (IFrameAccess access = builder.createPlatformForReviewOnly(platformType).openDataFile(recording, platform.getProperties())) {
            int count = access.getAvailableFrameCount();
            // Frame ids are separate from indices, so the last id is looked up at index count - 1;
            // at least one frame must have been recorded.
            int lastId = access.getAvailableFrameId(count - 1);
            System.out.println("Recording " + recording + ": " + count + " frames, ids " + access.getAvailableFrameId(0)
                    + " to " + lastId);

            IFrameInfo info = access.getFrameInfo();
            // Sizes the buffer for the image at frame index 0, shot 0, gate 0, and the read below
            // uses the address of that same part.
            ByteBuffer imageBuffer = access.allocateBuffer(info.getImageDataSize(0, 0, 0));
            // Reads only the image part of the last frame, so its size fills the buffer exactly.
            access.readFramePart(lastId, info.getImageDataAddress(0, 0, 0), imageBuffer.capacity(), imageBuffer);
            // Extracts salvo 0, the only salvo in the settings, with image data type 0.
            IImageData image = access.createFrameExtractor().extractImageData(imageBuffer, 0, 0);
            // With a 9 x 9 image, the indices run from 0 to 8, so pixel (4, 4) is the centre.
            System.out.println("Frame " + lastId + ": processed image of " + image.getColumnCount() + " x "
                    + image.getRowCount() + " pixels, pixel (4, 4) = " + image.getValue(4, 4));
        }
    }

    /**
     * A full matrix capture of 4 elements, each shooting in turn and all receiving, on a 2 x 2 times of flight grid (a 9 x 9 pixel image).
     * SalvoTFM serves the firmware's own settings and is disabled: the host's salvo is enabled, so that its image is acquired.
     */
    private static IFullSettingsDataGeneric tfmSettings() {
        TransducerEmission emission = new TransducerEmission();
        TransducerReception reception = new TransducerReception();
        SalvoTFM salvo = new SalvoTFM(ELEMENT_COUNT);
        // Maps element k to channel k for both emission and reception, so elements 0 to 3 use
        // channels 0 to 3.
        for (int element = 0; element < ELEMENT_COUNT; element++) {
            emission.activeChannels.add(element);
            emission.channelsMapping.put(element, element);
            reception.activeChannels.add(element);
            reception.channelsMapping.put(element, element);
        }
        // Timeslot k fires element k alone and receives on all four, which gives 4 shots x 4
        // receptions = 16 signals per frame.
        for (int element = 0; element < ELEMENT_COUNT; element++) {
            TimeslotTFM timeslot = new TimeslotTFM();
            timeslot.emissionActiveChannels.add(element);
            // Copies the reception channels filled by the loop above, so that loop must run first.
            timeslot.receptionActiveChannels.addAll(reception.activeChannels);
            salvo.timeslots[element] = timeslot;
        }
        emission.isPhasedArray = true;
        emission.pulseTension = 50;
        emission.pulseWidth = 100;
        emission.centralFrequency = 5e6;
        reception.isPhasedArray = true;
        reception.samplingFrequency = 50;

        salvo.transducerEmission = emission;
        salvo.transducerReception = reception;
        salvo.prf = 1e-3;
        salvo.samplingDelay = 0;
        salvo.samplingDepth = 20;
        salvo.tofXCount = TOF_X_COUNT;
        salvo.tofYCount = TOF_Z_COUNT;
        salvo.pixelXCount = 9;
        salvo.pixelYCount = 9;
        salvo.isPixelDataEnabled = true;
        salvo.isTOFERIdentical = true;
        // 4 elements x 2 x 2 points x 8 bytes = 128 bytes, in the platform's native byte order.
        salvo.tof = ByteBuffer.allocate(ELEMENT_COUNT * TOF_X_COUNT * TOF_Z_COUNT * Double.BYTES).order(ByteOrder.nativeOrder());
        for (int element = 0; element < ELEMENT_COUNT; element++) {
            for (int point = 0; point < TOF_X_COUNT * TOF_Z_COUNT; point++) {
                // Values go element by element, with the grid points inside each element; element
                // 2, point 3 gets 5 + 0.2 + 3 = 8.2.
                salvo.tof.putDouble(5 + element * 0.1 + point); // us
            }
        }
        // Puts the position back to 0 and the limit at 128, so readers see the whole table;
        // otherwise the position stays at 128 and nothing remains to read.
        salvo.tof.clear();

        // A timer trigger at frequency 100 with a coder step of 1, so no coder is involved.
        ITrigger trigger = new ITrigger() {
            @Override
            public ETriggerType getType() {
                return ETriggerType.TIMER;
            }

            @Override
            public double getTimerFrequency() {
                return 100;
            }

            @Override
            public int getCoderStep() {
                return 1;
            }
        };
        // Wraps the salvo and changes only isEnabled, which leaves every other setting as the
        // salvo gives it.
        ISalvoTFM enabledSalvo = new ASalvoTFMOverwritter(salvo) {
            @Override
            public boolean isEnabled() {
                return true;
            }
        };
        // Settings with the one enabled salvo and the timer trigger; the coder, the coder
        // simulation and the transducer calibrations are given as null.
        return new IFullSettingsDataGeneric() {
            @Override
            public List<ISalvoBase> getSalvoes() {
                return List.of(enabledSalvo);
            }

            @Override
            public ITrigger getTrigger() {
                return trigger;
            }

            @Override
            public ICoder getCoder() {
                return null;
            }

            @Override
            public ICoderSimu getCoderSimu() {
                return null;
            }

            @Override
            public List<ITransducerCalibration> getTransducerCalibrations() {
                return null;
            }

            @Override
            public boolean isAlwaysRxModeEnabled() {
                return false;
            }

            @Override
            public boolean isSaturationDetectionEnabled() {
                return false;
            }
        };
    }
}
