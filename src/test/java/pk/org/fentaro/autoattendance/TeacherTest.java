/*
 * Checks the teacher side of the app. Registration enables its button only for a name that is not
 * blank, then saves the trimmed name and the teacher flag and moves on to TeacherMain. Each entry
 * on TeacherMain, by its image button or its card, starts its own screen.
 */
package pk.org.fentaro.autoattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pk.org.fentaro.autoattendance.Screens.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

    @Test
    public void registeringAsATeacherSavesTheTrimmedNameAndOpensTeacherMain() {
        ProfileTypeSelection profiles = open(ProfileTypeSelection.class);
        click(profiles, R.id.btn_teacher_profile);
        TeacherRegistration registration = follow(profiles, TeacherRegistration.class);
        // The name field starts out empty, so the button begins disabled.
        assertFalse(registration.findViewById(R.id.teacher_registration_register_button).isEnabled());
        type(registration, R.id.teacher_registration_teacher_name_edit_text, "   ");
        assertFalse(registration.findViewById(R.id.teacher_registration_register_button).isEnabled());
        type(registration, R.id.teacher_registration_teacher_name_edit_text, "  Teacher A ");
        assertTrue(registration.findViewById(R.id.teacher_registration_register_button).isEnabled());

        click(registration, R.id.teacher_registration_register_button);
        follow(registration, TeacherMain.class);
        assertTrue(registration.isFinishing());
        // The typed "  Teacher A " is stored trimmed, as "Teacher A".
        assertEquals("Teacher A", prefs().getString(SharedPreferenceKeys.TEACHER_NAME_KEY, null));
        assertTrue(prefs().getBoolean(SharedPreferenceKeys.TEACHER_REGISTRATION_KEY, false));
    }

    @Test
    public void eachTeacherMainEntryOpensItsScreenFromButtonAndCard() {
        TeacherMain main = open(TeacherMain.class);
        // Row i holds the button and the card of one entry, and both must start screens[i].
        int[][] entries = {
                {R.id.teacher_main_courses_image_button, R.id.teacher_main_courses_card_view},
                {R.id.teacher_main_auto_attendance_image_button, R.id.teacher_main_auto_attendance_card_view},
                {R.id.teacher_main_manual_attendance_image_button, R.id.teacher_main_manual_attendance_card_view},
                {R.id.teacher_main_chat_image_button, R.id.teacher_main_chat_card_view}};
        Class<?>[] screens = {CurrentEnrollments.class, AutoAttendanceClassSelection.class,
                ManualAttendanceClassSelection.class, ChatGroupSelection.class};
        for (int i = 0; i < entries.length; i++) {
            for (int id : entries[i]) {
                click(main, id);
                // The cast is needed because the array holds Class<?>, while follow needs an
                // Activity class.
                @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) screens[i];
                // Robolectric takes each started intent off the queue as it is read, so every
                // click is checked against its own started screen.
                follow(main, screen);
            }
        }
    }
}
