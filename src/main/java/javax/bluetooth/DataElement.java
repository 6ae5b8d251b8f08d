package javax.bluetooth;

/**
 * An attribute value of a Bluetooth service record.
 */
public class DataElement {
}
