package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

/**
 * TFM fw chunk setter
 */
public interface IChunkTFMSetter {
	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param delay Delay
	 * @param samplingFrequency Sampling frequency
	 */
	void set_dynamicParam_FTP_Digit_delay(final int chunkIndex, final double delay, final double samplingFrequency);
	
	

	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param fb_lossless_tfm_select Lossless TFM selection
	 */
	void set_dynamicParam_fb_lossless_tfm_select(final int chunkIndex, final int fb_lossless_tfm_select);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param ftp_nbr_seq Transi count for the record
	 */
	void set_dynamicParam_ftp_nbr_seq(final int chunkIndex, final int ftp_nbr_seq);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param ftp_mode Gekko img mode
	 */
	void set_dynamicParam_ftp_mode(final int chunkIndex, final boolean ftp_mode);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param ftp_pci_mode Gekko pci mode
	 */
	void set_dynamicParam_ftp_pci_mode(final int chunkIndex, final boolean ftp_pci_mode);


	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param unit offset value ( in digit unity )
	 */
	void set_dynamicParam_ftp_offset_tofe_tab(final int chunkIndex, final int unit);
	
	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param unit offset value ( in digit unity )
	 */
	void set_dynamicParam_ftp_offset_tofr_tab(final int chunkIndex, final int unit);

	/**
	 * Write img record
	 * @param chunkIndex Status in this tab
	 * @param channel The ablative channel index in reality
	 * @param open The ablative channel is active in this tab
	 */
	void set_dynamicParam_ftp_rx_activ_ch(final int chunkIndex, final int channel, final boolean open);


	/**
	 * Write img record
	 * @param chunkIndex Status in this tab
	 * @param channel Channel index
	 * @param open The channel is active in this tab
	 */
	void set_dynamicParam_ftp_tx_activ_ch(final int chunkIndex, final int channel, final boolean open);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param sq_tfm_seq_tsn Sequence number
	 */
	void set_dynamicParam_sq_tfm_seq_tsn(final int chunkIndex, final int sq_tfm_seq_tsn);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_x_a1 Image dimension a
	 */
	void set_dynamicParam_ftp_pixel_qty_x_a1(final int chunkIndex, final int pixel_qty_x_a1);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_x_b1 Image dimension b
	 */
	void set_dynamicParam_ftp_pixel_qty_x_b1(final int chunkIndex, final int pixel_qty_x_b1);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_z_a1 Image dimension c
	 */
	void set_dynamicParam_ftp_pixel_qty_z_a1(final int chunkIndex, final int pixel_qty_z_a1);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_z_b1 Image dimension d
	 */
	void set_dynamicParam_ftp_pixel_qty_z_b1(final int chunkIndex, final int pixel_qty_z_b1);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_x_ab2 Image dimension e
	 */
	void set_dynamicParam_ftp_pixel_qty_x_ab2(final int chunkIndex, final int pixel_qty_x_ab2);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_z_ab2 Image dimension f
	 */
	void set_dynamicParam_ftp_pixel_qty_z_ab2(final int chunkIndex, final int pixel_qty_z_ab2);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_z_a2 Image dimension g
	 */
	void set_dynamicParam_ftp_pixel_qty_z_a2(final int chunkIndex, final int pixel_qty_z_a2);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_z_b2 Image dimension h
	 */
	void set_dynamicParam_ftp_pixel_qty_z_b2(final int chunkIndex, final int pixel_qty_z_b2);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_ab1 Image dimension i
	 */
	void set_dynamicParam_ftp_pixel_qty_ab1(final int chunkIndex, final int pixel_qty_ab1);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_ab2 Image dimension
	 */
	void set_dynamicParam_ftp_pixel_qty_ab2(final int chunkIndex, final int pixel_qty_ab2);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_a1 Image dimension j
	 */
	void set_dynamicParam_ftp_pixel_qty_a1(final int chunkIndex, final int pixel_qty_a1);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_b1 Image dimension k
	 */
	void set_dynamicParam_ftp_pixel_qty_b1(final int chunkIndex, final int pixel_qty_b1);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_a2 Image dimension l
	 */
	void set_dynamicParam_ftp_pixel_qty_a2(final int chunkIndex, final int pixel_qty_a2);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_b2 Image dimension m
	 */
	void set_dynamicParam_ftp_pixel_qty_b2(final int chunkIndex, final int pixel_qty_b2);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_x_a2 Image dimension n
	 */
	void set_dynamicParam_ftp_pixel_qty_x_a2(final int chunkIndex, final int pixel_qty_x_a2);



	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param pixel_qty_x_b2 Image dimension o
	 */
	void set_dynamicParam_ftp_pixel_qty_x_b2(final int chunkIndex, final int pixel_qty_x_b2);

	
	
	/**
	 * Write board parameters
	 * @param tfm_img_qty Parameter value
	 */
	void set_staticParam_tfm_img_qty(final int tfm_img_qty);


	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param aquisitionOverlapMode Acquisition overlap mode
	 */
	void set_dynamicParam_ftp_opt_echoDyn(final int chunkIndex, final boolean aquisitionOverlapMode);


	/**
	 * Write img record
	 * @param chunkIndex Chunk index
	 * @param multiSalvo Acquisition multi salvoes enabled mode
	 */
	void set_dynamicParam_ftp_opt_multiSalvoes(final int chunkIndex, final boolean multiSalvo);
}
