package pk.org.fentaro.autoattendance;

/**
 * contract classes that keep user data organized about data value in database
 */

public class CentralDatabaseModel {
    // tables names
    public static final String COURSE_TABLE_NAME = "CourseEnrollmentTable";
    // course table columns
    public static final String COLUMN_DYNAMIC_STUDENT_TABLE_TITLE = "DynamicStudentTableTitle"; // PRIMARY KEY
    public static final String COLUMN_COURSE_TITLE = "CourseTitle";
    public static final String COLUMN_COURSE_ATTENDANCE_COUNTER = "CourseTotalAttendance";
    // create table query
    public static final String CREATE_COURSE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s ( %s TEXT PRIMARY KEY, %s TEXT, %s INTEGER)",
            COURSE_TABLE_NAME, COLUMN_DYNAMIC_STUDENT_TABLE_TITLE, COLUMN_COURSE_TITLE, COLUMN_COURSE_ATTENDANCE_COUNTER);
    // drop table query
    public static final String DROP_COURSE_TABLE = "DROP TABLE IF EXISTS " + COURSE_TABLE_NAME;
    // select table query
    public static final String SELECT_COURSE_TABLE = "SELECT * FROM " + COURSE_TABLE_NAME;
    // student table columns
    public static final String COLUMN_STUDENT_ID = "StudentID"; // PRIMARY KEY
    public static final String COLUMN_STUDENT_NAME = "StudentName";
    public static final String COLUMN_STUDENT_ATTENDANCE_COUNTER = "StudentAttendanceCounter";
    // drop table query prefix
    public static final String DROP_STUDENT_TABLE = "DROP TABLE IF EXISTS ";
    // select table query
    public static final String SELECT_STUDENT = "SELECT * FROM ";

    //Student Detail column name which link with Student Table
    public static final String COL_STUDENT_DETAIL_ATTENDANCE = "StudentDetailAttendance";
    /**
     * The INTEGER PRIMARY KEY AUTOINCREMENT column of each detail table.
     */
    public static final String COL_STUDENT_DETAIL_ID_AUTO_INCREMENT = "StudentDetailId";
    public static final String COL_STUDENT_DETAIL_DATE = "StudentDetailDate";

}
