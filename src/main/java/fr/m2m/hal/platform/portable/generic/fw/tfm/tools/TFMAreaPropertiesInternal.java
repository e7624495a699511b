/*
 * Built by computeTFMAreaPropertiesInternal, which splits the TOF depth into an A part and a B
 * part. An odd depth gives two equal halves, so 5 becomes 3 and 3. An even depth gives B one more
 * row, so 6 becomes 3 and 4. Each half's pixels are 8*(tof-1)+1, so 3 and 4 TOF give 17 and 25
 * pixels. The halves share one row, so the total pixel depth is 17+25-1 = 41.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

public class TFMAreaPropertiesInternal extends TFMAreaProperties
                                       implements ITFMAreaPropertiesInternal
{

  private final int tofZa;
  private final int tofZb;

  private final int pixelZa;
  private final int pixelZb;

  public TFMAreaPropertiesInternal(final int rawTofX,       final int rawTofZ,
                                   final int imagePixelX,   final int imagePixelZ,
                                   final int rawTofZa,      final int rawTofZb,
                                   final int imagePixelZa,  final int imagePixelZb,
                                   final int countOfTofMax)
  {
    super(rawTofX, rawTofZ, imagePixelX, imagePixelZ, countOfTofMax);

    this.tofZa = rawTofZa;
    this.tofZb = rawTofZb;
    this.pixelZa = imagePixelZa;
    this.pixelZb = imagePixelZb;
  }

  @Override
  public int getTofZa() {
    return this.tofZa;
  }

  @Override
  public int getTofZb() {
    return this.tofZb;
  }

  @Override
  public int getPixelZa() {
    return this.pixelZa;
  }

  @Override
  public int getPixelZb() {
    return this.pixelZb;
  }

  /**
   * Replaces the parent check, which is based on getTofZ, with one per half. Each half must fit
   * half the budget and both together the whole. For example tofX 16 with Za 3 and Zb 4 gives 48 +
   * 64 = 112 TOF, which fails a budget of 100 because 64 exceeds 50.
   */
  @Override
  public boolean isValid() {
    final int rawTOFA = getTofX()*getTofZa();
    final int rawTOFB = getTofX()*getTofZb();

    return ((getTofX() >= 2)
         && (getPixelZa() >= 1))
         && (getPixelZb() >= 2)
         && (rawTOFA + rawTOFB <= this.countOfTofMax)
         && (rawTOFA <= this.countOfTofMax/2)
         && (rawTOFB <= this.countOfTofMax/2);
  }

  @Override
  public String toString() {
    final StringBuilder strBuilder = new StringBuilder();
    strBuilder.append(" countOfTofMax=");
    strBuilder.append(this.countOfTofMax);
    strBuilder.append(" tofX=");
    strBuilder.append(getTofX());
    strBuilder.append(" tofZ=");
    strBuilder.append(getTofZ());
    strBuilder.append(" tofZa=");
    strBuilder.append(this.tofZa);
    strBuilder.append(" tofZb=");
    strBuilder.append(this.tofZb);
    // tofA and tofB are the TOF counts of each half, and pixel is the pixel count of the whole
    // image.
    strBuilder.append(" tofA=");
    strBuilder.append(this.tofZa*getTofX());
    strBuilder.append(" tofB=");
    strBuilder.append(this.tofZb*getTofX());
    strBuilder.append(" pixelX=");
    strBuilder.append(getPixelX());
    strBuilder.append(" pixelZ=");
    strBuilder.append(getPixelZ());
    strBuilder.append(" pixelZa=");
    strBuilder.append(this.pixelZa);
    strBuilder.append(" pixelZb=");
    strBuilder.append(this.pixelZb);
    strBuilder.append(" pixel=");
    strBuilder.append(getPixelZ()*getPixelX());

    return strBuilder.toString();
  }
}
