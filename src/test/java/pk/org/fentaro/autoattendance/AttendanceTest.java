/*
 * Robolectric tests of attendance. They cover manual marking from the teacher's class list, and
 * automatic marking, where student screens discover the teacher and ask to be counted. Each test
 * starts from an empty database, builds courses with the Screens helpers and drives the screens by
 * clicks. It then checks both the screens and the stored data: history strings per student,
 * student counters, course counters, and the last-attendance date kept in preferences under the
 * course's table name. Teacher and student screens run in one application here, so they share one
 * preferences file, and the student id is written there before each request.
 */
package pk.org.fentaro.autoattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.org.fentaro.autoattendance.Screens.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Today's date in the dd-MM-yyyy form that the history rows and the per-course preference
     * value are compared against.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

    @Before
    public void freshDatabase() {
        Screens.freshDatabase();
    }

    /**
     * Turns a student's stored history in the given course table into strings such as "Present "
     * followed by the date, in the order getAllStudentDetail returns them.
     */
    private static List<String> history(String table, String studentId) {
        List<String> rows = new ArrayList<>();
        for (StudentDetailModel detail : CentralDatabase.getInstance(app()).getAllStudentDetail(studentId, table)) {
            rows.add(detail.getAttendanceState() + " " + detail.getDate());
        }
        return rows;
    }

    /**
     * Counter of the student at that index of the course table's student list, in fetchStudent
     * order.
     */
    private static int studentCounter(String table, int index) {
        return CentralDatabase.getInstance(app()).fetchStudent(table).get(index).getStudentAttendanceCounter();
    }

    /**
     * Counter of the course at that index in fetchCourse order. The tests rely on that order
     * matching the order the courses were created.
     */
    private static int courseCounter(int index) {
        return CentralDatabase.getInstance(app()).fetchCourse().get(index).getCourseAttendanceCounter();
    }

    /**
     * performClick toggles the box as a user tap would, so whatever listener the row has updates
     * the counter and the submit button.
     */
    private static void tick(Activity screen, int listId, int position, int checkBoxId) {
        ((CheckBox) row(screen, listId, position).findViewById(checkBoxId)).performClick();
    }

    /**
     * Opens TeacherMain, follows the chosen entry to its class-selection screen and taps the given
     * button in the row at position. The selection screen is returned so the caller can follow it
     * to the screen that the tap started.
     */
    private static <T extends Activity> T fromTeacherMain(int entryId, Class<T> selection, int listId, int position, int buttonId, Class<? extends Activity> screen) {
        TeacherMain main = open(TeacherMain.class);
        click(main, entryId);
        T classes = follow(main, selection);
        tap(classes, row(classes, listId, position).findViewById(buttonId));
        return classes;
    }

    /**
     * Reopens manual attendance for the class at position through the same path a user takes.
     */
    private static ManualAttendance manualAttendance(int position) {
        ManualAttendanceClassSelection classes = fromTeacherMain(R.id.teacher_main_manual_attendance_image_button, ManualAttendanceClassSelection.class,
                R.id.manual_attendance_class_selection_recycler_view, position, R.id.row_view_auto_attendance_class_selection_button, ManualAttendance.class);
        return follow(classes, ManualAttendance.class);
    }

    @Test
    public void manualAttendanceRecordsEveryStudentAndCountsTheCourseOncePerDay() {
        course("Algorithms", 0);
        // Algorithms is created first, so Advanced Data Structures is index 1 in fetchCourse. The
        // search for "data" below leaves it as the only row on screen, at row 0.
        course("Advanced Data Structures", 3, student("A1", "Ann", 2), student("B2", "Bob", 0));
        TeacherMain main = open(TeacherMain.class);
        click(main, R.id.teacher_main_manual_attendance_card_view);
        ManualAttendanceClassSelection classes = follow(main, ManualAttendanceClassSelection.class);
        search(classes, R.id.menu_auto_attendance_class_selection_search_view, "data");
        assertEquals(1, list(classes, R.id.manual_attendance_class_selection_recycler_view).getAdapter().getItemCount());
        tap(classes, row(classes, R.id.manual_attendance_class_selection_recycler_view, 0).findViewById(R.id.row_view_auto_attendance_class_selection_button));
        ManualAttendance attendance = follow(classes, ManualAttendance.class);

        // The title is cut to 17 characters plus "...": "Advanced Data Structures" becomes
        // "Advanced Data Str...".
        assertEquals("Advanced Data Str...", text(attendance, R.id.manual_attendance_text_view_title));
        int rows = R.id.manual_attendance_recycler_view, box = R.id.manual_attendance_check_box;
        assertFalse(((CheckBox) row(attendance, rows, 0).findViewById(box)).isChecked());
        View submit = attendance.findViewById(R.id.submit_button_manual_attendance);
        // Submit starts disabled. The ticks trace the counter: ticking rows 0 and 1 gives 2,
        // unticking row 1 gives 1 with submit on, unticking row 0 gives 0 with submit off, and
        // ticking row 0 again leaves one present.
        assertFalse(submit.isEnabled());
        tick(attendance, rows, 0, box);
        tick(attendance, rows, 1, box);
        assertEquals("2", text(attendance, R.id.manual_attendance_counter_text_view));
        tick(attendance, rows, 1, box);
        assertEquals("1", text(attendance, R.id.manual_attendance_counter_text_view));
        assertTrue(submit.isEnabled());
        tick(attendance, rows, 0, box);
        assertFalse(submit.isEnabled());
        tick(attendance, rows, 0, box);

        click(attendance, R.id.submit_button_manual_attendance);
        assertTrue(ShadowToast.showedToast("1 are present"));
        started(attendance, TeacherMain.class);
        // A1 was ticked and B2 was not. Each enrolled student gets exactly one row for today,
        // Present or Absent. Only A1's counter moves, from 2 to 3, and the course counter goes
        // from 3 to 4.
        assertEquals(List.of("Present " + TODAY), history("advanceddatastructures", "A1"));
        assertEquals(List.of("Absent " + TODAY), history("advanceddatastructures", "B2"));
        assertEquals(3, studentCounter("advanceddatastructures", 0));
        assertEquals(0, studentCounter("advanceddatastructures", 1));
        assertEquals(4, courseCounter(1));
        // The course's table name, which is the title lowercased with spaces removed, is the
        // preference key that holds the date of its last attendance.
        assertEquals(TODAY, prefs().getString("advanceddatastructures", null));

        // A second attendance on the same day only turns Absent into Present, and counts no one twice.
        attendance = manualAttendance(1);
        tick(attendance, rows, 0, box);
        tick(attendance, rows, 1, box);
        click(attendance, R.id.submit_button_manual_attendance);
        assertEquals(List.of("Present " + TODAY), history("advanceddatastructures", "A1"));
        assertEquals(List.of("Present " + TODAY), history("advanceddatastructures", "B2"));
        // A1 stays at 3 and the course stays at 4 because today was already counted. B2's row
        // turns Present and B2's counter goes from 0 to 1, still with a single history row each.
        assertEquals(3, studentCounter("advanceddatastructures", 0));
        assertEquals(1, studentCounter("advanceddatastructures", 1));
        assertEquals(4, courseCounter(1));
    }

    /** A student's phone: registered under the id, with location on and permissions granted. */
    private static StudentSideDiscovery discover(String studentId) {
        // Every screen in the test shares this preference file, so this also replaces the id of
        // any student screen opened earlier.
        prefs().edit().putString(SharedPreferenceKeys.STUDENT_ID_KEY, studentId).commit();
        // With the permissions granted and location turned on, pressing the discovery button
        // starts discovery with no prompt in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        StudentMain main = open(StudentMain.class);
        click(main, R.id.student_main_auto_attendance_image_button);
        StudentSideDiscovery discovery = follow(main, StudentSideDiscovery.class);
        assertEquals("DISCOVER", text(discovery, R.id.button_student_side_discovery));
        click(discovery, R.id.button_student_side_discovery);
        return discovery;
    }

    /**
     * Asks the first teacher found for attendance after checking the advertised name, which is the
     * TEACHER_NAME_KEY value written by teacherTakesAttendance.
     */
    private static void request(StudentSideDiscovery discovery, String teacherName) {
        View teacher = row(discovery, R.id.student_side_discovery_recycler_view, 0);
        assertEquals(teacherName, rowText(teacher, R.id.student_side_discovery_discovered_teacher_name_text_view));
        tap(discovery, teacher.findViewById(R.id.row_view_student_side_discovery_request_button));
    }

    /**
     * Stores the name the teacher screen advertises, then opens automatic attendance for the first
     * class in the list.
     */
    private static Attendance teacherTakesAttendance() {
        prefs().edit().putString(SharedPreferenceKeys.TEACHER_NAME_KEY, "Teacher A").commit();
        AutoAttendanceClassSelection classes = fromTeacherMain(R.id.teacher_main_auto_attendance_card_view, AutoAttendanceClassSelection.class,
                R.id.auto_attendance_class_selection_recycler_view, 0, R.id.row_view_auto_attendance_class_selection_button, Attendance.class);
        return follow(classes, Attendance.class);
    }

    /**
     * The card colour the student screen shows as the result.
     */
    private static int cardColour(Activity activity, int id) {
        return ((CardView) activity.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Resource id the result image was created from, so the icon can be compared with a drawable
     * id.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void automaticAttendanceAcceptsEnrolledStudentsMarksThemAndRejectsOthers() {
        // A1 starts at 1 and the course at 2. After one accepted request and a submit these become
        // 2 and 3.
        course("Data Structures", 2, student("A1", "Ann", 1), student("B2", "Bob", 0));
        Attendance attendance = teacherTakesAttendance();
        // Before any student connects, the placeholder text shows and submit is off.
        assertTrue(shown(attendance, R.id.attendance_text_view));
        assertFalse(attendance.findViewById(R.id.submit_button_attendance).isEnabled());

        StudentSideDiscovery enrolled = discover("A1");
        request(enrolled, "Teacher A");
        assertEquals(app().getString(R.string.attendance_request_submitted_successfully), text(enrolled, R.id.text_view_student_side_discovery));
        assertTrue(shown(enrolled, R.id.text_view_student_side_discovery_wait));
        View accepted = row(attendance, R.id.attendance_recycler_view, 0);
        assertEquals("ID: A1", rowText(accepted, R.id.row_view_auto_attendance_student_id_text_view));
        // An accepted student arrives already ticked and counted, which enables submit.
        assertTrue(((CheckBox) accepted.findViewById(R.id.check_box)).isChecked());
        assertEquals("1", text(attendance, R.id.attendance_counter_text_view));
        assertTrue(attendance.findViewById(R.id.submit_button_attendance).isEnabled());

        // "A" is a prefix of the enrolled "A1" but is not itself enrolled. The teacher refuses it
        // with a dialog whose OK returns that phone to StudentMain, and the teacher's list keeps
        // its one row.
        StudentSideDiscovery stranger = discover("A");
        request(stranger, "Teacher A");
        assertEquals("Connection Request Rejected!", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        started(stranger, StudentMain.class);
        assertEquals(1, list(attendance, R.id.attendance_recycler_view).getAdapter().getItemCount());

        click(attendance, R.id.submit_button_attendance);
        assertTrue(ShadowToast.showedToast("1 are present"));
        started(attendance, TeacherMain.class);
        assertEquals(List.of("Present " + TODAY), history("datastructures", "A1"));
        assertEquals(2, studentCounter("datastructures", 0));
        assertEquals(3, courseCounter(0));
        // A1's phone, still on its discovery screen, learns the outcome after submit: a green
        // card, the marked text and the marked icon.
        assertTrue(shown(enrolled, R.id.student_side_attendance_confirmation_card_view));
        assertEquals(app().getString(R.string.attendance_marked), text(enrolled, R.id.text_view_student_side_discovery_confirmed));
        assertEquals(app().getColor(R.color.light_green), cardColour(enrolled, R.id.student_side_attendance_confirmation_card_view));
        assertEquals(R.drawable.ic_attendance_marked, imageOf(enrolled, R.id.student_side_attendance_confirmation_image_view));
    }

    @Test
    public void aStudentTheTeacherUnticksIsToldAttendanceIsNotMarked() {
        // Both counters start at 0, so an untick shows as the counter falling back to 0.
        course("Data Structures", 0, student("A1", "Ann", 0), student("B2", "Bob", 0));
        Attendance attendance = teacherTakesAttendance();
        StudentSideDiscovery student = discover("A1");
        request(student, "Teacher A");
        // Unticking the accepted student drops the counter from 1 to 0.
        tick(attendance, R.id.attendance_recycler_view, 0, R.id.check_box);
        assertEquals("0", text(attendance, R.id.attendance_counter_text_view));
        // Another student connects: the unticked one stays unticked and uncounted.
        request(discover("B2"), "Teacher A");
        assertFalse(((CheckBox) row(attendance, R.id.attendance_recycler_view, 0).findViewById(R.id.check_box)).isChecked());
        assertEquals("1", text(attendance, R.id.attendance_counter_text_view));

        // Submit records the unticked student as Absent with the counter left at 0. That phone
        // shows the red not-marked card with the proxy icon.
        click(attendance, R.id.submit_button_attendance);
        assertEquals(List.of("Absent " + TODAY), history("datastructures", "A1"));
        assertEquals(0, studentCounter("datastructures", 0));
        assertEquals(app().getString(R.string.attendance_not_marked), text(student, R.id.text_view_student_side_discovery_confirmed));
        assertEquals(app().getColor(R.color.red), cardColour(student, R.id.student_side_attendance_confirmation_card_view));
        assertEquals(R.drawable.ic_proxy_attendance, imageOf(student, R.id.student_side_attendance_confirmation_image_view));
    }

    @Test
    public void studentsAskingAtOnceOrAgainAreEachListedOnce() {
        course("Data Structures", 0, student("A1", "Ann", 0), student("B2", "Bob", 0));
        Attendance attendance = teacherTakesAttendance();
        String[] ids = {"A1", "B2"};
        // Both phones are discovering before either asks, so each has the teacher in its list.
        StudentSideDiscovery[] phones = {discover("A1"), discover("B2")};
        // Each phone asks under its own id, both before the teacher hears the result of either.
        for (int i = 0; i < phones.length; i++) {
            prefs().edit().putString(SharedPreferenceKeys.STUDENT_ID_KEY, ids[i]).commit();
            // Clicked directly rather than through tap, so neither request's result is processed
            // before idle() below.
            row(phones[i], R.id.student_side_discovery_recycler_view, 0).findViewById(R.id.row_view_student_side_discovery_request_button).performClick();
        }
        idle();
        int rows = R.id.attendance_recycler_view, id = R.id.row_view_auto_attendance_student_id_text_view;
        // The rows follow the order of the requests, A1 then B2, and neither is doubled.
        assertEquals("ID: A1", rowText(row(attendance, rows, 0), id));
        assertEquals("ID: B2", rowText(row(attendance, rows, 1), id));

        // Ann leaves the screen, so she is disconnected, and then asks again.
        leave(phones[0]);
        request(discover("A1"), "Teacher A");
        // The repeat request from A1 adds no third row and does not raise the counter above 2.
        assertEquals(2, list(attendance, rows).getAdapter().getItemCount());
        assertEquals("2", text(attendance, R.id.attendance_counter_text_view));
    }

    @Test
    public void cancellingStopsTheDiscovery() {
        course("Data Structures", 0, student("A1", "Ann", 0));
        StudentSideDiscovery student = discover("A1");
        // While discovering, the button reads CANCEL; pressing it stops discovery and turns the
        // label back to DISCOVER.
        assertEquals("CANCEL", text(student, R.id.button_student_side_discovery));
        click(student, R.id.button_student_side_discovery);
        assertEquals("DISCOVER", text(student, R.id.button_student_side_discovery));
        // The teacher starts advertising only after the cancel, so the stopped discovery finds
        // nothing and its result list stays hidden.
        teacherTakesAttendance();
        assertFalse(shown(student, R.id.student_side_discovery_recycler_view));
    }
}
