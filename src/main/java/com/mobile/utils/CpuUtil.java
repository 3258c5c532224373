/*
 * Scans a cpuinfo-style file line by line and splits each line at its first colon into a trimmed
 * key and value. It keeps the first value seen for each of three keys. After the read it returns
 * Hardware if present, else model name, else Processor, and returns "" when none appeared or the
 * read failed.
 */
package com.mobile.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The processor's name, from /proc/cpuinfo.
 */
public final class CpuUtil {
    private static final String CPU_INFO = "/proc/cpuinfo";

    private CpuUtil() {
    }

    /**
     * The text after ':' on the Hardware line, else on the model name line, else on the Processor
     * line.
     * 
     * @return the processor's name, "" when there is none or the file can't be read.
     */
    public static String getCpuName() {
        return getCpuName(CPU_INFO);
    }

    /**
     * The path parameter lets AppConfigurationTest read its own temp file; the public overload
     * passes /proc/cpuinfo.
     */
    static String getCpuName(final String cpuInfoPath) {
        String hardware = null;
        String modelName = null;
        String processor = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cpuInfoPath));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon are skipped. A value may itself contain colons, because
                // only the first colon splits the line.
                final int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                final String key = line.substring(0, colon).trim();
                final String value = line.substring(colon + 1).trim();
                // Keys are matched exactly and case-sensitively after trimming, so "processor\t:
                // 0" never counts as Processor. The null checks keep the first match when a key
                // repeats.
                if (null == hardware && "Hardware".equals(key)) {
                    hardware = value;
                } else if (null == modelName && "model name".equals(key)) {
                    modelName = value;
                } else if (null == processor && "Processor".equals(key)) {
                    processor = value;
                }
            }
        } catch (final IOException e) {
            // Any read failure, including a missing file, returns "" even if some keys were
            // already found.
            return "";
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (final IOException e) {
            }
        }
        if (null != hardware) {
            return hardware;
        }
        if (null != modelName) {
            return modelName;
        }
        return null == processor ? "" : processor;
    }
}
