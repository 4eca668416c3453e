/*
 * Lets the user rename one student enrolled in a course. The current name comes in as an extra and
 * fills the box, and a TextWatcher enables the save button only while the trimmed text is
 * non-blank. A click reloads the students of the table named by
 * StudentEnrollmentDynamicTableTitleKey, keeps the id and attendance counter of the student at the
 * passed position, and saves a new StudentEnrollmentModel with the new name through updateStudent.
 * Every way back to StudentEnrollment forwards the table title and course title under the two COPY
 * keys.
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

import java.util.List;

public class EditStudentDetail extends AppCompatActivity
{
    EditText newStudentNameEditText;
    Button editStudentButton;
    /**
     * These are the extra keys under which the table title and course title are handed back to
     * StudentEnrollment on each return path.
     */
    public static final String DYNAMIC_STUDENT_TABLE_TITLE_EDIT_KEY_COPY = "DynamicStudentTableTitleEditKeyCopy";
    public static final String STUDENT_ENROLLMENT_COURSE_TITLE_EDIT_KEY_COPY = "StudentEnrollmentCourseTitleEditKeyCopy";

    /**
     * updateStudent returning this value is treated as failure; anything else is success.
     */
    public static final long FAILED_ROW_ID = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_student_detail);
        newStudentNameEditText = findViewById(R.id.new_student_id_edit_text);
        editStudentButton = findViewById(R.id.edit_student_butt);

        // The name is set before the watcher is attached, so the prefill leaves the button in its
        // layout state.
        newStudentNameEditText.setText(getIntent().getStringExtra("CurrentStudentNameKey"));
        newStudentNameEditText.setSelectAllOnFocus(true);

        newStudentNameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Trimming makes whitespace-only names count as empty, so the button is disabled
                // for them too.
                if(!s.toString().trim().isEmpty())
                {
                    editStudentButton.setEnabled(true);
                    editStudentButton.setBackgroundResource(R.drawable.initiate_registration_button_shape);
                }
                else
                {
                    editStudentButton.setEnabled(false);
                    editStudentButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editStudentButton.setOnClickListener(v -> {
            String newStudentName = newStudentNameEditText.getText().toString().trim();

            try
            {
                StudentEnrollmentModel studentEnrollmentModel;
                // The list is fetched again at click time, so the position extra indexes the
                // current rows of that table.
                List<StudentEnrollmentModel> tempList = CentralDatabase.getInstance(EditStudentDetail.this)
                        .fetchStudent(getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));

                // Both lookups use the same position. When the extra is absent, the default index
                // exceeds any table of at most 999,999 rows, get throws, and the catch handles it.
                String studentId = tempList.get(getIntent().getIntExtra("CurrentStudentPositionKey", (1000*999)+999)).getStudentId();
                int studentAttendanceCounter = tempList.get(getIntent().getIntExtra("CurrentStudentPositionKey", (1000*999)+999)).getStudentAttendanceCounter();

                // Only the name is new; the id and counter are copied so those fields stay as
                // stored.
                studentEnrollmentModel = new StudentEnrollmentModel(studentId, newStudentName, studentAttendanceCounter);

                // updateStudent is given the same table title used for the fetch, so the write
                // goes to the list the student was read from.
                long rowID = CentralDatabase.getInstance(EditStudentDetail.this)
                        .updateStudent(studentEnrollmentModel, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));

                if(rowID != FAILED_ROW_ID)
                {
                    Intent intent = new Intent(EditStudentDetail.this, StudentEnrollment.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // StudentEnrollment is reached with CLEAR_TOP, so screens above it in the task
                    // are finished, and it gets back the table and course titles it needs.
                    intent.putExtra(DYNAMIC_STUDENT_TABLE_TITLE_EDIT_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));
                    intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_EDIT_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentCourseTitleKey"));
                    startActivity(intent);
                }
                else
                {
                    new AlertDialog.Builder(EditStudentDetail.this).setCancelable(false)
                            .setTitle("Error!").setMessage("Unable to update student details.")
                            .setPositiveButton("Try Again", (dialog, which) -> {
                                // Emptying the box runs the watcher, which disables the button
                                // until a new name is entered.
                                newStudentNameEditText.setText("");
                                dialog.dismiss();
                            })
                            .setNegativeButton("Cancel", (dialog, which) -> {
                                Intent intent = new Intent(EditStudentDetail.this, StudentEnrollment.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(DYNAMIC_STUDENT_TABLE_TITLE_EDIT_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));
                                intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_EDIT_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentCourseTitleKey"));
                                startActivity(intent);
                            }).create().show();
                }
            }
            catch (Exception e){
                new AlertDialog.Builder(EditStudentDetail.this).setCancelable(false)
                        .setTitle("Error!").setMessage("Something went wrong.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            Intent intent = new Intent(EditStudentDetail.this, StudentEnrollment.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(DYNAMIC_STUDENT_TABLE_TITLE_EDIT_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));
                            intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_EDIT_KEY_COPY, getIntent().getStringExtra("StudentEnrollmentCourseTitleKey"));
                            startActivity(intent);
                            dialog.dismiss();
                        }).create().show();
            }
        });
    }
}
