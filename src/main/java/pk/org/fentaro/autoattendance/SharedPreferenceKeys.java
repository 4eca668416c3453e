/*
 * Names the shared preferences file and the keys stored in it. Splash reads the two registration
 * booleans under these strings, so code that writes them must use the same constants.
 */
package pk.org.fentaro.autoattendance;

public class SharedPreferenceKeys {

    public static final String SHARED_PREFERENCES_FILE_NAME_KEY = "SharedPreferencesFileNameKey";
    public static final String STUDENT_REGISTRATION_KEY = "Student Registration Key";
    public static final String TEACHER_REGISTRATION_KEY = "Teacher Registration Key";
    public static final String STUDENT_NAME_KEY = "StudentNameKey";
    public static final String STUDENT_ID_KEY = "StudentIdKey";
    public static final String TEACHER_NAME_KEY = "TeacherNameKey";
}
