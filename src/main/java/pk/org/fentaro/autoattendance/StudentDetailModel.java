/*
 * Holds one attendance entry for a student: its state, date and running index, all stored as
 * strings. StudentDetailAdapter compares the state to "Absent" and shows the index text as it is.
 */
package pk.org.fentaro.autoattendance;

public class StudentDetailModel {

    private String attendanceState;
    private String date;
    private String autoIncrementIndex;

    public String getAttendanceState() {
        return attendanceState;
    }

    public void setAttendanceState(String attendanceState) {
        this.attendanceState = attendanceState;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAutoIncrementIndex() {
        return autoIncrementIndex;
    }

    public void setAutoIncrementIndex(String autoIncrementIndex) {
        this.autoIncrementIndex = autoIncrementIndex;
    }
}
