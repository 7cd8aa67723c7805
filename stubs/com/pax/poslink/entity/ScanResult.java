// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): one scanned code.
package com.pax.poslink.entity;

public class ScanResult {
    private final String content;
    private final String format;

    public ScanResult(String content, String format) {
        this.content = content;
        this.format = format;
    }

    public String getContent() {
        return content;
    }

    public String getFormat() {
        return format;
    }
}
