package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.cea.impact.core.utils.SecondDegreResolver;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Firmware-side TFM helpers. They size TOF grids and their pixel images, convert TOF buffers to
 * the firmware sample format and split the digital gain. Along an axis, n TOFs give 8*(n-1)+1
 * pixels, one TOF every 8 pixels.
 */
public abstract class AGekkoGenericFwTFMTools extends AGekkoGenericFwGenericTools
                                              implements IFwTFMTools {

  private final IGekkoFwTFMProperties                     fwProperties;

  /**
   * TOF count for a resolution factor of 1; a factor scales it linearly.
   */
  public final static int                                 REFERENCE_TOF_COUNT = 1024;

  /***************************************************************************/
  /***************************************************************************/
  public AGekkoGenericFwTFMTools(final IGekkoFwTFMProperties fwProperties,
                                 final IPlatformTools pfTools)
  {
    super(pfTools);

    this.fwProperties = fwProperties;
  }

  /***************************************************************************/
  /***************************************************************************/
  public int computeTFMPixelCountMin()
  {
    // Starts at MAX_VALUE so the first factor in the list always replaces it.
    double resolutionFactorMin = Double.MAX_VALUE;
    for (Double resolutionFactor : this.fwProperties.getTFMResolutionFactorList()) {
      if (resolutionFactor < resolutionFactorMin) {
        resolutionFactorMin = resolutionFactor;
      }
    }

    // The reference count is taken as a square grid, so its square root is the TOF count per side.
    // Example: factor 0.25 gives sqrt(256) = 16 TOFs, 121 pixels per side, 14641 pixels.
    final int tofCountRef     = (int)Math.sqrt(resolutionFactorMin*REFERENCE_TOF_COUNT);
    final int pixelCountXRef  = getCountOfPixel(tofCountRef);

    return pixelCountXRef*pixelCountXRef;
  }

  /***************************************************************************/
  /***************************************************************************/
  public IGekkoFwTFMProperties getFwProperties()
  {
    return this.fwProperties;
  }

  /***************************************************************************/
  /***************************************************************************/
  public static int computeTofXMax(final double aperture, final double depth, final int countOfTofMax) {
    // Solves x*x = (depth/aperture)*countOfTofMax, so countOfTofMax/x divided by x equals
    // aperture/depth. The roots are +x and -x, so the larger one is kept. Example: aperture 10,
    // depth 40, count 512 gives x*x = 2048 and x = 45.
    final SecondDegreResolver solver = new SecondDegreResolver(1, 0, -(depth/aperture)*countOfTofMax);
    int retTofX;

    if (solver.getCountOfRealSolution() == 1) {
      retTofX = (int)solver.getX1();
    }
    else if (solver.getCountOfRealSolution() == 2) {
      retTofX = (int)(solver.getX1() > solver.getX2() ? solver.getX1() : solver.getX2());
    }
    else {
      // Reached without a real root, when (depth/aperture)*countOfTofMax is negative.
      throw new HALInternalException("Can not find count of TOF X !");
    }

    // Limite de la valeur max du tofX
    if (retTofX > countOfTofMax/2) {
      // The cap at half the count leaves at least two TOFs along Z. The floor of 2 matches the
      // minimum tofX accepted by isValid.
      retTofX = countOfTofMax/2;
    }
    // Limite de la valeur min du tofX
    if (retTofX < 2) {
      retTofX = 2;
    }

    return retTofX;
  }

  /***************************************************************************/
  /***************************************************************************/
  public ITFMAreaProperties computeTFMAreaProperties(final double maxWidth,
                                                     final double maxDepth,
                                                     final double resolution)
  {
    // Example: countOfTofMax 1024, resolution 1, width 20, depth 40. That gives 1024 TOFs and 512
    // per half, then tofXNo3D = 45 (aperture 10) and tofZ = 11, lowered to 10. Parts A and B get
    // 10 and 11 rows.
    final int countOfTofMax = getFwProperties().getTFMTofCountMax();

    // Calcul du nombre total de TOF à appliquer suivant la résolution
    int globalCountOfTof = (int)Math.round(resolution*REFERENCE_TOF_COUNT);

    // Correction de la résolution si le nombre total de TOF est trop grand
    if (globalCountOfTof > countOfTofMax) {
      globalCountOfTof = countOfTofMax;
    }

    // Buffer TOF découpé en 2 parties (la première en fin de buffer quand on défile verticalement)
    // Partant d'un global 2D, on le transforme en 2D + A + B
    // A = "même" plan 2D que précédemment, mais avec nb de TOF en Z/2 + 1
    // B = "meme" plan 2D que précédemment, mais avec nb de TOF en Z/2
    final int countOfTof2D = globalCountOfTof/2;

    // Calcul de la largeur HORS 3D en nb de TOF (pour le calcul de la résolution réelle !)
    final int tofXNo3D = computeTofXMax(maxWidth/2, maxDepth, countOfTof2D);

    // Calcul de l'épaisseur AVEC 3D en nb de TOF
    int tofZ = countOfTof2D / tofXNo3D;

    // Ajustement plan
    if (tofZ*tofXNo3D > (countOfTofMax/2 - tofXNo3D)) {
      // Part B gets tofZ+1 rows because 2*tofZ is even, so (tofZ+1)*tofXNo3D must fit in
      // countOfTofMax/2. One decrement is enough, since tofZ*tofXNo3D never exceeds
      // countOfTofMax/2.
      tofZ--;
    }

    return computeTFMAreaPropertiesInternal(tofXNo3D, 2*tofZ, getFwProperties().getTFMTofCountMax());
  }

  /***************************************************************************/
  /***************************************************************************/
  public ITFMAreaProperties computeTFMAreaOptimizedProperties(final double maxWidth,
                                                              final double maxDepth,
                                                              final double resolution)
  {
    final int pixelCountMin = computeTFMPixelCountMin();

    // Each extent in pixels (extent/resolution) becomes a TOF count, rounded up. Example: depth 40
    // at resolution 0.5 is 80 pixels, and ceil(1 + 79/8) = 11 TOFs, or 81 pixels.
    ITFMAreaProperties tfmAreaProperties = computeTFMAreaPropertiesInternal((int)Math.ceil(1+(maxDepth/resolution-1)/8),
                                                                            (int)Math.ceil(1+(maxWidth/resolution-1)/8),
                                                                            getFwProperties().getTFMTofCountMax());

    // Vérification du nb de pixel minimum à respecter
    if ((tfmAreaProperties.getPixelX()*tfmAreaProperties.getPixelZ()) < pixelCountMin) {
      // Calcul du tofX non 3D
      final int tofXNo3D = computeTofXMax(maxWidth, maxDepth, pixelCountMin);
      // Calcul de la largeur AVEC 3D en nb de PIXEL
      final int pixelX = (int)(1.5+((tofXNo3D-1)/8.0));
      // Calcul de l'épaisseur AVEC 3D en nb de PIXEL
      final int pixelZ = (int)(1.5+(((double)pixelCountMin/tofXNo3D-1)/8.0));

      // pixelX and pixelZ hold TOF counts: pixel extents converted with 1 + (n-1)/8 and rounded to
      // nearest by the 1.5 offset. pixelCountMin/tofXNo3D is the Z extent that reaches the minimum
      // pixel count.
      tfmAreaProperties = computeTFMAreaPropertiesInternal(pixelX, pixelZ, getFwProperties().getTFMTofCountMax());
    }

    return tfmAreaProperties;
  }

  /***************************************************************************/
  /***************************************************************************/
  public static int getCountOfPixel(final int countOfTof) {
    // Example: 11 TOFs give 81 pixels; 1 TOF gives 1 pixel.
    return 8*(countOfTof-1) + 1;
  }

  /***************************************************************************/
  /***************************************************************************/
  public static int getCountOfTof(final int countOfPixel) {
    // Integer division drops a partial last step: 81 and 88 pixels both give 11 TOFs.
    return (countOfPixel-1)/8 + 1;
  }

  public int getCountOfPixelForImage(final int countOfEd2DImagePointMax) {
    // Square image whose side is truncated from the square root. Example: 100 points give side 10,
    // 73 pixels, 5329 in total.
    final int countOfEdImagePointX = (int)Math.sqrt(countOfEd2DImagePointMax);
    final int imageX               = 8*(countOfEdImagePointX-1) + 1;

    return imageX*imageX;
  }

  /***************************************************************************/
  /***************************************************************************/
  public static ITFMAreaPropertiesInternal computeTFMAreaPropertiesInternal(final int regionTOFX,
                                                                                        final int regionTOFZ,
                                                                                        final int countOfTofMax)
  {
    // Za + Zb is always regionTOFZ + 1, because parts A and B share one TOF row. Odd Z = 5 gives 3
    // and 3; even Z = 4 gives 2 and 3, with B taking the extra row.
    int regionZa;
    int regionZb;

    // Gestion espace A/B
    // Découpage partie 2D + 3D
    if ((regionTOFZ % 2) != 0) {
      regionZa = (regionTOFZ+1) / 2;
      regionZb = regionZa;
    }
    else {
      regionZa = (regionTOFZ / 2);
      regionZb = regionZa+1;
    }

    // Calcul de taille d'image en nombre de pixel (suivant le nombre de TOF calculé)
    // Utilisation d'un template pour le FW
    final int imageZa = getCountOfPixel(regionZa);
    final int imageZb = getCountOfPixel(regionZb);
    // The shared row is counted once in the total Z pixels below, so imageZa + imageZb - 1 equals
    // getCountOfPixel(regionTOFZ). Example: Z = 5 gives 17 + 17 - 1 = 33.
    final int imageX  = getCountOfPixel(regionTOFX);

    // Création de l'objet d'informations TFM
    final ITFMAreaPropertiesInternal retTfmProperties = new TFMAreaPropertiesInternal(regionTOFX,
                                                                                regionTOFZ,
                                                                                imageX,
                                                                                imageZa + imageZb - 1,
                                                                                regionZa,
                                                                                regionZb,
                                                                                imageZa,
                                                                                imageZb,
                                                                                countOfTofMax);

    return retTfmProperties;
  }

  /***************************************************************************/
  /***************************************************************************/
  @Override
  public ByteBuffer convertCivaTofToFWTof(final ByteBuffer          localTofBuffer,
                                          final int                 channelCount,
                                          final int                 fwTofLineSize,
                                          final ISalvoTFM            salvoFrameTFM)
  {
    // clear() resets position and limit so the double view covers the whole input from its start;
    // the view keeps the input's byte order.
    localTofBuffer.clear();
    final DoubleBuffer localTofDoubleBuffer = localTofBuffer.asDoubleBuffer();

    // Buffer quantifiant les TOFs des macro-pixels du FW
    final int countOfTofMaxByte = channelCount*fwTofLineSize*Short.BYTES;

    // Layout: one line of fwTofLineSize shorts per channel. When emission and reception TOFs
    // differ, an emission block comes first and a reception block of the same size follows. Slots
    // not written stay 0.
    ByteBuffer fwTofBuffer   = ByteBuffer.allocate(salvoFrameTFM.isTofERIdentical() ? countOfTofMaxByte : 2*countOfTofMaxByte);
    // The order must be set before asShortBuffer, because the view keeps the order in effect when
    // it is created.
    fwTofBuffer.order(ByteOrder.nativeOrder());
    while(fwTofBuffer.hasRemaining()) fwTofBuffer.put((byte)0);
    // The limit bounds the short view to the first block, so E writes cannot spill into R.
    fwTofBuffer.limit(countOfTofMaxByte);
    fwTofBuffer.position(0);
    ShortBuffer fwTofShortBuffer = fwTofBuffer.asShortBuffer();

    // Conversion IMPORTANTE !
    if (!salvoFrameTFM.isTofERIdentical()) {
      // Copie de la zone E dans un buffer dédié.
      convertCivaTofToFWTofE(fwTofShortBuffer, localTofDoubleBuffer, fwTofLineSize, salvoFrameTFM);

      // Resize du buffer pour la partie R.
      fwTofBuffer.limit(2*countOfTofMaxByte);
      // The R view starts at the second block; its index 0 is the byte at countOfTofMaxByte.
      fwTofBuffer.position(countOfTofMaxByte);
      fwTofShortBuffer = fwTofBuffer.asShortBuffer();
    }
    convertCivaTofToFWTofR(fwTofShortBuffer, localTofDoubleBuffer, fwTofLineSize, salvoFrameTFM);

    // Only position and limit are reset, so the returned buffer spans every block from byte 0.
    fwTofBuffer.clear();

    return fwTofBuffer;
  }

  /***************************************************************************/
  /***************************************************************************/
  public void convertCivaTofToFWTofE(final ShortBuffer      fwTofShortBuffer,
                                                  final DoubleBuffer     localTofDoubleBuffer,
                                                  final int              fwTofLineSize,
                                                  final ISalvoTFM         salvoFrameTFM)
  {
    // Each line splits into two equal halves, part A then part B.
    if ((fwTofLineSize % 2) != 0) {
      throw new HALInternalException("Invalid TOF count max (must be %2)");
    }

    // Gestion des TOFs d'Émission dans la partie A/B (remplissage en décalé, donc un indice de ligne TOF ne sera rempli en ligne FW entière directe)
    // Le tofAreaProperties n'étant qu'un signal (dupliquer en A et B), on se base sur le tfmProperties pour le parcourt du buffer FW
    // On part donc d'un buffer FW qui ne sera pas entièrement peuplé !

    // Sampling TOFs

    final double samplingTOFRate = salvoFrameTFM.getTransducerReception().getSamplingFrequency();
    final int tofXCount  = salvoFrameTFM.getTofXCount();
    final int tofZCount  = salvoFrameTFM.getTofYCount();
final int tofCountTFM   = tofXCount*tofZCount;

    // Several timeslots can share one emission grid; its line is written only once.
    final Set<Integer> alreadyFilledEmissionTofGrids = new HashSet<Integer>();

    final int timeslotCount = salvoFrameTFM.getTimeslotCount();
    for (int timeslotIndex = 0; timeslotIndex < timeslotCount; timeslotIndex++) {
      final int emissionTofGridIndex = salvoFrameTFM.getTimeslot(timeslotIndex).getEmissionTofGridIndex();

      // Est-ce que la grille est déjà peuplée ?
      if (alreadyFilledEmissionTofGrids.contains(emissionTofGridIndex)) continue;
      // Calcul des propriétés TFM du canal CIVA.
      final ITFMAreaPropertiesInternal tfmProperties = computeTFMAreaPropertiesInternal(tofXCount,
                                                                                tofZCount,
                                                                                getFwProperties().getTFMTofCountMax());

      // Remplissage du buffer TOF de la voie d'émission
      fwTofShortBuffer.position(emissionTofGridIndex*fwTofLineSize);
      // Source grids follow each other at tofCountTFM doubles apiece, and the line index equals
      // the grid index. Part A must fit in half a line (Za*tofX <= fwTofLineSize/2), or it runs
      // into part B.
      localTofDoubleBuffer.position(emissionTofGridIndex*tofCountTFM);
      putFwTof(samplingTOFRate, fwTofShortBuffer, localTofDoubleBuffer, tfmProperties.getTofZa()*tfmProperties.getTofX());

      // Remplissage du buffer TOF de la voie d'émission (partie B)
      fwTofShortBuffer.position(emissionTofGridIndex*fwTofLineSize +  fwTofLineSize/2);
      // Part B starts at source row Za-1, so the last row of A is written again as the first row
      // of B, in the second half of the line.
      localTofDoubleBuffer.position(emissionTofGridIndex*tofCountTFM +  (tfmProperties.getTofZa()-1)*tfmProperties.getTofX());
      putFwTof(samplingTOFRate, fwTofShortBuffer, localTofDoubleBuffer, tfmProperties.getTofZb()*tfmProperties.getTofX());

      alreadyFilledEmissionTofGrids.add(emissionTofGridIndex);
    }
  }

  /***************************************************************************/
  /***************************************************************************/
  public void convertCivaTofToFWTofR(final ShortBuffer      fwTofShortBuffer,
                                                  final DoubleBuffer     localTofDoubleBuffer,
                                                  final int              fwTofLineSize,
                                                  final ISalvoTFM         salvoFrameTFM)
  {
    if ((fwTofLineSize % 2) != 0) {
      throw new HALInternalException("Invalid TOF count max (must be %2)");
    }

    // Gestion des TOFs de Réception dans la partie A/B (remplissage en décalé, donc un indice de ligne TOF ne sera rempli en ligne FW entière directe)
    // Le tofAreaProperties n'étant qu'un signal (dupliquer en A et B), on se base sur le tfmProperties pour le parcourt du buffer FW
    // On part donc d'un buffer FW qui ne sera pas entièrement peuplé !

    // Sampling TOFs

    final double samplingTOFRate = salvoFrameTFM.getTransducerReception().getSamplingFrequency();
    final int tofXCount  = salvoFrameTFM.getTofXCount();
    final int tofZCount  = salvoFrameTFM.getTofYCount();
    final int tofCountTFM   = tofXCount*tofZCount;

    // A channel active in several timeslots is written once, with the grid and delay of the first
    // timeslot that lists it.
    final Set<Integer> alreadyFilledReceptionChannels = new HashSet<Integer>();

    for (int timeslotIndex = 0; timeslotIndex < salvoFrameTFM.getTimeslotCount(); timeslotIndex++) {
      final ITimeslotTFM timeslot = salvoFrameTFM.getTimeslot(timeslotIndex);
      final Set<Integer> recptionActiveChannels = timeslot.getReceptionActiveChannels();

      // Parcourir les canaux de réception actifs pour mettre leurs TOFs dans le buffer
      for (final Integer receptionActiveChannelIndex : recptionActiveChannels) {
        // Est-ce que le canal est déjà peuplé ?
        if (alreadyFilledReceptionChannels.contains(receptionActiveChannelIndex)) continue;
        // Calcul des propriétés TFM du canal CIVA.
        final ITFMAreaPropertiesInternal tfmProperties = computeTFMAreaPropertiesInternal(tofXCount,
                                                                                tofZCount,
                                                                                getFwProperties().getTFMTofCountMax());

        // Remplissage du buffer TOF de la voie de réception (partie A)
        fwTofShortBuffer.position(salvoFrameTFM.getTransducerReception().getChannelMapping(receptionActiveChannelIndex)*fwTofLineSize);
        // The channel mapping picks the firmware line; this timeslot's reception grid for the
        // channel picks the source grid.
        localTofDoubleBuffer.position(timeslot.getReceptionTofGridIndex(receptionActiveChannelIndex)*tofCountTFM);
        // The channel's reception delay is added to each TOF before sampling.
        putFwTof(samplingTOFRate, fwTofShortBuffer, localTofDoubleBuffer, tfmProperties.getTofZa()*tfmProperties.getTofX(), timeslot.getReceptionDelay(receptionActiveChannelIndex));

        // Remplissage du buffer TOF de la voie de réception (partie B)
        fwTofShortBuffer.position(salvoFrameTFM.getTransducerReception().getChannelMapping(receptionActiveChannelIndex)*fwTofLineSize + fwTofLineSize/2);
        localTofDoubleBuffer.position(timeslot.getReceptionTofGridIndex(receptionActiveChannelIndex)*tofCountTFM + (tfmProperties.getTofZa()-1)*tfmProperties.getTofX());
        putFwTof(samplingTOFRate, fwTofShortBuffer, localTofDoubleBuffer, tfmProperties.getTofZb()*tfmProperties.getTofX(), timeslot.getReceptionDelay(receptionActiveChannelIndex));

        alreadyFilledReceptionChannels.add(receptionActiveChannelIndex);
      }
    }
  }

  /***************************************************************************/
  /***************************************************************************/
  public static void putFwTof(final double samplingTOFRate, final ShortBuffer fwTofShortBuffer, final DoubleBuffer localTofDoubleBuffer, final int countOfMp) {
    // Le temps de vol est calculé depuis le début de l'acquisition (réception du shoot).
    // Le délai du canal de réception est donc tj positif ou nul !!!!!!!
    putFwTof(samplingTOFRate, fwTofShortBuffer, localTofDoubleBuffer, countOfMp, 0);
  }

  /***************************************************************************/
  /***************************************************************************/
  public static void putFwTof(final double samplingRate, final ShortBuffer fwTofShortBuffer, final DoubleBuffer localTofDoubleBuffer, final int countOfMp, final double delay) {
    // Le temps de vol est calculé depuis le début de l'acquisition (réception du shoot).
    // Le délai du canal de réception est donc tj positif ou nul !!!!!!!

    // Avancée d'un TOF ed dans le buffer en Z de l'image préalablement allouée pour cet objet TFMAreaProperties.
    for (int gd = 0; gd < countOfMp; gd++) {
      // Reads and writes countOfMp values, advancing both buffers from the positions the caller
      // set.
      final double civaTof = localTofDoubleBuffer.get();
      int tfmTofSample;
      // A TOF of zero or below means no signal and is stored as -1, i.e. 0xFFFF.
      if (civaTof > 0) {
        // Rounds to the nearest sample. Example: TOF 0.00001 with delay 0 at rate 100000000 gives
        // 1000 + 0.5, truncated to 1000.
        tfmTofSample = (short) ((civaTof + delay) * samplingRate + 0.5);
      }
      else {
        tfmTofSample = -1; // Pas de signal ultrasonore
      }
      fwTofShortBuffer.put((short)(tfmTofSample & 0xFFFF));
    }
  }

  /***************************************************************************/
  /***************************************************************************/
  @Override
  public TFMDigitalGains computeTFMDigitalGains(final double firstNumericGainOnSum,
                                                final double secondNumericGainOnSum,
                                                final boolean boostEnabled,
                                                final boolean pciEnabled)
  {
    // Splits the requested gain in dB between the scale factor and post-processing. The scale
    // factor is bounded by 20*log10(max value / 0 dB value); post-processing takes the rest.
    // Example: a ratio of 16 allows 24.08 dB, so a gain of 30 gives 24.08 and 5.92.
    double scaleAdjustGain;
    double postProcessingGain;

    // Boost adds 12 dB.
    final double gainToAdjust = firstNumericGainOnSum + secondNumericGainOnSum + getFwProperties().getTFMGainNum1Offset() + (boostEnabled ? 12 : 0);
    final double maxGainApplyable = 20d*Math.log10((double)getFwProperties().getTFMDataScaleFactorMaxValue()/getFwProperties().getTFMDataScaleFactor0dBValue());

    if (pciEnabled) {
      // -2dB secu stabilité
      scaleAdjustGain = maxGainApplyable - 2;
      // With PCI the requested gains are ignored. The scale factor sits 2 dB below its maximum,
      // and post-processing carries only the boost.
      postProcessingGain = boostEnabled ? 12 : 0;
    }
    else {
      if (gainToAdjust > 0) {
        if (gainToAdjust <= maxGainApplyable) {
          scaleAdjustGain = gainToAdjust;
          postProcessingGain = 0;
        }
        else {
          scaleAdjustGain = maxGainApplyable;
          postProcessingGain = gainToAdjust - maxGainApplyable;
        }
      }
      else {
        // A total gain of zero or below goes entirely to post-processing.
        scaleAdjustGain = 0;
        postProcessingGain = gainToAdjust;
      }
    }

    return new TFMDigitalGains(postProcessingGain, scaleAdjustGain);
  }

  /***************************************************************************/
  /***************************************************************************/
  @Override
  public void exportCivaTofToCSV(final File toExport, final ByteBuffer tofBuffer, final ISalvoTFM salvoFrameTFM) {
    // At most two decimals, none when the value is whole.
    final DecimalFormat df = new DecimalFormat("0.##");

    try (FileWriter writer = new FileWriter(toExport)) {
      final int countPixelX    = salvoFrameTFM.getTofXCount();
      final int countPixelZ    = salvoFrameTFM.getTofYCount();
      final int countOfMPerGrid = countPixelX * countPixelZ;

      int gridIndex = 0;
      tofBuffer.rewind();
      final DoubleBuffer doubleBuffer = tofBuffer.asDoubleBuffer();
      int x = 0;
      // One block per grid, with a line break every countPixelX values. x carries across grids,
      // which holds because each grid has whole rows.
      while (doubleBuffer.hasRemaining()) {
        // gridIndex++ is a post-increment, so grids are numbered from 0.
        writer.write("Grid #:;"+gridIndex+++"\n");

        for (int i=0; i < countOfMPerGrid; i++) {
          final double v = doubleBuffer.get();
          writer.write(""+df.format(v)+";");

          if (++x >= countPixelX) {
            x = 0;
            writer.write("\n");
          }
        }

        writer.write("\n");
      }
    }
    catch(IOException e) {
      throw new RuntimeException(e);
    }
  }

  /***************************************************************************/
  /***************************************************************************/
  @Override
  public void exportFwTofToCSV(final File toExport, final ByteBuffer tofBuffer, final int channelMaxCount, final int tofLineLengthMax, final ISalvoTFM salvoFrameTFM) {
    try (FileWriter writer = new FileWriter(toExport)) {
      final int tofXCount = salvoFrameTFM.getTofXCount();

      // The short view starts at the buffer's current position and uses its byte order.
      final ShortBuffer shortBuffer    = tofBuffer.asShortBuffer();

      // With distinct E and R blocks, the channel list is written twice, emission first.
      final int erCount = salvoFrameTFM.isTofERIdentical() ? 1 : 2;
      int value;

      for (int erIndex = 0; erIndex < erCount; erIndex++) {
        for (int rxChannel = 0; rxChannel < channelMaxCount; rxChannel++) {
          writer.write("Channel #:;"+rxChannel+"\n");

          // BUFFER TYPE = BYTE !!!!

          // Partie A de la ligne
          int x = 0;
          for (int i=0; i < tofLineLengthMax/2; i++) {
            // The sign-extended short is masked, so a negative value such as the -1 no-signal
            // marker prints as 2147483647.
            value = shortBuffer.get() & 0x7FFFFFFF;
            writer.write("" + value + ";");

            if (++x >= tofXCount) {
              x = 0;
              writer.write("\n");
            }
          }
          writer.write("\n");
          // Partie B de la ligne
          x = 0;
          for (int i=tofLineLengthMax/2; i < tofLineLengthMax; i++) {
            value = shortBuffer.get() & 0x7FFFFFFF;
            writer.write("" + value + ";");

            if (++x >= tofXCount) {
              x = 0;
              writer.write("\n");
            }
          }

          writer.write("\n");
        }
      }
    }
    catch(IOException e) {
      throw new RuntimeException(e);
    }
  }
}
