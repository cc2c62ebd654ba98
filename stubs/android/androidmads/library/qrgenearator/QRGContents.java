/*
 * Holds just the text type, which QRGEncoder here ignores.
 */
package androidmads.library.qrgenearator;

/**
 * Stand-in for the QRGenerator library's contents types, which no package registry serves. Only
 * plain text is used.
 */
public final class QRGContents {

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
