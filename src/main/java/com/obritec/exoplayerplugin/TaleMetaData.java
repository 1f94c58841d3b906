/*
 * Holds the data for one tale: ids, display names, a preview bitmap and two audio resource ids,
 * all in public mutable fields.
 */
package com.obritec.exoplayerplugin;

import android.graphics.Bitmap;

public class TaleMetaData {
    public int Identifier;
    public int CompositionType;
    public String NameInActivity;
    public String Name;
    public Bitmap Preview;
    /**
     * The constructor never sets this, so it stays 0 until assigned.
     */
    public int IndexInActivity;

    /**
     * Filled from the taleVO and additionalAudio constructor arguments, in that order.
     */
    public int taleVOResource;
    public int taleAdditionalAudioResource;

    public TaleMetaData(int identifier, int compositionType, int taleVO, int additionalAudio, String nameInActivity, String name, Bitmap preview) {
        this.Identifier = identifier;
        this.CompositionType = compositionType;
        this.taleVOResource = taleVO;
        this.taleAdditionalAudioResource = additionalAudio;
        this.NameInActivity = nameInActivity;
        this.Name = name;
        this.Preview = preview;
    }
}
