/*
 * Rebuilds an ApiFeatureRequest from a Parcel: readHeader gives the end position, each field is
 * read by its id until that point, and checkHeaderEnd confirms the read stopped exactly there.
 */
package app.moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

public final class ApiFeatureRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        ArrayList list = null;
        String firstString = null;
        String secondString = null;
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id, while the reader
            // calls still receive the full header.
            switch ((char) header) {
                case 1:
                    list = ParcelReader.readTypedList(parcel, header, Feature.CREATOR);
                    break;
                case 2:
                    flag = ParcelReader.readBoolean(header, parcel);
                    break;
                case 3:
                    firstString = ParcelReader.readString(header, parcel);
                    break;
                case 4:
                    secondString = ParcelReader.readString(header, parcel);
                    break;
                // Unknown ids are skipped, so parcels with extra fields still read, and any field
                // never seen keeps null or false.
                default:
                    ParcelReader.skipUnknownField(header, parcel);
                    break;
            }
        }
        ParcelReader.checkHeaderEnd(end, parcel);
        return new ApiFeatureRequest(list, flag, firstString, secondString);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ApiFeatureRequest[size];
    }
}
