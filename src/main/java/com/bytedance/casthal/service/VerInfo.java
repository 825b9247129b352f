/*
 * Holds three integer version numbers (hardware, MCU and alogic) that are fixed at construction.
 * Each has a getter, and toString formats the values for logging.
 */
package com.bytedance.casthal.service;

public final class VerInfo {
    private int mHwVersion;
    private int mMcuVersion;
    private int mAlogicVersion;

    public VerInfo(int hwversion, int mcuversion, int alogicversion) {
        mHwVersion = hwversion;
        mMcuVersion = mcuversion;
        mAlogicVersion = alogicversion;
    }

    public int getHwVersion() {
        return mHwVersion;
    }

    public int getMcuVersion() {
        return mMcuVersion;
    }

    public int getAlogicVersion() {
        return mAlogicVersion;
    }

    @Override
    public String toString() {
        // The text is a label followed by the hardware and MCU values in braces; the alogic value
        // is not printed.
        StringBuilder sb = new StringBuilder();
        sb.append("Bostonscrren version into");
        sb.append("{");
        sb.append("mHwversion=");
        sb.append(mHwVersion);
        sb.append(", ");
        sb.append("mMcuVersion");
        sb.append(mMcuVersion);
        sb.append("}");
        return sb.toString();
    }
}
