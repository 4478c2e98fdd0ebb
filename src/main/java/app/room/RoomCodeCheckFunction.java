/*
 * Kotlin predicate that is true when the first element of the given int array is 710 or 711.
 */
package app.room;

public final class RoomCodeCheckFunction implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object t) {
        int roomAvailabilityCode = ((int[]) t)[0];
        return roomAvailabilityCode == 710 ||
                roomAvailabilityCode == 711;
    }
}
