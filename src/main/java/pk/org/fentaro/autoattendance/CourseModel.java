/*
 * Holds one course: its display title, the name of its own student table and its attendance count,
 * with plain getters and setters and no checks.
 */
package pk.org.fentaro.autoattendance;

public class CourseModel {

    /**
     * CourseEnrollment derives dynamicStudentTableTitle from the title, lowercased with spaces
     * removed.
     */
    private String courseTitle, dynamicStudentTableTitle;
    private int courseAttendanceCounter;

    public CourseModel() {}

    /**
     * Leaves the table title null and the attendance count 0.
     */
    public CourseModel(String courseTitle) {this.courseTitle = courseTitle;}

    public CourseModel(String courseTitle, String dynamicStudentTableTitle, int courseAttendanceCounter) {
        this.courseTitle = courseTitle;
        this.dynamicStudentTableTitle = dynamicStudentTableTitle;
        this.courseAttendanceCounter = courseAttendanceCounter;
    }

    public void setCourseAttendanceCounter(int courseAttendanceCounter) {this.courseAttendanceCounter = courseAttendanceCounter;}

    public int getCourseAttendanceCounter() {return courseAttendanceCounter;}

    public void setCourseTitle(String courseTitle) {this.courseTitle = courseTitle;}

    public String getCourseTitle() { return courseTitle; }

    public void setDynamicStudentTableTitle(String dynamicStudentTableTitle) { this.dynamicStudentTableTitle = dynamicStudentTableTitle; }

    public String getDynamicStudentTableTitle() { return dynamicStudentTableTitle; }
}
