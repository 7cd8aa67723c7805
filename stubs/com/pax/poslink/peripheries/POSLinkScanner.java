// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the terminal's
// camera scanner. One scanner can be open at a time; scanItem is a person scanning an item with
// the open, started scanner.
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.entity.ScanResult;

public class POSLinkScanner {
    private static POSLinkScanner open;

    private final String camera;
    private IScanListener listener;

    public interface IScanListener {
        void onRead(ScanResult result);

        void onFinish();
    }

    private POSLinkScanner(String camera) {
        this.camera = camera;
    }

    public static POSLinkScanner getPOSLinkScanner(Context context, String camera) {
        return new POSLinkScanner(camera);
    }

    public synchronized ProcessResult open() {
        synchronized (POSLinkScanner.class) {
            if (!"REAR".equals(camera) && !"FRONT".equals(camera)) {
                return new ProcessResult("-1", "NO SUCH CAMERA: " + camera);
            }
            if (open != null) {
                return new ProcessResult("-2", "SCANNER BUSY");
            }
            open = this;
        }
        return new ProcessResult("000000", "OK");
    }

    public void start(IScanListener listener) {
        this.listener = listener;
    }

    public void close() {
        synchronized (POSLinkScanner.class) {
            if (open == this) {
                open = null;
            }
        }
    }

    /** A person scans an item: the open scanner reads it and finishes. */
    public static void scanItem(String content, String format) {
        POSLinkScanner scanner = open;
        if (scanner != null && scanner.listener != null) {
            scanner.listener.onRead(new ScanResult(content, format));
            scanner.listener.onFinish();
        }
    }
}
