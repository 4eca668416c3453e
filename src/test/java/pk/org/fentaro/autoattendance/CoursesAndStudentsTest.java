/*
 * Robolectric tests of course and student management. They cover listing, searching, adding,
 * editing and deleting courses, the same for the students of a course, and each student's
 * attendance share and history. Each test starts from an empty database; courses are built with
 * the Screens helpers or through the screens, and results are checked both on screen and in
 * CentralDatabase. Each course has a student table named after its title, and each enrolled
 * student has a history table named by appending the student id to that name. The tests check that
 * these tables appear and disappear along with their rows.
 */
package pk.org.fentaro.autoattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pk.org.fentaro.autoattendance.Screens.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoursesAndStudentsTest {

    /**
     * Recycler ids of the course list and of a course's student list.
     */
    private static final int COURSES = R.id.current_enrollments_recycler_view, STUDENTS = R.id.student_enrollments_recycler_view;

    @Before
    public void freshDatabase() {
        Screens.freshDatabase();
    }

    /**
     * Course at that index in fetchCourse order, which the tests expect to match creation order.
     */
    private static CourseModel storedCourse(int index) {
        return CentralDatabase.getInstance(app()).fetchCourse().get(index);
    }

    /**
     * Taps the row layout at position to open that course's student list.
     */
    private static StudentEnrollment studentsOf(CurrentEnrollments courses, int position) {
        tap(courses, row(courses, COURSES, position).findViewById(R.id.my_linear_layout));
        return follow(courses, StudentEnrollment.class);
    }

    @Test
    public void courseListShowsEachCourseAndSearchesByTitle() {
        // With no courses, the placeholder text shows in place of the list.
        CurrentEnrollments empty = open(CurrentEnrollments.class);
        assertTrue(shown(empty, R.id.current_enrollment_text_view));
        assertFalse(shown(empty, COURSES));

        course("Data Structures", 3, student("A1", "Ann", 2), student("B2", "Bob", 1));
        course("Algorithms", 0);
        CurrentEnrollments courses = open(CurrentEnrollments.class);
        assertFalse(shown(courses, R.id.current_enrollment_text_view));
        View first = row(courses, COURSES, 0);
        assertEquals("Data Structures", rowText(first, R.id.row_view_course_enrollment_title_text_view));
        // The row shows the number of students and the course attendance counter: two students and
        // a counter of 3.
        assertEquals("2 students", rowText(first, R.id.row_current_enrollment_total_students));
        assertEquals("3 attendance", rowText(first, R.id.row_current_enrollment_total_attendance));
        assertEquals("0 students", rowText(row(courses, COURSES, 1), R.id.row_current_enrollment_total_students));

        SearchView search = (SearchView) menu(courses).findItem(R.id.menu_search_course).getActionView();
        // Expanding the search clears the title and hides the add item until the search collapses
        // again.
        search.setIconified(false);
        assertEquals("", courses.getSupportActionBar().getTitle().toString());
        assertFalse(menu(courses).findItem(R.id.menu_add_course).isVisible());
        // A leading space and upper case still match, so the query is trimmed and compared without
        // case: " ALGO" finds "Algorithms".
        search.setQuery(" ALGO", false);
        idle();
        assertEquals(1, list(courses, COURSES).getAdapter().getItemCount());
        assertEquals("Algorithms", rowText(row(courses, COURSES, 0), R.id.row_view_course_enrollment_title_text_view));
        // A query with no match hides the list and shows the no-item text naming the query.
        search.setQuery("zzz", false);
        assertTrue(shown(courses, R.id.current_enrollment_no_item_found_text_view));
        assertFalse(shown(courses, COURSES));
        assertEquals("No item found for 'zzz'", text(courses, R.id.current_enrollment_no_item_found_text_view));
        // Clearing and collapsing the search brings back the title, the add item and both rows.
        search.setQuery("", false);
        search.setIconified(true);
        assertEquals("Current Enrollments", courses.getSupportActionBar().getTitle().toString());
        assertTrue(menu(courses).findItem(R.id.menu_add_course).isVisible());
        assertFalse(shown(courses, R.id.current_enrollment_no_item_found_text_view));
        assertEquals(2, list(courses, COURSES).getAdapter().getItemCount());
    }

    @Test
    public void addingACourseStoresItsTableTitleAndRefusesRepeatsAndDigits() {
        CurrentEnrollments courses = open(CurrentEnrollments.class);
        menuAction(courses, R.id.menu_add_course);
        Intent add = started(courses, CourseEnrollment.class);
        CourseEnrollment enrollment = open(add);
        // Add stays disabled while the name is empty or only spaces.
        assertFalse(enrollment.findViewById(R.id.add_course_button).isEnabled());
        type(enrollment, R.id.course_name_edit_text, "   ");
        assertFalse(enrollment.findViewById(R.id.add_course_button).isEnabled());
        type(enrollment, R.id.course_name_edit_text, "Data Structures");
        click(enrollment, R.id.add_course_button);
        courses = follow(enrollment, CurrentEnrollments.class);
        // The table name is the title lowercased with spaces removed: "Data Structures" gives
        // "datastructures". The title itself is stored as typed.
        assertEquals("datastructures", storedCourse(0).getDynamicStudentTableTitle());
        assertEquals("Data Structures", storedCourse(0).getCourseTitle());
        assertTrue(tableExists("datastructures"));
        assertEquals("Data Structures", rowText(row(courses, COURSES, 0), R.id.row_view_course_enrollment_title_text_view));
        // A new course gets "00-00-0000" as its last-attendance value, stored under its table
        // name.
        assertEquals("00-00-0000", prefs().getString("datastructures", null));

        // Attendance was taken today; enrolling the course again keeps that.
        prefs().edit().putString("datastructures", "13-12-2026").commit();
        enrollment = open(add);
        type(enrollment, R.id.course_name_edit_text, "Data Structures");
        click(enrollment, R.id.add_course_button);
        // The repeat is refused with an error dialog, and the date stored just above is not reset
        // to "00-00-0000".
        assertEquals("Error!", dialogTitle());
        assertEquals("You may be trying to enroll the same course again.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("13-12-2026", prefs().getString("datastructures", null));

        enrollment = open(add);
        // A digit in the name is refused, so only the first course is stored.
        type(enrollment, R.id.course_name_edit_text, "2nd Year");
        click(enrollment, R.id.add_course_button);
        assertEquals("Incorrect course name!", dialogTitle());
        assertEquals(1, CentralDatabase.getInstance(app()).fetchCourse().size());
    }

    @Test
    public void swipingACourseRightEditsItsTitleOnly() {
        course("Algorithms", 0);
        course("Data Structures", 4);
        CurrentEnrollments courses = open(CurrentEnrollments.class);
        View row = row(courses, COURSES, 1);
        // A swipe of half the row width to the right reveals the edit button; to the left, as in
        // the delete tests, it reveals the delete button.
        swipe(courses, row, row.getWidth() / 2f);
        tap(courses, row.findViewById(R.id.image_button_edit));
        EditCourseDetail edit = follow(courses, EditCourseDetail.class);
        assertEquals("Data Structures", text(edit, R.id.new_course_name_edit_text));
        // Surrounding spaces are trimmed. The table name and the counter of 4 stay the same, so
        // only the shown title changes.
        type(edit, R.id.new_course_name_edit_text, " Data Structures II ");
        click(edit, R.id.edit_course_button);
        courses = follow(edit, CurrentEnrollments.class);
        assertEquals("Data Structures II", storedCourse(1).getCourseTitle());
        assertEquals("datastructures", storedCourse(1).getDynamicStudentTableTitle());
        assertEquals(4, storedCourse(1).getCourseAttendanceCounter());
        assertEquals("Data Structures II", rowText(row(courses, COURSES, 1), R.id.row_view_course_enrollment_title_text_view));
    }

    @Test
    public void swipingACourseLeftDeletesItWithItsStudentAndHistoryTables() {
        course("Data Structures", 1, student("A1", "Ann", 1));
        CurrentEnrollments courses = open(CurrentEnrollments.class);
        View row = row(courses, COURSES, 0);
        swipe(courses, row, -row.getWidth() / 2f);
        tap(courses, row.findViewById(R.id.image_button_delete));
        // The dialog quotes the course title.
        assertEquals("Delete this course \"Data Structures\" ?", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(CentralDatabase.getInstance(app()).fetchCourse().isEmpty());
        // Deleting drops the course row, its student table "datastructures" and its student's
        // history table "datastructuresA1", and the empty-list text returns.
        assertFalse(tableExists("datastructures"));
        assertFalse(tableExists("datastructuresA1"));
        assertTrue(shown(courses, R.id.current_enrollment_text_view));
    }

    @Test
    public void aCoursesStudentsShowTheirAttendanceShareAndSearchByName() {
        // Algorithms, with counter 2, is created first, so the opened course is at position 1. The
        // shares use that course's counter of 4: 3 of 4 is 75% and 1 of 4 is 25%.
        course("Algorithms", 2);
        course("Data Structures", 4, student("A1", "Ann", 3), student("B2", "Bob", 1));
        StudentEnrollment students = studentsOf(open(CurrentEnrollments.class), 1);
        assertEquals("Data Structures", students.getSupportActionBar().getTitle().toString());
        View first = row(students, STUDENTS, 0);
        assertEquals("ID: A1", rowText(first, R.id.row_view_student_enrollment_id_text_view));
        assertEquals("Ann", rowText(first, R.id.row_view_student_enrollment_name_text_view));
        assertEquals("3 attendance (75%)", rowText(first, R.id.row_view_student_enrollment_percentage_text_view));
        assertEquals("1 attendance (25%)", rowText(row(students, STUDENTS, 1), R.id.row_view_student_enrollment_percentage_text_view));

        // The student search matches names: "bo" finds only Bob.
        SearchView search = search(students, R.id.menu_search_course, "bo");
        assertEquals(1, list(students, STUDENTS).getAdapter().getItemCount());
        assertEquals("Bob", rowText(row(students, STUDENTS, 0), R.id.row_view_student_enrollment_name_text_view));
        search.setQuery("zzz", false);
        assertEquals("No item found for 'zzz'", text(students, R.id.student_enrollment_no_item_found_text_view));
    }

    @Test
    public void aCourseFoundBySearchShowsPercentagesOfItsOwnCounter() {
        // Algorithms (counter 10) is index 0 and Data Structures (counter 4) is index 1. After the
        // search, Data Structures is row 0, yet A1's 2 shows as 50% of 4 rather than 20% of 10.
        // The percentage therefore follows the tapped row's course, not its position in the full
        // list.
        course("Algorithms", 10);
        course("Data Structures", 4, student("A1", "Ann", 2));
        CurrentEnrollments courses = open(CurrentEnrollments.class);
        search(courses, R.id.menu_search_course, "data");
        StudentEnrollment students = studentsOf(courses, 0);
        assertEquals("2 attendance (50%)", rowText(row(students, STUDENTS, 0), R.id.row_view_student_enrollment_percentage_text_view));
    }

    @Test
    public void addingAStudentNormalisesTheIdCreatesItsHistoryAndRefusesADuplicate() {
        course("Data Structures", 0);
        StudentEnrollment students = studentsOf(open(CurrentEnrollments.class), 0);
        // A course without students shows the placeholder text.
        assertTrue(shown(students, R.id.student_enrollment_text_view));
        menuAction(students, R.id.menu_add_course);
        Intent add = started(students, AddStudent.class);
        AddStudent addStudent = open(add);
        type(addStudent, R.id.add_student_id_edit_text, " s 01 ");
        // Add needs both fields; with only the id filled in it stays disabled.
        assertFalse(addStudent.findViewById(R.id.add_student_button).isEnabled());
        type(addStudent, R.id.add_student_name_edit_text, " Ali ");
        assertTrue(addStudent.findViewById(R.id.add_student_button).isEnabled());
        click(addStudent, R.id.add_student_button);
        students = follow(addStudent, StudentEnrollment.class);
        List<StudentEnrollmentModel> stored = CentralDatabase.getInstance(app()).fetchStudent("datastructures");
        // " s 01 " is stored as "S01": every space is removed and letters are upper-cased, while
        // the name is only trimmed. The history table name appends this id to the course table
        // name.
        assertEquals("S01", stored.get(0).getStudentId());
        assertEquals("Ali", stored.get(0).getStudentName());
        assertTrue(tableExists("datastructuresS01"));
        assertEquals("ID: S01", rowText(row(students, STUDENTS, 0), R.id.row_view_student_enrollment_id_text_view));

        addStudent = open(add);
        type(addStudent, R.id.add_student_id_edit_text, "S01");
        type(addStudent, R.id.add_student_name_edit_text, "Sara");
        click(addStudent, R.id.add_student_button);
        // A second "S01" is refused. The negative button goes back to the course's student list,
        // which still has its title and its one row.
        assertEquals("You may be trying to enroll the same student ID again.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        students = follow(addStudent, StudentEnrollment.class);
        assertEquals("Data Structures", students.getSupportActionBar().getTitle().toString());
        assertEquals("ID: S01", rowText(row(students, STUDENTS, 0), R.id.row_view_student_enrollment_id_text_view));
        // Opened through the copy keys, deleting the student drops its history too.
        View row = row(students, STUDENTS, 0);
        swipe(students, row, -row.getWidth() / 2f);
        tap(students, row.findViewById(R.id.image_button_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(tableExists("datastructuresS01"));
    }

    @Test
    public void swipingAStudentRightRenamesIt() {
        course("Data Structures", 2, student("A1", "Ann", 1), student("B2", "Bob", 2));
        StudentEnrollment students = studentsOf(open(CurrentEnrollments.class), 0);
        View row = row(students, STUDENTS, 1);
        swipe(students, row, row.getWidth() / 2f);
        tap(students, row.findViewById(R.id.image_button_edit));
        EditStudentDetail edit = follow(students, EditStudentDetail.class);
        // On this screen the field new_student_id_edit_text holds the student's name, "Bob".
        assertEquals("Bob", text(edit, R.id.new_student_id_edit_text));
        type(edit, R.id.new_student_id_edit_text, "Bobby ");
        click(edit, R.id.edit_student_butt);
        students = follow(edit, StudentEnrollment.class);
        StudentEnrollmentModel renamed = CentralDatabase.getInstance(app()).fetchStudent("datastructures").get(1);
        // Renaming keeps the id B2 and the counter of 2, and the new name is trimmed.
        assertEquals("B2", renamed.getStudentId());
        assertEquals("Bobby", renamed.getStudentName());
        assertEquals(2, renamed.getStudentAttendanceCounter());
        assertEquals("Bobby", rowText(row(students, STUDENTS, 1), R.id.row_view_student_enrollment_name_text_view));
    }

    @Test
    public void swipingAStudentLeftDeletesItWithItsHistory() {
        course("Data Structures", 0, student("A1", "Ann", 0), student("B2", "Bob", 0));
        StudentEnrollment students = studentsOf(open(CurrentEnrollments.class), 0);
        View row = row(students, STUDENTS, 0);
        swipe(students, row, -row.getWidth() / 2f);
        tap(students, row.findViewById(R.id.image_button_delete));
        // The delete dialog quotes the student's id, not the name.
        assertEquals("Delete this student \"A1\" ?", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // Only A1's row and history table go; B2's stay, and the list shows one row.
        List<StudentEnrollmentModel> left = CentralDatabase.getInstance(app()).fetchStudent("datastructures");
        assertEquals(1, left.size());
        assertEquals("B2", left.get(0).getStudentId());
        assertFalse(tableExists("datastructuresA1"));
        assertTrue(tableExists("datastructuresB2"));
        assertEquals(1, list(students, STUDENTS).getAdapter().getItemCount());
    }

    @Test
    public void aStudentsHistoryShowsPresentInGreenAndAbsentInRedAlsoAfterAddingAStudent() {
        course("Data Structures", 2, student("A1", "Ann", 1));
        // insertDetailTable adds a history row for the given date, student and course table: true
        // is recorded as Present and false as Absent.
        CentralDatabase.getInstance(app()).insertDetailTable(true, "01-02-2026", "A1", "datastructures");
        CentralDatabase.getInstance(app()).insertDetailTable(false, "02-02-2026", "A1", "datastructures");
        StudentEnrollment students = studentsOf(open(CurrentEnrollments.class), 0);
        tap(students, row(students, STUDENTS, 0).findViewById(R.id.row_view_student_enrollment_linear_layout));
        StudentDetailActivity history = follow(students, StudentDetailActivity.class);
        assertEquals("Ann", text(history, R.id.student_detail_text_view_title));
        TextView present = row(history, R.id.student_detail_recycler_view, 0).findViewById(R.id.row_view_student_detail_tv_attendance_state);
        TextView absent = row(history, R.id.student_detail_recycler_view, 1).findViewById(R.id.row_view_student_detail_tv_attendance_state);
        assertEquals("Present", present.getText().toString());
        // Present is drawn in rgb(74, 140, 0) and Absent in pure red, and the rows keep their
        // insertion order.
        assertEquals(Color.rgb(74, 140, 0), present.getCurrentTextColor());
        assertEquals("Absent", absent.getText().toString());
        assertEquals(Color.rgb(255, 0, 0), absent.getCurrentTextColor());
        assertEquals("02-02-2026", rowText(row(history, R.id.student_detail_recycler_view, 1), R.id.row_view_student_detail_tv_date));

        // Back from AddStudent the screen has only the copy extras; the history is still found.
        menuAction(students, R.id.menu_add_course);
        AddStudent addStudent = follow(students, AddStudent.class);
        type(addStudent, R.id.add_student_id_edit_text, "B2");
        type(addStudent, R.id.add_student_name_edit_text, "Bob");
        // Adding B2 here only brings the screen back; the history checked next is still A1's at
        // row 0.
        click(addStudent, R.id.add_student_button);
        students = follow(addStudent, StudentEnrollment.class);
        assertNull(students.getIntent().getStringExtra(CurrentEnrollments.CURRENT_COURSE_TITLE_KEY));
        tap(students, row(students, STUDENTS, 0).findViewById(R.id.row_view_student_enrollment_linear_layout));
        history = follow(students, StudentDetailActivity.class);
        // Both of A1's history rows are still listed after the return from AddStudent.
        assertEquals(2, list(history, R.id.student_detail_recycler_view).getAdapter().getItemCount());
    }
}
