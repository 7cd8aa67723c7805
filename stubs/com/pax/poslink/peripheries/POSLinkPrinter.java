// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the terminal's
// printer, which reports success through its listener once it has the bitmap.
package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

public class POSLinkPrinter {
    public static final List<String> SUPPORT_PRINT_DEVICE_MODEL = Arrays.asList("A920", "A920Pro", "A930", "E500", "E700", "E800");

    public interface PrintListener {
        void onSuccess();

        void onError(ProcessResult result);
    }

    public static POSLinkPrinter getInstance(Context context) {
        return new POSLinkPrinter();
    }

    public void print(Bitmap bitmap, int gray, PrintListener listener, boolean[] options) {
        new Thread(() -> {
            if (bitmap == null || bitmap.getWidth() == 0) {
                listener.onError(new ProcessResult("-1", "NO BITMAP"));
            } else {
                listener.onSuccess();
            }
        }).start();
    }
}
