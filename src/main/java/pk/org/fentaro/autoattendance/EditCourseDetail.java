/*
 * Lets the user rename one course. The current title arrives as an intent extra and fills the text
 * box, and a TextWatcher keeps the save button enabled only while the trimmed text is non-blank. A
 * click reloads the course list from CentralDatabase, copies the table title and attendance
 * counter of the course at the passed position into a new CourseModel with the new name, and saves
 * it with updateCourse. Success or Cancel returns to CurrentEnrollments, and an exception shows a
 * dialog that also returns there.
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

public class EditCourseDetail extends AppCompatActivity
{
    Button editCourseButton;
    EditText newCourseNameEditText;

    /**
     * updateCourse's result is compared with this value; any other value counts as success.
     */
    public static final long FAILED_ROW_ID = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_course_detail);

        editCourseButton = findViewById(R.id.edit_course_button);
        newCourseNameEditText = findViewById(R.id.new_course_name_edit_text);

        // The text is set before the watcher is added, so the prefill does not run the watcher and
        // the button keeps its layout state until the first edit.
        newCourseNameEditText.setText(getIntent().getStringExtra("CurrentCourseTitleKey"));
        newCourseNameEditText.setSelectAllOnFocus(true);

        newCourseNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Trimming makes whitespace-only input count as empty, so "   " disables the
                // button just as an empty box does.
                if(!s.toString().trim().isEmpty())
                {
                    editCourseButton.setEnabled(true);
                    editCourseButton.setBackgroundResource(R.drawable.initiate_registration_button_shape);
                }
                else {
                    editCourseButton.setEnabled(false);
                    editCourseButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editCourseButton.setOnClickListener(v -> {
            String newCourseName = newCourseNameEditText.getText().toString().trim();

            try
            {
                List<CourseModel> tempList = CentralDatabase.getInstance(EditCourseDetail.this).fetchCourse();
                // Both reads use the same index. Without the extra, the default index is past the
                // end of any list of at most 999,999 rows, so get throws and the catch shows its
                // dialog.
                String tableTitle = tempList.get(getIntent().getIntExtra("CurrentCoursePositionKey", (1000*999)+999)).getDynamicStudentTableTitle();
                int courseAttendanceCounter = tempList.get(getIntent().getIntExtra("CurrentCoursePositionKey", (1000*999)+999)).getCourseAttendanceCounter();

                // Only the name changes; the table title and counter are passed through unchanged.
                long rowId = CentralDatabase.getInstance(EditCourseDetail.this).updateCourse(new CourseModel(newCourseName, tableTitle, courseAttendanceCounter));

                if(rowId != FAILED_ROW_ID)
                {
                    Intent intent = new Intent(EditCourseDetail.this, CurrentEnrollments.class);
                    // With CLEAR_TOP, if CurrentEnrollments is already in the task, the activities
                    // above it, this one included, are finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                {
                    new AlertDialog.Builder(EditCourseDetail.this).setCancelable(false)
                            .setTitle("Error!").setMessage("Unable to update course details.")
                            .setPositiveButton("Try Again", (dialog, which) -> {
                                // Clearing the box fires the watcher with empty text, which
                                // disables the button until a new name is typed.
                                newCourseNameEditText.setText("");
                                dialog.dismiss();
                            })
                            .setNegativeButton("Cancel", (dialog, which) -> {
                                Intent intent = new Intent(EditCourseDetail.this, CurrentEnrollments.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }).create().show();
                }
            }
            catch (Exception e){
                new AlertDialog.Builder(EditCourseDetail.this).setCancelable(false)
                        .setTitle("Error!").setMessage("Something went wrong.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            Intent intent = new Intent(EditCourseDetail.this, CurrentEnrollments.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            dialog.dismiss();
                        }).create().show();
            }
        });
    }
}
