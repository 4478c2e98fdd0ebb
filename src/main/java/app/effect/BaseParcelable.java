/*
 * Abstract base holding eleven fields that subclasses fill and serialize through its two protected
 * methods. readFromParcel and writeToParcel use one fixed field order, and each must mirror the
 * other for a round trip to restore the same values. The constructor sets the strings name, label,
 * note, imageUrl and tag to empty. It leaves flags, count and extra at Java's default of zero.
 */
package app.effect;

import android.os.Parcel;

public abstract class BaseParcelable
{
    private String name;
    protected long timestamp;
    private int extra;
    private int count;
    protected int level;
    protected String label;
    private int flags;
    protected String note;
    public long lastUpdate;
    private String tag;
    private String imageUrl;


    protected BaseParcelable()
    {
        name = "";
        label = "";
        note = "";
        imageUrl = "";
        timestamp = 0L;
        level = 0;
        lastUpdate = 0L;
        tag = "";
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding, removing or
     * reordering a field in one method without the other shifts every later value.
     */
    protected final void readFromParcel(Parcel parcel)
    {
        name = parcel.readString();
        label = parcel.readString();
        flags = parcel.readInt();
        note = parcel.readString();
        count = parcel.readInt();
        extra = parcel.readInt();
        timestamp = parcel.readLong();
        level = parcel.readInt();
        lastUpdate = parcel.readLong();
        tag = parcel.readString();
        imageUrl = parcel.readString();
    }

    /**
     * Any new field has to go at the same position here and in readFromParcel.
     */
    protected final void writeToParcel(Parcel parcel)
    {
        parcel.writeString(name);
        parcel.writeString(label);
        parcel.writeInt(flags);
        parcel.writeString(note);
        parcel.writeInt(count);
        parcel.writeInt(extra);
        parcel.writeLong(timestamp);
        parcel.writeInt(level);
        parcel.writeLong(lastUpdate);
        parcel.writeString(tag);
        parcel.writeString(imageUrl);
    }
}
