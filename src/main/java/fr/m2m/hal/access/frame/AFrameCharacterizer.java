/*
 * Answers layout and value queries about a binary frame by forwarding each one to one of six
 * sub-characteristics objects that a subclass supplies: header, data slot, max slot, FMC data
 * slot, footer and SW slot. Header values give each slot's base address and size. Address methods
 * add that base to the slot-relative offset a sub-object returns, so callers get frame-absolute
 * positions, while sizes pass through unchanged. Many data-slot queries first check whether the SW
 * slot is empty: when it holds data they answer from the SW slot, otherwise from the data slot or
 * footer, and image-indexed queries keep id 200 on the data-slot path. The extract methods read
 * values out of a caller-supplied ByteBuffer through the same routing, and the class keeps no
 * fields, so the abstract getters are called again on every query.
 */
package fr.m2m.hal.access.frame;

import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * Holds no state of its own; every answer comes from the abstract getters below. Each getter that
 * a called method reaches must return a non-null object, or that call throws NullPointerException.
 * Several methods call the same getter two or three times, so a getter should return the same
 * object each time within one query.
 */
public abstract class AFrameCharacterizer extends ACharacterizer implements IFrameCharacteristics{

    // ---SUB-CHARACTERIZER GETTERS---

    /**
     * Gets the header characteristics.
     *
     * @return the header characteristics
     */
    public abstract IHeaderCharacteristics getHeaderCharacteristics();

    /**
     * Source for shot, gate, TFM, ATFM and saturation queries, and the fallback whenever the SW
     * slot is empty. Its own isEmpty result also decides whether getDataIds adds id 200. Offsets
     * it returns are relative to getDataSlotAddress.
     */
    public abstract IDataSlotCharacteristics getDataSlotCharacteristics();

    /**
     * Offsets from this object are relative to the max slot base from getMaxSlotAddress, not to
     * the data slot base.
     */
    public abstract IMaxSlotCharacteristics getMaxSlotCharacteristics();

    /**
     * Its isEmpty result alone decides hasFmcSignals. Addresses it reports are made frame-absolute
     * with getFmcDataSlotAddress.
     */
    public abstract IDataSlotCharacteristics getFmcDataSlotCharacteristics();

    /**
     * Used for padding queries, and as the source of frame statistics and frame duration when the
     * SW slot is empty.
     */
    public abstract IFooterCharacteristics getFooterCharacteristics();

    /**
     * Its isEmpty result is the switch used across many methods below: a non-empty SW slot sends
     * the query here, and an empty one sends it to the data slot or the footer.
     */
    public abstract ISwSlotCharacteristics getSwSlotCharacteristics();

    // ---HEADER CHARACTERIZER METHODS---

    @Override
    public int getFrameVersion() {
        // Header values are read again from getHeaderCharacteristics on each call; nothing is
        // cached here, so a subclass that swaps its header object changes every answer below.
        return this.getHeaderCharacteristics().getFrameVersion();
    }

    @Override
    public int getFrameSize() {
        return this.getHeaderCharacteristics().getFrameSize();
    }

    @Override
    public int getFrameId() {
        return this.getHeaderCharacteristics().getFrameId();
    }

    @Override
    public int getSettingsMajorId() {
        return this.getHeaderCharacteristics().getSettingsMajorId();
    }

    @Override
    public int getSettingsMinorId() {
        return this.getHeaderCharacteristics().getSettingsMinorId();
    }

    @Override
    public int getCodeurCount() {
        // The interface method getCodeurCount is answered by the header's getCoderCount; both
        // return the same count.
        return this.getHeaderCharacteristics().getCoderCount();
    }

    @Override
    public int getCoderDataAddress() {
        return this.getHeaderCharacteristics().getCoderDataAddress();
    }

    @Override
    public int getCoderDataSize() {
        return this.getHeaderCharacteristics().getCoderDataSize();
    }

    @Override
    public int getDataSlotAddress() {
        // Base added to every data slot offset in the shot, gate, TFM, ATFM, gain and saturation
        // address methods to form a frame address.
        return this.getHeaderCharacteristics().getDataSlotAddress();
    }

    @Override
    public int getDataSlotSize() {
        return this.getHeaderCharacteristics().getDataSlotSize();
    }

    @Override
    public int getMaxSlotAddress() {
        // Base added to max slot offsets in getMaxAddress and getMaxDataAddress.
        return this.getHeaderCharacteristics().getMaxSlotAddress();
    }

    @Override
    public int getMaxSlotSize() {
        return this.getHeaderCharacteristics().getMaxSlotSize();
    }

    @Override
    public int getFmcDataSlotAddress() {
        // Base added to FMC signal offsets in getFmcSignalAddress and getFmcSignalDataAddress.
        return this.getHeaderCharacteristics().getFmcDataSlotAddress();
    }

    @Override
    public int getFmcDataSlotSize() {
        return this.getHeaderCharacteristics().getFmcDataSlotSize();
    }

    @Override
    public int getSwSlotAddress() {
        // Base added to SW slot offsets in every SW branch that returns an address, such as gain,
        // pixel, echo and statistics addresses.
        return this.getHeaderCharacteristics().getSwSlotAddress();
    }

    @Override
    public int getSwSlotSize() {
        return this.getHeaderCharacteristics().getSwSlotSize();
    }

    @Override
    public int getFooterSlotAddress() {
        // The interface's footer slot address comes from the header's getFooterAddress.
        // getFrameStatisticsDataAddress reads that same header value directly instead of calling
        // this method.
        return this.getHeaderCharacteristics().getFooterAddress();
    }

    @Override
    public int getFooterSlotSize() {
        return this.getHeaderCharacteristics().getFooterSize();
    }

    // ---FOOTER CHARACTERIZER METHODS---

    @Override
    public int getFooterPaddingSize() {
        // Padding values come only from the footer object and do not depend on the SW slot.
        return this.getFooterCharacteristics().getFooterPaddingSize();
    }

    @Override
    public boolean hasFooterPadding() {
        return this.getFooterCharacteristics().hasFooterPadding();
    }

    // ---DATA SLOT CHARACTERIZER METHODS---

    @Override
    public int getSalvoCount() {
        // When the SW slot is non-empty, the count is the size of its salvo id set. For example,
        // ids {1, 3, 4} give 3, whatever their values. Otherwise the data slot's own salvo count
        // is returned.
        int salvoNb = 0;

        if (!this.getSwSlotCharacteristics().isEmpty()) {
            salvoNb = this.getSwSlotCharacteristics().getSalvoIds().size();
        } else {
            salvoNb = this.getDataSlotCharacteristics().getSalvoCount();
        }

        return salvoNb;
    }

    @Override
    public int getShotCount(int salvoId) {
        // Always answered by the data slot, even when the SW slot is non-empty, unlike
        // getSalvoCount.
        return this.getDataSlotCharacteristics().getShotCount(salvoId);
    }

    @Override
    public int getShotAddress(int salvoId, int shotId) {
        // Turns the slot-relative shot offset into a frame offset. For example, a data slot at 128
        // and a shot offset of 40 give 168. The size from getShotSize is returned without
        // adjustment.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getShotAddress(salvoId, shotId);
    }

    @Override
    public int getShotSize(int salvoId, int shotId) {
        return this.getDataSlotCharacteristics().getShotSize(salvoId, shotId);
    }

    @Override
    public boolean hasGainInfo(int salvoId) {
        boolean hasGainData = false;
        // The SW slot answers per salvo. The data slot's hasGainInfo takes no arguments, so in
        // that branch every salvoId gets the same answer.
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            hasGainData = this.getSwSlotCharacteristics().hasGainData(salvoId);
        } else {
            hasGainData = this.getDataSlotCharacteristics().hasGainInfo();
        }
        return hasGainData;
    }

    @Override
    public int getGainDataAddress(int salvoId, int shotId) {
        int gainDataOffset = 0;
        // In the SW branch shotId is not used, so every shot of a salvo gets one gain address,
        // based at the SW slot. The data slot branch is per shot and based at the data slot. For
        // example, an SW slot at 2048 and a salvo gain offset of 12 give 2060 for every shot.
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            gainDataOffset = this.getSwSlotAddress()
                             + this.getSwSlotCharacteristics().getGainDataAddress(salvoId);
        } else {
            gainDataOffset = this.getDataSlotAddress()
                             + this.getDataSlotCharacteristics().getGainDataAddress(salvoId, shotId);
        }
        return gainDataOffset;
    }

    @Override
    public int getGainDataSize(int salvoId, int shotId) {
        int gainDataSize = 0;
        // Follows the same routing as getGainDataAddress; shotId matters only in the data-slot
        // branch.
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            gainDataSize = this.getSwSlotCharacteristics().getGainDataSize(salvoId);
        } else {
            gainDataSize = this.getDataSlotCharacteristics().getGainDataSize(salvoId, shotId);
        }
        return gainDataSize;
    }

    @Override
    public IShotCharacteristics.EnumShotType getShotType(int salvoId) {
        IShotCharacteristics.EnumShotType shotType;

        // Any salvo, valid or not, is reported as TFM whenever the SW slot holds data, without
        // asking the data slot.
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            shotType = IShotCharacteristics.EnumShotType.TFM;
        } else {
            shotType = this.getDataSlotCharacteristics().getShotType(salvoId);
        }

        return shotType;
    }

    @Override
    public Set<Integer> getDataIds(int salvoId) {
        // Starts from a new mutable set for the SW branch. The other branch replaces it with the
        // set the data slot returns or with a singleton, so the kind of set a caller receives
        // depends on the branch.
        Set<Integer> dataIds = new HashSet<>();
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            dataIds.addAll(this.getSwSlotCharacteristics().getImageIds(salvoId));

            // Add signal id (200) for signal row if shot data slot has signal data
            if (!this.getDataSlotCharacteristics().isEmpty()) {
                // The image-indexed methods below test for this same id and answer it from the
                // data slot's TFM fields, so the value added here must match those tests. When the
                // data slot is empty, no 200 entry appears and those data-slot paths are not
                // reached through getDataIds.
                dataIds.add(200);
            }
        } else {
            // Reached only when the SW slot is empty, so getShotType here reads the data slot's
            // type for the salvo.
            if (this.getShotType(salvoId) == IShotCharacteristics.EnumShotType.GATE) {
                // The set returned by the data slot is handed back as the result of this method.
                dataIds = this.getDataSlotCharacteristics().getGateIds(salvoId);
            } else {
                // Shots of any type other than GATE expose the single data id 0.
                // Collections.singleton gives an immutable set, so a caller that adds to or
                // removes from the result throws UnsupportedOperationException.
                dataIds = Collections.singleton(0);
            }
        }
        return dataIds;
    }

    @Override
    public Set<Integer> getPeakGateIds(int salvoId) {
        // Gate id queries have no SW slot path; they always read the data slot.
        return this.getDataSlotCharacteristics().getPeakGateIds(salvoId);
    }

    @Override
    public Set<Integer> getSignalGateIds(int salvoId) {
        return this.getDataSlotCharacteristics().getSignalGateIds(salvoId);
    }

    @Override
    public SortedSet<Integer> getGateCompressionFactors(int salvoId, int shotId) {
        // Compression factors are kept per salvo and shot, in the sorted order the data slot's set
        // defines.
        return this.getDataSlotCharacteristics().getGateCompressionFactors(salvoId, shotId);
    }

    @Override
    public boolean isGateSynchronized(int salvoId, int gateId) {
        return this.getDataSlotCharacteristics().isGateSynchronized(salvoId, gateId);
    }

    @Override
    public int getGateLength(int salvoId, int shotId, int gateId) {
        return this.getDataSlotCharacteristics().getGateLength(salvoId, shotId, gateId);
    }

    @Override
    public int getCompressedGateLength(int salvoId, int shotId, int gateId, int compressionFactor) {
        // compressionFactor is passed through unchanged; this class does not check it against
        // getGateCompressionFactors.
        return this.getDataSlotCharacteristics().getCompressedGateLength(salvoId, shotId, gateId,
                                                                         compressionFactor);
    }

    @Override
    public int getPeakGateAddress(int salvoId, int shotId, int gateId) {
        // A gate's record address and its data address are separate data slot offsets, and each
        // gets the data slot base added. The matching sizes come from separate calls and are not
        // adjusted.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getPeakGateAddress(salvoId, shotId, gateId);
    }

    @Override
    public int getPeakGateSize(int salvoId, int shotId, int gateId) {
        return this.getDataSlotCharacteristics().getPeakGateSize(salvoId, shotId, gateId);
    }

    @Override
    public int getPeakGateDataAddress(int salvoId, int shotId, int gateId) {
        // Same base as getPeakGateAddress, so the two results can be compared directly as frame
        // positions.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getPeakGateDataAddress(salvoId, shotId, gateId);
    }

    @Override
    public int getPeakGateDataSize(int salvoId, int shotId, int gateId) {
        return this.getDataSlotCharacteristics().getPeakGateDataSize(salvoId, shotId, gateId);
    }

    @Override
    public int getSignalGateAddress(int salvoId, int shotId, int gateId, int signalGateId) {
        // The four-level index of salvo, shot, gate and signal gate is passed through unchanged,
        // and the data slot base is added as for peak gates.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getSignalGateAddress(salvoId, shotId, gateId,
                                                                        signalGateId);
    }

    @Override
    public int getSignalGateSize(int salvoId, int shotId, int gateId, int signalGateId) {
        return this.getDataSlotCharacteristics().getSignalGateSize(salvoId, shotId, gateId,
                                                                   signalGateId);
    }

    @Override
    public int getSignalGateDataAddress(int salvoId, int shotId, int gateId, int signalGateId) {
        // Data address of the signal gate, made frame-absolute with the same data slot base.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getSignalGateDataAddress(salvoId, shotId, gateId,
                                                                            signalGateId);
    }

    @Override
    public int getSignalGateDataSize(int salvoId, int shotId, int gateId, int signalGateId) {
        return this.getDataSlotCharacteristics().getSignalGateDataSize(salvoId, shotId, gateId,
                                                                       signalGateId);
    }

    @Override
    public int getTfmColumnCount(int salvoId, int imageId) {
        int columnCount = 0;
        // Routing for all image-indexed TFM methods: the SW slot answers only when it is non-empty
        // and imageId is not 200. Otherwise the data slot's per-salvo TFM value is used, and
        // imageId is not passed on. For example, with a non-empty SW slot, imageId 5 gives the SW
        // column count for image 5, and imageId 200 gives the data slot's TFM column count for the
        // salvo.
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            columnCount = this.getSwSlotCharacteristics().getColumnCount(salvoId, imageId);
        } else {
            columnCount = this.getDataSlotCharacteristics().getTfmColumnCount(salvoId);
        }
        return columnCount;
    }

    @Override
    public int getTfmRowCount(int salvoId, int imageId) {
        int rowCount = 0;
        // Uses the same branch as getTfmColumnCount, so row and column counts for one imageId
        // always come from the same slot.
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            rowCount = this.getSwSlotCharacteristics().getRowCount(salvoId, imageId);
        } else {
            rowCount = this.getDataSlotCharacteristics().getTfmRowCount(salvoId);
        }
        return rowCount;
    }

    @Override
    public boolean hasPixelData(int salvoId, int imageId) {
        boolean hasPixelData = false;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // Pixel presence for an SW image is per image; on the data slot path it is one flag
            // per salvo.
            hasPixelData = this.getSwSlotCharacteristics().hasPixelData(salvoId, imageId);
        } else {
            hasPixelData = this.getDataSlotCharacteristics().hasTfmPixelData(salvoId);
        }
        return hasPixelData;
    }

    @Override
    public int getPixelDataAddress(int salvoId, int imageId) {
        int pixelDataAddress = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // Each branch adds its own slot base: the SW slot base for SW images and the data slot
            // base otherwise. For example, with the SW slot at 4096 and image offset 100 the
            // result is 4196, while id 200 with the data slot at 64 and a TFM offset of 100 gives
            // 164.
            pixelDataAddress = this.getSwSlotAddress()
                               + this.getSwSlotCharacteristics().getPixelDataAddress(salvoId, imageId);
        } else {
            pixelDataAddress = this.getDataSlotAddress()
                               + this.getDataSlotCharacteristics().getTfmPixelDataAddress(salvoId);
        }
        return pixelDataAddress;
    }

    @Override
    public int getPixelDataSize(int salvoId, int imageId) {
        int pixelDataSize = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // Size is not rebased; it follows the same branch as getPixelDataAddress for the same
            // arguments.
            pixelDataSize = this.getSwSlotCharacteristics().getPixelDataSize(salvoId, imageId);
        } else {
            pixelDataSize = this.getDataSlotCharacteristics().getTfmPixelDataSize(salvoId);
        }
        return pixelDataSize;
    }

    @Override
    public boolean hasTfmHEcho(int salvoId, int imageId) {
        boolean hasHEcho = false;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // H echo presence follows the same SW and id 200 rule as pixel data.
            hasHEcho = this.getSwSlotCharacteristics().hasHEcho(salvoId, imageId);
        } else {
            hasHEcho = this.getDataSlotCharacteristics().hasTfmHEcho(salvoId);
        }
        return hasHEcho;
    }

    @Override
    public int getTfmHEchoDataAddress(int salvoId, int imageId) {
        int hechAddress = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // SW H echo offsets are rebased on the SW slot, and data slot TFM H echo offsets on
            // the data slot.
            hechAddress = this.getSwSlotAddress()
                          + this.getSwSlotCharacteristics().getHEchoDataAddress(salvoId, imageId);
        } else {
            hechAddress = this.getDataSlotAddress()
                          + this.getDataSlotCharacteristics().getTfmHEchoDataAddress(salvoId);
        }

        return hechAddress;
    }

    @Override
    public int getTfmHEchoDataSize(int salvoId, int imageId) {
        int hechSize = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            hechSize = this.getSwSlotCharacteristics().getHEchoDataSize(salvoId, imageId);
        } else {
            hechSize = this.getDataSlotCharacteristics().getTfmHEchoDataSize(salvoId);
        }
        return hechSize;
    }

    @Override
    public boolean hasTfmVEcho(int salvoId, int imageId) {
        boolean hasVecho = false;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // V echo presence follows the same SW and id 200 rule as H echo.
            hasVecho = this.getSwSlotCharacteristics().hasVEcho(salvoId, imageId);
        } else {
            hasVecho = this.getDataSlotCharacteristics().hasTfmVEcho(salvoId);
        }
        return hasVecho;
    }

    @Override
    public int getTfmVEchoDataAddress(int salvoId, int imageId) {
        int vechoAddress = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // V echo address uses the same base choice as getTfmHEchoDataAddress.
            vechoAddress = this.getSwSlotAddress()
                           + this.getSwSlotCharacteristics().getVEchoDataAddress(salvoId, imageId);
        } else {
            vechoAddress = this.getDataSlotAddress()
                           + this.getDataSlotCharacteristics().getTfmVEchoDataAddress(salvoId);
        }
        return vechoAddress;
    }

    @Override
    public int getTfmVEchoDataSize(int salvoId, int imageId) {
        int vEchoSize = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // Size comes from the same branch as getTfmVEchoDataAddress and is not adjusted.
            vEchoSize = this.getSwSlotCharacteristics().getVEchoDataSize(salvoId, imageId);
        } else {
            vEchoSize = this.getDataSlotCharacteristics().getTfmVEchoDataSize(salvoId);
        }
        return vEchoSize;
    }

    @Override
    public int getAtfmProfileColumnCount(int salvoId) {
        // ATFM profile and specimen queries take no image id and have no SW path; they always read
        // the data slot.
        return this.getDataSlotCharacteristics().getAtfmProfileColumnCount(salvoId);
    }

    @Override
    public int getAtfmProfileRowCount(int salvoId) {
        return this.getDataSlotCharacteristics().getAtfmProfileRowCount(salvoId);
    }

    @Override
    public boolean hasAtfmProfilePixel(int salvoId) {
        return this.getDataSlotCharacteristics().hasAtfmProfilePixelData(salvoId);
    }

    @Override
    public int getAtfmProfilePixelDataAddress(int salvoId) {
        // Frame address of the profile pixels: the data slot base plus the profile pixel offset.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getAtfmProfilePixelDataAddress(salvoId);
    }

    @Override
    public int getAtfmProfilePixelDataSize(int salvoId) {
        return this.getDataSlotCharacteristics().getAtfmProfilePixelDataSize(salvoId);
    }

    @Override
    public boolean hasAtfmProfileCurve(int salvoId) {
        return this.getDataSlotCharacteristics().hasAtfmProfileCurve(salvoId);
    }

    @Override
    public int getAtfmProfileCurveDataAddress(int salvoId) {
        // The curve offset is rebased on the data slot like the profile pixel offset.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getAtfmProfileCurveDataAddress(salvoId);
    }

    @Override
    public int getAtfmProfileCurveDataSize(int salvoId) {
        return this.getDataSlotCharacteristics().getAtfmProfileCurveDataSize(salvoId);
    }

    @Override
    public int getAtfmSpecimenColumnCount(int salvoId) {
        return this.getDataSlotCharacteristics().getAtfmSpecimenColumnCount(salvoId);
    }

    @Override
    public int getAtfmSpecimenRowCount(int salvoId) {
        return this.getDataSlotCharacteristics().getAtfmSpecimenRowCount(salvoId);
    }

    @Override
    public boolean hasAtfmSpecimenPixel(int salvoId) {
        return this.getDataSlotCharacteristics().hasAtfmSpecimenPixelData(salvoId);
    }

    @Override
    public int getAtfmSpecimenPixelDataAddress(int salvoId) {
        // Specimen pixels are rebased on the data slot as well.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getAtfmSpecimenPixelDataAddress(salvoId);
    }

    @Override
    public int getAtfmSpecimenPixelDataSize(int salvoId) {
        return this.getDataSlotCharacteristics().getAtfmSpecimenPixelDataSize(salvoId);
    }

    @Override
    public boolean hasAtfmSpecimenHEcho(int salvoId) {
        return this.getDataSlotCharacteristics().hasAtfmSpecimenHEcho(salvoId);
    }

    @Override
    public int getAtfmHEchoDataAddress(int salvoId) {
        // Data slot base plus the data slot's ATFM H echo offset for the salvo.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getAtfmHEchoDataAddress(salvoId);
    }

    @Override
    public int getAtfmHEchoDataSize(int salvoId) {
        return this.getDataSlotCharacteristics().getAtfmHEchoDataSize(salvoId);
    }

    @Override
    public boolean hasAtfmSpecimenVEcho(int salvoId) {
        return this.getDataSlotCharacteristics().hasAtfmSpecimenVEcho(salvoId);
    }

    @Override
    public int getAtfmVEchoDataAddress(int salvoId) {
        // Data slot base plus the data slot's ATFM V echo offset for the salvo.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getAtfmVEchoDataAddress(salvoId);
    }

    @Override
    public int getAtfmVEchoDataSize(int salvoId) {
        return this.getDataSlotCharacteristics().getAtfmVEchoDataSize(salvoId);
    }

    // ---MAX SLOT CHARACTERIZER METHODS---

    @Override
    public Set<Integer> getMaxGateIds(int salvoId) {
        // Gate ids in the max slot come from the max slot itself and are separate from the data
        // slot ids that getDataIds and getPeakGateIds report.
        return this.getMaxSlotCharacteristics().getGateIds(salvoId);
    }

    @Override
    public int getMaxCount(int salvoId, int gateId) {
        return this.getMaxSlotCharacteristics().getMaxCount(salvoId, gateId);
    }

    @Override
    public int getMaxAddress(int salvoId, int gateId) {
        // Max offsets are relative to the max slot base, not the data slot base. For example, a
        // max slot at 512 and an offset of 8 give 520.
        return this.getMaxSlotAddress()
               + this.getMaxSlotCharacteristics().getMaxAddress(salvoId, gateId);
    }

    @Override
    public int getMaxSize(int salvoId, int gateId) {
        return this.getMaxSlotCharacteristics().getMaxSize(salvoId, gateId);
    }

    @Override
    public int getMaxDataAddress(int salvoId, int gateId) {
        // The max data address is rebased the same way as getMaxAddress.
        return this.getMaxSlotAddress()
               + this.getMaxSlotCharacteristics().getMaxDataAddress(salvoId, gateId);
    }

    @Override
    public int getMaxDataSize(int salvoId, int gateId) {
        return this.getMaxSlotCharacteristics().getMaxDataSize(salvoId, gateId);
    }

    // ---FMC DATA SLOT CHARACTERIZER METHODS---

    @Override
    public boolean hasFmcSignals(int salvoId) {
        // salvoId is not consulted: the result is true for every salvo whenever the FMC data slot
        // is non-empty, and false for every salvo otherwise.
        if (this.getFmcDataSlotCharacteristics().isEmpty()) {
            return false;
        }

        return true;
    }

    @Override
    public int getFmcShotCount(int salvoId) {
        // Uses the FMC data slot's getShotCount, which is a separate count from getShotCount on
        // the data slot.
        return this.getFmcDataSlotCharacteristics().getShotCount(salvoId);
    }

    @Override
    public int getFmcChannelCount(int salvoId, int shotId) {
        return this.getFmcDataSlotCharacteristics().getFmcChannelCount(salvoId, shotId);
    }

    @Override
    public int getFmcLength(int salvoId, int shotId) {
        return this.getFmcDataSlotCharacteristics().getFmcLength(salvoId, shotId);
    }

    @Override
    public int getFmcSignalAddress(int salvoId, int shotId, int channelId) {
        // FMC signal offsets are relative to the FMC data slot base.
        return this.getFmcDataSlotAddress()
               + this.getFmcDataSlotCharacteristics().getFmcSignalAddress(salvoId, shotId, channelId);
    }

    @Override
    public int getFmcSignalSize(int salvoId, int shotId, int channelId) {
        return this.getFmcDataSlotCharacteristics().getFmcSignalSize(salvoId, shotId, channelId);
    }

    @Override
    public int getFmcSignalDataAddress(int salvoId, int shotId, int channelId) {
        // The signal data address gets the same FMC base as getFmcSignalAddress.
        return this.getFmcDataSlotAddress()
               + this.getFmcDataSlotCharacteristics().getFmcSignalDataAddress(salvoId, shotId, channelId);
    }

    @Override
    public int getFmcSignalDataSize(int salvoId, int shotId, int channelId) {
        return this.getFmcDataSlotCharacteristics().getFmcSignalDataSize(salvoId, shotId, channelId);
    }

    // ---ARRAY SLOT SATURATION CHARACTERIZER METHODS---
    @Override
    public int getSampleCount(int salvoId, int shotId) {
        // Saturation queries always read the data slot, with no SW routing.
        return this.getDataSlotCharacteristics().getSampleCount(salvoId, shotId);
    }

    @Override
    public boolean isSaturationEnabled(int salvoId, int shotId) {
        return this.getDataSlotCharacteristics().isSaturationEnabled(salvoId, shotId);
    }

    @Override
    public boolean hasChannelSaturationData(int salvoId, int shotId) {
        return this.getDataSlotCharacteristics().hasChannelSaturationData(salvoId, shotId);
    }

    @Override
    public int getChannelCount(int salvoId, int shotId) {
        return this.getDataSlotCharacteristics().getChannelCount(salvoId, shotId);
    }

    @Override
    public int getChannelSaturationDataAddress(int salvoId, int shotId, int channelId) {
        // The channel saturation offset for the given salvo, shot and channel is rebased on the
        // data slot.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getChannelSaturationDataAddress(salvoId, shotId,
                                                                                   channelId);
    }

    @Override
    public int getChannelSaturationDataSize(int salvoId, int shotId, int channelId) {
        return this.getDataSlotCharacteristics().getChannelSaturationDataSize(salvoId, shotId,
                                                                              channelId);
    }

    @Override
    public boolean hasSampleSaturationData(int salvoId, int shotId) {
        return this.getDataSlotCharacteristics().hasSampleSaturationData(salvoId, shotId);
    }

    @Override
    public int getSampleSaturationDataAddress(int salvoId, int shotId, int sampleIndex) {
        // The sample saturation offset for the given sample index is rebased on the data slot.
        return this.getDataSlotAddress()
               + this.getDataSlotCharacteristics().getSampleSaturationDataAddress(salvoId, shotId,
                                                                                  sampleIndex);
    }

    @Override
    public int getSampleSaturationDataSize(int salvoId, int shotId, int sampleIndex) {
        return this.getDataSlotCharacteristics().getSampleSaturationDataSize(salvoId, shotId,
                                                                             sampleIndex);
    }

    // ---SHOT STATISTICS SLOT CHARACTERIZER METHODS---

    @Override
    public boolean hasShotStatistics(int salvoId, int shotId) {
        boolean hasStatistics = false;
        // Here shotId plays the role of an image id. With a non-empty SW slot, any shotId other
        // than 200 is looked up as that image's statistics. A shotId of 200, or an empty SW slot,
        // goes to the data slot's shot statistics.
        if (!this.getSwSlotCharacteristics().isEmpty() && shotId != 200) {
            hasStatistics = this.getSwSlotCharacteristics().hasImageStatistics(salvoId, shotId);
        } else {
            hasStatistics = this.getDataSlotCharacteristics().hasShotStatistics(salvoId, shotId);
        }
        return hasStatistics;
    }

    @Override
    public int getShotStatisticsDataAddress(int salvoId, int shotId, int statisticsId) {
        int statAdd = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && shotId != 200) {
            // statisticsId is not used in the SW branch, so every statistics id of an image gets
            // one address there, based at the SW slot. The data slot branch uses all three ids and
            // the data slot base.
            statAdd = this.getSwSlotAddress()
                      + this.getSwSlotCharacteristics().getImageStatisticsDataAddress(salvoId, shotId);
        } else {
            statAdd = this.getDataSlotAddress()
                      + this.getDataSlotCharacteristics().getShotStatisticsDataAddress(salvoId, shotId,
                                                                                       statisticsId);
        }
        return statAdd;
    }

    @Override
    public int getShotStatisticsDataSize(int salvoId, int shotId, int statisticsId) {
        int statSize = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && shotId != 200) {
            // Follows the same routing as getShotStatisticsDataAddress, with statisticsId dropped
            // on the SW path.
            statSize = this.getSwSlotCharacteristics().getImageStatisticsDataSize(salvoId, shotId);
        } else {
            statSize = this.getDataSlotCharacteristics().getShotStatisticsDataSize(salvoId, shotId,
                                                                                   statisticsId);
        }
        return statSize;
    }

    // ---FRAME STATISTICS CHARACTERIZER METHODS---
    /**
     * Indicates whether the array has frame statistics.
     *
     * @return true, if successful
     */
    @Override
    public boolean hasFrameStatistics() {
        boolean hasFrameStatistics = false;
        // Frame statistics come from the SW slot when it holds data, otherwise from the footer.
        // The data slot is never consulted.
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            hasFrameStatistics = this.getSwSlotCharacteristics().hasFrameStatistics();
        } else {
            hasFrameStatistics = this.getFooterCharacteristics().hasFrameStatistics();
        }
        return hasFrameStatistics;
    }

    @Override
    public int getFrameStatisticsDataAddress() {
        int faddr = 0;
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            faddr = this.getSwSlotAddress()
                    + this.getSwSlotCharacteristics().getFrameStatisticsDataAddress();
        } else {
            // Adds the header's footer address, the same value getFooterSlotAddress returns, to
            // the footer's relative statistics offset.
            faddr = this.getHeaderCharacteristics().getFooterAddress()
                    + this.getFooterCharacteristics().getFrameStatisticsDataAddress();
        }
        return faddr;
    }

    /**
     * Gets the size of the frame statistics data in the array.
     *
     * @return the frame statistics data size
     */
    @Override
    public int getFrameStatisticsDataSize() {
        int fSize = 0;
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            // Size comes from the same source chosen by hasFrameStatistics and
            // getFrameStatisticsDataAddress.
            fSize = this.getSwSlotCharacteristics().getFrameStatisticsDataSize();
        } else {
            fSize = this.getFooterCharacteristics().getFrameStatisticsDataSize();
        }
        return fSize;
    }

    // ---------- Characterizer ----------
    // ---HEADER CHARACTERIZER METHODS---

    @Override
    public int extractCoderValue(ByteBuffer buffer, int coderIndex) {
        // coderIndex and the buffer go straight to the header object; this class does not check
        // coderIndex against getCodeurCount.
        return this.getHeaderCharacteristics().extractCoderValue(buffer, coderIndex);
    }

    @Override
    public float extractTimerValue(ByteBuffer buffer) {
        // The timer is read by the header object from the caller's buffer; no slot routing
        // applies.
        return this.getHeaderCharacteristics().extractTimerValue(buffer);
    }

    // ---DATA SLOT CHARACTERIZER METHODS---
    @Override
    public float extractGainAna(int salvoId, int shotId, ByteBuffer buffer) {
        float analogGain;

        // The SW branch reads per salvo and drops shotId, matching getGainDataAddress, so every
        // shot of a salvo yields one analog gain from the SW slot.
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            analogGain = this.getSwSlotCharacteristics().extractGainAna(salvoId, buffer);
        } else {
            analogGain = this.getDataSlotCharacteristics().extractGainAna(salvoId, shotId,
                                                                          buffer);
        }

        return analogGain;
    }

    @Override
    public float extractGainNum1(int salvoId, int shotId, ByteBuffer buffer) {
        float digitalGain;
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            // Uses the same routing as extractGainAna; shotId is used only on the data slot path.
            digitalGain = this.getSwSlotCharacteristics().extractGainNum1(salvoId, buffer);
        } else {
            digitalGain = this.getDataSlotCharacteristics().extractGainNum1(salvoId, shotId,
                                                                            buffer);
        }
        return digitalGain;
    }

    @Override
    public float extractGainNum2(int salvoId, int shotId, ByteBuffer buffer) {
        float digitalGain;
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            // Follows the same routing as extractGainNum1, for the second digital gain.
            digitalGain = this.getSwSlotCharacteristics().extractGainNum2(salvoId, buffer);
        } else {
            digitalGain = this.getDataSlotCharacteristics().extractGainNum2(salvoId, shotId,
                                                                            buffer);
        }
        return digitalGain;
    }

    @Override
    public int extractGateSignalGateStart(int salvoId, int shotId, int gateId, int signalGateId,
                                          ByteBuffer buffer) {
        // Gate extractors have no SW routing and pass every index and the buffer to the data slot
        // unchanged.
        return this.getDataSlotCharacteristics().extractGateSignalGateStart(salvoId, shotId,
                                                                            gateId, signalGateId,
                                                                            buffer);
    }

    @Override
    public float extractGateSignalValue(int salvoId, int shotId, int gateId, int signalGateId,
                                         ByteBuffer buffer, int rowIndex) {
        // rowIndex is passed through unchanged; this class does not check it against any gate
        // length.
        return this.getDataSlotCharacteristics().extractGateSignalValue(salvoId, shotId, gateId,
                                                                        signalGateId, buffer,
                                                                        rowIndex);
    }

    @Override
    public int extractGatePeakGateStart(int salvoId, int shotId, int gateId, ByteBuffer buffer) {
        return this.getDataSlotCharacteristics().extractGatePeakGateStart(salvoId, shotId, gateId,
                                                                          buffer);
    }

    @Override
    public float extractGatePeakValue(int salvoId, int shotId, int gateId, ByteBuffer buffer) {
        return this.getDataSlotCharacteristics().extractGatePeakValue(salvoId, shotId, gateId, buffer);
    }

    @Override
    public int extractGatePeakSampleIndex(int salvoId, int shotId, int gateId, ByteBuffer buffer) {
        return this.getDataSlotCharacteristics().extractGatePeakSampleIndex(salvoId, shotId, gateId,
                                                                            buffer);
    }

    @Override
    public boolean extractGatePeakValidity(int salvoId, int shotId, int gateId, ByteBuffer buffer) {
        return this.getDataSlotCharacteristics().extractGatePeakValidity(salvoId, shotId, gateId,
                                                                         buffer);
    }

    @Override
    public boolean extractGatePeakNotDetected(int salvoId, int shotId, int gateId,
                                              ByteBuffer buffer) {
        return this.getDataSlotCharacteristics().extractGatePeakNotDetected(salvoId, shotId, gateId,
                                                                            buffer);
    }

    @Override
    public boolean extractGatePeakSynchroLoss(int salvoId, int shotId, int gateId,
                                              ByteBuffer buffer) {
        return this.getDataSlotCharacteristics().extractGatePeakSynchroLoss(salvoId, shotId, gateId,
                                                                            buffer);
    }

    @Override
    public float extractTfmPixelValue(int salvoId, int imageId, ByteBuffer buffer, int rowIndex,
                                      int columnIndex) {
        float pixelData = 0.0f;
        // Routing matches the TFM count and address methods above, so for a given imageId all of
        // them answer from the same slot. For id 200 the data slot reads the salvo's TFM pixel and
        // imageId is dropped.
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            pixelData = this.getSwSlotCharacteristics().extractPixelValue(salvoId, imageId,
                                                                          buffer, rowIndex,
                                                                          columnIndex);
        } else {
            pixelData = this.getDataSlotCharacteristics().extractTfmPixelValue(salvoId, buffer,
                                                                               rowIndex,
                                                                               columnIndex);
        }
        return pixelData;
    }

    @Override
    public float extractTfmHEchoValue(int salvoId, int imageId, ByteBuffer buffer, int rowIndex) {
        float hechoValue = 0.0f;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // Follows the same SW and id 200 rule as getTfmHEchoDataAddress.
            hechoValue = this.getSwSlotCharacteristics().extractHEchoValue(salvoId, imageId,
                                                                           buffer, rowIndex);
        } else {
            hechoValue = this.getDataSlotCharacteristics().extractTfmHEchoValue(salvoId, buffer,
                                                                                rowIndex);
        }
        return hechoValue;
    }

    @Override
    public int extractTfmHEchoRowIndex(int salvoId, int imageId, ByteBuffer buffer, int rowIndex) {
        int rowIndexValue = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // The row index stored in the H echo is read through the same branch as
            // extractTfmHEchoValue.
            rowIndexValue = this.getSwSlotCharacteristics().extractHEchoRowIndex(salvoId, imageId,
                                                                                 buffer, rowIndex);
        } else {
            rowIndexValue = this.getDataSlotCharacteristics().extractTfmHEchoRowIndex(salvoId,
                                                                                      buffer,
                                                                                      rowIndex);
        }
        return rowIndexValue;
    }

    @Override
    public float extractTfmVEchoValue(int salvoId, int imageId, ByteBuffer buffer, int columnIndex) {
        float columnValue = 0.0f;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // Follows the same SW and id 200 rule as getTfmVEchoDataAddress.
            columnValue = this.getSwSlotCharacteristics().extractVEchoValue(salvoId, imageId,
                                                                            buffer, columnIndex);
        } else {
            columnValue = this.getDataSlotCharacteristics().extractTfmVEchoValue(salvoId, buffer,
                                                                                 columnIndex);
        }
        return columnValue;
    }

    @Override
    public int extractTfmVEchoColumnIndex(int salvoId, int imageId, ByteBuffer buffer,
                                          int columnIndex) {
        int colIndex = 0;
        if (!this.getSwSlotCharacteristics().isEmpty() && imageId != 200) {
            // The column index stored in the V echo is read through the same branch as
            // extractTfmVEchoValue.
            colIndex = this.getSwSlotCharacteristics().extractVEchoColumnIndex(salvoId, imageId,
                                                                               buffer, columnIndex);
        } else {
            colIndex = this.getDataSlotCharacteristics().extractTfmVEchoColumnIndex(salvoId,
                                                                                    buffer,
                                                                                    columnIndex);
        }
        return colIndex;
    }

    @Override
    public float extractAtfmProfilePixelValue(int salvoId, ByteBuffer buffer, int rowIndex,
                                              int columnIndex) {
        // ATFM extractors read only the data slot, with the salvo, buffer and indices passed
        // unchanged.
        return this.getDataSlotCharacteristics().extractAtfmProfilePixelValue(salvoId, buffer,
                                                                              rowIndex,
                                                                              columnIndex);
    }

    @Override
    public float extractAtfmProfileCurveDepth(int salvoId, ByteBuffer buffer, int columnIndex) {
        return this.getDataSlotCharacteristics().extractAtfmProfileCurveDepth(salvoId, buffer,
                                                                              columnIndex);
    }

    @Override
    public float extractAtfmSpecimenPixelValue(int salvoId, ByteBuffer buffer, int rowIndex,
                                               int columnIndex) {
        return this.getDataSlotCharacteristics().extractAtfmSpecimenPixelValue(salvoId, buffer,
                                                                               rowIndex,
                                                                               columnIndex);
    }

    @Override
    public float extractAtfmSpecimenHEchoValue(int salvoId, ByteBuffer buffer, int rowIndex) {
        return this.getDataSlotCharacteristics().extractAtfmSpecimenHEchoValue(salvoId, buffer,
                                                                               rowIndex);
    }

    @Override
    public int extractAtfmSpecimenHEchoRowIndex(int salvoId, ByteBuffer buffer, int rowIndex) {
        return this.getDataSlotCharacteristics().extractAtfmSpecimenHEchoRowIndex(salvoId, buffer,
                                                                                  rowIndex);
    }

    @Override
    public float extractAtfmSpecimenVEchoValue(int salvoId, ByteBuffer buffer, int columnIndex) {
        return this.getDataSlotCharacteristics().extractAtfmSpecimenVEchoValue(salvoId, buffer,
                                                                               columnIndex);
    }

    @Override
    public int extractAtfmSpecimenVEchoColumnIndex(int salvoId, ByteBuffer buffer,
                                                   int columnIndex) {
        return this.getDataSlotCharacteristics().extractAtfmSpecimenVEchoColumnIndex(salvoId,
                                                                                     buffer,
                                                                                     columnIndex);
    }

    // ---MAX SLOT CHARACTERIZER METHODS---
    @Override
    public float extractMaxValue(int salvoId, int shotId, ByteBuffer buffer, int index) {
        // Each max extractor passes its four arguments to the max slot unchanged, with no SW
        // routing.
        return this.getMaxSlotCharacteristics().extractMaxValue(salvoId, shotId, buffer, index);
    }

    @Override
    public int extractMaxSampleIndex(int salvoId, int shotId, ByteBuffer buffer, int index) {
        return this.getMaxSlotCharacteristics().extractMaxSampleIndex(salvoId, shotId, buffer,
                                                                      index);
    }

    @Override
    public boolean extractMaxValidity(int salvoId, int shotId, ByteBuffer buffer, int index) {
        return this.getMaxSlotCharacteristics().extractMaxValidity(salvoId, shotId, buffer, index);
    }

    @Override
    public boolean extractMaxNotDetected(int salvoId, int shotId, ByteBuffer buffer, int index) {
        return this.getMaxSlotCharacteristics().extractMaxNotDetected(salvoId, shotId, buffer,
                                                                      index);
    }

    @Override
    public boolean extractMaxSynchroLoss(int salvoId, int shotId, ByteBuffer buffer, int index) {
        return this.getMaxSlotCharacteristics().extractMaxSynchroLoss(salvoId, shotId, buffer,
                                                                      index);
    }

    // ---FMC DATA SLOT CHARACTERIZER METHODS---
    @Override
    public float extractFmcSignalValue(int salvoId, int shotId, int channelId, ByteBuffer buffer,
                                       int index) {
        // The FMC signal value is read by the FMC data slot object for the given channel and
        // index.
        return this.getFmcDataSlotCharacteristics().extractFmcSignalValue(salvoId, shotId,
                                                                          channelId, buffer,
                                                                          index);
    }

    // ---ARRAY SLOT SATURATION CHARACTERIZER METHODS---

    @Override
    public boolean extractChannelSaturation(int salvoId, int shotId, int sampleIndex,
                                            ByteBuffer buffer, int index) {
        // The saturation extractors pass their indices and the buffer to the data slot unchanged.
        return this.getDataSlotCharacteristics().extractChannelSaturation(salvoId, shotId,
                                                                          sampleIndex, buffer,
                                                                          index);
    }

    @Override
    public boolean extractSampleSaturation(int salvoId, int shotId, int channelId,
                                           ByteBuffer buffer, int index) {
        return this.getDataSlotCharacteristics().extractSampleSaturation(salvoId, shotId, channelId,
                                                                         buffer, index);
    }

    // ---SHOT STATISTICS SLOT CHARACTERIZER METHODS---
    @Override
    public boolean extractShotHVStatus(int salvoId, int shotId, int statistcsId, ByteBuffer buffer) {
        boolean hvStatus = false;
        // Uses the same routing as hasShotStatistics: with a non-empty SW slot, a shotId other
        // than 200 is read as an image's HV status and statistcsId is dropped.
        if (!this.getSwSlotCharacteristics().isEmpty() && shotId != 200) {
            hvStatus = this.getSwSlotCharacteristics().extractImageHVStatus(salvoId, shotId, buffer);
        } else {
            hvStatus = this.getDataSlotCharacteristics().extractShotHVStatus(salvoId, shotId,
                                                                             statistcsId, buffer);
        }
        return hvStatus;
    }

    @Override
    public float extractShotDuration(int salvoId, int shotId, int statisticsId, ByteBuffer buffer) {
        float shotDuration = 0.0f;
        // Uses the same routing as extractShotHVStatus. On the SW path the image duration is read
        // and statisticsId is dropped.
        if (!this.getSwSlotCharacteristics().isEmpty() && shotId != 200) {
            shotDuration = this.getSwSlotCharacteristics().extractImageDuration(salvoId, shotId,
                                                                                buffer);
        } else {
            shotDuration = this.getDataSlotCharacteristics().extractShotDuration(salvoId, shotId,
                                                                                 statisticsId,
                                                                                 buffer);
        }
        return shotDuration;
    }

    @Override
    public float extractFrameDuration(ByteBuffer buffer) {
        float frameDuration = 0.0f;
        if (!this.getSwSlotCharacteristics().isEmpty()) {
            // Returns the SW slot's frame generation duration when the SW slot holds data,
            // otherwise the footer's frame duration; both are read from the caller's buffer.
            frameDuration = this.getSwSlotCharacteristics().extractFrameGenerationDuration(buffer);
        } else {
            frameDuration = this.getFooterCharacteristics().extractFrameDuration(buffer);
        }
        return frameDuration;
    }

}
