// Stand-in for MaterialDayPicker (ca.antonious:materialdaypicker is not served): a plain stand-in
// with only its Weekday enum, the one part the project uses (settings keep one flag per weekday).
package ca.antonious.materialdaypicker;

public final class MaterialDayPicker {

    private MaterialDayPicker() {
    }

    public enum Weekday {
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
        SUNDAY
    }
}
