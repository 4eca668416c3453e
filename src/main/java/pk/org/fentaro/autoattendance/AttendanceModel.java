/*
 * Carries one student's attendance row: id, name, running attendance counter and a checkbox flag.
 * CentralDatabase.fetchAttendanceList fills these with the flag set true, and
 * fetchManualAttendanceList with it set false. updateAttendanceList writes id, name and counter
 * back to the student table, matching on the id; the flag itself is never stored.
 */
package pk.org.fentaro.autoattendance;

public class AttendanceModel {

    // data members
    private String studentId;
    private String studentName;
    /**
     * Saved as given by updateAttendanceList, so any increment has to be applied here first.
     */
    private int attendanceCounter;
    /**
     * Stays false when the three-argument constructor is used.
     */
    private boolean checkBoxState;


    // default constructor
    public AttendanceModel() {
    }

    // parameterize constructor
    public AttendanceModel(String studentId, String studentName, int attendanceCounter) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.attendanceCounter = attendanceCounter;
    }

    // parameterize constructor
    public AttendanceModel(String studentId, String studentName, boolean checkBoxState, int attendanceCounter) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.checkBoxState = checkBoxState;
        this.attendanceCounter = attendanceCounter;
    }

    // setter getter methods
    public boolean isCheckBoxState() {
        return checkBoxState;
    }

    public void setAttendanceCounter(int attendanceCounter) {
        this.attendanceCounter = attendanceCounter;
    }

    public int getAttendanceCounter() {
        return attendanceCounter;
    }

    public void setCheckBoxState(boolean checkBoxState) {
        this.checkBoxState = checkBoxState;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentName() {
        return studentName;
    }
}
