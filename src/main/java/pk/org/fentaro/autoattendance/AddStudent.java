/*
 * Collects a student ID and name, enrolls the student into the course table named by the incoming
 * intent, and returns to StudentEnrollment. Two text watchers keep the add button enabled only
 * while both fields hold non-blank text. The click handler inserts the student and, on success,
 * creates that student's detail table. It then passes the course title and table name back under
 * the copy keys. A failed insert or any exception instead shows a non-cancelable dialog whose
 * buttons either reset the form or go back.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class AddStudent extends AppCompatActivity {

    Button addStudentButton;
    EditText studentIdEditText, studentNameEditText;
    /**
     * Extra keys under which the course title and table name received from the caller are passed
     * back to StudentEnrollment.
     */
    public static final String STUDENT_ENROLLMENT_COURSE_TITLE_KEY_COPY = "StudentEnrollmentCourseTitleKeyCopy";
    public static final String STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY_COPY = "StudentEnrollmentDynamicTableTitleKeyCopy";
    /**
     * Status from insertStudent that marks a failed insert; any other value counts as success.
     */
    public static final int FAILED_ID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        studentIdEditText = findViewById(R.id.add_student_id_edit_text);
        studentNameEditText = findViewById(R.id.add_student_name_edit_text);
        addStudentButton = findViewById(R.id.add_student_button);
        // Starts disabled because both fields are empty when the screen opens.
        addStudentButton.setEnabled(false);
        addStudentButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);
        studentIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers test both fields, since typing in either one can complete or empty
                // the form; text made only of whitespace counts as empty.
                if (studentIdEditText.getText().toString().trim().length() != 0 && studentNameEditText.getText().toString().trim().length() != 0) {
                    addStudentButton.setEnabled(true);
                    addStudentButton.setBackgroundResource(R.drawable.initiate_registration_button_shape);
                } else {
                    addStudentButton.setEnabled(false);
                    addStudentButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        studentNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same check as the ID watcher, so the button state does not depend on which field
                // was edited last.
                if (studentIdEditText.getText().toString().trim().length() != 0 && studentNameEditText.getText().toString().trim().length() != 0) {
                    addStudentButton.setEnabled(true);
                    addStudentButton.setBackgroundResource(R.drawable.initiate_registration_button_shape);
                } else {
                    addStudentButton.setEnabled(false);
                    addStudentButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addStudentButton.setOnClickListener(e->{
            // The ID is normalised so case and spaces do not produce different IDs, e.g. " ab 12 "
            // becomes "AB12".
            final String studentId = studentIdEditText.getText().toString().trim().toUpperCase().replaceAll(" ", "");
            final String studentName = studentNameEditText.getText().toString().trim();
            // New students start with an attendance count of 0.
            final StudentEnrollmentModel studentEnrollmentModel = new StudentEnrollmentModel(studentId, studentName, 0);
            try {
                final long status = CentralDatabase.getInstance(this).insertStudent(studentEnrollmentModel, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));
                if (status != FAILED_ID) {
                    // The detail table is created only after the insert succeeded, and it is keyed
                    // by the normalised ID.
                    CentralDatabase.getInstance(this).createDetailTable(studentId, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));
                    final Intent intent = new Intent(AddStudent.this, StudentEnrollment.class);
                    // If StudentEnrollment is already in the task, CLEAR_TOP clears the screens
                    // above it, this one included, rather than stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentCourseTitleKey"));
                    intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle("Error!")
                            .setMessage("You may be trying to enroll the same student ID again.")
                            .setPositiveButton("Try Again", (dialog, which) -> {
                                // Clearing both fields fires the watchers, which disable the add
                                // button again.
                                studentIdEditText.setText("");
                                studentNameEditText.setText("");
                                dialog.dismiss();
                            })
                            .setNegativeButton("Cancel", ((dialog, which) -> {
                                final Intent intent = new Intent(AddStudent.this, StudentEnrollment.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentCourseTitleKey"));
                                intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));
                                startActivity(intent);
                                dialog.dismiss();
                            }))
                            .create()
                            .show();
                }
            } catch (Exception ex) {
                // Any exception from the database calls ends here, and the only way out is OK,
                // which returns to StudentEnrollment with the same extras.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Error!")
                        .setMessage("Something went wrong.")
                        .setPositiveButton("OK", (dialog1, which1) -> {
                            final Intent intent = new Intent(AddStudent.this, StudentEnrollment.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentCourseTitleKey"));
                            intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));
                            startActivity(intent);
                            dialog1.dismiss();
                        })
                        .create()
                        .show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
