package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The wiring of the coders (index 0 to 2).
 */
public interface ICoder {

    /**
     * @return true for a quadrature coder, false for a pulse and direction one.
     */
    boolean isQuadratureMode(int coder);

    /**
     * @return true when the A and B inputs are swapped.
     */
    boolean isInputABInverted(int coder);

    /**
     * @return true when the counting direction is inverted.
     */
    boolean isInverted(int coder);
}
