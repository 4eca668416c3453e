/*
 * Takes attendance for one course by hand. It loads the course's students from CentralDatabase
 * into a list shared with ManualAttendanceAdapter, whose checkbox listener keeps each row's tick
 * and a running count in step. Submit writes today's row for every student and raises each present
 * student's counter. It also raises the course's own counter whenever the date saved in
 * SharedPreferences under the table title differs from today. Then it shows how many students are
 * present and returns to TeacherMain.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ManualAttendance extends AppCompatActivity
{
    RecyclerView recyclerViewAttendance;
    TextView textViewAttendance;

    List<AttendanceModel> attendanceModelList;
    ManualAttendanceAdapter manualAttendanceAdapter;

    Toolbar toolbar;
    ImageButton submitButton;
    TextView attendanceCounterTextView, attendanceTextViewTitle;

    /**
     * Number of ticked rows on screen; it starts at 0 and changes only through the checkbox
     * listener below.
     */
    int checkedStudentCounter;
    /**
     * Today as dd-MM-yyyy, fixed when the screen is created; it is used as the date of the detail
     * rows and compared with the saved per-table date.
     */
    String currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_attendance);

        attendanceModelList = new ArrayList<>();

        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

        recyclerViewAttendance = findViewById(R.id.manual_attendance_recycler_view);
        textViewAttendance = findViewById(R.id.manual_attendance_text_view);
        toolbar = findViewById(R.id.manual_attendance_toolbar);
        submitButton = toolbar.findViewById(R.id.submit_button_manual_attendance);
        attendanceCounterTextView = toolbar.findViewById(R.id.manual_attendance_counter_text_view);
        attendanceTextViewTitle = toolbar.findViewById(R.id.manual_attendance_text_view_title);

        // Submit stays disabled until at least one row is ticked.
        submitButton.setEnabled(false);

        // This replaces the empty list created above; the adapter below gets this list, so model
        // changes made here are what it binds.
        attendanceModelList = CentralDatabase.getInstance(ManualAttendance.this)
                .fetchManualAttendanceList(getIntent().getStringExtra("ManualAttendanceDynamicTableNameKey"));

        // With no students, the placeholder text shows instead of the list.
        if(attendanceModelList.size() == 0)
        {
            submitButton.setEnabled(false);
            recyclerViewAttendance.setVisibility(View.GONE);
            textViewAttendance.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerViewAttendance.setVisibility(View.VISIBLE);
            textViewAttendance.setVisibility(View.GONE);
        }

        manualAttendanceAdapter = new ManualAttendanceAdapter(attendanceModelList);
        recyclerViewAttendance.setLayoutManager(new LinearLayoutManager(ManualAttendance.this));
        recyclerViewAttendance.setAdapter(manualAttendanceAdapter);

        // Caching as many views as there are rows keeps every bound row alive off screen.
        recyclerViewAttendance.setItemViewCacheSize(attendanceModelList.size());
        recyclerViewAttendance.setDrawingCacheEnabled(true);
        recyclerViewAttendance.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerViewAttendance.setHasFixedSize(true);

        // Titles up to 18 characters show whole; longer ones keep the first 17 plus "...", so a
        // 25-character title shows as 20 characters.
        if(getIntent().getStringExtra("ManualAttendanceClassSelectionKey").length() <= 18)
            attendanceTextViewTitle.setText(getIntent().getStringExtra("ManualAttendanceClassSelectionKey"));
        else
        {
            String temporaryHeadingString = getIntent().getStringExtra("ManualAttendanceClassSelectionKey").substring(0,17);
            attendanceTextViewTitle.setText(temporaryHeadingString.concat("..."));
        }

        attendanceCounterTextView.setText(String.valueOf(checkedStudentCounter));

        // Mirrors each tick onto its model so submit sees it, and keeps the count, e.g. ticking
        // three rows and unticking one leaves 2. Submit is enabled only while the count is above
        // 0.
        manualAttendanceAdapter.onItemCheckedChangeListener = (position, isChecked) -> {
            if (isChecked)
            {
                attendanceModelList.get(position).setCheckBoxState(true);
                checkedStudentCounter++;
            }
            else
            {
                attendanceModelList.get(position).setCheckBoxState(false);
                checkedStudentCounter--;
            }

            submitButton.setEnabled(checkedStudentCounter != 0);
            attendanceCounterTextView.setText(String.valueOf(checkedStudentCounter));
        };

        submitButton.setOnClickListener(v -> {

            boolean isSomethingWrong = false;
            int presentStudentCounter = 0;

            // Each student is handled on its own; an exception for one shows the error dialog, and
            // the loop goes on with the rest.
            for(AttendanceModel iteratingModel : attendanceModelList)
            {
                int attendanceCounter;

                try {
                    String studentId = iteratingModel.getStudentId();

                    // Today's row is written for every student, present or not, before the present
                    // check below.
                    boolean isNewlyPresent = CentralDatabase.getInstance(ManualAttendance.this).insertDetailTable(iteratingModel.isCheckBoxState(),
                            currentDate, studentId, getIntent().getStringExtra("ManualAttendanceDynamicTableNameKey") );

                    if (iteratingModel.isCheckBoxState()) {
                        String studentName = iteratingModel.getStudentName();
                        // Present students get their stored counter plus one, e.g. 4 becomes 5, once
                        // a day.
                        attendanceCounter = iteratingModel.getAttendanceCounter();
                        if (isNewlyPresent) attendanceCounter++;
                        CentralDatabase.getInstance(ManualAttendance.this)
                                .updateAttendanceList(new AttendanceModel(studentId, studentName, attendanceCounter),
                                        getIntent().getStringExtra("ManualAttendanceDynamicTableNameKey"));
                        // Counts only present students whose writes finished without an exception.
                        presentStudentCounter++;
                    }
                } catch (Exception e) {

                    isSomethingWrong = true;
                    // The lambda needs an effectively final copy; it freezes the count reached
                    // when this failure happened.
                    int finalPresentStudentCounter = presentStudentCounter;
                    new AlertDialog.Builder(ManualAttendance.this).setCancelable(false)
                            .setMessage("Unable to mark attendance of some students.")
                            .setPositiveButton("Ok", (dialog, which) -> {
                                Toast.makeText(ManualAttendance.this, (finalPresentStudentCounter + " are present"), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(ManualAttendance.this, TeacherMain.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent); dialog.dismiss();
                            }).create().show();
                }
            }

            //**Checking conditions for sharedPreferences**//
            int attendanceCounter;
            String dateString;
            SharedPreferences sharedPreferencesFetch = getSharedPreferences("SharedPreferencesFileNameKey", MODE_PRIVATE);
            // This is the last date the course counter was raised for this table. The default
            // "99-99-9999" never equals a formatted date, so the first submit for a table always
            // counts.
            dateString = sharedPreferencesFetch.getString(getIntent().getStringExtra("ManualAttendanceDynamicTableNameKey"), "99-99-9999");

            if (!dateString.equals(currentDate))
            {
                String courseTitle = getIntent().getStringExtra("ManualAttendanceClassSelectionKey");
                String tableTitle = getIntent().getStringExtra("ManualAttendanceDynamicTableNameKey");
                // The counter comes from the extra and is raised by one, e.g. 12 becomes 13; the
                // title and table are unchanged.
                attendanceCounter = getIntent().getIntExtra("ManualAttendanceCourseAttendanceCounter", 199999);
                attendanceCounter++;

                CentralDatabase.getInstance(ManualAttendance.this).updateCourse(new CourseModel(courseTitle, tableTitle, attendanceCounter));

                // Saving current date, so the course counter is raised only once per day
                SharedPreferences sharedPreferences = getSharedPreferences("SharedPreferencesFileNameKey", MODE_PRIVATE);
                sharedPreferences.edit().putString(tableTitle, currentDate).apply();
            }

            // After a failure, the dialog's Ok button handles leaving, so this toast and
            // navigation run only when every student was saved.
            if (!isSomethingWrong)
            {
                Toast.makeText(ManualAttendance.this, (presentStudentCounter + " are present"), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ManualAttendance.this, TeacherMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
