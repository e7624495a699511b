/*
 * Writes ATFM static settings into a settings buffer through an IBufferMapper, with each setter
 * forwarding its argument to one named field. Scalar setters write element 0 of their field:
 * integers as unsigned values, doubles narrowed to float, and atfm_env as a boolean. Array setters
 * hand the whole array to the mapper under the field name. The two coefficient-matrix setters
 * instead flatten the matrix row by row into numbered signed fields. The class keeps no state
 * besides the mapper, so none of its setters depends on another having been called first.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;

public class ChunkStaticSettingsATFMSetter implements
		IStaticSettingsWritter {

	/**
	 * Supplied at construction and used by every setter; all buffer layout and encoding is left to
	 * it.
	 */
	private final IBufferMapper bufferMapper;

	public ChunkStaticSettingsATFMSetter(IBufferMapper bufferMapper) {
		this.bufferMapper = bufferMapper;
	}

	@Override
	public void set_staticParam_atfm_size_fmc(int size) {
		// Index 0 is used because each static field here is written as a single element.
		bufferMapper.setUnsignedValue("atfm_size_fmc", 	0, size);
	}

	@Override
	public void set_staticParam_atfm_tfm_w_size(int size) {
		bufferMapper.setUnsignedValue("atfm_tfm_w_size", 	0, size);
	}

	@Override
	public void set_staticParam_atfm_tfm_m_size(int size) {
		bufferMapper.setUnsignedValue("atfm_tfm_m_size", 	0, size);
	}

	@Override
	public void set_staticParam_atfm_digit_depth_raw(int size) {
		bufferMapper.setUnsignedValue("atfm_digit_depth_raw", 	0, size);
	}

	@Override
	public void set_staticParam_atfm_digit_depth_int(int size) {
		bufferMapper.setUnsignedValue("atfm_digit_depth_int", 	0, size);
	}

	@Override
	public void set_staticParam_int_factor_w_x(int size) {
		bufferMapper.setUnsignedValue("int_factor_w_x", 	0, size);
	}

	@Override
	public void set_staticParam_int_factor_w_z(int size) {
		bufferMapper.setUnsignedValue("int_factor_w_z", 	0, size);
	}

	@Override
	public void set_staticParam_int_factor_m_x(int size) {
		bufferMapper.setUnsignedValue("int_factor_m_x", 	0, size);
	}

	@Override
	public void set_staticParam_int_factor_m_z(int size) {
		bufferMapper.setUnsignedValue("int_factor_m_z", 	0, size);
	}

	@Override
	public void set_staticParam_atfm_env(boolean value) {
		// The only setter that writes a boolean field.
		bufferMapper.setBoolean("atfm_env", 	0, value);
	}

	@Override
	public void set_staticParam_ne(int value) {
		// The counter fields from ne through liabi all take ints and write them as unsigned
		// values.
		bufferMapper.setUnsignedValue("ne", 	0, value);
	}

	@Override
	public void set_staticParam_ncrc(int value) {
		bufferMapper.setUnsignedValue("ncrc", 	0, value);
	}

	@Override
	public void set_staticParam_nrrc(int value) {
		bufferMapper.setUnsignedValue("nrrc", 	0, value);
	}

	@Override
	public void set_staticParam_nprc(int value) {
		bufferMapper.setUnsignedValue("nprc", 	0, value);
	}

	@Override
	public void set_staticParam_ncrm(int value) {
		bufferMapper.setUnsignedValue("ncrm", 	0, value);
	}

	@Override
	public void set_staticParam_nrrm(int value) {
		bufferMapper.setUnsignedValue("nrrm", 	0, value);
	}

	@Override
	public void set_staticParam_nprm(int value) {
		bufferMapper.setUnsignedValue("nprm", 	0, value);
	}

	@Override
	public void set_staticParam_ncic(int value) {
		bufferMapper.setUnsignedValue("ncic", 	0, value);
	}

	@Override
	public void set_staticParam_nric(int value) {
		bufferMapper.setUnsignedValue("nric", 	0, value);
	}

	@Override
	public void set_staticParam_npic(int value) {
		bufferMapper.setUnsignedValue("npic", 	0, value);
	}

	@Override
	public void set_staticParam_ncim(int value) {
		bufferMapper.setUnsignedValue("ncim", 	0, value);
	}
	
	@Override
	public void set_staticParam_nrim(int value) {
		bufferMapper.setUnsignedValue("nrim", 	0, value);
	}

	@Override
	public void set_staticParam_npim(int value) {
		bufferMapper.setUnsignedValue("npim", 	0, value);
	}

	@Override
	public void set_staticParam_liabi(int value) {
		bufferMapper.setUnsignedValue("liabi", 	0, value);
	}

	@Override
	public void set_staticParam_xio(double value) {
		// The double is narrowed to float before writing, so 0.1 is stored as the nearest float
		// value, and magnitudes beyond float range become infinity.
		bufferMapper.setFloatValue("xio", 	0, (float) value);
	}

	@Override
	public void set_staticParam_idxi(double value) {
		bufferMapper.setFloatValue("idxi", 	0, (float)value);
	}

	@Override
	public void set_staticParam_ttt(double value) {
		bufferMapper.setFloatValue("ttt", 	0, (float) value);
	}

	@Override
	public void set_staticParam_ivc(double value) {
		bufferMapper.setFloatValue("ivc", 	0, (float) value);
	}

	@Override
	public void set_staticParam_ivm(double value) {
		bufferMapper.setFloatValue("ivm", 	0, (float) value);
	}

	@Override
	public void set_staticParam_dd(double value) {
		// dd is narrowed to float the same way as the other scalar doubles.
		bufferMapper.setFloatValue("dd",0,(float)value);
	}

	@Override
	public void set_staticParam_vde(int[] vde) {
		// The int array is written whole as unsigned values; its length is not checked here.
		bufferMapper.setUnsignedArray("vde",vde);
	}

	@Override
	public void set_staticParam_vxe(double[] vxe) {
		// Double arrays are passed to the mapper whole, and the mapper decides how they are
		// encoded as floats.
		bufferMapper.setFloatArray("vxe",vxe);
	}

	@Override
	public void set_staticParam_vze(double[] vze) {
		bufferMapper.setFloatArray("vze",vze);
	}

	@Override
	public void set_staticParam_vxprc(double[] vxprc) {
		bufferMapper.setFloatArray("vxprc",vxprc);
	}

	@Override
	public void set_staticParam_vzprc(double[] vzprc) {
		bufferMapper.setFloatArray("vzprc",vzprc);
	}

	@Override
	public void set_staticParam_vixzi(int[] vixzi) {
		// vixzi is the second int array written whole as unsigned values, like vde.
		bufferMapper.setUnsignedArray("vixzi",vixzi);
	}

	@Override
	public void set_staticParam_vp0(double[] vp0) {
		// vp0 through vp6b follow the same whole-array float path as vxe.
		bufferMapper.setFloatArray("vp0",vp0);
	}
	
	@Override
	public void set_staticParam_vp1(double[] vp1) {
		bufferMapper.setFloatArray("vp1",vp1);
	}
	
	@Override
	public void set_staticParam_vp2(double[] vp2) {
		bufferMapper.setFloatArray("vp2",vp2);
	}
	
	@Override
	public void set_staticParam_vp3(double[] vp3) {
		bufferMapper.setFloatArray("vp3",vp3);
	}
	@Override
	public void set_staticParam_vp4(double[] vp4) {
		bufferMapper.setFloatArray("vp4",vp4);
	}
	@Override
	public void set_staticParam_vp5(double[] vp5) {
		bufferMapper.setFloatArray("vp5",vp5);
	}
	@Override
	public void set_staticParam_vp6a(double[] vp6a) {
		bufferMapper.setFloatArray("vp6a",vp6a);
	}

	@Override
	public void set_staticParam_vp6b(double[] vp6b) {
		bufferMapper.setFloatArray("vp6b",vp6b);
	}

	@Override
	public void set_int_coeff_w(int[][] coeff) {
		// The counter runs across rows, so a 2x3 matrix writes int_coeff_w0 to int_coeff_w5 and
		// element [1][0] lands in int_coeff_w3. Rows of different lengths simply shift later
		// names, and an empty matrix writes nothing.
		int vectorCoeffIndex = 0;
		for(int i = 0; i<coeff.length; i++) {
			for(int j = 0; j<coeff[i].length; j++) {
				// These coefficients are written as signed values, unlike the other integer
				// settings in this class.
				bufferMapper.setSignedValue("int_coeff_w"+vectorCoeffIndex,0,coeff[i][j]);
				vectorCoeffIndex++;
			}
		}
	}


	@Override
	public void set_int_coeff_m(int[][] coeff) {
		// Uses the same row-by-row numbering as set_int_coeff_w, with the int_coeff_m prefix.
		int index = 0;
		for(int i = 0; i<coeff.length; i++) {
			for(int j = 0; j<coeff[i].length; j++) {
				bufferMapper.setSignedValue("int_coeff_m"+index,0,coeff[i][j]);
				index++;
			}
		}
	}


}
