/*
 * Rebuilds a TFM salvo's timeslot list so that no timeslot holds two active reception channels
 * whose board mapping falls on the same MUX entry. Each input timeslot is split into clones with
 * at most one channel per entry. The clones are bucketed by channel index divided by
 * muxChannelCount, and the buckets are concatenated for getTimeslotCount and getTimeslot.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter;

import fr.m2m.hal.settings.data.implementations.base.ATimeslotBase;
import fr.m2m.hal.settings.data.implementations.overwritter.base.ASalvoTFMOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Salvo tfm with mux modifications
 */
public class SalvoTFMMuxOverwritter extends ASalvoTFMOverwritter {
	private final List<ITimeslotTFM> timeslots;
	
	/**
	 * Constructor
	 * @param salvo Salvo
	 * @param numerisationDataCount_countOfMUXPAChannelReceptionMax Muxentries
	 * @param muxChannelCount Channel per mux
	 */
	public SalvoTFMMuxOverwritter(final ISalvoTFM salvo, final int numerisationDataCount_countOfMUXPAChannelReceptionMax, final int muxChannelCount) {
		super(salvo);
		
		// Four fixed buckets, so k below must be 0 to 3 or get throws IndexOutOfBoundsException.
		final List<List<ITimeslotTFM>> groupMux = Arrays.asList(new ArrayList<ITimeslotTFM>(), new ArrayList<ITimeslotTFM>(), new ArrayList<ITimeslotTFM>(), new ArrayList<ITimeslotTFM>());
		
		this.timeslots = new ArrayList<>(salvo.getTimeslotCount() * 4);
		
		
		// The index advances only after a pass places no channel, so each timeslot is rescanned
		// until all its channels are placed.
		for (int timeslotIndex = 0; timeslotIndex < salvo.getTimeslotCount(); ) {
			final ITimeslotTFM timeslot = salvo.getTimeslot(timeslotIndex);
			

			// Get active channels and their board channel mappings
			final int[] receptionActiveChannels = new int[timeslot.getReceptionActiveChannels().size()];
			// Parallel arrays where entry i holds a channel and its board mapping, and both become
			// -1 once the channel is placed.
			final int[] receptionActiveChannelMappings = new int[timeslot.getReceptionActiveChannels().size()];
			int i=0;
			for(final Integer ftp_rx_actives_ch: timeslot.getReceptionActiveChannels()) {
				final int ch =  salvo.getTransducerReception().getChannelMapping(ftp_rx_actives_ch);
				receptionActiveChannels[i] = ftp_rx_actives_ch;
				receptionActiveChannelMappings[i] = ch;
				i++;
			}
			
			boolean loop = true;
			// Create multiple timeslots to fit the maxChannelCount by mux
			final int[] muxTimeslots = new int[muxChannelCount];
			while (loop) {
				loop = false;
				Arrays.fill(muxTimeslots, -1);
				for (int rc=0; rc< receptionActiveChannels.length; rc++) {
					if (receptionActiveChannelMappings[rc] != -1) {
						// With muxChannelCount 4 and mappings 1, 5, 2, the first pass places 1 and
						// 2 and skips 5 because entry 1 is taken. The second pass places 5, and
						// the third places none.
						final int mapping = receptionActiveChannelMappings[rc] % muxChannelCount;
						if (muxTimeslots[mapping] == -1) {
							loop = true;
							muxTimeslots[mapping] = receptionActiveChannels[rc];
							// Unallocate to prevent multimap to see it
							receptionActiveChannelMappings[rc] = -1;
							receptionActiveChannels[rc] = -1;
						}
					}
				}
				// A timeslot with no active channels yields no clone.
				if (!loop) {
					timeslotIndex++;
				} else {
					final ITimeslotTFM temp =timeslot.cloneSettings();
					((ATimeslotBase)temp).receptionActiveChannels.clear();
					for (final int ch: muxTimeslots) {
						if (ch != -1)
							((ATimeslotBase)temp).receptionActiveChannels.add(ch);
					}
					int k =-1;
					for(int ak=0; ak<muxTimeslots.length; ak++) {
						if (muxTimeslots[ak] != -1) {
							// The bucket comes from the first placed channel's index, not its
							// mapping.
							k = muxTimeslots[ak]/ muxChannelCount;
							break;
						}
					}
					groupMux.get(k).add(temp);
				}
			}
		}
		for(final List<ITimeslotTFM> e: groupMux)
			this.timeslots.addAll(e);
	}

	/**
	 * @return the timeslot count
	 */
	@Override
	public int getTimeslotCount() {
		return this.timeslots.size();
	}

	/**
	 * @param index Timeslot index
	 * @return the timeslot
	 */
	@Override
	public ITimeslotTFM getTimeslot(final int index) {
		return this.timeslots.get(index);
	}
}
