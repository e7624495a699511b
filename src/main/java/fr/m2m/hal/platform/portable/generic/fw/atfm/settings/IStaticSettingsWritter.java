/*
 * Declares a write-only contract through which an implementation receives static ATFM setting
 * values, with one void setter per parameter. Values arrive as int scalars, one boolean, double
 * scalars, int and double arrays, and two int matrices. The interface fixes no call order and no
 * validation, so ranges and array lengths are left to the implementing class.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

/**
 * Required methods to perform writting of static settings parameters.
 *
 */
public interface IStaticSettingsWritter {

    /**
     * Size, depth and factor setters take plain ints, and nothing here rejects zero or negative
     * values.
     */
    public void set_staticParam_atfm_size_fmc(int atfm_size_fmc);

    public void set_staticParam_atfm_tfm_w_size(int atfm_tfm_w_size);

    public void set_staticParam_atfm_tfm_m_size(int atfm_tfm_m_size);

    public void set_staticParam_atfm_digit_depth_raw(int atfm_digit_depth_raw);

    public void set_staticParam_atfm_digit_depth_int(int atfm_digit_depth_int);

    public void set_staticParam_int_factor_w_x(int int_factor_w_x);

    public void set_staticParam_int_factor_w_z(int int_factor_w_z);

    public void set_staticParam_int_factor_m_x(int int_factor_m_x);

    public void set_staticParam_int_factor_m_z(int int_factor_m_z);

    /**
     * This is the only boolean parameter in the contract.
     */
    public void set_staticParam_atfm_env(boolean atfm_env);

    public void set_staticParam_ne(int ne);

    public void set_staticParam_ncrc(int ncrc);

    public void set_staticParam_nrrc(int nrrc);

    public void set_staticParam_nprc(int nprc);

    public void set_staticParam_ncrm(int ncrm);

    public void set_staticParam_nrrm(int nrrm);

    public void set_staticParam_nprm(int nprm);

    public void set_staticParam_ncic(int ncic);

    public void set_staticParam_nric(int nric);

    public void set_staticParam_npic(int npic);

    public void set_staticParam_ncim(int ncim);

    public void set_staticParam_nrim(int nrim);

    public void set_staticParam_npim(int npim);

    public void set_staticParam_liabi(int liabi);

    /**
     * From here on the scalars are double, so fractional values can be passed.
     */
    public void set_staticParam_xio(double xio);

    public void set_staticParam_idxi(double idxi);

    public void set_staticParam_ttt(double ttt);

    public void set_staticParam_ivc(double ivc);

    public void set_staticParam_ivm(double ivm);

    public void set_staticParam_dd(double dd);

    /**
     * Array setters receive the caller's array reference; whether it is copied or kept depends on
     * the implementation.
     */
    public void set_staticParam_vde(int[] vde);

    public void set_staticParam_vxe(double[] vxe);

    public void set_staticParam_vze(double[] vze);

    public void set_staticParam_vxprc(double[] vxprc);

    public void set_staticParam_vzprc(double[] vzprc);

    public void set_staticParam_vixzi(int[] vixzi);

    public void set_staticParam_vp0(double[] vp0);

    public void set_staticParam_vp1(double[] vp1);

    public void set_staticParam_vp2(double[] vp2);

    public void set_staticParam_vp3(double[] vp3);

    public void set_staticParam_vp4(double[] vp4);

    public void set_staticParam_vp5(double[] vp5);

    public void set_staticParam_vp6a(double[] vp6a);

    public void set_staticParam_vp6b(double[] vp6b);

    /**
     * Coefficient tables are int[][] and may be jagged, and nothing here ties their dimensions to
     * the size parameters set above.
     */
    public void set_int_coeff_w(int[][] int_coeff_w);

    public void set_int_coeff_m(int[][] int_coeff_m);


}
