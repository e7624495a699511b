package fr.m2m.hal.access;

import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALInvalidDataException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implémentation de l'accès aux trames de données capture.
 */
public class CaptureFrameAccess implements IFrameAccess {

	/** Le fichier de stockage des données. */
	private final File dataFile;
	/** Le verrou de synchronisation pour la sérialisation des accès aux données. */
	private final ReentrantLock lock = new ReentrantLock();
	/** Le flux d'entrée vers les données. */
	private FileInputStream dataStream;
	/** Indicateur de fermeture. */
	private boolean closed = false;

	/** Les informations sur les trames. */
	private final IFrameInfo frameInfo;
	/** La fabrique pour les extracteurs de trames. */
	private CaptureFrameExtractorFactory frameExtractorFactory;

	/** La liste des trames. */
	private final List<Frame> frameList;
	/** Le dictionnaire des trames. */
	private final Map<Integer, Frame> frameMap;
	/** La version des trames. */
	private final int frameVersion;

	/**
	 * Crée un nouvel accès aux trames de données capture.
	 * 
	 * @param dataFile
	 *            le fichier de stockage des données.
	 * @param properties
	 *            les propriétés générales sur la plate-forme source de la capture.
	 * @throws IOException
	 *             si le fichier spécifié n'existe pas ou si une erreur se produit à la lecture du fichier.
	 */
	@SuppressWarnings("resource")
	public CaptureFrameAccess(final File dataFile, final IGeneralPlatformProperties properties) throws IOException {

		this.dataFile = dataFile;
		this.dataStream = new FileInputStream(dataFile);

		try {
			// Détermination de la version des trames
			try {
				this.frameVersion = FrameCharacterizer.getFrameVersion(dataStream, 0);
			} catch (final IllegalStateException e) {
				throw new HALInvalidDataException(dataFile, e);
			}

			// Extraction et décodage du premier bloc de la première trame (celui-ci contient des informations sur la
			// trame)
			int blockSize = FrameCharacterizer.getHeaderSize(frameVersion);
			ByteBuffer blockBuffer = ByteBuffer.allocate(blockSize);
			blockBuffer.order(ByteOrder.nativeOrder());
			// The positional read leaves the stream position unchanged, and the rewind makes
			// parsing start at index 0.
			dataStream.getChannel().read(blockBuffer, 0);
			blockBuffer.rewind();
			IHeaderCharacteristics headerCharacteristics;
			try {
				headerCharacteristics = FrameCharacterizer.characterizeHeader(blockBuffer);
			} catch (final Exception e) {
				throw new HALInvalidDataException(dataFile, e);
			}
			blockBuffer.clear();

			// Extraction et décodage de la première trame
			int firstFrameSize = headerCharacteristics.getFrameSize();
			// The first frame must hold at least its header and fit inside the file before a
			// buffer of its size is allocated.
			if (firstFrameSize < blockSize || firstFrameSize > dataStream.getChannel().size())
				throw new HALInvalidDataException(dataFile);
			ByteBuffer firstFrameBuffer = ByteBuffer.allocate(firstFrameSize);
			firstFrameBuffer.order(ByteOrder.nativeOrder());
			dataStream.getChannel().read(firstFrameBuffer, 0);
			firstFrameBuffer.rewind();
			try {
				IFrameCharacteristics frameCharacteristics = FrameCharacterizer.characterizeFrame(firstFrameBuffer);
				this.frameInfo = new CaptureFrameInfo(frameCharacteristics, properties);
				this.frameExtractorFactory = new CaptureFrameExtractorFactory(frameCharacteristics);
			} catch (final Exception e) {
				throw new HALInvalidDataException(dataFile, e);
			}
			firstFrameBuffer.clear();

			// Scan des trames contenues dans le fichier
			int frameCount = (int) (dataStream.getChannel().size() / firstFrameSize);
			this.frameList = new ArrayList<Frame>(frameCount);
			this.frameMap = new HashMap<Integer, Frame>(frameCount);
			// Each pass rereads one header block at the current position, starting again at offset
			// 0, and steps by the size just parsed from that header. The loop stops as soon as a
			// read returns fewer than blockSize bytes, so a truncated trailing frame is not
			// listed.
			for (long filePosition = 0; dataStream.getChannel().read(blockBuffer, filePosition) == blockSize; filePosition += headerCharacteristics
					.getFrameSize()) {
				blockBuffer.rewind();
				// Vérification de la synchronisation des données
				if (blockBuffer.getInt(0) != -3232534)
					throw new HALInvalidDataException(dataFile);
				headerCharacteristics = FrameCharacterizer.characterizeHeader(blockBuffer);
				blockBuffer.clear();
				// A size smaller than the header would make the next step land inside this frame,
				// or not advance at all when it is zero.
				if (headerCharacteristics.getFrameSize() < blockSize)
					throw new HALInvalidDataException(dataFile);

				int frameId = headerCharacteristics.getFrameId();
				Frame frame = new Frame(frameId, filePosition, headerCharacteristics.getFrameSize());
				frameList.add(frame);
				// If two frames share an identifier, the list keeps both but the map keeps only
				// the last one.
				frameMap.put(frameId, frame);
			}

		} catch (final Exception e) {
			dataStream.close();
			throw e;
		}
	}

	@Override
	public int getFrameVersion() {

		return frameVersion;
	}

	@Override
	public IFrameInfo getFrameInfo() {

		return frameInfo;
	}

	@Override
	public IFrameExtractor createFrameExtractor() {

		return frameExtractorFactory.create();
	}

	@Override
	public int getAvailableFrameCount() {

		return frameList.size();
	}

	@Override
	public int getAvailableFrameId(final int frameIndex) {

		return frameList.get(frameIndex).getId();
	}

	@Override
	public boolean isFrameAvailable(final int frameId) {

		return frameMap.keySet().contains(frameId);
	}

	@Override
	public ByteBuffer allocateBuffer(final int capacity) {

		// Direct buffer in native byte order, the same order used to parse the headers.
		ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
		buffer.order(ByteOrder.nativeOrder());
		return buffer;
	}

	@Override
	public void readFrame(final int frameId, final ByteBuffer frameBuffer) throws IOException {

		// A frame longer than Integer.MAX_VALUE cannot be read in a single call.
		long frameSize = frameMap.get(frameId).getSize();
		if (frameSize <= Integer.MAX_VALUE)
			readFramePart(frameId, 0, (int) frameSize, frameBuffer); // Lecture du paquet entier
		else
			throw new UnsupportedOperationException();
	}

	@Override
	public void readFramePart(final int frameId, final long offset, final int size, final ByteBuffer frameBuffer) throws IOException {

		long frameAddress = frameMap.get(frameId).getAddress();
		try {
			if (Thread.interrupted())
				throw new InterruptedException();
			lock.lockInterruptibly();
			try {
				// Réouverture du flux s'il a été fermé par une interruption lors d'une lecture précédente
				if (dataStream == null)
					dataStream = new FileInputStream(dataFile);
				// At most size bytes are read, and never past the space left in the buffer.
				frameBuffer.limit(frameBuffer.position() + Math.min(size, frameBuffer.remaining()));
				dataStream.getChannel().read(frameBuffer, frameAddress + offset);
				// The position returns to 0 so the caller reads the data from the start of the
				// buffer.
				frameBuffer.rewind();
			} catch (final ClosedByInterruptException e) {
				dataStream = null;
				frameBuffer.clear();
			} catch (final ClosedChannelException e) {
				// After close() the closed channel is reported as an interruption, not as an I/O
				// error.
				if (closed)
					throw new InterruptedException();
				else
					throw e;
			} finally {
				lock.unlock();
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			frameBuffer.clear();
		}
	}

	@Override
	public void close() {

		if (dataStream != null) {

			try {
				dataStream.close();
			} catch (final IOException e) {
				// On suppose que le flux a déjà été fermé
			}
			frameList.clear();
			frameMap.clear();
			closed = true;
		}
	}

	/**
	 * Définit un objet contenant les information sur une trame.
	 */
	private class Frame {

		/** L'identifiant de la trame. */
		private final int id;
		/** L'adresse de la trame dans le fichier. */
		private final long address;
		/** La taille de la trame en octets. */
		private final long size;

		public Frame(final int id, final long address, final long size) {

			this.id = id;
			this.address = address;
			this.size = size;
		}

		/**
		 * Retourne l'identifiant de la trame.
		 * 
		 * @return l'identifiant de la trame.
		 */
		public int getId() {

			return id;
		}

		/**
		 * Retourne l'adresse de la trame au sein du fichier.
		 * 
		 * @return l'adresse de la trame.
		 */
		public long getAddress() {

			return address;
		}

		/**
		 * Retourne la taille totale de la trame, en-tête inclu, en octets.
		 * 
		 * @return la taille de la trame en octets.
		 */
		public long getSize() {

			return size;
		}
	}
}
