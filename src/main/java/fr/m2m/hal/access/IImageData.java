package fr.m2m.hal.access;

/**
 * An image of a frame (TFM).
 */
public interface IImageData {

    int getColumnCount();

    int getRowCount();

    float getValue(int columnIndex, int rowIndex);
}
