package pk.org.fentaro.autoattendance;

/**
 * A student row of a course's own student table: id, name and how many times the student was
 * marked present.
 */
public class StudentEnrollmentModel {

    private String studentId, studentName;
    /**
     * This is a running total. The students screen shows it against the course's counter, so 3 of
     * 4 reads "3 attendance (75%)".
     */
    private int studentAttendanceCounter;

    /**
     * The empty constructor leaves id and name null and the counter at 0 until the setters fill
     * them.
     */
    public StudentEnrollmentModel() {}

    public StudentEnrollmentModel(String studentId, String studentName, int studentAttendanceCounter) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentAttendanceCounter = studentAttendanceCounter;
    }

    public void setStudentId(String studentId) { this.studentId = studentId; }

    public String getStudentId() { return studentId; }

    public void setStudentName(String studentName) { this.studentName = studentName; }

    public String getStudentName() { return studentName; }

    public void setStudentAttendanceCounter(int studentAttendanceCounter) { this.studentAttendanceCounter = studentAttendanceCounter; }

    public int getStudentAttendanceCounter() { return studentAttendanceCounter; }
}
