// Stand-in for the QREader library's QRDataListener (github.nisrulz.qreader): the library is not
// served by the registries, and it drives a camera device, which this build has none of.
package github.nisrulz.qreader;

/** Told the text of each QR code a running reader sees. */
public interface QRDataListener {
    void onDetected(String data);
}
