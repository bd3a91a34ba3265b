// Stand-in (stubs/): the UVC camera library's CameraParams, not served by Maven Central.
package com.serenegiant.usb;

/**
 * Stand-in for the UVC camera library's CameraParams (the library is not served by Maven
 * Central): a plain holder of the picture settings the app reads and writes, no camera access.
 */
public class CameraParams {
    private int brightness;
    private int contrast;
    private int gain;
    private boolean lowlightComp;
    private int backlightComp;

    public int getBrightness() { return brightness; }
    public void setBrightness(int value) { brightness = value; }
    public int getContrast() { return contrast; }
    public void setContrast(int value) { contrast = value; }
    public int getGain() { return gain; }
    public void setGain(int value) { gain = value; }
    public boolean isLowlightComp() { return lowlightComp; }
    public void setLowlightComp(boolean value) { lowlightComp = value; }
    public int getBacklightComp() { return backlightComp; }
    public void setBacklightComp(int value) { backlightComp = value; }

    @Override
    public String toString() {
        return "CameraParams{brightness=" + brightness + ", contrast=" + contrast + ", gain=" + gain
                + ", lowlightComp=" + lowlightComp + ", backlightComp=" + backlightComp + "}";
    }
}
