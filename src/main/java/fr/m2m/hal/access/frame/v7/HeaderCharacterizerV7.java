/*
 * Parses a version 7 frame header from a ByteBuffer at its current position and serves its fields.
 * characterizeHeader checks a fixed magic int and the version short, then reads frame size, frame
 * id and settings id and notes where the five coder ints begin. It skips sixteen analog shorts,
 * reads the address and size of the data slot and of the max slot, skips four ints and reads a
 * flags short. All reads are absolute, so the buffer position is unchanged. getFooterAddress
 * combines the parsed slot positions to find where the footer starts.
 */
package fr.m2m.hal.access.frame.v7;

import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

public class HeaderCharacterizerV7 implements IHeaderCharacteristics {
		
		private static final int SHORT_SIZE = Short.BYTES;
		private static final int INT_SIZE = Integer.BYTES;
		private static final int VERSION = 7;
		/**
		 * Fixed total that the parse reaches from position 0: 14 + 20 + 32 + 16 + 16 + 2 = 100.
		 */
		private static final int HEADER_SIZE = 100;
		private static final int CODER_COUNT = 5;
		private static final int ANALOG_COUNT = 8*2;

		private short settingsMajorId;
        private int frameSize;
        private int frameId;
        
        private int coderDataAddress;
        private int coderDataSize;

        private int dataSlotAddress; 
        private int dataSlotSize;

        private int maxSlotAddress; 
        private int maxSlotSize; 
        
		private int flags;
		private int headerSize;

        public static IHeaderCharacteristics characterizeHeader(ByteBuffer data) {
                HeaderCharacterizerV7 header = new HeaderCharacterizerV7();
                int originalPosition = data.position();
                int currentPosition = originalPosition;
                int magicNumber = data.getInt(currentPosition);
                // Any other leading int is rejected before anything else is read.
                if (magicNumber != 0xFFCEACEA) throw new IllegalStateException();
                currentPosition += INT_SIZE;
                header.frameSize = data.getInt(currentPosition);
                currentPosition += INT_SIZE;
                header.frameId = data.getShort(currentPosition);
                currentPosition += SHORT_SIZE;
                short version = data.getShort(currentPosition);
                currentPosition += SHORT_SIZE;
                // Only version 7 is accepted.
                if (version != VERSION) throw new IllegalStateException();
                header.settingsMajorId = data.getShort(currentPosition);
                currentPosition += SHORT_SIZE;

                // Unlike the slot addresses, which are values read from the frame, this is a
                // buffer index: 14 when the header starts at 0.
                header.coderDataAddress = currentPosition;

                header.coderDataSize = CODER_COUNT * INT_SIZE;
                currentPosition += header.coderDataSize;

                // Analog values are skipped without being recorded.
                currentPosition += (ANALOG_COUNT * SHORT_SIZE);

                header.dataSlotAddress = data.getInt(currentPosition);
                currentPosition += INT_SIZE;
                header.dataSlotSize = data.getInt(currentPosition);
                currentPosition += INT_SIZE;

                header.maxSlotAddress = data.getInt(currentPosition);
                currentPosition += INT_SIZE;
                header.maxSlotSize = data.getInt(currentPosition);
                currentPosition += INT_SIZE;
                
                // four more int fields, skipped
                data.getInt(currentPosition);
                currentPosition += INT_SIZE;

                data.getInt(currentPosition);
                currentPosition += INT_SIZE;
                
                data.getInt(currentPosition);
                currentPosition += INT_SIZE;

                data.getInt(currentPosition);
                currentPosition += INT_SIZE;
                
                // Sign-extended from a short into the int field.
                header.flags = data.getShort(currentPosition);
                currentPosition += Short.BYTES;
                
                // Buffer index just past the header, so it includes the starting position; it is
                // 100 when parsing began at 0.
                header.headerSize = currentPosition;
                return header;
        }
        private HeaderCharacterizerV7() {

        }

        @Override
        public int getFrameVersion() {
            return VERSION;
        }

        @Override
        public int getFrameId() {
            return frameId;
        }

        /**
         * Version 7 headers carry no frame type or minor settings id, so both report 0.
         */
        @Override
        public int getFrameType() {
            return 0;
        }

        @Override
        public int getSettingsMajorId() {
            return settingsMajorId;
        }

		@Override
		public int getSettingsMinorId() {
			return 0;
		}

        @Override
        public int getFrameSize() {
            return frameSize;
        }

        /**
         * Returns the constant, while getHearderSize returns the parsed end index.
         */
        public static int getHeaderSize() {
            return HEADER_SIZE;
        }

        @Override
        public int getCoderCount() {
            return CODER_COUNT;
        }

        @Override
        public int getCoderDataAddress() {
            return coderDataAddress;
        }

        @Override
        public int getCoderDataSize() {
            return coderDataSize;
        }

        @Override
        public int getDataSlotAddress() {
            return dataSlotAddress;
        }

        @Override
        public int getDataSlotSize() {
            return dataSlotSize;
        }

        @Override
        public int getMaxSlotAddress() {
            return maxSlotAddress;
        }

        @Override
        public int getMaxSlotSize() {
            return maxSlotSize;
        }

		@Override
		public int getFmcDataSlotAddress() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Reports 0 because this header has no Fmc slot; getFooterAddress relies on this to avoid
		 * the throwing address getter.
		 */
		@Override
		public int getFmcDataSlotSize() {
			return 0;
		}
		
		@Override
		public int getFlags() {
			return flags;
		}

        @Override
        public int extractCoderValue(ByteBuffer coderData, int coderIndex) {
            // Coder i is the int at byte 4 * i of the coder block, for i from 0 to 4.
            return coderData.getInt(coderIndex * Integer.BYTES);
        }

        @Override
        public float extractTimerValue(ByteBuffer coderData) {
            // Divides the fourth coder int by one million: 2,500,000 gives 2.5f.
            return coderData.getInt(3 * INT_SIZE) / 1E6f;
        }

        public static int getFrameIdAddress() {
                // Byte 8: the frame id follows the magic and frame size ints.
                return Integer.BYTES * 2;
        }

        @Override
        public int getHearderSize() {
                return headerSize;
        }

        @Override
        public int getSwSlotAddress() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getSwSlotSize() {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public int getFooterAddress() {
			// Keeps the slot with the greatest start among those at or past the header end and
			// returns that slot's end. With a 100-byte header, a data slot at 100 of size 500 and
			// a max slot at 600 of size 40, the result is 640; with no nonempty slot it is the
			// header end.
			int addFooter = getHearderSize();
			int sizeFooter = 0;
			if(getDataSlotSize()!=0 && getDataSlotAddress()>=addFooter){
				addFooter = getDataSlotAddress();
				sizeFooter = getDataSlotSize();
			}
			if(getMaxSlotSize()!=0 && getMaxSlotAddress()>addFooter){
				addFooter = getMaxSlotAddress();
				sizeFooter = getMaxSlotSize();
			}
			// getFmcDataSlotSize is 0 here, so && short-circuits before getFmcDataSlotAddress,
			// which throws.
			if(getFmcDataSlotSize()!=0 && getFmcDataSlotAddress()>addFooter){
				addFooter = getFmcDataSlotAddress();
				sizeFooter = getFmcDataSlotSize();
			}
			return addFooter + sizeFooter;
        }

        @Override
        public int getFooterSize() {
                throw new UnsupportedOperationException();
        }
	
}
