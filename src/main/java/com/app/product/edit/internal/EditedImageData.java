/*
 * Parcelable bundle of an edit's image paths plus the chosen filter ID and its strength, which
 * Stage.build copies into its own StageData. writeToParcel and the private Parcel constructor must
 * handle the five fields in the same order, three strings then two ints, or values land in the
 * wrong fields.
 */
package com.app.product.edit.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class EditedImageData implements Parcelable {
    public String imagePathEdited = "";
    public String imagePathUpload = "";
    public String imagePathOriginal = "";
    /**
     * -1 is the no-filter value: Stage.buildFilter builds no filter for it.
     */
    public int filterID = -1;
    public int adjust = Stage.FILTER_ADJUST_INITIAL_VALUE;

    public EditedImageData() {

    }

    private EditedImageData(Parcel parcel) {
        this.imagePathEdited = parcel.readString();
        this.imagePathUpload = parcel.readString();
        this.imagePathOriginal = parcel.readString();
        this.filterID = parcel.readInt();
        this.adjust = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imagePathEdited);
        dest.writeString(this.imagePathUpload);
        dest.writeString(this.imagePathOriginal);
        dest.writeInt(this.filterID);
        dest.writeInt(this.adjust);
    }

    public static final Parcelable.Creator<EditedImageData> CREATOR = new Parcelable.Creator<EditedImageData>() {
        @Override
        public EditedImageData createFromParcel(Parcel source) {
            return new EditedImageData(source);
        }

        @Override
        public EditedImageData[] newArray(int size) {
            return new EditedImageData[size];
        }
    };
}
