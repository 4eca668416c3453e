/*
 * Screen for adding a course: the add button stays disabled until the field holds non-blank text.
 * A click inserts a course row, then creates that course's own student table, whose name is
 * derived from the typed title. If both succeed, a stored date is reset under the table name and
 * the course list is shown. Failures show non-cancelable dialogs; a failed table creation first
 * removes the course row it just inserted.
 */
package pk.org.fentaro.autoattendance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class CourseEnrollment extends AppCompatActivity {

    EditText courseNameEditText;
    Button addCourseButton;
    /**
     * Sentinel compared with insertCourse's return value to detect a rejected insert.
     */
    public static final int FAILED_ID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_enrollment);

        addCourseButton = findViewById(R.id.add_course_button);
        courseNameEditText = findViewById(R.id.course_name_edit_text);

        //Used to disable button and also make its color appropriate.
        addCourseButton.setEnabled(false);
        addCourseButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);

        //This below code is used to check that the editText shouldn't be empty
        courseNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //This removes leading and trailing whitespace.
                String trimmedEditText = s.toString().trim();
                // Whitespace-only input counts as empty, so "   " keeps the button disabled.
                if (trimmedEditText.isEmpty()) {
                    addCourseButton.setEnabled(false);
                    addCourseButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);
                } else {
                    addCourseButton.setEnabled(true);
                    addCourseButton.setBackgroundResource(R.drawable.initiate_registration_button_shape);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        addCourseButton.setOnClickListener(v -> {
            // The display title keeps inner spaces and case, e.g. "  Data Structures " becomes
            // "Data Structures".
            String editedCourseTitle = courseNameEditText.getText().toString().trim();
            // The table name is lowercased with every space removed, e.g. "Data Structures"
            // becomes "datastructures"; titles differing only by case or spaces give the same
            // table name.
            String editedCourseStudentTableTitle = courseNameEditText.getText().toString().toLowerCase().replaceAll(" ","");
            // A new course starts with an attendance count of 0.
            CourseModel courseModel = new CourseModel(editedCourseTitle, editedCourseStudentTableTitle, 0);
            // Any exception from the database calls below skips to the generic error dialog at the
            // end.
            try {
                //Saving course title and dynamic StudentTable title into database.
                if (CentralDatabase.getInstance(this).insertCourse(courseModel)!=FAILED_ID) {
                    // The table is created only after the course row is inserted, so on failure
                    // the row is deleted again below and no course is left without its table.
                    boolean successfullyStudentTableCreated = CentralDatabase.getInstance(this).createStudentTable(editedCourseStudentTableTitle);
                    //After creating custom table successfully start currentCourse screen.
                    if (successfullyStudentTableCreated) {
                        //Reset the stored date for this new course's student table.
                        SharedPreferences sharedPreferences = getSharedPreferences("SharedPreferencesFileNameKey", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                        // The key is the table name, the same key CurrentEnrollments removes when
                        // the course is deleted.
                        sharedPreferencesEditor.putString(editedCourseStudentTableTitle, "00-00-0000").apply();
                        Intent intent = new Intent(CourseEnrollment.this, CurrentEnrollments.class);
                        // With CLEAR_TOP, an existing CurrentEnrollments in the task is brought
                        // forward and the activities above it, including this one, are closed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        //Incorrect course name and showing dialog box for this.
                        try {
                            // Rolls back the course row inserted above; if that throws, only a
                            // toast appears and the dialog below is still shown.
                            CentralDatabase.getInstance(this).deleteCourse(courseModel);
                        } catch (Exception e) {
                            Toast.makeText(this, "Please Wait!", Toast.LENGTH_SHORT).show();
                        }

                        // setCancelable(false) forces a choice: retry stays on this screen, cancel
                        // returns to the course list.
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setTitle("Incorrect course name!")
                                .setMessage("Course name must start with an alphabet.")
                                .setPositiveButton("Try Again", (dialog, which) -> {
                                    // Clearing the field fires onTextChanged, which disables the
                                    // button again.
                                    courseNameEditText.setText("");
                                    dialog.dismiss();
                                }).setNegativeButton("Cancel", (dialog, which) -> {
                                    Intent intent = new Intent(CourseEnrollment.this, CurrentEnrollments.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }).create();
                        alertDialog.show();
                    }
                }
                else {
                    // Reached when insertCourse returned FAILED_ID; the message assumes the title
                    // already exists.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle("Error!")
                            .setMessage("You may be trying to enroll the same course again.")
                            .setPositiveButton("Try Again", (dialog, which) -> {
                                courseNameEditText.setText("");
                                dialog.dismiss();
                            }).setNegativeButton("Cancel", (dialog, which) -> {
                                Intent intent = new Intent(CourseEnrollment.this, CurrentEnrollments.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }).create();
                    alertDialog.show();
                }
            } catch (Exception e) {
                // Catches anything thrown by the insert, table creation or rollback; OK returns to
                // the course list.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Error!")
                        .setMessage("Something went wrong.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            Intent intent = new Intent(this, CurrentEnrollments.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            dialog.dismiss();
                        }).create();
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
